/*
 * First phase of a boss fight: a desk boss riding a lift column that runs its attacks through a
 * state machine. StartState waits 60 units and then hands over to STATE, a sequence of aim throws,
 * lift moves and cash rains; each of these returns self.STATE when it finishes. Once base health
 * runs out, innerAct switches once to DespawnState, which lowers boss and column. After 180 units
 * that state sets shouldDespawn, and the overridden isAlive then reports false. die spawns the
 * DrRobotnik successor created in onSpawn.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.environment.OfficeChair;
import com.aa.gbjam5.logic.object.environment.ParallaxScrollingVisual;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BusinessBoss extends SurfaceWalker implements Boss {

	private StateMachine<BusinessBoss> fsm;
	/**
	 * The attack sequence that every pattern state returns when it finishes.
	 */
	private State<BusinessBoss> STATE;

	/**
	 * Guards innerAct so the switch to DespawnState happens only once.
	 */
	private boolean deathSequenceInitiated;
	/**
	 * Sole input of the overridden isAlive, so the boss counts as alive until the despawn tween is
	 * done.
	 */
	private boolean shouldDespawn;
	private DrRobotnik nextPhase;
	private Visual decoyDesk;
	private Visual decoyMoney;
	private Visual face;
	private Visual column;
	/**
	 * Vertical gap kept between the boss and its lift column in every height tween.
	 */
	private float columnFloatHeight;

	public BusinessBoss() {
		super(8, 4, false);
		updateFanta("boss_desk", 80, 86, 28, 31);
		surfaceHoverDistance = 30f;
		getAnimationSheet().setCurrentAnimation("idle");
		setZDepth(-130);

		decoyDesk = new Visual("boss_desk", "just_desk");
		decoyMoney = new Visual("boss_desk", "money_on_desk");
		decoyDesk.setHideInDramaticView(false);
		decoyMoney.setHideInDramaticView(false);

		face = new Visual("boss_desk", "face");
		face.setHideInDramaticView(false);
	}

	@Override
	public void onSpawn(GBManager manager) {
		setTeam(2);
		setCenter(0, -50);
		attachToClosestSurface(manager);
		OfficeChair.remove(manager);
		OfficeChair.removeMoneyOnDesk(manager);
		ParallaxScrollingVisual.hideClouds(manager);
		positionFace(manager);

		nextPhase = new DrRobotnik();

		// Twice the shared boss health, for example 200 when BossMeta gives 100.
		setMaxHealthFull(BossMeta.getBossMaxHealth() * 2f);
		stunAble = false;
		setFixated(true);
		hurtSound = SoundLibrary.ENEMY_HIT;

		fsm = new StateMachine<>(this);
		STATE = new SequenceState<>(
				new TargetedAim(60, 30, 5),
				new MoveState(60, 60),
				clumpedRain(),
				new TargetedAim(60, 30, 30),
				new TargetedAim(60, 30, 5),
				new MoveState(60, 60),
				sparseRain());
		// The 60-unit StartState runs before the attack sequence begins.
		fsm.changeState(manager, new StartState());

		column = new Visual("boss_lift");

		column.setHideInDramaticView(false);
		// Half the column's height plus half the boss's, minus 1; a 40-high column under a 30-high
		// boss gives 20 + 15 - 1 = 34.
		columnFloatHeight = ((column.getImgH() / 2f) + (getImgH() / 2f)) - 1f;
		column.setY(getY() - columnFloatHeight);
		column.setZDepth(getZDepth() - 2);

		manager.spawnEntity(column);
	}


	/**
	 * Boss and column get the same tween type and duration, with targets columnFloatHeight apart,
	 * so the column stays right under the boss while it moves.
	 */
	public void moveToTargetHeight(GBManager manager, float height, float duration){
		manager.startGameplayTween(Timeline.createParallel()
				.push(Tween.to(this, 3, duration).target(0, height))
				.push(Tween.to(column, 3, duration).target(0, height - columnFloatHeight))
				.push(Tween.call(SoundManager.playCallback(SoundLibrary.CEO_LIFT)))
		);
	}

	@Override
	public void startBossMusic() {
		BossMeta.changeMusic(MusicLibrary.BOSS_9_INTRO_MUSIC, MusicLibrary.BOSS_9_FINAL_MUSIC);
	}

	@Override
	public Timeline approachTween(GBManager manager) {
		// Pause 30, raise boss and column to 20 together over 60 with the lift sound, then pause
		// 30.
		return Timeline.createSequence().pushPause(30f)
				.beginParallel()
				.push(Tween.to(this, 3, 60f).target(0, 20f))
				.push(Tween.to(column, 3, 60f).target(0, 20f - columnFloatHeight))
				.push(Tween.call(SoundManager.playCallback(SoundLibrary.CEO_LIFT)))
				.end()
				.pushPause(30f);
	}

	@Override
	public BaseThingy getSuccessor(){
		return nextPhase;
	}

	@Override
	public boolean isBossDefeated() {
		// Uses the overridden isAlive, so defeat is reported only after the despawn state
		// finishes, not when health first runs out.
		return !isAlive();
	}

	@Override
	public DialogueData getDialogueData(){
		DialogueData dialogueData = BossMeta.createDialogueData("stage.9.boss.3");
		// Overrides the default skip id of 10 set by BossMeta.
		dialogueData.skipId = 13;
		dialogueData.iconFinished = new SpriteData("anyone", "default");
		dialogueData.icon = new SpriteData("anyone", "talk");
		dialogueData.sounds = SoundLibrary.SOMEONE_TALK;
		dialogueData.maintainScreenshake = 4f;
		return dialogueData;
	}

	//region Actual Logic

	@Override
	public void innerAct(GBManager manager, float pc) {
		super.innerAct(manager, pc);
		// Attack states advance only while the boss is active.
		if(isActive()) {
			fsm.act(manager);
		}
		// super.isAlive checks the real health, because this class's isAlive only reflects
		// shouldDespawn.
		if(!super.isAlive() && !deathSequenceInitiated){
			deathSequenceInitiated = true;
			fsm.changeState(manager, new DespawnState());
		}
	}

	@Override
	public void afterAct(GBManager manager, float pc) {
		super.afterAct(manager, pc);
		// The face is drawn and made to follow the player only during the idle animation; during
		// other animations it is hidden.
		if(getAnimationSheet().getCurrentAnimationName().equals("idle")){
			positionFace(manager);
			face.visible = true;
		}else{
			face.visible = false;
		}
	}

	private void positionFace(GBManager manager) {
		face.setCenter(this);
		Entity player = manager.findPlayer();
		if(player != null){
			// Normalising moves the face one unit toward the player; if both centers match, the
			// zero vector stays zero and the face stays centered.
			Vector2 dir = player.getCenter().sub(getCenter());
			dir.nor();
			face.addPosition(dir);
		}
	}

	@Override
	public boolean isAlive() {
		return !shouldDespawn;
	}

	@Override
	public void die(GBManager manager) {
		// Ends the active state before the successor phase is spawned.
		super.die(manager);
		Particles.bossExplode(manager, this);
		fsm.endCurrentState(manager);
		manager.spawnEntity(nextPhase);
	}

	@Override
	public void render(Batch batch) {
		// Draw order: desk behind the boss sprite, then the face, then the money on top.
		decoyDesk.setCenter(x, y);
		decoyDesk.render(batch);

		super.render(batch);

		face.render(batch);

		decoyMoney.setCenter(x, y);
		decoyMoney.render(batch);
	}

	//endregion

	//region "Attacks"

	private LetItRain sparseRain(){
		// Centred rows (align 0) of 5, 6 or 8 bills across 130 units, shifted 10 units one way for
		// the left pattern and 10 the other way for the right.
		LetItRain.CashRain cashRainLeft = new LetItRain.CashRain(GBJamGame.byDifficulty(5, 6, 8), 130, 0, -10f);
		LetItRain.CashRain cashRainRight = new LetItRain.CashRain(GBJamGame.byDifficulty(5, 6, 8), 130, 0, 10f);
		return new LetItRain(GBJamGame.byDifficulty(90, 70, 60), cashRainLeft, cashRainRight);
	}

	private LetItRain clumpedRain(){
		// Edge-anchored rows (align -1 and 1) with doubled counts, for example 4 * 2 = 8 bills
		// over 70 units.
		LetItRain.CashRain cashRainLeft = new LetItRain.CashRain(GBJamGame.byDifficulty(3, 4, 5) * 2, GBJamGame.byDifficulty(60, 70, 80), -1, 0);
		LetItRain.CashRain cashRainRight = new LetItRain.CashRain(GBJamGame.byDifficulty(3, 4, 5) * 2, GBJamGame.byDifficulty(60, 70, 80), 1, 0);
		return new LetItRain(GBJamGame.byDifficulty(90, 70, 60), cashRainLeft, cashRainRight);
	}

	private Vector2 bulletSpawnLocation(){
		return getCenter().add(-24, 10);
	}

	//endregion

	@Override
	public Boss.BossCompletionPredicate getBossCompletionPredicate() {
		return null;
	}

	@Override
	public int getPhaseCount() {
		return 2;
	}

	//region Reusable

	public static class TargetedAim extends State<BusinessBoss> {

		/**
		 * The normalised aim is scaled by this value to give the throw velocity.
		 */
		private float bulletSpeed = 2f;
		private final Vector2 aim = new Vector2();
		private final Vector2 tempCenter = new Vector2();
		private boolean followedPlayer;
		private Timer aimTimer;
		private Timer lockTimer;
		private Timer cooldownTimer;

		/**
		 * Phase counter: 0 aim, 1 locked, 2 gold in flight, 3 cooldown.
		 */
		int state;

		private Visual visual;
		private Gold goldLaunched;

		public TargetedAim(float aimDuration, float lockDuration, float cooldownDuration) {
			aimTimer = new Timer(aimDuration, false);
			lockTimer = new Timer(lockDuration, false);
			cooldownTimer = new Timer(cooldownDuration, false);
		}

		@Override
		public void startState(GBManager manager, BusinessBoss self) {
			// All timers are reset because the same instance runs again each time the sequence
			// reaches it.
			aimTimer.resetTimer();
			lockTimer.resetTimer();
			cooldownTimer.resetTimer();

			state = 0;
			followedPlayer = false;
			visual = new Visual("targeting");
			visual.setLoopAnim("loop");
			visual.setCenter(self.bulletSpawnLocation());
			manager.spawnEntity(visual);

			SoundManager.play(SoundLibrary.GOLEM_AIM);
			self.getAnimationSheet().setCurrentAnimation("pre_throw_gold", true);
		}

		@Override
		public State<BusinessBoss> actState(GBManager manager, BusinessBoss self) {
			if(state == 0){
				// looking for enemy
				Entity enemy = manager.findPlayer();
				if(enemy != null){
					followedPlayer = true;
					// Delta-time-corrected lerp factor, so the reticle eases toward the player at
					// a speed independent of frame rate.
					float lerp = FancyMath.relativeLerpWithDeltaTime(.1f, manager.deltatime);

					Vector2 lerpPosition = visual.getCenterReuse(tempCenter).lerp(enemy.getCenter(), lerp);
					visual.setCenter(lerpPosition);
				}
				if(aimTimer.advanceAndCheckTimer(manager.deltatime)){
					state = 1;
					visual.getAnimationSheet().setCurrentAnimation("acquired", true);
					visual.setLoopAnim("acquired");
					// The throw direction is fixed from where the reticle sits when aiming ends,
					// not from where the player is later.
					visual.getCenterReuse(aim).sub(self.bulletSpawnLocation());
					aim.nor().scl(bulletSpeed);
				}
			}else if(state == 1){
				// locked on
				if(lockTimer.advanceAndCheckTimer(manager.deltatime)){
					// If no player was found during aiming, nothing is thrown and the sequence
					// resumes.
					if(!followedPlayer){
						return self.STATE;
					}
					state = 2;
					SoundManager.play(SoundLibrary.CEO_THROW_GOLD);
					self.getAnimationSheet().setCurrentAnimationFollowupLoop("throw_gold", "idle");

					goldLaunched = new Gold(self);
					goldLaunched.soulbound = false;
					goldLaunched.setCenter(self.bulletSpawnLocation());
					goldLaunched.setSpeed(aim, 2);
					manager.spawnEntity(goldLaunched);
					// Ties the reticle to the thrown gold.
					visual.setSoulbound(goldLaunched);
				}
			}else if(state == 2){
				// fired
				if(!goldLaunched.isAlive() || goldLaunched.isStuck()){
					SoundManager.play(SoundLibrary.CEO_GOLD_IMPACT);
					state = 3;
					visual.setHealth(-1f);
				}
			}else if(state == 3){
				// cooldown
				if(cooldownTimer.advanceAndCheckTimer(manager.deltatime)){
					return self.STATE;
				}
			}
			return null;
		}

		@Override
		public void endState(GBManager manager, BusinessBoss self) {
			// Removes the reticle again in case the state ends before reaching cooldown.
			visual.setHealth(-1f);
		}
	}

	public static class LetItRain extends TimedState<BusinessBoss>{

		private int attackCount;
		private float rainSpeed = .8f;
		private int timesThrown;
		/**
		 * Derived from rainSpeed at construction: (0, -0.8), straight down.
		 */
		private final Vector2 rainDirection = new Vector2(0, -rainSpeed);
		private Array<CashRain> cashRains;
		private Timer rainTimer = new Timer(60, false);
		private Array<Cash> spawnedStuff = new Array<>();
		private Timer throwStuff = new Timer(30, false);
		private int throwMax = 3;
		private Timer moveTimer = new Timer(130, false);
		private boolean moved = false;

		public LetItRain(float duration, CashRain... cashRains) {
			// Total length is fixed at 360. The constructor's duration argument only sets the gap
			// between rows; at 60 that gives 6 rows.
			super(360);
			this.cashRains = Array.with(cashRains);
			rainTimer.setDuration(duration);
		}

		@Override
		public void initState(GBManager manager, BusinessBoss self) {
			rainTimer.resetTimer();
			timesThrown = 0;
			// The first wad is thrown at once; throwStuff adds more every 30 units until throwMax
			// (3) is reached.
			throwWadsOfCash(manager, self);
			throwStuff.resetTimer();
			attackCount = 0;
			moveTimer.resetTimer();
			moved = false;
		}

		private void throwWadsOfCash(GBManager gbManager, BusinessBoss businessBoss) {
			if(timesThrown >= throwMax) return;
			timesThrown++;
			businessBoss.getAnimationSheet().setCurrentAnimationFollowupLoop("throw_money", "idle");
			SoundManager.play(SoundLibrary.CEO_THROW_MONEY);

			gbManager.startGameplayTween(Timeline.createSequence()
					.pushPause(16)
					.push(Tween.call(new UICallback() {

						@Override
						public void execute() {
							for(int i = 0;i < 5;i++){
								Visual cash = new Visual("cash", "bundle");
								cash.setCenter(businessBoss.x + 16, businessBoss.y + 20);
								cash.setSpeed(i - 2, 2f);
								cash.setTimeToLive(60f);
								cash.setRotationSpeed(MathUtils.random(-2f, 2f));
								gbManager.spawnEntity(cash);
							}
						}
					}))
			);
		}

		@Override
		public State<BusinessBoss> actState(GBManager manager, BusinessBoss self) {
			if(throwStuff.advanceAndCheckTimer(manager.deltatime)){
				// reduceTimerOnce is called after each firing so the timer can trigger again on
				// the next interval; rainTimer is handled the same way.
				throwStuff.reduceTimerOnce();
				throwWadsOfCash(manager, self);
			}

			// The lift move happens once per run, 130 units in.
			if(moveTimer.advanceAndCheckTimer(manager.deltatime) && !moved){
				moved = true;
				self.moveToTargetHeight(manager, manager.gRand().random(10, 20), 30f);
			}

			if(rainTimer.advanceAndCheckTimer(manager.deltatime)){
				rainTimer.reduceTimerOnce();
				// Cycles through the patterns by modulo; with two patterns the rows go left,
				// right, left, and so on.
				CashRain attack = cashRains.get(attackCount % cashRains.size);
				spawnRowOfCash(manager, self, attack);
				attackCount++;
			}
			return super.actState(manager, self);
		}

		private void spawnRowOfCash(GBManager manager, BusinessBoss self, CashRain rain) {
			// Rows start at -75 times the fall direction, which is (0, 60); the perpendicular
			// offset runs sideways.
			Vector2 rainPos = new Vector2(rainDirection).scl(-75);
			Vector2 rainPerp = rainDirection.cpy().rotate90(1);
			// Spacing between bills; 130 / (6 - 1) gives 26. bulletCount has to be above 1 for
			// this to be finite.
			float timing = rain.rowWidth / (rain.bulletCount - 1);
			for(int i = 0;i < rain.bulletCount;i++){
				Cash cash = new Cash();
				cash.setSource(self);
				cash.setCenter(rainPos);
				// Negative align fills from -72 upward, positive from 72 downward, and zero
				// centres the row on rowWidth / 2; rowOffset shifts each case.
				if(rain.align < 0){
					cash.addPosition(rainPerp, -72 + i * timing + rain.rowOffset);
				}else if(rain.align > 0){
					cash.addPosition(rainPerp, 72 - i * timing - rain.rowOffset);
				}else{
					cash.addPosition(rainPerp, i * timing + rain.rowOffset - (rain.rowWidth / 2f));
				}
				cash.setSpeed(rainDirection);
				// Bounds checking stays off while the attack runs; endState turns it back on for
				// every Cash in spawnedStuff.
				cash.checkOutOfBounds = false;
				spawnedStuff.add(cash);
				manager.spawnEntity(cash);
			}
		}

		@Override
		public State<BusinessBoss> timerOver(GBManager manager, BusinessBoss self) {
			return self.STATE;
		}

		@Override
		public void endState(GBManager manager, BusinessBoss self) {
			for(Cash c : spawnedStuff){
				c.checkOutOfBounds = true;
			}
		}

		public static class CashRain{
			public int bulletCount;
			public float rowWidth;
			public int align;
			public float rowOffset;

			public CashRain(int bulletCount, float rowWidth, int align, float rowOffset) {
				this.bulletCount = bulletCount;
				this.rowWidth = rowWidth;
				this.align = align;
				this.rowOffset = rowOffset;
			}
		}
	}

	public static class MoveState extends TimedState<BusinessBoss>{
		float moveDuration;

		public MoveState(float duration, float moveDuration) {
			super(duration);
			this.moveDuration = moveDuration;
		}

		@Override
		public void initState(GBManager manager, BusinessBoss self) {
			// Above 0 the boss drops by 5 to 15; otherwise it rises to a height of 10 to 20, which
			// keeps it bobbing around the middle.
			if(self.y > 0){
				self.moveToTargetHeight(manager, -manager.gRand().random(5, 15), moveDuration);
			}else{
				self.moveToTargetHeight(manager, manager.gRand().random(10, 20), moveDuration);
			}
		}

		@Override
		public State<BusinessBoss> timerOver(GBManager manager, BusinessBoss self) {
			return self.STATE;
		}

		@Override
		public void endState(GBManager manager, BusinessBoss self) {

		}
	}

	//endregion

	//region States

	public class StartState extends TimedState<BusinessBoss>{

		public StartState() {
			super(60);
		}

		@Override
		public void initState(GBManager manager, BusinessBoss self) {

		}

		@Override
		public State<BusinessBoss> timerOver(GBManager manager, BusinessBoss self) {
			// StartState is an inner class, so this is the enclosing boss's sequence.
			return STATE;
		}

		@Override
		public void endState(GBManager manager, BusinessBoss self) {

		}
	}

	private static class DespawnState extends TimedState<BusinessBoss>{

		public DespawnState() {
			super(180);
		}

		@Override
		public void initState(GBManager manager, BusinessBoss self) {
			// Lowers boss and column to -80 at constant speed over 120, with 30 units of pause
			// before and after, well inside the state's 180.
			OfficeChair.hideMoneyOnGround(manager);
			Timeline m = Timeline.createSequence()
					.pushPause(30f)
					.beginParallel()
					.push(Tween.to(self, 3, 120f).target(0, -80).ease(TweenEquations.easeNone))
					.push(Tween.to(self.column, 3, 120f).target(0, - 80 - self.columnFloatHeight).ease(TweenEquations.easeNone))
					.push(Tween.call(SoundManager.playCallback(SoundLibrary.CEO_LIFT)))
					.end()
					.pushPause(30f);
			manager.startGameplayTween(m);
		}

		@Override
		public State<BusinessBoss> timerOver(GBManager manager, BusinessBoss self) {
			// From here isAlive returns false, which also makes isBossDefeated return true.
			self.shouldDespawn = true;
			return null;
		}

		@Override
		public void endState(GBManager manager, BusinessBoss self) {

		}
	}

	//endregion

}
