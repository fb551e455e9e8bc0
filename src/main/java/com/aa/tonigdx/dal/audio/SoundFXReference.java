package com.aa.tonigdx.dal.audio;

/**
 * Handle to one playing instance of a sound effect.
 */
public interface SoundFXReference {
    void setLooping(boolean looping);

    void setPitch(float pitch);

    void setVolume(float volume);

    void stopThisInstance();

    /**
     * Gives the handle back; calls made afterwards do nothing. Call stopThisInstance first to
     * silence it.
     */
    void release();

    /**
     * Lets the sound play to its end and gives up control over it.
     */
    void ungrab();
}
