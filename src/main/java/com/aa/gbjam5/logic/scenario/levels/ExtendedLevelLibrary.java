package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.object.blounbot.BlounBot2;
import com.aa.gbjam5.logic.object.boss.BirdBoss;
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
import com.aa.gbjam5.logic.scenario.CreditsScenario;
import com.aa.gbjam5.logic.scenario.EndingScenario;
import com.aa.gbjam5.logic.scenario.RatingPopupScenario;
import com.aa.gbjam5.logic.scenario.SimplifiedBossScenario;
import com.aa.gbjam5.logic.scenario.WaitScenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.PlayerOrientedWave;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;

/**
 * Registers the ten main levels and the two bonus levels with LevelLibrarian, and holds the wave
 * script for level two. Each definition appends scenarios to the list it is given, in the order
 * written.
 */
public class ExtendedLevelLibrary {

	/**
	 * Level one reuses LevelLibrary's opening scenarios and boss sequence. Only the rating popup
	 * after the boss belongs to this definition, and its constructor is the only one here that
	 * passes true to LevelDefinition.
	 */
	private static class RealLevelOneDefinition extends LevelDefinition {
		public RealLevelOneDefinition() {
			super(true);
		}
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			LevelLibrary.addLevelOneScenarios(scenarios, gp);
			// The last argument of addBossSequence is the level number, 1 here. Every definition
			// below passes its own number, so a copied definition needs both the boss and that
			// number changed.
			LevelLibrary.addBossSequence(scenarios, new BirdBoss(), 1);
			scenarios.add(new RatingPopupScenario());
		}
	}
	private static class LevelTwoDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelTwoScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new SawbladeBoss(), 2);
		}
	}
	private static class LevelThreeDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelThreeScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new ReaperBoss(), 3);
		}
	}
	private static class LevelFourDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelFourScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new WormBoss(), 4);
		}
	}
	private static class LevelFiveDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelFiveScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new SewerBoss(), 5);
		}
	}
	
	private static class LevelSixDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelSixScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new OctopussBoss(), 6);
		}
	}
	
	private static class LevelSevenDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelSevenScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new TriangleBoss(), 7);
		}
	}
	
	private static class LevelEightDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addLevelEightScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new SlimeBoss(), 8);
		}
	}
	
	/**
	 * Unlike the other numbered levels, no boss sequence is appended here. Whatever ends level
	 * nine comes from addLevelNineScenarios alone.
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
			// The boss comes first, then the summary is hidden, then the ending and the credits.
			// Moving the boss after these scenarios would put it after the credits.
			addFinalDimensionScenarios(scenarios, gp);
			LevelLibrary.addBossSequence(scenarios, new FinalBoss(), 10);
			scenarios.add(new HideStageSummary());
			scenarios.add(new EndingScenario());
			scenarios.add(new CreditsScenario());
		}
	}
	
	private static class PongDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			addPongScenarios(scenarios, gp);
		}
	}
	
	/**
	 * The boss is added through SimplifiedBossScenario directly rather than addBossSequence, so no
	 * level number goes with it.
	 */
	private static class CircularDefinition extends LevelDefinition {
		@Override
		public void createLevel(ScenarioList scenarios, GameProfile gp) {
			LevelLibrary.initialStageScenarios(scenarios, gp, Levels.i.BONUS_2_CIRCULAR);
			
			scenarios.add(new SimplifiedBossScenario(new CircularBoss()));
		}
	}
	
	/**
	 * Each definition is keyed by the id of its Levels entry. Every call creates new definition
	 * instances for the same twelve ids.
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
		LevelLibrarian.addLevelDefinition(Levels.i.BONUS_1_PONG.getId(), new PongDefinition());
		LevelLibrarian.addLevelDefinition(Levels.i.BONUS_2_CIRCULAR.getId(), new CircularDefinition());
	}
	
	/**
	 * Builds level two: the opening stage scenarios, then difficulty-specific wave blocks
	 * alternating with checkpoint and miniboss segments that every difficulty shares. gp is
	 * dereferenced directly, so it must not be null.
	 */
	public static void addLevelTwoScenarios(ScenarioList scenarioList, GameProfile gp) {

		LevelLibrary.initialStageScenarios(scenarioList, gp, Levels.i.LEVEL_2_SAWS);

		// At most one of these flags is true. A difficulty other than these three takes no branch
		// below and gets only the shared checkpoint and miniboss segments.
		boolean diffNorm = gp.difficulty == Difficulty.Normal;
		boolean diffHard = gp.difficulty == Difficulty.Hard;
		boolean diffInsn = gp.difficulty == Difficulty.Insane;

		// This first block has no Insane branch. On Insane the level goes from the opening
		// scenarios straight to the first miniboss checkpoint.
		if (diffNorm) {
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
			// The bare braces around each checkpoint block only scope locals such as cp, so every
			// block can reuse the name. The third argument counts this level's checkpoints, 1
			// through 9 in the order added. Keep that sequence when a segment is inserted or
			// moved.
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 1, minibossSpear, false);
			//miniboss
			scenarioList.add(new BlounScenario(new BlounBot2()));
			// This is called with the same 2 and 1 as the checkpoint placed before the BlounBot2
			// fight.
			LevelLibrary.addOnlyHealthWave(scenarioList, 2, 1);

			//checkpoint
			StageSegment.Type cp = StageSegment.Type.CHECKPOINT;	
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 2, cp, false);
		}
		// From here on every wave block has a branch for all three difficulties, except the block
		// after checkpoint 7.
		if (diffNorm) {
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 60, 3)
							);
				}
			});	
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					// These two waves differ only in the sign of the fifth argument, -100 and 100,
					// and in the final flag. Hard and Insane repeat the pair with larger values,
					// so edit both halves together.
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
					// Only the Normal version of this circular sawblade wave calls setOffset(90).
					// Hard and Insane build it without an offset.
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
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 3, cp, false);
		}
		if (diffNorm) {	
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					// The two Normal spike generator waves end in -90 here and 90 in the next
					// scenario. Everything else in their arguments is the same.
					addWave(
							CircularSpawnWave.create(SpawnIt.Type.SPIKE_GENERATOR, 60, 0, 1, 4, 0, 50, -90)
							.hazardous()
							);
					addWave(
							SimpleWave.create(SpawnIt.Type.MINE_COPTER, 60, 10, 2)
							);
				}
			});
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
			StageSegment.Type cp = StageSegment.Type.MINIBOSS;
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 4, cp, false);
			//miniboss
			scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.DRILL_MINIBOSS)){
				// The spawned type must stay DRILL_MINIBOSS, matching the type whose dialogue is
				// passed to the constructor. Otherwise the dialogue shown belongs to a different
				// enemy.
				public void initWaves() {
					addWave(
							SimpleWave.oldDelay(SpawnIt.Type.DRILL_MINIBOSS, 60, 12, 1).asMiniBoss()
							);
				}
			});

			StageSegment.Type cpC = StageSegment.Type.CHECKPOINT;
			// The checkpoint after a miniboss uses CHECKPOINT. The one before it uses MINIBOSS.
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 5, cpC, false);
		}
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

			scenarioList.add(new WaveScenario(){
				public void initWaves() {			
					SpawnIt.Type bi = SpawnIt.Type.SAWBLADE;
					// The second arguments are 90, 210 (90+120) and 330 (90+240), a step of 120.
					// They are written as sums on the first wave's 90, so changing that base means
					// changing all three.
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
					SpawnIt.Type bi = SpawnIt.Type.CRABBY;
					// The two CRABBY waves differ only in the fifth argument, 90 and -90.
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
					// Hard writes its two sawblade values as plain numbers, 90 and 200, a step of
					// 110, instead of sums. The clockwise flags are opposite, as in Normal.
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
			scenarioList.add(new WaveScenario(){
				public void initWaves() {			
					SpawnIt.Type bi = SpawnIt.Type.SAWBLADE;
					// Insane uses a tighter step of 60: 90, 150 (90+60) and 210 (90+120), with 7
					// as the last argument of each wave instead of 3.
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
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 7, cp, false);
		}
		// No Insane branch here. On Insane the seventh checkpoint leads directly to the gear
		// miniboss.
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
					// Each difficulty's block places one pickup, 300 with a first argument of 1 or
					// 2, and the type changes by stage: HP before, TOKEN here, STAR after the gear
					// miniboss.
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
			StageSegment.Type cp = StageSegment.Type.MINIBOSS;
			LevelLibrary.addProperCheckpoint(scenarioList, 2, 8, cp, false);
			//miniboss
			scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.GEAR_MINIBOSS)){
				// The spawned type must stay GEAR_MINIBOSS to match the dialogue passed to the
				// constructor above.
				public void initWaves() {
					addWave(
							SimpleWave.create(SpawnIt.Type.GEAR_MINIBOSS, 60, 60, 1).asMiniBoss()
							);
				}
			});
			// 480/4 = 120, a wait inserted between the gear miniboss and the following health
			// checkpoint.
			scenarioList.add(new WaitScenario(480/4));
		}
		// This one call adds both the health wave and checkpoint 9 after the gear miniboss. The 9
		// continues the numbering from the addProperCheckpoint calls above.
		LevelLibrary.addHealthWaveWithCheckpoint(scenarioList, 2, 2, 9, StageSegment.Type.CHECKPOINT);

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
					addWave(
							SimpleWave.create(SpawnIt.Type.SAWBLADE, 530, 20, 5).positionOnlyOnce()
							);
				}
			});
		} else if (diffHard) {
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

			// Hard adds a second HAZARDSAWBLADE scenario at this point. Normal adds only the one
			// at the start of the block.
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
					// Insane's HAZARDSAWBLADE wave ends in 120 and 2 and adds positionOnlyOnce.
					// Normal and Hard use 0 and 1.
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
			scenarioList.add(new WaveScenario(){
				public void initWaves() {
					SpawnIt.Type bi = SpawnIt.Type.BIRD;				
					// The second BIRD wave and the SAWBLADE wave below both use 540. The first
					// BIRD wave uses 180.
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
}
