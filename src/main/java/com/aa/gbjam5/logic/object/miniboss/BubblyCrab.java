/*
 * A surface-walking miniboss that patrols along the surface it is attached to, reacts to a nearby
 * player, and fires bursts of bubble projectiles outward along the surface normal. Its behaviour
 * runs through a StateMachine: SpawnState walks it in off a rail, RegularState moves and shoots
 * and triggers the second phase below 30% health, TransformState wobbles it before hardening its
 * stats, and DieState wobbles it again before the explosion and flying parts. A separate claws
 * Visual is spawned with it, re-centred and rotated every frame, and animated and flashed in step
 * with the body. The number of live Bubbleguns is capped, and notifyOfBubbleGunDeath lowers the
 * count so a new one can be created.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bubblegun;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.enemy.EmptyBubble;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.TimerEvent;
import com.aa.tonigdx.maths.Sinus;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class BubblyCrab extends SurfaceWalker {
    /**
     * Sign of the target direction along the surface, -1 or 1, flipped in the second phase.
     */
    private float moveDirection = -1f;
    /**
     * Largest change of moveSpeed per unit of deltatime; the second phase lowers it to 0.05, so
     * turning takes twice as long.
     */
    private float acceleration = 0.1f;
    private float moveSpeed;
    private boolean aggressive = false;
    private float aggroRange = 36f;
    /**
     * Aggression lapses once 30 units of deltatime pass without the player being back in range.
     */
    private final Timer aggroTimer = new Timer(30f, false);
    private StateMachine<BubblyCrab> fsm;
    private boolean secondPhaseActive;
    private float secondPhaseThreshold = 0.3f;
    private float secondPhaseAcceleration = 0.05f;
    private float secondPhaseAggroRange = 60f;
    /**
     * Counts every projectile created; in the second phase odd counts yield an EmptyBubble instead
     * of a Bubblegun.
     */
    private int alternate;
    private Visual clawsVisual;
    private final SimpleBurst simpleBurst;
    private boolean removeSoon;
    /**
     * Bubbleguns created and not yet reported dead; compared against maxBubbleGuns in
     * createProjectile.
     */
    private int bubbleGunCount;
    private int maxBubbleGuns = GBJamGame.byDifficulty(6, 12, 14);
    /**
     * Kept so TransformState can move its trigger time when the fire interval is shortened.
     */
    private TimerEvent attackAnimationEvent;

    public BubblyCrab() {
        super(8, 4, true);
        updateFanta("bubblycrab", 48, 14);
        this.hurtSound = SoundLibrary.ENEMY_HIT;
        this.dieSound = SoundLibrary.BOSS_EXPLODE;

        clawsVisual = new Visual("bubblycrab", "claws");
        clawsVisual.setHideInDramaticView(false);
        this.setZDepth(29);
        clawsVisual.setZDepth(30);

        // Health bar hidden.
        canShowHealthbar = false;
        setTeam(2);
        setMaxHealthFull(GBJamGame.byDifficulty(100, 150, 180));
        // No contact damage until SpawnState ends, so the walk-in cannot hurt the player.
        setContactDamage(0f);

        SimpleShooting shooting = new SimpleShooting(5f, 2f, Bullet.BulletType.ENEMY_SMALL, 2, 100f) {
            @Override
            public BaseThingy createProjectile(BaseThingy source) {
                alternate++;
                // && binds tighter than ||, so this reads (second phase and odd count) or cap
                // reached. Example in phase two under the cap: alternate 1 gives EmptyBubble, 2
                // gives Bubblegun, 3 EmptyBubble.
                if (secondPhaseActive && alternate % 2 != 0 || bubbleGunCount >= maxBubbleGuns)
                    return new EmptyBubble();
                else {
                    bubbleGunCount++;
                    Bubblegun bubblegun = new Bubblegun();
                    // Back-reference through which the count is handed back via
                    // notifyOfBubbleGunDeath.
                    bubblegun.crab = BubblyCrab.this;
                    return bubblegun;
                }
            }
        };
        shooting.setShootSounds(SoundLibrary.BUBBLY_CRAB_SHOOT_BUBBLES);

        shooting.setSoulbound(true);

        simpleBurst = new SimpleBurst(9999, 360f, shooting);
        simpleBurst.getFirerate().setTimerLessThanDuration(15f);
        // Fires 10 units before each firerate cycle finishes, so the claw attack animation starts
        // just ahead of the shot and then loops back to the idle claws, angry variants in the
        // second phase.
        attackAnimationEvent = simpleBurst.getFirerate().setEventBeforeFinishing(10f, new TimerCallback() {
            @Override
            public void execute(float age) {
                if(secondPhaseActive) {
                    clawsVisual.getAnimationSheet().setCurrentAnimationFollowupLoop("claws_attack_angry", "claws_angry");
                } else {
                    clawsVisual.getAnimationSheet().setCurrentAnimationFollowupLoop("claws_attack", "claws");
                }
            }
        });
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // Only an initial attachment; SpawnState reattaches to the rail surface.
        attachToClosestSurface(gbManager);

        setSpeed(0, 0);
        gbManager.spawnEntity(clawsVisual);

        // fsm exists only from here on, and innerAct relies on it, so onSpawn must run before the
        // first act.
        fsm = new StateMachine<>(this);

        fsm.changeState(gbManager, new SpawnState());
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);

        // Clearing the active flag makes this branch run once, so DieState is entered a single
        // time even though health stays at or below zero.
        if(getHealth() <= 0 && isActive()) {
            setActive(false);
            fsm.changeState(manager, new DieState());
        }

        fsm.act(manager);

        // Runs after fsm.act so the claws follow the position the state set this frame, including
        // the wobble.
        clawsVisual.setCenter(getX(), getY());
        clawsVisual.setRotation(getRotation());
    }

    @Override
    public void doWhenActuallyHurt(GBManager gbManager, BaseThingy source, float amount) {
        super.doWhenActuallyHurt(gbManager, source, amount);
        clawsVisual.startFlashing();
    }

    @Override
    public boolean isAlive() {
        // Stays true through the whole death wobble until DieState's timer sets removeSoon,
        // despite health being zero.
        return !removeSoon;
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);

        Particles.enemyExplode(gbManager, this);
        // The claws are a separate entity and must be removed alongside the body.
        gbManager.killEntity(clawsVisual, true);
    }

    public void notifyOfBubbleGunDeath() {
        bubbleGunCount--;
    }

    class RegularState extends State<BubblyCrab> {
        @Override
        public void startState(GBManager gbManager, BubblyCrab enemy) {
        }

        @Override
        public State<BubblyCrab> actState(GBManager gbManager, BubblyCrab enemy) {
            float deltatime = gbManager.deltatime;

            if(aggressive && aggroTimer.advanceAndCheckTimer(deltatime)) {
                aggroTimer.resetTimer();
                aggressive = false;
            }

            Player player = gbManager.findPlayer();
            // The dot product tells which side of the crab the player is on along the surface; a
            // positive value heads in the negative direction, and the second phase reverses the
            // choice.
            if(player != null && player.distTo(enemy) < aggroRange) {
                aggressive = true;
                aggroTimer.resetTimer();
                if(player.getCenter().sub(enemy.getCenter()).dot(getSurfacePerpendicular()) > 0) {
                    moveDirection = -1f;
                } else {
                    moveDirection = 1f;
                }
                if(secondPhaseActive) {
                    moveDirection *= -1;
                }
            }

            // Aggressive pursuit targets speed 2, idle patrol 0.8. Example: moveSpeed 0.8, wanted
            // -2, deltatime 1 gives a delta of -2.8 clamped to -0.1, so speed becomes 0.7 and
            // reaching -2 takes 28 frames.
            float wantedSpeed = (aggressive ? moveDirection * 2 : moveDirection * 0.8f);
            float deltaSpeed = wantedSpeed - moveSpeed;
            float frameDeltaSpeed = deltaSpeed * deltatime * 1;

            moveSpeed += MathUtils.clamp(frameDeltaSpeed, -acceleration * deltatime, acceleration * deltatime);
            moveAlongSurface(moveSpeed * deltatime);

            Vector2 surfaceNormal = getSurfaceNormal();
            float LENGTH = 6f;
            // The burst starts 6 units out along the surface normal and is aimed along it, so
            // bubbles leave from the crab's outer side.
            Vector2 burstStart = getCenter().mulAdd(surfaceNormal, LENGTH);
            simpleBurst.shootBurstFollow(gbManager, enemy, burstStart, surfaceNormal);


            // SWITCH TO SECOND PHASE
            if(!secondPhaseActive && BubblyCrab.this.getHealth() / BubblyCrab.this.getMaxHealth() < secondPhaseThreshold) {
                secondPhaseActive = true;

                return new TransformState();
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, BubblyCrab enemy) {

        }
    }

    /**
     * When he becomes angry.
     */
    class TransformState extends TimedState<BubblyCrab> {
        final Vector2 along = new Vector2();
        final Vector2 point = new Vector2();
        Sinus sinus = new Sinus(1.0f);

        public TransformState() {
            super(30f);
        }

        @Override
        public void initState(GBManager gbManager, BubblyCrab object) {
            // Capturing the centre and surface perpendicular once keeps the wobble oscillating
            // around a fixed point instead of drifting.
            sinus.resetToZero();
            object.getCenterReuse(point);
            along.set(object.getSurfacePerpendicular());
            SoundManager.play(SoundLibrary.BUBBLY_CRAB_GET_ANGRY);
        }

        @Override
        public State<BubblyCrab> actState(GBManager gbManager, BubblyCrab object) {
            sinus.act(gbManager.deltatime);
            float f = 3 * sinus.value();
            // Offset is the sine value scaled by 3 along the perpendicular.
            object.setCenter(point.x + f * along.x, point.y + f * along.y);
            // The base TimedState advances the 30-unit timer and leads to timerOver, which returns
            // to RegularState.
            return super.actState(gbManager, object);
        }

        @Override
        public State<BubblyCrab> timerOver(GBManager gbManager, BubblyCrab object) {
            return new RegularState();
        }

        @Override
        public void endState(GBManager gbManager, BubblyCrab object) {
            // Second-phase stats are applied only after the wobble ends, so the transform itself
            // stays harmless.
            BubblyCrab.this.getAnimationSheet().setCurrentAnimation("angry");
            BubblyCrab.this.clawsVisual.getAnimationSheet().setCurrentAnimation("claws_angry");
            aggroRange = secondPhaseAggroRange;
            acceleration = secondPhaseAcceleration;

            // Quartering the fire interval means its old event time could fall past the end, so
            // the claw event is moved to 10 units before the new end.
            simpleBurst.getFirerate().setDuration(simpleBurst.getFirerate().getDuration() / 4f);
            attackAnimationEvent.setEnactTime(simpleBurst.getFirerate().getDuration() - 10f);
            Vector2 tmp = new Vector2(1, 0);
            Vector2 c = BubblyCrab.this.getCenter();
            // 12 directions 30 degrees apart, each emitting two particles with different settings.
            for (int i = 0; i < 12; i++) {
                Particles.spawnPlainParticle(gbManager, 4, 2f, c, tmp, 2f, 1f, 1f, 2f, 20, Vector2.Zero);
                Particles.spawnPlainParticle(gbManager, 3, 2f, c, tmp, 2f, 1f, 2f, 2f, 20, Vector2.Zero);
                tmp.rotateDeg(360f / 12);
            }
        }
    }

    /**
     * When he dies.
     */
    private class DieState extends TimedState<BubblyCrab> {
        final Vector2 along = new Vector2();
        final Vector2 point = new Vector2();
        Sinus sinus = new Sinus(1.0f);

        public DieState() {
            // The death wobble lasts 60 units of deltatime before timerOver.
            super(60f);
        }

        @Override
        public void initState(GBManager gbManager, BubblyCrab object) {
            sinus.resetToZero();
            object.getCenterReuse(point);
            along.set(object.getSurfacePerpendicular());
            SoundManager.play(SoundLibrary.BUBBLY_CRAB_DEATH);
        }

        @Override
        public State<BubblyCrab> actState(GBManager gbManager, BubblyCrab object) {
            sinus.act(gbManager.deltatime);
            float f = 3 * sinus.value();
            object.setCenter(point.x + f * along.x, point.y + f * along.y);
            return super.actState(gbManager, object);
        }

        @Override
        public void endState(GBManager gbManager, BubblyCrab object) {
            // Nothin'
        }

        @Override
        public State<BubblyCrab> timerOver(GBManager gbManager, BubblyCrab object) {
            // Makes isAlive false so the crab can be removed.
            removeSoon = true;

            Vector2 up = upVector();
            // A perpendicular to up, so the two parts launch diagonally on opposite sides of up.
            Vector2 right = up.cpy().rotate90(1);
            // Nice bomb
            Entity e = new Visual("bot_explosion");
            e.getAnimationSheet().setCurrentAnimation("only_large");
            // The explosion sits 4 units along up from the crab's position and shares its depth.
            e.setCenter(object.x + 4 * up.x, object.y + 4 * up.y);
            e.setRotation(object.getRotation());
            e.setZDepth(29);
            gbManager.spawnEntity(e);

            // Spawn parts
            AnimatedParticle explode = Particles.spawnAnimatedParticle(gbManager, BubblyCrab.this.getCenter(), 180, "bubblycrab_part", 40);
            explode.getAnimationSheet().setCurrentAnimation("default");
            explode.setRotationSpeed(-3f);
            explode.setSx(up.x + right.x);
            explode.setSy(up.y + right.y);

            explode = Particles.spawnAnimatedParticle(gbManager, BubblyCrab.this.getCenter(), 180, "bubblycrab_part", 40);
            explode.getAnimationSheet().setCurrentAnimation("right_claw");
            explode.setRotationSpeed(3f);
            explode.setSx(up.x - right.x);
            explode.setSy(up.y - right.y);

            return null;
        }
    }

    private class SpawnState extends State<BubblyCrab> {
        /**
         * Length of the walk-in before RegularState takes over.
         */
        Timer timer = new Timer(90f, false);

        @Override
        public void startState(GBManager gbManager, BubblyCrab object) {
            // The crab uses the second of the rails.
            Rail crabRail = (Rail) Rail.setupRails(gbManager, 20f).get(1);
            // The crab is placed at the rail's spawn point and bound to its surface; -0.8 matches
            // RegularState's initial idle speed (direction -1 times 0.8), so movement continues
            // without a jump.
            crabRail.openAndCloseDoor(gbManager, 30f);
            object.setCenter(crabRail.spawnLocation);
            object.attachToSurface(gbManager, crabRail.railSurface);
            moveSpeed = -0.8f;
        }

        @Override
        public State<BubblyCrab> actState(GBManager gbManager, BubblyCrab object) {
            moveAlongSurface(moveSpeed * gbManager.deltatime);
            if(timer.advanceAndCheckTimer(gbManager.deltatime)) {
                return new RegularState();
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, BubblyCrab object) {
            // Contact damage turns on only as the walk-in ends.
            BubblyCrab.this.setContactDamage(2f);
        }
    }


}
