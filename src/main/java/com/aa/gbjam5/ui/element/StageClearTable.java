/*
 * Builds and plays the stage-clear summary panel: a title, a row of mini-map icons for the stage
 * segments, total time and retries counters, and a floating per-section panel. The constructor
 * lays out the widgets and records which segment comes before each section id. startTimeline then
 * queues one tween sequence on a private TweenManager that, for each checkpoint in the profile's
 * progression, moves the section panel over a segment icon, counts time and retries up through
 * FloatContainer accumulators, and leaves a drifting ghost copy behind. act copies the
 * accumulators into labels each frame, advances the tweens faster while A or B is held, and keeps
 * the section panel centred while its padding animates. Target positions in startTimeline are read
 * from the current layout, so the table should already be laid out, for example by
 * positionInCenter.
 */
package com.aa.gbjam5.ui.element;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.CheckpointData;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.stage.StageStructure;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.CheckpointSelectScreen;
import com.aa.gbjam5.ui.GameplayScreen;
import com.aa.gbjam5.ui.UI;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.maths.SecondOrderDynamics;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

/**
 * As a DelegateListener<Boolean>, the received flag decides whether act advances the summary
 * tweens.
 */
public class StageClearTable extends Table implements DelegateListener<Boolean> {
	private boolean paused;
	/**
	 * tweenSpeed multiplies the delta given to the tween manager. Holding A or B jumps it to at
	 * least 2.5, then it grows by 0.03 per unit of delta up to 5, so going from 2.5 to 5 takes
	 * about 83 units of delta.
	 */
	private float tweenSpeed = 1, tweenGain = 0.03f, minTweenSpeedup = 2.5f, maxTweenSpeed = 5.0f;
	/**
	 * Values the timeline tweens or increments and act shows as text: the running totals and the
	 * amounts for the section being counted.
	 */
	private FloatContainer
			timeAccumulator = new FloatContainer(),
			retriesAccumulator = new FloatContainer(),
			timeSectionAccumulator = new FloatContainer(),
			retriesSectionAccumulator = new FloatContainer();
	/**
	 * sectionPadding is tweened by the timeline to widen and shrink the section panel;
	 * paddingBonus adds the wobble kick given on each death.
	 */
	private final Vector2 sectionPadding = new Vector2(), paddingBonus = new Vector2();
	/**
	 * Starts at zero and is pulled back toward zero each frame, so the (3, 3) kick set per death
	 * decays into a short wobble.
	 */
	private SecondOrderDynamics paddingWobble = new SecondOrderDynamics(1f, 1.2f, -0.5f, Vector2.Zero);
	/**
	 * sectionImages maps each segment to its mini-map icon. previousSectionId maps a section id to
	 * the id of the segment before it, plus an entry from last id + 1 to last id. For segments 0,
	 * 1, 2 it holds {1→0, 2→1, 3→2}, so a checkpoint at section 3 lights up segment 2.
	 */
	private ObjectMap<StageSegment, AnimationImage> sectionImages = new ObjectMap<>();
	private ObjectMap<Integer, Integer> previousSectionId = new ObjectMap<>();
	/**
	 * Scratch vector shared by the particle helpers to avoid allocating a new one on each call.
	 */
	private final Vector2 tempCoords = new Vector2();
	private GameplayScreen screen;
	private GBLabel stageClearLabel;
	private AnimationImage timeIcon;
	private Label timeAmountLabel;
	private AnimationImage retriesIcon;
	private Label retriesAmountLabel;
	private GBTable statsTable;
	private TweenManager summaryTweenManager;
	private GBTable sectionTable;
	private Label timeSectionLabel;
	private Label retriesSectionLabel;
	private AnimationImage fastforwardIcon;

	/**
	 * Input to startTimeline: the totals shown, whether each total earns a stamp, and the profile
	 * whose checkpoint progression drives the per-section count.
	 */
	public static class ClearData {
		public float time;
		public int retries;
		public boolean goodRetries;
		public boolean goodTime;
		public GameProfile gameProfile;
	}

