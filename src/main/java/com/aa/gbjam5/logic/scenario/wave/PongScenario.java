/*
 * Runs the Pong bonus game: init arms the player, spawns the paddle and an 18-brick grid, act
 * counts the living bricks each tick, and isFinished reports won. Since act watches only bricks,
 * the win can come only after init has filled that list. cleanup removes the paddle alone.
 */
package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.bonus.PongPaddle;
import com.aa.gbjam5.logic.object.training.Target;
import com.aa.gbjam5.logic.scenario.Scenario;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.utils.Array;

/**
 * The Pong bonus game. The player gets the pong puncher, whose balls bounce around the arena, and
 * a paddle hangs under the ceiling following the player, sending upward dashes back down. A wall
 * of bricks fills the middle of the arena; the game is won once every brick is knocked out.
 */
public class PongScenario extends Scenario {

    private static final int ROWS = 3;
    private static final int COLUMNS = 6;
    private static final float BRICK_SPACING_X = 18;
    private static final float BRICK_SPACING_Y = 14;

    private final Array<Target> bricks = new Array<>();
    private final Timer winDelay = new Timer(60, false);
    private PongPaddle paddle;
    private int bricksLeft;
    private boolean won;

    @Override
    public void init(GBManager gbManager) {
        won = false;
        winDelay.resetTimer();
        WorldBounds bounds = gbManager.getWorldBounds();

        Player player = gbManager.findPlayer();
        if (player != null) {
            player.changeWeapon(gbManager, WeaponType.PONG.createWeaponInstance());
        }

        paddle = new PongPaddle();
        paddle.setCenter(0, bounds.getTopBorder() - 20);
        gbManager.spawnEntity(paddle);

        bricks.clear();
        // Centres the columns on x = 0: with 6 columns 18 apart, startX = -5 * 18 / 2 = -45,
        // giving x of -45, -27, ... 45; rows sit at y 10, 24 and 38.
        float startX = -(COLUMNS - 1) * BRICK_SPACING_X / 2f;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                Target brick = new Target();
                brick.setCenter(startX + column * BRICK_SPACING_X, 10 + row * BRICK_SPACING_Y);
                bricks.add(brick);
                gbManager.spawnEntity(brick);
            }
        }
        // Starts at the full count of 18, so act sounds only for bricks lost after init.
        bricksLeft = bricks.size;
    }

    @Override
    public void act(GBManager gbManager, float delta) {
        int alive = 0;
        for (Target brick : bricks) {
            if (brick.isAlive()) {
                alive++;
            }
        }
        // Several bricks lost in the same tick give a single bounce sound.
        if (alive < bricksLeft) {
            SoundManager.play(SoundLibrary.PONG_BOUNCE);
            bricksLeft = alive;
        }
        // winDelay advances only while no brick is alive, so the win waits out its 60 after the
        // last brick falls; won then latches, so the power-down sound plays once.
        if (alive == 0 && !won && winDelay.advanceAndCheckTimer(delta)) {
            won = true;
            SoundManager.play(SoundLibrary.PONG_POWER_DOWN);
        }
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return won;
    }

    @Override
    public void cleanup(GBManager gbManager) {
        if (paddle != null) {
            gbManager.killEntity(paddle, false);
        }
    }
}
