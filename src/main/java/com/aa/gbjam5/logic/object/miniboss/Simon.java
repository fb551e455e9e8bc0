/*
 * Runs a memory-game miniboss that learns one new attack per round and replays every attack it has
 * learned so far. A state machine drives the rounds: a spawn pause, a short repeat intro, an
 * attack state, and a wait-for-damage state that loops back to the intro. The attack state replays
 * the history and then aims and fires a new attack. When the history is full or health is gone, it
 * switches to a death sequence instead. Each learned attack keeps a crosshair Visual at the same
 * index in attackIndicators, which planAttack reuses on replays. A shared "fancy" value eases
 * toward targets set by the states and drives the twisted volumetric rendering.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.VolumetricDrawable;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.message.MessageListener;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.BoltAttack;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.CrossBomb;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.hazard.ElectricFloor;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.shooting.CrossBombShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;
import java.util.Iterator;

public class Simon extends BaseThingy
        implements MessageListener {
    /**
     * Points from the player toward Simon, with length capped at fancy; it is recomputed every
     * tick and also places death particles and debris.
     */
    private final Vector2 volumetricRenderOffset = new Vector2();
    private final Vector2 tempRender = new Vector2();
    /**
     * Scratch direction shared by planAttack and every attack method, so each of them sets it
     * again before use.
     */
    private final Vector2 shootDir = new Vector2();
    private final VolumetricDrawable volumetricDrawable;
    private final VolumetricDrawable volumetricDrawableBlink;
    /**
     * Learned attacks in the order they were learned; replays walk it from index 0, and its size
     * reaching maxAttacks ends the fight.
     */
    private final Array<SimonAttack> history;
    /**
     * Parallel to history: planAttack appends a crosshair just before the attack state appends the
     * matching SimonAttack, so index i in both lists refers to the same attack.
     */
    private final Array<Visual> attackIndicators;
    private final SimonQueue simonQueue;
    /**
     * Intro state entered after spawning and after every reaction to damage; it always leads back
     * into the attack state.
     */
    private final State<Simon> REPEAT;
    private final SimpleBurst crossBurst, bounceBurst1, bounceBurst2;
    private final SimpleShooting spreadShooting;
    private StateMachine<Simon> fsm;
    private boolean shouldDespawn;
    /**
     * Starts true on spawn, is cleared by any HEALTH_LOSS event, and is checked once when the
     * death state begins.
     */
    private boolean flawless;

    private VolumetricDrawable currentDrawable;
    /**
     * fancy eases toward targetFancy at fancyForce per unit of deltatime; the states change only
     * the target and the force.
     */
    private float targetFancy = 0.0f, fancy;
    private float fancyForce = 0.2f;
    /**
     * Index of the history entry being replayed and index where the newest crosshair was shown;
     * both are -1 at the start of each attack round.
     */
    private int currentActive = -1, lastLearned = -1;
    private int maxAttacks, damageThreshold = 3; // damage that must be exceeded before Simon reacts
    /**
     * Whole damage points taken since the current wait state began.
     */
    private int gotDamaged;
    private PatternJuggler<SimonAttack.Type> attackPatternJuggler;

    private Array<ElectricFloor> discoFloors;

    public Simon() {
        super(8, 4);

        updateFanta("simon", 24, 6);

        volumetricDrawable = new VolumetricDrawable((TextureRegion[]) getAnimationSheet().getAnimation("default").getKeyFrames());
        volumetricDrawableBlink = new VolumetricDrawable((TextureRegion[]) getAnimationSheet().getAnimation("blink").getKeyFrames());
        currentDrawable = volumetricDrawable;

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.SIMON_EXPLODE;
        canShowHealthbar = false;
        setZDepth(-4);
        setMaxHealthFull(1000);
        stunAble = false;
        gibable = false;
        setSolidForBullets(false);
        setFixated(true);
        validTarget = false;

        history = new Array<SimonAttack>();
        attackIndicators = new Array<Visual>();
        // Sets the number of attacks to learn before Simon dies, and therefore the number of
        // rounds; on the lowest setting that is 8.
        maxAttacks = GBJamGame.byDifficulty(8, 12, 16);
        simonQueue = new SimonQueue(this, maxAttacks);
        // Each entry into this state is one round. historyPointer steps through the history once
        // per repeatTimer period, takes one more step to reveal the crosshair for the new attack,
        // and then switches to aiming until learnTimer fires.
        final State<Simon> attackState = new State<Simon>() {
            SimonAttack.Type nextType;
            Visual crosshair;
            final Vector2 aiming = new Vector2();
            // Replay interval for the next round; it drops by 2 each round, so rounds replay at
            // intervals of 50, 48, 46 and so on.
            float firerate = 50;
            final Timer repeatTimer = new Timer(firerate, false);
            final Timer learnTimer = new Timer(70, false);
            int historyPointer;
            WaitForDamageState waitState = new WaitForDamageState();

            @Override public void startState(GBManager manager, Simon simon) {
                // The attack type is chosen at the start of the round, so the crosshair sprite
                // shown in the reveal step already matches the attack that will be learned.
                nextType = attackPatternJuggler.nextPattern();
                crosshair = new Visual(nextType.name + "_crosshair");
                crosshair.setSoulbound(simon);
                crosshair.setRotation(simon.getRotation());
                // Aiming starts at Simon's center and then eases toward the player only during the
                // learning phase.
                simon.getCenterReuse(aiming);
                repeatTimer.setDuration(firerate);
                firerate -= 2;
                historyPointer = 0;
                currentActive = -1;
                lastLearned = -1;
                fancyForce = 0.2f;
            }

            @Override public void endState(GBManager manager, Simon simon) {
                // Removes the aiming crosshair when the round ends; the locked crosshair made by
                // planAttack is a separate Visual.
                crosshair.setHealth(-1);
            }

            @Override public State<Simon> actState(GBManager manager, Simon simon) {
                Entity e = manager.findPlayer();

                if (e != null) {
                    // Pointer values below history.size replay attacks, the value equal to it
                    // reveals the new crosshair, and anything above it is the aiming phase.
                    if (historyPointer <= history.size) {
                        // repeat all known attacks
                        if (repeatTimer.advanceAndCheckTimer(manager.deltatime)) {
                            repeatTimer.resetTimer();
                            if (historyPointer < history.size) {
                                // repeat
                                SimonAttack a = history.get(historyPointer);
                                // Replays fire after 12 ticks, compared with 30 for a newly
                                // learned attack.
                                planAttack(manager, a, 12f, historyPointer);
                                currentActive = historyPointer;
                            } else {
                                // The end is checked only after a full replay. With 8 as the
                                // limit, the round after the 8th attack is learned replays all 8
                                // and then enters DeathState.
                                if (history.size >= maxAttacks || getHealth() <= 0) return new DeathState();

                                // show new incoming attack
                                currentDrawable = volumetricDrawableBlink;
                                manager.spawnEntity(crosshair);
                                SoundManager.play(SoundLibrary.SIMON_AIM);
                                lastLearned = historyPointer;
                            }
                            // Raises the visual intensity as the replay goes on; with maxAttacks
                            // 8, pointer 4 gives a target of 0.5.
                            targetFancy = historyPointer * (1f / maxAttacks);
                            historyPointer++;
                        }
                    } else {
                        // Makes the easing independent of frame time, so the crosshair drifts
                        // toward the player rather than snapping onto them.
                        float aimLerp = FancyMath.relativeLerpWithDeltaTime(0.1f, manager.deltatime);
                        aiming.lerp(e.getCenter(), aimLerp);
                        shootDir.set(aiming).sub(simon.getCenter());
                        if (learnTimer.advanceAndCheckTimer(manager.deltatime)) {
                            // learn new attack!
                            learnTimer.resetTimer();
                            SoundManager.play(SoundLibrary.SIMON_LEARN);
                            SimonAttack a = new SimonAttack(nextType, aiming);
                            // The new attack fires at the point the crosshair has drifted to, not
                            // at the player's exact position.
                            planAttack(manager, a, 30f, -1);
                            // Stored with that eased point as its fixed target, so replays fire at
                            // the same spot wherever the player is later.
                            history.add(a);
                            // Every learned attack ends the round in the wait state, which is the
                            // only state where Simon can be hit.
                            return waitState;
                        } else {
                            crosshair.setRotation(shootDir.angleDeg() + 90);
                            crosshair.setCenter(aiming);
                        }
                    }
                }
                return null;
            }
        };
        // Lasts 60 ticks and slowly eases the visual intensity back to zero with a low force
        // before the next attack round.
        REPEAT = new TimedState<Simon>(60) {
            float pitch = 0.9f;
            final float pInc = 0.05f;

            @Override public void initState(GBManager manager, Simon simon) {
                SoundManager.play(SoundLibrary.SIMON_START);
                pitch += pInc;
                targetFancy = 0f;
                fancyForce = 0.05f;
            }

            @Override public State<Simon> timerOver(GBManager manager, Simon simon) {
                return attackState;
            }

            @Override public void endState(GBManager manager, Simon simon) {

            }
        };

        // Bomb rotation depends on currentActive when the projectile is made, so different replay
        // slots start at different angles; slot 2 starts at 74 degrees.
        CrossBombShooting crossShooting = new CrossBombShooting(3f, 2) {
            @Override public void modifyProjectile(GBManager manager, BaseThingy t) {
                super.modifyProjectile(manager, t);

                if (t instanceof CrossBomb) {
                    CrossBomb c = (CrossBomb) t;
                    int startRot = currentActive * 37;
                    c.setFixedRotation(startRot, 30f);
                    c.setDuration(120f);
                }
            }
        };
        crossBurst = new SimpleBurst(1, 0, crossShooting);
        SimpleShooting ss1 = new SimpleShooting(0, 3f, Bullet.BulletType.ENEMY_SHORT_HOPPER_L);
        SimpleShooting ss2 = new SimpleShooting(0, 3f, Bullet.BulletType.ENEMY_SHORT_HOPPER_R);
        // Only the first of the two bounce shooters is muted, so the paired shot plays its sound
        // once.
        ss1.setNoSound();
        bounceBurst1 = new SimpleBurst(1, 0, ss1);
        bounceBurst2 = new SimpleBurst(1, 0, ss2);
        spreadShooting = new SimpleShooting(0, 1.0f, Bullet.BulletType.ENEMY_ZAP, 5, 180f);
        fsm = new StateMachine<Simon>(this);
        fsm.changeState(null, new SpawnState());
    }

    @Override public void onSpawn(GBManager gbManager) {
        discoFloors = createDiscoFloor(gbManager);
        gbManager.addListener(this);
        flawless = true;
        // Places Simon at the middle of the game area, randomly nudged by up to 3 units on each
        // axis.
        setCenter(gbManager.getCenterOfGameArea()
                .add(gbManager.gRand().random(-3f, 3f), gbManager.gRand().random(-3f, 3f)));
        Entity teleportIn = new Visual("simon", "spawn");
        teleportIn.setZDepth(getZDepth() + 1);
        teleportIn.setCenter(getCenter());
        gbManager.spawnEntity(teleportIn);
        // Flushes pending messages right after registering as a listener.
        gbManager.flushInbox();
        // Every attack type is added with identical parameters, so none of them is favored by its
        // setup.
        attackPatternJuggler = new PatternJuggler<SimonAttack.Type>(gbManager.gRand().random);
        for (SimonAttack.Type t : SimonAttack.Type.values()) {
            attackPatternJuggler.addPattern(t, 1, 10, 10);
        }
    }

    @Override public void calculateSpawnLocation(GBManager gbManager, Vector2 out) {
        setCenter(0, 0);
        super.calculateSpawnLocation(gbManager, out);
    }

    /**
     * Keeps Simon inactive for 120 ticks while the spawn sound plays, then hands over to the
     * repeat intro.
     */
    private class SpawnState extends TimedState<Simon> {
        public SpawnState() {
            super(120f);
        }

        @Override public void initState(GBManager manager, Simon simon) {
            setActive(false);
            SoundManager.play(SoundLibrary.SIMON_SPAWN);
        }

        @Override public State<Simon> timerOver(GBManager manager, Simon simon) {
            return REPEAT;
        }

        @Override public void endState(GBManager manager, Simon simon) {
            setActive(true);
        }
    }

    /**
     * Copies the world's surfaces, sorts them nearest first by distance to the game-area center,
     * and cuts the list to the requested count. If fewer surfaces exist, libGDX's setSize pads the
     * list with nulls.
     */
    public static Array<MapSurface> sortedSurfaces(final GBManager gbManager, int surfaces) {
        final Vector2 center = gbManager.getCenterOfGameArea();
        Comparator<MapSurface> comparator = new Comparator<MapSurface>() {
            @Override public int compare(MapSurface a, MapSurface b) {
                return Float.compare(a.distFromSurface(center), b.distFromSurface(center));
            }
        };
        Array<MapSurface> result = new Array<MapSurface>(gbManager.getWorldBounds().getSurfaces());
        result.sort(comparator);
        result.setSize(surfaces);
        return result;
    }

    /**
     * Only LineSurface entries get a floor. The instanceof test also skips the null padding that
     * sortedSurfaces may leave, so the result can hold fewer than 3 floors.
     */
    public static Array<ElectricFloor> createDiscoFloor(GBManager manager) {
        Array<ElectricFloor> discoFloors = new Array<ElectricFloor>();
        Array<MapSurface> surfaces = sortedSurfaces(manager, 3);
        for (MapSurface s : surfaces) {
            if (s instanceof LineSurface) {
                ElectricFloor floor = new ElectricFloor(s, manager.getCenterOfGameArea());
                // Theme 3 is the idle look, which lightUpFloor restores after each strike.
                floor.setTheme(3);
                manager.spawnEntity(floor);
                discoFloors.add(floor);
            }
        }
        return discoFloors;
    }

    @Override protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);
        fsm.act(manager);
        // The lerp step grows with deltatime, so the easing keeps roughly the same speed at
        // different frame rates.
        fancy = MathUtils.lerp(fancy, targetFancy, fancyForce * deltatime);

        Entity e = manager.findPlayer();
        if (e != null) {
            // Subtracts Simon's center from the player's, caps the length at fancy and flips the
            // result, so the render offset leans away from the player.
            e.getCenterReuse(volumetricRenderOffset).sub(getCenterReuse(tempRender)).limit(fancy).scl(-1);
        }
    }

    @Override public void innerRender(Batch batch) {
        // Twist strength is fancy scaled by 10, so it runs from 0 to 10 as fancy goes from 0 to 1.
        currentDrawable.renderTwisty(batch, x + getDrawableOffsetX(), y + getDrawableOffsetY(), getRotation(), fancy * 10f, volumetricRenderOffset);
    }

    /**
     * Liveness ignores health: Simon stays in the world until DeathState's timer runs out and sets
     * shouldDespawn.
     */
    @Override public boolean isAlive() {
        return !shouldDespawn;
    }

    /**
     * Removes the crosshairs and disco floors spawned by this boss as well as its queue, so
     * nothing from the fight remains after Simon is gone.
     */
    @Override public void die(GBManager gbManager) {
        super.die(gbManager);
        fsm.endCurrentState(gbManager);
        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        simonQueue.remove();

        for (Visual v : attackIndicators) {
            gbManager.killEntity(v, true);
        }

        for (ElectricFloor f : discoFloors) {
            gbManager.killEntity(f, true);
        }
    }

    @Override public void cleanup(GBManager manager) {
        super.cleanup(manager);
        fsm.endCurrentState(manager);
        manager.removeListener(this);
    }

    /**
     * Lasts 180 ticks. It sprays a dark particle every tick and switches the visual intensity on
     * and off every 33 ticks. In the last 42 ticks it stays at full intensity, and it ends with a
     * debris burst and an explosion.
     */
    private class DeathState extends TimedState<Simon> {
        private boolean retract;
        private Timer tickTimer = new Timer(1f, false),
                spazTimer = new Timer(33, false);

        public DeathState() {
            super(180);
        }

        @Override public void initState(GBManager manager, Simon simon) {
            tickTimer.resetTimer();
            SoundManager.play(SoundLibrary.SIMON_DEATH);
            if (flawless) GBJamGame.unlockAchievement(Achievement.FLAWLESS_SIMON, true);
        }

        @Override public State<Simon> actState(GBManager manager, Simon simon) {
            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                // Subtracting one duration instead of resetting keeps any excess time, so long
                // frames do not drop particles.
                tickTimer.reduceTimerOnce();
                Particles.spawnDarkParticle(manager,
                        simon.x + volumetricRenderOffset.x * volumetricDrawable.getLayerCount(),
                        simon.y + volumetricRenderOffset.y * volumetricDrawable.getLayerCount());
            }

            if (spazTimer.advanceAndCheckTimer(manager.deltatime)) {
                spazTimer.reduceTimerOnce();
                // Once fewer than 42 ticks remain, the target stays at 1 instead of alternating.
                if (getTimer().getTimeLeft() < 42f) {
                    targetFancy = 1f;
                } else {
                    targetFancy = retract ? 0 : 1f;
                }
                retract = !retract;
            }

            return super.actState(manager, simon);
        }

        @Override public State<Simon> timerOver(GBManager manager, Simon simon) {
            shouldDespawn = true;
            return null;
        }

        @Override public void endState(GBManager manager, Simon simon) {
            // Spreads one debris piece per drawable layer evenly around a circle: with 8 layers,
            // each piece is rotated 45 degrees from the previous one. Each piece is placed at the
            // edge of Simon's radius, shifted by the render offset times its layer index, and sent
            // outward at speed 3 under gravity.
            Vector2 start = new Vector2(1, 0);
            int n = volumetricDrawable.getLayerCount();
            for (int i = 0; i < n; i++) {
                Visual explPart = new Visual("simon_debri", "alt" + (i % 2));
                explPart.setCenter(simon);
                explPart.addPosition(start, simon.getRadius());
                explPart.addPosition(volumetricRenderOffset, i);
                explPart.setSpeed(start, 3);
                explPart.smokingHot = true;
                explPart.setGy(-0.15f);
                explPart.setRotation(MathUtils.random(360f));
                manager.spawnEntity(explPart);
                start.rotateDeg(360f / n);
            }
            Entity expl = new Visual("bot_explosion", "only_large");
            expl.setCenter(simon.getCenter());
            manager.spawnEntity(expl);
        }
    }

    /**
     * The only state in which Simon blocks bullets and can be targeted. It waits until the
     * accumulated damage exceeds the threshold, then pauses 30 more ticks before starting the next
     * round.
     */
    private class WaitForDamageState extends State<Simon> {
        private Timer reactTimer = new Timer(30f, false);

        @Override public void startState(GBManager manager, Simon simon) {
            // Undoes the blinking drawable switched on when the new crosshair was revealed.
            currentDrawable = volumetricDrawable;
            simon.setSolidForBullets(true);
            validTarget = true;
            gotDamaged = 0;
            reactTimer.resetTimer();
            targetFancy = 1f;
        }

        @Override public State<Simon> actState(GBManager manager, Simon simon) {
            // With a threshold of 3, at least 4 whole points of damage are needed before the
            // reaction timer even starts counting.
            if (gotDamaged > damageThreshold) {
                if (reactTimer.advanceAndCheckTimer(manager.deltatime)) {
                    // react!
                    return REPEAT;
                }
            }
            return null;
        }

        @Override public void endState(GBManager manager, Simon simon) {
            simon.setSolidForBullets(false);
            validTarget = false;
        }
    }

    /**
     * Schedules one attack: the crosshair locks, the attack fires after aimTime ticks, and the
     * crosshair hides 30 ticks later. An aimCounter of -1 means a newly learned attack, which gets
     * a new crosshair appended to attackIndicators; any other value reuses the crosshair of that
     * history index.
     */
    private void planAttack(final GBManager gbManager,
            final SimonAttack simonAttack,
            float aimTime,
            int aimCounter) {
        shootDir.set(simonAttack.target).sub(getCenter());
        final Visual aim;
        if (aimCounter == -1) {
            aim = new Visual(simonAttack.type.name + "_crosshair");
            aim.getAnimationSheet().setCurrentAnimation("locked");
            aim.setCenter(simonAttack.target);
            aim.setRotation(shootDir.angleDeg() + 90);
            // Floor crosshairs are turned to lie along the surface of the disco floor nearest the
            // target, not toward Simon.
            if (simonAttack.type == SimonAttack.Type.FLOOR) {
                ElectricFloor f = closestFloor(aim.getCenter());
                aim.alignRotationToSurface(f.getSurface());
            }
            attackIndicators.add(aim);
        } else {
            aim = attackIndicators.get(aimCounter);
            aim.getAnimationSheet().setCurrentAnimation("locked");
        }
        final Visual aimB = aim;
        final TweenCallback hideCallback = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                aimB.getAnimationSheet().setCurrentAnimation("hide");
            }
        };
        final TweenCallback attackCallback = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                // The attack reads its target and type from the stored SimonAttack when the
                // timeline reaches this call, not when it is scheduled.
                doAttack(gbManager, Simon.this, simonAttack.target, simonAttack.type);
            }
        };
        gbManager.startGameplayTween(Timeline.createSequence()
                .pushPause(aimTime)
                .push(Tween.call(attackCallback))
                .pushPause(30f)
                .push(Tween.call(hideCallback))
        );
        gbManager.spawnEntity(aim);
        SoundFXReference ref = SoundManager.playWithCallback(SoundLibrary.SIMON_LOCK);
        // Pitch rises with the replay slot: slot 3 plays at 1.3, and a new attack with -1 plays at
        // 0.9.
        ref.setPitch(1f + 0.1f * aimCounter);
        ref.ungrab();
    }

    public void doAttack(final GBManager gbManager, final Simon simon, final Vector2 target, SimonAttack.Type type) {
        switch (type) {
            case SNIPER:
                shootBolt(gbManager, simon, target);
                break;
            case TRIPLE_LASER:
                tripleLaser(gbManager, simon, target);
                break;
            case FOUR_BOMB:
                shootFourWayBomb(gbManager, simon, target);
                break;
            case FLOOR:
                lightUpFloor(gbManager, simon, target);
                break;
            case DOUBLE_BOUNCE:
                bounceShot(gbManager, simon, target);
                break;
            case FIVE_FAN:
                spreadShot(gbManager, simon, target);
                break;
        }
    }

    public void spreadShot(GBManager gbManager, Simon simon, Vector2 target) {
        shootDir.set(target).sub(simon.getCenter());
        spreadShooting.shoot(gbManager, null, simon, simon.getCenter(), shootDir);
    }

    /**
     * Fires two bursts at 5 degrees either side of the target direction: rotating by +5 and then
     * by -10 leaves the second burst at -5.
     */
    public void bounceShot(GBManager gbManager, Simon simon, Vector2 target) {
        shootDir.set(target).sub(simon.getCenter());
        // Resetting both bursts first lets each call start a new burst even if an earlier one is
        // still running.
        bounceBurst1.reset(gbManager);
        bounceBurst2.reset(gbManager);
        shootDir.rotateDeg(5f);
        bounceBurst1.shootBurstFollow(gbManager, simon, simon.getCenter(), shootDir);
        shootDir.rotateDeg(-10f);
        bounceBurst2.shootBurstFollow(gbManager, simon, simon.getCenter(), shootDir);
    }

    /**
     * Returns the floor whose center is nearest to v. Only floors closer than 1000 units count, so
     * the result is null when there are no floors or none is that close.
     */
    public ElectricFloor closestFloor(Vector2 v) {
        float dist = 1000;
        ElectricFloor floor = null;
        for (ElectricFloor f : discoFloors) {
            float candidate = f.getCenter().dst(v);
            if (candidate < dist) {
                dist = candidate;
                floor = f;
            }
        }
        return floor;
    }

    /**
     * Runs a strike on the floor nearest the target: theme 1 while its charge rises from 0 to 1
     * over 30 ticks, theme 2 for 30 ticks, then back to idle theme 3 with no charge.
     */
    public void lightUpFloor(GBManager gbManager, Simon simon, Vector2 target) {
        final ElectricFloor chosen = closestFloor(target);

        if (chosen != null) {
            chosen.setTheme(1);
            chosen.setChargeRatio(0f);
            final TweenCallback themeTwoCallback = new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    chosen.setTheme(2);
                }
            };
            final TweenCallback themeThreeCallback = new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    chosen.setTheme(3);
                    chosen.setChargeRatio(0f);
                }
            };

            gbManager.startGameplayTween(Timeline.createSequence()
                    .push(Tween.to(chosen.getChargeRatio(), 0, 30f).target(1f))
                    .push(Tween.call(themeTwoCallback))
                    .pushPause(30f)
                    .push(Tween.call(themeThreeCallback))
            );
        }
    }

    public void shootFourWayBomb(GBManager gbManager, Simon simon, Vector2 target) {
        shootDir.set(target).sub(simon.getCenter());
        crossBurst.reset(gbManager);
        crossBurst.shootBurstFollow(gbManager, simon, simon.getCenter(), shootDir);
    }

    /**
     * Fires three lasers 120 degrees apart, the first toward the target. Each starts as a harmless
     * preview and becomes a damaging laser 15 ticks later, within its 60-tick lifetime.
     */
    public void tripleLaser(GBManager gbManager, Simon simon, Vector2 target) {
        shootDir.set(target).sub(simon.getCenter());
        for (int i = 0; i < 3; i++) {
            final Laser laser = new Laser("strom_preview", simon);
            laser.setZDepth(-5);
            laser.setCharging(false);
            laser.setLaserDamage(0);
            laser.setCenter(simon.getCenter());
            laser.setFireDirection(gbManager, shootDir);
            laser.setParticlesOnImpact(false);
            laser.setTiled(true);
            laser.setTtl(60);
            gbManager.spawnEntity(laser);
            SoundManager.play(SoundLibrary.TRIOLADE_LASER_CHARGE);
            // Created inside the loop so each callback keeps its own laser.
            final TweenCallback activateLaser = new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    laser.updateFanta("strom");
                    laser.setLaserDamage(1);
                    SoundManager.play(SoundLibrary.TRIOLADE_LASER_ACTIVE);
                }
            };
            gbManager.startGameplayTween(Timeline.createSequence()
                    .pushPause(15f)
                    .push(Tween.call(activateLaser)));
            shootDir.rotateDeg(360f / 3);
        }
    }

    public void shootBolt(GBManager gbManager, Simon simon, Vector2 target) {
        // The direction is capped at 5 units, so the bolt starts at most 5 units from Simon's
        // center toward the target.
        shootDir.set(target).sub(simon.getCenter()).limit(5);
        BoltAttack.shootBolt(gbManager, simon, simon.getCenter().add(shootDir), shootDir);
    }

    public SimonQueue getSimonQueue() {
        return simonQueue;
    }

    public Array<SimonAttack> getHistory() {
        return history;
    }

    /**
     * Returns the history index being replayed, or -1 before the first replay of a round.
     */
    public int getCurrentActive() {
        return currentActive;
    }

    public int getLastLearned() {
        return lastLearned;
    }

    @Override public void doWhenActuallyHurt(GBManager gbManager, BaseThingy source,
            float healthLost) {
        // Adds the health lost and truncates to a whole number at each hit: 2 plus 1.5 gives 3.
        gotDamaged = (int) (gotDamaged + healthLost);
        super.doWhenActuallyHurt(gbManager, source, healthLost);
    }

    @Override public void processMessage(Event event, Object o) {
        // Any HEALTH_LOSS event in the game clears the flag, whatever object is attached to it.
        if (event == Event.HEALTH_LOSS) {
            flawless = false;
        }
    }
}
