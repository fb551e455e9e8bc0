package com.aa.gbjam5;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Test helper: the real GBJamGame, started as the launcher starts it, on libGDX's headless backend
 * with a GL that does nothing (shaders "compile", handles are 1), at 1/60 s a frame. Frames run only
 * when a test asks for them (frames, key strokes). Started once per test JVM.
 */
public final class HeadlessGame {

    private static GBJamGame game;
    private static final AtomicInteger frames = new AtomicInteger();
    private static InputProcessor processor;
    private static final Semaphore permits = new Semaphore(0);
    private static final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private static volatile Thread loop;

    private HeadlessGame() {
    }

    public static synchronized GBJamGame start() {
        if (game != null) {
            return game;
        }
        System.setProperty("gbjam5.saveDir", "target/test-saves/" + ProcessHandle.current().pid());
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class, GL30.class}, (proxy, m, args) -> {
            String n = m.getName();
            if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv"))
                    && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            if (n.endsWith("InfoLog") || n.equals("glGetString")) return "";
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return n.equals("glIsEnabled") ? false : true;
            if (r == int.class) return n.equals("glCheckFramebufferStatus") ? GL20.GL_FRAMEBUFFER_COMPLETE : 1;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            return null;
        });
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.gl30 = (GL30) gl;
        ShaderProgram.pedantic = false;
        GBJamGame g = new GBJamGame();
        game = g;
        CompletableFuture<Void> created = new CompletableFuture<>();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 0;
        new HeadlessApplication(new ApplicationListener() {
            public void create() {
                Gdx.graphics = new MockGraphics() {
                    public GL20 getGL20() { return gl; }
                    public GL30 getGL30() { return (GL30) gl; }
                    public boolean isGL30Available() { return false; }
                    public float getDeltaTime() { return 1 / 60f; }
                    // The backend counts frames on its own graphics object, not this one.
                    public long getFrameId() { return frames.get(); }
                    public int getWidth() { return 960; }
                    public int getHeight() { return 640; }
                    public int getBackBufferWidth() { return 960; }
                    public int getBackBufferHeight() { return 640; }
                };
                Gdx.gl = Gdx.gl20 = gl;
                Gdx.input = new MockInput() {
                    public void setInputProcessor(InputProcessor p) { processor = p; }
                    public InputProcessor getInputProcessor() { return processor; }
                };
                g.create();
                g.resize(960, 640);
                created.complete(null);
            }
            public void resize(int width, int height) { }
            public void render() {
                loop = Thread.currentThread();
                // Lockstep: between frames only the tests' tasks run, and a frame runs only when a
                // test lets it, so what a test sees never depends on how fast the machine is.
                try {
                    while (!permits.tryAcquire()) {
                        Runnable task = tasks.poll(5, TimeUnit.MILLISECONDS);
                        if (task != null) task.run();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                for (Runnable task; (task = tasks.poll()) != null; ) task.run();
                g.render();
                frames.incrementAndGet();
            }
            public void pause() { g.pause(); }
            public void resume() { g.resume(); }
            public void dispose() { g.dispose(); }
        }, config);
        created.join();
        return g;
    }

    /** Runs the code on the render thread, between frames, and returns its result. */
    public static <T> T onRenderThread(Supplier<T> code) {
        CompletableFuture<T> f = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                f.complete(code.get());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        try {
            return f.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key through the input processor the game installed. */
    public static void press(int keycode) {
        onRenderThread(() -> processor.keyDown(keycode));
        frames(3);
        onRenderThread(() -> processor.keyUp(keycode));
        frames(3);
    }

    /** Holds a key down for the given number of frames. */
    public static void hold(int keycode, int frameCount) {
        onRenderThread(() -> processor.keyDown(keycode));
        frames(frameCount);
        onRenderThread(() -> processor.keyUp(keycode));
        frames(2);
    }

    /**
     * Holds the keys for exactly heldFrames frames, releases them and lets afterFrames frames pass.
     */
    public static void strokeKeys(int heldFrames, int afterFrames, int... keycodes) {
        onRenderThread(() -> {
            for (int k : keycodes) if (processor != null) processor.keyDown(k);
            return null;
        });
        frames(heldFrames);
        onRenderThread(() -> {
            for (int k : keycodes) if (processor != null) processor.keyUp(k);
            return null;
        });
        frames(afterFrames);
    }

    /** Strokes one key: down for 2 frames, then 4 frames to react. */
    public static void stroke(int keycode) {
        strokeKeys(2, 4, keycode);
    }

    /** The screen the game shows now. */
    public static Screen screen() {
        return onRenderThread(game::getScreen);
    }

    /** Lets the game render the given number of frames. */
    public static void frames(int count) {
        int target = frames.get() + count;
        permits.release(count);
        long end = System.currentTimeMillis() + 60000;
        // A game that quit renders no more frames.
        while (frames.get() < target && (loop == null || loop.isAlive()) && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
    }
}
