/*
 * Runs a sewer boss eye that sits on the arena surface, attacks through spawned spikes, hides and
 * relocates when hurt, and plays a timed death. Two state machines run side by side: fsm cycles
 * attack states chosen by a pattern juggler, and moveFsm handles hiding, reappearing and shooting
 * eye bullets. innerAct steps both machines each frame and watches accumulated damage and health
 * to switch states. Health reaching zero does not remove the entity at once, because isAlive only
 * turns false once DeathState finishes. A global stats listener records whether the player dashed,
 * which decides an achievement on death.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.dal.data.stats.IStats;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.PingPongModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.maths.SecondOrderDynamics;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class SewerMonster extends BaseThingy implements IStats {

    /**
     * fsm drives attacks and the death sequence, while moveFsm drives ChangePosition, StayHidden
     * and OutAndAbout, so the boss can relocate without interrupting its attack cycle.
     */
    private final StateMachine<SewerMonster> fsm, moveFsm;
    /**
     * Created in onSpawn because the juggler needs the manager's random source; every attack state
     * returns it when its timer runs out, so it is null before spawning.
     */
    private State<SewerMonster> JUGGLE;

    private SimpleBurst eyeBulletsBurst;
    private Timer shootBulletsDelay;
    /**
     * The charge particles start this many units before each burst fires, and OutAndAbout uses it
     * to place the fire-rate timer.
     */
    private float shootIndicatorTimeDelay = 16f;

    private boolean shouldDespawn;
    private boolean deathSequenceInitiated;

    private final ChangePosition changePosition;

    /**
     * Damage dealt since the last hide; once it passes damageThreshold, innerAct starts
     * ChangePosition, and StayHidden resets it to zero.
     */
    private float damageAkku;
    private final float damageThreshold = 20;

    /**
     * Distance passed to SurfaceWalker.alignToSurface each time the eye is placed on a surface.
     */
    private float surfaceAlignDist = -18;
    /**
     * Starts true and is cleared for good by any dash stat event; DeathState reads it to decide
     * the dashless achievement.
     */
    private boolean noDashes = true;

    public SewerMonster() {
        super(8, 0);
        updateFanta("sewer_eye",20,2);
        setZDepth(-99);
        canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        // Health, burst delay, burst rate, bullet count and speed all scale with difficulty
        // through byDifficulty.
        setMaxHealthFull(GBJamGame.byDifficulty(120,160,180));
        setTeam(2);
        fsm = new StateMachine<>(this);
        moveFsm = new StateMachine<>(this);
        changePosition = new ChangePosition(60);
        shootBulletsDelay = new Timer(GBJamGame.byDifficulty(40,35,30),false);
        float bulletBurstRate = GBJamGame.byDifficulty(180,120,60);
        int bulletAmount = GBJamGame.byDifficulty(3,6,10);
        float bulletSpeed = GBJamGame.byDifficulty(70,80,90);

        SimpleShooting simpleShooting = new SimpleShooting(3f, 1f, Bullet.BulletType.ENEMY_SPIKE,bulletAmount,bulletSpeed);
        eyeBulletsBurst = new SimpleBurst(1,bulletBurstRate,simpleShooting);

        // The magazine count of 9999 lets the burst keep firing for the whole fight.
        eyeBulletsBurst.setMagazines(9999,bulletBurstRate);
        eyeBulletsBurst.addBurstModule(new PlayerAimModule());
        eyeBulletsBurst.addBurstModule(new PingPongModule(-10,-10,10,5));

        // Registered here and removed in both die and cleanup, so trackEvent only hears stats
        // while the boss exists.
        StatsManager.global().addStatsListener(this);
    }

    @Override
    public void onSpawn(final GBManager gbManager) {
        super.onSpawn(gbManager);
        // Places the eye on the nearest surface at a fixed angle of 37 for its first appearance;
        // later placements in StayHidden use a random angle.
        SurfaceWalker.alignToSurface(this,closestSurface(gbManager),surfaceAlignDist,37);
        PatternJuggler<SewerMonster> pattern = new PatternJuggler<>(gbManager.gRand().random);
        pattern.addPattern(new SingleAttack(180),1,10,3);
        pattern.addPattern(new RandomAttack(180),1,10,3);
        pattern.addPattern(new TrippleStab(),1,10,50,1);
        pattern.addPattern(new DualAttack(),1,10,30);
        pattern.addPattern(new SwipeAttack(120),1,10,3);

        // Every attack hands control back to this state, which picks the next pattern; its first
        // argument gets smaller on harder difficulties.
        JUGGLE = new JuggleState<>(GBJamGame.byDifficulty(10,5,2),pattern);

        // The idle state waits 50 before entering the juggle loop for the first time.
        fsm.changeState(gbManager,new IdleState<>(50,JUGGLE));
        // Fires shootIndicatorTimeDelay before the fire-rate timer finishes, so the eye-charge
        // particles last exactly until the shot leaves.
        eyeBulletsBurst.getFirerate().setEventBeforeFinishing(shootIndicatorTimeDelay, new TimerCallback() {
            @Override
            public void execute(float direction) {
                Particles.spawnEyeCharge(gbManager,getCenter(),GBJamGame.byDifficulty(8,12,16),1, (int) shootIndicatorTimeDelay);
            }
        });
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        fsm.act(gbManager);
        moveFsm.act(gbManager);

        // super.isAlive reflects health, while this class's isAlive reflects despawning; the flag
        // makes the death switch happen only once, and ending moveFsm's state first stops hiding
        // or shooting during death.
        if(!deathSequenceInitiated && !super.isAlive()){
            deathSequenceInitiated = true;
            moveFsm.endCurrentState(gbManager);
            fsm.changeState(gbManager,new DeathState());
        }

        // Once dying, no relocation starts; checking the current state stops ChangePosition from
        // restarting every frame while damageAkku is still above 20.
        if(!deathSequenceInitiated && damageAkku > damageThreshold && moveFsm.getCurrent() != changePosition)
            moveFsm.changeState(gbManager,changePosition);
    }

    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager gbManager) {
        // Ends the current fsm state, which is normally DeathState, and announces the defeat so
        // other listeners can react.
        super.die(gbManager);
        fsm.endCurrentState(gbManager);
        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT,this);
        StatsManager.global().removeStatsListener(this);
    }

    @Override
    public void damage(GBManager gbManager, BaseThingy dealer, float amount) {
        super.damage(gbManager, dealer, amount);
        // Only hits from team 1 are scaled by the profile multiplier before counting toward
        // relocation; for example, 10 damage with a multiplier of 1.5 adds 15 to damageAkku.
        float damage = dealer.getTeam() == 1 ? amount * GBJamGame.gameSave.gameProfile.damageMultiplier : amount;
        damageAkku += damage;
    }

    @Override
    public void debug() {

    }

    @Override
    public void trackEvent(Stat stat, WeaponType weaponType, double value, String meta) {
        // Any of the three dash stats counts, and noDashes is never set back to true.
        if (stat == Stat.LEFT_DASH || stat == Stat.RIGHT_DASH || stat == Stat.UP_DASH) {
            noDashes = false;
        }
    }

    @Override
    public void cleanup(GBManager gbManager) {
        // Removes the listener here too, so it is dropped even if the boss is cleaned up without
        // dying.
        super.cleanup(gbManager);
        StatsManager.global().removeStatsListener(this);
    }

    //===================
    //====STATES=========
    //===================
    class StayHidden extends TimedState<SewerMonster>{
        private final OutAndAbout outAndAbout = new OutAndAbout();

        public StayHidden(float duration) {
            super(duration);
        }

        /**
         * Runs as moveFsm's state after ChangePosition; while hidden the eye ignores bullets and
         * clears the damage counter so the next relocation needs fresh damage.
         */
        @Override
        public void initState(GBManager gbManager, SewerMonster self) {
            setSolidForBullets(false);
            damageAkku = 0;
            // Jumps to a random point 20 units from the origin, then snaps to the nearest surface
            // there at a random angle.
            self.setCenter(gbManager.gRand().randomVector().scl(20));
            SurfaceWalker.alignToSurface(self,closestSurface(gbManager),surfaceAlignDist,MathUtils.random(360f));
        }

        @Override
        public State<SewerMonster> timerOver(GBManager gbManager, SewerMonster self) {
            return outAndAbout;
        }

        @Override
        public void endState(GBManager gbManager, SewerMonster self) {
            // Becomes a target again and drops the hide animation before OutAndAbout starts
            // shooting.
            setSolidForBullets(true);
            self.getAnimationSheet().setCurrentAnimation("default",true);
        }
    }

    class OutAndAbout extends State<SewerMonster>{
        @Override
        public void startState(GBManager gbManager, SewerMonster self) {
            // Reset before shooting begins, so every reappearance starts a fresh burst cycle.
            eyeBulletsBurst.reset(gbManager);
            // The fire-rate timer is set just beyond the 16-unit indicator window, so the first
            // burst comes soon but the charge event from onSpawn still falls before it.
            eyeBulletsBurst.getFirerate().setTimerLessThanDuration(shootIndicatorTimeDelay + 1);
            shootBulletsDelay.resetTimer();
        }

        @Override
        public State<SewerMonster> actState(GBManager gbManager, SewerMonster self) {
            // Shooting starts only after the difficulty-based delay of 40, 35 or 30; after that,
            // the burst's own fire rate paces the shots.
            if (shootBulletsDelay.advanceAndCheckTimer(gbManager.deltatime)) {
                // Bullets aim along the negated center, which points from the eye toward the
                // origin, and PlayerAimModule and PingPongModule adjust that aim.
                eyeBulletsBurst.shootBurstFollow(gbManager,self,self.getCenter(),self.getCenter().scl(-1));
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, SewerMonster self) {

        }
    }

    class ChangePosition extends TimedState<SewerMonster>{
        private final StayHidden stayHidden;

        public ChangePosition(float hiddenDuration) {
            // The hide animation gets a fixed 15 before the eye moves, whatever hidden duration is
            // passed in.
            super(15);
            stayHidden = new StayHidden(hiddenDuration);
        }

        @Override
        public void initState(GBManager gbManager, SewerMonster self) {
            getAnimationSheet().setCurrentAnimation("hide");
        }

        @Override
        public State<SewerMonster> timerOver(GBManager gbManager, SewerMonster self) {
            return stayHidden;
        }

        @Override
        public void endState(GBManager gbManager, SewerMonster self) {

        }
    }

    class SingleAttack extends TimedState<SewerMonster>{
        public SingleAttack(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, SewerMonster self) {
            Entity spike = new SewerSpike();
            Entity player = gbManager.findPlayer();
            // Without a player the spike is spawned at whatever center it was created with.
            if(player != null) {
                spike.setCenter(player.getCenter());
            }
            gbManager.spawnEntity(spike);
        }

        @Override
        public State<SewerMonster> timerOver(GBManager gbManager, SewerMonster self) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, SewerMonster self) {

        }
    }

    class DualAttack extends TimedState<SewerMonster>{
        public DualAttack() {
            super(150);
        }

        @Override
        public void initState(GBManager gbManager, SewerMonster self) {
            // dir is shared by both spikes; spike2 negates it in place, so the two spikes sit on
            // opposite sides of the origin, each with a different attack pattern.
            Vector2 dir = gbManager.gRand().randomVector().scl(20);
            SewerSpike spike = new SewerSpike();
            spike.setAttackPattern(1);
            spike.setCenter(dir);
            gbManager.spawnEntity(spike);

            SewerSpike spike2 = new SewerSpike();
            spike2.setAttackPattern(2);
            spike2.setCenter(dir.scl(-1));
            gbManager.spawnEntity(spike2);

        }

        @Override
        public State<SewerMonster> timerOver(GBManager gbManager, SewerMonster self) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, SewerMonster self) {

        }
    }

    class RandomAttack extends TimedState<SewerMonster>{
        public RandomAttack(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, SewerMonster self) {
            Entity spike = new SewerSpike();
            spike.setCenter(gbManager.gRand().randomVector().scl(20));
            gbManager.spawnEntity(spike);
        }

        @Override
        public State<SewerMonster> timerOver(GBManager gbManager, SewerMonster self) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, SewerMonster self) {

        }
    }

    class TrippleStab extends TimedState<SewerMonster>{
        public TrippleStab() {
            super(240);
        }

        @Override
        public void initState(GBManager gbManager, SewerMonster self) {
            Vector2 dir = gbManager.gRand().randomVector().scl(20);
            Entity spike = new SewerSpike();
            spike.setCenter(dir);
            gbManager.spawnEntity(spike);

            Entity spike2 = new SewerSpike();
            // rotateDeg turns dir in place, so the second spike sits 30 degrees round from the
            // first and the third 60 degrees round.
            spike2.setCenter(dir.rotateDeg(30));
            gbManager.spawnEntity(spike2);

            Entity spike3 = new SewerSpike();
            spike3.setCenter(dir.rotateDeg(30));
            gbManager.spawnEntity(spike3);
        }

        @Override
        public State<SewerMonster> timerOver(GBManager gbManager, SewerMonster self) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, SewerMonster self) {

        }
    }

    class SwipeAttack extends TimedState<SewerMonster>{
        public SwipeAttack(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, SewerMonster self) {
            // Like RandomAttack, but the spike uses attack pattern 1.
            SewerSpike spike = new SewerSpike();
            spike.setAttackPattern(1);
            spike.setCenter(gbManager.gRand().randomVector().scl(20));
            gbManager.spawnEntity(spike);
        }

        @Override
        public State<SewerMonster> timerOver(GBManager gbManager, SewerMonster self) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, SewerMonster self) {

        }
    }

    private class DeathState extends TimedState<SewerMonster>{
        /**
         * Spring that pulls the shake offset back to zero after each explosion kick.
         */
        private SecondOrderDynamics shakeDynamics = new SecondOrderDynamics(0.3f,0.3f,.6f,Vector2.Zero);
        /**
         * Triggers a small explosion every 15 during the 180-long death.
         */
        private Timer explosionTimer = new Timer(15,false);
        public DeathState() {
            super(180);
        }

        @Override
        public void initState(GBManager gbManager, SewerMonster self) {
            self.getAnimationSheet().setCurrentAnimation("wide");
            // Deactivates the boss while the death plays out.
            setActive(false);
            // The achievement is unlocked only if no dash stat arrived during the fight.
            if(noDashes) GBJamGame.unlockAchievement(Achievement.SEWER_MONSTER_DASHLESS,true);
        }

        @Override
        public State<SewerMonster> actState(GBManager gbManager, SewerMonster self) {
            if(explosionTimer.advanceAndCheckTimer(gbManager.deltatime)){
                explosionTimer.reduceTimerOnce();
                Particles.enemyExplode(gbManager,self);
                SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
                // Each explosion kicks the sprite 4 to 6 units in a random diagonal direction, and
                // the spring starts from that offset.
                self.shakeOffsetX = MathUtils.random(4,6) * MathUtils.randomSign();
                self.shakeOffsetY = MathUtils.random(4,6) * MathUtils.randomSign();
                shakeDynamics.setPosition(self.shakeOffsetX, self.shakeOffsetY);
                gbManager.getScreenShake().shakeScreen(4);
            }
            // Every frame the spring eases the offset back toward zero, so each explosion gives a
            // short jolt that fades.
            Vector2 vector2 = shakeDynamics.Update(gbManager.deltatime,Vector2.Zero);
            self.shakeOffsetX = vector2.x;
            self.shakeOffsetY = vector2.y;
            return super.actState(gbManager, self);
        }

        @Override
        public State<SewerMonster> timerOver(GBManager gbManager, SewerMonster self) {
            gbManager.getScreenShake().shakeScreen(4);
            gbManager.getScreenShake().cameraImpulse(-10);
            // Setting this makes isAlive return false, which lets the entity be removed.
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager gbManager, SewerMonster self) {
            SoundManager.play(SoundLibrary.BOSS_EXPLODE);
            Particles.enemyExplode(gbManager,self);
            Visual part = new Visual("sewer_eye","wide");
            // dir becomes a unit vector from the origin to the eye, scaled to length 2.
            Vector2 dir = self.getCenter();
            dir.nor().scl(2);
            part.setCenter(self);
            part.setSpeed(dir);
            // The sideways push is dir turned 90 degrees; for a center of (0,20), dir is (0,2) and
            // the starting speed is (0,2) plus (-2,0), giving (-2,2), so the eye debris spins off
            // at an angle while gravity pulls it back toward the origin.
            part.addSpeed(-dir.y,dir.x);
            part.setGravity(dir,-0.1f);
            part.setZDepth(-99);
            part.setRotationSpeed(3);
            part.keepNonLoopingAnimationAlive = true;
            part.setTimeToLive(300);
            gbManager.spawnEntity(part);
        }
    }

}
