/*
 * Runs an elevator ride between stages as a numbered state machine. init spawns the elevator body
 * and its doors on the surface nearest the starting position. Each enterNextState call then bumps
 * the state, plays the sound keyed to the new state and runs that state's one-off setup. act
 * advances the timer keyed to the current state; states 3, 10 and 13 have no timer and instead
 * wait on the player or clean up. During the ride the player is moved into coordinates relative to
 * the elevator, then mapped back out at the ending position in the target world.
 */
package com.aa.gbjam5.logic.scenario;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.CameraFocus;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.RotateCamera;
import com.aa.gbjam5.logic.levels.Worlds;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.DashWave;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.enemy.Vehicle;
import com.aa.gbjam5.logic.object.environment.ParallaxScrollingVisual;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.RiftZapper;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.aa.gbjam5.ui.generic.Renderable;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * While this is the camera focus (states 5 to 7), directCamera fixes the camera's target rotation.
 */
public class ElevatorScenario extends Scenario implements CameraFocus {

    /**
     * Set when boarding moves the player (and any vehicle) to dimension of being 3, and cleared in
     * state 10 when they go back to 0. In states 3 and 10 it picks which wait check act runs.
     */
    private boolean elevatorBoundsSpawned;
    private Worlds targetWorld;
    /**
     * Countdown per state, keyed by state number, in the same units as the delta passed to act.
     * States 3, 10 and 13 have no entry, so they never advance on time.
     */
    private ObjectMap<Integer, Timer> timers;
    /**
     * Keyed by the state being entered: key 2 plays as the state becomes 2.
     */
    private ObjectMap<Integer, SoundData> sfxs;
    /**
     * Is 0 only until init's first enterNextState call, so it runs from 1 to 13.
     */
    private int state;
    private boolean finished;
    /**
     * Read only by directCamera; its angle is 90 degrees, so the camera targets 90 while the
     * scenario holds focus.
     */
    private final Vector2 up = new Vector2(0, 1);
    /**
     * Filled with set, so the constructor copies the caller's coordinates instead of keeping their
     * vector.
     */
    private final Vector2 startingPosition = new Vector2();
    private final Vector2 endingPosition = new Vector2();
    private ParallaxScrollingVisual elevatorShaft;
    private ParallaxScrollingVisual elevatorShaftForeground;
    private Visual elevator;
    private Visual elevatorDoors;
    /**
     * startingPosition places the elevator on the current stage at init. endingPosition places it
     * in targetWorld when state 8 begins.
     */
    public ElevatorScenario(Worlds targetWorld, Vector2 startingPosition, Vector2 endingPosition) {
        this.targetWorld = targetWorld;
        this.startingPosition.set(startingPosition);
        this.endingPosition.set(endingPosition);
    }

    @Override
    public void init(GBManager gbManager) {

        elevator = new Visual("elevator");
        elevator.setZDepth(-5);
        elevator.updateFanta("elevator", 72, 84, 24, 25);
        elevator.keepNonLoopingAnimationAlive = true;

        elevatorDoors = new Visual("elevator");
        // Doors sit one depth above the body. State 4 raises them to 28, and state 10 restores
        // this offset.
        elevatorDoors.setZDepth(elevator.getZDepth() + 1);
        elevatorDoors.updateFanta("elevator", 72, 84, 24, 25);
        // Doors start closed; entering state 2 plays "open".
        elevatorDoors.getAnimationSheet().setCurrentAnimation("closed");
        elevatorDoors.keepNonLoopingAnimationAlive = true;

        elevator.setCenter(startingPosition);
        // Puts the elevator on the nearest surface, offset by half its height, and turns it to
        // match that surface's normal. A normal at angle 90 gives rotation 0.
        MapSurface elevatorSurface = elevator.closestSurface(gbManager);
        elevatorSurface.positionOnSurface(elevator, elevator.getBBHeight() / 2f);
        elevator.setRotation(elevatorSurface.getSurfaceNormal(elevator.getCenter()).angleDeg() - 90);
        // Doors are a separate entity, so this must follow every move or turn of the body.
        updateElevatorDoorsPosition();
        gbManager.spawnEntity(elevator);
        gbManager.spawnEntity(elevatorDoors);

        timers = new ObjectMap<>();
        // Never read, because init leaves the state at 1 before act first runs.
        timers.put(0, new Timer(0, false));
        timers.put(1, new Timer(60f, false));
        timers.put(2, new Timer(60f, false));
        timers.put(4, new Timer(180f, false));
        timers.put(5, new Timer(120f, false));
        timers.put(6, new Timer(300f, false));
        timers.put(7, new Timer(60f, false));
        timers.put(8, new Timer(120f, false));
        timers.put(9, new Timer(60f, false));
        timers.put(11, new Timer(60f, false));
        timers.put(12, new Timer(60f, false));

        sfxs = new ObjectMap<>();
        sfxs.put(2, SoundLibrary.ELEVATOR_DOOR_OPEN);
        sfxs.put(3, SoundLibrary.ELEVATOR_DING);
        sfxs.put(4, SoundLibrary.ELEVATOR_DOOR_CLOSE);
        sfxs.put(6, SoundLibrary.ELEVATOR_RUMBLE);
        sfxs.put(7, SoundLibrary.ELEVATOR_DING);
        sfxs.put(9, SoundLibrary.ELEVATOR_DOOR_OPEN);
        sfxs.put(10, SoundLibrary.ELEVATOR_DING);
        sfxs.put(11, SoundLibrary.ELEVATOR_DOOR_CLOSE);

        // Moves straight to state 1; sfxs has no key 1, so nothing is played for it.
        state = 0;
        enterNextState(gbManager);
    }

