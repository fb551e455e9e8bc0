/*
 * Runs a boss that spawns by leaping up from beneath the nearest surface, then cycles through
 * charging a laser, firing a ricochet burst and jumping between surfaces to spray goo on each
 * landing. onBlounbotSpawn builds the IDLE sequence from the inner states, and each state hands
 * control back by returning IDLE when it finishes. Aim is shared through the target and targetDir
 * fields: ChargeLaser fixes them and FireMaLazer fires along them. jumpDir is drawn in ChargeLaser
 * and reused by every later JumpAround until the next charge.
 */
package com.aa.gbjam5.logic.object.blounbot;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class BlounBot8 extends BlounBot<BlounBot8> {
    /**
     * Last known player centre, written only by ChargeLaser; if no player is found it keeps its
     * previous value.
     */
    private final Vector2 target = new Vector2();
    private final Vector2 targetDir = new Vector2();
    /**
     * Either 1 or -1, set in ChargeLaser and used to choose which side of the surface normal a
     * jump leans toward.
     */
    private int jumpDir = 1;

    /**
     * Damage applied once SpawnState ends; the constructor sets damage to 0 so the rising spawn
     * jump cannot hurt.
     */
    private int contactDamage = 1;

    public BlounBot8() {
        super(WeaponType.CHARGE);
        updateFanta("slimebot", 40, 40, 2, 2);
        setContactDamage(0);
        deathExplosionVerticalOffset = -2f;
        setMaxHealthFull(GBJamGame.byDifficulty( 66, 110, 140));
    }

    @Override
    protected void onBlounbotSpawn(GBManager manager) {
        super.onBlounbotSpawn(manager);
        float idletime = GBJamGame.byDifficulty( 45, 35, 25);

        // Attack loop: one laser cycle followed by three jumps, with an extra idle pause scaled by
        // difficulty between the first and second jump.
        IDLE = new SequenceState<>(
                new IdleState<>(30, IDLE),
                new ChargeLaser(60),
                new FireMaLazer(),
                new PrepareJump(20),
                new JumpAround(),
                new IdleState<>(idletime, IDLE),
                new PrepareJump(20),
                new JumpAround(),
                new PrepareJump(20),
                new JumpAround()
        );
        // A one-unit idle delays the spawn jump, and setActive(false) plus the talk event run
        // before it starts.
        fsm.changeState(manager, new IdleState<>(1, new SpawnState()));
        setActive(false);
        final DialogueData data = createDialogueData(8);
        manager.sendEvent(Event.ENEMY_TALK, data);

        // Placed 35 units on the negative side of the surface, so SpawnState must jump it out
        // before it can land.
        closestSurface(manager).positionOnSurface(this, -35f);
    }

    private void landOnSurface(GBManager manager, MapSurface surface) {
        attachToSurface(manager, surface);
        // Slime splash point sits 6 units along the surface from the centre.
        Vector2 explodePoint = surface.positionOnSurface(getCenter(), 6);
        getAnimationSheet().setCurrentAnimationFollowupLoop("landing", "default");
        Entity slime = new Visual("slimebot_slime");
        slime.setCenter(explodePoint);
        // Subtracting 90 turns the sprite's upward axis onto the surface normal: a normal at 90°
        // gives rotation 0.
        slime.setRotation(getSurfaceNormal().angleDeg() - 90);
        manager.spawnEntity(slime);
        SoundManager.play(SoundLibrary.BLOUNBOT_LAND_SLIME);
    }

    private Vector2 mozzleLocation(){
        Vector2 surf = getSurfaceNormal();
        int f = isFlipX() ? -1 : 1;
        // Muzzle is 11 units out along the normal and 4 units sideways on the perpendicular (-n.y,
        // n.x), mirrored when flipped; with normal (0,1) and no flip that is centre + (-4, 11).
        return getCenter().mulAdd(getSurfaceNormal(), 11).add(-surf.y * 4 * f, surf.x * 4 * f);
    }

    class FireMaLazer extends State<BlounBot8>{

        /**
         * Burst length is 3, 4 or 5 shots by difficulty; reset in startState so every visit fires
         * a full burst.
         */
        SimpleBurst laserBurst;
        public FireMaLazer(){
            SimpleShooting laser = new SimpleShooting(0, 4, Bullet.BulletType.ENEMY_RICOCHET_SPLITSHOT);
            laser.setShootSounds(SoundLibrary.BLOUNBOT_LASER_SHOT);
            int laserCount = GBJamGame.byDifficulty(3, 4, 5);
            laserBurst = new SimpleBurst(laserCount, 5, laser);
        }
        @Override
        public void startState(GBManager manager, BlounBot8 self) {
            laserBurst.reset(manager);
            self.getAnimationSheet().setCurrentAnimationFollowupLoop("end_attack", null);
        }

        @Override
        public State<BlounBot8> actState(GBManager manager, BlounBot8 self) {
            if (laserBurst.isStillShooting()){
                // Shots follow targetDir as fixed during ChargeLaser, so the aim does not track
                // the player while firing.
                laserBurst.shootBurstFollow(manager, self, mozzleLocation(), targetDir);
                return null;
            }
            return IDLE;
        }

        @Override
        public void endState(GBManager manager, BlounBot8 self) {

        }
    }

    class ChargeLaser extends TimedState<BlounBot8>{
        float aimMaxAngle = 48;
        boolean muzzleFlashed = false;
        /**
         * Repeating one-unit timer that paces the charge particles.
         */
        Timer tickTimer = new Timer(1, true);
        public ChargeLaser(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager manager, BlounBot8 self) {
            self.getAnimationSheet().setCurrentAnimationFollowupLoop("prep_attack", null);
            SoundManager.play(SoundLibrary.BLOUNBOT_LASER_CHARGE);

            Entity player = manager.findPlayer();
            if (player != null){
                player.getCenterReuse(target);
            }

            // limit aim to aimMaxAngle degrees off the surface normal
            targetDir.set(target).sub(mozzleLocation());
            float angle = targetDir.angle(getSurfaceNormal());
            angle = MathUtils.clamp(angle, -aimMaxAngle, aimMaxAngle);
            targetDir.set(getSurfaceNormal()).rotateDeg(-angle);

            muzzleFlashed = false;

            // Drawn here rather than in JumpAround, so the three jumps after one charge all lean
            // the same way.
            jumpDir = manager.gRand().randomSign();
        }

        @Override
        public State<BlounBot8> actState(GBManager manager, BlounBot8 self) {
            // The muzzle flash appears once, after the prep animation finishes, 8 units ahead
            // along targetDir.
            if (self.getAnimationSheet().isAnimationFinished() && !muzzleFlashed){
                Entity muzzle = new Visual("slimebot_muzzle");
                muzzle.setCenter(mozzleLocation().mulAdd(targetDir, 8));
                muzzle.setRotation(targetDir.angleDeg() - 90);
                manager.spawnEntity(muzzle);
                muzzleFlashed = true;
            }
            if (tickTimer.advanceAndCheckTimer(manager.deltatime)){
                // Subtracting one period instead of resetting keeps the extra time, so a long
                // frame does not drift the particle rhythm.
                tickTimer.reduceTimerOnce();
                Particles.spawnLaserParticle(manager, mozzleLocation(), true, 20, true, false);
            }
            // The parent TimedState counts down the duration and calls timerOver when it runs out.
            return super.actState(manager, self);
        }

        @Override
        public void endState(GBManager manager, BlounBot8 self) {

        }

        @Override
        public State<BlounBot8> timerOver(GBManager manager, BlounBot8 self) {
            return IDLE;
        }
    }

    class JumpAround extends State<BlounBot8>{

        private final float jumpForce = 3f;
        private final float gravity = 0.1f, gooGrav = 0.1f;
        private final SimpleBurst burst;

        public JumpAround(){
            int gooCount = GBJamGame.byDifficulty( 5, 7, 9);

            // Goo gravity is read from the normal when each projectile is made; the burst fires
            // only after landOnSurface, so goo falls toward the surface just landed on.
            SimpleShooting goo = new SimpleShooting(2, 2, Bullet.BulletType.ENEMY_GOO, gooCount, 90){
                @Override
                public void modifyProjectile(GBManager manager, BaseThingy bullet) {
                    super.modifyProjectile(manager, bullet);
                    Vector2 grav = BlounBot8.this.getSurfaceNormal();
                    bullet.setGx(-gooGrav * grav.x);
                    bullet.setGy(-gooGrav * grav.y);
                }
            };
            goo.setNoSound();
            burst = new SimpleBurst(9999, 9999, goo);
            burst.setMagazines(1, 25);

            burst.addBurstModule(new SinusModule(70, 1.9f));
        }

        @Override
        public void startState(GBManager manager, BlounBot8 self) {
            Vector2 grav = getSurfaceNormal().cpy();

            // Gravity points against the surface normal, pulling the bot back toward the surface
            // it left.
            setGx(-gravity * grav.x);
            setGy(-gravity * grav.y);

            // Shifted one normal length off the surface before the launch speed is added.
            addPosition(grav);
            grav.rotateDeg(manager.gRand().random(10, 40) * jumpDir);
            // Launch leans 10–40° to the jumpDir side; with normal (0,1) and +30° the speed is
            // about (-1.5, 2.6).
            addSpeed(grav.x * jumpForce, grav.y * jumpForce);

            self.getAnimationSheet().setCurrentAnimation("jumping");
            self.getAnimationSheet().setFollowupAnimation(null);

            burst.reset(manager);

            // Death is held back for the whole jump and allowed again in endState.
            isAllowedToDie = false;
            SoundManager.play(SoundLibrary.BLOUNBOT_JUMP);
        }

        @Override
        public State<BlounBot8> actState(GBManager manager, BlounBot8 self) {
            MapSurface surface = outsideSurface(manager);
            // Rotation follows the angle of the centre position about the world origin, plus 90,
            // on every airborne frame.
            self.setRotation(self.getCenter().angleDeg() + 90);
            if (surface != null) {
                self.landOnSurface(manager, surface);
                Vector2 shootPos = surface.positionOnSurface(self.getCenter(), 6);
                // Goo fires from 6 units along the landing surface, using the normal that
                // landOnSurface just set.
                burst.shootBurstFollow(manager, self, shootPos, getSurfaceNormal());
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot8 self) {
            isAllowedToDie = true;
        }
    }

    class PrepareJump extends TimedState<BlounBot8>{

        public PrepareJump(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager manager, BlounBot8 self) {
            // Queued as a follow-up, so the prepare animation starts only after the current
            // animation ends.
            self.getAnimationSheet().setFollowupAnimation("prepare_jump");
            SoundManager.play(SoundLibrary.BLOUNBOT_PREP_JUMP);
        }

        @Override
        public void endState(GBManager manager, BlounBot8 self) {

        }

        @Override
        public State<BlounBot8> timerOver(GBManager manager, BlounBot8 self) {
            return IDLE;
        }
    }

    private class SpawnState extends State<BlounBot8>{

        private final float spawnGravity = 0.1f, spawnJumpForce = 5f;
        /**
         * Latches true on the first frame within 20 units of the bounds and never resets during
         * the jump, so landing is ignored until the bot has entered play.
         */
        private boolean canAttach = false;

        @Override
        public void startState(GBManager manager, BlounBot8 self) {
            self.getAnimationSheet().setCurrentAnimation("jumping");
            SoundManager.play(SoundLibrary.BLOUNBOT_JUMP);
            Vector2 grav = getSurfaceNormal().cpy();

            setGx(-spawnGravity * grav.x);
            setGy(-spawnGravity * grav.y);

            addPosition(grav);
            // Launch force 5 is stronger than a normal jump's 3 because the bot starts 35 units
            // behind the surface.
            addSpeed(grav.x * spawnJumpForce, grav.y * spawnJumpForce);
            canAttach = false;
        }

        @Override
        public State<BlounBot8> actState(GBManager manager, BlounBot8 self) {

            if (!self.outsideBounds(manager, 20)) canAttach = true;

            if (canAttach) {
                MapSurface surface = outsideSurface(manager);
                if (surface != null) {
                    self.landOnSurface(manager, surface);
                    return IDLE;
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot8 self) {
            // Contact damage starts only when the spawn jump has landed.
            setContactDamage(contactDamage);
        }
    }
}