	public StageClearTable(GameplayScreen screen) {
		super(GBJamGame.skin);
		this.screen = screen;
		// A current level of exactly 10 selects the alternate title key.
		String stageClearLabelText = GBJamGame.gameSave.gameProfile.current.level == 10 ? "summary.title.final" : "summary.title";
		this.stageClearLabel = new GBLabel(stageClearLabelText, GBJamGame.skin, "stageclear").register(screen);
		this.timeIcon = AnimationImage.create("summary_icon", "time");
		this.timeAmountLabel = new Label("10:15", GBJamGame.skin, "summary");
		this.retriesIcon = AnimationImage.create("summary_icon", "retries");
		this.retriesAmountLabel = new Label("3", GBJamGame.skin, "summary");
		this.stageClearLabel.setAlignment(Align.center);
		add(this.stageClearLabel).align(Align.center).row();

		this.statsTable = new GBTable(screen);
		this.statsTable.setBackground("panel");

		summaryTweenManager = new TweenManager();

		{
			GameProfile profile = GBJamGame.gameSave.gameProfile;
			final CheckpointData currentCheckpoint = profile.current;
			int level = currentCheckpoint.level;
			// With level 0, no mini-map is built and sectionImages and previousSectionId stay
			// empty.
			if (level != 0) { // only run this if we have any level at all
				final StageStructure cumulativeStageStructure = CheckpointSelectScreen.getStageStructureForLevel(profile, level, currentCheckpoint.section);

				Table stageMiniTable = new GBTable(screen);
				StageSegment previousStageSegment = null;
				// Negative padding pulls neighbouring icons together. Each segment after the first
				// records the id of the one before it.
				for (StageSegment s : cumulativeStageStructure.getSegments()) {
					AnimationImage miniMapImage = AnimationImage.create(s.getType().getIconName());
					stageMiniTable.add(miniMapImage).pad(-3);
					this.sectionImages.put(s, miniMapImage);
					if (previousStageSegment != null) {
						this.previousSectionId.put(s.getId(), previousStageSegment.getId());
					}
					previousStageSegment = s;
				}
				// The extra key lets a checkpoint one past the last segment still resolve to the
				// last segment.
				if (previousStageSegment != null) {
					this.previousSectionId.put(previousStageSegment.getId() + 1, previousStageSegment.getId());
				}
				this.statsTable.add(stageMiniTable).pad(3).align(Align.center).colspan(2).row();
			}
		}

		// Section counter
		this.sectionTable = new GBTable(screen);
		// The panel is hidden and added with addActor instead of as a cell, so act and the tweens
		// can place it freely over the mini-map.
		Table s = new GBTable(screen);
		this.sectionTable.setBackground("panel");
		this.timeSectionLabel = new Label("00:00", GBJamGame.skin, "summary");
		this.retriesSectionLabel = new Label("0", GBJamGame.skin, "summary");
		s.add(AnimationImage.create("summary_icon", "time")).padRight(1);
		s.add(this.timeSectionLabel).row();
		s.add(AnimationImage.create("summary_icon", "retries")).padRight(1);
		s.add(this.retriesSectionLabel).row();
		this.sectionTable.add(s).pad(2, 4, 2, 4);
		this.sectionTable.pack();
		this.sectionTable.setVisible(false);
		addActor(this.sectionTable);

		// Two-column rows: icons are right-aligned and values left-aligned, which is why the
		// mini-map row above spans both columns.
		this.statsTable.add(this.timeIcon).pad(3).align(Align.right);
		this.statsTable.add(this.timeAmountLabel).pad(3).align(Align.left).row();
		this.statsTable.add(this.retriesIcon).pad(3).align(Align.right);
		this.statsTable.add(this.retriesAmountLabel).pad(3).align(Align.left).row();
		// Added as a free child of statsTable; positionInCenter places it in that table's corner.
		this.fastforwardIcon = AnimationImage.create("fastforward");
		this.statsTable.addActor(this.fastforwardIcon);

		add(this.statsTable).padBottom(32).row();
	}

