/*
 * Runs a miniboss that has no hittable body of its own and is fought through limbs it spawns in
 * the arena: eyes, mouths and pimples. A state machine moves from a scripted intro, to a timed
 * spawning loop, to a timed death sequence once health runs out. Limbs are inner classes that
 * share the boss's limb list and eldritch flag. Hits on eyes and mouths are passed on to the
 * boss's health, while hits on pimples are not. Each limb steps through phases on its own timer
 * and removes itself from the list when it dies, which frees a spawn slot.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.attack.SpikeRing;
import com.aa.gbjam5.logic.object.attack.ThickSmog;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.CollisionUtil;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Severance extends BaseThingy {
    /**
     * Interval between limb spawns during AttackState; it is reset only when a limb is actually
     * spawned.
     */
    private final Timer spawnTimer = new Timer(120, false);
    /**
     * Living limbs. The intro and spawnLimb add to it and SeveranceLimb.die removes from it, so
     * its size is the current limb count.
     */
    private final Array<SeveranceLimb> babies = new Array<>();
    /**
     * Cap on simultaneous limbs checked by AttackState, picked per difficulty.
     */
    private final int maxBabies = GBJamGame.byDifficulty(3, 4, 4);
    private StateMachine<Severance> fsm;
    /**
     * Guards the switch to DeathState so it happens once, even though health stays depleted on
     * every later frame.
     */
    private boolean deathSequenceInitiated;
    /**
     * Set when the intro ends. Eyes built afterwards take the eldritch sprite, and eldritch eyes
     * and mouths may retreat once worn down.
     */
    private boolean eldritch = false;

    /**
     * Set only when the death sequence's timer runs out; isAlive reads it, so the boss outlives
     * its own health until then.
     */
    private boolean shouldBeRemoved;

    public Severance() {
        super(8, 0);
        updateFanta("placeholder", 0, 0);
        // The body shows no health bar and is not a valid target; damage reaches it through limbs.
        canShowHealthbar = false;
        setMaxHealthFull(GBJamGame.byDifficulty(130, 170, 200));
        validTarget = false;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // Tints colour layer 1 for the fight; die clears the same layer.
        manager.getColorDynamizer().setColorLayer(1, 88, 89, 50);

        // Built here rather than in the constructor because the intro state needs the manager to
        // start its tween.
        fsm = new StateMachine<>(this);
        fsm.changeState(manager, new IntroState());
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);

        fsm.act(manager);

        // super.isAlive checks health, unlike the overridden isAlive below, so this fires when
        // health runs out while the boss stays in play for the death sequence.
        if (!deathSequenceInitiated && !super.isAlive()) {
            deathSequenceInitiated = true;
            fsm.changeState(manager, new DeathState());
        }
    }

    @Override
    public boolean isAlive() {
        // Keeps the boss present until DeathState.timerOver sets the flag; limbs also poll this to
        // know when to die.
        return !shouldBeRemoved;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        // Other systems learn of the defeat through this event.
        manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);

        manager.getColorDynamizer().clearColorLayer(1, 60);
    }

    /**
     * The position is random: a random direction scaled by a random length up to 50, added to the
     * game area's centre, then moved inside by keepInside.
     */
    private void spawnLimb(GBManager manager, int shift) {
        // 0 => eye
        // 1 => mouth
        // anything else => pimple
        SeveranceLimb entity;

        if (shift == 0) {
            entity = new SeveranceEye();
        } else if (shift == 1) {
            entity = new SeveranceMouth();
        } else {
            entity = new SeverancePimple();
        }
        Vector2 offset = manager.gRand().randomVector().scl(manager.gRand().random(50));
        entity.setCenter(manager.getCenterOfGameArea().add(offset));
        manager.spawnEntity(entity);
        entity.keepInside(manager);

        // avoid overlapping with other parts
        for (SeveranceLimb obj : babies) {
            Collision coll = CollisionUtil.calcCollisionHitBoxes(entity, obj, true);
            if (coll != null) {
                entity.addPosition(coll.getDisplacementRelativeTo(entity));
            }
        }

        // Added after the overlap pass so the new limb is not tested against itself.
        babies.add(entity);
    }

    /**
     * Scripted opening: two eyes, then a mouth at fixed positions, then a wait until one of them
     * is gone.
     */
    private class IntroState extends State<Severance> {
        // initial trio
        private boolean finishedIntro;

        @Override
        public void startState(GBManager gbManager, Severance self) {
            // Pauses are 55 and 40 tween time units. Limbs are placed at fixed coordinates instead
            // of through spawnLimb, so no overlap check runs.
            gbManager.startGameplayTween(Timeline.createSequence()
                    .pushPause(10.0f * 5.5f)

                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            Entity tmpEntity = new SeveranceEye();
                            tmpEntity.setCenter(-25, 20);
                            tmpEntity.setRotation(0);

                            gbManager.spawnEntity(tmpEntity);
                            babies.add((SeveranceLimb) tmpEntity);

                            tmpEntity = new SeveranceEye();
                            tmpEntity.setCenter(25, 20);
                            tmpEntity.setRotation(0);
                            gbManager.spawnEntity(tmpEntity);
                            babies.add((SeveranceLimb) tmpEntity);
                        }
                    }))
                    .pushPause(10.0f * 4.0f)
                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            Entity tmpEntity = new SeveranceMouth();
                            tmpEntity.setCenter(0, -30);
                            tmpEntity.setRotation(0);

                            gbManager.spawnEntity(tmpEntity);
                            babies.add((SeveranceLimb) tmpEntity);
                        }
                    }))
                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            // Last in the sequence, so actState cannot react before all three
                            // limbs exist.
                            finishedIntro = true;
                        }
                    }))
            );
        }

        @Override
        public State<Severance> actState(GBManager manager, Severance self) {
            // With three intro limbs, a size below 3 means one has died or retreated; the boss
            // then answers with a fresh eye and mouth and starts attacking.
            if (finishedIntro && babies.size < 3) {
                spawnLimb(manager, 0);
                spawnLimb(manager, 1);
                manager.getScreenShake().shakeScreen(3);
                manager.getScreenShake().cameraImpulse(-5);
                return new AttackState();
            }

            return null;
        }

        /**
         * Runs on leaving the intro, after the two extra limbs above are already in the list, so
         * they are converted too; limbs created later read eldritch in their own constructor.
         */
        @Override
        public void endState(GBManager manager, Severance self) {
            eldritch = true;
            for (SeveranceLimb obj : babies) {
                obj.makeEldritch();
            }
        }
    }

    private class AttackState extends State<Severance> {
        private int count = 0;

        @Override
        public void startState(GBManager manager, Severance self) {
        }

        @Override
        public State<Severance> actState(GBManager manager, Severance self) {
            // The timer advances every frame, but at the cap it is not reset, so the next spawn
            // waits until a slot frees.
            if (spawnTimer.advanceAndCheckTimer(manager.deltatime) && babies.size < maxBabies) {
                spawnTimer.resetTimer();
                count++;
                // Even spawn counts force a pimple and odd ones pick shift 0 or 1 (eye or mouth)
                // from gRand: count 1 random, 2 pimple, 3 random, 4 pimple.
                int random = manager.gRand().random(0, 1);
                if (count % 2 == 0) {
                    random = 3;
                }
                spawnLimb(manager, random);
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, Severance self) {
        }
    }

    /**
     * Lasts 240 time units, scattering explosions on two timers before flagging removal.
     */
    private class DeathState extends TimedState<Severance> {
        private Timer explosionTimer = new Timer(18, false);
        private Timer explosionTimer2 = new Timer(31, false);

        public DeathState() {
            super(10.0f * 24);
        }

        @Override
        public void initState(GBManager manager, Severance self) {
            // Limbs check Severance.this.isActive before firing, so this stops eye shots and mouth
            // volleys while the limbs stay on screen.
            Severance.this.setActive(false);

            for (SeveranceLimb partTmp : babies) {
                // Mouths skip their phase logic once deathSequenceInitiated is set, so this
                // animation is not overwritten.
                if (partTmp instanceof SeveranceMouth) {
                    partTmp.getAnimationSheet().setCurrentAnimation("scream");
                }
            }

            SoundManager.play(SoundLibrary.SEVERANCE_DEATH);
        }

        @Override
        public State<Severance> actState(GBManager manager, Severance self) {
            if (explosionTimer.advanceAndCheckTimer(manager.deltatime)) {
                // Each timer is reduced rather than reset after firing; their periods of 18 and 31
                // units stagger the explosions against each other.
                explosionTimer.reduceTimerOnce();
                explosion(manager);
            }

            if (explosionTimer2.advanceAndCheckTimer(manager.deltatime)) {
                explosionTimer2.reduceTimerOnce();
                explosion(manager);
            }

            return super.actState(manager, self);
        }

        private void explosion(GBManager manager) {
            // A random direction scaled up to 45 is passed as the position, so blasts land within
            // that radius of the origin.
            Vector2 offset = new Vector2(1, 0);
            offset.setToRandomDirection();
            offset.scl(MathUtils.random(45f));
            Particles.createExplosion(manager, offset, 0, "default");

            SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
            manager.getScreenShake().maintainScreenShakeLevel(3);
        }

        @Override
        public State<Severance> timerOver(GBManager manager, Severance self) {
            // Only now does isAlive report false; every limb then sets its health to -1 on its
            // next act.
            shouldBeRemoved = true;
            return null;
        }

        @Override
        public void endState(GBManager manager, Severance self) {
        }
    }

    /**
     * Inner class, so every limb reaches the boss's list, eldritch flag and health directly.
     */
    abstract class SeveranceLimb extends BaseThingy {
        /**
         * Set when a limb retreats on its own; die then skips the normal death effects.
         */
        protected boolean disappear;
        /**
         * Pimples clear this so hitting them does not hurt the boss.
         */
        protected boolean sharesDamage = true;

        public SeveranceLimb() {
            super(8, 0);
            hurtSound = SoundLibrary.ENEMY_HIT;
            dieSound = SoundLibrary.ENEMY_EXPLODE;
            setZDepth(-8);
            setFixated(true);
            // Random rotation per limb; the intro limbs override it to 0.
            setRotation(MathUtils.random(360f));
            setMaxHealthFull(20);
            canShowHealthbar = false;
        }

        @Override
        public void onSpawn(GBManager manager) {
            super.onSpawn(manager);
            SoundManager.play(SoundLibrary.SEVERANCE_EMERGE);
        }

        @Override
        public void die(GBManager manager) {
            // A retreating limb vanishes without the death effects, but either way it leaves the
            // list so AttackState may refill the slot.
            if (!disappear) {
                super.die(manager);
                Particles.enemyExplode(manager, this);
            }
            babies.removeValue(this, true);
        }

        @Override
        protected void innerAct(GBManager manager, float deltaTime) {
            super.innerAct(manager, deltaTime);

            if (!Severance.this.isAlive()) {
                // Fires only after the death sequence has finished, since isAlive is overridden;
                // limbs then die through the normal health path.
                setHealth(-1);
            }
        }

        @Override
        public void damage(GBManager manager, BaseThingy source, float amount) {
            super.damage(manager, source, amount);

            if (sharesDamage) {
                // The same amount goes to both, so the boss's damage equals the sum of hits on
                // eyes and mouths.
                Severance.this.damage(manager, source, amount);
            }
        }

        /**
         * Called once when the intro ends, for each limb then in the list.
         */
        protected abstract void makeEldritch();
    }

    /**
     * Eye cycle on 40-unit transitions: it opens, idles, aims a preview laser at the player, fires
     * one ricochet shot along that line on the next transition, then loops or retreats.
     */
    class SeveranceEye extends SeveranceLimb {
        private final Timer transitionTimer = new Timer(40, false);
        /**
         * Starts straight up and keeps its previous value if no player is found when aiming.
         */
        private final Vector2 shootDir = new Vector2(0, 1);
        private final SimpleBurst simpleBurst;
        private boolean attackSoonTm;
        /**
         * Advanced once per transition; an attack prepared at phase 3 fires during the transition
         * that makes it 4.
         */
        private int phase = 0;
        private Laser preview;
        private int attacksDone;

        public SeveranceEye() {
            super();

            if (!eldritch) {
                updateFanta("severance_eye_non_eldritch", 32, 10);
            } else {
                updateFanta("severance_eye", 32, 10);
            }
            getAnimationSheet().setCurrentAnimation("open");

            SimpleShooting shoot = new SimpleShooting(0, 3, Bullet.BulletType.ENEMY_RICOCHET);
            simpleBurst = new SimpleBurst(1, 1, shoot);
        }

        @Override
        public void die(GBManager manager) {
            super.die(manager);

            if (preview != null) {
                preview.setTtl(0);
                manager.killEntity(preview, true);
            }
        }

        @Override
        protected void innerAct(GBManager manager, float deltaTime) {
            super.innerAct(manager, deltaTime);

            // The firing check runs before phase is incremented, so a shot aimed at phase 3 goes
            // out one transition later, on the way to phase 4.
            if (transitionTimer.advanceAndCheckTimer(deltaTime)) {
                transitionTimer.resetTimer();
                if (attackSoonTm) {
                    attackSoonTm = false;
                    attacksDone++;
                    // An inactive boss skips the shot, but the preview is still removed.
                    if (Severance.this.isActive()) {
                        simpleBurst.reset(manager);
                        simpleBurst.shootBurstFollow(manager, this, getCenter(), shootDir);
                    }
                    manager.killEntity(preview, true);
                }
                phase++;
                if (phase == 1) {
                    getAnimationSheet().setCurrentAnimation("default");
                } else if (phase == 3) {
                    if (Severance.this.isActive()) {
                        prepareAttack(manager);
                    }
                } else if (phase == 4) {
                    getAnimationSheet().setCurrentAnimation("default");
                    // Parses as !eldritch || (health above threshold && player exists).
                    // Non-eldritch eyes always loop, while eldritch eyes loop only while health
                    // exceeds half the max plus attacks done. Example: max 20 after 3 attacks
                    // needs more than 13, so at 13 or less the eye closes.
                    if (!eldritch || getHealth() > (getMaxHealth() / 2 + attacksDone) && manager.findPlayer() != null) {
                        phase = 1;
                    }
                } else if (phase == 5) {
                    // Bullets stop colliding with the eye while it closes.
                    setSolidForBullets(false);
                    getAnimationSheet().setCurrentAnimation("close", true);

                    SoundManager.play(SoundLibrary.SEVERANCE_HIDE);
                } else if (phase >= 6) {
                    // disappear makes die skip the explosion effects; the eye still leaves the
                    // list.
                    disappear = true;
                    setHealth(-1);
                }
            }
        }

        @Override
        protected void makeEldritch() {
            // Keeps the animation name and time across the sprite swap so the animation does not
            // restart.
            float time = getAnimationSheet().getTime();
            String currentAnimName = getAnimationSheet().getCurrentAnimationName();
            updateFanta("severance_eye", 32, 10);
            getAnimationSheet().setTime(time);
            getAnimationSheet().setCurrentAnimation(currentAnimName);
        }

        private void prepareAttack(GBManager manager) {
            getAnimationSheet().setCurrentAnimation("attack");

            // A zero-damage, non-charging laser serves only as an aim telegraph; die removes it if
            // the eye dies while aiming.
            preview = new Laser("strom_preview", this);
            preview.setZDepth(-5);
            preview.setLaserDamage(0);
            preview.setCharging(false);
            preview.setCenter(getCenter());
            Entity player = manager.findPlayer();
            if (player != null) {
                // shootDir is overwritten with the vector from eye to player and is not normalised
                // here.
                player.getCenterReuse(shootDir).sub(getCenter());
            }
            SoundManager.play(SoundLibrary.SEVERANCE_EYE_SHOT);
            preview.setFireDirection(manager, shootDir);
            manager.spawnEntity(preview);

            // Tells the next transition to fire and to remove the preview.
            attackSoonTm = true;
        }
    }

    /**
     * Mouth cycle on 40-unit transitions. At phase 3 it puffs smog and records the player's
     * direction, and at phase 4 the delayed-bullet burst starts and runs over the following
     * frames. It then loops or retreats by the eye's rule, one phase later.
     */
    class SeveranceMouth extends SeveranceLimb {
        private final Timer transitionTimer = new Timer(40, false);
        private final Vector2 shootDir = new Vector2(0, -1);
        private final SimpleBurst simpleBurst;
        private final SimpleBurst badBreath;
        private int phase = 0;
        private boolean attacking;
        private int attacksDone;

        public SeveranceMouth() {
            super();

            updateFanta("severance_mouth", 32, 10);
            getAnimationSheet().setCurrentAnimation("open");

            SimpleShooting shoot = new SimpleShooting(20, 1.5f, Bullet.BulletType.ENEMY_DELAY);
            simpleBurst = new SimpleBurst(6, 7.0f, shoot);
            simpleBurst.setMagazines(1, 0);
            simpleBurst.addBurstModule(new SinusModule(20, 10));

            SimpleShooting shoot2 = new SimpleShooting(2, 2, Bullet.BulletType.ENEMY_SMALL, 3, 60) {
                @Override
                public BaseThingy createProjectile(BaseThingy parent) {
                    return new ThickSmog(parent, 180);
                }

                @Override
                public void modifyProjectile(GBManager manager, BaseThingy projectile) {
                    // Each smog puff gets a random speed factor between 0.9 and 1.5.
                    projectile.setSpeed(projectile.getSpeed().scl(manager.gRand().random(0.9f, 1.5f)));
                }
            };
            badBreath = new SimpleBurst(1, 1.0f, shoot2);
            badBreath.setMagazines(1, 0);
            badBreath.addBurstModule(new PlayerAimModule());
        }

        @Override
        protected void innerAct(GBManager manager, float deltaTime) {
            super.innerAct(manager, deltaTime);

            // Once the boss's health runs out, the mouth stays in the scream set by DeathState and
            // stops attacking.
            if (deathSequenceInitiated) {
                return; // -- no more actions.
            }

            if (transitionTimer.advanceAndCheckTimer(deltaTime)) {
                transitionTimer.resetTimer();
                phase++;
                if (phase == 1) {
                    getAnimationSheet().setCurrentAnimation("default");
                } else if (phase == 3) {
                    getAnimationSheet().setCurrentAnimation("attack");
                    badBreath.reset(manager);
                    badBreath.shootBurstFollow(manager, SeveranceMouth.this, getCenter(), Vector2.X);
                    SoundManager.play(SoundLibrary.SEVERANCE_MOUTH_SHOT);

                    simpleBurst.reset(manager);
                    Entity player = manager.findPlayer();
                    if (player != null) {
                        // Direction captured at phase 3 and used from phase 4 on; with no player
                        // the previous direction, initially straight down, is kept.
                        player.getCenterReuse(shootDir).sub(getCenter());
                    }
                } else if (phase == 4) {
                    attacking = true;
                    attacksDone++;
                } else if (phase == 5) {
                    getAnimationSheet().setCurrentAnimation("default");
                    // Same retreat rule as the eye, checked one phase later because the mouth has
                    // a separate firing phase.
                    if (!eldritch || getHealth() > (getMaxHealth() / 2 + attacksDone) && manager.findPlayer() != null) {
                        phase = 1;
                    }
                } else if (phase == 6) {
                    setSolidForBullets(false);
                    getAnimationSheet().setCurrentAnimation("close", true);

                    SoundManager.play(SoundLibrary.SEVERANCE_HIDE);
                } else if (phase >= 7) {
                    disappear = true;
                    setHealth(-1);
                }
            }

            // shootBurstFollow is called every frame while attacking, until the burst reports it
            // has finished.
            if (attacking && Severance.this.isActive()) {
                simpleBurst.shootBurstFollow(manager, this, getCenter(), shootDir);
                if (!simpleBurst.isStillShooting()) {
                    attacking = false;
                }
            }
        }

        /**
         * Mouths use a single sprite, so there is nothing to swap.
         */
        @Override
        protected void makeEldritch() {
        }
    }

    /**
     * Pimple: it never attacks while alive and pops itself after nine 30-unit transitions (270
     * units); any death, shot or timed, releases its bullets and smog.
     */
    class SeverancePimple extends SeveranceLimb {
        private final Timer transitionTimer = new Timer(30, false);
        private final SimpleShooting bullets;
        private final SimpleBurst simpleBurst;
        private final SimpleBurst stinkCloud;
        private int phase = 0;

        public SeverancePimple() {
            super();

            // Hits on a pimple only drain its own 10 health.
            sharesDamage = false;
            updateFanta("severance_pimple", 32, 10);
            getAnimationSheet().setCurrentAnimation("open");
            dieSound = SoundLibrary.SEVERANCE_PIMPLE_POP;
            setMaxHealthFull(10);
            setZDepth(-4);

            // Bullet count per pop is chosen by difficulty.
            int bulletAmount = GBJamGame.byDifficulty(6, 9, 12);
            bullets = new SimpleShooting(360, 1.0f, Bullet.BulletType.ENEMY_DELAY, bulletAmount, 360);
            simpleBurst = new SimpleBurst(1, 5, bullets);

            SimpleShooting smog = new SimpleShooting(2, 2.5f, Bullet.BulletType.ENEMY_SMALL, 7, 360) {
                @Override
                public BaseThingy createProjectile(BaseThingy parent) {
                    return new ThickSmog(parent, 600);
                }
            };
            stinkCloud = new SimpleBurst(1, 1.0f, smog);
            stinkCloud.setMagazines(1, 0);
        }

        @Override
        public void die(GBManager manager) {
            super.die(manager);

            // Death fires both bursts at once: bullets along X and the smog cloud along Y.
            simpleBurst.shootBurstFollow(manager, SeverancePimple.this, getCenter(), Vector2.X);
            stinkCloud.shootBurstFollow(manager, SeverancePimple.this, getCenter(), Vector2.Y);
            manager.getScreenShake().shakeScreen(4);

            // On Insane and above, a spike ring is also left at the pimple's centre, bound to the
            // boss.
            if (GBJamGame.difficultyAtLeast(Difficulty.Insane)) {
                SpikeRing ring = new SpikeRing(Severance.this);
                ring.setSoulbound(Severance.this);
                ring.setCenter(this);
                manager.spawnEntity(ring);
            }
        }

        @Override
        protected void innerAct(GBManager manager, float deltaTime) {
            super.innerAct(manager, deltaTime);

            if (transitionTimer.advanceAndCheckTimer(deltaTime)) {
                transitionTimer.resetTimer();
                phase++;
                if (phase == 1) {
                    getAnimationSheet().setCurrentAnimation("default");
                } else if (phase == 8) {
                    getAnimationSheet().setCurrentAnimation("attack");
                } else if (phase == 9) {
                    // The self-pop goes through die, so a timed pop and a shot pop release the
                    // same attack.
                    setHealth(-1); // POP
                }
            }
        }

        /**
         * Pimples have no eldritch form.
         */
        @Override
        protected void makeEldritch() {
        }
    }
}
