/*
 * A bouncing smog enemy that splits into smaller copies when it is killed, forming a miniboss tree
 * of four sizes. createSmogMiniBoss builds the whole tree up front. Each piece holds its children
 * in spawnOnDeath, and die places, aims and spawns them around the dead piece. Each frame innerAct
 * moves the piece along moveDir and reflects it off map surfaces. For sizes above 1 it also runs a
 * shoot timer whose pre-finish callback locks the target that SmogShoot later fires at. A killed
 * piece still reports itself alive until the death timer runs out, and the largest piece first
 * plays a spawn animation during which it can't be hit.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.shooting.Shooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class SplittingSmogMiniboss extends BaseThingy implements Spliterator{
    /**
     * Scratch vector shared by all instances. getBulletSpawnLocation returns it and die reuses it,
     * so its value only holds until the next such call.
     */
    private static final Vector2 center = new Vector2();
    private GBManager gbManager;
    private float rotateSpeed;
    private final Array<SplittingSmogMiniboss> spawnOnDeath = new Array<>(4);
    /**
     * innerAct moves the piece only once this timer has run out, and resets it on each bounce, so
     * every bounce is followed by a short pause.
     */
    private final Timer bounceTimer = new Timer(4f, false);
    private final Vector2 target = new Vector2();
    /**
     * Keeps a killed piece reported as alive by isAlive until 20 units of time pass, while the
     * death animation plays.
     */
    private final Timer deathTimer = new Timer(20f, false);
    private final int size;
    /**
     * Sideways aim offset from the player: 42 for size 3 and 12 for size 2. It stays 0 for the
     * other sizes, since only those two branches set it.
     */
    private float aimOffset;
    private final Vector2 moveDir;
    private final boolean shootsBullets;
    private final SimpleBurst burst;
    private final Timer shootTimer;

    private boolean spawning;
    public SplittingSmogMiniboss(int size){
        super(8,4);
        this.size = size;
        // Nominal pixel size 4 * 2^size, e.g. 8 for size 1 and 64 for size 4. The sprite size
        // realSize may differ, and yOffset takes up half the difference.
        int desiredSize = (int) (4 * Math.pow(2, this.size));
        int realSize ;
        if (this.size == 3){
            aimOffset = 42;
            realSize = 32;
        }else if (this.size == 2){
            aimOffset = 12;
            realSize = 16;
        }else if(size == 1){
            realSize = 10;
        }else{
            realSize = 64;
        }
        // Size 1: (10 - 8) / 2 + 1 = 2. Sizes 2 to 4 match their nominal size, so the offset is
        // just the size.
        int yOffset = (realSize - desiredSize)/2 + this.size;

        updateFanta("smog_size"+size, realSize, yOffset);
        canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        // Health grows with the square of size. Size 4 gets 64 - 2 = 62, or 63 on Hard and above;
        // size 1 gets 2 or 3.
        setMaxHealthFull(size * size * 4 - (GBJamGame.difficultyAtLeast(Difficulty.Hard) ? 1 : 2));
        setTeam(2);
        // Length 1/size, so size 4 moves at 0.25 and size 1 at 1. die later changes only its
        // angle, not its length.
        moveDir = new Vector2(1f/ this.size, 0);
        // Half the size rounded up: 1 for sizes 1 and 2, 2 for sizes 3 and 4.
        setContactDamage((float) Math.ceil(this.size / 2f));
        stunAble = false;
        setFy(0);
        setFx(0);
        shootsBullets = size > 1;
        // Bursts of 2*size - 1 bullets, e.g. 7 for size 4. SmogShoot gets bullet speed size and
        // inaccuracy 6*size.
        burst = new SimpleBurst(this.size * 2 - 1, 5f, Vector2.Zero, Vector2.Zero, new SmogShoot(this.size, this.size * 6));
        // Smaller pieces wait longer between rounds: 80 for size 4, 120, 160, and 200 for size 1.
        shootTimer = new Timer( (5-size) * 40 + 40, false);
        // 20 before the timer ends, switch to the shooting animation and lock the target. The
        // target is the player's centre pushed aimOffset along the player's surface normal turned
        // 90 degrees to a random side. With no player, the previous target is kept.
        shootTimer.setEventBeforeFinishing(20f, new TimerCallback(){
            @Override
            public void execute(float deltaTime){
                getAnimationSheet().setCurrentAnimation("shooting", true);
                Player player = gbManager.findPlayer();
                if (player != null){
                    player.getCenterReuse(target);
                    Vector2 normal = player.getPotentialSurfaceNormal(gbManager);
                    target.mulAdd(normal.rotate90(gbManager.gRand().randomSign()), aimOffset);
                }
            }
        });
        // Only the root piece starts spawning. Until its spawning animation finishes in innerAct,
        // bullets pass through it, interactWith does nothing and isDamageAble is false.
        if (size == 4){
            spawning = true;
            setSolidForBullets(false);
            getAnimationSheet().setCurrentAnimation("spawning");
        }
    }

    @Override
    public void onSpawn(GBManager gbManager){
        super.onSpawn(gbManager);
        this.gbManager = gbManager;
        if (size == 4){
            SoundManager.play(SoundLibrary.SMOG_SPAWN);
        }
    }

    /**
     * Moves the shared center vector 8 (size 4) or 6 (size 3) against the up vector. Smaller
     * pieces fire from their centre.
     */
    private Vector2 getBulletSpawnLocation(){
        Vector2 v = getCenterReuse(center);
        Vector2 upVec = upVector();
        int s = size;
        if (s == 4){
            v.mulAdd(upVec, -8);
        }else if(s == 3){
            v.mulAdd(upVec, -6);
        }
        return v;
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltatime){
        super.innerAct(gbManager, deltatime);
        setFlipX(moveDir.x < 0);
        if (!spawning){
            // super.isAlive is the real health state, while this class's isAlive stays true until
            // deathTimer expires.
            if (!super.isAlive()){
                getAnimationSheet().setCurrentAnimationFollowupLoop("death", null);
                deathTimer.advanceTimer(deltatime);
                setContactDamage(0);
                setSolidForBullets(false);
            }else{
                // rotateSpeed stays 0 for the root piece and is set to plus or minus 1 for pieces
                // placed by die.
                rotate(rotateSpeed * deltatime);
                if (bounceTimer.advanceAndCheckTimer(deltatime)){
                    addPosition(moveDir, deltatime);
                    MapSurface surface = outsideSurface(gbManager);
                    if (surface != null){
                        Vector2 normal = surface.getSurfaceNormal(getCenterReuse(center));
                        FancyMath.reflect(moveDir, normal);
                        // If the reflected direction still points against the surface normal, the
                        // whole direction is reversed instead. In that case there is no sound, no
                        // dust and no bounce timer reset.
                        if (moveDir.dot(normal) < 0){
                            moveDir.scl(-1);
                        }else{
                            SoundManager.play(SoundLibrary.SMOG_BOUNCE);
                            bounceTimer.resetTimer();
                            Particles.spawnFloorDust(gbManager, getCenter(), surface, "default");
                            if (size == 1){
                                if (Math.abs(normal.x) > Math.abs(normal.y)){
                                    getAnimationSheet().setCurrentAnimationFollowupLoop("bounce_h", "default");
                                }else{
                                    getAnimationSheet().setCurrentAnimationFollowupLoop("bounce_v", "default");
                                }
                            }
                        }
                    }
                }
                if (shootsBullets){
                    // Once the timer has run out, shootBurst is called each frame until the burst
                    // reports it is done. Then both the timer and the burst restart for the next
                    // round.
                    if (shootTimer.advanceAndCheckTimer(gbManager.deltatime)){
                        if (burst.isStillShooting()){
                            // Sound plays only on the first bullet of each burst.
                            if (burst.getBulletCounter() == 0){
                                SoundManager.play(SoundLibrary.SMOG_SHOOT);
                            }
                            burst.shootBurst(gbManager, this);
                        }else{
                            // Timer round over!
                            shootTimer.resetTimer();
                            burst.reset(gbManager);
                        }
                    }
                    // Returns to the default loop once the shooting animation started by the timer
                    // callback ends.
                    if (getAnimationSheet().isAnimationFinished()){
                        getAnimationSheet().setCurrentAnimation("default");
                    }
                }
            }
        }else{
            if (getAnimationSheet().isAnimationFinished()){
                spawning = false;
                setSolidForBullets(true);
            }
        }
    }

    /**
     * One size-4 root gets 2, 3 or 4 size-3 children by difficulty, each with three size-2
     * children that hold four size-1 pieces. With 2 size-3 pieces that is 1 + 2 + 6 + 24 = 33
     * smogs.
     */
    public static SplittingSmogMiniboss createSmogMiniBoss(){
        SplittingSmogMiniboss big = new SplittingSmogMiniboss(4);
        int t = GBJamGame.byDifficulty(2, 3, 4);
        for (int i = 0; i < t; i++){
            SplittingSmogMiniboss obj = new SplittingSmogMiniboss(3);
            for (int j = 0; j < 3; j++){
                SplittingSmogMiniboss min = new SplittingSmogMiniboss(2);
                for (int k = 0; k < 4; k++){
                    SplittingSmogMiniboss mi = new SplittingSmogMiniboss(1);
                    min.spawnOnDeath.add(mi);
                }
                obj.spawnOnDeath.add(min);
            }
            big.spawnOnDeath.add(obj);
        }
        return big;
    }

    @Override
    public boolean isAlive(){
        return super.isAlive() || !deathTimer.checkTimer();
    }

    @Override
    public void die(GBManager gbManager){
        super.die(gbManager);
        getCenterReuse(center);
        // An offset of radius/2 on both axes puts children about 0.71 * radius from the centre,
        // starting at a random angle.
        Vector2 move = new Vector2(getRadius() / 2f, getRadius() / 2f);
        move.rotateDeg(gbManager.gRand().random(360));
        for (int i = 0; i < spawnOnDeath.size; i++){
            SplittingSmogMiniboss min = spawnOnDeath.get(i);
            min.setCenter(center);
            min.addPosition(move);
            min.setRotation(MathUtils.random(360));
            min.rotateSpeed = MathUtils.randomSign();
            // Keeps the child's speed of 1/size but aims it outward along its own offset.
            min.moveDir.setAngleDeg(move.angleDeg());
            float originalDur = min.shootTimer.getDuration();
            // Staggers the children's shoot timers evenly, starting at minus half the duration.
            // Three size-2 children (duration 160) get -80, about -26.7 and about 26.7, so they
            // don't all fire together.
            min.shootTimer.advanceTimer(originalDur / spawnOnDeath.size * i - originalDur / 2f);
            gbManager.spawnEntity(min);
            // Spreads the children evenly around the circle, e.g. 120 degrees apart for three.
            move.rotateDeg(360f / spawnOnDeath.size);
        }
        gbManager.flushInbox();
        SoundManager.play(SoundLibrary.SMOG_DEATH);
        // Sent by every piece that dies, not only the root.
        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        Particles.spawnSmogDeath(gbManager, getCenter(), getImgW() / 2f, size * 6, size / 2f);
    }


    @Override
    public Array<? extends BaseThingy> getSplits(){
        return spawnOnDeath;
    }

    @Override
    public void interactWith(Entity ent, Collision collision, GBManager gbManager){
        if (!spawning){
            super.interactWith(ent, collision, gbManager);
        }
    }

    @Override
    public boolean isDamageAble(){
        return super.isDamageAble() && !spawning;
    }

    private class SmogShoot extends Shooting{
        private final float bulletSpeed;
        private final float inaccuracy;

        public SmogShoot(float bulletSpeed, float inaccuracy){
            this.bulletSpeed = bulletSpeed;
            this.inaccuracy = inaccuracy;
        }

        @Override
        public void shoot(GBManager gbManager, SimpleBurst from, BaseThingy origin, Vector2 center, Vector2 move){
            // Aims at the target locked by the shoot timer callback, from the size-dependent spawn
            // point, using the speed and inaccuracy given at construction.
            Bullet.createBullet(Bullet.BulletType.ENEMY_MINE, origin).aimAndSpawn(gbManager, getBulletSpawnLocation(), target, bulletSpeed, inaccuracy);
        }
    }
}
