/*
 * Drives one body segment of the worm boss, which follows its leader part along the path history
 * the boss keeps instead of moving on its own. Each tick innerAct advances historyPosition toward
 * the leader's position and wraps it around the boss's history ring. It then reads the
 * interpolated history entry at that point to place and rotate the segment. The resulting position
 * and speed are exposed through WormPart, so the next segment in the chain follows this one the
 * same way. Turret and sting segments also fire when the entry they stand on carries a shooting
 * marker, and they pass that marker back along the path.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class WormSegment extends BaseThingy implements WormPart, HeavyDamage {
    /**
     * Counts ticks between shots; only turret and sting segments check it.
     */
    private final Timer firerate = new Timer(18f, false);
    private boolean turret = false;
    private final Vector2 tempCenter = new Vector2();
    /**
     * Fractional index into the boss's history ring; followers read it through getHistoryPosition.
     */
    private float historyPosition;
    /**
     * Speed copied from the history entry last read; zero means the path stood still there.
     */
    private int currentTraverseSpeed;
    private final WormBoss boss;
    private String destroyedAnimation;
    private boolean tail;
    private SimpleBurst simpleBurst;
    private SimpleBurst  mineBurst;
    private final WormPart leader;
    public boolean stopFollowing;
    private boolean shouldDespawn;
    private boolean destroyedEffectStarted;

    /**
     * Sting takes priority over spikes, and spikes over turret, so at most one variant is set up;
     * a plain segment gets no bursts.
     */
    public WormSegment(WormBoss boss, WormPart leader, boolean sting, boolean spikes, boolean turret) {
        super(8, 0);
        this.boss = boss;
        updateFanta("sandworm", 16, 0);
        // Each link further down the chain draws one layer lower, so segment 1 sits at -6, segment
        // 2 at -7, and so on.
        setZDepth(-5-leader.getPositionInChain());
        canShowHealthbar = true;
        healthBarOffset = -healthBarRenderSize() - 4;
        destroyedAnimation = "destroyed";

        if (sting) {
            getAnimationSheet().setCurrentAnimation("sting");
            destroyedAnimation = "sting_destroyed";
            this.turret = true;
            tail = true;
            SimpleShooting shooting = new SimpleShooting(0,1, Bullet.BulletType.ENEMY_SINUS, GBJamGame.byDifficulty(5, 10, 15), 170f);
            shooting.setSoulbound(true);
            setSolidForBullets(false);
            // The sting stores one sinus burst in both fields, so it fires the same shot whether
            // or not the entry asks for a mine.
            this.mineBurst = this.simpleBurst = new SimpleBurst(1, 0,shooting);
        } else if (spikes) {
            getAnimationSheet().setCurrentAnimation("spikes");
            destroyedAnimation = "spikes_destroyed";
            setContactDamage(1);
        } else if (turret) {
            this.turret = true;
            getAnimationSheet().setCurrentAnimation("turret");
            SimpleShooting shooting = new SimpleShooting(0,1, Bullet.BulletType.ENEMY_SMALL, 2, 170f);
            shooting.setSoulbound(true);
            simpleBurst = new SimpleBurst(1, 0,shooting);

            SimpleShooting mineShooting = new SimpleShooting(0,1, Bullet.BulletType.ENEMY_MINE, 1, 0f);
            mineShooting.setSoulbound(true);
            mineBurst = new SimpleBurst(1, 0,mineShooting);
        }

        this.stunAble = false;
        this.pushable = false;
        validTarget = false;
        this.leader = leader;
        setMaxHealthFull(GBJamGame.byDifficulty(16, 25, 30));

        // Spiked segments replace the default health set just above.
        if (spikes) {
            setMaxHealthFull(GBJamGame.byDifficulty(40, 50, 60));
        }
        // Starts the fire timer at half its 18-tick duration rather than at zero.
        firerate.setTimer(firerate.getDuration()/2);
    }

    @Override
    public boolean willRenderMiniHealthbar() {
        // Hidden at full health and once the segment is destroyed.
        return canShowHealthbar && getHealth() < getMaxHealth() && getHealth() > 0;
    }

    @Override
    public Vector2 healthBarUpVector() {
        return super.healthBarUpVector().rotate90(1);
    }

    @Override
    public void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);

        // Segments are active exactly when the boss is.
        setActive(boss.isActive());

        // The flag makes the debris burst and explosion run once, on the first tick that health is
        // zero or below; the body stays in place but no longer blocks bullets or hurts on contact.
        if (getHealth() <= 0 && !destroyedEffectStarted) {
            destroyedEffectStarted = true;
            setSolidForBullets(false);
            setContactDamage(0);
            getAnimationSheet().setCurrentAnimation(destroyedAnimation);
            Vector2 speed = new Vector2();

            for (int i = 0; i < 3; i++) {
                AnimatedParticle part = Particles.spawnSimpleAnimatedParticle(gbManager, getCenter(), "sandworm_hurt_part", "default", MathUtils.random(360));
                part.getAnimationSheet().setFrame(i);
                part.setTime(25);
                speed.setToRandomDirection().scl(2);
                part.setFx(0.98f);
                part.setFy(0.98f);
                part.setSpeedWithAngleOffset(speed, 0);
                part.setRotationSpeed(MathUtils.random(-20, 20));
                part.setRotationFriction(0.9f);
            }

            Particles.enemyExplode(gbManager, this);
        }

        if (leader != null && !stopFollowing) {
            float leaderHistoryPosition = leader.getHistoryPosition();

            float historyDiff = leaderHistoryPosition - historyPosition;

            // leader has wrapped around the history ring buffer
            if (historyDiff < -1) {
                // With a ring of 100, a leader at 2 and this segment at 98 give -96, which is
                // corrected to 4.
                historyDiff += boss.historySize();
            }

            float leaderSpeed = leader.getTraversalSpeed();

            // When the leader has stopped but this segment still moves, it creeps forward by half
            // of delta per tick and never passes the leader.
            if (leaderSpeed == 0 && currentTraverseSpeed != 0) { // keep catching up
                float advance = MathUtils.clamp(delta / 2, 0, historyDiff);
                historyPosition += advance;
            } else {
                // Otherwise the segment keeps a gap of 12/leaderSpeed history steps behind the
                // leader and moves at most 10 per tick; with speed 2 and a gap of 10 it advances
                // 10 - 6 = 4. When both are stopped it closes up by as much as 10 per tick.
                float advance = MathUtils.clamp(historyDiff - (leaderSpeed != 0 ? 12f / leaderSpeed : 0), 0, 10f);
                historyPosition += advance;
            }

            // Keeps historyPosition inside the ring after the advance.
            if (historyPosition > boss.historySize()) {
                historyPosition -= boss.historySize();
            }

            WormBoss.WormHistory history = boss.interpolateHistoryAt(historyPosition);

            currentTraverseSpeed = history.speed;

            // Entries with zero speed leave the segment where it is.
            if (currentTraverseSpeed != 0) {
                setCenter(history.position);
                Vector2 delta2 = tempCenter.set(history.position).sub(getLastX(), getLastY());


                // Heading comes from the move since the last frame, minus 90 degrees; a zero move
                // is skipped because it has no angle.
                if (!delta2.isZero()) {
                    setRotation(delta2.angleDeg() - 90);
                }
            }


            if (turret && firerate.advanceAndCheckTimer(delta)) {

                if (history.shooty) {

                    // move the shooting marker back along the path so following segments fire too
                    if (history.shootyMove > 0) {
                        // The marker is copied shootyMove whole entries behind this segment's
                        // integer position, along with the mine value from the entry here, and
                        // cleared here, so it travels down the body.
                        WormBoss.WormHistory historyHere = boss.getHistoryAt((int) historyPosition);
                        WormBoss.WormHistory historyShootTile = boss.getHistoryAt((int) historyPosition - history.shootyMove);
                        historyShootTile.shooty = true;
                        historyShootTile.shootyMove = history.shootyMove;
                        historyShootTile.mine = historyHere.mine;
                        historyHere.shooty = false;
                    }

                    firerate.resetTimer();

                    // Uses the base-class liveness check, so a destroyed segment still passes the
                    // marker on but no longer shoots.
                    if (super.isAlive()) {
                        Vector2 directionAtHistory = boss.calcDirectionAtHistory(historyPosition);

                        // A nonzero mine value makes a turret drop a mine sideways, with its sign
                        // choosing a clockwise (positive) or counterclockwise quarter turn from
                        // the path direction; otherwise the burst goes backward along the path.
                        // The tail never lays mines.
                        if (history.mine != 0 && !tail) {
                            mineBurst.reset(gbManager);
                            mineBurst.shootBurstFollow(gbManager, this, getCenter(), directionAtHistory.rotate90(-history.mine));
                        } else {
                            simpleBurst.reset(gbManager);
                            simpleBurst.shootBurstFollow(gbManager, this, getCenter(), directionAtHistory.scl(-1));
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getPositionInChain() {
        // Recurses up the leader chain, one more than the leader.
        return leader.getPositionInChain() + 1;
    }

    public boolean isTail() {
        return tail;
    }

    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    public boolean hasHealth() {
        return super.isAlive();
    }

    @Override
    public float getHistoryPosition() {
        return historyPosition;
    }

    @Override
    public int getTraversalSpeed() {
        return currentTraverseSpeed;
    }

    @Override
    protected float healthBarRenderSize() {
        return 6;
    }

    @Override
    public void interactWith(Entity other, Collision res, GBManager gbManager) {
        super.interactWith(other, res, gbManager);
        // After the base interaction, hands the collision and the other entity to
        // SurfaceWalker.pushOutSolidWalkers.
        SurfaceWalker.pushOutSolidWalkers(res, other);
    }

    public void setShouldDespawn(boolean shouldDespawn) {
        this.shouldDespawn = shouldDespawn;
    }
}
