package com.aa.gbjam5.logic.object.blounbot;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.WeaponPickup;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Base of the weapon-carrying robots met once per stage. A bot attaches to the closest surface on
 * spawn, runs its own state machine (set up in onBlounbotSpawn) and stays inactive until its
 * dialogue is over. When its health runs out it plays a death sequence (only while
 * isAllowedToDie, so for example not in mid-air), bursts into its body parts and drops its weapon.
 */
public abstract class BlounBot<T extends BlounBot<T>> extends SurfaceWalker {

    private static final SoundData[] TALK_SOUNDS = new SoundData[]{
            SoundLibrary.BLOUNBOT_TALK_V1, SoundLibrary.BLOUNBOT_TALK_V2,
            SoundLibrary.BLOUNBOT_TALK_V3, SoundLibrary.BLOUNBOT_TALK_V4};

    private final WeaponType dropType;
    private final Timer deathTimer = new Timer(90, false);
    private final Timer deathShakeTimer = new Timer(6, false);
    private final Vector2 temp = new Vector2();
    private String sheetName;
    private boolean finished;

    protected State<T> IDLE;
    protected StateMachine<T> fsm;
    protected boolean isAllowedToDie = true;
    protected Array<BodyPart> bodyPartArray = new Array<>();
    protected boolean deathSequenceInitiated;
    protected String deathAnimation = "dying";
    protected float deathExplosionVerticalOffset = 0f;
    protected float walkSpeed = 1f;

    @SuppressWarnings("unchecked")
    public BlounBot(WeaponType dropType) {
        super(8, 4, true);
        this.dropType = dropType;
        hurtSound = SoundLibrary.ENEMY_HIT;
        setTeam(2);
        setMaxHealthFull(GBJamGame.byDifficulty(50f, 80f, 100f));
        setContactDamage(1);
        stunAble = false;
        spawnCategory = 2;
        bodyPartArray.add(new BodyPart("head", 0, 10, 0.1f));
        bodyPartArray.add(new BodyPart("body", 0, 0, 0.2f));
        fsm = new StateMachine<>((T) this);
        IDLE = new IdleState<>(60);
    }

    @Override
    public void updateFanta(String type, int width, int height, int widthBounds, int heightBounds) {
        sheetName = type;
        super.updateFanta(type, width, height, widthBounds, heightBounds);
    }

    @Override
    public void updateFanta(String type, int width, int height, float upP, float downP, float leftP, float rightP) {
        sheetName = type;
        super.updateFanta(type, width, height, upP, downP, leftP, rightP);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        attachToClosestSurface(gbManager);
        onBlounbotSpawn(gbManager);
    }

    /**
     * Landing ends a jump: the jump's speed and gravity are cleared, so only walking moves the bot
     * along the surface.
     */
    @Override
    public void attachToSurface(GBManager gbManager, MapSurface newAttachedSurface, float maintainDistance) {
        super.attachToSurface(gbManager, newAttachedSurface, maintainDistance);
        setSpeed(0, 0);
        setGravityZero();
    }

    /**
     * Subclasses build IDLE and start fsm here.
     */
    protected void onBlounbotSpawn(GBManager gbManager) {
    }

    /**
     * Called once when the bot bursts apart.
     */
    protected void onBlounbotDeath(GBManager gbManager) {
        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
    }

    /**
     * The bot's speech for stage botNumber. The bot becomes active once the dialogue is over.
     */
    protected DialogueData createDialogueData(int botNumber) {
        DialogueData dialogueData = new DialogueData("stage." + botNumber + ".bot");
        dialogueData.icon = new SpriteData("blounbot_talk", "bot" + botNumber);
        dialogueData.sounds = TALK_SOUNDS[Math.abs(botNumber) % TALK_SOUNDS.length];
        dialogueData.callback = new UICallback() {
            @Override
            public void execute() {
                if (!deathSequenceInitiated) {
                    setActive(true);
                }
            }
        };
        return dialogueData;
    }

