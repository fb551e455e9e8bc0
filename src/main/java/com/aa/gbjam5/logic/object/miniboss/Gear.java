/*
 * A rolling miniboss that travels along the arena border and carries eight turret parts on its
 * rim, which hold all of its health. Each frame, act runs the entry roll or the state machine,
 * then rolls the gear and turns it to match the distance rolled, and places the parts around it.
 * The machine juggles volley, serial-fire and mine-laying patterns, and each of them returns to
 * JUGGLE when its timer ends. When one part is left it switches to LAST_EFFORT. When none is left
 * it chases the player until a fuse drives its health below zero.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.DamageContainer;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Gear extends SurfaceWalker {


	/**
	 * A rim turret that is its own entity with its own health, but reports its damage as damage to
	 * the enclosing gear and shares that gear's liveness.
	 */
	public class GearPart extends BaseThingy {

		private Bullet.BulletType bulletType;
		private final float bulletSpeed = 1;
		/**
		 * Cooldown between shots; shooot only fires once this timer has run out and then resets
		 * it.
		 */
		private final Timer firerateLimiter;
		private boolean miner;
		/**
		 * Set once by die, so repeated die calls from innerAct do nothing; the gear and its
		 * patterns read it to skip destroyed parts.
		 */
		boolean died;

		public GearPart(int partHealth) {
			super(8, 4);
			firerateLimiter = new Timer(3, true);
			updateFanta("gear", 3 * 8, 9);
			getAnimationSheet().setCurrentAnimation("turret");
			canShowHealthbar = false;
			// Takes the gear's team at construction, which works because the Gear constructor
			// calls setTeam(2) before creating its parts.
			setTeam(Gear.this.getTeam());
			setMaxHealthFull(partHealth);
			dieSound = SoundLibrary.ENEMY_EXPLODE;
			hurtSound = SoundLibrary.ENEMY_HIT;
		}

		private void makeMiner() {
			getAnimationSheet().setCurrentAnimation("mine");
			miner = true;
		}

		/**
		 * A destroyed part still counts as alive while the gear lives, so the part's own health is
		 * checked through super.isAlive in innerAct instead.
		 */
		@Override
		public boolean isAlive() {
			return Gear.this.isAlive();
		}

		/**
		 * A blast only reaches a part that is more than 2 units closer to the blast origin than
		 * the gear centre is. For a blast 20 from the centre with parts 7 out, the near part at 13
		 * is hit because 13 < 18, and the far part at 27 is not.
		 */
		@Override
		public boolean explosionCanHitMeFrom(BaseThingy bomb, Vector2 losOrigin, float explosionRadius) {
			return (super.explosionCanHitMeFrom(bomb, losOrigin, explosionRadius))
					&& (losOrigin.dst(getCenter()) < losOrigin.dst(Gear.this.getCenter()) - 2);
		}

		@Override
		public void doWhenActuallyHurt(GBManager manager, BaseThingy damager, float amount) {
			super.doWhenActuallyHurt(manager, damager, amount);
			partHasBeenDamaged(this);
		}

		/**
		 * The event names the gear as the thing damaged, while finalHealth is this part's own
		 * health.
		 */
		@Override
		protected void sendDamageEventForEnemy(GBManager manager, float initialHealth) {
			DamageContainer container = new DamageContainer();
			container.thingBeingDamaged = Gear.this;
			container.initialHealth = initialHealth;
			container.finalHealth = getHealth();
			manager.sendEvent(Event.HEALTH_LOSS_ENEMY, container);
		}

		@Override
		protected void innerAct(GBManager manager, float delta) {
			super.innerAct(manager, delta);
			firerateLimiter.advanceTimer(delta);
			// Once the part's health is used up, this runs every frame; the died flag makes every
			// call after the first one return early.
			if (!super.isAlive()) {
				die(manager);
				getAnimationSheet().setCurrentAnimation("kaputt");
			}
		}

		/**
		 * Returns null while on cooldown. bulletKind 1, 2 and 3 select mine, small and spike; any
		 * other value reuses the last type chosen. Bullets fly outward from the gear because the
		 * part's rotation is its rim angle minus 90.
		 */
		public Bullet shooot(GBManager manager, int bulletKind) {
			if (firerateLimiter.checkTimer()) {
				firerateLimiter.resetTimer();
				getAnimationSheet().rewindCurrentAnimation();
				switch (bulletKind) {
				case 1:
					bulletType = Bullet.BulletType.ENEMY_MINE;
					break;
				case 2:
					bulletType = Bullet.BulletType.ENEMY_SMALL;
					break;
				case 3:
					bulletType = Bullet.BulletType.ENEMY_SPIKE;
					break;
				}

				Vector2 center = getCenterReuse(tempCenter);
				SoundManager.play(SoundLibrary.ENEMY_SHOOT);
				Bullet bullet = Bullet.createBullet(bulletType, this);
				// Uses the gear's shared tempDirection, so the vector is only valid until the next
				// write to it.
				bullet.setSpeed(tempDirection.set(0, 1).rotateDeg(getRotation()).setLength(bulletSpeed));
				bullet.setTeam(getTeam());
				bullet.setCenter(center);
				manager.spawnEntity(bullet);

				return bullet;
			}
			return null;
		}

		@Override
		public void die(GBManager manager) {
			if(died)
				return;

			super.die(manager);
			Particles.enemyExplode(manager, this);

			setSolidForBullets(false);
			died = true;

			// Counts the parts still standing after this one is marked dead. Exactly one survivor
			// starts the serial last-effort pattern; going from one to zero does not.
			int alives = 0;
			for(int i = 0; i < gearPartArray.size; i++) {
				if(!gearPartArray.get(i).died) {
					alives++;
				}
			}

			if(alives == 1) {
				fsm.changeState(manager, LAST_EFFORT);
			}
		}
	}

	/**
	 * A timed state that keeps accelerating the roll in one random direction. Non-serial mode
	 * fires spikes from up to `turrets` random living parts at once. Serial mode fires a small
	 * bullet from one random part per tick.
	 */
	class RollPattern extends TimedState<Gear> {

		int direction;
		float rollSpeed;
		float acceleration;
		Timer firerate;
		int turrets;
		Array<GearPart> activeParts;
		boolean serial;

		public RollPattern(float rollSpeed, float acceleration, int duration, int firerate, int turrets, boolean serial) {
			super(duration);
			this.rollSpeed = rollSpeed;
			this.acceleration = acceleration;
			this.firerate = new Timer(firerate, false);
			this.turrets = turrets;
			activeParts = new Array<>(8);
			this.serial = serial;
		}

		@Override
		public void initState(GBManager manager, Gear agent) {
			direction = manager.gRand().randomSign();
			firerate.resetTimer();
			activeParts.clear();
			for(int i = 0; i < gearPartArray.size; i++) {
				GearPart part = gearPartArray.get(i);
				if(!part.died) {
					activeParts.add(part);
				}
			}

			if (!serial) {
				// Drops random entries until at most `turrets` remain, so with turrets 8 and eight
				// living parts nothing is removed.
				while (activeParts.size > turrets) {
					activeParts.removeIndex(manager.gRand().random(activeParts.size - 1));
				}
			} else {
				// The serial interval shrinks as parts die: eight alive gives 3 + 17 × 7/8 =
				// 17.875, and one alive gives 3.
				float proportion = (activeParts.size - 1) / 8f;
				firerate.setDuration(3 + 17 * proportion);
				turrets = 0;
			}
		}

		@Override
		public State<Gear> actState(GBManager manager, Gear agent) {
			// Adds acceleration × direction × deltatime to the gear's roll speed, clamped to
			// ±rollSpeed.
			agent.increaseSpeed(acceleration * direction * manager.deltatime, rollSpeed);

			if(firerate.advanceAndCheckTimer(manager.deltatime)) {
				firerate.reduceTimerOnce();

				if(serial) {
					// libGDX Array.random returns null when the array is empty. A dead or null
					// pick is only removed, so that tick fires nothing.
					GearPart part = activeParts.random();

					if (part != null && !part.died) {
						part.shooot(manager, 2);
					} else {
						activeParts.removeValue(part, true);
					}
				} else {
					for(GearPart part : activeParts) {
						if(!part.died) {
							part.shooot(manager, 3);
						}
					}
				}
			}

			return super.actState(manager, agent);
		}

		@Override
		public State<Gear> timerOver(GBManager manager, Gear agent) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager manager, Gear agent) {
		}
	}

	class MineLayPattern extends TimedState<Gear> {

		float rollDirection;
		Timer mineRate = new Timer(8, true);
		float maxSpeed;

		public MineLayPattern(float duration, float maxSpeed) {
			super(duration);
			this.maxSpeed = maxSpeed;
		}

		public void initState(GBManager manager, Gear agent) {
			Entity player = manager.findPlayer();

			if (player != null) {
				Vector2 centerOfGameArea = manager.getCenterOfGameArea();
				Vector2 playerDirection = player.getCenter().sub(centerOfGameArea);
				Vector2 bossDirection = agent.getCenter().sub(centerOfGameArea);
				// The sign of the dot product between the rotated player direction and the boss
				// direction tells which side of the player the boss is on, and that side sets the
				// roll direction.
				rollDirection = playerDirection.rotate90(0).dot(bossDirection) > 0 ? 1 : -1;
			} else {
				rollDirection = 1;
			}
		}

		public State<Gear> actState(GBManager manager, Gear agent) {
			// Adds one unit per delta-time unit, up to ±maxSpeed.
			increaseSpeed(rollDirection * manager.deltatime, maxSpeed);

			// The timer is reset only when a miner part faces the surface. Until then the check runs
			// every frame.
			if(mineRate.advanceAndCheckTimer(manager.deltatime)) {

				for (int i = 0; i < gearPartArray.size; i++) {
					GearPart part = gearPartArray.get(i);
					boolean shotSomething = false;
					Vector2 partAim = tempDirection.set(0, 1).rotateDeg(part.getRotation());

					// if the part faces the surface
					if (part.miner && agent.getSurfaceNormal().dot(partAim) < -0.98f) {
						mineRate.resetTimer();
						shotSomething = true;
						if (!part.died) {
							part.shooot(manager, 1);
						}
					}

					if (shotSomething) {
						// shoot two mines on hard difficulty and above
						if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
							// The opposite slot is half the ring away, so with eight parts index 2
							// pairs with 6. Miners sit at even indices, so the partner is also a
							// miner.
							GearPart oppositePart = gearPartArray.get((i + gearPartArray.size / 2) % gearPartArray.size);
							if(!oppositePart.died) {
								oppositePart.shooot(manager, 1);
							}
						}
					}
				}
			}

			return super.actState(manager, agent);
		}

		@Override
		public State<Gear> timerOver(GBManager manager, Gear agent) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager manager, Gear agent) {
		}
	}

	/**
	 * Static scratch vector shared by every gear and by explodeOnDeath; each use overwrites it.
	 */
	private static final Vector2 tempCenter = new Vector2();

	/**
	 * Entered only after every part is destroyed. It pushes the roll toward the player's side in
	 * proportion to the same side-of-player dot product, and returns null so the state machine
	 * stays here.
	 */
	class FollowPattern extends State<Gear> {

		float maxSpeed;

		public FollowPattern(float maxSpeed) {
			this.maxSpeed = maxSpeed;
		}

		@Override
		public void startState(GBManager manager, Gear agent) {
			SoundManager.play(SoundLibrary.GEAR_BOMB_BEEP);
		}

		@Override
		public State<Gear> actState(GBManager manager, Gear agent) {
			Entity player = manager.findPlayer();

			if(player != null) {
				Vector2 center = manager.getCenterOfGameArea();

				Vector2 playerDirection = player.getCenter().sub(center);
				Vector2 bossDirection = agent.getCenter().sub(center);

				float angle = playerDirection.rotate90(0).dot(bossDirection);
				increaseSpeed(angle * 0.0002f * manager.deltatime, maxSpeed);
			}

			return null;
		}

		@Override
		public void endState(GBManager manager, Gear agent) {

		}
	}

	/**
	 * Clamps the roll speed to ±max: at 0.9, an increase of 0.2 with max 1 gives 1.
	 */
	private void increaseSpeed(float increase, float max) {
		rollSpeed += increase;
		if(rollSpeed > max)
			rollSpeed = max;
		else if(rollSpeed < -max)
			rollSpeed = -max;
	}

	private boolean noMoreSupport;
	/**
	 * Entry timer. Until it runs out, the gear rolls at introRoll and its state machine does not
	 * act.
	 */
	private Timer hereComesJonny;
	private int introRoll;
	/**
	 * True while the gear is still beyond the screen edge; cleared once when it breaks through the
	 * wall.
	 */
	private boolean outside;

	private StateMachine<Gear> fsm;
	private State<Gear> JUGGLE, LAST_EFFORT;
	private PatternJuggler<State<Gear>> patternJuggler;

	private final Vector2 tempRotation = new Vector2();
	private final Vector2 tempDirection = new Vector2();
	private final float partDist = 7;
	/**
	 * Adds 1 to the summed part health, so the gear stays alive after its last part is gone.
	 * handleExploding sets it to -1 when the fuse runs out.
	 */
	private int baseHealth = 1;

	private float rollSpeed = 0;
	private final float rollFriction = 0.02f;
	/**
	 * Ticks counted from the moment the last part dies until the gear kills itself.
	 */
	private final Timer fuse = new Timer(120, false);

	private final float explosionRadius = 46;
	private final float explosionDamage = 3;

	private final Array<GearPart> gearPartArray;

	public Gear() {
		super(8, 4, false);
		setAlignRotation(false);
		canShowHealthbar = false;
		updateFanta("gear", 24, 2);

		setContactDamage(2);

		hitboxType = 2;

		setFx(0);
		setFy(0);

		// Part health depends on difficulty. The gear's maximum is eight parts plus baseHealth, so
		// 20 per part gives 161.
		int gearPartHealth = GBJamGame.byDifficulty(10, 20, 20);
		setMaxHealthFull(gearPartHealth * 8 + baseHealth);
		dieSound = SoundLibrary.GEAR_LARGE_EXPLOSION;

		setTeam(2);

		gearPartArray = new Array<>(8);
		for(int i = 0; i < 8; i++) {
			GearPart gearPart = new GearPart(gearPartHealth);
			gearPart.setZDepth(8);
			// Even slots 0, 2, 4 and 6 lay mines in MineLayPattern.
			if(i % 2 == 0) {
				gearPart.makeMiner();
			}
			gearPartArray.add(gearPart);
		}
	}

	@Override
	public void onSpawn(GBManager gbManager) {
		super.onSpawn(gbManager);

		// The arena is treated as centred on the origin.
		Vector2 centerOfGameArea = Vector2.Zero;

		int patternDirection = 1;
		int rollDirection = 1;
		Entity player = gbManager.findPlayer();
		if(player != null) {
			// Prefer rolling away from the player.
			rollDirection = player.getX() < centerOfGameArea.x ? 1 : -1;
			patternDirection = player.getY() < centerOfGameArea.y ? 1 : -1;
		}

		// A second gear takes its directions from the existing gear instead of the player, and is
		// drawn on separate depths so the two do not overlap visually.
		for(Entity entity : gbManager.getEntities()) {
			if((entity instanceof Gear) && (entity != this)) {
				rollDirection = entity.getX() < centerOfGameArea.x ? 1 : -1;
				patternDirection = entity.getY() < centerOfGameArea.y ? 1 : -1;

				// Put this gear and its parts on a different depth than the other gear.
				gbManager.changeEntityDepth(this, 1);
				for(GearPart part : gearPartArray) {
					part.setZDepth(9);
				}
			}
		}

		// Starts 100 above or below the centre, snaps to that border, then moves 130 to the side,
		// off screen.
		setCenter(centerOfGameArea.x, centerOfGameArea.y + patternDirection * 100);
		checkAttachingToBorders(gbManager, true);
		// Set x far to the correct side.
		setX(centerOfGameArea.x + rollDirection * 130);

		initPatterns(gbManager);

		hereComesJonny = new Timer(60, false);
		// Picks the entry roll direction from both spawn choices: patternDirection 1 with
		// rollDirection 1 gives -2.
		introRoll = -patternDirection * rollDirection * 2;
		outside = true;

		gbManager.getScreenShake().shakeScreen(7);
		SoundManager.play(SoundLibrary.GEAR_MUFFLED_QUAKE);

		float minXd = gbManager.getWorldBounds().getLeftBorder(), maxXd = gbManager.getWorldBounds().getRightBorder();
		float intersectionX;
		if(getX() > centerOfGameArea.x)
			intersectionX = maxXd;
		else
			intersectionX = minXd;

		// getCenterReuse fills tempCenter, whose x is then moved to the wall on the gear's side so
		// the preview particles mark where it will break in, pointing back into the arena.
		getCenterReuse(tempCenter).x = intersectionX;
		Vector2 intersection = tempCenter;
		tempDirection.set(-rollDirection, 0);
		Particles.spawnWallPreviewParticles(gbManager, intersection, tempDirection);

		for(GearPart part : gearPartArray) {
			gbManager.spawnEntity(part);
		}
	}

	/**
	 * Builds the patterns and state machine once, so a repeated onSpawn keeps the existing ones.
	 * LAST_EFFORT is also one of the juggled patterns.
	 */
	private void initPatterns(GBManager gbManager) {
		if (patternJuggler == null) {
			patternJuggler = new PatternJuggler<>(gbManager.gRand().random);

			LAST_EFFORT = new RollPattern(.4f, 1f, 300, 3, 1, true);

			patternJuggler.addPattern(new RollPattern(.08f, .10f, 40, 5, 8, false), 1, 100, 5, 0);
			patternJuggler.addPattern(LAST_EFFORT, 1, 100, 5);
			patternJuggler.addPattern(new MineLayPattern(300, 1), 1, 100, 5);

			fsm = new StateMachine<>(this);
			JUGGLE = new JuggleState<>(GBJamGame.byDifficulty(20, 10, 5), patternJuggler);
			fsm.changeState(gbManager, JUGGLE);
		}
	}

	@Override
	public void act(GBManager gbManager, float delta) {
		hereComesJonny.advanceTimer(delta);

		// Border attachment is checked only after the entry roll; a successful attach gives the
		// landing shake.
		if(hereComesJonny.checkTimer()) {
			if(checkAttachingToBorders(gbManager, true)) {
				// Smaller shake on landing.
				gbManager.getScreenShake().shakeScreen(5);
			}
		}

		super.act(gbManager, delta);

		if(hereComesJonny.checkTimer()) {
			fsm.act(gbManager);
		} else {
			rollSpeed = introRoll;

			// Break through the wall when entering the screen.
			if(outside) {
				// The first frame the gear comes within 16 of the bounds plays the wall-break
				// effects once.
				if(!outsideBounds(gbManager, -16)) {
					outside = false;
					gbManager.getScreenShake().shakeScreen(12);
					Vector2 center = getCenterReuse(tempCenter);
					Particles.spawnBurstWallParticles(gbManager, center, getAttachedSurface().getSurfaceAlong(center).cpy().scl(introRoll));
					SoundManager.play(SoundLibrary.BREAK_WALL);
					gbManager.getScreenShake().cameraImpulse(-20);
				}
			}
		}

		moveAlongSurface(rollSpeed * delta);

		// Rotate so that the rolled distance matches the arc length on the circumference.
		rotate((float) (rollSpeed * 180 / (getRadius() * Math.PI)) * delta);

		// Friction scales down with the frame time: at delta 1, speed is multiplied by 1/1.02,
		// about 0.98.
		rollSpeed *= 1 / (1 + rollFriction * delta);

		// Place parts to reflect center and rotation.
		tempRotation.set(partDist, 0).rotateDeg(getRotation());
		boolean healthModified = false;
		int partsAlive = 0;
		for(int i = 0; i < gearPartArray.size; i++) {
			GearPart part = gearPartArray.get(i);
			part.setCenter(getCenterReuse(tempCenter).add(tempRotation));
			part.setRotation(tempRotation.angleDeg() - 90);
			tempRotation.rotateDeg(45);

			if(part.died) {
				healthModified = true;
			} else {
				partsAlive++;
			}
		}

		// On Insane, the first frame any part is dead spawns one extra gear. That gear has
		// noMoreSupport set beforehand, so it never spawns another.
		if(!noMoreSupport) {
			if(healthModified) {
				if(GBJamGame.difficultyAtLeast(Difficulty.Insane)) {
					noMoreSupport = true;
					Gear furtherSupport = new Gear();
					furtherSupport.noMoreSupport = true;
					gbManager.sendEvent(Event.MINI_BOSS_SPAWN, furtherSupport);
					gbManager.spawnEntity(furtherSupport);
				}
			}
		}

		handleExploding(gbManager, partsAlive == 0);
	}

	private boolean bomb;
	/**
	 * When no parts remain, this switches once to the chase pattern with the triggered animation.
	 * After the fuse runs out, baseHealth of -1 makes getHealth negative, so isAlive becomes
	 * false.
	 */
	private void handleExploding(GBManager gbManager, boolean die) {

		if(!bomb && die) {
			bomb = true;
			getAnimationSheet().setCurrentAnimation("triggered", true);
			fsm.changeState(gbManager, new FollowPattern(GBJamGame.byDifficulty(1, 1.5f, 1.5f)));
		}

		if(bomb && fuse.advanceAndCheckTimer(gbManager.deltatime)) {
			baseHealth = -1;
		}
	}

	@Override
	public void die(GBManager gbManager) {
		super.die(gbManager);
		// Explode.
		explodeOnDeath(gbManager, this, explosionRadius, explosionDamage, 12);

		new SimpleShooting(0, 1, Bullet.BulletType.ENEMY_SMALL, 36, true).shoot(gbManager, null, this, getCenter(), Vector2.Y);

		gbManager.getScreenShake().shakeScreen(5);
		gbManager.getScreenShake().cameraImpulse(-10);
		gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
	}



	/**
	 * Damages each hostile target that is solid for bullets and whose centre lies within its own
	 * radius plus the blast radius. It then sizes an explosion particle to the blast diameter.
	 */
	public static void explodeOnDeath(GBManager gbManager, BaseThingy thingy, float radius, float damage, float particleSize) {

		for(Entity entity : gbManager.getEntities()) {
			if((entity instanceof BaseThingy)) {
				BaseThingy target = (BaseThingy) entity;
				if(thingy.isHostile(target) && target.isSolidForBullets() && (entity.getCenter().dst(thingy.getCenter()) < (entity.getRadius() + radius))) {
					entity.damage(gbManager, thingy, damage);
				}
			}
		}

		SimpleParticle particle = Particles.enemyExplode(gbManager, thingy, particleSize, "deadly", 0);
		particle.setSize(radius * 2, radius * 2);
		particle.setCenter(thingy.getCenterReuse(tempCenter));
	}

	/**
	 * Every living part flashes on any part hit; the gear body joins in only while no part has
	 * been destroyed.
	 */
	private void partHasBeenDamaged(GearPart gearPart) {
		boolean allPartsIntact = true;
		for(GearPart part : gearPartArray) {
			if(part.died) {
				allPartsIntact = false;
			} else {
				part.startFlashing();
			}
		}

		// The gear itself only flashes while none of its parts has been destroyed.
		if(allPartsIntact) {
			startFlashing();
		}
	}

	@Override
	public float getHealth() {
		float health = baseHealth;
		for(GearPart part : gearPartArray) {
			// Clamping keeps overkilled parts from subtracting health and stops extra part health
			// from counting: eight parts at 0 give just baseHealth, 1.
			health += MathUtils.clamp(part.getHealth(), 0, part.getMaxHealth());
		}
		return health;
	}

	@Override
	public boolean isAlive() {
		return getHealth() > 0;
	}

	@Override
	public void interactWith(Entity partner, Collision myTransform, GBManager gbManager) {
		super.interactWith(partner, myTransform, gbManager);
	}

	/**
	 * Direct hits are ignored; the gear loses health only through its parts and the fuse.
	 */
	@Override
	public void damage(GBManager gbManager, BaseThingy damager, float damage) {
		// Takes no direct damage; damage goes to the parts.
	}
}
