/*
 * BlounBot5 is a shield-carrying boss that drops in from above, lands on the nearest surface and
 * then loops through a fixed sequence: wait, show the boomerang, throw it, pause, run along the
 * surface until the boomerang returns, catch it, then walk toward the player. The shield covers
 * only the side the bot faces; there it reflects bullets and a dashing player and blocks
 * explosions. The states share the enclosing fields: ThrowBoomerang sets doomProjectile, which
 * RunAround reads. ShowBoomerang and CaughtBoomerang each spawn doomVisual and remove it again
 * when they end.
 */
package com.aa.gbjam5.logic.object.blounbot;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.math.Boundary;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;

public class BlounBot5 extends BlounBot<BlounBot5> {
    private float runSpeed = 1.5f;
    private float shieldDist = 22;

    /**
     * Shield edges as short vertical segments 22 units left and right of the center, spanning y
     * from -8 to 8. Their endpoints are listed in opposite order, so the two segments run in
     * opposite directions.
     */
    private Boundary leftSide;
    private Boundary rightSide;

    private Bullet doomProjectile;
    private Visual doomVisual;
    public BlounBot5(){
        super(WeaponType.BOOMERANG);
        leftSide = new Boundary(-shieldDist,-8,-shieldDist,8);
        rightSide = new Boundary(shieldDist,8,shieldDist,-8);
        updateFanta("shieldbot",50,12);
        setZDepth(25);
        bodyPartArray.insert(0,new BodyPart("shield",12,6,0.1f));
        bodyPartArray.insert(0,new BodyPart("shield",-12,6,0.1f));
    }

    private Vector2 getShieldDir(){
        // The bot's up vector is turned a quarter turn whose sense follows the sign of the look
        // direction. libGDX turns counterclockwise for a non-negative argument and clockwise
        // otherwise.
        return(upVector().rotate90((int)getLookDirection()));
    }

    @Override
    protected void onBlounbotSpawn(GBManager man) {
        super.onBlounbotSpawn(man);
        // Frame counts picked by difficulty level from three values.
        final float waitDuration = GBJamGame.byDifficulty(60,30,10);
        final float caughtDuration = GBJamGame.byDifficulty(60,30,20);
        final float shieldedWalkDuration = GBJamGame.byDifficulty(60,40,30);

        IDLE = new SequenceState<>(new IdleState<>(waitDuration,IDLE),
                new ShowBoomerang(60),
                new ThrowBoomerang(30),
                new IdleState<BlounBot5>(11, IDLE),
                new RunAround(),
                new CaughtBoomerang(caughtDuration),
                new ShieldedWalk(shieldedWalkDuration));

        // A two-frame pause runs before the drop, so the attack sequence built above starts only
        // after landing.
        fsm.changeState(man,new IdleState<>(2,new IntroState()));
        setCenter(0,100);

        //Prepare boomerang visual
        doomVisual = new Visual("doomerang","fixed");
        doomVisual.setZDepth(24);

        setActive(false);

        man.sendEvent(Event.ENEMY_TALK,createDialogueData(5));
    }

    @Override
    protected void onBlounbotDeath(GBManager man) {
        super.onBlounbotDeath(man);

        man.killEntity(doomVisual,true);
    }

    @Override
    public CollisionType handleReflection(GBManager man, BaseThingy thingy) {
        // A dying bot no longer interacts with anything through this check.
        if(deathSequenceInitiated){
            return CollisionType.IGNORED;
        }
        float leftDist = leftSide.getSignedDistance(this,thingy.getCenter());
        float rightDist = rightSide.getSignedDistance(this,thingy.getCenter());

        // Only the facing side's shield counts: the left segment when flipped, the right one
        // otherwise. The object must come closer to that segment than its own radius, e.g. radius
        // 4 and distance 3 passes, distance 5 is ignored.
        if (!(isFlipX() && leftDist < thingy.getRadius() || !isFlipX() && rightDist < thingy.getRadius())){
            return CollisionType.IGNORED;
        }

        Vector2 hitRelative = thingy.getCenter().sub(getCenter());
        Vector2 backtrack = thingy.getMovementLastFrame();

        Vector2 shieldDir = getShieldDir();

        // An object that is level with or behind the shield direction relative to the center hits
        // the body normally.
        if (hitRelative.dot(shieldDir) <= 0){
            return CollisionType.NORMAL;
        }

        // Only an object moving against the shield direction, that is toward its face, gets
        // reflected. One moving outward or sideways is ignored.
        if (backtrack.dot(shieldDir) >= 0){
            return CollisionType.IGNORED;
        }

        //Special case for Player. It can be reflected only while dashing.
        if (thingy instanceof Player && !((Player)thingy).isDashing()){
            return CollisionType.NORMAL;
        }

        // The object is bounced off using the shield direction as the surface normal.
        thingy.reflectMe(man,shieldDir);
        return CollisionType.REFLECTED;
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy exploder, Vector2 explosionCenter, float radius) {
        // This check can only turn a hit from the superclass into a miss, never the reverse.
        boolean canHit = super.explosionCanHitMeFrom(exploder,explosionCenter,radius);

        if(canHit){
            float leftDist = leftSide.getSignedDistance(this,explosionCenter);
            float rightDist = rightSide.getSignedDistance(this,explosionCenter);
            if((isFlipX() && leftDist < radius || !isFlipX() && rightDist < radius)){

                // cpy() keeps sub() from overwriting the caller's explosionCenter.
                Vector2 hitRelative = explosionCenter.cpy().sub(getCenter());
                // An explosion centered in front of the facing shield and within its radius of the
                // segment is blocked.
                if(hitRelative.dot(getShieldDir()) > 0){
                    canHit = false;
                }
            }
        }

        return canHit;
    }

