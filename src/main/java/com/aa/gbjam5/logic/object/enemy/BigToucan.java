/*
 * Runs a large flying toucan enemy that hovers in the play area and periodically fires mine bursts
 * at the player. Every tick innerAct adds steering: a small random nudge, a push off nearby walls,
 * and a push away from the player when close. Attacks come from a three-state loop, Idle to Charge
 * to Shoot and back to Idle. That loop is built once in onSpawn and only advances while the toucan
 * is inside the bounds and a player exists.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.Vector2;

public class BigToucan extends BaseThingy {
    /**
     * Static scratch vectors shared by every toucan; each is filled and used within a single call.
     */
    private static final Vector2 homeDelta = new Vector2();
    private static final Vector2 tempCenter = new Vector2();

    /**
     * Replaced in onSpawn by the center of the game area.
     */
    private Vector2 home = new Vector2();
    private SimpleBurst burst;
    private final Vector2 aimDelta = new Vector2();
    private StateMachine<BigToucan> fsm;

    /**
     * First state of the loop; ShootState returns to it to restart the cycle.
     */
    private TimedState<BigToucan> INIT;

    public BigToucan() {
        super(8, 0);
        updateFanta("toucan_big", 18, 4);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        spawnCategory = 1;
        setTeam(2);
        setMaxHealthFull(14);

        setFx(0.98f);
        setFy(0.98f);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);

        home = gbManager.getCenterOfGameArea();

        SimpleShooting shooting = new SimpleShooting(3,1.1f, Bullet.BulletType.ENEMY_MINE);
        shooting.setShootSounds(SoundLibrary.SHOOT_MINE);
        burst = new SimpleBurst(3, 10,shooting);

        burst.addBurstModule(new StormtrooperModule(14,-14,0).setRandomizeSign(true));

        // Each state builds its successor, so this one call creates the whole Idle, Charge, Shoot
        // chain, which is then reused every cycle.
        INIT = new IdleState(240f);
        fsm = new StateMachine<>(this);
        fsm.changeState(gbManager, INIT);
        // shorten the first idle phase
        INIT.getTimer().advanceTimer(120f);
    }

    @Override
    public void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        Vector2 center = getCenterReuse(tempCenter);

        homeDelta.set(home);
        homeDelta.sub(center);
        // The offset to home is turned by a random angle of up to a full circle, so each tick adds
        // a push of length 0.055 in an effectively random direction.
        homeDelta.rotateDeg(gbManager.gRand().random(360f));
        addSpeed(homeDelta.setLength(0.055f), delta);

        // push away from nearby walls
        for (MapSurface surface: gbManager.getWorldBounds().getSurfaces()) {
           float dist = surface.distFromSurface(getCenter());

           // Within 14 units of a surface, speed gains 0.07 per tick along that surface's normal.
           if (dist < 14) {
               Vector2 normal = surface.getSurfaceNormal(getCenter());
               addSpeed(normal.x * 0.07f * delta, normal.y * 0.07f * delta);
           }
        }

        var player = gbManager.findPlayer();

        if (player != null) {
            setFlipX(player.getX() < getX());
            // keep some distance to the player
            Vector2 dst = player.getCenter().sub(center).scl(-1);
            float signX = Math.signum(dst.x);
            float signY = Math.signum(dst.y);

            // dst points from the player to the toucan; within 16 units on an axis, the push away
            // grows as the player nears. At dst.x = 8 the push is (1 - 0.5) * 0.05 + 0.01 = 0.035
            // per tick; at 0 the sign is zero and nothing is added.
            if (Math.abs(dst.x) < 16) {
                addSpeed(((signX - dst.x / 16f) * 0.05f + signX * 0.01f) * delta, 0);
            }
            if (Math.abs(dst.y) < 16) {
                addSpeed(0, ((signY - dst.y / 16f) * 0.05f + signY * 0.01f) * delta);
            }
        }

        // The attack loop does not advance while the toucan is outside the bounds or no player
        // exists.
        if (!outsideBounds(gbManager) && player != null) {
            fsm.act(gbManager);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Adds the big explosion particle on top of the base death.
        Particles.enemyExplode(gbManager, this, "big");
    }

    /**
     * Shows the charge animation and ink particles for its duration, then hands over to
     * ShootState.
     */
    private final class ChargeState extends TimedState<BigToucan> {
        private final ShootState next = new ShootState();

        public ChargeState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, BigToucan entity) {
            getAnimationSheet().setCurrentAnimation("charge");
            Particles.spawnInkCharge(gbManager, getCenter(),6, 0.2f, getTimer().getDuration(), entity);
            SoundManager.play(SoundLibrary.ENEMY_PRE_SHOOT);
        }

        @Override
        public State<BigToucan> timerOver(GBManager gbManager, BigToucan entity) {
            return next;
        }

        @Override
        public void endState(GBManager gbManager, BigToucan entity) {

        }
    }

    /**
     * Waits in the default animation; its ChargeState is created once, with a 30-tick duration.
     */
    private final class IdleState extends TimedState<BigToucan> {
        private final State<BigToucan> next = new ChargeState(30f);

        public IdleState(float time) {
            super(time);
        }

        @Override
        public void initState(GBManager gbManager, BigToucan entity) {
            getAnimationSheet().setCurrentAnimation("default");
        }

        @Override
        public State<BigToucan> timerOver(GBManager gbManager, BigToucan entity) {
            return next;
        }

        @Override
        public void endState(GBManager gbManager, BigToucan entity) {

        }
    }

    private final class ShootState extends com.aa.gbjam5.logic.fsm.State<BigToucan> {

        /**
         * Captures the aim once at the start of the burst, leading the player by speed times half
         * the distance: a player 40 units away moving at (1, 0) gives an aim point 20 units ahead.
         */
        @Override
        public void startState(GBManager gbManager, BigToucan entity) {
            burst.reset(gbManager);
            getAnimationSheet().setCurrentAnimation("charge");
            var player = gbManager.findPlayer();

            if (player != null) {
                Vector2 center = getCenterReuse(tempCenter);

                Vector2 currentPos = player.getCenter().sub(center);

                Vector2 currentSpeed = player.getSpeed();

                // lead the shot by the player's current speed
                Vector2 nextPos = player.getCenter().add(currentSpeed.scl(currentPos.len()/2));

                aimDelta.set(nextPos).sub(center);
            }
        }

        @Override
        public State<BigToucan> actState(GBManager gbManager, BigToucan entity) {
            // Keeps firing along the same aimDelta until the burst reports it is done, then
            // returns to INIT for another idle phase.
            if (burst.isStillShooting()) {
                burst.shootBurstFollow(gbManager, entity, entity.getCenter(), aimDelta);
                return null;
            } else {
                return INIT;
            }
        }

        @Override
        public void endState(GBManager gbManager, BigToucan entity) {

        }
    }
}
