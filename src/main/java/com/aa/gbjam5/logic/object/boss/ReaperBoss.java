/*
 * Runs the reaper boss as two state machines per instance: fsm plays the current attack pattern
 * and syncFsm runs a SyncPattern that hands the same pattern to the real boss and each of its
 * illusions, one after another with a short delay. On the real boss, JUGGLE asks a PatternJuggler
 * for the next pattern, or takes a queued follow-up teleport, and only ever starts patterns
 * through SyncPattern. Illusions idle in CopyCatPattern until dispatched. Below half health with
 * no illusions left, the real boss runs DuplicatePattern to spawn three more, which share its
 * patternList layout by index. Killing the real boss starts DyingState, which removes the
 * illusions one by one before the boss itself despawns.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.ShotState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.math.Boundary;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.BigBall;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.FireBullet;
import com.aa.gbjam5.logic.object.attack.FireVortex;
import com.aa.gbjam5.logic.object.attack.HeavyMelee;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

/**
 * Every pattern below is an inner State bound to the instance that built it in onSpawn, so
 * unqualified fields such as ghost or syncTeleportAfterScythe belong to that instance.
 */
public class ReaperBoss extends BaseThingy implements Boss {

    /**
     * Death animation of the real boss: lasts 240 ticks, flags one synced illusion to despawn
     * every 60 ticks, then flags the boss itself.
     */
    private static class DyingState extends TimedState<ReaperBoss> {

        private Timer removeIllusionsTimer = new Timer(60, false);

        public DyingState() {
            super(240);
        }

        @Override
        public State<ReaperBoss> actState(GBManager gbManager, ReaperBoss self) {
            if (removeIllusionsTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                // Subtracting one period instead of resetting keeps any overshoot, so the timer
                // fires again after each further 60 ticks.
                removeIllusionsTimer.reduceTimerOnce();
                // With three illusions, the pops come at ticks 60, 120 and 180, so all are gone
                // before the boss despawns at 240.
                if (!self.syncedIllusions.isEmpty()) {
                    ReaperBoss next = self.syncedIllusions.pop();
                    next.shouldDespawn = true;
                }
            }

            return super.actState(gbManager, self);
        }

        @Override
        public State<ReaperBoss> timerOver(GBManager gbManager, ReaperBoss self) {
            // Returning null keeps the state active; the boss leaves the game through isAlive
            // turning false, not through a state change.
            self.shouldDespawn = true;
            return null;
        }

        @Override
        public void initState(GBManager world, ReaperBoss self) {

        }

        @Override
        public void endState(GBManager world, ReaperBoss self) {

        }
    }

    /**
     * Idle JUGGLE of an illusion: actState returns null, so the illusion waits here until a
     * SyncPattern changes its fsm. Every pattern returns JUGGLE when done, which brings the
     * illusion back here, and SyncPattern.syncFinished checks for exactly this.
     */
    private static class CopyCatPattern extends State<ReaperBoss> {

        @Override
        public State<ReaperBoss> actState(GBManager gbManager, ReaperBoss self) {
            return null;
        }

        @Override
        public void startState(GBManager gbManager, ReaperBoss self) {

        }

        @Override
        public void endState(GBManager gbManager, ReaperBoss self) {

        }
    }

    /**
     * Runs on the real boss's syncFsm and starts one pattern on the boss and every synced
     * illusion, in random order with a fixed delay between them.
     */
    private class SyncPattern extends State<ReaperBoss> {
        private State<ReaperBoss> patternToSync;
        private int indexOfPattern;
        /**
         * Instances still waiting for the pattern; removal uses identity, so each instance is
         * dispatched at most once per sync.
         */
        private final Array<ReaperBoss> candidates = new Array<>();
        private final Timer timer = new Timer(20, true);

        @Override
        public void startState(GBManager gbManager, ReaperBoss self) {
            timer.resetTimer();
            // The list is not cleared here because JUGGLE only enters this state once syncFinished
            // has seen it empty.
            candidates.addAll(syncedIllusions);
            candidates.add(self);
            // The pattern is looked up by position, not by object. Every instance fills
            // patternList in onSpawn in the same order, so the same index picks that instance's
            // own copy of the pattern.
            indexOfPattern = self.patternList.indexOf(patternToSync, true);
            // The first candidate starts at once; the rest follow one per timer period. With three
            // illusions plus the boss and a delay of 25, the starts fall at ticks 0, 25, 50 and
            // 75.
            sendOneOff(gbManager);
        }

        private void sendOneOff(GBManager gbManager) {
            if (candidates.size > 0) {
                ReaperBoss illusion = gbManager.gRand().randomFromArray(candidates);
                illusion.fsm.changeState(gbManager, illusion.patternList.get(indexOfPattern));
                candidates.removeValue(illusion, true);
            }
        }

        @Override
        public State<ReaperBoss> actState(GBManager gbManager, ReaperBoss self) {
            if (timer.advanceAndCheckTimer(gbManager.deltatime)) {
                timer.reduceTimerOnce();
                sendOneOff(gbManager);
            }

            // Never changes state itself; the real JUGGLE replaces it on syncFsm once syncFinished
            // returns true.
            return null;
        }

        @Override
        public void endState(GBManager gbManager, ReaperBoss self) {
        }

        public void setPatternToSync(State<ReaperBoss> patternToSync) {
            this.patternToSync = patternToSync;
        }

        public void setDelay(float delay) {
            timer.setDuration(delay);
        }

