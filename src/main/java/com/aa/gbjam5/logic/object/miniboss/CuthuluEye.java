/*
 * Drives a circling eye miniboss whose movement and attacks run as a state machine of timed
 * states. Each frame innerAct first lets the current state act and then snaps the eye onto its
 * current EyePath, whose progress value is animated by a gameplay tween that the state starts. The
 * states chain from spawn into a shared juggling state that picks dash, boomerang, bomb or laser
 * patterns, and each pattern hands control back to it. Depleted health starts a timed death
 * sequence instead of removing the eye at once. The eyePath, laserSfx and despawn flag are shared
 * across states and with cleanup.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.shooting.BoomerangShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.pattern.PatternDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.logic.tween.MyEasing;
import com.badlogic.gdx.math.Vector2;

public class CuthuluEye extends SurfaceWalker implements HeavyDamage {
    /**
     * A movement rule that turns one tweened float, progress, into the eye's center; states tween
     * progress and innerAct reapplies the path every frame.
     */
    private abstract static class EyePath {
        FloatContainer progress = new FloatContainer();

        abstract void updatePosition(CuthuluEye eye);
    }
    /**
     * Orbits the origin: the starting center vector is rotated by progress degrees, so its length
     * stays fixed while its angle changes.
     */
    private static class CircleEyePath extends EyePath {
        private final Vector2 startAngle = new Vector2();
        private final Vector2 tempAngle = new Vector2();

        public CircleEyePath(Vector2 startPos) {
            super();
            startAngle.set(startPos);
        }


        @Override
        void updatePosition(CuthuluEye eye) {
            // Example: startAngle (0,-78.69) with progress 90 puts the eye at (78.69,0), a quarter
            // turn counterclockwise.
            tempAngle.set(startAngle).rotateDeg(progress.value);
            eye.setCenter(tempAngle);
        }
    }
    /**
     * Moves straight from start to end as progress goes from 0 to 1; both points are copied in the
     * constructor.
     */
    private static class LineSegmentEyePath extends EyePath {
        private final Vector2 start = new Vector2();
        private final Vector2 end = new Vector2();
        private final Vector2 temp = new Vector2();

        public LineSegmentEyePath(Vector2 start, Vector2 end) {
            super();
            this.start.set(start);
            this.end.set(end);
        }

        @Override
        void updatePosition(CuthuluEye eye) {
            // Progress 0.5 places the eye halfway, e.g. (0,-80) to (0,0) gives (0,-40).
            eye.setCenter(temp.set(start).lerp(end, progress.value));
        }
    }

    /**
     * Slides along a line through the origin, using progress as a signed distance along the
     * normalized direction.
     */
    private static class LineThroughCenterEyePath extends EyePath {
        private final Vector2 direction = new Vector2();

        public LineThroughCenterEyePath(Vector2 direction) {
            super();
            this.direction.set(direction).nor();
        }

        @Override
        void updatePosition(CuthuluEye eye) {
            // With direction (0,-1), progress -100 gives (0,100) and progress 78.69 gives
            // (0,-78.69), which is how SpawnState drops the eye from above to its hover spot
            // below.
            eye.setCenter(direction.x * progress.value, direction.y * progress.value);
        }
    }

    /**
     * Distance from the origin the eye settles at after spawning; also the length dash targets are
     * scaled to.
     */
    private float hoverBaseHeight = 78.69f;

    /**
     * Reapplied every frame and never cleared, so after a tween ends the eye stays pinned at the
     * path's last position until a later state installs a new path.
     */
    private EyePath eyePath;
    private StateMachine<CuthuluEye> fsm;
    /**
     * One shared juggling state that most patterns return to; it is built in onSpawn, so no state
     * may use it before then.
     */
    private JuggleState<CuthuluEye> JUGGLE;
    /**
     * Guards innerAct so the death state is entered only once, even though health stays depleted
     * on later frames.
     */
    private boolean deathSequenceInitiated;
    /**
     * Set only when DeathState's timer runs out; until then isAlive keeps reporting true.
     */
    private boolean shouldDespawn;
    /**
     * Handle of the looping laser sound, set in LaserPattern and stopped both in that state's
     * endState and in cleanup so it cannot outlive the eye.
     */
    private SoundFXReference laserSfx;

    public CuthuluEye() {
        super(8, 0, false);
        updateFanta("cuthulu_eye", 64, 9);
        setZDepth(15);
        canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = null;
        validTarget = true;
        setDimensionOfBeing(2);
        setTeam(2);
        // byDifficulty picks one of three values, here the max health, by the game's difficulty;
        // the same call sets other tuning values below.
        setMaxHealthFull(GBJamGame.byDifficulty(120,142,166));
        setFx(.98f);
        setFy(.98f);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // The juggler draws from the manager's seeded random source; dash appears twice, once
        // aimed at the player and once not, and the laser is added as a strong periodical attack.
        PatternJuggler<CuthuluEye> juggler = new PatternJuggler<>(gbManager.gRand().random);
        juggler.addPattern(new StartDashAttack(false), 0, 6, 10);
        juggler.addPattern(new StartDashAttack(true), 0, 6, 10);
        juggler.addPattern(new StartBoomerangAttack(), 1, 4, 20);
        juggler.addPattern(new StartBombAttack(),5,7, 2);
        juggler.addPattern(PatternDefinition.strongPeriodicalAttack(new StartLaserAttack(),8));
        // JUGGLE and fsm are created here rather than in the constructor, so innerAct, die and the
        // states all need onSpawn to have run first.
        JUGGLE = new JuggleState<>(GBJamGame.byDifficulty(8,4,2),juggler);
        fsm = new StateMachine<>(this);
        fsm.changeState(gbManager, new SpawnState());
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);
        // The state acts before the path is applied, so a path installed this frame already
        // positions the eye on the same frame.
        fsm.act(gbManager);
        if (eyePath != null) {
            eyePath.updatePosition(this);
        }
        // super.isAlive reflects real health, while this class's isAlive is overridden; checking
        // the superclass is what detects the moment health runs out.
        if (!deathSequenceInitiated && !super.isAlive()) {
            deathSequenceInitiated = true;
            fsm.changeState(gbManager, new DeathState());
        }
    }

    @Override
    public boolean isAlive() {
        // Ties the eye's lifetime to the death sequence rather than to health, so the explosion
        // states keep running after health hits zero.
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        // Ends the active state so its endState teardown, such as killing lasers or stopping
        // sound, runs before the defeat event goes out.
        fsm.endCurrentState(manager);
        manager.sendEvent(Event.MINI_BOSS_DEFEAT,this);
    }

    @Override
    public void cleanup(GBManager gbManager) {
        // Stops the laser loop in case the eye is removed while a laser pattern is still active.
        gbManager.stopAndForgetLongRunningSFX(laserSfx);
        super.cleanup(gbManager);
    }

    /**
     * Lasts 120 and sets off small explosions on a shrinking interval, then ends with a large
     * explosion and scattered body parts.
     */
    private class DeathState extends TimedState<CuthuluEye> {
        private Timer explosionTimer = new Timer(15,false);
        public DeathState() {
            super(120);
        }

        @Override
        public void initState(GBManager gbManager, CuthuluEye self) {
            SoundManager.play(SoundLibrary.CUTHULU_EYE_DEATH);
        }

        @Override
        public State<CuthuluEye> actState(GBManager gbManager, CuthuluEye self) {
            // explode
            if (explosionTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                // Each explosion shortens the interval by 0.5, so gaps go 15, 14.5, 14 and so on
                // and the bursts speed up toward the end.
                explosionTimer.setDuration(explosionTimer.getDuration()-0.5f);
                explosionTimer.reduceTimerOnce();
                Particles.bossExplode(gbManager.foreground, self);
                SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
                gbManager.getScreenShake().shakeScreen(4f);
            }
            return super.actState(gbManager, self);
        }

        @Override
        public State<CuthuluEye> timerOver(GBManager gbManager, CuthuluEye self) {
            // Returning null hands back no next state; the despawn flag makes isAlive false so the
            // eye can be removed.
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager gbManager, CuthuluEye self) {
            Entity explosion = new Visual("bot_explosion", "only_large");
            explosion.setCenter(self.getCenter());
            explosion.setRotation(self.getRotation());
            gbManager.spawnEntity(explosion);
            gbManager.getScreenShake().shakeScreen(7f);
            gbManager.getScreenShake().cameraImpulse(-7f);

            // Five parts, each taking animation frame i, fly out at speed 2 from the center.
            Vector2 speedVector = new Vector2(-1,1);
            for (int i = 0; i < 5; i++) {
                Visual visual = new Visual("cuthulu_eye","parts");
                visual.getAnimationSheet().setFrame(i);
                visual.setTimeToLive(180);
                visual.setCenter(self.getCenter());
                visual.setRotation(self.getRotation());
                visual.setSpeed(speedVector,2);
                // 360/5 is integer division giving 72, so the five launch directions are spread
                // evenly around a full circle starting from (-1,1).
                speedVector.rotateDeg(360/5);
                gbManager.spawnEntity(visual);

            }

        }
    }

    /**
     * Entry state for 60: slides the eye from above the origin down to its hover point, then
     * starts juggling.
     */
    private class SpawnState extends TimedState<CuthuluEye> {
        public SpawnState() {
            super(60);
        }

        @Override
        public void initState(GBManager gbManager, CuthuluEye cuthuluEye) {
            // The center set here matches what the path yields for progress -100, so the eye does
            // not jump when the path takes over.
            cuthuluEye.setCenter(0,100);
            Vector2 facingDirection = new Vector2(0,-1);
            final EyePath state = new LineThroughCenterEyePath(facingDirection);
            // The tween runs progress from -100 to hoverBaseHeight over the state's 60, matching
            // the timer, so the slide ends just as the state does.
            state.progress.value = -100;
            gbManager.startGameplayTween(Timeline.createSequence()
                    .push(Tween.to(state.progress, 0,60)
                    .target(hoverBaseHeight))
            );
            cuthuluEye.eyePath = state;
            // The turn-to-side animation starts 12 before the timer finishes, so it plays during
            // the last part of the descent.
            getTimer().setEventBeforeFinishing(12, new TimerCallback() {
                @Override
                public void execute(float ratio) {
                    cuthuluEye.getAnimationSheet().setCurrentAnimationFollowupLoop("turning_side","side");
                }
            });
        }

        @Override
        public State<CuthuluEye> timerOver(GBManager gbManager, CuthuluEye self) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, CuthuluEye self) {
        }
    }
    /**
     * Telegraphs a dash for 60 by opening the maw and facing the target, then switches to the dash
     * itself.
     */
    private class StartDashAttack extends TimedState<CuthuluEye> {
        boolean targetPlayer;
        Dashing dashing;
        public StartDashAttack(boolean targetPlayer) {
            super(60);
            this.targetPlayer = targetPlayer;
            // One Dashing instance is made per StartDashAttack and reused on every use of that
            // pattern; initState overwrites its target each time.
            dashing = new Dashing(30);
        }

        @Override
        public void initState(GBManager gbManager, CuthuluEye self) {
            self.getAnimationSheet().setCurrentAnimationFollowupLoop("open_maw","eating");
            SoundManager.play(SoundLibrary.CUTHULU_EYE_OPEN_MAW);

            Vector2 myPosition = self.getCenter();
            Vector2 target = new Vector2(myPosition);
            Entity player = gbManager.findPlayer();
            // When aimed and a player exists, the target is the eye-to-player offset rescaled to
            // hoverBaseHeight, used as a point relative to the origin.
            if (targetPlayer && player != null) {
                player.getCenterReuse(target).sub(myPosition).setLength(hoverBaseHeight);
            } else {
                // len2 below 9 means the eye is within 3 units of the origin, where mirroring
                // would give almost no movement, so a random vector scaled to hoverBaseHeight is
                // used instead.
                if (myPosition.len2() < 9) {
                    gbManager.gRand().randomizeVector(target).scl(hoverBaseHeight);
                } else {
                    // Otherwise the eye mirrors itself through the origin and turns by up to 60
                    // degrees either way; from (0,-78.69) the target is (0,78.69) rotated by that
                    // random angle.
                    target = myPosition.cpy().scl(-1).rotateDeg(gbManager.gRand().random(-60f,60f));
                }
            }
            dashing.target.set(target);
            // The sprite is turned to face along the dash line; the 90 degree offset maps the
            // direction angle onto the eye's rotation.
            self.setRotation(target.cpy().sub(myPosition).angleDeg()-90);
        }

        @Override
        public State<CuthuluEye> timerOver(GBManager gbManager, CuthuluEye self) {
            return dashing;
        }

        @Override
        public void endState(GBManager gbManager, CuthuluEye self) {
        }
    }
    /**
     * Performs the dash along a straight path to the target, dealing contact damage only while the
     * state lasts.
     */
    private class Dashing extends TimedState<CuthuluEye> {
        private final Vector2 target = new Vector2();
        private final Timer trailTimer = new Timer(2,false);

        public Dashing(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, final CuthuluEye cuthuluEye) {
            Vector2 startPoint = cuthuluEye.getCenter();
            // The path starts at the eye's current center, so the dash begins without a jump, and
            // the tween reaches progress 1 exactly when the timer ends.
            final EyePath state = new LineSegmentEyePath(startPoint, target);
            SoundManager.play(SoundLibrary.CUTHULU_EYE_DASH);
            state.progress.value = 0;
            gbManager.startGameplayTween(Timeline.createSequence()
                    .push(Tween.to(state.progress, 0, getTimer().getDuration())
                            .target(1))
            );
            cuthuluEye.eyePath = state;
            // Contact damage is switched on here and reset to 0 in endState, so only the dash
            // hurts on touch.
            setContactDamage(1);
            getTimer().setEventBeforeFinishing(12, new TimerCallback() {
                @Override
                public void execute(float ratio) {
                    cuthuluEye.getAnimationSheet().setCurrentAnimationFollowupLoop("close_maw","side");
                }
            });
        }

        @Override
        public State<CuthuluEye> actState(GBManager gbManager, CuthuluEye self) {
            // Every 2 a freeze-frame afterimage of the eye is left behind as a trail.
            if (trailTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                trailTimer.reduceTimerOnce();
                Particles.freezeFrame(gbManager, self,15);
            }
            return super.actState(gbManager, self);
        }

        @Override
        public State<CuthuluEye> timerOver(GBManager gbManager, CuthuluEye self) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, CuthuluEye self) {
            setContactDamage(0);
        }
    }
    /**
     * Fires one or more large lasers from the eye. During windup the beams charge in place;
     * afterward they sweep at rotationSpeed degrees per unit of time and leave fire where they
     * end.
     */
    private class LaserPattern extends TimedState<CuthuluEye> {
        private Vector2 aim;
        private final Timer burnTimer = new Timer(6,false);
        private final Timer tickTimer = new Timer(1,false);
        private boolean laserCharging;
        private final Integer laserFull = 105;
        private final Integer laserEmpty = 106;
        private final float windup;
        private final float rotationSpeed;
        private float rotationMove;
        private final Laser[] lasers;
        private final float spread;

        public LaserPattern(float duration, float windup, float rotationSpeed) {
            // The short form fires a single beam with no spread.
            this(duration,windup,rotationSpeed,1,0);
        }
        public LaserPattern(float duration, float windup, float rotationSpeed, int shots, float spread) {
            super(duration);
            this.windup = windup;
            this.spread = spread;
            this.rotationSpeed = rotationSpeed;
            this.rotationMove = rotationSpeed;
            lasers = new Laser[shots];
        }

        @Override
        public void initState(GBManager gbManager, CuthuluEye self) {
            // The first sweep sign is random; the pre-rotation below uses it, and the sweep sign
            // is chosen again when windup ends.
            rotationMove *= gbManager.gRand().randomSign();
            Entity player = gbManager.findPlayer();
            aim = new Vector2(1,0);
            if (player != null) {
                player.getCenterReuse(aim).sub(self.getCenter());
                // The starting aim is offset from the player by 12 times the sweep rate, e.g. 36
                // degrees at speed 3, so the beam does not start directly on the player.
                aim.rotateDeg(-rotationMove*12f);
            }

            // Lasers are spawned once here and positioned by updateLaser right after, before their
            // first frame.
            for (int i = 0; i < lasers.length; i++) {
                Laser laser = new Laser("large_laser",self);
                laser.laserRadius = 4;
                laser.setDimensionOfBeing(2);
                laser.setZDepth(60);
                laser.noImpact = true;
                lasers[i] = laser;
                gbManager.spawnEntity(laser);
            }
            updateLaser(gbManager, self);

            SoundManager.play(SoundLibrary.CUTHULU_EYE_LASER_CHARGE);
            self.getAnimationSheet().setCurrentAnimation("laser");
            self.setFlipX(false);
            gbManager.getColorDynamizer().setColorLayer(2,laserFull,laserEmpty,getTimer().getDuration()*0.25f);
            laserCharging = true;
        }


        @Override
        public State<CuthuluEye> timerOver(GBManager gbManager, CuthuluEye self) {
            return new StartDashAttack(true);
        }

        @Override
        public State<CuthuluEye> actState(GBManager gbManager, CuthuluEye self) {
            State<CuthuluEye> state = super.actState(gbManager, self);
            // StartLaserAttack passes windups of exactly half the duration in every difficulty: 90
            // of 180, 60 of 120 and 45 of 90.
            if (getTimer().getTimeProgress() >= windup) {
                // This block runs once, on the first frame past windup: it starts the sustain loop
                // and reads the signed angle between the player's offset and the aim so that the
                // sweep turns toward the player.
                if (laserCharging) {
                    laserCharging = false;
                    laserSfx = SoundManager.playWithCallback(SoundLibrary.CUTHULU_EYE_LASER_SUSTAIN);
                    Entity player = gbManager.findPlayer();
                    if (player != null) {
                        float deviation = player.getCenter().sub(CuthuluEye.this.getCenter()).angle(aim);
                        if (deviation > 0) {
                            rotationMove = -rotationSpeed;
                        } else {
                            rotationMove = rotationSpeed;
                        }
                    }
                }
                for (Laser laser : lasers) {
                    laser.setCharging(false);
                }
                // Turning scales with deltatime, so at speed 2 the beam turns 2 degrees per unit
                // of time.
                aim.rotateDeg(rotationMove * gbManager.deltatime);
            } else {

                // While charging, a laser particle appears every 1 at the first beam, which is why
                // lasers must hold at least one entry.
                if (tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    tickTimer.reduceTimerOnce();
                    Particles.spawnLaserParticle(gbManager.foreground, lasers[0].getCenter(), true, 15, false, false);
                }
            }

            updateLaser(gbManager, self);
            if (!laserCharging) {
                // Once firing, every 6 each beam leaves fire at its end point, snapped to the
                // nearest surface.
                if (burnTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    burnTimer.reduceTimerOnce();
                    for (Laser laser : lasers) {
                        Vector2 endPoint = laser.getEndPoint();
                        // Two fires per beam, one in dimension 0 and one in dimension 1, so the
                        // fire exists on both layers.
                        for (int i=0; i <=1; i++) {
                            Melee fire = Melee.createFire(self,300);
                            fire.setDimensionOfBeing(i);
                            fire.setSoulbound(self);
                            fire.setCenter(endPoint);
                            fire.alignToClosestSurface(gbManager);
                            gbManager.spawnEntity(fire);
                        }
                    }
                }
            }
            return state;
        }

        private void updateLaser(GBManager gbManager, CuthuluEye self) {
            self.setRotation(aim.angleDeg());
            // Flips the sprite vertically when it points left, between 90 and 270 degrees, so it
            // is not drawn upside down.
            self.setFlipY(self.getRotation()<270 && self.getRotation() > 90);
            float myAngle = -spread/2;
            for (Laser laser : lasers) {
                // Each beam starts 18 units in front of the eye, and beams fan from -spread/2 in
                // equal steps of spread divided by one less than the beam count.
                laser.setCenter(self.getCenter().add(new Vector2(18,0).rotateDeg(self.getRotation())));
                laser.setFireDirection(gbManager,this.aim.cpy().rotateDeg(myAngle));
                myAngle += spread/(lasers.length-1);
            }
        }

        @Override
        public void endState(GBManager gbManager, CuthuluEye self) {
            // Teardown undoes everything initState set up: rotation, lasers, animation, flip,
            // color layer and sound.
            self.setRotation(0);
            for (Entity laser : lasers) {
                gbManager.killEntity(laser,false);
                laser.setHealth(-1);
            }
            getAnimationSheet().setCurrentAnimation("default");
            self.setFlipY(false);
            gbManager.getColorDynamizer().clearColorLayer(2,5);
            gbManager.stopAndForgetLongRunningSFX(laserSfx);
            laserSfx = null;
        }
    }
    private class StartLaserAttack extends TimedState<CuthuluEye> {
        public StartLaserAttack() {
            super(60);
        }

        @Override
        public void initState(final GBManager gbManager, CuthuluEye self) {
            // Moves the eye in a straight line from wherever it is to the origin over the state's
            // 60, turning it to face front.
            final EyePath state = new LineSegmentEyePath(CuthuluEye.this.getCenter(), Vector2.Zero);
            gbManager.startGameplayTween(Timeline.createSequence()
                    .push(Tween.to(state.progress, 0, getTimer().getDuration())
                            .target(1))
            );
            self.eyePath = state;
            self.getAnimationSheet().setCurrentAnimationFollowupLoop("turning_front","default");
        }

        @Override
        public void endState(GBManager gbManager, CuthuluEye self) {
        }

        @Override
        public State<CuthuluEye> timerOver(GBManager gbManager, CuthuluEye self) {
            // Duration, windup and sweep speed are each picked by difficulty for the laser that
            // follows.
            float duration = GBJamGame.byDifficulty(180, 120, 90);
            float windup = GBJamGame.byDifficulty(90f, 60f, 45f);
            float speed = GBJamGame.byDifficulty(2f,3f,4f);
            return new LaserPattern(duration, windup, speed);
        }

    }
    /**
     * Aims at the player for 45, then fires one boomerang from the front of the eye; the eye keeps
     * the position left by the previous path.
     */
    private class StartBoomerangAttack extends TimedState<CuthuluEye>{
        public float aimOffset;
        public float boomerangSpeed = 2;
        private Timer tickTimer = new Timer(1,false);

        public StartBoomerangAttack() {
            super(45);
        }

        @Override
        public void initState(GBManager gbManager, CuthuluEye self) {

        }


        @Override
        public State<CuthuluEye> actState(GBManager gbManager, CuthuluEye self) {
            Entity player = gbManager.findPlayer();
            if (player != null) {
                self.setRotation(player.getCenter().sub(self.getCenter()).angleDeg()-90);
            }

            if (tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                tickTimer.reduceTimerOnce();
                // The glow marks the firing point, one radius along the eye's up vector, where the
                // boomerang will leave.
                Particles.spawnGlowingParticle(gbManager.foreground,CuthuluEye.this.getCenter().mulAdd(CuthuluEye.this.upVector(),CuthuluEye.this.getRadius()));
            }
            return super.actState(gbManager, self);
        }

        @Override
        public State<CuthuluEye> timerOver(GBManager gbManager, CuthuluEye self) {
            shootBoomerang(gbManager, self);
            // The shot fires as the timer ends, then the eye waits 60 before juggling again.
            return new IdleState<>(60,JUGGLE);
        }

        /**
         * Bounces and range rise with difficulty; aimOffset rotates the shot away from the eye's
         * up vector and is 0 unless changed.
         */
        protected void shootBoomerang(GBManager gbManager, CuthuluEye self) {
            int bounces = GBJamGame.byDifficulty(2,4,6);
            float range = GBJamGame.byDifficulty(33,66,99);

            SimpleShooting shooting = new BoomerangShooting(0,boomerangSpeed,bounces,range);
            shooting.setSoulbound(true);
            Vector2 startPoint = self.getCenter().mulAdd(CuthuluEye.this.upVector(), CuthuluEye.this.getRadius());
            Vector2 aim = self.upVector();
            aim.rotateDeg(aimOffset);
            shooting.shoot(gbManager,null,self,startPoint,aim);

        }

        @Override
        public void endState(GBManager gbManager, CuthuluEye self) {

        }
    }

    /**
     * Picks a random direction around the origin and faces along it for 20 before handing off to
     * the bomb run.
     */
    private class StartBombAttack extends TimedState<CuthuluEye> {
        BombRun bombRun;
        public StartBombAttack() {
            super(20);
            // The BombRun is made once per StartBombAttack, and its direction is reassigned on
            // every use.
            bombRun = new BombRun(180);
        }

        @Override
        public void initState(GBManager gbManager, CuthuluEye self) {
            self.getAnimationSheet().setCurrentAnimation("side");
            int side = gbManager.gRand().randomSign();
            bombRun.direction = side;
            // rotate90 of the center gives the tangent of the orbit on the chosen side, so the eye
            // faces its direction of travel.
            self.setRotation(CuthuluEye.this.getCenter().rotate90(side).angleDeg()-90);
        }

        @Override
        public State<CuthuluEye> timerOver(GBManager gbManager, CuthuluEye self) {
            return bombRun;
        }

        @Override
        public void endState(GBManager gbManager, CuthuluEye self) {
        }
    }
    /**
     * Circles the origin for 180 while firing bombs whose gravity follows the eye's direction from
     * the origin.
     */
    private class BombRun extends TimedState<CuthuluEye> {
        int direction = 1;
        SimpleBurst burst;
        private float bulletGravity = 0.05f;

        public BombRun(float duration) {
            super(duration);
            SimpleShooting shooting = new SimpleShooting(1f,0.5f, Bullet.BulletType.ENEMY_WARP_BOMB) {
                @Override
                public void modifyProjectile(GBManager gbManager, BaseThingy projectile) {
                    super.modifyProjectile(gbManager, projectile);
                    // Gravity is applied along the eye's normalized position at the moment each
                    // bomb is made, with a negative strength of 0.05.
                    projectile.setGravity(CuthuluEye.this.getCenter().nor(), -bulletGravity);
                }
            };
            burst = new SimpleBurst(300, 4, shooting);
        }

        @Override
        public void initState(GBManager gbManager, final CuthuluEye self) {
            // Resetting the burst on entry makes each run restart its firing pattern rather than
            // continue from the last run.
            burst.reset(gbManager);
            float duration = getTimer().getDuration();
            final EyePath state = new CircleEyePath(CuthuluEye.this.getCenter());
            state.progress.value = 0;
            // The target of 450 times direction makes the eye travel one and a quarter turns,
            // clockwise or counterclockwise by the chosen sign, over the run's duration.
            gbManager.startGameplayTween(Timeline.createSequence()
                    .push(Tween.to(state.progress, 0, duration)
                            .target(direction*450)
                            .ease(new MyEasing(1,0))
                    )
            );
            self.eyePath = state;
        }

        @Override
        public State<CuthuluEye> actState(GBManager gbManager, CuthuluEye self) {
            // Facing is recomputed every frame because the tangent changes as the eye moves around
            // the circle.
            self.setRotation(CuthuluEye.this.getCenter().rotate90(direction).angleDeg()-90);
            burst.shootBurstFollow(gbManager,self,self.getCenter(),self.getCenter());
            return super.actState(gbManager, self);
        }

        @Override
        public State<CuthuluEye> timerOver(GBManager gbManager, CuthuluEye self) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, CuthuluEye self) {

        }
    }

}