    private void updateElevatorDoorsPosition() {
        elevatorDoors.setCenter(elevator.getCenter());
        elevatorDoors.setRotation(elevator.getRotation());
    }

    @Override
    public void act(GBManager gbManager, float delta) {

        // The timer is checked before the state branches below. A state change here runs the new
        // state's branch in the same frame, so state 12 expiring removes the elevator at once in
        // 13.
        Timer timer = timers.get(state);
        if (timer != null) {
            if (timer.advanceAndCheckTimer(delta)) {
                enterNextState(gbManager);
            }
        }

        if (state == 3) {

            Player player = gbManager.findPlayer();
            if (player != null) {

                // Stays false unless the player is near enough on foot or their vehicle is inside
                // the bounds.
                boolean setBounds = false;

                if (elevatorBoundsSpawned) {
                    // Wait for the player to stand on an elevator surface or ride a vehicle
                    if (gbManager.getWorldBounds().getElevatorSurfaces().contains(player.getAttachedSurface(), true) ||
                            player.onVehicle(gbManager)) {
                        enterNextState(gbManager);
                    }
                } else {

                    if (player.onVehicle(gbManager)) {
                        // The vehicle's dimension is set to 3 only for the outsideBounds test and
                        // then reset to 0. The check alone changes nothing until boarding is
                        // confirmed.
                        if (player.getVehicle() instanceof BaseThingy) {
                            BaseThingy baseThingy = (BaseThingy) player.getVehicle();
                            baseThingy.setDimensionOfBeing(3);
                            if (!baseThingy.outsideBounds(gbManager)) {
                                setBounds = true;
                            }
                            baseThingy.setDimensionOfBeing(0);
                        }
                    } else {
                        // On foot, coming within 16 units of the elevator counts as boarding.
                        if (player.distTo(elevator) < 16f) {
                            setBounds = true;
                        }
                    }

                    // Boarding happens once. From the next frame the branch above waits for the
                    // player to stand on an elevator surface or ride a vehicle before the doors
                    // close.
                    if (setBounds) {
                        elevatorBoundsSpawned = true;
                        player.setDimensionOfBeing(3);
                        if (player.onVehicle(gbManager) && player.getVehicle() instanceof BaseThingy) {
                            ((BaseThingy) player.getVehicle()).setDimensionOfBeing(3);
                        }
                    }

                }
            }
        } else if (state == 6) {
            // Keeps the shake at level 3 for the whole 300-long rumble that begins in state 6.
            gbManager.getScreenShake().maintainScreenShakeLevel(3f);
        } else if (state == 10) {
            Player player = gbManager.findPlayer();
            if (player != null) {
                if (elevatorBoundsSpawned) {
                    // Index 1 is lineSurface2, the bottom edge from corner3 to corner4. Standing
                    // on it, dashing or riding a vehicle all end the ride for the player.
                    if ((player.isDashing() ||
                            gbManager.getWorldBounds().getElevatorSurfaces().get(1).equals(player.getAttachedSurface())) || player.onVehicle(gbManager)) {
                        elevatorBoundsSpawned = false;
                        player.setDimensionOfBeing(0);
                        if (player.onVehicle(gbManager) && player.getVehicle() instanceof BaseThingy) {
                            ((BaseThingy) player.getVehicle()).setDimensionOfBeing(0);
                        }

                        // Bullets and rifts are returned to dimension 0 along with the player.
                        for (Entity entity : gbManager.getEntities()) {
                            if (entity instanceof Bullet) {
                                ((Bullet) entity).setDimensionOfBeing(0);
                            } else if (entity instanceof RiftZapper.ZapRift) {
                                ((RiftZapper.ZapRift) entity).setDimensionOfBeing(0);
                            }
                        }
                        // Same depth already set on entering state 10; repeated after the player
                        // is released.
                        gbManager.changeEntityDepth(elevatorDoors, elevator.getZDepth() + 1);
                    }
                } else {
                    // Wait for player to leave the elevator
                    if (player.distTo(elevator) > 20f) {
                        enterNextState(gbManager);
                    }
                }
            }
        } else if (state == 13) {
            // Removing both visuals and setting finished lets the caller end the scenario; cleanup
            // then hands the camera back to the player.
            gbManager.killEntity(elevator, false);
            gbManager.killEntity(elevatorDoors, false);
            finished = true;
        }
    }

