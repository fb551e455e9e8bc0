/*
 * A single-phase boss with twice the shared boss health. On spawn, its state machine runs a
 * 60-tick idle and then AsymmetricState. That state spawns two bombs beside the boss and, every 30
 * ticks, shifts them 12 units in opposite directions. Once both bombs are dead it idles for 120
 * ticks and hands STATES back. Each bomb fires at the player until its health drops to 10 or
 * below, then detonates 180 ticks later into a bullet ring and a radial blast. The boss shows its
 * damaged animation until 20 ticks after the last hit.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.miniboss.Gear;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.shield.SpikeShield;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class CircularBoss extends BaseThingy implements Boss {

    /**
     * Kept as a field so AsymmetricState can return to the same sequence after its idle pause,
     * which makes the fight loop.
     */
    private State<CircularBoss> STATES;
    private StateMachine<CircularBoss> fsm;

    public CircularBoss() {
        super(8, 0);
        this.updateFanta("dr_circular", 64, 17);
    }

    @Override
    public void startBossMusic() {
        BossMeta.changeMusic(MusicLibrary.BOSS_C_INTRO, MusicLibrary.BOSS_C_MUSIC);
    }

    @Override
    public void onSpawn(GBManager man) {
        super.onSpawn(man);

        this.setTeam(2);
        this.setMaxHealthFull(BossMeta.getBossMaxHealth() * 2);

        STATES = new SequenceState<>(
            new IdleState<>(60),
            new AsymmetricState()
        );
        fsm = new StateMachine<>(this);
        fsm.changeState(man, STATES);
    }

    @Override
    public Timeline approachTween(GBManager man) {
        // Two one-tick pauses, so the boss makes no approach movement.
        return Timeline.createSequence()
                .pushPause(1)
                .pushPause(1);
    }

    /**
     * Reset by every damage call; until it elapses, innerAct keeps showing the damaged animation.
     */
    private Timer damageAnimationTimer = new Timer(20, true);

    @Override
    protected void innerAct(GBManager man, float deltatime) {
        super.innerAct(man, deltatime);

        fsm.act(man);

        // True only after 20 ticks have passed without damage, which switches back to the default
        // animation.
        if(damageAnimationTimer.advanceAndCheckTimer(deltatime)) {
            this.getAnimationSheet().setCurrentAnimation("default");
        } else {
            this.getAnimationSheet().setCurrentAnimation("damaged");
        }


    }

    @Override
    public void damage(GBManager man, BaseThingy fromEntity, float damage) {
        super.damage(man, fromEntity, damage);

        damageAnimationTimer.resetTimer();
    }

    @Override
    public boolean isBossDefeated() {
        // Defeat depends only on the boss's own health; the bombs do not count.
        return !this.isAlive();
    }

    @Override
    public Boss.BossCompletionPredicate getBossCompletionPredicate() {
        return null;
    }

    @Override
    public int getPhaseCount() {
        return 1;
    }

    @Override
    public BaseThingy getSuccessor() {
        return null;
    }

    @Override
    public DialogueData getDialogueData() {
        DialogueData dialogueData = BossMeta.createDialogueData("stage.1002.boss");

        dialogueData.icon = new SpriteData("wanted1002", "talk");
        dialogueData.iconFinished = new SpriteData("wanted1002", "default");
        dialogueData.sounds = SoundLibrary.CIRCULAR_TALK;
        dialogueData.maintainScreenshake = 0;

        return dialogueData;
    }

    /**
     * A bomb that fires at the player while calm and explodes when triggered, when its health runs
     * low, or when its source dies.
     */
    private static class AsymmetricBomb extends BaseThingy implements Projectile {

        /**
         * Type selectors for the constructor; any value other than GROOPERT gets the GROOPINE
         * setup.
         */
        public static int GROOPERT = 1;
        public static int GROOPINE = 2;

        private BaseThingy source;
        /**
         * True while the bomb is firing bursts at the player; trigger clears it, after which only
         * the explode timer runs.
         */
        private boolean chillin = true;
        private SimpleBurst attackBurst;
        private float explosionForce;
        private float explosionRadius;
        private SimpleBurst explosionBurst;
        private float aimOffset;
        private Timer explodeTimer;

        public AsymmetricBomb(BaseThingy source, int type) {
            super(8, 0);

            this.source = source;
            this.setTeam(source.getTeam());

            this.setZDepth(24);

            hurtSound = SoundLibrary.ENEMY_HIT;
            dieSound = SoundLibrary.ENEMY_EXPLODE;

            SimpleShooting explosionShooting;
            // The two types differ in sprite, shield, attack pattern and explosion bullet type;
            // both share the health, blast and timer values set below.
            if(type == GROOPERT) {
                this.updateFanta("asymmetric_groopert", 64, 24);

                explosionShooting = new SimpleShooting(2, 1, Bullet.BulletType.ENEMY_SINUS, 32, 360.0f - 11.25f);

                SimpleShooting backupShooting = new SimpleShooting(10.0f, 1, Bullet.BulletType.ENEMY_SPIKE);
                attackBurst = new SimpleBurst(4, 5, backupShooting);
                attackBurst.setMagazines(90, 190.0f);

                this.setShield(new BubbleShield(this, 180.0f));
                // Starting the groopert's fire-rate timer at -90 holds back its first burst
                // compared with the groopine's.
                attackBurst.getFirerate().setTimer(-90);
            } else {
                this.updateFanta("asymmetric_groopine", 64, 24);

                explosionShooting = new SimpleShooting(2, 1, Bullet.BulletType.ENEMY_MINE, 32, 360.0f - 11.25f);

                SimpleShooting backupShooting = new SimpleShooting(2, 1, Bullet.BulletType.ENEMY_SMALL, 4, 70.0f);
                attackBurst = new SimpleBurst(2, 15, backupShooting);
                attackBurst.setMagazines(90, 90.0f * 2);

                this.setShield(new SpikeShield(this, 180.0f));
            }

            this.setMaxHealthFull(50.0f);

            this.explosionForce = 7.0f;
            this.explosionRadius = 32.0f;
            explosionShooting.setSoulbound(true);
            // 360/64 = 5.625 degrees, the angle by which the explosion ring is turned away from
            // straight up.
            this.aimOffset = 360.0f / 64.0f;

            this.explodeTimer = new Timer(180, false);
            this.explosionBurst = new SimpleBurst(1, 60, explosionShooting);
        }

        @Override
        protected void innerAct(GBManager man, float deltatime) {
            super.innerAct(man, deltatime);

            MapSurface currentOut = this.outsideSurface(man);
            // Solid surfaces bounce the bomb back inside; surfaces listed in nonSolidWalls let it
            // pass.
            if(currentOut != null) {
                if(!man.nonSolidWalls.contains(currentOut, true)) {
                    this.reflectBehaviour(man);
                    this.keepInside(man);
                }
            }

            // With 50 maximum health, this fires once 40 damage has landed; trigger does nothing
            // after the first call.
            if(this.getHealth() <= 10) {
                this.trigger();
            }

            if(chillin) {
                Entity target = man.findPlayer();
                if (target != null) {
                    // The vector from the bomb to the player, along which the burst follows.
                    Vector2 delta = target.getCenter().sub(getCenter());
                    attackBurst.shootBurstFollow(man, this, getCenter(), delta);
                }
            } else {
                // Counts 180 ticks from the trigger; the health reset then leads to die and the
                // explosion.
                if(explodeTimer.advanceAndCheckTimer(deltatime)) {
                    this.setHealth(-1);
                }
            }

            // Bombs never outlive the boss.
            if(!source.isAlive()) {
                this.setHealth(-1);
            }
        }

        @Override
        public Entity getSource() {
            return source;
        }

        @Override
        public void die(GBManager man) {
            // Exploding inside die means every way of dying releases the blast: the timer, being
            // shot down, or the boss dying.
            this.explode(man);
            super.die(man);
        }

        public void trigger() {
            if(chillin) {
                chillin = false;
                this.getAnimationSheet().setCurrentAnimation("detonate", true);
            }
        }

        public void explode(GBManager man) {
            // The boss, not the bomb, is passed as the shooter of the explosion bullets.
            this.explosionBurst.shootBurstFollow(man, source, this.getCenter(), new Vector2(0, 1).rotateDeg(aimOffset));
            // Radial blast with radius 32 and force 7 from the bomb's position.
            Gear.explodeOnDeath(man, this, explosionRadius, 1, explosionForce);

            SoundManager.play(SoundLibrary.PUFFER_EXPLODE);
        }
    }

    /**
     * An inner, non-static class, so actState can reach the outer STATES field when it loops back.
     */
    private class AsymmetricState extends State<CircularBoss> {

        private AsymmetricBomb groopert;
        private AsymmetricBomb groopine;
        private Timer stepTimer;
        private float moveStep;

        public AsymmetricState() {
            moveStep = 12;

            stepTimer = new Timer(30, false);
        }

        @Override
        public void startState(GBManager man, CircularBoss owner) {
            man.getColorDynamizer().setColorLayer(2, 37, 38, 12);

            this.groopert = new AsymmetricBomb(owner, AsymmetricBomb.GROOPERT);
            this.groopine = new AsymmetricBomb(owner, AsymmetricBomb.GROOPINE);

            // Puts the two bombs half a step (6 units) to either side of their spawn point.
            this.groopert.addPosition(moveStep/2, 0);
            this.groopine.addPosition(-moveStep/2, 0);

            man.spawnEntity(groopert);
            man.spawnEntity(groopine);

            // In parallel, tween value 1 eases up to 80 over 60 ticks, while value 2 rises to 50
            // and falls back to 0 in two 30-tick steps.
            Timeline timeline = Timeline.createParallel();
            timeline.push(Tween.to(owner, 1, 60).target(80).ease(TweenEquations.easeInQuad));

            timeline.beginSequence();
                    timeline.push(Tween.to(owner, 2, 30).target(50));
                    timeline.push(Tween.to(owner, 2, 30).target(0));
                    timeline.end();

            man.startGameplayTween(timeline);
        }

        @Override
        public State<CircularBoss> actState(GBManager man, CircularBoss owner) {
            // Moves the bombs once every 30 ticks.
            if(stepTimer.advanceAndCheckTimer(man.deltatime)) {
                stepTimer.resetTimer();

                int step = man.gRand().random(3);
                // The step picks one of four axis directions. For example, step 1 gives (0, 1):
                // the groopert moves 12 along +y and the groopine 12 along -y, always mirrored.
                Vector2 dir = new Vector2(1, 0).rotateDeg(step * 90);
                groopert.addPosition(dir, moveStep);
                groopine.addPosition(dir, -moveStep);
            }

            // Both bombs must be dead; the state then idles 120 ticks and restarts from STATES.
            if((!groopine.isAlive()) && (!groopert.isAlive())) {
                return new IdleState<>(120, STATES);
            }

            return null;
        }

        @Override
        public void endState(GBManager man, CircularBoss owner) {
            Timeline timeline = Timeline.createParallel();
            // Eases tween value 1 back to 0 and repeats the pulse on value 2, undoing the tweens
            // from startState.
            timeline.push(Tween.to(owner, 1, 60).target(0).ease(TweenEquations.easeOutQuad));

            timeline.beginSequence();
                    timeline.push(Tween.to(owner, 2, 30).target(50));
                    timeline.push(Tween.to(owner, 2, 30).target(0));
                    timeline.end();

            man.startGameplayTween(timeline);

            // Sets color layer 2 to different values than the ones startState applied.
            man.getColorDynamizer().setColorLayer(2, 45, 46, 10);
        }
    }
}
