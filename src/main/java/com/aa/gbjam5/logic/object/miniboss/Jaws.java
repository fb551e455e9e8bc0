/*
 * A miniboss that walks along map surfaces and runs a state machine of attack phases. It patrols
 * with its fin up, dives, surfaces to bite (leaving bitemark melees, a stencil and, on harder
 * settings, sea urchins), then makes a series of dashes across the arena, each announced by a
 * warning sign, and returns to patrol. A separate JawHitbox entity carries the teeth damage,
 * sitting ahead of the body only while active. The states share the outer `exposed`,
 * `surfaceMaintainDistance` and `jaw` fields. When health runs out, innerAct switches once into
 * DieState, and isAlive stays true until that state's timer sets shouldDespawn.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.enemy.SeaUrchin;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Jaws extends SurfaceWalker implements HeavyDamage {

    /**
     * Damage applied by the JawHitbox while it is active, and by the body itself during dashes.
     */
    private final float teethDamage;
    /**
     * The patrol state is built once and reused each time a dash series ends, so its
     * changeDirectionTimer keeps running across cycles; startState resets only the other two
     * timers.
     */
    private final State<Jaws> INITIAL;
    private final StateMachine<Jaws> fsm;
    /**
     * Set only by DieState when its timer runs out; isAlive reports this flag instead of health.
     */
    private boolean shouldDespawn;
    private boolean deathSequenceInitiated;
    /**
     * Distance kept from the attached surface: patrol starts at -16, below the surface, and raises
     * it back to 2.
     */
    private float surfaceMaintainDistance;
    /**
     * True during the bite and dash phases; it gates isSolidForBullets.
     */
    private boolean exposed;
    /**
     * Assigned in onSpawn, so die() and TooFastPattern rely on onSpawn having run first.
     */
    private JawHitbox jaw;

    public Jaws() {
        super(8, 4, false);
        updateFanta("shark", 64, 32, 18, 2);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        canShowHealthbar = false;
        // One of three health values chosen by the difficulty setting.
        setMaxHealthFull(GBJamGame.byDifficulty(100, 120, 160));
        teethDamage = 2;
        stunAble = false;
        surfaceMaintainDistance = 2;

        INITIAL = new PatrolPattern();

        fsm = new StateMachine<>(this);
    }

    @Override
    public void onSpawn(GBManager gb) {
        super.onSpawn(gb);
        fsm.changeState(gb, INITIAL);
        gb.spawnEntity(jaw = new JawHitbox());
        gb.flushInbox();
    }

    @Override
    protected void innerAct(GBManager gb, float deltatime) {
        super.innerAct(gb, deltatime);

        fsm.act(gb);

        // super.isAlive() checks real health, while the override below does not; the flag ensures
        // DieState is entered only once, even though health stays depleted on later frames.
        if (!deathSequenceInitiated && !super.isAlive()) {
            deathSequenceInitiated = true;
            final boolean tooFast = fsm.getCurrent() instanceof TooFastPattern;
            fsm.changeState(gb, new DieState(tooFast));
        }
    }

    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager gb) {
        super.die(gb);
        // Ending the current state runs its cleanup; for DieState that spawns the final explosion,
        // and for TooFastPattern it clears contact damage and deactivates the jaw.
        fsm.endCurrentState(gb);
        gb.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        gb.killEntity(jaw, true);
    }

    @Override
    public float getSurfaceMaintainDistance() {
        return surfaceMaintainDistance;
    }

    @Override
    protected void dealContactDamageToEnemy(GBManager gb, BaseThingy enemy, Collision col) {
        // We deal damage with only the jaw
    }

    @Override
    public boolean isSolidForBullets() {
        // Bullets pass through the body unless it is exposed, i.e. biting or dashing.
        return super.isSolidForBullets() && exposed;
    }

    public class JawHitbox extends BaseThingy implements HeavyDamage {

        public JawHitbox() {
            super(0, 4);
            updateFanta("placeholder", 0, 0);
            setHitBoxCentral(17, 17);
            setContactDamage(0);
            setActive(false);
            this.validTarget = false;
        }

        @Override
        protected void innerAct(GBManager gb, float deltatime) {
            super.innerAct(gb, deltatime);
            // Damage follows the active flag each frame, so deactivating the hitbox also drops its
            // damage to zero on its next act.
            setContactDamage(isActive() ? teethDamage : 0);
            if (isActive()) {
                // The hitbox is kept 10 units from the body's center along the up vector rotated
                // by 90 degrees.
                setCenter(Jaws.this.getCenter().mulAdd(Jaws.this.upVector().rotate90(1), 10));
            }
        }

        @Override
        public boolean isDamageAble() {
            return false;
        }
    }

    private class PatrolPattern extends State<Jaws> {
        int direction;
        float moveSpeed = 1.5f;
        Timer changeDirectionTimer = new Timer(420, false);
        float aggroRange = 25;
        float surfaceRiseSpeed = 0.5f;
        Timer attackDelayTimer = new Timer(36, false);
        Timer timeoutTimer = new Timer(300, false);

        @Override
        public void startState(GBManager gb, Jaws jaws) {
            // A flipped sprite patrols in the +1 direction along the surface, otherwise -1.
            direction = jaws.isFlipX() ? 1 : -1;
            getAnimationSheet().setCurrentAnimation("fin");
            jaws.updateDimensionsCentral(64, 32, 28, "jaws");
            // Starts 16 units under the surface; at surfaceRiseSpeed 0.5 it takes 36 time units to
            // rise to 2.
            surfaceMaintainDistance = -16;
            jaws.setSpeed(Vector2.Zero);

            // The surface is chosen from the position before keepInside clamps it.
            final MapSurface attachedSurface = jaws.closestSurface(gb);

            jaws.keepInside(gb);

            attachToSurface(gb, attachedSurface);
            timeoutTimer.resetTimer();
            attackDelayTimer.resetTimer();
        }

        @Override
        public State<Jaws> actState(GBManager gb, Jaws jaws) {
            // Rise toward 2 and clamp, so an overshoot such as 1.8 + 0.5 ends at exactly 2, then
            // re-place the body at that distance.
            if (surfaceMaintainDistance < 2) {
                surfaceMaintainDistance += surfaceRiseSpeed * gb.deltatime;

                if (surfaceMaintainDistance > 2) {
                    surfaceMaintainDistance = 2;
                }

                jaws.getAttachedSurface().positionOnSurface(jaws, surfaceMaintainDistance);
            }

            jaws.moveAlongSurface(moveSpeed * direction * gb.deltatime);

            // Re-attaching whenever another surface is closer lets the patrol follow the map
            // around corners.
            final MapSurface closest = closestSurface(gb);
            if (closest != getAttachedSurface()) {
                attachToSurface(gb, closest);
            }

            // Every 420 time units the patrol reverses, and the sprite flip is updated to match
            // the new direction.
            if (changeDirectionTimer.advanceAndCheckTimer(gb.deltatime)) {
                changeDirectionTimer.reduceTimerOnce();
                direction *= -1;
                setFlipX(direction > 0);
            }

            // Once 36 time units have passed, a player within 25 units triggers a dive followed by
            // a bite lasting 22.
            if (attackDelayTimer.advanceAndCheckTimer(gb.deltatime)) {
                final Entity nearBy = gb.findPlayer();
                if (nearBy != null) {
                    if (nearBy.getCenter().sub(jaws.getCenter()).len() < aggroRange) {
                        return new HidePattern(new BiteEmPattern(22));
                    }
                }
            }

            // After 300 time units the bite is forced, even if the player never comes close.
            if (timeoutTimer.advanceAndCheckTimer(gb.deltatime)) {
                timeoutTimer.resetTimer();
                return new HidePattern(new BiteEmPattern(22));
            }

            return null;
        }

        @Override
        public void endState(GBManager gb, Jaws jaws) {

        }
    }

    private class BiteEmPattern extends TimedState<Jaws> {

        private final float riseSpeed = 1.5f;
        private final Timer moveTimer = new Timer(20, false);

        public BiteEmPattern(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gb, Jaws jaws) {
            getAnimationSheet().setCurrentAnimation("jaws");
            exposed = true;
            jaws.keepInside(gb);

            final Entity player = gb.findPlayer();
            if (player != null) {
                // Shifts toward the player by at most 20 units before choosing the surface to bite
                // from.
                jaws.addPosition(player.getCenter().sub(jaws.getCenter()).limit(20));
            }

            final MapSurface surface = jaws.closestSurface(gb);

            // Placed 17 units below the surface and pushed out along the normal at speed 3;
            // moveTimer stops it after 20 time units.
            attachToSurface(gb, surface, -17);
            setSpeed(getSurfaceNormal().cpy().scl(3));
            moveTimer.resetTimer();
        }

        @Override
        public State<Jaws> actState(GBManager gb, Jaws jaws) {
            if (moveTimer.advanceAndCheckTimer(gb.deltatime)) {
                setSpeed(Vector2.Zero);
            }

            return super.actState(gb, jaws);
        }

        @Override
        public State<Jaws> timerOver(GBManager gb, Jaws jaws) {
            // After the 22-unit emergence, the bite itself lasts 60.
            return new BitPattern(60);
        }

        @Override
        public void endState(GBManager gb, Jaws jaws) {

        }
    }

    private class BitPattern extends TimedState<Jaws> {
        public BitPattern(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gb, Jaws jaws) {
            getAnimationSheet().setCurrentAnimation("jaws_bite", true);
            // The body sinks back into the surface at speed 3 while the bite plays.
            setSpeed(getSurfaceNormal().cpy().scl(-3));

            // Two bitemark melees are placed at the contact point and rotated to the surface; only
            // the second is also registered as a stencil.
            final Melee underBittenMelee = new Melee(jaws, "bitemark", 1, 32, 2);
            underBittenMelee.bitemark = true;
            underBittenMelee.setCenter(getSurfaceContactPoint());
            underBittenMelee.setRotation(getSurfaceNormal().angleDeg() - 90);
            underBittenMelee.setZDepth(60);
            gb.spawnEntity(underBittenMelee);
            gb.flushInbox();

            final Melee mainMelee = new Melee(jaws, "bitemark", 36000, 32, 1);
            mainMelee.bitemark = true;
            mainMelee.setCenter(getSurfaceContactPoint());
            mainMelee.setRotation(getSurfaceNormal().angleDeg() - 90);
            mainMelee.setZDepth(60);
            gb.spawnEntity(mainMelee);
            mainMelee.setUseAsStencil("bitemark", "stencil");
            gb.addToStencil(mainMelee);

            Particles.spawnBurstWallParticles(gb, getSurfaceContactPoint(), getSurfaceNormal());

            SoundManager.play(SoundLibrary.JAWS_BITE);

            // Urchin count by difficulty; each is bound to the shark, starts at the bite point and
            // flies off with a random velocity.
            final int urchins = GBJamGame.byDifficulty(0, 3, 6);

            for (int i = 0; i < urchins; i++) {
                final SeaUrchin seaUrchin = new SeaUrchin();
                seaUrchin.setTeam(jaws.getTeam());
                seaUrchin.setSoulbound(jaws);
                seaUrchin.setCenter(getSurfaceContactPoint());
                seaUrchin.keepInside(gb);
                seaUrchin.setSpeed(gb.gRand().randomVector());
                gb.spawnEntity(seaUrchin);
            }
        }

        @Override
        public State<Jaws> timerOver(GBManager gb, Jaws jaws) {
            return new TooFastPattern();
        }

        @Override
        public void endState(GBManager gb, Jaws jaws) {
            // The body stops taking bullets once the bite ends.
            exposed = false;
        }
    }

    private class TooFastPattern extends State<Jaws> {

        /**
         * A new instance is created after each bite, so attackCounter and triggered start at 0 for
         * every dash series.
         */
        private final float speed = GBJamGame.byDifficulty(8, 9, 12);
        private final Vector2 attackPoint = new Vector2();
        private final Vector2 attackVector = new Vector2();
        private final Timer blub = new Timer(2, false);
        private final Timer tickTimer = new Timer(1, false);
        private final Timer attackDelay = new Timer(60, false);
        private final Timer delayBetweenAttacks = new Timer(GBJamGame.byDifficulty(70, 60, 45), false);
        /**
         * Fewer dashes on harder settings, but with shorter gaps between them.
         */
        private final int maxAttacks = GBJamGame.byDifficulty(4, 3, 2);
        private int attackCounter;
        private boolean triggered;

        @Override
        public void startState(GBManager gb, Jaws jaws) {
            attackDelay.resetTimer();
            delayBetweenAttacks.resetTimer();
            // Sinks into the surface at speed 1 while the first warning is shown.
            setSpeed(getSurfaceNormal().cpy().scl(-1));
            prepareAttack(gb, jaws);
        }

        public void prepareAttack(GBManager gb, Jaws jaws) {

            Vector2 attackNormal = null;
            // The first dash leads the player: their center plus 25 times their last-frame
            // movement, plus up to 22 units of random jitter per axis. Without a player,
            // attackPoint keeps its previous value.
            if (attackCounter == 0) {
                final Entity target = gb.findPlayer();
                if (target != null) {
                    target.getCenterReuse(attackPoint).add(target.getMovementLastFrame().scl(25));
                    attackPoint.add(gb.gRand().random(-22, 22), gb.gRand().random(-22, 22));
                }
            } else if (attackCounter == maxAttacks - 1) {
                jaws.getCenterReuse(attackPoint);
                final Entity target = gb.findPlayer();
                if (target != null) {
                    attackNormal = target.getCenter();
                }
            } else {
                // Middle dashes start within 30 units of the current position and head roughly
                // along the surface normal.
                jaws.getCenterReuse(attackPoint).add(gb.gRand().random(-30, 30), gb.gRand().random(-30, 30));
            }

            final MapSurface surface = closestSurface(gb, attackPoint);
            // The start point is snapped onto the nearest surface.
            surface.positionOnSurface(attackPoint, 0);

            if (attackNormal != null) {
                this.attackVector.set(attackNormal);

                this.attackVector.add(gb.gRand().random(-8, 8), gb.gRand().random(-8, 8));

                // The aim at the player is jittered by up to 8 units and normalized. If it
                // deviates from the surface normal by more than 55 degrees either way, it is
                // rotated by the excess, so an angle of 70 gives a 15-degree turn.
                this.attackVector.sub(attackPoint).nor();

                final float angle = attackVector.angle(surface.getSurfaceNormal(attackPoint));
                if (angle > 55) {
                    attackVector.rotateDeg(angle - 55);
                } else if (angle < -55) {
                    attackVector.rotateDeg(angle + 55);
                }
            } else {
                // Otherwise the dash follows the surface normal, turned by up to 30 degrees.
                this.attackVector.set(surface.getSurfaceNormal(attackPoint)).rotateDeg(gb.gRand().random(-30, 30));
            }
            SoundManager.play(SoundLibrary.JAWS_WARNING);
            final Visual warning = new Visual("shark_sign", "flipped");
            warning.setTimeToLive(attackDelay.getDuration());
            // The sign sits 12 units along the dash direction from the start point, lives exactly
            // as long as the warning delay and drifts along the attack vector.
            warning.setCenter(attackPoint.cpy().mulAdd(attackVector, 12));
            warning.setZDepth(60);
            warning.rotate(attackVector.angleDeg() + 90);
            warning.setSpeed(attackVector.x, attackVector.y);
            gb.spawnEntity(warning);
            // The body cannot be targeted while only the warning is visible.
            jaws.validTarget = false;
        }

        @Override
        public State<Jaws> actState(GBManager gb, Jaws jaws) {
            if (!triggered) {
                // 60 time units after the warning, the dash launches.
                if (attackDelay.advanceAndCheckTimer(gb.deltatime)) {
                    attackDelay.reduceTimerOnce();
                    triggered = true;

                    jaws.validTarget = true;
                    jaw.setActive(true);
                    exposed = true;
                    // mulAdd and scl change attackPoint and attackVector in place: the body starts
                    // 33 units behind the point, and attackVector becomes the dash velocity until
                    // the next prepareAttack overwrites both.
                    jaws.setCenter(attackPoint.mulAdd(attackVector, -33));
                    jaws.setSpeed(attackVector.scl(speed));
                    jaws.setContactDamage(teethDamage);
                    SoundManager.play(SoundLibrary.JAWS_SWIM_ACROSS);
                    jaws.getAnimationSheet().setCurrentAnimation("attacking", true);
                    jaws.updateDimensionsCentral(96, 48, 26, "jaws");
                    setRotation(attackVector.angleDeg() - 180);
                    // The sprite is flipped when the dash heads into positive angles, which keeps
                    // the rotated shark upright.
                    setFlipX(attackVector.angleDeg() > 0);

                    attackCounter++;
                }
            } else {
                // While dashing, bubbles spawn every 2 time units ahead of the body and a wave
                // trail every 1, offset 16 units to the side.
                if (blub.advanceAndCheckTimer(gb.deltatime)) {
                    blub.reduceTimerOnce();
                    Particles.blub(gb, jaws.getCenter().add(jaws.getSpeed().scl(2)));
                }
                // Trail
                if (tickTimer.advanceAndCheckTimer(gb.deltatime)) {
                    tickTimer.reduceTimerOnce();
                    final Vector2 offset = upVector().rotate90(-1);
                    Particles.spawnBulletTrail(gb.particlesBelowPlayerBullets, getCenter().mulAdd(offset, 16), "waterbot_wave_trail", offset);
                }

                // Each gap starts counting only after a dash has launched. When it ends, the
                // series either returns to patrol after maxAttacks dashes or prepares the next
                // warning.
                if (delayBetweenAttacks.advanceAndCheckTimer(gb.deltatime)) {
                    delayBetweenAttacks.reduceTimerOnce();
                    if (attackCounter >= maxAttacks) {
                        return INITIAL;
                    } else {
                        prepareAttack(gb, jaws);
                        triggered = false;
                    }
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager gb, Jaws jaws) {
            // Cleanup runs both on return to patrol and when death interrupts a dash.
            jaws.setContactDamage(0);
            exposed = false;
            jaw.setActive(false);
        }
    }

    private class HidePattern extends TimedState<Jaws> {
        private final State<Jaws> next;

        public HidePattern(State<Jaws> next) {
            super(30);
            this.next = next;
        }

        @Override
        public void initState(GBManager gb, Jaws jaws) {
            // Retreats into the surface at speed 6 for 30 time units, then hands over the state
            // given to the constructor.
            setSpeed(getSurfaceNormal().cpy().scl(-6));
        }

        @Override
        public State<Jaws> timerOver(GBManager gb, Jaws jaws) {
            return next;
        }

        @Override
        public void endState(GBManager gb, Jaws jaws) {

        }
    }

    /**
     * Static, so it reaches the shark only through the jaws parameter, including the private
     * shouldDespawn flag.
     */
    private static class DieState extends TimedState<Jaws> {

        private float sinusAmp, sinusProgress, sinusRate;
        private float sinusRateGain = 0.1f, sinusAmpGain = 0.1f;
        private final Vector2 initialPos = new Vector2();
        private final Vector2 sinusDir = new Vector2();
        private Timer explosionTimer = new Timer(16, false);
        boolean tooFast;

        public DieState(boolean tooFast) {
            super(120);
            this.tooFast = tooFast;
        }

        @Override
        public void initState(GBManager gb, Jaws jaws) {
            jaws.setSpeed(0, 0);
            jaws.getCenterReuse(initialPos);
            // The body oscillates along a direction taken from its up vector at the moment it
            // died.
            sinusDir.set(jaws.upVector()).rotate90(0);
            explosionTimer.resetTimer();
        }

        @Override
        public State<Jaws> actState(GBManager gb, Jaws jaws) {
            // Rate and amplitude both grow linearly, so the shaking speeds up and widens; after
            // the 120-unit duration the amplitude is about 12.
            sinusRate += sinusRateGain * gb.deltatime;
            sinusAmp += sinusAmpGain * gb.deltatime;
            sinusProgress += sinusRate * gb.deltatime;

            jaws.setCenter(initialPos.cpy().mulAdd(sinusDir, MathUtils.sin(sinusProgress) * (sinusAmp)));

            if (explosionTimer.advanceAndCheckTimer(gb.deltatime)) {
                // The gap between explosions shrinks by 1 after each one, from 16 down to a floor
                // of 4, and each explosion lands within 16 units of the center.
                explosionTimer.setDuration(Math.max(explosionTimer.getDuration() - 1, 4));
                explosionTimer.reduceTimerOnce();

                Particles.createExplosion(gb, jaws.getCenter().add(MathUtils.random(-16, 16), MathUtils.random(-16, 16)), 0, "deadly");
                SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
            }

            return super.actState(gb, jaws);
        }

        @Override
        public State<Jaws> timerOver(GBManager gb, Jaws jaws) {
            // From here isAlive reports false.
            jaws.shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager gb, Jaws jaws) {
            // The large explosion spawns when this state is ended, which die() does through
            // endCurrentState.
            final Entity end = new Visual("bot_explosion", "only_large");
            end.setCenter(jaws.getCenter());
            end.setRotation(jaws.getRotation());
            gb.spawnEntity(end);
            SoundManager.play(SoundLibrary.BOSS_EXPLODE);
        }
    }
}
