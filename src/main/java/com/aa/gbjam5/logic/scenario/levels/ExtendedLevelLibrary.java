/*
 * Registers builders for ten numbered levels and two bonus levels with LevelLibrarian, each keyed
 * by the id of a Levels.i entry, and each builder fills a ScenarioList when its createLevel runs
 * with a GameProfile. Every builder method starts with LevelLibrary.initialStageScenarios, then
 * appends blocks of anonymous WaveScenario subclasses chosen by the profile's difficulty,
 * separated by LevelLibrary.addProperCheckpoint calls whose segment numbers increase through each
 * level. Minibosses and the LevelLibrary health waves sit outside the difficulty checks, so every
 * difficulty gets them, and most definitions append LevelLibrary.addBossSequence after their
 * level's scenarios. The builders read only the profile's difficulty, plus its current section in
 * level ten, and keep nothing between builds: each createLevel call constructs fresh scenarios and
 * bosses.
 */
package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.levels.Worlds;
import com.aa.gbjam5.logic.object.blounbot.BlounBot2;
import com.aa.gbjam5.logic.object.blounbot.BlounBot3;
import com.aa.gbjam5.logic.object.blounbot.BlounBot4;
import com.aa.gbjam5.logic.object.blounbot.BlounBot5;
import com.aa.gbjam5.logic.object.blounbot.BlounBot6;
import com.aa.gbjam5.logic.object.blounbot.BlounBot7;
import com.aa.gbjam5.logic.object.blounbot.BlounBot8;
import com.aa.gbjam5.logic.object.boss.BirdBoss;
import com.aa.gbjam5.logic.object.boss.BusinessBoss;
import com.aa.gbjam5.logic.object.boss.CircularBoss;
import com.aa.gbjam5.logic.object.boss.FinalBoss;
import com.aa.gbjam5.logic.object.boss.OctopussBoss;
import com.aa.gbjam5.logic.object.boss.ReaperBoss;
import com.aa.gbjam5.logic.object.boss.SawbladeBoss;
import com.aa.gbjam5.logic.object.boss.SewerBoss;
import com.aa.gbjam5.logic.object.boss.SlimeBoss;
import com.aa.gbjam5.logic.object.boss.TriangleBoss;
import com.aa.gbjam5.logic.object.boss.WormBoss;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.scenario.BlounScenario;
import com.aa.gbjam5.logic.scenario.CEOScenario;
import com.aa.gbjam5.logic.scenario.CreditsScenario;
import com.aa.gbjam5.logic.scenario.ElevatorScenario;
import com.aa.gbjam5.logic.scenario.EndingScenario;
import com.aa.gbjam5.logic.scenario.FisherNetScenario;
import com.aa.gbjam5.logic.scenario.GetTransportedToLevelScenario;
import com.aa.gbjam5.logic.scenario.HazardGrillScenario;
import com.aa.gbjam5.logic.scenario.LaserDodgeEmUpScenario;
import com.aa.gbjam5.logic.scenario.LightsScenario;
import com.aa.gbjam5.logic.scenario.OfficeScenario;
import com.aa.gbjam5.logic.scenario.RatingPopupScenario;
import com.aa.gbjam5.logic.scenario.SeaMinesScenario;
import com.aa.gbjam5.logic.scenario.SewerInterlude;
import com.aa.gbjam5.logic.scenario.SimplifiedBossScenario;
import com.aa.gbjam5.logic.scenario.SpiderBotsScenario;
import com.aa.gbjam5.logic.scenario.TrainInterludeScenario;
import com.aa.gbjam5.logic.scenario.WaitScenario;
import com.aa.gbjam5.logic.scenario.WaterScenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.wave.AlternatingWave;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.DiscoWave;
import com.aa.gbjam5.logic.scenario.wave.PlayerOrientedWave;
import com.aa.gbjam5.logic.scenario.wave.PongScenario;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt.Type;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.badlogic.gdx.math.Vector2;

/**
 * Has no fields and no constructor of its own, so the nested definitions and the level builders
 * are reached only through static calls. LevelDefinition, ScenarioList, LevelLibrary,
 * LevelLibrarian and HideStageSummary are used without imports and are not declared here, so they
 * belong to this same package; moving this class to another package would need imports for all of
 * them.
 */
public class ExtendedLevelLibrary {

