package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.boss.SewerMonster;
import com.aa.gbjam5.logic.object.enemy.BeachBall;
import com.aa.gbjam5.logic.object.enemy.BigEel;
import com.aa.gbjam5.logic.object.enemy.BigFly;
import com.aa.gbjam5.logic.object.enemy.BigToucan;
import com.aa.gbjam5.logic.object.enemy.Bird;
import com.aa.gbjam5.logic.object.enemy.Bugger;
import com.aa.gbjam5.logic.object.enemy.BunnyHop;
import com.aa.gbjam5.logic.object.enemy.Bushmen;
import com.aa.gbjam5.logic.object.enemy.Clamshell;
import com.aa.gbjam5.logic.object.enemy.Crabby;
import com.aa.gbjam5.logic.object.enemy.Demon;
import com.aa.gbjam5.logic.object.enemy.DemonEye;
import com.aa.gbjam5.logic.object.enemy.Drillhead;
import com.aa.gbjam5.logic.object.enemy.Eel;
import com.aa.gbjam5.logic.object.enemy.FireBlob;
import com.aa.gbjam5.logic.object.enemy.FireShieldGenerator;
import com.aa.gbjam5.logic.object.enemy.Fly;
import com.aa.gbjam5.logic.object.enemy.Frog;
import com.aa.gbjam5.logic.object.enemy.Fuse;
import com.aa.gbjam5.logic.object.enemy.Generator;
import com.aa.gbjam5.logic.object.enemy.GooBlob;
import com.aa.gbjam5.logic.object.enemy.MineCopter;
import com.aa.gbjam5.logic.object.enemy.Pitchfork;
import com.aa.gbjam5.logic.object.enemy.Pufferfish;
import com.aa.gbjam5.logic.object.enemy.SeaGull;
import com.aa.gbjam5.logic.object.enemy.SeaUrchin;
import com.aa.gbjam5.logic.object.enemy.Shark;
import com.aa.gbjam5.logic.object.enemy.Smol;
import com.aa.gbjam5.logic.object.enemy.Sparkplug;
import com.aa.gbjam5.logic.object.enemy.SpikeGenerator;
import com.aa.gbjam5.logic.object.enemy.SpikeSlime;
import com.aa.gbjam5.logic.object.enemy.SquidPirate;
import com.aa.gbjam5.logic.object.enemy.Toucan;
import com.aa.gbjam5.logic.object.enemy.TripleDemonEye;
import com.aa.gbjam5.logic.object.enemy.Ufo;
import com.aa.gbjam5.logic.object.enemy.WarpEye;
import com.aa.gbjam5.logic.object.enemy.WarpSam;
import com.aa.gbjam5.logic.object.enemy.Woodpecker;
import com.aa.gbjam5.logic.object.enemy.Worm;
import com.aa.gbjam5.logic.object.hazard.BombFountain;
import com.aa.gbjam5.logic.object.hazard.BouncyBall;
import com.aa.gbjam5.logic.object.hazard.Capacitor;
import com.aa.gbjam5.logic.object.hazard.Crocodile;
import com.aa.gbjam5.logic.object.hazard.Diode;
import com.aa.gbjam5.logic.object.hazard.FloorTurret;
import com.aa.gbjam5.logic.object.hazard.LargeUnkraut;
import com.aa.gbjam5.logic.object.hazard.Sandstorm;
import com.aa.gbjam5.logic.object.hazard.Sawblade;
import com.aa.gbjam5.logic.object.hazard.SpikeDispenser;
import com.aa.gbjam5.logic.object.miniboss.Batman;
import com.aa.gbjam5.logic.object.miniboss.BigCroc;
import com.aa.gbjam5.logic.object.miniboss.BubblyCrab;
import com.aa.gbjam5.logic.object.miniboss.Cuckoo;
import com.aa.gbjam5.logic.object.miniboss.CuthuluEye;
import com.aa.gbjam5.logic.object.miniboss.DoomFist;
import com.aa.gbjam5.logic.object.miniboss.DrillMiniboss;
import com.aa.gbjam5.logic.object.miniboss.FireGolem;
import com.aa.gbjam5.logic.object.miniboss.FlyingPenguin;
import com.aa.gbjam5.logic.object.miniboss.Gear;
import com.aa.gbjam5.logic.object.miniboss.HighRecoil;
import com.aa.gbjam5.logic.object.miniboss.Jaws;
import com.aa.gbjam5.logic.object.miniboss.Matroshka;
import com.aa.gbjam5.logic.object.miniboss.Oyster;
import com.aa.gbjam5.logic.object.miniboss.Severance;
import com.aa.gbjam5.logic.object.miniboss.SiestaCactus;
import com.aa.gbjam5.logic.object.miniboss.Simon;
import com.aa.gbjam5.logic.object.miniboss.Smogmog;
import com.aa.gbjam5.logic.object.miniboss.SpiderBot;
import com.aa.gbjam5.logic.object.miniboss.SplittingSmogMiniboss;
import com.aa.gbjam5.logic.object.miniboss.Stomper;
import com.aa.gbjam5.logic.object.miniboss.Triangulon;
import com.aa.gbjam5.logic.object.miniboss.Triolade;
import com.aa.gbjam5.logic.object.miniboss.Windmill;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.training.SpawnHelper;
import com.aa.gbjam5.logic.object.training.Target;
import com.aa.gbjam5.logic.object.training.Waypoint;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