	/**
	 * Treats t as seconds and prints hours:minutes, zero-padded to two digits, dropping seconds
	 * and wrapping minutes at 60. For t = 3725, hour = 1 and minute = 62 % 60 = 2, so it returns
	 * "01:02", or "+01:02" with prefix "+". Hours of 100 or more print without padding.
	 */
	public static String assembleTimeString(float t, String prefix) {
		int minute = (int)(t/60) % 60;
		int hour = (int)(t/3600);
		StringBuilder sb = new StringBuilder();
		if (hour < 10) {
			sb.append("0");
		}
		sb.append(hour);
		sb.append(":");
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute);
		return prefix + sb;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (this.isVisible()) {
			this.timeAmountLabel.setText(assembleTimeString(this.timeAccumulator.value, ""));
			this.retriesAmountLabel.setText((int)this.retriesAccumulator.value);
			this.timeSectionLabel.setText(assembleTimeString(this.timeSectionAccumulator.value, "+"));
			this.retriesSectionLabel.setText("+" + (int) this.retriesSectionAccumulator.value);
		}
		if (InPut.playerOne().isDown(GBAction.A) || InPut.playerOne().isDown(GBAction.B)) {
			this.fastforwardIcon.getAnimationSheet().setCurrentAnimation("press");
			if (this.tweenSpeed < this.minTweenSpeedup) {
				this.tweenSpeed = this.minTweenSpeedup;
			}
			this.tweenSpeed += this.tweenGain * delta;

			if (this.tweenSpeed > this.maxTweenSpeed) {
				this.tweenSpeed = this.maxTweenSpeed;
			}
		} else {
			this.fastforwardIcon.getAnimationSheet().setCurrentAnimation("default");
			this.tweenSpeed = 1.0f;
		}
		if (!paused) {
			this.summaryTweenManager.update(this.tweenSpeed * delta);
		}
		// Wobble offsets shorter than 1 snap to zero, so the oscillation's small tail does not
		// keep nudging the padding.
		this.paddingBonus.set(this.paddingWobble.Update(delta, Vector2.Zero));
		if (this.paddingBonus.len() < 1.0f) {
			this.paddingBonus.setZero();
		}

