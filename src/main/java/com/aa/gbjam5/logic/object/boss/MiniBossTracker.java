/*
 * Combines a list of mini bosses into one summed health value and a defeat check. It also records
 * the profile's dash count when a fight starts, so it can report dashes made since then.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.miniboss.Spliterator;
import com.badlogic.gdx.utils.Array;

public class MiniBossTracker extends BaseThingy {

    private Array<BaseThingy> miniBosses=new Array<>();
    private int dashesAtStartOfFight;

    public MiniBossTracker() {
        super(0, 0);
    }

    /**
     * The split parts of a Spliterator are added recursively, so their health counts as well.
     */
    public void addMiniBoss(BaseThingy m){
        miniBosses.add(m);

        if(m instanceof Spliterator){
            for(var spl:((Spliterator) m).getSplits()){
                addMiniBoss(spl);
            }
        }
    }

    /**
     * Returns true for an empty list.
     */
    public boolean allMiniBossesDefeated(){
        for(var m:miniBosses){
            if(m.isAlive()){
                return false;
            }
        }
        return true;
    }

    public void trackStartOfFight(){
        dashesAtStartOfFight= GBJamGame.gameSave.gameProfile.current.dashes;
    }

    public int dashesSinceStartOfFight(){
        return GBJamGame.gameSave.gameProfile.current.dashes-dashesAtStartOfFight;
    }

    public void clearMiniBosses(){
        miniBosses.clear();
    }

    public Array<BaseThingy> getMiniBosses() {
        return miniBosses;
    }

    @Override
    public float getHealth() {
        float tmp=0;
        // Negative health counts as zero, so healths 5 and -3 sum to 5.
        for(var m:miniBosses){
            tmp+=Math.max(0,m.getHealth());
        }
        return tmp;
    }

    @Override
    public float getMaxHealth() {
        float tmp=0;
        for(var m:miniBosses){
            tmp+=Math.max(0,m.getMaxHealth());
        }
        return tmp;
    }
}
