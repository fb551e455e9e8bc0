/*
 * Wraps one libGDX Music for a MusicData track and remembers its track volume, looping flag and
 * completion callback so they can be applied again whenever the underlying Music is recreated. The
 * Music is created lazily by loadIfNecessary or reload, preferring a local file when
 * MusicManager.loadFromExternal is set and falling back to internal assets. Playback and volume
 * calls do nothing while no Music is loaded. The effective volume is the track volume times the
 * master volume.
 */
package com.aa.tonigdx.dal.audio;

import com.aa.gbjam5.dal.MusicData;
import com.aa.gbjam5.ui.generic.UICallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class GdxMusicWrapper implements MusicWrapper {
    private MusicData musicData;
    private Music delegate;

    /**
     * Relative volume of this track; multiplied by the master volume before reaching the Music.
     */
    private float trackVolume;
    /**
     * Starts as true and is kept so reload can apply it to a newly created Music.
     */
    private boolean loop;

    public GdxMusicWrapper(MusicData musicData, float trackVolume) {
        this.musicData = musicData;
        this.trackVolume = trackVolume;
        this.loop = true;
    }

    @Override
    public void loadIfNecessary() {
        // Loads only when nothing is loaded, so repeated calls keep the current Music and its
        // playback position.
        if (delegate == null) {
            reload();
        }
    }

    /**
     * Disposes any current Music and creates a new one, so position is lost and the stored
     * settings are applied again below.
     */
    public void reload() {
        dispose();
        String path = musicData.fileToLoad();
        boolean loadSucceeded = false;
        if (MusicManager.loadFromExternal) {
            try
            {
                delegate = Gdx.audio.newMusic(Gdx.files.local(path));
                if (delegate != null)
                {
                    loadSucceeded = true;
                    Gdx.app.log("MUSIC", "External music loading enabled. Found: " + path);
                }
            }
            catch (GdxRuntimeException e)
            {
                Gdx.app.log("MUSIC", "External music loading enabled. Searched: " + path);
            }
        }

        if (!loadSucceeded) {
            // Use internal files from assets.
            delegate = Gdx.audio.newMusic(Gdx.files.internal(path));
        }
        // The master volume is read from MusicManager at load time, since none is passed in.
        delegate.setVolume(trackVolume * MusicManager.getInstance().getMasterVolume());
        delegate.setLooping(loop);

         // The new Music has no listener yet, so the stored callback is attached again.
         if (onCompletionListener != null) {
         delegate.setOnCompletionListener(new Music.OnCompletionListener() {
         @Override
         public void onCompletion(Music music)
         {
         onCompletionListener.execute();
         }
         });
         }
    }

    @Override
    public void play() {
        if (delegate != null) delegate.play();
    }

    @Override
    public void pause() {
        if (delegate != null) delegate.pause();
    }

    @Override
    public void stop() {
        if (delegate != null) delegate.stop();
    }

    @Override
    public boolean isPlaying() {
        return delegate != null && delegate.isPlaying();
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (delegate != null) delegate.setLooping(isLooping);
        // Stored even when nothing is loaded, so the next reload uses it.
        this.loop = isLooping;
    }

    @Override
    public void updateVolume(float masterVolume) {
        if (delegate != null) delegate.setVolume(trackVolume * masterVolume);
    }

    @Override
    public void setVolume(float volume, float masterVolume) {
        trackVolume = volume;
        updateVolume(masterVolume);
    }

    @Override
    public void dispose() {
        if (delegate != null) {
            delegate.dispose();
            // Cleared so loadIfNecessary will load again later.
            delegate = null;
        }
    }

    @Override
    public MusicData getMusicData()
    {
        return musicData;
    }

    @Override
    public void setCompletionCallback(final UICallback completionCallback)
    {
        if (delegate != null)
        {
            delegate.setOnCompletionListener(new Music.OnCompletionListener() {
                @Override public void onCompletion(Music music) { completionCallback.execute(); }
            });
        }
        // Kept so reload can attach it to a recreated Music.
        this.onCompletionListener = completionCallback;
    }

    @Override
    public UICallback checkForCompletion()
    {
        // Returns null because completion is reported through the libGDX listener, so
        // MusicManager.act collects nothing from this wrapper.
        return null;
    }

    private UICallback onCompletionListener;

}