/**
 * Builds the thing each spawn kind of the level scripts names. create only builds and places it;
 * spawn wraps it in a SpawnHelper that warns where it will appear and spawns it a moment later.
 * Neither adds anything to the manager: the caller passes the result to spawnEntity.
 */
public class SpawnIt
{
	/**
	 * Every kind of thing the level scripts, minibosses and spawners can ask for.
	 */
	public enum Type
	{
		AREA,
		BATMAN,
		BEACHBALL,
		BIGEEL,
		BIGEYE,
		BIGFLY,
		BIG_BUGGER,
		BIG_CROC,
		BIG_TOUCAN,
		BIG_TOUCAN_ULTRA_SHIELD,
		BIRD,
		BOMBER_UFO,
		BOMB_FOUNTAIN,
		BUBBLYCRAB,
		BUGGER,
		BUNNYHOP,
		BUSHMEN,
		CACTUS,
		CLAMSHELL,
		CRABBY,
		CUCKOO,
		DEMON_EYE,
		DEMON_IMP,
		DIODE,
		DOOMFIST,
		DRILLHEAD,
		DRILL_MINIBOSS,
		DUMMY,
		EEL,
		ELECTROFLY,
		FIREGOLEM_MINIBOSS,
		FIRE_BLOB,
		FIRE_GENERATOR,
		FLOORTURRET,
		FROG,
		FUSE,
		GEAR_MINIBOSS,
		GOO_BLOB,
		HAZARDSAWBLADE,
		HAZARD_BOUNCYBALL,
		HAZARD_CAPACITOR,
		HAZARD_CROCODILE,
		HAZARD_SPIKES,
		HELL_CRAB,
		HIGH_RECOIL,
		JAWS,
		LARGE_UNKRAUT,
		MATROSHKA,
		MINE_COPTER,
		NOT_SO_HELL_CRAB,
		OYSTER,
		PENGUIN,
		PENGUIN_MINIBOSS,
		PITCHFORK,
		PUFFERFISH,
		SANDSTORM,
		SAWBLADE,
		SAWBLADE_FOLLOW,
		SEAGULL,
		SEVERANCE,
		SEWER_MONSTER,
		SHARK,
		SHIELD_GENERATOR,
		SHIELD_GENERATOR_NO_COOLDOWN,
		SIMON,
		SMOGMOG,
		SMOL,
		SPARKPLUG,
		SPIDERBOT,
		SPIKESLIME,
		SPIKE_GENERATOR,
		SPLITTING_SMOG,
		SQUID_PIRATE,
		STOMPER,
		TOUCAN,
		TRIANGULON,
		TRIOLADE,
		TRIPLE_DEMON_EYE,
		UFO,
		URCHIN,
		WARPEYE,
		WARPEYE_DUAL,
		WARPSAM,
		WINDMILL,
		WOODPECKER,
		WORM_BIG,
		WORM_SMALL,
	}

	private SpawnIt()
	{

	}

	/**
	 * Builds the thing of this kind with its centre at pos. A surface walker is turned to stand on
	 * a surface with the given normal (a zero normal leaves it as it is); clockwise is its walking
	 * direction where the kind has one. Returns null for a kind that cannot be built.
	 */
	public static BaseThingy create(Type type, Vector2 pos, Vector2 surfaceNormal, boolean clockwise)
	{
		BaseThingy thing = build(type, clockwise);
		if (thing == null)
		{
			Gdx.app.error("SpawnIt", "Nothing to spawn for " + type + ".");
			return null;
		}
		thing.setCenter(pos.x, pos.y);
		if (thing instanceof SurfaceWalker && !surfaceNormal.isZero())
		{
			// Same alignment a surface walker takes on a surface: rotation 0 for an upward normal.
			thing.setRotation(surfaceNormal.angleDeg() - 90);
		}
		return thing;
	}

