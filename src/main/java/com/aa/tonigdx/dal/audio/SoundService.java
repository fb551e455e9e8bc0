package com.aa.tonigdx.dal.audio;

import com.aa.gbjam5.dal.SoundData;

/**
 * Audio backend for sound effects. "Gameplay" sounds are all sounds that are not menu sounds.
 */
public interface SoundService {
    void preload(SoundData soundData);

    /**
     * Called once per frame.
     */
    void act();

    /**
     * @param wrapInCallback whether the caller keeps the returned reference to control the sound
     * @return null when the sound's file is missing
     */
    SoundFXReference play(SoundData soundData, float volume, boolean wrapInCallback);

    void pause();

    void resume();

    void dispose();

    void clearCachedSounds();

    void setGameplayPaused(boolean paused);

    /**
     * Playback speed of gameplay sounds, applied as a pitch factor.
     */
    void setAudioSpeed(float speed);

    void killAllGameplaySounds();
}
