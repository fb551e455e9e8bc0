/*
 * A crate on a wagon that is loaded, armed and broken open in steps. setType loads a cargo kind
 * from a schedule entry. updateUnstable decides whether this wave's entry makes the crate unstable
 * and rearms its delay timer. breakIfUnstable only arms the break. innerAct counts the delay down
 * and calls breakOpen, which spawns the kind's content and records it in the train's spawned list,
 * then ends the crate. A crate that dies before its timer runs out spawns nothing.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.training.SpawnHelper;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Crate riding on a transport train wagon. Each wave the schedule may mark it unstable; when the
 * train stops, unstable crates break open after their delay and release enemies, which the train
 * tracks. Shooting a crate apart first destroys its contents with it.
 */
public class TransportTrainCargo extends BaseThingy {

    /**
     * What each cargo kind holds. Kind 0 is an empty crate.
     */
    private static final SpawnIt.Type[] CONTENTS = new SpawnIt.Type[]{
            null,
            SpawnIt.Type.BUGGER, SpawnIt.Type.SMOL, SpawnIt.Type.CRABBY, SpawnIt.Type.BIRD,
            SpawnIt.Type.TOUCAN, SpawnIt.Type.ELECTROFLY, SpawnIt.Type.URCHIN, SpawnIt.Type.DEMON_IMP,
            SpawnIt.Type.DEMON_EYE, SpawnIt.Type.SHARK, SpawnIt.Type.CLAMSHELL, SpawnIt.Type.SEAGULL,
            SpawnIt.Type.SPARKPLUG, SpawnIt.Type.GOO_BLOB, SpawnIt.Type.FIRE_BLOB, SpawnIt.Type.BIGFLY,
            SpawnIt.Type.WORM_SMALL, SpawnIt.Type.DRILLHEAD, SpawnIt.Type.BIG_BUGGER, SpawnIt.Type.UFO,
            SpawnIt.Type.BOMBER_UFO, SpawnIt.Type.TRIPLE_DEMON_EYE, SpawnIt.Type.BIG_TOUCAN, SpawnIt.Type.WORM_BIG,
    };

    /**
     * Owner whose getStuffSpawned list receives whatever this crate releases.
     */
    private final TransportTrain train;
    private final Vector2 temp = new Vector2();
    /**
     * Created with duration 0; updateUnstable sets the real delay before any break can be armed.
     */
    private final Timer breakTimer = new Timer(0, false);
    private int cargoType;
    private boolean unstable;
    private boolean breaking;

    public TransportTrainCargo(TransportTrain train) {
        super(8, 0);
        this.train = train;
        updateFanta("ttrain_cargo", 24, 4);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(0);
        setMaxHealthFull(8);
        stunAble = false;
    }

    public void setType(TTEvent event, int wave) {
        cargoType = event.cargoType;
        // Kind 0 shows the empty crate. An unstable entry replaces either choice in
        // updateUnstable.
        getAnimationSheet().setCurrentAnimation(cargoType == 0 ? "empty" : "default");
        updateUnstable(event, wave);
    }

    public void updateUnstable(TTEvent event, int wave) {
        // Unstable only on the entry's own wave and never when empty. An entry for wave 3 makes
        // the crate unstable on wave 3 and stable again on wave 4.
        unstable = event.cargoType != 0 && event.wave == wave;
        breakTimer.setDuration(event.delay);
        // Rearming also clears breaking, so a break armed in an earlier wave but not yet opened is
        // dropped.
        breakTimer.resetTimer();
        breaking = false;
        if (unstable) {
            getAnimationSheet().setCurrentAnimation("unstable");
        }
    }

    public void breakIfUnstable(GBManager gbManager) {
        // Dead crates never break. Calling this again while breaking does not restart the delay.
        if (unstable && isAlive()) {
            breaking = true;
        }
    }

    public void positionOnWagon(TransportTrainWagon wagon) {
        setRotation(wagon.getRotation());
        // Placed 10 units out from the wagon's centre along its up vector, and tilted with the
        // wagon.
        setCenter(wagon.getCenterReuse(temp).mulAdd(wagon.upVector(), 10));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        // Breaking is cleared before opening, so breakOpen runs once per armed break.
        if (breaking && breakTimer.advanceAndCheckTimer(delta)) {
            breaking = false;
            breakOpen(gbManager);
        }
    }

    private void breakOpen(GBManager gbManager) {
        // The kind wraps around the 25-entry table: kind 25 maps to index 0 (nothing) and kind 26
        // maps to index 1.
        SpawnIt.Type type = CONTENTS[cargoType % CONTENTS.length];
        if (type != null) {
            Vector2 up = upVector().cpy();
            BaseThingy spawned = SpawnIt.spawn(gbManager, type, getCenter(), up);
            if (spawned != null) {
                gbManager.spawnEntity(spawned);
                // The helper itself is spawned, but the train tracks the thing the helper will
                // produce.
                if (spawned instanceof SpawnHelper) {
                    spawned = ((SpawnHelper) spawned).getThingToSpawn();
                }
                train.getStuffSpawned().add(spawned);
            }
        }
        // The crate is gone once opened.
        setHealth(-1);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}
