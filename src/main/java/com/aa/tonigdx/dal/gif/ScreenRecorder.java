package com.aa.tonigdx.dal.gif;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;

/**
 * Captures rendered frames for a later GIF export. Frames are kept as Pixmaps in GL row order
 * (bottom row first), the way the frame buffer hands them out.
 */
public interface ScreenRecorder {

    boolean isRecording();

    /**
     * Starts a new recording of at most maxFrames frames of the given size. Frames of an earlier
     * recording are released.
     */
    void startRecording(int maxFrames, int width, int height);

    /**
     * Copies the current frame, from the given frame buffer or from the back buffer when it is
     * null.
     *
     * @return false once the recording is full and should be finished
     */
    boolean recordFrame(FrameBuffer frameBuffer);

    void finishRecording();

    Array<Pixmap> getRecordedFrames();
}
