/*
 * Runs a crawling blob enemy as a small state machine. It creeps along its surface, winds up when
 * the player is close ahead, and leaps forward with contact damage. When its health runs out it
 * plays a delayed death before bursting into a splat and two goo waves. The inner states act
 * directly on the outer instance's fields and share the static scratch vectors temp and temp2.
 * isAlive is overridden so the blob is reported alive until PreExplodeState finishes.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.GooSplat;
import com.aa.gbjam5.logic.object.attack.GooWave;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.LineUtil;
import com.badlogic.gdx.math.Vector2;

public class GooBlob extends SurfaceWalker {
    /**
     * actState keeps the walk direction in temp and measures the player in temp2, so neither
     * overwrites the other mid-frame.
     */
    private static final Vector2 temp = new Vector2(), temp2 = new Vector2();

    private boolean clockwise;
    private boolean deathSequenceInitiated;
    private boolean shouldDespawn;
    private State<GooBlob> REGULAR, ALERT, ATTACK;
    private StateMachine<GooBlob> fsm;

    private final float waveSpeed = 3f;
    private final float waveDuration = 12f;
    private final float explosionDelay = 30f;
    private final float aggroRange = 12f;
    private final float attackJumpForce = 1f;
    private final float attackForwardForce = 1f;
    private final float attackJumpGravity = 1/8f;


    public GooBlob() {
        super(24,16,true);

        updateFanta("goo_blob", 14, 3);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setMaxHealthFull(3f);
        setContactDamage(0f);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);

        attachToClosestSurface(manager);

        REGULAR = new RegularState();
        ALERT = new AlertState();
        ATTACK = new AttackState();

        fsm = new StateMachine<>(this);
        fsm.changeState(manager, REGULAR);
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 vector) {
        MapSurface surface = closestSurface(manager);

        surface.positionOnSurface(vector, getRadius());
    }

    @Override
    public void interactWith(Entity entity, Collision collision, GBManager manager) {
        super.interactWith(entity, collision, manager);

        checkForSolidWalkers(collision, entity);
    }

    @Override
    protected void onCollisionWithWalker(Collision collision, SurfaceWalker surfaceWalker) {
        super.onCollisionWithWalker(collision, surfaceWalker);

        if(!(surfaceWalker instanceof Player)){
            // Sets the crawl direction from which side of the line through the center, along the
            // surface normal, the other walker lies on. Bumping into the player leaves the
            // direction unchanged.
            clockwise = LineUtil.pointIsOnWhichSide(getCenter(), getCenter().add(getSurfaceNormal()), surfaceWalker.getCenter()) < 0;
        }
    }

    @Override
    public void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);
        setFlipX(clockwise);

        // super.isAlive reflects real health while the override hides it. The flag ensures
        // PreExplodeState is entered only once.
        if(!super.isAlive() && !deathSequenceInitiated){
            deathSequenceInitiated = true;
            fsm.changeState(manager, new PreExplodeState());
        }

        fsm.act(manager);
    }

    @Override
    public void attachToSurface(GBManager manager, MapSurface surface) {
        super.attachToSurface(manager, surface);

        // Zeroing speed on every attach ends a leap as soon as the blob lands.
        setSpeed(Vector2.Zero);
    }

    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);

        Particles.enemyExplode(manager, this);

        GooSplat splat = new GooSplat();
        splat.setCenter(getCenter());
        manager.spawnEntity(splat);

        // Speeds of +3 and -3 send the two waves in opposite directions, and 12 is passed as each
        // wave's delay argument.
        spawnGooWave(manager, this, waveSpeed, waveDuration);
        spawnGooWave(manager, this, -waveSpeed, waveDuration);

        manager.getScreenShake().shakeScreen(3f);
    }

    public static GooWave spawnGooWave(GBManager manager, BaseThingy owner, float speed, float delay){
        GooWave wave = new GooWave(owner, null, speed, delay);
        wave.setCenter(owner.getCenter());
        manager.spawnEntity(wave);
        return wave;
    }

    class RegularState extends State<GooBlob>{
        private Timer cooldownTimer = new Timer(30f, false);

        @Override
        public void startState(GBManager manager, GooBlob goo) {
            cooldownTimer.resetTimer();

            goo.getAnimationSheet().setCurrentAnimation("default");
        }

        @Override
        public State<GooBlob> actState(GBManager manager, GooBlob goo) {
            // Forward is the surface normal turned 90 degrees, with the turn sign chosen by
            // clockwise. Both the crawl and the facing test use it.
            Vector2 direction = temp.set(getSurfaceNormal()).rotate90(clockwise ? 1 : -1);
            if(isOnSurface()){
                setSx(0f);
                setSy(0f);
                setGx(0f);
                setGy(0f);

                // The 30-unit cooldown is only reset in startState, so once it elapses the player
                // check runs every frame until the state changes.
                if(cooldownTimer.advanceAndCheckTimer(manager.deltatime)){
                    Player player = manager.findPlayer();
                    if(player != null && !player.isDashing()) {
                        Vector2 direction2 = player.getCenterReuse(temp2).sub(getX(), getY());
                        // Aggro needs a non-dashing player within 12 units and in front, meaning a
                        // positive dot product with forward.
                        if (direction2.len() < aggroRange && direction2.dot(direction) > 0f) {
                            return ALERT;
                        }
                    }
                }
            }

            // Crawls 0.2 units per time unit, for example 12 units over 60 frames at delta 1.
            moveAlongSurface(direction, manager.deltatime * 0.2f);
            checkAttachingToBorders(manager, true);

            return null;
        }

        @Override
        public void endState(GBManager manager, GooBlob goo) {

        }
    }

    class AlertState extends TimedState<GooBlob> {
        public AlertState() {
            super(50f);
        }

        @Override
        public void initState(GBManager manager, GooBlob goo) {
            goo.getAnimationSheet().setCurrentAnimation("windup");

            SoundManager.play(SoundLibrary.BLOB_PREP_ATTACK);
        }

        @Override
        public State<GooBlob> timerOver(GBManager manager, GooBlob goo) {
            return ATTACK;
        }

        @Override
        public void endState(GBManager manager, GooBlob goo) {

        }
    }

    class AttackState extends TimedState<GooBlob> {
        public AttackState() {
            super(50f);
        }

        @Override
        public void initState(GBManager manager, GooBlob goo) {
            SoundManager.play(SoundLibrary.BLOB_LEAP);
            setContactDamage(1);
            goo.getAnimationSheet().setCurrentAnimation("attack", true);

            Vector2 out = temp2.set(getSurfaceNormal());
            Vector2 out2 = temp.set(out).rotate90(clockwise ? 1 : -1);

            // Gravity of 1/8 pulls back toward the surface while the launch adds 1 unit forward
            // and 1 unit outward, producing a forward arc.
            setGravity(out, -attackJumpGravity);
            setSpeed(out2.x * attackForwardForce + out.x * attackJumpForce, out2.y * attackForwardForce + out.y * attackJumpForce);
        }

        @Override
        public State<GooBlob> actState(GBManager manager, GooBlob goo) {
            // A leap that leaves the play area snaps back onto the closest surface, stops, and
            // loses its contact damage.
            if(goo.outsideBounds(manager)){
                goo.attachToClosestSurface(manager);
                goo.getAnimationSheet().setFrame(2);

                setSx(0f);
                setSy(0f);
                setGx(0f);
                setGy(0f);

                setContactDamage(0);
            }

            // The parent TimedState runs the 50-unit timer, and timerOver then returns REGULAR.
            return super.actState(manager, goo);
        }

        @Override
        public State<GooBlob> timerOver(GBManager manager, GooBlob goo) {
            return REGULAR;
        }

        @Override
        public void endState(GBManager manager, GooBlob goo) {
            setContactDamage(0);
        }
    }

    class PreExplodeState extends TimedState<GooBlob>{
        public PreExplodeState() {
            super(explosionDelay);
        }

        @Override
        public void initState(GBManager manager, GooBlob goo) {
            getAnimationSheet().setCurrentAnimation("death");
            setSx(0f);
            setSy(0f);
            setGx(0f);
            setGy(0f);
            setContactDamage(0f);
        }

        @Override
        public State<GooBlob> timerOver(GBManager manager, GooBlob goo) {

            // Returning null keeps this state active, and from now on isAlive reports false.
            shouldDespawn = true;

            return null;
        }

        @Override
        public void endState(GBManager manager, GooBlob goo) {

        }
    }
}
