package com.aa.tonigdx.dal.audio;

import com.aa.gbjam5.dal.MusicData;
import com.aa.gbjam5.ui.generic.UICallback;

/**
 * One music track, loaded lazily.
 */
public interface MusicWrapper {
    void loadIfNecessary();

    void play();

    void pause();

    void stop();

    boolean isPlaying();

    void setLooping(boolean isLooping);

    void updateVolume(float masterVolume);

    void setVolume(float volume, float masterVolume);

    void dispose();

    MusicData getMusicData();

    void setCompletionCallback(UICallback completionCallback);

    /**
     * Polled by MusicManager.act: the callback to run when the track has just ended, else null.
     */
    UICallback checkForCompletion();
}
