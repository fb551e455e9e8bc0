package com.aa.gbjam5.dal;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * Recognises the classic cheat sequence typed on the keyboard: up, up, down, down, left, right,
 * left, right, B, A. Any other key restarts the sequence.
 */
public class KonamiCode
{
    private static final int[] SEQUENCE = {
            Input.Keys.UP, Input.Keys.UP, Input.Keys.DOWN, Input.Keys.DOWN,
            Input.Keys.LEFT, Input.Keys.RIGHT, Input.Keys.LEFT, Input.Keys.RIGHT,
            Input.Keys.B, Input.Keys.A
    };

    private int progress;

    public KonamiCode()
    {
    }

    /**
     * Call once per frame.
     */
    public void act(GBManager gbManager)
    {
        if(Gdx.input == null || !Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY))
        {
            return;
        }

        if(Gdx.input.isKeyJustPressed(SEQUENCE[progress]))
        {
            progress++;
            if(progress == SEQUENCE.length)
            {
                progress = 0;
                gbManager.activateKonamiCode();
            }
        }
        else
        {
            // A wrong key may still be the start of a new attempt.
            progress = Gdx.input.isKeyJustPressed(SEQUENCE[0]) ? 1 : 0;
        }
    }
}
