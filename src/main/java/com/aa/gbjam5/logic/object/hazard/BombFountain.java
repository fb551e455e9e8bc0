/*
 * A surface-mounted enemy that cycles through waiting, a short wind-up, and an attack that lobs
 * bombs and releases smog. onSpawn builds the state chain and attaches the fountain to the nearest
 * surface, and innerAct steps the machine each tick. The first wait is 30 units of deltatime and
 * later waits are 420. Prepare lasts 30 and attack 20, after which attack hands back to the long
 * wait. Bombs fired during an attack are recorded in plantedBombs. The idle timer stays frozen
 * while any of them is still alive, so a new round starts only after the previous bombs are gone.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.ThickSmog;
import com.aa.gbjam5.logic.object.enemy.Bomb;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.PingPongModule;
import com.aa.gbjam5.logic.object.weapon.module.VelocityRandomizerModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.util.RingBuffer;
import com.badlogic.gdx.math.Vector2;

public class BombFountain extends SurfaceWalker {

    /**
     * Scratch vector reused by getMuzzleLocation.
     */
    private final Vector2 temp = new Vector2();

    private final float initialWaitDuration = 30;
    /**
     * 7 * 60 = 420 units of deltatime between later attacks.
     */
    private final float idleDuration = 7 * 60;
    private final float prepareDuration = 30;
    private final float attackDuration = 20;

    /**
     * Bombs from recent attacks, in 6 slots. IdleState scans every slot and skips empty ones.
     */
    private final RingBuffer<BaseThingy> plantedBombs;

    private State<BombFountain> IDLE;

    private StateMachine<BombFountain> fsm;

    public BombFountain() {
        super(8, 0, false);

        plantedBombs = new RingBuffer<BaseThingy>(6);

        updateFanta("bomb_fountain", 16, 0);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setTeam(2);
        setMaxHealthFull(11);
        setFixated(true);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);

        // States are built back to front so each gets its successor. The initial idle shares
        // PREPARE but serves only the first wait, because AttackState returns to IDLE.
        State<BombFountain> PREPARE = new PrepareState(prepareDuration, new AttackState(attackDuration));
        IDLE = new IdleState(idleDuration, PREPARE);
        State<BombFountain> IDLE_INITIAL = new IdleState(initialWaitDuration, PREPARE);
        fsm = new StateMachine<BombFountain>(this);
        fsm.changeState(gbManager, IDLE_INITIAL);

        attachToSurface(gbManager, closestSurface(gbManager));
    }

    @Override
    public void calculateSpawnLocation(GBManager levelManager, Vector2 vector) {
        // Attaching first lets super compute the spawn point from the surface-attached position.
        attachToSurface(levelManager, closestSurface(levelManager));
        super.calculateSpawnLocation(levelManager, vector);
    }

    @Override
    public void die(GBManager levelManager) {
        super.die(levelManager);
        Particles.enemyExplode(levelManager,this, "big");
    }

    @Override
    protected void innerAct(GBManager levelManager, float deltatime) {
        super.innerAct(levelManager, deltatime);
        fsm.act(levelManager);
    }

    private Vector2 getMuzzleLocation() {
        // Point 8 units out along the surface normal from the center. The result is the shared
        // temp vector, so each call overwrites the previous value and callers must use it before
        // calling again.
        return getCenterReuse(temp).mulAdd(getSurfaceNormal(), 8);
    }

    private class IdleState extends TimedState<BombFountain> {

        private final State<BombFountain> next;

        public IdleState(float duration, State<BombFountain> next) {
            super(duration);
            this.next = next;
        }

        @Override
        public void initState(GBManager gbManager, BombFountain entity) {
            entity.getAnimationSheet().setCurrentAnimation("default");
        }

        @Override
        public State<BombFountain> actState(GBManager gbManager, BombFountain entity) {
            boolean noActiveBombs = true;

            // check for any active bomb
            for (BaseThingy baseThingy : plantedBombs.getAll()) {
                // Null slots are skipped. The loop does not stop early, but one alive bomb is
                // enough to hold the timer.
                if (baseThingy != null && baseThingy.isAlive()) {
                    noActiveBombs = false;
                }
            }

            // the timer only advances while none of the planted bombs is alive
            if (noActiveBombs) {
                return super.actState(gbManager, entity);
            }
            return null;
        }

        @Override
        public State<BombFountain> timerOver(GBManager levelManager, BombFountain entity) {
            return next;
        }

        @Override
        public void endState(GBManager gbManager, BombFountain entity) {

        }
    }

    /**
     * Static because it needs nothing from the outer fountain beyond the entity argument.
     */
    private static class PrepareState extends TimedState<BombFountain> {

        private final State<BombFountain> next;

        public PrepareState(float duration, State<BombFountain> next) {
            super(duration);
            this.next = next;
        }

        @Override
        public void initState(GBManager gbManager, BombFountain entity) {
            entity.getAnimationSheet().setCurrentAnimation("prepare");
        }

        @Override
        public State<BombFountain> timerOver(GBManager levelManager, BombFountain entity) {
            return next;
        }

        @Override
        public void endState(GBManager gbManager, BombFountain entity) {

        }
    }

    private class AttackState extends TimedState<BombFountain> {

        private final SimpleBurst simpleBurst;
        private final SimpleBurst smogBurst;

        public AttackState(float duration) {
            super(duration);

            SimpleShooting bombShooting = new SimpleShooting(3, 2, null) {
                @Override
                public BaseThingy createProjectile(BaseThingy shooter) {
                    return new Bomb(240);
                }

                @Override
                public void modifyProjectile(GBManager gbManager, BaseThingy projectile) {
                    // Each bomb fired is recorded so IdleState can wait for it.
                    plantedBombs.push(projectile);
                }
            };
            bombShooting.setShootSounds(SoundLibrary.BOMB_CHUTE_SHOT);
            simpleBurst = new SimpleBurst(1, 13, bombShooting);
            simpleBurst.addBurstModule(new PingPongModule(-20, -45, 45, 40));

            SimpleShooting thickSmogShooting = new SimpleShooting(10, -1, Bullet.BulletType.ENEMY_SMALL, 5, 90) {
                @Override
                public BaseThingy createProjectile(BaseThingy shooter) {
                    return new ThickSmog(shooter, 600);
                }
            };
            // Smog shots are silent; only the bomb shots carry a shoot sound.
            thickSmogShooting.setNoSound();
            smogBurst = new SimpleBurst(2, 600, thickSmogShooting);
            smogBurst.addBurstModule(new VelocityRandomizerModule(3, 4));
        }

        @Override
        public void initState(GBManager gbManager, BombFountain entity) {
            entity.getAnimationSheet().setCurrentAnimation("attack", true);
            Visual flash = new Visual("bomb_fountain", "flash");
            // One flash per attack, placed at the muzzle and turned to the fountain's rotation.
            flash.setCenter(getMuzzleLocation());
            flash.setRotation(getRotation());
            flash.setTimeToLive(24);
            flash.setZDepth(24);
            gbManager.spawnEntity(flash);
            // Both bursts are reset on every entry, so each attack starts its patterns afresh.
            simpleBurst.reset(gbManager);
            smogBurst.reset(gbManager);
        }

        @Override
        public State<BombFountain> actState(GBManager gbManager, BombFountain entity) {
            // Both bursts are driven on every tick of the 20-unit attack with the current muzzle
            // and normal, and then super advances the attack timer.
            smogBurst.shootBurstFollow(gbManager, entity, getMuzzleLocation(), getSurfaceNormal());
            simpleBurst.shootBurstFollow(gbManager, entity, getMuzzleLocation(), getSurfaceNormal());
            return super.actState(gbManager, entity);
        }

        @Override
        public State<BombFountain> timerOver(GBManager levelManager, BombFountain entity) {
            // IDLE is read only when the timer ends, so assigning it in onSpawn after this state
            // was built works. The result is always the long 420 wait.
            return IDLE;
        }

        @Override
        public void endState(GBManager gbManager, BombFountain entity) {

        }
    }
}
