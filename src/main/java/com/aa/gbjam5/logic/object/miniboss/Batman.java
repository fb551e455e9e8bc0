/*
 * A miniboss that starts dormant on the arena edge opposite the player, drops into play, then
 * drifts and bounces off the walls while a state machine alternates an idle state with attack
 * patterns. One attack spits demon eyes into a flock kept in batarangs, which orbits the boss
 * through getMyPlace; the other is a scream that keeps the player confused. When health runs out,
 * a death sequence of explosions runs, then the boss flies off with walls ignored and despawns by
 * making isAlive return false. onSpawn must run before innerAct, because fsm and INITIAL are
 * created there.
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
import com.aa.gbjam5.logic.object.attack.ShockyWave;
import com.aa.gbjam5.logic.object.enemy.DemonEye;
import com.aa.gbjam5.logic.object.enemy.TripleDemonEye;
import com.aa.gbjam5.logic.object.hazard.HellCooker;
import com.aa.gbjam5.logic.object.hazard.HellGrill;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Batman extends BaseThingy
{

    /**
     * The idle state that the drop-in and every attack return to; it stays null until onSpawn
     * builds it.
     */
    private State<Batman> INITIAL;

    /**
     * Scratch vectors reused to avoid allocation; getMyPlace returns tempPlace itself, so a caller
     * must copy the result before the next call overwrites it.
     */
    private final Vector2 tempPlace = new Vector2();
    private final Vector2 tempOffset = new Vector2();

    private StateMachine<Batman> fsm;

    /**
     * Ensures DieState is entered only once, on the first tick the base health check reports
     * death.
     */
    private boolean deathSequenceInitiated;
    private boolean ignoreWalls;
    /**
     * Set only when MamaMia's timer ends; isAlive returns its negation, so the boss still counts
     * as alive through the whole death sequence.
     */
    private boolean shouldDespawn;
    private boolean showWings;
    /**
     * Grows by one degree per unit of timeScale with no wraparound; it is only used as an angle
     * offset, so its size does not matter.
     */
    private float flockRotation = 0f;
    private float moveSpeed = .8f;
    private final AnimationSheet wingAnimation;
    /**
     * Cap on the flock size, one of 6, 7 or 8 depending on difficulty; both spitting and
     * SpawnDemonsState check it.
     */
    private int maximumFlockSize;
    /**
     * The flock; every lookup and removal compares by identity.
     */
    private final Array<DemonEye> batarangs;

    public Batman()
    {
        super(8, 0);
        updateFanta("batman", 32, 4);
        setZDepth(-5);

        wingAnimation = AnimationsLoader.getInstance().getAnimationSheetInstance("batwing");

        canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        setMaxHealthFull(GBJamGame.byDifficulty(100, 130, 160));

        batarangs = new Array<>();
        maximumFlockSize = GBJamGame.byDifficulty(6, 7, 8);
    }

    @Override
    public void onSpawn(GBManager manager)
    {
        super.onSpawn(manager);

        placeAtInitialLocation(manager);

        PatternJuggler<State<Batman>> juggler = new PatternJuggler<>(manager.gRand().random);

        // From Insane difficulty upward, the single-spawn pattern releases triple eyes instead of
        // plain ones.
        SpawnIt.Type t = SpawnIt.Type.DEMON_EYE;
        if (GBJamGame.gameSave.gameProfile.difficulty.isHigherOrEquals(Difficulty.Insane))
        {
            t = SpawnIt.Type.TRIPLE_DEMON_EYE;
        }

        // The state's duration is count times frequency, so five eyes at one every 12 ticks keep
        // it running for 60 ticks unless the flock fills first.
        juggler.addPattern(new SpawnDemonsState(GBJamGame.byDifficulty(4,5,6), 12f, SpawnIt.Type.DEMON_EYE), 1, 5, 5, 0);
        juggler.addPattern(new SpawnDemonsState(1, 12f, t), 1, 10, 5);
        // The scream lasts 180 ticks and refreshes a 30-tick confusion on every tick.
        juggler.addPattern(new ConfuseRayState(180f, 30f), 2, 3, 5);
        INITIAL = new IdleState(GBJamGame.byDifficulty(90, 85, 80), juggler);

        fsm = new StateMachine<>(this);
        // The boss always starts in SpawnState, which leads to DropSpawnState and then to INITIAL.
        fsm.changeState(manager, new SpawnState());
    }

    private void placeAtInitialLocation(GBManager manager)
    {
        // Example: with the player at y = -10, sign stays 1 and the boss sits at (0, 50)
        // unflipped. With the player at y >= 0, sign becomes -1, giving (0, -50) with flipY set.
        // With no player, the boss takes the positive side.
        Entity p = manager.findPlayer();

        // spawn on the side opposite to the player
        int sign = 1;
        if (p != null && !(p.getY() < 0f))
        {
            sign = -1;
        }

        setCenter(0f, sign * 50);
        setFlipY(sign < 0);
        // Snaps the boss onto the nearest surface at a distance of its own radius from it.
        closestSurface(manager).positionOnSurface(this, getRadius());
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 targetPosition)
    {
        // Positioning first lets the base class work from the side chosen here.
        placeAtInitialLocation(manager);
        super.calculateSpawnLocation(manager, targetPosition);
    }

    /**
     * Orbit point for one flock member: a ring of radius 22 + 0.2 × flock size, spaced evenly and
     * turned by flockRotation. For 5 eyes the radius is 23 and the spacing 72°, so index 2 with
     * flockRotation 10 sits at 154°. An eye not in the flock gets the boss centre.
     */
    public Vector2 getMyPlace(DemonEye demonEye)
    {
        Vector2 center = getCenterReuse(tempPlace);
        Vector2 temp = tempOffset.set(0, 22f + 0.2f * batarangs.size);

        int index = batarangs.indexOf(demonEye, true);
        if(index == -1)
        {
            return center;
        }

        float angle = flockRotation + (360f / batarangs.size) * index;
        return center.add(temp.rotateDeg(angle));
    }

    /**
     * Takes an eye out of the flock, which frees room under the cap and respaces the ring; it does
     * nothing if the eye is not a member.
     */
    public void imDed(DemonEye demonEye)
    {
        batarangs.removeValue(demonEye, true);
    }

    @Override
    protected void innerAct(GBManager manager, float timeScale)
    {
        // Only an active boss animates its wings, moves and bounces; the dormant and falling
        // states keep it inactive, so walls do not reflect it during the drop.
        if (isActive())
        {
            wingAnimation.act(timeScale);
            super.innerAct(manager, timeScale);

            if (!ignoreWalls)
            {
                // On leaving the arena the boss is reflected about the surface normal, sends out a
                // shockwave, and shakes the screen along that normal.
                MapSurface surface = outsideSurface(manager, getRadius());
                if (surface != null)
                {
                    Vector2 normal = surface.getSurfaceNormal(getCenterReuse(tempPlace));
                    reflectMe(manager, normal);
                    ShockyWave.spawnDefaultShockwave(manager, this, 2, 10f);
                    // From Hard difficulty upward, a bounce also fires the hell grill closest to
                    // the boss together with its two neighbours.
                    if (GBJamGame.difficultyAtLeast(Difficulty.Hard))
                    {
                        HellGrill hg = HellCooker.findClosestHellGrillToPoint(getCenter());
                        if (hg != null)
                        {
                            hg.trigger();
                            hg.leftBuddy.trigger();
                            hg.rightBuddy.trigger();
                        }
                    }

                    manager.getScreenShake().directionalKnockback(normal, 4f);
                    SoundManager.play(SoundLibrary.BAT_BOUNCE);
                }
            }
        }

        // The state machine advances even while the boss is inactive, so the spawn and death
        // states still progress.
        fsm.act(manager);

        flockRotation += timeScale * 1f;

        // Calls super.isAlive because this class's own isAlive only reports despawning.
        if (!deathSequenceInitiated && !super.isAlive())
        {
            deathSequenceInitiated = true;
            fsm.changeState(manager, new DieState());
        }
    }

    @Override
    public void innerRender(Batch batch)
    {
        if (showWings)
        {
            batch.setColor(Color.WHITE);
            // The wings are drawn twice about the origin (0, 32), with x scales of -1 and 1, to
            // give a mirrored pair. When the boss is flipped, flipXY turns both upside down.
            float flipXY = isFlipY() ? -1f : 1f;

            float x = getX();
            float y = getY() - 32f;

            batch.draw(wingAnimation.getCurrentFrame(), x, y, 0f, 32f, 32f, 64f, -1f, flipXY, 0f);
            batch.draw(wingAnimation.getCurrentFrame(), x, y, 0f, 32f, 32f, 64f, 1f, flipXY, 0f);
        }

        super.innerRender(batch);
    }

    @Override
    public boolean isAlive()
    {
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager manager)
    {
        // Clearing the state machine stops any state from acting after death; the defeat event and
        // explosion particles follow.
        super.die(manager);
        fsm.changeState(manager, null);
        manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        Particles.enemyExplode(manager, this);
    }

    private void spitOutDemonEye(GBManager manager, SpawnIt.Type type)
    {
        // Does nothing while the flock is full. A new eye starts at the boss centre with a random
        // velocity and the boss's vertical flip, and joins the flock before it is spawned.
        if (batarangs.size < maximumFlockSize)
        {
            DemonEye demonEye;
            if (type == SpawnIt.Type.TRIPLE_DEMON_EYE)
            {
                demonEye = new TripleDemonEye();
            }
            else
            {
                demonEye = new DemonEye();
            }

            demonEye.setCenter(getCenterReuse(tempPlace));

            demonEye.setMommy(this);

            demonEye.setSpeed(manager.gRand().randomVector());
            demonEye.setFlipY(isFlipY());
            batarangs.add(demonEye);
            manager.spawnEntity(demonEye);

            SoundManager.play(SoundLibrary.BAT_SPIT);
        }
    }

    /**
     * Adds an eye to the flock without checking the cap or whether it is already a member.
     */
    public void adopt(DemonEye demonEye)
    {
        batarangs.add(demonEye);
    }

    private static class IdleState extends JuggleState<Batman>
    {
        public IdleState(float duration, PatternJuggler<State<Batman>> juggler)
        {
            super(duration, juggler);
        }
    }

    /**
     * Dormant phase of 60 ticks: the boss hangs upside down, inactive, with the larger 64-wide
     * "bat" dimensions and its wings hidden.
     */
    private class SpawnState extends TimedState<Batman>
    {
        public SpawnState()
        {
            super(60f);
        }

        @Override
        public void initState(GBManager manager, Batman entity)
        {
            entity.setRotation(180f);
            entity.getAnimationSheet().setCurrentAnimation("dormant", true);
            entity.updateDimensionsCentral(64, 20f, "bat");
            entity.setActive(false);
            showWings = false;
        }

        @Override
        public State<Batman> timerOver(GBManager manager, Batman entity)
        {
            return new DropSpawnState();
        }

        @Override
        public void endState(GBManager manager, Batman entity)
        {

        }
    }

    /**
     * Drop-in over 60 ticks: tweens rotate the boss from 180 to 0 and move it up to 50 units away
     * from its starting edge, toward the arena.
     */
    private class DropSpawnState extends TimedState<Batman>
    {
        FloatContainer rotationOffset = new FloatContainer();
        FloatContainer fallPosition = new FloatContainer();
        final Vector2 initialPos = new Vector2();
        float finalDistance = 50f;
        float fallDir = 1f;

        public DropSpawnState()
        {
            super(60);
        }

        @Override
        public void initState(GBManager manager, Batman entity)
        {
            rotationOffset.value = 180f;
            manager.startGameplayTween(Timeline.
                    createParallel().
                    push(Tween.to(rotationOffset, 0, 60).target(0).ease(TweenEquations.easeInCirc)).
                    push(Tween.to(fallPosition, 0, 60).target(finalDistance).ease(TweenEquations.easeInQuad))
            );

            entity.getAnimationSheet().setCurrentAnimation("wakeup", true);

            entity.getCenterReuse(initialPos);
            // Unflipped, the boss starts at y = 50 and moves down to 0. Flipped, it starts at -50
            // and moves up to 0, because the offset is subtracted times -1.
            fallDir = entity.isFlipY() ? -1f : 1f;
            SoundManager.play(SoundLibrary.BAT_SPAWN);
        }

        @Override
        public State<Batman> actState(GBManager manager, Batman entity)
        {
            entity.setRotation(rotationOffset.value);
            entity.setCenter(initialPos.x, initialPos.y - fallPosition.value * fallDir);
            return super.actState(manager, entity);
        }

        @Override
        public State<Batman> timerOver(GBManager manager, Batman entity)
        {
            return INITIAL;
        }

        @Override
        public void endState(GBManager manager, Batman entity)
        {
            entity.setActive(true);
            entity.setRotation(0f);
            // Places the boss exactly at its final point so the end position does not depend on
            // whether the tween finished.
            entity.setCenter(initialPos.x, initialPos.y - finalDistance * fallDir);
            entity.getAnimationSheet().setCurrentAnimation("default");
            entity.updateDimensionsCentral(32, 4f, "bat");
            SoundManager.play(SoundLibrary.BAT_FLAP);
            showWings = true;

            int signX = manager.gRand().randomSign();
            int signY = manager.gRand().randomSign();
            // Random diagonal start: (±1, ±1) scaled to length 0.8 gives each component about
            // 0.566.
            Vector2 startingSpeed = new Vector2(signX, signY).setLength(moveSpeed);
            entity.setSpeed(startingSpeed.x, startingSpeed.y);
        }
    }

    /**
     * Spits one eye every spawnFrequency ticks until the timer ends or the flock reaches the cap,
     * then returns to INITIAL.
     */
    private class SpawnDemonsState extends TimedState<Batman>
    {
        private SpawnIt.Type demonEyeType;
        private final Timer spawnTimer;
        private boolean cancelled;


        public SpawnDemonsState(int count, float spawnFrequency, SpawnIt.Type demonEyeType)
        {
            super(count * spawnFrequency);
            this.spawnTimer = new Timer(spawnFrequency, false);
            this.demonEyeType = demonEyeType;
        }

        @Override
        public void initState(GBManager manager, Batman entity)
        {
            // If the flock is already full on entry, the state is marked cancelled: it skips the
            // attack animation, leaves on its first tick, and endState plays no closing animation.
            if (batarangs.size < maximumFlockSize)
            {
                entity.getAnimationSheet().setCurrentAnimationFollowupLoop("attack_startup", "attack");
                cancelled = false;
            }
            else
            {
                cancelled = true;
            }
        }

        @Override
        public State<Batman> actState(GBManager manager, Batman entity)
        {
            // The timer is checked before the cap, so a tick that fills the flock still spits its
            // eye before the state exits.
            if (spawnTimer.advanceAndCheckTimer(manager.deltatime))
            {
                spawnTimer.resetTimer();
                entity.spitOutDemonEye(manager, demonEyeType);
            }
            if (batarangs.size < maximumFlockSize && !cancelled)
            {
                return super.actState(manager, entity);
            }
            else
            {
                return INITIAL;
            }
        }

        @Override
        public State<Batman> timerOver(GBManager manager, Batman entity)
        {
            return INITIAL;
        }

        @Override
        public void endState(GBManager manager, Batman entity)
        {
            if (!cancelled)
            {
                entity.getAnimationSheet().setCurrentAnimationFollowupLoop("attack_end", "default");
            }
        }
    }

    /**
     * For its whole duration this state keeps the scream visual on the boss, holds screen shake at
     * level 4 and re-applies confusion to the player on every tick.
     */
    private class ConfuseRayState extends TimedState<Batman>
    {
        private Visual scream;
        private final float confuseDuration;

        public ConfuseRayState(float duration, float confuseDuration)
        {
            super(duration);
            this.confuseDuration = confuseDuration;
        }

        @Override
        public void initState(GBManager manager, Batman entity)
        {
            entity.getAnimationSheet().setCurrentAnimationFollowupLoop("attack_startup", "attack");
            // Tints colour layer 2 when the scream starts; endState clears the same layer, so the
            // two must stay paired.
            manager.getColorDynamizer().setColorLayer(2, 78, 79, 10f);

            scream = new Visual("batscream");
            scream.setCenter(entity.getCenter());
            scream.setZDepth(15);
            manager.spawnEntity(scream);
            SoundManager.play(SoundLibrary.BAT_CONFUSION);
        }

        @Override
        public State<Batman> actState(GBManager manager, Batman entity)
        {
            scream.setCenter(entity.getCenter());
            manager.getScreenShake().maintainScreenShakeLevel(4f);

            Player player = manager.findPlayer();
            if (player != null)
            {
                player.confuseForDuration(confuseDuration);
            }

            return super.actState(manager, entity);
        }

        @Override
        public State<Batman> timerOver(GBManager manager, Batman entity)
        {
            return INITIAL;
        }

        @Override
        public void endState(GBManager manager, Batman entity)
        {
            // The scream visual is not removed here; it is only switched to its "end" animation.
            scream.getAnimationSheet().setCurrentAnimation("end", true);

            entity.getAnimationSheet().setCurrentAnimationFollowupLoop("attack_end", "default");
            manager.getColorDynamizer().clearColorLayer(2, 5f);
        }
    }

    /**
     * Final flight of 180 ticks: the boss is launched along its up direction, which is reversed
     * when flipped, with gravity pulling it back. It and every flock member ignore walls so they
     * can leave the arena.
     */
    private class MamaMia extends TimedState<Batman>
    {
        public MamaMia()
        {
            super(180f);
        }

        @Override
        public void initState(GBManager manager, Batman entity)
        {
            Vector2 up = entity.upVector();
            if (isFlipY())
            {
                up.scl(-1f);
            }
            setSpeed(up, 4f);
            setGravity(up, -0.1f);

            SoundManager.play(SoundLibrary.BOSS_EXPLODE);

            for (DemonEye demonEye : batarangs)
            {
                demonEye.ignoreWalls = true;
            }
            ignoreWalls = true;
        }

        @Override
        public State<Batman> timerOver(GBManager manager, Batman entity)
        {
            // Returning null stops the state machine, and shouldDespawn makes isAlive report
            // false.
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager manager, Batman entity)
        {

        }
    }

    /**
     * Death sequence of 180 ticks: a boss explosion on entry and more while the explosion timer
     * runs, then a large explosion visual and the death sound as it hands over to MamaMia.
     */
    private class DieState extends TimedState<Batman>
    {
        private Timer explosionTimer;

        public DieState()
        {
            super(180f);
            explosionTimer = new Timer(15f, false);
        }

        @Override
        public void initState(GBManager manager, Batman entity)
        {
            entity.getAnimationSheet().setCurrentAnimationFollowupLoop("die", null);
            wingAnimation.setCurrentAnimation("die");
            Particles.bossExplode(manager, entity);
        }

        @Override
        public State<Batman> actState(GBManager manager, Batman entity)
        {

            if (explosionTimer.advanceAndCheckTimer(manager.deltatime))
            {
                // Reducing the timer by one period instead of resetting it keeps the explosions
                // evenly spaced.
                explosionTimer.reduceTimerOnce();
                Particles.bossExplode(manager, entity);
            }

            return super.actState(manager, entity);
        }

        @Override
        public State<Batman> timerOver(GBManager manager, Batman entity)
        {
            return new MamaMia();
        }

        @Override
        public void endState(GBManager manager, Batman entity)
        {
            Entity b = new Visual("bot_explosion", "only_large");
            b.setCenter(entity.getCenter());
            b.setRotation(entity.getRotation());
            manager.spawnEntity(b);
            SoundManager.play(SoundLibrary.BAT_DEATH);
        }
    }


}
