/*
 * Builds the ordered scenario scripts for the training stage and the first level, and registers
 * them with LevelLibrarian under keys 0 and 1. Each definition appends scenarios to a ScenarioList
 * in play order. initialStageScenarios adds the opening load and entry steps. Difficulty-dependent
 * WaveScenario subclasses declare their waves in initWaves. addProperCheckpoint adds checkpoints
 * and also appends segments to the list's current StageStructure. State is shared through the
 * ScenarioList (its state marker and current stage structure) and through the static wave id set
 * on WaveScenario. For a stage's checkpoint segments to land in that stage's structure,
 * initialStageScenarios must run before them. Health pickups come from addSinglePickup and
 * addOnlyHealthWave.
 */
package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.CheckpointData;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.LevelData;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.blounbot.BlounBot1;
import com.aa.gbjam5.logic.object.boss.BirdBoss;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.object.pickup.HealthPathNode;
import com.aa.gbjam5.logic.object.training.Target;
import com.aa.gbjam5.logic.scenario.BirdEffingTriesToKillYouScenario;
import com.aa.gbjam5.logic.scenario.BirdGoesForLunchScenario;
import com.aa.gbjam5.logic.scenario.BlounScenario;
import com.aa.gbjam5.logic.scenario.BonusIntroScenario;
import com.aa.gbjam5.logic.scenario.BulletTutorialScenario;
import com.aa.gbjam5.logic.scenario.CheckpointDroneScenario;
import com.aa.gbjam5.logic.scenario.CheckpointScenario;
import com.aa.gbjam5.logic.scenario.DemoCompleteScenario;
import com.aa.gbjam5.logic.scenario.DialogueScenario;
import com.aa.gbjam5.logic.scenario.EndOfStageScenario;
import com.aa.gbjam5.logic.scenario.EnterStageScenario;
import com.aa.gbjam5.logic.scenario.HealthPickupTutorialScenario;
import com.aa.gbjam5.logic.scenario.InstructionScenario;
import com.aa.gbjam5.logic.scenario.LoadStageScenario;
import com.aa.gbjam5.logic.scenario.MessageScenario;
import com.aa.gbjam5.logic.scenario.MobileControlsVisibility;
import com.aa.gbjam5.logic.scenario.MultiScenario;
import com.aa.gbjam5.logic.scenario.RevertStrafingScenario;
import com.aa.gbjam5.logic.scenario.SaveStageCompletionScenario;
import com.aa.gbjam5.logic.scenario.SimplifiedBossScenario;
import com.aa.gbjam5.logic.scenario.SpawnFallingIntoStageScenario;
import com.aa.gbjam5.logic.scenario.StageStructureScenario;
import com.aa.gbjam5.logic.scenario.SuperDashTutorialScenario;
import com.aa.gbjam5.logic.scenario.TutorialSpecialScenario;
import com.aa.gbjam5.logic.scenario.WaitForWeaponPickup;
import com.aa.gbjam5.logic.scenario.WaitScenario;
import com.aa.gbjam5.logic.scenario.WaterScenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.stage.StageStructure;
import com.aa.gbjam5.logic.scenario.wave.CircularSpawnWave;
import com.aa.gbjam5.logic.scenario.wave.DashSequenceWave;
import com.aa.gbjam5.logic.scenario.wave.HealthWave;
import com.aa.gbjam5.logic.scenario.wave.LineWave;
import com.aa.gbjam5.logic.scenario.wave.PlayerOrientedWave;
import com.aa.gbjam5.logic.scenario.wave.SetupStrafingScenario;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.gbjam5.logic.scenario.wave.TrainingWave;
import com.badlogic.gdx.math.Vector2;

/**
 * Holds only static members, so it is never instantiated; the nested definitions call back into
 * its helpers to build their scripts.
 */
public class LevelLibrary {

    /**
     * Registers one definition per level key: 0 for the training script and 1 for the first-level
     * demo. The definitions only append scenarios later, when createLevel is called on them with a
     * list and a profile.
     */
    public static void load() {
        LevelLibrarian.addLevelDefinition(0, new TrainingDefinition());
        LevelLibrarian.addLevelDefinition(1, new LevelOneDemoDefinition());
    }

