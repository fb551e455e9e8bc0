package com.aa.gbjam5.ui;

import com.aa.tonigdx.logic.Timer;

/**
 * Intended order of use: startAsyncLoad once, then poll finishedLoading until it returns true,
 * then take getLoadedScreen.
 */
public abstract class ScreenLoadingPromise {
    public abstract void startAsyncLoad();

    public abstract boolean finishedLoading();

    public abstract AbstractScreen getLoadedScreen();

    public static class FakeLoader extends ScreenLoadingPromise {
        private Timer timer;
        private AbstractScreen screen;

        /**
         * Takes a delay and an already instantiated screen.
         * startAsyncLoad steps a gameplay screen by one frame; once the delay has passed the screen is provided.
         * @param ms
         * @param screen
         */
        public FakeLoader(float ms, AbstractScreen screen) {
            timer = new Timer(ms, false);
            this.screen = screen;
        }

        @Override
        public void startAsyncLoad() {
            // Only a gameplay screen is stepped one frame; any other screen is handed over
            // unchanged.
            if (screen instanceof GameplayScreen) {
                screen.stepOneFrame();
            }
        }

        @Override
        public boolean finishedLoading() {
            // Each poll advances the timer by a fixed 1 rather than by elapsed time, so the wait
            // depends on how often this is polled.
            return timer.advanceAndCheckTimer(1f);
        }

        @Override
        public AbstractScreen getLoadedScreen() {
            return screen;
        }
    }

    /**
     * just a simple Loader that waits. No Async Loading involved.
     * Only after a set time the finished screen is released.
     */
    public abstract static class DelayedFakeLoader extends ScreenLoadingPromise {
        private AbstractScreen screen;
        private Timer timer;

        /**
         * Takes a delay; the screen is created by createScreen when startAsyncLoad is called.
         * A gameplay screen is stepped by one frame, and once the delay has passed the screen is provided.
         * @param ms
         */
        public DelayedFakeLoader(float ms) {
            timer = new Timer(ms, false);
        }

        @Override
        public void startAsyncLoad() {
            // A new screen is created on every call, replacing any earlier one.
            screen = createScreen();
            if (screen instanceof GameplayScreen) {
                screen.stepOneFrame();
            }
        }

        public abstract AbstractScreen createScreen();

        @Override
        public boolean finishedLoading() {
            return timer.advanceAndCheckTimer(1f);
        }

        @Override
        public AbstractScreen getLoadedScreen() {
            // Returns null until startAsyncLoad has run.
            return screen;
        }
    }
}
