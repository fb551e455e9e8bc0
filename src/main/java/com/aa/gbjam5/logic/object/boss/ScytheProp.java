/*
 * Scythe prop driven by a status value. While flying (0) it stops and sets a fixed angle from the
 * nearest surface once 5 units outside bounds (1). When possessed (2) it wobbles with growing
 * amplitude. When recalled (3) it spins and drifts toward the world origin.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.training.Visual;

public class ScytheProp extends Visual {
    private int status=0;
    private float stuckProg = 0;
    private float stuckFre = 0.7f;
    private   float stuckAmp = 5f;
    private float stuckInc = 0.05f;
    public ScytheProp() {
        super("scythe_prop");
        setZDepth(-6);
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);
        if(status ==0){
            if(outsideBounds(gbManager, 5)){
                status =1;
                setSpeed(0,0);
                setRotationSpeed(0);
                setRotation(closestSurface(gbManager).getSurfaceNormal(getCenter()).angle()+152);
            }
        }else if(status==2){
            // The sine phase and amplitude both grow each frame, so the wobble speeds up and
            // widens.
            stuckProg+= stuckFre * deltatime;
            stuckAmp+=stuckInc * deltatime;
            rotate((float) (Math.sin(stuckProg)*stuckAmp*deltatime));
        }else if(status ==3){
            // Steps against its centre vector, capped at 3 per unit of deltatime.
            addPosition(getCenter().limit(3), -1*deltatime);
            rotate(-2*deltatime);
        }
    }

    public void posses(){
        status=2;
    }

    public void moveToCenter(){
        status =3;
    }
}
