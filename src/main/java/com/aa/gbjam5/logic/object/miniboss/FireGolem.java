/*
 * Runs a fire-golem miniboss that first plays a spawn animation pinned to the first world-bound
 * surface, then hands control to a state machine whose patterns are chosen by a PatternJuggler
 * wrapped in the JUGGLE state. Each tick, innerAct slides the golem along its surface with
 * decaying speed, leaves refreshed floor fires behind it and handles landings after jumps. The
 * inner pattern states (jump, throw, slam, meditation, enrage, die) all return JUGGLE when done,
 * so JUGGLE must be built in onSpawn before any of them run. Below half health the golem enrages
 * once and spawns shield generators; at zero health DieState plays out before isAlive reports
 * false.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.gl.particle.CustomParticleEffect;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.ShotState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.map.NoSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.FireBomb;
import com.aa.gbjam5.logic.object.attack.FireBullet;
import com.aa.gbjam5.logic.object.attack.FireWave;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.enemy.Demon;
import com.aa.gbjam5.logic.object.enemy.FireShieldGenerator;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.logic.pattern.PatternDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class FireGolem extends SurfaceWalker {

    /**
     * Applied only once the spawn animation finishes; the constructor sets contact damage to 0 so
     * the golem cannot hurt anyone while emerging.
     */
    private final float contactDamage = 2;
    /**
     * Slide distance between trail fires; the counter keeps the remainder, e.g. counter 8 plus a
     * 3-unit step gives 11 > 9, so a fire spawns and the counter drops to 2.
     */
    private final float fireTrailDist = 9;
    private float fireTrailCounter = 0;
    private CustomParticleEffect pe;
    /**
     * Signed speed along the surface, positive meaning left; it is seeded on landing from the
     * velocity component along the surface and decays through slideFriction.
     */
    private float slideSpeed = 0;
    /**
     * Below this absolute slide speed the golem counts as stationary; three times it (0.375) is
     * the threshold between the fast and slow slide animations.
     */
    private final float stiction = 0.125f;
    /**
     * Divides slideSpeed by (1 + 0.0666 * deltatime) each tick, so at deltatime 1 a speed of 3
     * becomes about 2.81.
     */
    private final float slideFriction = 0.0666f;
    /**
     * Fires whose duration is reset every tick; clearing the list on each new trail fire lets
     * older ones expire, so only the latest trail fire, or the two landing fires, persist under
     * the golem.
     */
    private final Array<Melee> floorFires = new Array<>(2);

    /**
     * Makes the switch to DieState happen once and stops SlamPattern from adding generators during
     * death.
     */
    private boolean deathSequenceInitiated;
    /**
     * Returned by isAlive, so the entity keeps existing at zero health until DieState's timer sets
     * this.
     */
    private boolean shouldDespawn;
    /**
     * Health fraction below which the JUGGLE state triggers the enrage.
     */
    private float secondPhaseThreshold = 0.5f;
    private boolean spawning;
    private boolean raging;
    private int maxShieldGenerators = 0;
    /**
     * Live generators only; innerAct removes dead ones every tick so the size reflects the current
     * count for SlamPattern's cap.
     */
    private Array<FireShieldGenerator> shieldGenerators = new Array<>();

    private StateMachine<FireGolem> fsm;

    public FireGolem() {
        super(8, 4, false);
        updateFanta("firegolem", 32, 6);
        setZDepth(60);
        hurtSound = SoundLibrary.ENEMY_HIT;

        canShowHealthbar = false;

        // Maximum health of 86, 120 or 150, picked by difficulty.
        setMaxHealthFull(GBJamGame.byDifficulty(86, 120, 150));
        setContactDamage(0);
        stunAble = false;
        setTeam(2);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);

        PatternJuggler<FireGolem> juggler = new PatternJuggler<>(gbManager.gRand().random);
        if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane) {
            juggler.addPattern(PatternDefinition.strongPeriodicalAttack(new MeditationPattern(180,6,3),8));
            juggler.addPattern(new JumpPattern(32), 0, 10, 3);
        } else {
            juggler.addPattern(PatternDefinition.strongPeriodicalAttack(new MeditationPattern(180,12,3),8));
            juggler.addPattern(new JumpPattern(32), 1, 10, 3);
        }
        juggler.addPattern(new SlamPattern(60), 1, 10, 10);
        juggler.addPattern(new ThrowPattern(2, 90, 4), 1, 10, 3);

        // Sliding dust effect; allowCompletion lets its emitters run out until JumpPattern starts
        // one on landing.
        pe = new CustomParticleEffect();
        pe.load(Gdx.files.internal("gfx/particlefx/sliding.txt"), TextureManager.getInstance().getTextureAtlases().get(0), "objects/");
        pe.allowCompletion();

        spawning = true;
        SoundManager.play(SoundLibrary.GOLEM_SPAWN);

        fsm = new StateMachine<>(this);
        // JUGGLE checks health when its timer ends, e.g. 59 of 120 health gives 0.49 < 0.5 and
        // switches to EnrageState; EnrageState sets raging, so this happens only once.
        JUGGLE = new JuggleState<FireGolem>(GBJamGame.byDifficulty(10,8,6), juggler) {
            @Override
            public State<FireGolem> timerOver(GBManager gbManager, FireGolem owner) {
                float f = owner.getHealth() / owner.getMaxHealth();
                if (f < secondPhaseThreshold && !raging) {
                    return new EnrageState();
                } else {
                    return super.timerOver(gbManager, owner);
                }
            }
        };

        // The fight opens with an idle state wrapping a meditation pattern.
        fsm.changeState(gbManager,new IdleState<>(1,new MeditationPattern(180, 12, 3)));
    }

    @Override
    public void render(Batch batch) {
        // Drawn before the golem so the dust appears behind the sprite.
        pe.draw(batch);
        super.render(batch);
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltatime) {
        // Scales deltatime by 1/60 for the libGDX particle effect, which is updated in seconds,
        // treating deltatime as 60ths of a second.
        pe.update(deltatime / 60);
        super.innerAct(gbManager, deltatime);
        // Pruned before the state machine runs so slam and enrage logic see only living
        // generators.
        for (Iterator<FireShieldGenerator> iterator = shieldGenerators.iterator(); iterator.hasNext(); ) {
            FireShieldGenerator next = iterator.next();
            if (!next.isAlive()) {
                iterator.remove();
            }
        }
        // The state machine only runs after the spawn animation; until then the else branch holds
        // the golem in place.
        if (!spawning) {
            fsm.act(gbManager);
            if (isOnSurface()) {
                if (!isStationary()) {
                    // Drops to the slow slide animation once the absolute slide speed falls to
                    // 0.375 or below.
                    if (getAnimationSheet().getCurrentAnimationName().equals("slide")
                        && !isSlidingFast()) {
                        getAnimationSheet().setCurrentAnimation("slide_slow");
                    }
                    setFlipX(isSlidingLeft());
                    moveAlongSurface(slideSpeed * deltatime);
                    fireTrailCounter += Math.abs(slideSpeed * deltatime);
                    // Uses the absolute distance so sliding in either direction leaves a trail.
                    if (fireTrailCounter > fireTrailDist) {
                        fireTrailCounter -= fireTrailDist;
                        // Replaces any landing fires too, so they stop being refreshed and burn
                        // out.
                        floorFires.clear();
                        floorFires.add(spawnFire(gbManager, 0));
                    }
                } else if (getAnimationSheet().getCurrentAnimationName().equals("slide_slow") || getAnimationSheet().getCurrentAnimationName().equals("slide")) {
                    getAnimationSheet().setCurrentAnimation("default");
                }
                slideSpeed *= 1 / (1 + slideFriction * deltatime);
                // A border contact while already on a surface damps the slide to half and stops
                // free movement.
                if (checkAttachingToBorders(gbManager, true)) {
                    Particles.spawnLandingDust(gbManager, this);
                    setSpeed(Vector2.Zero);
                    gbManager.getScreenShake().shakeScreen(3);
                    slideSpeed *= 1 / 2f;
                }
            } else {
                // In the air, rotation follows the angle of the golem's center measured from the
                // origin, plus 90 degrees.
                getCenterReuse(tempCenter);
                setRotation(tempCenter.angleDeg() + 180 - 90);
                if (checkAttachingToBorders(gbManager, true)) {
                    // On touching down, the velocity component along the surface becomes the slide
                    // speed, and the slide animation starts.
                    slideSpeed = getSpeed().dot(getSurfacePerpendicular());
                    getAnimationSheet().setCurrentAnimation("slide");
                    gbManager.getScreenShake().shakeScreen(3);
                    SoundManager.play(SoundLibrary.GOLEM_IMPACT);
                }
            }
            // Resetting the duration each tick keeps the listed fires burning for as long as they
            // stay listed.
            for (Melee floorFire : floorFires) {
                floorFire.resetDuration();
            }

            // Uses super.isAlive because the override only reports the despawn flag; the flag
            // makes the DieState switch happen once.
            if (!deathSequenceInitiated && !super.isAlive()) {
                deathSequenceInitiated = true;
                fsm.changeState(gbManager, new DieState());
            }
        } else {
            setSpeed(Vector2.Zero);
            // Keeps the golem attached to the first surface of the world bounds while the spawn
            // animation plays.
            attachToSurface(gbManager, (MapSurface) gbManager.getWorldBounds().getSurfaces().get(0));
            getAnimationSheet().setCurrentAnimation("spawn");
            if (getAnimationSheet().isAnimationFinished()) {
                spawning = false;
                setContactDamage(contactDamage);
            }
        }
    }

    @Override
    public boolean isAlive() {
        // Ties removal to DieState finishing rather than to health reaching zero.
        return !shouldDespawn;
    }

    @Override
    public boolean isDamageAble() {
        // The golem cannot take damage while spawning.
        return super.isDamageAble() && !spawning;
    }

    private boolean isSlidingLeft() {
        // Positive slide speed counts as left; the fire trail and the landing emitter choice use
        // this sign.
        return slideSpeed > 0;
    }

    private boolean isStationary() {
        return Math.abs(slideSpeed) < stiction;
    }

    private boolean isSlidingFast() {
        return Math.abs(slideSpeed) > 3 * stiction;
    }

    private Melee spawnFire(GBManager gbManager, float offset) {
        Vector2 normal = getSurfaceNormal();
        Vector2 perp = getSurfacePerpendicular();
        // Places the fire at the surface contact point (the center moved one radius against the
        // normal), shifted by offset along the surface.
        return FireBullet.spawnFire(gbManager, this, getCenterReuse(tempCenter).mulAdd(normal, -getRadius()).mulAdd(perp, offset), 240, this);
    }

    @Override
    public void damage(GBManager gbManager, BaseThingy source, float amount) {
        // Any positive hit sets the static flag shared by every MeditationPattern instance, which
        // ends the current meditation early.
        super.damage(gbManager, source, amount);
        if (amount > 0) {
            MeditationPattern.damaged = true;
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Ends the current state first so its endState runs before the defeat event is sent.
        fsm.endCurrentState(gbManager);

        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
    }

    /**
     * Lasts 180 ticks, emits a fire particle every tick, and then lets the golem despawn; its
     * endState spawns the large explosion.
     */
    private class DieState extends TimedState<FireGolem> {
        private Timer tickTimer = new Timer(1, false);
        public DieState() {
            super(180);
        }

        @Override
        public void initState(GBManager gbManager, FireGolem owner) {
            owner.getAnimationSheet().setCurrentAnimationFollowupLoop("die", null);
            SoundManager.play(SoundLibrary.GOLEM_PRE_DEATH);
        }

        @Override
        public State<FireGolem> actState(GBManager gbManager, FireGolem owner) {
            if (tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                // reduceTimerOnce keeps the overshoot rather than resetting, so particle emission
                // stays tied to elapsed time.
                tickTimer.reduceTimerOnce();
                Particles.spawnSimpleAnimatedParticle(gbManager, owner.getCenterReuse(tempCenter),"fire", "default", MathUtils.random(360))
                        .setSpeedWithAngleOffset(owner.getSurfaceNormal(), MathUtils.random(-90, 90));
            }
            return super.actState(gbManager, owner);
        }

        @Override
        public State<FireGolem> timerOver(GBManager gbManager, FireGolem owner) {
            owner.shouldDespawn = true;
            // Setting shouldDespawn makes isAlive false, which removes the golem.
            return null;
        }

        @Override
        public void endState(GBManager gbManager, FireGolem owner) {
            Visual v = new Visual("bot_explosion", "only_large");
            v.setCenter(owner);
            v.setRotation(owner.getRotation());
            gbManager.spawnEntity(v);
            SoundManager.play(SoundLibrary.GOLEM_DEATH);
        }
    }

    /**
     * Telegraphs a jump with an arrow toward the player, leaps when the timer ends, and on landing
     * splashes fire bullets and starts sliding; it returns to JUGGLE only once the timer is
     * finished and the golem is on a surface and stationary.
     */
    class JumpPattern extends TimedState<FireGolem> {
        private final float jumpForce = 4;
        private final float jumpInaccuracy = 1;
        public JumpPattern(float duration) {
            super(duration);
        }

        private final Vector2 jumpAim = new Vector2();
        private final Vector2 tempPosition = new Vector2();
        private final Vector2 tempVelocity = new Vector2();
        private final Vector2 tempGrav = new Vector2();
        private boolean jumped;
        private boolean splashed;

        @Override
        public void initState(GBManager gbManager, FireGolem owner) {
            owner.getAnimationSheet().setCurrentAnimationFollowupLoop("prepare_jump", null);
            SoundManager.play(SoundLibrary.GOLEM_PRE_JUMP);
            jumped = false;
            splashed = false;
            // Without a player jumpAim keeps its previous direction.
            owner.getPlayerDelta(gbManager, jumpAim);
            jumpAim.nor();
            SimpleParticle arrow = Particles.spawnSimpleAnimatedParticle(gbManager, owner.getCenterReuse(tempCenter).mulAdd(jumpAim, 6), "firegolem", "arrow", getRotation());
            // The arrow lasts exactly as long as the preparation time.
            arrow.setTime(getTimer().getDuration());
            arrow.setRotation(jumpAim.angleDeg() - 45);
        }

        @Override
        public State<FireGolem> timerOver(GBManager gbManager, FireGolem owner) {
            if (!jumped) {
                jumped = true;
                for (AnimatedParticle particle : Particles.dashStartParticle(gbManager, getCenterReuse(tempCenter), getSurfaceNormal().angleDeg() - 90, false)) {
                    particle.getAnimationSheet().setCurrentAnimation("dark");
                }
                SoundManager.play(SoundLibrary.GOLEM_JUMP);
                owner.getAnimationSheet().setCurrentAnimation("jump");
                // Rotates the aim by up to 1 degree either way and sets the speed to 4; detaching
                // from the surface sends innerAct into its airborne branch.
                owner.setSpeed(jumpAim.rotateDeg(gbManager.gRand().random(-jumpInaccuracy, jumpInaccuracy)).setLength(jumpForce));
                owner.attachToSurface(gbManager, NoSurface.NO_SURFACE);
            }
            return null;
        }

        @Override
        public State<FireGolem> actState(GBManager gbManager, FireGolem owner) {
            super.actState(gbManager, owner);
            // splashed makes the landing burst fire once per jump.
            if (jumped && !splashed && isOnSurface()) {
                splashed = true;
                // Sliding left starts the emitter named SlideR, and otherwise SlideL.
                if (isSlidingLeft()) {
                    pe.findEmitter("SlideR").start();
                } else {
                    pe.findEmitter("SlideL").start();
                }
                Vector2 normal = getSurfaceNormal();
                Vector2 pos = owner.getCenterReuse(tempPosition);
                Vector2 speed = tempVelocity.set(normal).scl(3);
                // Bullets fall back toward the surface with gravity of 0.125 against the normal.
                Vector2 gb = tempGrav.set(normal).scl(-0.125f);
                // The same speed vector is rotated and scaled in each iteration, so the random
                // deviations add up across the five bullets.
                for (int i = 0; i < 5; i++) {
                    speed.rotateDeg(gbManager.gRand().random(-10f, 10f));
                    speed.scl(gbManager.gRand().random(0.95f, 1.05f));
                    Demon.shootFireBullet(gbManager, owner,
                            pos, speed, gb)
                                .setSoulbound(owner);
                }
            }
            // The dust effect follows the contact point and is aligned along the surface every
            // tick.
            Vector2 surfaceContactPoint = owner.getSurfaceContactPoint();
            pe.setPosition(surfaceContactPoint.x, surfaceContactPoint.y);
            pe.setAngleOfEmitters(owner.getSurfaceNormal().angleDeg() - 90);
            // Waits for the slide to decay below stiction, so a fast landing extends the pattern
            // past its timer.
            if (isTimerFinished() && owner.isOnSurface() && owner.isStationary()) {
                return JUGGLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, FireGolem owner) {
            Particles.spawnLandingDust(gbManager, owner);
            owner.getAnimationSheet().setCurrentAnimation("default");
            // Two fires at offsets of 2 either side of the landing point; the next trail fire
            // clears them from the refresh list.
            floorFires.add(spawnFire(gbManager, -2));
            floorFires.add(spawnFire(gbManager, 2));
            owner.setSpeed(Vector2.Zero);
            pe.allowCompletion();
        }
    }

    /**
     * Fires a number of fire bombs at the given rate; a targeting marker eases toward the player
     * until 10 ticks before each shot, when tracking stops and a shine flashes above the golem.
     */
    class ThrowPattern extends ShotState<FireGolem> {
        private boolean follow;
        private final Vector2 aim = new Vector2();
        private final Vector2 tempDir = new Vector2();
        /**
         * Stored because the firerate callback receives no manager.
         */
        private GBManager gbManager;
        private Visual visual;
        private final float bulletSpeed;

        public ThrowPattern(int amount, float rate, float bulletSpeed) {
            super(amount, rate, false);
            this.bulletSpeed = bulletSpeed;
            getFirerate().setEventBeforeFinishing(10, new TimerCallback() {
                @Override
                public void execute(float overshoot) {
                    follow = false;
                    Entity shine = new Visual("shine");
                    shine.setZDepth(61);
                    shine.setCenter(getCenterReuse(tempCenter).mulAdd(getSurfaceNormal(), 6));
                    gbManager.spawnEntity(shine);
                }
            });
        }

        @Override
        public void startState(GBManager gbManager, FireGolem owner) {
            super.startState(gbManager, owner);
            this.gbManager = gbManager;
            owner.getAnimationSheet().setCurrentAnimationFollowupLoop("aim", null);
            startAim(gbManager, owner, aim);
        }

        @Override
        public State<FireGolem> actState(GBManager gbManager, FireGolem owner) {
            Entity playerPos = gbManager.findPlayer();
            if (playerPos != null && follow) {
                Vector2 playerCenter = playerPos.getCenterReuse(tempDir);
                Vector2 delta = playerCenter.sub(aim);
                // Moves the aim a deltatime-scaled fraction of the way toward the player each
                // tick.
                float v = FancyMath.relativeLerpWithDeltaTime(0.05f, gbManager.deltatime);
                aim.add(delta.scl(v));
                Vector2 dir = tempDir.set(aim).sub(owner.getCenterReuse(tempCenter));
                // Faces the golem toward the aim using the sign of its component along the
                // surface.
                owner.setFlipX(getSurfacePerpendicular().dot(dir) > 0);
                visual.setCenter(aim);
            }
            // When the throw animation ends, the golem goes back to aiming and a fresh marker is
            // placed at the player.
            if (owner.getAnimationSheet().isAnimationFinished() && !owner.getAnimationSheet().getCurrentAnimationName().equals("aim")) {
                owner.getAnimationSheet().setCurrentAnimation("aim",true);
                startAim(gbManager, owner, aim);
            }
            return super.actState(gbManager, owner);
        }

        private void startAim(GBManager gbManager, FireGolem owner, Vector2 aim) {
            // Without a player the aim stays where it was.
            Vector2 aimPos = getPlayerPos(gbManager, aim);
            Vector2 dir = tempDir.set(aimPos).sub(owner.getCenterReuse(tempCenter));
            owner.setFlipX(getSurfacePerpendicular().dot(dir) > 0);
            follow = true;
            if (visual != null) {
                // Health -1 retires the previous marker before its replacement spawns.
                visual.setHealth(-1);
            }
            visual = new Visual("targeting");
            visual.setLoopAnim("loop");
            visual.setCenter(aimPos);
            gbManager.spawnEntity(visual);
            SoundManager.play(SoundLibrary.GOLEM_AIM);
        }

        @Override
        public void shootBullet(GBManager gbManager, FireGolem owner) {
            // Note that sub and nor change aim itself; startAim rewrites it before the next shot.
            Vector2 bulletVelocity = aim.sub(owner.getCenterReuse(tempCenter)).nor().scl(bulletSpeed);
            owner.getAnimationSheet().setCurrentAnimation("throw", true);
            BaseThingy bullet = FireGolem.shootFireBomb(gbManager, owner, owner.getCenterReuse(tempCenter), bulletVelocity, Vector2.Zero);
            // The bomb is soulbound to the golem, and the marker is then soulbound to the bomb.
            bullet.setSoulbound(owner);
            follow = false;
            if (visual != null) {
                visual.getAnimationSheet().setCurrentAnimation("acquired", true);
                visual.setLoopAnim("acquired");
                visual.setSoulbound(bullet);
            }
        }

        @Override
        public State<FireGolem> finishedShooting(GBManager gbManager, FireGolem owner) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, FireGolem owner) {
            // Only markers not bound to a thrown bomb are removed here; bound ones follow their
            // bomb.
            if (visual != null && visual.getSoulbound() == null) {
                visual.setHealth(-1);
            }
        }
    }

    /**
     * Slams toward the player's side of the surface, sending a fire wave along it; while raging it
     * may also drop a shield generator where the wave ended.
     */
    class SlamPattern extends TimedState<FireGolem> {
        private boolean dir;
        private FireWave fireWave;
        private boolean slammed;
        private final float waveSpeed = 3;
        private final float waveDuration = 30;
        /**
         * The wave leaves 41 ticks into the slam, once only per pattern because of slammed.
         */
        private final Timer slamPoint = new Timer(11 + 30, false);
        public SlamPattern(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, FireGolem owner) {
            owner.getAnimationSheet().setCurrentAnimationFollowupLoop("slam", null);
            SoundManager.play(SoundLibrary.GOLEM_PRE_SLAM);
            slamPoint.resetTimer();
            Entity player = gbManager.findPlayer();
            if (player != null) {
                // true means the player lies on the positive side along the surface; with no
                // player the side is random.
                dir = player.getCenter().sub(owner.getCenterReuse(tempCenter)).dot(getSurfacePerpendicular()) > 0;
            } else {
                dir = gbManager.gRand().randomBoolean();
            }
            slammed = false;
        }

        @Override
        public State<FireGolem> timerOver(GBManager gbManager, FireGolem owner) {
            return JUGGLE;
        }

        @Override
        public State<FireGolem> actState(GBManager gbManager, FireGolem owner) {
            owner.setFlipX(dir);
            if (slamPoint.advanceAndCheckTimer(gbManager.deltatime) && !slammed) {
                slammed = true;
                SoundManager.play(SoundLibrary.GOLEM_SLAM);
                // Wave speed 3 with the sign taken from dir, lasting 30 ticks, starting from the
                // contact point.
                fireWave = FireBomb.spawnFireWave(gbManager, owner, owner.getSurfaceContactPoint(), owner, dir ? waveSpeed : -waveSpeed,waveDuration);
                gbManager.getScreenShake().shakeScreen(4);
            }
            return super.actState(gbManager, owner);
        }

        @Override
        public void endState(GBManager gbManager, FireGolem owner) {
            owner.getAnimationSheet().setCurrentAnimation("default");
            if (!deathSequenceInitiated && fireWave != null && raging) {
                // Adds at most one generator per slam and only while the live count is below
                // maxShieldGenerators.
                if (shieldGenerators.size < maxShieldGenerators) {
                    FireShieldGenerator e = new FireShieldGenerator();
                    e.setCenter(fireWave);
                    gbManager.spawnEntity(e);
                    shieldGenerators.add(e);
                }

            }
        }
    }

    /**
     * Heals 1 health per interval, with the interval shrinking as speedup grows by 0.5 per heal up
     * to healInterval minus maxSpeedup. With 12 and 3 the waits run 12, 11.5, 11 and on down to 3,
     * so maxSpeedup is the shortest wait.
     */
    private static class MeditationPattern extends TimedState<FireGolem> {
        /**
         * Static, so it is shared by every meditation instance; it is cleared on entering a
         * meditation and set by FireGolem.damage.
         */
        static boolean damaged;
        float speedup;
        float speedupRate = 0.5f;
        Timer healRate;
        float maxSpeedup;

        public MeditationPattern(float duration,float healInterval, float maxSpeedup) {
            super(duration);
            healRate = new Timer(healInterval, true);
            this.maxSpeedup = maxSpeedup;
        }

        @Override
        public void initState(GBManager gbManager, FireGolem owner) {
            damaged = false;
            speedup = 0;
            owner.getAnimationSheet().setCurrentAnimationFollowupLoop("pray", "pray_loop");
            SoundManager.play(SoundLibrary.GOLEM_MEDIDATE);
        }

        @Override
        public State<FireGolem> actState(GBManager gbManager, FireGolem owner) {
            // The base timer is advanced first so the normal timeout still applies when no damage
            // occurs.
            State<FireGolem> actState = super.actState(gbManager, owner);
            if (healRate.advanceAndCheckTimer(gbManager.deltatime)) {
                healRate.resetTimer();
                // Pre-advancing the reset timer by speedup shortens the next wait by that amount.
                healRate.advanceTimer(speedup);
                Particles.spawnHealIndicatorForEnemy(gbManager, owner, 2);
                SoundManager.play(SoundLibrary.GOLEM_HEAL);
                owner.heal(1);
                speedup = Math.min(speedup + speedupRate, healRate.getDuration()-maxSpeedup);
            }
            if (damaged) {
                // Being hit ends the meditation at once, through the same rage transition as a
                // timeout.
                return timerOver(gbManager, owner);
            }
            return actState;
        }

        @Override
        public State<FireGolem> timerOver(GBManager gbManager, FireGolem owner) {
            owner.getAnimationSheet().setCurrentAnimationFollowupLoop("rage", "default");
            // Plays the rage animation, then idles for 12 ticks before returning to JUGGLE.
            return new IdleState<>(12, owner.JUGGLE);
        }

        @Override
        public void endState(GBManager gbManager, FireGolem owner) {

        }
    }

    /**
     * Assigned in onSpawn; pattern states return it to hand control back to the juggler.
     */
    private State<FireGolem> JUGGLE;

    /**
     * Lasts 60 ticks, holding the screen shake at level 3 and emitting fire particles every tick;
     * 30 ticks in, it spawns 1, 2 or 3 shield generators by difficulty.
     */
    private class EnrageState extends TimedState<FireGolem> {
        private Timer tickTimer = new Timer(1, false);
        private boolean didTheThing;
        private Timer subTimer = new Timer(30, false);

        public EnrageState() {
            super(60);
        }

        @Override
        public void initState(GBManager gbManager, FireGolem owner) {
            owner.getAnimationSheet().setCurrentAnimationFollowupLoop("rage", null);
            SoundManager.play(SoundLibrary.GOLEM_FURY);
            didTheThing = false;
            // Setting raging here blocks JUGGLE from entering the enrage again and enables
            // SlamPattern's generators.
            raging = true;
        }

        @Override
        public State<FireGolem> actState(GBManager gbManager, FireGolem owner) {
            if (subTimer.advanceAndCheckTimer(gbManager.deltatime) && !didTheThing) {
                didTheThing = true;
                int count = GBJamGame.byDifficulty(1, 2, 3);
                float totalSpread = GBJamGame.byDifficulty(0, 90, 180);
                // Spreads the generators evenly over the total arc, e.g. 3 generators over 180
                // degrees gives 90 between them.
                float divisions = count > 1 ? totalSpread / (count - 1) : 0;
                for (int i = 0; i < count; i++) {
                    FireShieldGenerator e = new FireShieldGenerator();
                    // Positions are the golem's center rotated about the origin, e.g. with 3
                    // generators by 90, 180 and 270 degrees; a single one lands at the center
                    // mirrored through the origin.
                    e.setCenter(owner.getCenterReuse(tempCenter).rotateDeg(180 - totalSpread/2 + divisions * i));
                    gbManager.spawnEntity(e);
                    shieldGenerators.add(e);
                }
            }
            if (tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnSimpleAnimatedParticle(gbManager, owner.getCenterReuse(tempCenter),"fire", "default", MathUtils.random(360))
                        .setSpeedWithAngleOffset(owner.getSurfaceNormal(), MathUtils.random(-90, 90));
            }
            gbManager.getScreenShake().maintainScreenShakeLevel(3);
            return super.actState(gbManager, owner);
        }

        @Override
        public State<FireGolem> timerOver(GBManager gbManager, FireGolem owner) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, FireGolem owner) {

        }
    }

    /**
     * Spawns a fire bomb at pos with the given velocity and per-axis gravity gb and plays the
     * throw sound; ThrowPattern passes zero gravity.
     */
    public static FireBomb shootFireBomb(GBManager gbManager, BaseThingy owner, Vector2 pos, Vector2 velocity, Vector2 gb) {
        FireBomb bullet = new FireBomb(owner, 240);
        bullet.setSpeed(velocity);
        bullet.setCenter(pos);
        bullet.setGx(gb.x);
        bullet.setGy(gb.y);
        gbManager.spawnEntity(bullet);
        SoundManager.play(SoundLibrary.GOLEM_THROW);
        return bullet;
    }

    /**
     * Scratch vector shared by the golem and all its states; a value read into it is only good
     * until the next getCenterReuse call.
     */
    private final Vector2 tempCenter = new Vector2();

    /**
     * Writes the vector from the golem to the player into jumpAim; with no player, jumpAim is left
     * as it was.
     */
    private void getPlayerDelta(GBManager gbManager, Vector2 jumpAim) {
        Entity player = gbManager.findPlayer();
        if (player != null) {
            player.getCenterReuse(jumpAim).sub(getCenterReuse(tempCenter));
        }
    }

    /**
     * Writes the player's center into the vector it returns, or returns it unchanged when there is
     * no player.
     */
    private Vector2 getPlayerPos(GBManager gbManager, Vector2 jumpAim) {
        Entity player = gbManager.findPlayer();
        if (player != null) {
            player.getCenterReuse(jumpAim);
        }
        return jumpAim;
    }
}
