/*
 * A miniboss that clings to map surfaces and cycles through a state machine. It attaches to the
 * closest surface on spawn and starts in PrepareJump. That state hands off to JumpState, which
 * leaves the surface and returns the juggle state (fireballs or roll) on landing. Mid-air it may
 * instead go through PrepareSlam and Slamming, whose landing sends fire and goo waves. Every
 * attack state ends back in JUMP_AWAY_STATE. The state objects are built once per spawn and
 * reused, so each one resets its own timers and flags when it starts, and the jump and slam states
 * share the owner's jumpsSinceLastSlam counter.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.FireBomb;
import com.aa.gbjam5.logic.object.attack.FireBullet;
import com.aa.gbjam5.logic.object.attack.GooSplat;
import com.aa.gbjam5.logic.object.enemy.Demon;
import com.aa.gbjam5.logic.object.enemy.GooBlob;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.Vector2;

public class BlazingSlime extends SurfaceWalker {

    /**
     * Built in onSpawn, so null before spawn; the nested states reach these through the owner to
     * pick their next state.
     */
    private State<BlazingSlime> JUGGLE_STATE;
    private State<BlazingSlime> JUMP_AWAY_STATE;
    private StateMachine<BlazingSlime> fsm;
    /**
     * With a cooldown of 1 and the counter starting at 1, the first jump may already slam; after a
     * slam the counter is 0, so the next jump is plain and raises it back to 1, giving at least
     * one plain jump between slams.
     */
    private final int slamCooldown = 1;
    private int jumpsSinceLastSlam = slamCooldown;

    /**
     * Scratch vectors for launchImpactFireBullets, overwritten on each pass of its loop.
     */
    private final Vector2 temp = new Vector2();
    private final Vector2 temp2 = new Vector2();
    private final Vector2 temp3 = new Vector2();

    /**
     * Sets 90 max health, contact damage 2 and team 2, and hides the health bar.
     */
    public BlazingSlime() {
        super(8, 0, false);
        updateFanta("blazingslime", 20, 4);
        this.hurtSound = SoundLibrary.ENEMY_HIT;
        this.dieSound = SoundLibrary.ENEMY_EXPLODE;
        this.canShowHealthbar = false;
        setTeam(2);
        setMaxHealthFull(90f);
        setContactDamage(2f);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);

        // Must run before the first state starts, since JumpState launches along the current
        // surface normal.
        attachToClosestSurface(manager);

        // Both patterns take the same arguments, so neither is favoured by them.
        PatternJuggler juggler = new PatternJuggler(manager.gRand().random);
        juggler.addPattern(new FireballsState(), 0, 5, 1);
        juggler.addPattern(new RollAroundState(), 0, 5, 1);

        // The juggle and jump states are created before the state machine so that changeState can
        // already reach them.
        JUGGLE_STATE = new JuggleState<>(2f, juggler);

        JUMP_AWAY_STATE = new PrepareJump(50f);

        fsm = new StateMachine<>(this);
        fsm.changeState(manager, JUMP_AWAY_STATE);
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);
        fsm.act(manager);
    }

    @Override
    public void attachToSurface(GBManager manager, MapSurface surface, float dist) {
        super.attachToSurface(manager, surface, dist);
        // Clearing speed and gravity here stops the ballistic motion of a jump or slam once the
        // slime is attached.
        setSpeed(0f, 0f);
        setGravityZero();
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        // Runs after super.die, so the defeat event comes after the base death handling.
        manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        Particles.enemyExplode(manager, this);
    }

    /**
     * Fires four FireBullets at -30, -10, 10 and 30 degrees from the surface normal, each starting
     * 4 units out from the centre. Each bullet's second vector is the normal scaled by 2. Its
     * third vector is the normal reversed and scaled by 0.1. Every bullet is soulbound to the
     * slime.
     */
    private void launchImpactFireBullets(GBManager manager) {
        SoundManager.play(SoundLibrary.SHOOT_FIRE);
        // fan of fire bullets spread around the surface normal
        Vector2 surfaceNormal = getSurfaceNormal();
        float baseAngle = -30f;
        int total = 4;
        for (int i = 0; i < total; i++) {
            Demon.shootFireBullet(
                            manager,
                            this,
                            getCenterReuse(temp).add(4f * surfaceNormal.x, 4f * surfaceNormal.y),
                            temp2.set(surfaceNormal).rotateDeg(baseAngle).scl(2f),
                            temp3.set(surfaceNormal).scl(-0.1f))
                    .setSoulbound(this);
            baseAngle += 20f;
        }
    }

    /**
     * Lasts 180 ticks. On entry it fires the impact fan and resets the burst, which makes six
     * FireBullets aimed with the player-aim and delay-aiming modules, then returns to
     * JUMP_AWAY_STATE.
     */
    private static class FireballsState extends TimedState<BlazingSlime> {

        private final Timer shotDelay = new Timer(15f, false);
        private final SimpleBurst simpleBurst;

        public FireballsState() {
            super(60f * 3f);
            SimpleShooting simpleShooting =
                    new SimpleShooting(5f, 1f, Bullet.BulletType.ENEMY_SMALL) {
                        @Override
                        public BaseThingy createProjectile(BaseThingy owner) {
                            return new FireBullet(owner, 240f);
                        }
                    };
            simpleShooting.setSoulbound(true);
            simpleBurst = new SimpleBurst(6, 20f, simpleShooting);
            simpleBurst.addBurstModule(new PlayerAimModule());
            simpleBurst.addBurstModule(new DelayAimingModule(12f));
        }

        @Override
        public void initState(GBManager manager, BlazingSlime owner) {
            owner.getAnimationSheet().setCurrentAnimation("default");
            owner.launchImpactFireBullets(manager);
            simpleBurst.reset(manager);
            // The burst stays silent until the 15-tick delay has elapsed, counted again from each
            // entry.
            shotDelay.resetTimer();
        }

        @Override
        public State<BlazingSlime> actState(GBManager manager, BlazingSlime owner) {
            if (shotDelay.advanceAndCheckTimer(manager.deltatime)
                    && simpleBurst.isStillShooting()) {
                // The burst fires from 4 units out along the surface normal, the same offset the
                // impact fan uses.
                Vector2 shootPoint = owner.getCenter();
                shootPoint.mulAdd(owner.getSurfaceNormal(), 4f);
                simpleBurst.shootBurstFollow(manager, owner, shootPoint, owner.getSurfaceNormal());
            }
            // The parent counts down the 180 ticks and moves to timerOver's state when they run
            // out.
            return super.actState(manager, owner);
        }

        @Override
        public State<BlazingSlime> timerOver(GBManager manager, BlazingSlime owner) {
            return owner.JUMP_AWAY_STATE;
        }

        @Override
        public void endState(GBManager manager, BlazingSlime owner) {}
    }

    /**
     * Lasts 108 ticks: a 30-tick wind-up while standing still, then a slide along the surface
     * leaving goo splats behind.
     */
    private static class RollAroundState extends TimedState<BlazingSlime> {

        private int dir;
        private final Timer timer = new Timer(30f, false);
        private final float moveSpeed = 2.5f;
        private final Timer gooTimer = new Timer(4f, false);
        private boolean playedSound;

        public RollAroundState() {
            super(60f * 1.8f);
        }

        @Override
        public void initState(GBManager manager, BlazingSlime owner) {
            owner.getAnimationSheet().setCurrentAnimation("slide");
             timer.resetTimer();
            gooTimer.resetTimer();
            // dir is plus or minus one, so the slide speed is ±2.5 per unit of delta and the
            // sprite faces the way it will move.
            dir = manager.gRand().randomSign();
            owner.setFlipX(dir > 0);
            SoundManager.play(SoundLibrary.BLAZING_REV_UP_ENGINE);
            // Reset on each entry so the second sound plays once per roll, when the wind-up ends.
            playedSound = false;
        }

        @Override
        public State<BlazingSlime> actState(GBManager manager, BlazingSlime owner) {
            if (timer.advanceAndCheckTimer(manager.deltatime)) {
                if (!playedSound) {
                    playedSound = true;
                    SoundManager.play(SoundLibrary.BLAZING_MOTORBOAT_AROUND);
                }
                if (gooTimer.advanceAndCheckTimer(manager.deltatime)) {
                    // Winding the goo timer back by one period makes it fire again after another 4
                    // ticks, so splats drop every 4 ticks while sliding.
                    gooTimer.reduceTimerOnce();
                    Entity gooSplat = new GooSplat();
                    gooSplat.setCenter(owner.getCenter());
                    manager.spawnEntity(gooSplat);
                }
                owner.moveAlongSurface(dir * moveSpeed * manager.deltatime);
            }
            return super.actState(manager, owner);
        }

        @Override
        public State<BlazingSlime> timerOver(GBManager manager, BlazingSlime owner) {
            return owner.JUMP_AWAY_STATE;
        }
        @Override
        public void endState(GBManager manager, BlazingSlime owner) {}
    }

    /**
     * Holds the slime on the surface in the slam animation for the given number of ticks (50 from
     * onSpawn), then enters its own JumpState.
     */
    private static class PrepareJump extends TimedState<BlazingSlime> {

        JumpState jumpState = new JumpState();

        public PrepareJump(float timer) {
            super(timer);
        }

        @Override
        public void initState(GBManager manager, BlazingSlime owner) {
            owner.getAnimationSheet().setCurrentAnimation("slam");
        }

        @Override
        public State<BlazingSlime> timerOver(GBManager manager, BlazingSlime owner) {
            return jumpState;
        }
        @Override
        public void endState(GBManager manager, BlazingSlime owner) {}
    }

    /**
     * Shared by every pass through JUMP_AWAY_STATE, so startState re-arms the slam decision and
     * delay timer on each jump.
     */
    private static class JumpState extends State<BlazingSlime> {
        private final float jumpForce = 3f;
        private final float grav = 0.1f;
        private boolean slamming;
        private final Timer slamTriggerDelay = new Timer(12f, false);
        private final float slamTriggerDist = 20f;
        private final PrepareSlam prepareSlam = new PrepareSlam(30f);

        @Override
        public void startState(GBManager manager, BlazingSlime owner) {
            SoundManager.play(SoundLibrary.BLAZING_JUMP);
            owner.getAnimationSheet().setCurrentAnimation("jumping");

            // Copied so that nudging and rotating it leave the owner's surface normal untouched.
            Vector2 jumpDir = owner.getSurfaceNormal().cpy();
            // The nudge is one normal length straight out, taken before the random tilt.
            owner.addPosition(jumpDir);
            // Gravity of 0.1 pulls back against the surface normal, so the 3-speed launch arcs
            // back down.
            owner.setGravity(jumpDir, -grav);
            // Tilting by up to 33 degrees either way varies where the slime lands.
            jumpDir.rotateDeg(manager.gRand().random(-33, 33));
            owner.setSpeed(jumpDir, jumpForce);

            slamTriggerDelay.resetTimer();
            // no slam until enough jumps have passed since the last one
            if (owner.jumpsSinceLastSlam < owner.slamCooldown) {
                slamming = false;
                owner.jumpsSinceLastSlam++;
            } else {
                slamming = manager.gRand().randomBoolean(0.5f);
                if (slamming) {
                    owner.jumpsSinceLastSlam = 0;
                }
            }
        }

        @Override
        public State<BlazingSlime> actState(GBManager manager, BlazingSlime owner) {
            // Spins 8 degrees per unit of delta while airborne.
            owner.rotate(manager.deltatime * 8f);
            // The 12-tick delay keeps the distance check from passing at take-off, when the slime
            // is still next to the surface it left; after that, coming within 20 units of any
            // surface starts the slam.
            if (slamming
                    && slamTriggerDelay.advanceAndCheckTimer(manager.deltatime)
                    && owner.closestSurface(manager).distFromSurface(owner) < slamTriggerDist) {
                return prepareSlam;
            }
            // Landing without a slam leads to the fireball or roll attack; null keeps jumping.
            if (owner.checkAttachingToBorders(manager, true)) {
                return owner.JUGGLE_STATE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlazingSlime owner) {}
    }

    /**
     * Freezes the slime in mid-air for the given ticks (30 from JumpState), aligned to the nearest
     * surface, before Slamming.
     */
    private static class PrepareSlam extends TimedState<BlazingSlime> {

        private final Slamming slamming = new Slamming();

        public PrepareSlam(float timer) {
            super(timer);
        }

        @Override
        public void initState(GBManager manager, BlazingSlime owner) {
            owner.getAnimationSheet().setCurrentAnimation("default");
            owner.alignRotationToSurface(owner.closestSurface(manager));
            owner.setSpeed(0f, 0f);
            owner.setGravityZero();
        }

        @Override
        public State<BlazingSlime> timerOver(GBManager manager, BlazingSlime owner) {
            return slamming;
        }
        @Override
        public void endState(GBManager manager, BlazingSlime owner) {}
    }

    /**
     * Launches away from the nearest surface at speed 5 with heavy return gravity of 0.4; on
     * landing it sends a fire wave and a goo wave in opposite directions, shakes the screen and
     * jumps away again.
     */
    private static class Slamming extends State<BlazingSlime> {

        private final float jumpForce = 5f;
        private final float heavyGravity = 0.4f;
        private boolean fireSide;
        private final float waveSpeed = 2f;
        private final float waveDuration = 80f;

        @Override
        public void startState(GBManager manager, BlazingSlime owner) {
            Vector2 jumpDir = owner.closestSurface(manager).getSurfaceNormal(owner.getCenter());

            owner.setSpeed(jumpDir, jumpForce);
            owner.setGravity(jumpDir, -heavyGravity);
            owner.getAnimationSheet().setCurrentAnimation("slam");

            // A coin flip picks which wave goes in the positive direction; both waves move at
            // speed 2 for 80 ticks.
            fireSide = manager.gRand().randomBoolean();
            SoundManager.play(SoundLibrary.BLAZING_PRE_SLAM);
        }

        @Override
        public State<BlazingSlime> actState(GBManager manager, BlazingSlime owner) {
            Vector2 forceDir = owner.getSpeed();
            if (owner.checkAttachingToBorders(manager, true)) {
                if (fireSide) {
                    FireBomb.spawnFireWave(manager, owner, owner.getCenter(), null, waveSpeed, waveDuration);
                    GooBlob.spawnGooWave(manager, owner, -waveSpeed, waveDuration);
                } else {
                    GooBlob.spawnGooWave(manager, owner, waveSpeed, waveDuration);
                    FireBomb.spawnFireWave(
                            manager, owner, owner.getCenter(), null, -waveSpeed, waveDuration);
                }
                manager.getScreenShake().shakeScreen(7f);
                // Knockback follows the velocity read just before the landing check.
                manager.getScreenShake().directionalKnockback(forceDir);
                manager.getScreenShake().cameraImpulse(5f);
                return owner.JUMP_AWAY_STATE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlazingSlime owner) {}
    }
}
