/*
 * Keeps the list of tracks currently playing as MusicWrapper instances created through
 * musicService, and starts, pauses, stops and re-volumes them as a group. Several tracks can be
 * started together, with the first at volume 1 and the rest at 0 so setTrackVolume can bring
 * layers in, and an extra secondary loop can be added alongside them. While disabled, tracks are
 * still created but only loaded and started once setEnabled(true) or loadAndStart runs. A master
 * volume, mapped through toLogScale, is pushed to every track, and act polls each track for a
 * completion callback and runs the ones it finds.
 */
package com.aa.tonigdx.dal.audio;

import com.aa.gbjam5.dal.MusicData;
import com.aa.gbjam5.ui.generic.UICallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/** This Class loads and handles Musics. Music is loaded lazily when playback starts, and a master volume is applied to
 * all playing tracks. */
public class MusicManager {

    private static MusicManager instance;
    public static MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    private MusicManager() {
    }

    /**
     * Callbacks are gathered first and run afterwards, because a callback may call playMultiple,
     * which clears musicBeingPlayed while it would otherwise still be iterated.
     */
    private final Array<UICallback> callbackCollector = new Array<UICallback>();

    public void act() {
        callbackCollector.clear();
        for (MusicWrapper musicWrapper : musicBeingPlayed) {
            UICallback callback = musicWrapper.checkForCompletion();
            if (callback != null) {
                callbackCollector.add(callback);
            }
        }

        for (UICallback callback : callbackCollector) {
            callback.execute();
        }
    }

    public void play(MusicData name) {
        playMultiple(name);
    }

    /** Plays the given tracks together, looping. Only the first track starts at full volume, the others are muted. */
    public void playMultiple(MusicData... names)
    {
        playMultiple(true, null, names);
    }

    /** Stops the current music and plays the given tracks together. Only the first track starts at full volume, the others
     * are muted. The callback, if given, is attached to the first track. */
    public void playMultiple(boolean looping, UICallback endOfTrackCallback, MusicData... names) {
        // Previous tracks, including any secondary loop, are stopped and disposed before the new
        // ones are created.
        stopAndDispose();

        for (int i = 0; i < names.length; i++) {
            // Example: three tracks start at volumes 1, 0 and 0.
            float vol = i == 0 ? 1 : 0;
            MusicWrapper musicResource = musicService.createMusic(names[i],vol);
            musicBeingPlayed.add(musicResource);
            musicResource.setLooping(looping);
            // Only the first track carries the end-of-track callback.
            if (endOfTrackCallback != null && i == 0) {
                musicResource.setCompletionCallback(endOfTrackCallback);
            }
        }
        if (enabled) {
            loadAndStart();
        }
    }

    public void playSecondaryLoop(MusicData name) {
        secondaryLoop = musicService.createMusic(name,1);
        // Added to musicBeingPlayed, so it counts in setTrackVolume order and is stopped by
        // stopAndDispose too.
        musicBeingPlayed.add(secondaryLoop);
        secondaryLoop.setLooping(true);
        if (enabled) {
            loadAndStart();
        }
    }

    public void endSecondaryLoop() {
        if (secondaryLoop != null) {
            secondaryLoop.stop();
            secondaryLoop.dispose();
            // Removed by identity, not by equals.
            musicBeingPlayed.removeValue(secondaryLoop, true);
            secondaryLoop = null;
        }

    }

    public void playIntroAndQueueLoop(final MusicData intro, final MusicData loopName) {
        // The intro plays once without looping; when it ends, the loop tracks replace it through
        // playMultiple, which loops.
        playMultiple(false, new UICallback() {
            public void execute() {
                playMultiple(loopName);
            }
        }, intro);
    }
    public void playIntroAndQueueLoop(final Array<MusicData> intro, final Array<MusicData> loopName) {
        playMultiple(false, new UICallback() {
            public void execute() {
            playMultiple(loopName.toArray(MusicData.class));

        }
        }, intro.toArray(MusicData.class));
    }

    /** Will not interrupt the currently playing song if it is the same one. */
    public void playIfNotAlreadyPlaying(MusicData name) {
        playIfNotAlreadyPlayingMultiple(name);
    }

