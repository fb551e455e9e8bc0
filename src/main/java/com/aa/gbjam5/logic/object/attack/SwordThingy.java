/*
 * A thrown katana. throwAway launches it from the owner with normal or hyper damage, and innerAct
 * flies it until it meets a solid wall, where it aligns, locks in place and stops dealing damage.
 * checkPickup lets the owner collect it by overlapping it. While flying, it is pulled back when
 * farther than 200 from the origin and redirected out of kill zones. Each enemy can be hit again
 * only after more than 5 of accumulated delta.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.map.KillSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.weapon.Katana;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;

public class SwordThingy extends BaseThingy {

    private final Katana katana;
    private boolean stuck;
    private MapSurface stuckSurface;
    private BaseThingy owner;
    private boolean hyper;
    /**
     * Time of the last hit per enemy, measured on damageTickCounter.
     */
    private final ObjectMap<BaseThingy, Double> hits;
    private double damageTickCounter;
    /**
     * Static scratch vector shared by every instance and overwritten by getCenterReuse each tick.
     */
    private final static Vector2 tempCenter = new Vector2();

    public SwordThingy(Katana katana) {
        super(32, 72);
        this.katana = katana;
        updateFanta("katana", 16, 1);
        setZDepth(20);
        this.trackedProjectileComponent = new TrackedProjectileComponent.PlayerProjectileComponent(WeaponType.KATANA);
        setContactDamage(2f);
        validTarget = false;
        hits = new ObjectMap<>();
    }


    @Override
    protected void innerAct(GBManager manager, float delta) {
        // Runs before the movement done in super.innerAct.
        manager.handleNonEuclidStageLayout(this);

        damageTickCounter += delta;

        super.innerAct(manager, delta);

        // Walls in nonSolidWalls are passed through. Any other surface the sword is outside of, by
        // margin 2, sticks it: it is aligned and fixated, switched to the stuck sprite, stripped
        // of contact damage and given the stuck sound that matches hyper.
        MapSurface surface =  outsideSurface(manager, 2f);

        if(surface != null && !manager.nonSolidWalls.contains(surface, true)){
            SurfaceWalker.alignToSurface(this, surface, 2f, -90f);
            setFixated(true);
            stuck = true;
            stuckSurface = surface;
            getAnimationSheet().setCurrentAnimation("stuck");
            setContactDamage(0);

            if(hyper){
                SoundManager.play(SoundLibrary.KATANA_STUCK_HYPER);
            } else {
                SoundManager.play(SoundLibrary.KATANA_STUCK);
            }
        }

        if(stuck) {
            SurfaceWalker.alignToSurface(this, stuckSurface, 2f, -90);
        } else {

            Vector2 center = tempCenter;
            getCenterReuse(center);
            float len = center.len();
            // Past 200 from the origin, it adds a unit pull toward the origin plus a brake of 0.2
            // times its current speed.
            if(len > 200){
                addSpeed(center.nor().scl(-1f).add(getSpeed().scl(-0.2f)));
            }

            for(KillSurface killSurface : manager.killzoneSurfaces){
                MapSurface surface2 = killSurface.mapSurface;

                // Inside a kill-zone surface, speed is replaced by that surface's normal at the
                // centre times the current speed capped at 3, so a sword moving at 5 leaves at 3.
                if(surface2.isInside(center, - getRadius()* 3f)){
                    float len2 = Math.min(getSpeed().len(), 3f);
                    Vector2 norm = killSurface.mapSurface.getSurfaceNormal(center);
                    setSx(norm.x * len2);
                    setSy(norm.y * len2);
                }
            }
        }
    }

    @Override
    protected void dealContactDamageToEnemy(GBManager manager, BaseThingy enemy, Collision collision) {
        Double lastHit = hits.get(enemy);
        // Only bullet-solid enemies take damage. An enemy hit at counter 10 can be hit again once
        // the counter passes 15.
        if(enemy.isSolidForBullets() && (lastHit == null || (lastHit + 5 < damageTickCounter))){
            super.dealContactDamageToEnemy(manager, enemy, collision);
            hits.put(enemy, damageTickCounter);
        }
    }

    /**
     * owner is set only by throwAway, so this needs an earlier throw.
     */
    public boolean checkPickup() {
        return owner.getBoundingBox().overlaps(getBoundingBox());
    }

    public void throwAway(BaseThingy player, Vector2 pos, Vector2 aim, boolean hyper) {
        this.owner = player;
        trackedProjectileComponent.resetHitTracking();
        setDimensionOfBeing(player.getDimensionOfBeing());
        setTeam(player.getTeam());
        setCenter(pos);
        setSpeed(aim);
        this.hyper = hyper;

        // Hyper throws deal 4 contact damage instead of 2 and use their own animation and sound.
        if(hyper){
            getAnimationSheet().setCurrentAnimation("hyper");
            setContactDamage(4f);
            SoundManager.play(SoundLibrary.KATANA_THROW_HYPER);
        } else {
            getAnimationSheet().setCurrentAnimation("default");
            setContactDamage(2f);
            SoundManager.play(SoundLibrary.KATANA_THROW);
        }
        stuck = false;
        setFixated(false);
    }

    public boolean isStuck() {
        return stuck;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy enemy, Collision collision, GBManager manager) {
        // The enemy decides the collision type. A flying sword bounces away along the line from
        // the enemy's centre to its own, while a stuck one can only interact.
        CollisionType type = enemy.handleReflection(manager, this);
        if(!stuck && type.reflect){
            enemy.onThingyReflect(this);
            reflectMe(manager, getCenter().sub(enemy.getCenter()).nor());
        } else if(type.interact){
            super.handleCollisionWithEnemy(enemy, collision, manager);
        }
    }
}
