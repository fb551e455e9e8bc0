/*
 * Runs a bonus paddle that follows the player horizontally and reports bounces when the dashing
 * player or a team-1 bullet hits it. A bounce stores a direction that always points upward, shakes
 * the screen, and opens a 21-unit window during which superBounce is true. Other code can read
 * that state through the getters.
 */
package com.aa.gbjam5.logic.object.bonus;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class PongPaddle extends BaseThingy {

    private boolean superBounce;
    /**
     * One-shot window that clears superBounce; restarted by every bounce.
     */
    private final Timer superTimer = new Timer(21, false);

    private final Vector2 bounceNormal = new Vector2(0, +1);
    private final Vector2 superDirection = new Vector2(0, +1);

    public PongPaddle(){
        super(8, 68);

        setAnimationSheetCentral(AnimationsLoader.getInstance().getAnimationSheetInstance("pong_paddle"), 16, 16, 6, 6, 0, 0);
        setFixated(true);
        setContactDamage(0);
        setSolidForBullets(true);
        setTeam(0);
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);

        Entity player = manager.findPlayer();
        if (player != null){
            // Moves by the whole x gap each frame, so the paddle snaps under the player and never
            // moves vertically.
            addPosition(player.getCenter().sub(getCenter()).x, 0);
        }

        if (superTimer.advanceAndCheckTimer(deltatime)){
            superBounce = false;
        }
    }

    @Override
    public void interactWith(Entity me, Collision otherCollision, GBManager manager) {
        super.interactWith(me, otherCollision, manager);
        if (me instanceof Player && otherCollision != null){
            Player player = (Player) me;
            if (player.isDashing()){
                ultraMegaBounce(manager, player.getMovementLastFrame());
                SoundManager.play(SoundLibrary.BOUNCE_WALL);
                // Dashing players are reflected with normal (0,-1).
                player.reflectMe(manager, bounceNormal.cpy().scl(-1));
            }
        }else if (me instanceof Bullet && ((Bullet) me).getTeam() == 1 && otherCollision != null){
            ultraMegaBounce(manager, me.getMovementLastFrame());
        }
    }

    public void ultraMegaBounce(GBManager manager, Vector2 direction){
        // First hit shakes with force 2; hits inside the window get only 0.125. Example: (3,-2)
        // first gives knockback (6,4), then (0.375,0.25).
        float bounceForce = superBounce ? 0.125f : 2f;
        superBounce = true;
        // Changes the caller's vector in place; any downward y is flipped, and a zero vector
        // becomes (0,1).
        if(direction.y < 0) direction.y = -direction.y;
        else if(direction.isZero()) direction.set(bounceNormal);
        superTimer.resetTimer();
        superDirection.set(direction);

        getAnimationSheet().setCurrentAnimation("bounce", true);

        manager.getScreenShake().directionalKnockback(superDirection.x * bounceForce, superDirection.y * bounceForce);
    }

    public boolean isSuperBounce() {
        return superBounce;
    }

    public Vector2 getSuperDirection() {
        // Returns the live field, so callers share changes made by later bounces.
        return superDirection;
    }

    public Vector2 getBounceNormal() {
        return bounceNormal;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}
