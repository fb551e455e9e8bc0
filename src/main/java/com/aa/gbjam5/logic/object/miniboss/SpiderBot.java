/*
 * Drives one of a pair of wall-walking mini-boss bots that crawl along a map surface and switch
 * between a closed, reflecting shell and an open, damageable firing stance, taking turns at
 * attacking. innerAct eases the bot's walking speed and runs an intro. It then repeats a cycle:
 * startAttackPhase picks a state for the StateMachine, the machine acts only while the close timer
 * runs, and an idle gap follows before the next pick. The two bots share only the buddy link from
 * makeThemBuddies, which both need before they act, and metaAttackOffset, which the first-position
 * bot writes into both. Nested states set the outer bot's running, aimAtPlayer,
 * lastKnownPlayerPosition and turret animation, and innerAct turns the aim into turret placement
 * on each call. Death is delayed: isAlive stays true while a short smoking phase plays.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.ShotState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class SpiderBot extends SurfaceWalker {

    /**
     * Speeds are multiplied by deltatime when moving, but SPEED_ACCEL caps the change per act
     * call, so reaching RUN_SPEED_MAX from rest takes 1 / 0.02 = 50 calls.
     */
    private static final float WALK_SPEED_MAX = 0.2f;
    private static final float RUN_SPEED_MAX = 1f;
    private static final float SPEED_ACCEL = 0.02f;
    /**
     * Player distance above which startAttackPhase picks the ranged attack; at or below it, the
     * close-quarter attack is used.
     */
    private static final float ATTACK_SWITCH_THRESHOLD = 69;

    /**
     * Attacks that implement this can switch the turret animation while the shell is still
     * opening, before they start acting.
     */
    private interface SpiderBotAttack{
        void prepareTurret();
    }

    private float movementSpeed = 0;
    private boolean walkClockWise = true;
    /**
     * Counts attack phases; its value mod 5 selects the slot, and slot 4 is reserved for a duo
     * attack.
     */
    private int attackCounter = 0;

    private boolean shouldDespawn;
    private boolean deathSequenceInitiated;
    /**
     * 0 is the intro, 1 the fighting loop and 2 the delayed death; innerAct branches on it.
     */
    private int phase;

    private final Turret turret;
    private float relativeAimAngle;
    /**
     * Degrees either side of the surface normal that the aim may reach; aimSpeed is the most it
     * turns per act call.
     */
    private final float aimLimit = 90;
    private final float aimSpeed = 2;
    private boolean aimAtPlayer = true;
    /**
     * When set, aiming turns toward this fixed point instead of the live player; LaserShooting
     * sets it when tracking ends and clears it while tracking.
     */
    private Vector2 lastKnownPlayerPosition;
    /**
     * Scratch vectors returned by getAbsoluteAimDir and getMuzzlePosition; the next call
     * overwrites them, so a caller must use the result before calling again.
     */
    private final Vector2 tempAbsoluteAimDir = new Vector2(1, 0);
    private final Vector2 tempMuzzle = new Vector2(1, 0);

    private SpiderBot buddy;
    private boolean running = false;
    /**
     * While closed the bot takes no damage, ignores explosions, reflects most contacts and does
     * not draw its turret.
     */
    private boolean closed = true;
    /**
     * closeTimer is the length of the attack window; idleTimer then runs before the next attack
     * phase starts.
     */
    private final Timer closeTimer = new Timer(180, false);
    private final Timer idleTimer = new Timer(30, false);

    /**
     * 0 or 1, written into both bots by the first-position bot in slot 0; it shifts which bot of
     * the pair attacks on even and odd slots.
     */
    private int metaAttackOffset;
    private final Timer introTimer = new Timer(120, false);
    private final Timer deathDelayTimer = new Timer(60, false);
    /**
     * Paces the dark particles of the death phase, one particle per period.
     */
    private Timer tickTimer = new Timer(1, false);

    private final StateMachine<SpiderBot> fsm;
    private final State<SpiderBot> rangedAttack;
    private final State<SpiderBot> closeQuarterAttack;
    private final Array<State<SpiderBot>> duoAttacks;
    /**
     * Opening delay that runs before every single-bot attack; startAttackPhase rewrites its
     * nextState each time.
     */
    private final OpenAndWaitForASec delayState = new OpenAndWaitForASec();
    /**
     * Zero-based: 0 for the first position, 1 for the second.
     */
    private final int formationPosition;


    public SpiderBot() {
        this(1);
    }

    public SpiderBot(int formationPosition) {
        super(8, 4, true);
        // Any value other than 1 or 2 falls back to 1; sprite names keep the one-based number
        // while the field stores it zero-based.
        if (formationPosition != 1 && formationPosition != 2) {
            formationPosition = 1;
        }
        this.formationPosition = formationPosition - 1;
        this.updateFanta("spiderbot_"+formationPosition, 24, 5);
        this.setZDepth(29);
        this.canShowHealthbar = false;
        this.hurtSound = SoundLibrary.ENEMY_HIT;
        this.dieSound = SoundLibrary.SPIDERBOT_DEATH_EXPLOSION;

        this.setTeam(2);
        this.surfaceHoverDistance = 1;
        this.stunAble = false;
        // Health depends on difficulty; contact damage stays 0 until the intro ends.
        this.setMaxHealthFull(GBJamGame.byDifficulty(60, 80, 100));
        this.setContactDamage(0);

        this.turret = new Turret(formationPosition);

        fsm = new StateMachine<>(this);
        // The first position gets the spike burst and the mines, the second the tracking laser and
        // the laser bombs.
        if(formationPosition == 1){
            this.rangedAttack = new ShootAtPlayer(25);
            this.closeQuarterAttack = new MineLayer();
        }else{
            this.rangedAttack = new LaserShooting();
            this.closeQuarterAttack = new WallLaserAttack();
        }

        // Both bots get the same two duo attacks, and slot 4 picks one at random.
        this.duoAttacks = new Array<>();
        duoAttacks.add(new JumpToOtherSide());
        duoAttacks.add(new ChangeWalkDirection());
    }

    /**
     * Links the two bots to each other and starts both closed with fresh close timers. innerAct
     * and startAttackPhase both read buddy, so this must run before either bot acts.
     */
    public static void makeThemBuddies(SpiderBot bet1, SpiderBot bet2){
        bet2.buddy = bet1;
        bet1.buddy = bet2;
        bet2.closeTimer.resetTimer();
        bet1.closeTimer.resetTimer();
        bet2.closed = true;
        bet1.closed = true;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // The first-position bot takes rail index 0 and the second index 2; it opens that rail's
        // door, moves to its spawn point and attaches to the rail surface.
        Array<Rail> rails = Rail.setupRails(manager, 20);
        Rail rail;
        if(this.formationPosition == 0){
            rail = rails.get(0);
        }else{
            rail = rails.get(2);
        }
        rail.openAndCloseDoor(manager, 30);
        this.setCenter(rail.spawnLocation);
        this.attachToSurface(manager, rail.railSurface);
        this.updateAnimationBasedOnState();
        this.relativeAimAngle = 0;
    }

    /**
     * Maps the closed and running flags to one of four animations; each change to either flag is
     * followed by a call here so the sprite matches.
     */
    public void updateAnimationBasedOnState(){
        if(closed) {
            if(running){
                this.getAnimationSheet().setCurrentAnimation("default");
            }else {
                this.getAnimationSheet().setCurrentAnimation("walking");
            }
        } else {
            if(running){
                this.getAnimationSheet().setCurrentAnimation("open_running");
            }else{
                this.getAnimationSheet().setCurrentAnimation("open_walking");
            }
        }
    }

    @Override
    public void attachToSurface(GBManager manager, MapSurface surface, float dist) {
        super.attachToSurface(manager, surface, dist);
        // Clears any velocity on attaching, so a jump's launch speed does not carry on after the
        // bot lands.
        this.setSpeed(0, 0);

    }

    private void startAttackPhase(GBManager manager){
        SoundManager.play(SoundLibrary.SPIDERBOT_OPEN_UP);
        // Slots 0 to 3 are single-bot attacks and slot 4 is a duo attack; the counter advances
        // once at the end of every call.
        int selected = this.attackCounter % 5;
        // At slot 0 the first-position bot decides who leads. If its buddy is closer to the
        // player, the offset is 0 and (0 + 0) % 2 = 0, so this farther bot attacks. If this bot is
        // closer, the offset is 1 and position 1 attacks. With no player, the old offset stays.
        if(selected == 0 && formationPosition == 0){
            Player player = manager.findPlayer();
            if(player != null){
                int pos;
                if(this.buddy.distTo(player) < this.distTo(player)){
                    pos = this.formationPosition;
                }else{
                    pos = 1 - this.formationPosition;
                }
                this.metaAttackOffset = pos;
                this.buddy.metaAttackOffset = pos;
            }
        }
        if(selected == 4) {
            this.closed = true;
            this.updateAnimationBasedOnState();
            // Duo attacks run with the shell closed, so the bot stays invulnerable while it jumps
            // or turns around.
            this.fsm.changeState(manager, duoAttacks.get(manager.gRand().random(duoAttacks.size - 1)));
        }else{
            // With offset 0 the first bot attacks on slots 0 and 2 and the second on slots 1 and
            // 3. A buddy below 20 percent health makes this bot attack on every single-bot slot.
            if((selected + metaAttackOffset) % 2 == this.formationPosition || this.buddy.getHealth() < this.buddy.getMaxHealth() * 0.2f) {
                Player player = manager.findPlayer();
                float dist;
                if(player != null){
                    dist = this.distTo(player);
                }else{
                    // With no player the distance counts as 0, which selects the close-quarter
                    // attack.
                    dist = 0;
                }
                State<SpiderBot> atk;
                if(dist > ATTACK_SWITCH_THRESHOLD){
                    atk = rangedAttack;
                }else{
                    atk = closeQuarterAttack;
                }
                // The attack is queued behind the opening delay, which opens the shell and lets
                // the attack prepare the turret first.
                this.delayState.nextState = atk;
                this.fsm.changeState(manager, delayState);
            }else {
                this.closed = true;
                this.updateAnimationBasedOnState();
                // The bot that is not attacking closes and runs no state for this window.
                this.fsm.changeState(manager, null);
            }
        }
        attackCounter++;
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);
        // Once the buddy is dead, the survivor runs for the rest of the fight; setting running
        // here on every call overrides states that reset it in endState.
        if(!this.buddy.isAlive() && this.isOnSurface()){
            this.running = true;
            this.updateAnimationBasedOnState();
        }
        if(this.isOnSurface()){
            float targetSpeed;
            if(running) {
                targetSpeed = RUN_SPEED_MAX;
            }else{
                targetSpeed = WALK_SPEED_MAX;
            }
            if(!walkClockWise){
                targetSpeed = -targetSpeed;
            }
            // Speed eases toward the target by at most SPEED_ACCEL per call. Turning from walking
            // clockwise at 0.2 to running the other way at -1 takes 1.2 / 0.02 = 60 calls.
            float accel = MathUtils.clamp(targetSpeed - this.movementSpeed, -SPEED_ACCEL, SPEED_ACCEL);
            this.movementSpeed += accel;
            this.moveAlongSurface(movementSpeed * deltatime);
        }else{
            // While airborne after a jump, the bot looks for a surface to land on each call;
            // landing zeroes its speed, so it accelerates again from rest.
            MapSurface sur = this.outsideSurface(manager);
            if(sur != null){
                this.attachToSurface(manager, sur);
                this.movementSpeed = 0;
                this.updateAnimationBasedOnState();
                SoundManager.play(SoundLibrary.SPIDERBOT_LANDING);
            }
        }

        // Intro: the bot runs closed until introTimer expires, then turns on contact damage,
        // starts the first attack phase and slows to walking.
        if(this.phase == 0){
            this.running = true;
            this.updateAnimationBasedOnState();
            if(this.introTimer.advanceAndCheckTimer(manager.deltatime)){
                this.phase = 1;
                this.setContactDamage(1);
                this.startAttackPhase(manager);
                this.running = false;
                this.updateAnimationBasedOnState();
            }
        }else if(this.phase == 1){
            // After the attack window the current state is ended on each call of the idle gap.
            // Once idleTimer also runs out, both timers are reduced and the next attack phase
            // starts.
            if(this.closeTimer.advanceAndCheckTimer(deltatime)){
                this.fsm.endCurrentState(manager);
                if(this.idleTimer.advanceAndCheckTimer(deltatime)){
                    this.closeTimer.reduceTimerOnce();
                    this.idleTimer.reduceTimerOnce();
                    this.startAttackPhase(manager);
                }
            }
            // A closed shell points the turret straight along the surface normal.
            if(this.closed){
                this.relativeAimAngle = 0;
            }else {
                // Aim turns toward the fixed laser target if there is one, otherwise toward the
                // live player, otherwise toward the surface normal.
                if (aimAtPlayer) {
                    Player player = manager.findPlayer();
                    Vector2 t = new Vector2();
                    if (this.lastKnownPlayerPosition != null) {
                        t.set(this.lastKnownPlayerPosition);
                        t.sub(this.getCenter()).nor();
                    } else if (player != null) {
                        player.getCenterReuse(t);
                        t.sub(this.getCenter()).nor();
                    } else {
                        t.set(this.getSurfaceNormal());
                    }
                    // The signed angle from the current aim to the target is clamped to aimSpeed
                    // per call. A target 30 degrees off is reached after 15 calls, unless the
                    // 90-degree limit stops the turn first.
                    float alpha = this.getAbsoluteAimDir().angle(t);
                    alpha = MathUtils.clamp(alpha, -aimSpeed, aimSpeed);
                    this.relativeAimAngle += alpha;
                    relativeAimAngle = MathUtils.clamp(relativeAimAngle, -this.aimLimit, this.aimLimit);
                }
            }
            // The state machine acts only inside the attack window, so no state acts during the
            // idle gap.
            if (!this.closeTimer.checkTimer()) {
                this.fsm.act(manager);
            }
        }else if(this.phase == 2){
            // Dying: once deathDelayTimer expires, shouldDespawn makes isAlive false; until then a
            // dark particle spawns each tickTimer period.
            if(this.deathDelayTimer.advanceAndCheckTimer(manager.deltatime)){
                this.shouldDespawn = true;
            }
            if(this.tickTimer.advanceAndCheckTimer(manager.deltatime)){
                this.tickTimer.reduceTimerOnce();
                Particles.spawnDarkParticle(manager, getX(), getY());
            }
        }

        // Death is read from the base isAlive, because the override reports only shouldDespawn;
        // the flag makes this block run once.
        if(!this.deathSequenceInitiated && !super.isAlive()){
            this.deathSequenceInitiated = true;
            this.phase = 2;
            SoundManager.play(SoundLibrary.SPIDERBOT_DEATH);
            this.fsm.endCurrentState(manager);
        }

        // The turret is placed and acted here on every call. Its rotation is the aim angle minus
        // 90 degrees, and its center sits 2 units out along the aim.
        Vector2 aim = this.getAbsoluteAimDir();
        this.turret.setRotation(aim.angleDeg() - 90);
        this.turret.setCenter(this.getX() + aim.x * 2, this.getY() + aim.y * 2);
        this.turret.act(manager, manager.deltatime);
    }

    @Override
    public void innerRender(Batch batch) {
        // The turret is drawn first, and only while the shell is open, so the body covers its
        // base.
        if(!this.closed) {
            this.turret.innerRender(batch);
        }
        super.innerRender(batch);
    }

    @Override
    public boolean isAlive() {
        // Stays alive through the death phase so the smoking delay can play; innerAct checks base
        // health separately.
        return !this.shouldDespawn;
    }

    @Override
    public void die(GBManager manager) {
        // Sends the defeat event, spawns explosion particles, ends the running attack state and
        // spawns a large explosion visual with the bot's rotation.
        super.die(manager);
        manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        Particles.enemyExplode(manager, this);
        this.fsm.endCurrentState(manager);
        Entity bg = new Visual("bot_explosion", "only_large");
        bg.setCenter(this);
        bg.setRotation(this.getRotation());
        manager.spawnEntity(bg);
    }

    @Override
    public boolean isDamageAble() {
        // Damage lands only while the shell is open.
        return super.isDamageAble() && !this.closed;
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy other) {
        // When closed, other surface walkers that are on a surface collide normally. Anything else
        // is reflected, with two dust puffs at plus and minus 70 degrees placed just inside the
        // rim on the side facing the other object.
        if(this.closed){
            if(other instanceof  SurfaceWalker && ((SurfaceWalker) other).isOnSurface()){
                return CollisionType.NORMAL;
            }
            Vector2 dir = other.getCenter().sub(this.getCenter());
            Particles.spawnReflectionDust(manager, this.getCenter().add(dir.setLength(this.getRadius()-1)), dir.nor(), -70);
            Particles.spawnReflectionDust(manager, this.getCenter().add(dir.setLength(this.getRadius()-1)), dir.nor(), 70);
            return CollisionType.REFLECTED;
        }
        return super.handleReflection(manager, other);
    }

    @Override
    public boolean onThingyReflect(BaseThingy thingy) {
        // A reflected player is pushed out of the shell with a metal sound and gets false, without
        // going through the base handling.
        if(thingy instanceof Player) {
            thingy.pushOutOf(this);
            SoundManager.play(SoundLibrary.REFLECT_METAL);
            return false;
        }else {
            return super.onThingyReflect(thingy);
        }
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy bomb, Vector2 exploCenter, float radius) {
        // A closed shell blocks every explosion.
        if(this.closed){
            return false;
        }else{
            return super.explosionCanHitMeFrom(bomb, exploCenter, radius);
        }
    }

    // Surface normal rotated by the current aim angle; reuses a shared vector
    private Vector2 getAbsoluteAimDir() {
        return this.tempAbsoluteAimDir.set(this.getSurfaceNormal()).rotateDeg(this.relativeAimAngle);
    }

    private Vector2 getMuzzlePosition() {
        // Point 10 units from the center along the aim, written into tempMuzzle; the call also
        // overwrites tempAbsoluteAimDir.
        return this.getCenterReuse(this.tempMuzzle).mulAdd(this.getAbsoluteAimDir(), 10);
    }

    /**
     * Gun sprite owned by the bot, which moves and acts it in innerAct and draws it in
     * innerRender; it does not block bullets and is not a valid target.
     */
    private static class Turret extends BaseThingy{

        public Turret(int formationPosition) {
            super(0, 0);
            // Takes the one-based formation number for its sprite name.
            this.updateFanta("spiderbot_gun"+formationPosition, 24, 0);
            this.setSolidForBullets(false);
            this.setValidTarget(false);
        }

        @Override
        public void innerRender(Batch batch) {
            super.innerRender(batch);
        }
    }

    /**
     * Opens the shell for a timed delay of 40, then hands over to nextState; endState is empty, so
     * the shell stays open for the attack.
     */
    private static class OpenAndWaitForASec extends TimedState<SpiderBot>{

        private State<SpiderBot> nextState;

        public OpenAndWaitForASec() {
            super(40);
        }

        @Override
        public void initState(GBManager m, SpiderBot spiderBot) {
            spiderBot.closed = false;
            spiderBot.updateAnimationBasedOnState();
            // The dust is rotated 90 degrees from the surface normal so it lies along the surface.
            Particles.dashStartParticle(m, spiderBot.getCenter(), spiderBot.getSurfaceNormal().angleDeg() - 90, false);
            // Exactly the four single-bot attacks implement SpiderBotAttack, so each can set its
            // turret animation while the shell opens.
            if(nextState instanceof SpiderBotAttack){
                ((SpiderBotAttack) nextState).prepareTurret();
            }
        }

        @Override
        public void endState(GBManager m, SpiderBot spiderBot) {

        }

        @Override
        public State<SpiderBot> timerOver(GBManager m, SpiderBot spiderBot) {
            return nextState;
        }
    }

    /**
     * Spike attack for the first position: one burst of a fan whose bullet count and spread rise
     * with difficulty, fired from the center along the current aim.
     */
    private class ShootAtPlayer extends ShotState<SpiderBot>  implements SpiderBotAttack{

        private final SimpleBurst burst;

        public ShootAtPlayer(float delay) {
            super(50, delay);
            int bullets = GBJamGame.byDifficulty(2, 4, 8);
            float spread = GBJamGame.byDifficulty(15, 30, 60);
            SimpleShooting mod = new SimpleShooting(0, 2, Bullet.BulletType.ENEMY_SPIKE, bullets, spread);
            mod.setSoulbound(true);
            this.burst = new SimpleBurst(1, 0, mod);
        }

        @Override
        public void startState(GBManager m, SpiderBot spiderBot) {
            super.startState(m, spiderBot);
            // The burst is reset on every start so each attack window fires again from the
            // beginning.
            this.burst.reset(m);
        }

        @Override
        public void prepareTurret() {
            SpiderBot.this.turret.getAnimationSheet().setCurrentAnimation("shoot");
        }

        @Override
        public void shootBullet(GBManager m, SpiderBot spiderBot) {
            this.burst.shootBurstFollow(m, spiderBot, spiderBot.getCenter(), SpiderBot.this.getAbsoluteAimDir());
        }

        @Override
        public State<SpiderBot> finishedShooting(GBManager m, SpiderBot spiderBot) {
            return null;
        }

        @Override
        public void endState(GBManager m, SpiderBot spiderBot) {
            // The turret returns to its default animation when the state ends.
            SpiderBot.this.turret.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    /**
     * Ranged attack for the second position: a spawned laser cycles through tracking, charging at
     * a fixed target and firing, until the attack window ends.
     */
    private class LaserShooting extends State<SpiderBot> implements SpiderBotAttack{

        private boolean attacking;
        /**
         * aimTimer is the tracking time, chargeTimer the charge after the target is fixed, and
         * shotTimer the firing time; all three restart together after a shot.
         */
        private final Timer shotTimer = new Timer(10, false);
        private final Timer tickTimer = new Timer(1, false);
        private final Timer aimTimer = new Timer(GBJamGame.byDifficulty(30, 20, 10), false);
        private final Timer chargeTimer = new Timer(GBJamGame.byDifficulty(30, 15, 15), false);
        /**
         * Owned by this state: spawned in startState and killed in endState.
         */
        private final Laser laster;

        public LaserShooting() {
            this.laster = new Laser("strom_preview", SpiderBot.this);
            this.laster.setCharging(false);
        }

        @Override
        public void startState(GBManager m, SpiderBot spiderBot) {
            // The laser starts as a harmless preview, and the bot runs while it aims.
            m.spawnEntity(this.laster);
            SpiderBot.this.running = true;
            SpiderBot.this.updateAnimationBasedOnState();
            this.laster.updateFanta("strom_preview");
            this.laster.setLaserDamage(0);
            this.shotTimer.resetTimer();
            this.chargeTimer.resetTimer();
            this.aimTimer.resetTimer();
            this.attacking = false;
        }

        @Override
        public void prepareTurret() {
            SpiderBot.this.turret.getAnimationSheet().setCurrentAnimation("shoot");
        }

        @Override
        public State<SpiderBot> actState(GBManager m, SpiderBot spiderBot) {
            // After tracking ends, the target is fixed once (at the origin if there is no player)
            // with the charge sound, and charge particles spawn at the muzzle each tickTimer
            // period.
            if(this.aimTimer.advanceAndCheckTimer(m.deltatime)) {
                this.laster.updateFanta("strom_preview");
                this.laster.setCharging(false);
                if(SpiderBot.this.lastKnownPlayerPosition == null){
                    Player player = m.findPlayer();
                    if(player != null){
                        SpiderBot.this.lastKnownPlayerPosition = player.getCenter();
                    }else{
                        SpiderBot.this.lastKnownPlayerPosition = new Vector2();
                    }
                    SoundManager.play(SoundLibrary.SPIDERBOT_LASER_CHARGE);
                }
                if(this.tickTimer.advanceAndCheckTimer(m.deltatime)) {
                    this.tickTimer.reduceTimerOnce();
                    Particles.spawnChargeParticleV2(m, SpiderBot.this.getMuzzlePosition(), SpiderBot.this.getAbsoluteAimDir());
                }

                // When the charge ends the beam deals damage, and attacking makes the fire sound
                // play once per shot. After shotTimer all three timers restart, so the next call
                // goes back to tracking.
                if (this.chargeTimer.advanceAndCheckTimer(m.deltatime)) {
                    if(!this.attacking){
                        SoundManager.play(SoundLibrary.SPIDERBOT_LASER);
                        this.attacking = true;
                    }
                    this.laster.updateFanta("laser");
                    this.laster.setLaserDamage(1);
                    if (this.shotTimer.advanceAndCheckTimer(m.deltatime)) {
                        this.shotTimer.resetTimer();
                        this.chargeTimer.resetTimer();
                        this.aimTimer.resetTimer();
                    }
                }
            }else{
                // Tracking: the beam shows a charging preview with no damage, and the target is
                // cleared so the aim follows the live player.
                this.laster.setCharging(true);
                this.laster.setLaserDamage(0);
                SpiderBot.this.lastKnownPlayerPosition = null;
                this.attacking = false;
            }
            // The beam follows the bot and the aim on every call, including while the aim is still
            // turning toward the fixed point.
            this.laster.setCenter(spiderBot.getX(), spiderBot.getY());
            this.laster.setFireDirection(m, SpiderBot.this.getAbsoluteAimDir());

            return null;
        }

        @Override
        public void endState(GBManager m, SpiderBot spiderBot) {
            // Removes the laser and restores walking, tracking and the default turret animation
            // before the next attack.
            m.killEntity(this.laster, false);
            SpiderBot.this.aimAtPlayer = true;
            SpiderBot.this.running = false;
            SpiderBot.this.updateAnimationBasedOnState();
            SpiderBot.this.lastKnownPlayerPosition = null;
            SpiderBot.this.turret.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    /**
     * Close attack for the second position: a burst of laser bombs, shaped by the two burst
     * modules, fired while the aim stays fixed.
     */
    private class WallLaserAttack extends State<SpiderBot> implements SpiderBotAttack{

        private final SimpleBurst burst;

        public WallLaserAttack() {
            SimpleShooting mod = new SimpleShooting(0, 4, Bullet.BulletType.ENEMY_LASER_BOMB){
                @Override
                public void modifyProjectile(GBManager m, BaseThingy projectile) {
                    super.modifyProjectile(m, projectile);
                    // Each bomb gets gravity along the bot's surface normal with a negative
                    // factor, using the normal at the moment it is fired.
                    projectile.setGravity(SpiderBot.this.getSurfaceNormal(), -0.1f);
                }
            };
            mod.setSoulbound(true);
            int bullets;
            float bulletInterval;
            // Insane fires 12 bombs at an interval of 12, Hard 7 at 15, and every other difficulty
            // 5 at 20.
            if(GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane){
                bullets = 12;
                bulletInterval = 12;
            }else if(GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Hard){
                bullets = 7;
                bulletInterval = 15;
            }else{
                bullets = 5;
                bulletInterval = 20;
            }
            this.burst = new SimpleBurst(bullets, bulletInterval, mod);
            this.burst.addBurstModule(new StormtrooperModule(-30, 30));
            this.burst.addBurstModule(new SinusModule(10, 0.02f));
        }

        @Override
        public void startState(GBManager m, SpiderBot spiderBot) {
            this.burst.reset(m);
            // With aimAtPlayer false the relative angle stays fixed, so the absolute direction
            // still turns with the surface as the bot walks.
            SpiderBot.this.aimAtPlayer = false;
        }

        @Override
        public void prepareTurret() {
            SpiderBot.this.turret.getAnimationSheet().setCurrentAnimation("mine_shoot");
        }

        @Override
        public State<SpiderBot> actState(GBManager m, SpiderBot spiderBot) {
            // Fires only until the burst is used up, from 6 units ahead along the aim.
            if(this.burst.isStillShooting()) {
                Vector2 aim = SpiderBot.this.getAbsoluteAimDir();
                this.burst.shootBurstFollow(m, spiderBot, spiderBot.getCenter().mulAdd(aim, 6), aim);
            }
            return null;
        }


        @Override
        public void endState(GBManager m, SpiderBot spiderBot) {
            SpiderBot.this.turret.getAnimationSheet().setCurrentAnimation("mine");

            SpiderBot.this.aimAtPlayer = true;
        }
    }

    /**
     * Close attack for the first position: the bot runs with a fixed aim and drops fans of mines,
     * with the count set by difficulty.
     */
    private class MineLayer extends State<SpiderBot> implements SpiderBotAttack{

        private final SimpleBurst burst;

        public MineLayer() {
            int bullets = GBJamGame.byDifficulty(2, 4, 6);
            float spread = 90;
            SimpleShooting mod = new SimpleShooting(spread, 2, Bullet.BulletType.ENEMY_MINE, bullets, 80){
                @Override
                public void modifyProjectile(GBManager m, BaseThingy projectile) {
                    super.modifyProjectile(m, projectile);
                    projectile.setGravity(SpiderBot.this.getSurfaceNormal(), -0.125f);
                }
            };
            mod.setSoulbound(true);
            // actState fires without checking isStillShooting, so the end of the attack window is
            // what stops this 100-count burst.
            this.burst = new SimpleBurst(100, 20, mod);
        }

        @Override
        public void startState(GBManager m, SpiderBot spiderBot) {
            this.burst.reset(m);
            SpiderBot.this.running = true;
            SpiderBot.this.aimAtPlayer = false;
            SpiderBot.this.updateAnimationBasedOnState();
        }

        @Override
        public void prepareTurret() {
            SpiderBot.this.turret.getAnimationSheet().setCurrentAnimation("mine_shoot");
        }

        @Override
        public State<SpiderBot> actState(GBManager m, SpiderBot spiderBot) {
            Vector2 aim = SpiderBot.this.getAbsoluteAimDir();
            // Mines leave from 10 units ahead along the aim, matching the muzzle distance.
            this.burst.shootBurstFollow(m, spiderBot, spiderBot.getCenter().mulAdd(aim, 10), aim);
            return null;
        }

        @Override
        public void endState(GBManager m, SpiderBot spiderBot) {
            SpiderBot.this.turret.getAnimationSheet().setCurrentAnimation("mine");
            SpiderBot.this.running = false;
            SpiderBot.this.aimAtPlayer = true;
            SpiderBot.this.updateAnimationBasedOnState();
        }
    }

    /**
     * Duo attack: reverses the walking direction and runs until the window ends; the easing in
     * innerAct makes the turn gradual.
     */
    private class ChangeWalkDirection extends State<SpiderBot>{

        @Override
        public void startState(GBManager m, SpiderBot spiderBot) {
            SpiderBot.this.walkClockWise = !SpiderBot.this.walkClockWise;
            SpiderBot.this.running = true;
            SpiderBot.this.updateAnimationBasedOnState();
        }

        @Override
        public State<SpiderBot> actState(GBManager m, SpiderBot spiderBot) {
            return null;
        }

        @Override
        public void endState(GBManager m, SpiderBot spiderBot) {
            SpiderBot.this.running = false;
            SpiderBot.this.updateAnimationBasedOnState();
        }
    }

    /**
     * Duo attack: the bot crouches, then after jumpDelay leaps off along its surface normal;
     * innerAct lands it on whatever surface outsideSurface reports.
     */
    private class JumpToOtherSide extends State<SpiderBot>{

        private final Timer jumpDelay = new Timer(30, false);
        private final float jumpForce = 3;
        private boolean jumped;

        public JumpToOtherSide() {

        }

        @Override
        public void startState(GBManager m, SpiderBot spiderBot) {
            this.jumpDelay.resetTimer();
            this.jumped = false;
            SpiderBot.this.getAnimationSheet().setCurrentAnimation("prepare_jump");
            SoundManager.play(SoundLibrary.SPIDERBOT_PRE_JUMP);
        }

        @Override
        public State<SpiderBot> actState(GBManager m, SpiderBot spiderBot) {
            // The jumped flag limits the bot to one leap per state; the position is moved
            // jumpForce along the normal before detaching, so the jump starts clear of the
            // surface.
            if(!this.jumped && this.jumpDelay.advanceAndCheckTimer(m.deltatime)){
                this.jumped = true;
                Vector2 dir = SpiderBot.this.getSurfaceNormal();
                SpiderBot.this.setSpeed(dir, this.jumpForce);
                SpiderBot.this.addPosition(dir, this.jumpForce);
                SpiderBot.this.detachFromSurface(m);
                SpiderBot.this.getAnimationSheet().setCurrentAnimation("jump");
                SoundManager.play(SoundLibrary.SPIDERBOT_JUMP);
            }
            return null;
        }

        @Override
        public void endState(GBManager m, SpiderBot spiderBot) {
            // Only running is reset here; innerAct sets the animation again on landing.
            SpiderBot.this.running = false;
        }
    }
}
