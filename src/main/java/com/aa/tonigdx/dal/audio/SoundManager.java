/*
 * Plays sound effects through a swappable SoundService, scaling each one by master, group and
 * per-sound volume and throttling each priority with a penalty budget that act() drains every
 * frame. The lazily created singleton routes the static play helpers to playSFX, which returns a
 * non-null reference and writes an entry into a fixed ring of history slots for every attempt that
 * gets past the null, disabled and zero-volume checks. getMostRecentSFXPlayed reads that ring back
 * for inspection. Pause, resume, dispose, cache clearing and gameplay-pause events are forwarded
 * unchanged to the service.
 */
package com.aa.tonigdx.dal.audio;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.logic.util.RingBuffer;
import com.aa.gbjam5.ui.generic.UICallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Sound Manager, and helper methods for sound.  This class also holds volume settings.
 */
public class SoundManager implements DelegateListener<Boolean> {

    private static SoundManager instance;

    private float masterVolume = 1f;
    private boolean enabled = true;

    private int droppedSounds;

    /**
     * All three arrays are indexed by SoundData priority, and their shared length of 8 sets
     * NUMBER_OF_PRIORITIES. Priority 1 is never checked against them. For priority 2 (max 2,
     * penalty 2, recovery 1), the first sound raises the penalty from 0 to 2, and a second sound
     * in the same frame is dropped because 2 is not below 2. After one act() the penalty is 1, so
     * the next sound plays again. Priority 0 allows 13 sounds in one burst (0, 2, …, 24 are all
     * below 25).
     */
    private final static int[] maxPenaltyPerFrame =         new int[]{25, 1, 2, 2, 2, 2, 2, 2};
    private final static int[] penaltyRecoveryPerFrame =    new int[]{ 1, 1, 1, 1, 1, 1, 1, 1};
    private final static int[] penaltyPerSound =            new int[]{ 2, 0, 2, 2, 1, 2, 1, 1};

    public final static int NUMBER_OF_PRIORITIES = penaltyPerSound.length;

    /**
     * Running penalty per priority: playSFX raises it and act() lowers it. It never goes negative
     * because recovery is 1 and is only applied while the value is above zero.
     */
    private final int[] currentSoundPenalty = new int[NUMBER_OF_PRIORITIES];

    /**
     * Group name to volume multiplier; getGroupVolume inserts 1 for each group it has not seen
     * before.
     */
    private final ObjectMap<String, Float> groupVolumes = new ObjectMap<String, Float>();
    public static boolean loadFromExternal = false;
    public SoundService soundService = new GdxAudioSoundService();

    public final RingBuffer<SFXHistory> lastPlayedSounds = new RingBuffer<SFXHistory>(100);

    public SoundManager() {
        // Fills every slot with a blank entry, which playSFX later overwrites through next() and
        // recordHistory instead of allocating. Blank entries keep a null soundName.
        for (int i = 0; i < lastPlayedSounds.getSize(); i++) {
            lastPlayedSounds.push(new SFXHistory());
        }
    }

    /**
     * Created on first use, so the static play helpers work without any setup call.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Asks the service to preload each SoundData in the library and logs the elapsed milliseconds.
     */
    public void preloadAllSfx() {
        Gdx.app.log("SFX", "Start preloading SFX");

        long start = System.currentTimeMillis();
        for (SoundData soundData : SoundLibrary.getSoundDataMap().values()) {
            soundService.preload(soundData);
        }
        long end = System.currentTimeMillis();
        Gdx.app.log("SFX", "Preloading SFX took " + (end - start) + " ms");
    }

    /**
     * Must run once per frame. Without it penalties never recover, and every non-1 priority stops
     * playing once its budget is reached.
     */
    public void act() {
        for (int i = 0; i < currentSoundPenalty.length; i++) {
            if (currentSoundPenalty[i] > 0) {
                currentSoundPenalty[i] -= penaltyRecoveryPerFrame[i];
            }
        }
        soundService.act();
    }