        /**
         * True only after every candidate has been dispatched and every synced illusion is back in
         * CopyCatPattern. The boss itself is not checked, because this is only asked from its
         * JUGGLE, which runs only when the boss is idle.
         */
        public boolean syncFinished() {
            if (candidates.size > 0) {
                return false;
            } else {
                for (ReaperBoss illusion : syncedIllusions) {
                    if (!(illusion.fsm.getCurrent() instanceof CopyCatPattern)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * Spawns illusions of the boss after a delay, keeps them inactive for the rest of the
     * duration, then wakes them all together. The timed length is delay plus duration, so with
     * (30, 120, 3) they appear at tick 30 and come alive at tick 150.
     */
    private class DuplicatePattern extends TimedState<ReaperBoss> {

        private final int illusionCount;
        private final Timer delay;
        private final Array<ReaperBoss> illusions;
        private boolean done;

        public DuplicatePattern(float delay, float duration, int illusionCount) {
            super(duration + delay);
            this.illusionCount = illusionCount;
            this.delay = new Timer(delay, false);
            this.illusions = new Array<>();
        }

        @Override
        public void initState(GBManager world, ReaperBoss self) {
            self.getAnimationSheet().setCurrentAnimation("duplicate");
            delay.resetTimer();
            done = false;
            illusions.clear();
            // The boss ignores bullets while it duplicates; endState turns this back off.
            ghost = true;
            howOftenCreatedIllusions++;
            // The achievement is granted on the second duplication within one fight, since the
            // counter lives on this boss instance.
            if (howOftenCreatedIllusions >= 2) {
                GBJamGame.unlockAchievement(Achievement.ILLUSIONIST, true);
            }
        }

        @Override
        public State<ReaperBoss> actState(GBManager gbManager, ReaperBoss self) {
            // done makes the spawning happen once, even though the delay timer is reset after it
            // fires.
            if (!done) {
                if (delay.advanceAndCheckTimer(gbManager.deltatime)) {
                    delay.resetTimer();
                    gbManager.sendEvent(Event.ILLUSIONS_CREATED, self);
                    done = true;
                    // The offset has length 16 and is turned by 360 / count after each spawn, so
                    // three illusions sit 120 degrees apart on a ring around the boss, starting at
                    // a random angle.
                    Vector2 offset = gbManager.gRand().randomVector().scl(16);
                    for(int i = 0; i < illusionCount; i++) {
                        ReaperBoss illusion = new ReaperBoss(self);
                        // Inactive illusions skip their state machines in innerAct, so they cannot
                        // attack until timerOver sets them active.
                        illusion.setActive(false);
                        illusion.getAnimationSheet().setCurrentAnimation("duplicate", true);
                        illusion.setCenter(getX() + offset.x, getY() + offset.y);
                        offset.rotateDeg(360f / illusionCount);
                        gbManager.spawnEntity(illusion);
                        illusions.add(illusion);
                        // Registering the illusion makes SyncPattern dispatch to it and lets
                        // DyingState remove it later.
                        syncedIllusions.add(illusion);
                    }
                    SoundManager.play(SoundLibrary.REAPER_CREATE_ILLUSIONS);
                }
            }

            return super.actState(gbManager, self);
        }

        @Override
        public State<ReaperBoss> timerOver(GBManager gbManager, ReaperBoss self) {
            for (ReaperBoss illusion : illusions) {
                illusion.getAnimationSheet().setCurrentAnimation("default", true);
                illusion.setActive(true);
            }

            // Only the real boss runs this pattern, so JUGGLE here is the pattern juggler.
            return JUGGLE;
        }

        @Override
        public void endState(GBManager world, ReaperBoss self) {
            self.getAnimationSheet().setCurrentAnimation("default", false);
            ghost = false;
        }
    }

    /**
     * Charges for the given duration with fire particles, then releases a FireVortex that fires a
     * SimpleBurst of fire bullets at the player. It also queues its follow-up teleport to be
     * synced next.
     */
    private class FirePattern extends TimedState<ReaperBoss> {

        private final Timer tickTimer = new Timer(1, false);
        private FireVortex vortex;
        private final int bulletCount;
        private final float firerate;
        private final float speed;
        private final int amount;
        private final float spread;
        private final float delay;
        private final TeleportPattern followup;


        /**
         * delay is passed to the FireVortex, not used as a wait inside this state;
         * bulletCountPerShot and firerate set the burst, and amount and spread set how many
         * bullets each shot spreads out.
         */
        public FirePattern(int bulletCountPerShot, float firerate, float speed, int amount, float spread, float delay, float duration, TeleportPattern followup) {
            super(duration);
            this.bulletCount = bulletCountPerShot;
            this.firerate = firerate;
            this.speed = speed;
            this.amount = amount;
            this.spread = spread;
            this.delay = delay;
            this.followup = followup;
        }

        @Override
        public void initState(GBManager world, ReaperBoss self) {
            self.lookAtPlayer(world);

            // Each projectile is a FireBullet bound to the boss, so it goes away when the boss is
            // no longer alive.
            SimpleShooting firingModule = new SimpleShooting(0, speed, Bullet.BulletType.ENEMY_SINUS, amount, spread) {
                @Override
                public BaseThingy createProjectile(BaseThingy self) {
                    BaseThingy bullet = new FireBullet(self, 300);
                    bullet.setSoulbound(self);

                    return bullet;
                }
            };

            // Several bullets per shot count as a spread shot and get the multishot sound, and the
            // vortex is told as well. Single-bullet bursts instead get the StormtrooperModule
            // offsets.
            boolean highAmount = amount > 1;

            if (highAmount){
                firingModule.setShootSounds(SoundLibrary.SHOOT_FIRE_MULTISHOT);
            } else {
                firingModule.setShootSounds(SoundLibrary.SHOOT_FIRE);
            }

            firingModule.setSoulbound(true);

            SimpleBurst finalBulletModule = new SimpleBurst(bulletCount, firerate, firingModule);
            finalBulletModule.addBurstModule(new PlayerAimModule());
            if (!highAmount) {
                finalBulletModule.addBurstModule(new StormtrooperModule(-36, 24, -12, 8, -4, 3, -2, 1, 0, 0));
            }
            // The vortex is only built here. It is spawned in timerOver, and only by the real
            // boss.
            vortex = new FireVortex(self, delay, finalBulletModule, highAmount);
            vortex.setSoulbound(self);

            Entity player = world.findPlayer();
            if (player != null) {
                // Moves the vortex toward the player at no more than 2 units per tick, with 0.8
                // set for both axes by setFx and setFy.
                Vector2 diff = player.getCenter().sub(self.getCenter());
                vortex.setSpeed(diff.limit(2));
                vortex.setFx(0.8f);
                vortex.setFy(0.8f);
            }
        }

        @Override
        public State<ReaperBoss> actState(GBManager gbManager, ReaperBoss self) {
            // A one-tick timer, so fire particles rise from just below the spawn point on every
            // tick of the charge.
            if (tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                tickTimer.reduceTimerOnce();

                Particles.spawnFireParticles(gbManager, self.bulletSpawnLocation().add(0, -4), Vector2.Y);
            }

            return super.actState(gbManager, self);
        }

        @Override
        public State<ReaperBoss> timerOver(GBManager gbManager, ReaperBoss self) {
            // Illusions act out the charge but never spawn a vortex, so only the real boss's
            // attack is dangerous.
            if (isReal()) {
                Vector2 spawnLocation = self.bulletSpawnLocation();
                // Keeps the vortex at least 12 units inside the arena, even when the boss stands
                // near a wall.
                keepPointInside(gbManager, spawnLocation, 12);
                vortex.setCenter(spawnLocation);
                gbManager.spawnEntity(vortex);
            }

            // Read by the real boss's JUGGLE, which syncs this teleport next instead of asking the
            // juggler. The field is also set on illusions, but nothing reads it there.
            syncTeleportAfterScythe = followup;

            return JUGGLE;
        }

        @Override
        public void endState(GBManager world, ReaperBoss self) {
            self.getAnimationSheet().setCurrentAnimation("default", false);
        }
    }

    /**
     * Fires big balls at the player through ShotState, then waits 30 more ticks (contemplacy)
     * before handing back the next state.
     */
    private class BallPattern extends ShotState<ReaperBoss> {

        private final Timer contemplacy = new Timer(30, false);

        private State<ReaperBoss> nextState;
        private final Timer tickTimer = new Timer(1, false);
        private final float speed;

        public BallPattern(int shotAmount, float firerate, float speed) {
            super(shotAmount, firerate, false);
            this.speed = speed;
        }

        @Override
        public void startState(GBManager world, ReaperBoss self) {
            super.startState(world, self);
            self.lookAtPlayer(world);
            contemplacy.resetTimer();
            nextState = null;
        }

        @Override
        public State<ReaperBoss> actState(GBManager gbManager, ReaperBoss self) {
            // Until ShotState reports a next state, this keeps shooting and spawns a dark particle
            // at the spawn point each tick. After that it only counts down contemplacy.
            if (nextState == null ) {
                if (tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    tickTimer.reduceTimerOnce();
                    Particles.spawnDarkParticle(gbManager, self.bulletSpawnLocation());
                }
                nextState = super.actState(gbManager, self);
            } else {
                if (contemplacy.advanceAndCheckTimer(gbManager.deltatime)) {
                    return nextState;
                }
            }

            return null;
        }

        @Override
        public void shootBullet(GBManager gbManager, ReaperBoss self) {
            // Illusions play the pattern without shooting.
            if (isReal()) {
                SoundManager.play(SoundLibrary.REAPER_SHOOT_BIG_BALL);

                Entity player = gbManager.findPlayer();
                if (player != null) {
                    // limit caps the ball speed at the pattern's speed; a player closer than that
                    // distance gets a slower ball.
                    self.shootScaryBallThingy(gbManager, player.getCenter().sub(self.getCenter()).limit(speed));
                }
            }
        }

        @Override
        public State<ReaperBoss> finishedShooting(GBManager gbManager, ReaperBoss self) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager world, ReaperBoss self) {
            self.getAnimationSheet().setCurrentAnimation("default", false);
        }
    }

    /**
     * Geometry of the scythe slash: a line segment along one arena wall that first sweeps across
     * the arena, then is followed by a fixed-speed dash from startPosition to finishPosition.
     */
    private static class SlashData {

        private float dashSpeed;
        private float searchSpeed;

        private final Vector2 startPosition = new Vector2();
        private final Vector2 finishPosition = new Vector2();
        private final Vector2 currentPosition = new Vector2();
        private final Vector2 dashVelocity = new Vector2();
        private float distanceTraveled;
        private float actualDashDistance;
        private final Vector2 tempDirection = new Vector2();
        private final Vector2 searchDir = new Vector2();
        public SlashData(float dashSpeed, float searchSpeed){
            this.dashSpeed = dashSpeed;
            this.searchSpeed = searchSpeed;
        }
        /**
         * Chooses a random wall more than 44 units from the player's dashImpactLocation, or from
         * the origin when there is no player. It puts the segment about 100 units either side of a
         * point on that wall, 12 units off it, and keeps both ends 8 units inside the bounds.
         */
        public void init(GBManager gbManager, ReaperBoss self) {
            Vector2 targetLocation = new Vector2();
            Player player = gbManager.findPlayer();
            if (player != null) {
               targetLocation = player.dashImpactLocation(gbManager);
            }
            Array<MapSurface> goodSurfaces = new Array<>();
            for(MapSurface surface : gbManager.getWorldBounds().getSurfaces()) {
                if (surface.distFromSurface(targetLocation) > 44) {
                    goodSurfaces.add(surface);
                }
            }
            // random(size - 1) is inclusive here, so any listed surface can be picked.
            MapSurface surface = goodSurfaces.get(gbManager.gRand().random(goodSurfaces.size - 1));
            int side = gbManager.gRand().randomSign();
            float range = 100;
            float padding = 12;
            Vector2 surfaceNormal = surface.getSurfaceNormal(targetLocation);
            tempDirection.set(surfaceNormal).rotate90(side);
            // The sweep moves along the surface normal taken at the target, away from or toward
            // the chosen wall as that normal points.
            searchDir.set(surfaceNormal);
            startPosition.set(0, 0);
            surface.positionOnSurface(startPosition, padding);
            finishPosition.set(startPosition);
            surface.moveAlongSurface(startPosition, range, padding);
            surface.moveAlongSurface(finishPosition, -range, padding);
            self.keepPointInside(gbManager, startPosition, 8);
            self.keepPointInside(gbManager, finishPosition, 8);
            // The dash covers the real, clamped length. Its velocity is capped at dashSpeed, so a
            // 200-unit segment with dashSpeed 8 takes 25 steps.
            Vector2 set = tempDirection.set(finishPosition).sub(startPosition);
            actualDashDistance = set.len();
            dashVelocity.set(set.limit(dashSpeed));
            reset();
        }

        /**
         * Moves both ends and the preview particles together, so the drawn line stays on top of
         * the segment.
         */
        public void searchStep(float delta, Array<AnimatedParticle> slashPreviewParticles) {
            startPosition.mulAdd(searchDir, searchSpeed * delta);
            finishPosition.mulAdd(searchDir, searchSpeed * delta);
            for(AnimatedParticle particle : slashPreviewParticles) {
                particle.addPosition(searchDir.x * searchSpeed * delta, searchDir.y * searchSpeed * delta);
            }
        }

        public boolean finishedSearching(GBManager gbManager, ReaperBoss self) {
            // The sweep ends once outsideBounds reports startPosition with a margin of -40.
            return self.outsideBounds(gbManager, startPosition, -40);
        }

        public void reset() {
            currentPosition.set(startPosition);
            this.distanceTraveled = 0;
        }

        /**
         * distanceTraveled grows by dashSpeed per step, and the position snaps to finishPosition
         * once that reaches the segment length, so overshoot never carries the boss past the end.
         */
        public void step(float num) {
            distanceTraveled += dashSpeed * num;
            currentPosition.mulAdd(dashVelocity, num);
            if (distanceTraveled >= actualDashDistance) {
                currentPosition.set(finishPosition);
            }
        }

        public boolean reachedDestination() {
            return distanceTraveled >= actualDashDistance;
        }
    }

    /**
     * The scythe ambush as a numbered sequence. 0: wind up. 1: hidden. 2: pause. 3: sweep the
     * slash line across the arena. 4: wait visibly at the start. 5: dash. 6: strike. 7: recover.
     * 8: finish. The blocks are checked in order within one actState call, so several steps can
     * pass in one tick; for example, 6 always falls straight into 7.
     */
    private class SurprisePattern extends State<ReaperBoss> {

        private Array<AnimatedParticle> slashPreviewParticles;
        private final Timer recoveryDuration = new Timer(120, false);
        private final float dashSpeed = 8;
        private final float attackRange = 23;

        private int state = 0;
        private final Timer tickTimer = new Timer(1, false);
        private final Timer windupTimer;
        private final Timer hiddenTimer;
        private final Timer searchDelayTimer = new Timer(20, false);
        private final Timer attackDelayTimer = new Timer(15, false);

        private SlashData slashData = new SlashData(dashSpeed, 1);

        private SurprisePattern(float windupTime, float hiddenTime){
            this.windupTimer = new Timer(windupTime, false);
            this.hiddenTimer = new Timer(hiddenTime, false);
        }

        @Override
        public void startState(GBManager world, ReaperBoss self) {
            state = 0;
            // Illusions skip the 120-tick recovery. The shortened duration stays on this
            // illusion's instance for later runs.
            if (!self.isReal()) {
                recoveryDuration.setDuration(0);
            }
            windupTimer.resetTimer();
            hiddenTimer.resetTimer();
            attackDelayTimer.resetTimer();
            searchDelayTimer.resetTimer();
        }

        @Override
        public void endState(GBManager world, ReaperBoss self) {
            self.getAnimationSheet().setCurrentAnimation("default");
            // Preview particles left over from an interrupted run are given a short remaining time
            // so they fade instead of lingering.
            if (slashPreviewParticles != null) {
                for(AnimatedParticle particle : slashPreviewParticles) {
                    particle.setTime(4);
                }
            }
        }

        private void dashToPlayer(GBManager gbManager, ReaperBoss self) {
            Entity player = gbManager.findPlayer();
            if (player != null) {
                // Only a found player moves the sequence to the dash. Otherwise state stays at 4
                // and actState jumps to 7.
                state = 5;
                if (self.isReal()) {
                    self.getAnimationSheet().setCurrentAnimation("dash_trail");
                } else {
                    self.getAnimationSheet().setCurrentAnimation("dash_trail_2");
                }
                self.lookAtPlayer(gbManager);
            }
        }

        private void scytheAttack(GBManager gbManager, ReaperBoss self) {
            Player player = gbManager.findPlayer();
            if (player != null) {
                self.getAnimationSheet().setCurrentAnimation("strike");
                SoundManager.play(SoundLibrary.REAPER_SCYTHE);

                // impactLocation points from the player's impact point to the boss. scl(-1) flips
                // it in place, so both the 16-unit placement offset and the rotation then point
                // from the boss toward the target.
                Vector2 impactLocation = self.getCenter().sub(player.dashImpactLocation(gbManager));
                HeavyMelee heavyMelee = new HeavyMelee(self, "scythe", 2, 16, 2);
                heavyMelee.setEndingAnimation("default");
                heavyMelee.setOnlyHitOnce(true);
                heavyMelee.setCenter(self.getCenter().add(impactLocation.scl(-1).limit(16)));
                heavyMelee.setRotation(impactLocation.angleDeg());
                gbManager.spawnEntity(heavyMelee);
                // Binding the melee to the boss ties its lifetime to the boss's isAlive.
                heavyMelee.setSoulbound(self);
            }
        }

        @Override
        public State<ReaperBoss> actState(GBManager gbManager, ReaperBoss self) {
            if (state == 0) {
                if (windupTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    state = 1;
                    Particles.scythePreview(gbManager, self);
                    SoundManager.play(SoundLibrary.REAPER_SCYTHE_PREVIEW);
                    startTeleport(gbManager, self);
                }
            }

            if (state == 1) {
                if (hiddenTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    state = 2;
                    slashData.init(gbManager, self);
                    // The boss, still hidden, moves to the slash start, and the preview line spans
                    // the whole segment.
                    self.setCenter(slashData.startPosition);
                    slashPreviewParticles = Particles.scytheSlashIndicator(gbManager, slashData.startPosition, slashData.finishPosition, 9999);
                }
            }

            if (state == 2) {
                if (searchDelayTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    state = 3;
                }
            }


            if (state == 3){
                slashData.searchStep(gbManager.deltatime, slashPreviewParticles);

                Entity player = gbManager.findPlayer();
                boolean hit = false;
                if (player != null) {
                    // The sweep stops early when the player comes within 5.75 units of the line.
                    // This is what makes the slash land on the player's row.
                    float dist = Boundary.distancePointToLine(slashData.startPosition, slashData.finishPosition, player.getCenter());
                    if (dist < 5.75f) {
                        hit = true;
                    }
                }
                if (slashData.finishedSearching(gbManager, self) || hit) {
                    slashData.reset();
                    self.setCenter(slashData.currentPosition);
                    // The boss reappears at the start of the segment without the reverse
                    // indicator.
                    appear(gbManager, self, false);
                    SoundManager.play(SoundLibrary.REAPER_SCYTHE_DASH);

                    // Each preview particle is frozen on the frame it currently shows, by
                    // switching to the stop animation and restoring that frame.
                    for(AnimatedParticle particle : slashPreviewParticles) {
                        int currentFrame = particle.getAnimationSheet().getFrameIndex();
                        particle.getAnimationSheet().setCurrentAnimation("stop");
                        particle.getAnimationSheet().setFrame(currentFrame);
                    }
                    state = 4;
                }
            }

            if (state == 4){
                if (attackDelayTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    for(AnimatedParticle particle : slashPreviewParticles) {
                        particle.setTime(4);
                    }
                    slashPreviewParticles.clear();
                    dashToPlayer(gbManager, self);
                    if (state != 5) {
                        // If there is no player to dash to and no dash happened, advance
                        // directly to the next state.
                        state = 7;
                    }
                }
            }

            if (state == 5) {
                // The whole dash runs inside one tick, in up to 100 sub-steps. The first pass only
                // places the boss at the start, and every pass spawns a freeze-frame copy, which
                // leaves a trail. The dash stops early within attackRange of the player or near
                // the arena edge.
                for (int i = 0; i < 100; i++) {
                    if (i != 0) {
                        slashData.step(1);
                    }
                    self.setCenter(slashData.currentPosition);
                    if (slashData.reachedDestination()) {
                        state = 6;
                    }

                    // The timer advances by 1 per sub-step, not by deltatime, so it fires on each
                    // sub-step.
                    if (tickTimer.advanceAndCheckTimer(1)) {
                        tickTimer.reduceTimerOnce();
                        Particles.freezeFrame(gbManager, self, 10);
                    }

                    Entity player = gbManager.findPlayer();
                    if (player != null) {
                        float dist = self.getCenter().sub(player.getCenter()).len();
                        if (dist < attackRange) {
                            state = 6;
                            break;
                        }
                    }

                    if (outsideBounds(gbManager, 2)) {
                        state = 6;
                        break;
                    }
                }
            }

            if (state == 6) {
                // Illusions dash but never strike.
                if (isReal()) {
                    scytheAttack(gbManager, self);
                }
                recoveryDuration.resetTimer();
                state = 7;
            }

            if (state == 7) {
                if (recoveryDuration.advanceAndCheckTimer(gbManager.deltatime)) {
                    state = 8;
                }
            }

            if (state == 8) {
                // Every run queues the long teleport; the real boss's JUGGLE syncs it next, so
                // each scythe attack is followed by a teleport away.
                syncTeleportAfterScythe = longTeleport;

                return JUGGLE;
            }

            return null;
        }
    }

    /**
     * Teleports the boss to a random point: disappear animation for windupTime, move while hidden
     * for hiddenTime, then reappear and return JUGGLE on that same tick.
     */
    private class TeleportPattern extends State<ReaperBoss> {

        private final Vector2 target = new Vector2();
        private float timer;
        private boolean hidden;
        private boolean completeTeleport;
        private final float windupTime;
        private final float hiddenTime;

        private TeleportPattern(float windupTime, float hiddenTime){

            this.windupTime = windupTime;
            this.hiddenTime = hiddenTime;
        }

        @Override
        public void startState(GBManager world, ReaperBoss self) {
            timer = 0;
            hidden = false;
            completeTeleport = false;
            // The target is picked at the start, so the indicator spawned by startTeleport marks
            // the old position, not the new one.
            updateTarget(target, world);
            startTeleport(world, self);
        }

        /**
         * Picks a point within a quarter of the bounds' width and height on either side of the
         * origin, so the target stays in the middle half of the arena around (0, 0).
         */
        public void updateTarget(Vector2 target, GBManager gbManager) {
            WorldBounds worldBounds = gbManager.getWorldBounds();
            target.set(0, 0);
            target.add(gbManager.gRand().random(-worldBounds.getWidth() / 4f, worldBounds.getWidth() / 4f),
                    gbManager.gRand().random(-worldBounds.getHeight() / 4f, worldBounds.getHeight() / 4f));
        }

        @Override
        public State<ReaperBoss> actState(GBManager gbManager, ReaperBoss self) {
            timer += gbManager.deltatime;
            if (!hidden && timer > windupTime) {
                disappear(gbManager, self);
            }
            // isFinished uses the same time limit, so the appear and the return to JUGGLE always
            // happen in the same call.
            if (hidden && !completeTeleport && timer > windupTime + hiddenTime) {
                appear(gbManager, self, true);
                completeTeleport = true;
            }

            if (isFinished()) {
                return JUGGLE;
            }

            return null;
        }

        public boolean isFinished() {
            return timer > windupTime + hiddenTime;
        }

        /**
         * Moves the hidden boss to the target and pushes it out of overlap with every other
         * ReaperBoss. The required gap is both radii plus 8.
         */
        public void disappear(GBManager gbManager, ReaperBoss self) {
            self.setCenter(target);
            hidden = true;
            for (Entity entity : gbManager.getEntities()) {
                if (entity instanceof ReaperBoss && entity != self) {
                    float requiredDistance = self.getRadius() + entity.getRadius() + 8;
                    Vector2 diff = self.getCenter().sub(entity.getCenter());
                    // Centers less than 1 unit apart give no usable direction, so the boss is
                    // nudged by (1, 1) first and pushed along that diagonal.
                    if (diff.len() < 1) {
                        self.addPosition(1, 1);
                        diff.add(1, 1);
                    }
                    if (diff.len() < requiredDistance) {
                        diff.setLength(requiredDistance);
                        self.setCenter(entity.getCenter().add(diff));
                    }
                }
            }
        }

        @Override
        public void endState(GBManager world, ReaperBoss self) {

        }
    }

    private StateMachine<ReaperBoss> fsm;
    /**
     * On the real boss this is the juggler that picks and syncs patterns; on an illusion it is
     * CopyCatPattern. Every pattern returns it when done.
     */
    private State<ReaperBoss> JUGGLE;
    private TeleportPattern shortTeleport;
    private TeleportPattern longTeleport;

    private SmokeBoss smokeBoss;

    private boolean ghost;
    private boolean shouldDespawn;

    /**
     * Only filled on the real boss. It holds its live illusions and is pruned of dead ones in
     * every innerAct.
     */
    private final Array<ReaperBoss> syncedIllusions = new Array<>();
    private int howOftenCreatedIllusions;
    /**
     * shortTeleport and longTeleport come first, then the juggler patterns in the order they were
     * added. SyncPattern relies on this order matching across instances.
     */
    private final Array<State<ReaperBoss>> patternList = new Array<>();
    private StateMachine<ReaperBoss> syncFsm;
    private GBManager gbManager;
    private boolean deathSequenceInitiated;
    /**
     * A teleport queued by the last fire or scythe pattern. JUGGLE uses it instead of asking the
     * juggler, then clears it.
     */
    private TeleportPattern syncTeleportAfterScythe;
    private float secondPhaseHealthThreshold = 0.5f;
    private final boolean illusion;
    /**
     * The real boss that an illusion was copied from, or null for the real boss. isAlive follows
     * it, so illusions die with their source.
     */
    private final ReaperBoss soulbound;

    public ReaperBoss() {
        this(null);
    }

    /**
     * A null source makes the real boss; any other source makes an illusion of it.
     */
    public ReaperBoss(ReaperBoss illusionSource) {
        super(8, 0);
        this.illusion = illusionSource != null;
        this.soulbound = illusionSource;
        updateFanta("reaper", 24, 6);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        this.gbManager = gbManager;
        setTeam(2);
        smokeBoss = new SmokeBoss();
        float timeBetweenPattern = BossMeta.getTimeBetweenPatterns();

        if (isReal()) {
            setCenter(this.gbManager.getCenterOfGameArea());
            setMaxHealthFull(BossMeta.getBossMaxHealth() * 1.5f);
        } else {
            // An illusion starts with its source's current health, so illusions made at 40% boss
            // health also start at 40%.
            setMaxHealth(soulbound.getMaxHealth(), false);
            setHealth(soulbound.getHealth());
        }
        stunAble = false;


        setFx(1);
        setFy(1);

        this.shortTeleport = new TeleportPattern(15, 50);
        this.longTeleport = new TeleportPattern(15, 70);
        PatternJuggler<ReaperBoss> patternJuggler = new PatternJuggler<>(this.gbManager.gRand().random);
        // Difficulty decides which patterns are registered and with what timings. A difficulty
        // other than these three leaves the juggler empty.
        if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Normal) {
            patternJuggler.addPattern(new TeleportPattern(15, 50), 0, 60, 1, 0);
            patternJuggler.addPattern(new FirePattern(5, 60, 1, 1, 0, 30, 60, longTeleport), 1, 6, 10);
            patternJuggler.addPattern(new FirePattern(1, 60, 1, 5, 40, 50, 60, longTeleport), 2, 6, 10);
            patternJuggler.addPattern(new BallPattern(1, 30, 0.6f), 1, 6, 10);
            patternJuggler.addPattern(new SurprisePattern(15, 60), 1, 6, 3);
        } else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Hard) {
            patternJuggler.addPattern(new TeleportPattern(12, 50), 0, 60, 1, 0);
            patternJuggler.addPattern(new FirePattern(5, 50, 1, 1, 0, 30, 50, longTeleport), 1, 6, 10);
            patternJuggler.addPattern(new FirePattern(1, 60, 1, 7, 50, 60, 60, shortTeleport), 2, 6, 10);
            patternJuggler.addPattern(new FirePattern(1, 60, 1, 7, 50, 90, 60, longTeleport), 2, 6, 10);
            patternJuggler.addPattern(new BallPattern(2, 30, 0.6f), 1, 6, 10);
            patternJuggler.addPattern(new SurprisePattern(10, 60), 1, 6, 3);
        } else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane) {
            patternJuggler.addPattern(new TeleportPattern(10, 50), 0, 60, 1, 0);
            patternJuggler.addPattern(new FirePattern(6, 30, 1, 1, 0, 30, 40, longTeleport), 1, 6, 10);
            patternJuggler.addPattern(new FirePattern(1, 60, 1, 10, 60, 60, 20, shortTeleport), 2, 6, 10);
            patternJuggler.addPattern(new FirePattern(1, 60, 1, 10, 60, 80, 20, shortTeleport), 2, 6, 10);
            patternJuggler.addPattern(new BallPattern(3, 30, 0.7f), 1, 6, 10);
            patternJuggler.addPattern(new SurprisePattern(10, 60), 1, 6, 3);
            patternJuggler.addPattern(new SurprisePattern(10, 180), 1, 60, 1);
        }

        patternList.add(shortTeleport);
        patternList.add(longTeleport);
        for(PatternDefinition<ReaperBoss> pattern : patternJuggler.getPatterns()) {
            // Every registered pattern is one of this file's State subclasses, so the cast holds.
            patternList.add((State<ReaperBoss>)pattern.getPattern());
        }

        if (isReal()) {
            dieSound = SoundLibrary.BOSS_EXPLODE;
        } else {
            dieSound = SoundLibrary.BULLET_POP;
        }
        hurtSound = SoundLibrary.ENEMY_HIT;

        fsm = new StateMachine<>(this);
        syncFsm = new StateMachine<>(this);

        if (isReal()) {
            JUGGLE = new JuggleState<ReaperBoss>(timeBetweenPattern, patternJuggler) {

                final SyncPattern syncPattern = new SyncPattern();

                @Override
                public State<ReaperBoss> actState(GBManager self, ReaperBoss parent) {
                    if (syncPattern.syncFinished()) {
                        // The second phase starts whenever health falls below half, nothing is
                        // queued and no illusion is alive. Because dead illusions are pruned, the
                        // boss duplicates again each time the previous three are gone. This
                        // pattern is entered directly, without syncing.
                        if (isReal() && syncTeleportAfterScythe == null &&
                                syncedIllusions.isEmpty() &&
                                parent.getHealth() < parent.getMaxHealth() * secondPhaseHealthThreshold) {
                            return new DuplicatePattern(30, 120, 3);
                        }

                        State<ReaperBoss> nextState = super.actState(self, parent);
                        // When a teleport is queued it wins over the juggler's pick, which is then
                        // dropped.
                        if (nextState != null || syncTeleportAfterScythe != null) {
                            if (syncTeleportAfterScythe != null) {
                                nextState = syncTeleportAfterScythe;
                                syncTeleportAfterScythe = null;
                            }

                            syncPattern.setPatternToSync(nextState);
                            float delay = 1;
                            // Scythe ambushes are staggered by 25 ticks and teleports by 16, 14 or
                            // 10 by difficulty; anything else starts on all instances one tick
                            // apart.
                            if (nextState instanceof SurprisePattern) {
                                delay = 25;
                            } else if (nextState instanceof TeleportPattern) {
                                delay = GBJamGame.byDifficulty(16, 14, 10);
                            }
                            syncPattern.setDelay(delay);
                            syncFsm.changeState(self, syncPattern);
                        }
                    }

                    // Always null: the boss leaves JUGGLE only when SyncPattern dispatches it as
                    // one of its candidates.
                    return null;
                }
            };
        } else {
            JUGGLE = new CopyCatPattern();
        }

        fsm.changeState(this.gbManager, JUGGLE);
    }

