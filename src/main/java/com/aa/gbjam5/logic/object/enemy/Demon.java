/*
 * Demon is a surface-walking enemy that crawls along a surface and fires a FireBullet outward from
 * it. firerate sets the interval between shots, and charge times the wind-up. When the player is
 * within 80 units, the demon stops, charges, fires a shot bent up to 30 degrees toward the player,
 * then reverses its walking direction. On Insane difficulty, dying also fires one unaimed shot.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.FireBullet;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.LineUtil;
import com.badlogic.gdx.math.Vector2;

public class Demon extends SurfaceWalker {

    /**
     * The 240 period is pre-advanced by 180 in the constructor, so the first shot can start about
     * 60 after spawning.
     */
    private final Timer firerate;
    private final Timer charge;
    private boolean firing;
    private boolean clockwise;

    /**
     * Static scratch vectors shared by every Demon; a value held in one is valid only inside the
     * current call.
     */
    private static final Vector2 temp = new Vector2();
    private static final Vector2 temp2 = new Vector2();
    private static final Vector2 temp3 = new Vector2();

    public Demon() {
        super(24,16,true);
        updateFanta("devil",10,1);
        setMaxHealthFull(3f);
        firerate = new Timer(240,false);
        firerate.advanceTimer(180f);
        charge = new Timer(40,false);
        setContactDamage(0f);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        attachToClosestSurface(manager);
    }

    @Override
    public void calculateSpawnLocation(GBManager entityManager, Vector2 shared) {
        MapSurface targetSurface = closestSurface(entityManager);
        targetSurface.positionOnSurface(shared,getRadius());
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager manager) {
        super.interactWith(other, collision, manager);
        checkForSolidWalkers(collision,other);
    }

    @Override
    protected void onCollisionWithWalker(Collision collision, SurfaceWalker wallCrawler) {
        super.onCollisionWithWalker(collision, wallCrawler);
        // The side of the other walker relative to the normal line through the center sets the
        // walking direction.
        clockwise = LineUtil.pointIsOnWhichSide(getCenterReuse(temp),getCenterReuse(temp2).add(getSurfaceNormal()),wallCrawler.getCenter()) < 0;
    }

    @Override
    public void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);
        setFlipX(clockwise);
        boolean move = true;//default to moving
        Player player = manager.findPlayer();

        // Once firerate is ready there are three cases: already charging (hold still and advance
        // charge), player in range (start charging), or neither (show ready and keep walking).
        if (isOnSurface() && firerate.advanceAndCheckTimer(delta)) {//shoot
            if (firing){
                move = false;
                if (charge.advanceAndCheckTimer(delta)){
                    firerate.resetTimer();
                    charge.resetTimer();
                    firing = false;
                    shootStuff(manager,false);
                    // The demon turns around after every shot.
                    clockwise = !clockwise;
                    getAnimationSheet().setCurrentAnimation("default");
                }
            }else if (isInRange(player)){
                firing = true;
                getAnimationSheet().setCurrentAnimation("charge");
                SoundManager.play(SoundLibrary.DEMON_ATTACK);
                Particles.spawnAlertToken(manager,getCenter().mulAdd(upVector(),8),getSurfaceNormal())
                        .getAnimationSheet().setCurrentAnimation("yellow");
                move = false;
            }else{
                getAnimationSheet().setCurrentAnimation("ready");
            }
        }

        if (move && isOnSurface()){
            // Walks along the surface tangent, the normal rotated a quarter turn toward the
            // current direction, at 0.5 per unit delta.
            moveAlongSurface(temp.set(getSurfaceNormal()).rotate90(clockwise?1:-1),delta*0.5f);
        }

        checkAttachingToBorders(manager,true);
    }

    private boolean isInRange(Player player) {
        // Squared distances avoid a square root: a player 70 away gives 4900, which is below 6400,
        // so they are in range.
        return (player != null && player.getCenterReuse(temp2).sub(getCenterReuse(temp)).len2() < 80f*80f);
    }

    @Override
    public void attachToSurface(GBManager manager, MapSurface mapSurface) {
        super.attachToSurface(manager, mapSurface);
        setSpeed(Vector2.Zero);
        // Zeroing speed and forces on landing leaves moveAlongSurface as the only mover.
        setFx(0);
        setFy(0);
    }


    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager,this);
        // The death shot is fired with instantly=true, so it goes straight along the normal
        // without aiming.
        if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane){
            shootStuff(manager,true);
        }
    }

    private void shootStuff(GBManager manager, boolean instantly) {
        // With no surface there is no normal to fire along, so nothing happens.
        if (!isOnSurface())return;

        SoundManager.play(SoundLibrary.SHOOT_FIRE);

        Vector2 surfaceNormal = getSurfaceNormal();
        float directionalOffset = 0f;
        if (!instantly) {
            Entity player = manager.findPlayer();
            if (player != null) {
                Vector2 dir = player.getCenterReuse(temp).sub(getCenterReuse(temp2)).nor();
                // The dot of the unit tangent with the unit direction to the player lies in
                // [-1,1]: a player straight along the tangent gives 1 (30 degrees of bend), and
                // one straight out along the normal gives 0.
                directionalOffset = temp2.set(surfaceNormal).rotate90(1).dot(dir);
            }
        }
        // The bullet starts 4 units out along the surface normal.
        Vector2 startingPos = getCenterReuse(temp).add(surfaceNormal.x*4,surfaceNormal.y*4);
        Vector2 velocity = temp2.set(surfaceNormal).rotateDeg(directionalOffset*30f).scl(1.8f);

        // Gravity of 0.04 against the normal curves the bullet back toward the surface it was
        // fired from.
        shootFireBullet(manager, this, startingPos, velocity, temp3.set(surfaceNormal).scl(-0.04f));

        // nor() turns the velocity into a unit direction for the splash particles.
        Vector2 offset = velocity.nor();
        Particles.spawnActionParticles(manager,getCenter(),"ink_splash","yellow",offset);
    }

    /**
     * Builds a FireBullet with 240 passed to its constructor, sets its speed, position and
     * gravity, spawns it, and returns it to the caller.
     */
    public static FireBullet shootFireBullet(GBManager manager, BaseThingy invoker, Vector2 startingPos, Vector2 velocity, Vector2 gravity){
        FireBullet bullet = new FireBullet(invoker,240f);
        bullet.setSpeed(velocity);
        bullet.setCenter(startingPos);
        bullet.setGx(gravity.x);
        bullet.setGy(gravity.y);
        manager.spawnEntity(bullet);
        return bullet;
    }
}
