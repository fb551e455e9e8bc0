/*
 * Runs a crocodile miniboss as a state machine that alternates between a hidden phase and an
 * exposed attack phase. Each phase is a JuggleState that picks weighted patterns from a
 * PatternJuggler seeded from the game's random source. The patterns share the croc's fields:
 * attachedSurface, the hidden flag, the jaw visuals, the tongue entity and the eye burst. innerAct
 * drives the FSM and then animates the tongue from tongueState. When health runs out, an attack
 * pattern escalates to inhale and bite, then death, tooth-shedding and a final submerge that sets
 * shouldBeRemoved.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.hazard.Sandstorm;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.PingPongModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.particles.ShotTelegraphEffect;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.pattern.PatternDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * HeavyDamage is only implemented here, never queried, so what it changes is decided by code
 * elsewhere that checks for it.
 */
public class BigCroc extends BaseThingy implements HeavyDamage {
    private final Array<BaseThingy> jawAnimations;
    private final float tongueAmplitude;
    private final float tongueStepsize;
    /**
     * Built in onSpawn, not in the constructor, because the juggler needs the manager's random
     * source; act must not run before onSpawn.
     */
    private StateMachine<BigCroc> fsm;
    /**
     * JUGGLE picks hidden-phase patterns (peek or emerge), and JUGGLE_OUTSIDE picks attack
     * patterns while exposed; states return these shared instances to hand control back.
     */
    private State<BigCroc> JUGGLE;
    private State<BigCroc> JUGGLE_OUTSIDE;
    private MapSurface attachedSurface;

    /**
     * 0 idle, 1 rising out of the surface, 2 oscillating in and out; InhaleState writes 3, which
     * innerAct ignores, so the inhale state moves the tongue by itself.
     */
    private int tongueState;
    private float tongueProgress;

    /**
     * While true, only the jaw visuals render, and both bullet solidity and damageability are
     * switched off.
     */
    private boolean hidden;
    /**
     * Only this flag decides isAlive, so the croc stays in the world through its whole death
     * sequence and leaves only after the final submerge.
     */
    private boolean shouldBeRemoved;
    private Visual temporaryDeathAnimation;
    /**
     * Reused scratch vector: it holds the eye offset relative to the origin for the telegraph, and
     * the absolute eye position when shooting.
     */
    private final Vector2 eyePos;
    private float eyeAttackWindup;
    private ShotTelegraphEffect shotTelegraphEffect;
    private final SurfaceWalker tongue;
    private SimpleBurst eyeBurst;
    /**
     * teethOut makes innerAct hurt a nearby player each tick; teethRetract is set by InhaleState
     * so that a jaw tween still running cannot switch the teeth back on when it finishes.
     */
    private boolean teethOut, teethRetract;

    public BigCroc() {
            super(8, 0);

            jawAnimations = new Array<>();

            // how much he sticks out
            tongueAmplitude = 20;
            tongueStepsize = 0.02f;
            tongueState = 0;
            eyePos = new Vector2();
            eyeAttackWindup = 30;

            // The telegraph uses the same eyeAttackWindup (30) that GoHideState and PeekPattern
            // wait before firing, so the warning and the shot line up.
            shotTelegraphEffect = new ShotTelegraphEffect(this, 8, 0.5f, eyeAttackWindup);

        updateFanta("crocodoc", 160, 160, 42, 42);
        canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = null;
        setFixated(true);
        setMaxHealthFull(GBJamGame.byDifficulty(180, 200, 220));

        // The tongue is a separate entity that the player can hit; it forwards every hit to the
        // croc.
        tongue = new SurfaceWalker(8, 0, false) {
            @Override
            public void damage(GBManager manager, BaseThingy damageSource, float howMuch) {
                super.damage(manager, damageSource, howMuch);
                // hit through the tongue
                boolean prev = BigCroc.this.hidden;
                // The croc is briefly unhidden so that its isDamageAble check, which requires
                // !hidden, does not swallow damage dealt through the tongue; the old value is
                // restored right after.
                BigCroc.this.hidden = false;
                BigCroc.this.damage(manager, damageSource, howMuch);
                BigCroc.this.hidden = prev;
            }
        };

        tongue.setValidTarget(false);
        tongue.canShowHealthbar = false;
        // The tongue's own health is set far above anything it takes, and it also passes each hit
        // to the croc, so the croc's health is what counts.
        tongue.setMaxHealthFull(9001);
        tongue.updateFanta("croc_tongue", 61, 65, 11, 13);
        tongue.setZDepth(8);

        // The eye burst scales with difficulty in shot count (3/6/9), spread (30/60/90) and burst
        // amount (1/4/8); it is reset and reused by both PeekPattern and GoHideState.
        int shots = GBJamGame.byDifficulty(3, 6, 9);
        float spread = GBJamGame.byDifficulty(30, 60, 90);
        float dist = 3;
        float atk = 1;
        float speed = 3;
        SimpleShooting singleShooting = new SimpleShooting(dist, atk, Bullet.BulletType.ENEMY_SINUS, shots, spread);
        int amount = GBJamGame.byDifficulty(1, 4, 8);
        eyeBurst = new SimpleBurst(amount, speed, singleShooting);
        eyeBurst.addBurstModule(new PlayerAimModule());
        eyeBurst.addBurstModule(new DelayAimingModule(10));
        eyeBurst.setMagazines(1, 9001);
    }