	public static BaseThingy spawn(GBManager gbManager, Type type, Vector2 pos, Vector2 surfaceNormal)
	{
		return spawn(gbManager, type, pos, surfaceNormal, gbManager.gRand().randomBoolean());
	}

	/**
	 * Like create, for a thing that appears in the running world, mostly in mid-air (a seagull
	 * spawned this way is already flying). The result is a SpawnHelper that shows the warning at
	 * the spot the thing will really appear at (a walker's spot on its wall), then spawns it.
	 */
	public static BaseThingy spawn(GBManager gbManager, Type type, Vector2 pos, Vector2 surfaceNormal, boolean clockwise)
	{
		BaseThingy thing = create(type, pos, surfaceNormal, clockwise);
		if (thing == null)
		{
			return null;
		}
		if (thing instanceof SeaGull)
		{
			((SeaGull) thing).instantlyFly(gbManager);
		}
		if (thing instanceof SiestaCactus)
		{
			// The cactus digs itself in on its first act; its warning sign exists only once it
			// has been spawned.
			return thing;
		}
		Vector2 appearAt = new Vector2();
		thing.calculateSpawnLocation(gbManager, appearAt);
		SpawnHelper helper = new SpawnHelper(thing);
		helper.setCenter(appearAt);
		return helper;
	}

	/**
	 * Things that no player attack can end, such as saw blades and electric balls. A wave does not wait for them to
	 * die; it sends them away once the rest of the fight is over.
	 */
	public static boolean isObstacle(BaseThingy thing)
	{
		return thing instanceof Sawblade || thing instanceof SpikeDispenser || thing instanceof BouncyBall;
	}

