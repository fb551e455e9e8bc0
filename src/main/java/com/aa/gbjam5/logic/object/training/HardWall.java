/*
 * A wall laid between two points, which only a super-dashing player can break. setStartAndEnd sets
 * its normal, a hitbox covering both ends at least THICKNESS wide, its centre and its rotation, so
 * it must be called before use. Anything else is reflected: onThingyReflect works out which side
 * the thing is on, pushes it clear of the wall and reflects it. Walking players are also pushed
 * along their surface on contact. The manager stored in onSpawn is what onThingyReflect uses,
 * since that method receives none.
 */
package com.aa.gbjam5.logic.object.training;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * A solid wall segment that only a super dash breaks. Dashes and bullets bounce off it, and
 * walking players are pushed back along their surface.
 */
public class HardWall extends BaseThingy {

    /**
     * Used both as the minimum hitbox size and as the wall depth when pushing things out.
     */
    private static final float THICKNESS = 6;

    private final Vector2 start = new Vector2();
    private final Vector2 end = new Vector2();
    /**
     * Points up until setStartAndEnd turns it perpendicular to the wall.
     */
    private final Vector2 normal = new Vector2(0, 1);
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 tempOther = new Vector2();
    private final Vector2 tempNormal = new Vector2();
    /**
     * Set in onSpawn; onThingyReflect relies on it because it has no manager parameter.
     */
    private GBManager gbManager;

    public HardWall() {
        super(8, 4);
        updateFanta("hardwall", 8, 0);
        setTeam(2);
        setMaxHealthFull(1);
        setContactDamage(0);
        canShowHealthbar = false;
        canShowDamageNumbers = false;
        stunAble = false;
        validTarget = false;
        setSolidForBullets(true);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        this.gbManager = gbManager;
    }

    /**
     * Lays the wall from start to end (both copied).
     */
    public void setStartAndEnd(Vector2 start, Vector2 end) {
        this.start.set(start);
        this.end.set(end);
        // rotate90(1) turns the direction counterclockwise: from (0,0) to (10,0) the direction is
        // (1,0) and the normal becomes (0,1).
        normal.set(end).sub(start).nor().rotate90(1);
        // A 40-unit horizontal wall gets a 40 by 6 box; a diagonal wall gets its whole bounding
        // box.
        float w = Math.max(Math.abs(end.x - start.x), THICKNESS);
        float h = Math.max(Math.abs(end.y - start.y), THICKNESS);
        setHitBoxCentral(w, h);
        setCenter((start.x + end.x) / 2f, (start.y + end.y) / 2f);
        setRotation(normal.angleDeg() - 90);
    }

    /**
     * The wall's normal on the side the point lies.
     */
    private Vector2 normalFacing(Vector2 point) {
        tempNormal.set(normal);
        // A negative dot product means the point is behind the normal, so the normal is flipped. A
        // point exactly on the wall line keeps the original normal.
        if (tempOther.set(point).sub(getCenterReuse(tempCenter)).dot(normal) < 0) {
            tempNormal.scl(-1);
        }
        // Returns the shared tempNormal, so the next call overwrites it.
        return tempNormal;
    }

    private boolean isBreaking(BaseThingy who) {
        // Only a super dash breaks the wall; an ordinary dash is reflected like anything else.
        return who instanceof Player && ((Player) who).isSuperDashing();
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy who) {
        return isBreaking(who) ? CollisionType.NORMAL : CollisionType.REFLECTED;
    }

    /**
     * Bounces the thing off the wall's face and out of it.
     */
    @Override
    public boolean onThingyReflect(BaseThingy who) {
        Vector2 facing = normalFacing(who.getCenterReuse(tempOther));
        // Signed distance from the wall's centre line toward the thing. With radius 4, needed is
        // 7, so a thing at distance 5 is moved 2 units out along the facing.
        float dist = who.getCenterReuse(tempOther).sub(getCenterReuse(tempCenter)).dot(facing);
        float needed = who.getRadius() + THICKNESS / 2f;
        if (dist < needed) {
            who.addPosition(facing.x * (needed - dist), facing.y * (needed - dist));
        }
        // reflectMe only turns things that move into the wall.
        who.reflectMe(gbManager, facing);
        return true;
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager gbManager) {
        super.interactWith(other, collision, gbManager);
        if (collision != null && other instanceof Player) {
            Player player = (Player) other;
            // Dashing players are handled through reflection instead; walking ones slide back
            // along their surface by the collision displacement.
            if (!player.isDashing()) {
                Vector2 push = collision.getDisplacementRelativeTo(player);
                player.moveAlongSurface(push, push.len());
            }
        }
    }

    @Override
    public void damage(GBManager manager, BaseThingy who, float amount) {
        // The amount is ignored. The isAlive check makes the break effects play only once.
        if (isBreaking(who) && isAlive()) {
            SoundManager.play(SoundLibrary.BREAK_WALL);
            // Three bursts, at the start, the middle and the end, spread the effect along the
            // wall.
            Particles.spawnBurstWallParticles(manager, start, normal);
            Particles.spawnBurstWallParticles(manager, getCenterReuse(tempCenter), normal);
            Particles.spawnBurstWallParticles(manager, end, normal);
            manager.getScreenShake().shakeScreen(6);
            setHealth(-1);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    /**
     * Repeats the wall sprite from start to end.
     */
    @Override
    public void innerRender(Batch batch) {
        TextureRegion frame = getAnimationSheet().getCurrentFrame();
        float tile = frame.getRegionWidth();
        float length = start.dst(end);
        // A zero-width frame would never advance the loop below.
        if (tile <= 0) return;
        float angle = normal.angleDeg() - 90;
        tempOther.set(end).sub(start).nor();
        // Tiles are centred at tile/2, 3*tile/2 and so on. With length 20 and tile width 8, tiles
        // are drawn at 4 and 12.
        for (float d = tile / 2f; d < length; d += tile) {
            float cx = start.x + tempOther.x * d;
            float cy = start.y + tempOther.y * d;
            // The origin is the tile's centre, so each tile turns about its own centre.
            batch.draw(frame, cx - tile / 2f, cy - frame.getRegionHeight() / 2f, tile / 2f,
                    frame.getRegionHeight() / 2f, tile, frame.getRegionHeight(), 1, 1, angle);
        }
    }
}