    @Override
    public void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);

        // Once the appear animation has played out it goes back to the default loop, whichever
        // pattern started it.
        if (getAnimationSheet().getCurrentAnimationName().equals("appear") && getAnimationSheet().isAnimationFinished()) {
            getAnimationSheet().setCurrentAnimation("default", true);
        }

        if (isActive()) {
            // syncFsm acts before fsm, so a pattern dispatched to this boss in this tick is also
            // acted on in the same tick.
            syncFsm.act(gbManager);
            fsm.act(gbManager);
            // super.isAlive is used here because the overridden isAlive only turns false when a
            // despawn is flagged. For the real boss, deathSequenceInitiated makes this branch run
            // once; an illusion just flags itself to despawn.
            if (!super.isAlive() && !deathSequenceInitiated) {
                if (isReal()) {
                    deathSequenceInitiated = true;
                    // Stopping the sync means no pattern is handed out while the boss is dying.
                    syncFsm.changeState(gbManager, null);
                    BossMeta.confirmBossKill(this.gbManager, this, MusicLibrary.BOSS_3_OUTRO_MUSIC, false);
                    this.fsm.changeState(gbManager, new DyingState());
                } else {
                    shouldDespawn = true;
                }
            }
        }

        // Removing dead illusions here is what lets syncFinished and the second-phase check move
        // on after illusions die.
        Iterator<ReaperBoss> iterator = syncedIllusions.iterator();
        while(iterator.hasNext()) {
            ReaperBoss next = iterator.next();
            if (!next.isAlive()) {
                iterator.remove();
            }
        }
    }

    @Override
    public boolean isAlive() {
        // False once a despawn is flagged, or for an illusion whose source is no longer alive.
        return !shouldDespawn && (soulbound == null || soulbound.isAlive());
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Ends the running pattern so its endState cleanup, such as fading scythe preview
        // particles, still runs.
        fsm.endCurrentState(gbManager);
        if (isReal()) {
            gbManager.sendEvent(Event.ILLUSIONS_OVER, this);
            ScytheProp scytheProp = new ScytheProp();
            scytheProp.setCenter(getCenter());
            scytheProp.setSpeed(2, 0.5f);
            scytheProp.setRotationSpeed(22);
            gbManager.spawnEntity(scytheProp);
            Particles.bossExplode(gbManager, this);
            Entity fakeHealth = new FakeHealth(smokeBoss, scytheProp);
            fakeHealth.setCenter(getCenter());
            gbManager.spawnEntity(fakeHealth);
            MusicManager.getInstance().stopAndDispose();
        } else {
            Particles.enemyExplode(gbManager, this);
            Vector2 particleVel = new Vector2(2, 0);
            // Nine dark particles at speed 2, 40 degrees apart, make a ring burst around the dying
            // illusion.
            for(int i = 0; i < 9; i++) {
                Particles.spawnDarkParticle(gbManager, getCenter()).setVelocity(particleVel);
                particleVel.rotateDeg(360f / 9);
            }

            // Illusions killed during the fight drop a health pickup pushed toward the arena
            // center with up to 30 degrees of random turn. Illusions removed during the death
            // sequence drop nothing.
            if (!soulbound.deathSequenceInitiated) {
                Vector2 impulse = getCenter().nor().scl(-0.4f);
                impulse.rotateDeg(gbManager.gRand().random(-30, 30));
                HealthImp.spawnHealthImp(gbManager, HealthImp.ImpType.HP, getCenter(), impulse);
            }
        }
    }

    public void shootScaryBallThingy(GBManager gbManager, Vector2 speed) {
        BigBall bigBall = new BigBall();
        bigBall.setSource(this);
        bigBall.setSpeed(speed);
        bigBall.rotateToDirectionMoving(90);
        bigBall.setTeam(getTeam());
        bigBall.setCenter(bulletSpawnLocation());
        gbManager.spawnEntity(bigBall);
        bigBall.setSoulbound(this);

    }

    @Override
    public void startBossMusic() {
        BossMeta.changeMusic(MusicLibrary.BOSS_3_INTRO_MUSIC, MusicLibrary.BOSS_3_MUSIC);
    }

    @Override
    public Timeline approachTween(GBManager gbManager) {
        // The boss starts hidden and ignores bullets. The timeline waits 60, makes the boss appear
        // through the callback, then waits 60 more.
        getAnimationSheet().setCurrentAnimation("disappear");
        getAnimationSheet().setTime(9000);
        ghost = true;
        TweenCallback finishedCallback = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                ghost = false;
                getAnimationSheet().setCurrentAnimation("appear", true);

                SoundManager.play(SoundLibrary.REAPER_TELEPORT_END);
            }
        };
        return Timeline.createSequence().pushPause(60).push(Tween.call(finishedCallback)).pushPause(60);
    }

    @Override
    public BaseThingy getSuccessor() {
        return smokeBoss;
    }

    @Override
    public boolean isBossDefeated() {
        // Uses the overridden isAlive, so this turns true once DyingState flags the despawn, not
        // at zero health.
        return !isAlive();
    }

    @Override
    public DialogueData getDialogueData() {
        DialogueData dialogueData = BossMeta.createDialogueData("stage.3.boss");
        dialogueData.icon = new SpriteData("wanted3", "real");
        dialogueData.punctuationSpeedMultiplier = 3;
        dialogueData.sounds = SoundLibrary.REAPERBOSS_TALK;
        dialogueData.maintainScreenshake = 0;

        return dialogueData;
    }

    /**
     * Half the bounding-box width in front of the way the boss faces, clamped to x between -44 and
     * 44 and y between -60 and 60. A boss at (40, 0), facing right with width 24, gives x = 52,
     * clamped to 44.
     */
    private Vector2 bulletSpawnLocation() {
        Vector2 spawn = getCenter();
        spawn.add((isFlipX() ? -getBBWidth() : getBBWidth()) / 2f, 0);
        spawn.x = MathUtils.clamp(spawn.x, -44f, 44f);
        spawn.y = MathUtils.clamp(spawn.y, -60f, 60f);

        return spawn;
    }


    private void lookAtPlayer(GBManager gbManager) {
        Entity player = gbManager.findPlayer();
        if (player != null) {
            setFlipX(player.getX() < getX());
        }
    }

    /**
     * Starts the disappear animation, makes the boss ignore bullets, stops it counting as a target
     * and marks its current position with an indicator. appear undoes the first three.
     */
    public static void startTeleport(GBManager gbManager, ReaperBoss self) {
        self.getAnimationSheet().setCurrentAnimation("disappear", true);

        SoundManager.play(SoundLibrary.REAPER_TELEPORT_START);

        self.ghost = true;
        self.validTarget = false;

        Entity indicator = new Visual("reaper_indicator");
        indicator.setZDepth(-4);
        indicator.setCenter(self.getCenter());
        gbManager.spawnEntity(indicator);
    }

    /**
     * flip only adds the reverse indicator at the new position; the scythe ambush calls this with
     * false.
     */
    public void appear(GBManager gbManager, ReaperBoss self, boolean flip) {
        SoundManager.play(SoundLibrary.REAPER_TELEPORT_END);

        self.getAnimationSheet().setCurrentAnimation("appear", true);
        self.ghost = false;
        self.validTarget = true;
        self.lookAtPlayer(gbManager);
        if (flip) {
            Entity indicator = new Visual("reaper_indicator", "reverse");
            indicator.setZDepth(-4);
            indicator.setCenter(self.getCenter());
            gbManager.spawnEntity(indicator);
        }
    }

    @Override
    public boolean isSolidForBullets() {
        // While ghost is set during duplication, teleports and the approach, bullets pass through
        // the boss.
        return super.isSolidForBullets() && !ghost;
    }

    public boolean isReal() {
        return !illusion;
    }

    @Override
    public BossCompletionPredicate getBossCompletionPredicate() {
        return null;
    }

    @Override
    public int getPhaseCount() {
        return 1;
    }
}
