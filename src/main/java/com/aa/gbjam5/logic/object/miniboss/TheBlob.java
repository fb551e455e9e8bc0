/*
 * A surface-walking boss driven by a state machine. It enters with a jump from behind the closest
 * surface, then loops a sequence: idle, open its mouth, spit a sea urchin, close its mouth, idle,
 * and jump to a new spot where it lands with a spray of goo. The states are inner classes that
 * steer the blob through its gravity, speed and animations. Each one returns IDLE, the shared
 * sequence built in onSpawn, when it is finished. Death is deferred: act switches to DieState once
 * health is gone while onGround is set, and isAlive stays true until that state's timer sets
 * shouldDespawn.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.enemy.SeaUrchin;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class TheBlob extends SurfaceWalker {
    private State<TheBlob> IDLE;
    private StateMachine<TheBlob> fsm;
    private boolean onGround;
    private boolean deathSequenceInitiated;
    /**
     * The only value isAlive reports; DieState sets it when its timer ends.
     */
    private boolean shouldDespawn;
    /**
     * Applied as contact damage when SpawnState ends; the constructor also starts at 0.
     */
    private float contactDamage = 0f;

    public TheBlob(){
        super(8,0, true);
        updateFanta("the_blob", 24, 24, 4, 4);
        setContactDamage(0f);
        setZDepth(-5);
        // 120, 140 or 160 health by difficulty.
        setMaxHealthFull(GBJamGame.byDifficulty(120,140,160));
    }

    @Override
    public void onSpawn(GBManager gbManager){
        super.onSpawn(gbManager);
        setSpeed(0,0);
        attachToClosestSurface(gbManager);
        // Idle 1.5*60, open, spit, close, idle 60, then jump. It is built here because every state
        // is an inner class tied to this blob.
        IDLE = new SequenceState<>(new IdleState<TheBlob>(1.5f*60),
                new OpenMouthState(),
                new SpitMinionState(),
                new CloseMouthState(),
                new IdleState<TheBlob>(1*60),
                new JumpAround());
        fsm = new StateMachine<>(this);
        // Begins with the entrance jump; IDLE takes over after the first landing.
        fsm.changeState(gbManager, new SpawnState());
        MapSurface surface2 = closestSurface(gbManager);
        // The negative offset puts the blob 35 on the far side of the surface. SpawnState only
        // lets it land after it has been within bounds, so it can't land on the surface it starts
        // behind.
        surface2.positionOnSurface(this, -35);
    }

    @Override
    public void act(GBManager gbManager, float delta){
        super.act(gbManager, delta);
        fsm.act(gbManager);
        // onGround starts false and only JumpAround's end sets it true. So the death sequence
        // can't begin before the first jump has landed, or in mid-jump, and the flag keeps it from
        // restarting.
        if (onGround && !deathSequenceInitiated && !super.isAlive()){
            deathSequenceInitiated = true;
            fsm.changeState(gbManager, new DieState());
        }
    }

    @Override
    public boolean isAlive(){
        return !shouldDespawn;
    }

    @Override
    public void interactWith(Entity ent, Collision collision, GBManager gbManager){
        super.interactWith(ent, collision, gbManager);
        // Pushes walkers that touch the blob out of it.
        pushOutSolidWalkers(collision, ent);
    }

    private void landOnSurface(GBManager gbManager, MapSurface surface2){
        setGravityZero();
        setSpeed(0,0);
        attachToSurface(gbManager, surface2);
        // Point 6 off the surface below the blob's centre, where the slime puddle goes.
        Vector2 position = surface2.positionOnSurface(getCenter(), 6);
        getAnimationSheet().setCurrentAnimationFollowupLoop("landing", "default");
        Visual slimePuddle = new Visual("slimebot_slime");
        slimePuddle.setCenter(position);
        // Turns the puddle to lie flat along the surface.
        slimePuddle.setRotation(getSurfaceNormal().angleDeg() - 90);
        gbManager.spawnEntity(slimePuddle);
        SoundManager.play(SoundLibrary.BLOUNBOT_LAND_SLIME);
    }

    private class SpawnState extends State<TheBlob>{
        private final float spawnGravity = 0.1f;
        private final float spawnJumpForce = 5;
        private boolean canAttach = false;
        @Override
        public void startState(GBManager gbManager, TheBlob data){
            data.getAnimationSheet().setCurrentAnimation("jumping");
            SoundManager.play(SoundLibrary.BLOUNBOT_JUMP);
            // jump to center.
            Vector2 normal = getSurfaceNormal().cpy();
            setGx(normal.x * -spawnGravity);
            setGy(normal.y * -spawnGravity);
            addPosition(normal);
            addSpeed(normal.x * spawnJumpForce, normal.y * spawnJumpForce);
            canAttach = false;
        }

        @Override
        public State<TheBlob> actState(GBManager gbManager, TheBlob data){
            // Landing is allowed only after the blob has been within bounds once (margin 20),
            // since it starts behind a surface.
            if (!data.outsideBounds(gbManager, 20)){
                canAttach = true;
            }
            if (canAttach){
                MapSurface surface = outsideSurface(gbManager);
                if (surface != null){
                    data.landOnSurface(gbManager, surface);
                    return IDLE;
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, TheBlob data){
            // Contact damage turns on only after the entrance, using the contactDamage field.
            TheBlob.this.setContactDamage(contactDamage);
        }
    }

    class JumpAround extends State<TheBlob> {
        private final float jumpForce = 3;
        private final float gravity = 0.1f;
        private final float gooGrav = 0.1f;
        private final SimpleBurst burst;
        private int jumpDir = 1;
        /**
         * When set, startState reuses this jump's direction instead of rolling a new one.
         */
        private JumpAround previousJump;

        public JumpAround(){
            this(null);
        }

        public JumpAround(JumpAround previousJump){
            this.previousJump = previousJump;
            // 5, 7 or 9 goo bullets by difficulty.
            int bulletCount = GBJamGame.byDifficulty(5,7,9);
            SimpleShooting shooting = new SimpleShooting(10,2f, Bullet.BulletType.ENEMY_GOO, bulletCount, 90){
                @Override
                public void modifyProjectile(GBManager gbManager, BaseThingy origin){
                    super.modifyProjectile(gbManager, origin);
                    // This is the blob's surface normal, read as each projectile is made after
                    // landing, so the goo falls back toward the surface the blob just landed on.
                    Vector2 normal = getSurfaceNormal();
                    origin.setGx(normal.x * -gooGrav);
                    origin.setGy(normal.y * -gooGrav);
                }
            };
            shooting.setNoSound();
            burst = new SimpleBurst(9999, 9999, shooting);
            burst.setMagazines(1, 25);
            SinusModule module = new SinusModule(90, 1.9f);
            burst.addBurstModule(module);
        }

        @Override
        public void startState(GBManager gbManager, TheBlob data){
            // A random side unless chained to a previous jump; IDLE builds this state without one.
            jumpDir = gbManager.gRand().randomSign();
            if (previousJump != null){
                jumpDir = previousJump.jumpDir;
            }

            Vector2 normal = TheBlob.this.getSurfaceNormal().cpy();
            setGx(normal.x * -gravity);
            setGy(normal.y * -gravity);
            addPosition(normal);
            // Tilts the launch 10 to 40 degrees toward the jumpDir side, while gravity stays along
            // the original normal.
            normal.rotateDeg(gbManager.gRand().random(10,40) * jumpDir);
            addSpeed(normal.x * jumpForce, normal.y * jumpForce);
            data.getAnimationSheet().setCurrentAnimation("jumping");
            data.getAnimationSheet().setFollowupAnimation(null);
            burst.reset(gbManager);
            onGround = false;
            SoundManager.play(SoundLibrary.BLOUNBOT_JUMP);
        }

        @Override
        public State<TheBlob> actState(GBManager gbManager, TheBlob data){
            MapSurface surface = outsideSurface(gbManager);
            // Rotation follows the angle of the centre measured from the world origin, plus 90.
            data.setRotation(data.getCenter().angleDeg() + 90);
            if (surface != null){
                data.landOnSurface(gbManager, surface);
                Vector2 position = surface.positionOnSurface(data.getCenter(), 6);
                // The goo fires from the landing point along the new surface normal, after
                // landOnSurface has updated it.
                burst.shootBurstFollow(gbManager, data, position, getSurfaceNormal());
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, TheBlob data){
            // From here on, act may start the death sequence.
            onGround = true;
        }
    }

    private class DieState extends TimedState<TheBlob>{
        public DieState(){
            // Runs for 3*60 before the blob despawns.
            super(3*60);
        }

        @Override
        public void initState(GBManager gbManager, TheBlob data){
            data.getAnimationSheet().setCurrentAnimation("dead",true);
            // push upwards.
            Vector2 upVec = upVector();
            // Thrown up at speed 4, with a 0.1 pull back along the same axis.
            TheBlob.this.setSpeed(upVec, 4);
            TheBlob.this.setGravity(upVec, -0.1f);
        }

        @Override
        public State<TheBlob> timerOver(GBManager gbManager, TheBlob data){
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager gbManager, TheBlob data){

        }
    }

    private class SpitMinionState extends State<TheBlob>{
        @Override
        public void startState(GBManager gbManager, TheBlob data){
            // The urchin flies off at a random velocity from the blob's centre and is put on team
            // 2.
            Vector2 speed = gbManager.gRand().randomVector();
            SeaUrchin seaUrchin = new SeaUrchin();
            seaUrchin.setTeam(2);
            seaUrchin.setSpeed(speed);
            seaUrchin.setCenter(data);
            gbManager.spawnEntity(seaUrchin);
        }

        @Override
        public State<TheBlob> actState(GBManager gbManager, TheBlob data){
            // Finishes on the first act after the urchin spawns.
            return IDLE;
        }

        @Override
        public void endState(GBManager gbManager, TheBlob data){

        }
    }

    private class OpenMouthState extends TimedState<TheBlob>{

        public OpenMouthState(){
            // The mouth animation state lasts 10.
            super(10);
        }

        @Override
        public void initState(GBManager gbManager, TheBlob data){
            data.getAnimationSheet().setCurrentAnimation("open", true);
        }

        @Override
        public State<TheBlob> timerOver(GBManager gbManager, TheBlob data){
            return IDLE;
        }

        @Override
        public void endState(GBManager gbManager, TheBlob data){

        }
    }

    private class CloseMouthState extends TimedState<TheBlob>{

        public CloseMouthState(){
            super(10);
        }

        @Override
        public void initState(GBManager gbManager, TheBlob data){
            data.getAnimationSheet().setCurrentAnimation("close", true);
        }

        @Override
        public State<TheBlob> timerOver(GBManager gbManager, TheBlob data){
            return IDLE;
        }

        @Override
        public void endState(GBManager gbManager, TheBlob data){
            // Restores the default animation before the sequence moves on.
            data.getAnimationSheet().setCurrentAnimation("default", true);
        }
    }
}
