package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.object.blounbot.BlounBot7;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.scenario.BlounScenario;
import com.aa.gbjam5.logic.scenario.WaitScenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.DiscoWave;
import com.aa.gbjam5.logic.scenario.wave.PlayerOrientedWave;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;

/**
 * Builds the level 7 scenario list. Every difficulty gets the shared parts. Only the branch that
 * matches the profile's difficulty adds its own waves.
 */
public class ExtendedLevelLibrary {
    /**
     * Scenarios are appended in the order written, after the stage's initial scenarios.
     * Checkpoints, the BlounBot7 fight, both health-only waves, the Triolade and Simon fights and
     * their waits are added for every difficulty. Everything between them depends on difficulty.
     */
    private static void addLevelSevenScenarios(ScenarioList scenarios, GameProfile profile) {
        LevelLibrary.initialStageScenarios(scenarios, profile, Levels.i.LEVEL_7_ELEC);

        Difficulty difficulty = profile.difficulty;
        // Only Normal and Hard are tested. Any other value, including null, matches neither, so no
        // `if (normal) ... else if (hard)` block adds anything. The level is then just the shared
        // scenarios.
        boolean normal = (difficulty == Difficulty.Normal), hard = (difficulty == Difficulty.Hard);

        if (normal) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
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
            // Hard fills this segment with six scenarios, one of them a DiscoWave. Normal uses
            // three.
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // In the Hard branch the hazard spawn types go through hazardous(). The Normal
                    // HAZARD_CAPACITOR waves do not. The HAZARD_BOUNCYBALL waves use hazardous()
                    // in both branches.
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
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.SPARKPLUG, 60, 60,
                            7, 0, 300, 10, false).distFromCenter(50));
                    //Double Fuse
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.FUSE, 70, 60,
                            7, 0, 300, 10, false).distFromCenter(50));
                }
            });

            // DiscoWave is added as its own scenario, not wrapped in an anonymous WaveScenario.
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
        // Level 7 checkpoint indices run 2 through 9 and rise by one in the order added here. This
        // one is typed MINIBOSS and directly precedes the BlounBot7 fight.
        LevelLibrary.addProperCheckpoint(scenarios, 7, 2, StageSegment.Type.MINIBOSS, false);

        scenarios.add(new BlounScenario(new BlounBot7()));

        // Health-only waves are numbered apart from checkpoints: 1 here, and 2 just before the
        // Simon checkpoint.
        LevelLibrary.addOnlyHealthWave(scenarios, 7, 1);
        LevelLibrary.addProperCheckpoint(scenarios, 7, 3, StageSegment.Type.CHECKPOINT, false);

        // After checkpoint 3, Normal adds four scenarios and Hard adds one.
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
            // The single Hard scenario pairs a circular DIODE wave with four PITCHFORK spawns.
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.DIODE, 60, 55,
                            4, 6, 420, 50));
                    //Spears
                    addWave(SimpleWave.create(SpawnIt.Type.PITCHFORK, 60, 60, 4));
                }
            });
        }

        // Checkpoint 4 is a plain CHECKPOINT. Both branches after it start with a DiscoWave.
        LevelLibrary.addProperCheckpoint(scenarios, 7, 4, StageSegment.Type.CHECKPOINT, false);

        if (normal) {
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

        // MINIBOSS checkpoint placed directly before the Triolade fight.
        LevelLibrary.addProperCheckpoint(scenarios, 7, 5, StageSegment.Type.MINIBOSS, false);

        // The dialogue for the spawn type is passed to the scenario constructor. The one spawn is
        // flagged asMiniBoss. Simon is set up the same way.
        scenarios.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.TRIOLADE)) {
            @Override
            public void initWaves() {
                //Triolade
                addWave(SimpleWave.oldDelay(SpawnIt.Type.TRIOLADE, 30, 0, 1)
                        .asMiniBoss());
            }
        });
        // WaitScenario(30) sits between the miniboss fight and the next checkpoint. The Simon
        // fight ends the same way.
        scenarios.add(new WaitScenario(30));
        LevelLibrary.addProperCheckpoint(scenarios, 7, 6, StageSegment.Type.CHECKPOINT, false);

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
                    // Health pickups are added through addSinglePickup(1, 300, ...). They come
                    // first in their scenario, before any enemy wave.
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
                    // The three SAWBLADE waves share every argument except the second: 90, 160 and
                    // 240.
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
                    // Only the BIRD wave uses positionOnlyOnce. The SEAGULL wave after it does
                    // not.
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

        // Checkpoint 7 comes after the difficulty segment that holds the sawblade and winged-enemy
        // waves.
        LevelLibrary.addProperCheckpoint(scenarios, 7, 7, StageSegment.Type.CHECKPOINT, false);

        if (normal) {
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
                    // Same arguments as the Normal HAZARD_CAPACITOR wave it mirrors, with
                    // setOffset(30) added.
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
                    // The two DRILLHEAD waves differ only in the second argument (60 and 180) and
                    // the offset (50 and 250). The bomb fountain above uses offset 180.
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
                    // SQUID_PIRATE shares offset 250 with the later DRILLHEAD wave in the previous
                    // scenario.
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SQUID_PIRATE, 180, 10,
                            4, 5, 37, 50).setOffset(250));
                }
            });

        }

        // Second health-only wave. It comes right after the difficulty segment and before the
        // Simon MINIBOSS checkpoint.
        LevelLibrary.addOnlyHealthWave(scenarios, 7, 2);
        LevelLibrary.addProperCheckpoint(scenarios, 7, 8, StageSegment.Type.MINIBOSS, false);

        scenarios.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.SIMON)) {
            @Override
            public void initWaves() {
                //Simon
                addWave(SimpleWave.oldDelay(SpawnIt.Type.SIMON, 30, 0, 1).asMiniBoss());
            }
        });
        scenarios.add(new WaitScenario(30));
        // Checkpoint 9 is the last one. The method ends with the difficulty blocks below, so their
        // last wave is the last scenario added.
        LevelLibrary.addProperCheckpoint(scenarios, 7, 9, StageSegment.Type.CHECKPOINT, false);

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
                    // This final segment gives a STAR pickup instead of HP in both branches.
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
                    // As in Normal, the STAR pickup is the first wave of the second scenario in
                    // this segment.
                    addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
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
}
