/*
 * Runs a crocodile hazard that sits on a map surface and loops through a fixed chain of states in
 * its state machine. It emerges, waits until the player comes close, flashes a warning, bites with
 * an enlarged damaging hitbox, stays open to bullets for a while, sinks back, hides, and moves to
 * another random surface before emerging again. The constructor builds each state as an anonymous
 * class that reads and changes the crocodile's fields, and innerAct advances the machine once per
 * tick. Whether it can be shot or targeted follows the bullet-solidity flag that the states
 * toggle.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.map.NoSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class Crocodile extends SurfaceWalker {

    private final static Vector2 TEMP = new Vector2();

    private final float teethDamage = 2f;
    /**
     * Distance between the player's centre and the crocodile's centre below which WAIT switches to
     * TRIGGERED.
     */
    private final float triggerThreshold = 13f;
    /**
     * Half the side of the square hitbox used during ATTACK, so the bite box is 28 by 28.
     */
    private final float attackRadiusSize = 14f;


    /**
     * Set by calculateSpawnLocation so that onSpawn does not pick a second spot and move the
     * crocodile away from where it was spawned.
     */
    private boolean firstSpotFound;

    /**
     * Radius captured right after the sprite is set up, used to restore the hitbox after ATTACK
     * and to size the health bar.
     */
    private float regularRadiusSize;

    private final StateMachine<Crocodile> fsm;

    private final State<Crocodile> APPEAR,WAIT,TRIGGERED,ATTACK,ATTACK_RECOVERY,RETREAT,HIDDEN;

    public Crocodile() {
        super(8,4,false);
        updateFanta("crocodile",32,8);

        regularRadiusSize = getRadius();

        spawnCategory = 2;

        healthBarOffset = 2;

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setFixated(true);

        // Starts harmless and not hit by bullets; ATTACK and ATTACK_RECOVERY switch these on only
        // for their own windows.
        setMaxHealthFull(20);
        setContactDamage(0);
        setSolidForBullets(false);

        fsm = new StateMachine<>(this);

        // Emerging phase lasting 20 timer units, throwing ground particles each time tickTimer
        // reaches 1 unit of delta time.
        APPEAR = new TimedState<Crocodile>(20) {
            private Timer tickTimer = new Timer(1f,false);

            @Override
            public void initState(GBManager manager, Crocodile entity) {
                getAnimationSheet().setCurrentAnimation("appear");
            }

            @Override
            public State<Crocodile> actState(GBManager manager, Crocodile entity) {
                if(tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                    tickTimer.reduceTimerOnce();
                    Particles.groundParticles(manager,entity.getCenter(),entity.getAttachedSurface(),45);

                }

                // The super call is kept so the TimedState's own per-tick handling still runs
                // alongside the particle timer.
                return super.actState(manager, entity);
            }

            @Override
            public State<Crocodile> timerOver(GBManager manager, Crocodile entity) {
                return WAIT;
            }

            @Override
            public void endState(GBManager manager, Crocodile entity) {

            }
        };

        // Idle state with no time limit; returning null keeps it here until the player is close
        // enough.
        WAIT = new State<Crocodile>() {
            @Override
            public void startState(GBManager manager, Crocodile entity) {
                getAnimationSheet().setCurrentAnimation("default");
            }

            @Override
            public State<Crocodile> actState(GBManager manager, Crocodile entity) {

                Entity player = manager.findPlayer();

                // Example: a player 10 units from the centre triggers, 13 or more does not, and a
                // missing player never triggers.
                if(player != null && player.getCenter().sub(entity.getCenter()).len() < triggerThreshold){
                    return TRIGGERED;
                }

                return null;
            }

            @Override
            public void endState(GBManager manager, Crocodile entity) {

            }
        };

        // Warning phase of 40 units with alert animation, sound and a token spawned along the
        // surface normal before the bite.
        TRIGGERED = new TimedState<Crocodile>(40) {
            @Override
            public void initState(GBManager manager, Crocodile entity) {
                getAnimationSheet().setCurrentAnimationFollowupLoop("triggered","flash");
                SoundManager.play(SoundLibrary.CROCODILE_ALERT);

                Particles.spawnAlertToken(manager,entity.getCenter(),getSurfaceNormal());

            }

            @Override
            public State<Crocodile> timerOver(GBManager manager, Crocodile entity) {
                return ATTACK;
            }

            @Override
            public void endState(GBManager manager, Crocodile entity) {

            }
        };

        // Bite of only 7 units: contact damage and the enlarged hitbox exist just for this window,
        // and the health bar becomes visible from here until HIDDEN.
        ATTACK = new TimedState<Crocodile>(7) {
            @Override
            public void initState(GBManager manager, Crocodile entity) {
                getAnimationSheet().setCurrentAnimation("attack",true);
                setContactDamage(teethDamage);

                setHitBoxCentral(attackRadiusSize*2f,attackRadiusSize*2f);

                SoundManager.play(SoundLibrary.CROCODILE_BITE);

                entity.canShowHealthbar = true;
            }

            @Override
            public State<Crocodile> timerOver(GBManager manager, Crocodile entity) {
                return ATTACK_RECOVERY;
            }

            @Override
            public void endState(GBManager manager, Crocodile entity) {
                // Restoring damage and hitbox in endState means the bite cannot outlast ATTACK,
                // whichever state follows.
                setContactDamage(0);
                setHitBoxCentral(regularRadiusSize*2f,regularRadiusSize*2f);

            }
        };

        // Exposed phase of 120 units in which the crocodile blocks bullets; innerAct copies that
        // flag into validTarget, so this is the window in which it can be shot.
        ATTACK_RECOVERY = new TimedState<Crocodile>(120) {
            @Override
            public void initState(GBManager manager, Crocodile entity) {
                setSolidForBullets(true);
            }

            @Override
            public State<Crocodile> timerOver(GBManager manager, Crocodile entity) {
                return RETREAT;
            }

            @Override
            public void endState(GBManager manager, Crocodile entity) {

            }
        };

        // Sinking phase of 20 units; the crocodile stays shootable for the first 10 units of delta
        // time, after which delayTimer turns bullet solidity off again.
        RETREAT = new TimedState<Crocodile>(20) {
            private Timer delayTimer = new Timer(10f,false);
            @Override
            public void initState(GBManager manager, Crocodile entity) {
                getAnimationSheet().setCurrentAnimation("retreat",true);
                // Reset on each entry so every retreat gets the full 10-unit window, not what was
                // left from the previous cycle.
                delayTimer.resetTimer();
            }

            @Override
            public State<Crocodile> actState(GBManager manager, Crocodile entity) {
                if(delayTimer.advanceAndCheckTimer(manager.deltatime)){
                    setSolidForBullets(false);
                }

                return super.actState(manager, entity);
            }

            @Override
            public State<Crocodile> timerOver(GBManager manager, Crocodile entity) {
                return HIDDEN;
            }

            @Override
            public void endState(GBManager manager, Crocodile entity) {

            }
        };

        // Underground pause of 60 units with the health bar hidden; leaving it relocates the
        // crocodile, so APPEAR starts at the new spot.
        HIDDEN = new TimedState<Crocodile>(60) {

            @Override
            public void initState(GBManager manager, Crocodile entity) {
                entity.canShowHealthbar = false;
            }

            @Override
            public State<Crocodile> timerOver(GBManager manager, Crocodile entity) {
                return APPEAR;
            }

            @Override
            public void endState(GBManager manager, Crocodile entity) {
                findNewSpot(manager);
            }
        };
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 storeHere) {
        // Picks the spot up front, then copies the resulting centre into storeHere and places it
        // on the closest surface with zero offset.
        findNewSpot(manager);
        firstSpotFound = true;

        getCenterReuse(storeHere);

        closestSurface(manager).positionOnSurface(storeHere,0);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);

        // Relocates only when calculateSpawnLocation was skipped, then starts the cycle at APPEAR.
        if(!firstSpotFound){
            findNewSpot(manager);
        }

        fsm.changeState(manager,APPEAR);
    }

    /**
     * Makes up to 8 attempts, each picking a random world surface and moving the centre onto it,
     * and stops at the first place whose bounding box overlaps no other crocodile. If all 8
     * overlap, the last surface tried is used anyway, so attachToSurface is called on every path.
     */
    public void findNewSpot(GBManager manager){
        MapSurface surface = NoSurface.NO_SURFACE;

        // try a few random surfaces until one does not overlap another crocodile
        for(int i=0;i<8;i++) {
            surface = (MapSurface) manager.getWorldBounds().getSurfaces().random();

            // The centre must be moved first because the overlap test below reads this crocodile's
            // current bounding box.
            setCenter(surface.positionOnSurface(manager.getCenterOfGameArea(),0));

            boolean overlap = false;
            for(Entity entity : manager.getEntities()){
                if(entity instanceof Crocodile && entity != this){
                    if( entity.getBoundingBox().overlaps(getBoundingBox())){
                        overlap = true;
                        break;
                    }
                }
            }

            if(!overlap) {
                break;
            }

        }

        attachToSurface(manager,surface);
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);

        fsm.act(manager);

        // Targetability follows bullet solidity every tick, so only ATTACK_RECOVERY and the start
        // of RETREAT expose it.
        validTarget = isSolidForBullets();
    }

    @Override
    protected float healthBarRenderSize() {
        // Uses the radius from construction so the bar does not change size while ATTACK enlarges
        // the hitbox.
        return regularRadiusSize;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager,this);
    }
}
