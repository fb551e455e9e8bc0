/*
 * Fills in for the recorder where frame capture isn't available: every call does nothing and
 * reports that there is no recording.
 */
package com.aa.tonigdx.dal.gif;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;

/**
 * Recorder for platforms without frame capture: it never records and has no frames.
 */
public class ScreenRecorderStub implements ScreenRecorder {

    /**
     * The same empty list is returned on every call, so callers get a list that is not null but
     * has no frames.
     */
    private final Array<Pixmap> noFrames = new Array<>();

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void startRecording(int maxFrames, int width, int height) {
    }

    @Override
    public boolean recordFrame(FrameBuffer frameBuffer) {
        // False is the interface's signal that the recording is full and should be finished.
        return false;
    }

    @Override
    public void finishRecording() {
    }

    @Override
    public Array<Pixmap> getRecordedFrames() {
        return noFrames;
    }
}
