package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.object.blounbot.BlounBot4;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.scenario.BlounScenario;
import com.aa.gbjam5.logic.scenario.WaitScenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.PlayerOrientedWave;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;

/**
 * Builds the scenario list for level four out of the shared helpers in LevelLibrary.
 */
public class ExtendedLevelLibrary {
    /**
     * Appends every scenario of level four to sl, in the order they are played, and returns
     * nothing. Each difficulty block sits between two checkpoints, so a scenario added outside a
     * block lands on the other side of a checkpoint boundary.
     */
    private static void addLevelFourScenarios(ScenarioList sl, GameProfile p) {
        // The stage's opening scenarios go in first, so every wave, checkpoint and boss below
        // comes after them.
        LevelLibrary.initialStageScenarios(sl, p, Levels.i.LEVEL_4_WORM);

        Difficulty difficulty = p.difficulty;
        // the easier wave set is used on Normal difficulty
        final boolean easy = difficulty == Difficulty.Normal;
        // Only Normal and Hard select a wave set. Any other difficulty value runs neither branch
        // below, so each section then holds only its checkpoint, boss or health wave.
        final boolean hard = difficulty == Difficulty.Hard;

        if(easy){
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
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
                    // Elsewhere SANDSTORM sits alone in its own scenario. Here a crocodile wave
                    // shares that scenario with it.
                    this.addWave(SimpleWave.create(SpawnIt.Type.SANDSTORM, 0, 0, 1).hazardous());
                    this.addWave(SimpleWave.create(SpawnIt.Type.HAZARD_CROCODILE, 0, 60, 2).hazardous());
                }
            });
            // This wait of 180 separates the hazard scenario from the player-oriented waves that
            // follow.
            sl.add(new WaitScenario(180));
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // These four waves differ only in type, first number, and the fifth argument
                    // 90, -90, 0 and 180. The shark pair comes first and the worm pair later.
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.SHARK, 60, 60, 3, 90, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.SHARK, 70, 60, 3, -90, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 140, 60, 3, 0, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 150, 60, 3, 180, 90, 20, true).distFromCenter(50));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The small-worm pair and the big-worm pair each use the fifth arguments 90
                    // and -90. The big worms also get 10 instead of 90 in the sixth argument.
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 60, 10, 3, 90, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 140, 10, 3, -90, 90, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_BIG, 80, 10, 1, 90, 10, 20, true).distFromCenter(50));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_BIG, 160, 10, 1, -90, 10, 20, true).distFromCenter(50));
                }
            });
        }


        // BLOUNBOT 4 VS WORMS
        LevelLibrary.addProperCheckpoint(sl, 4, 1, StageSegment.Type.MINIBOSS, false);

        // The MINIBOSS checkpoint with index 1 comes just before this boss, and the health wave
        // right after it uses the same index 1.
        sl.add(new BlounScenario(new BlounBot4()));

        LevelLibrary.addOnlyHealthWave(sl, 4, 1);

        LevelLibrary.addProperCheckpoint(sl, 4, 2, StageSegment.Type.CHECKPOINT, false);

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
                    // SQUID_PIRATE is the only wave in this scenario without outsideArena.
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
                    // Only the SAWBLADE wave here is marked positionOnlyOnce.
                    this.addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 150, 10, 6).positionOnlyOnce());
                }
            });
        }

        LevelLibrary.addProperCheckpoint(sl, 4, 4, StageSegment.Type.CHECKPOINT, false);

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
                    // The health pickup shares this scenario with two shark batches. Only the
                    // second batch is hazardous.
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(SimpleWave.create(SpawnIt.Type.SHARK, 60, 60, 5).outsideArena());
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
                    // This wave matches the next one except for the sign of the fifth argument and
                    // the first number. The next one is also hazardous.
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.SHARK, 60, 10, 5, -45, 180, 0, false).distFromCenter(40));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.SHARK, 110, 10, 5, 45, 180, 0, false).distFromCenter(40).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // Hard also gets a health pickup in this section, paired with the CLAMSHELL
                    // circle instead of sharks.
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.CLAMSHELL, 60, 10, 5, 5, 0, 40));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The two BOMB_FOUNTAIN waves share every argument except the first number and
                    // this setOffset(180).
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 60, 10, 2, 8, 0, 40).setOffset(180));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN, 80, 10, 2, 8, 0, 40));
                    // Both worm waves pass 0 and false as their last two arguments, like the
                    // sharks in the first hard scenario of this section.
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_SMALL, 110, 10, 5, 0, 30,0, false).distFromCenter(40));
                    this.addWave(PlayerOrientedWave.create(SpawnIt.Type.WORM_BIG, 160, 10, 1, 180, 30,0, false).distFromCenter(40));
                }
            });
        }

        // CACTUS MINIBOSS 1
        LevelLibrary.addProperCheckpoint(sl, 4, 5, StageSegment.Type.MINIBOSS, false);

        // The dialogue is looked up by the same type the wave spawns. Changing the boss type means
        // changing both places.
        sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.CACTUS)) {
            @Override
            public void initWaves() {
                // The MINIBOSS checkpoint just above, together with asMiniBoss here, marks this as
                // the first miniboss of the level.
                this.addWave(SimpleWave.oldDelay(SpawnIt.Type.CACTUS, 60, 0, 1).outsideArena().asMiniBoss());
            }
        });

        // This call also places checkpoint 6 of level 4. It keeps the indices running 1 to 9 with
        // no gap between the checkpoints at 5 and 7, so renumber it together with them.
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
                    // The demon eye waves are positionOnlyOnce while the small worms after them
                    // are not.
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
                    // This call passes an eighth argument, 45, that the other CircularSpawnWave
                    // calls do not. Its first number, 400, puts it after the capacitor wave that
                    // starts at 60.
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN, 400, 30, 4, 4, 0, 20, 45));
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.HAZARD_CAPACITOR, 60, 45, 4, 4, 0, 20));
                }
            });
        }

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
                    // These four waves come in pairs that are identical except for bubbled versus
                    // spiked. Each pair shares its first number, so both variants start together.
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
                    // The UFO wave is spiked and the BOMBER_UFO wave is bubbled. The health pickup
                    // is added last in this scenario.
                    this.addWave(SimpleWave.create(SpawnIt.Type.UFO, 60, 20, 3).spiked());
                    this.addWave(SimpleWave.create(SpawnIt.Type.BOMBER_UFO, 180, 20, 3).bubbled());
                    this.addWave(LevelLibrary.addSinglePickup(1, 300, HealthImp.ImpType.HP));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The three bird waves alternate bubbled, spiked, bubbled, starting 60 apart.
                    this.addWave(SimpleWave.create(SpawnIt.Type.BIRD, 60, 15, 3).positionOnlyOnce().bubbled());
                    this.addWave(SimpleWave.create(SpawnIt.Type.BIRD, 120, 15, 3).positionOnlyOnce().spiked());
                    this.addWave(SimpleWave.create(SpawnIt.Type.BIRD, 180, 15, 3).positionOnlyOnce().bubbled());
                }
            });
        }

        // BIG CROC MINIBOSS 2
        LevelLibrary.addProperCheckpoint(sl, 4, 8, StageSegment.Type.MINIBOSS, false);

        // As with the cactus, the dialogue type and the spawned miniboss type must stay the same.
        sl.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.BIG_CROC)) {
            @Override
            public void initWaves() {
                // The first number is 60 and the second is 0, matching the cactus miniboss call.
                this.addWave(SimpleWave.oldDelay(SpawnIt.Type.BIG_CROC, 60, 0, 1).outsideArena().asMiniBoss());
            }
        });

        LevelLibrary.addProperCheckpoint(sl, 4, 9, StageSegment.Type.CHECKPOINT, false);

        if(easy) {
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // This easy section builds its waves with oldDelay, the factory the miniboss
                    // waves use. The hard branch of the same section uses create.
                    this.addWave(SimpleWave.oldDelay(SpawnIt.Type.SANDSTORM, 0, 0, 1).hazardous());
                    this.addWave(SimpleWave.oldDelay(SpawnIt.Type.HAZARD_CROCODILE, 60, 60, 3).hazardous());
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // This section gives a STAR pickup rather than HP, in both difficulty
                    // branches.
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
                    // setOffset(0) is passed explicitly, like the other circular waves in this
                    // section.
                    this.addWave(CircularSpawnWave.create(SpawnIt.Type.FIRE_BLOB, 60, 20, 5,
                            16, 37, 30).setOffset(0));
                }
            });
            sl.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The three DRILLHEAD waves share every argument but the first number and the
                    // offsets -45, 45 and 180.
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
                    // The FUSE waves repeat the DRILLHEAD pattern with offsets -90, 90 and 0.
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
                    // Each wave in this last scenario has its own type, its own first number and
                    // its own offset. The WORM_BIG wave starts at 500 with offset 137.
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
}
