/*
 * A floor grill hazard that other code triggers and that then burns with a fire attack or launches
 * a big bullet, never taking damage itself. Its behaviour is a StateMachine built in the
 * constructor: IDLE waits for the flags set by trigger and triggerSuper; the normal path runs
 * SETUP, ALMOST_THERE, BURNING and COOLDOWN; the super path runs SUPER_SETUP, SUPER_SHOT and
 * COOLDOWN; COOLDOWN returns to IDLE. innerAct advances the machine once per act. The fire Melee
 * and the looping sound span ALMOST_THERE through the end of BURNING, and cleanup stops that
 * sound.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.BigBullet;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.Vector2;

public class HellGrill extends SurfaceWalker{
    /**
     * IDLE reads these flags to leave, with superAngry winning over angry. stayAngry makes the
     * burn persist and survives COOLDOWN; only coolDown clears it.
     */
    private boolean angry;
    private boolean superAngry;
    private boolean stayAngry;
    private Melee fire;
    private SoundFXReference activeSfx;
    public HellGrill leftBuddy;
    public HellGrill rightBuddy;
    /**
     * A field rather than a local because COOLDOWN is built before IDLE and returns it; the
     * anonymous class reads the field when timerOver runs, by which time it has been assigned.
     */
    private State<HellGrill> IDLE;
    private StateMachine<HellGrill> fsm;

    public HellGrill() {
        super(0, 0, false);
        updateFanta("hellgrill", 16, 0);
        setZDepth(51);
        setFixated(true);
        setSolidForBullets(false);
        validTarget=false;
        hideInDramaticView=true;
        setTeam(2);
        // Twenty-unit pause after either attack. It clears superAngry and, unless stayAngry,
        // angry, so with stayAngry the grill goes from IDLE straight back into SETUP.
        State<HellGrill> COOLDOWN=new TimedState<HellGrill>(20) {

            @Override
            public void initState(GBManager manager, HellGrill element) {
                getAnimationSheet().setCurrentAnimation("cooldown",true);
                SoundManager.play(SoundLibrary.HELLGRILL_STOP);
                if(!stayAngry){
                    angry=false;
                }
                superAngry=false;
            }

            @Override
            public State<HellGrill> timerOver(GBManager manager, HellGrill element) {
                return IDLE;
            }

            @Override
            public void endState(GBManager manager, HellGrill element) {

            }
        };
        // Burns for 120 units. With stayAngry, the fire's duration is reset and null is returned
        // instead of COOLDOWN. Leaving the state by any route ends the fire and stops the looping
        // sound.
        State<HellGrill> BURNING=new TimedState<HellGrill>(120) {

            @Override
            public void initState(GBManager manager, HellGrill element) {
                getAnimationSheet().setCurrentAnimation("burning");
            }

            @Override
            public State<HellGrill> timerOver(GBManager manager, HellGrill element) {
                if(stayAngry){
                    fire.resetDuration();
                    return null;
                }
                return COOLDOWN;
            }

            @Override
            public void endState(GBManager manager, HellGrill element) {
                fire.end();
                manager.stopAndForgetLongRunningSFX(activeSfx);
                activeSfx=null;
            }
        };
        // Spawns the fire 60 units before BURNING: 180 units long, or 60*9999 = 599940 with
        // stayAngry, dormant for 62, placed 8 out from the attached surface and bound to this
        // grill. Each pass puts a new Melee in the field, so BURNING's end acts only on the latest
        // one.
        State<HellGrill> ALMOST_THERE=new TimedState<HellGrill>(60) {

            @Override
            public void initState(GBManager manager, HellGrill element) {
                float duration=stayAngry?60*9999:3*60;
                fire=new Melee(element,"hellfire",duration,16,1);
                fire.setZDepth(-5);
                fire.setSoulbound(element);
                fire.setDormant(62);
                fire.setStartupAnimation("startup");
                fire.setEndingAnimation("ending");
                fire.setCenter(element.getCenter());
                element.getAttachedSurface().positionOnSurface(fire,8);
                fire.alignRotationToSurface(element.getAttachedSurface());
                manager.spawnEntity(fire);
            }

            @Override
            public State<HellGrill> timerOver(GBManager manager, HellGrill element) {
                return BURNING;
            }

            // The looping active sound starts as the burn begins; the reference is kept so
            // BURNING's end or cleanup can stop it.
            @Override
            public void endState(GBManager manager, HellGrill element) {
                activeSfx =SoundManager.playWithCallback(SoundLibrary.HELLGRILL_ACTIVE);
                activeSfx.setLooping(true);
            }

        };
        State<HellGrill> SETUP=new TimedState<HellGrill>(10) {

            @Override
            public void initState(GBManager manager, HellGrill element) {
                getAnimationSheet().setCurrentAnimationFollowupLoop("prepare_super","prepare_super_loop");
                SoundManager.play(SoundLibrary.HELLGRILL_STARTUP);
                Particles.spawnGrillSmoke(manager,element);
            }

            @Override
            public State<HellGrill> timerOver(GBManager manager, HellGrill element) {
                return ALMOST_THERE;
            }

            @Override
            public void endState(GBManager manager, HellGrill element) {

            }
        };
        // Launches a BigBullet from the centre with twice the surface normal as its speed, then
        // cools down after 20 units.
        State<HellGrill> SUPER_SHOT=new TimedState<HellGrill>(20) {

            @Override
            public void initState(GBManager manager, HellGrill element) {
                getAnimationSheet().setCurrentAnimationFollowupLoop("burning",null);
                Vector2 throwVec=element.getSurfaceNormal().cpy().scl(2);
                shootBigBullet(manager,element,element.getCenter(),throwVec);
                SoundManager.play(SoundLibrary.HELLGRILL_SUPERSHOT_SHOT);
            }

            @Override
            public State<HellGrill> timerOver(GBManager manager, HellGrill element) {
                return COOLDOWN;
            }

            @Override
            public void endState(GBManager manager, HellGrill element) {
            }
        };
        // An 80-unit windup before the super shot, reusing the prepare animation with smoke and
        // its own startup sound.
        State<HellGrill> SUPER_SETUP=new TimedState<HellGrill>(80) {

            @Override
            public void initState(GBManager manager, HellGrill element) {
                getAnimationSheet().setCurrentAnimationFollowupLoop("prepare_super","prepare_super_loop");
                Particles.spawnGrillSmoke(manager,element);
                SoundManager.play(SoundLibrary.HELLGRILL_SUPERSHOT_STARTUP);
            }

            @Override
            public State<HellGrill> timerOver(GBManager manager, HellGrill element) {
                return SUPER_SHOT;
            }

            @Override
            public void endState(GBManager manager, HellGrill element) {
            }
        };

        IDLE =new State<HellGrill>() {


            @Override
            public void startState(GBManager manager, HellGrill element) {
                getAnimationSheet().setCurrentAnimation("default");
            }

            // superAngry is checked first, so when both flags are set the super shot runs; the
            // following COOLDOWN then clears angry too unless stayAngry holds.
            @Override
            public State<HellGrill> actState(GBManager manager, HellGrill element) {
                if(superAngry){
                    return SUPER_SETUP;
                }
                if(angry){
                    return SETUP;
                }
                return null;
            }

            @Override
            public void endState(GBManager manager, HellGrill element) {

            }
        };
        // Starts in IDLE with no previous state.
        fsm = new StateMachine<HellGrill>(this);
        fsm.changeState(null,IDLE);
    }

    /**
     * Moves the centre through keepPointInside before attaching to the nearest surface with offset
     * -8.
     */
    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        Vector2 fire=getCenter();
        keepPointInside(manager,fire);
        setCenter(fire);
        attachToSurface(manager,closestSurface(manager),-8);
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager,delta);
        fsm.act(manager);
    }

    /**
     * Static so other code can fire the same projectile; it spawns the bullet with the given
     * source and speed and returns it.
     */
    public static BigBullet shootBigBullet(GBManager manager,BaseThingy shooter, Vector2 source, Vector2 speed) {
        BigBullet bullet = new BigBullet(shooter);
        bullet.setSpeed(speed);
        bullet.setCenter(source);
        manager.spawnEntity(bullet);
        return bullet;
    }

    public void trigger() {
        trigger(false);
    }

    /**
     * eternal only ever sets stayAngry; a later plain trigger leaves it on, and only coolDown
     * clears it.
     */
    public void trigger(boolean eternal) {
        angry=true;
        if(eternal){
            stayAngry=true;
        }
    }

    public void triggerSuper() {
        this.superAngry=true;
    }

    /**
     * Clears every flag but leaves the current state running; a burn in progress then ends at its
     * own timer and moves to COOLDOWN because stayAngry is off.
     */
    public void coolDown(){
        angry=false;
        superAngry=false;
        stayAngry=false;
    }

    /**
     * True from a trigger until COOLDOWN or coolDown clears the flags, including during the windup
     * states.
     */
    public boolean isAttacking(){
        return angry||superAngry;
    }

    /**
     * Stops the looping burn sound when the grill is removed mid-burn.
     */
    @Override
    public void cleanup(GBManager manager) {
        super.cleanup(manager);
        manager.stopAndForgetLongRunningSFX(activeSfx);
    }
}
