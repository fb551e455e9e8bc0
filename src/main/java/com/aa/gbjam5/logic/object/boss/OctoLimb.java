/*
 * Builds and drives a boss tentacle: a body anchored to a map surface that spawns seven chained
 * Part entities and, every frame, lays them out along a bent, wiggling curve computed from a few
 * tweenable FloatContainer values. A StateMachine runs the behaviour. Its states animate those
 * values with tweens and finish by returning the IDLE field, which each subclass replaces with its
 * own routine (slam, cannon, hook, prop, guard). onSpawn must run before the limb acts, because it
 * creates the parts, attaches to a surface and starts the machine in Emerge. The parts deal
 * contact damage, register wall impacts and stencil-mask themselves while below the surface line.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.gl.stencil.StencilMasking;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HookWave;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.KnockbackModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.particles.ShotTelegraphEffect;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class OctoLimb extends SurfaceWalker {

   //region normalvariables
      private Vector2 propDirection = new Vector2();
      /**
       * Lean added to limbRotation per time unit while a prop limb emerges; Emerge clamps the
       * result to ±20 degrees.
       */
      private float propInclination;

      /**
       * Burial depth of the chain. constrainParts adds it to the first link's progress, so -63
       * (seven 9-unit links) stacks every part at the base and 0 extends the limb fully. The
       * constructor starts it at -63 and Emerge tweens it to 0.
       */
      public FloatContainer underground = new FloatContainer();
   //region animationvariables
   public FloatContainer initialRotation = new FloatContainer(0f), limbRotation = new FloatContainer(0f), limbRotationFalloff = new FloatContainer(0.9f),
      wiggleProgress = new FloatContainer(), wiggleAmplitude = new FloatContainer(5f), wiggleLimbStep = new FloatContainer(0.5f),
      wiggleFrequency = new FloatContainer(0.05f), wiggleIntensity = new FloatContainer(1f);
   //endregion

      protected boolean guard;

      /**
       * Prop limbs build their own short line surface in onSpawn instead of attaching to the
       * nearest map surface.
       */
      protected boolean prop;
      protected StateMachine<OctoLimb> fsm;
      /**
       * Chain segments ordered from base to tip; the last one is the tip, which is why
       * parts.peek() is used to reach it.
       */
      protected Array<Part> parts;
      /**
       * When set, innerAct ends this limb once the source stops being alive.
       */
      private BaseThingy source;
      /**
       * Set by triggerSlam and cleared when WhackPlayer starts; while set, WhackPlayer ends early.
       */
      private boolean triggered;
      /**
       * Side the player was last seen on, as -1, 0 or 1, written by WhackPlayer; PrepSlam turns 0
       * into a random sign.
       */
      private int suggestedDir;
      /**
       * State that finishing states return. The base value is a 60-unit IdleState; subclasses,
       * setRetractTime and Cannontacle replace it. States read the field when they finish, so a
       * replacement made before then takes effect.
       */
      protected State<OctoLimb> IDLE;

      /**
       * Animation name the tip returns to when its claws are withdrawn.
       */
      private String defaultTip = "default";

      /**
       * Enabled by setStencil; parts then mask their rendering with the stencils while buried.
       */
      private boolean masked;
      private Array<BaseThingy> stencils;

      /**
       * Wiggle-intensity timeline that innerAct advances and frees itself rather than leaving it
       * to the engine; cleanup frees it if the limb goes away mid-tween.
       */
      private Timeline wiggleChange;

      private int tentacleDepth;
      /**
       * Cycles 0 to 7 across constructed limbs (wrapped with modulo 8), so consecutive tentacles
       * get different part depths.
       */
      private static int tentacleDepthCounter;
   //endregion

