package com.aa.tonigdx.dal.gif;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;

/**
 * Encoder for platforms without GIF export: every export fails at once.
 */
public class GifEncoderStub implements GifEncoder {

    @Override
    public void createAnimatedGif(FileHandle outFolder, Array<Pixmap> frames, GifResult result) {
        if (result != null) {
            result.setSuccess(false);
            result.run();
        }
    }
}
