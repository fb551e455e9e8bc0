/*
 * A bird-boss projectile driven by status through IDLE, SHOOTING, FLYING and ATTACHED. While IDLE
 * or SHOOTING it sits at its slot in the boss's Encircle. activateAttack locks onto a target,
 * places a ground indicator and starts the launch delay. When the delay ends it flies in a
 * straight line, and on crossing a map surface it attaches there with a shockwave. Before
 * attaching it reflects every hit and ignores explosions; once attached it stops dealing contact
 * damage, pushes the player out like a wall and takes hits normally. It dies with its boss.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.attack.ShockyWave;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class Eggshell extends SurfaceWalker implements Projectile {

    private BirdBoss source;
    private int status;
    private static final int IDLE = 0;
    private static final int SHOOTING = 1;
    private static final int FLYING = 2;
    private static final int ATTACHED = 3;

    private Visual targeting;
    /**
     * Flight speed, applied as the length of attackVelocity.
     */
    private final float attackSpeed = 3.5f;
    private final Timer shotDelay = new Timer(60, false);
    private final Vector2 attackVelocity = new Vector2();

    private Timer particleTickTimer = new Timer(1, true);

    public Eggshell(BirdBoss source) {
        super(8, 516, true);
        this.source = source;
        this.updateFanta("phoenix_eggshell", 24, 6);

        dieSound = SoundLibrary.ENEMY_EXPLODE;
        this.setMaxHealthFull(3.0f);
        this.setContactDamage(1);
        this.stunAble = false;
        this.validTarget = false;
    }

    public void activateAttack(GBManager man, Vector2 target, float shootDelay) {

        status = SHOOTING;
        SoundManager.play(SoundLibrary.BIRDBOSS_FEATHER_LOCKON);

        // Unit direction to the target times 3.5. A target 10 units straight to the right gives
        // (3.5, 0) and rotation 0.
        attackVelocity.set(target).sub(getCenter()).nor().scl(attackSpeed);
        this.setRotation(attackVelocity.angleDeg());

        targeting = new Visual("ground_indicator");
        targeting.setZDepth(52);
        targeting.setLoopAnim("loop");
        targeting.setCenter(target);
        targeting.alignToClosestSurface(man, targeting.getRadius() + 8);
        // The indicator lasts 180 ticks unless impact or death clears it earlier.
        targeting.setTimeToLive(180);
        man.spawnEntity(targeting);

        man.startGameplayTween(
                Timeline.createSequence()
                        .pushPause(Math.max(0, shootDelay - 30))
                        .push(Tween.call(new UICallback() {
                                                 @Override
                                                 public void execute() {
                                                     getAnimationSheet().rewindCurrentAnimation();
                                                 }
                                             }
                        ))
        );

        // Counted down in innerAct while SHOOTING; when it elapses the shell launches.
        shotDelay.setDuration(shootDelay);
    }

    @Override
    protected void innerAct(GBManager man, float deltatime) {
        super.innerAct(man, deltatime);

        particleTickTimer.advanceTimer(deltatime);

        if(!source.isAlive()) {
            this.setHealth(-1);
        }

        if(status == FLYING) {
            // The first surface the flying shell crosses is the one it sticks to.
            MapSurface s = outsideSurface(man);
            if (s != null) {
                updateFanta("phoenix_eggshell", 24, 9);
                attachToSurface(man, s);
                ShockyWave.spawnDefaultShockwave(man, this, 2.0f, 6.0f);
                SoundManager.play(SoundLibrary.BIRDBOSS_FEATHER_IMPACT);
                status = ATTACHED;

                if(targeting != null) {
                    targeting.setTimeToLive(0);
                }

                // Pinned in place and harmless on contact from now on; it only blocks.
                this.setFixated(true);
                this.setContactDamage(0);
                this.setPresentLayer(false, 8);
            }
        } else if(status == IDLE) {
            this.rotate(deltatime * 2.0f);
            // Spins 2 degrees per tick while following its orbit slot, which moves as the boss
            // moves.
            this.setCenter(source.getEggShellsEncircle().getMyPlace(this));
        } else if(status == SHOOTING) {
            this.setCenter(source.getEggShellsEncircle().getMyPlace(this));
            if(shotDelay.advanceAndCheckTimer(deltatime)) {
                shotDelay.resetTimer();
                if(targeting != null) {
                    // Re-aims at the indicator's current center, which alignToClosestSurface may
                    // have moved off the requested point; setAngleDeg keeps the 3.5 speed.
                    Vector2 delta = targeting.getCenter().sub(getCenter());
                    attackVelocity.setAngleDeg(delta.angleDeg());
                }
                SoundManager.play(SoundLibrary.BIRDBOSS_FEATHER_LAUNCH);
                this.setSpeed(attackVelocity);
                this.rotateToDirectionMoving(0);
                status = FLYING;
            }
        }

    }

    @Override
    public void interactWith(Entity e, Collision collision, GBManager man) {
        // Only an attached shell pushes the player out, which turns it into a solid obstacle.
        if((collision != null) && (!isStunned())) {
            if (e instanceof BaseThingy) {
                if (status == ATTACHED) {
                    if (e instanceof Player) {
                        SurfaceWalker.pushOutSolidWalkers(collision, e);
                    }
                }
            }
        }

        super.interactWith(e, collision, man);
    }

    @Override
    public CollisionType handleReflection(GBManager man, BaseThingy thingy) {
        // Before attaching, every hit is reflected; the one-tick particle timer keeps the dust to
        // one pair per tick.
        if(status == ATTACHED) {
            return super.handleReflection(man, thingy);
        }

        if(particleTickTimer.checkTimer()) {
            particleTickTimer.resetTimer();
            Vector2 delta = thingy.getCenter().sub(getCenter());
            // Two dust puffs at ±70 degrees, placed on the shell's rim just inside the side facing
            // the hitter.
            Particles.spawnReflectionDust(man, getCenter().add(delta.setLength(getRadius() -1)), delta.nor(), -70);
            Particles.spawnReflectionDust(man, getCenter().add(delta.setLength(getRadius() -1)), delta.nor(), 70);
        }

        return CollisionType.REFLECTED;
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy explosion, Vector2 explosionCenter, float explosionRadius) {
        // Immune to explosions until it has attached.
        if(status == ATTACHED) {
            return super.explosionCanHitMeFrom(explosion, explosionCenter, explosionRadius);
        }

        return false;
    }

    @Override
    public boolean onThingyReflect(BaseThingy hitter) {
        SoundManager.play(SoundLibrary.REFLECT_LESS_ANNOYING);
        return false;
    }

    @Override
    public void die(GBManager man) {
        super.die(man);
        Particles.enemyExplode(man, this);

        if(targeting != null) {
            targeting.setTimeToLive(0);
        }
    }

    @Override
    public Entity getSource() {
        return source;
    }
}