    private void enterNextState(GBManager gbManager) {
        // Incremented before the sound lookup so the key matches the state being entered. For
        // states with no entry, ObjectMap.get returns null and that is what play receives.
        state++;
        SoundManager.play(sfxs.get(state));

        if (state == 1) {

            // Only the office target slides the elevator in; other targets leave it where init
            // placed it.
            if (targetWorld == Worlds.WORLD_OFFICE) {
                // Bring the elevator in with a tween

                MapSurface elevatorSurface = elevatorDoors.closestSurface(gbManager);
                Vector2 center = elevatorDoors.getCenter();
                Vector2 outwards = elevatorSurface.getSurfaceNormal(center);

                // Pushes both visuals 40 units against the outward normal, then tweens them back
                // toward the stored center over 60, the same length as state 1's timer.
                elevatorDoors.addPosition(outwards, -40);
                elevator.addPosition(outwards, -40);

                Timeline timeline = Timeline.createParallel();
                timeline.push(Tween.to(elevatorDoors, 3, 60f).target(center.x, center.y).ease(TweenEquations.easeOutQuad));
                timeline.push(Tween.to(elevator, 3, 60f).target(center.x, center.y).ease(TweenEquations.easeOutQuad));
                gbManager.startGameplayTween(timeline);

            }

        } else if (state == 2) {
            // Opening runs while state 2's 60-long timer counts down; the door-open sound was
            // played on entry.
            elevatorDoors.getAnimationSheet().setCurrentAnimation("open", true);
        } else if (state == 3) {

            // Spawn bounds of the elevator
            Vector2 up = elevator.upVector();
            Vector2 center = elevator.getCenter();

            // Example: a 24 by 25 box gives halfWidth 12 and halfHeight 12.5. The corners then sit
            // 9 to each side, 9.5 along up at the top and 12.5 against it at the bottom.
            float halfWidth = elevator.getBBWidth() / 2f;
            float halfHeight = elevator.getBBHeight() / 2f;

            // Only the top and the sides are pulled in by s; the bottom corners stay at the full
            // -halfHeight.
            final float s = 3f; // shrink size
            Vector2 corner1 = FancyMath.karthesianAdd(center.cpy(), up, halfHeight-s, halfWidth-s);
            Vector2 corner2 = FancyMath.karthesianAdd(center.cpy(), up, halfHeight-s, -halfWidth+s);
            Vector2 corner3 = FancyMath.karthesianAdd(center.cpy(), up, -halfHeight, halfWidth-s);
            Vector2 corner4 = FancyMath.karthesianAdd(center.cpy(), up, -halfHeight, -halfWidth+s);

            // Added in this order: top edge, bottom edge, then the two sides. State 10 depends on
            // the bottom edge being at index 1.
            LineSurface lineSurface1 = new LineSurface(corner2, corner1);
            LineSurface lineSurface2 = new LineSurface(corner3, corner4);
            LineSurface lineSurface3 = new LineSurface(corner1, corner3);
            LineSurface lineSurface4 = new LineSurface(corner4, corner2);

            // Clearing first leaves exactly these four edges as the elevator surfaces.
            gbManager.getWorldBounds().getElevatorSurfaces().clear();
            gbManager.getWorldBounds().getElevatorSurfaces().add(lineSurface1, lineSurface2, lineSurface3, lineSurface4);

        } else if (state == 4) {

            // Doors go to depth 28 and existing bullets and rifts to 29 while the doors close over
            // the 180-long timer.
            gbManager.changeEntityDepth(elevatorDoors, 28);

            for (Entity entity : gbManager.getEntities()) {
                if (entity instanceof Bullet) {
                    gbManager.changeEntityDepth((BaseThingy) entity, 29);
                } else if (entity instanceof RiftZapper.ZapRift) {
                    gbManager.changeEntityDepth((BaseThingy) entity, 29);
                }
            }


            elevatorDoors.getAnimationSheet().setCurrentAnimation("close", true);

            // Only an animated terrain named "gex" is changed: it plays "fall_asleep" then loops
            // "default". State 9 plays "awake" then "idle".
            Renderable renderable = gbManager.findTerrain("gex");
            if (renderable instanceof AnimatedRenderable) {
                AnimationSheet animationSheet = ((AnimatedRenderable) renderable).getAnimationSheet();
                animationSheet.setCurrentAnimationFollowupLoop("fall_asleep", "default");
            }

        } else if (state == 5) {

            // Move to the elevator stage
            ChangeStageScenario.changeStage(gbManager, Worlds.getWorldDataInstance(Worlds.WORLD_ELEVATOR));
            // The shaft visuals start still; state 6 gives them their scroll speed.
            spawnElevatorStuff(gbManager);

            // Dash waves are removed; bullets get health -1 and are removed; health pickups only
            // get health -1.
            for (Entity entity : gbManager.getEntities()) {
                if (entity instanceof DashWave) {
                    gbManager.killEntity(entity, false);
                } else if (entity instanceof Bullet) {
                    entity.setHealth(-1f);
                    gbManager.killEntity(entity, false);
                } else if (entity instanceof HealthPickup) {
                    entity.setHealth(-1f);
                }
            }

            Player player = gbManager.findPlayer();
            if (player != null) {
                player.forceWeaponShootingStop();

                // Converts the player's position into elevator-local coordinates. Example:
                // elevator at (100,50) with rotation 90 and player at (100,60) gives an offset of
                // (0,10), which rotated by -90 becomes (10,0).
                Vector2 newPos = player.getCenter().sub(elevator.getCenter());
                newPos.rotateDeg(-elevator.getRotation());
                player.setCenter(newPos);

                // A ridden vehicle takes the player's new center and rotation; a player on foot
                // reattaches to the nearest surface of the elevator stage.
                if (player.onVehicle(gbManager)) {
                    Vehicle vehicle = player.getVehicle();
                    if (vehicle instanceof BaseThingy) {
                        BaseThingy baseThingy = (BaseThingy) vehicle;
                        baseThingy.setCenter(player.getCenter());
                        baseThingy.setRotation(player.getRotation());
                    }
                } else {
                    player.attachToClosestSurface(gbManager);
                }

            }

            // With the elevator at the origin and unrotated, the player's local offset is now its
            // real position.
            elevator.setRotation(0);
            elevator.setCenter(0, 0);
            updateElevatorDoorsPosition();
            // Doors stay hidden during the ride and are shown again in state 8.
            elevatorDoors.visible = false;

            // From here directCamera drives the camera rotation until state 8 gives focus back to
            // the player.
            gbManager.setCameraFocus(this);

        } else if (state == 8) {
            // Move from elevator stage to the target stage
            ChangeStageScenario.changeStage(gbManager, Worlds.getWorldDataInstance(targetWorld));

            // Same placement and turn as init, now using the target stage's surfaces.
            elevator.setCenter(endingPosition);
            // Align elevator to surface since we don't know where the surfaces are!
            MapSurface elevatorSurface = elevator.closestSurface(gbManager);
            elevatorSurface.positionOnSurface(elevator, elevator.getBBHeight() / 2f);
            elevator.setRotation(elevatorSurface.getSurfaceNormal(elevator.getCenter()).angleDeg() - 90);
            updateElevatorDoorsPosition();
            elevatorDoors.visible = true;

            if (targetWorld == Worlds.WORLD_OFFICE) {

                // Spawn closed side elevators and the office interior

                Visual sideElevator1 = new Visual("elevator", "closed");
                sideElevator1.keepNonLoopingAnimationAlive = true;
                sideElevator1.removeOnStageChange = true;
                sideElevator1.setZDepth(-6);
                // These are absolute positions, x -40 and x 40, not offsets from the elevator.
                sideElevator1.setCenter(-40f, 0f);
                sideElevator1.alignToClosestSurface(gbManager, elevator.getBBHeight() / 2f);
                gbManager.spawnEntity(sideElevator1);

                Visual sideElevator2 = new Visual("elevator", "closed");
                sideElevator2.keepNonLoopingAnimationAlive = true;
                sideElevator2.removeOnStageChange = true;
                sideElevator2.setZDepth(-6);
                sideElevator2.setCenter(40f, 0f);
                sideElevator2.alignToClosestSurface(gbManager, elevator.getBBHeight() / 2f);
                gbManager.spawnEntity(sideElevator2);

                Visual officeOpen = new Visual("office_interior");
                officeOpen.removeOnStageChange = true;
                // The office interior goes to depth 29, the same depth state 4 gave to bullets and
                // rifts.
                officeOpen.setZDepth(29);
                gbManager.spawnEntity(officeOpen);
            } else if (targetWorld == Worlds.STAGE_9_FINAL_BOSS_ARENA) {
                // Swap out the animation sheet texture
                String currentAnimationName = elevatorDoors.getAnimationSheet().getCurrentAnimationName();
                float time = elevatorDoors.getAnimationSheet().getTime();

                AnimationSheet newAnimationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("elevator_dark");
                newAnimationSheet.setCurrentAnimation(currentAnimationName);
                newAnimationSheet.setTime(time);

                elevatorDoors.setAnimationSheet(newAnimationSheet, false, false);
            }

            // Same cleanup as state 5, now applied to what is present after the stage change.
            for (Entity entity : gbManager.getEntities()) {
                if (entity instanceof DashWave) {
                    gbManager.killEntity(entity, false);
                } else if (entity instanceof Bullet) {
                    entity.setHealth(-1f);
                    gbManager.killEntity(entity, false);
                } else if (entity instanceof HealthPickup) {
                    entity.setHealth(-1f);
                }
            }

            // Spawn bounds of the elevator
            Vector2 up = elevator.upVector();
            Vector2 center = elevator.getCenter();

            float halfWidth = elevator.getBBWidth() / 2f;
            float halfHeight = elevator.getBBHeight() / 2f;

            final float s = 3f; // shrink size
            Vector2 corner1 = FancyMath.karthesianAdd(center.cpy(), up, halfHeight-s, halfWidth-s);
            Vector2 corner2 = FancyMath.karthesianAdd(center.cpy(), up, halfHeight-s, -halfWidth+s);
            Vector2 corner3 = FancyMath.karthesianAdd(center.cpy(), up, -halfHeight, halfWidth-s);
            Vector2 corner4 = FancyMath.karthesianAdd(center.cpy(), up, -halfHeight, -halfWidth+s);

            LineSurface lineSurface1 = new LineSurface(corner2, corner1);
            LineSurface lineSurface2 = new LineSurface(corner3, corner4);
            LineSurface lineSurface3 = new LineSurface(corner1, corner3);
            LineSurface lineSurface4 = new LineSurface(corner4, corner2);

            gbManager.getWorldBounds().getElevatorSurfaces().clear();
            gbManager.getWorldBounds().getElevatorSurfaces().add(lineSurface1, lineSurface2, lineSurface3, lineSurface4);

            Player player = gbManager.findPlayer();
            if (player != null) {
                player.forceWeaponShootingStop();
                // The player stays in dimension 3 until state 10 sees them on the floor, dashing
                // or riding.
                player.setDimensionOfBeing(3);
                // Reverses state 5's mapping: rotate by the elevator's rotation, then add its
                // center. (10,0) rotated by 90 gives (0,10); adding (100,50) gives (100,60).
                Vector2 newPos = player.getCenter();
                newPos.rotateDeg(elevator.getRotation());
                newPos.add(elevator.getCenter());
                player.setCenter(newPos);

                // Reposition vehicle if needed
                if (player.onVehicle(gbManager)) {
                    Vehicle vehicle = player.getVehicle();
                    if (vehicle instanceof BaseThingy) {
                        BaseThingy baseThingy = (BaseThingy) vehicle;
                        baseThingy.setCenter(player.getCenter());
                        baseThingy.setRotation(player.getRotation());
                    }
                } else {
                    player.attachToClosestSurface(gbManager);
                }
            }

            // With no player, focus stays on the scenario until cleanup runs.
            if (player != null) {
                gbManager.setCameraFocus(player.getCamFocus());
            }

        } else if (state == 9) {
            // Doors open as the 60-long state 9 timer runs; the door-open sound was played on
            // entry.
            elevatorDoors.getAnimationSheet().setCurrentAnimation("open", true);

            Renderable renderable = gbManager.findTerrain("gex");
            if (renderable instanceof AnimatedRenderable) {
                AnimationSheet animationSheet = ((AnimatedRenderable) renderable).getAnimationSheet();
                // Wakes the "gex" terrain, reversing the "fall_asleep" set in state 4.
                animationSheet.setCurrentAnimationFollowupLoop("awake", "idle");
            }

        } else if (state == 6) {
            moveElevatorStuff(gbManager);
            // Start-of-ride jolt: camera impulse -2 and downward knockback -10. State 7 stops with
            // impulse -5 and knockback +10.
            gbManager.getScreenShake().cameraImpulse(-2f);
            gbManager.getScreenShake().shakeScreen(4f);
            gbManager.getScreenShake().directionalKnockback(0, -10f);
        } else if (state == 7) {
            stopElevatorStuff(gbManager);
            gbManager.getScreenShake().cameraImpulse(-5f);
            gbManager.getScreenShake().shakeScreen(4f);
            gbManager.getScreenShake().directionalKnockback(0, 10f);
        } else if (state == 10) {
            // Puts the doors back one above the elevator, so state 4's depth 28 no longer applies.
            gbManager.changeEntityDepth(elevatorDoors, elevator.getZDepth()+1);
        } else if (state == 11) {
            elevatorDoors.getAnimationSheet().setCurrentAnimation("close", true);
        } else if (state == 12) {
            // Only the final boss arena sends the elevator away. It moves 40 units against the
            // outward normal over 60 with easeInQuad, mirroring state 1's slide in.
            if (targetWorld == Worlds.STAGE_9_FINAL_BOSS_ARENA) {
                // Move the elevator away with a tween

                MapSurface elevatorSurface = elevatorDoors.closestSurface(gbManager);
                Vector2 center = elevatorDoors.getCenter();
                Vector2 outwards = elevatorSurface.getSurfaceNormal(center);

                Timeline timeline = Timeline.createParallel();
                timeline.push(Tween.to(elevatorDoors, 3, 60f).targetRelative(-40 * outwards.x, -40 * outwards.y).ease(TweenEquations.easeInQuad));
                timeline.push(Tween.to(elevator, 3, 60f).targetRelative(-40 * outwards.x, -40 * outwards.y).ease(TweenEquations.easeInQuad));
                gbManager.startGameplayTween(timeline);

            }
        }
    }

