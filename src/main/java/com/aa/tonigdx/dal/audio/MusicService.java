/*
 * Factory that turns a track's data and volume into a playable MusicWrapper.
 */
package com.aa.tonigdx.dal.audio;

import com.aa.gbjam5.dal.MusicData;

public interface MusicService {
    MusicWrapper createMusic(MusicData musicData, float trackVolume);
}
