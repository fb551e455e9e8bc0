package com.aa.gbjam5.logic.scenario;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.pickup.CheckpointDrone;
import com.aa.gbjam5.logic.object.weapon.WeaponDispenser;
import com.aa.gbjam5.logic.scenario.textbox.MessageData;
import com.badlogic.gdx.utils.Array;
import com.aa.gbjam5.dal.data.WeaponType;

/**
 * A checkpoint: saves the game at this stage and section (so a retry starts here), tells the HUD
 * progress indicator, shows the checkpoint text and sends the checkpoint drone with the flag. With
 * a weapon shop the drone carries the player's arsenal to swap weapons. It does not block the
 * level script.
 */
public class CheckpointScenario extends Scenario {

    private static final TweenCallback NO_CALLBACK = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
        }
    };

    private final boolean stageStart;
    private final boolean weaponShop;
    private int stage;
    private int id;
    private String text = "checkpoint.reached";
    private boolean saveGame = true;
    private boolean alwaysOpenWeapons;

    /**
     * Checkpoint id of a stage. weaponShop is false in training, where the player has no arsenal
     * yet.
     */
    public CheckpointScenario(int stage, int id, boolean weaponShop) {
        this.stage = stage;
        this.id = id;
        this.weaponShop = weaponShop;
        this.stageStart = false;
    }

    /**
     * The section-0 checkpoint at the start of the current stage.
     */
    public CheckpointScenario(boolean weaponShop, boolean stageStart) {
        this.weaponShop = weaponShop;
        this.stageStart = stageStart;
        this.stage = -1;
        this.id = 0;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The checkpoint right before a boss announces the boss instead.
     */
    public void bossCheckpoint() {
        text = "checkpoint.boss";
    }

    public void dontSaveGame() {
        saveGame = false;
    }

    public void alwaysOpenWeapons() {
        alwaysOpenWeapons = true;
    }

    @Override
    public void init(GBManager gbManager) {
        if (stageStart || stage < 0) {
            stage = GBJamGame.gameSave.gameProfile.current.level;
        }
        // The stage start was saved when the stage began; the summary's progression holds only
        // the checkpoints reached in play.
        if (saveGame && !stageStart) {
            GBJamGame.saveCheckpoint(stage, id);
        }
        gbManager.sendEvent(Event.CHECKPOINT_REACHED, Integer.valueOf(id));

        // The stage's own entry already announces the start, so only later checkpoints talk.
        if (!stageStart && text != null && !text.isEmpty()) {
            gbManager.sendEvent(Event.SHOW_MESSAGE, new MessageData(text, 0.4f, NO_CALLBACK));
        }

        Array<WeaponType> arsenal = weaponShop ? WeaponDispenser.usePlayerArsenal() : new Array<WeaponType>();
        CheckpointDrone drone = new CheckpointDrone(WeaponDispenser.initWeaponWave(arsenal));
        drone.decorateWithCheckpointFlag(gbManager);
        if (alwaysOpenWeapons) {
            drone.openSurely();
        }
        gbManager.spawnEntity(drone);
    }

    @Override
    public void act(GBManager gbManager, float delta) {
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return true;
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }
}