    /**
     * A null group means no group scaling. An unknown group is stored with 1 so that later lookups
     * find it.
     */
    private float getGroupVolume(String key) {
        if (key == null) {
            return 1;
        }
        Float f = groupVolumes.get(key);
        if (f == null) {
            groupVolumes.put(key, 1f);
            return 1;
        }
        return f;
    }

    /**
     * Example: master 0.5, group 0.8 and sound volume 0.5 give 0.2.
     */
    public float calculateVolumeForSound(SoundData soundData) {
        return masterVolume * getGroupVolume(soundData.getGroup()) * soundData.getVolume();
    }

    /**
     * Defers play(sound) until the UI runs the callback.
     */
    public static UICallback playCallback(final SoundData sound) {
        return new UICallback() {
            @Override
            public void execute() {
                SoundManager.play(sound);
            }
        };
    }

    public static void play(SoundData sound) {
        SoundManager.getInstance().playSFX(sound, false);
    }

    /**
     * Like play, but asks the service to wrap the sound in a callback and hands back its
     * reference.
     */
    public static SoundFXReference playWithCallback(SoundData sound) {
        return SoundManager.getInstance().playSFX(sound, true);
    }

    /**
     * A null sound returns a dummy with no history entry. Priority 1 always reaches the service,
     * at volume 0 when disabled. Other priorities return a dummy early when disabled or silent, or
     * are dropped once over budget. A null result from the service is replaced by a dummy, so
     * callers never see null.
     */
    private SoundFXReference playSFX(SoundData sound, boolean wrapInCallback) {
        if (sound == null) {
            return new DummySFReference();
        }

        float volume = calculateVolumeForSound(sound);

        SoundFXReference result = null;
        boolean dropped = false;
        boolean missing;
        int priority = sound.getPriority();
        SoundData usedFallback = null;

        if (priority == 1) {
            // Priority 1 sounds bypass the penalty system; when sounds are disabled they are still played, but silently.
            if (!enabled) {
                volume = 0;
            }
        }
        else if (!enabled || volume <= 0) {
            // If the volume is 0, it is not worth us checking the soundservice, we can just return a dummy.
            // TODO: Consider whether some sounds should be logged in that case, even if not actually played.
            // Return dummy to indicate that no sound was played here, for any reason.
            return new DummySFReference();
        }
        else {
            // Test if there are too many sounds of this priority right now.
            if (currentSoundPenalty[priority] < maxPenaltyPerFrame[priority]) {
                // Increase the penalty for this sound priority
                currentSoundPenalty[priority] += penaltyPerSound[priority];
            }
            else {
                // Dropped sounds still reach the history below, where they are flagged as
                // suppressed.
                dropped = true;
                droppedSounds += 1;
                if (GBJamGame.DEBUG) {
                    Gdx.app.log("SoundManager", "Dropped Sound " + sound.getName() + " (" + droppedSounds + " so far)");
                }
            }
        }

        // If the service gives nothing for the sound, its fallback is tried at the same volume.
        // Only if both fail is the entry marked missing.
        if (!dropped) {
            result = soundService.play(sound, volume, wrapInCallback);

            if (result == null && sound.getFallback() != null) {
                usedFallback = sound.getFallback();
                result = soundService.play(sound.getFallback(), volume, wrapInCallback);
            }
        }
        missing = result == null;

        // A dropped sound is recorded as both suppressed and missing, since result stays null.
        lastPlayedSounds.next().recordHistory(sound, dropped, missing, usedFallback);

        // Never return null, return a dummy instead.
        return result == null ? new DummySFReference() : result;
    }

