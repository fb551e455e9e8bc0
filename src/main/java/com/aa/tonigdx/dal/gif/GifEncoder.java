package com.aa.tonigdx.dal.gif;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;

/**
 * Writes frames as an animated GIF into a folder. The result is reported through the given
 * {@link GifResult}, possibly later and on the render thread.
 */
public interface GifEncoder {

    void createAnimatedGif(FileHandle outFolder, Array<Pixmap> frames, GifResult result);
}
