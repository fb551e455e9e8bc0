/*
 * Flame-throwing BlounBot that spawns hidden. It then loops through triggering random grills,
 * appearing at one of them, firing a player-aimed flame burst, idling for a time set by
 * difficulty, and vanishing. The outer `visible` flag, set by ReAppear and DisappearState, decides
 * each frame whether the bot is drawn, blocks bullets, is a valid target and can be damaged. While
 * alive it bobs above its surface on a sine wave. While firing, it picks one of six aiming poses,
 * and that pose sets both the sprite and the flame spawn offset.
 */
package com.aa.gbjam5.logic.object.blounbot;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.hazard.HellCooker;
import com.aa.gbjam5.logic.object.hazard.HellGrill;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.RestrictAimingModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BlounBot3 extends BlounBot<BlounBot3> {

    public BlounBot3() {
        super(WeaponType.FLAME);
        updateFanta("firebot", 48, 15);
        bodyPartArray.add(new BodyPart("tank", 12, 6, .1f));
        bodyPartArray.add(new BodyPart("tank", -12, 6, .1f));
    }

    @Override
    protected void onBlounbotSpawn(GBManager manager) {
        super.onBlounbotSpawn(manager);
        float idleTime = GBJamGame.byDifficulty(80,70,50);
        IDLE = new SequenceState<>(
                new IdleState<BlounBot3>(1,IDLE),
                new ReAppear(30),
                new IdleState<>(60,IDLE),
                new Flamethrower(),
                new IdleState<>(idleTime,IDLE),
                new DisappearState(60)
        );
        // The loop starts hidden, harmless and inactive; ReAppear restores visibility and
        // contactDamage.
        fsm.changeState(manager, IDLE);
        setContactDamage(0);
        surfaceHoverDistance = 8;
        visible = false;
        this.setActive(false);

        DialogueData dia = createDialogueData(3);
        manager.sendEvent(Event.ENEMY_TALK, dia);
    }

    private boolean visible = true;
    /**
     * Value that ReAppear restores; DisappearState sets contact damage to 0.
     */
    private int contactDamage = 1;
    private final Vector2 target = new Vector2();

    private float surfaceHoverSinus = 0;
    private float surfaceHoverSinusRate = .1f;
    private float surfaceHoverSinusAmp = 4;
    private final Vector2 projectileSpawnOffset = new Vector2();
    private int lastAimDirIndex = 0;
    private float lastAimFloat = 0;
    /**
     * How far, in pose buckets, the raw aim must move from the current pose's centre before the
     * pose changes.
     */
    private float switchPoseThreshold = .8f;

    @Override
    protected void innerAct(GBManager manager, float delta) {
        // Bullet solidity and targetability follow visibility every frame.
        super.setSolidForBullets(visible);
        validTarget = visible;
        if (!deathSequenceInitiated) {
            surfaceHoverSinus += surfaceHoverSinusRate * delta;
            // Hover height swings between 2 and 10; a phase of π/2 gives 6 + 4 = 10. Until the
            // death sequence starts, the bot is placed on its surface again each frame.
            surfaceHoverDistance = 6 + MathUtils.sin(surfaceHoverSinus) * surfaceHoverSinusAmp;
            getAttachedSurface().positionOnSurface(this, getSurfaceMaintainDistance());
        }
        super.innerAct(manager, delta);
    }

    @Override
    public void render(Batch batch) {
        if (visible) {
            super.render(batch);
        }
    }

    @Override
    public boolean isDamageAble() {
        return super.isDamageAble() && visible;
    }

    /**
     * One aiming pose: animation name with the "aiming_" prefix, sprite flip, and flame offset
     * before rotation.
     */
    private static class AimFrame {
        public String animation;
        public boolean flip;
        public final Vector2 offset;

        private AimFrame(String animation, boolean flip, int offX, int offY) {
            offset = new Vector2(offX, offY);
            this.animation = "aiming_" + animation;
            this.flip = flip;
        }
    }

    /**
     * One flame burst: bullet count and aiming delay depend on difficulty, and aim is limited by
     * RestrictAimingModule(170) around the surface normal. Returns to the loop when the burst
     * ends.
     */
    class Flamethrower extends State<BlounBot3> {

        SimpleBurst simpleBurst;
        PlayerAimModule playerAimModule;
        RestrictAimingModule restrictAimingModule;

        public Flamethrower() {
            int bulletAmount = GBJamGame.byDifficulty(30,40,50);
            float aimingTime = GBJamGame.byDifficulty(2,4,5);
            SimpleShooting shooting = new SimpleShooting(3,2, Bullet.BulletType.ENEMY_FLAME);
            shooting.setShootSounds(SoundLibrary.BLOUNBOT_SHOOT_FIRE);
            simpleBurst = new SimpleBurst(bulletAmount, 4, shooting);
            playerAimModule = new PlayerAimModule();
            restrictAimingModule = new RestrictAimingModule(170);
            simpleBurst.addBurstModule(playerAimModule);
            simpleBurst.addBurstModule(new DelayAimingModule(aimingTime));
            simpleBurst.addBurstModule(restrictAimingModule);
        }

        @Override
        public void startState(GBManager manager, BlounBot3 entity) {
            simpleBurst.reset(manager);
            entity.getAnimationSheet().setCurrentAnimation("aiming");
        }

        @Override
        public State<BlounBot3> actState(GBManager manager, BlounBot3 entity) {
            // Centre and normal are passed in every frame because the bot bobs and may have moved
            // to another surface.
            playerAimModule.setAssumedCenter(entity.getCenter());
            restrictAimingModule.setBaseAimDirection(getSurfaceNormal());
            // Pose and spawn offset are recomputed before each shot so the flames leave from the
            // current pose's offset.
            updateFiringAnimationAndBulletSpawnLocation(simpleBurst.actualAimDirection(manager, entity.getCenter(), Vector2.Y));

            if (simpleBurst.isStillShooting()) {
                Vector2 bullet_spawnpoint = entity.getCenter().add(projectileSpawnOffset);
                simpleBurst.shootBurstFollow(manager, entity, bullet_spawnpoint, Vector2.Y);
                return null;
            } else {
                entity.getAnimationSheet().setCurrentAnimation("default");
                return IDLE;
            }
        }

        @Override
        public void endState(GBManager manager, BlounBot3 entity) {

        }
    }

    /**
     * Triggers random grills at once; when the 30-unit timer ends, moves the bot to the first
     * grill and shows it.
     */
    class ReAppear extends TimedState<BlounBot3> {

        public ReAppear(float timerValue) {
            super(timerValue);
        }

        @Override
        public void initState(GBManager manager, BlounBot3 entity) {
            int amount = GBJamGame.byDifficulty(4,12,18);
            // Grill count comes from difficulty (4, 12 or 18); get(0) below needs at least one
            // grill in the returned Array.
            Array<HellGrill> grills = HellCooker.getRandomGrills(manager, amount,false);
            for (HellGrill grill : grills) {
                grill.trigger();
            }
            HellGrill hellGrill = grills.get(0);
            hellGrill.getCenterReuse(target);
        }

        @Override
        public State<BlounBot3> timerOver(GBManager manager, BlounBot3 entity) {
            return IDLE;
        }

        @Override
        public void endState(GBManager manager, BlounBot3 entity) {
            // Appearing only in endState means the grills burn for the timer's length first;
            // attachToClosestSurface picks the surface used for hovering and aiming.
            entity.setCenter(target);
            entity.attachToClosestSurface(manager);
            Particles.spawnFireParticles(manager,entity.getCenter(), entity.getSurfaceNormal());
            Particles.spawnGrillSmoke(manager, entity);
            SoundManager.play(SoundLibrary.BLOUNBOT_SMOKE_APPEAR);

            visible = true;
            setContactDamage(contactDamage);
        }
    }

    class DisappearState extends TimedState<BlounBot3> {

        public DisappearState(float timerValue) {
            super(timerValue);
        }

        @Override
        public void initState(GBManager manager, BlounBot3 entity) {
            // Smoke and fire mark the vanishing spot; the bot stays hidden and harmless until the
            // timer ends.
            Particles.spawnFireParticles(manager,entity.getCenter(), entity.getSurfaceNormal());
            Particles.spawnGrillSmoke(manager, entity);
            SoundManager.play(SoundLibrary.BLOUNBOT_SMOKE_DISAPPEAR);

            visible = false;
            setContactDamage(0);
        }

        @Override
        public State<BlounBot3> timerOver(GBManager manager, BlounBot3 entity) {
            return IDLE;
        }

        @Override
        public void endState(GBManager manager, BlounBot3 entity) {

        }
    }

    /**
     * Maps the aim to one of six poses, each 40 degrees wide, across -120 to 120 degrees from the
     * surface normal.
     */
    private void updateFiringAnimationAndBulletSpawnLocation(Vector2 direction) {
        float angle = getSurfaceNormal().angle(direction);

        Array<AimFrame> aimFrames = new Array<>();
        aimFrames.add(new AimFrame("left", false, 5, -19));
        aimFrames.add(new AimFrame("diagonal", false, 8, -10));
        aimFrames.add(new AimFrame("up", false, 14, -7));
        aimFrames.add(new AimFrame("up", true, 14, -7));
        aimFrames.add(new AimFrame("diagonal", true, 8, -10));
        aimFrames.add(new AimFrame("left", true, 5, -19));

        // Shifts the range to start at 0; aim along the normal (0 degrees) gives 120, raw bucket
        // 3.0.
        float tmp = angle + 120;

        // keep the previous pose until the aim has moved far enough away from it
        int poseIndex = MathUtils.clamp(Math.abs((tmp / (240f / aimFrames.size)) - lastAimFloat) < switchPoseThreshold ? lastAimDirIndex : (int) (tmp / (240f / aimFrames.size)), 0, aimFrames.size - 1);
        lastAimFloat = poseIndex + .5f;
        lastAimDirIndex = poseIndex;
        // Shifts the frame offset by (-24, +24), mirrors x for unflipped frames, then rotates so
        // an upward normal (90 degrees) means no rotation. For example, pose 0 (5, -19) becomes
        // (-19, 5), then (19, 5).
        projectileSpawnOffset.set(aimFrames.get(poseIndex).offset).sub(24, -24);
        boolean flip = aimFrames.get(poseIndex).flip;
        if (!flip) {
            projectileSpawnOffset.x *= -1;
        }
        projectileSpawnOffset.rotateDeg(getSurfaceNormal().angleDeg() - 90);
        getAnimationSheet().setCurrentAnimation(aimFrames.get(poseIndex).animation);
        // Sprite flip is the inverse of the frame flag, matching the x mirroring of the offset.
        setFlipX(!flip);
    }
}
