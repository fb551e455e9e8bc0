/*
 * A boss enemy run by a state machine. Spawning starts an intro that pulls particles toward the
 * boss. The boss then laughs until its health first drops, and after that JUGGLE picks, over and
 * over, one of three move-then-attack patterns whose numbers depend on difficulty. Each pattern
 * computes a target, hands it to a MoveState that sends smoke decoys there and then teleports the
 * boss, and then runs a bite, hand-summoning or ball-shooting attack that ends by returning
 * JUGGLE. The states share the boss's fields: the teeth flag and direction set by the bite drive
 * reflection, the heart is the soulbound anchor for projectiles and hands, and laughTrack is
 * started and stopped by two states. When health is gone and the kill is confirmed, DeathState and
 * LastScream play before isAlive turns false.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.gl.particle.ParticleContainer;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.BigBall;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.FireBomb;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.hazard.HellCooker;
import com.aa.gbjam5.logic.object.hazard.HellGrill;
import com.aa.gbjam5.logic.object.pickup.GenericPickup;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.particle.Particle;
import com.aa.tonigdx.logic.particle.ParticleList;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Particles handed in through addParticle go into this boss's own list, which is advanced in
 * innerAct and drawn under the body in render.
 */
public class SmokeBoss extends BaseThingy implements Boss, HeavyDamage, ParticleContainer {

    /**
     * Created in onSpawn; every nested state below runs on it and may read or write the outer
     * fields.
     */
    private StateMachine<SmokeBoss> fsm;
    /**
     * One shared instance built in onSpawn after the patterns are added; the attack states return
     * it to go back to pattern selection.
     */
    private JuggleState<SmokeBoss> JUGGLE;

    private GBManager gbManager;

    /**
     * Looping laugh held by WaitUntilDamage and HandsAttack; each one stops it and sets it to null
     * in its endState.
     */
    private SoundFXReference laughTrack;

    /**
     * Ensures the kill is confirmed and DeathState entered only once, even though innerAct keeps
     * seeing zero health afterwards.
     */
    private boolean deathSequenceInitiated;

    /**
     * Helper thingy kept at the boss position each act; balls and hands are made soulbound to it,
     * and its health is set to -1 when the death sequence starts.
     */
    private final BaseThingy heart;
    private final ParticleList particles;

    /**
     * Set only when LastScream times out; isAlive returns its negation, so the boss stays in the
     * world through the death states.
     */
    private boolean shouldDespawn;

    private final TeethVisual teethVisual;
    /**
     * True from BiteAttack's start until endTeethyState runs; handleReflection uses the teeth
     * rules only while it is set.
     */
    private boolean pointyTeeth;
    /**
     * Offset along teethDirection, measured from the boss center, where reflected thingies are
     * placed and where handleReflection splits front from behind.
     */
    private final float teethDepth = 8;
    /**
     * Set to the normal of the surface chosen by BiteAttack; onThingyReflect and handleReflection
     * measure along it with dot products.
     */
    private final Vector2 teethDirection = new Vector2();

    /**
     * Each time it elapses in innerAct it is reduced once and three dark particles are spawned.
     */
    private final Timer particleTimer = new Timer(1, false);
    /**
     * Created up front and spawned at the boss center in die; the completion predicate waits until
     * it is no longer alive.
     */
    private final BaseThingy burger;

    private SoundFXReference spawnSFX;

    private HellCooker hellCooker;

