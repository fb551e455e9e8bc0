/*
 * One gem of a Triolade. It attacks outward from the parent's center with a weapon set chosen by
 * gemType: lasers for 0, zap bullets for 1 and shotgun spreads for 2. onSpawn builds three
 * randomised attack jugglers, one per phase, and starts the state machine in the first; enterPhase
 * switches to another. Every attack and idle state returns CURRENT_JUGGLE when its time runs out,
 * so finished attacks fall back to whichever phase juggler is current then. The state machine runs
 * only while the parent is active, while the trail particles are spawned every frame regardless.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.Vector2;

public class TrioGem extends BaseThingy {
    private final Triolade parent;
    /**
     * Selects the sprite, trail colour and attack set; onSpawn handles the values 0, 1 and 2.
     */
    private final int gemType;
    private StateMachine<TrioGem> fsm;
    /**
     * One juggle state per phase. CURRENT_JUGGLE is where the attack and idle states return when
     * they time out.
     */
    private State<TrioGem> JUGGLE_STATE_ULTIMATE, JUGGLE_STATE_PENULTIMATE, JUGGLE_STATE_REDUX, CURRENT_JUGGLE;

    private final Vector2 delta = new Vector2();
    private final Vector2 delta2 = new Vector2();
    /**
     * Spawns one trail particle per 2 units of deltatime; gem 1 keeps the "default" colour.
     */
    private Timer trailTimer = new Timer(2, false);
    private String trailColor  = "default";

    public TrioGem(Triolade parent, int gemType) {
        super(8, 0);
        this.parent = parent;
        this.gemType = gemType;
        updateFanta("triolade_gem" + gemType, 16, 2);
        canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        // Health is picked by byDifficulty from 66, 77 or 90.
        setMaxHealthFull(GBJamGame.byDifficulty(66, 77, 90));
    }

    @Override
    public void onSpawn(GBManager m) {
        super.onSpawn(m);

        //Make attacks
        PatternJuggler<TrioGem> juggler = new PatternJuggler<>(m.gRand().random);
        // The pause between attacks shrinks with difficulty: 120, 90 or 60 via byDifficulty.
        float baseCooldown = GBJamGame.byDifficulty(120, 90, 60);
        if(gemType == 0) {
            trailColor = "yellow";
            juggler.addPattern(new DoNothingState(baseCooldown), 1, 1, 1);
            juggler.addPattern(new LaserAttack(60, 40), 1, 5, 5);
        } else if(gemType == 1) {
            juggler.addPattern(new DoNothingState(baseCooldown), 1, 1, 1);
            juggler.addPattern(new ZapBullets(40, 38), 1, 5, 5);
        } else if(gemType == 2) {
            trailColor = "white";
            juggler.addPattern(new DoNothingState(baseCooldown), 1, 1, 1);
            juggler.addPattern(new ShotgunStyle(60, 50, 3, 30), 1, 5, 5);
        }
        JUGGLE_STATE_REDUX = new JuggleState<>(10, juggler);

        // The penultimate phase has no idle pause, so attacks follow one another; gem 2 switches
        // to 5 bullets over a spread of 70.
        PatternJuggler<TrioGem> penultimateJuggle = new PatternJuggler<>(m.gRand().random);
        if(gemType == 0) {
            penultimateJuggle.addPattern(new LaserAttack(60, 40), 1, 5, 5);
        } else if(gemType == 1) {
            penultimateJuggle.addPattern(new ZapBullets(60, 20), 1, 5, 5);
        } else if(gemType == 2) {
            penultimateJuggle.addPattern(new ShotgunStyle(600, 40, 5, 70), 1, 5, 5);
        }
        JUGGLE_STATE_PENULTIMATE = new JuggleState<>(15, penultimateJuggle);

        // In the ultimate phase gem 1 mixes idle spells with DoubleZap, and gem 2 fires 15 bullets
        // over a spread of 180.
        PatternJuggler<TrioGem> ultimateJuggle = new PatternJuggler<>(m.gRand().random);
        if(gemType == 0) {
            ultimateJuggle.addPattern(new LaserAttack(60, 40), 1, 5, 5);
        } else if(gemType == 1) {
            ultimateJuggle.addPattern(new DoNothingState(60), 1, 1, 1);
            ultimateJuggle.addPattern(new DoubleZap(200), 1, 1, 5);
        } else if(gemType == 2) {
            ultimateJuggle.addPattern(new ShotgunStyle(200, 50, 15, 180), 1, 1, 5);
        }
        JUGGLE_STATE_ULTIMATE = new JuggleState<>(20, ultimateJuggle);
        CURRENT_JUGGLE = JUGGLE_STATE_REDUX;

        // The state machine is created only after all juggle states exist, because changeState
        // enters CURRENT_JUGGLE right away.
        fsm = new StateMachine<TrioGem>(this);
        fsm.changeState(m, CURRENT_JUGGLE);
    }

    public void enterPhase(GBManager m, int phase) {
        // A phase outside 0 to 2 keeps the current juggler but still passes it to changeState,
        // which replaces the running state at once.
        if(phase == 0) {
            CURRENT_JUGGLE = JUGGLE_STATE_REDUX;
        } else if(phase == 1) {
            CURRENT_JUGGLE = JUGGLE_STATE_PENULTIMATE;
        } else if(phase == 2) {
            CURRENT_JUGGLE = JUGGLE_STATE_ULTIMATE;
        }

        fsm.changeState(m, CURRENT_JUGGLE);
    }

    @Override
    protected void innerAct(GBManager m, float deltatime) {
        super.innerAct(m, deltatime);
        // Attacks pause while the parent is inactive; the base behaviour and the trail continue.
        if(parent.isActive()) {
            fsm.act(m);
        }

        if(trailTimer.advanceAndCheckTimer(deltatime)) {
            trailTimer.reduceTimerOnce();
            Particles.spawnSimpleAnimatedParticle(m.particlesBelowPlayerBullets, getCenter(), "tiny_trail", trailColor, getRotation());
        }
    }

    @Override
    public void die(GBManager m) {
        super.die(m);
        // Ending the current state runs its endState, so an active LaserAttack leaves its laser a
        // short ttl instead of a live beam.
        fsm.endCurrentState(m);
        Particles.enemyExplode(m, this);
    }

    private Vector2 shootingDirection() {
        // The vector from the parent's center to this gem, pointing outward and not normalised. It
        // is written into the reused delta field, so callers must use it before the next call.
        return getCenterReuse(delta).sub(parent.getCenterReuse(delta2));
    }

    /**
     * Subclasses must assign burst in their constructor, because initState resets it on entry.
     * Until the 15-unit charge-up ends, actState returns null and stays in this state. After that
     * the burst is fed the current outward direction each tick, and only then is the base actState
     * reached.
     */
    private abstract class ShootyState extends TimedState<TrioGem> {
        protected SimpleBurst burst;
        private final Vector2 center = new Vector2();
        private Timer chargeup = new Timer(15, false);

        public ShootyState(float ttl) {
            super(ttl);
        }

        @Override
        public void initState(GBManager m, TrioGem thingy) {
            burst.reset(m);
            thingy.getAnimationSheet().setCurrentAnimation("attack");
            chargeup.resetTimer();
        }

        @Override
        public State<TrioGem> actState(GBManager m, TrioGem thingy) {
            if(chargeup.advanceAndCheckTimer(m.deltatime)) {
                Vector2 aimDirection = thingy.shootingDirection();
                // The aim and center are passed every tick, so the shots follow the gem as it
                // moves.
                burst.shootBurstFollow(m, thingy, thingy.getCenterReuse(center), aimDirection);
                return super.actState(m, thingy);
            } else {
                return null;
            }
        }

        @Override
        public State<TrioGem> timerOver(GBManager m, TrioGem thingy) {
            // A timeout returns to the phase juggler current at that moment, which may not be the
            // one that started this attack.
            return CURRENT_JUGGLE;
        }

        @Override
        public void endState(GBManager m, TrioGem thingy) {
            thingy.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    private class ZapBullets extends ShootyState {
        public ZapBullets(float ttl, float rate) {
            super(ttl);
            SimpleShooting shooting = new SimpleShooting(10, 1, Bullet.BulletType.ENEMY_BOT_ZAP);
            burst = new SimpleBurst(100, rate, shooting);
        }
    }

    private class DoubleZap extends ShootyState {
        public DoubleZap(float ttl) {
            super(ttl);
            SimpleShooting shooting = new SimpleShooting(3, 1, Bullet.BulletType.ENEMY_BOT_ZAP);
            burst = new SimpleBurst(1, 8, shooting);
            StormtrooperModule stormtrooperModule = new StormtrooperModule(-40, 40);
            burst.addBurstModule(stormtrooperModule);
        }
    }

    private class ShotgunStyle extends ShootyState {
        public ShotgunStyle(float ttl, float cooldown, int bullets, float spread) {
            super(ttl);
            // Each shot spreads its bullets over the given spread, for example 3 bullets over 30
            // in the first phase.
            SimpleShooting shooting = new SimpleShooting(0, 1, Bullet.BulletType.ENEMY_SMALL, bullets, spread);
            burst = new SimpleBurst(1, cooldown, shooting);
        }
    }

    /**
     * A two-step laser. A harmless preview beam appears on entry and turns damaging once
     * chargeTime has passed, and it is re-aimed outward from the parent every tick until the state
     * times out.
     */
    private class LaserAttack extends TimedState<TrioGem> {
        private final Timer chargeTimer;
        private boolean fullyCharged;
        private Laser laser;

        public LaserAttack(float ttl, float chargeTime) {
            super(ttl);
            this.chargeTimer = new Timer(chargeTime, false);
        }

        @Override
        public void initState(GBManager m, TrioGem thingy) {
            // A new laser is spawned on each entry; endState gave the previous one a short ttl.
            laser = new Laser("strom_preview", thingy);
            laser.setCharging(false);
            // Damage is 0 during the preview; actState raises it to 1 once charged.
            laser.setLaserDamage(0);

            laser.setCenter(thingy.getCenter());
            laser.setFireDirection(m, thingy.shootingDirection());
            laser.setParticlesOnImpact(false);
            laser.setTiled(true);
            laser.setZDepth(29);
            m.spawnEntity(laser);

            chargeTimer.resetTimer();
            fullyCharged = false;
            thingy.getAnimationSheet().setCurrentAnimation("attack");
            SoundManager.play(SoundLibrary.TRIOLADE_LASER_CHARGE);
        }

        @Override
        public State<TrioGem> actState(GBManager m, TrioGem thingy) {
            // fullyCharged makes the sprite, damage and sound change happen only once per entry.
            if(!fullyCharged && chargeTimer.advanceAndCheckTimer(m.deltatime)) {
                fullyCharged = true;
                laser.updateFanta("strom");
                laser.setLaserDamage(1);
                SoundManager.play(SoundLibrary.TRIOLADE_LASER_ACTIVE);
            }

            // Re-aimed every tick so the beam stays attached as the gem moves.
            laser.setCenter(thingy.getCenter());
            laser.setFireDirection(m, thingy.shootingDirection());
            return super.actState(m, thingy);
        }

        @Override
        public State<TrioGem> timerOver(GBManager m, TrioGem thingy) {
            return CURRENT_JUGGLE;
        }

        @Override
        public void endState(GBManager m, TrioGem thingy) {
            // The laser is not removed here; it is left a ttl of 2 to expire on its own.
            if(laser != null) laser.setTtl(2);
            thingy.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    /**
     * The idle gap between attacks. It does nothing until its ttl ends, then returns to
     * CURRENT_JUGGLE.
     */
    private class DoNothingState extends TimedState<TrioGem> {
        public DoNothingState(float ttl) {
            super(ttl);
        }

        @Override
        public State<TrioGem> timerOver(GBManager m, TrioGem thingy) {
            return CURRENT_JUGGLE;
        }

        @Override
        public void endState(GBManager m, TrioGem thingy) {}

        @Override
        public void initState(GBManager m, TrioGem thingy) {}
    }
}
