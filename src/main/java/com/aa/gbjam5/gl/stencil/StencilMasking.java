package com.aa.gbjam5.gl.stencil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/**
 * Masking through the stencil buffer. Draw the mask's shape between startCreatingMask and
 * startMasking; everything drawn after startMasking(GL_EQUAL) shows only inside the shape
 * (GL_NOTEQUAL: only outside), until endMasking. A sub-mask works the same way inside (or without)
 * the main mask and keeps the main mask's test while it is active. Flush the batch before each of
 * these calls.
 * <p>
 * The main mask uses stencil bit 1, the sub-mask bit 2. endMasking only switches the test off, so
 * startMasking can use the same shape again later. The render target needs a stencil buffer, and
 * fully transparent texels only stay out of a mask if the batch's shader discards them.
 */
public class StencilMasking {
    private static final int MAIN_BIT = 0x01;
    private static final int SUB_BIT = 0x02;

    private static boolean mainActive;
    private static int mainFunc = GL20.GL_EQUAL;

    public static void startCreatingMask() {
        mainActive = false;
        startWriting(MAIN_BIT);
    }

    public static void startMasking(int glStencilFunc) {
        mainActive = true;
        mainFunc = glStencilFunc;
        applyMainTest();
    }

    public static void endMasking() {
        mainActive = false;
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
    }

    public static void startCreatingSubMask() {
        startWriting(SUB_BIT);
    }

    /**
     * Draws only where the sub-mask test passes and, while a main mask is active, its test too.
     */
    public static void startSubMasking(int glStencilFunc) {
        GL20 gl = Gdx.gl;
        gl.glColorMask(true, true, true, true);
        gl.glStencilMask(0x00);
        gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);
        gl.glEnable(GL20.GL_STENCIL_TEST);

        boolean subSimple = glStencilFunc == GL20.GL_EQUAL || glStencilFunc == GL20.GL_NOTEQUAL;
        boolean mainSimple = mainFunc == GL20.GL_EQUAL || mainFunc == GL20.GL_NOTEQUAL;
        if (mainActive && subSimple && mainSimple) {
            // Both tests as one: the two bits must have the wanted values.
            int ref = (glStencilFunc == GL20.GL_EQUAL ? SUB_BIT : 0) | (mainFunc == GL20.GL_EQUAL ? MAIN_BIT : 0);
            gl.glStencilFunc(GL20.GL_EQUAL, ref, MAIN_BIT | SUB_BIT);
        } else {
            gl.glStencilFunc(glStencilFunc, SUB_BIT, SUB_BIT);
        }
    }

    /**
     * Goes back to the main mask's test, or to no test when no main mask is active.
     */
    public static void endSubMasking() {
        if (mainActive) {
            applyMainTest();
        } else {
            Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        }
    }

    private static void startWriting(int bit) {
        GL20 gl = Gdx.gl;
        gl.glEnable(GL20.GL_STENCIL_TEST);
        gl.glColorMask(false, false, false, false);
        // Only this mask's bit is cleared and written.
        gl.glStencilMask(bit);
        gl.glClearStencil(0);
        gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        gl.glStencilFunc(GL20.GL_ALWAYS, bit, bit);
        gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_REPLACE);
    }

    private static void applyMainTest() {
        GL20 gl = Gdx.gl;
        gl.glColorMask(true, true, true, true);
        gl.glStencilMask(0x00);
        gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);
        gl.glEnable(GL20.GL_STENCIL_TEST);
        gl.glStencilFunc(mainFunc, MAIN_BIT, MAIN_BIT);
    }
}
