/*
 * Chooses the camera's target rotation for a living player according to the crazy setting. The
 * options are a fixed angle, the normal of the player's surface, the direction toward the game
 * area's center, or a spring-smoothed surface normal. Every mode except the fixed one also sets
 * the camera's tween alpha. In the surface-based modes, a player off any surface sends no target,
 * so the camera keeps its previous one.
 */
package com.aa.gbjam5.logic.object;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.Crazy;
import com.aa.gbjam5.logic.CameraFocus;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.RotateCamera;
import com.aa.gbjam5.logic.map.NoSurface;
import com.badlogic.gdx.math.Vector2;

public class PlayerCameraFocus implements CameraFocus
{
    /**
     * Spring state used only by the DEFINITELY mode: old is the last wrapped output angle, rot the
     * unwrapped accumulated angle and rotS its velocity.
     */
    private float old;
    private float rot;
    private float rotS;
    private final Vector2 tempCenter = new Vector2();
    private Player player;

    public PlayerCameraFocus(Player player)
    {
        this.player = player;
    }

    @Override
    public boolean haltRotation(GBManager gbManager)
    {
        return player.isDimensionHopping() || player.isPrettyMuchStillAffectedBySomeShit();
    }

    @Override
    public void directCamera(GBManager gbManager, RotateCamera camera)
    {
        if (player.isAlive())
        {
            float targetRot = 0;
            // Cleared when no target should be sent; for any setting not matched below, the target
            // stays 0 and is still sent.
            boolean fix = true;

            if (GBJamGame.gameSave.gameSettings.crazy() == Crazy.NO)
            {
                targetRot = 90;
            } else if (GBJamGame.gameSave.gameSettings.crazy() == Crazy.YES)
            {
                camera.rotationTweenAlpha = 0.5f;
                if (player.getAttachedSurface() != NoSurface.NO_SURFACE)
                {
                    targetRot = player.getSurfaceNormal().angleDeg();
                } else
                {
                    fix = false;
                }
            } else if (GBJamGame.gameSave.gameSettings.crazy() == Crazy.ABSOLUTELY)
            {
                camera.rotationTweenAlpha = 0.5f;
                targetRot = gbManager.getCenterOfGameArea().sub(player.getCenterReuse(tempCenter)).angleDeg();
                // XOR turns the view by 180 degrees when exactly one of shadow realm or dimension
                // hopping holds, but not both.
                if (player.inShadowRealm() ^ player.isDimensionHopping())
                {
                    targetRot -= 180;
                }
            } else if (GBJamGame.gameSave.gameSettings.crazy() == Crazy.PROBABLY)
            {
                camera.rotationTweenAlpha = 0.5f;
                // The pull toward the center is capped at length 2 before the surface normal is
                // added, so the result blends both directions.
                targetRot = gbManager.getCenterOfGameArea().sub(player.getCenterReuse(tempCenter))
                        .limit(2).add(player.getSurfaceNormal()).angleDeg();
            } else if (GBJamGame.gameSave.gameSettings.crazy() == Crazy.DEFINITELY)
            {
                camera.rotationTweenAlpha = 0.5f;
                if (player.getAttachedSurface() != NoSurface.NO_SURFACE)
                {
                    targetRot = player.getSurfaceNormal().angleDeg();

                    // Unwraps the target to within 180 degrees of old: old 350 with a normal at 10
                    // gives a difference of -340, so the target becomes 370, an error of 20.
                    if (targetRot - old > 180)
                    {
                        targetRot -= 360;
                    } else if (targetRot - old < -180)
                    {
                        targetRot += 360;
                    }

                    // Starting from rest, that error adds 18 to rotS, damping leaves 12.78, and
                    // rot advances by that much this frame.
                    rotS += (targetRot - old) * 0.9f;
                    rotS *= 0.71f;
                    rot += rotS;

                    // Near rest the velocity is halved again, so small residual motion dies out
                    // faster.
                    if (Math.abs(rotS) < 3 && Math.abs(targetRot - old) < 1)
                    {
                        rotS *= 0.5f;
                    }

                    // only the output angle is wrapped into [0, 360], rot keeps accumulating
                    targetRot = rot;
                    while (targetRot < 0)
                    {
                        targetRot += 360;
                    }
                    while (targetRot > 360)
                    {
                        targetRot -= 360;
                    }
                    old = targetRot;
                } else
                {
                    fix = false;
                }
            } else if (GBJamGame.gameSave.gameSettings.crazy() == Crazy.INSTANT)
            {
                camera.rotationTweenAlpha = 0.8f;

                // While dashing, the current rotation is fed back as the target, which freezes the
                // camera.
                if (player.isDashing())
                {
                    targetRot = camera.getCurrentRotation();
                } else
                {
                    targetRot = gbManager.getCenterOfGameArea().sub(player.getCenterReuse(tempCenter)).angleDeg();
                    if (player.inShadowRealm() ^ player.isDimensionHopping())
                    {
                        targetRot -= 180;
                    }
                }
            }

            if (fix)
            {
                camera.setTargetRotation(targetRot);
            }
        }
    }
}
