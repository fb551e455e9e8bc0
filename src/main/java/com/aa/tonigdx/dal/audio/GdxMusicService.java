package com.aa.tonigdx.dal.audio;

import com.aa.gbjam5.dal.MusicData;
import com.aa.gbjam5.ui.generic.UICallback;
import com.badlogic.gdx.Gdx;

/**
 * Music through Gdx.audio. A track whose file does not exist (neither as a local file when
 * loading from external is on, nor as an internal one) is logged and replaced by a silent
 * stand-in that ends at once, so intros still hand over to their loops.
 */
public class GdxMusicService implements MusicService {
    @Override
    public MusicWrapper createMusic(MusicData musicData, float trackVolume) {
        String path = musicData.fileToLoad();
        boolean exists = Gdx.files.internal(path).exists()
                || (MusicManager.loadFromExternal && Gdx.files.local(path).exists());
        if (!exists) {
            Gdx.app.error("MUSIC", "Missing music file: " + path);
            return new MissingMusic(musicData);
        }
        return new GdxMusicWrapper(musicData, trackVolume);
    }

    /**
     * Plays nothing. When played without looping it is over at once and reports its completion
     * callback to MusicManager.act.
     */
    private static class MissingMusic implements MusicWrapper {
        private final MusicData musicData;
        private boolean playing;
        private boolean looping = true;
        private UICallback completionCallback;

        MissingMusic(MusicData musicData) {
            this.musicData = musicData;
        }

        @Override public void loadIfNecessary() { }
        @Override public void play() { playing = true; }
        @Override public void pause() { playing = false; }
        @Override public void stop() { playing = false; }
        @Override public boolean isPlaying() { return playing; }
        @Override public void setLooping(boolean isLooping) { looping = isLooping; }
        @Override public void updateVolume(float masterVolume) { }
        @Override public void setVolume(float volume, float masterVolume) { }
        @Override public void dispose() { playing = false; }
        @Override public MusicData getMusicData() { return musicData; }
        @Override public void setCompletionCallback(UICallback completionCallback) { this.completionCallback = completionCallback; }

        @Override
        public UICallback checkForCompletion() {
            if (playing && !looping) {
                playing = false;
                return completionCallback;
            }
            return null;
        }
    }
}