    /**
     * Appends the whole first level up to its final wave section, without the boss. The order is
     * fixed: opening scenarios, then sections of waves separated by checkpoints 1, 2, 3, 4, 6, 7,
     * 8, 9 and 10, with miniboss fights and scripted bird scenarios placed between them. Only the
     * contents of the wave sections change with difficulty. LevelOneDemoDefinition adds the boss
     * sequence after this returns.
     */
    public static void addLevelOneScenarios(ScenarioList scenarios, GameProfile currentProfile) {
        // Runs first so the list has a StageStructure before any addProperCheckpoint call below
        // adds a segment to it. It also sets the wave id for this stage and difficulty before any
        // WaveScenario is built.
        initialStageScenarios(scenarios, currentProfile, Levels.i.LEVEL_1_BIRD);

        // At most one of the three flags is true. If the difficulty matches none of them, every
        // branch below is skipped, and the level is reduced to the shared checkpoints, bonus
        // waves, minibosses and scripted bird scenarios.
        Difficulty difficulty = currentProfile.difficulty;
        boolean normalMode = difficulty == Difficulty.Normal;
        boolean hardMode = difficulty == Difficulty.Hard;
        boolean madMode = difficulty == Difficulty.Insane;

        // First section, before checkpoint 1. Normal adds four wave scenarios and an 80-unit wait.
        // Hard adds three heavier scenarios. Insane has no branch here, so on Insane play goes
        // straight from the opening scenarios to checkpoint 1.
        if (normalMode) {
            // Each anonymous WaveScenario is its own scenario in the list. Its waves are declared
            // inside initWaves instead of being passed in, so nothing about them is built here in
            // addLevelOneScenarios.
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 80f, 30f, 3).positionOnlyOnce());
                }
            });
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WOODPECKER, 80f, 30f, 3));
                }
            });
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 90f, 30f, 3).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.WOODPECKER, 80f, 30f, 3));
                }
            });
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The pickup wave comes from addSinglePickup case 1. Editing that case changes
                    // every addSinglePickup(1, ...) call in this level, not only this one.
                    addWave(addSinglePickup(1, 90));
                }
            });
            scenarios.add(new WaitScenario(80f));
        }
        else if (hardMode) {

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 80f, 60f, 1).hazardous());
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 60f, 10f, 10).positionOnlyOnce());
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.BUSHMEN, 80f, 20f, 3, 3, 180f, 20, false));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 80f, 60f, 1).hazardous());
                    addWave(SimpleWave.create(SpawnIt.Type.WOODPECKER, 60f, 20f, 5));
                    addWave(PlayerOrientedWave.create(SpawnIt.Type.BUSHMEN, 80f, 20f, 2, 33, 180f, 20, false));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 60f, 10f, 5).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BIG_TOUCAN, 160f, 30f, 2));
                }
            });

        }

        // Checkpoint 1 is recorded as a MINIBOSS segment and comes before the Bloun fight.
        // addOnlyHealthWave with type 1 then adds WaitForWeaponPickup, the bonus intro and the
        // stage-1 single health wave. Checkpoint 2 closes the sequence.
        addProperCheckpoint(scenarios, 1, 1, StageSegment.Type.MINIBOSS, false);
        scenarios.add(new BlounScenario(new BlounBot1()));
        addOnlyHealthWave(scenarios, 1, 1);
        addProperCheckpoint(scenarios, 1, 2, StageSegment.Type.CHECKPOINT, false);

        // Second section, between checkpoints 2 and 3. Normal has two bird and woodpecker
        // scenarios, Hard adds sawblades and bushmen, and Insane uses its own branch with more
        // spawns per wave.
        if (normalMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 60f, 20f, 4).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 120f, 20f, 4).positionOnlyOnce());
                }
            });
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.WOODPECKER, 60f, 18f, 3).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.WOODPECKER, 120f, 18f, 3).positionOnlyOnce());
                }
            });
        }
        else if (hardMode) {

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {

                    addWave(SimpleWave.create(SpawnIt.Type.SAWBLADE, 90f, 12f, 10).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BUSHMEN, 60f, 12f, 4));
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 160f, 12f, 5).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 300f, 12f, 5).positionOnlyOnce());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave( SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW,90, 12f, 3).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.WOODPECKER, 60f, 18f, 5).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.WOODPECKER, 160f, 18f, 5).positionOnlyOnce());
                }
            });

        }
        else if (madMode) {

            // The Insane branch has the same shape as Hard: a sawblade scenario and then a
            // sawblade-follow scenario. It stacks three bird or woodpecker waves in each, where
            // Hard uses one or two.
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave( SimpleWave.create(SpawnIt.Type.SAWBLADE,90, 12f, 5).positionOnlyOnce());
                    addWave( SimpleWave.create(SpawnIt.Type.BIRD,60, 12f, 6).positionOnlyOnce());
                    addWave( SimpleWave.create(SpawnIt.Type.BIRD,84, 12f, 6).positionOnlyOnce());
                    addWave( SimpleWave.create(SpawnIt.Type.BIRD,96, 12f, 6).positionOnlyOnce());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave( SimpleWave.create(SpawnIt.Type.SAWBLADE_FOLLOW,90, 12f, 5).positionOnlyOnce());
                    addWave( SimpleWave.create(SpawnIt.Type.WOODPECKER,60, 18f, 5).positionOnlyOnce());
                    addWave( SimpleWave.create(SpawnIt.Type.WOODPECKER,72, 18f, 5).positionOnlyOnce());
                    addWave( SimpleWave.create(SpawnIt.Type.WOODPECKER,90, 18f, 5).positionOnlyOnce());
                }
            });

        }

        // Checkpoint 3 opens the third section. It is where bushmen, pitchforks and circular
        // spawns first appear on every difficulty.
        addProperCheckpoint(scenarios, 1, 3, StageSegment.Type.CHECKPOINT, false);

        if (normalMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // .outsideArena() and the other chained calls act on the wave that create
                    // returns. Each addWave gets the result of the whole chain.
                    addWave(SimpleWave.create(SpawnIt.Type.BUSHMEN, 60, 0f, 1).outsideArena());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 60, 30f, 3));
                    addWave(SimpleWave.create(SpawnIt.Type.BUSHMEN, 120, 0f, 1).outsideArena());
                }
            });

            // Each difficulty ends this section with a scenario that starts with
            // addSinglePickup(1, 200). On Hard the pickup is in the second of three scenarios
            // instead of the last.
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 200));
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 60, 30f, 5).positionOnlyOnce());
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN, 60f,70f,2,2, 0f, 70));
                }
            });

        }
        else if (hardMode) {

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave( SimpleWave.create(SpawnIt.Type.PITCHFORK,90, 10f, 5));
                    addWave( SimpleWave.create(SpawnIt.Type.BUSHMEN,60, 10f, 4).outsideArena());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 200));
                    addWave( SimpleWave.create(SpawnIt.Type.PITCHFORK,90, 10f, 3));
                    addWave( SimpleWave.create(SpawnIt.Type.TOUCAN,60, 30f, 5));
                    addWave( SimpleWave.create(SpawnIt.Type.BIG_TOUCAN,150, 30f, 1));
                }
            });

            // The three circular waves differ in their fourth-from-last angle argument (0, 90 and
            // -90), and two of them also pass a trailing angle. All other layout arguments are
            // repeated, so changing one shared value means editing all three lines.
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUGGER, 60, 30f, 4, 20, 0f, 50, -45f));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN, 90, 90f, 2, 2, 90f, 50, 45f));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.PITCHFORK, 120, 90f, 2, 2, -90f, 50));
                }

            });

        }
        else if (madMode) {

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave( SimpleWave.create(SpawnIt.Type.PITCHFORK,90, 0f, 2));
                    addWave( SimpleWave.create(SpawnIt.Type.BUSHMEN,60, 0f, 2).outsideArena());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave( SimpleWave.create(SpawnIt.Type.PITCHFORK,90, 0f, 2));
                    addWave( SimpleWave.create(SpawnIt.Type.BIG_TOUCAN,120, 30f, 1));
                    addWave( SimpleWave.create(SpawnIt.Type.TOUCAN,60, 30f, 5));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 200));
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 60, 30f, 5).positionOnlyOnce());
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN, 60f,90f,4,2, 90f, 70));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.PITCHFORK, 60f,90f,4,2, -90f, 50));
                }
            });

        }

        // Checkpoint 4 is followed by the section that opens with a hazardous shield generator on
        // every difficulty. The next checkpoint added in this method uses id 6.
        addProperCheckpoint(scenarios, 1, 4, StageSegment.Type.CHECKPOINT, false);

        if (normalMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 30, 0f, 1).outsideArena().hazardous());
                    // This nine-argument CircularSpawnWave.create overload takes a float and two
                    // booleans at the end instead of the single trailing int of the seven-argument
                    // form. Hard and Insane reuse it with a larger first count (10 and 15 instead
                    // of 5).
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BIRD, 80, 6f, 5,5, -130f, 25f, true, false));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.TOUCAN, 110, 42f, 3,3, 0f, 5));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 160));
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 70, 12f, 3).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 140, 12f, 3).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BIG_TOUCAN, 70, 12f, 1).positionOnlyOnce());
                }
            });

        }
        else if (hardMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 30, 0f, 1).outsideArena().hazardous());
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BIRD, 80, 6f, 10,5, -130f, 25f, true, false));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.TOUCAN, 110, 36f, 4,4, 0f, 5));
                    addWave(SimpleWave.create(SpawnIt.Type.BOMBER_UFO, 150,60f,1));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 30, 0f, 1).outsideArena().hazardous());
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 120, 12f, 4).positionOnlyOnce());
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SEAGULL, 80, 6f, 5, 5, 0f, 50));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 160));
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 70, 12f, 4).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 84, 12f, 4).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BIG_TOUCAN, 70, 12f, 2).positionOnlyOnce());
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SEAGULL, 80, 6f, 5, 20, 0f, 50));
                }
            });

        }
        else if (madMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 30, 0f, 1).outsideArena().hazardous());
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BIRD, 80, 6f, 15,5, -130f, 25f, true, false));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.TOUCAN, 110, 18f, 9,3, 0f, 5));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 30, 0f, 1).outsideArena().hazardous());
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 120, 12f, 8).positionOnlyOnce());
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SEAGULL, 80, 6f, 10, 10, 0f, 50));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 70, 12f, 5).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 77, 12f, 5).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 84, 12f, 5).positionOnlyOnce());
                    addWave(SimpleWave.create(SpawnIt.Type.BIG_TOUCAN, 70, 12f, 3).positionOnlyOnce());
                }
            });

        }

        // Checkpoint 6 is a MINIBOSS segment, and the penguin miniboss scenario comes right after
        // it.
        addProperCheckpoint(scenarios, 1, 6, StageSegment.Type.MINIBOSS, false);

        // Insane spawns two penguin minibosses and every other difficulty spawns one. The value is
        // read inside the anonymous class below, so it must stay effectively final.
        int penguinCount = madMode ? 2 : 1;

        // This WaveScenario constructor takes the dialogue that SpawnIt returns for the penguin
        // miniboss. .asMiniBoss() is applied to the wave that carries that miniboss type.
        scenarios.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.PENGUIN_MINIBOSS)) {
            @Override
            public void initWaves() {
                addWave(SimpleWave.create(SpawnIt.Type.PENGUIN_MINIBOSS, 60f,60f, penguinCount).asMiniBoss());
            }
        });

        // The 60-unit wait is added on every difficulty, between the miniboss fight and the bonus
        // health wave that leads to checkpoint 7.
        scenarios.add(new WaitScenario(60f));

        // With type 2, addOnlyHealthWave adds no WaitForWeaponPickup. It adds the bonus intro and
        // two stage-1 health waves timed at 60 and 60+25 = 85. Checkpoint 7 is then recorded as a
        // CHECKPOINT segment.
        addHealthWaveWithCheckpoint(scenarios, 1, 2, 7, StageSegment.Type.CHECKPOINT);
        // The bird scenario runs on every difficulty right after checkpoint 7, before that
        // section's waves.
        scenarios.add(new BirdGoesForLunchScenario());

        if (normalMode) {

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.WOODPECKER, 70, 6f, 5,5, -130f, 25f, true, false));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BIRD, 80, 42f, 3,3, 0f, 5));
                    addWave(SimpleWave.create(SpawnIt.Type.BUSHMEN, 160,60,2).outsideArena());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 60, 0f, 1).outsideArena().hazardous());
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 45,15,10).positionOnlyOnce());
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 160));
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 60,48,6));
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 60,48,6));
                }
            });

        }
        else if (hardMode) {
            // Two DRILLHEAD waves are identical except for the trailing 180f in the second. A
            // third woodpecker circle is repeated later in the scenario (first argument 300
            // instead of 120).
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.WOODPECKER, 120, 10f, 5,6, -130f, 25f, true, false));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.DRILLHEAD, 60, 30f, 4,10, 0f, 45));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.DRILLHEAD, 60, 30f, 4,10, 0f, 45,180f));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.WOODPECKER, 300, 10f, 5,6, -130f, 25f, true, false));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 160));
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 60, 0f, 1).outsideArena().hazardous());
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 45,15,12).positionOnlyOnce());
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SMOL, 90, 30f, 4,4, 0f, 45));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.CLAMSHELL, 60,60,3));
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 60,36,9));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SMOL, 90, 30f, 2,4, 0f, 45));
                }
            });

        }
        else if (madMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.WOODPECKER, 70, 6f, 5,5, -130f, 25f, true, false));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BIRD, 80, 42f, 3,3, 0f, 5));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SMOL, 90, 30f, 6,6, 0f, 45));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 160));
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 60, 0f, 1).outsideArena().hazardous());
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 45,15,16).positionOnlyOnce());
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SMOL, 90, 30f, 6,6, 0f, 45));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 60,24,11));
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 60,24,11));
                    addWave(SimpleWave.create(SpawnIt.Type.PENGUIN, 180,60,1));
                }
            });

        }

        // Checkpoint 8 opens the last wave section before the cuckoo miniboss.
        addProperCheckpoint(scenarios, 1, 8, StageSegment.Type.CHECKPOINT, false);

        // Normal and Insane build this section through the oldDelay factories, while Hard uses
        // create with the same first arguments. The difference between the two factories lives in
        // SimpleWave and CircularSpawnWave, so swapping one for the other can change timing even
        // when the numbers stay the same.
        if (normalMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.SHIELD_GENERATOR, 60, 0f, 1).hazardous());
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.WOODPECKER, 40, 40f, 6));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BIG_TOUCAN, 120, 120f, 2));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BUSHMEN, 200, 60f, 2));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 200, HealthImp.ImpType.STAR));
                    // The four bushmen circles share their layout arguments and differ only in
                    // setOffset: none, 90, 45 and 135. Together they place the groups at eight
                    // different angular offsets. On Normal the last two use a count of 1 instead
                    // of 2.
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.BUSHMEN,60,5,2,2,0,70));
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.BUSHMEN,120,5,2,2,0,70).setOffset(90));
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.BUSHMEN,240,5,1,2,0,70).setOffset(45));
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.BUSHMEN,360,5,1,2,0,70).setOffset(135));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN,30,5,2,2,0,70));
                }
            });

        }
        else if (hardMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.SHIELD_GENERATOR, 60, 0f, 1).hazardous());
                    addWave(SimpleWave.create(SpawnIt.Type.WOODPECKER, 40, 40f, 6));
                    addWave(SimpleWave.create(SpawnIt.Type.SQUID_PIRATE, 120, 120f, 3));
                    addWave(SimpleWave.create(SpawnIt.Type.BUSHMEN, 200, 60f, 2));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 200, HealthImp.ImpType.STAR));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN,60,5,2,2,0,70));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN,120,5,2,2,0,70).setOffset(90));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN,240,5,2,2,0,70).setOffset(45));
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BUSHMEN,360,5,2,2,0,70).setOffset(135));
                    // Hard ends with a bomb fountain circle, where Insane adds a SimpleWave bomb
                    // fountain and a fifth bushmen circle.
                    addWave(CircularSpawnWave.create(SpawnIt.Type.BOMB_FOUNTAIN,60,40,4,4,0,50,10));
                }
            });

        }
        else if (madMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.SHIELD_GENERATOR, 60, 0f, 1).hazardous());
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.WOODPECKER, 40, 40f, 6));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BIG_TOUCAN, 120, 120f, 4));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BUSHMEN, 200, 60f, 2));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 200, HealthImp.ImpType.STAR));
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.BUSHMEN,60,5,2,2,0,70));
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.BUSHMEN,120,5,2,2,0,70).setOffset(90));
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.BUSHMEN,240,5,2,2,0,70).setOffset(45));
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.BUSHMEN,360,5,2,2,0,70).setOffset(135));
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.BUSHMEN,480,5,2,2,0,70));
                    addWave(SimpleWave.create(SpawnIt.Type.BOMB_FOUNTAIN,60,10,2));
                }
            });

        }
        // The 30-unit wait and the scripted bird scenario are added on every difficulty. They sit
        // between the last section's waves and checkpoint 9.
        scenarios.add(new WaitScenario(30f));

        scenarios.add(new BirdEffingTriesToKillYouScenario());

        // Checkpoint 9 is a MINIBOSS segment for the cuckoo fight. Checkpoint 10 follows it
        // directly, so a restart after the fight resumes at the final section.
        addProperCheckpoint(scenarios, 1, 9, StageSegment.Type.MINIBOSS, false);

        // Like the penguin fight, this passes the cuckoo's dialogue to the WaveScenario
        // constructor. It spawns a single cuckoo marked as a miniboss on every difficulty.
        scenarios.add(new WaveScenario(SpawnIt.getDialogue(SpawnIt.Type.CUCKOO)) {
            @Override
            public void initWaves() {
                addWave(SimpleWave.oldDelay(SpawnIt.Type.CUCKOO, 30, 0f, 1).asMiniBoss());
            }
        });
        addProperCheckpoint(scenarios, 1, 10, StageSegment.Type.CHECKPOINT, false);

        // Final section, after checkpoint 10. Normal and Insane have one scenario each, and Hard
        // has three, ending with shield generators and ultra-shield big toucans. No checkpoint is
        // added after this section; the caller appends the boss checkpoint.
        if (normalMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 300));

                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BIRD, 0, 120, 6));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.TOUCAN, 60, 87, 5));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BIG_TOUCAN, 60, 420, 2));
                }
            });

        }
        else if (hardMode) {

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 300));

                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 120, 60,11));
                    addWave(SimpleWave.create(SpawnIt.Type.TOUCAN, 90, 27,11));
                    addWave(SimpleWave.create(SpawnIt.Type.BIG_TOUCAN, 240, 180,3));
                    addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL, 60, 60,3));
                    addWave(SimpleWave.create(SpawnIt.Type.WORM_BIG, 250, 60,1));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(SimpleWave.create(SpawnIt.Type.BIRD, 120, 60,11));
                    addWave(SimpleWave.create(SpawnIt.Type.BUGGER, 60, 60,3));
                    addWave(SimpleWave.create(SpawnIt.Type.BIG_BUGGER, 250, 60,1));
                }
            });

            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.create(SpawnIt.Type.SHIELD_GENERATOR_NO_COOLDOWN, 50,11,4,4,0,40,33f));
                    addWave(SimpleWave.create(SpawnIt.Type.BIG_TOUCAN_ULTRA_SHIELD,60,120,2));
                }

            });

        }
        else if (madMode) {
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(addSinglePickup(1, 200));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BIRD,60,60,15));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.TOUCAN,60,27,13));
                    addWave(SimpleWave.oldDelay(SpawnIt.Type.BIG_TOUCAN,60,180,4));
                    addWave(SimpleWave.create(SpawnIt.Type.WORM_SMALL,60,60,5));
                }
            });
        }
    }

    /**
     * Shortcut for a normal stage entry, with isMiniboss and enterFromSpace both false. The first
     * segment is therefore START and the player arrives through EnterStageScenario.
     */
    public static void initialStageScenarios(ScenarioList scenarios, GameProfile currentProfile, LevelData stage) {
        initialStageScenarios(scenarios, currentProfile, stage, false, false);
    }

    /**
     * Sets up a stage's StageStructure and appends the opening scenarios. In order, these are:
     * load stage with controls shown, optional bubble spawn, entry, structure display, place-name
     * message, optional bubble wait, and an opening checkpoint. Callers add their waves and
     * checkpoints after this, so the structure registered here is the one addProperCheckpoint adds
     * segments to.
     */
    public static void initialStageScenarios(ScenarioList scenarios, GameProfile currentProfile, LevelData stage, boolean isMiniboss, boolean enterFromSpace) {

        // Resumes at the profile's saved section only when the profile's current level is this
        // stage. Example: with level 1, section 3 saved, stage id 1 starts at section 3, while
        // stage id 2 starts at 0.
        int startingSection = stage.getId() == currentProfile.current.level ? currentProfile.current.section : 0;

        StageStructure structure = new StageStructure(startingSection);
        // The first segment is START unless isMiniboss is set. In that case it is MINIBOSS, except
        // for the BONUS_2_CIRCULAR stage, which gets BOSS. Without isMiniboss, that stage also
        // starts with START.
        StageSegment.Type startingType = StageSegment.Type.START;
        if (isMiniboss) {
            startingType = StageSegment.Type.MINIBOSS;
            if (stage.getId() == Levels.i.BONUS_2_CIRCULAR.getId()) {
                startingType = StageSegment.Type.BOSS;
            }
        }
        // The opening segment always uses id 0, matching the later setState(stage id, 0).
        // Checkpoints added afterwards append their own segments with their ids.
        structure.addSegment(new StageSegment(startingType, 0));
        // Must come before any addProperCheckpoint for this stage, because that method adds a
        // segment only when the list has a current structure.
        scenarios.setCurrentStageStructure(structure);

        // Set before any WaveScenario for this stage is constructed below or by the caller. The
        // value is keyed by both stage id and difficulty.
        WaveScenario.setWaveId(stage.getId(), currentProfile.difficulty);
        scenarios.add(new MultiScenario(
                new LoadStageScenario(stage, currentProfile),
                new MobileControlsVisibility(true, true, true)
        ));

        // Stays null unless the bubble condition below holds. The same condition guards its later
        // use, so WaitForBubblesScenario never receives null from this method.
        SpawnBubblesScenario spawnBubbles = null;

        // The test uses the profile's saved level and section, not the stage id passed in. So the
        // bubble pair is added only when the saved progress is level 10, section 0.
        if (currentProfile.current.level == 10 && currentProfile.current.section == 0) {
            spawnBubbles = new SpawnBubblesScenario();
            scenarios.add(spawnBubbles);
        }

        // Only one entry scenario is added: a falling entry when enterFromSpace is true, otherwise
        // the normal stage entry.
        if (enterFromSpace) {
            scenarios.add(new SpawnFallingIntoStageScenario());
        }
        else {
            scenarios.add(new EnterStageScenario());
        }

        scenarios.add(new StageStructureScenario(structure));
        // Marks the list state as this stage with section 0 before the place message and opening
        // checkpoint are added. addProperCheckpoint later moves the mark to each checkpoint's id.
        scenarios.setState(stage.getId(), 0);
        // The message key is built from the stage id, for example "stage.1.place" for stage id 1.
        scenarios.add(new MessageScenario("stage." + stage.getId() + ".place"));

        if (currentProfile.current.level == 10 && currentProfile.current.section == 0) {
            // Waits on the same instance added earlier, so the wait is tied to that specific
            // bubble spawn.
            scenarios.add(new WaitForBubblesScenario(spawnBubbles));
        }

        // The opening checkpoint is built with the two-boolean constructor, not through
        // addProperCheckpoint. So it adds no segment and does not change the list state.
        scenarios.add(new CheckpointScenario(true, true));
    }

    /**
     * Same pattern as the two-argument overload, but the pickup type is overridden after the wave
     * is built. The override does not depend on which case the switch picked.
     */
    public static HealthWave addSinglePickup(int types, float delay, HealthImp.ImpType forceType) {
        HealthWave wave = addSinglePickup(types, delay);
        wave.setImpType(forceType);
        return wave;
    }

    /**
     * Returns a single-pickup health wave in one of eight movement patterns, chosen by types. Any
     * value outside 1 to 8, including 0 or negatives, falls to the default pattern. Cases 1 to 8
     * mirror the layouts of the matching stage numbers in addOnlyHealthWave type 1, with their own
     * speeds and delays. The level above only uses case 1.
     */
    public static HealthWave addSinglePickup(int types, float delay) {
        switch (types) {
            case 1: return HealthWave.oldDelay(delay, 21,1,new Vector2(1,0), new Vector2(-0.35f,0),2,0.06f,3,0,0,0);
            case 2: return HealthWave.oldDelay(delay, 18,1,new Vector2(-1,0), new Vector2(0.7f,0),20,0.1f,0.1f,3,0,4);
            case 3: return HealthWave.oldDelay(delay, 18,1,new Vector2(0,-1).rotateDeg(35), new Vector2(0,0.7f),2,0.1f,0,2.5f,2,0);
            case 4: return HealthWave.oldDelay(delay, 36,1,new Vector2(0,-1).rotateDeg(-5), new Vector2(0.1f,0.7f),4,0.1f,2,7,0.75f,0);
            case 5: return HealthWave.oldDelay(delay, 36,1,new Vector2(1,1), new Vector2(-0.3f,-0.3f),0,0,0,1,1.1f,0);
            case 6: return HealthWave.oldDelay(delay, 60,1,new Vector2(0,-1), new Vector2(-0.3f,0.5f),0,0,0,1,1.2f,0);
            // Builds a triangular path. Each node's velocity points toward the next node. Example:
            // (0, -1.4) rotated by 30° is about (0.7, -1.21), heading from (0, 79) toward (74,
            // -42). (-1.4, 0) runs from (74, -42) to (-74, -42). (0, 1.4) rotated by -30° is about
            // (0.7, 1.21), heading back up to (0, 79).
            case 7: {
                HealthWave wave1 =  HealthWave.oldDelay(delay, 36,1,new Vector2(1,1), new Vector2(-0.3f,-0.3f),0,0,0,0,0,0);
                Vector2 velocity1 = new Vector2(0,-1.4f).rotateDeg(30);
                Vector2 velocity2 = new Vector2(-1.4f,0);
                Vector2 velocity3 = new Vector2(0,1.4f).rotateDeg(-30);
                Vector2 spos1 = new Vector2(0, 79);
                Vector2 spos2 = new Vector2(74, -42);
                Vector2 spos3 = new Vector2(-74, -42);

                wave1.addNode(new HealthPathNode(spos1, velocity1, 10));
                wave1.addNode(new HealthPathNode(spos2, velocity2, 120));
                wave1.addNode(new HealthPathNode(spos3, velocity3, 120));
                return wave1;
            }
            // Places five nodes on a regular pentagon. The start (0, -56) and the velocity (0, 1)
            // are rotated by 72° after each node, and 5 × 72 = 360. Only the first node gets delay
            // 0; the other four get 60.
            case 8: {
                HealthWave wave1 =  HealthWave.oldDelay(delay, 12,1,new Vector2(0,-1), new Vector2(0,1),0,10,0.25f,1,1,0);
                Vector2 initialPos = new Vector2(0, -56);
                Vector2 initialVelocity = new Vector2(0, 1);
                for (int i = 0; i < 5; i++) {
                    int delay2 = i == 0 ? 0 : 60;
                    wave1.addNode(new HealthPathNode(initialPos, initialVelocity, delay2).enableRotationReset());
                    initialPos.rotateDeg(72);
                    initialVelocity.rotateDeg(72);
                }
                return wave1;
            }
            default: return HealthWave.oldDelay(delay, 21,1,new Vector2(0,-1), new Vector2(0,0.35f),2,0.06f,3,0,0,0);
        }
    }

    /**
     * Appends a bonus health-pickup sequence for a stage number from 1 to 8 and a pattern type of
     * 1 or 2. Type 1 first adds WaitForWeaponPickup. BonusIntroScenario is always added. With a
     * stage outside 1 to 8, or a type other than 1 or 2, no health wave follows the intro.
     */
    public static void addOnlyHealthWave(ScenarioList scenarios, int stage, int type) {
        if (type == 1) {
            scenarios.add(new WaitForWeaponPickup());
        }
        scenarios.add(new BonusIntroScenario());
        if (stage == 1) {
            if (type == 1) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        // Type 1 patterns are one wave with a third argument of 4. Type 2 patterns
                        // below are two waves with 2 each, the second built through oldDelayT and
                        // started later.
                        addWave(HealthWave.oldDelay(60, 21, 4, new Vector2(1, 0), new Vector2(-0.3f, 0), 2, 0.06f, 3, 0, 0, 0));
                    }
                });
            }
            else if (type == 2) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        addWave(HealthWave.oldDelay(60, 24, 2, new Vector2(1, 0).rotateDeg(30), new Vector2(-0.45f, 0),2,0.1f,1.8f,0,0,0));
                        // The second wave mirrors the first: its start vector and velocity are
                        // negated, and its delay is offset by 25 (60+25 = 85).
                        addWave(HealthWave.oldDelayT(60+25, 24, 2, new Vector2(-1, 0).rotateDeg(30), new Vector2(0.45f, 0),2,0.1f,1.8f,0,0,0));
                    }
                });
            }
        }
        else if (stage == 2) {
            if (type == 1) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        addWave(HealthWave.oldDelay(60, 18, 4, new Vector2(-1, 0), new Vector2(0.5f, 0),20,0.1f,0.1f,3,0,4));
                    }
                });
            }
            else if (type == 2) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        // Both waves use the same count, speeds and trailing values. Only the
                        // direction of the start vector and velocity flips, and the second starts
                        // 50 later, at 110.
                        addWave(HealthWave.oldDelay(60, 19.199999f, 2, new Vector2(0, 1).rotateDeg(35), new Vector2(0, -0.7f),6,0.1f,2,3,1,1.1f));
                        addWave(HealthWave.oldDelayT(60+50, 19.199999f, 2, new Vector2(0, -1).rotateDeg(35), new Vector2(0, 0.7f),6,0.1f,2,3,1,1.1f));
                    }
                });
            }
        }
        else if (stage == 3) {
            if (type == 1) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        addWave(HealthWave.oldDelay(60, 18, 4, new Vector2(0, -1).rotateDeg(15), new Vector2(0, 0.6f),0,0.1f,0,2.5f,2,0));
                    }
                });
            }
            else if (type == 2) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        addWave(HealthWave.oldDelay(60, 19.199999f, 2, new Vector2(1, 0).rotateDeg(30), new Vector2(-0.35f, 0),2,0.1f,0,1.4f,2,0));
                        addWave(HealthWave.oldDelayT(60+35, 19.199999f, 2, new Vector2(-1, 0).rotateDeg(30), new Vector2(0.35f, 0),2,0.1f,0,1.4f,2,0));
                    }
                });
            }
        }
        else if (stage == 4) {
            if (type == 1) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        addWave(HealthWave.oldDelay(60, 36, 4, new Vector2(0, -1).rotateDeg(-5), new Vector2(0.1f, 0.6f),4,0.1f,2,7,0.75f,0));
                    }
                });
            }
            else if (type == 2) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        addWave(HealthWave.oldDelay(60, 42, 2, new Vector2(1, 0).rotateDeg(5), new Vector2(-0.6f, 0),2,0.2f,1,10,0.75f,0));
                        addWave(HealthWave.oldDelayT(60+60, 42, 2, new Vector2(0, 1).rotateDeg(5), new Vector2(0, -0.6f),2,0.2f,1,10,0.75f,0));
                    }
                });
            }
        }
        else if (stage == 5) {
            if (type == 1) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        // Four single-pickup waves, one from each diagonal. Each velocity is the
                        // negated start vector scaled by 0.3, so every pickup heads back toward
                        // the middle.
                        addWave(HealthWave.oldDelay(60, 36, 1, new Vector2(1, 1), new Vector2(-0.3f, -0.3f),0,0,0,1,1.1f,0));
                        addWave(HealthWave.oldDelay(60, 36, 1, new Vector2(-1, 1), new Vector2(0.3f, -0.3f),0,0,0,1,1.1f,0));
                        addWave(HealthWave.oldDelay(60, 36, 1, new Vector2(1, -1), new Vector2(-0.3f, 0.3f),0,0,0,1,1.1f,0));
                        addWave(HealthWave.oldDelay(60, 36, 1, new Vector2(-1, -1), new Vector2(0.3f, 0.3f),0,0,0,1,1.1f,0));
                    }
                });
            }
            else if (type == 2) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        // Two waves come from the left at -10° and -20° and two from the right at
                        // 10° and 20°. They are staggered at 60, 90, 150 and 180. The sign of the
                        // third-from-last argument flips between the left and right pairs.
                        addWave(HealthWave.oldDelay(60, 1, 1, new Vector2(-1, 0).rotateDeg(-10), new Vector2(0.4f, 0).rotateDeg(-10),0,0,0,-1,2,0));
                        addWave(HealthWave.oldDelay(90, 1, 1, new Vector2(-1, 0).rotateDeg(-20), new Vector2(0.4f, 0).rotateDeg(-20),0,0,0,-1,2,0));
                        addWave(HealthWave.oldDelayT(150, 1, 1, new Vector2(1, 0).rotateDeg(10), new Vector2(-0.4f, 0).rotateDeg(10),0,0,0,1,2,0));
                        addWave(HealthWave.oldDelayT(180, 1, 1, new Vector2(1, 0).rotateDeg(20), new Vector2(-0.4f, 0).rotateDeg(20),0,0,0,1,2,0));
                    }
                });
            }
        }
        else if (stage == 6) {
            if (type == 1) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        addWave(HealthWave.oldDelay(60, 60, 2, new Vector2(0, -1), new Vector2(0, 0.6f),0,0,0,1,1.2f,0));
                        // Same path as the first wave but 30 later and with the sign of the
                        // third-from-last argument flipped. Both waves use the same start and
                        // velocity.
                        addWave(HealthWave.oldDelay(60+30, 60, 2, new Vector2(0, -1), new Vector2(0, 0.6f),0,0,0,-1,1.2f,0));
                    }
                });
            }
            else if (type == 2) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        addWave(HealthWave.oldDelay(60, 20, 2, new Vector2(0, 1).rotateDeg(20), new Vector2(0.1f, -0.6f).rotateDeg(-10),0,10,0.5f,2,2,0));
                        // Mirrors the first wave: the rotation angles and the sign of the x
                        // velocity and the third-from-last argument are flipped, and it starts 10
                        // later.
                        addWave(HealthWave.oldDelayT(60+10, 20, 2, new Vector2(0, 1).rotateDeg(-20), new Vector2(-0.1f, -0.6f).rotateDeg(10),0,10,0.5f,-2,2,0));
                    }
                });
            }
        }
        else if (stage == 7) {
            if (type == 1) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        // Same triangle as addSinglePickup case 7, with unit-length velocities
                        // instead of 1.4 and node delays of 135 instead of 120. The third argument
                        // is 4 instead of 1.
                        HealthWave wave1 =  HealthWave.oldDelay(60, 36,4,new Vector2(1,1), new Vector2(-0.3f,-0.3f),0,0,0,0,0,0);
                        Vector2 velocity1 = new Vector2(0,-1).rotateDeg(30);
                        Vector2 velocity2 = new Vector2(-1,0);
                        Vector2 velocity3 = new Vector2(0,1).rotateDeg(-30);
                        Vector2 spos1 = new Vector2(0, 79);
                        Vector2 spos2 = new Vector2(74, -42);
                        Vector2 spos3 = new Vector2(-74, -42);


                        wave1.addNode(new HealthPathNode(spos1, velocity1, 10));
                        wave1.addNode(new HealthPathNode(spos2, velocity2, 135));
                        wave1.addNode(new HealthPathNode(spos3, velocity3, 135));

                        addWave(wave1);
                    }
                });
            }
            else if (type == 2) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        HealthWave wave1 =  HealthWave.oldDelay(60, 36,2,new Vector2(1,1), new Vector2(-0.3f,-0.3f),0,0,0,0,0,2);
                        HealthWave wave2 =  HealthWave.oldDelayT(60, 36,2,new Vector2(1,1), new Vector2(-0.3f,-0.3f),0,0,0,0,0,2);
                        Vector2 velocity1 = new Vector2(0,-1).rotateDeg(30);
                        Vector2 velocity2 = new Vector2(-1,0);
                        Vector2 velocity3 = new Vector2(0,1).rotateDeg(-30);
                        Vector2 spos1 = new Vector2(0, 79);
                        Vector2 spos2 = new Vector2(74, -42);
                        Vector2 spos3 = new Vector2(-74, -42);


                        wave1.addNode(new HealthPathNode(spos1, velocity1, 10));
                        wave1.addNode(new HealthPathNode(spos2, velocity2, 150));
                        wave1.addNode(new HealthPathNode(spos3, velocity3, 150));

                        // Vector2.scl(-1) negates each velocity in place and returns it, so wave2
                        // runs the triangle in the other direction. Example: velocity2 becomes (1,
                        // 0), moving from (-74, -42) toward (74, -42). velocity1 becomes about
                        // (-0.5, 0.87), moving from (74, -42) toward (0, 79).
                        wave2.addNode(new HealthPathNode(spos3, velocity2.scl(-1), 10));
                        wave2.addNode(new HealthPathNode(spos2, velocity1.scl(-1), 145));
                        wave2.addNode(new HealthPathNode(spos1, velocity3.scl(-1), 145));

                        addWave(wave1);
                        addWave(wave2);
                    }
                });
            }
        }
        else if (stage == 8) {
            if (type == 1) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        // The wave is added before its nodes are appended. The loop then fills the
                        // same wave1 object, placing five pentagon nodes 72° apart with delays 0
                        // then 80.
                        HealthWave wave1 =  HealthWave.oldDelay(60, 12,4,new Vector2(0,-1), new Vector2(0,1),0,10,0.25f,1,1,0);
                        addWave(wave1);
                        Vector2 initialPos = new Vector2(0, -56);
                        Vector2 initialVelocity = new Vector2(0, 0.8f);
                        for (int i = 0; i < 5; i++) {
                            int delay2 = i == 0 ? 0 : 80;
                            wave1.addNode(new HealthPathNode(initialPos, initialVelocity, delay2).enableRotationReset());
                            initialPos.rotateDeg(72);
                            initialVelocity.rotateDeg(72);
                        }
                    }
                });
            }
            else if (type == 2) {
                scenarios.add(new WaveScenario() {
                    @Override
                    public void initWaves() {
                        // The two waves share one start vector and one velocity vector that are
                        // rotated in place. So wave2's loop starts from wherever wave1's loop left
                        // them.
                        HealthWave wave1 =  HealthWave.oldDelay(60, 12,2,new Vector2(0,-1), new Vector2(0,1),0,10,0.25f,1,1,0);
                        HealthWave wave2 =  HealthWave.oldDelayT(90, 12,2,new Vector2(0,-1), new Vector2(0,1),0,10,0.25f,-1,1,0);
                        addWave(wave1);
                        addWave(wave2);
                        Vector2 initialPos = new Vector2(0, -56);
                        Vector2 initialVelocity = new Vector2(0, 0.8f);
                        // Rotating by 216° (three pentagon steps) visits the five vertices in star
                        // order. Five steps total 1080°, three full turns, so the vectors end
                        // where they began.
                        for (int i = 0; i < 5; i++) {
                            int delay2 = i == 0 ? 0 : 80;
                            wave1.addNode(new HealthPathNode(initialPos, initialVelocity, delay2).enableRotationReset());
                            initialPos.rotateDeg(72*3);
                            initialVelocity.rotateDeg(72*3);
                        }

                        // Turning by -216° walks the same star in the opposite direction, starting
                        // from the point where the first loop started.
                        for (int i = 0; i < 5; i++) {
                            int delay2 = i == 0 ? 0 : 80;
                            wave2.addNode(new HealthPathNode(initialPos, initialVelocity, delay2).enableRotationReset());
                            initialPos.rotateDeg(-72*3);
                            initialVelocity.rotateDeg(-72*3);
                        }

                    }
                });
            }
        }
    }

    /**
     * Adds the bonus health sequence and then its checkpoint. The checkpoint lands after the bonus
     * waves and is never marked as a boss checkpoint.
     */
    public static void addHealthWaveWithCheckpoint(ScenarioList scenarios, int stage, int type, int id, StageSegment.Type segmentType) {
        addOnlyHealthWave(scenarios, stage, type);
        addProperCheckpoint(scenarios, stage, id, segmentType, false);
    }

    /**
     * Builds a checkpoint for a stage and id. It adds a segment of the given type to the list's
     * current stage structure, if one exists. It then moves the list state to (stage, id) and adds
     * the checkpoint. Stage 0 is treated as training: the third constructor argument is false, and
     * the checkpoint's text is overwritten.
     */
    public static void addProperCheckpoint(ScenarioList scenarios, int stage, int id, StageSegment.Type segmentType, boolean isBossCheckpoint) {
        boolean isTraining = stage == 0;
        CheckpointScenario checkpoint = new CheckpointScenario(stage, id, !isTraining);
        if (scenarios.getCurrentStageStructure() != null) {
            scenarios.getCurrentStageStructure().addSegment(new StageSegment(segmentType, id));
        }
        if (isTraining) {
            checkpoint.setText("");
        }
        if (isBossCheckpoint) {
            checkpoint.bossCheckpoint();
        }
        // getsAdded is asked before setState moves the list state to this checkpoint. When it
        // returns false, the checkpoint is changed so it saves no game and always opens weapons.
        // It is still passed to add on the next lines.
        if (!scenarios.getsAdded(checkpoint)) {
            checkpoint.dontSaveGame();
            checkpoint.alwaysOpenWeapons();
        }
        scenarios.setState(stage, id);
        scenarios.add(checkpoint);
    }

    /**
     * Appends a boss fight for the given stage id. A boss checkpoint is recorded as a BOSS segment
     * with the fixed id 69, then a water scenario and a simplified boss scenario are added. The
     * stage's structure must already be registered for that segment to be added.
     */
    public static void addBossSequence(ScenarioList scenarios, BaseThingy boss, int id) {
        addProperCheckpoint(scenarios, id, 69, StageSegment.Type.BOSS, true);
        scenarios.add(new WaterScenario(540, 0, 30, 2));
        scenarios.add(new SimplifiedBossScenario(boss));
    }

    /**
     * Definition for key 0. createLevel only forwards to the training script builder.
     */
    private static class TrainingDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarios, GameProfile currentProfile) {
            addTrainingScenarios(scenarios, currentProfile);
        }

        /**
         * Builds the training script without initialStageScenarios. So it never sets a stage
         * structure: checkpoint segments go into whatever structure the list already holds, or are
         * dropped if it holds none. Each lesson follows the same pattern: a lesson message, Gecko
         * dialogue, then an instruction scenario wrapping a small wave. Checkpoints 1, 2, 3, 5 and
         * 6 separate the lessons, and the three MobileControlsVisibility flags are switched on
         * step by step.
         */
        public static void addTrainingScenarios(ScenarioList scenarios, GameProfile currentProfile) {
            WaveScenario.setWaveId(0, currentProfile.difficulty);
            // Starts with all three control flags false. They become (true, false, false) after
            // checkpoint 1, (true, true, false) after checkpoints 2 and 3, and (true, true, true)
            // after checkpoints 5 and 6.
            scenarios.add(new MultiScenario(
                    new LoadStageScenario(Levels.i.TRAINING, currentProfile),
                    new MobileControlsVisibility(false, false, false)
            ));
            scenarios.add(new EnterStageScenario());
            scenarios.setState(0,0);
            scenarios.add(new MessageScenario("tutorial.initialize", 1.0f));
            scenarios.add(new DialogueScenario(DialogueScenario.getGeckoTalking("tutorial.speak.greeting")));
            scenarios.add(new MessageScenario("tutorial.lesson.moving", 1.0f));
            scenarios.add(new DialogueScenario(DialogueScenario.getGeckoTalking("tutorial.speak.moving")));
            // The instruction scenario receives the wave scenario as its argument instead of the
            // wave being added to the list on its own.
            scenarios.add(new InstructionScenario.MoveInstruction(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.AREA, 10f,10f,4,4, -20f,65, true, false).setOffset(110f));
                }
            }));
            // One segment type is shared by every training checkpoint. Because stage is 0, each
            // one goes through the training branch in addProperCheckpoint.
            StageSegment.Type checkpoint = StageSegment.Type.CHECKPOINT;
            addProperCheckpoint(scenarios, 0, 1, checkpoint, false);
            scenarios.add(new MobileControlsVisibility(true, false, false));
            scenarios.add(new MessageScenario("tutorial.lesson.dashing", 1.0f));
            scenarios.add(new DialogueScenario(DialogueScenario.getGeckoTalking("tutorial.speak.dashing")));
            scenarios.add(new InstructionScenario.DashInstruction(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(new DashSequenceWave(16f, 6f, 5, new Vector2(0,0), new Vector2(40, 0)));
                }
            }));
            // This vertical dash sequence is added to the list directly, with no instruction
            // wrapper. It runs between the horizontal and diagonal dash lessons.
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(new DashSequenceWave(11f, 6f, 5, new Vector2(0,0), new Vector2(0, 40)));
                }
            });
            scenarios.add(new InstructionScenario.DashDiagonalInstruction(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The two diagonal sequences start at opposite points, (25, 25) and (-25,
                    // -25), and use opposite step vectors, (20, -20) and (-20, 20).
                    addWave(new DashSequenceWave(56f, 6f, 3, new Vector2(25,25), new Vector2(20, -20)));
                    addWave(new DashSequenceWave(56f, 6f, 3, new Vector2(-25,-25), new Vector2(-20, 20)));
                }
            }));
            addProperCheckpoint(scenarios, 0, 2, checkpoint, false);
            scenarios.add(new MobileControlsVisibility(true, true, false));
            scenarios.add(new DialogueScenario(DialogueScenario.getGeckoTalking("tutorial.speak.bullets")));
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The same single AREA circle, with offset -90, is also added before the
                    // aiming lesson further down.
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.AREA, 1f,1f,1,1, 0f,62).setOffset(-90f));
                }
            });
            scenarios.add(new BulletTutorialScenario());
            addProperCheckpoint(scenarios, 0, 3, checkpoint, false);
            scenarios.add(new MobileControlsVisibility(true, true, false));
            scenarios.add(new MessageScenario("tutorial.lesson.combat", 1.0f));
            scenarios.add(new DialogueScenario(DialogueScenario.getGeckoTalking("tutorial.speak.combat")));
            // Added after the combat dialogue and before the shooting instruction.
            scenarios.add(new CheckpointDroneScenario());
            scenarios.add(new InstructionScenario.ShootInstruction(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The rotation settings are filled in before the TrainingWave is created. The
                    // center is set to Vector2.Zero, which is a shared static constant in libGDX.
                    Target.RotationBehaviour rotationBehaviour = new Target.RotationBehaviour();
                    rotationBehaviour.rotateCenter = Vector2.Zero;
                    rotationBehaviour.rotationSpeed = 1.0f;
                    rotationBehaviour.rotateDist = 30f;
                    addWave(new TrainingWave(20f, 0f, 6, rotationBehaviour));
                }
            }));
            scenarios.add(new TutorialSpecialScenario());
            addProperCheckpoint(scenarios, 0, 5, checkpoint, false);
            scenarios.add(new MobileControlsVisibility(true, true, true));
            scenarios.add(new MessageScenario("tutorial.lesson.aiming", 1.0f));
            scenarios.add(new DialogueScenario(DialogueScenario.getGeckoTalking("tutorial.speak.aiming")));
            scenarios.add(new WaveScenario() {
                @Override
                public void initWaves() {
                    addWave(CircularSpawnWave.oldDelay(SpawnIt.Type.AREA, 1f,1f,1,1, 0f,62).setOffset(-90f));
                }
            });
            // Setup and revert wrap the strafing instruction. Moving either one, or adding
            // scenarios between them, changes what runs while strafing is set up.
            scenarios.add(new SetupStrafingScenario());
            scenarios.add(new InstructionScenario.StrafingInstructions(new WaveScenario() {
                @Override
                public void initWaves() {
                    // The two dummy lines start at (-45, 0) and (45, 0) and step by opposite
                    // vectors, (0, 22) and (0, -22).
                    addWave(new LineWave(SpawnIt.Type.DUMMY, 72, 12f, 5, new Vector2(-45,0), new Vector2(0,22)));
                    addWave(new LineWave(SpawnIt.Type.DUMMY, 72, 12f, 5, new Vector2(45, 0), new Vector2(0, -22)));
                }
            }));
            scenarios.add(new RevertStrafingScenario());
            addProperCheckpoint(scenarios, 0, 6, checkpoint, false);
            scenarios.add(new MobileControlsVisibility(true, true, true));
            scenarios.add(new MessageScenario("tutorial.lesson.superdash", 1.0f));
            scenarios.add(new DialogueScenario(DialogueScenario.getGeckoTalking("tutorial.speak.superdash.health")));
            scenarios.add(new HealthPickupTutorialScenario());
            scenarios.add(new DialogueScenario(DialogueScenario.getGeckoTalking("tutorial.speak.superdash.instruction")));
            // Assigned inside the add call so that the next DialogueScenario receives the same
            // tutorial instance that was added to the list.
            SuperDashTutorialScenario superDashTutorial;
            scenarios.add(superDashTutorial = new SuperDashTutorialScenario());
            scenarios.add(new DialogueScenario(superDashTutorial));
            scenarios.add(new MessageScenario("tutorial.completed"));
            scenarios.add(new DialogueScenario(DialogueScenario.getGeckoTalking("tutorial.speak.outro")));
            // Last step of the training script, after the outro dialogue.
            scenarios.add(new SaveStageCompletionScenario());
        }
    }

    /**
     * Definition for key 1. It builds the first level, adds the boss sequence for stage 1 with a
     * BirdBoss (boss checkpoint id 69), and ends with the demo-complete and end-of-stage
     * scenarios, in that order.
     */
    private static class LevelOneDemoDefinition extends LevelDefinition {
        @Override
        public void createLevel(ScenarioList scenarios, GameProfile currentProfile) {
            LevelLibrary.addLevelOneScenarios(scenarios, currentProfile);
            LevelLibrary.addBossSequence(scenarios, new BirdBoss(), 1);
            scenarios.add(new DemoCompleteScenario());
            scenarios.add(new EndOfStageScenario());
        }
    }
}
