/*
 * Provides the turret mounted on each train wagon. It follows its wagon every frame, 8 units out
 * along the wagon's surface normal, and runs a state machine that idles until the train calls
 * triggerAttack. init rolls a random type, which sets the sprite and a pair of attack states: a
 * weak DRIVE_BY and a STRONG one. Burst and spawn attacks go back to IDLE when they finish. The
 * turret counts as alive only while the train is, and revive re-rolls the type, restores health
 * and spawns it again.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.ShotState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class TrainTurret extends BaseThingy {
    private final TrainWagon onWagon;
    private StateMachine<TrainTurret> fsm;
    private State<TrainTurret> DRIVE_BY;
    private State<TrainTurret> IDLE;
    private State<TrainTurret> STRONG;
    /**
     * Cached from the wagon so that isAlive can tie the turret's life to the train.
     */
    private final Train trainParent;

    public TrainTurret(TrainWagon onWagon) {
        super(8, 0);
        this.onWagon = onWagon;
        this.trainParent = onWagon.getTrainParent();
        updateFanta("train_turret", 16, 1);
        setZDepth(29);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        canShowHealthbar = false;
        setTeam(2);
        setMaxHealthFull(20);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // IDLE must exist before init switches into it; the attack states are created by setType.
        IDLE = new IdleState();
        fsm = new StateMachine<>(this);
        init(gbManager);
    }

    /**
     * Each type replaces both attack states with new instances; a value outside 0 to 4 leaves them
     * unchanged.
     */
    public void setType(int i){
        if (i == 0){
            updateFanta("train_turret", 16, 1);
            DRIVE_BY = new SpreadShot();
            STRONG = new WaveShot();
        } else if (i == 1){
            updateFanta("train_claw", 16, 1);
            DRIVE_BY = new SimpleShot();
            STRONG = new FocusShot();
        }else if (i == 2){
            updateFanta("train_spikes", 16, 1);
            DRIVE_BY = new SpikeShot(1);
            STRONG = new SpikeShot(10);
        } else if (i == 3){
            updateFanta("train_spawner", 16, 1);
            DRIVE_BY = new SpawnAThing(1, 30, SpawnIt.Type.SAWBLADE);
            STRONG = new SpawnAThing(3, 5, SpawnIt.Type.URCHIN);
        } else if (i == 4){
            updateFanta("train_tesla", 16, 1);
            DRIVE_BY = new RailGun();
            STRONG = new ConstantLaser(60);
        }
    }

    public void init(GBManager gbManager) {
        // Rolls one of the types handled by setType and restarts the machine in IDLE.
        int select = gbManager.gRand().random(0,4);
        setType(select);
        fsm.changeState(gbManager, IDLE);
    }

    /**
     * Reviving re-rolls the type, so a repaired turret may attack differently than before.
     */
    public void revive(GBManager gbManager) {
        init(gbManager);

        setHealth(getMaxHealth());

        gbManager.spawnEntity(this);
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);

        // Follows the wagon before the state acts, so attacks fire from the current mount point.
        setRotation(onWagon.getRotation());
        Vector2 surfaceNormal = onWagon.getSurfaceNormal();

        setCenter(onWagon.getCenter().mulAdd(surfaceNormal, 8));

        fsm.act(gbManager);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        fsm.endCurrentState(gbManager);
        Particles.enemyExplode(gbManager, this);
    }

    @Override
    public boolean isAlive() {
        // Also dead whenever the train is dead.
        return super.isAlive() && trainParent.isAlive();
    }

    /**
     * The attack states must already exist through init, which onSpawn and revive both call.
     */
    public void triggerAttack(GBManager gbManager, boolean isBomb) {
        if (isBomb){
            fsm.changeState(gbManager, STRONG);
        }
        else{
            fsm.changeState(gbManager, DRIVE_BY);
        }
    }

    /**
     * Stays active until another state change or death ends it, since actState never returns a
     * next state.
     */
    static class ConstantLaser extends State<TrainTurret>{
        private boolean fullyCharged;
        private Laser laser;
        private final Timer chargeTimer;

        public ConstantLaser(float chargeTime) {
            chargeTimer = new Timer(chargeTime,false);
        }

        @Override
        public void startState(GBManager gbManager, TrainTurret parent) {
            // Starts as a harmless preview with zero damage and becomes damaging once charged.
            laser = new Laser("strom_preview", parent);
            laser.setCharging(false);
            laser.setLaserDamage(0);
            laser.setCenter(parent.getCenter());
            laser.setFireDirection(gbManager, parent.onWagon.getSurfaceNormal());
            laser.setParticlesOnImpact(false);
            laser.setTiled(true);
            laser.setZDepth(29);
            gbManager.spawnEntity(laser);
            chargeTimer.resetTimer();
            fullyCharged = false;
        }

        @Override
        public State<TrainTurret> actState(GBManager gbManager, TrainTurret parent) {
            // After chargeTime the sprite switches and the damage becomes 1; fullyCharged makes
            // this happen only once per start.
            if (!fullyCharged && chargeTimer.advanceAndCheckTimer(gbManager.deltatime)){
                fullyCharged = true;
                laser.updateFanta("strom");
                laser.setLaserDamage(1);
            }

            // Re-aimed every frame because the wagon keeps moving and turning.
            laser.setCenter(parent.getCenter());
            laser.setFireDirection(gbManager, parent.onWagon.getSurfaceNormal());

            return null;
        }

        @Override
        public void endState(GBManager gbManager, TrainTurret parent) {
            if (laser != null){
                // A time to live of 1 removes the laser right after the state ends.
                laser.setTtl(1);
            }
            parent.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    static class IdleState extends State<TrainTurret>{

        @Override
        public void startState(GBManager gbManager, TrainTurret parent) {
            parent.getAnimationSheet().setCurrentAnimation("default");
        }

        @Override
        public State<TrainTurret> actState(GBManager gbManager, TrainTurret parent) {
            return null;
        }

        @Override
        public void endState(GBManager gbManager, TrainTurret parent) {

        }
    }

    class SpawnAThing extends ShotState<TrainTurret>{
        private final SpawnIt.Type type;

        public SpawnAThing(int shots, float cooldown, SpawnIt.Type type) {
            super(shots, cooldown);
            this.type = type;
        }

        @Override
        public void shootBullet(GBManager gbManager, TrainTurret parent) {
            Vector2 surfaceNormal = onWagon.getSurfaceNormal();
            // Each spawned thing gets a random direction and the turret's team, so it sides with
            // the train.
            boolean clockwise = gbManager.gRand().randomBoolean();
            BaseThingy baseThingy = SpawnIt.create(type, parent.getCenter(), surfaceNormal, clockwise);
            baseThingy.setTeam(parent.getTeam());
            gbManager.spawnEntity(baseThingy);
        }

        @Override
        public State<TrainTurret> finishedShooting(GBManager gbManager, TrainTurret parent) {
            return IDLE;
        }

        @Override
        public void endState(GBManager gbManager, TrainTurret parent) {

        }
    }

    class TrainBulletHell extends State<TrainTurret> {
        /**
         * Set by each subclass constructor; startState resets it so the same state instance can be
         * reused on every trigger.
         */
        protected SimpleBurst burst;

        @Override
        public void startState(GBManager gbManager, TrainTurret parent) {
            burst.reset(gbManager);
        }

        @Override
        public State<TrainTurret> actState(GBManager gbManager, TrainTurret parent) {
            // Fires while the burst is active, following the turret's current centre and normal,
            // then returns to IDLE.
            if (burst.isStillShooting()) {
                Vector2 surfaceNormal = onWagon.getSurfaceNormal();
                burst.shootBurstFollow(gbManager, parent, parent.getCenter(), surfaceNormal);
            } else {
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, TrainTurret parent) {

        }
    }

    class SpreadShot extends TrainBulletHell {

        public SpreadShot() {
            super();
            SimpleShooting simpleShooting = new SimpleShooting(2, 1, Bullet.BulletType.ENEMY_SMALL, 5, 90);
            burst = new SimpleBurst(1, 40, simpleShooting);
        }
    }

    class WaveShot extends TrainBulletHell {

        public WaveShot() {
            super();
            SimpleShooting simpleShooting = new SimpleShooting(2, 1, Bullet.BulletType.ENEMY_SMALL, 9, 180);
            burst = new SimpleBurst(3, 5, simpleShooting);
            burst.addBurstModule(new StormtrooperModule(-5, 5, 0).setRandomizeSign(true));
        }
    }

    class SimpleShot extends TrainBulletHell{
        public SimpleShot() {
            super();
            SimpleShooting simpleShooting = new SimpleShooting(7, 1, Bullet.BulletType.ENEMY_SMALL);
            burst = new SimpleBurst(5, 4, simpleShooting);
        }
    }

    class FocusShot extends TrainBulletHell{
        public FocusShot() {
            super();
            SimpleShooting simpleShooting = new SimpleShooting(10, 1, Bullet.BulletType.ENEMY_SMALL);
            burst = new SimpleBurst(60, 2, simpleShooting);
        }
    }

    class RailGun extends TrainBulletHell{
        public RailGun() {
            super();
            SimpleShooting simpleShooting = new SimpleShooting(0, 3, Bullet.BulletType.ENEMY_REAL_SPIKE);
            burst = new SimpleBurst(1, 5, simpleShooting);
        }
    }

    class SpikeShot extends TrainBulletHell{

        /**
         * The shot count is what separates the weak spike attack (1) from the strong one (10) in
         * setType.
         */
        public SpikeShot(int shots) {
            super();
            SimpleShooting simpleShooting = new SimpleShooting(5, 1, Bullet.BulletType.ENEMY_REAL_SPIKE);
            burst = new SimpleBurst(shots, 5, simpleShooting);
        }
    }
}