    /**
     * Reinit call on spawning. Good place to add to enticies and what not to the entity manager
     *
     * @param manager representing the current game state and all its entities;
     */
    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // Hidden-phase juggler: the croc either peeks and shoots from the eye, or emerges with its
        // jaws and tongue, which leads into the attack phase.
        PatternJuggler juggle = new PatternJuggler(manager.gRand().random);
        juggle.addPattern(new PeekPattern(), 1, 3, 10, 0);
        juggle.addPattern(new EmergeState(), 1, 3, 10);
        JUGGLE = new JuggleState<>(60, juggle);

        juggle = new PatternJuggler(manager.gRand().random);
        // The inhale-and-bite combo uses pull force 2 here; BulletPattern's low-health escalation
        // builds a stronger one with force 4.
        juggle.addPattern(PatternDefinition.strongPeriodicalAttack(new InhaleState(new BiteState(), 120, 2), GBJamGame.byDifficulty(2, 5, 8)));
        juggle.addPattern(new SpewBullets(), 1, 7, 10, 1);
        juggle.addPattern(new SpitBullets(), 1, 7, 10);
        juggle.addPattern(new DodgeBall(), 1, 7, 10);
        // SniperShot and SplitBulletWave are only in the pool on Hard difficulty or above.
        if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            juggle.addPattern(new SniperShot(), 1, 7, 10);
            juggle.addPattern(new SplitBulletWave(), 1, 7, 10);
        }
        JUGGLE_OUTSIDE = new JuggleState<>(30, juggle);

        fsm = new StateMachine<>(this);
        // Starting in JUGGLE means the croc begins hidden; EmergeState is the only pattern that
        // leads on to JUGGLE_OUTSIDE.
        fsm.changeState(manager, JUGGLE);
        // set some place to prevent collisions
        setCenter(-200, -200);
        tongue.setCenter(-200, -200);
        manager.spawnEntity(tongue);
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);
        // The FSM acts before the tongue update, so a state change this tick (such as EmergeState
        // setting tongueState to 1) takes effect in the same call.
        fsm.act(manager);
        for (BaseThingy j : jawAnimations) {
            j.act(manager, delta);
        }

        // The teeth only hurt the player if the player is not dashing, stands on a different
        // surface from the croc, and is under 77 units from the croc's surface.
        if (teethOut) {
            Player player = manager.findPlayer();
            if (player != null && !player.isDashing() && player.getAttachedSurface() != attachedSurface) {
                // teeth are out and player is off the croc's surface but within reach, so damage player
                if (this.attachedSurface.distFromSurface(player.getCenter()) < 77)
                    player.damage(manager, this, 1);
            }
        }

        if (tongue != null) {
            // Rising: the hover distance climbs by deltatime per tick and is clamped to [-62, 0].
            // For example, a start below -62 is clamped to -62 on the first tick and then needs
            // about 62 units of deltatime to reach 0.
            if (tongueState == 1) {
                // tongue slowly rises out of the surface
                tongue.surfaceHoverDistance =
                        MathUtils.clamp(tongue.surfaceHoverDistance + manager.deltatime * 1f, -62, 0);
                // reattach to apply the new hover distance
                tongue.attachToSurface(manager, tongue.getAttachedSurface());

                // Once the hover distance reaches 0, the tongue switches to the oscillation
                // branch.
                if (tongue.surfaceHoverDistance >= 0) {
                    tongueState = 2;
                }

            } else if (tongueState == 2) {

                tongue.surfaceHoverDistance = 0;
                // tongueProgress grows by 0.02 per unit of deltatime and feeds sin() in
                // tonguePosition, so one full in-and-out cycle takes about 2π/0.02 ≈ 314 units.
                tongueProgress += manager.deltatime * tongueStepsize;
                // this should be the tongue thrusting out of the croc.
                Vector2 pos = tonguePosition();
                tongue.setCenter(pos);
                MapSurface s = tongue.getAttachedSurface();
                // Snaps the tongue back onto its surface at the walker's maintain distance after
                // setting its center freely.
                s.positionOnSurface(tongue, tongue.getSurfaceMaintainDistance());
            }
        }
    }

    /**
     * Takes the point 2 units above the tongue's surface below the croc's center, then offsets it
     * in the surface-normal frame by 1 and 20·sin(tongueProgress). At progress 0 that second
     * component is 0; it peaks at ±20. BulletPattern also uses this point as its muzzle.
     */
    private Vector2 tonguePosition() {
        Vector2 ownPos = getCenter();
        Vector2 v = tongue.getAttachedSurface().getSurfaceNormal(ownPos);
        // tongue '2' pixels above surface
        Vector2 pos = tongue.getAttachedSurface().positionOnSurface(ownPos, 2);
        pos = FancyMath.karthesianAdd(pos, v, 1f, (float) (tongueAmplitude * Math.sin(tongueProgress)));
        return pos;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        // Ending the current state before sending the defeat event runs that state's cleanup, such
        // as removing an inhale sandstorm.
        fsm.endCurrentState(manager);
        manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
    }

    @Override
    public boolean isAlive() {
        // Health is ignored here, so dying does not remove the croc; GoodbyeTeeth's final hide
        // state sets shouldBeRemoved once it has fully submerged.
        return !shouldBeRemoved;
    }

    @Override
    public void render(Batch batch) {
        if (!hidden) {
            super.render(batch);
        } else {
            for (BaseThingy j : jawAnimations) {
                // only the jaws are visible while hidden
                j.render(batch);
            }
        }
    }

    @Override
    public boolean isSolidForBullets() {
        return super.isSolidForBullets() && !hidden;
    }

    @Override
    public boolean isDamageAble() {
        return super.isDamageAble() && !hidden;
    }

    protected MapSurface randomSurface(GBManager manager) {
        Array<MapSurface> surfaces = manager.getWorldBounds().getSurfaces();
        // Any surface of the world bounds can be picked, including the one used last time.
        MapSurface s = manager.gRand().randomFromArray(surfaces);

        return s;
    }

    @Override
    public void startFlashing() {
        if (temporaryDeathAnimation != null)
            // flash also temp death anim
            temporaryDeathAnimation.startFlashing();
        super.startFlashing();
    }

    /**
     * Spawns a sandstorm that pulls along the inverted surface normal, and opens the jaws sideways
     * over the state's duration. It then hands over to the given next state, which is a BiteState
     * in every use here.
     */
    class InhaleState extends TimedState<BigCroc> {
        private Sandstorm inhaleForce;
        private final Vector2 tempDelta = new Vector2();
        private State<BigCroc> next;
        private float force;

        public InhaleState(State<BigCroc> next, float charge, float pullForce) {
            super(charge);
            this.next = next;
            force = pullForce;
        }

        @Override
        public void initState(GBManager manager, BigCroc croc) {
            inhaleForce = new Sandstorm(false);
            // scl below changes tempDelta in place, so after this line tempDelta is -force times
            // the normal and is reused as the tongue's pull direction in actState.
            tempDelta.set(attachedSurface.getSurfaceNormal(croc.getCenter()));
            inhaleForce.setStormForce(tempDelta.scl(-force));
            manager.spawnEntity(inhaleForce);

            // Perpendicular to the pull, length 16: the two jaws tween by minus and plus this
            // vector so they part symmetrically along the surface.
            Vector2 jawParting = tempDelta.cpy().rotate90(0);
            jawParting.setLength(16f);
            Timeline jawSeparation = Timeline.createParallel();
            Tween parting =
                    Tween.to(jawAnimations.get(0), 3, getTimer().getDuration()).targetRelative(-jawParting.x, -jawParting.y)
                            .ease(TweenEquations.easeOutCirc);
            Tween parting2 =
                    Tween.to(jawAnimations.get(1), 3, getTimer().getDuration()).targetRelative(jawParting.x, jawParting.y)
                            .ease(TweenEquations.easeOutCirc);
            manager.startGameplayTween(jawSeparation.push(parting).push(parting2));

            SoundManager.play(SoundLibrary.BIG_CROC_INHALE);
            teethOut = false;
            // Turns the teeth damage off and blocks EmergeState's tween callback from turning it
            // back on.
            teethRetract = true;
        }

        @Override
        public State<BigCroc> actState(GBManager manager, BigCroc object) {
            // Each tick the tongue moves by tempDelta times half the deltatime, for example a step
            // of 1 pull-vector length per unit of deltatime when the force is 2. Setting
            // tongueState to 3 keeps innerAct from repositioning it.
            tongue.addPosition(tempDelta, manager.deltatime * 0.5f);
            tongueState = 3;
            return super.actState(manager, object);
        }

        @Override
        public State<BigCroc> timerOver(GBManager manager, BigCroc object) {
            return next;
        }

        @Override
        public void endState(GBManager manager, BigCroc object) {
            // Negative health removes the sandstorm entity; the tongue stops being a target and
            // the croc itself becomes targetable for the bite.
            inhaleForce.setHealth(-1);
            tongue.setValidTarget(false);
            object.validTarget = true;
        }
    }

    /**
     * Lasts 8 ticks; it unhides the croc and clears the jaw visuals, because the bite animation
     * replaces them.
     */
    class BiteState extends TimedState<BigCroc> {

        boolean bitten;
        /**
         * A single GoHideState instance is reused across bites; its startState resets its timers
         * each time.
         */
        State<BigCroc> hideState = new GoHideState(true);

        public BiteState() {
            super(8);
        }

        @Override
        public void initState(GBManager manager, BigCroc object) {
            object.hidden = false;
            object.getAnimationSheet().setCurrentAnimation("bite", true);
            object.jawAnimations.clear();
            bitten = false;
        }

        @Override
        public State<BigCroc> actState(GBManager manager, BigCroc object) {
            // Damage lands once per bite, on the first tick that the animation reaches frame 1 or
            // later; the bitten flag prevents repeats during the remaining ticks.
            if (!bitten && object.getAnimationSheet().getFrameIndex() >= 1) {
                bitten = true;
                SoundManager.play(SoundLibrary.BIG_CROC_BITE);
                // hit player close to the surface
                Player player = manager.findPlayer();
                if (player != null && attachedSurface.distFromSurface(player.getCenter()) < 80) {
                    player.damage(manager, object, 4);
                }
            }

            if (getHealth() <= 0) {
                // bite until death
                object.getAnimationSheet().setCurrentAnimation("bite_last");
            }

            return super.actState(manager, object);
        }

        @Override
        public State<BigCroc> timerOver(GBManager manager, BigCroc object) {
            // With no health left, the croc goes into the death sequence instead of hiding again.
            if (getHealth() <= 0)
                return new DeathState();
            else
                return hideState;
        }

        @Override
        public void endState(GBManager manager, BigCroc object) {
        }
    }

    /**
     * Waits 120 ticks above ground, firing the eye burst once a 30-tick windup has passed if
     * shouldAttack is set. It then sinks along the inverted normal at 1 unit per deltatime and
     * returns to JUGGLE once it is more than 70 units below the surface.
     */
    class GoHideState extends State<BigCroc> {
        float submergeDist = -70;
        float particleDist = -50;
        Timer waitTimer = new Timer(120, false);
        Timer shotDelay = new Timer(eyeAttackWindup, false);
        private Timer tickTimer = new Timer(1, false);
        boolean shouldAttack;

        public GoHideState(boolean shouldAttack) {
            this.shouldAttack = shouldAttack;
        }

        @Override
        public void startState(GBManager manager, BigCroc object) {
            // All timers are reset on entry because the instance is shared between bites.
            waitTimer.resetTimer();
            tickTimer.resetTimer();
            SoundManager.play(SoundLibrary.BIG_CROC_SUBMERGE);
            eyeBurst.reset(manager);
            shotDelay.resetTimer();

            if (shouldAttack) {
                eyePos.setZero();
                // The offset is computed from the origin, so it stays relative to the croc, which
                // is what the telegraph's offset expects.
                FancyMath.karthesianAdd(eyePos, attachedSurface.getSurfaceNormal(eyePos), -28, 24);
                shotTelegraphEffect.offset.set(eyePos);
                shotTelegraphEffect.spawnParticles(manager, manager.foreground);
            }
        }

        @Override
        public State<BigCroc> actState(GBManager manager, BigCroc object) {
            float dist = attachedSurface.distFromSurface(object.getCenter());
            // advanceAndCheckTimer reports true once the wait is over, so the first branch is the
            // sinking phase and the else branch is the waiting phase.
            if (waitTimer.advanceAndCheckTimer(manager.deltatime)) {
                object.addPosition(attachedSurface.getSurfaceNormal(object.getCenter()), -manager.deltatime);
                // the ground particles
                if (dist > particleDist && tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                    tickTimer.reduceTimerOnce();
                    Particles.groundParticles(manager, object.getCenter(), attachedSurface, 25);
                }
            } else {
                // shotDelay is not reset after it fires, so shootBurstFollow is called every tick
                // after the windup and the burst paces its own shots.
                if (shouldAttack && shotDelay.advanceAndCheckTimer(manager.deltatime)) {
                    object.getCenterReuse(eyePos);
                    FancyMath.karthesianAdd(eyePos, attachedSurface.getSurfaceNormal(eyePos), -28, 24);
                    eyeBurst.shootBurstFollow(manager, object, eyePos, Vector2.X);
                }
            }
            // fully submerged
            if (dist < submergeDist)
                return JUGGLE;
            return null;
        }

        @Override
        public void endState(GBManager manager, BigCroc object) {
        }
    }

    /**
     * Hides the croc's own sprite and shows a separate broken-croc visual, placed -11 along the up
     * vector and -6 sideways and rotated 90 degrees from the croc, for 60 ticks.
     */
    private class DeathState extends TimedState<BigCroc> {

        public DeathState() {
            super(60);
        }

        @Override
        public void initState(GBManager manager, BigCroc object) {
            object.getAnimationSheet().setCurrentAnimation("hidden", true);
            Visual broken = new Visual("crocodoc_death");
            broken.setLoopAnim("broken");
            Vector2 surfDir = object.upVector();
            Vector2 right = surfDir.cpy().rotate90(1);
            broken.setCenter(object.getCenter().mulAdd(surfDir, -11).mulAdd(right, -6));
            broken.setRotation(object.getRotation() + 90);
            manager.spawnEntity(broken);
            manager.flushInbox();
            // the broken croc is shown by a separate visual from now on
            object.temporaryDeathAnimation = broken;
        }

        @Override
        public void endState(GBManager manager, BigCroc object) {

        }

        @Override
        public State<BigCroc> timerOver(GBManager manager, BigCroc object) {
            return new GoodbyeTeeth();
        }
    }

    /**
     * Over 120 ticks it sheds up to 26 teeth, one each time the 4-tick timer fires. Each tooth is
     * spawned 4 units further along the jaw, from offset x 40 down to 40 − 25·4 = −60.
     */
    class GoodbyeTeeth extends TimedState<BigCroc> {
        private Timer timer = new Timer(4, true);
        private int totalTeeth = 26;
        private int toothCounter = 0;
        /**
         * There are only 14 sprites, so tooth 14 reuses sprite 0 through the modulo below.
         */
        private int[] toothSprites = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        private final Vector2 teethStart = new Vector2(40, -4);
        private final Vector2 teethStep = new Vector2(-4, 0);

        public GoodbyeTeeth() {
            super(120);
        }

        @Override
        public void initState(GBManager manager, BigCroc object) {
            object.temporaryDeathAnimation.getAnimationSheet().setCurrentAnimation("lose_teeth", true);
            object.temporaryDeathAnimation.setLoopAnim("dead");
            // get the first tooth out sooner
            timer.advanceTimer(1);
        }

        @Override
        public State<BigCroc> actState(GBManager manager, BigCroc object) {
            if (timer.advanceAndCheckTimer(manager.deltatime)) {
                if (toothCounter < totalTeeth) {
                    timer.reduceTimerOnce();
                    // add flying teeth at jaw
                    Vector2 pos = object.getCenter();
                    Vector2 surfDir = upVector();
                    FancyMath.karthesianAdd(pos, surfDir, teethStart.x, teethStart.y);
                    pos.add(MathUtils.random(-2f, 2f), MathUtils.random(-2f, 2f));
                    Particles.createExplosion(manager, pos, 0, "default");
                    Visual v = new Visual("crocodoc_teeth");
                    v.setZDepth(9);
                    AnimationSheet sheet = v.getAnimationSheet();
                    sheet.setFrame(toothSprites[toothCounter % toothSprites.length]);
                    v.setCenter(pos);
                    Vector2 speed = new Vector2(2, 0).setToRandomDirection();
                    v.setSpeed(speed);
                    v.setGravity(new Vector2(0, -1), 0.1f);
                    v.setTimeToLive(120);
                    manager.spawnEntity(v);
                    SoundManager.play(SoundLibrary.BIG_CROC_TEETH_BREAKING);
                    // teethStart is a field that is changed here, so a fresh GoodbyeTeeth instance
                    // is needed each time; DeathState creates one with new.
                    teethStart.add(teethStep);
                    toothCounter++;
                }
            }
            return super.actState(manager, object);
        }

        @Override
        public State<BigCroc> timerOver(GBManager manager, BigCroc object) {
            // Final submerge without an eye attack: the wait is skipped at once, and leaving the
            // state marks the croc for removal.
            return new GoHideState(false) {
                @Override
                public void startState(GBManager manager, BigCroc object) {
                    super.startState(manager, object);
                    // Fills the 120-tick wait timer completely, so the first actState call already
                    // sinks.
                    waitTimer.advanceTimer(waitTimer.getDuration());
                }

                @Override
                public void endState(GBManager manager, BigCroc object) {
                    // once submerged, the croc is gone for good
                    shouldBeRemoved = true;
                    super.endState(manager, object);
                }
            };
        }

        @Override
        public void endState(GBManager manager, BigCroc object) {
            // entirely gone
            manager.killEntity(object.temporaryDeathAnimation, false);
            // Runs before the final hide state starts, so the croc sinks while showing its death
            // animation.
            object.getAnimationSheet().setCurrentAnimation("death", true);
        }
    }

    /**
     * Places the croc at a random surface, pushes it back by 90 ticks of rise movement and lets it
     * rise, angled 65 degrees from the normal. After rising it fires the eye burst and drifts off
     * along a direction 120 degrees from the normal until the 180-tick state ends.
     */
    class PeekPattern extends TimedState<BigCroc> {

        private final Timer riseTimer = new Timer(90, false);
        private final Vector2 riseDir = new Vector2();
        private final Vector2 sinkDir = new Vector2();
        private final Timer tickTimer = new Timer(1, false);

        public PeekPattern() {
            super(180);
        }

        @Override
        public void initState(final GBManager manager, BigCroc object) {
            // The chosen surface stays in attachedSurface, so a following EmergeState reuses it.
            attachedSurface = randomSurface(manager);
            object.setCenter(manager.getCenterOfGameArea());
            SurfaceWalker.alignToSurface(object, attachedSurface, -10, -90);
            attachedSurface.moveAlongSurface(object, 0, -10);
            // move away from wall for some seconds
            riseTimer.resetTimer();
            riseDir.set(attachedSurface.getSurfaceNormal(object.getCenter()));
            sinkDir.set(riseDir).rotateDeg(120);
            riseDir.rotateDeg(65);

            // move away from surface for riseTimer
            addPosition((-riseDir.x) * riseTimer.getDuration(), (-riseDir.y) * riseTimer.getDuration());
            object.getAnimationSheet().setCurrentAnimation("default");
            SoundManager.play(SoundLibrary.BIG_CROC_PEEK);
            tickTimer.resetTimer();
            eyeBurst.reset(manager);
            // telegraph the eye shot shortly before rising is done
            riseTimer.setEventBeforeFinishing(eyeAttackWindup, new TimerCallback() {
                @Override
                public void execute(float duration) {
                    eyePos.setZero();
                    FancyMath.karthesianAdd(eyePos, attachedSurface.getSurfaceNormal(eyePos), 32, -26);
                    shotTelegraphEffect.offset.set(eyePos);
                    shotTelegraphEffect.spawnParticles(manager, manager.foreground);
                }
            });
        }

        @Override
        public State<BigCroc> actState(GBManager manager, BigCroc object) {
            // Once rising is over, the burst is fired from the eye every tick (the burst paces
            // itself) while the croc moves along sinkDir.
            if (riseTimer.advanceAndCheckTimer(manager.deltatime)) {
                object.getCenterReuse(eyePos);
                FancyMath.karthesianAdd(eyePos, attachedSurface.getSurfaceNormal(eyePos), 32, -26);
                eyeBurst.shootBurstFollow(manager, object, eyePos, Vector2.X);
                addPosition(sinkDir, manager.deltatime);
            } else {
                addPosition(riseDir, manager.deltatime);
            }
            // the ground particles

            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.groundParticles(manager, object.getCenter(), attachedSurface, 45);
            }
            return super.actState(manager, object);
        }

        @Override
        public State<BigCroc> timerOver(GBManager manager, BigCroc object) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager manager, BigCroc object) {
            // Leaves the croc untargetable for the hidden phase; InhaleState's endState turns it
            // back on.
            object.validTarget = false;
        }

    }

    /**
     * Spawns the two jaw visuals at the surface and keeps the croc hidden behind them. The jaws
     * tween open, and a callback turns the teeth damage on. actState leaves for JUGGLE_OUTSIDE at
     * once, and endState starts the tongue rising.
     */
    class EmergeState extends State<BigCroc> {
        @Override
        public void startState(GBManager manager, BigCroc object) {
            SoundManager.play(SoundLibrary.BIG_CROC_REVEAL);
            Visual lj = new Visual("crocodoc", "left_jaw");
            Visual rj = new Visual("crocodoc", "right_jaw");
            lj.setHideInDramaticView(false);
            rj.setHideInDramaticView(false);
            jawAnimations.add(lj);
            jawAnimations.add(rj);

            // It reuses the surface from an earlier PeekPattern if there was one, and only picks a
            // random one on the first emerge.
            if (attachedSurface == null)
                attachedSurface = randomSurface(manager);
            Vector2 center = manager.getCenterOfGameArea();
            object.setCenter(center);
            SurfaceWalker.alignToSurface(object, attachedSurface, 50, -90);
            object.hidden = true;
            Vector2 vec = attachedSurface.getSurfaceNormal(object.getCenter()).cpy();
            Vector2 right = vec.cpy().rotate90(1);
            // The jaws start 45 units either side and 10 below along the normal, then tween 30
            // further out and 10 up over 60 ticks.
            lj.setCenter(object.getCenter().mulAdd(right, 45).mulAdd(vec, -10));
            rj.setCenter(object.getCenter().mulAdd(right, -45).mulAdd(vec, -10));
            for (BaseThingy t : jawAnimations) {
                t.setRotation(object.getRotation());
            }

            UICallback cb = new UICallback() {
                @Override
                public void execute() {
                    // Checked when the tween ends: if an InhaleState started in between, the teeth
                    // stay off.
                    if (!teethRetract) {
                        teethOut = true;
                    }
                }
            };
            // Cleared before the tween starts so that a retract left over from the previous cycle
            // does not block this emerge's teeth.
            teethRetract = false;
            Timeline tl = Timeline.createSequence().beginParallel()
                    .push(Tween.to(lj, 3, 60)
                            .targetRelative(-30 * right.x + 10 * vec.x, -30 * right.y + 10 * vec.y))
                    .push(Tween.to(rj, 3, 60)
                            .targetRelative(30 * right.x +10 * vec.x, 30 * right.y +10 * vec.y))
                    .end().push(Tween.call(cb));

            manager.startGameplayTween(tl);

            // ground particles around the spot where the croc emerges
            Vector2 roundness = new Vector2();
            Vector2 particlePos = new Vector2();
            roundness.set(vec).scl(50).rotateDeg(90);
            // roundness starts perpendicular to the normal and turns 45 degrees per step, giving 5
            // emitters at 90, 135, 180, 225 and 270 degrees: a half ring of radius 50 around a
            // point 12 behind the center.
            for (int i = 0; i < 5; i++) {
                particlePos.set(center).mulAdd(vec, -12).add(roundness);
                manager.spawnEntity(new GroundParticleEmitter(particlePos, closestSurface(manager, particlePos), 20, 40));
                roundness.rotateDeg(45);
            }
        }

        @Override
        public State<BigCroc> actState(GBManager manager, BigCroc object) {
            // This state ends on its first act, so the jaw tweens and tongue rise play out while
            // JUGGLE_OUTSIDE is already running.
            return JUGGLE_OUTSIDE;
        }

        @Override
        public void endState(GBManager manager, BigCroc object) {
            tongueState = 1;
            // Attaching first is needed because tonguePosition reads the tongue's attached
            // surface; the second attach applies the negative hover distance so the tongue starts
            // below ground for state 1 to raise.
            tongue.attachToSurface(manager, attachedSurface);
            tongue.setCenter(tonguePosition());
            tongue.surfaceHoverDistance = -tongue.getBBHeight() * 1.5f;
            tongue.attachToSurface(manager, attachedSurface);
            tongue.setValidTarget(true);
        }
    }

    /**
     * A short-lived, invisible entity that emits ground particles at a fixed point every tick and
     * then removes itself by setting negative health.
     */
    static class GroundParticleEmitter extends BaseThingy {
        private final Vector2 position = new Vector2();
        private Timer tickTimer = new Timer(1f, false);
        private MapSurface surface;
        private float radius;
        private Timer timeToLive;

        public GroundParticleEmitter(Vector2 position, MapSurface surface, float radius, float timeToLive) {
            super(0, 0);
            this.position.set(position);
            this.surface = surface;
            this.radius = radius;
            this.timeToLive = new Timer(timeToLive, false);
            updateFanta("placeholder", 0, 0);
        }

        @Override
        public void act(GBManager manager, float delta) {
            if (tickTimer.advanceAndCheckTimer(delta)) {
                tickTimer.reduceTimerOnce();
                Particles.groundParticles(manager, position, surface, radius);
            }

            // With the timeToLive of 40 used by EmergeState, this gives about 40 particle bursts
            // before the emitter dies.
            if (timeToLive.advanceAndCheckTimer(delta)) {
                setHealth(-1);
            }
        }
    }

    /**
     * Base for the exposed attacks: each subclass only fills in burst, which is fired from
     * tonguePosition along the surface normal until it stops shooting, and then control returns to
     * JUGGLE_OUTSIDE.
     */
    class BulletPattern extends State<BigCroc> {

        SimpleBurst burst;

        @Override
        public void startState(GBManager manager, BigCroc object) {
            // burst must be set by the subclass constructor before this runs, or the reset fails.
            burst.reset(manager);
        }

        @Override
        public State<BigCroc> actState(GBManager manager, BigCroc object) {
            // When health is gone, the attack is abandoned for an inhale with double the normal
            // pull (4 instead of 2) followed by a bite, whose timerOver leads to DeathState.
            if (getHealth() <= 0)
                // escalate; go to bite to eat
                return new InhaleState(new BiteState(), 120, 4);
            if (burst.isStillShooting()) {

                Vector2 ownPos = object.getCenter();
                Vector2 v = attachedSurface.getSurfaceNormal(ownPos);
                burst.shootBurstFollow(manager, object, tonguePosition(), v);
                return null;
            } else
                return JUGGLE_OUTSIDE;
        }

        @Override
        public void endState(GBManager manager, BigCroc object) {

        }
    }

    class SpewBullets extends BulletPattern {
        public SpewBullets() {
            // A single-shot burst that is swept in a sine pattern.
            SimpleShooting singleShooting = new SimpleShooting(8, 2, Bullet.BulletType.ENEMY_SMALL);
            burst = new SimpleBurst(30, 5, singleShooting);
            burst.addBurstModule(new SinusModule(45, 0.1f));
        }
    }

    class SpitBullets extends BulletPattern {
        public SpitBullets() {
            // A multi-shot spread burst using several magazines, with a narrower sine sweep than
            // SpewBullets.
            burst =
                    new SimpleBurst(5, 10, new SimpleShooting(1, 1, Bullet.BulletType.ENEMY_SMALL, 4, 40));
            burst.setMagazines(3, 30);

            burst.addBurstModule(new SinusModule(15, 0.15f));
        }
    }

    class DodgeBall extends BulletPattern {
        public DodgeBall() {
            // Sine bullets swept back and forth by a ping-pong module.
            burst =
                    new SimpleBurst(15, 7, new SimpleShooting(3, 1, Bullet.BulletType.ENEMY_SINUS));
            burst.addBurstModule(new PingPongModule(0, -28, 28, 12));
        }
    }

    class SplitBulletWave extends BulletPattern {
        public SplitBulletWave() {
            // A wide nine-shot spike spread with the same ping-pong sweep as DodgeBall; it is only
            // added on Hard and above.
            SimpleShooting singleShooting =
                    new SimpleShooting(3, 1, Bullet.BulletType.ENEMY_SPIKE, 9, 90);
            burst = new SimpleBurst(3, 50, singleShooting);
            burst.addBurstModule(new PingPongModule(0, -28, 28, 12));
        }
    }

    class SniperShot extends BulletPattern {
        public SniperShot() {
            // Uses the same player-aim and delayed-aim modules as the eye burst, so the muzzle
            // direction passed by BulletPattern is overridden by those modules; it is only added
            // on Hard and above.
            SimpleShooting shots = new SimpleShooting(6, 3, Bullet.BulletType.ENEMY_SMALL);
            burst = new SimpleBurst(6, 3, shots);
            burst.setMagazines(3, 50);
            burst.addBurstModule(new PlayerAimModule());
            burst.addBurstModule(new DelayAimingModule(5));
        }
    }

}