    /**
     * Tries the extensions in their given order, in local storage when loadFromExternal is set and
     * otherwise in internal assets, and returns the first file that exists, or null. Example:
     * "sfx/jump" with ["ogg", "wav"] checks "sfx/jump.ogg" and then "sfx/jump.wav".
     */
    public static FileHandle findFileWithFallback(String fileName, Array<String> possibleFileExtensions) {
        if (loadFromExternal) {
            for (String extension : possibleFileExtensions) {
                FileHandle potentialResult = Gdx.files.local(fileName + '.' + extension);
                if (potentialResult.exists()) {
                    return potentialResult;
                }
            }
        }
        else {
            for (String extension : possibleFileExtensions) {
                FileHandle potentialResult = Gdx.files.internal(fileName + '.' + extension);
                if (potentialResult.exists()) {
                    return potentialResult;
                }
            }
        }
        return null;
    }

    public void pause() {
        soundService.pause();
    }

    public void resume() {
        soundService.resume();
    }

    public void dispose() {
        soundService.dispose();
    }

    public void clearCachedSounds() {
        soundService.clearCachedSounds();
    }

    /**
     * The slider value goes through MusicManager.toLogScale first, so the stored masterVolume does
     * not change linearly with v.
     */
    public void setMasterVolume(float v) {
        this.masterVolume = MusicManager.toLogScale(v);
    }

    /**
     * When disabled, priority 1 sounds still play silently and all other priorities are skipped
     * without a history entry.
     */
    public void setEnabled(boolean enabled) {this.enabled = enabled;}
    public boolean isEnabled() {return enabled;}

    /**
     * The Boolean is the gameplay-paused state, passed straight to the service.
     */
    @Override
    public void onEvent(Object source, Boolean eventdata) {
        soundService.setGameplayPaused(eventdata);
    }

    /**
     * Steps backwards from the ring's pointer index over at most 100 slots and skips blank
     * entries. With distinctOnly set it also skips names it has already taken. Example: if the
     * slots from the pointer back read jump, jump, shoot, then amount 2 with distinctOnly returns
     * jump and shoot; without distinctOnly it returns jump and jump. The amount is clamped to the
     * range 0 to 100.
     */
    public Array<SFXHistory> getMostRecentSFXPlayed(int amount, boolean distinctOnly) {
        int safeAmount = MathUtils.clamp(amount, 0, lastPlayedSounds.getSize());

        int found = 0;
        Array<SFXHistory> results = new Array<SFXHistory>();
        Array<String> addedPreviously = new Array<String>();
        for (int i = 0; i < lastPlayedSounds.getSize() && found < safeAmount; i++) {
            SFXHistory nextItem = lastPlayedSounds.getModulo(lastPlayedSounds.getPointerIndex() - i);

            if (!distinctOnly || !addedPreviously.contains(nextItem.soundName, false)) {
                if (nextItem.soundName != null) {
                    results.add(nextItem);
                    addedPreviously.add(nextItem.soundName);
                    found += 1;
                }
            }
        }

        return results;
    }

    /**
     * One reusable history slot. recordHistory overwrites every field, and clears fallback when no
     * fallback was used.
     */
    public static class SFXHistory {
        public String soundName;
        public boolean suppressed;
        public boolean missing;
        public String fallback;

        public void recordHistory(SoundData soundPlayed, boolean suppressed, boolean missing, SoundData fallback) {
            this.soundName = soundPlayed.getName();
            this.suppressed = suppressed;
            this.missing = missing;
            if (fallback != null) {
                this.fallback = fallback.getName();
            }
            else {
                this.fallback = null;
            }
        }

        /**
         * A dropped entry also has missing set, so SUPPRESSED takes precedence and MISSING is
         * shown only for sounds that were actually attempted.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append(soundName);

            if (suppressed) {
                result.append(" [SUPPRESSED]");
            }
            else if (missing) {
                result.append(" [MISSING]");
            }

            if (fallback != null) {
                result.append(" (FALLBACK: ");
                result.append(fallback);
                result.append(")");
            }

            return result.toString();
        }
    }
}