	/**
	 * Level one reuses LevelLibrary.addLevelOneScenarios for its waves instead of a builder in
	 * this class. It is the only definition here that calls the LevelDefinition constructor with
	 * an argument, true; every other nested definition declares no constructor and so relies on
	 * the no-argument one.
	 */
	private static class RealLevelOneDefinition extends LevelDefinition {
		public RealLevelOneDefinition() {
			super(true);
		}
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			// The boss sequence gets a fresh BirdBoss and the level number 1, and the
			// RatingPopupScenario is appended after the whole sequence, which makes it the last
			// entry in level one's list. No other definition in this class adds a rating popup.
			LevelLibrary.addLevelOneScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new BirdBoss(), 1);
			scenarios.add(new RatingPopupScenario());
		}
	}
	/**
	 * Definitions two through eight share one shape: the level's builder from this class fills the
	 * waves, then addBossSequence appends a boss created inside createLevel together with the
	 * level's own number. Creating the boss inside createLevel rather than holding it in a field
	 * gives every build a new boss object, so a second build of the level never receives the boss
	 * object from an earlier one.
	 */
	private static class LevelTwoDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelTwoScenarios(scenarios, gp);
			// The 2 passed with SawbladeBoss matches the first argument of every checkpoint and
			// health call in addLevelTwoScenarios; if the level is renumbered, both places change
			// together.
			LevelLibrary.addBossSequence(scenarios, new SawbladeBoss(), 2);
		}
	}
	private static class LevelThreeDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelThreeScenarios(scenarios, gp);
			// ReaperBoss closes level three with number 3. The last entry addLevelThreeScenarios
			// adds on every difficulty is a HazardGrillScenario, so that grill sits immediately
			// before this boss sequence.
			LevelLibrary.addBossSequence(scenarios, new ReaperBoss(), 3);
		}
	}
	private static class LevelFourDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelFourScenarios(scenarios, gp);
			// WormBoss follows the level four waves. addLevelFourScenarios is private and this is
			// its only call site, so this definition is the only way those waves get into a list.
			LevelLibrary.addBossSequence(scenarios, new WormBoss(), 4);
		}
	}
	private static class LevelFiveDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelFiveScenarios(scenarios, gp);
			// SewerBoss with number 5. addLevelFiveScenarios ends with its Normal or Hard block
			// after checkpoint 9, so on Insane the boss sequence comes right after that checkpoint
			// with nothing between.
			LevelLibrary.addBossSequence(scenarios, new SewerBoss(), 5);
		}
	}
	
	private static class LevelSixDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelSixScenarios(scenarios, gp);
			// OctopussBoss with number 6. addLevelSixScenarios ends with an unconditional
			// WaterScenario, so that water change sits immediately before this boss sequence on
			// every difficulty.
			LevelLibrary.addBossSequence(scenarios, new OctopussBoss(), 6);
		}
	}
	
	private static class LevelSevenDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelSevenScenarios(scenarios, gp);
			// TriangleBoss with number 7. The builder's last blocks are gated by Normal and Hard,
			// so on Insane the sequence follows checkpoint 9 directly.
			LevelLibrary.addBossSequence(scenarios, new TriangleBoss(), 7);
		}
	}
	
	private static class LevelEightDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelEightScenarios(scenarios, gp);
			// SlimeBoss with number 8, appended after the segment 9 blocks of
			// addLevelEightScenarios; as in levels four to seven, Insane reaches it with an empty
			// last segment.
			LevelLibrary.addBossSequence(scenarios, new SlimeBoss(), 8);
		}
	}
	
	/**
	 * Adds no boss sequence: addLevelNineScenarios already ends with its own checkpoint typed
	 * BOSS, a SimplifiedBossScenario with BusinessBoss and a GetTransportedToLevelScenario, so
	 * adding one here would place it after that transport scenario.
	 */
	private static class LevelNineDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelNineScenarios(scenarios, gp);
		}
	}
	private static class LevelTenDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			// Level ten's waves come first, then FinalBoss with number 10, then HideStageSummary,
			// EndingScenario and CreditsScenario in that order. Those three are added only by this
			// definition, so level ten is the only level whose list continues past its boss
			// sequence into further scenarios.
			addFinalDimensionScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new FinalBoss(), 10);
			scenarios.add(new HideStageSummary());
			scenarios.add(new EndingScenario());
			scenarios.add(new CreditsScenario());
		}
	}
	
	/**
	 * The pong bonus is the smallest list: the opening scenarios for BONUS_1_PONG and one
	 * PongScenario, with no checkpoints, health waves or boss sequence.
	 */
	private static class PongDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addPongScenarios(scenarios, gp);
		}
	}
	
	/**
	 * Built inline rather than through a helper method: after the opening scenarios for
	 * BONUS_2_CIRCULAR comes a single SimplifiedBossScenario holding a new CircularBoss. There are
	 * no waves, checkpoints or addBossSequence call, so the level is the intro followed by that
	 * one fight; level nine uses the same SimplifiedBossScenario type for its BusinessBoss.
	 */
	private static class CircularDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			LevelLibrary.initialStageScenarios(scenarios, gp, Levels.i.BONUS_2_CIRCULAR);
			
			scenarios.add(new SimplifiedBossScenario(new CircularBoss()));
		}
	}
	
	/**
	 * Creates one instance of each nested definition and hands it to LevelLibrarian under its
	 * level's id, twelve registrations in all. The same instance then serves every later build of
	 * its level; that works because the nested classes declare no fields and each createLevel call
	 * constructs its scenarios and bosses anew. Nothing else in this class registers definitions,
	 * so until load has run none of these builders is reachable through LevelLibrarian.
	 */
	public static void load() {
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_1_BIRD.getId(), new RealLevelOneDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_2_SAWS.getId(), new LevelTwoDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_3_HELL.getId(), new LevelThreeDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_4_WORM.getId(), new LevelFourDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_5_SEWR.getId(), new LevelFiveDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_6_WATR.getId(), new LevelSixDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_7_ELEC.getId(), new LevelSevenDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_8_SLIM.getId(), new LevelEightDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_9_GAUNTLET.getId(), new LevelNineDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.LEVEL_10_EPIC.getId(), new LevelTenDefinition());
		// The two bonus levels are registered with the same call as the numbered levels, each
		// under its own Levels.i id; their definitions skip checkpoints and addBossSequence
		// entirely.
		LevelLibrarian.addLevelDefinition(Levels.i.BONUS_1_PONG.getId(), new PongDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.BONUS_2_CIRCULAR.getId(), new CircularDefinition());
	}
	
	/**
	 * Builds level two from three difficulty flags, each gap between checkpoints filled by an
	 * if/else-if chain over them. Normal and Hard have a branch in every chain; Insane has one in
	 * all but the first chain and the one after segment 7, and any other difficulty matches no
	 * branch. Checkpoints, the BlounBot2 fight, the DRILL_MINIBOSS and GEAR_MINIBOSS waves and
	 * both health waves sit in plain blocks outside the chains, so every difficulty gets them and
	 * the segment numbering stays the same.
	 */
	public static void addLevelTwoScenarios(ScenarioList scenarioList, GameProfile gp) {

		// Called before any wave so the opening scenarios for LEVEL_2_SAWS lead the list; every
		// builder method in this class begins with an initialStageScenarios call.
		LevelLibrary.initialStageScenarios(scenarioList, gp, Levels.i.LEVEL_2_SAWS);

		// Each flag is an exact match against a different constant, so at most one is true and
		// each else-if chain below contributes at most one branch's scenarios.
		boolean diffNorm = gp.difficulty == Difficulty.Normal;
		boolean diffHard = gp.difficulty == Difficulty.Hard;
		boolean diffInsn = gp.difficulty == Difficulty.Insane;

		if (diffNorm) {
			// Each anonymous WaveScenario only overrides initWaves, where addWave receives waves
			// built by the SimpleWave, CircularSpawnWave or PlayerOrientedWave factories; the
			// numbers after the spawn type are read by those factories, and chained calls such as
			// positionOnlyOnce modify the wave before it is added. Normal opens with three
			// scenarios: sawblades, then following sawblades, then both.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE, 60, 60, 3).positionOnlyOnce()
							);
				}
			});	
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 60, 60, 3).positionOnlyOnce()
							);
				}
			});
			// Both saw types share the third and fourth arguments, 12 and 2, and differ only in
			// the second, 60 for SAWBLADE and 100 for SAWBLADE_FOLLOW, so within one scenario that
			// single number is what sets the two waves apart.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE, 60, 12, 2).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 100, 12, 2).positionOnlyOnce()
							);
				}
			});
		} else if (diffHard) {
			// Hard opens with two scenarios instead of three: a mixed one with a hazardous spike
			// generator, a hazardous floor turret ring and mine copters, then the mixed saw
			// scenario Normal ends with. Insane has no branch in this first chain, so on Insane
			// the segment 1 checkpoint follows the opening scenarios directly.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.SPIKE_GENERATOR, 60, 60, 1).positionOnlyOnce()
							.hazardous()
							);
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.FLOORTURRET, 60, 90, 2, 2, 40, 40)
							.hazardous()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 70, 20, 6).positionOnlyOnce()
							);	
				}
			});
			// A separate copy of Normal's last scenario with identical arguments; changing one
			// copy leaves the other as it was.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE, 60, 12, 2).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 100, 12, 2).positionOnlyOnce()
							);
				}
			});	
		}
		{
			//checkpoint
			StageSegment.Type minibossSpear = StageSegment.Type.MINIBOSS;
			// Opens segment 1 of level two as a MINIBOSS segment; because the segment 2 checkpoint
			// is added only after the health wave, the BlounBot2 fight and its health wave both
			// fall inside segment 1.
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 1, minibossSpear, false);
			//miniboss
			scenarioList.add(new BlounScenario(new BlounBot2()));
			// The 1 here is the same second argument every level in this class passes to its first
			// health call after the BlounBot fight; the later health calls pass 2.
			LevelLibrary.addOnlyHealthWave(scenarioList, 2, 1);

			//checkpoint
			StageSegment.Type cp = StageSegment.Type.CHECKPOINT;	
			// Segment 2 is a plain CHECKPOINT. The trailing false is passed by every
			// addProperCheckpoint call in the class except the level nine BOSS checkpoint, which
			// passes true.
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 2, cp, false);
		}
		// From segment 2 on, Insane usually has its own branch. Here it keeps Hard's layout but
		// raises the fourth argument of each side saw wave from 10 to 18 and lowers the third from
		// 18 to 15; on the circular saws it moves from 15, 5 and 3 to 12, 7 and 4.
		if (diffNorm) {
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 60, 3)
							);
				}
			});	
			// A mirrored pair: the same type and the same 60, 20 and 5, with the fifth argument
			// -100 in one and 100 in the other and the final boolean true in one and false in the
			// other. Hard and Insane keep that mirroring with their own numbers.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							PlayerOrientedWave.create(SpawnIt.Type.SAWBLADE, 60, 20, 5, -100, 0, 0, true)
							);
					addWave(
							PlayerOrientedWave.create(SpawnIt.Type.SAWBLADE, 60, 20, 5, 100, 0, 0, false)
							);
				}
			});	
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					// Only Normal chains setOffset(90) on this circular saw wave; Hard builds it
					// with 3 where Normal has 2 and no offset, and Insane with 12, 7 and 4 where
					// Normal has 15, 5 and 2.
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.SAWBLADE, 60, 15, 5, 2, 25, 20, false, true)
							.setOffset(90)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 180, 60, 3)
							);
				}
			});	
		} else if (diffHard) {
			scenarioList.add(new WaveScenario(){ 
				public void initWaves() {
					addWave(
							PlayerOrientedWave.create(SpawnIt.Type.SAWBLADE, 60, 18, 10, -100, 0, 0, true)
							);
					addWave(
							PlayerOrientedWave.create(SpawnIt.Type.SAWBLADE, 60, 18, 10, 100, 0, 0, false)
							);
				}
			});	
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.SAWBLADE, 60, 15, 5, 3, 25, 20, false, true)
							);
					// Hard follows the saw ring with DEMON_EYE and MINE_COPTER waves whose second
					// arguments are 220 and 350; Insane instead puts WOODPECKER at 150 and
					// MINE_COPTER at 60, with 8 as the fourth argument of both.
					addWave(
							SimpleWave.create(SpawnIt.Type.DEMON_EYE, 220, 30, 5)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 350, 60, 5)
							);
				}
			});	
		} else if (diffInsn) {
			scenarioList.add(new WaveScenario(){ 
				public void initWaves() {
					addWave(
							PlayerOrientedWave.create(SpawnIt.Type.SAWBLADE, 60, 15, 18, -100, 0, 0, true)
							);
					addWave(
							PlayerOrientedWave.create(SpawnIt.Type.SAWBLADE, 60, 15, 18, 100, 0, 0, false)
							);
				}
			});	
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.SAWBLADE, 60, 12, 7, 4, 25, 20, false, true)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.WOODPECKER, 150, 60, 8)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 60, 8)
							);
				}
			});	
		}

		{
			//checkpoint
			StageSegment.Type cp = StageSegment.Type.CHECKPOINT;
			// Segment 3 begins here on all difficulties; sitting between the two chains is what
			// puts their waves into different segments.
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 3, cp, false);
		}
		if (diffNorm) {	
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					// Normal splits this segment into two scenarios, each with one hazardous spike
					// generator ring. The two rings are built from the same numbers except the
					// last, -90 in the first and 90 in the second, and mine copters ride along
					// with each.
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.SPIKE_GENERATOR, 60, 0, 1, 4, 0, 50, -90)
							.hazardous()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 10, 2)
							);
				}
			});
			// addSinglePickup returns a wave that addWave accepts, so a health pickup is one more
			// wave in the scenario beside the spike ring and mine copters. Its first argument is 1
			// here and in the Insane branch but 2 in the Hard branch.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					//items
					addWave(
							LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP)
							);
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.SPIKE_GENERATOR, 60, 0, 1, 4, 0, 50, 90)
							.hazardous()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 30, 6)
							);
				}
			});
		} else if (diffHard) {
			// Hard and Insane use one spike generator placed outsideArena instead of Normal's
			// rings. Hard then adds DEMON_EYE and TRIPLE_DEMON_EYE waves, each limited by
			// positionOnlyOnce.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					//spikes
					addWave(
							SimpleWave.create(SpawnIt.Type.SPIKE_GENERATOR, 60, 0, 1).outsideArena().hazardous()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.DEMON_EYE, 60, 10, 5).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 120, 10, 1).positionOnlyOnce()
							);
				}
			});
			// Hard's pickup is the one call in this segment that passes 2 as the first argument of
			// addSinglePickup; the same scenario also adds birds with positionOnlyOnce, which
			// Insane's matching scenario omits.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					//item
					addWave(
							LevelLibrary.addSinglePickup(2, 300, HealthImp.ImpType.HP)
							);
					//spikes
					addWave(
							SimpleWave.create(SpawnIt.Type.SPIKE_GENERATOR, 60, 0, 1).outsideArena().hazardous()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 30, 5)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.BIRD, 50, 30, 6).positionOnlyOnce()
							);
				}
			});
		} else if (diffInsn) {
			// Insane builds this whole segment with SimpleWave.oldDelay while Hard uses
			// SimpleWave.create; both factories take the same four arguments here, so swapping one
			// for the other still compiles but hands the numbers to a different factory.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					//spikes
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.SPIKE_GENERATOR, 60, 0, 1).outsideArena().hazardous()
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.DEMON_EYE, 60, 10, 3)
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.MINE_COPTER, 60, 10, 5)
							);
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP)
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.SPIKE_GENERATOR, 60, 0, 1).outsideArena().hazardous()
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.MINE_COPTER, 60, 30, 8)
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.BIRD, 50, 20, 9)
							);
				}
			});
		}

		{
			// Segment 4 is typed MINIBOSS and holds a single WaveScenario whose constructor
			// receives SpawnIt.getDialogue for DRILL_MINIBOSS. The wave inside spawns that same
			// type, so the dialogue and the spawned miniboss stay matched only while both mentions
			// of the type are changed together.
			StageSegment.Type cp = StageSegment.Type.MINIBOSS;
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 4, cp, false);
			//miniboss
			scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.DRILL_MINIBOSS)){
				public void initWaves() {
					// One DRILL_MINIBOSS marked asMiniBoss; every asMiniBoss wave in this class
					// passes 1 as its last argument.
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.DRILL_MINIBOSS, 60, 12, 1).asMiniBoss()
							);
				}
			});

			StageSegment.Type cpC = StageSegment.Type.CHECKPOINT;
			// Segment 5 opens directly after the drill miniboss, with no health wave between,
			// unlike segment 1 where addOnlyHealthWave follows the BlounBot2 fight.
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 5, cpC, false);
		}
		// In segment 5 Normal gets four scenarios and Hard and Insane three. Each opens with a
		// floor turret ring; Normal's first ring is the only one without hazardous and the only
		// one with an eighth argument, 90, and it is followed by a second, hazardous ring with
		// different spacing numbers.
		if (diffNorm) {
			scenarioList.add(new WaveScenario(){ 
				public void initWaves() {
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.FLOORTURRET, 60, 90, 1, 2, 40, 40, 90)
							);
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {	
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.FLOORTURRET, 60, 90, 2, 2, 5, 25)
							.hazardous()
							);
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {	
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE, 60, 30, 4).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 160, 30, 4).positionOnlyOnce()
							);
				}
			});

			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 120, 90, 4)
							);
				}
			});
		} else if (diffHard) {
			scenarioList.add(new WaveScenario(){ 
				public void initWaves() {
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.FLOORTURRET, 60, 90, 2, 2, 40, 40)
							.hazardous()
							);
				}
			});
			// Hard adds UFO, WOODPECKER and an outsideArena PITCHFORK wave in one scenario, then
			// pairs saws with a second outsideArena PITCHFORK wave; Insane keeps the pitchforks
			// but drops the plain SAWBLADE wave, keeping only SAWBLADE_FOLLOW.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {	
					addWave(
							SimpleWave.create(SpawnIt.Type.UFO, 150, 60, 2)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.WOODPECKER, 50, 60, 6)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.PITCHFORK, 120, 90, 2).outsideArena()
							);
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {	
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE, 60, 30, 5).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 300, 30, 5).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.PITCHFORK, 200, 90, 2).outsideArena()
							);
				}
			});
		} else if (diffInsn) {
			scenarioList.add(new WaveScenario(){ 
				public void initWaves() {
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.FLOORTURRET, 60, 90, 2, 2, 40, 40)
							.hazardous()
							);
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {	
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 90, 5)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.WOODPECKER, 50, 90, 6)
							);					
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {	
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 50, 90, 6).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.PITCHFORK, 50, 90, 2).outsideArena()
							);

				}
			});
		}

		{
			//checkpoint
			StageSegment.Type cp = StageSegment.Type.CHECKPOINT;
			// Segment 6 again has branches for all three difficulties; each pairs a
			// player-oriented SAWBLADE_FOLLOW wave with other enemies, then adds a scenario of
			// staggered clockwise and counter-clockwise saws.
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 6, cp, false);
		}
		if (diffNorm) {
			scenarioList.add(new WaveScenario(){
				public void initWaves() {			
					addWave(
							PlayerOrientedWave.oldDelay(SpawnIt.Type.SAWBLADE_FOLLOW, 60, 15, 5, 0, 90, 10, true)
							);				
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.MINE_COPTER, 60, 40, 7)
							);

				}
			});

			// The three saw waves are staggered by their second argument: 90, 90+120 = 210 and
			// 90+240 = 330, the first clockwise, the second counter-clockwise and the third of the
			// following type. Writing the values as sums keeps the 120 step visible; Insane below
			// uses a 60 step, giving 90, 150 and 210.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {			
					SpawnIt.Type bi = SpawnIt.Type.SAWBLADE;
					addWave(
									SimpleWave.oldDelay(bi, 90, 15, 3).setClockwise(true).positionOnlyOnce()
									);	
					addWave(
									SimpleWave.oldDelay(bi, 90+120, 15, 3).setClockwise(false).positionOnlyOnce()
									);	
					addWave(		
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE_FOLLOW, 90+240, 15, 3).positionOnlyOnce()
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.MINE_COPTER, 60, 60, 5).positionOnlyOnce()
							);

				}
			});
		} else if (diffHard) {
			scenarioList.add(new WaveScenario(){
				public void initWaves() {			
					addWave(
							PlayerOrientedWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 60, 15, 9, 0, 110, 10, true)
							);				
					// CRABBY comes as a mirrored pair on Hard: the same numbers except the fifth
					// argument, 90 in one and -90 in the other.
					SpawnIt.Type bi = SpawnIt.Type.CRABBY;
					addWave(
							PlayerOrientedWave.create(bi, 90, 15, 2, 90, 50, 10, true)
							);
					addWave(
							PlayerOrientedWave.create(bi, 90, 15, 2, -90, 50, 10, true)	
							);
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {			
					SpawnIt.Type bi = SpawnIt.Type.SAWBLADE;
					addWave(
							SimpleWave.create(bi, 90, 15, 5).setClockwise(true).positionOnlyOnce()
							);	
					addWave(
							SimpleWave.create(bi, 200, 15, 5).setClockwise(false).positionOnlyOnce()
							);	
					addWave(
							SimpleWave.create(SpawnIt.Type.CLAMSHELL, 150, 40, 4)						
							);				
				}
			});
		} else if (diffInsn) {
			scenarioList.add(new WaveScenario(){
				public void initWaves() {			
					addWave(
							PlayerOrientedWave.oldDelay(SpawnIt.Type.SAWBLADE_FOLLOW, 60, 15, 13, 0, 180, 10, true)
							);				
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.BIRD, 60, 40, 10)
							);				
				}
			});
			// Insane raises each saw wave's fourth argument to 7, against 3 on Normal and 5 on
			// Hard, and tightens the stagger to 60: second arguments 90, 150 and 210.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {			
					SpawnIt.Type bi = SpawnIt.Type.SAWBLADE;
					addWave(
							SimpleWave.oldDelay(bi, 90, 15, 7).setClockwise(true).positionOnlyOnce()
							);	
					addWave(
							SimpleWave.oldDelay(bi, 90+60, 15, 7).setClockwise(false).positionOnlyOnce()
							);	
					addWave(		
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE_FOLLOW, 90+120, 15, 7).positionOnlyOnce()
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.MINE_COPTER, 60, 60, 9).positionOnlyOnce())	
							;					
				}
			});
		}

		{
			//checkpoint
			StageSegment.Type cp = StageSegment.Type.CHECKPOINT;
			// Segment 7 has no Insane branch below, so on Insane this checkpoint is followed
			// straight away by the segment 8 checkpoint and the gear miniboss.
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 7, cp, false);
		}
		if (diffNorm) {
			scenarioList.add(new WaveScenario(){
				public void initWaves() {	
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.FLOORTURRET, 60, 90, 4, 4, 30, 25)
							.hazardous()
							);
				}
			});

			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					// Both branches of segment 7 carry a TOKEN pickup, the only TOKEN in this
					// level; Normal puts it with mine copters, Hard with a hazardous spike
					// generator, mine copters and birds.
					addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.TOKEN));

					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.MINE_COPTER, 60, 90, 5)
							);
				}
			});

			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE, 60, 30, 5)
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE_FOLLOW, 50, 30, 6)
							);
				}
			});
		} else if (diffHard) {

			scenarioList.add(new WaveScenario(){
				public void initWaves() {	
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.FLOORTURRET, 60, 30, 4, 4, 30, 25)
							.hazardous()
							);
				}
			});

			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.TOKEN));
					
					addWave(
							SimpleWave.create(SpawnIt.Type.SPIKE_GENERATOR, 60, 90, 1).hazardous()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 90, 5)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.BIRD, 50, 20, 6).positionOnlyOnce()
							);

				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 60, 90, 1).hazardous()
							);

					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 50, 20, 6).positionOnlyOnce()
							);
				}
			});

		}

		{
			// Segment 8 is another MINIBOSS segment: a GEAR_MINIBOSS wave whose dialogue comes
			// from the same SpawnIt type, followed by a wait.
			StageSegment.Type cp = StageSegment.Type.MINIBOSS;
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 8, cp, false);
			//miniboss
			scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.GEAR_MINIBOSS)){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.GEAR_MINIBOSS, 60, 60, 1).asMiniBoss()
							);
				}
			});
			// 480/4 is integer arithmetic and yields exactly 120, so the wait after the gear
			// miniboss receives 120.
			scenarioList.add(new WaitScenario(480/4));
		}
		// Combines the second health wave with the segment 9 checkpoint in one call: level 2,
		// health number 2, segment 9, typed CHECKPOINT. Levels three to six and eight use the same
		// helper for their second health wave, some of them with MINIBOSS as the type.
		LevelLibrary.addHealthWaveWithCheckpoint(scenarioList, 2, 2, 9, StageSegment.Type.CHECKPOINT);

		// The last block of level two has no checkpoint after it; LevelTwoDefinition appends the
		// SawbladeBoss sequence right after whichever branch runs here.
		if (diffNorm) {
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.HAZARDSAWBLADE, 60, 0, 1).outsideArena().hazardous()
							);
				}
			});

			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.MINE_COPTER, 300, 60, 5)
							);
						}
					});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE, 60, 30, 5).setClockwise(true).positionOnlyOnce()
							);
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.SPIKE_GENERATOR, 60, 0, 1).outsideArena().hazardous()
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.MINE_COPTER, 60, 60, 9)
							);
					// A SimpleWave.create call inside an otherwise oldDelay scenario; its second
					// argument, 530, is far above the 60 used by the waves before it.
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE, 530, 20, 5).positionOnlyOnce()
							);
				}
			});
		} else if (diffHard) {
			// Hard adds two separate scenarios with the same single hazardous HAZARDSAWBLADE wave,
			// one opening the block and one before the final group; Insane instead adds one
			// scenario whose wave has 120 as third argument, 2 as fourth and positionOnlyOnce.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.HAZARDSAWBLADE, 60, 0, 1).outsideArena().hazardous()
							);
				}
			});

			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.WOODPECKER, 120, 60, 7)
							);
				}
			});

			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.TOUCAN, 60, 20, 10).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.BIG_TOUCAN, 240, 20, 1).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE, 60, 30, 7).setClockwise(true).positionOnlyOnce()
							);					
				}
			});

			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.HAZARDSAWBLADE, 60, 0, 1).outsideArena().hazardous()
							);
				}
			});


			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
					addWave(
							PlayerOrientedWave.oldDelay(SpawnIt.Type.SEAGULL, 60, 15, 6, 0, 160, 20, true)
							.distFromCenter(50)
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE, 120, 20, 7).positionOnlyOnce()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 240, 20, 3).positionOnlyOnce()
							);
				}
			});

		} else if (diffInsn) {
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.HAZARDSAWBLADE, 60, 120, 2).outsideArena().positionOnlyOnce().hazardous()
							);
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.WOODPECKER, 300, 60, 9)
							);
				}
			});
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE, 60, 30, 9).setClockwise(true).positionOnlyOnce()
							);
				}
			});
			// Two bird waves share every number except the second argument, 180 and 540, so they
			// are 360 apart; the SAWBLADE wave reuses 540 and the following-saw wave uses 120.
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					SpawnIt.Type bi = SpawnIt.Type.BIRD;				
					addWave(
							SimpleWave.oldDelay(bi, 180, 15, 3).positionOnlyOnce()
							);	
					addWave(
							SimpleWave.oldDelay(bi, 540, 15, 3).positionOnlyOnce()
							);	
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE, 540, 30, 10).positionOnlyOnce()
							);	
					addWave(		
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE_FOLLOW, 120, 60, 4)
							);
				}
			});

			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					// On every difficulty the last scenario of level two starts with a STAR
					// pickup, the only STAR in this level.
					addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.BIRD, 60, 60, 13)
							);
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE, 90, 20, 10).setClockwise(true).positionOnlyOnce()
							);
					addWave(		
							SimpleWave.oldDelay(SpawnIt.Type.SAWBLADE_FOLLOW, 120, 180, 4)							
							);
				}
			});
		}
	}

  /**
   * Builds level three with only two flags: Normal and Hard get their own blocks, while Insane,
   * matching neither, gets only what lies outside the if/else-if chains. That fixed part is the
   * checkpoints, the BlounBot3 fight, the BATMAN and FIREGOLEM_MINIBOSS waves, both health waves
   * and the closing HazardGrillScenario, so an Insane build of this level contains no regular
   * waves.
   */
  public static void addLevelThreeScenarios(ScenarioList scenarioList, GameProfile gameProfile) {
    LevelLibrary.initialStageScenarios(scenarioList, gameProfile, Levels.i.LEVEL_3_HELL);
    // isEasy is true on Normal; Hard is the only other value that receives waves in this method.
    boolean isEasy = gameProfile.difficulty == Difficulty.Normal;
    boolean isHard = gameProfile.difficulty == Difficulty.Hard;
    Difficulty diff = Difficulty.Normal;


    //*--- STAGES ON DIFFERENT DIFFULTIES START ***
    if (isEasy) {

      // Normal opens with three one-wave scenarios: imps, eyes, then both together with second
      // arguments 60 and 70.
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 60, 12, 3));
        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 60, 12, 3));
        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 60, 12, 3));
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 70, 12, 3));
        }
      });
    } else if (isHard) {

      // Hard opens with a hazardous FIRE_GENERATOR whose second argument, 200, is higher than the
      // 60 and 120 of the imp and triple-eye waves listed after it in the same scenario.
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_GENERATOR, 200, 60, 1).hazardous());
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 60, 12, 3).positionOnlyOnce());

          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 120, 30, 3));
        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          // PlayerOrientedWave also has an oldDelay factory; here it is mixed with
          // SimpleWave.create in one scenario.
          addWave(PlayerOrientedWave.oldDelay(SpawnIt.Type.PITCHFORK, 60, 20, 3, 0, 180, 30, true));
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 60, 12, 5).positionOnlyOnce());
        }
      });
    }

    //*--- STAGES ON DIFFERENT DIFFULTIES DONE ***
    //MINIBOSS
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 1, StageSegment.Type.MINIBOSS, false);
    // BlounBot3 opens segment 1 on every difficulty, followed by the first health wave and the
    // segment 2 checkpoint, the same order levels two to eight use for their BlounBot fights,
    // though level seven numbers those checkpoints 2 and 3.
    scenarioList.add(new BlounScenario(new BlounBot3()));
    LevelLibrary.addOnlyHealthWave(scenarioList, 3, 1);
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 2, StageSegment.Type.CHECKPOINT, false);


    //*--- STAGES ON DIFFERENT DIFFULTIES START ***
    if (isEasy) {
      // Most wave blocks in this level add a HazardGrillScenario with a nonzero first argument
      // early on and later one whose first argument is 0; Normal's block here starts at 1 with
      // 120f and closes with 0 and 60f. Both the float and the boolean constructors are used in
      // this level.
      scenarioList.add(new HazardGrillScenario(1, 120f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 120, 24, 1));
        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 60, 24, 5));
        }
      });

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 60, 18, 3).positionOnlyOnce());
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 90, 18, 3).positionOnlyOnce());
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 120, 18, 3).positionOnlyOnce());
        }
      });

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(PlayerOrientedWave.create(SpawnIt.Type.DEMON_EYE, 60, 60, 3, 0, 90, 20, true));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.DEMON_EYE, 120, 120, 3, 80, 50, 20, true));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.DEMON_EYE, 180, 180, 3, -80, 50, 20, true));
        }
      });
      scenarioList.add(new HazardGrillScenario(0, 60f));

    } else if (isHard) {

      scenarioList.add(new HazardGrillScenario(3, 120f));

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(CircularSpawnWave.create(SpawnIt.Type.HAZARD_CAPACITOR, 60, 20, 2, 3, 0, 20));
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_GENERATOR, 65, 60, 1).hazardous());

        }
      });

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 60, 30, 5).positionOnlyOnce());
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 300, 30, 5).positionOnlyOnce());

        }
      });

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(CircularSpawnWave.create(SpawnIt.Type.HAZARD_CAPACITOR, 60, 20, 2, 3, 90, 20).hazardous());
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 60, 30, 4));
        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          // Three single SPARKPLUG waves on Hard with second arguments 60, 70 and 80 and fifth
          // arguments 0, 90 and -90, all at distFromCenter(30).
          addWave(PlayerOrientedWave.create(SpawnIt.Type.SPARKPLUG, 60, 54, 1, 0, 90, 20, true).distFromCenter(30));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.SPARKPLUG, 70, 54, 1, 90, 50, 20, true).distFromCenter(30));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.SPARKPLUG, 80, 54, 1, -90, 50, 20, true).distFromCenter(30));
        }
      });

      scenarioList.add(new HazardGrillScenario(0, 60f));

    }
    // Segment 3 is a MINIBOSS segment added on every difficulty; segment 4 opens right after the
    // fight, with no health wave between.
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 3, StageSegment.Type.MINIBOSS, false);
    scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.BATMAN)) {
      @Override
      public void initWaves() {
        // The BATMAN wave is the only miniboss wave in this level with 0 as its second argument;
        // FIREGOLEM_MINIBOSS below uses 6.
        addWave(SimpleWave.oldDelay(SpawnIt.Type.BATMAN, 0, 0, 1).asMiniBoss());
      }
    });
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 4, StageSegment.Type.CHECKPOINT, false);

    if (isEasy) {
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 60, 60, 2));
        }
      });
      // Normal's segment 4 sets the grill to 8 with 240f after its first scenario, then adds a 60f
      // wait before the next wave scenario, the only wait in this block.
      scenarioList.add(new HazardGrillScenario(8, 240f));
      scenarioList.add(new WaitScenario(60f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(PlayerOrientedWave.create(SpawnIt.Type.PITCHFORK, 60, 60, 3, 0, 90, 30, true).distFromCenter(20));
          addWave(LevelLibrary.addSinglePickup(0, 300f, HealthImp.ImpType.HP));

        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(PlayerOrientedWave.create(SpawnIt.Type.PITCHFORK, 60, 60, 1, 180, 90, 30, true).distFromCenter(20));
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 90, 30, 3).positionOnlyOnce());
        }
      });
      scenarioList.add(new HazardGrillScenario(0, 60f));
    } else if (isHard) {
      // Hard uses the boolean constructor here, HazardGrillScenario(8, false), where Normal passes
      // 240f; the block still ends with the float form (0, 60f).
      scenarioList.add(new HazardGrillScenario(8, false));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(CircularSpawnWave.create(SpawnIt.Type.SPIKE_GENERATOR, 150, 30, 1, 4, 0, 30).setOffset(40).hazardous());
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 60, 40, 5).positionOnlyOnce());
        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.BIGFLY, 60, 110, 4));
          // The BOMBER_UFO wave is player-oriented with 180 as both fifth and sixth argument and
          // false last, and starts at 160 against the BIGFLY wave's 60.
          addWave(PlayerOrientedWave.create(SpawnIt.Type.BOMBER_UFO, 160, 30, 2, 180, 180, 10, false));

        }
      });
      scenarioList.add(new HazardGrillScenario(0, 60f));


    }

    // Neither branch of segment 5 ends with a 0 grill, so the grill added inside it, first
    // argument 2 on both difficulties, is the last grill in the list when segment 6 begins.
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 5, StageSegment.Type.CHECKPOINT, false);

    if (isEasy) {

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 60, 90, 2));

        }
      });
      scenarioList.add(new HazardGrillScenario(2, 360f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 60, 30, 10));

        }
      });

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          // Pickups in this level pass 0 as the first argument of addSinglePickup, where levels
          // two and four to ten pass 1 or 2.
          addWave(LevelLibrary.addSinglePickup(0, 300f, HealthImp.ImpType.HP));
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 60, 60, 5));
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 60, 10, 1));
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 200, 10, 1));
        }
      });
    } else if (isHard) {
      scenarioList.add(new HazardGrillScenario(2, 180f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 60, 70, 5));

        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 60, 30, 7));
          addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 120, 120, 2));


        }
      });

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(LevelLibrary.addSinglePickup(0, 300f, HealthImp.ImpType.HP));
          addWave(SimpleWave.create(SpawnIt.Type.DRILLHEAD, 60, 10, 5));
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 200, 20, 2).positionOnlyOnce());
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 300, 20, 2).positionOnlyOnce());
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 400, 20, 2).positionOnlyOnce());
        }
      });
    }

    LevelLibrary.addProperCheckpoint(scenarioList, 3, 6, StageSegment.Type.CHECKPOINT, false);

    if (isEasy) {
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_GENERATOR, 65, 60, 1).hazardous());
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 60, 90, 2));
        }
      });
      scenarioList.add(new HazardGrillScenario(4, 60f));

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_GENERATOR, 120, 60, 1).hazardous());
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 60, 42, 4));
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 60, 60, 6));
        }
      });


      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(LevelLibrary.addSinglePickup(0, 300f, HealthImp.ImpType.HP));
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_GENERATOR, 120, 60, 1).hazardous());
          addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 60, 60, 3));
        }
      });
      scenarioList.add(new HazardGrillScenario(0, 60f));


    } else if (isHard) {
      // Segment 6 uses grill 4 on both difficulties, 60f on Normal after its first scenario and
      // 50f on Hard as its first entry; both close the segment with (0, 60f).
      scenarioList.add(new HazardGrillScenario(4, 50f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          // bubbled is chained on this triple-eye wave; in level three it appears only on Hard
          // waves.
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 60, 90, 3).bubbled());
        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 60, 10, 8).positionOnlyOnce());
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 200, 90, 7));
        }
      });

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(LevelLibrary.addSinglePickup(0, 300f, HealthImp.ImpType.HP));
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 60, 30, 5));
          addWave(CircularSpawnWave.create(SpawnIt.Type.WOODPECKER, 120, 6, 10, 5, -130, 25, true, false));
        }
      });
      scenarioList.add(new HazardGrillScenario(0, 60f));

    }
    // Segment 7 is the FIREGOLEM_MINIBOSS segment, added on every difficulty; its wave uses 6 as
    // the second argument and 0 as the third.
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 7, StageSegment.Type.MINIBOSS, false);
    scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.FIREGOLEM_MINIBOSS)) {
      @Override
      public void initWaves() {
        addWave(SimpleWave.oldDelay(SpawnIt.Type.FIREGOLEM_MINIBOSS, 6, 0, 1).asMiniBoss());
      }
    });

    // Second health wave of level three, combined with the segment 8 checkpoint: level 3, health
    // number 2, segment 8.
    LevelLibrary.addHealthWaveWithCheckpoint(scenarioList, 3, 2, 8, StageSegment.Type.CHECKPOINT);

    if (isEasy) {
      scenarioList.add(new HazardGrillScenario(7, 180f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 200, 30, 3).positionOnlyOnce());

        }
      });

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(LevelLibrary.addSinglePickup(0, 300f, HealthImp.ImpType.HP));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.FIRE_BLOB, 60, 30, 4, 180, 90, 20, false));
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 120, 60, 4).positionOnlyOnce());

        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_GENERATOR, 120, 60, 1).hazardous());
          addWave(SimpleWave.oldDelay(SpawnIt.Type.PITCHFORK, 60, 60, 1).positionOnlyOnce());
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 120, 60, 1).positionOnlyOnce());
        }
      });
      scenarioList.add(new HazardGrillScenario(0, 60f));


    } else if (isHard) {

      // Hard's segment 8 adds five grills with wave scenarios between them: 7 at 120f, 7 at 60f, 0
      // at 60f, 7 at 120f and finally 0 at 60f.
      scenarioList.add(new HazardGrillScenario(7, 120f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 200, 30, 1));
          addWave(CircularSpawnWave.create(SpawnIt.Type.SMOL, 120, 10, 5, 6, 10, 40));
        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.LARGE_UNKRAUT, 60, 60, 1));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.DEMON_IMP, 200, 30, 4, 180, 90, 20, false));
        }
      });

      scenarioList.add(new HazardGrillScenario(7, 60f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(PlayerOrientedWave.create(SpawnIt.Type.DEMON_EYE, 60, 60, 4, 180, 90, 20, false));
        }
      });
      scenarioList.add(new HazardGrillScenario(0, 60f));

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(LevelLibrary.addSinglePickup(0, 300f, HealthImp.ImpType.STAR));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.TOUCAN, 60, 50, 7, 180, 180, 30, true));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 100, 10, 3, 90, 30, 20, true));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 240, 10, 3, -90, 30, 20, true));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.DEMON_IMP, 80, 30, 7, 0, 90, 30, true));

        }
      });
      scenarioList.add(new HazardGrillScenario(7, 120f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.BIRD, 140, 20, 5).positionOnlyOnce());
          addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 60, 10, 5).positionOnlyOnce());
          addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 200, 60, 2));
        }
      });

      scenarioList.add(new HazardGrillScenario(0, 60f));

    }

    LevelLibrary.addProperCheckpoint(scenarioList, 3, 9, StageSegment.Type.CHECKPOINT, false);

    if (isEasy) {
      // Normal's segment 9 switches the grill 6, 0, 8 with a 30f wait after the 0 and after the 8,
      // then closes with (0, 60f) before one last scenario.
      scenarioList.add(new HazardGrillScenario(6, false));

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.oldDelay(SpawnIt.Type.DEMON_EYE, 60, 30, 3));

        }
      });
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(PlayerOrientedWave.oldDelay(SpawnIt.Type.DEMON_IMP, 60, 30, 4, 180, 90, 20, false));
          addWave(SimpleWave.oldDelay(SpawnIt.Type.DEMON_EYE, 120, 60, 4));
        }
      });
      scenarioList.add(new HazardGrillScenario(0, false));
      scenarioList.add(new WaitScenario(30f));
      scenarioList.add(new HazardGrillScenario(8, false));
      scenarioList.add(new WaitScenario(30f));


      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(PlayerOrientedWave.create(SpawnIt.Type.PITCHFORK, 60, 60, 2, 0, 90, 30, true).distFromCenter(20));
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 90, 120, 3));
        }
      });

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(LevelLibrary.addSinglePickup(0, 360f, HealthImp.ImpType.STAR));
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 60, 135, 4));
          addWave(AlternatingWave.create(SpawnIt.Type.DEMON_IMP, SpawnIt.Type.DEMON_IMP, 120, 120, 6, 0.55f));
        }
      });
      scenarioList.add(new HazardGrillScenario(0, 60f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 20, 30, 3));
          addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 35, 30, 3));
        }
      });


    } else if (isHard) {
      // Hard's boolean-form grills in segment 9 run 6, 0, 8, 0, 6, 0, 8, 0: every grill after the
      // first is followed by a 10f wait, except the last 0, which gets a 40f wait before the final
      // scenario.
      scenarioList.add(new HazardGrillScenario(6, false));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 60, 20, 4));
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 120, 20, 1));
        }
      });
      scenarioList.add(new HazardGrillScenario(0, false));
      scenarioList.add(new WaitScenario(10f));
      scenarioList.add(new HazardGrillScenario(8, false));
      scenarioList.add(new WaitScenario(10f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 60, 20, 5));
        }
      });
      scenarioList.add(new HazardGrillScenario(0, false));
      scenarioList.add(new WaitScenario(10f));
      scenarioList.add(new HazardGrillScenario(6, false));
      scenarioList.add(new WaitScenario(10f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(CircularSpawnWave.create(SpawnIt.Type.FIRE_GENERATOR, 100, 10, 1, 4, 0, 20).setOffset(30).hazardous());
          // The two SPARKPLUG rings share every number except the second argument, 60 and 120, and
          // the offset, 92 and -88; the offsets differ by 92 - (-88) = 180.
          addWave(CircularSpawnWave.create(SpawnIt.Type.SPARKPLUG, 60, 10, 3, 24, 0, 70).setOffset(92));
          addWave(CircularSpawnWave.create(SpawnIt.Type.SPARKPLUG, 120, 10, 3, 24, 0, 70).setOffset(-88));
        }
      });
      scenarioList.add(new HazardGrillScenario(0, false));

      scenarioList.add(new WaitScenario(10f));
      scenarioList.add(new HazardGrillScenario(8, false));
      scenarioList.add(new WaitScenario(10f));

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(LevelLibrary.addSinglePickup(0, 300f, HealthImp.ImpType.HP));

          addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 60, 20, 4).bubbled());
        }
      });
      scenarioList.add(new HazardGrillScenario(0, false));

      scenarioList.add(new WaitScenario(40f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(CircularSpawnWave.create(SpawnIt.Type.FIRE_GENERATOR, 100, 10, 4, 4, 0, 20).hazardous());
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 120, 20, 1));
        }
      });
    }

    // Segment 10 holds no wave scenario; it contains only the grill set to 5 with true, which on
    // every difficulty is the last entry before the ReaperBoss sequence.
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 10, StageSegment.Type.CHECKPOINT, false);
    scenarioList.add(new HazardGrillScenario(5, true));

  }

    /**
     * Builds level four with Normal and Hard branches only; Insane gets just the BlounBot4 fight,
     * the CACTUS and BIG_CROC minibosses, the two health waves and the checkpoints. Many waves
     * here are placed outsideArena, and a hazardous SANDSTORM wave with 0, 0 and 1 opens several
     * blocks.
     */
    private static void addLevelFourScenarios(ScenarioList sl, GameProfile p) {
        LevelLibrary.initialStageScenarios(sl, p, Levels.i.LEVEL_4_WORM);

        Difficulty difficulty = p.difficulty;
        // the easier wave set is used on Normal difficulty
        final boolean easy = difficulty == Difficulty.Normal;
        final boolean hard = difficulty == Difficulty.Hard;

        if(easy){
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Normal opens with three scenarios, small worms, sharks, then both, every
                    // wave placed outsideArena.
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 60, 60, 2).outsideArena());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 60, 60, 3).outsideArena());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 60, 60, 2).outsideArena());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 80, 60, 3).outsideArena());
                }
            });
        }else if(hard){
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Hard's opening scenario holds only hazards, a SANDSTORM and two
                    // HAZARD_CROCODILE waves, all hazardous; the 180 wait that follows is added on
                    // Hard only.
                    this.addWave(SimpleWave.create(SpawnIt.Type.SANDSTORM, 0, 0, 1).hazardous());
                    this.addWave(SimpleWave.create(SpawnIt.Type.HAZARD_CROCODILE, 0, 60, 2).hazardous());
                }
            });
            sl.add(new WaitScenario(180));
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Four player-oriented waves at distFromCenter(50): sharks with fifth
                    // arguments 90 and -90 at 60 and 70, small worms with 0 and 180 at 140 and
                    // 150.
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.SHARK, 60, 60, 3, 90, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.SHARK, 70, 60, 3, -90, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 140, 60, 3, 0, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 150, 60, 3, 180, 90, 20, true).distFromCenter(50));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 60, 10, 3, 90, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 140, 10, 3, -90, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_BIG, 80, 10, 1, 90, 10, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_BIG, 160, 10, 1, -90, 10, 20, true).distFromCenter(50));
                }
            });
        }


        // BLOUNBOT 4 VS WORMS
        LevelLibrary.addProperCheckpoint(sl, 4, 1, StageSegment.Type.MINIBOSS, false);

        // BlounBot4 runs on every difficulty, with the MINIBOSS checkpoint 1 before it and
        // checkpoint 2 after its health wave.
        sl.add(new BlounScenario(new BlounBot4()));

        LevelLibrary.addOnlyHealthWave(sl, 4, 1);

        LevelLibrary.addProperCheckpoint(sl, 4, 2, StageSegment.Type.CHECKPOINT, false);

        // Segment 2: Normal has two scenarios, each ending in a single outsideArena WORM_BIG; Hard
        // has three mixing worms, squid pirates, crabs, sharks and electroflies.
        if(easy) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 30, 72, 5).outsideArena());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 90, 60, 1).outsideArena());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 30, 12, 5).outsideArena());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 90, 60, 1).outsideArena());
                }
            });
        }else if(hard) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 60, 90, 5).outsideArena());
                    this.addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 70, 90, 5));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 60, 30, 4).outsideArena());
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 120, 30, 4).outsideArena());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.ELECTROFLY, 60, 30, 4));
                    this.addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 120, 30, 4).outsideArena());
                }
            });
        }

        LevelLibrary.addProperCheckpoint(sl, 4, 3, StageSegment.Type.CHECKPOINT, false);

        if(easy) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Normal's segment 3 alternates crocodile hazard scenarios with shark and worm
                    // scenarios; the hazards are separate scenarios rather than waves inside the
                    // enemy scenarios.
                    this.addWave(SimpleWave.create(SpawnIt.Type.HAZARD_CROCODILE, 60, 60, 2).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 60, 60, 2).outsideArena());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 80, 72, 2).outsideArena());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.HAZARD_CROCODILE, 60, 60, 1).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 60, 60, 2).outsideArena());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 80, 72, 3).outsideArena());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 90, 72, 1).outsideArena());
                }
            });
        }else if(hard) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.HAZARD_CROCODILE, 60, 60, 2).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.BUGGER, 60, 60, 5));
                    this.addWave(SimpleWave.create(SpawnIt.Type.BIG_BUGGER, 200, 60, 1));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.HAZARD_CROCODILE, 60, 60, 1).hazardous());
                    this.addWave(SimpleWave.create(SpawnIt.Type.FROG, 60, 30, 5));
                    this.addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 150, 10, 6).positionOnlyOnce());
                }
            });
        }

        LevelLibrary.addProperCheckpoint(sl, 4, 4, StageSegment.Type.CHECKPOINT, false);

        // Normal's segment 4 holds an HP pickup and ends with two single-type scenarios at 80;
        // Hard opens the segment with mirrored sharks instead.
        if(easy) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.HAZARD_CROCODILE, 80, 60, 2).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 60, 60, 5).outsideArena());
                    // This shark wave matches the one above except for 360 as its second argument
                    // and the added hazardous.
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 360, 60, 5).outsideArena().hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 80, 60, 3));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 80, 60, 3).outsideArena());
                }
            });
        } else if(hard) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Two shark waves mirrored by the fifth argument, -45 and 45, at 60 and 110,
                    // both at distFromCenter(40); only the second is hazardous.
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.SHARK, 60, 10, 5, -45, 180, 0, false).distFromCenter(40));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.SHARK, 110, 10, 5, 45, 180, 0, false).distFromCenter(40).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.CLAMSHELL, 60, 10, 5, 5, 0, 40));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Two bomb fountain rings with the same numbers except the second argument, 60
                    // and 80, and an offset of 180 on the first only; the worm waves after them
                    // also use distFromCenter(40).
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 10, 2, 8, 0, 40).setOffset(180));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 80, 10, 2, 8, 0, 40));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 110, 10, 5, 0, 30,0, false).distFromCenter(40));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_BIG, 160, 10, 1, 180, 30,0, false).distFromCenter(40));
                }
            });
        }

        // CACTUS MINIBOSS 1
        LevelLibrary.addProperCheckpoint(sl, 4, 5, StageSegment.Type.MINIBOSS, false);

        // The CACTUS miniboss wave is placed outsideArena as well as marked asMiniBoss, as is
        // BIG_CROC later; no other miniboss wave in this class is placed outsideArena.
        sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.CACTUS)) {
            @Override
            public void initWaves() {
                this.addWave(SimpleWave.oldDelay(SpawnIt.Type.CACTUS, 60, 0, 1).outsideArena().asMiniBoss());
            }
        });

        // Second health wave combined with checkpoint 6; segment 6 then starts with the SANDSTORM
        // hazard on both difficulties.
        LevelLibrary.addHealthWaveWithCheckpoint(sl, 4, 2, 6, StageSegment.Type.CHECKPOINT);

        if(easy) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SANDSTORM, 0, 0, 1).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 60, 78, 6).outsideArena());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 60, 60, 3).outsideArena());
                }
            });
        } else if(hard) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SANDSTORM, 0, 0, 1).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 60, 10, 3).positionOnlyOnce());
                    this.addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 200, 10, 2).positionOnlyOnce());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 180, 10, 3));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 60, 10, 4).positionOnlyOnce());
                    this.addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 120, 10, 2));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 10, 4).positionOnlyOnce());
                    this.addWave(SimpleWave.create(SpawnIt.Type.MINE_COPTER, 180, 10, 4).positionOnlyOnce());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Hard's last scenario of segment 6 sets BUSHMEN with 400 as its second
                    // argument and 45 as its eighth, beside a capacitor ring at 60.
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN, 400, 30, 4, 4, 0, 20, 45));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.HAZARD_CAPACITOR, 60, 45, 4, 4, 0, 20));
                }
            });
        }

        // Segment 7 on Normal carries an HP pickup in its second scenario; Hard puts its HP pickup
        // at the end of its second scenario.
        LevelLibrary.addProperCheckpoint(sl, 4, 7, StageSegment.Type.CHECKPOINT,false);

        if(easy) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SANDSTORM, 0, 0, 1).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 60, 90, 4).outsideArena());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 60, 60, 8).outsideArena());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 80, 80, 3).outsideArena());
                }
            });
        } else if(hard) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Each worm type appears twice with identical numbers, once bubbled and once
                    // spiked, so the pair yields the same waves in two modified forms.
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 60, 80, 3).outsideArena().bubbled());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 60, 80, 3).outsideArena().spiked());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 120, 80, 1).outsideArena().bubbled());
                    this.addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 120, 80, 1).outsideArena().spiked());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.HAZARD_CROCODILE, 60, 10, 4).hazardous());
                    this.addWave(SimpleWave.create(SpawnIt.Type.UFO, 60, 20, 3).spiked());
                    this.addWave(SimpleWave.create(SpawnIt.Type.BOMBER_UFO, 180, 20, 3).bubbled());
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.BIRD, 60, 15, 3).positionOnlyOnce().bubbled());
                    this.addWave(SimpleWave.create(SpawnIt.Type.BIRD, 120, 15, 3).positionOnlyOnce().spiked());
                    this.addWave(SimpleWave.create(SpawnIt.Type.BIRD, 180, 15, 3).positionOnlyOnce().bubbled());
                }
            });
        }

        // BIG CROC MINIBOSS 2
        LevelLibrary.addProperCheckpoint(sl, 4, 8, StageSegment.Type.MINIBOSS, false);

        // BIG_CROC miniboss, outsideArena like CACTUS; segment 9 follows directly, with no health
        // wave between.
        sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.BIG_CROC)) {
            @Override
            public void initWaves() {
                this.addWave(SimpleWave.oldDelay(SpawnIt.Type.BIG_CROC, 60, 0, 1).outsideArena().asMiniBoss());
            }
        });

        LevelLibrary.addProperCheckpoint(sl, 4, 9, StageSegment.Type.CHECKPOINT, false);

        if(easy) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Normal's final block builds every wave with oldDelay, Hard's with create;
                    // both give the level's STAR pickup in their second scenario.
                    this.addWave(SimpleWave.oldDelay(SpawnIt.Type.SANDSTORM, 0, 0, 1).hazardous());
                    this.addWave(SimpleWave.oldDelay(SpawnIt.Type.HAZARD_CROCODILE, 60, 60, 3).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300,
                            HealthImp.ImpType.STAR));
                    this.addWave(SimpleWave.oldDelay(SpawnIt.Type.WORM_BIG, 90, 60, 3).outsideArena());
                    this.addWave(SimpleWave.oldDelay(SpawnIt.Type.WORM_SMALL, 60, 60, 5).outsideArena());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(SpawnIt.Type.SHARK, 60, 60, 3).outsideArena());
                }
            });
        }else if(hard) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(SpawnIt.Type.SANDSTORM, 0, 0, 1).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.FIRE_BLOB, 60, 20, 5,
                            16, 37, 30).setOffset(0));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Three DRILLHEAD rings with identical numbers except the second argument,
                    // stepping 60, 120, 180, and offsets -45, 45 and 180; the FUSE scenario after
                    // them repeats the pattern with offsets -90, 90 and 0.
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.DRILLHEAD, 60, 10, 3,
                            20, 0, 50).setOffset(-45));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.DRILLHEAD, 120, 10, 3,
                            20, 0, 50).setOffset(45));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.DRILLHEAD, 180, 10, 3,
                            20, 0, 50).setOffset(180));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.FUSE, 60, 10, 3,
                            20, 0, 50).setOffset(-90));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.FUSE, 120, 10, 3,
                            20, 0, 50).setOffset(90));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.FUSE, 180, 10, 3,
                            20, 0, 50).setOffset(0));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300,
                            HealthImp.ImpType.STAR));
                    // Hard's last scenario: a STAR pickup, then four rings of small worms, birds,
                    // woodpeckers and big worms with second arguments 60, 120, 200 and 500 and
                    // offsets -45, 45, 180 and 137.
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.WORM_SMALL, 60, 60, 4,
                            5, 0, 50).setOffset(-45));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.BIRD, 120, 10, 5,
                            20, 45, 10).setOffset(45));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.WOODPECKER, 200, 10, 3,
                            20, 0, 50).setOffset(180));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.WORM_BIG, 500, 30, 2,
                            5, 0, 50).setOffset(137));
                }
            });
        }
    }

	/**
	 * Builds the level five scenario list on the shared helpers in LevelLibrary. Entries are added in
	 * the order they are meant to run, so moving a call moves its place in the level.
	 */
    // Fills a scenario list with the waves and checkpoints of level five, varying the content
    // by difficulty; only Normal and Hard get waves between the checkpoints.
    private static void addLevelFiveScenarios(final ScenarioList list, final GameProfile profile) {
        // Opens LEVEL_5_SEWR before any block; the BlounBot5 fight, the SPLITTING_SMOG miniboss
        // and the SewerInterlude are added outside the chains, so they appear on every difficulty.
        LevelLibrary.initialStageScenarios(list, profile, Levels.i.LEVEL_5_SEWR);

        final boolean normal = profile.difficulty == Difficulty.Normal;
        final boolean hard = profile.difficulty == Difficulty.Hard;


        if (normal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Type here is SpawnIt.Type through the nested-type import, the same enum the
                    // other builders write as SpawnIt.Type; the float literals go to the same
                    // factories as the int ones elsewhere.
                    this.addWave(SimpleWave.create(Type.SMOL, 60f, 12f, 3));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.BUGGER, 60f, 12f, 3));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.BUGGER, 60f, 12f, 3));
                    this.addWave(SimpleWave.create(Type.SMOL, 70f, 12f, 3));
                }
            });
        } else if (hard) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Hard's first ring pair shares its numbers except the second argument, 60f
                    // and 120f, and the offset of 180 on the BUGGER ring.
                    this.addWave(CircularSpawnWave.create(Type.SMOL, 60f, 10, 5, 9, 10, 40));
                    this.addWave(CircularSpawnWave.create(Type.BUGGER, 120f, 10, 5, 9, 10, 40).setOffset(180));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Every HAZARD_SPIKES ring in this level passes 0 as the third argument and
                    // 50f as the last, with the fourth and fifth equal (6 and 6 here, then 7, 24,
                    // 5 and 3) except the segment 8 Hard ring with 12 and 24; each one is marked
                    // hazardous.
                    this.addWave(
                            CircularSpawnWave.oldDelay(Type.HAZARD_SPIKES, 60f, 0, 6, 6, 0, 50f)
                                    .hazardous());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(CircularSpawnWave.create(Type.BIG_BUGGER, 60f, 20f, 2, 9, 10, 40));
                    this.addWave(CircularSpawnWave.create(Type.BIGFLY, 120f, 20f, 4, 4, 10, 16).setOffset(45));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(CircularSpawnWave.create(Type.FROG, 60f, 10f, 6, 12, 10, 40).setOffset(0));
                    this.addWave(CircularSpawnWave.create(Type.BUGGER, 150f, 10f, 4, 9, 10, 40).setOffset(180));
                }
            });
        }

        // insert checkpoint
        LevelLibrary.addProperCheckpoint(list, 5, 1, StageSegment.Type.MINIBOSS, false);
        list.add(new BlounScenario(new BlounBot5()));


        LevelLibrary.addOnlyHealthWave(list, 5, 1);
        LevelLibrary.addProperCheckpoint(list, 5, 2, StageSegment.Type.CHECKPOINT, false);

        // Normal's segment 2 is one spike ring followed by three single-type scenarios, frogs,
        // smol and buggers, each built with oldDelay and ending in 12f and 8.
        if (normal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(
                            CircularSpawnWave.oldDelay(Type.HAZARD_SPIKES, 60f, 0, 7, 7, 0, 50f)
                                    .hazardous());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.FROG, 120f, 12f, 8));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.SMOL, 60f, 12f, 8));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.BUGGER, 60f, 12f, 8));
                }
            });

        } else if (hard) {
            // Hard mixes three types in its first scenario with rising second arguments 60f, 100f
            // and 150f, then a frog and pitchfork ring scenario, then smol with urchins.
            list.add(new WaveScenario() {

                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.FROG, 60f, 20f, 12));
                    this.addWave(SimpleWave.create(Type.UFO, 100f, 20f, 4));
                    this.addWave(SimpleWave.create(Type.SHARK, 150f, 10f, 8));
                }
            });

            list.add(new WaveScenario() {


                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.FROG, 60f, 20f, 5));
                    this.addWave(CircularSpawnWave.create(Type.PITCHFORK, 60f, 10f, 5, 6, 10, 30));
                }
            });

            list.add(new WaveScenario() {


                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.SMOL, 60f, 40, 6));
                    this.addWave(SimpleWave.create(Type.URCHIN, 60, 10, 8));
                }
            });
        }


        LevelLibrary.addProperCheckpoint(list, 5, 3, StageSegment.Type.CHECKPOINT, false);

        if (normal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The BUGGER wave starts at 0f, the only zero second argument among this
                    // segment's waves, and both waves of this scenario are placed outsideArena.
                    this.addWave(SimpleWave.oldDelay(Type.BUGGER, 0f, 12f, 3).outsideArena());
                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 60f, 60f, 1).outsideArena());
                }
            });


            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 60f, 60f, 2).outsideArena());
                }
            });

        } else if (hard) {
            // Hard's segment 3 spike ring uses create with 24 and 24 as its fourth and fifth
            // arguments, the largest of this level's spike rings.
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(
                            CircularSpawnWave.create(Type.HAZARD_SPIKES, 60f, 0, 24, 24, 0, 50f)
                                    .hazardous());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave
                            .create(Type.FIRE_BLOB, 60f, 20f, 4)
                            .positionOnlyOnce());
                }
            });

            list.add(new WaveScenario() {


                @Override
                public void initWaves() {
                    this.addWave(SimpleWave
                            .create(Type.ELECTROFLY, 60f, 10f, 2)
                            .positionOnlyOnce().bubbled());

                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.WOODPECKER, 60f, 30f, 7)
                            .positionOnlyOnce());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 60f, 60f, 2).outsideArena());
                }
            });
        }

        LevelLibrary.addProperCheckpoint(list, 5, 4, StageSegment.Type.MINIBOSS, false);
        // SPLITTING_SMOG miniboss with dialogue from the same type; checkpoint 5 is added right
        // after it, so no health wave sits between this fight and the next waves.
        list.add(new WaveScenario(SpawnIt.getDialogue(Type.SPLITTING_SMOG)) {
            @Override
            public void initWaves() {
                this.addWave(SimpleWave.oldDelay(Type.SPLITTING_SMOG, 60f, 0f, 1).asMiniBoss());
            }
        });



        LevelLibrary.addProperCheckpoint(list, 5, 5, StageSegment.Type.CHECKPOINT, false);

        // Normal's segment 5 has five scenarios, each starting with a BIGFLY oldDelay wave using
        // 30f and 60f; its fourth argument is 3 in the first scenario and 2 in the rest, and the
        // fourth scenario also carries an HP pickup.
        if (normal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.BIGFLY, 30f, 60f, 3));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.BIGFLY, 30f, 60f, 2));
                    this.addWave(SimpleWave.oldDelay(Type.BUGGER, 30f, 12f, 6).outsideArena());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.BIGFLY, 30f, 60f, 2));
                    this.addWave(SimpleWave.oldDelay(Type.FROG, 30f, 12f, 6).outsideArena());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.oldDelay(Type.BIGFLY, 30f, 60f, 2));
                    this.addWave(SimpleWave.oldDelay(Type.SMOL, 30f, 12f, 6));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.BIGFLY, 30f, 60f, 2));

                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 60f, 60f, 1).outsideArena());
                }
            });
        } else if (hard) {

            // Hard's segment 5 gives each of its three scenarios one hazardous generator, fire,
            // shield, then spike, listed ahead of that scenario's enemy waves.
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.FIRE_GENERATOR, 200f, 60f, 1).hazardous());
                    this.addWave(SimpleWave.create(Type.BIGFLY, 60f, 60f, 3));
                    this.addWave(SimpleWave.create(Type.BUGGER, 220f, 20f, 3));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.SHIELD_GENERATOR, 140f, 60f, 1).hazardous());

                    this.addWave(SimpleWave.create(Type.BUSHMEN, 60f, 60f, 5));
                    this.addWave(SimpleWave.create(Type.BIGFLY, 60f, 60f, 4).bubbled());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {

                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.create(Type.SPIKE_GENERATOR, 140f, 60f, 1).hazardous());

                    this.addWave(SimpleWave.create(Type.ELECTROFLY, 60f, 60f, 3));
                    this.addWave(SimpleWave.create(Type.BIGFLY, 60f, 60f, 4));
                }
            });
        }

        LevelLibrary.addProperCheckpoint(list, 5, 6, StageSegment.Type.CHECKPOINT, false);

        // Normal's segment 6 has five scenarios, one of them a hazardous spike ring with 10 as its
        // sixth argument; Hard's three scenarios mix big buggers with saws, imps, a triple eye,
        // smol and seagulls.
        if (normal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.SMOL, 60f, 12f, 5));
                    this.addWave(SimpleWave.oldDelay(Type.BIGFLY, 30f, 60f, 1));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(CircularSpawnWave.oldDelay(Type.FROG, 60f, 30f, 5, 6, 37, 45));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(
                            CircularSpawnWave.oldDelay(Type.HAZARD_SPIKES, 60f, 0, 5, 5, 10, 50f)
                                    .hazardous());
                }
            });


            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // A FROG ring with -37 as the sixth argument and false, true as its booleans,
                    // paired in the same scenario with a single BIG_BUGGER at 55.
                    this.addWave(CircularSpawnWave.oldDelay(Type.FROG, 60f, 30f, 1, 6, -37, 45, false, true));
                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 55, 60, 1));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.BUGGER, 30f, 36f, 5));
                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 55, 60, 1));


                }
            });

        } else if (hard) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.BIG_BUGGER, 200f, 60f, 1));
                    this.addWave(SimpleWave.oldDelay(Type.SAWBLADE, 30f, 20, 16).positionOnlyOnce());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.BIG_BUGGER, 60f, 60f, 1));
                    this.addWave(SimpleWave.create(Type.DEMON_IMP, 50f, 20f, 3).positionOnlyOnce());
                    this.addWave(SimpleWave.create(Type.DEMON_IMP, 100f, 20f, 3).positionOnlyOnce());
                    this.addWave(SimpleWave.create(Type.DEMON_IMP, 150f, 20f, 3).positionOnlyOnce());
                    this.addWave(SimpleWave.create(Type.TRIPLE_DEMON_EYE, 200f, 20f, 1).positionOnlyOnce());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.SMOL, 60f, 60f, 5));
                    this.addWave(SimpleWave.create(Type.SEAGULL, 90f, 60f, 5));
                }
            });
        }


        // The second health wave comes with checkpoint 7 typed MINIBOSS, and that segment holds
        // the SewerInterlude rather than a miniboss wave; segment 8 starts after it on every
        // difficulty.
        LevelLibrary.addHealthWaveWithCheckpoint(list, 5, 2, 7, StageSegment.Type.MINIBOSS);
        list.add(new SewerInterlude());

        LevelLibrary.addProperCheckpoint(list, 5, 8, StageSegment.Type.CHECKPOINT, false);

        // Normal's segment 8 is two scenarios of frogs with big buggers and with smol; Hard opens
        // with a hazardous spike ring and ends with an HP pickup beside a DIODE ring.
        if (normal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 60f, 90f, 2).outsideArena());
                    this.addWave(SimpleWave.oldDelay(Type.FROG, 60f, 36f, 10));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.SMOL, 60f, 36f, 5));
                    this.addWave(SimpleWave.oldDelay(Type.FROG, 60f, 36f, 4));
                }
            });


        } else if (hard) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(
                            CircularSpawnWave.create(Type.HAZARD_SPIKES, 60f, 0, 12, 24, 0, 50f)
                                    .hazardous());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(CircularSpawnWave.create(Type.LARGE_UNKRAUT, 60f,
                            60, 3, 9, 0, 40).setOffset(180));
                    this.addWave(SimpleWave.create(Type.BIG_BUGGER, 200f, 60f, 1));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.CRABBY, 60f, 60f, 4));
                    this.addWave(SimpleWave.create(Type.BUGGER, 90f, 60f, 4));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(CircularSpawnWave.create(Type.DIODE, 60f,
                            60, 4, 9, 0, 40).setOffset(180));
                    this.addWave(SimpleWave.create(Type.BUGGER, 90f, 60f, 4));
                }
            });
        }


        LevelLibrary.addProperCheckpoint(list, 5, 9, StageSegment.Type.CHECKPOINT, false);
        if (normal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(
                            CircularSpawnWave.create(Type.HAZARD_SPIKES, 60f, 0, 3, 3, 20, 50f)
                                    .hazardous());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.SMOL, 60f, 36f, 7));
                    this.addWave(SimpleWave.create(Type.BIG_BUGGER, 60f, 60f, 1).outsideArena());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.BIG_BUGGER, 60f, 60f, 3));
                    this.addWave(LevelLibrary.addSinglePickup(1, 400, HealthImp.ImpType.STAR).hazardous());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // A single player-oriented BUGGER wave closes Normal's last segment: second
                    // argument 20, fourth 12 and sixth 250.
                    this.addWave(PlayerOrientedWave.create(Type.BUGGER, 20, 20f, 12, 0, 250, 20, false));
                }
            });
        } else if (hard) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.BOMB_FOUNTAIN, 60f, 60, 4));
                    this.addWave(CircularSpawnWave.create(Type.BIGFLY, 90f, 60, 6, 6, 90, 25));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.BOMB_FOUNTAIN, 60f, 60, 2));
                    this.addWave(CircularSpawnWave.create(Type.SQUID_PIRATE, 80f, 60f, 4, 9, 0, 50).setOffset(90));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
                    // The four rings form two BUGGER and MINE_COPTER pairs: offset -137 at 60f and
                    // 100f, then 137 at 360f and 400f, so each pair is 40 apart and the second
                    // pair starts 360 - 60 = 300 after the first.
                    this.addWave(CircularSpawnWave.create(Type.BUGGER, 60f, 90, 4, 20, 0, 45).setOffset(-137));
                    this.addWave(CircularSpawnWave.create(Type.MINE_COPTER, 100f,
                            90f, 4, 9, 0, 25).setOffset(-137));
                    this.addWave(CircularSpawnWave.create(Type.BUGGER, 360f, 90, 4, 20, 0, 45).setOffset(137));
                    this.addWave(CircularSpawnWave.create(Type.MINE_COPTER, 400f,
                            90f, 4, 9, 0, 25).setOffset(137));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The final Hard scenario: a SPARKPLUG ring with 15 and 15 as fourth and fifth
                    // arguments, then one BIG_BUGGER ring at 280f with offset 90.
                    this.addWave(CircularSpawnWave.create(Type.SPARKPLUG, 60f, 20f, 15, 15, 0, 50f));
                    this.addWave(CircularSpawnWave.create(Type.BIG_BUGGER, 280f, 60f, 1, 9, 0, 50)
                            .setOffset(90));
                }
            });
        }
    }

	/**
	 * Level scripts built by appending scenarios to a ScenarioList in the order they are added here.
	 * Checkpoint calls split each level into numbered segments.
	 */
    // Level 6: scripted stages, with separate wave sets for normal and hard difficulty
    private static void addLevelSixScenarios(ScenarioList list, GameProfile gameProfile) {
        // levelIndex holds 6 once and is passed to every checkpoint and health call in this
        // method, so those calls cannot disagree on the level number.
        int levelIndex = 6;
        LevelLibrary.initialStageScenarios(list, gameProfile, Levels.i.LEVEL_6_WATR);

        Difficulty difficulty = gameProfile.difficulty;
        boolean isNormal = difficulty == Difficulty.Normal;
        boolean isHard = difficulty == Difficulty.Hard;

        // Uses two separate ifs per segment instead of if/else-if; isNormal and isHard test the
        // same field against different constants, so at most one of the two blocks runs, and
        // Insane or any other difficulty gets neither.
        if (isNormal) {
            // Both difficulties open with WaterScenario(420, 20, 25, 3); most blocks of this level
            // begin with a WaterScenario, and Hard inserts extra ones between its wave scenarios.
            list.add(new WaterScenario(420, 20, 25, 3));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The beach ball wave is marked neverDespawn; Normal builds one with oldDelay,
                    // Hard builds two with create.
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BEACHBALL, 80, 0, 1).neverDespawn());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.EEL, 60, 30, 3));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.PUFFERFISH, 60, 30, 3));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.EEL, 90, 30, 3));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.PUFFERFISH, 60, 30, 3));
                }
            });
        }

        if (isHard) {
            list.add(new WaterScenario(420, 20, 25, 3));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BEACHBALL, 80, 0, 2).neverDespawn());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.EEL, 60, 30, 9));
                    addWave(SimpleWave.create(SpawnIt.Type.BIGEEL, 70, 30, 1));
                }
            });

            // Hard's opening block changes the water three times, to (420, 50, 10, 1), (420, -10,
            // 10, 1) and back to the opening (420, 20, 25, 3), with a wave scenario after each
            // change.
            list.add(new WaterScenario(420, 50, 10, 1));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.PUFFERFISH, 60, 30, 5));
                    addWave(SimpleWave.create(SpawnIt.Type.URCHIN, 60, 30, 5));
                }
            });

            list.add(new WaterScenario(420, -10, 10, 1));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SEAGULL, 60, 90, 6, 20, 0, 40).setOffset(-90));
                    addWave(SimpleWave.create(SpawnIt.Type.CLAMSHELL, 120, 30, 4));
                }
            });

            list.add(new WaterScenario(420, 20, 25, 3));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 60, 30, 4));
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 120, 30, 4));
                }
            });
        }

        LevelLibrary.addProperCheckpoint(list, levelIndex, 1, StageSegment.Type.MINIBOSS, false);

        // Miniboss stage
        list.add(new BlounScenario(new BlounBot6()));
        // The BlounBot6 fight above and this first health wave run on every difficulty, using
        // levelIndex like the checkpoints around them.
        LevelLibrary.addOnlyHealthWave(list, levelIndex, 1);

        LevelLibrary.addProperCheckpoint(list, levelIndex, 2, StageSegment.Type.CHECKPOINT, false);

        if (isNormal) {
            list.add(new WaterScenario(360, 0, 20, 3));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // setClockwiseChance(0.5f) takes a float where setClockwise takes a fixed true
                    // or false; Hard passes the same 0.5f on both of its crab waves in this
                    // segment.
                    addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 80, 60, 3).setClockwiseChance(0.5f));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SEAGULL, 80, 60, 6));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 60, 60, 2));
                    addWave(SimpleWave.create(SpawnIt.Type.SEAGULL, 80, 20, 4));
                }
            });

            // A mid-block water change to (120, -5, 25, 2) on Normal, after the crab and seagull
            // scenarios and before the HP pickup scenario.
            list.add(new WaterScenario(120, -5, 25, 2));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    addWave(SimpleWave.create(SpawnIt.Type.EEL, 60, 30, 4));
                    addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 70, 30, 1).outsideArena());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.PUFFERFISH, 60, 30, 4));
                    addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 70, 30, 1).outsideArena());
                }
            });
        }

        if (isHard) {
            list.add(new WaterScenario(360, 0, 20, 3));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 60, 60, 3).setClockwiseChance(0.5f));
                    addWave(SimpleWave.create(SpawnIt.Type.SMOL, 160, 30, 3));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    addWave(SimpleWave.create(SpawnIt.Type.PUFFERFISH, 60, 60, 4));
                    addWave(SimpleWave.create(SpawnIt.Type.MINE_COPTER, 160, 30, 4));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BIGEEL, 60, 60, 2));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.FIRE_GENERATOR, 90, 60, 1, 3, 0, 30, 180).hazardous());
                    addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 160, 60, 3).setClockwiseChance(0.5f));
                }
            });
        }

        LevelLibrary.addProperCheckpoint(list, levelIndex, 3, StageSegment.Type.CHECKPOINT, false);

        if (isNormal) {
            list.add(new WaterScenario(600, 40, 16, 1));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.CLAMSHELL, 60, 60, 3));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.URCHIN, 60, 15, 3).positionOnlyOnce());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.URCHIN, 30, 60, 3));
                    addWave(SimpleWave.create(SpawnIt.Type.CLAMSHELL, 60, 60, 3));
                }
            });

            // Normal's segment 3 changes the water to (60, -20, 0, 8) before its last scenario;
            // Hard keeps the (600, 40, 16, 1) water through its whole block.
            list.add(new WaterScenario(60, -20, 0, 8));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SEAGULL, 60, 60, 6));
                    addWave(SimpleWave.create(SpawnIt.Type.CLAMSHELL, 90, 60, 3));
                }
            });
        }

        if (isHard) {
            list.add(new WaterScenario(600, 40, 16, 1));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.DRILLHEAD, 60, 60, 3));
                    addWave(SimpleWave.create(SpawnIt.Type.CLAMSHELL, 90, 60, 6));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.UFO, 60, 60, 4).bubbled());
                    addWave(SimpleWave.create(SpawnIt.Type.BOMBER_UFO, 90, 60, 3).bubbled());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SEAGULL, 60, 60, 4).bubbled());
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 90, 10, 4).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BIG_TOUCAN, 180, 54, 2).positionOnlyOnce());
                }
            });
        }

        LevelLibrary.addProperCheckpoint(list, levelIndex, 4, StageSegment.Type.MINIBOSS, false);
        // OYSTER miniboss with 0 and 0 as its second and third arguments; checkpoint 5 follows
        // with no health wave or wait between.
        list.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.OYSTER)) {
            @Override
            public void initWaves() {
                addWave(SimpleWave.oldDelay(SpawnIt.Type.OYSTER, 0, 0, 1).asMiniBoss());
            }
        });
        LevelLibrary.addProperCheckpoint(list, levelIndex, 5, StageSegment.Type.CHECKPOINT, false);

        if (isNormal) {
            list.add(new WaterScenario(120, 20, 20, 2));
            // SeaMinesScenario gets 1 on Normal and 2 on Hard, the only difference among the first
            // three entries of segment 5; each is followed by a 240 wait.
            list.add(new SeaMinesScenario(1));
            list.add(new WaitScenario(240));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.TOKEN));
                    addWave(SimpleWave.create(SpawnIt.Type.URCHIN, 90, 60, 12));
                }
            });
        }

        if (isHard) {
            list.add(new WaterScenario(120, 20, 20, 2));
            list.add(new SeaMinesScenario(2));
            list.add(new WaitScenario(240));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.URCHIN, 60, 60, 12));
                    addWave(SimpleWave.create(SpawnIt.Type.ELECTROFLY, 90, 120, 3));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.TOKEN));
                    addWave(SimpleWave.create(SpawnIt.Type.URCHIN, 60, 15, 5).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BIGEEL, 100, 60, 1));
                }
            });
        }

        LevelLibrary.addProperCheckpoint(list, levelIndex, 6, StageSegment.Type.MINIBOSS, false);

        // Segment 6 runs on every difficulty: a water change to (60, 120, 0, 2), the JAWS miniboss
        // with dialogue for the same type, then FisherNetScenario, all before the second health
        // wave.
        list.add(new WaterScenario(60, 120, 0, 2));
        list.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.JAWS)) {
            @Override
            public void initWaves() {
                addWave(SimpleWave.oldDelay(SpawnIt.Type.JAWS, 90, 60, 1).asMiniBoss());
            }
        });

        list.add(new FisherNetScenario());

        // Second health wave combined with checkpoint 7, again numbered through levelIndex.
        LevelLibrary.addHealthWaveWithCheckpoint(list, levelIndex, 2, 7, StageSegment.Type.CHECKPOINT);

        if (isNormal) {
            list.add(new WaterScenario(420, 15, 30, 3));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 60, 30, 2));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BIGEEL, 120, 60, 1));
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 240, 30, 1));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BIGEEL, 240, 30, 1));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.EEL, 90, 30, 10));
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 180, 30, 1));
                }
            });
        }

        if (isHard) {
            // Hard's segment 7 alternates three water changes with three wave scenarios: (120,
            // -30, 10, 7), (120, 30, 10, 2) and (120, -20, 10, 20).
            list.add(new WaterScenario(120, -30, 10, 7));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.HAZARD_CAPACITOR, 60, 44, 3, 4, 0, 30).setOffset(180).bubbled());
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 150, 30, 4));
                }
            });

            list.add(new WaterScenario(120, 30, 10, 2));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BIGEEL, 120, 60, 1));
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 240, 30, 1));
                }
            });

            list.add(new WaterScenario(120, -20, 10, 20));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.PUFFERFISH, 60, 10, 5));
                    addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 120, 30, 3));
                }
            });
        }

        LevelLibrary.addProperCheckpoint(list, levelIndex, 8, StageSegment.Type.CHECKPOINT, false);

        if (isNormal) {
            list.add(new WaterScenario(540, 0, 30, 2));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.CLAMSHELL, 60, 60, 6));
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 180, 30, 2));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    addWave(SimpleWave.create(SpawnIt.Type.PUFFERFISH, 60, 60, 10));
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 180, 30, 1));
                    addWave(SimpleWave.create(SpawnIt.Type.BIGEEL, 240, 30, 1));
                }
            });
        }

        if (isHard) {
            // Hard sets the water to (540, -30, 0, 1), waits 62, then sets (360, 10, 20, 12)
            // before any wave of segment 8.
            list.add(new WaterScenario(540, -30, 0, 1));
            list.add(new WaitScenario(62));
            list.add(new WaterScenario(360, 10, 20, 12));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The FUSE ring's second argument is 0 and its eighth 20; the SQUID_PIRATE
                    // ring in the same scenario starts at 180 with 180 as its eighth argument.
                    addWave(CircularSpawnWave.create(SpawnIt.Type.FUSE, 0, 30, 8, 18, 0, 60, 20));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SQUID_PIRATE, 180, 30, 3, 9, 0, 40, 180));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW, 60, 10, 5).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 180, 60, 2).bubbled());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SHIELD_GENERATOR, 60, 60, 1, 4, 0, 40, 90));
                    addWave(SimpleWave.create(SpawnIt.Type.EEL, 60, 30, 3).bubbled());
                    addWave(SimpleWave.create(SpawnIt.Type.EEL, 240, 30, 3).bubbled());
                }
            });
        }

        LevelLibrary.addProperCheckpoint(list, levelIndex, 9, StageSegment.Type.CHECKPOINT, false);

        if (isNormal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 60, 45, 8));
                    addWave(SimpleWave.create(SpawnIt.Type.CLAMSHELL, 60, 30, 2));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
                    addWave(SimpleWave.create(SpawnIt.Type.PUFFERFISH, 120, 60, 4));
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 180, 30, 6));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 60, 60, 4));
                    addWave(SimpleWave.create(SpawnIt.Type.PUFFERFISH, 120, 60, 2));
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 180, 30, 2));
                }
            });
        }

        // Only Hard changes the water in segment 9; Normal's block is wave scenarios alone.
        if (isHard) {
            list.add(new WaterScenario(120, 0, 10, 2));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 60, 60, 6));
                    addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 80, 60, 1));
                    addWave(SimpleWave.create(SpawnIt.Type.PUFFERFISH, 120, 60, 4));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
                    addWave(SimpleWave.create(SpawnIt.Type.FROG, 60, 30, 6));
                    addWave(SimpleWave.create(SpawnIt.Type.EEL, 90, 20, 4));
                    addWave(SimpleWave.create(SpawnIt.Type.BIGEEL, 200, 60, 1));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.FUSE, 60, 30, 12, 18, 0, 40, 200));
                    addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 90, 60, 5));
                    addWave(SimpleWave.create(SpawnIt.Type.PUFFERFISH, 500, 60, 1));
                }
            });
        }

        // This water change is outside every branch, so on all difficulties, including those with
        // no waves in segment 9, the last entry of the level is WaterScenario(120, -20, 10, 2).
        list.add(new WaterScenario(120, -20, 10, 2));
    }

    /**
     * Builds level seven with Normal and Hard branches; Insane gets the BlounBot7 fight, the
     * TRIOLADE and SIMON minibosses with their waits, the two health waves and the checkpoints.
     * DiscoWave objects are added directly to the list in several blocks, next to the WaveScenario
     * subclasses.
     */
    private static void addLevelSevenScenarios(ScenarioList scenarios, GameProfile profile) {
        LevelLibrary.initialStageScenarios(scenarios, profile, Levels.i.LEVEL_7_ELEC);

        Difficulty difficulty = profile.difficulty;
        // Both flags are declared in one statement; they compare the same field against different
        // constants, so at most one is true.
        boolean normal = (difficulty == Difficulty.Normal), hard = (difficulty == Difficulty.Hard);

        if (normal) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Normal opens with a FUSE ring, an ELECTROFLY scenario, then a second FUSE
                    // ring built with oldDelay and a sixth argument of 45 against 0 in the first.
                    addWave(CircularSpawnWave.create(SpawnIt.Type.FUSE, 50, 60,
                            4, 4, 0, 50));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //Eletroflies
                    addWave(SimpleWave.create(SpawnIt.Type.ELECTROFLY, 60, 30, 2));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.FUSE, 50, 30,
                            4, 4, 45, 50));

                    //Electroflies
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.ELECTROFLY, 70, 60, 4));
                }
            });
        } else if (hard) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Hard's first scenario pairs a hazardous capacitor ring with an ELECTROFLY
                    // wave whose second argument, 30, is below the ring's 60.
                    addWave(CircularSpawnWave.create(SpawnIt.Type.HAZARD_CAPACITOR, 60, 70,
                            3, 3, 0, 35).hazardous());
                    //EXTRA ELECTROFLIES
                    addWave(SimpleWave.create(SpawnIt.Type.ELECTROFLY, 30, 60, 2));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //Swarm o Electroflies
                    addWave(SimpleWave.create(SpawnIt.Type.ELECTROFLY, 60, 60, 2));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Sparkplug and fuse waves with identical player-oriented numbers except the
                    // second argument, 60 and 70, both at distFromCenter(50).
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.SPARKPLUG, 60, 60,
                            7, 0, 300, 10, false).distFromCenter(50));
                    //Double Fuse
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.FUSE, 70, 60,
                            7, 0, 300, 10, false).distFromCenter(50));
                }
            });

            // DiscoWave is added straight to the scenario list, not inside a WaveScenario's
            // initWaves; it appears only on Hard in segment 1, and on both difficulties in
            // segments 4 and 7.
            scenarios.add(new DiscoWave());

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.HAZARD_BOUNCYBALL, 60, 30, 1).hazardous());
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.DIODE, 60,
                            60, 5, 0, 300, 10, false).distFromCenter(50));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPARKPLUG, 60, 60, 1));
                    addWave(SimpleWave.create(SpawnIt.Type.FUSE, 70, 60, 1));
                    addWave(SimpleWave.create(SpawnIt.Type.ELECTROFLY, 80, 60, 1));
                    addWave(SimpleWave.create(SpawnIt.Type.DIODE, 90, 60, 1));
                }
            });
        }
        // The BlounBot7 segment is checkpoint 2 typed MINIBOSS, and the checkpoint after its
        // health wave is 3; level seven's checkpoint numbers run from 2 to 9.
        LevelLibrary.addProperCheckpoint(scenarios, 7, 2, StageSegment.Type.MINIBOSS, false);

        scenarios.add(new BlounScenario(new BlounBot7()));

        LevelLibrary.addOnlyHealthWave(scenarios, 7, 1);
        LevelLibrary.addProperCheckpoint(scenarios, 7, 3, StageSegment.Type.CHECKPOINT, false);

        if (normal) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SPARKPLUG, 30, 20,
                            3, 6, 0, 35));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.HAZARD_CAPACITOR, 30, 55,
                            3, 3, 0, 35));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.HAZARD_CAPACITOR, 60, 45,
                            2, 3, 37, 35));

                    //Sparkplugs
                    addWave(SimpleWave.create(SpawnIt.Type.SPARKPLUG, 30, 20, 5)
                            .outsideArena());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.HAZARD_CAPACITOR, 90, 55,
                            2, 2, 420, 35));

                    //Electroflies
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.ELECTROFLY, 60, 30, 4));
                }
            });
        } else if (hard) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Hard has a single scenario in segment 3: a DIODE ring with 420 as its sixth
                    // argument, plus a PITCHFORK wave.
                    addWave(CircularSpawnWave.create(SpawnIt.Type.DIODE, 60, 55,
                            4, 6, 420, 50));
                    //Spears
                    addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 60, 60, 4));
                }
            });
        }

        LevelLibrary.addProperCheckpoint(scenarios, 7, 4, StageSegment.Type.CHECKPOINT, false);

        if (normal) {
            // Normal's segment 4 opens with a DiscoWave, then three scenarios, the second of which
            // carries the HP pickup and a capacitor ring.
            scenarios.add(new DiscoWave());

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.SPARKPLUG, 70, 60, 10)
                            .outsideArena());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //Health, heck Yes!
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));

                    //Lots of circular bombs
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.HAZARD_CAPACITOR, 30, 55,
                            3, 3, 37, 35));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.FUSE, 70, 20, 6));
                }
            });
        } else if (hard) {
            scenarios.add(new DiscoWave());

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //Fire-fires
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.FIRE_BLOB, 60, 20, 2,
                            0, 180, 30, false).distFromCenter(50));
                    //MOAR Fire-fires
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.FIRE_BLOB, 90, 20, 2,
                            90, 180, 30, false).distFromCenter(50));
                    //EVEN More Fire-fires
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.FIRE_BLOB, 120, 20, 2,
                            -90, 180, 30, false).distFromCenter(50));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //Health, heck Yes!
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));

                    //Fly-space
                    addWave(SimpleWave.create(SpawnIt.Type.UFO, 60, 60, 2));

                    //Bomb the ground!
                    addWave(SimpleWave.create(SpawnIt.Type.BOMBER_UFO, 90, 60, 2));
                }
            });


            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //Use the Bushmen, thanks
                    addWave(SimpleWave.create(SpawnIt.Type.BUSHMEN, 60, 60, 7));
                }
            });
        }

        LevelLibrary.addProperCheckpoint(scenarios, 7, 5, StageSegment.Type.MINIBOSS, false);

        // TRIOLADE miniboss with dialogue from the same type; a 30 wait follows it before
        // checkpoint 6, matching the wait after SIMON later.
        scenarios.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.TRIOLADE)) {
            @Override
            public void initWaves() {
                //Triolade
                addWave(SimpleWave.oldDelay(SpawnIt.Type.TRIOLADE, 30, 0, 1)
                        .asMiniBoss());
            }
        });
        scenarios.add(new WaitScenario(30));
        LevelLibrary.addProperCheckpoint(scenarios, 7, 6, StageSegment.Type.CHECKPOINT, false);

        // In segment 6 Normal builds with oldDelay and Hard with create; both put an HP pickup in
        // their second scenario and place their single DIODE waves outsideArena.
        if (normal) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.DIODE, 60, 90,
                            3, 4, 3, 50));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.DIODE, 90, 90, 2)
                            .outsideArena());
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.FUSE, 60, 30,
                            10, 30, 60, 50));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.DIODE, 90, 90, 3)
                            .outsideArena());
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.SPARKPLUG, 60, 30,
                            10, 30, 180, 50));
                }
            });
        } else if (hard) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.DIODE, 60, 30,
                            4, 6, 180, 50));
                    // Three SAWBLADE waves with second arguments 90, 160 and 240, all
                    // positionOnlyOnce with the same 15 and 3.
                    addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 90, 15,
                            3).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 160, 15,
                            3).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 240, 15,
                            3).positionOnlyOnce());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    addWave(SimpleWave.create(SpawnIt.Type.DIODE, 90, 90, 3)
                            .outsideArena());

                    addWave(CircularSpawnWave.create(SpawnIt.Type.SPARKPLUG, 60, 30,
                            10, 30, 180, 50));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //Double bird friends
                    addWave(SimpleWave.create(SpawnIt.Type.DIODE, 60, 90, 2)
                            .outsideArena());
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 90, 15,
                            3).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SEAGULL, 180, 15,
                            3));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //Winged friends
                    addWave(SimpleWave.create(SpawnIt.Type.DIODE, 60, 90, 2)
                            .outsideArena());
                    addWave(SimpleWave.create(SpawnIt.Type.DEMON_IMP, 90, 15,
                            3).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 180, 15,
                            1));
                }
            });
        }

        LevelLibrary.addProperCheckpoint(scenarios, 7, 7, StageSegment.Type.CHECKPOINT, false);

        if (normal) {
            // Normal's segment 7 starts with a DiscoWave and ends with one scenario of a DIODE
            // ring and a capacitor ring; Hard puts its DiscoWave between scenarios instead of
            // first.
            scenarios.add(new DiscoWave());

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.DIODE, 60, 90,
                            4, 4, 37, 50));
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.HAZARD_CAPACITOR, 30, 55,
                            3, 3, 0, 35));
                }
            });
        } else if (hard) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 90,
                            4, 6, 37, 50));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.HAZARD_CAPACITOR, 30, 55,
                            3, 3, 0, 35).setOffset(30));
                }
            });

            scenarios.add(new DiscoWave());

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //ALL ROADS LEAD TO BOMB FOUNTAIN
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 90,
                            2, 6, 37, 50).setOffset(180));
                    // Two DRILLHEAD rings with offsets 50 and 250 at 60 and 180, then in the next
                    // scenario a third at 130 with 20 in place of 10 as its third argument.
                    addWave(CircularSpawnWave.create(SpawnIt.Type.DRILLHEAD, 60, 10,
                            3, 12, 37, 50).setOffset(50));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.DRILLHEAD, 180, 10,
                            3, 12, 37, 50).setOffset(250));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.DRILLHEAD, 60, 20,
                            3, 12, 37, 50).setOffset(130));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SQUID_PIRATE, 180, 10,
                            4, 5, 37, 50).setOffset(250));
                }
            });

        }

        // The second health wave is added on its own before checkpoint 8, so it closes segment 7
        // instead of coming through addHealthWaveWithCheckpoint as in levels two to six and eight.
        LevelLibrary.addOnlyHealthWave(scenarios, 7, 2);
        LevelLibrary.addProperCheckpoint(scenarios, 7, 8, StageSegment.Type.MINIBOSS, false);

        // SIMON miniboss with dialogue from the same type; the 30 wait and checkpoint 9 follow on
        // every difficulty.
        scenarios.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.SIMON)) {
            @Override
            public void initWaves() {
                //Simon
                addWave(SimpleWave.oldDelay(SpawnIt.Type.SIMON, 30, 0, 1).asMiniBoss());
            }
        });
        scenarios.add(new WaitScenario(30));
        LevelLibrary.addProperCheckpoint(scenarios, 7, 9, StageSegment.Type.CHECKPOINT, false);

        // Normal's last segment opens with a hazardous bouncy ball; Hard opens with big and small
        // flies and has no hazardous wave in this segment.
        if (normal) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.HAZARD_BOUNCYBALL,
                            60, 30, 1).hazardous());
                    //Lots o' Flies!
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.ELECTROFLY, 90, 20, 5));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.DIODE, 90, 120, 3).outsideArena());
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.SPARKPLUG, 30, 60, 6)
                            .outsideArena());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.FUSE, 60, 30, 7));
                    //Electroflies
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.ELECTROFLY, 70, 40, 5));
                }
            });
        } else if (hard) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    //Big Eletroflies
                    addWave(SimpleWave.create(SpawnIt.Type.BIGFLY, 60, 60,
                            4));

                    //Electroflies
                    addWave(SimpleWave.create(SpawnIt.Type.ELECTROFLY, 70, 60, 3));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
                    // A FUSE ring with 30 and 30 as fourth and fifth arguments and 180 as sixth;
                    // the final SPARKPLUG ring uses 12 and 30 with offset 60.
                    addWave(CircularSpawnWave.create(SpawnIt.Type.FUSE, 60, 20,
                            30, 30, 180, 50));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SPARKPLUG, 60, 10,
                            12, 30, 180, 50).setOffset(60));
                }
            });
        }
    }

	// Builds the scenario lists for levels eight and nine, choosing wave variants by difficulty.
		private static void addLevelEightScenarios(ScenarioList sl, GameProfile gp) {
		// Opens LEVEL_8_SLIM; Normal and Hard branches fill each segment, and the BlounBot8,
		// SMOGMOG and SEVERANCE fights are added on every difficulty.
		LevelLibrary.initialStageScenarios(sl, gp, Levels.i.LEVEL_8_SLIM);

		final boolean IS_NORMAL = gp.difficulty == Difficulty.Normal;
		final boolean IS_HARD = gp.difficulty == Difficulty.Hard;
		final Difficulty TOO_HARD = Difficulty.Normal;

		//region ONLY AVAILABLE IN NORMAL AND HARD MODE
		if(IS_NORMAL)
		{
			// Normal opens with UFO, BOMB_FOUNTAIN, then both, each wave with 60 and 10f as its
			// second and third arguments.
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.UFO, 60, 10f, 3));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 10f, 3));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.UFO, 60, 10f, 3));
							addWave(SimpleWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 10f, 2));
						}
					}
			);
		}
		else if(IS_HARD) {
			//HARD
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							// Hard's two opening scenarios share the UFO and BOMBER_UFO waves at
							// 90 and 140 and differ in the ring that starts them, BOMB_FOUNTAIN in
							// the first and LARGE_UNKRAUT in the second, both built from 60, 30,
							// 4, 5, 0 and 40.
							addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 30, 4, 5, 0, 40));
							addWave(SimpleWave.create(SpawnIt.Type.UFO, 90, 10f, 3));
							addWave(SimpleWave.create(SpawnIt.Type.BOMBER_UFO, 140, 10f, 3));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(CircularSpawnWave.create(SpawnIt.Type.LARGE_UNKRAUT, 60, 30, 4, 5, 0, 40));
							addWave(SimpleWave.create(SpawnIt.Type.UFO, 90, 10f, 3));
							addWave(SimpleWave.create(SpawnIt.Type.BOMBER_UFO, 140, 10f, 3));
						}
					}
			);
		}
		//endregion

		//BLOUNBOT 8
		LevelLibrary.addProperCheckpoint(sl, 8, 1, StageSegment.Type.MINIBOSS, false);
		// BlounBot8 segment with health wave 1 on every difficulty, then checkpoint 2.
		sl.add(new BlounScenario(new BlounBot8()));
		LevelLibrary.addOnlyHealthWave(sl, 8, 1);

		LevelLibrary.addProperCheckpoint(sl, 8, 2, StageSegment.Type.CHECKPOINT, false);
		if(IS_NORMAL)
		{
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.oldDelay(SpawnIt.Type.BOMBER_UFO, 120, 20f, 3));
							addWave(SimpleWave.oldDelay(SpawnIt.Type.GOO_BLOB, 60, 30f, 5));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.oldDelay(SpawnIt.Type.BOMBER_UFO, 60, 20f, 3));
							addWave(SimpleWave.oldDelay(SpawnIt.Type.UFO, 60, 30f, 5));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.oldDelay(SpawnIt.Type.BOMBER_UFO, 60, 20f, 2));
							addWave(SimpleWave.oldDelay(SpawnIt.Type.BOMB_FOUNTAIN, 60, 20f, 2));
						}
					}
			);
		}
		else if(IS_HARD) {
			//HARD
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 60, 30f, 6));
							addWave(SimpleWave.create(SpawnIt.Type.GOO_BLOB, 70, 30f, 6));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.LARGE_UNKRAUT, 60, 30f, 2));
							addWave(SimpleWave.create(SpawnIt.Type.GOO_BLOB, 120, 30f, 2));
							addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 160, 30f, 2));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 30f, 3, 5, 0, 40));
							// A spiked TRIPLE_DEMON_EYE wave follows the bomb fountain ring in
							// Hard's third scenario of segment 2.
							addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 120, 30f, 2).spiked());
						}
					}
			);
		}

		// Segment 3 carries an HP pickup in the second Normal scenario and in the second Hard
		// scenario.
		LevelLibrary.addProperCheckpoint(sl, 8, 3, StageSegment.Type.CHECKPOINT, false);
		if(IS_NORMAL)
		{
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.oldDelay(SpawnIt.Type.LARGE_UNKRAUT, 15, 10f, 1));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(LevelLibrary.addSinglePickup(1, 300f, HealthImp.ImpType.HP));
							addWave(SimpleWave.oldDelay(SpawnIt.Type.LARGE_UNKRAUT, 50, 50f, 3));
							addWave(SimpleWave.oldDelay(SpawnIt.Type.GOO_BLOB, 60, 30f, 3));
						}
					}
			);
		}
		else if(IS_HARD) {
			//HARD
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.UFO, 50, 30f, 3).bubbled());
							addWave(SimpleWave.create(SpawnIt.Type.GOO_BLOB, 60, 30f, 2));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(LevelLibrary.addSinglePickup(1, 300f, HealthImp.ImpType.HP));
							addWave(SimpleWave.create(SpawnIt.Type.BOMBER_UFO, 50, 30f, 3).spiked());
							addWave(SimpleWave.create(SpawnIt.Type.GOO_BLOB, 60, 30f, 2));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.FIRE_GENERATOR, 90, 60f, 1).hazardous());
							addWave(SimpleWave.create(SpawnIt.Type.UFO, 50, 30f, 3));
							addWave(SimpleWave.create(SpawnIt.Type.GOO_BLOB, 60, 30f, 2));
						}
					}
			);
		}

		// SMOGMOG miniboss followed by a 30 wait, then checkpoint 5 with no health wave between.
		LevelLibrary.addProperCheckpoint(sl, 8, 4, StageSegment.Type.MINIBOSS, false);
		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.SMOGMOG)) {
			@Override
			public void initWaves() {
				addWave(SimpleWave.oldDelay(SpawnIt.Type.SMOGMOG, 30, 0, 1).asMiniBoss());
			}
		});
		sl.add(new WaitScenario(30));

		LevelLibrary.addProperCheckpoint(sl, 8, 5, StageSegment.Type.CHECKPOINT, false);
		// Normal's segment 5 is three oldDelay scenarios of drillheads and goo blobs. Hard's three
		// create scenarios start with player-oriented drillheads mirrored across scenarios, fifth
		// argument 90 with fourth 4 in the first and -90 with fourth 3 in the second.
		if(IS_NORMAL)
		{
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.oldDelay(SpawnIt.Type.DRILLHEAD, 20, 10f, 2));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.oldDelay(SpawnIt.Type.GOO_BLOB, 60, 30f, 7));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.oldDelay(SpawnIt.Type.DRILLHEAD, 20, 10f, 4));
							addWave(SimpleWave.oldDelay(SpawnIt.Type.GOO_BLOB, 60, 30f, 3));
						}
					}
			);
		}
		else if(IS_HARD) {
			//HARD
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(PlayerOrientedWave.create(SpawnIt.Type.DRILLHEAD, 20, 10f, 4, 90, 90, 20, false));
							addWave(SimpleWave.create(SpawnIt.Type.SHARK, 60, 30f, 5));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(PlayerOrientedWave.create(SpawnIt.Type.DRILLHEAD, 20, 10f, 3, -90, 90, 20, false));
							addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 60, 30f, 4));
							addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 140, 30f, 1));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 30f, 3, 5, 0, 40));
							addWave(SimpleWave.create(SpawnIt.Type.WOODPECKER, 120, 30f, 7));
						}
					}
			);
		}

		// Second health wave with checkpoint 7 typed MINIBOSS, so the SEVERANCE fight that follows
		// belongs to that segment; the checkpoint before it in this level is 5.
		LevelLibrary.addHealthWaveWithCheckpoint(sl, 8, 2, 7, StageSegment.Type.MINIBOSS);

		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.SEVERANCE)) {
			@Override
			public void initWaves() {
				addWave(SimpleWave.oldDelay(SpawnIt.Type.SEVERANCE, 30, 0, 1).asMiniBoss());
			}
		});
		// The wait after SEVERANCE is 60, twice the 30 after SMOGMOG.
		sl.add(new WaitScenario(60));

		// Segment 8 mixes oldDelay waves with a CircularSpawnWave.create ring on Normal; Hard's
		// waves here all use create.
		LevelLibrary.addProperCheckpoint(sl, 8, 8, StageSegment.Type.CHECKPOINT, false);
		if(IS_NORMAL)
		{
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							// LARGE_UNKRAUT is marked hazardous and starts at 0 in Normal's
							// segment 8, and again at 6f two scenarios later; Hard's branch of
							// this segment has no LARGE_UNKRAUT.
							addWave(SimpleWave.oldDelay(SpawnIt.Type.LARGE_UNKRAUT, 0, 10f, 2).hazardous());
							addWave(SimpleWave.oldDelay(SpawnIt.Type.UFO, 60f, 30f, 4));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.oldDelay(SpawnIt.Type.GOO_BLOB, 60, 20f, 5));
							addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 90, 10, 5, 10, 37, 25));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(LevelLibrary.addSinglePickup(1, 300f, HealthImp.ImpType.HP));
							addWave(SimpleWave.oldDelay(SpawnIt.Type.LARGE_UNKRAUT, 6f, 10f, 3).hazardous());
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.oldDelay(SpawnIt.Type.BOMB_FOUNTAIN, 60, 60f, 5));
							addWave(SimpleWave.oldDelay(SpawnIt.Type.UFO, 400, 10f, 4));
						}
					}
			);
		}
		else if(IS_HARD) {
			//HARD
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 60, 20f, 3));
							addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 150, 20f, 3));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(LevelLibrary.addSinglePickup(1, 300f, HealthImp.ImpType.HP));
							addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 60, 20f, 2));
							addWave(SimpleWave.create(SpawnIt.Type.DRILLHEAD, 90, 20f, 3));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.CRABBY, 60, 20f, 4));
							addWave(SimpleWave.create(SpawnIt.Type.ELECTROFLY, 90, 20f, 2));
						}
					}
			);
		}

		// Segment 9 is one scenario on Normal and three on Hard; both carry a STAR pickup, the
		// level's last pickup.
		LevelLibrary.addProperCheckpoint(sl, 8, 9, StageSegment.Type.CHECKPOINT, false);
		if(IS_NORMAL)
		{
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(LevelLibrary.addSinglePickup(1, 300f, HealthImp.ImpType.STAR));
							addWave(SimpleWave.create(SpawnIt.Type.BOMBER_UFO, 160, 20f, 5));
							addWave(SimpleWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 20f, 5));
							addWave(SimpleWave.create(SpawnIt.Type.GOO_BLOB, 90, 60f, 2));
						}
					}
			);
		}
		else if(IS_HARD) {
			//HARD
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(SimpleWave.create(SpawnIt.Type.UFO, 60, 20, 2));
							addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 110, 20, 4));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							addWave(LevelLibrary.addSinglePickup(1, 300f, HealthImp.ImpType.STAR));
							addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 30, 5, 5, 0, 40));
							addWave(SimpleWave.create(SpawnIt.Type.SMOL, 120, 60, 7));
						}
					}
			);
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							// Hard's last scenario: a LARGE_UNKRAUT ring with offset 20, then two
							// saw waves at 200 and 400, clockwise then counter-clockwise.
							addWave(CircularSpawnWave.create(SpawnIt.Type.LARGE_UNKRAUT, 60, 30, 4, 5, 0, 40).setOffset(20));
							addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 200, 15, 4).setClockwise(true).positionOnlyOnce());
							addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 400, 15, 4).setClockwise(false).positionOnlyOnce());
						}
					}
			);
		}
	}

	/**
	 * Builds level nine the same way on every difficulty: the profile is passed on, but its
	 * difficulty is never read here. The level alternates train interludes with lit miniboss
	 * fights, then runs the elevator, office and BusinessBoss sequence, and ends with a
	 * GetTransportedToLevelScenario.
	 */
	private static void addLevelNineScenarios(ScenarioList sl, GameProfile gp) {
		/********************************
		 * STAGE 9
		 * GAUNTLET
		 ********************************/
		LevelLibrary.initialStageScenarios(sl, gp, Levels.i.LEVEL_9_GAUNTLET, false, false);
		// TrainInterludeScenario indices run 0, 1, 2, 3 through the level: one before the first
		// checkpoint and one after each of checkpoints 5, 11 and 14.
		sl.add(new TrainInterludeScenario(0));

		LevelLibrary.addProperCheckpoint(sl, 9, 1, StageSegment.Type.MINIBOSS, false);
		// Each fight is wrapped the same way: a LightsScenario with a rising first argument and
		// false before it, LightsScenario(0, true) after it. The first arguments go 1 through 7
		// across the seven fights, so an added fight would follow the same wrapping with the next
		// number.
		sl.add(new LightsScenario(1, false));
		// DOOMFIST and the later wave minibosses here all use oldDelay with 30, 0 and 1, and each
		// gets its dialogue from the same type it spawns.
		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.DOOMFIST)) {
			@Override
			public void initWaves() {
				addWave(SimpleWave.oldDelay(SpawnIt.Type.DOOMFIST, 30, 0, 1).asMiniBoss());
			}
		});
		sl.add(new LightsScenario(0, true));

		LevelLibrary.addProperCheckpoint(sl, 9, 3, StageSegment.Type.MINIBOSS, false);
		sl.add(new LightsScenario(2, false));
		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.BUBBLYCRAB)) {
			@Override
			public void initWaves() {
				addWave(SimpleWave.oldDelay(SpawnIt.Type.BUBBLYCRAB, 30, 0, 1).asMiniBoss());
			}
		});
		sl.add(new LightsScenario(0, true));

		LevelLibrary.addProperCheckpoint(sl, 9, 5, StageSegment.Type.CHECKPOINT, false);
		sl.add(new TrainInterludeScenario(1));
		LevelLibrary.addProperCheckpoint(sl, 9, 6, StageSegment.Type.MINIBOSS, false);
		sl.add(new LightsScenario(3, false));
		// The third fight is SpiderBotsScenario rather than a WaveScenario, still wrapped by
		// LightsScenario(3, false) and (0, true).
		sl.add(new SpiderBotsScenario());
		sl.add(new LightsScenario(0, true));

		LevelLibrary.addProperCheckpoint(sl, 9, 7, StageSegment.Type.MINIBOSS, false);
		sl.add(new LightsScenario(4, false));
		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.MATROSHKA)) {
			@Override
			public void initWaves() {
				addWave(SimpleWave.oldDelay(SpawnIt.Type.MATROSHKA, 30, 0, 1).asMiniBoss());
			}
		});
		sl.add(new LightsScenario(0, true));

		LevelLibrary.addProperCheckpoint(sl, 9, 9, StageSegment.Type.MINIBOSS, false);
		sl.add(new LightsScenario(5, false));
		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.TRIANGULON)) {
			@Override
			public void initWaves() {
				addWave(SimpleWave.oldDelay(SpawnIt.Type.TRIANGULON, 30, 0, 1).asMiniBoss());
			}
		});
		sl.add(new LightsScenario(0, true));

		LevelLibrary.addProperCheckpoint(sl, 9, 11, StageSegment.Type.CHECKPOINT, false);
		sl.add(new TrainInterludeScenario(2));
		LevelLibrary.addProperCheckpoint(sl, 9, 12, StageSegment.Type.MINIBOSS, false);
		sl.add(new LightsScenario(6, false));
		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.WINDMILL)) {
			@Override
			public void initWaves() {
				addWave(SimpleWave.oldDelay(SpawnIt.Type.WINDMILL, 30, 0, 1).asMiniBoss());
			}
		});
		sl.add(new LightsScenario(0, true));

		LevelLibrary.addProperCheckpoint(sl, 9, 13, StageSegment.Type.MINIBOSS, false);
		sl.add(new LightsScenario(7, false));

		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.HIGH_RECOIL)) {
			@Override
			public void initWaves() {
				addWave(SimpleWave.oldDelay(SpawnIt.Type.HIGH_RECOIL, 30, 0, 1).asMiniBoss());
			}
		});
		sl.add(new LightsScenario(0, true));

		LevelLibrary.addProperCheckpoint(sl, 9, 14, StageSegment.Type.CHECKPOINT, false);
		sl.add(new TrainInterludeScenario(3));
		// A 120 wait after the last train interlude, then the two elevator rides with the office
		// between them.
		sl.add(new WaitScenario(120));

		// ElevatorScenario takes a target world and two libGDX Vector2 values: (20, 20) and (-20,
		// 0) going to WORLD_OFFICE, (20, 0) and (0, 20) going to STAGE_9_FINAL_BOSS_ARENA.
		sl.add(new ElevatorScenario(Worlds.WORLD_OFFICE, new Vector2(20, 20), new Vector2(-20, 0)));
		sl.add(new OfficeScenario());
		sl.add(new ElevatorScenario(Worlds.STAGE_9_FINAL_BOSS_ARENA, new Vector2(20, 0), new Vector2(0, 20)));

		//FINAL BOSS
		LevelLibrary.addProperCheckpoint(sl, 9, 15, StageSegment.Type.BOSS, true);
		// After checkpoint 15, typed BOSS and the only checkpoint in this class passing true, come
		// CEOScenario and the BusinessBoss fight; LevelNineDefinition adds no boss sequence, so
		// this fight is the level's boss.
		sl.add(new CEOScenario());
		sl.add(new SimplifiedBossScenario(new BusinessBoss()));
		// The last entry gets the profile, 10 and 0; 10 matches the level number level ten's
		// checkpoints use.
		sl.add(new GetTransportedToLevelScenario(gp, 10, 0));
	}

    /**
     * Builds level ten with three flags, the only builder besides level two to give Insane, here
     * called doom, its own branches. Each block scales the same enemies by difficulty; the STOMPER
     * and BIGEYE minibosses and the closing LaserDodgeEmUpScenario come on every difficulty, and
     * this level adds no health waves.
     */
    private static void addFinalDimensionScenarios(ScenarioList scenarioList, GameProfile profile) {
        // The last argument is true only when the profile's current.section is 0 and false
        // otherwise, so the opening scenarios depend on that section; level nine passes a constant
        // false in the same position.
        LevelLibrary.initialStageScenarios(scenarioList, profile, Levels.i.LEVEL_10_EPIC, false, profile.current.section == 0);

        boolean normal = profile.difficulty == Difficulty.Normal;
        boolean hard = profile.difficulty == Difficulty.Hard;
        boolean doom = profile.difficulty == Difficulty.Insane;

        // Normal's opening block has four scenarios: two WARPEYE rings with 90 as eighth argument,
        // two WARPSAM waves of which only the clockwise one is hazardous, then two outsideArena
        // WARPEYE waves with 90 and 10 as their third arguments.
        if (normal) {
            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.WARPEYE, 60, 90, 3, 9, 0, 66, 90));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.WARPEYE_DUAL, 60, 90, 3, 9, 0, 66, 90));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPSAM, 60, 90, 3).setClockwise(false));
                    addWave(SimpleWave.create(SpawnIt.Type.WARPSAM, 90, 90, 3).setClockwise(true).hazardous());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 90, 3).setClockwise(true).outsideArena());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 10, 3).setClockwise(false).outsideArena());
                }
            });
        } else if (hard) {
            // Hard repeats Normal's opening with 5 in place of 3 as the fourth argument of the
            // single waves, and rings built from 60, 4 and 6 instead of 90, 3 and 9.
            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.WARPEYE, 60, 60, 4, 6, 0, 66, 90));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.WARPEYE_DUAL, 60, 60, 4, 6, 0, 66, 90));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPSAM, 60, 90, 5).setClockwise(false));
                    addWave(SimpleWave.create(SpawnIt.Type.WARPSAM, 90, 90, 5).setClockwise(true).hazardous());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 90, 5).setClockwise(true).outsideArena());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 10, 5).setClockwise(false).outsideArena());
                }
            });
        } else if (doom) {
            // Insane's opening has no ring scenario, only the WARPSAM pair and the two WARPEYE
            // waves, each with 7 as fourth argument.
            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPSAM, 60, 90, 7).setClockwise(false));
                    addWave(SimpleWave.create(SpawnIt.Type.WARPSAM, 90, 90, 7).setClockwise(true).hazardous());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 90, 7).setClockwise(true).outsideArena());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 10, 7).setClockwise(false).outsideArena());
                }
            });
        }
        // Segment 1 scales the same BUNNYHOP and SPIKESLIME layout by difficulty: the paired waves
        // in the last two scenarios use 5 on Normal, 7 on Hard and 9 on Insane, and the first
        // scenario has one BUNNYHOP wave with 3 on Normal but two with 4 or 5 on Hard and Insane.
        LevelLibrary.addProperCheckpoint(scenarioList, 10, 1, StageSegment.Type.CHECKPOINT, false);
        if (normal) {
            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 60, 3).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 90, 3).positionOnlyOnce());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 5).setClockwise(false));
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 30, 5).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 5).setClockwise(true));
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 30, 5).setClockwise(false));
                }
            });
        } else if (hard) {
            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 40, 4).setClockwise(true));
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 40, 4).setClockwise(false));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 4).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 4).setClockwise(true).positionOnlyOnce());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 7).setClockwise(false));
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 30, 7).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 7).setClockwise(true));
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 30, 7).setClockwise(false));
                }
            });

        } else if (doom) {
            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 40, 5).setClockwise(true));
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 40, 5).setClockwise(false));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 5).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 5).setClockwise(true).positionOnlyOnce());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 9).setClockwise(false));
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 30, 9).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 30, 9).setClockwise(true));
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 60, 30, 9).setClockwise(false));
                }
            });
        }
        // Segment 2 keeps one layout on every difficulty with changing numbers: the WARPSAM wave's
        // third argument goes 40, 30, 20 while the WARPEYE, BUNNYHOP and SPIKESLIME waves use 5, 8
        // and 10 as fourth argument.
        LevelLibrary.addProperCheckpoint(scenarioList, 10, 2, StageSegment.Type.CHECKPOINT, false);

        if (normal) {
            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPSAM, 60, 40, 3).setClockwise(false).hazardous());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 90, 10, 5).setClockwise(false).outsideArena().positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 200, 30, 5).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The STAR pickup is chained with spawnInBothDimensions on every difficulty,
                    // the only pickup in this class with that modifier.
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR).spawnInBothDimensions());
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 10, 5).setClockwise(false).outsideArena().positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 200, 30, 5).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Two BUNNYHOP rings differ in second argument, 60 and 90, sixth, 0 and 50,
                    // and first boolean; their fourth and fifth arguments are 3 and 3 here, 6 and
                    // 6 on Hard and 9 and 9 on Insane.
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUNNYHOP, 60, 60, 3, 3, 0, 50, false, false));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUNNYHOP, 90, 60, 3, 3, 50, 50, true, false));
                }
            });
        } else if (hard) {
            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPSAM, 60, 30, 5).setClockwise(false).hazardous());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 90, 10, 8).setClockwise(false).outsideArena().positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 200, 30, 8).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR).spawnInBothDimensions());
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 10, 8).setClockwise(false).outsideArena().positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 200, 30, 8).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUNNYHOP, 60, 60, 6, 6, 0, 50, false, false));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUNNYHOP, 90, 60, 6, 6, 50, 50, true, false));
                }
            });
        } else if (doom) {
            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPSAM, 60, 20, 8).setClockwise(false).hazardous());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 90, 10, 10).setClockwise(false).outsideArena().positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BUNNYHOP, 200, 30, 10).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR).spawnInBothDimensions());
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 10, 10).setClockwise(false).outsideArena().positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 200, 30, 10).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUNNYHOP, 60, 60, 9, 9, 0, 50, false, false));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUNNYHOP, 90, 60, 9, 9, 50, 50, true, false));
                }
            });
        }

        // STOMPER miniboss at checkpoint 3 and BIGEYE at checkpoint 5, both on every difficulty,
        // with no health wave or wait between them.
        LevelLibrary.addProperCheckpoint(scenarioList, 10, 3, StageSegment.Type.MINIBOSS, false);
        scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.STOMPER)) {
            @Override
            public void initWaves() {
                addWave(SimpleWave.oldDelay(SpawnIt.Type.STOMPER, 60, 0, 1).asMiniBoss());
            }
        });

        LevelLibrary.addProperCheckpoint(scenarioList, 10, 5, StageSegment.Type.MINIBOSS, false);
        scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.BIGEYE)) {
            @Override
            public void initWaves() {
                addWave(SimpleWave.oldDelay(SpawnIt.Type.BIGEYE, 60, 0, 1).asMiniBoss());
            }
        });

        // Checkpoint 8 and the LaserDodgeEmUpScenario end this builder; LevelTenDefinition then
        // appends the FinalBoss sequence and the ending scenarios.
        LevelLibrary.addProperCheckpoint(scenarioList, 10, 8, StageSegment.Type.CHECKPOINT, false);
        scenarioList.add(new LaserDodgeEmUpScenario());
    }

    /**
     * Pong bonus builder: the opening scenarios for BONUS_1_PONG, then a single PongScenario, with
     * no difficulty checks or checkpoints.
     */
    private static void addPongScenarios(ScenarioList scenarioList, GameProfile profile) {
        LevelLibrary.initialStageScenarios(scenarioList, profile, Levels.i.BONUS_1_PONG);
        scenarioList.add(new PongScenario());
    }
}
