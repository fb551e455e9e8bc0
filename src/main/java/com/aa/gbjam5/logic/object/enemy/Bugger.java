/*
 * Runs a wall-crawling enemy as a finite state machine, driven once per frame from innerAct. A
 * normal spawn falls onto the nearest surface and lands; a shielded spawn is attached at once and
 * begins in lookout. From there it alternates between standing and walking until the player comes
 * into view, then alerts, charges, slides to a stop, rests and returns to lookout. The states talk
 * through shared flags: lethal turns into contact damage, exhausted and angryAt decide whether
 * damage makes it turn, and initialAlert narrows the shield. The shielded form also reflects
 * projectiles and blocks explosions that arrive from its front.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Bugger extends SurfaceWalker {
    private GBManager gbManager;

    /**
     * Player spotted by lookoutForPlayer; cleared when the charge ends, and while it is set, being
     * damaged does not make the enemy turn around.
     */
    private BaseThingy angryAt;
    /**
     * Damage source remembered by damage() so that the next lookout or patrol frame can face it.
     */
    private BaseThingy lookAt;

    /**
     * True only while the alert state runs; the shield then points along the surface normal and
     * uses the narrower half-angle.
     */
    private boolean initialAlert;
    /**
     * Set when the slide begins and cleared when the rest after it ends, so hits during both
     * phases do not cause a turn.
     */
    private boolean exhausted;
    /**
     * True only during the charge; innerAct turns it into contact damage every frame.
     */
    private boolean lethal;
    /**
     * One-shot request from damage(), consumed by the next lookout or patrol frame; both clear it
     * on entry, so a request made in another state is dropped.
     */
    private boolean probablyTurnAround;

    private SoundData runSound = SoundLibrary.RAPTOR_CHOMP;
    private SoundData stopSound = SoundLibrary.RAPTOR_STOP;
    private SoundFXReference runSFX;

    /**
     * Vision radii used by lookoutForPlayer; a walking enemy sees less far than a standing one.
     */
    private float patrolVision = 50;
    private float stationaryVision = 90;
    private final float walkSpeed = 0.5f;

    private float runSpeed = 1.5f;
    private float attackWhileRunning = 1;

    /**
     * Half-angles in degrees measured from the shield's center direction, so 110 covers a 220
     * degree front arc.
     */
    private final float shieldHalfAngle = 110;
    private final float shieldHalfAngleWhileAlert = 88;
    /**
     * Limits how often break particles spawn during the slide.
     */
    private final Timer tickTimer = new Timer(1, false);

    private boolean shielded;
    private boolean actAsWallWhenStationary;

    /**
     * Final fields, so both constructor branches must assign them.
     */
    private final int breakParticlesPerFrame;
    private final float particleSpeed;

    /**
     * Kept as fields because onSpawn picks one of them as the first state; the other states exist
     * only as locals captured by the anonymous classes.
     */
    private final State<Bugger> LOOKOUT, SPAWNING;
    private final StateMachine<Bugger> fsm;

    public Bugger() {
        this(false);
    }

    public Bugger(boolean big) {
        super(8, 4, false);

        // The big form has more health, a longer patrol view, a slower run, a shield, twice the
        // contact damage, and it blocks other walkers.
        if (big) {
            updateFanta("big_bugger", 38, 7);
            setMaxHealthFull(14);
            patrolVision = 80;
            stationaryVision = 94;
            runSpeed = 1f;
            shielded = true;
            actAsWallWhenStationary = true;
            attackWhileRunning = 2;

            runSound = SoundLibrary.DINO_RUN;
            stopSound = SoundLibrary.DINO_STOP;

            breakParticlesPerFrame = 2;
            particleSpeed = 1;

            spawnCategory = 1;
        } else {
            updateFanta("bugger", 24, 20, 5, 3);
            setMaxHealthFull(8);

            breakParticlesPerFrame = 1;
            particleSpeed = 0.5f;

            actAsWallWhenStationary = false;
        }

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        hitboxType = 2;

        // Rest after a slide, lasting a random 100 to 120 time units; clearing exhausted on exit
        // lets damage turn the enemy again.
        final State<Bugger> EXHAUSTED = new TimedState<Bugger>(120) {
            @Override
            public void initState(GBManager gbManager, Bugger bugger) {
                float d = gbManager.gRand().random(100f, 120f);
                getTimer().setDuration(d);

                bugger.getAnimationSheet().setCurrentAnimation("wait");
            }

            @Override
            public State<Bugger> timerOver(GBManager gbManager, Bugger bugger) {
                return LOOKOUT;
            }

            @Override
            public void endState(GBManager gbManager, Bugger bugger) {
                bugger.exhausted = false;
            }
        };

        // Braking phase: the speed drops linearly from runSpeed to zero over 30 units, which
        // matches the state's length.
        final State<Bugger> slide = new TimedState<Bugger>(30) {
            private float currentSpeed;
            @Override
            public void initState(GBManager gbManager, Bugger bugger) {
                bugger.getAnimationSheet().setCurrentAnimation("break");
                SoundManager.play(stopSound);

                currentSpeed = runSpeed;
                // Set here rather than in the rest state, so hits taken while sliding already
                // count as exhausted.
                bugger.exhausted = true;
            }

            @Override
            public State<Bugger> actState(GBManager gbManager, Bugger bugger) {
                if (tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    tickTimer.reduceTimerOnce();
                    Particles.spawnBreakParticles(gbManager, bugger, breakParticlesPerFrame, particleSpeed, lookDirectionSign());
                }

                // breaking: 0 speed after 30 frames
                currentSpeed = MathUtils.clamp(currentSpeed - runSpeed/30*gbManager.deltatime, 0, runSpeed);
                // lookDirectionSign gives the same direction the charge used, so the slide carries
                // on the same way.
                moveAlongSurface(lookDirectionSign() * currentSpeed * gbManager.deltatime);
                checkAttachingToBorders(gbManager, true);

                return super.actState(gbManager, bugger);
            }

            @Override
            public State<Bugger> timerOver(GBManager gbManager, Bugger bugger) {
                return EXHAUSTED;
            }

            @Override
            public void endState(GBManager gbManager, Bugger bugger) {
            }
        };

        // Runs at runSpeed for a random 100 to 120 units while dealing contact damage, then
        // slides.
        final State<Bugger> charge = new TimedState<Bugger>(120) {
            @Override
            public void initState(GBManager gbManager, Bugger bugger) {
                float d = gbManager.gRand().random(100f, 120f);
                getTimer().setDuration(d);

                bugger.getAnimationSheet().setCurrentAnimation("run");

                // The looping run sound is kept so that endState can stop it.
                runSFX = SoundManager.playWithCallback(runSound);
                lethal = true;
            }

            @Override
            public State<Bugger> actState(GBManager gbManager, Bugger bugger) {
                moveAlongSurface((isFlipX() ? runSpeed : -runSpeed) * gbManager.deltatime);

                checkAttachingToBorders(gbManager, true);

                return super.actState(gbManager, bugger);
            }

            @Override
            public State<Bugger> timerOver(GBManager gbManager, Bugger bugger) {
                return slide;
            }

            // Each exit, including the one forced by die(), stops the sound and drops lethal and
            // the target.
            @Override
            public void endState(GBManager gbManager, Bugger bugger) {
                gbManager.stopAndForgetLongRunningSFX(runSFX);
                runSFX = null;
                lethal = false;
                angryAt = null;
            }
        };

        // Fixed 60 unit warning before a charge; during this time the shield faces outward from
        // the surface.
        final State<Bugger> alert = new TimedState<Bugger>(60) {

            @Override
            public void initState(GBManager gbManager, Bugger bugger) {
                bugger.getAnimationSheet().setCurrentAnimation("alert", true);
                SoundManager.play(SoundLibrary.ENEMY_ALERT);
                // The alert token appears 12 units out along the surface normal from the center.
                Particles.spawnAlertToken(gbManager, getCenter().mulAdd(getSurfaceNormal(), 12), getSurfaceNormal());

                // angryAt is always set here, because only lookout and patrol enter this state,
                // and only after spotting the player.
                turnAroundForEntity(gbManager, angryAt);

                initialAlert = true;
            }

            @Override
            public State<Bugger> timerOver(GBManager gbManager, Bugger bugger) {
                return charge;
            }

            @Override
            public void endState(GBManager gbManager, Bugger bugger) {
                initialAlert = false;
            }
        };

        // Walks at walkSpeed for a random 60 to 120 units and switches to alert if the player is
        // seen within patrolVision.
        final State<Bugger> patrol = new TimedState<Bugger>(120) {

            @Override
            public void initState(GBManager gbManager, Bugger bugger) {
                float d = gbManager.gRand().random(60f, 120f);
                getTimer().setDuration(d);

                bugger.getAnimationSheet().setCurrentAnimation("walk");
                Particles.spawnMovementDust(gbManager, bugger, lookDirectionSign());

                probablyTurnAround = false;
            }

            @Override
            public State<Bugger> actState(GBManager gbManager, Bugger bugger) {
                float speed = isFlipX() ? walkSpeed : -walkSpeed;
                moveAlongSurface(speed * gbManager.deltatime);
                checkAttachingToBorders(gbManager, true);

                if (probablyTurnAround) {
                    probablyTurnAround = false;
                    // A pending hit makes the enemy face its source before it looks for the
                    // player, so it can spot an attacker that was behind it.
                    turnAroundForEntity(gbManager, lookAt);
                }

                // The assignment also resets angryAt to null when nobody is in view.
                angryAt = lookoutForPlayer(gbManager, patrolVision);
                if (angryAt != null)
                    return alert;

                return super.actState(gbManager, bugger);
            }

            @Override
            public State<Bugger> timerOver(GBManager gbManager, Bugger bugger) {
                return LOOKOUT;
            }

            @Override
            public void endState(GBManager gbManager, Bugger bugger) {
            }
        };

        // Stands still for a random 60 to 120 units, watching with the larger stationaryVision.
        LOOKOUT = new TimedState<Bugger>(120) {

            @Override
            public void initState(GBManager gbManager, Bugger bugger) {
                float d = gbManager.gRand().random(60f, 120f);
                getTimer().setDuration(d);

                bugger.getAnimationSheet().setCurrentAnimation("default");
                // Starts the idle animation at a random offset of 0 to 10, so several enemies do
                // not animate in step.
                bugger.getAnimationSheet().act(MathUtils.random(10));

                probablyTurnAround = false;
            }

            @Override
            public State<Bugger> actState(GBManager gbManager, Bugger bugger) {
                if (probablyTurnAround) {
                    probablyTurnAround = false;
                    turnAroundForEntity(gbManager, lookAt);
                }

                angryAt = lookoutForPlayer(gbManager, stationaryVision);
                if (angryAt != null)
                    return alert;

                return super.actState(gbManager, bugger);
            }

            @Override
            public State<Bugger> timerOver(GBManager gbManager, Bugger bugger) {
                // Turns around before each patrol, so consecutive walks go in opposite directions.
                setFlipX(!isFlipX());
                return patrol;
            }

            @Override
            public void endState(GBManager gbManager, Bugger bugger) {
            }
        };
        final State<Bugger> LANDING = new TimedState<Bugger>(20) {

            @Override
            public void initState(GBManager gbManager, Bugger bugger) {
                bugger.getAnimationSheet().setCurrentAnimation("landing", true);
            }

            @Override
            public State<Bugger> timerOver(GBManager gbManager, Bugger bugger) {
                return LOOKOUT;
            }

            @Override
            public void endState(GBManager gbManager, Bugger bugger) {}
        };

        // Untimed state for falling onto a surface; it ends only when the enemy comes close enough
        // to attach.
        SPAWNING = new State<Bugger>() {

            private float magneticAttachDist;

            @Override
            public void startState(GBManager gbManager, Bugger bugger) {
                bugger.getAnimationSheet().setCurrentAnimation("falling", true);

                // The attach distance equals the radius, so it latches on once its edge reaches
                // the surface.
                magneticAttachDist = bugger.getRadius();
                if (bugger.isOnSurface()) {
                    bugger.setFixated(true);
                }
            }

            @Override
            public State<Bugger> actState(GBManager gbManager, Bugger bugger) {
                MapSurface mapSurface = bugger.closestSurface(gbManager);
                Vector2 surfaceNormal = mapSurface.getSurfaceNormal(bugger.getCenter());
                // Adds speed against the closest surface's normal every frame, which pulls the
                // enemy toward that surface.
                addSpeed(surfaceNormal, -0.05f * gbManager.deltatime);

                if (mapSurface.distFromSurface(bugger.getCenter()) <= magneticAttachDist) {
                    bugger.attachToSurface(gbManager, mapSurface);
                    bugger.setFixated(true);

                    return LANDING;
                }

                // Returning null asks for no state change, so the fall goes on.
                return null;
            }

            @Override
            public void endState(GBManager gbManager, Bugger bugger) {}
        };

        // No state is entered until onSpawn chooses one.
        fsm = new StateMachine<>(this);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        this.gbManager = gbManager;

        // Shielded enemies are put directly on the surface and skip falling and landing.
        if (shielded) {
            attachToClosestSurface(gbManager);
            setFixated(true);
            fsm.changeState(gbManager, LOOKOUT);
        } else {
            alignRotationToSurface(closestSurface(gbManager));
            fsm.changeState(gbManager, SPAWNING);
        }
    }

    @Override
    public void calculateSpawnLocation(GBManager gbManager, Vector2 spawnLocation) {
        if (shielded) {
            MapSurface mapSurface = closestSurface(gbManager);
            // Puts the spawn point one radius from the closest surface, matching the attachment
            // done in onSpawn.
            mapSurface.positionOnSurface(spawnLocation, getRadius());
            setCenter(spawnLocation);
        } else {
            super.calculateSpawnLocation(gbManager, spawnLocation);
        }
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);
        fsm.act(gbManager);
        // Runs after the state machine, so damage follows the lethal flag of this frame:
        // attackWhileRunning while charging, otherwise 0.
        setContactDamage(lethal ? attackWhileRunning : 0);
    }

    @Override
    public void interactWith(Entity anotherEntity, Collision collision, GBManager gbManager) {
        super.interactWith(anotherEntity, collision, gbManager);
        // Blocks other walkers when shielded, or when it should act as a wall and is not charging.
        if (shielded || (!lethal && actAsWallWhenStationary))
            checkForSolidWalkers(collision, anotherEntity);
    }

    @Override
    protected void onCollisionWithWalker(Collision collision, SurfaceWalker walker) {
        // Pushes the other walker out by the overlap, and twice as far during a charge; an overlap
        // of 3 becomes a push of 6.
        float speedFactor = lethal ? 2 : 1;
        Vector2 collisionVector = collision.getDisplacementRelativeTo(walker);
        walker.moveAlongSurface(collisionVector, collisionVector.len() * speedFactor);
    }

    /**
     * Faces along the surface perpendicular when flipped and against it otherwise, the same sign
     * as lookDirectionSign.
     */
    private Vector2 lookatVector() {
        Vector2 lookVector = getSurfacePerpendicular().cpy();
        if (!isFlipX()) lookVector = lookVector.scl(-1);
        return lookVector;
    }

    private Vector2 shieldCenterVector() {
        return initialAlert ? getSurfaceNormal().cpy() : lookatVector();
    }

    /**
     * Flips when the target lies behind the look direction, meaning a negative dot product; a
     * shielded enemy aims at the player's dash impact point instead of the entity's center.
     */
    protected void turnAroundForEntity(GBManager gbManager, Entity anotherEntity) {
        Vector2 otherCenterVector = anotherEntity.getCenter();
        Vector2 lookVector = lookatVector();

        if (shielded) {
            Player player = gbManager.findPlayer();
            if (player != null)
                otherCenterVector.set(player.dashImpactLocation(gbManager));
        }

        float dot = lookVector.dot(otherCenterVector.sub(getCenter()));
        if (dot < 0)
            setFlipX(!isFlipX());
    }

    /**
     * The player counts as seen only when in front (positive dot product) and strictly closer than
     * the vision radius; angryAt is also set as a side effect.
     */
    private Player lookoutForPlayer(GBManager gbManager, float vision) {
        Player player = gbManager.findPlayer();

        if (player != null) {
            Vector2 lookVector = lookatVector();
            Vector2 playerVector = player.getCenter().sub(getCenter());

            if (    (lookVector.dot(playerVector) > 0) && (playerVector.len() < vision)) {
                angryAt = player;
                return player;
            }
        }

        return null;
    }

    @Override
    public void damage(GBManager gbManager, BaseThingy source, float amount) {
        // Only a calm enemy reacts: not exhausted and with no target; the turn happens on its next
        // lookout or patrol frame.
        if (!exhausted && angryAt == null) {
            probablyTurnAround = true;
            lookAt = source;
        }
        super.damage(gbManager, source, amount);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Ends the current state so cleanup runs, for example stopping the charge sound.
        fsm.endCurrentState(gbManager);
        if (shielded)
            Particles.enemyExplode(gbManager, this, "big");
        else
            Particles.enemyExplode(gbManager, this);
    }

    @Override
    public CollisionType handleReflection(GBManager gbManager, BaseThingy source) {
        // A source counts as reflected when it lies inside the shield arc and also moves toward
        // the front; inside the arc but moving otherwise, it is ignored unless it is the player;
        // anything else gets the default handling.
        if (shielded) {
            Vector2 sourceCenterVector = source.getCenter().sub(getCenter());
            Vector2 lookVector = shieldCenterVector();
            // Reversing the movement makes a projectile flying straight at the front point along
            // the shield center, which gives an angle near 0.
            Vector2 sourceMovementVector = source.getMovementLastFrame().scl(-1);
            float shieldAngle = initialAlert ? shieldHalfAngleWhileAlert : shieldHalfAngle;

            if (Math.abs(lookVector.angle(sourceCenterVector)) < shieldAngle) {
                if (Math.abs(lookVector.angle(sourceMovementVector)) < shieldAngle) {
                    // Two dust bursts at minus and plus 70 degrees spread out from the point where
                    // the source meets the shield, just inside the radius.
                    Particles.spawnReflectionDust(gbManager,
                            getCenter().add(sourceCenterVector.setLength(getRadius() - 1)),
                            sourceCenterVector.nor(),
                            -70);

                    Particles.spawnReflectionDust(gbManager,
                            getCenter().add(sourceCenterVector.setLength(getRadius() - 1)),
                            sourceCenterVector.nor(),
                            70);

                    return CollisionType.REFLECTED;
                } else if (!(source instanceof Player))
                    return CollisionType.IGNORED;
            }
        }

        return super.handleReflection(gbManager, source);
    }

    @Override
    public boolean onThingyReflect(BaseThingy source) {
        SoundManager.play(SoundLibrary.REFLECT_LESS_ANNOYING);
        return false;
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy source, Vector2 location, float radius) {
        boolean actuallyExplode = super.explosionCanHitMeFrom(source, location, radius);
        // An explosion centered inside the shield arc is blocked, even when the base check would
        // let it hit.
        if (shielded && actuallyExplode) {
            // check if explosion comes from front
            Vector2 explosionVector = location.cpy().sub(getCenter());
            Vector2 shieldCenterVector = shieldCenterVector();
            float shieldAngle = initialAlert ? shieldHalfAngleWhileAlert : shieldHalfAngle;

            if (Math.abs(shieldCenterVector.angle(explosionVector)) < shieldAngle)
                actuallyExplode = false;
        }

        return actuallyExplode;
    }

    /**
     * Plus 1 when flipped, minus 1 otherwise, matching the walking direction that patrol and
     * charge use.
     */
    protected float lookDirectionSign() {
        return isFlipX() ? 1 : -1;
    }
}
