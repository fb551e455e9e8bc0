package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.object.blounbot.BlounBot5;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.scenario.BlounScenario;
import com.aa.gbjam5.logic.scenario.SewerInterlude;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.PlayerOrientedWave;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt.Type;

/**
 * Builds the level five scenario list on the shared helpers in LevelLibrary. Entries are added in
 * the order they are meant to run, so moving a call moves its place in the level.
 */
public class ExtendedLevelLibrary {

    // Fills a scenario list with the waves and checkpoints of level five, varying the content
    // by difficulty; only Normal and Hard get waves between the checkpoints.
    private static void addLevelFiveScenarios(final ScenarioList list, final GameProfile profile) {
        // Everything below is added after this call, so the stage's opening entries always come
        // before the first wave or checkpoint.
        LevelLibrary.initialStageScenarios(list, profile, Levels.i.LEVEL_5_SEWR);

        // The two flags compare one difficulty value, so they are never both true. On any other
        // difficulty both stay false. Only the checkpoints, the two bosses, the health waves and
        // the interlude are added then.
        final boolean normal = profile.difficulty == Difficulty.Normal;
        final boolean hard = profile.difficulty == Difficulty.Hard;


        // Each segment between two checkpoints has a Normal and a Hard branch. They may hold
        // different numbers of scenarios, for example three here against four under Hard.
        if (normal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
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
                    // Both circles share every number except the type, the second number (60
                    // against 120) and the offset. This keeps the two enemy types apart in the
                    // same pattern.
                    this.addWave(CircularSpawnWave.create(Type.SMOL, 60f, 10, 5, 9, 10, 40));
                    this.addWave(CircularSpawnWave.create(Type.BUGGER, 120f, 10, 5, 9, 10, 40).setOffset(180));
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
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
        // The BlounBot5 fight follows checkpoint 1 on every difficulty, since it sits outside the
        // difficulty branches.
        list.add(new BlounScenario(new BlounBot5()));


        // The health wave sits between the boss and checkpoint 2, so it is reached only after the
        // boss scenario.
        LevelLibrary.addOnlyHealthWave(list, 5, 1);
        LevelLibrary.addProperCheckpoint(list, 5, 2, StageSegment.Type.CHECKPOINT, false);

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


        // Checkpoint numbers run 1 to 9 in order through this method. Number 7 comes from
        // addHealthWaveWithCheckpoint further down, so a renumbering has to cover that call too.
        LevelLibrary.addProperCheckpoint(list, 5, 3, StageSegment.Type.CHECKPOINT, false);

        if (normal) {
            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.oldDelay(Type.BUGGER, 0f, 12f, 3).outsideArena());
                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 60f, 60f, 1).outsideArena());
                }
            });


            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Healing comes in the second scenario of this segment, after the first bug
                    // wave.
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 60f, 60f, 2).outsideArena());
                }
            });

        } else if (hard) {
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
                    // Same two waves as the last Normal scenario of this segment, so both
                    // difficulties end segment 3 the same way.
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.oldDelay(Type.BIG_BUGGER, 60f, 60f, 2).outsideArena());
                }
            });
        }

        // This checkpoint is a MINIBOSS segment. The scenario after it marks its single wave as a
        // mini-boss, so the two belong together.
        LevelLibrary.addProperCheckpoint(list, 5, 4, StageSegment.Type.MINIBOSS, false);
        // The dialogue type and the wave type are both SPLITTING_SMOG. If the boss changes, change
        // both.
        list.add(new WaveScenario(SpawnIt.getDialogue(Type.SPLITTING_SMOG)) {
            @Override
            public void initWaves() {
                // A count of one with asMiniBoss makes this the whole encounter. No other wave is
                // added to this scenario.
                this.addWave(SimpleWave.oldDelay(Type.SPLITTING_SMOG, 60f, 0f, 1).asMiniBoss());
            }
        });



        LevelLibrary.addProperCheckpoint(list, 5, 5, StageSegment.Type.CHECKPOINT, false);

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
                    // Healing is the first wave of the fourth of five Normal scenarios. In the
                    // Hard branch it opens the last of three.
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

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Each generator is the only generator in its scenario and is marked
                    // hazardous. The enemy waves around it are not.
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
                    // The same frog circle comes back two scenarios later with 37 as -37, a count
                    // of 1 and two extra flags set false and true.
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
                    // Nine-argument overload. The two trailing flags are used only here in this
                    // method.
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
                    // Built with oldDelay, while the other Hard waves of this segment use create.
                    this.addWave(SimpleWave.oldDelay(Type.SAWBLADE, 30f, 20, 16).positionOnlyOnce());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    this.addWave(SimpleWave.create(Type.BIG_BUGGER, 60f, 60f, 1));
                    // The three imp groups start 50 apart (50, 100, 150), and the eye follows on
                    // the same step at 200. Keep the spacing when adding a group.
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


        // This call supplies both the health wave and checkpoint 7, a MINIBOSS segment. The
        // interlude that follows is the only entry of that segment and runs on every difficulty.
        LevelLibrary.addHealthWaveWithCheckpoint(list, 5, 2, 7, StageSegment.Type.MINIBOSS);
        list.add(new SewerInterlude());

        // Checkpoint 8 follows the interlude, so a restart from here skips it.
        LevelLibrary.addProperCheckpoint(list, 5, 8, StageSegment.Type.CHECKPOINT, false);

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
                    // In the Normal branch of this segment the waves use create, while the Normal
                    // waves of the segments before mostly use oldDelay.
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
                    // This pickup gives STAR instead of HP and is the only pickup marked
                    // hazardous.
                    this.addWave(LevelLibrary.addSinglePickup(1, 400, HealthImp.ImpType.STAR).hazardous());
                }
            });

            list.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The only player-oriented wave in this level, and the last Normal scenario of
                    // the level.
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
                    // The second pair repeats the first pair with the first number raised by 300
                    // (60 to 360, 100 to 400) and the offset mirrored (-137 to 137). Change both
                    // pairs together to keep the symmetry.
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.STAR));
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
                    // A count of 15 with 15 as the next number places each spark plug in the ring
                    // at once. The single BIG_BUGGER starts later at 280 and closes the level.
                    this.addWave(CircularSpawnWave.create(Type.SPARKPLUG, 60f, 20f, 15, 15, 0, 50f));
                    this.addWave(CircularSpawnWave.create(Type.BIG_BUGGER, 280f, 60f, 1, 9, 0, 50)
                            .setOffset(90));
                }
            });
        }
    }
}
