/*
 * Runs the ending cutscene as a linear state machine that steps through the EndingState constants
 * in declaration order, from the dream sequence through the office scene to the credits. init
 * finds or spawns the FinalKey and selects the first state. act advances a state when its Timer
 * elapses or when a gameplay condition is met (eye damage, player distance, boss health, boss
 * distance), and applies continuous effects such as screen shake, the whirl pull and flying cash.
 * enterNextState performs the one-time entry actions of the state just reached. Once stepping goes
 * past the last constant, isFinished reports true.
 */
package com.aa.gbjam5.logic.scenario;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.equations.Quad;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.CameraFocus;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.RotateCamera;
import com.aa.gbjam5.logic.levels.Worlds;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.Wormhole;
import com.aa.gbjam5.logic.object.boss.FinalKey;
import com.aa.gbjam5.logic.object.environment.OfficeChair;
import com.aa.gbjam5.logic.object.environment.ParallaxScrollingVisual;
import com.aa.gbjam5.logic.object.hazard.Whirlpool;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public class EndingScenario extends Scenario implements CameraFocus {
    private boolean finished;

    /**
     * Declaration order is the playback order, because enterNextState advances by ordinal, so
     * inserting or reordering constants changes the sequence.
     */
    public enum EndingState {
        // --- dream sequence
        WAIT_FOR_INTERACTION,
        GLOW_AND_HUM,
        DREAM_OPEN_WARPHOLE,
        WAIT_FOR_PLAYER_TO_ENTER_WARPHOLE,
        DREAM_WARPHOLE_CLOSE,
        DREAM_LINGER,
        // --- office
        CHANGE_SCENE,
        OFFICE_CALM_BEFORE_THE_STORM,
        OFFICE_OPEN_WARPHOLE,
        OFFICE_STRONG_SUCK,
        OFFICE_PLAYER_APPEAR,
        WAIT_FOR_PLAYER_TO_ATTACK,
        OFFICE_CEO_FALL_IN,
        OFFICE_CEO_SUCKED_IN,
        OFFICE_WARPHOLE_CLOSE,
        // --- you did it
        YOU_DID_IT,
        ROLL_CREDITS

    }

    /**
     * Only states with an entry here end on a timeout. WAIT_FOR_PLAYER_TO_ENTER_WARPHOLE,
     * WAIT_FOR_PLAYER_TO_ATTACK and OFFICE_CEO_FALL_IN have no timer and advance only through
     * their conditions in act.
     */
    private ObjectMap<EndingState, Timer> timers;
    private EndingState state;
    private FinalKey theEye;
    private Wormhole wormhole;
    /**
     * Ordinal of the current state in EndingState.values(); state is always values()[stateIndex]
     * until the index runs past the end.
     */
    private int stateIndex;

    /**
     * Spacing between cash bundles spawned while the office wormhole is open.
     */
    private Timer cashTimer = new Timer(20, false);

    private BusinessProp theBoss;
    private int cashCount;
    /**
     * The whirl force starts at 3, grows by 0.1 per unit of deltatime while the player dashes, and
     * is capped at 8, so it reaches the cap after 50 units of dashing.
     */
    private float warpholeForce = 3f;
    private float warpholeForceInc = 0.1f;
    private float maxWarpholeForce = 8f;
    private LineSurface deskSurface;
    private ObjectMap<EndingState, SoundData> sfxs;

    @Override
    public void init(GBManager gbManager) {
        this.stateIndex = 0;
        // Index 0 is WAIT_FOR_INTERACTION, so that state is entered directly here and never
        // through enterNextState.
        this.state = EndingState.values()[this.stateIndex];

        this.timers = new ObjectMap<>();
        // 12 * 60 = 720 units, so the scenario moves on by itself if the player neither hits nor
        // approaches the eye.
        this.timers.put(EndingState.WAIT_FOR_INTERACTION, new Timer(12 * 60, false));
        this.timers.put(EndingState.GLOW_AND_HUM, new Timer(120, false));
        this.timers.put(EndingState.DREAM_OPEN_WARPHOLE, new Timer(30, false));
        this.timers.put(EndingState.DREAM_WARPHOLE_CLOSE, new Timer(60, false));
        this.timers.put(EndingState.DREAM_LINGER, new Timer(120, false));
        this.timers.put(EndingState.CHANGE_SCENE, new Timer(10, false));
        this.timers.put(EndingState.OFFICE_CALM_BEFORE_THE_STORM, new Timer(180, false));
        this.timers.put(EndingState.OFFICE_OPEN_WARPHOLE, new Timer(30, false));
        this.timers.put(EndingState.OFFICE_STRONG_SUCK, new Timer(60, false));
        this.timers.put(EndingState.OFFICE_PLAYER_APPEAR, new Timer(30, false));
        this.timers.put(EndingState.OFFICE_CEO_SUCKED_IN, new Timer(60, false));
        this.timers.put(EndingState.OFFICE_WARPHOLE_CLOSE, new Timer(60, false));
        this.timers.put(EndingState.YOU_DID_IT, new Timer(120, false));
        this.timers.put(EndingState.ROLL_CREDITS, new Timer(60, false));


        sfxs = new ObjectMap<>();


        // If several FinalKey entities exist, the last one in iteration order becomes theEye.
        for (Iterator<Entity> iterator = gbManager.getEntities().iterator(); iterator.hasNext(); ) {
            Entity fence = iterator.next();
            if (fence instanceof FinalKey) {
                this.theEye = (FinalKey) fence;
                this.theEye.setDimensionOfBeing(0);
            }
        }

        // With no existing FinalKey, a fresh one is attached to the nearest surface and spawned,
        // so every later state can rely on theEye being non-null.
        if (this.theEye == null) {
            this.theEye = new FinalKey();
            this.theEye. alignToClosestSurface(gbManager);
            gbManager.spawnEntity(theEye);
        }
    }

    @Override
    public void act(GBManager gbManager, float deltatime) {
        // The timer check runs before the per-state checks below, so if a timeout advances the
        // state, the old state's condition block no longer matches in the same call.
        Timer t = this.timers.get(this.state);
        if (t != null) {
            if (t.advanceAndCheckTimer(deltatime)) {
                enterNextState(gbManager);
            }
        }

        // Three ways out of this state: the timer expires, the eye has taken more than 4 hits, or
        // a player is within 22 units of it.
        if (this.state == EndingState.WAIT_FOR_INTERACTION) {
            // damage the eye to advance scenario
            if (this.theEye.damaged > 4) {
                enterNextState(gbManager);
            } else {
                // get close to eye to advance scenario
                BaseThingy p = gbManager.findPlayer();
                if (p != null) {
                    if (p.distTo(this.theEye) < 22) {
                        enterNextState(gbManager);
                    }
                }
            }
        }


        if (this.state == EndingState.DREAM_OPEN_WARPHOLE) {
            gbManager.getScreenShake().maintainScreenShakeLevel(4);
        }
        if (this.state == EndingState.WAIT_FOR_PLAYER_TO_ENTER_WARPHOLE) {
            gbManager.getScreenShake().maintainScreenShakeLevel(3);
            Player p = gbManager. findPlayer();
            if (p != null) {
                // Reaching within 22 units of the wormhole pulls the player into its center over
                // 30 units and ends the wait.
                if (p.distTo(wormhole) < 22) {
                    p. getSuckedIn(wormhole.getCenter(), 30);
                    enterNextState(gbManager);
                    // Restores the normal gameplay speed as the dream wormhole closes.
                    gbManager.gameplaySpeedMultiplier = 1.0f;
                } else {
                    // The pull is applied only while the player dashes, and its strength grows for
                    // as long as dashing continues.
                    if (p.isDashing()) {
                        warpholeForce += warpholeForceInc * deltatime;
                        if (warpholeForce > this.maxWarpholeForce) {
                            warpholeForce = this.maxWarpholeForce;
                        }
                        // The direction is the sign of the dot product between the player's
                        // position rotated 90 degrees and its velocity. For example, at (10, 0)
                        // with speed (0, 2) the rotated vector is (0, 10), the dot product is 20
                        // and the sign is +1, so the whirl follows the player's own direction
                        // around the origin.
                        Whirlpool.whirl(gbManager, p, (float) Math.signum(p.getCenter().rotate90(1).dot(p.getSpeed())), warpholeForce);
                    }
                }
            }
        }

        // Cash keeps flying from the desk into the wormhole for every office state from the
        // wormhole opening until the boss is defeated.
        if (this.state == EndingState.OFFICE_OPEN_WARPHOLE || this.state == EndingState.OFFICE_STRONG_SUCK || this.state == EndingState.OFFICE_PLAYER_APPEAR || this.state == EndingState.WAIT_FOR_PLAYER_TO_ATTACK) {
            gbManager.getScreenShake().maintainScreenShakeLevel(3);
            // reduceTimerOnce rearms the timer after each spawn, so one bundle is produced per
            // cashTimer period.
            if (this.cashTimer .advanceAndCheckTimer(gbManager.deltatime)) {
                this.cashTimer.reduceTimerOnce();
                Visual v = new Visual("cash", "bundle");

                this.cashCount ++;
                float r;
                // Bundles alternate sides. The first has cashCount 1, so it is odd and starts at
                // (30, -48) with r = +1. The second starts at (-30, -48) with r = -1.
                if (this.cashCount %2 == 0) {
                    v. setCenter(-30, -48);
                    r = -1;
                } else {
                    v. setCenter(30, -48);
                    r = +1;
                }
                gbManager.spawnEntity(v);
                // Both tweens last 20 units, matching the time to live, so each bundle is removed
                // just as its flight ends. The second tween targets 500 * r, which is +500 or -500
                // depending on the side.
                gbManager.startGameplayTween(Tween.to(v, 3, 20).target(wormhole.getX(), wormhole.getY()).ease(TweenEquations.easeInQuad));
                gbManager.startGameplayTween(Tween.to(v, 4, 20).target(500*r).ease(TweenEquations.easeInQuad));

                v. setTimeToLive(20);
            }
        }

        if (this.state == EndingState.WAIT_FOR_PLAYER_TO_ATTACK) {
            // Advances once the boss prop's health reaches zero or below.
            if (this.theBoss. getHealth() <= 0) {
                enterNextState(gbManager);
            }
        }

        if (this.state == EndingState.OFFICE_CEO_FALL_IN) {
            // The boss falls under the gravity set on entering OFFICE_CEO_FALL_IN and is caught
            // once within 32 units of the wormhole.
            if (this.theBoss. distTo(wormhole) < 32) {
                enterNextState(gbManager);
            }
        }

        if (this.state == EndingState.OFFICE_CEO_SUCKED_IN) {
            gbManager.getScreenShake().maintainScreenShakeLevel(3);
            // Shrinks by 1/60 of scale per unit of deltatime, so the 60-unit timer of this state
            // removes one whole unit of scale before the wormhole closes.
            this.theBoss. addScale(gbManager.deltatime *(-1f/60f));
        }

    }

    /**
     * Moves to the next ordinal and runs the entry actions of the state it lands on. Past the last
     * constant, state stays ROLL_CREDITS and only finished is set, so none of the entry blocks
     * below match.
     */
    private void enterNextState(GBManager gbManager) {
        this.stateIndex++;

        if (this.stateIndex < EndingState.values().length) {
            this.state = EndingState.values()[this.stateIndex];
        } else {
            this.finished = true;
        }

        SoundManager.play(this.sfxs. get(this.state));

        // The eye starts glowing, stops bouncing and drifts toward the origin over 60 units, ready
        // for the wormhole to replace it.
        if (this.state == EndingState.GLOW_AND_HUM) {
            this.theEye. getAnimationSheet().setCurrentAnimation("glowing", true);
            this.theEye.bouncing = false;
            this.theEye.setFx(0.1f);
            this.theEye. setFy(0.1f);
            gbManager.startGameplayTween(Tween.to(this.theEye, 3, 60f).target(0, 0));
        }

        if (this.state == EndingState.WAIT_FOR_INTERACTION) {
            this.theEye.damaged = 0;
        }

        // The eye is removed and a wormhole is spawned in its place behind other entities (z depth
        // -5), together with a color layer, screen shake and an explosion.
        if (this.state == EndingState.DREAM_OPEN_WARPHOLE) {
            gbManager.getColorDynamizer().setColorLayer(0, 101, 102, 60);
            gbManager.killEntity(this.theEye, true);
            gbManager.getScreenShake().shakeScreen(5);
            wormhole = new Wormhole();
            wormhole.setZDepth(-5);
            gbManager.spawnEntity(wormhole);
            Particles.enemyExplode(gbManager, this.theEye);
        }

        // Clears color layer 0, the one set when the dream wormhole opened.
        if (this.state == EndingState.DREAM_WARPHOLE_CLOSE) {
            gbManager.getColorDynamizer().clearColorLayer(0, 60);
            Particles.enemyExplode(gbManager, wormhole);
            wormhole.close();
        }

        // Loads the final boss arena, then builds the office set: the boss prop on its surface,
        // the chair animation, and a desk surface.
        if (this.state == EndingState.CHANGE_SCENE) {
            ChangeStageScenario.changeStage(gbManager, Worlds.getWorldDataInstance(Worlds.STAGE_9_FINAL_BOSS_ARENA));
            gbManager.getColorDynamizer().setColorLayer(0, 71, 72, 10);
            ParallaxScrollingVisual.deleteShutter(gbManager);
            Vector2 cc = new Vector2(0, - 50);
            theBoss = new BusinessProp();
            theBoss.setCenter(cc);
            theBoss.attachToClosestSurface(gbManager);
            gbManager.spawnEntity(theBoss);
            OfficeChair.changeAnimation(gbManager, "empty_with_money");

            // The desk is a flat line at y = -44 from x = -32 to 32, with both ends cut off, and
            // it is added to the world's surfaces so entities can land on it.
            deskSurface = new LineSurface(new Vector2(-32, -44), new Vector2(32, -44));
            deskSurface. cutOffSide(new Vector2(-32, -44), true);
            deskSurface. cutOffSide(new Vector2(32, -44), false);
            gbManager.getWorldBounds(). getSurfaces().add(deskSurface);

            // Pending messages are flushed after the stage swap. The camera is then held by this
            // scenario, which keeps it upright through directCamera.
            gbManager.flushInbox();
            gbManager.setCameraFocus(this);

        }

        if (this.state == EndingState.OFFICE_OPEN_WARPHOLE) {
            gbManager.getColorDynamizer().setColorLayer(1, 101, 102, 20);
            gbManager.getScreenShake().shakeScreen(5);
            wormhole = new Wormhole();
            wormhole.setCenter(0, 30);
            gbManager.spawnEntity(wormhole);
            Particles.enemyExplode(gbManager, this.theEye);
        }

        if (this.state == EndingState.OFFICE_STRONG_SUCK) {
            this.theBoss. getAnimationSheet().setCurrentAnimation("grabbing");
        }

        // The player is pulled back out of the wormhole at its center, heading down, with dashing
        // disabled and the glow override on until the wormhole closes.
        if (this.state == EndingState.OFFICE_PLAYER_APPEAR) {
            Player p = gbManager.findPlayer();
            if (p != null) {
                p.setDimensionOfBeing(0);
                p.stopDimensionHopping();
                p. setCenter(wormhole.getCenter());
                p. unswallow(new Vector2(0, -1));
                p.setDashAbility(false);
                p. enableVisualGlowOverride();
            }
        }

        if (this.state == EndingState.WAIT_FOR_PLAYER_TO_ATTACK) {
            Player p = gbManager.findPlayer();
            // Camera control goes back to the player once the player can fight. The player is
            // dereferenced here without the null check used in the other states.
            gbManager.setCameraFocus(p. getCamFocus());
        }

        // Gameplay slows to 0.75. After a 30-unit pause the timeline plays the slow-motion sound
        // and drops the speed to 0.25, which holds until OFFICE_WARPHOLE_CLOSE resets it to 1.
        if (this.state == EndingState.OFFICE_CEO_FALL_IN) {
            this.theBoss.getAnimationSheet().setCurrentAnimation("falling");
            this.theBoss.setSy (0.8f);
            this.theBoss. setGy (0.05f);
            gbManager.gameplaySpeedMultiplier = 0.75f;
            gbManager.startGameplayTween(Timeline.createSequence()
                    .pushPause(30)
                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            SoundManager.play(SoundLibrary.SLOWMOTION_DRAMA);
                            gbManager.gameplaySpeedMultiplier = 0.25f;
                        }
                    })));
        }
        // Gravity and speed are zeroed so that only the 60-unit tween moves the boss into the
        // wormhole while act shrinks it.
        if (this.state == EndingState.OFFICE_CEO_SUCKED_IN) {
            this.theBoss.setSpeed(0, 0);
            this.theBoss.setGravityZero ();

            gbManager.startGameplayTween(Timeline.createSequence()
                    .push(Tween.to(this.theBoss, 3, 60f).target(wormhole.getX(), wormhole.getY())));
        }

        // Uses color layer 1, the one set in OFFICE_OPEN_WARPHOLE. It also ends the slow motion
        // and gives the player back the dash taken away in OFFICE_PLAYER_APPEAR.
        if (this.state == EndingState.OFFICE_WARPHOLE_CLOSE) {
            gbManager.getColorDynamizer().clearColorLayer(1, 50);
            gbManager.killEntity(this.theBoss, true);
            gbManager.gameplaySpeedMultiplier = 1.0f;
            Particles.enemyExplode(gbManager, wormhole);
            wormhole.close();
            Player p = gbManager.findPlayer();
            if (p != null) {
                p. setDashAbility(true);
            }
        }
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        // Set only by enterNextState when it steps past ROLL_CREDITS, which happens when that
        // state's 60-unit timer runs out.
        return finished;
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }

    // ========================================================================
    // ---- camera
    private final Vector2 up = new Vector2(0, 1);
    @Override public boolean haltRotation(GBManager gbManager) {
        return false;
    }

    @Override
    public void directCamera(GBManager gbManager, RotateCamera rotateCamera) {
        // (0, 1) has an angle of 90 degrees, so while this scenario is the camera focus the camera
        // is always turned to that fixed rotation.
        rotateCamera.setTargetRotation(up.angleDeg());
    }
}
