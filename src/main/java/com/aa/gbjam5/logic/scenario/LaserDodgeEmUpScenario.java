/*
 * Runs a scripted laser-dodging wave. init builds one tween sequence of timed callbacks, and each
 * callback is a LaserAttack. When the sequence reaches an attack, the attack spawns and aims a
 * charging Laser and registers itself in the active list. act then steps every active attack each
 * frame, cleaning up and dropping those that have finished their warning and firing phases. Start
 * and target points come from small AimLocationDeterminer strategies built around a circle of
 * radius LASER_START_RADIUS, and a final callback raises the done flag that isFinished reports.
 */
package com.aa.gbjam5.logic.scenario;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class LaserDodgeEmUpScenario extends Scenario{
    /**
     * Radius of the circle that start points sit on; it is also the length a mirrored
     * through-center target is scaled to.
     */
    private static float LASER_START_RADIUS = 116f;

    /**
     * Set in init and read by LaserAttack.onEvent, which receives no manager, so init must run
     * before the sequence fires any attack.
     */
    private GBManager gbManager;
    /**
     * Attacks that have been activated and have not yet finished; onEvent appends to it and act
     * removes from it.
     */
    private Array<LaserAttack> laserAttackArray;

    /**
     * Set only by the last callback, which runs after every volley and a closing pause.
     */
    private boolean done;

    public LaserDodgeEmUpScenario() {

    }

    /**
     * Tween.call steps have zero duration, so calls pushed back to back with no pause fire
     * together; for example, the opening shots on Hard form a volley of three. Each Hard-only
     * block just appends extra steps, so easier settings play the same script without them.
     */
    @Override
    public void init(GBManager manager) {
        laserAttackArray = new Array<>();
        gbManager = manager;
        Timeline seq = Timeline.createSequence();
        // Aimed shots at player
        seq.push(Tween.call(new AimLaserAtPlayer(30f)));
        if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            seq.push(Tween.call(new AimLaserAtPlayer(30f)))
                    .push(Tween.call(new AimLaserAtPlayer(30f)));
        }
        seq.pushPause(120)
                .push(Tween.call(new AimLaserAtPlayer(25f)))
                .push(Tween.call(new AimLaserAtPlayer(25f)));
        if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            seq.push(Tween.call(new AimLaserAtPlayer(25f)))
                    .push(Tween.call(new AimLaserAtPlayer(25f)));

        }
        seq.pushPause(120)
                .push(Tween.call(new AimLaserAtPlayer(20f)))
                .push(Tween.call(new AimLaserAtPlayer(20f)))
                .push(Tween.call(new AimLaserAtPlayer(20f)));
        if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            seq.push(Tween.call(new AimLaserAtPlayer(20f)))
                    .push(Tween.call(new AimLaserAtPlayer(20f)));
        }

        // Ring sections through the center
        seq.pushPause(120)
                .push(ringAround(7, 30, 300, 0, 1, false, 0));
        if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            seq.push(ringAround(9, 20, 300, 25, 1, false, 0));
        }

        // Sweeping rows
        seq.pushPause(60)
                .push(rowByRow(7, 30, -45, 45, 1, 0));
        if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            seq.pushPause(30)
                    .push(rowByRow(10, 20, -45, 45, 0, 1));
        }

        // Spinny section
        seq.pushPause(60)
                .push(ringAround(4, 20, 300, 90, -1, true, 2));
        if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            seq.push(ringAround(6, 5, 90, 90, -1, true, 2));
        }

        // Random shots at player
        seq.pushPause(60)
                .push(Tween.call(new AimLaserAtPlayer(10f)))
                .pushPause(50)
                .push(Tween.call(new AimLaserAtPlayer(10f)))
                .pushPause(40)
                .push(Tween.call(new AimLaserAtPlayer(10f)))
                .pushPause(30)
                .push(Tween.call(new AimLaserAtPlayer(10f)))

                // Lines
                .pushPause(60)
                .push(rowByRow(10, 5, -45, 0, 0, 1))
                .pushPause(90)
                .push(rowByRow(10, 5, 45, 0, 0, 1));
        if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            seq.pushPause(60)
                    .push(rowByRow(12, 5, -45, 15, 1, 0))
                    .pushPause(30)
                    .push(rowByRow(14, 5, 45, -20, 1, 0));
        }

        // Centre rings
        seq.pushPause(120)
                .push(ringAround(17, 6, 200, 0, 1, false, 0));
        if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            seq.push(ringAround(17, 6, 200, 0, -1, false, 0));
        }

        // Rapid strikes on player
        seq.pushPause(180)
                .push(Tween.call(new AimLaserAtPlayer(30f)))
                .pushPause(5)
                .push(Tween.call(new AimLaserAtPlayer(30f)))
                .pushPause(5)
                .push(Tween.call(new AimLaserAtPlayer(30f)))
                .pushPause(5)
                .push(Tween.call(new AimLaserAtPlayer(30f)))
                .pushPause(5)
                .push(Tween.call(new AimLaserAtPlayer(30f)))
                .pushPause(5)
                .push(Tween.call(new AimLaserAtPlayer(30f)))
                .pushPause(5)
                .push(Tween.call(new AimLaserAtPlayer(30f)))
                .pushPause(240)
                // Fire straight at the player
                .push(Tween.call(new AimLaserAtPlayer(0f)));
        if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            seq.pushPause(10)
                    .push(Tween.call(new AimLaserAtPlayer(0f)))
                    .pushPause(9)
                    .push(Tween.call(new AimLaserAtPlayer(0f)))
                    .pushPause(8)
                    .push(Tween.call(new AimLaserAtPlayer(0f)))
                    .pushPause(7)
                    .push(Tween.call(new AimLaserAtPlayer(0f)))
                    .pushPause(6)
                    .push(Tween.call(new AimLaserAtPlayer(0f)))
                    .pushPause(5)
                    .push(Tween.call(new AimLaserAtPlayer(0f)))
                    .pushPause(4)
                    .push(Tween.call(new AimLaserAtPlayer(0f)))
                    .pushPause(3)
                    .push(Tween.call(new AimLaserAtPlayer(0f)))
                    .pushPause(2)
                    .push(Tween.call(new AimLaserAtPlayer(0f)));
        }


        // The 120 pause outlasts one attack's 60 warning plus 15 firing, so the last beams finish
        // before done is set.
        seq.pushPause(120)
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        done = true;
                    }
                }));

        // The manager advances the sequence; nothing in this class steps it.
        manager.startGameplayTween(seq);
    }

    /**
     * Builds num shots with waitBetween after each, stepping the start angle by
     * totalDegree/(num-1) from rotateStartOffset in rotationDirection. With num 7 and totalDegree
     * 300 the step is 50, giving angles 0, 50, ..., 300. num must exceed 1 for the step to be
     * finite.
     */
    private Timeline ringAround(float num, float waitBetween, float totalDegree, float rotateStartOffset, float rotationDirection,
                                boolean startAtPlayerCenter, float playerDegInaccuracy) {
        Timeline seq = Timeline.createSequence();
        float degOffset = totalDegree/(num-1);
        float degRotate = rotateStartOffset;
        for (int i = 0; i < num; i++) {
            // The beam starts on the circle either way; this flag only picks whether it aims at
            // the player or crosses the center to the opposite side.
            if(startAtPlayerCenter) {
                seq.push(Tween.call(new AimLaserAngledAtPlayer(degRotate, playerDegInaccuracy)));
            } else {
                seq.push(Tween.call(new AimLaserThroughCenter(degRotate)));
            }
            seq.pushPause(waitBetween);
            // With direction -1 and offset 90, four shots over 300 degrees step by 100: 90, -10,
            // -110, -210.
            degRotate += degOffset * rotationDirection;
        }
        return seq;
    }

    /**
     * Builds num shots whose start points come from AbsolutePosition with direction (dirToSweepX,
     * dirToSweepY), with the along value stepped evenly from startXAngle to endXAngle. Every shot
     * fires in the negated direction. For rowByRow(7, 30, -45, 45, 1, 0) the step is 15, so the
     * along values are -45, -30, ..., 45, each beam pointing toward -x.
     */
    private Timeline rowByRow(float num, float waitBetween, float startXAngle, float endXAngle,
                              float dirToSweepX, float dirToSweepY) {
        Timeline seq = Timeline.createSequence();
        float degOffset = (endXAngle - startXAngle)/(num-1);
        float degRotate = startXAngle;
        for (int i = 0; i < num; i++) {
            seq.push(Tween.call(new AimLaserDirectly(dirToSweepX, dirToSweepY, degRotate, -dirToSweepX, -dirToSweepY)));
            seq.pushPause(waitBetween);
            degRotate += degOffset;
        }
        return seq;
    }

    /**
     * Iterates from the end so removeIndex does not skip the element that shifts into the freed
     * slot. An attack's Laser is killed in the same frame its act reports completion.
     */
    @Override
    public void act(GBManager manager, float delta) {
        // run all the lasers
        for(int i = laserAttackArray.size-1; i >= 0; i--) {
            LaserAttack attack = laserAttackArray.get(i);
            if (attack.act(manager)) {
                attack.cleanup(manager);
                laserAttackArray.removeIndex(i);
            }
        }
    }

    @Override
    public boolean isFinished(GBManager manager) {
        return done;
    }

    /**
     * Kills the lasers of attacks still running when the scenario ends; the list itself is not
     * emptied here.
     */
    @Override
    public void cleanup(GBManager manager) {
        for (LaserAttack laserAttack : laserAttackArray) {
            laserAttack.cleanup(manager);
        }
    }

    /**
     * Writes a point into toModify. For aim strategies toModify arrives holding the start point,
     * so a target can be derived from it.
     */
    private interface AimLocationDeterminer {
        public void calcTargetLocation(GBManager manager, Vector2 toModify);
    }

    private static class OppositeLocation implements AimLocationDeterminer {
        @Override
        public void calcTargetLocation(GBManager manager, Vector2 toModify) {
            // Mirrors the start through the origin at the same radius, so the beam crosses the
            // center, e.g. (116, 0) gives (-116, 0).
            toModify.scl(-1).setLength(LASER_START_RADIUS);
        }
    }

    /**
     * Adds a separate random value in [-inaccuracy, inaccuracy] to the player center's x and to
     * its y; 0 aims exactly at the center.
     */
    private static class AimAtPlayerLocation implements AimLocationDeterminer {

        float inaccuracy;

        public AimAtPlayerLocation(float degreeOffset) {
            this.inaccuracy = degreeOffset;
        }

        @Override
        public void calcTargetLocation(GBManager manager, Vector2 toModify) {
            Entity player = manager.findPlayer();
            // With no player found, toModify keeps the start point, so aimLaser sets a zero fire
            // direction.
            if(player != null) {
                toModify.set(player.getCenter().add(manager.gRand().random(-inaccuracy, inaccuracy),
                        manager.gRand().random(-inaccuracy, inaccuracy)));
            }
        }
    }

    private static class AngleLocation implements AimLocationDeterminer {
        float angle;

        public AngleLocation(float angle) {
            this.angle = angle;
        }

        @Override
        public void calcTargetLocation(GBManager manager, Vector2 toModify) {
            // Point on the circle at angle degrees, measured from +x.
            toModify.set(LASER_START_RADIUS, 0).rotateDeg(angle);
        }
    }

    private static class AbsolutePosition implements AimLocationDeterminer {
        final Vector2 aimDir = new Vector2();
        float along;

        private AbsolutePosition(float dirX, float dirY, float along) {
            aimDir.set(dirX, dirY);
            this.along = along;
        }

        @Override
        public void calcTargetLocation(GBManager manager, Vector2 toModify) {
            toModify.set(0, 0);
            // Starts from the origin rather than from the incoming vector, so the result depends
            // only on aimDir, the radius and along.
            FancyMath.karthesianAdd(toModify, aimDir, LASER_START_RADIUS, along);
        }
    }

    private static class AbsoluteDirection implements AimLocationDeterminer {
        float aimX;
        float aimY;

        private AbsoluteDirection(float aimX, float aimY) {
            this.aimX = aimX;
            this.aimY = aimY;
        }

        @Override
        public void calcTargetLocation(GBManager manager, Vector2 toModify) {
            // toModify holds the start point, so the fire direction computed in aimLaser equals
            // (aimX, aimY).
            toModify.add(aimX, aimY);
        }
    }

    /**
     * The default range of 360 allows any point on the circle; a range r picks an angle in [-r/2,
     * r/2] from +x.
     */
    private static class RandomStartLocation implements AimLocationDeterminer {
        float randAngleRange;

        public RandomStartLocation() {
            this(360);
        }

        public RandomStartLocation(float randAngleRange) {
            this.randAngleRange = randAngleRange;
        }

        @Override
        public void calcTargetLocation(GBManager manager, Vector2 toModify) {
            Vector2 compoundVector = toModify.set(LASER_START_RADIUS, 0);
            compoundVector.rotateDeg(
                    manager.gRand()
                            .random(-randAngleRange / 2f,
                                    randAngleRange / 2f));
        }
    }

    /**
     * Doubles as its own tween callback; subclasses only choose startPoint and aimPoint. Each
     * instance owns one Laser and is pushed into the sequence once.
     */
    class LaserAttack implements TweenCallback {

        AimLocationDeterminer startPoint;
        AimLocationDeterminer aimPoint;

        boolean attacking;

        /**
         * restTimer is the harmless warning span before damage, shotTimer the damaging span after
         * it, and tickTimer spaces the charge particles.
         */
        Timer restTimer = new Timer(60f, false);
        Timer shotTimer = new Timer(15f, false);

        Timer tickTimer = new Timer(1f, false);

        final Vector2 tempDir = new Vector2();
        Laser blaster;

        public LaserAttack() {
            // Created while init assembles the sequence, but not spawned until activate.
            blaster = new Laser("strom_preview",null);
            blaster.setDimensionOfBeing(2);
            blaster.noImpact = true;
        }

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            activate(gbManager);
            laserAttackArray.add(this);
        }

        /**
         * Puts the Laser in a harmless preview state (zero damage, preview animation, ttl 180,
         * health 10) and aims it once. The aim is never updated afterwards, so a player-aimed beam
         * hits where the player stood at activation.
         */
        public void activate(GBManager manager) {
            manager.spawnEntity(blaster);
            blaster.setTtl(20 * 9);
            blaster.setHealth(10.0f);
            blaster.updateFanta("strom_preview");
            shotTimer.resetTimer();
            restTimer.resetTimer();
            blaster.setCharging(true);
            blaster.setLaserDamage(0);
            attacking = false;
            aimLaser(manager);
            SoundManager.play(SoundLibrary.SPIDERBOT_LASER_CHARGE);
        }

        public void aimLaser(GBManager manager) {
            final Vector2 from = new Vector2();
            // to starts as a copy of from, which the relative aim strategies rely on.
            final Vector2 to = new Vector2();
            startPoint.calcTargetLocation(manager, from);
            aimPoint.calcTargetLocation(manager, to.set(from));
            blaster.setCenter(from);
            blaster.setFireDirection(manager, to.sub(from));
        }

        /**
         * Returns true once the attack is over, advancing its timers by manager.deltatime. Until
         * restTimer elapses the beam stays a harmless preview; it then deals damage until
         * shotTimer also elapses. The timers reset on completion.
         */
        public boolean act(GBManager manager) {
            blaster.updateFanta("strom_preview");
            // Clears the charging flag set in activate from the first frame on.
            blaster.setCharging(false);
            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                // reduceTimerOnce keeps any overshoot, so particles keep their spacing instead of
                // drifting with frame timing.
                tickTimer.reduceTimerOnce();
                tempDir.set(blaster.getFireDirection()).nor();
                Particles.spawnChargeParticleV2(manager, blaster.getCenter(), tempDir);
            }
            if (restTimer.advanceAndCheckTimer(manager.deltatime)) {
                // attacking makes the fire sound play once per activation rather than on every
                // damaging frame.
                if(!attacking) {
                    SoundManager.play(SoundLibrary.SPIDERBOT_LASER);
                    attacking = true;
                }
                blaster.updateFanta("laser");
                blaster.setLaserDamage(1f);
                if (shotTimer.advanceAndCheckTimer(manager.deltatime)) {
                    shotTimer.resetTimer();
                    restTimer.resetTimer();
                    return true;
                }
            }
            return false;
        }

        public void cleanup(GBManager manager) {
            manager.killEntity(blaster, false);
            blaster.setHealth(-1f);
        }
    }

    private class AimLaserAtPlayer extends LaserAttack {

        public AimLaserAtPlayer(float degreeOffset) {
            startPoint = new RandomStartLocation();
            aimPoint = new AimAtPlayerLocation(degreeOffset);
        }
    }

    private class AimLaserAngledAtPlayer extends LaserAttack {

        public AimLaserAngledAtPlayer(float angle, float degreeOffset) {
            startPoint = new AngleLocation(angle);
            aimPoint = new AimAtPlayerLocation(degreeOffset);
        }
    }

    private class AimLaserThroughCenter extends LaserAttack {

        public AimLaserThroughCenter(float angle) {
            startPoint = new AngleLocation(angle);
            aimPoint = new OppositeLocation();
        }
    }

    private class AimLaserDirectly extends LaserAttack {

        public AimLaserDirectly(float dirX, float dirY, float along, float aimX, float aimY) {
            startPoint = new AbsolutePosition(dirX, dirY, along);
            aimPoint = new AbsoluteDirection(aimX, aimY);
        }
    }
}
