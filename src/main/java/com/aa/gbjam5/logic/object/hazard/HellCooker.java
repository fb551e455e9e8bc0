/*
 * Drives the arena's grill hazard: one reused cooker entity owns 28 grills placed along four walls
 * and fires them in patterns. spawnHellGrills must run first. It fills shared static lists (all
 * grills in clockwise ring order, one list per wall, and a map from each wall's surface to its
 * list) and links every grill to its ring neighbours through leftBuddy and rightBuddy. setPattern
 * selects a pattern number. Simple patterns fire from a trigger timer in innerAct, while 5 and 7
 * run a state machine whose nested states fire walls by index: 0 top, 1 right, 2 bottom, 3 left.
 * Pattern 5 plays a sequence chosen by difficulty, and its final EndPattern notifies
 * patternFinished listeners.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.ShotState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.scenario.levels.LevelLibrary;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

/**
 * The cooker is not damageable, not a valid target and not solid for bullets. It only triggers
 * grills, and a single instance is shared through spawnHellCookerInstance.
 */
public class HellCooker extends BaseThingy {

    /**
     * Every grill in spawn order: top wall left to right, right wall top to bottom, bottom wall
     * right to left, left wall bottom to top. Consecutive entries are neighbours around the arena,
     * and the last entry sits next to the first.
     */
    private static final Array<HellGrill> grills = new Array<>();
    /**
     * Per-wall subsets in the same order. getGrillsOfWall maps index 0 to grillsUp (6 grills), 1
     * to grillsRight (8), 2 to grillsDown (6) and 3 to grillsLeft (8).
     */
    private static final Array<HellGrill> grillsLeft  = new Array<>();
    private static final Array<HellGrill> grillsRight = new Array<>();
    private static final Array<HellGrill> grillsUp    = new Array<>();
    private static final Array<HellGrill> grillsDown  = new Array<>();

    /**
     * Keyed by the surface closest to each wall's first grill, so activateGrillsAlongWall can find
     * a wall from a MapSurface. It is rebuilt on every spawnHellGrills.
     */
    private static final ObjectMap<MapSurface, Array<HellGrill>> grillsOnSurfaceMap = new ObjectMap<>();

    /**
     * Created on the first spawnHellCookerInstance call and reused after that; nothing here sets
     * it back to null.
     */
    private static HellCooker instance;

    /**
     * Runs the state-based patterns, but innerAct only acts on it for patterns 5 and 7 or while
     * fsmActive is set.
     */
    private final StateMachine<HellCooker> hellIsOtherFires = new StateMachine<>(this);

    /**
     * EndPattern sends the cooker through this when a pattern-5 sequence is left.
     */
    public Delegatable<HellCooker> patternFinished = new Delegatable<>(this);
    /**
     * Interval for the timer-driven patterns 1 to 4 and 9; setPattern replaces its duration.
     */
    private final Timer            triggerTimer = new Timer(120, true);
    private       GBManager        gbManager;
    private       int              pattern;    // pattern of cookers
    private       HellGrill        nextGrill;  // used for sequential firing
    /**
     * Set by setPattern so that patterns 6 and 8 light their walls on the next act only; the flag
     * is then cleared.
     */
    private       boolean          firstFrame;
    /**
     * Keeps the state machine acting for pattern numbers other than 5 and 7; stopFSMPattern clears
     * it.
     */
    private       boolean          fsmActive;

    /**
     * Spawns at the origin with a placeholder sprite and neither stops bullets nor counts as a
     * target.
     */
    public HellCooker() {
        super(0, 0);
        updateFanta("placeholder", 0, 0);
        setSolidForBullets(false);
        validTarget = false;
    }

    /**
     * Returns the shared instance with full health, creating it on first use. The instance is
     * handed to the manager only when its stored manager differs, so two calls with the same
     * manager do not spawn it twice. Because die clears the stored manager, the next call after a
     * death spawns it again.
     */
    public static HellCooker spawnHellCookerInstance(GBManager gbManager) {
        if (instance == null) instance = new HellCooker();

        instance.setHealth(instance.getMaxHealth());

        if (instance.gbManager != gbManager) {
            gbManager.spawnEntity(instance);
            instance.gbManager = gbManager;
        }

        return instance;
    }

    /**
     * Cools every grill, drops the running state and kills the cooker, but keeps the instance for
     * reuse. Does nothing if no cooker was ever created.
     */
    public static void despawnHellCooker(GBManager gbManager) {
        if (instance != null) {
            HellCooker.endAllPermanentFires();
            instance.stopFSMPattern();
            gbManager.killEntity(instance, true);
        }
    }

    /**
     * Kills each grill in the shared list with killEntity's second flag false, then empties that
     * list.
     */
    public static void clearHellGrills(GBManager gbManager) {
        for (HellGrill grill : grills) {
            gbManager.killEntity(grill, false);
        }
        grills.clear();
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        this.gbManager = gbManager;
        // A fresh spawn drops the sequential cursor, so pattern 4 or 9 starts again from a random
        // grill.
        this.nextGrill = null;
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Clearing the manager lets spawnHellCookerInstance detect that the instance must be
        // spawned again.
        this.gbManager = null;
        nextGrill = null;
    }

