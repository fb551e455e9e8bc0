/*
 * Runs a boss that walks along the arena's wall surfaces, driven by a StateMachine whose JUGGLE
 * state picks attack patterns from a difficulty-specific PatternJuggler. Each pattern is an inner
 * state class that moves, spins or jumps the boss and returns JUGGLE (or another state) when done.
 * The shared flag rotatingJustTooDamnFast, set while it spins hard, makes the boss undamageable
 * and reflects bullets. A fast move pattern ends by digging into a wall: destroyEverything cuts
 * every wall once and places sawblade hazards, then UNDERGROUND_JUGGLE brings the boss back out
 * via ComeBackOverground. Death runs DyingState, after which isAlive turns false and a completion
 * predicate is installed.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.VolumetricDrawable;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.ShotState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.enemy.Bomb;
import com.aa.gbjam5.logic.object.hazard.Sawblade;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.aa.gbjam5.ui.generic.renderables.DoodadRenderableGenerator;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.logic.pattern.MetaJugglerDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class SawbladeBoss extends SurfaceWalker implements Boss, HeavyDamage {
    /**
     * Created and put into JUGGLE in onSpawn; innerAct ticks it and die ends its current state.
     */
    private StateMachine<SawbladeBoss> fsm;

    /**
     * Running sum of deltaTime; innerRender uses it to alternate between the two volumetric
     * drawables.
     */
    private float timer;

    /**
     * Set by DigPattern, ComeBackOverground and fast MovePatterns; while true, isDamageAble
     * returns false and handleReflection reflects bullets.
     */
    private boolean rotatingJustTooDamnFast;

    /**
     * Set only when DyingState's timer runs out; isAlive and isBossDefeated read it, so the boss
     * counts as alive through the whole death sequence.
     */
    private boolean shouldDespawn;

    /**
     * Keeps innerAct from entering DyingState more than once after health reaches zero.
     */
    private boolean deathSequenceInitiated;

    /**
     * Pattern-picking state built in onSpawn; patterns return it to hand control back for the next
     * pick.
     */
    private State<SawbladeBoss> JUGGLE;
    /**
     * Used after a dig, where the only pattern on offer is ComeBackOverground.
     */
    private State<SawbladeBoss> UNDERGROUND_JUGGLE;

    /**
     * Stays null until DyingState.endState assigns it.
     */
    private BossCompletionPredicate bossCompletionPredicate;

    private GBManager gbManager;

    /**
     * Static scratch vector shared by all instances and patterns; each use overwrites it and hands
     * it straight to a particle call.
     */
    private static final Vector2 particleTemp = new Vector2();

    /**
     * Lets destroyEverything run its body once and tells cleanup that the walls were cut and need
     * repair.
     */
    private boolean everythingDestroyed = false;

    /**
     * Built from the key frames of the "3d-style" and "3d-style_alt" animations; innerRender draws
     * one or the other.
     */
    private final VolumetricDrawable volumetricDrawable;
    private final VolumetricDrawable volumetricDrawable_alt;

    public SawbladeBoss() {
        super(8, 4, false);

        this.setAlignRotation(false);

        this.updateFanta("sawboss", 32, 4);

        // The animation sheet is read here, so these drawables are built after the sheet is set up
        // by the call above.
        volumetricDrawable = new VolumetricDrawable((TextureRegion[]) this.getAnimationSheet().getAnimation("3d-style").getKeyFrames());
        volumetricDrawable_alt = new VolumetricDrawable((TextureRegion[]) this.getAnimationSheet().getAnimation("3d-style_alt").getKeyFrames());
        this.hitboxType = 2;
    }

    @Override
    public void onSpawn(GBManager manager) {
        this.gbManager = manager;
        // Health is 1.4 times the shared boss maximum.
        this.setMaxHealthFull(BossMeta.getBossMaxHealth() * 1.4f);
        this.setContactDamage(BossMeta.getContactDamage());
        this.setTeam(2);

        stunAble = false;

        // Every difficulty fills this juggler differently; a difficulty other than Normal, Hard or
        // Insane adds no patterns to it.
        PatternJuggler baseJuggler = new PatternJuggler<>(gbManager.gRand().random);

        if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Normal) {
            // The inner juggler's MovePatterns have moveSpeed 3.5, above hyperSpeed (3.25), so
            // they spin up, turn invulnerable at speed and end in a dig; it is offered to the base
            // juggler as a single meta entry.
            PatternJuggler juggler = new PatternJuggler<>(gbManager.gRand().random);
            juggler.addPattern(new MovePattern(114, true, 3.5f, 120, 20, 0, 30), 1, 7, 3);
            juggler.addPattern(new MovePattern(114, false, 3.5f, 120, 20, 0, 30), 1, 7, 3);
            baseJuggler.addPattern(new MetaJugglerDefinition(juggler, 2, 7, 3f, 6, 6));
            // At speed 2 these moves are not hyperspeed: no spin-up, timer ends them, and they
            // drop one bomb per about 200 units travelled once at full speed.
            baseJuggler.addPattern(new MovePattern(180, true, 2f, 0, 20, 10, 200), 2, 5, 3);
            baseJuggler.addPattern(new MovePattern(180, false, 2f, 0, 20, 10, 200), 2, 5, 3);
            baseJuggler.addPattern(new JumpPattern(30, 5), 0, 5, 2);
            // stay=true makes the boss bounce back and forth on its current wall; the second
            // SawShotPattern, with stay=false, keeps going around the corners instead.
            baseJuggler.addPattern(new SawShotPattern(8, 3, 60, 24, true), 1, 5, 2);
            baseJuggler.addPattern(new SawShotPattern(10, 1, 5, 6, false), 1, 5, 2);
        } else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Hard) {
            PatternJuggler juggler = new PatternJuggler<>(gbManager.gRand().random);
            // Hard only changes the numbers: faster hyperspeed moves (4), shorter bomb spacing
            // (100) and more shots per SawShotPattern.
            juggler.addPattern(new MovePattern(120, true, 4f, 80, 20, 0, 25), 1, 7, 3);
            juggler.addPattern(new MovePattern(120, false, 4f, 80, 20, 0, 25), 1, 7, 3);
            baseJuggler.addPattern(new MetaJugglerDefinition(juggler, 2, 7, 3f, 6, 6));
            baseJuggler.addPattern(new MovePattern(180, true, 2f, 0, 20, 10, 100), 2, 5, 3);
            baseJuggler.addPattern(new MovePattern(180, false, 2f, 0, 20, 10, 100), 2, 5, 3);
            baseJuggler.addPattern(new JumpPattern(30, 5), 0, 5, 2);
            baseJuggler.addPattern(new SawShotPattern(10, 3, 60, 24, true), 1, 5, 2);
            baseJuggler.addPattern(new SawShotPattern(12, 1, 5, 6, false), 1, 5, 2);
        } else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane) {
            PatternJuggler juggler = new PatternJuggler<>(gbManager.gRand().random);
            // Insane: hyperspeed 5 with a shorter spin-up, outer moves at 3 (still below
            // hyperSpeed) and bombs every 80 units.
            juggler.addPattern(new MovePattern(90, true, 5f, 80, 20, 0, 20), 1, 5, 3);
            juggler.addPattern(new MovePattern(90, false, 5f, 80, 20, 0, 20), 1, 5, 3);
            baseJuggler.addPattern(new MetaJugglerDefinition(juggler, 2, 7, 3f, 6, 6));
            baseJuggler.addPattern(new MovePattern(240, true, 3f, 0, 20, 10, 80), 2, 7, 3);
            baseJuggler.addPattern(new MovePattern(240, false, 3f, 0, 20, 10, 80), 2, 7, 3);
            baseJuggler.addPattern(new JumpPattern(30, 5), 0, 5, 5);
            baseJuggler.addPattern(new SawShotPattern(10, 4, 60, 18, true), 1, 5, 2);
            baseJuggler.addPattern(new SawShotPattern(20, 1, 5, 6, false), 1, 5, 2);
        }

        // Holds ComeBackOverground as its only pattern, so leaving the underground juggle always
        // means digging back out.
        PatternJuggler underGroundJuggler = new PatternJuggler<>(gbManager.gRand().random);
        underGroundJuggler.addPattern(new ComeBackOverground(), 0, 5, 2);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.BOSS_EXPLODE;

        fsm = new StateMachine<>(this);
        JUGGLE = new JuggleState<>(BossMeta.getTimeBetweenPatterns(), baseJuggler);
        // Waits twice the normal gap before digging out.
        UNDERGROUND_JUGGLE = new JuggleState<>(BossMeta.getTimeBetweenPatterns()*2, underGroundJuggler);

        fsm.changeState(gbManager, JUGGLE);
    }

    @Override
    public void innerRender(Batch batch) {
        // Direction from the boss to the centre of the game area, clamped to length at most 1,
        // which the volumetric draw takes as its view direction.
        Vector2 toCenter = gbManager.getCenterOfGameArea().sub(this.getCenter()).limit(1.f);
        // Swaps drawable every 2 time units: timer 0 to 1.99 gives (int)0 %2 = 0 and the main
        // sprite, 2 to 3.99 gives 1 and the alt sprite, 4 goes back to the main one.
        if( (int)(timer / 2) % 2 == 0 ) {
            volumetricDrawable.render(batch, this.getX() + this.getDrawableOffsetX(), this.getY() + this.getDrawableOffsetY(), this.getRotation(), toCenter);
        } else {
            volumetricDrawable_alt.render(batch, this.getX() + this.getDrawableOffsetX(), this.getY() + this.getDrawableOffsetY(), this.getRotation(), toCenter);
        }
    }

    @Override
    public void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        timer += deltaTime;

        if (this.isActive()) {
            // The state machine only advances while the boss is active.
            fsm.act(manager);

            // super.isAlive checks real health, unlike the overridden isAlive; if confirmBossKill
            // returns false the flag stays unset and the check repeats next frame.
            if( !deathSequenceInitiated && !super.isAlive() ) {
                if( BossMeta.confirmBossKill(gbManager, this, MusicLibrary.BOSS_2_OUTRO_MUSIC, true) ) {
                    deathSequenceInitiated = true;
                    // A fresh DyingState replaces whatever pattern was running, ending it.
                    fsm.changeState(manager, new DyingState());
                }
            }
        }
    }

    @Override
    public void attachToSurface(GBManager manager, MapSurface surface) {
        super.attachToSurface(manager, surface);
        // Plays the heavy landing sound on every call, including the one ComeBackOverground makes
        // when it resurfaces.
        SoundManager.play(SoundLibrary.SAWBOSS_HEAVY_LANDING);
    }

    /**
     * Reports alive until DyingState ends. isBossDefeated goes through this.
     */
    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    /**
     * Waits 37 time units after the kill is confirmed, then flags the despawn; the explosion and
     * key drop happen in endState.
     */
    private class DyingState extends TimedState<SawbladeBoss> {

        public DyingState() {
            super(37);
        }

        @Override
        public void initState(GBManager manager, SawbladeBoss thingy) {
        }

        @Override
        public State<SawbladeBoss> timerOver(GBManager manager, SawbladeBoss thingy) {
            // From here isAlive returns false; returning null adds no follow-up state.
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager manager, SawbladeBoss thingy) {
            // big boom
            SoundManager.play(SoundLibrary.SAWBOSS_EXPLODE);
            manager.getScreenShake().cameraImpulse(-30);
            // The explosion sprite is scaled to four times the boss radius and centred on it.
            SimpleParticle boom = Particles.enemyExplode(manager, thingy, 37f, "default", 0);
            boom.setSize(SawbladeBoss.this.getRadius()*4, SawbladeBoss.this.getRadius()*4);
            boom.setCenter(thingy);

            // The dropped key starts with speed (1, 1) and a gy of -0.1 and becomes the object the
            // completion checks wait on.
            FinalKey key = FinalKey.createSawbossEye();
            key.setCenter(thingy);
            key.setSpeed(1, 1);
            key.setGy(-0.1f);
            manager.spawnEntity(key);

            // Both checks read the captured key and manager; the summary table may show once the
            // key's lastTouchedSomething passes 69, and the stage counts as finished once it
            // passes 60 and the manager reports the summary complete.
            SawbladeBoss.this.bossCompletionPredicate = new BossCompletionPredicate() {
                @Override
                public boolean isStageFullyFinished() {
                    return manager.isStageSummaryComplete() && key.lastTouchedSomething > 60;
                }

                @Override
                public boolean readyToShowSummaryTable() {
                    return key.lastTouchedSomething > 9 + 60;
                }
            };
        }
    }

    @Override
    public void die(GBManager manager) {
        // After the base death handling it scatters five parts, plays the boss explosion and ends
        // the current state, so that state's endState runs too.
        super.die(manager);
        spawnSawbladeBossParts(manager);
        Particles.bossExplode(manager, this);
        fsm.endCurrentState(manager);
    }

    private void spawnSawbladeBossParts(GBManager manager) {
        // Starting velocity (5, -5), length about 7.07, turned by the boss's current rotation;
        // each loop turns it a further 72 degrees, so the five parts fly out evenly in a ring.
        Vector2 speedBase = new Vector2(5, -5).rotateDeg(this.getRotation());
        for( int i = 0; i < 5; i ++) {
            Visual part = new Visual("sawboss_part", "part" + i) {
                @Override
                public void act(GBManager manager, float deltaTime) {
                    super.act(manager, deltaTime);
                    // When a part reaches a wall it loses its velocity and spin, is fixed in
                    // place, flipped 180 degrees, pushed back inside and marked with pickup-style
                    // particles at its centre.
                    MapSurface touching = outsideSurface(manager, 0);
                    if( touching != null ) {
                        sx = 0;
                        sy = 0;
                        setFixated(true);
                        this.setRotationSpeed(0);
                        rotate(180);
                        keepInside(manager);
                        Particles.spawnWeaponPickupParticles(manager, this.getCenter(), touching.getSurfaceNormal(getCenter()));
                    }
                }
            };
            // Each part starts one velocity step out from the boss centre and moves away at that
            // same velocity, slowed by a friction of 0.99.
            part.setCenter(this.getCenter().add(speedBase));
            // Random spin between -10 and 10.
            part.setRotationSpeed(MathUtils.random(-10f, 10f));
            part.setSx(speedBase.x);
            part.setSy(speedBase.y);
            part.setFx(0.99f);
            part.setFy(0.99f);
            manager.spawnEntity(part);

            // 360/5f = 72 degrees between consecutive parts.
            speedBase.rotateDeg(360/5f);
        }
        manager.flushInbox();
    }

    @Override
    public void startBossMusic() {
        BossMeta.changeMusic(MusicLibrary.BOSS_2_INTRO_MUSIC, MusicLibrary.BOSS_2_SAWBLADE_MUSIC);
    }

    @Override
    public Timeline approachTween(GBManager manager) {
        Vector2 targetPos = manager.getCenterOfGameArea();
        // Vector2.add changes targetPos itself, so from here targetPos.y is 500 lower; only
        // targetPos.x is used below, and it is unchanged.
        this.setCenter(targetPos.add(0, -500));
        // Attaches to the nearest border from that far-off point, steps a further 50 down and
        // measures the closest surface point to fix the landing height.
        this.checkAttachingToBorders(manager, true);
        this.addPosition(0, -50);
        Vector2 preJump = this.closestSurfacePoint(manager);
        float offset = this.getHitBoxYOffset();
        // The sequence first snaps the boss to 50 below the surface point, then tweens it over 120
        // time units to that point minus the hitbox offset.
        return Timeline.createSequence().push(Tween.set(this, 3).target(targetPos.x, preJump.y - 50))
                .push(Tween.to(this, 3, 120).target(targetPos.x, preJump.y - offset));
    }

    /**
     * Digs the boss into its current wall for 120 time units while spinning hard, then cuts up the
     * arena and hands over to the underground juggle.
     */
    private class DigPattern extends TimedState<SawbladeBoss> {

        private final Vector2 digDir = new Vector2();
        private final float spinSpeed = 4;

        private MapSurface digSurface;

        private final Timer tickTimer = new Timer(1, false);

        private boolean clockwise;

        public DigPattern(boolean clockwise) {
            super(120);
            this.clockwise = clockwise;
        }

        @Override
        public void initState(GBManager manager, SawbladeBoss thingy) {
            this.digSurface = SawbladeBoss.this.getAttachedSurface();
            // Moves against the wall normal at half its length per time unit, i.e. into the wall.
            this.digDir.set(digSurface.getSurfaceNormal(SawbladeBoss.this.getCenter())).scl(-0.5f);
            // The boss stays invulnerable and reflects bullets for the whole dig.
            rotatingJustTooDamnFast = true;

            SoundManager.play(SoundLibrary.SAWBOSS_DIG_IN);
        }

        @Override
        public State<SawbladeBoss> actState(GBManager manager, SawbladeBoss thingy) {
            thingy.addPosition(digDir.x * manager.deltatime, digDir.y * manager.deltatime);
            // Spin angle comes from a surface speed of 4 per time unit and the boss radius, turned
            // in the pattern's direction.
            float degRotation = FancyMath.angularRotation(manager.deltatime * spinSpeed, SawbladeBoss.this.getRadius());
            SawbladeBoss.this.rotate(clockwise ? degRotation : -degRotation);

            // Fires once per period of 1 time unit and emits two dust particles each time.
            if( tickTimer.advanceAndCheckTimer(manager.deltatime) ) {
                tickTimer.reduceTimerOnce();
                for (int i = 0; i < 2; i++) {
                    int dir = clockwise ? +1 : -1;
                    float rotationMax = MathUtils.random(45, 85);
                    // Each particle moves at 8 to 12 units, turned up to 45 to 85 random degrees
                    // toward the spin side, and is shifted one radius along the surface
                    // perpendicular to the leading edge.
                    Particles.spawnSingleDust(manager, thingy, particleTemp.set(MathUtils.random(2f, 3f) * 4, 0)
                            .rotateDeg(dir * MathUtils.random(rotationMax)), 62)
                            .addPosition(SawbladeBoss.this.getSurfacePerpendicular(), -dir * SawbladeBoss.this.getRadius());
                }
            }

            manager.getScreenShake().maintainScreenShakeLevel(4);

            return super.actState(manager, thingy);
        }

        @Override
        public State<SawbladeBoss> timerOver(GBManager manager, SawbladeBoss thingy) {
            // Hands over to the underground juggle; destroyEverything runs in endState as the dig
            // state is left.
            return UNDERGROUND_JUGGLE;
        }

        @Override
        public void endState(GBManager manager, SawbladeBoss thingy) {
            // Runs its body only once per boss, so repeated digs do not cut the walls again.
            destroyEverything();
            rotatingJustTooDamnFast = false;
        }
    }

    /**
     * Brings the boss back out: it starts 54 units behind the wall nearest a random point near the
     * arena centre and moves along that wall's normal until it attaches to a different surface.
     */
    private class ComeBackOverground extends State<SawbladeBoss> {

        private MapSurface digOutSurface;
        private final Vector2 digOutDir = new Vector2();
        private final Vector2 surfacePoint = new Vector2();
        private float spinSpeed;
        private final float initialSpinSpeed = 4;
        private final Vector2 tempGrav = new Vector2();
        private final Vector2 tempCenter = new Vector2();
        private boolean clockwise;
        private float startingDepth = -54;

        private final Timer particleTimer = new Timer(2, false);

        @Override
        public void startState(GBManager manager, SawbladeBoss thingy) {
            Vector2 spawnPos = manager.getCenterOfGameArea();
            // Picks a point up to 40 units off the arena centre on each axis.
            spawnPos.add(manager.gRand().random(-40f, 40f), manager.gRand().random(-40f, 40f));
            this.surfacePoint.set(spawnPos);

            digOutSurface = SawbladeBoss.this.closestSurface(manager, spawnPos);
            digOutDir.set(digOutSurface.getSurfaceNormal(spawnPos));
            // spawnPos becomes the buried start 54 units behind the wall; surfacePoint is the
            // matching spot on the wall, where the dig-out particles appear.
            digOutSurface.positionOnSurface(spawnPos, startingDepth);
            digOutSurface.positionOnSurface(surfacePoint, 0);

            // Spin direction is random for each dig-out, and the boss starts invulnerable.
            clockwise = MathUtils.randomBoolean();
            thingy.setCenter(spawnPos);
            rotatingJustTooDamnFast = true;
            spinSpeed = initialSpinSpeed;

            SoundManager.play(SoundLibrary.SAWBOSS_DIG_OUT);
        }

        @Override
        public State<SawbladeBoss> actState(GBManager manager, SawbladeBoss thingy) {

            float speed;
            // While the centre is within 4 units of the dig-out wall by distFromSurface, the boss
            // creeps at 0.5 with dust and shake; past that it moves at 3.5, loses the
            // invulnerability flag and its spin decays by 0.85 each call.
            if( digOutSurface.distFromSurface(thingy.getCenterReuse(tempCenter)) > 4 ) {
                // not rotating bad
                speed = 3.5f;
                rotatingJustTooDamnFast = false;
                spinSpeed *= 0.85f;
            } else {
                // rotating bad
                speed = 0.5f;

                if( particleTimer.advanceAndCheckTimer(manager.deltatime) ) {
                    particleTimer.reduceTimerOnce();
                    Vector2 particleGrav = this.tempGrav.set(digOutDir).scl(-0.05f);
                    Particles.spawnPlainParticle(manager, 1, 2, surfacePoint, digOutDir, 2, 0.2f, 1, 90, 30, particleGrav);
                    Particles.spawnPlainParticle(manager, 3, 2, surfacePoint, digOutDir, 4, 1f, 2, 45, 12, particleGrav);
                }

                // Shakes the screen only when the player is near the boss.
                BaseThingy.shakeScreenIfNearPlayer(manager, thingy.getCenterReuse(tempCenter), 4, 22);
            }

            // Speed scales the wall normal directly, so progress each time unit is speed times the
            // normal's length.
            thingy.addPosition(digOutDir.x * speed * manager.deltatime, digOutDir.y * speed * manager.deltatime);
            MapSurface nuSurface = SawbladeBoss.this.outsideSurface(manager);

            // Passing back through the dig-out wall itself does not end the state; it ends only on
            // reaching another surface, and a null return keeps the state running.
            if( nuSurface != null && nuSurface != digOutSurface ) {
                SawbladeBoss.this.attachToSurface(manager, nuSurface);
                SawbladeBoss.this.spawnJumpDust(manager, thingy);
                SawbladeBoss.this.spawnJumpDust(manager, thingy);
                manager.getScreenShake().shakeScreen(5);
                SawbladeBoss.this.getAttachedSurface().positionOnSurface(surfacePoint, 0);
                // digOutDir is flipped in place here; startState sets it again on the next
                // dig-out.
                Particles.spawnWallPreviewParticles(manager, surfacePoint, digOutDir.scl(-1));
                return JUGGLE;
            }

            float degRotation = FancyMath.angularRotation(spinSpeed * manager.deltatime, SawbladeBoss.this.getRadius());
            SawbladeBoss.this.rotate(clockwise ? degRotation : -degRotation);

            return null;
        }

        @Override
        public void endState(GBManager manager, SawbladeBoss thingy) {
            rotatingJustTooDamnFast = false;
        }
    }

    /**
     * Rolls the boss along the walls: it spins up in place for spinupDuration, ramps to moveSpeed,
     * drops bombs and in hyperspeed keeps going past its timer until a corner hands over to
     * DigPattern.
     */
    private class MovePattern extends TimedState<SawbladeBoss> {

        private float currentMoveSpeed;
        private final float moveSpeed;
        private float speedupDuration;
        private float speeddownDuration;

        private final boolean clockwise;
        private final Timer tickTimer = new Timer(1, false);
        private final Timer tickTimer2 = new Timer(1, false);

        private final Visual shine;

        private final SimpleBurst bombDrop;

        private final float spinupDuration;

        private final DigPattern digPattern;

        private boolean didShine;

        /**
         * Any moveSpeed above this makes the pattern a hyperspeed one.
         */
        private final float hyperSpeed = 3.25f;
        /**
         * Only chosen on Normal; otherwise it stays null, so the bomb check below never exempts a
         * wall.
         */
        private MapSurface freeSurface;

        private final Integer spinFull = 53;
        private final Integer spinEmpty = 54;

        private float currentTravelDistance;
        /**
         * In hyperspeed, bombs stop after this much distance travelled.
         */
        private final float lengthOfOneFullCycle = 380;

        public MovePattern(float totalDuration, boolean clockwise, float moveSpeed, float spinupDuration, float speedupDuration, float speeddownDuration, float bombDistance) {
            // The timer covers spin-up plus the movement time, e.g. 114 + 120 = 234 time units for
            // the Normal hyperspeed moves.
            super(totalDuration + spinupDuration);
            this.clockwise = clockwise;
            this.moveSpeed = moveSpeed;
            this.spinupDuration = spinupDuration;
            this.speedupDuration = speedupDuration;
            this.speeddownDuration = speeddownDuration;
            // Zero durations become 1 so the ramp divisions below never divide by zero.
            if( speedupDuration == 0 ) {
                this.speedupDuration = 1;
            }
            if( speeddownDuration == 0 ) {
                this.speeddownDuration = 1;
            }

            SimpleShooting shoot = new SimpleShooting(3, 2, null) {
                @Override
                public BaseThingy createProjectile(BaseThingy shooter) {
                    Bomb bomb = new Bomb(51f * 2.5f);
                    // The bomb's gravity is tied to whichever wall the boss is on when the bomb is
                    // created.
                    bomb.fixGravityToSurface(SawbladeBoss.this.getAttachedSurface());
                    bomb.setSoulbound(shooter);
                    return bomb;
                }
            };
            // one bomb per bombDistance travelled
            bombDrop = new SimpleBurst(1, bombDistance / moveSpeed, shoot);

            digPattern = new DigPattern(clockwise);
            shine = new Visual("shine");
            shine.setZDepth(60);
        }

        private boolean doesHyperspeed() {
            return moveSpeed > hyperSpeed;
        }

        @Override
        public State<SawbladeBoss> timerOver(GBManager manager, SawbladeBoss thingy) {
            // Hyperspeed returns null so the pattern outlives its timer until actState reaches a
            // corner and switches to the dig.
            if( doesHyperspeed() ) {
                return null;
            } else {
                return JUGGLE;
            }
        }

        @Override
        public void initState(GBManager manager, SawbladeBoss thingy) {
            this.currentMoveSpeed = 0;

            if( this.doesHyperspeed() ) {
                // Sets colour layer 2 for the hyperspeed charge; endState clears it.
                manager.getColorDynamizer().setColorLayer(2, spinFull, spinEmpty, 12);
                if( GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Normal ) {
                    this.freeSurface = manager.gRand().randomFromArray(manager.getWorldBounds().getSurfaces());
                }

                SoundManager.play(SoundLibrary.SAWBOSS_REV_UP);
            }
            this.currentTravelDistance = 0;
            // The bomb burst is reset on each entry so its cooldown starts fresh.
            bombDrop.reset(manager);
            didShine = false;
        }

        @Override
        public State<SawbladeBoss> actState(GBManager manager, SawbladeBoss thingy) {
            State<SawbladeBoss> nuState = super.actState(manager, thingy);

            float speedFactor = 1;
            // Outside the last speeddownDuration, speed ramps up; inside it, a non-hyperspeed move
            // ramps down, while a hyperspeed move never slows.
            if( this.getTimer().getTimeLeft() > speeddownDuration ) {

                if (this.currentMoveSpeed < this.moveSpeed) {
                    // speedFactor only scales particle speed: from 1 to 2 during the ramp, 2 at
                    // full hyperspeed, 1 otherwise.
                    speedFactor = 1 + this.currentMoveSpeed / this.moveSpeed;
                    // Rises by moveSpeed / speedupDuration per time unit, e.g. 3.5 / 20 = 0.175,
                    // reaching full speed after 20 units; this also runs during spin-up, so the
                    // boss spins at speed before it moves.
                    this.currentMoveSpeed += manager.deltatime * this.moveSpeed / this.speedupDuration;
                    if (this.currentMoveSpeed > this.moveSpeed) {
                        this.currentMoveSpeed = this.moveSpeed;
                    }
                } else if( this.doesHyperspeed() ) {
                    speedFactor = 2;
                }

                // Shows the shine once, in the last 26 time units of spin-up: with a spin-up of
                // 120 it triggers once progress passes 94.
                if( this.doesHyperspeed() && !didShine && (spinupDuration - this.getTimer().getTimeProgress()) < 13*2 ) {
                    didShine = true;
                    this.shine.setFlipX(this.clockwise);
                    this.shine.getAnimationSheet().rewindCurrentAnimation();
                    SoundManager.play(SoundLibrary.SAWBOSS_CHARGE_PREVIEW);
                    this.shine.setRotation(MathUtils.random(360));
                    // Placed 17 units out along the boss's surface normal.
                    this.shine.setCenter(thingy.getCenter().mulAdd(thingy.getSurfaceNormal(), 17));
                    manager.spawnEntity(this.shine);
                }
            } else {
                if( !this.doesHyperspeed() ) {
                    this.currentMoveSpeed -= this.moveSpeed * manager.deltatime / this.speeddownDuration;
                    if (this.currentMoveSpeed < 0) {
                        this.currentMoveSpeed = 0;
                    }
                }
            }

            // The boss only travels once spin-up is over; before that it spins in place.
            if( this.getTimer().getTimeProgress() >= spinupDuration ) {
                float speed = this.clockwise ? this.currentMoveSpeed : -this.currentMoveSpeed;
                SawbladeBoss.this.moveAlongSurfaceIgnoreLimits(speed * manager.deltatime);

                currentTravelDistance += this.currentMoveSpeed * manager.deltatime;
                // In hyperspeed, a finished timer hands over to the dig the next time the boss
                // attaches to a new wall.
                if( SawbladeBoss.this.checkAttachingToBorders(manager, true) ) {
                    if (this.doesHyperspeed() && this.isTimerFinished()) {
                        return this.digPattern;
                    }
                }

                // in hyperspeed, bombs only drop during the first full cycle and never on the free surface
                if( !this.doesHyperspeed() || (currentTravelDistance < lengthOfOneFullCycle && SawbladeBoss.this.getAttachedSurface() != this.freeSurface) ) {
                    bombDrop.shootBurstFollow(manager, thingy, SawbladeBoss.this.getCenter(), SawbladeBoss.this.getSurfaceNormal());
                }
            }

            // Ramp-up dust: two particles per 1-unit tick, thrown up to 45 to 85 degrees against
            // the spin direction.
            if( this.getTimer().getTimeProgress() < spinupDuration ) {
                // rotation ramp up
                if( tickTimer.advanceAndCheckTimer(manager.deltatime) ) {
                    tickTimer.reduceTimerOnce();
                    for( int i = 0; i < 2; i ++ ) {
                        float rotationMax = MathUtils.random(45, 85);
                        Vector2 particleVector = particleTemp.set(MathUtils.random(2f, 3f) * speedFactor, 0);
                        particleVector.rotateDeg(this.clockwise ? -rotationMax : rotationMax);
                        Particles.spawnSingleDust(manager, thingy, particleVector, 62);
                    }
                }
            }

            // Spin angle follows the rolling distance and radius, so the boss rolls at the rate it
            // moves.
            float degRotation = FancyMath.angularRotation(this.currentMoveSpeed * manager.deltatime, SawbladeBoss.this.getRadius());
            SawbladeBoss.this.rotate(this.clockwise ? degRotation : -degRotation);
            SawbladeBoss.this.setFlipX(!this.clockwise);

            // One trailing dust particle per tick, for the whole pattern.
            if( tickTimer2.advanceAndCheckTimer(manager.deltatime) ) {
                tickTimer2.reduceTimerOnce();
                Particles.spawnSingleDust(manager, thingy, particleTemp.set(speedFactor, 0).rotate90(this.clockwise ? -1 : +1));
            }

            // Invulnerable only above 3.25: at 3.5 with a 20-unit ramp that happens about 18.6
            // units into the ramp, so the boss is hittable until then.
            rotatingJustTooDamnFast = currentMoveSpeed > hyperSpeed;

            return nuState;
        }

        @Override
        public void endState(GBManager manager, SawbladeBoss thingy) {
            rotatingJustTooDamnFast = false;
            manager.getColorDynamizer().clearColorLayer(2, 6);
            manager.killEntity(shine, false);
        }
    }

    /**
     * Rolls along the surface at a small speed and fires three-bullet fans on cooldown; with stay
     * it bounces between the ends of its wall.
     */
    private class SawShotPattern extends ShotState<SawbladeBoss> {

        /**
         * Not reset on start, so a pattern instance keeps the direction it last ended with; the
         * first run goes counterclockwise.
         */
        private boolean clockwise;

        private final float moveSpeed;
        private final boolean stay;
        private float currentMoveSpeed;
        private float speedUpDownDuration;

        private final Timer tickTimer = new Timer(1, false);

        public SawShotPattern(int shootingDuration, float moveSpeed, float speedUpDownDuration, float shootCooldown, boolean stay) {
            super(shootingDuration, shootCooldown);
            this.moveSpeed = moveSpeed;
            this.stay = stay;
            this.speedUpDownDuration = speedUpDownDuration;
            if( speedUpDownDuration == 0 ) {
                this.speedUpDownDuration = 1;
            }
        }

        @Override
        public void startState(GBManager manager, SawbladeBoss thingy) {
            super.startState(manager, thingy);
            currentMoveSpeed = 0;
        }

        @Override
        public void endState(GBManager manager, SawbladeBoss thingy) {

        }

        @Override
        public State<SawbladeBoss> actState(GBManager manager, SawbladeBoss thingy) {

            // Ramps toward moveSpeed over speedUpDownDuration and, in the final
            // speedUpDownDuration before the shooting time ends, back down to 0.
            if( this.getTimeLeft() > speedUpDownDuration ) {

                if (this.currentMoveSpeed < this.moveSpeed) {
                    this.currentMoveSpeed += manager.deltatime * this.moveSpeed / this.speedUpDownDuration;
                    if (this.currentMoveSpeed > this.moveSpeed) {
                        this.currentMoveSpeed = this.moveSpeed;
                    }
                }
            } else {
                this.currentMoveSpeed -= this.moveSpeed * manager.deltatime / this.speedUpDownDuration;
                if( this.currentMoveSpeed < 0 ) {
                    this.currentMoveSpeed = 0;
                }
            }

            float speed = this.clockwise ? this.currentMoveSpeed : -this.currentMoveSpeed;
            SawbladeBoss.this.moveAlongSurfaceIgnoreLimits(speed * manager.deltatime);
            float degRotation = FancyMath.angularRotation(this.currentMoveSpeed * manager.deltatime, SawbladeBoss.this.getRadius());
            SawbladeBoss.this.rotate(this.clockwise ? degRotation : -degRotation);
            SawbladeBoss.this.setFlipX(!this.clockwise);
            // With stay, averageAndSet is false and every attach report flips the roll direction
            // with a knock sound; without stay the boss carries on around the corner.
            if( SawbladeBoss.this.checkAttachingToBorders(manager, !stay) ) {
                if( stay ) {
                    SoundManager.play(SoundLibrary.SAWBOSS_KNOCK_WALL);
                    this.clockwise = !this.clockwise;
                }
            }


            if( tickTimer.advanceAndCheckTimer(manager.deltatime) ) {
                tickTimer.reduceTimerOnce();
                // Dust is thrown off on the side opposite the roll direction.
                Particles.spawnSingleDust(manager, thingy, particleTemp.set(-1, 0).rotate90(this.clockwise ? +1 : -1));
            }

            return super.actState(manager, thingy);
        }

        @Override
        public void shootBullet(GBManager manager, SawbladeBoss shooter) {
            SoundManager.play(SoundLibrary.ENEMY_SHOOT);
            for( int i = 0; i < 3; i ++ ) {
                Bullet bullet = Bullet.createBullet(Bullet.BulletType.ENEMY_SMALL, shooter);
                // Three bullets at -30, 0 and +30 degrees from the surface normal, each at speed
                // 1.
                bullet.setSpeed(shooter.getSurfaceNormal().cpy().rotateDeg(-30 + 30 * i).setLength(1));
                bullet.rotateToDirectionMoving(0);
                bullet.setTeam(shooter.getTeam());
                bullet.setCenter(SawbladeBoss.this.getCenter());
                manager.spawnEntity(bullet);
                bullet.setSoulbound(shooter);
            }
        }

        @Override
        public State<SawbladeBoss> finishedShooting(GBManager manager, SawbladeBoss thingy) {
            return JUGGLE;
        }
    }

    /**
     * Hops straight up off the wall and comes back down over its time, then launches along the
     * normal at the given speed until it attaches to a wall.
     */
    private class JumpPattern extends TimedState<SawbladeBoss> {

        private Vector2 jumpDirection;
        private Vector2 gravity;
        private Vector2 velocity;

        private final float speed;
        private boolean preJumped;

        public JumpPattern(float totalTime, float speed) {
            super(totalTime);
            this.speed = speed;
        }

        @Override
        public void initState(GBManager manager, SawbladeBoss thingy) {
            // Launch velocity: the normal scaled to speed, 5 for the patterns above.
            this.jumpDirection = SawbladeBoss.this.getSurfaceNormal().cpy().setLength(speed);
            // Arc start speed is duration * 0.1 / 2, e.g. 30 * 0.05 = 1.5; with gravity 0.1
            // against the normal it peaks after 15 units and is back near the start height after
            // 30.
            this.velocity = SawbladeBoss.this.getSurfaceNormal().cpy().setLength(this.getTimer().getDuration() * 0.1f / 2);
            gravity = velocity.cpy().nor().scl(-0.1f);
            SawbladeBoss.this.spawnJumpDust(manager, thingy);
            SoundManager.play(SoundLibrary.SAWBOSS_JUMP);
            preJumped = false;
        }

        @Override
        public State<SawbladeBoss> actState(GBManager manager, SawbladeBoss thingy) {

            // Its result is ignored; the jump ends only through the attach check below.
            super.actState(manager, thingy);

            // After the arc, the screen shakes once and the boss travels at jumpDirection until it
            // hits a wall.
            if( this.isTimerFinished() ) {
                if( !preJumped ) {
                    manager.getScreenShake().shakeScreen(5);
                    preJumped = true;
                }
                SawbladeBoss.this.addPosition(this.jumpDirection, manager.deltatime);
            } else {
                SawbladeBoss.this.addPosition(this.velocity, manager.deltatime);
                velocity.mulAdd(this.gravity, manager.deltatime);
            }

            // Attaching during the arc does not end the pattern; only an attach after the timer
            // finishes does.
            if( SawbladeBoss.this.checkAttachingToBorders(manager, true) ) {

                if( this.isTimerFinished() ) {
                    return this.timerOver(manager, thingy);
                }
            }
            return null;
        }

        @Override
        public State<SawbladeBoss> timerOver(GBManager manager, SawbladeBoss thingy) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager manager, SawbladeBoss boss) {
            // land dust twice
            if( SawbladeBoss.super.isAlive() ) {
                SawbladeBoss.this.spawnJumpDust(manager, boss);
                SawbladeBoss.this.spawnJumpDust(manager, boss);
                manager.getScreenShake().shakeScreen(5);
            }
        }
    }

    private void spawnJumpDust(GBManager manager, SawbladeBoss jumper) {
        Particles.spawnLandingDust(manager, jumper);
    }

    /**
     * Cuts every wall back from both ends, adds sawblade decorations in the holes and a sawblade
     * hazard per wall, and on Hard or higher one extra stationary sawblade.
     */
    public void destroyEverything() {
        if( !everythingDestroyed ) {
            everythingDestroyed = true;

            SoundManager.play(SoundLibrary.SAWBOSS_DESTROY_STAGE);

            gbManager.changeMainBackground("background_stage2_kaputt");

            for (MapSurface baseSurface : gbManager.getWorldBounds().getSurfaces()) {
                // Assumes every world surface is a LineSurface; the cast fails otherwise.
                LineSurface surface = (LineSurface) baseSurface;
                Vector2 surfaceAnchor = surface.getSurfaceAnchor();
                Vector2 surfaceAnchor2 = surface.getSurfaceAnchor2();
                Vector2 cutOff1 = surfaceAnchor.cpy();
                // Cut points lie 16 units along the wall from each anchor, one step in each
                // direction.
                surface.moveAlongSurface(cutOff1, -16, 0);
                Vector2 cutOff2 = surfaceAnchor2.cpy();
                surface.moveAlongSurface(cutOff2, 16, 0);

                Vector2 hole1 = surfaceAnchor.cpy();
                // Holes sit 5 units into the wall and 6 units along it from each anchor, where the
                // sawblade decorations are drawn.
                surface.positionOnSurface(hole1, -5);
                surface.moveAlongSurface(hole1, -6, 0);
                Vector2 hole2 = surfaceAnchor2.cpy();
                surface.positionOnSurface(hole2, -5);
                surface.moveAlongSurface(hole2, 6, 0);

                DoodadRenderableGenerator gen = new DoodadRenderableGenerator("sawblade", hole1.x, hole1.y, 1, 1, 0);
                AnimatedRenderable ren = gen.generate(gbManager);
                // Inserted at index 0 of the terrain list.
                gbManager.getTerrain().insert(0, ren);

                DoodadRenderableGenerator genb = new DoodadRenderableGenerator("sawblade", hole2.x, hole2.y, 1, 1, 0);
                AnimatedRenderable ren2 = genb.generate(gbManager);
                gbManager.getTerrain().insert(0, ren2);

                // Cuts both ends of the wall at the points found above; cleanup undoes this with
                // repairSide.
                surface.cutOffSide(cutOff1, true);
                surface.cutOffSide(cutOff2, false);

                Particles.spawnBurstWallParticles(gbManager, cutOff1, surface.getSurfaceNormal());
                Particles.spawnBurstWallParticles(gbManager, cutOff2, surface.getSurfaceNormal());

                Vector2 surfNormal = surface.getSurfaceNormal();
                Vector2 surfAlong = surface.getSurfaceAlong();
                // The hazard rides on a short line through anchor2, from 10 back along the normal
                // and 10 forward along the wall to the opposite corner.
                Vector2 sawbladeEnd1 = surfaceAnchor2.cpy().mulAdd(surfNormal, -10);
                sawbladeEnd1 = sawbladeEnd1.mulAdd(surfAlong, 10);
                Vector2 sawbladeEnd2 = surfaceAnchor2.cpy().mulAdd(surfNormal, 10);
                sawbladeEnd2 = sawbladeEnd2.mulAdd(surfAlong, -10);

                LineSurface sawbladeSurface =  new LineSurface(sawbladeEnd1, sawbladeEnd2);

                Sawblade sawblade = new Sawblade();
                sawblade.setCenter(surfaceAnchor2);
                sawblade.stuckInPlace(sawbladeSurface);
                sawblade.setTeam(2);
                // Same team as the boss and tied to it via setSoulbound.
                sawblade.setSoulbound(this);

                gbManager.spawnEntity(sawblade);
            }

            if( GBJamGame.difficultyAtLeast(Difficulty.Hard) ) {
                Sawblade sawblade = new Sawblade();
                sawblade.setTeam(2);
                sawblade.setCompletelyStationary(true);
                sawblade.setSoulbound(this);
                gbManager.spawnEntity(sawblade);
                // The extra sawblade gets no centre here; the burst particles are spawned at the
                // origin facing +Y.
                Particles.spawnBurstWallParticles(gbManager, Vector2.Zero, Vector2.Y);
            }
        }
    }

    @Override
    public void cleanup(GBManager manager) {
        // Only walls cut by destroyEverything are repaired, on both sides, before the base cleanup
        // runs.
        if( everythingDestroyed ) {
            for (MapSurface baseSurface : manager.getWorldBounds().getSurfaces()) {
                LineSurface surface = (LineSurface) baseSurface;
                surface.repairSide(true);
                surface.repairSide(false);
            }
        }
        super.cleanup(manager);
    }

    @Override
    public boolean checkAttachingToBorders(GBManager manager, boolean averageAndSet) {

        MapSurface previousSurface = this.getAttachedSurface();
        boolean attachingAgain = super.checkAttachingToBorders(manager, averageAndSet);
        // Shakes the screen only when the attached surface changed and the base call reported an
        // attach.
        if( previousSurface != this.getAttachedSurface() ) {
            if( attachingAgain ) {
                manager.getScreenShake().shakeScreen(4);
            }
        }

        return attachingAgain;
    }

    @Override
    public boolean isDamageAble() {
        return super.isDamageAble() && !rotatingJustTooDamnFast;
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy attacker) {
        // Only Bullet attackers are reflected, and only while the spin flag is set; everything
        // else goes to the base handling.
        if( attacker instanceof Bullet && rotatingJustTooDamnFast ) {
            return CollisionType.REFLECTED;
        }
        return super.handleReflection(manager, attacker);
    }

    @Override
    public int getPhaseCount() {
        return 1;
    }

    @Override
    public BossCompletionPredicate getBossCompletionPredicate() {
        // Null until the death sequence has finished.
        return bossCompletionPredicate;
    }

    @Override
    public boolean isBossDefeated() {
        // Follows shouldDespawn, so the boss counts as defeated only after DyingState's timer runs
        // out.
        return !isAlive();
    }

    @Override
    public BaseThingy getSuccessor() {
        return null;
    }

    @Override
    public DialogueData getDialogueData() {
        // Builds a new DialogueData on each call from the "stage.2.boss" key, with its own icon,
        // talk sounds and a screenshake level of 4.
        DialogueData dd = BossMeta.createDialogueData("stage.2.boss");
        dd.icon = new SpriteData("wanted2", "default");
        dd.sounds = SoundLibrary.SAWBOSS_TALK;
        dd.maintainScreenshake = 4;
        return dd;
    }

    @Override
    public float minReflectionSpeed() {
        return 4;
    }

    @Override
    public int reflectionTTL() {
        return 4;
    }
}
