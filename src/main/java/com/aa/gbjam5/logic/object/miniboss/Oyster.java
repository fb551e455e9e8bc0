/*
 * Runs a miniboss that first raises and then lowers the water to arrive, settles onto a surface,
 * and then alternates between a closed, shielded phase and an open phase that fires the next
 * attack from a fixed eight-entry rotation. A StateMachine drives it through InitialState,
 * DescendState, and then CLOSED and SPEW in a loop. Once health reaches zero it moves to
 * DefeatedState and MoreDefeatedState, after which isAlive turns false. The closed flag links the
 * states to damage and reflection: while it is true, hits are reflected or ignored, and while it
 * is false the oyster can be hurt. Enemies spawned by the attacks are collected in a shared list
 * that caps further spawning, and water events from the message bus feed an achievement check on
 * defeat.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.message.MessageListener;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.enemy.SeaUrchin;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.module.TargetingModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SpawnShooter;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class Oyster extends SurfaceWalker implements MessageListener {
    /**
     * Shared with every SpawnShooter below, which add what they spawn to it. Only SPEW's entry
     * prunes dead entries, so the count checked against the cap can include enemies that died
     * during the current phase.
     */
    private final Array<BaseThingy> spawnedStuff = new Array<>();
    /**
     * Spawn cap checked in SPEW: a burst still fires while the list holds 16 entries and is
     * skipped from 17 on.
     */
    private final int maximumSpawnedEnemies = 16;
    /**
     * Shared with the pearl burst's TargetingModule. CLOSED writes the player's center here just
     * before a pearl volley, so the pearls aim at where the player was at that moment.
     */
    private final Vector2 targetLocation = new Vector2();
    private final StateMachine<Oyster> fsm;
    private State<Oyster> INITIAL;
    private boolean shouldBeRemoved = false;
    /**
     * Starts true, so the first CLOSED phase after descending takes its shortened path. It is set
     * false when CLOSED ends and set back to true once the closing animation finishes.
     */
    private boolean closed = true;
    private SimpleBurst currentBurst;
    /**
     * Index into burstTypes of the burst the next SPEW will fire; it wraps to 0 after the last
     * entry.
     */
    private int currentBurstIndex;
    /**
     * Set true when the fight starts and cleared by any water-entry or water-exit event. Together
     * with playerUnderwaterAtStart, it decides the achievement in DefeatedState.
     */
    private boolean neverLeftOrEnteredWater;
    private boolean playerUnderwaterAtStart;
    private final State<Oyster> CLOSED;

    public Oyster() {
        super(8, 20, false);
        updateFanta("oyster", 64, 11);
        setZDepth(-5);
        canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        setFixated(true);
        stunAble = false;
        hitboxType = 2;
        setMaxHealthFull(GBJamGame.byDifficulty(75, 110, 120));

        // The rotation is urchin, pearl, puffer, pearl, eel, pearl, spike, pearl, so every other
        // open phase fires the aimed pearl burst, and the single pearlBurst instance fills four
        // slots.
        Array<SimpleBurst> burstTypes = new Array<>();
        SimpleShooting pearlShooter = new SimpleShooting(5, 3, Bullet.BulletType.ENEMY_PEARL);
        pearlShooter.setShootSounds(SoundLibrary.OYSTER_PEARL_SHOT);
        SimpleBurst pearlBurst = new SimpleBurst(1, 60, pearlShooter);
        pearlBurst.setMagazines(1, 120);
        pearlBurst.addBurstModule(new TargetingModule(targetLocation));
        SpawnShooter urchinShooter = new SpawnShooter(90, 1, SpawnIt.Type.URCHIN, 1, 50);
        urchinShooter.setReferenceToListOfSpawnedThings(spawnedStuff);
        SimpleBurst urchinBurst = new SimpleBurst(4, 5, urchinShooter);
        urchinBurst.setMagazines(3, 30);
        burstTypes.add(urchinBurst);
        burstTypes.add(pearlBurst);
        SpawnShooter pufferShooter = new SpawnShooter(90, 4, SpawnIt.Type.PUFFERFISH);
        pufferShooter.setReferenceToListOfSpawnedThings(spawnedStuff);
        SimpleBurst pufferBurst = new SimpleBurst(2, 10, pufferShooter);
        pufferBurst.setMagazines(3, 30);
        burstTypes.add(pufferBurst);
        burstTypes.add(pearlBurst);
        SpawnShooter eelShooter = new SpawnShooter(90, 1, SpawnIt.Type.EEL);
        eelShooter.setReferenceToListOfSpawnedThings(spawnedStuff);
        SimpleBurst eelBurst = new SimpleBurst(3, 7, eelShooter);
        eelBurst.setMagazines(3, 30);
        burstTypes.add(eelBurst);
        burstTypes.add(pearlBurst);
        SimpleShooting spikeShooter = new SimpleShooting(30, 1, Bullet.BulletType.ENEMY_SPIKE);
        SimpleBurst spikeBurst = new SimpleBurst(20, 4, spikeShooter);
        spikeBurst.setMagazines(3, 30);
        spikeBurst.addBurstModule(new SinusModule(50, 1 / 8f));
        burstTypes.add(spikeBurst);
        burstTypes.add(pearlBurst);

        // Open phase of 120 ticks that picks and fires one burst and then hands over to CLOSED.
        final State<Oyster> SPEW = new TimedState<Oyster>(120) {
            private final Timer delayTimer = new Timer(30, false);

            @Override
            public void initState(GBManager gbManager, Oyster o) {
                // Takes the current slot first and only then advances the index. For example,
                // index 7 fires the last pearl slot and wraps to 0, so the next open phase fires
                // urchins.
                currentBurst = burstTypes.get(currentBurstIndex);
                currentBurst.reset(gbManager);
                currentBurstIndex++;
                if (currentBurstIndex >= burstTypes.size) {
                    currentBurstIndex = 0;
                }


                SoundManager.play(SoundLibrary.OYSTER_OPEN);
                getAnimationSheet().setCurrentAnimation("open", true);

                delayTimer.resetTimer();

                // Drops dead spawned enemies so they no longer count toward the cap.
                final Iterator<BaseThingy> iterator = spawnedStuff.iterator();
                while (iterator.hasNext()) {
                    BaseThingy thingy = iterator.next();
                    if (!thingy.isAlive()) {
                        iterator.remove();
                    }
                }
            }

            @Override
            public State<Oyster> actState(GBManager gbManager, Oyster o) {
                // Fires only once the 30-tick delay timer has elapsed after opening and while the
                // spawn list is within the cap. The muzzle sits 8 units out along the surface
                // normal, and shots follow that normal.
                if (delayTimer.advanceAndCheckTimer(gbManager.deltatime) && spawnedStuff.size <= maximumSpawnedEnemies) {
                    currentBurst.shootBurstFollow(gbManager, o, o.getCenter().mulAdd(o.getSurfaceNormal(), 8), o.getSurfaceNormal());
                }

                return super.actState(gbManager, o);
            }

            @Override
            public State<Oyster> timerOver(GBManager gbManager, Oyster o) {
                return CLOSED;
            }

            @Override
            public void endState(GBManager gbManager, Oyster o) {

            }
        };
        float rollCloseMax = GBJamGame.byDifficulty(240f, 180f, 120f);
        // Closed phase whose length depends on difficulty: 240, 180 or 120 ticks.
        CLOSED = new TimedState<Oyster>(rollCloseMax) {
            @Override
            public void initState(GBManager gbManager, Oyster o) {

                // closed is still false when arriving from SPEW, because CLOSED's endState cleared
                // it and only this state's actState sets it again. It is true only on the first
                // entry after descending, where advancing the timer by 120 shortens the wait, for
                // example leaving about 120 of 240 ticks.
                if (!closed) {
                    // after spewing
                    SoundManager.play(SoundLibrary.OYSTER_CLOSE);
                    getAnimationSheet().setCurrentAnimation("close", true);
                } else {
                    // already closed, skip ahead
                    getTimer().advanceTimer(120);
                }

                // Twenty ticks before the phase ends, this looks up the burst SPEW will take next.
                // If that is the pearl burst and a player exists, the player's center is copied
                // into targetLocation and a targeting marker is shown for 90 ticks as a warning.
                getTimer().setEventBeforeFinishing(20, new TimerCallback() {
                    @Override
                    public void execute(float executionDelay) {
                        currentBurst = burstTypes.get(currentBurstIndex);
                        if (currentBurst == pearlBurst) {
                            Entity player = gbManager.findPlayer();
                            if (player != null) {

                                SoundManager.play(SoundLibrary.OYSTER_PEARL_AIM);

                                // Just target the center
                                player.getCenterReuse(targetLocation);

                                Visual visual = new Visual("targeting");
                                visual.setLoopAnim("loop");
                                visual.setCenter(targetLocation);
                                visual.setTimeToLive(90);
                                gbManager.spawnEntity(visual);
                            }
                        }
                    }
                });
            }

            @Override
            public State<Oyster> actState(GBManager gbManager, Oyster o) {
                // Once the playing animation finishes, the shell counts as shut again. That ends
                // damageability and switches reflection to the top-side rule.
                if (getAnimationSheet().isAnimationFinished()) {
                    getAnimationSheet().setCurrentAnimation("default", true);
                    closed = true;
                }

                return super.actState(gbManager, o);
            }

            @Override
            public State<Oyster> timerOver(GBManager gbManager, Oyster o) {
                return SPEW;
            }

            @Override
            public void endState(GBManager gbManager, Oyster o) {
                // Clears closed on the way into SPEW, so the oyster takes damage from the moment
                // it opens until its close animation finishes.
                closed = false;
            }
        };


        fsm = new StateMachine<>(this);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);

        gbManager.addListener(this);

        // Placed high up; DescendState later pins its height to the water level until it lands.
        setX(0);
        setY(200);

        // The chain InitialState, then DescendState, then CLOSED starts from this state.
        INITIAL = new InitialState(60);

        fsm.changeState(gbManager, INITIAL);
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);

        fsm.act(gbManager);

        // Health is checked after the state machine acts. Clearing the active flag makes this
        // branch run only once, so DefeatedState is not restarted every frame.
        if (isActive() && getHealth() <= 0) {
            setActive(false);
            fsm.changeState(gbManager, new DefeatedState());
        }
    }

    @Override
    public boolean isAlive() {
        // Stays alive through both defeat states; only the end of MoreDefeatedState sets
        // shouldBeRemoved.
        return !shouldBeRemoved;
    }

    @Override
    public void interactWith(Entity entity, Collision collision, GBManager manager) {
        super.interactWith(entity, collision, manager);

        checkForSolidWalkers(collision, entity);
    }

    @Override
    public CollisionType handleReflection(GBManager gbManager, BaseThingy thingy) {
        // While closed, reflect only from the upper side
        if (closed && (!(thingy instanceof SeaUrchin) || !((SeaUrchin) thingy).isSpikey())) {
            // A spiky urchin skips this rule and gets the superclass handling. The sign of the dot
            // product with the up vector tells the sides apart: something straight above gives a
            // positive value and is reflected, while something level or below gives zero or less
            // and is ignored.
            Vector2 gravityVector = upVector();
            Vector2 distance = thingy.getCenter().sub(getCenter());
            if (distance.dot(gravityVector) > 0) {
                return CollisionType.REFLECTED;
            } else {
                return CollisionType.IGNORED;
            }
        }

        return super.handleReflection(gbManager, thingy);
    }

    @Override
    public boolean onThingyReflect(BaseThingy entity) {
        // Urchins bouncing off the shell return false here instead of using the superclass result.
        if (entity instanceof SeaUrchin) {
            return false;
        } else {
            return super.onThingyReflect(entity);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);

        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
    }

    @Override
    public boolean isDamageAble() {
        // Can only be hit while open
        return !closed;
    }

    @Override
    public void processMessage(Event e, Object data) {
        // The event data is not inspected, so any water entry or exit reported on the bus clears
        // the flag.
        if (e == Event.INTO_WATER || e == Event.OUT_OF_WATER) {
            neverLeftOrEnteredWater = false;
        }
    }

    @Override
    public void cleanup(GBManager gbManager) {
        super.cleanup(gbManager);

        // Undoes the addListener call from onSpawn.
        gbManager.removeListener(this);
    }

    /**
     * Descent phase that lowers the water over the state's length and rides down with it until
     * landing on a surface.
     */
    class DescendState extends TimedState<Oyster> {

        public DescendState(float timeUntilFinished) {
            super(timeUntilFinished);
        }

        @Override
        public void initState(GBManager gbManager, Oyster o) {
            // The last argument divides the state's duration by 60; for example, 180 gives 3, the
            // same value as the literal used in endState.
            gbManager.getWorldBounds().getWaterLevel().changeValuesOverTime(gbManager, 60, -70, 5, getTimer().getDuration() / 60);
        }

        @Override
        public State<Oyster> actState(GBManager gbManager, Oyster o) {

            // Until it is attached, the oyster is held 8 units below the water height. Only after
            // the water drops below 0 does it look for the closest surface, and it attaches once
            // its center is on the far side of that surface (a negative distance).
            if (!o.isOnSurface()) {
                float waterHeight = gbManager.getWorldBounds().getWaterLevel().getWaterHeight();
                setY(waterHeight - 8);
                if (waterHeight < 0) {
                    MapSurface surface = o.closestSurface(gbManager);
                    if (surface.distFromSurface(o.getCenter()) < 0) {
                        attachToSurface(gbManager, surface, 0);
                    }
                }
            }

            return super.actState(gbManager, o);
        }

        @Override
        public State<Oyster> timerOver(GBManager gbManager, Oyster o) {
            return CLOSED;
        }

        @Override
        public void endState(GBManager gbManager, Oyster o) {
            // Starts the fight: the oyster becomes active, and the player's current underwater
            // state is recorded as the baseline for the achievement.
            gbManager.getWorldBounds().getWaterLevel().changeValuesOverTime(gbManager, 420, -20, 10, 3);
            o.setActive(true);


            final BaseThingy underwaterThingy = gbManager.findPlayer();
            if (underwaterThingy != null) {
                playerUnderwaterAtStart = underwaterThingy.isUnderwater();
                neverLeftOrEnteredWater = true;
            }
        }
    }

    /**
     * Opening phase that keeps the oyster inactive while the water changes over the state's 60
     * ticks, then hands over to a 180-tick DescendState.
     */
    class InitialState extends TimedState<Oyster> {
        public InitialState(float timeUntilDescend) {
            super(timeUntilDescend);
        }

        @Override
        public void initState(GBManager gbManager, Oyster o) {
            o.setActive(false);
            gbManager.getWorldBounds().getWaterLevel().changeValuesOverTime(gbManager, 60, 70, 5, getTimer().getDuration() / 60);
        }

        @Override
        public State<Oyster> timerOver(GBManager gbManager, Oyster o) {
            return new DescendState(180);
        }

        @Override
        public void endState(GBManager gbManager, Oyster o) {

        }
    }

    /**
     * Death wobble of 120 ticks that sways the oyster sideways with growing speed and amplitude
     * while explosions go off around it.
     */
    class DefeatedState extends TimedState<Oyster> {
        private final Vector2 initialPos = new Vector2();
        private final Vector2 sinusDir = new Vector2();
        private float sinusRate;
        private float sinusAmp;
        private float sinusProgress;
        private float sinusRateGain = 0.1f;
        private float sinusAmpGain = 0.1f;
        private Timer explosionTimer = new Timer(20, false);

        public DefeatedState() {
            super(120);
        }

        @Override
        public void initState(GBManager gbManager, Oyster o) {
            o.getCenterReuse(initialPos);
            // Perpendicular to up, so the wobble runs along the surface.
            sinusDir.set(o.upVector()).rotate90(0);
            explosionTimer.resetTimer();


            // The achievement needs no water entry or exit since the fight began, and a player who
            // was not underwater at that moment.
            if (neverLeftOrEnteredWater && !playerUnderwaterAtStart) {
                GBJamGame.unlockAchievement(Achievement.HYDROPHOBE_SLUG, true);
            }
        }

        @Override
        public State<Oyster> actState(GBManager gbManager, Oyster o) {

            // Rate and amplitude grow linearly, so the sway both quickens and widens. The position
            // is recomputed from initialPos each tick, so it does not drift.
            sinusRate += sinusRateGain * gbManager.deltatime;
            sinusAmp += sinusAmpGain * gbManager.deltatime;
            sinusProgress += sinusRate * gbManager.deltatime;

            o.setCenter(initialPos.cpy().mulAdd(sinusDir, MathUtils.sin(sinusProgress) * sinusAmp));

            // Each explosion shortens the next interval by one tick (20, then 19, then 18), so the
            // explosions speed up. Offsets are random within 16 units sideways and 0 to 32 along
            // y.
            if (explosionTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                explosionTimer.setDuration(explosionTimer.getDuration() - 1);
                explosionTimer.reduceTimerOnce();
                Particles.createExplosion(gbManager, o.getCenter().add(MathUtils.random(-16, 16), 16 + MathUtils.random(-16, 16)), 0, "deadly");
                SoundManager.play(SoundLibrary.ENEMY_EXPLODE);
            }
            return super.actState(gbManager, o);
        }

        @Override
        public void endState(GBManager gbManager, Oyster o) {
            // Puts the oyster back where the wobble started before it is launched.
            o.setCenter(initialPos);
        }

        @Override
        public State<Oyster> timerOver(GBManager gbManager, Oyster o) {
            return new MoreDefeatedState();
        }
    }

    /**
     * Final 120 ticks: the oyster, no longer fixed, is launched upward at speed 4 while gravity of
     * 0.1 pulls it back, and it then flags itself for removal.
     */
    class MoreDefeatedState extends TimedState<Oyster> {
        public MoreDefeatedState() {
            super(120);
        }

        @Override
        public void initState(GBManager gbManager, Oyster o) {
            o.getAnimationSheet().setCurrentAnimation("dead");
            Vector2 upVector = Oyster.this.upVector();
            setFixated(false);
            setSpeed(upVector, 4);
            setGravity(upVector, -.1f);

            SoundManager.play(SoundLibrary.OYSTER_EXPLOSION);
            Visual explosionVisual = new Visual("bot_explosion", "only_large");
            explosionVisual.setCenter(o.getCenter());
            gbManager.spawnEntity(explosionVisual);
        }

        @Override
        public State<Oyster> timerOver(GBManager gbManager, Oyster o) {
            // Makes isAlive return false from here on.
            shouldBeRemoved = true;
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Oyster o) {

        }
    }
}
