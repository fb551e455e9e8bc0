/*
 * Runs a scripted net sequence as a six-state machine that advances once per act call. The net
 * sinks, tightens into a shrinking circular surface the player can cling to, and is hauled up
 * while the stage switches. It then rises into place and waits to be shot apart or left, before
 * drifting off and ending the scenario. One shared Timer paces every state and is reset with the
 * next state's duration at each transition. While netDeployed is set, act keeps the player
 * attached to the AntiCircleSurface, or attaches them to it, and carries them along with the net;
 * the rope is moved to sit above the net at the end of every call.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.CameraFocus;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.RotateCamera;
import com.aa.gbjam5.logic.levels.Worlds;
import com.aa.gbjam5.logic.map.AntiCircleSurface;
import com.aa.gbjam5.logic.object.DashWave;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class FisherNetScenario extends Scenario implements CameraFocus {
    /**
     * The net is damageable with 20 health, which is what state 5 checks to decide whether it was
     * shot apart.
     */
    private Visual fishernet;
    private Visual rope;

    /**
     * Set only in state 6 when its timer expires; isFinished just reports it.
     */
    private boolean finished;

    //States:
    private int state;
    /**
     * Circle surface the player clings to while the net is deployed; it is created at the origin,
     * shrunk in state 2 and made to follow the net's center in states 3 and 4.
     */
    private AntiCircleSurface veryFakeSurface;
    /**
     * Shrinks by 2 per unit of deltaTime in state 2 with a floor of 20, so from 80 it reaches the
     * floor after 30 units (80 - 2*30 = 20).
     */
    private float netRadius;
    /**
     * Becomes true in state 2 and false when the net arrives in state 4; it gates the player
     * handling at the end of act.
     */
    private boolean netDeployed;

    /**
     * Reused by every state; the durations set in sequence are 240, 120, 240, 240 and then 180.
     */
    private Timer mainTimer = new Timer(10, false);

    private float netDragDownSpeed = 1;
    private float netDragUpSpeed = 0.5f;
    private float netDragDuration = 4;

    /**
     * Direction used both for the camera target rotation and, negated, for knocking the player off
     * the net.
     */
    private final Vector2 up = new Vector2(0, 1);

    @Override
    public void init(GBManager gbManager) {

        fishernet = new Visual("fishernet") {
            @Override
            public boolean isDamageAble() {
                return true;
            }
        };
        fishernet.setMaxHealthFull(20);
        fishernet.setZDepth(26);

        //The net drags down really deep into the sea

        fishernet.setCenter(0, 60 * netDragDuration * netDragDownSpeed);
        fishernet.setWaterResistant(true);
        gbManager.spawnEntity(fishernet);

        // Uses the same product as the start height, 60*4 = 240, so at a downward speed of 1 the
        // net sinks about that far, to near the origin, before state 1 ends.
        mainTimer.setDuration(60 * netDragDuration);
        mainTimer.resetTimer();

        state = 1;

        // The rope is placed one image height above the net here and again at the end of every
        // act, so it always trails the net.
        rope = new Visual("fishernet", "rope");
        rope.setCenter(fishernet.getCenter().add(0, fishernet.getImgH()));
        gbManager.spawnEntity(rope);

        veryFakeSurface = new AntiCircleSurface(new Vector2(0, 0), 80);
        netRadius = 80;


        // Bitemark melee attacks are made harmless for the whole sequence; state 3 later kills
        // them by setting their health to -1.
        for (Entity e : gbManager.getEntities()) {
            if (e instanceof Melee) {
                Melee melee = (Melee) e;
                if (melee.bitemark) {
                    melee.setContactDamage(0);
                }
            }
        }


    }

    @Override
    public void act(GBManager gbManager, float deltaTime) {
        // Each case runs every frame while it is active, and every transition resets mainTimer to
        // the next state's duration before changing state.
        switch (state) {
            case 1:
                fishernet.setSpeed(0, -netDragDownSpeed);

                if (mainTimer.advanceAndCheckTimer(deltaTime)) {
                    mainTimer.setDuration(60 * 2);
                    mainTimer.resetTimer();

                    fishernet.getAnimationSheet().setCurrentAnimationFollowupLoop("tighten", "tight");

                    //Open net:
                    gbManager.nonSolidWalls.clear();
                    // Every world-bound surface is listed as both a non-solid wall and a non-solid
                    // surface, and push-out from non-solid surfaces is switched off while the net
                    // is in use.
                    gbManager.nonSolidWalls.addAll(gbManager.getWorldBounds().getSurfaces());
                    gbManager.nonSolidSurfaces.clear();
                    gbManager.nonSolidSurfaces.addAll(gbManager.getWorldBounds().getSurfaces());

                    gbManager.pushOutOfNonSolidSurfaces = false;


                    SoundManager.play(SoundLibrary.FISHERNET_TIGHTEN);

                    state = 2;
                }

                break;

            case 2:
                fishernet.setSpeed(0, 0);

                // The net stays still while it closes; the radius shrinks each frame and is
                // written to the surface so the player's circle tightens with it.
                netRadius = netRadius - 2 * deltaTime;
                if (netRadius < 20) {
                    netRadius = 20;
                }
                veryFakeSurface.setCircleRadius(netRadius);

                // Set every frame of state 2, so the player handling below already runs in the
                // first frame of this state.
                netDeployed = true;

                if (mainTimer.advanceAndCheckTimer(deltaTime)) {
                    mainTimer.setDuration(60 * netDragDuration);
                    mainTimer.resetTimer();

                    state = 3;
                }

                break;

            case 3:

                // The camera follows this scenario during the haul, and directCamera keeps it
                // rotated to up.
                gbManager.setCameraFocus(this);

                fishernet.setSpeed(0, netDragUpSpeed);

                // Moving the surface's center with the net is what carries a clinging player
                // upward with it.
                veryFakeSurface.setCircleCenter(fishernet.getCenter());

                if (mainTimer.advanceAndCheckTimer(deltaTime)) {
                    mainTimer.setDuration(60 * netDragDuration);
                    mainTimer.resetTimer();

                    //Kill some things:
                    for (Entity e : gbManager.getEntities()) {
                        if (e instanceof Melee) {
                            if (((Melee) e).bitemark) {
                                e.setHealth(-1);
                            }
                        }

                        if (e instanceof DashWave) {
                            gbManager.killEntity(e, false);
                        } else if (e instanceof Bullet) {
                            e.setHealth(-1);
                            gbManager.killEntity(e, false);
                        }
                    }
                    Player player = gbManager.findPlayer();


                    if (player != null) {
                        // Shooting is stopped before the stage change.
                        player.forceWeaponShootingStop();
                    }
                    ChangeStageScenario.changeStage(gbManager, Worlds.getWorldDataInstance(Worlds.STAGE_6_SHIP));

                    // The non-solid lists are filled again after changeStage, so they hold the
                    // bounds that getWorldBounds returns once the stage has changed.
                    gbManager.nonSolidWalls.clear();
                    gbManager.nonSolidWalls.addAll(gbManager.getWorldBounds().getSurfaces());
                    gbManager.nonSolidSurfaces.clear();
                    gbManager.nonSolidSurfaces.addAll(gbManager.getWorldBounds().getSurfaces());

                    gbManager.pushOutOfNonSolidSurfaces = false;


                    //Place the net below so it reaches the center after the drag duration
                    fishernet.setCenter(0, -60 * netDragDuration * netDragUpSpeed);

                    // The start point of -60*4*0.5 = -120 at an upward speed of 0.5 over the
                    // 240-unit timer brings the net back to y 0 when state 4 ends.
                    state = 4;
                }


                break;

            case 4:
                // This is the same rise as state 3, without setting the camera focus again or
                // switching the stage.
                fishernet.setSpeed(0, netDragUpSpeed);

                veryFakeSurface.setCircleCenter(fishernet.getCenter());

                if (mainTimer.advanceAndCheckTimer(deltaTime)) {
                    mainTimer.setDuration(60 * 3);
                    mainTimer.resetTimer();

                    //Arrived at the top
                    netDeployed = false;
                    gbManager.nonSolidWalls.clear();
                    gbManager.nonSolidSurfaces.clear();
                    fishernet.setPresentLayer(true, 8);
                    fishernet.setSolidForBullets(true);
                    fishernet.setHitBoxCentral(40, 40);


                    state = 5;
                }

                break;

            // State 5 ends in one of two ways: the net's health drops to zero, or the player
            // leaves its surface while not dashing.
            case 5:
                //Wait for the player to destroy the net or leave it
                Player player = gbManager.findPlayer();


                if (fishernet.getHealth() <= 0) {
                    //It was destroyed!
                    Visual fetzen;
                    // Eight scraps spread around a full circle; the direction starts at (2, -2)
                    // and turns by -45 degrees after each scrap, and each scrap shows frame i of
                    // its sheet.
                    Vector2 burstDirection = new Vector2(2, -2);
                    for (int i = 0; i < 8; i++) {
                        fetzen = new Visual("fishernet_fetzen");
                        fetzen.getAnimationSheet().setFrame(i);
                        fetzen.setRotation(MathUtils.random(360f));
                        fetzen.setCenter(fishernet.getCenter());
                        fetzen.addPosition(burstDirection, 2);
                        fetzen.setGy(-0.1f);
                        fetzen.setSpeed(burstDirection, 2);
                        fetzen.setTimeToLive(60 * 3);

                        gbManager.spawnEntity(fetzen);

                        burstDirection.rotateDeg(-360f/8);
                    }

                    SoundManager.play(SoundLibrary.FISHERNET_BREAK);

                    fishernet.getAnimationSheet().setCurrentAnimation("broken");



                    //Knock down the player (if on netdeployment)
                    if (player != null) {
                        // Only a player still attached to the net surface and not dashing is
                        // knocked off, released downward with up as the second vector.
                        if (player.getAttachedSurface().equals(veryFakeSurface)) {
                            if (!player.isDashing()) {
                                player.release(up.cpy().scl(-1), up);
                            }
                        }
                    }

                    //Wait a few frames for the player to see this
                    mainTimer.setDuration(60 * 3);
                    mainTimer.resetTimer();

                    state = 6;

                    if (player != null) {
                        gbManager.setCameraFocus(player.getCamFocus());
                    }
                }

                // This also runs in the frame the net broke, so a player who is off the net then
                // enters state 6 a second time, with the same 180 duration.
                fishernet.setSpeed(0, 0);

                if (player != null) {
                    // Leaving the net surface without dashing ends the wait without the net being
                    // destroyed.
                    if (!player.getAttachedSurface().equals(veryFakeSurface)) {
                        if (!player.isDashing()) {
                            mainTimer.setDuration(60 * 3);
                            mainTimer.resetTimer();

                            state = 6;

                            gbManager.setCameraFocus(gbManager.findPlayer().getCamFocus());
                        }
                    }
                }

                break;

            case 6:
                // The net drifts upward for 180 units, then is killed and the scenario reports
                // finished.
                fishernet.setSpeed(0, netDragUpSpeed);

                if (mainTimer.advanceAndCheckTimer(deltaTime)) {
                    gbManager.killEntity(fishernet, true);

                    finished = true;
                }

                break;
        }


        // While deployed, an attached player who is not dashing is snapped to the surface at their
        // maintain distance and moved by the net's last-frame movement; a free player attaches
        // once closer than that distance.
        if (netDeployed) {
            //Manage the player:

            Player player = gbManager.findPlayer();

            if (player != null) {
                if (player.getAttachedSurface().equals(veryFakeSurface)) {

                    if (!player.isDashing()) {
                        veryFakeSurface.positionOnSurface(player, player.getSurfaceMaintainDistance());
                        player.addPosition(fishernet.getMovementLastFrame());
                    }


                } else {
                    float playerDistToSurface = veryFakeSurface.distFromSurface(player.getCenter());

                    // Did the player reach a surface? -> attach
                    if (playerDistToSurface < player.getSurfaceMaintainDistance() - 0) {
                        player.attachToSurface(gbManager, veryFakeSurface);
                    }
                }

            }
        }

        // Runs after all state changes, so the rope matches the net's position from this frame.
        rope.setCenter(fishernet.getCenter().add(0, fishernet.getImgH()));
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return finished;
    }

    @Override
    public void cleanup(GBManager gbManager) {

        // The camera focus that states 3 and 4 took is handed back to the player.
        Player player = gbManager.findPlayer();
        if (player != null) {
            gbManager.setCameraFocus(player.getCamFocus());
        }
    }

    @Override
    public void directCamera(GBManager gbManager, RotateCamera camera) {
        // With up as (0, 1), angleDeg gives 90 degrees, so the camera is held at that rotation.
        camera.setTargetRotation(up.angleDeg());
    }

    @Override
    public boolean haltRotation(GBManager gbManager) {
        return false;
    }
}