	private static BaseThingy build(Type type, boolean clockwise)
	{
		switch (type)
		{
			// training
			case AREA:
				return new Waypoint();
			case DUMMY:
				return new Target();

			// birds and flyers
			case BIRD:
				return new Bird();
			case TOUCAN:
				return new Toucan();
			case BIG_TOUCAN:
				return new BigToucan();
			case BIG_TOUCAN_ULTRA_SHIELD:
			{
				// A big toucan in a bubble that comes back quickly.
				BigToucan toucan = new BigToucan();
				toucan.setShield(new BubbleShield(toucan, 30));
				return toucan;
			}
			case WOODPECKER:
				return new Woodpecker();
			case SEAGULL:
				return new SeaGull();
			case ELECTROFLY:
				return new Fly();
			case BIGFLY:
				return new BigFly();
			case SMOL:
				return new Smol();
			case UFO:
				return Ufo.createGunner();
			case BOMBER_UFO:
				return Ufo.createBomber();
			case DEMON_EYE:
				return new DemonEye();
			case TRIPLE_DEMON_EYE:
				return new TripleDemonEye();
			case PENGUIN:
				return new FlyingPenguin();
			case MINE_COPTER:
				return new MineCopter();
			case PITCHFORK:
				return new Pitchfork();
			case WARPEYE:
				return new WarpEye(clockwise, false);
			case WARPEYE_DUAL:
				return new WarpEye(clockwise, true);

			// water
			case EEL:
				return new Eel();
			case BIGEEL:
				return new BigEel();
			case PUFFERFISH:
				return new Pufferfish();
			case BEACHBALL:
				return new BeachBall();

			// walkers
			case BUSHMEN:
				return new Bushmen();
			case BUGGER:
				return new Bugger(false);
			case BIG_BUGGER:
				return new Bugger(true);
			case CLAMSHELL:
				return new Clamshell();
			case CRABBY:
			case HELL_CRAB:
			case NOT_SO_HELL_CRAB:
			{
				Crabby crabby = new Crabby();
				crabby.clockwise = clockwise;
				return crabby;
			}
			case DEMON_IMP:
				return new Demon();
			case DRILLHEAD:
				return new Drillhead();
			case FIRE_BLOB:
				return new FireBlob();
			case GOO_BLOB:
				return new GooBlob();
			case SPARKPLUG:
				return new Sparkplug();
			case SQUID_PIRATE:
				return new SquidPirate();
			case SHARK:
				return new Shark();
			case WARPSAM:
				return new WarpSam();
			case BUNNYHOP:
				return new BunnyHop(clockwise);
			case SPIKESLIME:
				return new SpikeSlime(clockwise);
			case FROG:
				return new Frog();
			case FUSE:
				return new Fuse();
			case URCHIN:
				return new SeaUrchin();
			case WORM_SMALL:
				return Worm.create(1);
			case WORM_BIG:
				return Worm.create(2);

			// generators
			case SHIELD_GENERATOR:
				return new Generator();
			case SHIELD_GENERATOR_NO_COOLDOWN:
			{
				Generator generator = new Generator();
				generator.skipCooldown();
				return generator;
			}
			case SPIKE_GENERATOR:
				return new SpikeGenerator();
			case FIRE_GENERATOR:
				return new FireShieldGenerator();

			// hazards
			case SAWBLADE:
			case SAWBLADE_FOLLOW:
			case HAZARDSAWBLADE:
				return new Sawblade();
			case BOMB_FOUNTAIN:
				return new BombFountain();
			case HAZARD_CAPACITOR:
				return new Capacitor();
			case DIODE:
				return new Diode();
			case HAZARD_CROCODILE:
				return new Crocodile();
			case FLOORTURRET:
				return new FloorTurret();
			case HAZARD_SPIKES:
				return new SpikeDispenser();
			case SANDSTORM:
				return new Sandstorm(true);
			case HAZARD_BOUNCYBALL:
				return new BouncyBall();
			case LARGE_UNKRAUT:
				return new LargeUnkraut();

			// minibosses
			case BATMAN:
				return new Batman();
			case BIG_CROC:
				return new BigCroc();
			case BIGEYE:
				return new CuthuluEye();
			case BUBBLYCRAB:
				return new BubblyCrab();
			case CACTUS:
				return new SiestaCactus();
			case CUCKOO:
				return new Cuckoo();
			case DOOMFIST:
				return new DoomFist();
			case DRILL_MINIBOSS:
				return new DrillMiniboss();
			case FIREGOLEM_MINIBOSS:
				return new FireGolem();
			case GEAR_MINIBOSS:
				return new Gear();
			case HIGH_RECOIL:
				return new HighRecoil();
			case JAWS:
				return new Jaws();
			case MATROSHKA:
				return Matroshka.createMatroshkaMiniboss();
			case OYSTER:
				return new Oyster();
			case PENGUIN_MINIBOSS:
				return FlyingPenguin.asMiniBoss();
			case SEVERANCE:
				return new Severance();
			case SIMON:
				return new Simon();
			case SMOGMOG:
				return new Smogmog();
			case SPLITTING_SMOG:
				return SplittingSmogMiniboss.createSmogMiniBoss();
			case STOMPER:
				return new Stomper();
			case TRIANGULON:
				return new Triangulon();
			case TRIOLADE:
				return new Triolade();
			case WINDMILL:
				return new Windmill();
			case SPIDERBOT:
				return new SpiderBot();
			case SEWER_MONSTER:
				return new SewerMonster();

			default:
				return null;
		}
	}

	/**
	 * The dialogue a miniboss opens its fight with, or null for a kind that does not talk. Each
	 * call makes a new dialogue, so its callback can be set freely.
	 */
	public static DialogueData getDialogue(Type type)
	{
		SoundData voice;
		switch (type)
		{
			case PENGUIN_MINIBOSS:
			case CUCKOO:
				voice = SoundLibrary.QUACK_TALK;
				break;
			case OYSTER:
			case JAWS:
			case CACTUS:
			case BATMAN:
			case BIGEYE:
			case SPLITTING_SMOG:
			case SMOGMOG:
			case SEVERANCE:
			case BUBBLYCRAB:
				voice = SoundLibrary.ORGANIC_TALK;
				break;
			case BIG_CROC:
			case FIREGOLEM_MINIBOSS:
			case STOMPER:
			case DOOMFIST:
			case SEWER_MONSTER:
				voice = SoundLibrary.ORGANIC_TALK_DEEP;
				break;
			case TRIOLADE:
			case SIMON:
			case MATROSHKA:
			case TRIANGULON:
			case WINDMILL:
			case HIGH_RECOIL:
			case DRILL_MINIBOSS:
			case GEAR_MINIBOSS:
			case SPIDERBOT:
				voice = SoundLibrary.ROBOT_TALK;
				break;
			default:
				return null;
		}
		DialogueData dialogueData = new DialogueData("miniboss." + type.name().toLowerCase(java.util.Locale.ROOT));
		dialogueData.sounds = voice;
		return dialogueData;
	}
}
