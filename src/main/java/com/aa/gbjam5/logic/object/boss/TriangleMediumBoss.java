/*
 * Runs a triangle boss whose fight is a memory game. It launches three spikes out to the walls,
 * then turns three surfaces chosen by Simon.sortedSurfaces into electric floors. It flashes a
 * growing list of floor patterns while it can be shot, then replays them as live attacks while
 * hidden. A StateMachine moves it from SpawnState into the reusable STATE sequence (idle,
 * ShowYourself, SimonSays), which loops until health runs out; PreDeathState and DeathState then
 * play the break-up, after which isAlive turns false and die spawns the successor. The states
 * share the outer fields: the spike and floor arrays, the vulnerable flag that act reads each
 * frame, and memorySize, which grows every round.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.hazard.ElectricFloor;
import com.aa.gbjam5.logic.object.miniboss.Simon;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

public class TriangleMediumBoss extends BaseThingy implements Boss {

   /**
    * Filled by SpawnState in direction order 0°, 120°, 240°; spawnSparks treats index i here as
    * the spike matching floor index i.
    */
   private final Array<Visual> visualSpikes = new Array<>();
   /**
    * Filled when SpawnState ends; the SimonSays patterns hold references to these same floors, and
    * their index order decides which spikes spark.
    */
   private final Array<ElectricFloor> discoFloors = new Array<>();
   /**
    * Created in the constructor so getSuccessor can return it before die spawns it.
    */
   private BaseThingy nextPhase;
   private StateMachine<TriangleMediumBoss> fsm;

   /**
    * shouldDespawn is set only when DeathState's timer ends and drives isAlive; vulnerable is
    * toggled by SimonSays and copied into targetability every frame.
    */
   private boolean deathSequenceInitiated, shouldDespawn, vulnerable;
   /**
    * Number of patterns SimonSays plays; SimonSays increments it each time it starts, so each
    * round is one pattern longer.
    */
   private int memorySize;
   /**
    * Built once in onSpawn and returned by SpawnState and SimonSays, so the same state instances
    * are reused every round and SimonSays keeps its pattern list.
    */
   private State<TriangleMediumBoss> STATE;

   public TriangleMediumBoss() {
      super(8, 4);
      updateFanta("medium_triangle", 64, 18);
      setZDepth(-5);
      hurtSound = SoundLibrary.ENEMY_HIT;
      nextPhase = new TriangleBigBoss();
      // One health value per difficulty tier, passed in the order 120, 160, 240.
      setMaxHealthFull(GBJamGame.byDifficulty(120, 160, 240));
      validTarget = false;
      setTeam(2);
   }

   @Override
   public void onSpawn(GBManager gbManager) {
      super.onSpawn(gbManager);
      gbManager.sendEvent(Event.BOSS_NEXT_PHASE, this);
      // The idle step lasts 30 ticks (0.5 * 60) before the boss shows itself.
      STATE = new SequenceState<>(
            new IdleState<>(0.5f * 60),
            new ShowYourself(),
            new SimonSays());
      fsm = new StateMachine<>(this);
      // The spawn animation runs first; its timer hands control to STATE.
      fsm.changeState(gbManager, new SpawnState());
      setValidTarget(false);
      setSolidForBullets(false);
      gbManager.getColorDynamizer().setColorLayer(0, 93, 94, 60f);
   }

   @Override
   public void act(GBManager gbManager, float deltatime) {
      super.innerAct(gbManager, deltatime);
      // Re-applied every frame from vulnerable, so hit detection follows the SimonSays phases
      // without any state setting it directly.
      setValidTarget(vulnerable);
      setSolidForBullets(vulnerable);

      fsm.act(gbManager);

      // super.isAlive reflects health, while this class's isAlive stays true until DeathState
      // ends; the flag makes the switch to PreDeathState happen once instead of on every later
      // frame.
      if (!deathSequenceInitiated && !super.isAlive()) {
         deathSequenceInitiated = true;

         fsm.changeState(gbManager, new PreDeathState());
      }

   }

   @Override
   public boolean isAlive() {
      return !shouldDespawn;
   }

   @Override
   public void die(GBManager gbManager) {
      super.die(gbManager);
      // Ending the current state runs DeathState's endState, giving the final shake, before the
      // next phase is spawned.
      fsm.endCurrentState(gbManager);

      gbManager.spawnEntity(nextPhase);
   }

   @Override
   public BaseThingy getSuccessor() {
      return nextPhase;
   }

   @Override
   public boolean isBossDefeated() {
      return !isAlive();
   }

   private void fullyVisibleAnimation() {
      getAnimationSheet().setCurrentAnimationFollowupLoop("vulnerable", null);
   }

   private void updateAnimations(boolean visible) {
      if (visible) {
         getAnimationSheet().setCurrentAnimationFollowupLoop("show", null);
      } else {
         getAnimationSheet().setCurrentAnimationFollowupLoop("hide", null);
      }
   }

   @Override
   public Timeline approachTween(GBManager gbManager) {
      return null;
   }

   @Override
   public BossCompletionPredicate getBossCompletionPredicate() {
      return null;
   }

   @Override
   public DialogueData getDialogueData() {
      return null;
   }

   @Override
   public int getPhaseCount() {
      return 2;
   }

   @Override
   public void startBossMusic() {

   }

   /**
    * A 60-tick pause between losing all health and the break-up animation.
    */
   class PreDeathState extends TimedState<TriangleMediumBoss> {

      public PreDeathState() {
         super(1 * 60);
      }

      @Override
      public void initState(GBManager gbManager, TriangleMediumBoss entity) {

      }

      @Override
      public State<TriangleMediumBoss> timerOver(GBManager gbManager, TriangleMediumBoss entity) {
         return new DeathState();
      }

      @Override
      public void endState(GBManager gbManager, TriangleMediumBoss entity) {

      }
   }

   /**
    * A 360-tick break-up that removes the floors and spikes, drops a health pickup and keeps
    * exploding until it sets shouldDespawn.
    */
   private class DeathState extends TimedState<TriangleMediumBoss> {

      private Timer explosionTimer, explosionSfxTimer;

      public DeathState() {
         super(6 * 60);
         // Explosions repeat every 10 ticks and their sound every 12, so bursts and sounds do not
         // always coincide.
         this.explosionTimer = new Timer(10, false);
         this.explosionSfxTimer = new Timer(12, false);
      }

      @Override
      public void initState(GBManager gbManager, TriangleMediumBoss entity) {
         SoundManager.play(SoundLibrary.TRIANGLE_BOSS_MEDIUM_DEATH);

         for (ElectricFloor discoFloor : discoFloors) {
            // Health below zero is applied to every floor so they go down with the boss.
            discoFloor.setHealth(-1);
         }

         // The pickup starts from (40, -10) after pushPointOutsideBounds adjusts it with -20, and
         // drifts left at 0.5.
         Vector2 vector2 = new Vector2(40, -10);
         gbManager.pushPointOutsideBounds(vector2, -20);
         HealthImp.spawnHealthImp(gbManager, HealthImp.ImpType.HP, vector2, new Vector2(-0.5f, 0));

         for (Visual visualSpike : visualSpikes) {
            // Three shards per spike use animations broken0 to broken2; thrown up at 2 to 3 with
            // gravity -0.1, they arc and fall, and they live for 600 ticks.
            for (int i = 0; i < 3; i++) {
               Visual broken = new Visual("medium_triangle_spike", "broken" + i);
               broken.setRotation(visualSpike.getRotation());
               broken.setRotationSpeed(MathUtils.random(-2f, 2f));
               broken.setCenter(visualSpike);
               broken.setSpeed(MathUtils.random(-1f, 1f), MathUtils.random(2f, 3f));
               broken.setGy(-0.1f);
               broken.keepNonLoopingAnimationAlive = true;
               broken.setTimeToLive(10 * 60);
               gbManager.spawnEntity(broken);
            }

            visualSpike.setHealth(-1);
         }

         gbManager.flushInbox();
         setSpeed(0, -0.5f);
      }

      @Override
      public State<TriangleMediumBoss> actState(GBManager gbManager, TriangleMediumBoss entity) {

         if (explosionTimer.advanceAndCheckTimer(gbManager.deltatime)) {
            explosionTimer.reduceTimerOnce();
            // A burst of 20 particles every 10 ticks, with screen shake held at level 3.
            Particles.bossExplode(gbManager, entity, 20);
            gbManager.getScreenShake().maintainScreenShakeLevel(3);
         }

         if (explosionSfxTimer.advanceAndCheckTimer(gbManager.deltatime)) {
            explosionSfxTimer.reduceTimerOnce();
            SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
         }

         // super.actState counts down the 360-tick timer and calls timerOver when it runs out.
         return super.actState(gbManager, entity);
      }

      @Override
      public State<TriangleMediumBoss> timerOver(GBManager gbManager, TriangleMediumBoss entity) {
         // Makes isAlive false; returning null leaves this state active until die ends it, which
         // runs endState.
         shouldDespawn = true;
         return null;
      }

      @Override
      public void endState(GBManager gbManager, TriangleMediumBoss entity) {
         gbManager.getScreenShake().shakeScreen(7);
      }
   }

   /**
    * Plays the "show" animation for 30 ticks before SimonSays starts.
    */
   class ShowYourself extends TimedState<TriangleMediumBoss> {

      public ShowYourself() {
         super(0.5f * 60);
      }

      @Override
      public void initState(GBManager gbManager, TriangleMediumBoss entity) {
         updateAnimations(true);
      }

      @Override
      public State<TriangleMediumBoss> timerOver(GBManager gbManager, TriangleMediumBoss entity) {
         return this;
      }

      @Override
      public void endState(GBManager gbManager, TriangleMediumBoss entity) {

      }
   }

   /**
    * A 180-tick intro that launches the three spikes one by one and, in endState, creates the
    * electric floors.
    */
   private class SpawnState extends TimedState<TriangleMediumBoss> {

      /**
       * Each spike's landing point; endSpawnAnimationForSpike snaps the spike to it, so frame
       * timing cannot leave a spike short of or past its mark.
       */
      private ObjectMap<Visual, Vector2> anchorTargetPositions = new ObjectMap<>();

      public SpawnState() {
         super(3 * 60);
      }

      @Override
      public void initState(final GBManager gbManager, TriangleMediumBoss entity) {

         Vector2 vector = new Vector2();

         // Direction i is (0, 1) rotated by 120 * i. For i = 1 that gives about (-0.87, -0.5),
         // which has angle 210°, so the rotation is 120°.
         for (int i = 0; i < 3; i++) {
            vector.set(0, 1);
            vector.rotateDeg(120 * i);

            Visual spike = new Visual("medium_triangle_spike");
            spike.keepNonLoopingAnimationAlive = true;
            spike.setHideInDramaticView(false);
            spike.setSpeed(vector, 4);
            spike.setRotation(vector.angleDeg() - 90);
            spike.setZDepth(-6);
            // Anchor = center + speed * 11. At speed 4 that is 44 units along the direction, the
            // distance covered during the 11-tick pause before the matching impact callback.
            anchorTargetPositions.put(spike, spike.getCenter().mulAdd(spike.getSpeed(), 11));
            visualSpikes.add(spike);
         }

         // The timeline waits 60 ticks, then for each spike it launches, pauses 11 and lands, with
         // 12-tick gaps between spikes. The last landing comes at 60 + 3*11 + 2*12 = 117 ticks,
         // inside the 180-tick state timer.
         gbManager.startGameplayTween(Timeline.createSequence()
               .pushPause(1f * 60)
               .push(Tween.call(new UICallback() {
                  @Override
                  public void execute() {
                     gbManager.spawnEntity(visualSpikes.get(0));

                     SoundManager.play(SoundLibrary.TRIANGLE_BOSS_MEDIUM_HOOK_EXTEND);
                  }
               }))

               .pushPause(11f)
               .push(Tween.call(new UICallback() {
                  @Override
                  public void execute() {
                     endSpawnAnimationForSpike(gbManager, visualSpikes.get(0));
                  }
               }))
               .pushPause(12f)
               .push(Tween.call(new UICallback() {
                  @Override
                  public void execute() {
                     gbManager.spawnEntity(visualSpikes.get(1));

                     SoundManager.play(SoundLibrary.TRIANGLE_BOSS_MEDIUM_HOOK_EXTEND);
                  }
               }))

               .pushPause(11f)
               .push(Tween.call(new UICallback() {
                  @Override
                  public void execute() {
                     endSpawnAnimationForSpike(gbManager, visualSpikes.get(1));
                  }
               }))
               .pushPause(12f)
               .push(Tween.call(new UICallback() {
                  @Override
                  public void execute() {
                     gbManager.spawnEntity(visualSpikes.get(2));

                     SoundManager.play(SoundLibrary.TRIANGLE_BOSS_MEDIUM_HOOK_EXTEND);
                  }
               }))
               .pushPause(11f)
               .push(Tween.call(new UICallback() {
                  @Override
                  public void execute() {
                     endSpawnAnimationForSpike(gbManager, visualSpikes.get(2));
                  }
               }))
         );
      }

      @Override
      public State<TriangleMediumBoss> timerOver(GBManager gbManager, TriangleMediumBoss entity) {
         return STATE;
      }

      private void endSpawnAnimationForSpike(GBManager gbManager, Visual spike) {
         SoundManager.play(SoundLibrary.TRIANGLE_BOSS_MEDIUM_HOOK_IMPACT);

         spike.setCenter(anchorTargetPositions.get(spike));
         spike.setSpeed(0, 0);

         // Impact effects appear at the wall point nearest the spike: its center is projected onto
         // the closest surface, and that surface's normal aims the particles and the knockback.
         MapSurface surface = spike.closestSurface(gbManager);
         Vector2 surfaceCollisionPoint = spike.getCenter();
         surface.positionOnSurface(surfaceCollisionPoint, 0);
         Vector2 surfaceNormal = surface.getSurfaceNormal(surfaceCollisionPoint);
         Particles.spawnWallPreviewParticles(gbManager, surfaceCollisionPoint, surfaceNormal);
         gbManager.getScreenShake().shakeScreen(4);
         gbManager.getScreenShake().directionalKnockback(surfaceNormal, 3);
      }

      @Override
      public void endState(GBManager gbManager, TriangleMediumBoss entity) {
         // The order of these three surfaces becomes the index order of discoFloors, which
         // spawnSparks relies on to pair floors with spikes.
         for (final MapSurface surface : Simon.sortedSurfaces(gbManager, 3)) {
            final ElectricFloor discoFloor = new ElectricFloor(surface, gbManager.getCenterOfGameArea());
            // Set to null; SimonSays plays ELECTRO_FLOOR_ATTACK_SHORT itself when the floors
            // charge.
            discoFloor.zappingSound = null;
            gbManager.spawnEntity(discoFloor);
            discoFloors.add(discoFloor);
         }
      }
   }

   /**
    * A round runs as phases: 0 intro, 1 flash each pattern, 2 hold, 3 breather, then 4 windup, 5
    * live floors and 6 cooldown repeat for each pattern before control returns to STATE.
    */
   class SimonSays extends State<TriangleMediumBoss> {

      /**
       * currentSimon indexes simonSays; it counts patterns while they are shown and again while
       * they are attacked.
       */
      private int phase, currentSimon;
      private final Timer introTimer = new Timer(10, false),
            explainTimer = new Timer(40, false),
            breatherTimer = new Timer(90, false),
            attackWindupTimer = new Timer(20, false),
            killTimer = new Timer(20, false),
            cooldownTimer = new Timer(20, false);
      /**
       * Persists across rounds because STATE reuses this instance, so old patterns are replayed
       * and only new ones are added.
       */
      private final Array<ObjectSet<ElectricFloor>> simonSays = new Array<>();

      public SimonSays() {
         explainTimer.setDuration(GBJamGame.byDifficulty(40, 38, 36));
         cooldownTimer.setDuration(GBJamGame.byDifficulty(20, 18, 15));
      }

      @Override
      public void startState(final GBManager gbManager, TriangleMediumBoss entity) {
         memorySize++;

         // Only indices from the current size up to memorySize are generated. Index 1 is always
         // the complement of index 0; every other index is random.
         for (int i = simonSays.size; i < memorySize; i++) {
            if (i == 1) {
               ObjectSet<ElectricFloor> prev = simonSays.get(0);
               ObjectSet<ElectricFloor> additive = new ObjectSet<>();

               for (ElectricFloor discoFloor : discoFloors) {
                  if (!prev.contains(discoFloor)) {
                     additive.add(discoFloor);
                  }
               }

               simonSays.add(additive);
            } else {
               // On Hard and above the pattern is every floor except one random pick; with floors
               // A, B, C and B dropped, the set is {A, C}.
               if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
                  ElectricFloor dontInclude = gbManager.gRand().randomFromArray(discoFloors);

                  ObjectSet<ElectricFloor> completLegitPattern = new ObjectSet<>();
                  for (ElectricFloor discoFloor : discoFloors) {
                     if (discoFloor != dontInclude) {
                        completLegitPattern.add(discoFloor);
                     }
                  }

                  simonSays.add(completLegitPattern);
               } else {
                  // Two independent picks; when both land on the same floor, the set holds only
                  // that floor.
                  ObjectSet<ElectricFloor> legitPattern = new ObjectSet<>();
                  legitPattern.add(gbManager.gRand().randomFromArray(discoFloors));
                  legitPattern.add(gbManager.gRand().randomFromArray(discoFloors));

                  simonSays.add(legitPattern);
               }
            }
         }

         // memorySize reaches 10 on the tenth SimonSays start.
         if (memorySize >= 10) {
            GBJamGame.unlockAchievement(Achievement.I_COULD_GO_ON_FOREVER, true);
         }

         // Counters and timers are reset here because the same instance starts again every round.
         currentSimon = 0;
         phase = 0;
         introTimer.resetTimer();
         explainTimer.resetTimer();
         breatherTimer.resetTimer();
         attackWindupTimer.resetTimer();
         killTimer.resetTimer();
         cooldownTimer.resetTimer();
      }

      @Override
      public State<TriangleMediumBoss> actState(final GBManager gbManager, TriangleMediumBoss entity) {
         switch (phase) {
            case 0: {
               if (introTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                  phase++;
                  vulnerable = true;
                  fullyVisibleAnimation();

                  // Pushing the explain timer far past its duration makes the first pattern flash
                  // on the next frame instead of after a full explain delay.
                  explainTimer.advanceTimer(9999);
               }
               break;
            }

            case 1: {
               // One pattern flashes per explain period (40, 38 or 36 ticks by difficulty); the
               // reset starts the wait for the next one.
               if (explainTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                  explainTimer.resetTimer();

                  for (ElectricFloor simon : discoFloors) {
                     simon.setChargeRatio(0);
                  }

                  spawnAttackIndicatorSparks(gbManager, simonSays.get(currentSimon), 1);
                  SoundManager.play(SoundLibrary.TRIANGLE_BOSS_MEDIUM_INDICATOR);
                  currentSimon++;

                  // After the last pattern, phase 2 waits one more explain period before the boss
                  // hides and stops taking hits.
                  if (currentSimon >= simonSays.size) {
                     phase = 2;
                  }
               }
               break;
            }

            case 2: {
               if (explainTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                  phase = 3;
                  vulnerable = false;
                  updateAnimations(false);
               }
               break;
            }

            case 3: {
               // A 90-tick breather while hidden; then replay starts from the first pattern.
               if (breatherTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                  breatherTimer.resetTimer();

                  currentSimon = 0;
                  phase = 4;
                  startAttack(gbManager);
               }
               break;
            }

            case 4: {
               // After the 20-tick windup, every floor is cleared to charge 0 and theme 3, and
               // only the current pattern's floors charge to 1 with theme 2.
               if (attackWindupTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                  attackWindupTimer.resetTimer();

                  phase = 5;

                  for (ElectricFloor discoFloor : discoFloors) {
                     discoFloor.setChargeRatio(0);
                     discoFloor.setTheme(3);
                  }

                  for (ElectricFloor electricFloor : simonSays.get(currentSimon)) {
                     electricFloor.setChargeRatio(1);
                     electricFloor.setTheme(2);
                  }

                  SoundManager.play(SoundLibrary.ELECTRO_FLOOR_ATTACK_SHORT);
               }
               break;
            }

            case 5: {
               // The floors stay live for 20 ticks, then all are switched off and the next pattern
               // is queued.
               if (killTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                  killTimer.resetTimer();

                  phase = 6;
                  currentSimon++;

                  for (ElectricFloor simon : discoFloors) {
                     simon.setChargeRatio(0);
                     simon.setTheme(3);
                  }

                  // After the last pattern, STATE runs idle, show and a fresh SimonSays start,
                  // which adds one more pattern.
                  if (currentSimon >= simonSays.size) {
                     return STATE;
                  }
               }
               break;
            }

            case 6: {
               // The gap between attacks, 20, 18 or 15 ticks by difficulty.
               if (cooldownTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                  cooldownTimer.resetTimer();

                  phase = 4;
                  startAttack(gbManager);
               }
               break;
            }
         }

         // Returning null keeps this state active for the next frame.
         return null;
      }

      /**
       * Plays the attack animation and, 8 ticks later, sparks from every spike whatever the
       * pattern; this overlaps the 20-tick windup of phase 4.
       */
      private void startAttack(final GBManager gbManager) {
         SoundManager.play(SoundLibrary.TRIANGLE_BOSS_MEDIUM_ATTACK);
         getAnimationSheet().setCurrentAnimation("attack", true);
         gbManager.startGameplayTween(Timeline.createSequence()
               .pushPause(8f)
               .push(Tween.call(new UICallback() {
                  @Override
                  public void execute() {
                     spawnSparks(gbManager, discoFloors);
                  }
               }))
         );
      }

      /**
       * Each floor lies between two spikes: floor index i marks spikes i and (i + 1) % 3, so floor
       * 2 marks spikes 2 and 0. It relies on discoFloors and visualSpikes each holding three
       * entries in matching order.
       */
      private void spawnSparks(GBManager gbManager, Iterable<ElectricFloor> floorsToSpawn) {
         // make sure we animate the TWO sparks that are in between a floor, not the default one, jeez
         boolean[] spinSparks = new boolean[3];

         for (ElectricFloor floorToSpawn : floorsToSpawn) {
            int floorIndex = discoFloors.indexOf(floorToSpawn, true);

            // A floor missing from discoFloors gives index -1 and is skipped.
            if (floorIndex < 0) continue;

            spinSparks[floorIndex] = true;
            spinSparks[(floorIndex+1) % 3] = true;
         }

         Vector2 vector = new Vector2();

         // These are the spikes' own directions, so spark i starts 25 units out along spike i and
         // flies outward at 4 for 21 ticks while that spike plays its "spark" animation.
         for (int i = 0; i < 3; i++) {
            vector.set(0, 1);
            vector.rotateDeg(120 * i);

            if (spinSparks[i]) {
               Visual spark = new Visual("medium_triangle_spark", "spark");
               spark.addPosition(vector, 25);
               spark.setSpeed(vector, 4);
               spark.setRotation(vector.angleDeg() - 90);
               spark.setZDepth(-4);
               spark.setTimeToLive(21);
               gbManager.spawnEntity(spark);

               visualSpikes.get(i).getAnimationSheet().setCurrentAnimation("spark", true);
            }
         }
      }

      /**
       * Sends one growing spark per floor in the pattern, moving against the floor's normal, then
       * makes the spikes next to those floors spark.
       */
      private void spawnAttackIndicatorSparks(final GBManager gbManager, final Iterable<ElectricFloor> floorsToSpawn, final float speed) {

         for (final ElectricFloor floorToSpawn : floorsToSpawn) {
            // The normal is read once at Vector2.Zero and used for both the spark's heading and
            // its rotation.
            Vector2 surfaceNormal = floorToSpawn.getSurface().getSurfaceNormal(Vector2.Zero);
            Visual spark = new Visual("medium_triangle_spark") {

               @Override
               public void act(GBManager gbManager, float deltatime) {
                  super.act(gbManager, deltatime);

                  addScale(deltatime * 0.1f * speed);
               }
            };
            spark.setZDepth(-7);
            // Speed and lifetime scale together, so distance stays at 60: speed 1 moves 2 per tick
            // for 30 ticks, speed 2 moves 4 per tick for 15. The growth rate scales with speed
            // too.
            spark.setSpeed(surfaceNormal, -2 * speed);
            spark.setRotation(surfaceNormal.angleDeg() - 90);
            spark.setScale(0.15f);
            spark.setTimeToLive(30.0f / speed);
            gbManager.spawnEntity(spark);
         }

         // Eight ticks later, only the spikes next to the shown floors spark, tying each indicator
         // to its spikes.
         gbManager.startGameplayTween(Timeline.createSequence()
               .pushPause(8f)
               .push(Tween.call(new UICallback() {
                  @Override
                  public void execute() {
                     spawnSparks(gbManager, floorsToSpawn);
                  }
               }))
         );
      }

      @Override
      public void endState(GBManager gbManager, TriangleMediumBoss entity) {

      }

   }
}