    /**
     * +1 when flipped, -1 otherwise.
     */
    public float getLookDirection() {
        return isFlipX() ? 1 : -1;
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (!deathSequenceInitiated) {
            fsm.act(gbManager);
            if (getHealth() <= 0 && isAllowedToDie) {
                startDeathSequence(gbManager);
            }
        } else {
            if (deathShakeTimer.advanceAndCheckTimer(delta)) {
                deathShakeTimer.reduceTimerOnce();
                Particles.enemyExplode(gbManager, this, 0f, "default", 0f);
            }
            shakeOffsetX = gbManager.gRand().random(-1f, 1f);
            if (deathTimer.advanceAndCheckTimer(delta) && !finished) {
                explode(gbManager);
            }
        }
    }

    private void startDeathSequence(GBManager gbManager) {
        deathSequenceInitiated = true;
        fsm.changeState(gbManager, null);
        setActive(false);
        setContactDamage(0);
        setSpeed(0, 0);
        setGravityZero();
        getAnimationSheet().setCurrentAnimation(deathAnimation);
        SoundManager.play(SoundLibrary.BLOUNBOT_DEATH_PRE_EXPLOSION);
    }

    private void explode(GBManager gbManager) {
        finished = true;
        shakeOffsetX = 0;
        SoundManager.play(SoundLibrary.BLOUNBOT_DEATH_EXPLOSION);
        gbManager.getScreenShake().shakeScreen(6);
        Vector2 up = upVector().cpy();
        Vector2 center = getCenter().mulAdd(up, deathExplosionVerticalOffset);
        Particles.enemyExplode(gbManager, this, "big");

        float flip = isFlipX() ? -1 : 1;
        for (BodyPart part : bodyPartArray) {
            Visual gib = new Visual(sheetName != null ? sheetName : "blounbot", part.animation);
            temp.set(part.x * flip, part.y).rotateDeg(getRotation());
            gib.setCenter(center.x + temp.x, center.y + temp.y);
            gib.setRotation(getRotation());
            Vector2 speed = temp.isZero() ? up.cpy() : temp.cpy().nor();
            speed.add(up).setLength(1.5f + gbManager.gRand().random(1.5f));
            gib.setSpeed(speed);
            gib.setGravity(up, -part.weight);
            gib.setRotationSpeed(gbManager.gRand().random(-10f, 10f));
            gib.setTimeToLive(120);
            gib.setZDepth(getZDepth());
            gbManager.spawnEntity(gib);
        }

        WeaponPickup pickup = WeaponPickup.createPickup(dropType);
        pickup.setCenter(center.mulAdd(up, 8));
        gbManager.spawnEntity(pickup);

        onBlounbotDeath(gbManager);
    }

    @Override
    public boolean isAlive() {
        return !finished;
    }

    /**
     * Piece of the bot's sprite sheet (an animation of it) that is flung off when the bot bursts.
     * x/y is its offset from the centre, weight the gravity pulling it back.
     */
    public static class BodyPart {
        public final String animation;
        public final float x;
        public final float y;
        public final float weight;

        public BodyPart(String animation, float x, float y, float weight) {
            this.animation = animation;
            this.x = x;
            this.y = y;
            this.weight = weight;
        }
    }

    /**
     * Walks along the surface for its duration in direction dir (picked at random on start,
     * facing it), then returns to IDLE.
     */
    public class BlounWalk extends TimedState<T> {
        protected int dir;

        public BlounWalk(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, T entity) {
            dir = gbManager.gRand().randomBoolean() ? 1 : -1;
            entity.setFlipX(dir > 0);
            entity.getAnimationSheet().setCurrentAnimation("walking");
        }

        @Override
        public State<T> actState(GBManager gbManager, T entity) {
            entity.moveAlongSurface(dir * walkSpeed * gbManager.deltatime);
            // At a border the walk carries on onto the next surface.
            entity.checkAttachingToBorders(gbManager, true);
            return super.actState(gbManager, entity);
        }

        @Override
        public State<T> timerOver(GBManager gbManager, T entity) {
            return IDLE;
        }

        @Override
        public void endState(GBManager gbManager, T entity) {
        }
    }
}
