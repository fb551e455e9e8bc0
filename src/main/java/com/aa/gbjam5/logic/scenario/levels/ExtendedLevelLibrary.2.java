package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.object.blounbot.BlounBot3;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.scenario.BlounScenario;
import com.aa.gbjam5.logic.scenario.HazardGrillScenario;
import com.aa.gbjam5.logic.scenario.WaitScenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.wave.AlternatingWave;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.PlayerOrientedWave;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;

/**
 * Static builders that append a level's scenarios to a ScenarioList, using the shared pieces from
 * LevelLibrary. Each add call appends one entry, so the order of the calls is the order of the
 * list.
 */
public class ExtendedLevelLibrary {

  /**
   * Builds level three. Checkpoints and boss fights are shared by all difficulties. The wave and
   * grill scenarios between them come from the branch that matches the profile's difficulty.
   */
  public static void addLevelThreeScenarios(ScenarioList scenarioList, GameProfile gameProfile) {
    // The shared opening scenarios for LEVEL_3_HELL are added before anything else, so they always
    // head the list.
    LevelLibrary.initialStageScenarios(scenarioList, gameProfile, Levels.i.LEVEL_3_HELL);
    // isEasy is true for Difficulty.Normal. A difficulty that is neither Normal nor Hard takes
    // neither branch at any stage. Its list then holds only the shared checkpoints, bosses, health
    // waves and the closing grill.
    boolean isEasy = gameProfile.difficulty == Difficulty.Normal;
    boolean isHard = gameProfile.difficulty == Difficulty.Hard;
    Difficulty diff = Difficulty.Normal;


    //*--- STAGES ON DIFFERENT DIFFULTIES START ***
    if (isEasy) {

      // Each anonymous WaveScenario only overrides initWaves. The waves it adds belong to that one
      // scenario, while separate blocks become separate list entries.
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
          addWave(PlayerOrientedWave.oldDelay(SpawnIt.Type.PITCHFORK, 60, 20, 3, 0, 180, 30, true));
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 60, 12, 5).positionOnlyOnce());
        }
      });
    }

    //*--- STAGES ON DIFFERENT DIFFULTIES DONE ***
    //MINIBOSS
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 1, StageSegment.Type.MINIBOSS, false);
    // The BlounBot3 fight is shared by all difficulties. It sits between the miniboss checkpoint
    // (3, 1) and the health wave for the same pair.
    scenarioList.add(new BlounScenario(new BlounBot3()));
    // Uses the same (3, 1) pair as the checkpoint that opened the miniboss segment.
    LevelLibrary.addOnlyHealthWave(scenarioList, 3, 1);
    // The third argument of the checkpoint calls runs 1 through 10 in list order. A new segment
    // has to be numbered into that sequence.
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 2, StageSegment.Type.CHECKPOINT, false);


    //*--- STAGES ON DIFFERENT DIFFULTIES START ***
    if (isEasy) {
      // Grill scenarios are list entries of their own, between wave scenarios. In most segments
      // both branches close with HazardGrillScenario(0, ...) before the next checkpoint.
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
          addWave(PlayerOrientedWave.create(SpawnIt.Type.SPARKPLUG, 60, 54, 1, 0, 90, 20, true).distFromCenter(30));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.SPARKPLUG, 70, 54, 1, 90, 50, 20, true).distFromCenter(30));
          addWave(PlayerOrientedWave.create(SpawnIt.Type.SPARKPLUG, 80, 54, 1, -90, 50, 20, true).distFromCenter(30));
        }
      });

      scenarioList.add(new HazardGrillScenario(0, 60f));

    }
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 3, StageSegment.Type.MINIBOSS, false);
    // The dialogue is looked up with the same SpawnIt type that the wave spawns. Changing the boss
    // means changing both.
    scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.BATMAN)) {
      @Override
      public void initWaves() {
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
      // HazardGrillScenario(8, 240f) is followed by a separate WaitScenario(60f) before the next
      // wave scenario.
      scenarioList.add(new HazardGrillScenario(8, 240f));
      scenarioList.add(new WaitScenario(60f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(PlayerOrientedWave.create(SpawnIt.Type.PITCHFORK, 60, 60, 3, 0, 90, 30, true).distFromCenter(20));
          // The health pickup is a wave inside this scenario, not a list entry of its own, so it
          // shares the scenario with the pitchfork wave.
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
          addWave(PlayerOrientedWave.create(SpawnIt.Type.BOMBER_UFO, 160, 30, 2, 180, 180, 10, false));

        }
      });
      scenarioList.add(new HazardGrillScenario(0, 60f));


    }

    // Checkpoint 5 follows directly after the branch. Neither branch for segment 4 ends with grill
    // 0 here; each ends with its own HazardGrillScenario(0, 60f) before this call.
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 5, StageSegment.Type.CHECKPOINT, false);

    if (isEasy) {

      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 60, 90, 2));

        }
      });
      // Unlike the other segments, neither branch for segment 5 adds HazardGrillScenario(0, ...)
      // before checkpoint 6.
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
      scenarioList.add(new HazardGrillScenario(4, 50f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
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
    LevelLibrary.addProperCheckpoint(scenarioList, 3, 7, StageSegment.Type.MINIBOSS, false);
    // As with BATMAN, the dialogue and the spawned miniboss use the same SpawnIt type.
    scenarioList.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.FIREGOLEM_MINIBOSS)) {
      @Override
      public void initWaves() {
        addWave(SimpleWave.oldDelay(SpawnIt.Type.FIREGOLEM_MINIBOSS, 6, 0, 1).asMiniBoss());
      }
    });

    // Checkpoint 8 comes from addHealthWaveWithCheckpoint instead of addProperCheckpoint. Its
    // extra argument 2 sits before the segment number, and the numbering still runs 1 through 10.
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
          // This hard segment places a STAR pickup where the other segments place an HP pickup.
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
      // Normal switches grill settings 0 then 8, with a WaitScenario(30f) after each switch before
      // the next wave scenario.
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
      scenarioList.add(new HazardGrillScenario(6, false));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(SimpleWave.create(SpawnIt.Type.DEMON_EYE, 60, 20, 4));
          addWave(SimpleWave.create(SpawnIt.Type.TRIPLE_DEMON_EYE, 120, 20, 1));
        }
      });
      // Hard runs the same grill switching with shorter WaitScenario(10f) pauses and repeats it
      // between every wave scenario of this segment.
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
          // The two SPARKPLUG rings match except for the second argument (60 and 120) and the
          // offsets 92 and -88, which lie 180 apart.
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

      // The last hard wave scenario is preceded by a longer WaitScenario(40f) after grill 0.
      scenarioList.add(new WaitScenario(40f));
      scenarioList.add(new WaveScenario() {
        @Override
        public void initWaves() {
          addWave(CircularSpawnWave.create(SpawnIt.Type.FIRE_GENERATOR, 100, 10, 4, 4, 0, 20).hazardous());
          addWave(SimpleWave.create(SpawnIt.Type.FIRE_BLOB, 120, 20, 1));
        }
      });
    }

    LevelLibrary.addProperCheckpoint(scenarioList, 3, 10, StageSegment.Type.CHECKPOINT, false);
    // The closing HazardGrillScenario(5, true) follows checkpoint 10 for every difficulty and is
    // the last entry of the level.
    scenarioList.add(new HazardGrillScenario(5, true));

  }

}