    private void spawnElevatorStuff(GBManager gbManager) {
        // Must run before moveElevatorStuff and stopElevatorStuff, which use these two fields.
        elevatorShaft = ParallaxScrollingVisual.createElevatorShaft(gbManager, false);
        elevatorShaftForeground = ParallaxScrollingVisual.createElevatorShaft(gbManager, true);
        gbManager.spawnEntity(elevatorShaft);
        gbManager.spawnEntity(elevatorShaftForeground);
    }

    private void moveElevatorStuff(GBManager gbManager) {
        // The foreground scrolls at -4, twice the background's -2.
        elevatorShaft.setSy(-2f);
        elevatorShaftForeground.setSy(-4f);
    }

    private void stopElevatorStuff(GBManager gbManager) {
        elevatorShaft.setSy(0);
        elevatorShaftForeground.setSy(0);
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        // Becomes true only in act's state 13 branch.
        return finished;
    }

    @Override
    public void cleanup(GBManager gbManager) {
        // Focus may already be on the player from state 8; this also covers a scenario ended
        // earlier.
        Player player = gbManager.findPlayer();
        if (player != null) {
            gbManager.setCameraFocus(player.getCamFocus());
        }
    }

    @Override
    public void directCamera(GBManager gbManager, RotateCamera rotateCamera) {
        // Always 90 degrees, from the fixed up vector (0,1).
        rotateCamera.setTargetRotation(up.angleDeg());
    }

    @Override
    public boolean haltRotation(GBManager gbManager) {
        return false;
    }

}