    /**
     * Starts not solid for bullets; InitState's endState turns that on. Maximum health is one of
     * three values picked by difficulty.
     */
    public SmokeBoss() {
        super(8, 0);
        burger = GenericPickup.createBurger();
        updateFanta("smoke_boss", 64, 16);
        setZDepth(-4);
        teethVisual = new TeethVisual();
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.BOSS_EXPLODE;
        setTeam(2);
        setMaxHealthFull(GBJamGame.byDifficulty(137, 166, 199));
        setSolidForBullets(false);
        particles = new ParticleList();
        heart = new BaseThingy(0, 0);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        this.gbManager = gbManager;
        gbManager.spawnEntity(teethVisual);
        hellCooker = HellCooker.spawnHellCookerInstance(this.gbManager);

        fsm = new StateMachine<>(this);
        fsm.changeState(this.gbManager, new InitState());

        PatternJuggler pj = new PatternJuggler(this.gbManager.gRand().random);
        // The numbers below feed HandsAttack(delay, hand count, offset) and
        // ShootBallsAttack(amount, angle). Hands go 40→30→20 for the interval, 7→8→11 for the
        // count and 30→35→45 for the offset; balls go 3→5→7 per shot and 80→130→180 for the angle.
        // Every bite passes a shockwave duration of 0.
        if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Normal) {
            pj.addPattern(new BiteAfterMove(0), 1,5,10,0);
            pj.addPattern(new HandsAfterMove(40, 7, 30), 1,5,10,0);
            pj.addPattern(new ShootBallsAfterMove(3, 80), 1,5,10,0);
        } else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Hard) {
            pj.addPattern(new BiteAfterMove(0), 1,5,10,0);
            pj.addPattern(new HandsAfterMove(30, 8, 35), 1,5,10,0);
            pj.addPattern(new ShootBallsAfterMove(5, 130), 1,5,10,0);
        } else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane) {
            pj.addPattern(new BiteAfterMove(0), 0,5,10,0);
            pj.addPattern(new HandsAfterMove(20, 11, 45), 1,5,10,0);
            pj.addPattern(new ShootBallsAfterMove(7, 180), 1,5,10,0);
        }
        JUGGLE = new JuggleState<>(40, pj);

        this.gbManager.getColorDynamizer().setStagePalette(new Integer[]{55, 56, 55, 56});
    }

    @Override
    protected void innerAct(GBManager gbEngine, float deltaTime) {
        this.heart.setX(getX());
        this.heart.setY(getY());
        particles.act(deltaTime);
        super.innerAct(gbEngine, deltaTime);
        if (particleTimer.advanceAndCheckTimer(deltaTime)) {
            particleTimer.reduceTimerOnce();
            for (int i=0; i < 3; i++) {
                Particles.spawnDarkParticle(this, getCenter().add(MathUtils.random(-19, 19), MathUtils.random(-19, 19)));
            }
        }
        fsm.act(gbEngine);
        // super.isAlive is used because this class's own isAlive only reflects shouldDespawn. If
        // confirmBossKill returns false, the check is repeated on the next act.
        if (!super.isAlive()) {
            if (!deathSequenceInitiated && BossMeta.confirmBossKill(gbEngine, this, MusicLibrary.BOSS_3_SMOKER_OUTRO_MUSIC, true)) {
                deathSequenceInitiated = true;
                heart.setHealth(-1);
                fsm.changeState(gbEngine, new DeathState());
                setSolidForBullets(false);
            }
        }
    }

    @Override
    public void render(Batch spriteBatch) {
        // Drawn before super.render so the particles appear behind the body.
        particles.render(spriteBatch);
        super.render(spriteBatch);
    }

    @Override
    public void die(GBManager gbEngine) {
        super.die(gbEngine);
        fsm.endCurrentState(gbEngine);
        if (burger != null) {
            burger.setCenter(this);
            gbEngine.spawnEntity(burger);
        }
        teethVisual.setHealth(-1);
    }

    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    @Override
    public void startBossMusic() {
        BossMeta.changeMusic(MusicLibrary.BOSS_3_SMOKER_INTRO_MUSIC, MusicLibrary.BOSS_3_SMOKER_MUSIC);
    }

    @Override
    public boolean isBossDefeated() {
        return !isAlive();
    }

    @Override
    public BossCompletionPredicate getBossCompletionPredicate() {
        return new BossCompletionPredicate() {
            @Override
            public boolean readyToShowSummaryTable() {
                return !burger.isAlive();
            }
            @Override
            public boolean isStageFullyFinished() {
                return true;
            }
        };
    }

    @Override
    public void addParticle(Particle particle) {
        particles.addParticle(particle);
    }

    @Override
    public boolean onThingyReflect(BaseThingy thingy) {
        super.onThingyReflect(thingy);
        thingy.reflectMe(gbManager, teethDirection.cpy().scl(-1f));
        Vector2 toThingy = thingy.getCenter().sub(getCenter());
        float distance = teethDirection.dot(toThingy);
        Vector2 desiredPosition = thingy.getCenter();
        desiredPosition.mulAdd(teethDirection, -distance + teethDepth);
        thingy.setCenter(desiredPosition);
        return true;
    }

    @Override
    public CollisionType handleReflection(GBManager gbEngine, BaseThingy projectile) {
        if (pointyTeeth) {
            Vector2 toProjectile = projectile.getCenter().sub(getCenter());
            Vector2 projectileSpeed = projectile.getSpeed();
            if (toProjectile.dot(teethDirection) < teethDepth) {
                if (projectile instanceof Bullet) {   // deflect only if we are in front of the surface
                    return CollisionType.IGNORED;
                }
            } else {
                if (!(projectileSpeed.dot(teethDirection) > 0)) {
                    return CollisionType.NORMAL;
                }
                if (projectile instanceof Bullet || projectile instanceof Player) {
                    return CollisionType.REFLECTED;
                }
            }
        }
        return super.handleReflection(gbEngine, projectile);
    }

    @Override
    protected boolean shouldAnimateDuringTimeFreeze() {
        return teethVisual.isActive();
    }

    @Override
    public Timeline approachTween(GBManager gbEngine) {
        return null;
    }

    @Override
    public DialogueData getDialogueData() {
        return null;
    }

    /**
     * A single phase with no successor, approach tween or dialogue.
     */
    @Override
    public int getPhaseCount() {
        return 1;
    }

    @Override
    public BaseThingy getSuccessor() {
        return null;
    }

    /**
     * Overlay for the bite that copies the boss's rotation and center on every act. It is inactive
     * until BiteAttack turns it on and is drawn only in high-contrast palette mode, tinted with
     * the death schema colour.
     */
    class TeethVisual extends Visual implements HeavyDamage {

        public TeethVisual() {
            super("smoke_boss_teeth");
            this.hideInDramaticView = false;
            this.setZDepth(60);
            this.setActive(false);
        }

        /**
         * Overridden with an empty body, so the inherited reaction to a finished animation does
         * not run.
         */
        @Override
        protected void doWhenAnimationFinished() {
        }

        @Override
        public void act(GBManager gbEngine, float deltaTime) {
            super.act(gbEngine, deltaTime);
            setRotation(SmokeBoss.this.getRotation());
            setCenter(SmokeBoss.this.getCenter());
        }

        @Override
        public void render(Batch batch) {
            if (this.isActive() && PaletteShader.shouldRenderHighContrast()) {
                super.render(batch);
            }
        }

        @Override
        public void innerRender(Batch batch) {
            batch.setColor(GBJamGame.colorMaster.deathSchema.col4);
            super.innerRender(batch);
        }
    }

    private class WaitUntilDamage extends State<SmokeBoss> {

        private float startHealth;
        @Override
        public void startState(GBManager gbEngine, SmokeBoss entity) {
            entity.getAnimationSheet().setCurrentAnimation("laugh");
            laughTrack = SoundManager.playWithCallback(SoundLibrary.SMOKER_LAUGHING);
            laughTrack.setLooping(true);
            startHealth = entity.getHealth();
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            if (entity.getHealth() < startHealth) return JUGGLE;
            return null;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
            entity.getAnimationSheet().setCurrentAnimation("default");
            gbEngine.stopAndForgetLongRunningSFX(laughTrack);
            laughTrack = null;
            // The spawn sound from InitState may still be playing, so it is stopped here along
            // with the laugh.
            gbEngine.stopAndForgetLongRunningSFX(spawnSFX);
            spawnSFX = null;
        }
    }

    private class InitState extends TimedState<SmokeBoss> {

        private final Vector2 tempDir = new Vector2();
        private final Timer tickTimer = new Timer(1, false);

        public InitState() {
            super(120);
        }

        @Override
        public void initState(GBManager gbEngine, SmokeBoss entity) {
            entity.setCenter(gbEngine.getCenterOfGameArea());
            entity.getAnimationSheet().setCurrentAnimation("spawn", true);
            spawnSFX = SoundManager.playWithCallback(SoundLibrary.SMOKER_SPAWN);
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            if (tickTimer.advanceAndCheckTimer(gbEngine.deltatime)) {
                tickTimer.reduceTimerOnce();
                // Four particles per timer period, each 20 to 40 units out with a life of 1 to 4.
                for (int i=0; i <4; i++) {
                    float life = MathUtils.random(1f, 4f);
                    float distance = MathUtils.random(20f, 40f);
                    tempDir.setToRandomDirection();
                    // Java evaluates arguments left to right, so the start point is computed with
                    // tempDir before tempDir.scl(-1) flips it to point back toward the center.
                    Particles.spawnPlainParticle(entity, 1,life, getCenter().mulAdd(tempDir, distance),
                            tempDir.scl(-1), 3, 2, 3, 10, 14, Vector2.Zero);
                }
            }
            return super.actState(gbEngine, entity);
        }

        @Override
        public State<SmokeBoss> timerOver(GBManager gbEngine, SmokeBoss entity) {
            return new WaitUntilDamage();
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
            // The boss becomes hittable by bullets only once the intro is over.
            setSolidForBullets(true);
        }
    }

    private class DeathState extends TimedState<SmokeBoss> {

        private Timer tickTimer = new Timer(3, false);

        public DeathState() {
            super(240);
        }

        @Override
        public void initState(GBManager gbEngine, SmokeBoss bigBoss) {
            SoundManager.play(SoundLibrary.SMOKER_PRE_DEATH);
            bigBoss.getAnimationSheet().setCurrentAnimation("defeat", true);
            HellCooker.despawnHellCooker(gbEngine);
            gbEngine.changeEntityDepth(bigBoss, 15);
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss bigBoss) {
            if (tickTimer.advanceAndCheckTimer(gbEngine.deltatime)) {
                tickTimer.reduceTimerOnce();
                // One random direction turned by 120 degrees after each particle gives three
                // evenly spaced directions, each with its own speed from 1 to 3.
                Vector2 tempVec = new Vector2();
                tempVec.setToRandomDirection();
                for (int i = 0; i < 3; i++) {
                    SimpleParticle simpleParticle = Particles.spawnDarkParticle(gbEngine, bigBoss.getCenter());
                    simpleParticle.setRotationFriction(0.9f);
                    float speed = MathUtils.random(1f, 3f);
                    simpleParticle.setSx(tempVec.x * speed);
                    simpleParticle.setSy(tempVec.y * speed);
                    tempVec.rotateDeg(120);
                }
            }
            return super.actState(gbEngine, bigBoss);
        }

        @Override
        public State<SmokeBoss> timerOver(GBManager gbEngine, SmokeBoss entity) {
            return new LastScream();
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
            for (int i=0; i < 4; i++) {
                for (HellGrill grill : hellCooker.getGrillsOfWall(i)) {
                    grill.getAnimationSheet().setCurrentAnimation("sad");
                }
            }
        }
    }

    private class LastScream extends TimedState<SmokeBoss> {

        private Timer tickTimer = new Timer(1, false);

        public LastScream() {
            super(120);
        }

        @Override
        public void initState(GBManager gbEngine, SmokeBoss entity) {
            entity.getAnimationSheet().setCurrentAnimation("death", true);
            SoundManager.play(SoundLibrary.SMOKER_DEATH_SCREAM);
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            gbEngine.getScreenShake().maintainScreenShakeLevel(7);
            if (tickTimer.advanceAndCheckTimer(gbEngine.deltatime)) {
                tickTimer.reduceTimerOnce();
                Vector2 tempVec = new Vector2();
                tempVec.setToRandomDirection();
                for (int i = 0; i < 3; i++) {
                    SimpleParticle simpleParticle = Particles.spawnDarkParticle(gbEngine, entity.getCenter());
                    simpleParticle.setRotationFriction(0.9f);
                    float speed = MathUtils.random(3f, 10f);
                    simpleParticle.setSx(tempVec.x * speed);
                    simpleParticle.setSy(tempVec.y * speed);
                    tempVec.rotateDeg(120);
                }
            }
            return super.actState(gbEngine, entity);
        }

        @Override
        public State<SmokeBoss> timerOver(GBManager gbEngine, SmokeBoss entity) {
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
            // One camera impulse as the scream ends.
            gbEngine.getScreenShake().cameraImpulse(-20);
        }
    }

    private class ShootBallsAttack extends State<SmokeBoss> {

        private final Timer delay = new Timer(30, false);
        private final Timer recovery = new Timer(60, false);
        private final SimpleBurst shadowBalls;

        public ShootBallsAttack(int amount, float angle) {
            SimpleShooting shooting = new SimpleShooting(3, 1, Bullet.BulletType.ENEMY_SMALL, amount, angle) {
                @Override
                public BaseThingy createProjectile(BaseThingy source) {
                    BigBall bigBall = new BigBall();
                    bigBall.setSource(source);
                    bigBall.setSoulbound(heart);
                    return bigBall;
                }
            };
            shadowBalls = new SimpleBurst(1, 12, shooting);
            shadowBalls.addBurstModule(new PlayerAimModule());
            shadowBalls.addBurstModule(new DelayAimingModule(4));
            shadowBalls.addBurstModule(new SinusModule(GBJamGame.byDifficulty(30, 40, 60), 0.6f));
        }

        @Override
        public void startState(GBManager gbEngine, SmokeBoss entity) {
            entity.getAnimationSheet().setCurrentAnimation("shooting_prepare", true);
            SoundManager.play(SoundLibrary.SMOKER_PRE_SHOOTING);
            // The same instance is reused whenever the pattern is picked, so both timers and the
            // burst are reset on each entry.
            delay.resetTimer();
            recovery.resetTimer();
            shadowBalls.reset(gbEngine);
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            if (delay.advanceAndCheckTimer(gbEngine.deltatime)) {
                // The loop animation is set only once, so it is not restarted on every act.
                if (!entity.getAnimationSheet().getCurrentAnimationName().equals("shooting_loop")) {
                    entity.getAnimationSheet().setCurrentAnimation("shooting_loop", true);
                }
                shadowBalls.shootBurstFollow(gbEngine, entity, entity.getCenter(), Vector2.Y);
                if (recovery.advanceAndCheckTimer(gbEngine.deltatime)) {
                    return JUGGLE;
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
            entity.getAnimationSheet().setCurrentAnimation("shooting_end", true);
        }
    }

    private class ActuallyBiteAttack extends TimedState<SmokeBoss> {

        private final Timer damageDelay = new Timer(12, false);
        private final float shockwaveDuration;
        private boolean shockwave;

        public ActuallyBiteAttack(float shockwaveDuration) {
            super(30);
            this.shockwaveDuration = shockwaveDuration;
        }

        @Override
        public void initState(GBManager gbEngine, SmokeBoss entity) {
            SmokeBoss.this.teethVisual.getAnimationSheet().setCurrentAnimation("bite", true);
            SmokeBoss.this.getAnimationSheet().setCurrentAnimation("bite", true);
            // The instance is reused through BiteAttack, so the delay and the one-shot flag are
            // reset on each entry.
            damageDelay.resetTimer();
            shockwave = false;
            SoundManager.play(SoundLibrary.SMOKER_BITE);
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            if (damageDelay.advanceAndCheckTimer(gbEngine.deltatime)) {
                setContactDamage(2);
                if (!shockwave) {
                    gbEngine.getScreenShake().cameraImpulse(-10);
                    if (shockwaveDuration > 0) {
                        FireBomb.spawnFireWave(gbEngine, entity, entity.getCenter(), entity, 2f, shockwaveDuration);
                        FireBomb.spawnFireWave(gbEngine, entity, entity.getCenter(), entity, -2f, shockwaveDuration);
                        gbEngine.getScreenShake().shakeScreen(3);
                    }
                }
                shockwave = true;
            }
            // The pointyTeeth guard makes this run once. Later acts past the delay set damage 2
            // again, which endState clears by calling endTeethyState.
            if (entity.getAnimationSheet().getFrameIndex() >= 2 && pointyTeeth) {
                endTeethyState();
            }
            return super.actState(gbEngine, entity);
        }

        @Override
        public State<SmokeBoss> timerOver(GBManager gbEngine, SmokeBoss entity) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
            endTeethyState();
            SmokeBoss.this.getAnimationSheet().setCurrentAnimation("bite_end", true);
        }

        /**
         * Turns off contact damage, the teeth reflection rules and the overlay.
         */
        void endTeethyState() {
            setContactDamage(0);
            pointyTeeth = false;
            SmokeBoss.this.teethVisual.setActive(false);
        }
    }

    private class BiteAttack extends TimedState<SmokeBoss> {

        private final ActuallyBiteAttack actuallyBite;

        public BiteAttack(float shockwaveDuration) {
            super(80);
            actuallyBite = new ActuallyBiteAttack(shockwaveDuration);
        }

        @Override
        public void initState(GBManager gbEngine, SmokeBoss entity) {
            teethVisual.setActive(true);
            teethVisual.getAnimationSheet().setCurrentAnimation("bite_prepare", true);
            entity.getAnimationSheet().setCurrentAnimation("bite_prepare", true);
            MapSurface surface = closestSurface(gbEngine);
            Vector2 surfaceNormal = surface.getSurfaceNormal(getCenter());
            // The normal is taken at the boss's own center. Subtracting 90 means a normal of (0,1)
            // at 90 degrees gives rotation 0, and (1,0) at 0 degrees gives -90.
            entity.setRotation(surfaceNormal.angleDeg()-90);
            SoundManager.play(SoundLibrary.SMOKER_PRE_BITE);
            pointyTeeth = true;
            teethDirection.set(surfaceNormal);
            HellCooker.endAllPermanentFires();
            hellCooker.activateGrillsAlongWall(surface, 0, true);
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            // After the one-shot prepare animation ends, both sprites switch to the looping
            // version.
            if (SmokeBoss.this.getAnimationSheet().isAnimationFinished()) {
                SmokeBoss.this.teethVisual.getAnimationSheet().setCurrentAnimation("bite_prepare_loop");
                SmokeBoss.this.getAnimationSheet().setCurrentAnimation("bite_prepare_loop");
            }
            return super.actState(gbEngine, entity);
        }

        @Override
        public State<SmokeBoss> timerOver(GBManager gbEngine, SmokeBoss entity) {
            return actuallyBite;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
        }
    }

    private class MoveState extends State<SmokeBoss> {

        private final Array<SmokeDecoy> decoys = new Array<>();
        private final Vector2 target = new Vector2();
        private final Vector2 delta = new Vector2();
        private final State<SmokeBoss> next;
        /**
         * Only BiteAfterMove sets this, so the boss lands on the exact target instead of wherever
         * the lead decoy stopped.
         */
        private boolean exact;

        public MoveState(State<SmokeBoss> next) {
            this.next = next;
            for (int i = 0; i < 3; i++) {
                SmokeDecoy decoy = new SmokeDecoy(SmokeBoss.this, 4f);
                decoy.setSideStep(i);
                decoys.add(decoy);
            }
        }

        public void setExact(boolean exact) {
            this.exact = exact;
        }

        private void setTarget(Vector2 target) {
            this.target.set(target);
        }

        @Override
        public void startState(GBManager gbEngine, SmokeBoss entity) {
            SmokeBoss.this.setSolidForBullets(false);
            getAnimationSheet().setCurrentAnimation("cloud", true);
            SoundManager.play(SoundLibrary.SMOKER_MOVE);
            // delta is used only as scratch space for the boss center, which each decoy starts
            // from with a ±3 random jitter.
            entity.getCenterReuse(delta);
            for (SmokeDecoy decoy : decoys) {
                decoy.setCenter(delta);
                decoy.setTarget(target);
                decoy.addPosition(gbEngine.gRand().random(-3,3), gbEngine.gRand().random(-3, 3));
                gbEngine.spawnEntity(decoy);
            }
            decoys.first().setTarget(target);
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            SmokeDecoy decoy = decoys.first();
            // Only the first decoy is checked, with 3 passed to targetReached; the other two only
            // affect looks.
            if (decoy.targetReached(3)) {
                if (exact) {
                    entity.setCenter(target);
                } else {
                    entity.setCenter(decoy.getCenter());
                }
                return next;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
            SmokeBoss.this.setSolidForBullets(true);
            for (SmokeDecoy decoy : decoys) {
                gbEngine.killEntity(decoy, false);
            }
        }
    }

    private class HandsAfterMove extends State<SmokeBoss> {

        private final HandsAttack handsAttack;
        private final MoveState moveState;

        public HandsAfterMove(float attackInterval, int maxHands, float deviation) {
            handsAttack = new HandsAttack(attackInterval, maxHands, deviation);
            moveState = new MoveState(handsAttack);
        }

        @Override
        public void startState(GBManager gbEngine, SmokeBoss entity) {
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            Vector2 target = gbEngine.getCenterOfGameArea().add(
                    gbEngine.gRand().random(-30, 30),
                    gbEngine.gRand().random(-30, 30));
            moveState.setTarget(target);
            return moveState;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
        }
    }

    private class BiteAfterMove extends State<SmokeBoss> {

        private final BiteAttack biteAttack;
        private final float biteAttackSurfaceDistance = 13f;
        private final MoveState moveState;

        public BiteAfterMove(float shockwaveDuration) {
            biteAttack = new BiteAttack(shockwaveDuration);
            moveState = new MoveState(biteAttack);
        }

        @Override
        public void startState(GBManager gbEngine, SmokeBoss entity) {
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            Vector2 target = new Vector2();
            Player player = gbEngine.findPlayer();
            if (player != null) {
                target.set(player.dashImpactLocation(gbEngine));
                target.mulAdd(player.getPotentialSurfaceNormal(gbEngine), biteAttackSurfaceDistance);
            } else {
                closestSurface(gbEngine).positionOnSurface(
                        entity.getCenterReuse(target), 3f);
            }
            moveState.setTarget(target);
            moveState.setExact(true);
            return moveState;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
        }
    }

    private class ShootBallsAfterMove extends State<SmokeBoss> {

        private final ShootBallsAttack ballsAttack;
        private final MoveState moveState;

        public ShootBallsAfterMove(int amount, float angle) {
            ballsAttack = new ShootBallsAttack(amount, angle);
            moveState = new MoveState(ballsAttack);
        }

        @Override
        public void startState(GBManager gbEngine, SmokeBoss entity) {
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            Vector2 target = gbEngine.getCenterOfGameArea().add(
                    gbEngine.gRand().random(-50, 50),
                    gbEngine.gRand().random(-50, 50));
            Player player = gbEngine.findPlayer();
            if (player != null) {
                target.set(player.dashImpactLocation(gbEngine)).scl(-1);
            }
            keepPointInside(gbEngine, target, 16f);
            moveState.setTarget(target);
            return moveState;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
        }
    }

    private class HandsAttack extends State<SmokeBoss> {

        private final Timer timer;
        private final int maxAttacks;
        private final float randomOffset;

        private int attacks;
        private final Vector2 tempPos = new Vector2();

        public HandsAttack(float delay, int attacks, float randomOffset) {
            this.timer = new Timer(delay, true);
            this.maxAttacks = attacks;
            this.randomOffset = randomOffset;
        }

        @Override
        public void startState(GBManager gbEngine, SmokeBoss entity) {
            getAnimationSheet().setCurrentAnimation("laugh");
            laughTrack = SoundManager.playWithCallback(SoundLibrary.SMOKER_LAUGHING);
            laughTrack.setLooping(true);
            attacks = 0;
            // On Hard and above, half a side is covered by the hell cooker.
            if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
                hellCooker.coverHalfSide();
            }
        }

        private void spawnHand(GBManager gbEngine, Vector2 target) {
            // Each hand spawns a dark particle near its closest surface point every time its own
            // timer elapses.
            Melee hand = new Melee(SmokeBoss.this, "smoke_hands", 70, 42, 1, 11) {
                private Timer tickTimer = new Timer(1, true);
                @Override
                public void innerAct(GBManager gbEngine, float deltaTime) {
                    super.innerAct(gbEngine, deltaTime);
                    if (tickTimer.advanceAndCheckTimer(deltaTime)) {
                        tickTimer.reduceTimerOnce();
                        Vector2 surfacePoint = closestSurfacePoint(gbEngine);
                        Particles.spawnDarkParticle(SmokeBoss.this,
                                surfacePoint.add(MathUtils.random(-5,5), MathUtils.random(-5,5)));

                    }
                }
            };
            hand.setSoulbound(heart);
            // The center is set before keepInside and alignToClosestSurface, so both act on the
            // target position. The hand starts dormant for 60.
            hand.setCenter(target);
            hand.setDormant(60);
            hand.setEndingAnimation("end");
            hand.keepInside(gbEngine);
            hand.alignToClosestSurface(gbEngine);
            gbEngine.spawnEntity(hand);
            SoundManager.play(SoundLibrary.SMOKER_HANDS);
        }

        @Override
        public State<SmokeBoss> actState(GBManager gbEngine, SmokeBoss entity) {
            if (timer.advanceAndCheckTimer(gbEngine.deltatime)) {
                timer.resetTimer();
                // This local copies the field under the same name.
                float randomOffset = this.randomOffset;
                Entity player = gbEngine.findPlayer();
                // With no player, tempPos keeps its last value, which is (0,0) before any hand has
                // been placed.
                if (player != null) {
                    player.getCenterReuse(tempPos).
                            add(gbEngine.gRand().random(-randomOffset, randomOffset),
                            gbEngine.gRand().random(-randomOffset, randomOffset));
                }
                spawnHand(gbEngine, tempPos);
                attacks++;
            }
            if (attacks > maxAttacks) return JUGGLE;
            return null;
        }

        @Override
        public void endState(GBManager gbEngine, SmokeBoss entity) {
            // Stops the laugh begun in startState.
            gbEngine.stopAndForgetLongRunningSFX(laughTrack);
            laughTrack = null;
        }
    }
}