    /** Will not interrupt the current playback if exactly the same track(s) are already loaded; tracks that stopped are
     * restarted. */
    public void playIfNotAlreadyPlayingMultiple(MusicData... names) {
        // Tracks match only if the same MusicData appear in the same order.
        boolean areTracksTheSame = names.length == musicBeingPlayed.size;
        if (areTracksTheSame) {
            for (int i = 0; i < names.length; i++) {
                if (!names[i].equals(musicBeingPlayed.get(i).getMusicData())) {
                    areTracksTheSame = false;
                }
            }
        }
        // When disabled, control falls to playMultiple, which recreates the tracks without
        // starting them.
        if (areTracksTheSame && enabled) {
            for (MusicWrapper musicWrapper : musicBeingPlayed) {
                if (!musicWrapper.isPlaying()) {
                    // Stopping before play restarts a finished track from the beginning; tracks
                    // still playing are left untouched.
                    musicWrapper.stop();
                    musicWrapper.play();
                }
            }
        }
        else {
            playMultiple(names);
        }
    }

    public void stopAndDispose() {
        for (MusicWrapper musicWrapper : musicBeingPlayed) {
            musicWrapper.stop();
            musicWrapper.dispose();
        }
        musicBeingPlayed.clear();
        secondaryLoop = null;
    }

    public void pause() {
        for (MusicWrapper musicWrapper : musicBeingPlayed) {
            musicWrapper.pause();
        }
    }

    public void resume() {
        if (enabled) {
            for (MusicWrapper musicWrapper : musicBeingPlayed) {
                musicWrapper.play();
            }
        }
    }

    public void setMasterVolume(float masterVolume) {
        // Values outside [0,1] are only logged; toLogScale clamps the result.
        if ((masterVolume < 0) || (masterVolume > 1)) {
            Gdx.app.log("MUSIC", "The masterVolume should be inside the range: [0,1]");
        }
        masterVolume = toLogScale(masterVolume);
        // Compared after mapping, so an unchanged effective volume causes no updates.
        if (this.masterVolume != masterVolume) {
            this.masterVolume = masterVolume;
            for (MusicWrapper musicWrapper : musicBeingPlayed) {
                musicWrapper.updateVolume(masterVolume);
            }
        }
    }

    public static float toLogScale(float linearScaledVolume) {
        // Example: 0.5 gives 10^-0.5 * 0.5 ≈ 0.158, 1 gives 1 and 0 gives 0; results are clamped
        // to [0,1].
        return MathUtils.clamp((float) Math.pow(10.0, linearScaledVolume - 1.0) * linearScaledVolume, 0, 1);
    }

    /** Sets the relative volume of each playing track, in the order they were started. */
    public void setTrackVolume(float... relativeTrackVolumes) {
        // Extra volumes or extra tracks are ignored: setTrackVolume(0.5f) with three tracks
        // changes only the first.
        for (int i = 0; i < musicBeingPlayed.size && i < relativeTrackVolumes.length; i++) {
            float tmp = relativeTrackVolumes[MathUtils.clamp(i, 0, relativeTrackVolumes.length-1)];
            musicBeingPlayed.get(i).setVolume(tmp, masterVolume);
        }
    }

    /** Enabling loads and starts the current tracks; disabling pauses them. */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
        if (enable) {
            loadAndStart();
        }
        else {
            pause();
        }
    }

    /**
     * resume does nothing while disabled, so this only loads the tracks in that case.
     */
    public void loadAndStart() {
        for (MusicWrapper musicWrapper : musicBeingPlayed) {
            musicWrapper.loadIfNecessary();
        }
        resume();
    }

    public void dispose() {
        stopAndDispose();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getMasterVolume() {
        return masterVolume;
    }

    public int getTrackCount() {
        return musicBeingPlayed.size;
    }

    public boolean isNothingPlaying() {
        return musicBeingPlayed.size <= 0;
    }

    /**
     * Read by GdxMusicWrapper.reload to try local files before internal assets.
     */
    public static boolean loadFromExternal;
    public static boolean normalizedMusicNames;
    private float masterVolume = 1;
    private MusicWrapper secondaryLoop;
    private boolean enabled = true;
    /**
     * Public and replaceable; decides which MusicWrapper implementation is created.
     */
    public MusicService musicService = new GdxMusicService();
    /**
     * Kept in start order; index 0 is the main track that carries any end-of-track callback.
     */
    private final Array<MusicWrapper> musicBeingPlayed = new Array<MusicWrapper>(3);
}
