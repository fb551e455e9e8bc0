/*
 * A tutorial target that the player checks by touching it. It fades out only once it and every
 * waypoint in its peer list are checked. Contact in interactWith sets the check flag and plays a
 * confirmation sound. Each innerAct tick then tests the peers, clears the check when the player's
 * dash state breaks a reset rule, and picks the animation. When the dissolve animation ends,
 * health drops below zero; on Insane difficulty, death also fires a bullet at the player.
 */
package com.aa.gbjam5.logic.object.training;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.utils.Array;

public class Waypoint extends BaseThingy {

    private final Array<Waypoint> peers;

    /**
     * Set on player contact and cleared again by the reset rules in innerAct; once done is true,
     * clearing it no longer changes anything.
     */
    private boolean check;
    private boolean done;
    private boolean resetsOnGround;
    private boolean resetsOnDash;
    private boolean pureEvil;

    public Waypoint() {
        super(8, 4);
        updateFanta("tutorial_area", 22,0);
        setHitBoxCentral(30,30);
        setFx(0);
        setFy(0);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        peers = new Array<>();
        // Difficulty is read once here, so changing it later does not affect waypoints that
        // already exist.
        if(GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane){
            pureEvil = true;
        }
    }

    @Override
    public void innerAct(GBManager gb, float dt) {
        super.innerAct(gb, dt);
        Player player = gb.findPlayer();

        if(check && !done){ //we have been checked, check peers so that we ensure we haven't disappeared at the end
            // If peers is empty the loop never runs and allChecked stays true, so a lone checked
            // waypoint starts dissolving on the same tick.
            boolean allChecked = true;
            for (Waypoint peer : peers) {
                if(!peer.isCheck()) {
                    allChecked = false;
                    break;
                }
            }
            if(allChecked){
                done = true;
                getAnimationSheet().setCurrentAnimation("dissolve", true);
            }
        }
        // Waiting for the dissolve animation to finish before setting health to -1 lets the fade
        // play out in full.
        if(done && getAnimationSheet().isAnimationFinished()){
            setHealth(-1);
        }

        // These resets run after the completion test, so a waypoint that became done this tick
        // stays done even if its check is cleared here.
        if(player != null) {
            if (resetsOnGround && !player.isDashing()) {
                check = false;
            }else if(resetsOnDash && player.isDashing()){
                check = false;
            }
        }

        // Animations switch only while not done, so the dissolve animation started above is never
        // replaced by check or default.
        if(!done && check){
            getAnimationSheet().setCurrentAnimation("check");
        }else if(!done){
            getAnimationSheet().setCurrentAnimation("default");
        }
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager gb) {
        super.interactWith(other, collision, gb);

        if(collision != null && !check && !done){
            if(other instanceof Player){
                Player player = (Player) other;
                // With resetsOnGround set, only a dashing touch counts; a non-dashing touch would
                // be undone by the reset in innerAct on the next tick.
                if(!resetsOnGround || player.isDashing()) {
                    check = true;
                    SoundManager.play(SoundLibrary.TUTORIAL_ACTION_CONFIRM);
                }
            }
        }

    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public void die(GBManager gbManager) {
        // The bullet is fired only on Insane, after the normal death handling.
        super.die(gbManager);
        if(pureEvil){
            HealthImp.shootBulletAtPlayer(gbManager, this);
        }
    }

    /**
     * Private, but peers can call it because they are the same class.
     */
    private boolean isCheck() {
        return check;
    }

    public boolean isDone() {
        return done;
    }
}