		// Keep the section table pinned to its center
		float originalX = this.sectionTable.getX(Align.center);
		float originalY = this.sectionTable.getY(Align.center);
		this.sectionTable.pad(this.sectionPadding.y + this.paddingBonus.y, this.sectionPadding.x + this.paddingBonus.x, this.sectionPadding.y + this.paddingBonus.y, this.sectionPadding.x + this.paddingBonus.x);
		this.sectionTable.pack();
		this.sectionTable.setX(originalX, Align.center);
		this.sectionTable.setY(originalY, Align.center);

	}

	/**
	 * Packs first so the size is final before centring. The fast-forward icon's coordinates are
	 * local to statsTable, which puts its bottom-right corner 3 units in from that table's
	 * bottom-right.
	 */
	public void positionInCenter() {
		Vector2 center = GBJamGame.centerOfGameAreaOnScreen();
		this.pack();
		this.setPosition(center.x, center.y, Align.center);
		this.fastforwardIcon.setX(this.statsTable.getWidth() - 3, Align.bottomRight);
		this.fastforwardIcon.setY(3, Align.bottomRight);
	}

	/**
	 * Timeline callback that shows an actor, or applies the given visibility with the two-argument
	 * constructor.
	 */
	public static class SetVisibler extends UICallback {
		Actor actor;
		boolean visible;

		public SetVisibler(Actor actor) {
			this.actor = actor;
			this.visible = true;
		}

		public SetVisibler(Actor actor, boolean visible) {
			this.actor = actor;
			this.visible = visible;
		}

		@Override
		public void execute() {
			this.actor.setVisible(this.visible);
		}
	}

	/**
	 * Converts the offset from the actor's own position to its align point (such as its centre)
	 * into stage coordinates. The result is written into result and returned.
	 */
	public static Vector2 toStageCoords(Actor actor, int align, Vector2 result) {
		result.set(actor.getX(align) - actor.getX(), actor.getY(align) - actor.getY());
		return actor.localToStageCoordinates(result);
	}

	private void spawnParticlesAtActorLocation(Actor actor, int align) {
		toStageCoords(actor, align, this.tempCoords);
		Particles.spawnUIHighlight(this.tempCoords);
	}

	private void spawnTinyParticlesAtActorLocation(Actor actor, int align) {
		toStageCoords(actor, align, this.tempCoords);
		Particles.spawnTinyUIHighlight(this.tempCoords);
	}

	/**
	 * coord is the shared tempCoords, and add changes it in place, so the offsets add up. On the
	 * left the puffs sit at +45 and +61 from the bottom-left corner; on the right at -45 and -61
	 * from the bottom-right. The left side passes true and the right side false.
	 */
	private void spawnDustParticles(Actor actor) {
		Vector2 groundVector = new Vector2(0, 1);
		Vector2 coord = toStageCoords(actor, Align.bottomLeft, this.tempCoords);
		Particles.spawnUIDustParticles(coord.add(45, 0), groundVector, true, "big");
		Particles.spawnUIDustParticles(coord.add(16, 0), groundVector, true, "huge");

		coord = toStageCoords(actor, Align.bottomRight, this.tempCoords);
		Particles.spawnUIDustParticles(coord.add(-45, 0), groundVector, false, "big");
		Particles.spawnUIDustParticles(coord.add(-16, 0), groundVector, false, "huge");
	}

	/**
	 * Places the stamp with its right edge at the point (-16, 0) from toLeft's left-centre,
	 * converted into table's local space. The centred origin lets the rotation tween spin it in
	 * place. It starts hidden, and the caller must add it to table.
	 */
	public static Image createStamp(Table table, Actor toLeft) {
		AnimationImage stamp = AnimationImage.create("stamp");
		Vector2 stampPos = new Vector2();
		UI.toStageCoordinates(toLeft, Align.left, new Vector2(-16, 0), stampPos);
		table.stageToLocalCoordinates(stampPos);
		stamp.setPosition(stampPos.x, stampPos.y, Align.right);
		stamp.setOrigin(stamp.getWidth()/2, stamp.getHeight()/2);
		stamp.setVisible(false);
		return stamp;
	}

	/**
	 * Impact burst for a stamp: 33 sparkles at its stage centre with random rotation, random
	 * direction and speed between 1 and 6, each living as long as its animation, then the star
	 * sound.
	 */
	static class StarStickerImpact extends UICallback {
		Actor stamp;
		public StarStickerImpact(Actor stamp) {
			this.stamp = stamp;
		}
		@Override
		public void execute() {
			final Vector2 position = new Vector2();
			Vector2 velocity = new Vector2();
			UI.toStageCoordinates(this.stamp, Align.center, Vector2.Zero, position);
			int count = 33;
			for (int i = 0; i < count; i++) {
				AnimatedParticle sparkle = Particles.spawnSimpleAnimatedParticle(GBJamGame.getCurrentScreen().stageSpaceParticles, position, "stamp_particle", "default", MathUtils.random() * 360.0f);
				sparkle.setClipping(false);
				sparkle.setVelocity(velocity.setToRandomDirection(), MathUtils.random(1f, 6f));
				sparkle.setFx(0.95f);
				sparkle.setFy(0.95f);
				sparkle.setTimeAsLongAsAnimation();
			}
			SoundManager.play(SoundLibrary.STAGE_SUMMARY_STAR);
		}
	}

	public void startTimeline(ClearData clearData, UICallback finalCallback) {
		// Hides every element so the timeline can reveal them one by one.
		this.setVisible(true);
		this.stageClearLabel.setVisible(false);
		this.timeIcon.setVisible(false);
		this.timeAmountLabel.setVisible(false);
		this.retriesIcon.setVisible(false);
		this.retriesAmountLabel.setVisible(false);
		this.statsTable.setVisible(false);

		this.timeAmountLabel.setText(assembleTimeString(clearData.time, ""));
		this.retriesAmountLabel.setText(clearData.retries);

		// Intro: a short pause, the title appears and eases in from values offset by (0, 100),
		// then the stats panel appears with sound, dust, screen shake and knockback, followed by
		// the two icons.
		Timeline t = Timeline.createSequence()
				.pushPause(5)
				.push(Tween.call(new SetVisibler(this.stageClearLabel)))

				.push(Tween.from(this.stageClearLabel, 9, 30f)
						.targetRelative(0, 100)
						.ease(TweenEquations.easeInCubic)
				)
				.push(Tween.call(new SetVisibler(this.statsTable)))
				.push(Tween.call(new UICallback() {
					@Override
					public void execute() {
						SoundManager.play(SoundLibrary.STAGE_SUMMARY_TITLE);
						spawnDustParticles(stageClearLabel);
						screen.getGbManager().getScreenShake().shakeScreen(4f);
						screen.getGbManager().getScreenShake().directionalKnockback(0, 5);
					}
				}))
				.pushPause(40)
				.push(Tween.call(new SetVisibler(this.timeIcon)))
				.push(Tween.call(new SetVisibler(this.retriesIcon)))
				.pushPause(40);

		t.push(Tween.call(new SetVisibler(this.sectionTable)));
		final CheckpointData clearedCheckpoint = clearData.gameProfile.current;
		// Segments before the checkpoint's startFromSection show the skipped animation and are
		// never counted.
		int startFromSection = clearedCheckpoint.startFromSection;
		for (ObjectMap.Keys<StageSegment> iterator = this.sectionImages.keys().iterator(); iterator.hasNext(); ) {
			StageSegment stageSegment = iterator.next();
			if (stageSegment.getId() < startFromSection) {
				AnimationImage finalTargetImage = this.sectionImages.get(stageSegment);
				finalTargetImage.getAnimationSheet().setCurrentAnimation("skipped");
			}
		}
		// Checkpoints store cumulative realTime and deaths, so subtracting the previous checkpoint
		// gives each section's share. Count-up duration is deltaT / 600 + 2; for example, deltaT =
		// 1200 gives 4.
		float prevT = 0;
		float prevDeaths = 0;
		boolean firstSection = true;
		Array<CheckpointData> levelProgressionPlusCurrent = clearData.gameProfile.levelProgressionPlusCurrent();
		for (Iterator<CheckpointData> iterator = levelProgressionPlusCurrent.iterator(); iterator.hasNext(); ) {
			final CheckpointData checkpointData = iterator.next();
			final float deltaT = checkpointData.realTime - prevT;
			final float deltaDeaths = checkpointData.deaths - prevDeaths;
			final float duration = (deltaT / 600) + 2;

			// Finds the icon of the segment before this checkpoint's section and sets a target 10
			// units above it, plus half the panel's height. The first match moves the panel there
			// directly, so its first move tween starts in place.
			final Integer segmentId = this.previousSectionId.get(checkpointData.section);
			float solveX = 0, solveY = 0;
			AnimationImage finalTargetImage = null;
			for (ObjectMap.Entry<StageSegment, AnimationImage> entry : this.sectionImages) {
				if (entry.key.getId() == segmentId) {
					final Vector2 result = new Vector2();
					finalTargetImage = entry.value;
					finalTargetImage.localToStageCoordinates(result.set(finalTargetImage.getWidth() / 2, finalTargetImage.getHeight() / 2));
					stageToLocalCoordinates(result);
					solveX = result.x;
					solveY = result.y + (this.sectionTable.getHeight() / 2) + 10;
					if (firstSection) {
						this.sectionTable.setPosition(solveX, solveY, Align.center);
						firstSection = false;
					}
					break;
				}
			}

			final AnimationImage animationImage = finalTargetImage;
			// Per section: start the icon's animation, move the panel while widening its padding,
			// reset the section counters with a sparkle, shrink the padding back, reveal the
			// totals, then count up in parallel.
			t.push(Tween.call(new UICallback() {
				@Override
				public void execute() {
					animationImage.getAnimationSheet().setCurrentAnimationFollowupLoop("startup", "active");
				}
			}));
			t.beginParallel();
			t.push(Tween.to(this.sectionTable, 9, 5f).target(solveX, solveY));
			t.push(Tween.to(this.sectionPadding, 2, 5f).target(10, -3));

			t.end();
			t.push(Tween.call(new UICallback() {
				@Override
				public void execute() {
					timeSectionAccumulator.value = 0;
					retriesSectionAccumulator.value = 0;
					spawnTinyParticlesAtActorLocation(animationImage, Align.center);
				}
			}));

			t.push(Tween.to(this.sectionPadding, 2, 5f).target(0, 0));
			t.push(Tween.call(new SetVisibler(this.timeAmountLabel)));
			t.push(Tween.call(new SetVisibler(this.retriesAmountLabel)));
			t.beginParallel();
			t.push(Tween.to(this.timeSectionAccumulator, 0, duration)
					.target(deltaT)
					.ease(TweenEquations.easeNone));
			t.push(Tween.to(this.timeAccumulator, 0, duration)
					.target(checkpointData.realTime)
					.ease(TweenEquations.easeNone));

			// Spaces the death callbacks evenly inside the count-up. With 3 deaths and duration 4,
			// each pause is 4 / 4 = 1, so the callbacks fire at 1, 2 and 3 and end before the time
			// count finishes at 4.
			Timeline death = Timeline.createSequence();
			for (int i = 0; i < deltaDeaths; i++) {
				death.pushPause(duration / (1 + deltaDeaths));
				death.push(Tween.call(new UICallback() {
					@Override
					public void execute() {
						SoundManager.play(SoundLibrary.STAGE_SUMMARY_DEATH);
						retriesAccumulator.value += 1;
						retriesSectionAccumulator.value += 1;
						spawnParticlesAtActorLocation(retriesSectionLabel, Align.center);
						spawnParticlesAtActorLocation(retriesAmountLabel, Align.center);
						paddingWobble.setPosition(3f, 3f);
					}
				}));
			}
			t.push(death);
			t.end();
			final AnimationImage image2 = finalTargetImage;
			// Closes the section: the icon turns dead, and a ghost snapshots the section amounts
			// at the panel's centre. Only the last checkpoint, matched by reference to peek(),
			// hides the panel.
			t.push(Tween.call(new UICallback() {
				@Override
				public void execute() {
					image2.getAnimationSheet().setCurrentAnimationFollowupLoop("dead", null);
					SoundManager.play(SoundLibrary.STAGE_SUMMARY_PLING);
					SectionGhost ghost = new SectionGhost(screen);
					ghost.init(StageClearTable.this);
					ghost.setPosition(sectionTable.getX(Align.center), sectionTable.getY(Align.center), Align.center);
					addActor(ghost);
					if (checkpointData == levelProgressionPlusCurrent.peek()) {
						sectionTable.setVisible(false);
					}
				}
			}));
			t.pushPause(50);

			// Updated only after the tweens are queued, since the callbacks above captured this
			// section's differences.
			prevT = checkpointData.realTime;
			prevDeaths = checkpointData.deaths;
		}

		// Each stamp appears after a pause, eases in from relative offsets of 6 and 360 in
		// parallel, then bursts into sparkles.
		if (clearData.goodTime) {
			Image stamp = createStamp(this, this.timeAmountLabel);
			this.addActor(stamp);
			t.pushPause(60)
					.push(Tween.call(new SetVisibler(stamp)))
					.beginParallel()
					.push(Tween.from(stamp, 6, 30f)
							.targetRelative(6)
							.ease(TweenEquations.easeInQuad))
					.push(Tween.from(stamp, 4, 30f)
							.targetRelative(360)
							.ease(TweenEquations.easeInQuad))
					.end()
					.push(Tween.call(new StarStickerImpact(stamp)))
					.pushPause(30);
		}
		if (clearData.goodRetries) {
			Image stamp = createStamp(this, this.retriesAmountLabel);
			this.addActor(stamp);
			t.pushPause(60)
					.push(Tween.call(new SetVisibler(stamp)))
					.beginParallel()
					.push(Tween.from(stamp, 6, 30f)
							.targetRelative(6)
							.ease(TweenEquations.easeInQuad))
					.push(Tween.from(stamp, 4, 30f)
							.targetRelative(360)
							.ease(TweenEquations.easeInQuad))
					.end()
					.push(Tween.call(new StarStickerImpact(stamp)))
					.pushPause(30);
		}

		// The tweens advance only through act on summaryTweenManager. finalCallback runs last,
		// after the fast-forward icon is hidden.
		t.pushPause(30)
				.push(Tween.call(new UICallback() {
					@Override
					public void execute() {
						fastforwardIcon.setVisible(false);
					}
				}))
				.push(Tween.call(finalCallback));
		t.start(this.summaryTweenManager);
		SoundManager.play(SoundLibrary.STAGE_SUMMARY_SHOW);
	}

	@Override
	public void onEvent(Object eventType, Boolean param) {
		this.paused = param;
	}

	/**
	 * Static snapshot of the section panel. Its labels hold the accumulator values at the moment
	 * init runs, and act then raises it by delta each frame so it drifts upward.
	 */
	public static class SectionGhost extends GBTable {
		public SectionGhost(AbstractScreen screen) {
			super(screen);
		}

		public void init(StageClearTable stageClearTable) {
			Table s = new GBTable(stageClearTable.screen);
			this.setBackground("panel");
			Label timeMiniLabel = new Label(assembleTimeString(stageClearTable.timeSectionAccumulator.value, "+"), GBJamGame.skin, "summary");
			Label retriesMiniLabel = new Label("+" + (int) stageClearTable.retriesSectionAccumulator.value, GBJamGame.skin, "summary");
			s.add(AnimationImage.create("summary_icon", "time")).padRight(1);
			s.add(timeMiniLabel).row();
			s.add(AnimationImage.create("summary_icon", "retries")).padRight(1);
			s.add(retriesMiniLabel).row();
			this.add(s).pad(2, 4, 2, 4);
			this.pack();
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			this.setY(this.getY() + delta);
		}
	}
}
