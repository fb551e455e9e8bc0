/*
 * Tutorial target with 2 health whose position can follow a pluggable TargetBehaviour. Each tick
 * it first wraps around the world bounds. Then, if a behaviour is set, it advances the behaviour
 * and moves to the position the behaviour computes, which overrides the wrap. On death it spawns
 * scrap; on Insane difficulty, read once at construction, it also fires a bullet at the player.
 */
package com.aa.gbjam5.logic.object.training;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.enemy.Toucan;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.badlogic.gdx.math.Vector2;

public class Target extends BaseThingy {
    /**
     * Static scratch vector shared by all targets and used only within innerAct.
     */
    private static final Vector2 tempCenter = new Vector2();
    private TargetBehaviour targetBehaviour;
    private boolean pureEvil;

    public Target() {
        super(8, 0);
        updateFanta("tutorial_target", 16, 3);
        setMaxHealthFull(2);
        dieSound = SoundLibrary.TUTORIAL_ACTION_CONFIRM;
        // Difficulty is read when the target is built, so a later change does not affect existing
        // targets.
        if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane) {
            pureEvil = true;
        }
    }

    public void setTargetBehaviour(TargetBehaviour targetBehaviour) {
        this.targetBehaviour = targetBehaviour;
    }

    @Override
    public void innerAct(GBManager gbmanager, float deltatime) {
        super.innerAct(gbmanager, deltatime);
        Toucan.wrapThingy(gbmanager.getWorldBounds(), this, getCenterReuse(tempCenter), 5);
        if (targetBehaviour != null) {
            targetBehaviour.act(gbmanager);
            Vector2 pos = targetBehaviour.calcPosition(gbmanager);
            setCenter(pos);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.spawnTargetScrap(gbManager, this, "tutorial_target");
        if (pureEvil) {
            HealthImp.shootBulletAtPlayer(gbManager, this);
        }
    }

    public static abstract class TargetBehaviour {

        public abstract void act(GBManager gbmanager);

        public abstract Vector2 calcPosition(GBManager gbmanager);

        /**
         * Returns a fresh behaviour of the same kind whose starting phase is set by counter out of
         * limit.
         */
        public abstract TargetBehaviour awfulOOP(float counter, float limit);
    }

    public static class RotationBehaviour extends TargetBehaviour {

        /**
         * Held by reference, so copies made by awfulOOP share the same vector.
         */
        public Vector2 rotateCenter;
        public float rotateDist = 20;
        public float rotationProgress = 0;
        public float rotationSpeed = 7f;
        private final Vector2 temp = new Vector2();

        @Override
        public void act(GBManager gbmanager) {
            rotationProgress += rotationSpeed * gbmanager.deltatime;
        }

        @Override
        public Vector2 calcPosition(GBManager gbmanager) {
            // Returns the shared temp vector, so the result holds only until the next call; Target
            // passes it straight to setCenter.
            return temp.set(0, rotateDist).rotateDeg(rotationProgress).add(rotateCenter);
        }

        @Override
        public TargetBehaviour awfulOOP(float counter, float limit) {
            RotationBehaviour copy = new RotationBehaviour();
            copy.rotateDist = rotateDist;
            // Spreads copies evenly around the circle: counter 1 of limit 4 starts at 90 degrees.
            // limit must be non-zero.
            copy.rotationProgress = (counter / limit) * 360;
            copy.rotationSpeed = rotationSpeed;
            copy.rotateCenter = rotateCenter;
            return copy;
        }
    }
}