//region animations
private static OctoLimb.AnimationParams PREP_SLAM_ANIM, SLAM_FLAT_ANIM, SLAM_CURVED_ANIM, HOOK_SLAM_FLAT_ANIM,
   HOOK_SLAM_CURVED_ANIM, RETRACT_ANIM;


   public OctoLimb() {
      super(8, 4, false);
      updateFanta("octolimb", 0, -4);
      setSolidForBullets(false);
      validTarget = false;
      parts = new Array<>();
      // Starts fully buried so the limb grows out during Emerge.
      underground.value = -63;

      // Placeholder IDLE until a subclass or setRetractTime installs real behaviour.
      IDLE = new IdleState<>(60, null);
      tentacleDepth = tentacleDepthCounter;
      tentacleDepthCounter++;
      tentacleDepthCounter = tentacleDepthCounter % 8;

      // The animation presets are static and are built once, by the first limb constructed.
      if (PREP_SLAM_ANIM == null) initOctoLimbAnimations();
   }

   @Override
   public void onSpawn(GBManager eng) {
      super.onSpawn(eng);
      // Seven links of 9 units add up to the 63 units of the starting burial depth.
      int partCount = 7;

      // Parts get increasing z depths starting at the limb's own; this replaces the depth each
      // Part set in its constructor.
      int layer = getZDepth();
      for (int i = 0; i < partCount; i++) {
         // Only the last part is the tip and uses the tip sprite.
         Part newPart = new Part(i == partCount - 1, i);
         newPart.setZDepth(layer);
         layer++;
         parts.add(newPart);
         newPart.setFlipX(isFlipX());
         eng.spawnEntity(newPart);
      }

      if (!prop) {
         MapSurface surface = closestSurface(eng);

         // Guard limbs and curved surfaces keep their spawn position. Otherwise a line surface
         // whose normal points down (y < 0) pins x to within 5 of zero, and any other line surface
         // moves the limb 55 units down and re-picks the nearest surface.
         if (!guard&&surface instanceof LineSurface) {
            Vector2 norm = surface.getSurfaceNormal(getCenter());
            if (norm.y < 0) {
               setX(MathUtils.clamp(getX(), -5f, 5f));
            } else {
               setY(getY() - 55);
               surface = closestSurface(eng);
            }
         }

         // Parts are then stacked behind the contact point so they don't start at stray positions
         // before the first constrainParts.
         attachToSurface(eng, surface, 0);
         positionPartsInitial();
      } else {
         propDirection.rotate90(1);
         // The prop surface runs perpendicular to propDirection. Argument order matters: the first
         // endpoint uses the rotated vector, then scl(-1) flips propDirection in place for the
         // second. The endpoints are center + perpendicular and center - perpendicular, and
         // propDirection stays negated afterwards.
         LineSurface surface = new LineSurface(getCenter().add(propDirection), getCenter().add(propDirection.scl(-1)));
         attachToSurface(eng, surface, 0);
         positionPartsInitial();
      }

      // Created after attaching, so Emerge can read the surface normal for its particles and
      // screen shake.
      fsm = new StateMachine<>(this);
      fsm.changeState(eng, new OctoLimb.Emerge());
   }

   protected void changeTipDefault(String defaultTip) {
      this.defaultTip = defaultTip;
      // Needs the parts, so it is valid only after onSpawn created them.
      parts.peek().getAnimationSheet().setCurrentAnimation(defaultTip);
   }

   @Override
   public void die(GBManager eng) {
      super.die(eng);

      // Parts are separately spawned entities and are removed here together with the limb.
      for (Part p: parts) {
         eng.killEntity(p, true);
      }
   }

   @Override
   protected void innerAct(GBManager eng, float dt) {
      super.innerAct(eng, dt);
      // The state runs before constrainParts, so values it changes this frame already show up in
      // the part layout.
      fsm.act(eng);

      // The wiggle phase advances by frequency × intensity per unit; for example, the default 0.05
      // at intensity 1 gives 3 radians over 60 units.
      wiggleProgress.value += wiggleFrequency.value * wiggleIntensity.value * dt;

      constrainParts();

      if (wiggleChange != null) {
         wiggleChange.update(dt);
         if (wiggleChange.isFinished()) {
            wiggleChange.free();
            wiggleChange = null;
         }
      }

      // Ties this limb's life to its source.
      if (source != null && !source.isAlive()) {
         setHealth(-1);
      }
   }

   @Override
   public void cleanup(GBManager eng) {
      super.cleanup(eng);
      if (wiggleChange != null) {
         wiggleChange.free();
         wiggleChange = null;
      }
   }

   public void positionPartsInitial() {
      float linkSize = 9f;
      // Stacks every part one link length behind the center, against the surface normal, as a
      // starting pose.
      Vector2 dir = getSurfaceNormal();

      Vector2 pos = getCenter().mulAdd(dir, -linkSize);
      for (Part p: parts) {
         p.setCenter(pos);
      }
   }

   @Override
   public void setFlipX(boolean flipX) {
      super.setFlipX(flipX);
      for (Part p: parts)
         p.setFlipX(flipX);
   }

   public void constrainParts() {

      // Links are placed one after another. Each link's length is its share of progress clamped to
      // 0..9, which is how burial shortens the chain from the base. The direction starts at the
      // surface normal turned by initialRotation and turns further after each link.
      float progress = 0;
      float linkSize = 9f;

      Vector2 basePos = this.getSurfaceContactPoint().cpy();
      Vector2 dir = getSurfaceNormal().cpy();
      float rotationAmount = limbRotation.value;
      float localProgress = wiggleProgress.value;

      // Burial is folded into progress. With underground -63, progress starts at -54 and stays at
      // or below 0 until every part is placed, so all link lengths clamp to 0 and all parts sit at
      // the base. With underground 0, every link is a full 9 units.
      progress += underground.value;
      progress += linkSize;
      float linkProgress = MathUtils.clamp(progress, 0, linkSize);

      // Start half a link behind the contact point, so the first segment partly sits inside the
      // surface.
      Vector2 currentPos = basePos.cpy().mulAdd(dir, -linkSize / 2f);
      // The starting bend is scaled by how much of the first link is out, so a buried base does
      // not swing.
      dir = dir.cpy().rotateDeg(initialRotation.value + limbRotation.value * (linkProgress / linkSize));
      currentPos.mulAdd(dir, linkProgress);

      float previousAngle = 0;
      for (int i = 0; i < parts.size; i++) {
         Part part = parts.get(i);

         part.setCenter(currentPos);
         // the tip keeps the rotation of the link before it
         if (i == parts.size - 1) {
            part.setRotation(previousAngle);
         } else {
            part.setRotation(dir.angleDeg() - 90);
         }
         // Recorded after setting, so the tip, placed last, copies the previous link's angle.
         previousAngle = dir.angleDeg() - 90;

         progress += linkSize;
         linkProgress = MathUtils.clamp(progress, 0, linkSize);
         currentPos.mulAdd(dir, linkProgress);
         // The next link bends by the current rotation plus sin(phase) × amplitude × intensity,
         // scaled by how much of that link is out; a zero-length link adds no bend.
         dir.rotateDeg((float) (rotationAmount + Math.sin(localProgress) * wiggleAmplitude.value * wiggleIntensity.value) * (linkProgress/linkSize));

         // Each further link bends by falloff times the previous amount, e.g. 10, 9, 8.1 at the
         // default 0.9. Values above 1, as Cannontacle and Proptacle use, make the bend grow
         // toward the tip. The phase shifts by wiggleLimbStep per link, so the links wiggle out of
         // step.
         rotationAmount *= limbRotationFalloff.value;
         localProgress += wiggleLimbStep.value;
      }
   }

   @Override
   public void interactWith(Entity other, Collision hit, GBManager eng) {
      super.interactWith(other, hit, eng);

      // Solid walkers are pushed out only while the base is within 30 degrees of the surface
      // normal.
      if (Math.abs(initialRotation.value) < 30) {
         SurfaceWalker.pushOutSolidWalkers(hit, other);
      }
   }

   protected void tweenWiggleIntensity(GBManager eng, float val, float duration) {
      // Durations are given in seconds and multiplied by 60, e.g. 0.5 becomes a 30-unit tween; the
      // new timeline replaces the field that innerAct advances.
      wiggleChange = Timeline.createSequence().push(Tween.to(wiggleIntensity, 0, duration * 60).target(val));
      wiggleChange.start();
   }

   protected void startSlam(GBManager eng) {
      for (Part part: parts) {
         // Primed parts react to their first contact with a solid surface in Part.innerAct.
         part.setPrimed(true);
      }
   }

   public void setSource(BaseThingy source) {
      this.source = source;
   }

   public void setStencil(BaseThingy stencil) {
      // Replaces any earlier stencils with this single one.
      this.stencils = new Array<>();
      this.stencils.add(stencil);
      masked = true;
   }

   //region animations

   private static void initOctoLimbAnimations() {
      // Arguments are limbRotation, falloff, wiggleAmplitude, wiggleLimbStep, underground and
      // initialRotation. Only RETRACT_ANIM moves underground, to -64, one unit past the -63 at
      // which every link is buried.
      PREP_SLAM_ANIM = new OctoLimb.AnimationParams(9.5f, 1.5f, 2f, 1.2f, 0, -17.5f);
      SLAM_FLAT_ANIM = new OctoLimb.AnimationParams(-7.5f, 0.9f, 0.2f, 0.5f, 0, -62.5f);
      SLAM_CURVED_ANIM = new OctoLimb.AnimationParams(4.5f, 1, 0.3f, 7, 0, -73.5f);
      HOOK_SLAM_FLAT_ANIM = new OctoLimb.AnimationParams(-9f, 0.9f, 0.2f, 0.5f, 0, -57f);
      HOOK_SLAM_CURVED_ANIM = new OctoLimb.AnimationParams(-2f, 1f, 0.3f, 7, 0, -58f);
      RETRACT_ANIM = new OctoLimb.AnimationParams(-7f, 1f, 2f, 0.5f, -64, -5f);
   }

   //endregion

   //region presets

   public static HookWave spawnShockWave(GBManager eng, BaseThingy source, Vector2 origin, BaseThingy stencil, float dir) {
      // The wave spawns at the given origin and gets both the source and the stencil.
      HookWave wave = new HookWave(source, stencil, dir);
      wave.setCenter(origin);
      eng.spawnEntity(wave);
      return wave;
   }

   //endregion

   public void triggerSlam() {
      // Read by WhackPlayer, which ends early when this is set.
      triggered = true;
   }

   public void setPropDirection(Vector2 propDirection) {
      // Copied into the existing vector, which onSpawn then rotates and negates.
      this.propDirection.set(propDirection);
   }

   public void setPropInclination(float propInclination) {
      this.propInclination = propInclination;
   }

   public void setRetractTime(float duration) {
      // Wraps the current IDLE in a sequence: wait for the duration, retract, then despawn. The
      // sequence becomes the new IDLE.
      IDLE = new SequenceState<>(new IdleState<>(duration, IDLE),new Retract(), new Despawn());
   }

   public void retract(float lifespan, GBManager eng) {
      setRetractTime(lifespan);
      // Switches right away, so a running state is ended now rather than when it finishes.
      fsm.changeState(eng, IDLE);
   }

   //region factory
   public static OctoLimb createLimb(int type) {
      // Type codes: 0 slam, 1 cannon, 2 hook, 3 prop, 4 guard, 5 prop with a hook tip; any other
      // value falls back to the slam limb.
      if (type == 0) return new Slamtacle();
      if (type == 1) return new Cannontacle();
      if (type == 2) return new Hooktacle();
      if (type == 3) return new Proptacle();
      if (type == 5) return new PropHooktacle();
      if (type == 4) return new Guardtacle();

      return new Slamtacle();
   }
   //endregion

   @Override
   public boolean isDamageAble() {
      return false;
   }

   //region states
   class Emerge extends State<OctoLimb> {
      /**
       * Ends emergence after 35 units even if the underground tween has not reached 0.
       */
      private Timer safetyTimer = new Timer(35, false);

      @Override
      public void startState(GBManager eng, OctoLimb stateful) {
         // A random starting phase keeps limbs spawned together out of step. Intensity 2 makes
         // emergence more agitated until endState eases it back to 1.
         wiggleProgress.value = eng.gRand().random(6);
         wiggleIntensity.value = 2;
         // Rises from buried to fully out over 30 units, fast at first because of the ease-out.
         eng.startGameplayTween(Tween.to(stateful.underground, 0, 30).target(0).ease(TweenEquations.easeOutQuad));
         safetyTimer.resetTimer();
         Particles.spawnBurstWallParticles(eng, getCenter(), getSurfaceNormal());
         eng.getScreenShake().directionalKnockback(getSurfaceNormal(), 4);

         // Prop limbs emerge without the wall-break sound.
         if (!prop) SoundManager.play(SoundLibrary.BREAK_WALL_PLANKS);
      }

      @Override
      public State<OctoLimb> actState(GBManager eng, OctoLimb stateful) {
         if (stateful.prop) {
            stateful.limbRotation.value = MathUtils.clamp(stateful.limbRotation.value + propInclination * eng.deltatime, -20, 20);
         }

         // Snaps underground to exactly 0, so a timeout still leaves the limb fully extended.
         if (underground.value >= 0 || safetyTimer.advanceAndCheckTimer(eng.deltatime)) {
            underground.value = 0;
            return IDLE;
         }

         return null;
      }

      @Override
      public void endState(GBManager eng, OctoLimb stateful) {
         tweenWiggleIntensity(eng, 1, 0.5f);
      }
   }

   class ExtendClaws extends State<OctoLimb> {

      /**
       * One part gets its claws every 3 units, base first; with seven parts the state lasts about
       * 21 units.
       */
      Timer clawTimer = new Timer(3, false);
      int clawIndex;

      @Override
      public void startState(GBManager eng, OctoLimb stateful) {
         clawTimer.resetTimer();
         clawIndex = 0;
         // Calms the wiggle to 0.2 while the claws come out.
         tweenWiggleIntensity(eng, 0.2f, 0.5f);
      }

      @Override
      public State<OctoLimb> actState(GBManager eng, OctoLimb stateful) {

         if (clawTimer.advanceAndCheckTimer(eng.deltatime)) {
            clawTimer.resetTimer();
            // After the last part has its claws, the state returns IDLE.
            parts.get(clawIndex).setClaws(true);
            clawIndex++;
            if (clawIndex >= parts.size)
               return IDLE;
         }

         return null;
      }

      @Override
      public void endState(GBManager eng, OctoLimb stateful) {
      }
   }

   /**
    * Aims the limb at the player with a damped angular spring and lets knockback pull it into the
    * ground.
    */
   class PlayerChase extends State<OctoLimb> {
      private float currentAngle;
      private float angleAdjustSpeed;

      private float followRatio;
      private float knockbackValue;
      private float knockbackSpeed;

      @Override
      public void startState(GBManager eng, OctoLimb stateful) {
         currentAngle = 0;
         angleAdjustSpeed = 0;
         followRatio = 1f;
      }

      public void setFollowRatio(float followRatio) {
         this.followRatio = followRatio;
      }

      public void triggerKnockback() {
         // Kicks the knockback at 3 per unit. actState slows the speed by 0.1 per unit down to -3
         // and keeps knockbackValue at 0 or above, so the value rises to 45 after 30 units and
         // returns to 0 about 30 units later.
         knockbackSpeed = 3;
      }

      @Override
      public State<OctoLimb> actState(GBManager eng, OctoLimb stateful) {
         knockbackValue += knockbackSpeed * eng.deltatime;
         knockbackSpeed -= 0.1f * eng.deltatime;
         if (knockbackSpeed < -3) knockbackSpeed = -3;
         if (knockbackValue < 0) knockbackValue = 0;


         Entity attractor = eng.findPlayer();
         if (attractor != null) {
            // Aims from a point 16 units out along the surface normal, not from the base.
            Vector2 ours = stateful.getCenter().mulAdd(getSurfaceNormal(), 16);
            Vector2 diff = attractor.getCenter().sub(ours);
            // The aiming error is the signed angle in degrees between the player direction and the
            // normal, minus where the limb already points.
            float angle = diff.angle(getSurfaceNormal());
            angle -= currentAngle;

            // The error, clamped to ±0.8 × followRatio, accelerates the aim; a lower followRatio
            // weakens tracking.
            angleAdjustSpeed += MathUtils.clamp(angle, -0.8f * followRatio, 0.8f * followRatio) * eng.deltatime;
         }

         currentAngle += angleAdjustSpeed * eng.deltatime;
         // Damping divides the angular speed by 1 + 0.25·dt each step, so the aim settles.
         angleAdjustSpeed *= 1 / (1 + 0.25f * eng.deltatime);

         // The aim is split across the chain: with currentAngle 30, the base turns 15 and the
         // per-link bend is -(15+30)/6 = -7.5.
         initialRotation.value = currentAngle / 2f;
         limbRotation.value = -(initialRotation.value + currentAngle) / 6f;
         // Knockback pulls the limb in: at the 45 peak, underground is -45 × 0.45 - 1 = -21.25,
         // and at rest it is -1.
         underground.value = -knockbackValue * 0.45f - 1;

         // Knockback also grows the base turn and shrinks the bend in proportion to their current
         // values each frame.
         initialRotation.value += (knockbackValue / 150) * initialRotation.value * eng.deltatime;
         limbRotation.value -= (knockbackValue / 160) * limbRotation.value * eng.deltatime;

         return null;
      }

      @Override
      public void endState(GBManager eng, OctoLimb stateful) {
      }
   }

   class Retract extends AnimationState {

      private int framesAfterStart;

      public Retract() {
         // Ends fully buried (underground -64) over 60 units, with an ease-in.
         super(60, TweenEquations.easeInCubic, RETRACT_ANIM);
      }

      @Override
      public void startState(GBManager eng, OctoLimb stateful) {
         // Direction is set before super.startState because the tween targets are multiplied by it
         // when the timeline is built.
         setDirection(stateful.isFlipX() ? -1 : 1);
         super.startState(eng, stateful);
         framesAfterStart = 0;
      }

      @Override
      public State<OctoLimb> actState(GBManager eng, OctoLimb stateful) {

         // Claws are withdrawn on the second act call, not in startState.
         if (framesAfterStart == 1) {
            for (Part p: stateful.parts) p.setClaws(false);
         }

         framesAfterStart++;
         return super.actState(eng, stateful);
      }
   }

   class PrepSlam extends AnimationState {

      public PrepSlam() {
         super(60, TweenEquations.easeInOutCubic, PREP_SLAM_ANIM);
      }

      @Override
      public void startState(GBManager eng, OctoLimb stateful) {
         // 0 means WhackPlayer recorded no side, so one is picked at random. The chosen side then
         // flips the sprites and mirrors the animation.
         int resultDir = stateful.suggestedDir;
         if (stateful.suggestedDir == 0) resultDir = eng.gRand().randomSign();
         stateful.setFlipX(resultDir < 0);

         setDirection(resultDir);
         super.startState(eng, stateful);
         tweenWiggleIntensity(eng, 0.5f, 0.5f);
      }

      @Override
      public void endState(GBManager eng, OctoLimb stateful) {
         super.endState(eng, stateful);

         // At the end of the wind-up, the parts flash as a warning, along with the pre-slam sound.
         for (Part cPart: parts) {
            cPart.startFlashing();
         }

         SoundManager.play(SoundLibrary.OCTOBOSS_PRE_SLAM_TENTACLE);
      }
   }

   class Slam extends AnimationState {

      public Slam() {
         super(24, TweenEquations.easeInCubic, SLAM_FLAT_ANIM);
      }

      @Override
      public void startState(GBManager eng, OctoLimb stateful) {
         float resultDir;
         // Slams toward the side PrepSlam chose, read back from the flip state.
         if (stateful.isFlipX()) resultDir = -1;
         else resultDir = 1;


         setDirection(resultDir);
         MapSurface surface = stateful.getAttachedSurface();
         boolean flatSurface = surface instanceof LineSurface;

         // `right` is true when x < 0 with direction -1, or x >= 0 with direction +1. Flat line
         // surfaces, or upper limbs in that case, use the flat preset and the rest use the curved
         // one, with hook variants for Hooktacle.
         boolean upper = stateful.getY() > -20;
         boolean right = stateful.getX() < 0;
         right = (right != (resultDir > 0));

         if (stateful instanceof Hooktacle) {
            if (flatSurface || (upper && right)) {
               setParams(HOOK_SLAM_FLAT_ANIM);
            } else {
               setParams(HOOK_SLAM_CURVED_ANIM);
            }
         } else {
            if (flatSurface || (upper && right)) {
               setParams(SLAM_FLAT_ANIM);
            } else {
               setParams(SLAM_CURVED_ANIM);
            }
         }
         super.startState(eng, stateful);

         // startSlam comes after the tween has started, priming the parts for impact.
         tweenWiggleIntensity(eng, 0.4f, 0.2f);
         stateful.startSlam(eng);
      }
   }

   class WhackPlayer extends TimedState<OctoLimb> {
      /**
       * Counts only time the player spends within aggroRange; after 33 such units the state ends
       * early.
       */
      private Timer aggroDuration = new Timer(33, false);
      private float aggroRange = 67;

      public WhackPlayer(float duration) {
         super(duration);
      }

      @Override
      public void initState(GBManager eng, OctoLimb stateful) {
         aggroDuration.resetTimer();
         triggered = false;
      }

      @Override
      public State<OctoLimb> actState(GBManager eng, OctoLimb stateful) {
         Player player = eng.findPlayer();

         if (player != null) {
            Vector2 diff = player.getCenter().sub(stateful.getCenter());
            // The player's side relative to the surface perpendicular, negated and stored as -1, 0
            // or 1 for PrepSlam.
            float suggestion = -Math.signum(stateful.getSurfacePerpendicular().dot(diff));
            suggestedDir = (int) suggestion;

            if (player.distTo(stateful) < aggroRange) {
               aggroDuration.advanceTimer(eng.deltatime);
            }
         }


         // Early exit through timerOver, caused either by enough close-range time or by
         // triggerSlam.
         if (aggroDuration.checkTimer() || triggered) {
            return timerOver(eng, stateful);
         }

         return super.actState(eng, stateful);
      }

      @Override
      public State<OctoLimb> timerOver(GBManager eng, OctoLimb stateful) {
         return IDLE;
      }

      @Override
      public void endState(GBManager eng, OctoLimb stateful) {

      }
   }

   class WaitFirstTime extends TimedState<OctoLimb> {
      /**
       * Cleared in endState, so only the first pass through this state waits; later passes return
       * IDLE at once.
       */
      private boolean firstTime;

      public WaitFirstTime(float duration) {
         super(duration);
         firstTime = true;
      }

      @Override
      public void initState(GBManager eng, OctoLimb stateful) {
      }

      @Override
      public State<OctoLimb> actState(GBManager eng, OctoLimb stateful) {
         if (!firstTime) {
            return timerOver(eng, stateful);
         }

         return super.actState(eng, stateful);
      }

      @Override
      public State<OctoLimb> timerOver(GBManager eng, OctoLimb stateful) {
         return IDLE;
      }

      @Override
      public void endState(GBManager eng, OctoLimb stateful) {
         firstTime = false;
      }
   }

   /**
    * Tweens six shape values in parallel toward an AnimationParams preset, then finishes by
    * returning IDLE once a callback at the end of the timeline sets done.
    */
   class AnimationState extends State<OctoLimb> {
      private final float duration;
      private final TweenEquation easing;
      private boolean done;
      private OctoLimb.AnimationParams params;
      /**
       * Mirror factor for the presets.
       */
      private float direction = 1;

      public AnimationState(float duration, TweenEquation easing, OctoLimb.AnimationParams params) {
         this.duration = duration;
         this.easing = easing;
         this.params = params;
      }

      public void setParams(OctoLimb.AnimationParams params) {
         this.params = params;
      }

      public void setDirection(float direction) {
         this.direction = direction;
         // A direction of 0 would zero the mirrored targets, so it is treated as 1.
         if (direction == 0) this.direction = 1;
      }

      @Override
      public void startState(GBManager eng, OctoLimb stateful) {
         done = false;

         // Runs after the parallel block completes and marks the animation finished for actState.
         UICallback callback = new UICallback() {
            @Override
            public void execute() {
               done = true;
            }
         };

         // Only the limbRotation, wiggleAmplitude and initialRotation targets are multiplied by
         // direction; falloff, link step and underground are the same on both sides.
         eng.startGameplayTween(Timeline.createSequence().beginParallel()
            .push(Tween.to(stateful.limbRotation, 0, duration).target(params.targetLimbRotation * direction).ease(easing))
            .push(Tween.to(stateful.limbRotationFalloff, 0, duration).target(params.targetLimbRotationFalloff).ease(easing))
            .push(Tween.to(stateful.wiggleAmplitude, 0, duration).target(params.targetWiggleAmplitude * direction).ease(easing))
            .push(Tween.to(stateful.wiggleLimbStep, 0, duration).target(params.targetWiggleLimbStep).ease(easing))
            .push(Tween.to(stateful.underground, 0, duration).target(params.targetUnderground).ease(easing))
             .push(Tween.to(stateful.initialRotation, 0, duration).target(params.targetInitialRotation * direction).ease(easing))
            .end()
            .push(Tween.call(callback))
         );
      }

      @Override
      public State<OctoLimb> actState(GBManager eng, OctoLimb stateful) {
         if (done) return IDLE;

         return null;
      }

      @Override
      public void endState(GBManager eng, OctoLimb stateful) {
      }
   }

   static class Despawn extends State<OctoLimb> {
      @Override
      public void startState(GBManager eng, OctoLimb stateful) {
         // Health -1 is the same end innerAct applies when the source dies; act then does nothing
         // further.
         stateful.setHealth(-1);
      }

      @Override
      public State<OctoLimb> actState(GBManager eng, OctoLimb stateful) {
         return null;
      }

      @Override
      public void endState(GBManager eng, OctoLimb stateful) {
      }
   }

   //endregion

   //region subclasses

   static class Slamtacle extends OctoLimb {

      public Slamtacle() {
         // Waits up to 240 units for the player to come close or for a trigger, then winds up,
         // extends claws, slams, retracts and despawns.
         IDLE = new SequenceState<>(this.new WhackPlayer(240), this.new PrepSlam(),
             this.new ExtendClaws(),
             this.new Slam(), this.new Retract(), new Despawn());
      }
   }

   static class Cannontacle extends OctoLimb {

      /**
       * Delay before the cannon logic starts.
       */
      private final Timer initialDelay = new Timer(60, false);

      /**
       * Turns false once the burst has finished; disappearDelay then counts 30 more units before
       * the limb retracts and despawns.
       */
      private boolean canShoot = true;
      private SimpleBurst cannonBurst;
      private PlayerChase playerChase;
      private float lastTimeLeft;
      private boolean disappearing;
      private final Timer disappearDelay = new Timer(30, false);

      @Override
      public void onSpawn(GBManager eng) {
         super.onSpawn(eng);
         wiggleAmplitude.value = 3f;
         limbRotationFalloff.value = 1.1f;

         // Set after super.onSpawn has started Emerge. Emerge reads IDLE when it finishes, so it
         // hands over to this chase state.
         IDLE = playerChase = this.new PlayerChase();

         changeTipDefault("cannon");
         Part tip = parts.peek();

         SimpleShooting simpleShooting = new SimpleShooting(3, 2, Bullet.BulletType.ENEMY_CANNON_BALL);
         simpleShooting.setShootSounds(SoundLibrary.OCTOBOSS_CANNON_FIRE);
         // Ring count and fire interval are picked by difficulty.
         int ringCount = GBJamGame.byDifficulty(2, 3, 4);
         float shootTimer = GBJamGame.byDifficulty(180f, 120f, 60f);
         cannonBurst = new SimpleBurst(ringCount, shootTimer, simpleShooting) {
            @Override
            protected void pullTheTrigger(GBManager eng, BaseThingy source, Vector2 shootPos, Vector2 shootAngle) {
               super.pullTheTrigger(eng, source, shootPos, shootAngle);
               // Each shot plays the recoil animation and kicks the chase knockback, which briefly
               // pulls the limb down.
               tip.getAnimationSheet().setCurrentAnimation("cannon_shoot", true);
               playerChase.triggerKnockback();
               eng.getScreenShake().directionalKnockback(shootAngle, 2);
            }
         };

         cannonBurst.addBurstModule(new KnockbackModule(tip, 4).setPositionalKnockback(true));

         // Resets the countdown and records it as lastTimeLeft, so the flashing check starts from
         // the full interval.
         cannonBurst.getFirerate().resetTimer();
         this.lastTimeLeft = cannonBurst.getFirerate().getTimeLeft();


      }

      @Override
      protected void innerAct(GBManager eng, float dt) {
         if (canShoot && initialDelay.advanceAndCheckTimer(dt)) {
            Part tip = parts.peek();

            float firerateLeft = cannonBurst.getFirerate().getTimeLeft();

            for (int i = 0; i < parts.size; i++) {
               Part cPart = parts.get(i);

               // Each part has a flash threshold of 4 × (size - i + 1): with seven parts, 32 for
               // the base down to 8 for the tip. A part flashes in the frame its threshold is
               // crossed, so the flashing runs from base to tip before a shot.
               float countDown = 4 * (parts.size - i + 1);
               if (countDown >= firerateLeft && countDown < lastTimeLeft) {
                  cPart.startFlashing();
               }
            }

            // Under 80 units left, tracking drops to left/90, e.g. 0.5 at 45 left.
            if (firerateLeft < 80) {
               playerChase.setFollowRatio(firerateLeft / 90);
            }

            lastTimeLeft = firerateLeft;
            cannonBurst.shootBurstFollow(eng, this, tip.getCenter(), tip.upVector());

            if (!cannonBurst.isStillShooting()) {
               canShoot = false;
            }
         } else if (!disappearing && !canShoot && disappearDelay.advanceAndCheckTimer(dt)) {
            // Runs once, guarded by disappearing.
            fsm.changeState(eng, new SequenceState<>(this.new Retract(), new Despawn()));
            disappearing = true;
         }

         // The parent act runs last, so the shot uses the tip position from the previous frame's
         // layout.
         super.innerAct(eng, dt);
      }
   }

   static class Hooktacle extends OctoLimb {

      private boolean activated;
      private boolean slammed;
      private Visual visual;
      /**
       * Paces one laser particle per unit while the hook is charging.
       */
      private final Timer tickTimer = new Timer(1, false);
      private final SimpleBurst boltBurst;
      private ShotTelegraphEffect shotTelegraphEffect;

      public Hooktacle() {
         SimpleShooting simpleShooting = new SimpleShooting(3, 2.5f, Bullet.BulletType.ENEMY_HOOK_ZAP);
         simpleShooting.setShootSounds(SoundLibrary.ELECTRO_BALL_SHOT);
         // One bolt, aimed by PlayerAimModule, fired when the hook lands.
         boltBurst = new SimpleBurst(1, 0, simpleShooting);
         boltBurst.addBurstModule(new PlayerAimModule());
         // Like the slam limb, but with a 180-unit wait and no claw stage; instead the tip itself
         // gets contact damage in startSlam.
         IDLE = new SequenceState<>(this.new WhackPlayer(180), this.new PrepSlam(),
             this.new Slam(), this.new Retract(), new Despawn());

         visual = new Visual("hook_bullet", "grow");
         visual.setSoulbound(this);
      }

      @Override
      public void onSpawn(GBManager eng) {
         super.onSpawn(eng);
         changeTipDefault("hook");
         // Needs the tip, so it is built after super.onSpawn has created the parts.
         shotTelegraphEffect = new ShotTelegraphEffect(parts.peek(), 12, 0.5f, 30);
      }

      @Override
      protected void startSlam(GBManager eng) {
         super.startSlam(eng);

         Part tip = parts.peek();
         tip.setContactDamage(1);
         tip.getAnimationSheet().setCurrentAnimation("hook_charge");
         eng.spawnEntity(visual);

         activated = true;
         shotTelegraphEffect.spawnParticles(eng);
      }

      @Override
      protected void innerAct(GBManager eng, float dt) {

         Part tip = parts.peek();
         if (activated && !slammed) {

            if (tickTimer.advanceAndCheckTimer(dt)) {
               tickTimer.reduceTimerOnce();
               Particles.spawnLaserParticle(eng, tip.getCenter(), true, 15, false, true);
            }

            MapSurface nearestSurface = tip.closestSurface(eng);
            // The hook lands once, when the tip is within 8 units of its nearest surface.
            if (nearestSurface.distFromSurface(tip) < 8) {
               slammed = true;

               // Two shockwaves leave the landing point in opposite directions.
               spawnShockWave(eng, this, tip.getCenter(), this, 1);
               spawnShockWave(eng, this, tip.getCenter(), this, -1);

               boltBurst.reset(eng);
               Vector2 aggroPos = tip.getCenter();
               keepPointInside(eng, aggroPos);
               // The bolt start is the landing point after keepPointInside, shortened by 9 units
               // toward the world origin.
               aggroPos.setLength(aggroPos.len() - 9);
               boltBurst.shootBurstFollow(eng, this, aggroPos, Vector2.X);

               visual.setTimeToLive(2);
               eng.flushInbox();
               SoundManager.play(SoundLibrary.OCTOBOSS_SLAM_HOOK);
            }

         }

         super.innerAct(eng, dt);
         // Placed after the parent act, so the visual sits on the tip's freshly constrained
         // position.
         visual.setCenter(tip.getCenter());
      }
   }

   static class Guardtacle extends OctoLimb {

      public Guardtacle() {
         // Loops: a 60-unit wait on the first pass only, up to 3600 units waiting for the player,
         // wind-up, claws, slam, retract, a 120-unit pause, re-emerge, then an appended 15-unit
         // IdleState given the sequence itself.
         SequenceState<OctoLimb> guard = new SequenceState<>(this.new WaitFirstTime(60), this.new WhackPlayer(60 * 60),
             this.new PrepSlam(),
             this.new ExtendClaws(),
             this.new Slam(), this.new Retract(), new IdleState<>(120, IDLE), this.new Emerge());
         guard.addState(new IdleState<>(15, guard));

         IDLE = guard;
         // Makes onSpawn keep the spawn position instead of adjusting it for line surfaces.
         this.guard = true;
      }
   }

   static class Proptacle extends OctoLimb {

      /**
       * Sway phase: initialRotation drifts by sin(progress) × 0.1 per unit, and one full cycle
       * takes about 314 units at frequency 0.02.
       */
      float progress;
      float frequency = 0.02f;
      float amplitude = 0.1f;

      public Proptacle() {
         prop = true;
      }

      @Override
      protected void innerAct(GBManager eng, float dt) {
         progress += frequency * dt;
         initialRotation.value += Math.sin(progress) * amplitude * dt;

         // Set every frame before the parent act, overriding other changes to these three values.
         wiggleAmplitude.value = 9;
         wiggleFrequency.value = 0.01f;
         limbRotationFalloff.value = 1.3f;

         super.innerAct(eng, dt);
      }
   }

   static class PropHooktacle extends Proptacle {
      @Override
      public void onSpawn(GBManager eng) {
         super.onSpawn(eng);
         // Same swaying prop, with the hook sprite as the tip default.
         changeTipDefault("hook");
      }
   }
   //endregion

   static class AnimationParams {

      /**
       * Targets that AnimationState tweens the matching FloatContainers toward.
       */
      float targetLimbRotation;
      float targetLimbRotationFalloff;
      float targetWiggleAmplitude;
      float targetWiggleLimbStep;
      float targetUnderground;
      float targetInitialRotation;

      public AnimationParams(float limbRotation, float limbRotationFalloff, float wiggleAmplitude, float wiggleLimbStep,
                             float underground, float initialRotation) {
         this.targetLimbRotation = limbRotation;
         this.targetLimbRotationFalloff = limbRotationFalloff;
         this.targetWiggleAmplitude = wiggleAmplitude;
         this.targetWiggleLimbStep = wiggleLimbStep;
         this.targetUnderground = underground;
         this.targetInitialRotation = initialRotation;
      }
   }

   /**
    * One chain link entity placed by constrainParts; it carries contact damage, reports wall
    * impacts while primed and masks itself while buried.
    */
   class Part extends BaseThingy {

      private final boolean tip;
      private final int position;
      private boolean slammed;
      private boolean primed;

      public Part(boolean tip, int positionAlong) {
         super(8, 0);
         this.tip = tip;
         this.position = positionAlong;

         if (tip) {
            updateFanta("octotip", 16, 3);
         } else {
            updateFanta("octolimb", 16, 3);
         }

         // Base depth from the limb's cycling tentacleDepth; onSpawn sets each part's depth again
         // afterwards.
         setZDepth(OctoLimb.this.tentacleDepth + 24);
         setMaxHealthFull(100);
         setSolidForBullets(false);
         validTarget = false;
         flashFrames = 8;
         hitboxType = 2;
      }

      @Override
      public void innerAct(GBManager eng, float dt) {
         super.innerAct(eng, dt);

         // Primed by startSlam; reacts only to the first solid contact, until setClaws(true)
         // clears slammed.
         if (primed && !slammed) {
            MapSurface surface = outsideSurface(eng);

            // Walls listed in nonSolidWalls do not count as impacts.
            if (surface != null && !eng.nonSolidWalls.contains(surface, true)) {

               slammed = true;
               // Only one part plays the impact sound, so each slam plays it at most once.
               if (position == 4) {
                  SoundManager.play(SoundLibrary.OCTOBOSS_SLAM_TENTACLE);
               }

               if (position == 0) {
                  Entity player = eng.findPlayer();

                  if (player != null) {
                     // Same side test as dealContactDamageToEnemy; on the opposite outcome, the
                     // base link's contact damage is turned off for good.
                     boolean playerLeft = OctoLimb.this.getSurfaceContactPoint().sub(player.getCenter()).nor().dot(OctoLimb.this.getSurfacePerpendicular()) < 0;

                     if (isFlipX() ^ playerLeft) {
                        setContactDamage(0);
                     }
                  }
               }

               eng.getScreenShake().shakeScreen(1);
               Vector2 contact = getCenter();
               // Particles appear at the part, facing out of the surface that was hit.
               Particles.spawnWallPreviewParticles(eng, contact, surface.getSurfaceNormal(contact));
            }

         }
      }

      public void setPrimed(boolean primed) {
         this.primed = primed;
      }

      private void setClaws(boolean claws) {
         if (claws) {
            // Clearing slammed lets the part register a new impact on the next slam.
            slammed = false;
            getAnimationSheet().setCurrentAnimation("spikes");
            setContactDamage(1);
         } else {
            if (tip) {
               getAnimationSheet().setCurrentAnimation(defaultTip);
            } else {
               getAnimationSheet().setCurrentAnimation("default");
            }
            setContactDamage(0);
         }
      }

      @Override
      protected void dealContactDamageToEnemy(GBManager eng, BaseThingy subject, Collision localHit) {
         // Damage lands only on subjects on one side of the surface perpendicular, and the flip
         // state picks which side.
         boolean dirRight = OctoLimb.this.getSurfaceContactPoint().sub(subject.getCenter()).nor().dot(OctoLimb.this.getSurfacePerpendicular()) > 0;
         if (dirRight ^ isFlipX()) {
            super.dealContactDamageToEnemy(eng, subject, localHit);
         }
      }

      @Override
      public void render(Batch batch) {
         // Parts whose index is below -(underground - 4.5)/9 + 1 count as buried: at underground 0
         // that bound is 1.5, so parts 0 and 1; at -63 it is 8.5, so all seven.
         boolean amIUnderground = position < -(OctoLimb.this.underground.value - 4.5f) / 9f + 1;
         boolean maskMeHarder = masked && amIUnderground;
         if (maskMeHarder) {
            // Queued sprites are flushed before and after the stencils draw, so the mask change
            // does not affect them; the part is then drawn only where the stencil test passes with
            // GL_EQUAL.
            batch.flush();
            StencilMasking.startCreatingSubMask();
            for (BaseThingy stencil : stencils) {
               stencil.render(batch);
            }
            batch.flush();
            StencilMasking.startSubMasking(GL20.GL_EQUAL);
         }

         super.render(batch);

         if (maskMeHarder) {
            // Flushes before ending, so this part's sprite is drawn while the mask is still
            // active.
            batch.flush();
            StencilMasking.endSubMasking();
         }
      }
   }
}
