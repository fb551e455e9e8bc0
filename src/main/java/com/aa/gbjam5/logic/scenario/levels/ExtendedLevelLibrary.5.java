package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.object.blounbot.BlounBot6;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.scenario.BlounScenario;
import com.aa.gbjam5.logic.scenario.FisherNetScenario;
import com.aa.gbjam5.logic.scenario.SeaMinesScenario;
import com.aa.gbjam5.logic.scenario.WaitScenario;
import com.aa.gbjam5.logic.scenario.WaterScenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;

/**
 * Level scripts built by appending scenarios to a ScenarioList in the order they are added here.
 * Checkpoint calls split each level into numbered segments.
 */
public class ExtendedLevelLibrary {

    // Level 6: scripted stages, with separate wave sets for normal and hard difficulty
    private static void addLevelSixScenarios(ScenarioList list, GameProfile gameProfile) {
        // Every checkpoint and health helper below gets this value, so changing it changes them
        // all at once.
        int levelIndex = 6;
        // This comes first, so the initial stage scenarios sit ahead of every difficulty block and
        // checkpoint.
        LevelLibrary.initialStageScenarios(list, gameProfile, Levels.i.LEVEL_6_WATR);

        Difficulty difficulty = gameProfile.difficulty;
        boolean isNormal = difficulty == Difficulty.Normal;
        // Only Normal and Hard open a difficulty block. Any other Difficulty skips every if, so
        // that run gets only the shared steps: the initial stage, checkpoints, the BlounBot6,
        // oyster and jaws minibosses, the fisher net, the health waves and the closing water.
        boolean isHard = difficulty == Difficulty.Hard;

        // Each segment has a Normal block and a Hard block. Both flags come from one value
        // compared with ==, so at most one block runs per segment. The blocks build their own
        // objects, so tuning one difficulty never touches the other.
        if (isNormal) {
            list.add(new WaterScenario(420, 20, 25, 3));

            // Each WaveScenario is an anonymous subclass whose initWaves registers its waves.
            // Every list entry gets its own instance.
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // In this first segment Normal builds its waves with oldDelay and Hard with
                    // create. They are different methods, so a line copied between difficulties
                    // should keep its factory.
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

        // Checkpoint numbers rise by one from 1 to 9 across the level. A new checkpoint shifts
        // every number after it.
        LevelLibrary.addProperCheckpoint(list, levelIndex, 1, StageSegment.Type.MINIBOSS, false);

        // Miniboss stage
        list.add(new BlounScenario(new BlounBot6()));
        // This health wave belongs to segment 1 and follows the BlounBot6 miniboss, before
        // checkpoint 2 opens.
        LevelLibrary.addOnlyHealthWave(list, levelIndex, 1);

        LevelLibrary.addProperCheckpoint(list, levelIndex, 2, StageSegment.Type.CHECKPOINT, false);

        if (isNormal) {
            list.add(new WaterScenario(360, 0, 20, 3));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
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

            list.add(new WaterScenario(120, -5, 25, 2));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Both difficulties give the same pickup in each segment: HP here, TOKEN after
                    // checkpoint 5, HP after 8 and STAR after 9. Segments 0, 3 and 7 have none in
                    // either. Keep the two paths matched when moving a pickup.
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
                    // HP pickup that matches the Normal block of this segment.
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

        // Segment 3 opens with the same WaterScenario on both difficulties. Only the waves after
        // it differ.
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

        // Segment 4 is shared by both difficulties and holds only the oyster miniboss.
        LevelLibrary.addProperCheckpoint(list, levelIndex, 4, StageSegment.Type.MINIBOSS, false);
        // The dialogue is looked up for OYSTER, the same type the wave spawns. Change both
        // together.
        list.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.OYSTER)) {
            @Override
            public void initWaves() {
                addWave(SimpleWave.oldDelay(SpawnIt.Type.OYSTER, 0, 0, 1).asMiniBoss());
            }
        });
        // Segment 5 starts the same way on both difficulties: water, sea mines, then a 240 wait.
        // Only the SeaMinesScenario argument differs, 1 here and 2 on Hard.
        LevelLibrary.addProperCheckpoint(list, levelIndex, 5, StageSegment.Type.CHECKPOINT, false);

        if (isNormal) {
            list.add(new WaterScenario(120, 20, 20, 2));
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
            // Hard passes 2 where Normal passes 1. The water and wait around it are the same on
            // both.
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

        // Segment 6 is shared: a water step, the jaws miniboss and the fisher net, with no
        // difficulty branch.
        LevelLibrary.addProperCheckpoint(list, levelIndex, 6, StageSegment.Type.MINIBOSS, false);

        list.add(new WaterScenario(60, 120, 0, 2));
        // The dialogue is taken from JAWS, the same type the wave spawns. Change both together.
        list.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.JAWS)) {
            @Override
            public void initWaves() {
                addWave(SimpleWave.oldDelay(SpawnIt.Type.JAWS, 90, 60, 1).asMiniBoss());
            }
        });

        // The fisher net comes after the jaws fight on both difficulties and before the health
        // wave that opens segment 7.
        list.add(new FisherNetScenario());

        // Checkpoint 7 is placed by this combined health-and-checkpoint call instead of
        // addProperCheckpoint. Renumbering must include it.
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
            // Hard splits this segment into three WaterScenario steps, each followed by its own
            // waves. Normal uses a single water step for the whole segment.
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

        // Segment 8 starts here on both difficulties.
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
            list.add(new WaterScenario(540, -30, 0, 1));
            // On Hard, segment 8 opens with two WaterScenario steps split by this wait, where
            // Normal has one. The FUSE wave that follows passes 0 as its second argument, while
            // its sibling passes 180.
            list.add(new WaitScenario(62));
            list.add(new WaterScenario(360, 10, 20, 12));

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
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

        // Segment 9 is the last one. Normal has no WaterScenario here, but Hard adds one before
        // its waves.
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

        // This closing WaterScenario sits outside both difficulty blocks, so every run ends the
        // level with it, whatever the Difficulty.
        list.add(new WaterScenario(120, -20, 10, 2));
    }

}
