package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.levels.Worlds;
import com.aa.gbjam5.logic.object.blounbot.BlounBot8;
import com.aa.gbjam5.logic.object.boss.BusinessBoss;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.scenario.BlounScenario;
import com.aa.gbjam5.logic.scenario.CEOScenario;
import com.aa.gbjam5.logic.scenario.ElevatorScenario;
import com.aa.gbjam5.logic.scenario.GetTransportedToLevelScenario;
import com.aa.gbjam5.logic.scenario.LightsScenario;
import com.aa.gbjam5.logic.scenario.OfficeScenario;
import com.aa.gbjam5.logic.scenario.SimplifiedBossScenario;
import com.aa.gbjam5.logic.scenario.SpiderBotsScenario;
import com.aa.gbjam5.logic.scenario.TrainInterludeScenario;
import com.aa.gbjam5.logic.scenario.WaitScenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.PlayerOrientedWave;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.badlogic.gdx.math.Vector2;

// Builds the scenario lists for levels eight and nine, choosing wave variants by difficulty.
public class ExtendedLevelLibrary {
		/**
		 * Appends level eight to sl in play order, so moving any add call moves that encounter in
		 * the level. Each segment opens with a numbered checkpoint. Difficulty only decides which
		 * wave scenarios fill the ordinary segments, while minibosses and waits are the same for
		 * every difficulty.
		 */
		private static void addLevelEightScenarios(ScenarioList sl, GameProfile gp) {
		LevelLibrary.initialStageScenarios(sl, gp, Levels.i.LEVEL_8_SLIM);

		// Any difficulty other than Normal or Hard matches neither flag, so it gets none of the
		// optional wave scenarios and goes straight from checkpoint to checkpoint.
		final boolean IS_NORMAL = gp.difficulty == Difficulty.Normal;
		final boolean IS_HARD = gp.difficulty == Difficulty.Hard;
		final Difficulty TOO_HARD = Difficulty.Normal;

		//region ONLY AVAILABLE IN NORMAL AND HARD MODE
		if(IS_NORMAL)
		{
			// Normal gets three short single-type scenarios here while Hard gets two mixed ones,
			// so the two branches need not have the same count.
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
		// Follows the checkpoint typed MINIBOSS, and addOnlyHealthWave for the same level and
		// checkpoint comes right after the fight.
		sl.add(new BlounScenario(new BlounBot8()));
		LevelLibrary.addOnlyHealthWave(sl, 8, 1);

		LevelLibrary.addProperCheckpoint(sl, 8, 2, StageSegment.Type.CHECKPOINT, false);
		if(IS_NORMAL)
		{
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							// The Normal branches mostly build waves with oldDelay while Hard uses
							// create. Check which factory a branch uses before copying numbers
							// between them.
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
							addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 120, 30f, 2).spiked());
						}
					}
			);
		}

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
							// The health pickup is added first, ahead of that scenario's enemy
							// waves.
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

		LevelLibrary.addProperCheckpoint(sl, 8, 4, StageSegment.Type.MINIBOSS, false);
		// The dialogue and the single wave use the same type, SMOGMOG. Change both together when
		// swapping the miniboss.
		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.SMOGMOG)) {
			@Override
			public void initWaves() {
				// One enemy, flagged with asMiniBoss.
				addWave(SimpleWave.oldDelay(SpawnIt.Type.SMOGMOG, 30, 0, 1).asMiniBoss());
			}
		});
		// A pause after the miniboss, before checkpoint 5.
		sl.add(new WaitScenario(30));

		LevelLibrary.addProperCheckpoint(sl, 8, 5, StageSegment.Type.CHECKPOINT, false);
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

		// After checkpoint 5, the next number passed to addProperCheckpoint in this level is 8, so
		// 6 and 7 never appear in an explicit call here.
		LevelLibrary.addHealthWaveWithCheckpoint(sl, 8, 2, 7, StageSegment.Type.MINIBOSS);

		sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.SEVERANCE)) {
			@Override
			public void initWaves() {
				addWave(SimpleWave.oldDelay(SpawnIt.Type.SEVERANCE, 30, 0, 1).asMiniBoss());
			}
		});
		// A longer pause than after SMOGMOG: 60 instead of 30.
		sl.add(new WaitScenario(60));

		LevelLibrary.addProperCheckpoint(sl, 8, 8, StageSegment.Type.CHECKPOINT, false);
		if(IS_NORMAL)
		{
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							// The Normal variant of checkpoint 8 uses oldDelay with some float
							// arguments, and two of its LARGE_UNKRAUT waves are marked hazardous.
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

		LevelLibrary.addProperCheckpoint(sl, 8, 9, StageSegment.Type.CHECKPOINT, false);
		if(IS_NORMAL)
		{
			sl.add(
					new WaveScenario() {
						@Override
						public void initWaves() {
							// Segment 9 offers a STAR pickup rather than HP in both difficulties.
							addWave(LevelLibrary.addSinglePickup(1, 300f, HealthImp.ImpType.STAR));
							// Unlike the other Normal segments, this one builds its waves with
							// create.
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
							// This is the only wave in the method with setOffset.
							addWave(CircularSpawnWave.create(SpawnIt.Type.LARGE_UNKRAUT, 60, 30, 4, 5, 0, 40).setOffset(20));
							// The two sawblade waves differ only in spin direction and first
							// numeric argument: 200 against 400.
							addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 200, 15, 4).setClockwise(true).positionOnlyOnce());
							addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 400, 15, 4).setClockwise(false).positionOnlyOnce());
						}
					}
			);
		}
	}

	/**
	 * Appends level nine. Here gp only reaches initialStageScenarios and the final transport, so
	 * the sequence is the same for every difficulty.
	 */
	private static void addLevelNineScenarios(ScenarioList sl, GameProfile gp) {
		/********************************
		 * STAGE 9
		 * GAUNTLET
		 ********************************/
		LevelLibrary.initialStageScenarios(sl, gp, Levels.i.LEVEL_9_GAUNTLET, false, false);
		// Train interludes use indices 0 to 3, one at the start and one after each
		// CHECKPOINT-typed segment (5, 11 and 14).
		sl.add(new TrainInterludeScenario(0));

		// Checkpoint numbers in this level are not consecutive (1, 3, 5, 6, 7, 9, 11 to 15). Keep
		// them increasing in the order they are added.
		LevelLibrary.addProperCheckpoint(sl, 9, 1, StageSegment.Type.MINIBOSS, false);
		// Every miniboss block follows one pattern: LightsScenario(n, false) with n from 1 to 7 in
		// order, then the fight, then LightsScenario(0, true). Move the three lines as a unit.
		sl.add(new LightsScenario(1, false));
		// The dialogue type and the spawned type must match, as in every miniboss block below.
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
		// The third lit fight uses SpiderBotsScenario instead of a dialogue WaveScenario, but it
		// is still wrapped by the same lights pair.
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
		// The wait is followed by two elevator rides: to the office world, through OfficeScenario,
		// then to the final boss arena. The boss checkpoint comes only after arriving there.
		sl.add(new WaitScenario(120));

		// The two Vector2 arguments differ per ride: (20, 20) and (-20, 0) to the office, (20, 0)
		// and (0, 20) to the arena.
		sl.add(new ElevatorScenario(Worlds.WORLD_OFFICE, new Vector2(20, 20), new Vector2(-20, 0)));
		sl.add(new OfficeScenario());
		sl.add(new ElevatorScenario(Worlds.STAGE_9_FINAL_BOSS_ARENA, new Vector2(20, 0), new Vector2(0, 20)));

		//FINAL BOSS
		LevelLibrary.addProperCheckpoint(sl, 9, 15, StageSegment.Type.BOSS, true);
		// CEOScenario runs before the boss fight itself. Checkpoint 15 is the only call in this
		// file typed BOSS and the only one with true as its last argument.
		sl.add(new CEOScenario());
		sl.add(new SimplifiedBossScenario(new BusinessBoss()));
		// After the boss, the player moves to level 10 with 0 as the last argument, so nothing
		// added after this line belongs to level nine's play.
		sl.add(new GetTransportedToLevelScenario(gp, 10, 0));
	}



}