    /**
     * Scans every grill and only counts grills closer than 100 units, so it returns null when the
     * point is 100 or more from all of them. For example, the origin is about 48.7 from (48,8),
     * (48,-8), (-48,8) and (-48,-8). The strict comparison keeps the first of these in ring order,
     * (48,8).
     */
    public static HellGrill findClosestHellGrillToPoint(Vector2 pos) {
        Vector2 tmp = new Vector2();
        float distance = 100;
        HellGrill out = null;
        for (HellGrill grill : grills) {
            float d = grill.getCenterReuse(tmp).dst(pos);
            if (d < distance) {
                out = grill;
                distance = d;
            }
        }

        return out;
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);
        // Patterns 0, 5 and 7 do nothing in this switch, and 6 and 8 act once. Patterns 1 to 4 and
        // 9 fire whenever triggerTimer runs out, then reset it.
        switch (pattern) {
            case 0:

                break;
            case 1: // all grills randoms

                if (triggerTimer.advanceAndCheckTimer(deltatime)) {
                    triggerTimer.resetTimer();
                    // Any of the 28 grills; the same grill can be picked again.
                    HellGrill grill = gbManager.gRand().randomFromArray(grills);
                    grill.trigger();
                }
                break;
            case 2: // grills near player in pairs
                if (triggerTimer.advanceAndCheckTimer(deltatime)) {
                    triggerTimer.resetTimer();
                    Entity player = gbManager.findPlayer();
                    if (player != null) {
                        // The grill nearest the player is not fired itself; its two ring
                        // neighbours are, and at a corner they sit on different walls. A tick with
                        // no player, or no grill within 100 units, fires nothing.
                        HellGrill h = findClosestHellGrillToPoint(player.getCenter());
                        if (h != null) {
                            h.leftBuddy.trigger();
                            h.rightBuddy.trigger();
                        }

                    }
                }
                break;
            case 3: // walls
                if (triggerTimer.advanceAndCheckTimer(deltatime)) {
                    triggerTimer.resetTimer();
                    // Fires every grill of one wall at the same moment.
                    int wallIndex = gbManager.gRand().random(0, 3);
                    for (HellGrill grill : getGrillsOfWall(wallIndex)) {
                        grill.trigger();
                    }
                }
                break;
            case 4: // sequential
            case 9:
                if (triggerTimer.advanceAndCheckTimer(deltatime)) {
                    triggerTimer.resetTimer();

                    // Starts from a random grill, then walks the ring two grills per shot,
                    // skipping one grill in between. The cursor is kept across switches between 4
                    // and 9 and is cleared only on spawn or death.
                    if (nextGrill == null) {
                        nextGrill = gbManager.gRand().randomFromArray(grills);
                    }

                    nextGrill.trigger();
                    // leftBuddy is the next grill in ring order and rightBuddy the previous one.
                    // From the top wall's first grill (-40,64), pattern 9 goes to (-8,64) and
                    // pattern 4 goes to (-48,40) on the left wall.
                    if (pattern == 9) {
                        nextGrill = nextGrill.leftBuddy.leftBuddy;
                    } else {
                        nextGrill = nextGrill.rightBuddy.rightBuddy;
                    }
                }
                break;
            case 6:     // VALLEY OF FIRE
                // Only the first act after setPattern lights the walls; later frames do nothing.
                if (firstFrame) {
                    firstFrame = false;
                    startValleyOfFire(gbManager);
                }

                break;
            case 8:     // ALLEY OF FIRE
                if (firstFrame) {
                    firstFrame = false;
                    startAlleyOfFire(gbManager);
                }

                break;
        }

