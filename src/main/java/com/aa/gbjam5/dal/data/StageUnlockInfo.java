package com.aa.gbjam5.dal.data;

/**
 * Per-stage progress of a profile: the furthest section reached and whether the stage's unlock
 * has been shown to the player. Saved inside GameProfile.stageUnlockInfos.
 */
public class StageUnlockInfo {
    public int stageId;
    public int furthestCheckpoint;
    public boolean revealed;

    public StageUnlockInfo() {
    }

    public StageUnlockInfo cpy() {
        StageUnlockInfo cpy = new StageUnlockInfo();
        cpy.stageId = this.stageId;
        cpy.furthestCheckpoint = this.furthestCheckpoint;
        cpy.revealed = this.revealed;
        return cpy;
    }
}
