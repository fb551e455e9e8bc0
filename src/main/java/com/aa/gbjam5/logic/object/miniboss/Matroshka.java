/*
 * Matroshka is a wall-walking enemy that splits into smaller copies when it dies.
 * createMatroshkaMiniboss builds the whole tree of instances up front, storing each child in its
 * parent's spawnOnDeath list. die() then positions those children, gives them speed and spawns
 * them. Each instance gets its own state machine in onSpawn, so onSpawn must run before innerAct.
 * Size 4 emerges through a rail door (InitialSpawnState, then SpawnState, then RegularState),
 * while smaller sizes start in RegularState. Zero health switches any size to DieState, whose
 * timer ends the life reported by isAlive.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.map.NoSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.SpikeRing;
import com.aa.gbjam5.logic.object.attack.ThickSmog;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.module.VelocityRandomizerModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Matroshka extends SurfaceWalker implements Spliterator {
    private StateMachine<Matroshka> fsm;
    private GBManager gbManager;
    private boolean launched;
    private boolean shouldBeRemoved;
    private SimpleBurst simpleBurst;
    private final int size;
    /**
     * Children that are released at death, filled only by createMatroshkaMiniboss and also exposed
     * through getSplits.
     */
    private final Array<Matroshka> spawnOnDeath = new Array<>(4);
    /**
     * The sign sets the walking direction along the surface; die negates it for odd-indexed
     * children.
     */
    private float moveSpeed;
    /**
     * Scratch vector reused by onSpawn and die so getCenterReuse does not allocate.
     */
    private final Vector2 tempCenter = new Vector2();

    public Matroshka(int size) {
        super(8, 4, true);
        float hp;
        this.size = size;
        // Sizes 1 to 3 only set sprite, speed and health; any other value, as the 4 from the
        // factory, also gets the burst weapon, a negative speed and its own z depth.
        switch (size) {
            case 1:
                updateFanta("matroshka_1", 32, 13);
                this.moveSpeed = 1.2f;
                hp = 2.0f;
                break;
            case 2:
                updateFanta("matroshka_2", 32, 10);
                this.moveSpeed = 0.8f;
                hp = 10.0f;
                break;
            case 3:
                updateFanta("matroshka_3", 32, 7);
                this.moveSpeed = 0.6f;
                hp = 15.0f;
                break;
            default:
                updateFanta("matroshka_4", 32, 3);
                this.moveSpeed = -0.8f;
                setZDepth(52);
                SimpleShooting shooting1 = new SimpleShooting(0.0f, 1.0f, Bullet.BulletType.ENEMY_DELAY, 3, 45.0f);
                this.simpleBurst = new SimpleBurst(5, 3.0f, shooting1);
                this.simpleBurst.setFirstShotImmediately(false);
                // The second magazine argument comes from byDifficulty, picking 300, 150 or 60.
                this.simpleBurst.setMagazines(1, GBJamGame.byDifficulty(300, 150, 60));
                this.simpleBurst.addBurstModule(new PlayerAimModule());
                this.simpleBurst.addBurstModule(new StormtrooperModule(-20.0f, -10.0f, 0.0f, 10.0f, 20.0f).setRandomizeSign(true));
                // Twenty units before the reload completes, eye-charge particles appear at the
                // center, so each burst is preceded by a visible charge.
                this.simpleBurst.getReloadTimer().setEventBeforeFinishing(20.0f, new TimerCallback() {
                    @Override
                    public void execute(float overflow) {
                        Particles.spawnEyeCharge(Matroshka.this.gbManager.foreground, Matroshka.this.getCenter(), 12, 1.0f, 20.0f, Matroshka.this);
                    }
                });
                hp = 60.0f;
                break;
        }
        this.canShowHealthbar = false;
        this.hurtSound = SoundLibrary.ENEMY_HIT;
        this.dieSound = SoundLibrary.MATROSHKA_SPLIT;
        setTeam(2);
        setMaxHealthFull(hp);
        setContactDamage(1.0f);
    }

    // Builds the nested split hierarchy: size 4 -> 3 -> 2 -> 1.
    public static Matroshka createMatroshkaMiniboss() {
        Matroshka splitMother = new Matroshka(4);
        // Example: with childCount 3 and grandchildCount 2, the mother holds 3 size-3 children,
        // each holds 2 size-2 children, and each of those holds 2 size-1 children, giving 3 + 6 +
        // 12 = 21 instances besides the mother.
        int childCount = GBJamGame.byDifficulty(2, 3, 4);
        int grandchildCount = GBJamGame.byDifficulty(2, 2, 3);
        for (int i = 0; i < childCount; i++) {
            Matroshka splitChild = new Matroshka(3);
            for (int j = 0; j < grandchildCount; j++) {
                Matroshka splitChild2 = new Matroshka(2);
                for (int k = 0; k < 2; k++) {
                    Matroshka splitChild3 = new Matroshka(1);
                    splitChild2.spawnOnDeath.add(splitChild3);
                }
                splitChild.spawnOnDeath.add(splitChild2);
            }
            splitMother.spawnOnDeath.add(splitChild);
        }
        return splitMother;
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        this.gbManager = gbManager;
        // Children thrown by die are kept inside the play area and pushed 4 along the nearest
        // surface normal instead of attaching, so they fly freely until RegularState reattaches
        // them through checkAttachingToBorders.
        if (this.launched) {
            keepInside(gbManager);
            addPosition(closestSurface(gbManager).getSurfaceNormal(getCenterReuse(this.tempCenter)), 4.0f);
        } else {
            attachToClosestSurface(gbManager);
        }
        this.fsm = new StateMachine<>(this);
        if (this.size == 4) {
            this.fsm.changeState(gbManager, new InitialSpawnState());
        } else {
            this.fsm.changeState(gbManager, new RegularState());
        }
        // The weapon is reset and forced into a reload, and its reload timer is then set with 60,
        // so a fresh spawn does not fire at once.
        if (this.simpleBurst != null) {
            this.simpleBurst.reset(gbManager);
            this.simpleBurst.forceReload();
            this.simpleBurst.getReloadTimer().setTimerLessThanDuration(60.0f);
        }
    }

    @Override
    public void attachToSurface(GBManager gbMan, MapSurface ms, float velRectif) {
        super.attachToSurface(gbMan, ms, velRectif);
        // Zeroing speed on attach stops the velocity of a thrown child from carrying over once it
        // lands on a surface.
        setSpeed(0.0f, 0.0f);
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        this.fsm.act(gbManager);
        // Clearing the active flag makes this branch run once, so DieState is entered only once
        // even though health stays at or below zero.
        if (isActive() && getHealth() <= 0.0f) {
            setActive(false);
            this.fsm.changeState(gbManager, new DieState());
        }
    }

    @Override
    public boolean isAlive() {
        // Zero health alone does not end life; only DieState's timer sets this flag, which lets
        // the death animation play first.
        return !this.shouldBeRemoved;
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        getCenterReuse(this.tempCenter);
        for (int i = 0; i < this.spawnOnDeath.size; i++) {
            Matroshka splitChild = this.spawnOnDeath.get(i);
            splitChild.setCenter(this.tempCenter);
            Vector2 splitRef = getSurfaceNormal();
            Vector2 splitPerp = getSurfacePerpendicular();
            boolean airborne = false;
            // In the air there is no surface frame, so the current velocity becomes the reference
            // and its rotation by 90 degrees becomes the perpendicular.
            if (!isOnSurface()) {
                airborne = true;
                splitRef = getSpeed();
                splitPerp = splitRef.cpy().rotate90(-1);
            }
            // Children alternate: even indices get a flipped sprite and keep their speed sign, odd
            // indices reverse moveSpeed; with four children, 0 and 2 are flipped and 1 and 3 walk
            // the other way.
            int leftRight = i % 2;
            if (leftRight == 1) {
                splitChild.moveSpeed *= -1.0f;
            } else {
                splitChild.setFlipX(true);
            }
            // The first two children are thrown backwards only when the parent is airborne;
            // otherwise they get no speed, are not launched, and so attach to the closest surface
            // in onSpawn. Index 2 and up is always thrown at speed 2 and detached. The sideways
            // term leftRight - 0.5 is -0.5 for even and +0.5 for odd indices.
            if (airborne && i < 2) {
                splitChild.setSpeed(splitRef, -1.0f);
                splitChild.addSpeed(splitPerp, leftRight - 0.5f);
                splitChild.launched = true;
            } else if (i >= 2) {
                splitChild.setSpeed(splitRef, 2.0f);
                splitChild.addSpeed(splitPerp, leftRight - 0.5f);
                splitChild.setAttachedSurface(NoSurface.NO_SURFACE);
                splitChild.launched = true;
            }
            gbManager.spawnEntity(splitChild);
        }
        SoundManager.play(SoundLibrary.SMOG_DEATH);
        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        // Smog arguments grow with size; for size 4 the size-derived values are 5 and 90, and for
        // size 1 they are 2 and 60.
        SimpleShooting smogShooter = ThickSmog.smogShooter(5.0f, this.size + 1, (this.size * 10) + 50, 600.0f);
        SimpleBurst burst = new SimpleBurst(1, 10.0f, smogShooter);
        burst.setMagazines(1, 70.0f);
        burst.addBurstModule(new VelocityRandomizerModule(3.0f, 4.0f));
        burst.shootBurstFollow(gbManager, this, this.tempCenter, getSurfaceNormal());
        // Size 1 leaves no spike ring; every larger size releases one along the surface normal.
        if (this.size >= 2) {
            Entity spiker = new SpikeRing(this);
            spiker.setCenter(this);
            spiker.setSpeed(getSurfaceNormal(), 2.0f);
            gbManager.spawnEntity(spiker);
        }
        // Debris grows by 15 particles per size step, for example 60 for size 4 and 15 for size 1.
        for (int i2 = 0; i2 < this.size * 15; i2++) {
            Particles.spawnPlainParticle(gbManager, 3, 2.0f, this.tempCenter, Vector2.X, getRadius(), 1.0f, 2.0f, 360.0f, 12, Vector2.Zero);
        }
    }

    @Override
    public Array<? extends BaseThingy> getSplits() {
        return this.spawnOnDeath;
    }

    private class InitialSpawnState extends TimedState<Matroshka> {
        Rail rail;

        public InitialSpawnState() {
            // Lasts 180 time units, the length of the spawn animation phase before SpawnState
            // takes over.
            super(180.0f);
        }

        @Override
        public void initState(GBManager gbManager, Matroshka thingy) {
            // The rail at index 3 of setupRails is used; its door stays open for this whole state
            // and is closed in endState.
            this.rail = (Rail) Rail.setupRails(gbManager, 10.0f).get(3);
            this.rail.openDoor(gbManager);
            Matroshka.this.setCenter(this.rail.spawnLocation);
            Matroshka.this.attachToSurface(gbManager, this.rail.railSurface);
            thingy.getAnimationSheet().setCurrentAnimation("spawn");
        }

        @Override
        public State<Matroshka> timerOver(GBManager gbManager, Matroshka thingy) {
            return new SpawnState();
        }

        @Override
        public void endState(GBManager gbManager, Matroshka thingy) {
            this.rail.closeDoor(gbManager);
            thingy.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    private class SpawnState extends State<Matroshka> {
        Timer timer = new Timer(90.0f, false);

        public SpawnState() {
        }

        @Override
        public void startState(GBManager gbManager, Matroshka thingy) {
            // Both door halves share one position but use different depths, and both are removed
            // when the stage changes.
            Visual frontDoor = new Visual("doodad_slime_door", "front");
            frontDoor.setZDepth(51);
            frontDoor.setCenter(-48.0f, 72.0f);
            frontDoor.removeOnStageChange = true;
            gbManager.spawnEntity(frontDoor);
            Visual backDoor = new Visual("doodad_slime_door", "back");
            backDoor.setZDepth(28);
            backDoor.setCenter(-48.0f, 72.0f);
            backDoor.removeOnStageChange = true;
            gbManager.spawnEntity(backDoor);
            SoundManager.play(SoundLibrary.MATROSHKA_SLIME_BLOP);
        }

        @Override
        public State<Matroshka> actState(GBManager gbManager, Matroshka thingy) {
            // The body already walks while emerging, using the negative size-4 speed, until the
            // 90-unit timer moves it to RegularState.
            Matroshka.this.moveAlongSurface(Matroshka.this.moveSpeed * gbManager.deltatime);
            if (this.timer.advanceAndCheckTimer(gbManager.deltatime)) {
                return new RegularState();
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Matroshka thingy) {
            // Only after emerging does it deal full contact damage (2 instead of 1), block bullets
            // and move to depth 8, so it is less dangerous while it is coming out of the door.
            Matroshka.this.setContactDamage(2.0f);
            Matroshka.this.setSolidForBullets(true);
            gbManager.changeEntityDepth(thingy, 8);
        }
    }

    private class RegularState extends State<Matroshka> {
        public RegularState() {
        }

        @Override
        public void startState(GBManager gbManager, Matroshka thingy) {
        }

        @Override
        public State<Matroshka> actState(GBManager gbManager, Matroshka thingy) {
            // On a surface it walks and fires. Off a surface, which happens only for launched
            // children, it keeps trying to attach to the borders and does not move along a
            // surface.
            if (Matroshka.this.isOnSurface()) {
                Matroshka.this.moveAlongSurface(Matroshka.this.moveSpeed * gbManager.deltatime);
                if (Matroshka.this.simpleBurst != null) {
                    // Vector2.X is only a base direction; the PlayerAimModule added in the
                    // constructor aims the bursts.
                    Matroshka.this.simpleBurst.shootBurstFollow(gbManager, thingy, thingy.getCenter(), Vector2.X);
                }
            } else {
                Matroshka.this.checkAttachingToBorders(gbManager, true);
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Matroshka thingy) {
        }
    }

    private class DieState extends TimedState<Matroshka> {
        public DieState() {
            // Twenty time units allow the death animation to play before the entity is reported
            // dead.
            super(20.0f);
        }

        @Override
        public void initState(GBManager gbManager, Matroshka thingy) {
            thingy.getAnimationSheet().setCurrentAnimation("death");
        }

        @Override
        public State<Matroshka> timerOver(GBManager gbManager, Matroshka thingy) {
            // Returning null keeps this state while the flag makes isAlive return false.
            Matroshka.this.shouldBeRemoved = true;
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Matroshka thingy) {
        }
    }
}