    @Override
    public boolean onThingyReflect(BaseThingy thingy) {
        SoundManager.play(SoundLibrary.REFLECT_METAL);
        return true;
    }

    class IntroState extends State<BlounBot5>{

        @Override
        public void startState(GBManager man, BlounBot5 bot) {
            // The bot starts 100 units above the origin, falling at 2 per frame and accelerating
            // by 0.1 under its own gravity.
            bot.setCenter(0,100);
            bot.setSpeed(0,-2);
            bot.setGy(-0.1f);
            bot.setRotation(0);

            MapSurface surf = bot.closestSurface(man);

            float touchDist = 0;

            // Particles mark the spot on the closest surface where the bot will land, pointing
            // straight down.
            Particles.spawnWallPreviewParticles(man,surf.positionOnSurface(bot.getCenter(),touchDist),new Vector2(0,-1));

            SoundManager.play(SoundLibrary.BREAK_WALL);
            man.getScreenShake().shakeScreen(4);
        }

        @Override
        public State<BlounBot5> actState(GBManager man, BlounBot5 bot) {
            // The bot only looks for a surface to attach to once it has fallen below y = 0.
            if(bot.y < 0){
                MapSurface surf = bot.outsideSurface(man);
                if(surf != null){
                    attachToSurface(man,surf);
                    return new LandingState();
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager man, BlounBot5 bot) {
            // Gravity is cleared so the bot stays on the surface it attached to.
            bot.setGy(0);
        }
    }

    class LandingState extends TimedState<BlounBot5>{
        public LandingState() {
            super(30);
        }

        @Override
        public void initState(GBManager man, BlounBot5 bot) {
            bot.getAnimationSheet().setCurrentAnimation("landing",true);
            BaseThingy dust = new Visual("shieldbot_dust");
            dust.setCenter(bot.getCenter());
            dust.setRotation(bot.getRotation());
            man.spawnEntity(dust);

            SoundManager.play(SoundLibrary.BLOUNBOT_LAND);
        }

        @Override
        public State<BlounBot5> timerOver(GBManager man, BlounBot5 bot) {
            return IDLE;
        }

        @Override
        public void endState(GBManager man,BlounBot5 bot) {
            // Contact damage is set only when the 30-frame landing ends, just before the attack
            // loop begins.
            setContactDamage(1);
            bot.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    class RunAround extends State<BlounBot5>{

        @Override
        public void startState(GBManager man, BlounBot5 bot) {
            // The run direction is chosen at random each time.
            setFlipX(man.gRand().randomBoolean());
            bot.getAnimationSheet().setCurrentAnimation("walking");
        }

        @Override
        public State<BlounBot5> actState(GBManager man, BlounBot5 bot) {
            // The bot moves along the surface at 1.5 units per unit of delta time, with its sign
            // set by the look direction.
            bot.moveAlongSurface(getLookDirection() * runSpeed*man.deltatime);

            // The bot waits here until the thrown boomerang comes within 24 units. The boomerang
            // is then removed and replaced by the catch state's visual. This needs doomProjectile
            // from ThrowBoomerang.
            if(doomProjectile.distTo(bot) < 24){
                man.killEntity(doomProjectile,false);
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager man, BlounBot5 bot) {
            bot.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    class ShieldedWalk extends BlounWalk{
        public ShieldedWalk(float duration) {
            super(duration);
        }

        @Override
        public void startState(GBManager man, BlounBot5 bot) {
            super.startState(man, bot);

            Entity player = man.findPlayer();
            if(player != null){
                Vector2 relPlayer = player.getCenter().sub(bot.getCenter());
                // The sign of the player's offset along the surface picks the walk direction (+1,
                // -1, or 0 when level). Without a player, the superclass's dir is kept.
                dir = (int) Math.signum(relPlayer.dot(bot.getSurfacePerpendicular()));

                setFlipX(dir > 0);
            }
        }

        @Override
        public void endState(GBManager man, BlounBot5 bot) {
            super.endState(man, bot);
            bot.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    class ShowBoomerang extends TimedState<BlounBot5>{
        public ShowBoomerang(float duration){
            super(duration);
        }

        @Override
        public void initState(GBManager man, BlounBot5 bot) {
            Vector2 normal = bot.getSurfaceNormal();
            Vector2 perp = bot.getSurfacePerpendicular();
            float dir = getLookDirection();

            // The held boomerang is drawn 16 units out from the surface and 12 units behind the
            // bot along the surface, opposite the look direction.
            doomVisual.setCenter(bot.getCenter().mulAdd(normal,16).mulAdd(perp,-12*dir));
            // Subtracting 90 degrees turns it to lie along the surface.
            doomVisual.setRotation(normal.angleDeg()-90);

            // The visual is mirrored opposite to the bot.
            doomVisual.setFlipX(!isFlipX());

            doomVisual.getAnimationSheet().setCurrentAnimation("fixed",true);

            man.spawnEntity(doomVisual);
            bot.getAnimationSheet().setCurrentAnimation("aiming",true);

            SoundManager.play(SoundLibrary.BLOUNBOT_READY_BOOMERANG);
        }

        @Override
        public State<BlounBot5> timerOver(GBManager man, BlounBot5 bot) {
            return IDLE;
        }

        @Override
        public void endState(GBManager man, BlounBot5 bot) {
            // The visual disappears as the real projectile takes its place in the next state.
            man.killEntity(doomVisual,false);
        }
    }

    class ThrowBoomerang extends TimedState<BlounBot5>{
        float throwSpeed = 3;
        float inaccuracy = 20;

        public ThrowBoomerang(float duration){
            super(duration);
        }

        @Override
        public void initState(GBManager man, BlounBot5 bot) {
            Vector2 surfPerp = bot.getSurfacePerpendicular();

            bot.getAnimationSheet().setCurrentAnimation("throwing",true);

            SoundManager.play(SoundLibrary.BLOUNBOT_THROW_BOOMERANG);

            float dir = getLookDirection();
            // The throw deviates from the surface direction by a random angle of up to 20 degrees
            // either way.
            surfPerp.rotateDeg(man.gRand().random(-inaccuracy,inaccuracy));

            doomProjectile = Bullet.createBullet(Bullet.BulletType.ENEMY_DOOMERANG,bot);
            doomProjectile.setSoulbound(bot);
            // The projectile spawns 13 units out from the surface and flies at speed 3 in the look
            // direction.
            doomProjectile.setCenter(bot.getCenter().mulAdd(bot.getSurfaceNormal(),13));
            doomProjectile.setSpeed(surfPerp.x*dir*throwSpeed,surfPerp.y*dir*throwSpeed);
            // The look direction is passed on to the projectile's boomerang side.
            doomProjectile.setBoomerangSide(dir);
            man.spawnEntity(doomProjectile);

            // Dying while the boomerang is out uses an animation without it.
            deathAnimation = "dying_without_boomerang";
        }

        @Override
        public State<BlounBot5> timerOver(GBManager man, BlounBot5 bot) {
            return IDLE;
        }

        @Override
        public void endState(GBManager man, BlounBot5 bot) {

        }
    }

    class CaughtBoomerang extends TimedState<BlounBot5>{
        public CaughtBoomerang(float duration){
            super(duration);
        }

        @Override
        public void initState(GBManager man, BlounBot5 bot) {
            // The same visual object is spawned again, at the pose ShowBoomerang used.
            man.spawnEntity(doomVisual);

            Vector2 normal = bot.getSurfaceNormal();
            Vector2 perp = bot.getSurfacePerpendicular();
            float dir = getLookDirection();

            doomVisual.setCenter(bot.getCenter().mulAdd(normal,16).mulAdd(perp,-12*dir));
            doomVisual.setRotation(normal.angleDeg()-90);
            doomVisual.setFlipX(!isFlipX());
            doomVisual.getAnimationSheet().setCurrentAnimation("fixed");

            // With the boomerang back in hand, the normal death animation is restored.
            deathAnimation = "dying";

            bot.getAnimationSheet().setCurrentAnimation("catching",true);

            SoundManager.play(SoundLibrary.BLOUNBOT_CATCH_BOOMERANG);
        }

        @Override
        public State<BlounBot5> timerOver(GBManager man, BlounBot5 bot) {
            return IDLE;
        }

        @Override
        public void endState(GBManager man, BlounBot5 bot) {
            // The held boomerang is removed before the shielded walk.
            man.killEntity(doomVisual,true);
        }
    }
}