        // Acts after the switch every frame for 5 and 7. With fsmActive set it also acts alongside
        // whichever timer pattern is running.
        if (pattern == 5 || pattern == 7 || fsmActive) {
            hellIsOtherFires.act(gbManager);
        }

    }

    /**
     * Gets random grills from the array.
     *
     * @param num number of grills to get
     */
    public static Array<HellGrill> getRandomGrills(GBManager gbManager, int num, boolean removeFiringGrills) {
        // Draws from a copy so the shared list stays intact, and each picked grill is removed from
        // the copy, which keeps the results distinct.
        Array<HellGrill> gr = new Array<>(HellCooker.grills);
        Array<HellGrill> out = new Array<>();

        // A skipped firing grill still uses up one of the num draws and stays in the pool, so the
        // result can hold fewer than num grills. For example, num 3 with two draws landing on
        // firing grills returns one grill. The break caps the result at all 28 grills.
        for (int i = 0; i < num; i++) {

            HellGrill g = gbManager.gRand().randomFromArray(gr);
            // skip grills that are already firing if requested
            if (removeFiringGrills && g.isAttacking()) continue;

            gr.removeValue(g, true);
            out.add(g);
            if (gr.isEmpty()) break;
        }
        return out;
    }

    public static void spawnHellGrills(GBManager gbManager) {
        // The patterns read these lists. Each wall list must end up non-empty, because the surface
        // map below reads index 0 of each.
        grills.clear();
        grillsDown.clear();
        grillsRight.clear();
        grillsUp.clear();
        grillsLeft.clear();
        HellGrill grill;
        // top left to top right
        for (float f = -40; f < 48; f += 16) {
            // x = -40, -24, -8, 8, 24, 40: six grills 16 apart along y = 64.
            grill = new HellGrill();
            grill.setCenter(f, 64);
            gbManager.spawnEntity(grill);
            grills.add(grill);
            grillsUp.add(grill);
        }

        // right top to right bottom
        for (float f = 56; f > -64; f -= 16) {
            // y = 56 down to -56 in steps of 16: eight grills along x = 48.
            grill = new HellGrill();
            grill.setCenter(48, f);
            gbManager.spawnEntity(grill);
            grills.add(grill);
            grillsRight.add(grill);
        }

        // lower right to lower left
        for (float f = 40; f > -48; f -= 16) {
            // x = 40 down to -40: six grills along y = -64.
            grill = new HellGrill();
            grill.setCenter(f, -64);
            gbManager.spawnEntity(grill);
            grills.add(grill);
            grillsDown.add(grill);
        }

        // lefter bottom to lefter top
        for (float f = -56; f < 64; f += 16) {
            // y = -56 up to 56: eight grills along x = -48, ending next to the top wall's first
            // grill so the ring closes.
            grill = new HellGrill();
            grill.setCenter(-48, f);
            gbManager.spawnEntity(grill);
            grills.add(grill);
            grillsLeft.add(grill);
        }

        grillsOnSurfaceMap.clear();
        // Each wall's first grill stands in for the whole wall when its closest surface is looked
        // up.
        grillsOnSurfaceMap.put(grillsLeft.get(0).closestSurface(gbManager), grillsLeft);
        grillsOnSurfaceMap.put(grillsRight.get(0).closestSurface(gbManager), grillsRight);
        grillsOnSurfaceMap.put(grillsUp.get(0).closestSurface(gbManager), grillsUp);
        grillsOnSurfaceMap.put(grillsDown.get(0).closestSurface(gbManager), grillsDown);

        // setup grill buddies
        HellGrill lastGrill = grills.get(grills.size - 1);
        // Starting from the last grill, each pass sets the previous grill's leftBuddy to the
        // current grill and the current grill's rightBuddy back to the previous one. The first
        // pass closes the ring: (-48,56) gets leftBuddy (-40,64), and (-40,64) gets rightBuddy
        // (-48,56).
        for (HellGrill grll : grills) {
            lastGrill.leftBuddy = grll;
            grll.rightBuddy = lastGrill;
            lastGrill = grll;
        }


    }

    /**
     * Reduces the index modulo 4, so shortWall + 2 with shortWall 2 gives 4, which maps to 0, the
     * opposite short wall. Negative remainders fall to the default, the left wall. Returns the
     * shared list itself, which is why callers that remove entries copy it first.
     */
    public Array<HellGrill> getGrillsOfWall(int index) {
        switch (index % 4) {
            case 0:
                return grillsUp;
            case 1:
                return grillsRight;
            case 2:
                return grillsDown;
            default:
                return grillsLeft;
        }
    }

    /**
     * f becomes triggerTimer's duration and is also FollowFire's interval for pattern 7. Patterns
     * 5 and 7 use the gbManager field, so the cooker must be spawned before this call. For other
     * patterns a running state is left in place, but it only acts while fsmActive is set.
     */
    public void setPattern(int pattern, float f) {
        this.pattern = pattern;
        firstFrame = true;
        triggerTimer.setDuration(f);

        if (pattern == 7) {
            hellIsOtherFires.changeState(gbManager, new FollowFire(f));
        }

        // setup FSM
        if (pattern == 5) {
            // Shared direction for the sequence's Twisters. One runs with randomShift and another
            // with the opposite sign doubled, so they turn opposite ways and the doubled one
            // alternates between opposite walls.
            int randomShift = gbManager.gRand().randomSign();
            // Index 0 or 2, a six-grill wall. The valley sub-sequence aims at it and at shortWall
            // + 2, the opposite short wall, while startValleyOfFire keeps the inner long-wall
            // grills triggered.
            int shortWall = randomShortWallIndex(gbManager);

            SequenceState<HellCooker> sequence;
            // Normal sequence: the states run in order, IdleState entries space the attacks out,
            // and EndPattern comes last.
            if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Normal) {
                sequence = new SequenceState<>(
                        new SingleFire(1, 10, false),
                        new IdleState<>(60),
                        new SingleFire(6, 30, false),
                        new IdleState<>(90),
                        new BoneMarrow(30, 0),
                        new IdleState<>(90),
                        new Twister(4, 60, false, randomShift),
                        new IdleState<>(100),
                        new Twister(2, 0, false, randomShift * -2),
                        new IdleState<>(90),
                        new PingPong(30, false),
                        new IdleState<>(140),

                        new ValleyOfFire(
                                new IdleState<>(60),
                                new SingleFire(5, 25, false, shortWall),
                                new IdleState<>(60),
                                new GapOnWall(1, 131, true, shortWall + 2),
                                new GapOnWall(1, 131, false, shortWall),
                                new IdleState<>(60),
                                new LongShot(3, 30, false),
                                new IdleState<>(60),
                                new AlternateWall(3, 66, false, 0, shortWall),
                                new IdleState<>(70),
                                new SpawnHealthPickup(60),
                                new LongShot(5, 10, false),
                                new IdleState<>(100),
                                new Pincher(1, 40, false, shortWall + 2)
                        ),
                        new IdleState<>(60),

                        new Twister(3, 45, false, randomShift),
                        new IdleState<>(120),
                        new OppositeGaps(3, 80, true),
                        new EndPattern(135)
                );
            } else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Hard) {
                // Hard gives BoneMarrow and AlternateWall a second wall, adds Pinchers inside the
                // valley, and runs seven more attacks after it.
                sequence = new SequenceState<>(
                        new SingleFire(3, 10, false),
                        new IdleState<>(60),
                        new SingleFire(8, 25, true),
                        new IdleState<>(90),
                        new BoneMarrow(30, 2),
                        new IdleState<>(90),
                        new AlternateWall(2, 70, false, 2),
                        new IdleState<>(120),
                        new Twister(4, 40, false, randomShift),
                        new IdleState<>(120),
                        new Twister(2, 2, false, randomShift * -2),
                        new IdleState<>(90),
                        new PingPong(20, false),
                        new IdleState<>(120),

                        new ValleyOfFire(
                                new IdleState<>(60),
                                new SingleFire(5, 25, false, shortWall),
                                new IdleState<>(60),
                                new GapOnWall(2, 131, true, shortWall + 2),
                                new Pincher(1, 40, false, shortWall),
                                new IdleState<>(60),
                                new LongShot(5, 25, false),
                                new IdleState<>(60),
                                new AlternateWall(4, 80, false, 2, shortWall),
                                new Pincher(1, 40, false, shortWall + 2),
                                new IdleState<>(70),
                                new SpawnHealthPickup(60),
                                new LongShot(5, 10, false),
                                new Pincher(1, 40, false, shortWall),
                                new IdleState<>(100)
                        ),
                        new IdleState<>(50),
                        new BoneMarrow(30, 1),
                        new IdleState<>(130),
                        new DoubleDashGap(1, 20, true),
                        new IdleState<>(144),
                        new SingleFire(10, 12, false),
                        new IdleState<>(80),
                        new GapsOnAllTheWalls(3, 66, true),
                        new IdleState<>(70),
                        new AlternateWall(4, 60, false, 1),
                        new IdleState<>(60),
                        new Twister(3, 10, false, randomShift),
                        new IdleState<>(131),
                        new OppositeGaps(3, 70, true),
                        new EndPattern(140)
                );
            } else {
                // Any other difficulty: four Twisters before the valley, a Pincher after most of
                // the valley attacks, and seven attacks after it.
                sequence = new SequenceState<>(
                        new SingleFire(12, 10, false),
                        new IdleState<>(60),
                        new BoneMarrow(28, 1),
                        new IdleState<>(60),
                        new AlternateWall(2, 10, false, 1),
                        new IdleState<>(90),
                        new Twister(3, 2, true, randomShift),
                        new IdleState<>(90),
                        new Twister(4, 30, false, -randomShift),
                        new IdleState<>(90),
                        new Twister(4, 30, false, randomShift),
                        new IdleState<>(90),
                        new Twister(3, 2, true, -randomShift),
                        new IdleState<>(90),
                        new AlternateWall(4, 30, false, 2),
                        new IdleState<>(60),
                        new PingPong(5, false),
                        new IdleState<>(120),

                        new ValleyOfFire(
                                new IdleState<>(60),
                                new SingleFire(3, 25, false, shortWall),
                                new Pincher(1, 40, false, shortWall + 2),
                                new SingleFire(3, 25, false, shortWall + 2),
                                new Pincher(1, 40, false, shortWall),
                                new IdleState<>(90),
                                new GapOnWall(1, 60, true, shortWall + 2),
                                new GapOnWall(1, 90, false, shortWall),
                                new Pincher(1, 30, false, shortWall + 2),
                                new IdleState<>(60),
                                new LongShot(5, 25, false),
                                new Pincher(1, 35, false, shortWall),
                                new IdleState<>(60),
                                new AlternateWall(4, 50, false, 2, shortWall),
                                new Pincher(1, 45, false, shortWall + 2),
                                new IdleState<>(70),
                                new SpawnHealthPickup(60),
                                new LongShot(5, 5, false),
                                new Pincher(1, 40, false, shortWall),
                                new IdleState<>(100)
                        ),
                        new IdleState<>(50),
                        new DoubleDashGap(2, 160, true),
                        new IdleState<>(90),
                        new SingleFire(5, 2, false),
                        new IdleState<>(120),
                        new GapsOnAllTheWalls(4, 90, true),
                        new IdleState<>(60),
                        new AlternateWall(4, 30, false, 1),
                        new IdleState<>(60),
                        new SingleFire(12, 12, false),
                        new IdleState<>(90),
                        new Twister(8, 48, false, randomShift),
                        new IdleState<>(131),
                        new OppositeGaps(4, 60, true),
                        new EndPattern(145)
                );
            }

            // Replaces whatever state was running, including a pattern-7 FollowFire.
            hellIsOtherFires.changeState(gbManager, sequence);
        }


    }

    /**
     * Fires the wall whose surface is given, skipping numOnEachSide grills at each end. With 8
     * grills and 2, indices 2 to 5 fire. A surface not in the map does nothing, and a count of
     * half the wall or more fires none.
     */
    public void activateGrillsAlongWall(MapSurface surface, int numOnEachSide, boolean superBullet) {
        Array<HellGrill> arr = grillsOnSurfaceMap.get(surface);
        if (arr != null) {
            for (int i = numOnEachSide; i < arr.size - numOnEachSide; i++) {
                arr.get(i).trigger(superBullet);
            }
        }
    }

    /**
     * Fires half of one wall once, preferring a wall with no grill already attacking. If all four
     * walls are busy, the Twister's own random wall is kept. Needs the gbManager field, so the
     * cooker must be spawned.
     */
    public void coverHalfSide() {
        Twister twister = new Twister(1, 0, true, gbManager.gRand().randomSign());
        // Started first: startState rolls a random wall, which the free wall below replaces.
        twister.startState(gbManager, this);

        Array<Integer> freeWalls = new Array<>();

        // Wall i counts as free only when none of its grills reports isAttacking.
        for (int i = 0; i < 4; i++) {
            Array<HellGrill> grills = getGrillsOfWall(i);
            boolean attacking = false;
            for (HellGrill g : grills) {
                if (g.isAttacking()) {
                    attacking = true;
                    break;
                }
            }
            if (!attacking) freeWalls.add(i);
        }

        if (freeWalls.size > 0) {
            twister.currentWall = freeWalls.get(gbManager.gRand().random(0, freeWalls.size - 1));
        }
        twister.shootBullet(gbManager, this);
    }


    /**
     * Passes null to changeState and clears fsmActive; patterns driven by the timer keep running.
     */
    public void stopFSMPattern() {
        fsmActive = false;
        hellIsOtherFires.changeState(gbManager, null);
    }

    /**
     * Also used by the valley and alley starters; superFire is passed straight to each trigger.
     */
    public static void activateFireForAllGrillsInList(Array<HellGrill> grills, boolean superFire) {
        for (HellGrill hellGrill : grills) {
            hellGrill.trigger(superFire);
        }
    }

    /**
     * Calls coolDown on every grill, firing or not; used when the valley ends and on despawn.
     */
    public static void endAllPermanentFires() {
        for (HellGrill grill : grills) {
            grill.coolDown();
        }
    }


    /**
     * The cooker never takes damage, in line with it not being a valid target.
     */
    @Override
    public boolean isDamageAble() {
        return false;
    }

    /**
     * Triggers the inner grills of both long walls, index 3 (left) and index 1 (right). Each wall
     * drops its first and last grill, so 6 of 8 fire and the corners stay open. Copies are needed
     * because removeIndex would otherwise shrink the shared wall lists.
     */
    private void startValleyOfFire(GBManager gbManager) {

        Array<HellGrill> downC = new Array<>(getGrillsOfWall(3));
        downC.removeIndex(0);
        downC.removeIndex(downC.size - 1);
        activateFireForAllGrillsInList(downC, true);

        Array<HellGrill> upC = new Array<>(getGrillsOfWall(1));
        upC.removeIndex(0);
        upC.removeIndex(upC.size - 1);
        activateFireForAllGrillsInList(upC, true);
    }

    /**
     * Triggers all six grills on each short wall, top and bottom, corners included.
     */
    private void startAlleyOfFire(GBManager gbManager) {
        Array<HellGrill> upC = new Array<>(getGrillsOfWall(0));
        activateFireForAllGrillsInList(upC, true);
        Array<HellGrill> downC = new Array<>(getGrillsOfWall(2));
        activateFireForAllGrillsInList(downC, true);
    }

    /**
     * Any wall index 0 to 3; used by Pincher, PingPong and Twister.
     */
    private int randomWallIndex(GBManager gbManager) {
        return gbManager.gRand().random(0, 3);
    }

    /**
     * 0 or 2, the six-grill top or bottom wall.
     */
    private int randomShortWallIndex(GBManager gbManager) {
        return gbManager.gRand().randomBoolean() ? 0 : 2;
    }

    /**
     * 1 or 3, the eight-grill right or left wall.
     */
    private int randomLongWallIndex(GBManager gbManager) {
        return gbManager.gRand().randomBoolean() ? 1 : 3;
    }

    /**
     * Base for the grill firing patterns.
     */
    static abstract class HellPattern extends ShotState<HellCooker> {

        /**
         * All three arguments pass unchanged to ShotState; subclasses add shootBullet and
         * sometimes startState.
         */
        public HellPattern(int bulletCount, float duration, boolean shootSingleUntilEndOfState) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
        }

        /**
         * Leaves the grills as they are when the state ends; of the states here, only ValleyOfFire
         * cools grills.
         */
        @Override
        public void endState(GBManager gbManager, HellCooker owner) {

        }

        /**
         * Returns itself, the same value BoneMarrow and the TimedStates here return once they are
         * done.
         */
        @Override
        public State<HellCooker> finishedShooting(GBManager gbManager, HellCooker owner) {
            return this;
        }
    }

    /**
     * Each shot fires only the two end grills of one short wall and one long wall, four grills in
     * all.
     */
    class DoubleDashGap extends HellPattern {

        public DoubleDashGap(int bulletCount, float duration, boolean shootSingleUntilEndOfState) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
        }

        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            // pick one short and one long wall
            int wall1 = gbManager.gRand().randomBoolean() ? 0 : 2;
            int wall2 = gbManager.gRand().randomBoolean() ? 1 : 3;

            Array<HellGrill> arr = getGrillsOfWall(wall1);
            for (int i = 0; i < arr.size; i++) {
                // Keeps indices 0 and size - 1: 0 and 5 on a short wall, 0 and 7 on a long wall.
                if (i < 1 || i >= arr.size - 1) arr.get(i).triggerSuper();
            }
            arr = getGrillsOfWall(wall2);
            for (int i = 0; i < arr.size; i++) {
                if (i < 1 || i >= arr.size - 1) arr.get(i).triggerSuper();
            }

        }
    }

    /**
     * Each shot fires the two grills just past a wall's corners, on the neighbouring walls.
     */
    class Pincher extends HellPattern {
        private int chosenWall;

        public Pincher(int bulletCount, float duration, boolean shootSingleUntilEndOfState, int chosenWall) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
            this.chosenWall = chosenWall;
        }

        @Override
        public void startState(GBManager gbManager, HellCooker owner) {
            super.startState(gbManager, owner);
            // A negative wall is rolled once and written back, so a restarted Pincher keeps that
            // wall. Indices of 4 or more are reduced by getGrillsOfWall.
            if (chosenWall < 0) {
                chosenWall = randomWallIndex(gbManager);
            }
        }

        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            Array<HellGrill> grill = owner.getGrillsOfWall(chosenWall);
            // first().rightBuddy is the grill before the wall in ring order and peek().leftBuddy
            // the grill after it. For wall 0 these are (-48,56) and (48,56).
            grill.first().rightBuddy.triggerSuper();
            grill.peek().leftBuddy.triggerSuper();
        }
    }

    /**
     * Alternates super fire between the two long walls, each missing one end grill, and fires a
     * wall missing its middle grill on the last shot.
     */
    class OppositeGaps extends HellPattern {
        private final Array<HellGrill> wall1 = new Array<>();
        private final Array<HellGrill> wall2 = new Array<>();
        private final Array<HellGrill> wall3 = new Array<>();

        public OppositeGaps(int bulletCount, float duration, boolean shootSingleUntilEndOfState) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
        }

        @Override
        public void startState(GBManager gbManager, HellCooker owner) {
            super.startState(gbManager, owner);
            int wl = randomLongWallIndex(gbManager);

            wall1.clear();
            wall2.clear();
            wall3.clear();

            wall1.addAll(owner.getGrillsOfWall(wl));
            wall2.addAll(owner.getGrillsOfWall(wl + 2));
            // Places wall3 on the side the parity rule in shootBullet would pick for the last
            // shot: wl + 2 like wall2 when bulletCount is even, wl like wall1 when it is odd.
            int off = bulletCount % 2 == 0 ? 2 : 0;
            wall3.addAll(owner.getGrillsOfWall(wl + off));

            // leave a gap in each wall
            wall1.removeIndex(0);
            // Index 0 is the top grill of the right wall but the bottom grill of the left wall, so
            // the two gaps sit at opposite ends. wall3 loses index 4 of 8, which is (48,-8) or
            // (-48,8).
            wall2.removeIndex(0);
            wall3.removeIndex(wall3.size / 2);


        }

        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            Array<HellGrill> arr = wall1;

            // The shot whose counter equals bulletCount uses wall3; before that, even counters use
            // wall2 and odd ones wall1.
            if (getBulletCounter() == getBulletCount()) {
                arr = wall3;
            } else if (getBulletCounter() % 2 == 0) {
                arr = wall2;
            }
            for (HellGrill g : arr) {
                g.triggerSuper();
            }

        }
    }

    /**
     * Fires single grills alternately on two opposite walls, crossing the arena in a zig-zag.
     */
    class PingPong extends HellPattern {
        private int position;
        private Array<HellGrill> wall1;
        private Array<HellGrill> wall2;

        public PingPong(float duration, boolean shootSingleUntilEndOfState) {
            // 6 is only a starting value; startState replaces bulletCount with the chosen wall's
            // size.
            super(6, duration, shootSingleUntilEndOfState);
        }

        @Override
        public void startState(GBManager gbManager, HellCooker owner) {
            super.startState(gbManager, owner);
            int index1 = randomWallIndex(gbManager);
            // Adding 2 modulo 4 gives the opposite wall, which has the same grill count.
            int index2 = (index1 + 2) % 4;

            wall1 = owner.getGrillsOfWall(index1);
            wall2 = owner.getGrillsOfWall(index2);
            bulletCount = wall1.size;
            position = 0;
        }

        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            // Even positions index wall1 from its start and odd positions index wall2 from its
            // end. Opposite walls run in reverse ring order, so both move the same way. For the
            // top wall the shots go: top x=-40, bottom x=-24, top x=-8, bottom x=8, top x=24,
            // bottom x=40.
            if (position % 2 == 0) {
                wall1.get(position).triggerSuper();
            } else {
                wall2.get(wall2.size - position - 1).triggerSuper();
            }
            position++;
        }
    }

    /**
     * Each shot fires half of a wall, then moves dir walls onward.
     */
    class Twister extends HellPattern {
        int currentWall;
        int dir;

        /**
         * @param bulletCount                  number of bullets to be shot
         * @param duration                     duration time to next bullet
         * @param shootSingleUntilEndOfState   inherited
         * @param dir                          wall step per shot; 0 picks a random sign
         */
        public Twister(int bulletCount, float duration, boolean shootSingleUntilEndOfState, int dir) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
            this.dir = dir;
        }

        @Override
        public void startState(GBManager gbManager, HellCooker owner) {
            super.startState(gbManager, owner);
            // A new random wall on every start, while dir is kept. This is why coverHalfSide can
            // overwrite currentWall after calling startState.
            currentWall = owner.randomWallIndex(gbManager);
            if (dir == 0) {
                dir = gbManager.gRand().randomSign();
            }
        }

        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            Array<HellGrill> grill = owner.getGrillsOfWall(currentWall);
            for (int i = 0; i < grill.size; i++) {
                boolean leftShot = dir < 0;
                boolean lowerHalf = i < grill.size / 2;
                // Positive dir fires the lower-index half and negative dir the upper half. On an
                // 8-grill wall, dir 1 fires indices 0 to 3 and dir -1 fires indices 4 to 7.
                if (leftShot ^ lowerHalf) grill.get(i).triggerSuper();
            }
            // A single correction by 4 keeps the index in 0 to 3 for any dir from -4 to 4. With
            // dir ±2 the walls alternate, for example 1, 3, 1.
            currentWall += dir;
            if (currentWall < 0) {
                currentWall += 4;
            } else if (currentWall >= 4) {
                currentWall -= 4;
            }
        }
    }

    /**
     * Each shot fires every grill of one wall except one randomly chosen grill.
     */
    class GapOnWall extends HellPattern {
        private final int wallSide;

        /**
         * @param wallSide 0 1 2 3 - all sides
         */
        public GapOnWall(int bulletCount, float duration, boolean shootSingleUntilEndOfState, int wallSide) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
            this.wallSide = wallSide;
        }


        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            Array<HellGrill> w = owner.getGrillsOfWall(wallSide);
            // A new gap is drawn on every shot.
            HellGrill g = w.get(gbManager.gRand().random(0, w.size - 1));
            for (HellGrill grill : w) {
                if (grill != g) {
                    grill.triggerSuper();
                }
            }
        }


    }

    /**
     * Works like GapOnWall, but the wall comes from a bag, so every run of four draws covers each
     * wall once. The bag persists across shots and starts.
     */
    class GapsOnAllTheWalls extends HellPattern {
        private final Array<Integer> walls = new Array<>();

        public GapsOnAllTheWalls(int bulletCount, float duration, boolean shootSingleUntilEndOfState) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
        }

        /**
         * Draws a wall without replacement and refills the bag with all four when it is empty.
         * Uses the cooker's gbManager field, not the shootBullet parameter.
         */
        private int nextWall() {
            if (walls.isEmpty()) {
                walls.addAll(0, 2, 3, 1);
            }
            int num = gbManager.gRand().random(0, walls.size - 1);
            int nw = walls.removeIndex(num);
            return nw;
        }

        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            Array<HellGrill> w = owner.getGrillsOfWall(nextWall());
            HellGrill g = gbManager.gRand().randomFromArray(w);
            for (HellGrill grill : w) {
                if (grill != g) {
                    grill.triggerSuper();
                }

            }
        }

    }


    // ********** STATES

    static class SingleFire extends HellPattern {

        /**
         * -1 means any grill in the arena; any other value selects a wall through getGrillsOfWall.
         */
        int chosenWall;

        public SingleFire(int bulletCount, float duration, boolean shootSingleUntilEndOfState) {
            this(bulletCount, duration, shootSingleUntilEndOfState, -1);
        }

        public SingleFire(int bulletCount, float duration, boolean shootSingleUntilEndOfState, int chosenWall) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
            this.chosenWall = chosenWall;
        }

        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            Array<HellGrill> grills = HellCooker.grills;
            if (chosenWall != -1) {
                grills = owner.getGrillsOfWall(chosenWall);
            }
            // One random grill per shot; the same grill can repeat.
            gbManager.gRand().randomFromArray(grills).triggerSuper();
        }

    }

    /**
     * Spawns a health imp pickup from LevelLibrary when the state initialises, then waits
     * firstDelay through TimedState.
     */
    static class SpawnHealthPickup extends TimedState<HellCooker> {

        public SpawnHealthPickup(float firstDelay) {
            super(firstDelay);
        }

        @Override
        public void initState(GBManager gbManager, HellCooker owner) {
            // spawn health imp
            gbManager.spawnEntity(LevelLibrary.addSinglePickup(0, 30, HealthImp.ImpType.HP).createEnemy(gbManager));
        }

        @Override
        public void endState(GBManager gbManager, HellCooker owner) {

        }

        /**
         * Returns itself when the wait runs out, the same completion value the other states here
         * use.
         */
        @Override
        public State<HellCooker> timerOver(GBManager gbManager, HellCooker owner) {
            return this;
        }
    }

    /**
     * Fires each grill of one short wall once, in random order.
     */
    class LongShot extends HellPattern {

        private Array<HellGrill> grillArray;

        public LongShot(int bulletCount, float duration, boolean shootSingleUntilEndOfState) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
        }

        @Override
        public void startState(GBManager gbManager, HellCooker owner) {
            super.startState(gbManager, owner);
            int ran = gbManager.gRand().randomBoolean() ? 0 : 2;
            // A copy, because shootBullet removes grills from it and the shared wall list must
            // keep its size for the other patterns.
            grillArray = new Array<>(owner.getGrillsOfWall(ran));
        }

        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            // fire a random grill that has not fired yet
            if (grillArray.size > 0) {
                // Once all six grills have fired, further shots do nothing.
                int r = gbManager.gRand().random(0, grillArray.size - 1);
                HellGrill g = grillArray.removeIndex(r);
                g.triggerSuper();
            }
        }
    }

    /**
     * Wraps a nested sequence: the inner long-wall grills are triggered when it starts, and every
     * grill is cooled when it ends.
     */
    class ValleyOfFire extends SequenceState<HellCooker> {

        @SafeVarargs
        public ValleyOfFire(State<HellCooker>... states) {
            super(states);
        }

        @Override
        public void startState(GBManager gbManager, HellCooker owner) {
            super.startState(gbManager, owner);
            startValleyOfFire(gbManager);

        }

        @Override
        public void endState(GBManager gbManager, HellCooker owner) {
            super.endState(gbManager, owner);
            // Cools every grill, not only the valley ones, so nested attacks still firing also
            // stop.
            endAllPermanentFires();
        }
    }

    /**
     * Pattern 7: every interval it fires the grill nearest a point offset from the player.
     * actState always returns null, so the state never reports completion.
     */
    static class FollowFire extends State<HellCooker> {
        private final Timer timer;

        public FollowFire(float duration) {
            this.timer = new Timer(duration, true);
        }

        @Override
        public void startState(GBManager gbManager, HellCooker owner) {
            // Starts the timer at its end, so the first check in actState can fire without waiting
            // a full interval.
            timer.advanceToEnd();
        }

        @Override
        public State<HellCooker> actState(GBManager gbManager, HellCooker owner) {
            if (timer.advanceAndCheckTimer(gbManager.deltatime)) {
                timer.reduceTimerOnce();

                Player player = gbManager.findPlayer();
                // With no player, nothing fires this tick.
                if (player == null) return null;
                // Fallback grill; the loop below replaces it with the grill nearest the offset
                // point, since every distance is under 9999 in this arena.
                HellGrill closestToPlayer = grills.get(0);

                Vector2 playerPos = player.getCenter();

                // give offset if player walks on wall
                playerPos.mulAdd(player.getSurfaceNormal(), 100);

                float distance = 9999;
                for (HellGrill grill : grills) {
                    float d = grill.getCenter().dst(playerPos);
                    if (d < distance) {
                        distance = d;
                        closestToPlayer = grill;
                    }
                }
                closestToPlayer.triggerSuper();
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, HellCooker owner) {

        }
    }

    // ********** END STATES

    // ********** ULTIMATE PATTERN STATES

    class AlternateWall extends HellPattern {
        /**
         * True when wallOffset is non-zero, in which case shots alternate between two walls.
         */
        private final boolean     useTwoWalls;
        private final int         wallOffset;
        private final int         chosenWallIndex;
        private       int         counter;
        private       int         doubleCounter;
        private       Array<HellGrill> chosenWall;
        private       Array<HellGrill> secondWall;

        /**
         * Passes wall index -1, so the first wall is random.
         */
        public AlternateWall(int bulletCount, float duration, boolean shootSingleUntilEndOfState, int wallOffset) {
            this(bulletCount, duration, shootSingleUntilEndOfState, wallOffset, -1);
        }

        /**
         * @param bulletCount                  number of bullets to be shot
         * @param duration                     duration time to next bullet
         * @param shootSingleUntilEndOfState   inherited
         * @param wallOffset                   offset added to first wall index; If 0 only one wall considered
         * @param wallIndex                    if -1, random index; otherwise the index
         */
        public AlternateWall(int bulletCount, float duration, boolean shootSingleUntilEndOfState, int wallOffset, int wallIndex) {
            super(bulletCount, duration, shootSingleUntilEndOfState);
            this.useTwoWalls = wallOffset != 0;
            this.wallOffset = wallOffset;
            this.chosenWallIndex = wallIndex;
        }

        @Override
        public void startState(GBManager gbManager, HellCooker owner) {
            super.startState(gbManager, owner);
            int index = chosenWallIndex;

            if (chosenWallIndex == -1) {
                index = gbManager.gRand().random(0, 3);
            }
            chosenWall = owner.getGrillsOfWall(index);
            if (useTwoWalls) {
                // wallOffset 2 gives the opposite wall and 1 the next wall in index order.
                secondWall = owner.getGrillsOfWall((index + wallOffset) % 4);
            }
        }

        @Override
        public void shootBullet(GBManager gbManager, HellCooker owner) {
            Array<HellGrill> arr = chosenWall;
            // Fires every second grill, starting from even indices when counter is even and from
            // odd indices when it is odd.
            int offset = counter;
            if (useTwoWalls) {
                // secondWall fires on even doubleCounter, so it fires first.
                if (doubleCounter % 2 == 0) {
                    arr = secondWall;
                }
            }

            for (HellGrill g : arr) {
                if (offset % 2 == 0) g.triggerSuper();
                offset++;
            }

            if (useTwoWalls) {
                doubleCounter++;
                // With two walls, counter advances every second shot, so both walls get the same
                // parity before it flips: second even, first even, second odd, first odd. With one
                // wall, counter advances on every shot.
                if (doubleCounter % 2 == 0) counter++;
            } else {
                ++counter;
            }
        }
    }

    /**
     * Last state of a pattern-5 sequence; it waits for duration before it is left.
     */
    class EndPattern extends TimedState<HellCooker> {

        public EndPattern(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, HellCooker owner) {

        }

        @Override
        public void endState(GBManager gbManager, HellCooker owner) {
            // Sent from endState, so listeners hear when the state is left, not when it starts.
            patternFinished.send(owner);
        }

        @Override
        public State<HellCooker> timerOver(GBManager gbManager, HellCooker owner) {
            return this;
        }
    }

    /**
     * Fires one wall a grill at a time until it is used up, optionally with a second wall in step.
     */
    class BoneMarrow extends State<HellCooker> {

        private final Timer             timer;
        private final Array<HellGrill>  grills;
        private final Array<HellGrill>  grills2;
        private final int               secondWall;

        /**
         * Fires one row of bullets from a wall.
         * @param firingSpeed shoot timer duration
         * @param secondWall offset of a second wall fired alongside; 0 for a single wall
         */
        public BoneMarrow(float firingSpeed, int secondWall) {
            timer = new Timer(firingSpeed, false);
            grills = new Array<>();
            grills2 = new Array<>();
            this.secondWall = secondWall;
        }

        @Override
        public void startState(GBManager gbManager, HellCooker owner) {
            // Restarts the timer and refills the first list on each start.
            timer.resetTimer();
            grills.clear();

            // Index 0 to 3 drawn directly. The second wall is wall + secondWall modulo 4, so wall
            // 3 with offset 2 gives 1.
            int wall = gbManager.gRand().random(0, 3);
            grills.addAll(owner.getGrillsOfWall(wall));

            if (secondWall != 0) {
                wall = (wall + secondWall) % 4;
                grills2.addAll(owner.getGrillsOfWall(wall));
            }
        }

        @Override
        public State<HellCooker> actState(GBManager gbManager, HellCooker owner) {
            if (timer.advanceAndCheckTimer(gbManager.deltatime)) {
                timer.reduceTimerOnce();

                // Once both lists are empty, returns itself as the completion value; otherwise it
                // returns null below and keeps firing.
                if (grills.size <= 0 && grills2.size <=0) return this;
                HellGrill grill = null;
                // pop takes from the end, so the top wall fires from x=40 towards x=-40. With two
                // walls, one grill of each fires per tick, and the longer wall carries on alone
                // after the shorter one runs out.
                if (grills2.size > 0) {
                    grill = grills2.pop();
                    grill.triggerSuper();
                }
                if (grills.size > 0) {
                    grill = grills.pop();
                    grill.triggerSuper();
                }


            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, HellCooker owner) {

        }
    }

    // ********** END ULTIMATE PATTERN STATES
}
