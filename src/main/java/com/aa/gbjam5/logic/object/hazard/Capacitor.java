/*
 * A rolling surface hazard that links itself to other capacitors with electric lasers on a fixed
 * cycle. While INACTIVE for 145 units it moves along its surface. In CHARGE_UP, lasting 35, it
 * draws harmless preview links to every other capacitor that is not inactive. In ACTIVE, lasting
 * 180, those links and its body deal damage and it cannot be hurt. Both ends of a link keep the
 * same Laser in their lasers map, each keyed by the other end. The partner list is refreshed from
 * the live entities as INACTIVE ends.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class Capacitor extends SurfaceWalker {

    /**
     * Distance moved along the surface per unit of deltatime while inactive.
     */
    private final float moveSpeed = 0.125f;
    private final float chargeDuration = 35;

    /**
     * One link laser per partner. The partner stores the same Laser keyed by this capacitor.
     */
    private final ObjectMap<Capacitor, Laser> lasers;

    private final State<Capacitor> ACTIVE;
    private final State<Capacitor> INACTIVE;

    /**
     * Other capacitors seen when INACTIVE last ended. CHARGE_UP and ACTIVE only link to these.
     */
    private final Array<Capacitor> brothers;

    private final StateMachine<Capacitor> fsm;

    /**
     * False only during ACTIVE. CHARGE_UP leaves the value INACTIVE set, so the capacitor can be
     * hurt while charging.
     */
    private boolean damagable;

    public Capacitor() {
        super(8,4,false);

        updateFanta("capacitor",24,6);
        setZDepth(24);
        setAlignRotation(false);
        setRotation((float) (Math.random() * 360));
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setMaxHealthFull(14);

        lasers = new ObjectMap<Capacitor, Laser>();

        ACTIVE = new TimedState<Capacitor>(180){

            @Override
            public void initState(GBManager gbManager, Capacitor entity) {
                getAnimationSheet().setCurrentAnimation("voltage");
                setContactDamage(1);
                SoundManager.play(SoundLibrary.CAPACITOR_SUSTAIN);
                damagable = false;
                // Arms each link a brother holds toward this capacitor, setting damage 1 and the
                // live sprite.
                for (Capacitor brother : brothers) {
                    Laser connectionTo = brother.retrieveConnectionTo(entity);
                    if (connectionTo != null){
                        connectionTo.setLaserDamage(1);
                        connectionTo.updateFanta("strom");
                    }
                }
            }

            @Override
            public State<Capacitor> timerOver(GBManager levelManager, Capacitor entity) {
                return INACTIVE;
            }

            @Override
            public void endState(GBManager gbManager, Capacitor entity) {
                SoundManager.play(SoundLibrary.CAPACITOR_CHARGE_DOWN);
                setContactDamage(0);
                damagable = true;
                // Ending the active phase destroys every link this capacitor holds, and both sides
                // forget them.
                for (ObjectMap.Entry<Capacitor, Laser> laser : lasers) {
                    laser.value.setHealth(-1);
                    laser.key.lasers.remove(Capacitor.this);
                }
                lasers.clear();
            }
        };

        State<Capacitor> CHARGE_UP = new TimedState<Capacitor>(chargeDuration){

            @Override
            public void initState(GBManager gbManager, Capacitor entity) {
                SoundManager.play(SoundLibrary.CAPACITOR_CHARGE_UP);
                entity.getAnimationSheet().setCurrentAnimation("charge", true);
                // Brothers still INACTIVE are skipped. Their link is made later, when they charge
                // up and find this one charging or active.
                for (Capacitor brother : brothers) {
                    if (!brother.canAcceptIncomingConnections()){
                        continue;
                    }
                    Laser connection = brother.retrieveConnectionTo(entity);
                    // Reuses the link the brother already built toward this one, so a pair shares
                    // a single Laser.
                    if (connection == null) {
                        Vector2 targetDirection = brother.getCenter().sub(entity.getCenter());
                        connection = new Laser("strom_preview", entity);
                        connection.setLaserDamage(0);
                        connection.setTiled(true);
                        connection.setParticlesOnImpact(false);
                        connection.setCenter(entity.getCenter());
                        // Aimed from this center to the brother's, with damage 0 so the preview is
                        // harmless until ACTIVE.
                        connection.setFireDirection(gbManager, targetDirection);
                        connection.setEndPoint(brother.getCenter());
                        connection.setCharging(false);
                        gbManager.spawnEntity(connection);
                        brother.storeConnectionTo(entity, connection);
                    }
                    lasers.put(brother, connection);
                }
            }

            @Override
            public State<Capacitor> timerOver(GBManager levelManager, Capacitor entity) {
                return ACTIVE;
            }

            @Override
            public void endState(GBManager gbManager, Capacitor entity) {

            }
        };

        // 180 - 35 = 145 units, so inactive plus charge-up totals 180, the same as ACTIVE.
        INACTIVE = new TimedState<Capacitor>(180 - chargeDuration) {
            boolean dir;

            @Override
            public void initState(GBManager gbManager, Capacitor entity) {
                getAnimationSheet().setCurrentAnimation("default");
                setContactDamage(0);
                damagable = true;
                // Flips on each entry. Since dir starts false, the first inactive phase moves in
                // the positive direction and the next moves back.
                dir = !dir;
            }

            @Override
            public State<Capacitor> actState(GBManager gbManager, Capacitor entity) {
                float direction = dir ? 1 : -1;
                moveAlongSurface(direction * moveSpeed * gbManager.deltatime);
                return super.actState(gbManager, entity);
            }

            @Override
            public State<Capacitor> timerOver(GBManager levelManager, Capacitor entity) {
                return CHARGE_UP;
            }

            @Override
            public void endState(GBManager gbManager, Capacitor entity) {
                // Snapshot of every other Capacitor among the entities, taken just before
                // CHARGE_UP uses it.
                brothers.clear();
                for (Entity aliveEntity : gbManager.getEntities()) {
                    if (aliveEntity instanceof Capacitor && aliveEntity != Capacitor.this){
                        brothers.add((Capacitor) aliveEntity);
                    }
                }
            }
        };

        setFx(0);
        setFy(0);
        // Assigned before the machine starts, since the states read brothers when they run.
        brothers = new Array<Capacitor>();

        fsm = new StateMachine<Capacitor>(this);
        // Starts in INACTIVE at construction with no manager; INACTIVE's initState does not use
        // one.
        fsm.changeState(null, INACTIVE);
    }

    @Override
    public Vector2 healthBarUpVector() {
        return getSurfaceNormal();
    }

    private boolean canAcceptIncomingConnections(){
        // CHARGE_UP and ACTIVE accept links; only INACTIVE refuses.
        return fsm.getCurrent() != INACTIVE;
    }

    private Laser retrieveConnectionTo(Capacitor entity) {
        return lasers.get(entity);
    }

    private void storeConnectionTo(Capacitor entity, Laser connection) {
        lasers.put(entity, connection);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        attachToClosestSurface(gbManager);
        setSpeed(Vector2.Zero);
    }

    @Override
    public void calculateSpawnLocation(GBManager levelManager, Vector2 vector) {
        closestSurface(levelManager).positionOnSurface(vector,getRadius());
    }

    @Override
    public void moveAlongSurface(float amount) {
        super.moveAlongSurface(amount);
        // Rolls the body: arc length over radius gives radians, which are converted to degrees.
        // With a radius of 8, moving 0.125 turns about 0.9 degrees.
        rotate(amount * 180 / (getRadius() * MathUtils.PI));
    }

    @Override
    protected void innerAct(GBManager levelManager, float deltatime) {
        super.innerAct(levelManager, deltatime);
        fsm.act(levelManager);
    }

    @Override
    public boolean isDamageAble() {
        // Requires both the base rule and the capacitor not being in ACTIVE.
        return super.isDamageAble() && damagable;
    }

    @Override
    public void die(GBManager levelManager) {
        super.die(levelManager);
        Particles.enemyExplode(levelManager, this);
        // Kills every link this capacitor holds, then empties its own map.
        for (ObjectMap.Entry<Capacitor, Laser> laser : lasers) {
            laser.value.setHealth(-1);
        }
        lasers.clear();
    }
}
