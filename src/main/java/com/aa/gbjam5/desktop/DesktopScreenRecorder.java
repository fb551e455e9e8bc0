package com.aa.gbjam5.desktop;

import com.aa.tonigdx.dal.gif.ScreenRecorder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;

/**
 * Screen recorder for the desktop: reads rendered frames back from the game's frame buffer (or
 * from the window's back buffer when no frame buffer is used) into Pixmaps, at most FPS of them
 * per second of real time, so a recording plays back at its real speed whatever the frame rate.
 * Pixmaps keep GL row order, bottom row first.
 */
public class DesktopScreenRecorder implements ScreenRecorder {

    /**
     * Frames kept per second; the encoder plays them back at this rate.
     */
    public static final int FPS = 30;
    private final Array<Pixmap> frames = new Array<>();
    private boolean recording;
    private int maxFrames;
    private int width, height;
    private float secondsSinceLastFrame;

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void startRecording(int maxFrames, int width, int height) {
        clearFrames();
        // maxFrames counts frames at 60 per second, so the recording keeps its length in seconds.
        this.maxFrames = Math.max(1, maxFrames * FPS / 60);
        this.width = width;
        this.height = height;
        this.secondsSinceLastFrame = 1f / FPS;
        this.recording = true;
        Gdx.app.log("GIF", "Recording started (" + width + "x" + height + ")");
    }

    @Override
    public boolean recordFrame(FrameBuffer frameBuffer) {
        if (!recording || frames.size >= maxFrames) {
            return false;
        }
        secondsSinceLastFrame += Gdx.graphics.getDeltaTime();
        if (secondsSinceLastFrame < 1f / FPS) {
            return true;
        }
        // A slow frame is not made up with copies of the same picture.
        secondsSinceLastFrame = Math.min(secondsSinceLastFrame - 1f / FPS, 0.5f / FPS);
        Pixmap frame;
        if (frameBuffer != null) {
            frameBuffer.bind();
            frame = Pixmap.createFromFrameBuffer(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
            FrameBuffer.unbind();
        } else {
            frame = Pixmap.createFromFrameBuffer(0, 0, width, height);
        }
        frames.add(frame);
        return frames.size < maxFrames;
    }

    @Override
    public void finishRecording() {
        if (recording) {
            Gdx.app.log("GIF", "Recording finished with " + frames.size + " frames");
        }
        recording = false;
    }

    /**
     * The frames of the last recording. They stay valid until the next recording starts.
     */
    @Override
    public Array<Pixmap> getRecordedFrames() {
        return frames;
    }

    private void clearFrames() {
        for (Pixmap frame : frames) {
            frame.dispose();
        }
        frames.clear();
    }
}
