/*
 * Painterly is a miniboss that drifts idly until it takes damage and then hands control to a
 * juggle state that picks among four attack states: a paint shield, a spinning spike spray, a
 * sideways dash that shoots spikes and a bomb throw. Each attack state returns the shared JUGGLE
 * state when it finishes, so the juggler keeps choosing the next pattern. The hurt flag and
 * damageAccumulated are set by damage() and cleared when IdleState starts or ShieldState ends.
 * ReactToDamageDefinition reads damageAccumulated to force the shield pattern once enough damage
 * has built up. onSpawn builds the juggler and the state machine, so it must run before innerAct
 * or die.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.enemy.Bomb;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.PingPongModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.maths.LineUtil;
import com.badlogic.gdx.math.Vector2;

public class Painterly extends BaseThingy {
    private State<Painterly> JUGGLE;
    private StateMachine<Painterly> fsm;
    /**
     * Accumulated damage must be strictly greater than this to force the shield: two hits of 6
     * give 12 and force it, while exactly 10 does not.
     */
    private final float damageDefenseThreshold = 10;
    private float damageAccumulated;
    private boolean hurt;
    /**
     * Scratch vector shared by the dash, spray and bombing states; each state refills it before
     * reading it.
     */
    private final Vector2 centerly = new Vector2();

    public Painterly() {
        super(8, 0);
        updateFanta("painterly", 20, 5);
        canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setFx(.5f);
        setFy(.5f);

        setMaxHealthFull(80);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // The juggler draws from the game's shared random source.
        PatternJuggler juggler = new PatternJuggler(gbManager.gRand().random);
        // Only the shield goes through ReactToDamageDefinition, which passes 20, 100 and 2 on as
        // minUse, maxUse and weight and can also force it on damage.
        juggler.addPattern(new ReactToDamageDefinition(new ShieldState(), 20, 100, 2));
        juggler.addPattern(new NoScope360(), 1, 7, 10);
        juggler.addPattern(new DashState(), 1, 7, 10);
        juggler.addPattern(new Bombing(), 1, 7, 10);
        // Built after every pattern is added; all attack states return this one instance to hand
        // control back to the juggler.
        JUGGLE = new JuggleState<>(50, juggler);
        fsm = new StateMachine<>(this);
        // The boss starts idle and stays idle until a positive hit sets hurt.
        fsm.changeState(gbManager, new IdleState());
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltaTime) {
        super.innerAct(gbManager, deltaTime);

        fsm.act(gbManager);
        // Clamping runs after the state machine, so movement from idle drift and dashes is pulled
        // back inside the area in the same frame.
        keepInside(gbManager);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);

        // Ends the current state first, so its endState runs (for ShieldState this clears the
        // damage counters) before the defeat event goes out.
        fsm.endCurrentState(gbManager);
        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);

        Particles.enemyExplode(gbManager, this);
    }

    @Override
    public void damage(GBManager gbManager, BaseThingy source, float damage) {
        super.damage(gbManager, source, damage);
        // Zero or negative damage neither adds to the counter nor wakes the boss.
        if (damage > 0) {
            damageAccumulated += damage;
            hurt = true;
        }
    }

    /**
     * Wanders along flyDir, swinging it with a sine wave, until the boss is hurt.
     */
    private class IdleState extends State<Painterly> {
        private float sinTime;
        private final float floatSpeed = .5f;
        private final float sinFrequency = 60;
        private final float sinAmplitude = 135;
        private final Vector2 flyDir = new Vector2();
        private final Vector2 tempDir = new Vector2();

        @Override
        public void startState(GBManager gbManager, Painterly entity) {
            // A new base direction is drawn on each entry, and the damage counters are cleared so
            // only hits taken while idle wake the boss.
            gbManager.gRand().randomizeVector(flyDir);
            hurt = false;
            damageAccumulated = 0;
        }

        @Override
        public State<Painterly> actState(GBManager gbManager, Painterly entity) {
            // sinTime grows by pi/60 per unit of deltatime, so one full swing takes 120 units.
            // sinTime is never reset, so the phase carries over between visits.
            sinTime += gbManager.deltatime * (Math.PI / sinFrequency);
            // The heading swings up to 135 degrees either side of flyDir. At sinTime = pi/2 it is
            // rotated a full 135 degrees.
            tempDir.set(flyDir).rotateDeg((float) (Math.sin(sinTime) * sinAmplitude));
            entity.addPosition(tempDir.scl(floatSpeed), gbManager.deltatime);

            if (hurt) {
                return JUGGLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Painterly entity) {
        }
    }

    /**
     * Draws a half stroke toward the player, waits 20 units of time and then spawns a PaintShield
     * facing the player.
     */
    private class ShieldState extends State<Painterly> {
        private final Vector2 tempDelta = new Vector2();
        private final Vector2 tempCenter = new Vector2();
        private final Timer delay = new Timer(20, false);

        @Override
        public void startState(GBManager gbManager, Painterly entity) {
            Entity player = gbManager.findPlayer();
            if (player != null) {
                // tempDelta and tempCenter are only refreshed while a player exists. Otherwise
                // they keep their previous values, which start as zero vectors.
                player.getCenterReuse(tempDelta).sub(entity.getCenterReuse(tempCenter));
            }
            Visual drawing = new Visual("painterly", "stroke_half");
            drawing.setRotation(tempDelta.angleDeg() - 90);
            drawing.setCenter(tempCenter);
            // The stroke lives 30 units, 10 longer than the delay before the shield appears.
            drawing.setTimeToLive(30);

            gbManager.spawnEntity(drawing);

            SoundManager.play(SoundLibrary.PAINTERLY_BRUSH_SWIPE);

            delay.resetTimer();
        }

        @Override
        public State<Painterly> actState(GBManager gbManager, Painterly entity) {
            if (delay.advanceAndCheckTimer(gbManager.deltatime)) {
                Entity shield = new PaintShield(tempDelta, 90, 600);
                shield.setCenter(tempCenter);
                gbManager.spawnEntity(shield);
                return JUGGLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Painterly entity) {
            // Clearing the counters here stops ReactToDamageDefinition from forcing another shield
            // straight away.
            hurt = false;
            damageAccumulated = 0;
        }
    }

    /**
     * Dashes sideways relative to the line to the player while firing spikes at the player's
     * direction from the dash start.
     */
    private class DashState extends State<Painterly> {
        private float currentDashDist;
        private final float maxSpeed = 2;
        private final float normalDashDist = 32;
        private final float targetThreshold = 3;
        private final Vector2 dashStart = new Vector2();
        private final Vector2 dashDirection = new Vector2();
        private final Vector2 shootDirection = new Vector2();
        private final Vector2 dashTarget = new Vector2();
        private final SimpleBurst spikeBurst;

        public DashState() {
            SimpleShooting sh = new SimpleShooting(0, 1, Bullet.BulletType.ENEMY_REAL_SPIKE);
            spikeBurst = new SimpleBurst(4, 4, sh);
        }

        @Override
        public void startState(GBManager gbManager, Painterly entity) {
            Entity player = gbManager.findPlayer();
            entity.getCenterReuse(centerly);
            int signOfDirection = 0;
            if (player != null) {
                player.getCenterReuse(dashDirection).sub(centerly);
                // The negated side of the player, relative to the line from the boss to the arena
                // centre, picks which perpendicular to dash along.
                signOfDirection = (int) -LineUtil.pointIsOnWhichSide(player.getCenter(), centerly, gbManager.getCenterOfGameArea());
            }
            dashStart.set(centerly);
            // Saved before the rotation, so the spikes aim at the player while the boss moves
            // across.
            shootDirection.set(dashDirection);
            // libGDX rotate90 turns counterclockwise for 0 or a positive sign and clockwise for a
            // negative sign, so with no player the dash direction turns counterclockwise.
            dashDirection.rotate90(signOfDirection);
            dashTarget.set(centerly).mulAdd(dashDirection.nor(), normalDashDist);
            // The target is clamped inside the area, so the real dash can be shorter than 32
            // units. The next line rebuilds the direction from the clamped target.
            entity.keepPointInside(gbManager, dashTarget, entity.getRadius());
            dashDirection.set(dashTarget).sub(dashStart);

            // The real dash length after clamping; a target clamped onto the start gives 0 and
            // ends the dash on the first act.
            currentDashDist = dashStart.dst(dashTarget);

            spikeBurst.reset(gbManager);

            SoundManager.play(SoundLibrary.PAINTERLY_BRUSH_DASH);
        }

        @Override
        public State<Painterly> actState(GBManager gbManager, Painterly entity) {
            // limit mutates dashDirection in place, so a 32-unit vector becomes 2 on the first
            // frame and stays at that speed per unit of deltatime afterwards.
            entity.addPosition(dashDirection.limit(maxSpeed), gbManager.deltatime);

            entity.getCenterReuse(centerly);
            float distToTarget = centerly.dst(dashTarget);
            float distToStart = centerly.dst(dashStart);

            spikeBurst.shootBurstFollow(gbManager, entity, entity.getCenter(), shootDirection);

            // The dash ends near the target or once the boss has moved farther from the start than
            // the dash length, which catches an overshoot.
            if (distToTarget < targetThreshold
                    || distToStart > currentDashDist) {
                return JUGGLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Painterly entity) {

        }
    }

    /**
     * Draws a full stroke and sprays spikes around the player direction every frame for 30 units
     * of time.
     */
    private class NoScope360 extends State<Painterly> {
        private final Vector2 tempDelta = new Vector2();
        private final Vector2 tempCenter = new Vector2();
        private final int delayFrames = 30;
        private final Timer delay = new Timer(delayFrames, false);
        private final SimpleBurst spikeBurst;

        public NoScope360() {
            SimpleShooting sh = new SimpleShooting(0, 1, Bullet.BulletType.ENEMY_REAL_SPIKE);
            spikeBurst = new SimpleBurst(8, 3, sh);
            // Arguments 1 and 60 go to setMagazines, and the PingPongModule arguments are given as
            // they stand.
            spikeBurst.setMagazines(1, 60);
            PingPongModule dirMod = new PingPongModule(0, 0, 360, 45);
            spikeBurst.addBurstModule(dirMod);
        }

        @Override
        public void startState(GBManager gbManager, Painterly entity) {
            Entity player = gbManager.findPlayer();
            if (player != null) {
                player.getCenterReuse(tempDelta).sub(entity.getCenterReuse(tempCenter));
            }
            Visual drawing = new Visual("painterly", "stroke_full");
            drawing.setRotation(tempDelta.angleDeg() - 90);
            drawing.setCenter(tempCenter);
            // The stroke's lifetime matches the state's delay, so it disappears when control
            // returns to the juggler.
            drawing.setTimeToLive(delayFrames);

            gbManager.spawnEntity(drawing);

            SoundManager.play(SoundLibrary.PAINTERLY_BRUSH_SHIELD);

            delay.resetTimer();
            // Resetting the burst on entry means each visit fires its full magazine again.
            spikeBurst.reset(gbManager);
        }

        @Override
        public State<Painterly> actState(GBManager gbManager, Painterly entity) {
            entity.getCenterReuse(centerly);
            spikeBurst.shootBurstFollow(gbManager, entity, centerly, tempDelta);

            if (delay.advanceAndCheckTimer(gbManager.deltatime)) {
                return JUGGLE;
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, Painterly entity) {

        }
    }

    /**
     * Draws a stroke toward the player and throws a bomb at that direction after 15 units of time.
     */
    private class Bombing extends State<Painterly> {
        private final Vector2 tempDelta = new Vector2();
        private final Vector2 tempCenter = new Vector2();
        private final int delayFrames = 15;
        private final Timer delay = new Timer(delayFrames, false);
        private final float bombThrowingForce = 3;

        @Override
        public void startState(GBManager gbManager, Painterly entity) {
            Entity player = gbManager.findPlayer();
            if (player != null) {
                player.getCenterReuse(tempDelta).sub(entity.getCenterReuse(tempCenter));
            }
            Visual drawing = new Visual("painterly", "stroke_full");
            drawing.setRotation(tempDelta.angleDeg() - 90);
            drawing.setCenter(tempCenter);
            drawing.setTimeToLive(delayFrames);

            gbManager.spawnEntity(drawing);

            SoundManager.play(SoundLibrary.PAINTERLY_BRUSH_SWIPE);

            delay.resetTimer();
        }

        @Override
        public State<Painterly> actState(GBManager gbManager, Painterly entity) {
            if (delay.advanceAndCheckTimer(gbManager.deltatime)) {
                entity.getCenterReuse(centerly);

                Entity bomb = new Bomb(180);
                bomb.setCenter(centerly);
                // nor() normalises tempDelta in place, so the throw speed is 3 in the player
                // direction. A zero tempDelta stays zero and the bomb gets no speed.
                bomb.setSpeed(tempDelta.nor().scl(bombThrowingForce));
                gbManager.spawnEntity(bomb);
                return JUGGLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Painterly entity) {

        }
    }

    /**
     * An inner class, so it can read the boss's damageAccumulated.
     */
    private class ReactToDamageDefinition extends PatternDefinition<State<Painterly>> {
        public ReactToDamageDefinition(State<Painterly> pattern, int minUse, int maxUse, float weight) {
            super(pattern, minUse, maxUse, weight);
        }

        @Override
        public boolean isNecessary(long usagesOfPattern) {
            // The shield becomes required either by the base usage rule or by more than 10 damage
            // taken since the counters were last cleared.
            return super.isNecessary(usagesOfPattern) || damageAccumulated > damageDefenseThreshold;
        }
    }
}
