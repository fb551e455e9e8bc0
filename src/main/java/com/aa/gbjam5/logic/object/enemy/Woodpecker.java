/*
 * An enemy that circles a home point, and when the player is near and not dashing, aims, winds up,
 * then dashes in a straight line until it hits a map surface, where it sticks and wobbles before
 * circling again. Its behaviour is a four-state machine built in the constructor (IDLE,
 * ATTACK_PREPARE, ATTACK, STUCK, in that cycle) and stepped by innerAct. The states share the
 * outer fields: IDLE writes target, ATTACK reads it and writes stuckSurface, and STUCK reads that
 * and moves home. onSpawn must run before acting, since it sets the first home and enters IDLE.
 */
package com.aa.gbjam5.logic.object.enemy;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Woodpecker extends BaseThingy {

  /**
   * Aggro distance is measured from the player's center to this object's getX/getY, not to its
   * center.
   */
  private final float aggroRange = 60;
  /**
   * Length of the wind-up timer; the sparkle tween fires at two thirds of it, 40 of 60.
   */
  private final float attackDelay = 60;
  private final float attackSpeed = 2.0f;
  private final float stuckDuration = 120;
  private final float attackRecover = 60;
  /**
   * IDLE skips a random 0 to 30 of the 60-unit recovery, so each idle wait lasts between 30 and
   * 60.
   */
  private final float randomRecoverShorten = attackRecover / 2f;

  /**
   * Scratch vector reused by several states and the tween callback; its value is not kept between
   * calls.
   */
  private final Vector2 tempCenter = new Vector2();
  /**
   * Starts at the game-area center on spawn and is moved off the wall each time the bird sticks.
   */
  private final Vector2 home = new Vector2();
  private final Vector2 target = new Vector2();
  /**
   * Set by ATTACK right before it returns STUCK; STUCK.initState reads it, so it must be non-null
   * then.
   */
  private MapSurface stuckSurface;

  private final StateMachine<Woodpecker> fsm;
  private final State<Woodpecker> IDLE;

  public Woodpecker() {
    super(8, 0);
    updateFanta("woodpecker", 14, 3);
    setFx(0.99f);
    setFy(0.99f);
    setTeam(2);
    setMaxHealthFull(5);
    hurtSound = SoundLibrary.ENEMY_HIT;
    dieSound = SoundLibrary.ENEMY_EXPLODE;

    State<Woodpecker> STUCK = new TimedState<Woodpecker>(stuckDuration) {
      private final float maxSwing = 15f;
      private final float swingDecay = 0.25f;
      private float swing;
      private float stuckAngle;
      private final float flipDuration = 2;
      private float flipping;
      private boolean flip;
      private final Vector2 notCenter = new Vector2();
      private final Vector2 oldImgOffset = new Vector2();
      private Timer tickTimer = new Timer(1, false);
      private final float homeHeight = 40;

      @Override
      public void initState(GBManager gbManager, Woodpecker woodpecker) {
        woodpecker.getAnimationSheet().setCurrentAnimation("stuck");

        woodpecker.getCenterReuse(notCenter);
        Vector2 surfNormal = stuckSurface.getSurfaceNormal(notCenter);
        // Turns the body by half the angle between the reversed facing direction (rotation + 90,
        // negated) and the surface normal, so it leans only partway toward the normal.
        woodpecker.rotate(
            Vector2.X.cpy().rotateDeg(woodpecker.getRotation() + 90).scl(-1)
                .angle(surfNormal) / 2f);
        stuckAngle = woodpecker.getRotation();
        swing = maxSwing;
        setRotation(stuckAngle + swing);

        stuckSurface.positionOnSurface(woodpecker.getCenterReuse(notCenter), 0);
        // home becomes homeHeight (40) out along the surface normal from notCenter, so the next
        // IDLE circles a point off the wall.
        home.set(notCenter.add(surfNormal.x * homeHeight, surfNormal.y * homeHeight));

        // Pin the image to the surface
        woodpecker.setImgOrigin(getImgW() / 2f, getImgH());
        // Saved so endState can restore the unpinned offset.
        oldImgOffset.set(getDrawableOffsetX(), getDrawableOffsetY());
        Vector2 newOffset = new Vector2(0, getImgH() / 2f);
        newOffset.rotateDeg(stuckAngle);
        Vector2 offsetDelta = newOffset.sub(0, getImgH() / 2f);
        woodpecker.setDrawableOffset(oldImgOffset.x + offsetDelta.x,
            oldImgOffset.y + offsetDelta.y);

        tickTimer.resetTimer();
        SoundManager.play(SoundLibrary.WOODPECKER_STUCK);

        Particles.spawnFloorDust(gbManager, woodpecker.getCenterReuse(tempCenter), stuckSurface,
            "default");

      }

      @Override
      public State<Woodpecker> actState(GBManager gbManager, Woodpecker woodpecker) {
        // Swing loses 0.25 per tick, so from 15 it reaches 0 after 60 ticks and rotation then
        // stays at stuckAngle; flip and flipping are not reset in initState, so they carry into
        // the next stuck phase.
        if (swing > 0 && tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
          tickTimer.reduceTimerOnce();
          swing -= swingDecay;
          // flipping runs 0, 1, 2 and the check passes at 2, so the wobble side flips every third
          // tick.
          if (flipping++ >= flipDuration) {
            flipping = 0;
            flip = !flip;
          }
          setRotation(stuckAngle + swing * (flip ? -1 : 1));
        }

        // The parent timed state advances the stuckDuration timer and calls timerOver when it
        // expires.
        return super.actState(gbManager, woodpecker);
      }

      @Override
      public State<Woodpecker> timerOver(GBManager gbManager, Woodpecker woodpecker) {
        return IDLE;
      }

      @Override
      public void endState(GBManager gbManager, Woodpecker woodpecker) {
        // Revert surface pin
        woodpecker.recenterImageOnHitbox();
        woodpecker.setDrawableOffset(oldImgOffset.x, oldImgOffset.y);
        // Safety
        woodpecker.keepInside(gbManager);
      }
    };

    // Not timed: the dash ends only when outsideSurface, with a margin of 4, reports a surface.
    State<Woodpecker> ATTACK = new State<Woodpecker>() {
      Vector2 delta;

      @Override
      public void startState(GBManager gbManager, Woodpecker woodpecker) {
        woodpecker.getAnimationSheet().setCurrentAnimation("attack");
        Vector2 center = getCenterReuse(tempCenter);
        delta = target.cpy().sub(center);
        // A zero vector has no direction for setLength, so a target on the center dashes along +x.
        if (delta.isZero()) {
          delta.set(1, 0);
        }
        // Sets the dash speed to 2 regardless of how close the target is.
        delta.setLength(attackSpeed);
        // Contact damage exists only during the dash; endState and IDLE.startState set it back to
        // 0.
        woodpecker.setContactDamage(1);
        Particles.spawnActionParticles(gbManager, center, "ink_splash", "default",
            delta.cpy().scl(-1).nor());
      }

      @Override
      public State<Woodpecker> actState(GBManager gbManager, Woodpecker woodpecker) {
        // Moves by position rather than speed; ATTACK_PREPARE zeroed the speed, so wander momentum
        // does not add to the dash.
        woodpecker.addPosition(delta.x * gbManager.deltatime, delta.y * gbManager.deltatime);

        MapSurface stuck = woodpecker.outsideSurface(gbManager, 4);
        if (stuck != null) {
          stuckSurface = stuck;
          return STUCK;
        }

        return null;
      }

      @Override
      public void endState(GBManager gbManager, Woodpecker woodpecker) {
        woodpecker.setContactDamage(0);
      }
    };

    // Holds still for attackDelay, then always returns ATTACK.
    State<Woodpecker> ATTACK_PREPARE = new TimedState<Woodpecker>(attackDelay) {

      @Override
      public void initState(GBManager gbManager, Woodpecker woodpecker) {
        woodpecker.getAnimationSheet().setCurrentAnimation("prepare");
        woodpecker.setSpeed(Vector2.Zero);
        SoundManager.play(SoundLibrary.WOODPECKER_PREPARE);
        // At 40 of 60 a sparkle spawns 6 units along upVector with up to 4 units of jitter, and
        // the dash sound plays.
        gbManager.startGameplayTween(Timeline.createSequence().pushPause(attackDelay * 2 / 3f)
            .push(Tween.call(new UICallback() {

              @Override
              public void execute() {
                Visual dazzle = new Visual("bling", "default");
                dazzle.setCenter(woodpecker.getCenterReuse(tempCenter)
                    .mulAdd(upVector(), 6)
                    .add(MathUtils.random(-4, 4), MathUtils.random(-4, 4)));
                dazzle.setZDepth(60);
                dazzle.setSoulbound(woodpecker);
                dazzle.setRotation(MathUtils.random(360f));
                gbManager.spawnEntity(dazzle);

                SoundManager.play(SoundLibrary.WOODPECKER_DASH);
              }
            })));
      }

      @Override
      public State<Woodpecker> timerOver(GBManager gbManager, Woodpecker woodpecker) {
        return ATTACK;
      }

      @Override
      public void endState(GBManager gbManager, Woodpecker woodpecker) {

      }
    };

    // Wanders around home and, once the recovery timer expires, checks the player to start an
    // attack.
    IDLE = new State<Woodpecker>() {
      private final Timer recover = new Timer(attackRecover, false);
      private final Vector2 homeDelta = new Vector2();
      private final float wanderSpeed = 0.055f;

      @Override
      public void startState(GBManager gbManager, Woodpecker woodpecker) {
        woodpecker.getAnimationSheet().setCurrentAnimation("default");
        recover.resetTimer();
        recover.advanceTimer(gbManager.gRand().random(randomRecoverShorten));
        woodpecker.setContactDamage(0);
      }

      @Override
      public State<Woodpecker> actState(GBManager gbManager, Woodpecker woodpecker) {
        // Constrain to a nice circle around home
        Vector2 center = woodpecker.getCenterReuse(tempCenter);
        // The pull points toward home turned 5 degrees, so the constant small acceleration (0.055)
        // has a sideways part that makes the bird circle home instead of settling on it.
        homeDelta.set(home).sub(center).rotateDeg(5);
        addSpeed(homeDelta.setLength(wanderSpeed), gbManager.deltatime);

        // Safety
        woodpecker.keepInside(gbManager);

        if (recover.advanceAndCheckTimer(gbManager.deltatime)) {
          Player player = gbManager.findPlayer();
          // No attack starts while the player is dashing or absent.
          if (player != null && !player.isDashing()) {
            Vector2 playerCenter = player.getCenterReuse(tempCenter);
            Vector2 playerDelta = playerCenter.sub(woodpecker.getX(), woodpecker.getY());
            if (playerDelta.len() < aggroRange) {
              // Subtracting 90 matches STUCK, where the facing direction is rotation + 90.
              setRotation(playerDelta.angleDeg() - 90);
              // The target is the player's getX/getY plus up to 4 units of jitter on each axis, so
              // dashes do not all land on one spot.
              target.set(player.getX(), player.getY());
              target.add(gbManager.gRand().random(-4, 4), gbManager.gRand().random(-4, 4));
              return ATTACK_PREPARE;
            }
          }
        }
        return null;
      }

      @Override
      public void endState(GBManager gbManager, Woodpecker woodpecker) {

      }
    };

    // Created last, after all four states exist, and left without a state until onSpawn enters
    // IDLE.
    fsm = new StateMachine<>(this);
  }

  @Override
  public void onSpawn(GBManager gbManager) {
    super.onSpawn(gbManager);
    home.set(gbManager.getCenterOfGameArea());
    fsm.changeState(gbManager, IDLE);
  }

  @Override
  protected void innerAct(GBManager gbManager, float delta) {
    super.innerAct(gbManager, delta);

    // Steps the current state once per act after the parent's update.
    fsm.act(gbManager);
  }

  @Override
  public void die(GBManager gbManager) {
    super.die(gbManager);

    // Explosion particles are added after the parent's death handling.
    Particles.enemyExplode(gbManager, this);
  }
}
