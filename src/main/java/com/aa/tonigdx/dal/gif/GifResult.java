package com.aa.tonigdx.dal.gif;

/**
 * Callback for a GIF export. The encoder sets the outcome with setSuccess before it runs the
 * callback.
 */
public abstract class GifResult implements Runnable {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public abstract void run();
}
