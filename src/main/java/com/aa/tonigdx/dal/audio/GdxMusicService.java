/*
 * Builds a new GdxMusicWrapper for each request, passing the track data and volume straight
 * through. It keeps no state.
 */
package com.aa.tonigdx.dal.audio;

import com.aa.gbjam5.dal.MusicData;

/**
 * Music through Gdx.audio.
 */
public class GdxMusicService implements MusicService {
    @Override
    public MusicWrapper createMusic(MusicData musicData, float trackVolume) {
        return new GdxMusicWrapper(musicData, trackVolume);
    }
}
