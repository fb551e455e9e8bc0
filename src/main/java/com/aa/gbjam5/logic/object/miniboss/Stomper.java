/*
 * Drives a miniboss body that spawns six part entities (two feet, two shoulders, two legs) and
 * lays them out every frame around its center and the surface it is attached to. Two state
 * machines act on the same object. fsm runs the attack cycle: jump, land, recover, pick a pattern,
 * and finally die. movementFsm runs a stretch, stomp, retract, stomp walking loop that some
 * attacks start. The states do not move the parts directly: they start transitions on the shared
 * height and width containers, and innerAct reads those values to place and rotate the parts.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.attack.SpikeRing;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.BoomerangShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Stomper extends BaseThingy {
    /**
     * Length of the velocity added toward the map center each frame while airborne; addSpeed also
     * receives deltatime.
     */
    private final float gravityForce = 0.1f;
    /**
     * Distance of the body from the surface. States animate it through startTransition, and
     * innerAct advances it with actTransition. Spawn and RecoverState both use 26.
     */
    private final FloatContainer suspendHeight;
    /**
     * Offset along the surface from the body center to each shoulder. The left shoulder sits at
     * +value and the right shoulder at -value.
     */
    private final FloatContainer stretchWidth;
    /**
     * Distance from a shoulder down to its foot along the surface normal. The leg sprite sits at
     * half this distance.
     */
    private final FloatContainer leftLegHeight;
    private final FloatContainer rightLegHeight;
    /**
     * Attack and behaviour machine. movementFsm acts right after it in innerAct and only carries
     * the walking cycle.
     */
    private StateMachine<Stomper> fsm;
    /**
     * Null while airborne. innerAct sets it on landing and LeapState clears it before jumping;
     * while it is set, the body is pinned to this surface.
     */
    private MapSurface attached;
    /**
     * Shared pattern chooser that RecoverState returns each time its timer runs out.
     */
    private State<Stomper> JUGGLE;
    private final Vector2 centerTemp = new Vector2();
    private Foot leftFoot;
    private Foot rightFoot;
    private Shoulder leftShoulder;
    private Shoulder rightShoulder;
    private Leg leftLeg;
    private Leg rightLeg;
    /**
     * All six parts, used to copy the body rotation and to explode them on death.
     */
    private Array<BaseThingy> parts;
    private StateMachine<Stomper> movementFsm;
    /**
     * Set only when DyingState's timer ends. isAlive reports its negation, so the body stays in
     * play while the death animation runs.
     */
    private boolean shouldDespawn;
    /**
     * Keeps DyingState from being restarted on every frame after health runs out.
     */
    private boolean deathSequenceInitiated;
    /**
     * Durations read by the walk states when they create the next step. FireBarrage sets them
     * once, and JogState overwrites them every frame.
     */
    private float walkStretchDuration = 15f;
    private float walkStompDuration = 10f;
    /**
     * Chosen at random whenever a walk starts. It decides which leg lifts first and the sign of
     * the body shift in the stretch and retract steps.
     */
    private boolean walkDirectionRight;

    public Stomper() {
        super(8, 0);
        suspendHeight = new FloatContainer(26f);
        stretchWidth = new FloatContainer(18f);
        leftLegHeight = new FloatContainer(26f);
        rightLegHeight = new FloatContainer(26f);
        updateFanta("stomper",32,6);
        canShowHealthbar = false;
        setZDepth(15);
        setDimensionOfBeing(1);
        setTeam(2);
        // 100, 120 or 140 health by difficulty. The built-in health bar is turned off.
        setMaxHealthFull(GBJamGame.byDifficulty(100, 120, 140));

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.BOSS_EXPLODE;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // Starts inactive, off the map at (0, 250) with no velocity. JumpingState plus the pull
        // toward the center bring it down onto a surface.
        setActive(false);
        setCenter(0, 250);
        setSx(0);
        setSy(0);
        PatternJuggler pat = new PatternJuggler(manager.gRand().random);
        // All five patterns are registered with identical weighting arguments.
        pat.addPattern(new LeapState(),1,10,5);
        pat.addPattern(new JogState(360f),1,10,5);
        pat.addPattern(new SprayMissiles(Bullet.BulletType.ENEMY_CHASE),1,10,5);
        pat.addPattern(new ShootStraightUp(Bullet.BulletType.ENEMY_SMALL),1,10,5);
        pat.addPattern(new SprayMines(Bullet.BulletType.ENEMY_MINE),1,10,5);
        // Delay before the juggler picks the next pattern: 60 on the first difficulty, 30 on the
        // other two.
        JUGGLE = new JuggleState<>(GBJamGame.byDifficulty(60,30,30),pat);
        fsm = new StateMachine<>(this);
        fsm.changeState(manager,new JumpingState());
        movementFsm = new StateMachine<>(this);

        // Light rays at the spawn center clamped to length 110, so (0, 250) becomes (0, 110).
        Particles.showLightRays(manager,getCenter().limit(110f));

        leftFoot = new Foot();
        rightFoot = new Foot();
        // Sprites on one side are mirrored. Note that the left shoulder is flipped, while the
        // right foot and right leg are.
        rightFoot.setFlipX(true);

        manager.spawnEntity(leftFoot);
        manager.spawnEntity(rightFoot);

        leftShoulder = new Shoulder();
        rightShoulder = new Shoulder();

        leftShoulder.setFlipX(true);

        manager.spawnEntity(leftShoulder);
        manager.spawnEntity(rightShoulder);

        leftLeg = new Leg();
        rightLeg = new Leg();
        rightLeg.setFlipX(true);

        manager.spawnEntity(leftLeg);
        manager.spawnEntity(rightLeg);

        parts = new Array<>();
        parts.add(leftFoot);parts.add(rightFoot);parts.add(leftShoulder);parts.add(rightShoulder);parts.add(leftLeg);parts.add(rightLeg);
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);
        // Both machines act before the layout below, so transitions started by a state this frame
        // are advanced and drawn in the same frame.
        fsm.act(manager);
        movementFsm.act(manager);
        if(isActive()) {
            // Runs only after the first landing has made the body active.
            manager.handleNonEuclidStageLayout(this);
        }
        Vector2 centerReuse = getCenterReuse(centerTemp);
        Vector2 surfaceNormal;
        Vector2 surfaceUp;
        if (attached != null) {
            // While attached, the local frame comes from the surface. The body is snapped to
            // suspendHeight above it, and its own velocity is zeroed so only the states move it
            // along the surface.
            surfaceNormal = attached.getSurfaceNormal(centerReuse);
            surfaceUp = attached.getSurfaceAlong(centerReuse);
            attached.positionOnSurface(this, suspendHeight.value);
            setSx(0);
            setSy(0);
        }else{
            // Airborne: the frame comes from rotation. The normal is (0,1) rotated, and the
            // along-vector is that normal turned 90° counterclockwise, for example (0,1) becomes
            // (-1,0) at rotation 0.
            surfaceNormal = new Vector2(0,1).rotateDeg(getRotation());
            surfaceUp = surfaceNormal.cpy().rotate90(1);

            //Constantly drag towards center of map
            addSpeed(manager.getCenterOfGameArea().sub(centerReuse).setLength(gravityForce),deltatime);

            MapSurface closestSurface = closestSurface(manager);
            float dist = closestSurface.distFromSurface(centerReuse);
            Vector2 sNormal = closestSurface.getSurfaceNormal(centerReuse);
            // Attaches only when closer than suspendHeight and moving into the surface, where the
            // speed dotted with the normal is negative. For example, at distance 20 with
            // suspendHeight 24 and speed against the normal, it lands; moving away at the same
            // distance, it keeps flying.
            if(dist<suspendHeight.value && sNormal.dot(getSpeed())<0){
                setActive(true);
                attached = closestSurface;
                SurfaceWalker.alignToSurface(this,attached,suspendHeight.value,-90f);
                // alignToSurface moved the body, so the center is read again before the parts are
                // placed.
                centerReuse = getCenterReuse(centerTemp);
            }
        }

        // Transitions are advanced after the landing check and before placement, so the parts use
        // this frame's values.
        suspendHeight.actTransition(deltatime);
        leftLegHeight.actTransition(deltatime);
        rightLegHeight.actTransition(deltatime);
        stretchWidth.actTransition(deltatime);

        Vector2 tmp = new Vector2();
        if(attached != null){
            // Left side. The shoulder is placed stretchWidth along the surface (following its
            // shape when attached), and the normal is re-sampled there. The foot goes legHeight
            // inward along that normal, and the leg goes halfway back. With legHeight 26 and
            // shoulder S, the foot lands at S−26n and the leg at S−13n.
            attached.moveAlongSurface(tmp.set(centerReuse),stretchWidth.value,suspendHeight.value);
            surfaceNormal = attached.getSurfaceNormal(tmp);
        }else{
            tmp.set(centerReuse).mulAdd(surfaceUp,stretchWidth.value);
        }
        leftShoulder.setCenter(tmp);
        tmp.mulAdd(surfaceNormal,-leftLegHeight.value);
        leftFoot.setCenter(tmp);
        tmp.mulAdd(surfaceNormal,leftLegHeight.value /2f);
        leftLeg.setCenter(tmp);

        if(attached != null){
            // Right side mirrors the left with a negative stretch and its own leg height.
            attached.moveAlongSurface(tmp.set(centerReuse),-stretchWidth.value,suspendHeight.value);
            surfaceNormal = attached.getSurfaceNormal(tmp);
        }else{
            tmp.set(centerReuse).mulAdd(surfaceUp,-stretchWidth.value);
        }
        rightShoulder.setCenter(tmp);
        tmp.mulAdd(surfaceNormal,-rightLegHeight.value);
        rightFoot.setCenter(tmp);
        tmp.mulAdd(surfaceNormal,rightLegHeight.value /2f);
        rightLeg.setCenter(tmp);



        if(attached!=null) {
            alignRotationToSurface(manager,attached);
        }else{
            alignRotationOfPartsToMainRotation();
        }

        // super.isAlive is the health-based check, because this class overrides isAlive to track
        // despawn instead.
        if(!deathSequenceInitiated && !super.isAlive()){
            fsm.changeState(manager,new DyingState());
            deathSequenceInitiated = true;
        }
    }

    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    /**
     * Death sequence lasting 240 timer units. It plays the death animation and sound, then marks
     * the body for despawn.
     */
    private static class DyingState extends TimedState<Stomper>{

        public DyingState() {
            super(240f);
        }

        @Override
        public void initState(GBManager manager, Stomper owner) {
            owner.getAnimationSheet().setCurrentAnimationFollowupLoop("death",null);

            SoundManager.play(SoundLibrary.STOMPER_DEATH);
        }

        @Override
        public void endState(GBManager manager, Stomper owner) {

        }

        @Override
        public State<Stomper> timerOver(GBManager manager, Stomper owner) {
            owner.shouldDespawn = true;
            return null;
        }
    }

    /**
     * Parts first copy the body rotation. Each foot is then aligned to the attached surface at
     * suspendHeight minus its leg height, its own distance from the surface, and each leg takes
     * its foot's rotation. For example, with suspendHeight 26 and a leg raised to 10, that foot is
     * aligned 16 above the surface.
     */
    public void alignRotationToSurface(GBManager manager,MapSurface surface) {
        alignRotationToSurface(surface);
        for (BaseThingy part : parts) {
            part.setRotation(getRotation());
        }
        SurfaceWalker.alignToSurface(leftFoot,attached,suspendHeight.value - leftLegHeight.value,-90f);
        SurfaceWalker.alignToSurface(rightFoot,attached,suspendHeight.value - rightLegHeight.value,-90f);

        leftLeg.setRotation(leftFoot.getRotation());
        rightLeg.setRotation(rightFoot.getRotation());
    }

    /**
     * While airborne, every part simply shares the body rotation.
     */
    public void alignRotationOfPartsToMainRotation() {
        for (BaseThingy part : parts) {
            part.setRotation(getRotation());
        }
    }

    /**
     * Visual-only part: not solid for bullets and not a target. Its z depth of 13 is below the
     * shoulders and feet (14) and the body (15).
     */
    static class Leg extends BaseThingy {
        public Leg(){
            super(8,0);
            updateFanta("stomper", 24,6);
            getAnimationSheet().setCurrentAnimation("leg");
            setZDepth(13);
            setDimensionOfBeing(1);
            setSolidForBullets(false);
            validTarget =false;
        }
    }

    /**
     * Cannot be damaged and ignores reflected projectiles.
     */
    static class Shoulder extends BaseThingy {
        public Shoulder(){
            super(8,0);
            updateFanta("stomper", 24,6);
            getAnimationSheet().setCurrentAnimation("shoulder");
            setZDepth(14);
            setDimensionOfBeing(1);
            validTarget =false;
        }

        @Override
        public CollisionType handleReflection(GBManager manager, BaseThingy projectile) {
            return CollisionType.IGNORED;
        }

        @Override
        public boolean isDamageAble() {
            return false;
        }
    }

    static class Foot extends BaseThingy {
        /**
         * True only while the foot is planted. innerAct turns this into contact damage of 1, and 0
         * otherwise.
         */
        private boolean onFloor;

        public Foot(){
            super(8, 0);
            updateFanta("stomper", 24,6);
            getAnimationSheet().setCurrentAnimation("foot");
            setZDepth(14);
            setDimensionOfBeing(1);
            setContactDamage(0);
            validTarget =false;
        }

        @Override
        protected void innerAct(GBManager manager, float deltatime) {
            super.innerAct(manager, deltatime);
            if(onFloor){
                setContactDamage(1);
            }else{
                setContactDamage(0);
            }
        }

        @Override
        public boolean isDamageAble() {
            return false;
        }
    }

    @Override
    public void die(GBManager manager) {
        // Stops the attack machine, announces the defeat, and sets each part's health to -1 so
        // they go down with the body. Each part gets its own explosion.
        super.die(manager);
        fsm.changeState(manager, null);

        manager.sendEvent(Event.MINI_BOSS_DEFEAT,this);

        Particles.enemyExplode(manager,this);
        for (BaseThingy part : parts) {
            part.setHealth(-1f);

            Particles.enemyExplode(manager,part);
        }
    }

    /**
     * Airborne state, entered at spawn and after a leap. It ends as soon as innerAct sets
     * attached.
     */
    class JumpingState extends State<Stomper> {
        private final float progressAdvance = 0.01f;
        private float progress;
        private final SimpleBurst spikeys;

        public JumpingState() {
            // Spike ring projectile, fired once per burst into the landing surface. It is bound to
            // its owner and fixed to dimension 0.
            SimpleShooting spikesShooting = new SimpleShooting(3.0f, 5f, Bullet.BulletType.ENEMY_SMALL,3, 50){
                @Override
                public BaseThingy createProjectile(BaseThingy assigned) {
                    return new SpikeRing(assigned);
                }
            };
            spikesShooting.setSoulbound(true);
            spikesShooting.setFixedDimension(0);
            spikeys = new SimpleBurst(1,50,spikesShooting);
        }

        @Override
        public void startState(GBManager manager, Stomper owner) {
            // Legs extend and the body rises to 24 while the stance narrows to 12. endState
            // settles the body to 12 and widens the stance back to 18.
            suspendHeight.startTransition(24f,10f);
            leftLegHeight.startTransition(24f,10f);
            rightLegHeight.startTransition(24f,10f);
            stretchWidth.startTransition(12f,20f);
            owner.getAnimationSheet().setCurrentAnimationFollowupLoop("static","jump");
            spikeys.reset(manager);
        }

        @Override
        public void endState(GBManager manager, Stomper owner) {
            suspendHeight.startTransition(12f,10f);
            leftLegHeight.startTransition(12f,10f);
            rightLegHeight.startTransition(12f,10f);
            stretchWidth.startTransition(18f,20f);
        }

        @Override
        public State<Stomper> actState(GBManager manager, Stomper owner) {
            // The lerp factor grows by 0.01 per deltatime unit up to 1. For example, with
            // deltatime 1 the body reaches its travel-facing rotation after 100 frames.
            progress = MathUtils.clamp(progress+manager.deltatime*progressAdvance,0,1);

            Vector2 v = getSpeed();
            owner.setRotation(MathUtils.lerpAngleDeg(owner.getRotation(),v.angleDeg()+90,progress));

            // On landing, both feet stomp and the spike burst fires against the surface normal.
            // Then the body recovers for 60 before the next pattern.
            if(attached!=null){
                SoundManager.play(SoundLibrary.STOMPER_STOMP);
                owner.stomp(manager,true);
                owner.stomp(manager,false);
                if(owner.attached != null) {
                    Vector2 n = owner.attached.getSurfaceNormal(owner.getCenter());
                    spikeys.shootBurstFollow(manager,owner,owner.getCenter(),n.cpy().scl(-1));
                }
                return new RecoverState(60f);
            }
            return null;
        }
    }

    /**
     * Plants one foot, which gives it contact damage, and spawns a stomp melee hit at that foot
     * aligned to the nearest surface. It also adds dust particles angled along the surface. On
     * Insane or higher difficulty, it also fires a boomerang opposite the melee's up vector.
     */
    public void stomp(GBManager manager, boolean right) {
        Vector2 footCenter;
        if(right){
            footCenter = rightFoot.getCenter();
            rightFoot.onFloor = true;
        }else{
            footCenter = leftFoot.getCenter();
            leftFoot.onFloor = true;
        }
        Melee stomp = new Melee(this,"stomp",15,32f,1f,8);
        stomp.setDimensionOfBeing(0);
        stomp.setCenter(footCenter);
        stomp.alignToClosestSurface(manager);
        manager.spawnEntity(stomp);

        Array<AnimatedParticle> particles = Particles.dashStartParticle(manager, footCenter, closestSurface(manager,footCenter).getSurfaceNormal(footCenter).angleDeg()-90, false);
        for (AnimatedParticle particle : particles) {
            particle.getAnimationSheet().setCurrentAnimation("dark");
        }

        if(GBJamGame.gameSave.gameProfile.difficulty.isHigherOrEquals(Difficulty.Insane)){
            //Insane mode: Shoot boomerang
            SimpleShooting boomy = new BoomerangShooting(0,1.55f,1,0f);
            boomy.setSoulbound(true);
            boomy.shoot(manager,null,this,footCenter,stomp.upVector().scl(-1f));
        }
    }

    /**
     * Two mirrored bursts of 10 shots spaced 12 apart. The StormtrooperModule offsets are +50 and
     * -50, and both bursts have the same sinus wobble.
     */
    class SprayMissiles extends FireBarrage {
        public SprayMissiles(Bullet.BulletType bulletType){
            super();
            SimpleShooting shoot = new SimpleShooting(3.0f, 1.2f, bulletType);

            burst1 = new SimpleBurst(10, 12f, shoot);
            burst1.addBurstModule(new StormtrooperModule(50));
            burst1.addBurstModule(new SinusModule(30, 1));

            burst2 = new SimpleBurst(10, 12f, shoot);
            burst2.addBurstModule(new StormtrooperModule(-50));
            burst2.addBurstModule(new SinusModule(30, 1));
        }
    }
    class SprayMines extends FireBarrage {
        public SprayMines(Bullet.BulletType bulletType){
            super();
            // Each bullet is pulled toward a surface with a force of 0.036 that grows by the given
            // increase, so the shots settle like mines.
            SimpleShooting shoot = new SimpleShooting(3.0f, 1.3f, bulletType){
                @Override
                public void modifyProjectile(GBManager manager, BaseThingy projectile) {
                    super.modifyProjectile(manager, projectile);
                    if(projectile instanceof Bullet){
                        Bullet bullet = (Bullet)projectile;
                        bullet.setPulledToSurfaceForce(0.036f);
                        bullet.setSurfacePullIncrease(0.001f,8f);
                    }
                }
            };

            // 20 shots spaced 6 apart per side, with the same mirrored modules as the missile
            // spray.
            burst1 = new SimpleBurst(20, 6f, shoot);
            burst1.addBurstModule(new StormtrooperModule(50));
            burst1.addBurstModule(new SinusModule(30, 1));

            burst2 = new SimpleBurst(20, 6f, shoot);
            burst2.addBurstModule(new StormtrooperModule(-50));
            burst2.addBurstModule(new SinusModule(30, 1));
        }
    }
    class ShootStraightUp extends FireBarrage {

        public ShootStraightUp(Bullet.BulletType bulletType){
            // Allows each bullet up to three warps across the stage layout.
            SimpleShooting shoot = new SimpleShooting(1f, 1f, bulletType){
                @Override
                public void modifyProjectile(GBManager manager, BaseThingy projectile) {
                    super.modifyProjectile(manager, projectile);
                    ((Bullet)projectile).maxWarps = 3;
                }
            };
            burst1 = new SimpleBurst(50, 5f, shoot);
            burst1.addBurstModule(new SinusModule(20, 0.1f));
            burst2 = new SimpleBurst(50, 5f, shoot);
            burst2.addBurstModule(new SinusModule(20, 0.1f));
        }
    }

    /**
     * Base for the shooting attacks. Subclass constructors must fill burst1 and burst2, because
     * startState resets them. The body walks while firing. This state's endState does not stop the
     * walk; RecoverState's timerOver does.
     */
    class FireBarrage extends State<Stomper>{
        protected SimpleBurst burst1;
        protected SimpleBurst burst2;
        private final Timer startDelay = new Timer(30,false);

        @Override
        public void startState(GBManager manager, Stomper owner) {
            startDelay.resetTimer();
            burst1.reset(manager);
            burst2.reset(manager);
            owner.leftShoulder.getAnimationSheet().setCurrentAnimation("shoulder_firing");
            owner.rightShoulder.getAnimationSheet().setCurrentAnimation("shoulder_firing");

            // Slower steps than the jog's start: 24 to stretch and 14 to stomp.
            walkStretchDuration = 24;
            walkStompDuration = 14f;

            walkDirectionRight = manager.gRand().randomBoolean();
            // Asks movementFsm to switch to a new WalkStretchState through changeStateIfNotSame.
            movementFsm.changeStateIfNotSame(manager,new WalkStretchState(walkStretchDuration));

            getAnimationSheet().setCurrentAnimationFollowupLoop("static","walk");
            setFlipX(!walkDirectionRight);
        }

        @Override
        public void endState(GBManager manager, Stomper owner) {
            owner.leftShoulder.getAnimationSheet().setCurrentAnimation("shoulder");
            owner.rightShoulder.getAnimationSheet().setCurrentAnimation("shoulder");
            getAnimationSheet().setCurrentAnimationFollowupLoop("static","default");
        }

        @Override
        public State<Stomper> actState(GBManager manager, Stomper owner) {
            // After a 30-unit wind-up, both shoulders fire along the nearest surface's normal
            // every frame. Only burst1's end is checked; the subclasses give both bursts the same
            // shot count and spacing. The next state is a short recovery of 10.
            if(startDelay.advanceAndCheckTimer(manager.deltatime)){

                if(!burst1.isStillShooting()) return new RecoverState(10);

                MapSurface attached = owner.closestSurface(manager);
                Vector2 surfaceNormal = attached.getSurfaceNormal(owner.getCenter());

                burst1.shootBurstFollow(manager,owner,owner.leftShoulder.getCenter(),surfaceNormal);
                burst2.shootBurstFollow(manager,owner,owner.rightShoulder.getCenter(),surfaceNormal);
            }
            return null;
        }
    }

    /**
     * Walks for 360 timer units while firing spike rings into the surface, then recovers for 60.
     */
    class JogState extends TimedState<Stomper>{

        /**
         * Used as the stretch duration, so a smaller value means quicker steps. It starts at 20
         * and drops by 0.02 per deltatime unit down to a floor of 6. After 360 units it would be
         * 12.8, giving a stretch of 12.8 and a stomp of 6.4.
         */
        private float currentWalkSpeed;
        private final float startWalkSpeed = 20f;
        private final float endWalkSpeed = 6;
        private final float walkSlowdown = -0.02f;
        private final SimpleBurst spikeys;

        public JogState(float duration) {
            super(duration);
            SimpleShooting spikesShooting = new SimpleShooting(3.0f, 4f, Bullet.BulletType.ENEMY_SMALL){
                @Override
                public BaseThingy createProjectile(BaseThingy assigned) {
                    return new SpikeRing(assigned);
                }
            };
            spikesShooting.setSoulbound(true);
            spikesShooting.setFixedDimension(0);
            spikeys = new SimpleBurst(1,50,spikesShooting);
        }

        @Override
        public void initState(GBManager manager, Stomper ol) {
            currentWalkSpeed = startWalkSpeed;

            walkStretchDuration = 20;
            walkStompDuration = currentWalkSpeed /2f;
            walkDirectionRight = manager.gRand().randomBoolean();
            movementFsm.changeStateIfNotSame(manager,new WalkStretchState(walkStretchDuration));

            spikeys.reset(manager);

            getAnimationSheet().setCurrentAnimationFollowupLoop("static","walk");
            setFlipX(!walkDirectionRight);
        }

        @Override
        public void endState(GBManager manager, Stomper ol) {
            // Ending the jog stops the walk cycle immediately, unlike the shooting attacks.
            movementFsm.changeState(manager, null);
        }

        @Override
        public State<Stomper> timerOver(GBManager manager, Stomper ol) {
            return new RecoverState(60);
        }

        @Override
        public State<Stomper> actState(GBManager manager, Stomper ol) {
            currentWalkSpeed += manager.deltatime* walkSlowdown;
            if(currentWalkSpeed<endWalkSpeed) currentWalkSpeed=endWalkSpeed;
            walkStretchDuration = currentWalkSpeed;
            walkStompDuration = currentWalkSpeed /2f;

            // Fires only while attached, with the burst that initState reset.
            if(ol.attached!=null){
                Vector2 n = ol.attached.getSurfaceNormal(ol.getCenter());
                spikeys.shootBurstFollow(manager,ol,ol.getCenter(),n.cpy().scl(-1));
            }

            return super.actState(manager, ol);
        }
    }

    /**
     * Crouch-and-launch attack. Over 60 units the body sinks to 9 and both legs shorten to 10.
     * Then the body detaches and switches to JumpingState.
     */
    class LeapState extends State<Stomper> {
        private final float crouchDist = 9f;
        private final float leftTarget = 10f;
        private final float rightTarget = 10f;
        private final Timer timer = new Timer(60,false);
        private final float jumpForce = 4f;
        private final float jumpAngleRange = 20f;

        @Override
        public void startState(GBManager manager, Stomper owner) {
            timer.resetTimer();
            suspendHeight.startTransition(crouchDist,timer.getDuration());
            leftLegHeight.startTransition(leftTarget,timer.getDuration());
            rightLegHeight.startTransition(rightTarget,timer.getDuration());
            stretchWidth.startTransition(18,20f);

            getAnimationSheet().setCurrentAnimationFollowupLoop("static","hurt");
        }

        @Override
        public State<Stomper> actState(GBManager manager, Stomper owner) {
            if(timer.advanceAndCheckTimer(manager.deltatime)){
                detachAndJump(manager, owner);
                return new JumpingState();
            }
            return null;
        }

        private void detachAndJump(GBManager manager, Stomper owner) {
            attached = null;
            // Launch velocity of length 4 pointing away from the map center, randomly turned up to
            // 20° either way. The pull toward the center in innerAct brings the body back onto a
            // surface.
            Vector2 dir = manager.getCenterOfGameArea().sub(owner.getCenter());
            dir.rotateDeg(manager.gRand().random(-jumpAngleRange,jumpAngleRange));
            setSpeed(dir.scl(-1).setLength(jumpForce));
            SoundManager.play(SoundLibrary.STOMPER_JUMP);

            // Both feet leave the floor, so neither deals contact damage in flight.
            leftFoot.onFloor = false;
            rightFoot.onFloor = false;
        }

        @Override
        public void endState(GBManager manager, Stomper owner) {

        }
    }

    /**
     * Pause after an attack or landing. When it ends, it stops any walk, eases back to the default
     * 26 height and 18 stretch over 10 units, plants both feet, and hands control to the pattern
     * chooser.
     */
    class RecoverState extends TimedState<Stomper> {

        public RecoverState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager manager, Stomper owner) {
            SoundManager.play(SoundLibrary.STOMPER_RECOVER);
        }

        @Override
        public void endState(GBManager manager, Stomper owner) {

        }

        @Override
        public State<Stomper> timerOver(GBManager manager, Stomper owner) {
            movementFsm.changeState(manager, null);
            suspendHeight.startTransition(26f,10);
            leftLegHeight.startTransition(26,10);
            rightLegHeight.startTransition(26,10);
            stretchWidth.startTransition(18,10);
            getAnimationSheet().setCurrentAnimationFollowupLoop("static","default");
            leftFoot.onFloor = true;
            rightFoot.onFloor = true;

            return JUGGLE;
        }
    }

    /**
     * Second half of a step: the trailing leg lifts to 10 and the stance shrinks to 8.
     */
    class WalkRetractState extends TimedState<Stomper> {
        private float lastStretch;
        private final float retractDist = 8f;

        public WalkRetractState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager manager, Stomper owner) {
            lastStretch = stretchWidth.value;
            if(walkDirectionRight){
                leftLegHeight.startTransition(10,getTimer().getDuration()/2f);
                stretchWidth.startTransition(retractDist,getTimer().getDuration());
                leftFoot.onFloor = false;
            }else{
                rightLegHeight.startTransition(10,getTimer().getDuration()/2f);
                stretchWidth.startTransition(retractDist,getTimer().getDuration());
                rightFoot.onFloor = false;
            }
            SoundManager.play(SoundLibrary.STOMPER_RETRACT);
        }

        @Override
        public void endState(GBManager manager, Stomper owner) {

        }

        @Override
        public State<Stomper> actState(GBManager manager, Stomper owner) {
            // Shifting the body by delta times d keeps the planted shoulder, and so its foot,
            // fixed. For example, when walking right, stretch 26→8 moves the center by −18, and
            // the right shoulder at center−stretch stays where it was.
            float delta = stretchWidth.value-lastStretch;
            float d = walkDirectionRight ? 1 : -1;
            // Relies on attached being non-null for as long as the walk cycle runs.
            attached.moveAlongSurface(owner,delta*d,suspendHeight.value);
            lastStretch = stretchWidth.value;
            return super.actState(manager, owner);
        }

        @Override
        public State<Stomper> timerOver(GBManager manager, Stomper owner) {
            return new WalkStompState(walkStompDuration, false);
        }
    }

    class WalkStompState extends TimedState<Stomper> {
        private boolean rightStomp;
        private boolean stomped;
        private Timer stompTimer;
        private final boolean forwardStep;

        public WalkStompState(float duration, boolean forwardStep) {
            super(duration);
            // The foot hits 4 units before the step ends. For example, a stomp duration of 14
            // stomps at 10; in the jog, a stomp duration of 6.4 stomps at 2.4.
            stompTimer = new Timer(duration-4,false);
            this.forwardStep = forwardStep;
        }

        @Override
        public void initState(GBManager manager, Stomper owner) {
            stompTimer.resetTimer();
            stomped = false;
            // Forward step walking right, or return step walking left, lowers the right leg; the
            // other two cases lower the left. The leg stretches to the full body height so the
            // foot reaches the surface.
            if(walkDirectionRight ^ !forwardStep) {
                rightLegHeight.startTransition(suspendHeight.value, getTimer().getDuration());
                rightStomp = true;
            }else{
                leftLegHeight.startTransition(suspendHeight.value, getTimer().getDuration());
                rightStomp = false;
            }

            SoundManager.play(SoundLibrary.STOMPER_EXTEND);
        }

        @Override
        public void endState(GBManager manager, Stomper owner) {

        }

        @Override
        public State<Stomper> actState(GBManager manager, Stomper owner) {
            // The stomped flag limits each step to one stomp, even though the timer keeps being
            // checked.
            if(!stomped && stompTimer.advanceAndCheckTimer(manager.deltatime)){
                stomped = true;
                SoundManager.play(SoundLibrary.STOMPER_STOMP);
                owner.stomp(manager,rightStomp);
            }
            return super.actState(manager, owner);
        }

        @Override
        public State<Stomper> timerOver(GBManager manager, Stomper owner) {
            // The cycle runs stretch → stomp (forward) → retract → stomp (return) → stretch, and
            // repeats until a state stops movementFsm.
            return forwardStep ? new WalkRetractState(walkStretchDuration) : new WalkStretchState(walkStretchDuration);
        }
    }

    /**
     * First half of a step: the leading leg lifts to 10 over half the duration while the stance
     * widens to 26.
     */
    class WalkStretchState extends TimedState<Stomper> {
        private float lastStretch;

        public WalkStretchState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager manager, Stomper owner) {
            lastStretch = stretchWidth.value;
            if(walkDirectionRight){
                rightLegHeight.startTransition(10,getTimer().getDuration()/2f);
                rightFoot.onFloor = false;
            }else{
                leftLegHeight.startTransition(10,getTimer().getDuration()/2f);
                leftFoot.onFloor = false;
            }

            stretchWidth.startTransition(26,getTimer().getDuration());
        }

        @Override
        public void endState(GBManager manager, Stomper owner) {

        }

        @Override
        public State<Stomper> actState(GBManager manager, Stomper owner) {
            // The sign is the opposite of the retract step, so here the planted side
            // (center+stretch when walking right) stays fixed. For example, stretch 18→26 moves
            // the center by −8, and the lifted right shoulder moves 16.
            float delta = stretchWidth.value-lastStretch;
            float d = walkDirectionRight ? -1 : 1;
            attached.moveAlongSurface(owner,delta*d,suspendHeight.value);
            lastStretch = stretchWidth.value;
            return super.actState(manager, owner);
        }

        @Override
        public State<Stomper> timerOver(GBManager manager, Stomper owner) {
            return new WalkStompState(walkStompDuration, true);
        }
    }
}
