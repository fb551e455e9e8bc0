/*
 * Runs an enemy in two phases, split by the triggered flag. Untriggered, it walks along its wall
 * in a random direction and triggers when the player is within 45. trigger launches it off the
 * wall in an arc towards the player. Once triggered, it spins and calls explode when fuseTimer
 * elapses or when it touches a surface mid-flight, and explode fires six zaps and kills it.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Walking fuse. It patrols its wall; when the player comes close it sparks, jumps at them and
 * bursts into a ring of zaps when it touches a wall again or its fuse burns down.
 */
public class Fuse extends SurfaceWalker {

    private final Vector2 temp = new Vector2();
    private final Timer fuseTimer = new Timer(70, false);
    private final float triggerRange = 45;
    private final float walkSpeed = 0.4f;
    private float direction;
    private boolean triggered;

    public Fuse() {
        super(8, 0, true);
        updateFanta("fuse", 16, 4);
        setZDepth(14);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(2);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        attachToClosestSurface(gbManager);
        // The walk direction, 1 or -1, is chosen at spawn and never changes.
        direction = gbManager.gRand().randomBoolean() ? 1 : -1;
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        Entity player = gbManager.findPlayer();
        if (!triggered) {
            moveAlongSurface(direction * walkSpeed * delta);
            checkAttachingToBorders(gbManager, true);
            setFlipX(direction > 0);
            if (player != null && player.getCenter().dst(getCenter()) < triggerRange) {
                trigger(gbManager, player);
            }
            return;
        }
        // fuseTimer only advances in this triggered branch, so the 70-unit fuse starts at the
        // jump.
        rotate(10 * delta);
        // Progress must exceed 10 before touching a surface counts as landing, which keeps it from
        // detonating on the wall it just left. Progress is read before this frame's advance.
        boolean landed = !isOnSurface() && getSpeed().len() > 0 && outsideSurface(gbManager) != null
                && fuseTimer.getTimeProgress() > 10;
        if (fuseTimer.advanceAndCheckTimer(delta) || landed) {
            explode(gbManager);
        }
    }

    private void trigger(GBManager gbManager, Entity player) {
        triggered = true;
        Vector2 normal = getSurfaceNormal().cpy();
        // Like Frog's jump, the launch bisects the wall normal and the direction to the player.
        temp.set(player.getCenter()).sub(getCenter()).nor().add(normal).nor();
        detachFromSurface(gbManager);
        addPosition(normal, 2);
        setSpeed(temp, 2f);
        // Gravity of 0.05 against the normal bends the flight back towards the wall it left.
        setGravity(normal, -0.05f);
        getAnimationSheet().setCurrentAnimation("triggered");
        SoundManager.play(SoundLibrary.FUSE_TRIGGER_JUMP);
    }

    private void explode(GBManager gbManager) {
        temp.set(1, 0);
        // Six zaps 60 degrees apart, starting along +x, each at speed 1.5. temp is rotated after
        // each spawn.
        for (int i = 0; i < 6; i++) {
            Bullet zap = Bullet.createBullet(Bullet.BulletType.ENEMY_ZAP, this);
            zap.setCenter(getCenter());
            zap.setSpeed(temp, 1.5f);
            gbManager.spawnEntity(zap);
            temp.rotateDeg(60);
        }
        // Negative health ends the fuse through the normal death path.
        setHealth(-1);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}
