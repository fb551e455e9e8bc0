package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.Levels;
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
import com.aa.gbjam5.logic.scenario.CreditsScenario;
import com.aa.gbjam5.logic.scenario.EndingScenario;
import com.aa.gbjam5.logic.scenario.LaserDodgeEmUpScenario;
import com.aa.gbjam5.logic.scenario.RatingPopupScenario;
import com.aa.gbjam5.logic.scenario.SimplifiedBossScenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.PongScenario;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;

/**
 * Level definitions for levels one to ten and two bonus levels. Each createLevel appends scenarios
 * to the list in the order they are meant to run, so the order of add calls is the order of play.
 */
public class ExtendedLevelLibrary {

    private static void addFinalDimensionScenarios(ScenarioList scenarioList, GameProfile profile) {
        // Unlike the other levels, this call uses the longer overload. Its last argument is true
        // only when the profile's current section is 0.
        LevelLibrary.initialStageScenarios(scenarioList, profile, Levels.i.LEVEL_10_EPIC, false, profile.current.section == 0);

        // Insane is held in the flag named doom. A Difficulty other than these three adds none of
        // the wave scenarios below, leaving only the checkpoints, the two minibosses and the laser
        // scenario.
        boolean normal = profile.difficulty == Difficulty.Normal;
        boolean hard = profile.difficulty == Difficulty.Hard;
        boolean doom = profile.difficulty == Difficulty.Insane;

        // The last argument of each create call grows with difficulty. In this first group it is 3
        // on Normal, 5 on Hard and 7 on Insane.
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
                    // The second wave reverses direction and is the hazardous one.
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
            // Hard keeps the CircularSpawnWave pair but changes its second to fifth arguments from
            // 90, 3, 9 to 60, 4, 6.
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
            // Insane has three opening scenarios, not four. It has no CircularSpawnWave pair.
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
        // This checkpoint is added for every difficulty, between the first and second wave groups.
        // Each difficulty branch must finish its adds before this call.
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
                    // Normal has a single positionOnlyOnce SPIKESLIME wave here. Hard and Insane
                    // have two, the second one clockwise.
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 60, 90, 3).positionOnlyOnce());
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // This scenario and the next mirror each other: SPIKESLIME and BUNNYHOP swap
                    // their clockwise directions between the two.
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
                    // In this group the last argument is 3 or 5 on Normal, 4 or 7 on Hard and 5 or
                    // 9 on Insane.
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
        // The second checkpoint, also added for every difficulty, separates the second and third
        // wave groups.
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
                    // The STAR pickup wave is the same on every difficulty: 1, 300, spawned in
                    // both dimensions. Only the enemy waves beside it scale.
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR).spawnInBothDimensions());
                    addWave(SimpleWave.create(SpawnIt.Type.WARPEYE, 60, 10, 5).setClockwise(false).outsideArena().positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.SPIKESLIME, 200, 30, 5).setClockwise(true));
                }
            });

            scenarioList.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // These two calls differ only in the second argument (60 or 90), the sixth
                    // argument (0 or 50) and the first boolean. The third and fourth arguments are
                    // 3 on Normal, 6 on Hard and 9 on Insane.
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
                    // In this third group the last argument is 3 or 5 on Normal, 5 or 8 on Hard
                    // and 8 or 10 on Insane.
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

        // From here on, the same scenarios follow for every difficulty. The section numbers passed
        // after 10 are 3, 5 and 8, not consecutive. The two miniboss checkpoints use
        // StageSegment.Type.MINIBOSS.
        LevelLibrary.addProperCheckpoint(scenarioList, 10, 3, StageSegment.Type.MINIBOSS, false);
        // The dialogue type passed to the scenario matches the type spawned by its only wave.
        // Change both together.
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

        LevelLibrary.addProperCheckpoint(scenarioList, 10, 8, StageSegment.Type.CHECKPOINT, false);
        // This is the last scenario of the final dimension. LevelTenDefinition appends the boss
        // sequence right after it.
        scenarioList.add(new LaserDodgeEmUpScenario());
    }

    private static void addPongScenarios(ScenarioList scenarioList, GameProfile profile) {
        // The Pong level uses the three-argument overload of initialStageScenarios.
        LevelLibrary.initialStageScenarios(scenarioList, profile, Levels.i.BONUS_1_PONG);
        scenarioList.add(new PongScenario());
    }

    /**
     * This bonus level builds its content inline. Its boss is wrapped in SimplifiedBossScenario,
     * not added through addBossSequence.
     */
    private static class CircularDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            LevelLibrary.initialStageScenarios(scenarioList, profile, Levels.i.BONUS_2_CIRCULAR);
            scenarioList.add(new SimplifiedBossScenario(new CircularBoss()));
        }
    }

    private static class PongDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            addPongScenarios(scenarioList, profile);
        }
    }

    private static class LevelTenDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            // Order matters here: stage waves, then the FinalBoss sequence, then HideStageSummary,
            // then the ending, then credits.
            addFinalDimensionScenarios(scenarioList, profile);
            LevelLibrary.addBossSequence(scenarioList, new FinalBoss(), 10);
            scenarioList.add(new HideStageSummary());
            scenarioList.add(new EndingScenario());
            scenarioList.add(new CreditsScenario());
        }
    }

    private static class LevelNineDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            // This is the only numbered level in this class whose createLevel appends no
            // addBossSequence call.
            addLevelNineScenarios(scenarioList, profile);
        }
    }

    private static class LevelEightDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            addLevelEightScenarios(scenarioList, profile);
            // The number passed to addBossSequence matches the level the definition builds.
            LevelLibrary.addBossSequence(scenarioList, new SlimeBoss(), 8);
        }
    }

    private static class LevelSevenDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            addLevelSevenScenarios(scenarioList, profile);
            LevelLibrary.addBossSequence(scenarioList, new TriangleBoss(), 7);
        }
    }

    private static class LevelSixDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            addLevelSixScenarios(scenarioList, profile);
            LevelLibrary.addBossSequence(scenarioList, new OctopussBoss(), 6);
        }
    }

    private static class LevelFiveDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            addLevelFiveScenarios(scenarioList, profile);
            LevelLibrary.addBossSequence(scenarioList, new SewerBoss(), 5);
        }
    }

    private static class LevelFourDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            addLevelFourScenarios(scenarioList, profile);
            LevelLibrary.addBossSequence(scenarioList, new WormBoss(), 4);
        }
    }

    private static class LevelThreeDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            addLevelThreeScenarios(scenarioList, profile);
            LevelLibrary.addBossSequence(scenarioList, new ReaperBoss(), 3);
        }
    }

    private static class LevelTwoDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            addLevelTwoScenarios(scenarioList, profile);
            LevelLibrary.addBossSequence(scenarioList, new SawbladeBoss(), 2);
        }
    }

    private static class RealLevelOneDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarioList, GameProfile profile) {
            // Level one's stage scenarios come from LevelLibrary, not from this class.
            LevelLibrary.addLevelOneScenarios(scenarioList, profile);
            LevelLibrary.addBossSequence(scenarioList, new BirdBoss(), 1);
            // The rating popup is appended only after the level one boss sequence.
            scenarioList.add(new RatingPopupScenario());
        }

        /**
         * This is the only definition here that passes true to the LevelDefinition constructor.
         * The others rely on the implicit no-argument constructor.
         */
        public RealLevelOneDefinition() {
            super(true);
        }
    }
}
