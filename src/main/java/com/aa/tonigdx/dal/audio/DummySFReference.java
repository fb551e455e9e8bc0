package com.aa.tonigdx.dal.audio;

/**
 * Stands for a sound that was not played (disabled, silent, dropped or missing).
 */
public class DummySFReference implements SoundFXReference {
    @Override public void setLooping(boolean looping) { }
    @Override public void setPitch(float pitch) { }
    @Override public void setVolume(float volume) { }
    @Override public void stopThisInstance() { }
    @Override public void release() { }
    @Override public void ungrab() { }
}
