/*
 * Builds a fixed catalogue of sound-effect descriptors when the class is initialized. Each public
 * constant is made by sfx, which creates a SoundData for an asset path, sets its volume, and
 * records it both in a map keyed by path and in a list kept in creation order. Most constants then
 * chain configuration calls on the returned object, and some name another constant as a fallback.
 * Java runs static initializers top to bottom, so the two collections must exist before the first
 * constant, and a field initializer can only name a fallback declared above it. The static block
 * runs after every field, so it may name any constant.
 */
package com.aa.gbjam5.dal;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * There is no declared constructor, so Java supplies a public no-argument one. Every member is
 * static, so all state lives in the class and is built once, when the class is first initialized.
 * That happens on the first read of a static field or the first static method call. Initialization
 * runs every sfx registration below, in source order, before the caller continues.
 */
public class SoundLibrary {
    /**
     * Keyed by the exact path string passed to sfx. It must be initialized before the first sfx
     * call, because static initializers run in source order. A registration placed above this line
     * would find the field still null and throw a NullPointerException, which fails class
     * initialization. A later registration with an equal path would replace the earlier entry here
     * while both objects stay in soundArray, so the map's size could fall below the array's.
     */
    private static final ObjectMap<String, SoundData> soundDataMap = new ObjectMap<>();
    /**
     * Receives every SoundData that sfx creates, appended in call order, so its index order
     * matches the declaration order of the constants below. NULL, the first registration, lands at
     * index 0 and JINGLE at index 1. Inserting or moving a constant shifts the index of every
     * later one. The field is final, but the libGDX Array is mutable, so outside code can still
     * add or remove entries.
     */
    public static final Array<SoundData> soundArray = new Array<>();
    /**
     * Holds null and is not built through sfx, so it is in neither collection and has no volume,
     * priority or fallback. Code that reads it gets a null SoundData.
     */
    public static final SoundData CURRENTLY_UNUSED = null;

    /**
     * This is the first sfx call and so the first entry in soundArray. With only a path it goes
     * through the one-argument overload, which supplies zero variants and volume 1f. Nothing is
     * chained after it, so it keeps whatever the constructor and setVolume leave.
     */
    public static final SoundData NULL = sfx("sfx/system/null");
    public static final SoundData JINGLE = sfx("sfx/system/intro_bling");
    public static final SoundData MAIN_TITLE_START = sfx("sfx/system/main_menu_title_start");
    public static final SoundData MAIN_TITLE_FINISH = sfx("sfx/system/main_menu_title_finish");
    public static final SoundData SLAP = sfx("sfx/various/slap");
    /**
     * The literal 0.75f selects the (String, float) overload, giving sfx(path, 0, 0.75f). The
     * field receives whatever menuSound returns, while the map and array hold the object that sfx
     * created.
     */
    public static final SoundData MENU_MOVE = sfx("sfx/system/menu_move", 0.75f).menuSound();
    public static final SoundData MENU_PRE_ACTION = sfx("sfx/system/menu_pre_action").menuSound();
    public static final SoundData MENU_ACCEPT = sfx("sfx/system/menu_accept", 0.75f).menuSound();
    public static final SoundData MENU_BACK = sfx("sfx/system/menu_back", 0.75f).menuSound();
    public static final SoundData REMAP_CANCEL = sfx("sfx/system/remap_cancel").menuSound();
    public static final SoundData INVALID_BUZZ = sfx("sfx/system/invalid").menuSound();
    public static final SoundData GAMEPAD_CONNECT = sfx("sfx/system/gamepad_connect").menuSound();
    public static final SoundData GAMEPAD_DISCONNECT = sfx("sfx/system/gamepad_disconnect").menuSound();
    /**
     * Chains prio(6) after menuSound, as UNLOCK_NOTIFICATION does on the next line. The other menu
     * sounds here use prio(1) or no prio call at all. Priority values passed in this class run
     * from 1 to 7. Sounds with no prio call keep whatever priority a new SoundData starts with.
     */
    public static final SoundData STAGE_UNLOCK = sfx("sfx/system/stage_unlock").menuSound().prio(6);
    public static final SoundData UNLOCK_NOTIFICATION = sfx("sfx/system/unlock_notification").menuSound().prio(6);
    public static final SoundData WEAPON_UNLOCK = sfx("sfx/system/weapon_unlock").menuSound().prio(1);
    public static final SoundData WEAPON_DEMONSTRATION_SHOW = sfx("sfx/system/weapon_demonstration_show").menuSound().prio(1);
    public static final SoundData WEAPON_STASH = sfx("sfx/system/weapon_stash").menuSound().prio(1);
    public static final SoundData WEAPON_STASH_BEGIN = sfx("sfx/system/weapon_stash_begin").menuSound().prio(1);
    public static final SoundData COPY_SUCCESS = sfx("sfx/system/copy_success").menuSound().prio(1);
    public static final SoundData DELETE_PROGRESS = sfx("sfx/system/delete_in_progress").menuSound().prio(1);
    public static final SoundData DELETE_SUCCESS = sfx("sfx/system/delete_success").menuSound().prio(1);
    /**
     * prio(5) is given to every talk sound from here through FINISHED_TALKING, and to no other
     * constant in this class.
     */
    public static final SoundData SOMEONE_TALK = sfx("sfx/various/talk_deep").prio(5);
    /**
     * The int literal 4 selects the (String, int) overload, so this is sfx(path, 4, 1f): four
     * variants at full volume. A 1 written to mean full volume would be read as one variant,
     * because an int argument matches the int overload exactly.
     */
    public static final SoundData GEX_TALK = sfx("sfx/various/talk_gex", 4).prio(5);
    public static final SoundData ORGANIC_TALK = sfx("sfx/various/talk_bio").prio(5);
    public static final SoundData ORGANIC_TALK_DEEP = sfx("sfx/various/talk_bio_deep").prio(5);
    /**
     * pitch receives two floats here, 0.99f and 1.01f. In every pitch call in this class the first
     * argument is no greater than the second. The four BLOUNBOT_TALK constants below repeat this
     * exact volume, pitch and priority chain and differ only in path.
     */
    public static final SoundData ROBOT_TALK = sfx("sfx/various/talk_robot", 0.75f).pitch(0.99f, 1.01f).prio(5);
    public static final SoundData BLOUNBOT_TALK_V1 = sfx("sfx/various/bot_talk_1v", 0.75f).pitch(0.99f, 1.01f).prio(5);
    public static final SoundData BLOUNBOT_TALK_V2 = sfx("sfx/various/bot_talk_2v", 0.75f).pitch(0.99f, 1.01f).prio(5);
    public static final SoundData BLOUNBOT_TALK_V3 = sfx("sfx/various/bot_talk_3v", 0.75f).pitch(0.99f, 1.01f).prio(5);
    public static final SoundData BLOUNBOT_TALK_V4 = sfx("sfx/various/bot_talk_4v", 0.75f).pitch(0.99f, 1.01f).prio(5);
    public static final SoundData QUACK_TALK = sfx("sfx/bird/quack").pitch(0.99f, 1.01f).prio(5);
    public static final SoundData BIRDBOSS_TALK = sfx("sfx/bird/boss_talk").prio(5);
    public static final SoundData SAWBOSS_TALK = sfx("sfx/machinery/boss_talk").prio(5);
    public static final SoundData REAPERBOSS_TALK = sfx("sfx/fire/boss_talk").prio(5);
    public static final SoundData WOIM_TALK = sfx("sfx/desert/woim_talk").prio(5);
    public static final SoundData SEWERBOSS_TALK = sfx("sfx/sewer/boss_talk").prio(5);
    /**
     * The int 4 gives four variants at full volume, the same as GEX_TALK. SLIMEBOSS_TALK a few
     * lines down uses three.
     */
    public static final SoundData OCTOBOSS_TALK = sfx("sfx/water/boss_talk", 4).prio(5);

    /**
     * The fallback target SEWERBOSS_TALK is declared three lines above, so it is already built
     * when this initializer runs. A field initializer that names a constant declared further down
     * by its simple name is rejected by the compiler as an illegal forward reference. Writing it
     * as SoundLibrary.NAME would compile but read null at this point. Links of that kind therefore
     * go in the static block.
     */
    public static final SoundData CIRCULAR_TALK = sfx("sfx/various/c_talk").prio(5).fallback(SEWERBOSS_TALK);
    public static final SoundData TRIBOSS_TALK = sfx("sfx/electric/boss_talk").prio(5);
    public static final SoundData SLIMEBOSS_TALK = sfx("sfx/slime/boss_talk", 3).prio(5);
    public static final SoundData FINAL_BOSS_TALK = sfx("sfx/final/boss_talk").prio(5);
    public static final SoundData FINISHED_TALKING = sfx("sfx/system/talk_done").prio(5);
    /**
     * Volume 0.3f goes through sfx(path, 0, 0.3f). Both pitch arguments are 0.8f. This is one of
     * only two pitch calls here with equal values, and 0.8f is the second-lowest first value after
     * HELIX_SHOT's 0.72f.
     */
    public static final SoundData MACHINEGUN_START = sfx("sfx/weapon/machinegun_start", 0.3f).pitch(0.8f, 0.8f).prio(1);
    /**
     * The three-argument overload is the one the others delegate to. This call uses it directly,
     * with 3 variants at 0.3f. It has no prio call, unlike MACHINEGUN_START just above.
     */
    public static final SoundData MACHINEGUN_SHOT = sfx("sfx/weapon/machinegun_shot", 3, 0.3f).pitch(1f, 1.1f);
    public static final SoundData HOMING_SHOT = sfx("sfx/weapon/homing_shot", 3).prio(1);
    public static final SoundData HOMING_SPLIT = sfx("sfx/weapon/homing_split");
    public static final SoundData SHOTGUN_SHOOT = sfx("sfx/weapon/shotgun_shot", 0.8f).pitch(0.99f, 1.01f).prio(1);
    public static final SoundData SHOTGUN_RELOAD = sfx("sfx/weapon/shotgun_reload", 0.5f).prio(1);
    public static final SoundData SHOTGUN_RELOAD_FINISHED = sfx("sfx/weapon/shotgun_reload_full", 0.8f).prio(1);
    public static final SoundData RICOCHET_SHOT = sfx("sfx/weapon/ricochet_shot");
    public static final SoundData RICOCHET_BOUNCE = sfx("sfx/weapon/ricochet_bounce", 0.5f);
    /**
     * The chain continues onto the next line. Its fallback SHOTGUN_RELOAD_FINISHED is declared
     * three lines earlier, which satisfies the declaration-order rule for field initializers.
     */
    public static final SoundData RICOCHET_CHARGED = sfx("sfx/weapon/ricochet_charged").prio(1)
        .fallback(SHOTGUN_RELOAD_FINISHED);
    public static final SoundData BOOMERANG_SHOT = sfx("sfx/weapon/boomerang_shot", 0.8f).pitch(0.9f, 1.01f);
    public static final SoundData BOOMERANG_BOUNCE = sfx("sfx/weapon/boomerang_bounce").prio(3);
    public static final SoundData HELIX_SHOT = sfx("sfx/weapon/helix_shot", 0.9f).pitch(0.72f, 0.9f);
    public static final SoundData HELIX_BOUNCE = sfx("sfx/weapon/helix_bounce", 0.5f);
    public static final SoundData GRENADE_SHOOT = sfx("sfx/weapon/grenade_launch", 0.8f).prio(1);
    public static final SoundData GRENADE_RELOAD = sfx("sfx/weapon/grenade_reload").pitch(0.99f, 1.01f).prio(1);
    public static final SoundData GRENADE_UPGRADE = sfx("sfx/weapon/grenade_upgrade", 0.8f).prio(1);
    public static final SoundData GRENADE_EXPLODE = sfx("sfx/weapon/grenade_explode").prio(1);
    /**
     * The int 2 gives two variants at full volume. prio(3) is the same value used by
     * BOOMERANG_BOUNCE, BULLET_IMPACT, MINE_EXPLODE, INK_SPLAT and BLOUNBOT_LASER_BOUNCE.
     */
    public static final SoundData GRENADE_SPLIT_EXPLODE = sfx("sfx/weapon/grenade_explode_secondary", 2).prio(3);
    public static final SoundData ZAPPER_DEPLOY = sfx("sfx/weapon/zapper_deploy").prio(1);
    public static final SoundData ZAPPER_SHOOT = sfx("sfx/weapon/zapper_shot", 2, 0.7f).pitch(0.99f, 1.01f);
    public static final SoundData FLAMEWHIP_SHOT = sfx("sfx/weapon/flame_shot", 0.3f);
    public static final SoundData LASER_CHARGE = sfx("sfx/weapon/laser_charge");
    public static final SoundData KATANA_SLASH = sfx("sfx/weapon2/katana_slash");
    public static final SoundData KATANA_THROW = sfx("sfx/weapon2/katana_throw");
    public static final SoundData KATANA_THROW_HYPER = sfx("sfx/weapon2/katana_throw_hyper");
    public static final SoundData KATANA_FULLY_CHARGED = sfx("sfx/weapon2/katana_fully_charged");
    public static final SoundData KATANA_STUCK = sfx("sfx/weapon2/katana_stuck");
    public static final SoundData KATANA_STUCK_HYPER = sfx("sfx/weapon2/katana_stuck_hyper");
    public static final SoundData KATANA_PICKUP = sfx("sfx/weapon2/katana_pickup");
    public static final SoundData DISCGUN_SHOT = sfx("sfx/weapon2/disc_shot", 3);
    /**
     * Three-argument form: 4 variants at volume 0.5f, with no prio call. Swapping the two numbers
     * would not compile, because no overload takes a float before an int.
     */
    public static final SoundData DISCGUN_DISC_BOUNCE = sfx("sfx/weapon2/disc_bounce", 4, 0.5f);
    public static final SoundData DASH = sfx("sfx/various/player_dash", 0.4f).prio(1);
    public static final SoundData DASH_SUPER = sfx("sfx/various/player_dash_super").pitch(0.98f, 1.02f).prio(1);
    public static final SoundData DASH_LANDING = sfx("sfx/various/player_dash_landing", 0.7f).prio(1);
    public static final SoundData DASH_LANDING_SUPER = sfx("sfx/various/player_dash_landing_super").prio(1);
    public static final SoundData PLAYER_START_MOVING = sfx("sfx/various/player_start_moving").prio(1);
    public static final SoundData PLAYER_SLOWMO_START = sfx("sfx/various/player_slowmo_start").prio(1);
    public static final SoundData PLAYER_SUPER_CHARGE = sfx("sfx/various/player_charge_start").prio(1);
    public static final SoundData PLAYER_SUPER_CHARGE_DONE = sfx("sfx/various/player_charge_done").prio(1);
    public static final SoundData PLAYER_GAIN_TOKEN = sfx("sfx/various/gain_dash_token").prio(1);
    public static final SoundData PLAYER_IDLE = sfx("sfx/various/player_idle_start").prio(1);
    public static final SoundData PLAYER_IDLE_ZZZ = sfx("sfx/various/player_idle_zzz").prio(1);
    public static final SoundData PLAYER_LAND_FALL = sfx("sfx/various/player_fall_landing").prio(1);
    public static final SoundData BOUNCE_WALL = sfx("sfx/various/wall_bounce").prio(1);
    public static final SoundData BREAK_WALL = sfx("sfx/various/wall_break").prio(1);
    public static final SoundData BREAK_WALL_LEAVES = sfx("sfx/various/wall_break_leaves").prio(1);
    public static final SoundData BREAK_WALL_TWIGS = sfx("sfx/various/wall_break_twigs").prio(1);
    public static final SoundData BREAK_WALL_PLANKS = sfx("sfx/various/wall_break_planks").prio(1);
    public static final SoundData BREAK_WALL_SLIME = sfx("sfx/various/wall_break_slime").prio(1);
    public static final SoundData PLAYER_TAKE_DAMAGE = sfx("sfx/various/player_damage").prio(1);
    /**
     * PLAYER_TAKE_DAMAGE, declared on the line before, is the fallback. No fallback target in this
     * class has a fallback of its own, so each link is a single step and none loops back. Giving a
     * fallback to a constant that others already point to would change that.
     */
    public static final SoundData PLAYER_SELF_INFLICT = sfx("sfx/various/player_self_inflict").prio(1)
        .fallback(PLAYER_TAKE_DAMAGE);
    public static final SoundData BUBBLE_SHIELD_MAGIC = sfx("sfx/bubble/shield_launch");
    public static final SoundData BUBBLE_SHIELD_CREATE = sfx("sfx/bubble/shield_create");
    public static final SoundData BUBBLE_SHIELD_REFLECT = sfx("sfx/bubble/shield_reflect", 2).pitch(0.99f, 1.01f);
    public static final SoundData BUBBLE_SHIELD_POP = sfx("sfx/bubble/bubble_pop", 3).prio(1);
    public static final SoundData SPIKE_SHIELD_MAGIC = sfx("sfx/machinery/spikeshield_launch");
    public static final SoundData SPIKE_SHIELD_CREATE = sfx("sfx/machinery/spikeshield_create");
    public static final SoundData SPIKE_SHIELD_HIT = sfx("sfx/machinery/spikeshield_damaged");
    public static final SoundData SPIKE_SHIELD_POP = sfx("sfx/machinery/spikeshield_destroyed").prio(1);
    /**
     * The fallback is chained straight after sfx with no prio call, so this sound keeps the
     * starting priority of a new SoundData. Its target BUBBLE_SHIELD_CREATE has no prio call
     * either.
     */
    public static final SoundData FIRE_SHIELD_CREATE = sfx("sfx/fire/fireshield_create").fallback(BUBBLE_SHIELD_CREATE);
    public static final SoundData FIRE_SHIELD_ABSORB = sfx("sfx/fire/fireshield_absorb");
    public static final SoundData FIRE_SHIELD_STOP = sfx("sfx/fire/fireshield_stop");
    public static final SoundData POWERUP_STAR_SPAWN = sfx("sfx/various/star_spawn").prio(1);
    public static final SoundData POWERUP_STAR_JUMP = sfx("sfx/various/star_jump").pitch(0.95f, 1.05f).prio(1);
    public static final SoundData POWERUP_STAR_GET = sfx("sfx/various/star_powerup").prio(1);
    public static final SoundData POWERUP_STAR_OVER = sfx("sfx/various/star_end").prio(1);
    public static final SoundData HEALTH_PICKUP = sfx("sfx/various/pickup_hp_large");
    public static final SoundData HEALTH_PICKUP_MINI = sfx("sfx/various/pickup_hp_mini");
    public static final SoundData KILL_HEALTH_IMP = sfx("sfx/various/health_imp_death");
    public static final SoundData WEAPON_PICKUP = sfx("sfx/weapon/collect_weapon_pickup");
    public static final SoundData WEAPON_PICKUP_BOUNCE = sfx("sfx/weapon/pickup_bounce");
    public static final SoundData BONUS_WAVE = sfx("sfx/system/bonus_wave");
    public static final SoundData PLAYER_PRE_DEATH = sfx("sfx/various/player_pre_death").prio(1);
    public static final SoundData PLAYER_DEATH = sfx("sfx/various/player_death").prio(1);
    public static final SoundData DEMO_FINISHED = sfx("sfx/system/demo_finish");
    public static final SoundData GAME_PAUSED = sfx("sfx/system/paused").prio(1);
    public static final SoundData GAME_UNPAUSED = sfx("sfx/system/unpaused").prio(1);
    public static final SoundData MESSAGE_WRITE = sfx("sfx/system/message_write");
    public static final SoundData MESSAGE_FULL = sfx("sfx/system/message_finished");
    public static final SoundData MESSAGE_EMPTY = sfx("sfx/system/message_clear");
    public static final SoundData CHECKPOINT_APPEAR = sfx("sfx/system/checkpoint_appear").prio(1);
    public static final SoundData CHECKPOINT_OPEN = sfx("sfx/system/checkpoint_open").prio(1);
    public static final SoundData CHECKPOINT_CLOSE = sfx("sfx/system/checkpoint_close").prio(1);
    public static final SoundData BOSS_INTRO_WARNING = sfx("sfx/system/boss_intro_warning").prio(1);
    public static final SoundData BOSS_INTRO_APPROACHING = sfx("sfx/system/boss_intro_approaching").prio(1);
    public static final SoundData BOSS_INTRO_READY = sfx("sfx/system/boss_intro_ready").prio(1);
    public static final SoundData BOSS_INTRO_FIGHT = sfx("sfx/system/boss_intro_fight").prio(1);
    public static final SoundData BOSS_HEALTHBAR_HIDE = sfx("sfx/system/boss_healthbar_hide").prio(1);
    public static final SoundData BOSS_EXPLODE = sfx("sfx/system/boss_explode").prio(1);
    public static final SoundData STAGE_SUMMARY_SHOW = sfx("sfx/system/stage_summary_show").prio(1);
    public static final SoundData STAGE_SUMMARY_TITLE = sfx("sfx/system/stage_summary_title").prio(1);
    public static final SoundData STAGE_SUMMARY_STAR = sfx("sfx/system/stage_summary_star").prio(1);
    /**
     * Falls back to MENU_MOVE, a menuSound registered at 0.75f volume, although this constant has
     * no menuSound call itself. The next line pairs STAGE_SUMMARY_DEATH with MENU_BACK in the same
     * way.
     */
    public static final SoundData STAGE_SUMMARY_PLING = sfx("sfx/system/stage_summary_pling").prio(1).fallback(MENU_MOVE);
    public static final SoundData STAGE_SUMMARY_DEATH = sfx("sfx/system/stage_summary_death").prio(1).fallback(MENU_BACK);
    public static final SoundData PAPER_SLIDING = sfx("sfx/system/contract_paper_sliding");
    public static final SoundData PEN_STROKES = sfx("sfx/system/contract_pen_strokes", 3);
    public static final SoundData PHOENIX_CATCH = sfx("sfx/bird/phoenix_catch");
    public static final SoundData TWIG_BREAK = sfx("sfx/bird/twig_break", 2);
    public static final SoundData WATER_SPLASH_IN = sfx("sfx/water/water_splash_in");
    public static final SoundData WATER_SPLASH_OUT = sfx("sfx/water/water_splash_out");
    public static final SoundData FISHERNET_TIGHTEN = sfx("sfx/water/fishernet_tighten").prio(1);
    public static final SoundData FISHERNET_BREAK = sfx("sfx/water/fishernet_break").prio(1);
    public static final SoundData GATE_OPEN = sfx("sfx/gauntlet/gate_open").prio(1);
    public static final SoundData GATE_CLOSE = sfx("sfx/gauntlet/gate_close").prio(1);
    public static final SoundData ELEVATOR_DING = sfx("sfx/gauntlet/elevator_ding").prio(1);
    public static final SoundData ELEVATOR_DOOR_OPEN = sfx("sfx/gauntlet/elevator_door_open").prio(1);
    public static final SoundData ELEVATOR_DOOR_CLOSE = sfx("sfx/gauntlet/elevator_door_close").prio(1);
    public static final SoundData ELEVATOR_RUMBLE = sfx("sfx/gauntlet/elevator_rumble").prio(1);
    /**
     * Here prio comes before pitch, the reverse of most chains. Each call is made on what the
     * previous one returned, and the field stores what pitch returns. BOSS_SMALL_EXPLOSION and
     * BIG_CROC_TEETH_BREAKING below both name this constant as their fallback.
     */
    public static final SoundData ENEMY_EXPLODE = sfx("sfx/various/enemy_explode").prio(2).pitch(0.99f, 1.01f);
    /**
     * The chain wraps onto the next line, and ENEMY_EXPLODE on the line above is its fallback.
     */
    public static final SoundData BOSS_SMALL_EXPLOSION = sfx("sfx/various/boss_small_explode").prio(1)
        .fallback(ENEMY_EXPLODE);
    public static final SoundData ENEMY_HIT = sfx("sfx/various/enemy_hurt");
    public static final SoundData ENEMY_SHOOT = sfx("sfx/various/enemy_shot", 2);
    public static final SoundData ENEMY_SHOOT_ALT = sfx("sfx/various/enemy_shot_alt").pitch(0.99f, 1.01f);
    public static final SoundData ENEMY_PRE_SHOOT = sfx("sfx/various/enemy_pre_shot");
    public static final SoundData BULLET_BOUNCE = sfx("sfx/various/bullet_bounce", 0.5f);
    public static final SoundData BULLET_IMPACT = sfx("sfx/various/bullet_impact", 0.5f).prio(3);
    public static final SoundData BULLET_POP = sfx("sfx/various/bullet_pop");
    public static final SoundData SHOOT_MINE = sfx("sfx/various/enemy_mine_shot");
    public static final SoundData MINE_CONTACT = sfx("sfx/various/enemy_mine_contact");
    public static final SoundData MINE_EXPLODE = sfx("sfx/various/enemy_mine_explode").prio(3);
    public static final SoundData SPEAR_STUCK = sfx("sfx/various/enemy_spear_stuck");
    public static final SoundData ENEMY_HEAL = sfx("sfx/various/enemy_healing").prio(1);
    public static final SoundData ENEMY_SOFT_LANDING = sfx("sfx/various/enemy_land_soft").prio(4);
    public static final SoundData LEAF_SHOOTING = sfx("sfx/slime/spawn_razorblade");
    public static final SoundData GOO_SPLAT = sfx("sfx/slime/goo_splat", 3, 0.5f).pitch(0.99f, 1.01f);
    public static final SoundData GOO_STICK = sfx("sfx/slime/goo_stick").prio(1);
    /**
     * prio(3) is set before the fallback. Its target BULLET_IMPACT also uses prio(3) and is
     * declared eleven lines up, so the order rule holds.
     */
    public static final SoundData INK_SPLAT = sfx("sfx/water/ink_splat").prio(3).fallback(BULLET_IMPACT);
    public static final SoundData SHOOT_FIRE = sfx("sfx/various/fire_bullet");
    public static final SoundData SHOOT_FIRE_MULTISHOT = sfx("sfx/various/fire_bullet_multishot");
    public static final SoundData FIRE_BURN = sfx("sfx/various/fire_bullet_impact");
    /**
     * Three variants with prio(1). It is one of the few int-variant sounds that also sets a
     * priority, as do HOMING_SHOT and BUBBLE_SHIELD_POP.
     */
    public static final SoundData SPAWN_ENEMY = sfx("sfx/system/spawn_blip", 3).prio(1);
    public static final SoundData MISSILE_EXPLODE = sfx("sfx/bird/missile_explode");
    public static final SoundData BOMB_EXPLODE = sfx("sfx/various/bomb_explode").prio(1);
    public static final SoundData ELECTRO_BALL_SHOT = sfx("sfx/electric/electro_sphere_shot");
    public static final SoundData ELECTRO_BALL_IMPACT = sfx("sfx/electric/electro_sphere_impact");
    public static final SoundData BOLT_STUCK = sfx("sfx/electric/bolt_stuck");
    public static final SoundData BOLT_SHOCKWAVE = sfx("sfx/electric/bolt_shockwave").pitch(0.9f, 1.1f);
    public static final SoundData REFLECT_METAL = sfx("sfx/various/reflect_metal", 2).pitch(0.95f, 1.05f);
    public static final SoundData REFLECT_LESS_ANNOYING = sfx("sfx/various/reflect_basic").pitch(0.9f, 1.1f);
    public static final SoundData TUTORIAL_ACTION_CONFIRM = sfx("sfx/system/tutorial_confirm_action");
    public static final SoundData HATCH_EGG = sfx("sfx/bird/crack_shell", 2);
    public static final SoundData BIRD_CHIRP = sfx("sfx/bird/chirp", 3);
    public static final SoundData BUSHMEN_ALERT = sfx("sfx/bird/bushmen_alert");
    public static final SoundData BUSHMEN_JUMP = sfx("sfx/bird/bushmen_spawn");
    public static final SoundData WOODPECKER_PREPARE = sfx("sfx/bird/woodpecker_prepare");
    public static final SoundData WOODPECKER_DASH = sfx("sfx/bird/woodpecker_dash");
    public static final SoundData WOODPECKER_STUCK = sfx("sfx/bird/woodpecker_stuck");
    public static final SoundData FLOORTURRET_SHOW = sfx("sfx/machinery/floorturret_show");
    public static final SoundData FLOORTURRET_HIDE = sfx("sfx/machinery/floorturret_hide");
    public static final SoundData ENEMY_ALERT = sfx("sfx/various/enemy_alert");
    public static final SoundData PIRANHA_JUMP = sfx("sfx/desert/piranha_jump");
    public static final SoundData PIRANHA_BITE = sfx("sfx/desert/piranha_bite");
    public static final SoundData PIRANHA_LAND = sfx("sfx/desert/piranha_land");
    public static final SoundData WORM_PEEK_OUT = sfx("sfx/desert/worm_peek");
    public static final SoundData WORM_HIDE_AGAIN = sfx("sfx/desert/worm_hide");
    public static final SoundData DEMON_ATTACK = sfx("sfx/fire/demon_attack", 0.8f);
    public static final SoundData CRAB_ATTACK = sfx("sfx/fire/crab_attack");
    public static final SoundData BLOB_PREP_ATTACK = sfx("sfx/fire/blob_pre_leap").prio(1);
    public static final SoundData BLOB_LEAP = sfx("sfx/fire/blob_leap").prio(1);
    public static final SoundData PITCHFORK_THROW = sfx("sfx/fire/pitchfork_throw");
    public static final SoundData PITCHFORK_TELEPORT = sfx("sfx/fire/pitchfork_teleport");
    public static final SoundData PITCHFORK_PRE_ATTACK = sfx("sfx/fire/pitchfork_pre_attack");
    public static final SoundData PITCHFORK_ATTACK = sfx("sfx/fire/pitchfork_attack");
    public static final SoundData RAPTOR_CHOMP = sfx("sfx/sewer/raptor_run_chomp");
    public static final SoundData RAPTOR_STOP = sfx("sfx/sewer/raptor_stop");
    public static final SoundData DINO_RUN = sfx("sfx/sewer/dino_run");
    public static final SoundData DINO_STOP = sfx("sfx/sewer/dino_stop");
    public static final SoundData FROG_JUMP = sfx("sfx/sewer/frog_jump");
    public static final SoundData FROG_CROAK = sfx("sfx/sewer/frog_croak");
    public static final SoundData FLY_AGGRO = sfx("sfx/sewer/fly_aggro").pitch(0.99f, 1.01f);
    public static final SoundData FLY_DEATH = sfx("sfx/sewer/fly_death");
    public static final SoundData BEACHBALL_HIT = sfx("sfx/water/beachball_hit", 4);
    public static final SoundData BEACHBALL_DEFLATE = sfx("sfx/water/beachball_deflate");
    public static final SoundData EEL_CHARGE = sfx("sfx/water/eel_charge");
    public static final SoundData EEL_BEEG_CHARGE = sfx("sfx/water/eel_big_charge").prio(1);
    public static final SoundData URCHIN_SPIKES = sfx("sfx/water/urchin_spikes");
    public static final SoundData URCHIN_STUCK = sfx("sfx/water/urchin_stuck");
    public static final SoundData SEAGULL_LAUGH = sfx("sfx/water/seagull_laugh", 3).prio(1);
    public static final SoundData SEAGULL_LANDING = sfx("sfx/water/seagull_landing");
    public static final SoundData SEAGULL_TAKEOFF = sfx("sfx/water/seagull_takeoff");
    public static final SoundData PUFFER_EXPLODE = sfx("sfx/water/fish_explode");
    public static final SoundData BEACH_CRAB_ATTACK = sfx("sfx/water/crab_attack");
    public static final SoundData SEAMINE_TRIGGER = sfx("sfx/water/seamine_trigger").prio(1);
    public static final SoundData SEAMINE_EXPLODE = sfx("sfx/water/seamine_explode").prio(1);
    public static final SoundData SEAMINE_DEFUSE = sfx("sfx/water/seamine_defuse").prio(1);
    public static final SoundData SEAMINE_BIG_TRIGGER = sfx("sfx/water/seamine_big_trigger").prio(1);
    public static final SoundData SEAMINE_BIG_EXPLODE = sfx("sfx/water/seamine_big_explode").prio(1);
    public static final SoundData SEAMINE_BIG_DEFUSE = sfx("sfx/water/seamine_big_defuse").prio(1);
    public static final SoundData CRABBY_CLAW_EXTEND = sfx("sfx/water/crabby_claw_extend", 0.9f).pitch(0.99f, 1.01f);
    public static final SoundData CRABBY_CLAW_RETRACT = sfx("sfx/water/crabby_claw_retract", 0.9f).pitch(0.99f, 1.01f);
    public static final SoundData UFO_ATTACK = sfx("sfx/slime/ufo_attack");
    public static final SoundData UFO_BOMBER_ATTACK = sfx("sfx/slime/ufo_bomber_attack");
    public static final SoundData UFO_HIJACK = sfx("sfx/slime/ufo_hijack").prio(1);
    public static final SoundData SPARKPLUG_CHARGE_UP = sfx("sfx/electric/sparkplug_charge_up", 0.9f).prio(1);
    public static final SoundData SPARKPLUG_JUMP = sfx("sfx/electric/sparkplug_zip", 0.8f).prio(1);
    public static final SoundData DIODE_CHARGE_UP = sfx("sfx/electric/diode_charge_up").prio(1);
    public static final SoundData DIODE_SUSTAIN = sfx("sfx/electric/diode_sustain").prio(1);
    public static final SoundData DIODE_CHARGE_DOWN = sfx("sfx/electric/diode_charge_down");
    public static final SoundData CAPACITOR_CHARGE_UP = sfx("sfx/electric/capacitor_charge_up").prio(1);
    public static final SoundData CAPACITOR_SUSTAIN = sfx("sfx/electric/capacitor_sustain").prio(1);
    public static final SoundData CAPACITOR_CHARGE_DOWN = sfx("sfx/electric/capacitor_charge_down");
    public static final SoundData FUSE_TRIGGER_JUMP = sfx("sfx/electric/fuse_trigger_jump");
    public static final SoundData ELECTROFLY_JUMP = sfx("sfx/electric/electrofly_jump");
    public static final SoundData BOMB_CHUTE_SHOT = sfx("sfx/slime/bomb_chute_shot");
    public static final SoundData DRILLHEAD_DIG = sfx("sfx/slime/drillhead_dig");
    public static final SoundData DRILLHEAD_JUMP = sfx("sfx/slime/drillhead_jump");
    public static final SoundData DRILLHEAD_BLING = sfx("sfx/slime/drillhead_bling");
    public static final SoundData DRILLHEAD_DASH = sfx("sfx/slime/drillhead_dash");
    public static final SoundData DRILLHEAD_IMPACT = sfx("sfx/slime/drillhead_impact");
    public static final SoundData WARPSAM_FLIP = sfx("sfx/final/warpsam_flip");
    public static final SoundData WARPEYE_ATTACK = sfx("sfx/final/warpeye_attack");
    public static final SoundData WARPBUNNY_HOP = sfx("sfx/final/warpbunny_hop");
    public static final SoundData WARPBUNNY_LAND = sfx("sfx/final/warpbunny_land");
    public static final SoundData WARPSLIME_TRIGGER = sfx("sfx/final/warpslime_trigger");
    public static final SoundData WARPSLIME_ATTACK = sfx("sfx/final/warpslime_attack");
    public static final SoundData WARPSLIME_LAND = sfx("sfx/final/warpslime_land");
    public static final SoundData ALARM = sfx("sfx/gauntlet/alarm");
    public static final SoundData BUZZSAW_SPAWN = sfx("sfx/machinery/buzzsaw_spawn").prio(4);
    public static final SoundData BUZZSAW_NOISE = sfx("sfx/machinery/buzzsaw_noise").prio(1);
    public static final SoundData BUZZSAW_DESPAWN = sfx("sfx/machinery/buzzsaw_despawn").prio(4);
    /**
     * Every HELLGRILL constant gets prio(4) and a 0.9f–1.1f pitch pair. This startup sound and the
     * three SUPERSHOT ones also lower volume to 0.6f, while ACTIVE and STOP keep 1f.
     */
    public static final SoundData HELLGRILL_STARTUP = sfx("sfx/fire/hellgrill_start", 0.6f).pitch(0.9f, 1.1f).prio(4);
    public static final SoundData HELLGRILL_ACTIVE = sfx("sfx/fire/hellgrill_active").pitch(0.9f, 1.1f).prio(4);
    public static final SoundData HELLGRILL_STOP = sfx("sfx/fire/hellgrill_stop").pitch(0.9f, 1.1f).prio(4);
    public static final SoundData HELLGRILL_SUPERSHOT_STARTUP = sfx("sfx/fire/hellgrill_supershot_start", 0.6f).pitch(0.9f, 1.1f).prio(4);
    public static final SoundData HELLGRILL_SUPERSHOT_SHOT = sfx("sfx/fire/hellgrill_supershot_shot", 0.6f).pitch(0.9f, 1.1f).prio(4);
    public static final SoundData HELLGRILL_SUPERSHOT_IMPACT = sfx("sfx/fire/hellgrill_supershot_impact", 0.6f).pitch(0.9f, 1.1f).prio(4);
    public static final SoundData CROCODILE_ALERT = sfx("sfx/desert/crocodile_alert");
    public static final SoundData CROCODILE_BITE = sfx("sfx/desert/crocodile_bite");
    public static final SoundData SANDSTORM = sfx("sfx/desert/sandstorm").prio(1);
    public static final SoundData SPIKE_HAZARD_TRIGGER = sfx("sfx/sewer/spiketrap_alert");
    public static final SoundData SPIKE_HAZARD_SHOOTING = sfx("sfx/sewer/spiketrap_shot");
    public static final SoundData ELECTRO_HAZARD_BALL_BOUNCE = sfx("sfx/electric/hazard_ball_bounce");
    public static final SoundData ELECTRO_FLOOR_ATTACK = sfx("sfx/electric/electro_floor_zap", 0.8f).prio(1);
    /**
     * Falls back to ELECTRO_FLOOR_ATTACK on the previous line, which has the same 0.8f volume and
     * prio(1) but a different path.
     */
    public static final SoundData ELECTRO_FLOOR_ATTACK_SHORT = sfx("sfx/electric/electro_floor_zap_short", 0.8f).prio(1).fallback(ELECTRO_FLOOR_ATTACK);
    public static final SoundData ELECTRO_FLOOR_CHARGE_LONG = sfx("sfx/electric/electro_floor_charge").prio(1);
    public static final SoundData PENGUIN_CHARGE_ATTACK = sfx("sfx/bird/penguin_charge").prio(1);
    public static final SoundData PENGUIN_CHARGE_ATTACK_V2 = sfx("sfx/bird/penguin_charge_super").prio(1);
    public static final SoundData PENGUIN_RESTORE_SHIELD = sfx("sfx/bird/penguin_restore_shield").prio(1);
    public static final SoundData PENGUIN_ENRAGE = sfx("sfx/bird/penguin_enrage").prio(1);
    public static final SoundData PENGUIN_DEATH_SCREAM = sfx("sfx/bird/penguin_cry").prio(1);
    public static final SoundData CUCKOO_PUKE = sfx("sfx/bird/kuckuck_puke", 0.45f).prio(1);
    public static final SoundData CUCKOO_SLAM = sfx("sfx/bird/kuckuck_slam", 0.8f).prio(1);
    public static final SoundData CUCKOO_ALERT = sfx("sfx/bird/kuckuck_attack", 0.7f).prio(1);
    public static final SoundData CUCKOO_DEFEAT = sfx("sfx/bird/kuckuck_defeat", 0.8f).prio(1);
    public static final SoundData DRILLER_SPAWN = sfx("sfx/machinery/driller_spawn").prio(1);
    public static final SoundData DRILLER_ALERT = sfx("sfx/machinery/driller_alert").prio(1);
    public static final SoundData DRILLER_IMPACT = sfx("sfx/machinery/driller_impact").prio(1);
    public static final SoundData DRILLER_DRILL = sfx("sfx/machinery/driller_drill").prio(1);
    public static final SoundData DRILLER_RETRACT = sfx("sfx/machinery/driller_retract").prio(1);
    public static final SoundData DRILLER_ROTATE = sfx("sfx/machinery/driller_rotate").prio(1);
    public static final SoundData GEAR_MUFFLED_QUAKE = sfx("sfx/machinery/gear_muffled_quake").prio(1);
    public static final SoundData GEAR_BOMB_BEEP = sfx("sfx/machinery/gear_pre_explosion_beeping").prio(1);
    public static final SoundData GEAR_LARGE_EXPLOSION = sfx("sfx/machinery/gear_big_explosion").prio(1);
    public static final SoundData BAT_SPAWN = sfx("sfx/fire/bat_spawn").prio(1);
    public static final SoundData BAT_FLAP = sfx("sfx/fire/bat_flap").prio(1);
    public static final SoundData BAT_SPIT = sfx("sfx/fire/bat_spit").prio(1);
    public static final SoundData BAT_CONFUSION = sfx("sfx/fire/bat_confusion").prio(1);
    public static final SoundData BAT_BOUNCE = sfx("sfx/fire/bat_bounce").prio(1);
    public static final SoundData BAT_DEATH = sfx("sfx/fire/bat_death").prio(1);
    public static final SoundData GOLEM_SPAWN = sfx("sfx/fire/golem_spawn").prio(1);
    public static final SoundData GOLEM_PRE_JUMP = sfx("sfx/fire/golem_pre_jump").prio(1);
    public static final SoundData GOLEM_JUMP = sfx("sfx/fire/golem_jump").prio(1);
    public static final SoundData GOLEM_AIM = sfx("sfx/fire/golem_aim").prio(1);
    public static final SoundData GOLEM_THROW = sfx("sfx/fire/golem_throw").prio(1);
    public static final SoundData GOLEM_IMPACT = sfx("sfx/fire/golem_impact").prio(1);
    public static final SoundData GOLEM_PRE_SLAM = sfx("sfx/fire/golem_pre_slam").prio(1);
    public static final SoundData GOLEM_SLAM = sfx("sfx/fire/golem_slam").prio(1);
    public static final SoundData GOLEM_MEDIDATE = sfx("sfx/fire/golem_medidate").prio(1);
    public static final SoundData GOLEM_HEAL = sfx("sfx/fire/golem_heal").prio(1);
    public static final SoundData GOLEM_FURY = sfx("sfx/fire/golem_fury").prio(1);
    public static final SoundData GOLEM_PRE_DEATH = sfx("sfx/fire/golem_pre_death").prio(1);
    public static final SoundData GOLEM_DEATH = sfx("sfx/fire/golem_death").prio(1);
    public static final SoundData CACTUS_DIG_OUT = sfx("sfx/desert/cactus_dig_out").prio(1);
    public static final SoundData CACTUS_DIG_IN = sfx("sfx/desert/cactus_dig_in").prio(1);
    public static final SoundData CACTUS_GROW = sfx("sfx/desert/cactus_grow").prio(1);
    public static final SoundData BIG_CROC_PEEK = sfx("sfx/desert/big_croc_peek").prio(1);
    public static final SoundData BIG_CROC_REVEAL = sfx("sfx/desert/big_croc_reveal").prio(1);
    public static final SoundData BIG_CROC_INHALE = sfx("sfx/desert/big_croc_inhale").prio(1);
    public static final SoundData BIG_CROC_BITE = sfx("sfx/desert/big_croc_bite").prio(1);
    public static final SoundData BIG_CROC_SUBMERGE = sfx("sfx/desert/big_croc_submerge").prio(1);
    /**
     * Six variants, the largest count passed in this class, at full volume and with no prio call.
     * ENEMY_EXPLODE on the next line is its fallback.
     */
    public static final SoundData BIG_CROC_TEETH_BREAKING = sfx("sfx/desert/big_croc_teeth_breaking", 6)
        .fallback(ENEMY_EXPLODE);
    public static final SoundData SMOG_SPAWN = sfx("sfx/sewer/splitting_smog_spawn").prio(1);
    public static final SoundData SMOG_BOUNCE = sfx("sfx/sewer/splitting_smog_bounce", 3, 0.5f);
    public static final SoundData SMOG_SHOOT = sfx("sfx/sewer/splitting_smog_shot");
    public static final SoundData SMOG_DEATH = sfx("sfx/sewer/splitting_smog_death").prio(1);
    /**
     * Four variants, a narrow pitch pair and prio(4) in one chain. The two SEWERMONSTER lines
     * after it keep prio(4) but use default variants and a wider 0.9f–1.1f pair.
     */
    public static final SoundData SEWERMONSTER_PRE_ATTACK = sfx("sfx/sewer/monster_pre_attack", 4).pitch(0.99f, 1.01f).prio(4);
    public static final SoundData SEWERMONSTER_STAB = sfx("sfx/sewer/monster_stab").pitch(0.9f, 1.1f).prio(4);
    public static final SoundData SEWERMONSTER_SLASH = sfx("sfx/sewer/monster_slash").pitch(0.9f, 1.1f).prio(4);
    public static final SoundData OYSTER_OPEN = sfx("sfx/water/oyster_open").prio(1);
    public static final SoundData OYSTER_CLOSE = sfx("sfx/water/oyster_close").prio(1);
    public static final SoundData OYSTER_PEARL_AIM = sfx("sfx/water/oyster_pearl_aim").prio(1);
    public static final SoundData OYSTER_PEARL_SHOT = sfx("sfx/water/oyster_pearl_shot").prio(1);
    public static final SoundData OYSTER_PEARL_BOUNCE = sfx("sfx/water/oyster_pearl_bounce");
    public static final SoundData OYSTER_EXPLOSION = sfx("sfx/water/oyster_death").prio(1);
    public static final SoundData JAWS_BITE = sfx("sfx/water/jaws_bite").prio(1);
    public static final SoundData JAWS_WARNING = sfx("sfx/water/jaws_warning").prio(1);
    public static final SoundData JAWS_SWIM_ACROSS = sfx("sfx/water/jaws_swim_across").prio(1);
    public static final SoundData TRIOLADE_SPAWN = sfx("sfx/electric/triolade_spawn").prio(1);
    public static final SoundData TRIOLADE_LASER_CHARGE = sfx("sfx/electric/triolade_electric_laser").prio(1);
    public static final SoundData TRIOLADE_LASER_ACTIVE = sfx("sfx/electric/triolade_electric_laser_active").prio(1);
    public static final SoundData TRIOLADE_DEATH = sfx("sfx/electric/triolade_death").prio(1);
    /**
     * The fallback on the next line is BOSS_EXPLODE, declared well above. SIMON_EXPLODE a few
     * lines down and SAWBOSS_EXPLODE further on name the same target, so all three point at one
     * object.
     */
    public static final SoundData TRIOLADE_EXPLODE = sfx("sfx/electric/triolade_death_explode").prio(1)
        .fallback(BOSS_EXPLODE);
    public static final SoundData SIMON_SPAWN = sfx("sfx/electric/simon_spawn").prio(1);
    public static final SoundData SIMON_START = sfx("sfx/electric/simon_start").prio(1);
    public static final SoundData SIMON_LOCK = sfx("sfx/electric/simon_lockon").prio(1);
    public static final SoundData SIMON_AIM = sfx("sfx/electric/simon_aim").prio(1);
    public static final SoundData SIMON_LEARN = sfx("sfx/electric/simon_learn").prio(1);
    public static final SoundData SIMON_DEATH = sfx("sfx/electric/simon_death").prio(1);
    public static final SoundData SIMON_EXPLODE = sfx("sfx/electric/simon_death_explode").prio(1)
        .fallback(BOSS_EXPLODE);
    public static final SoundData SMOGMOG_INHALE = sfx("sfx/slime/smogmog_inhale").prio(1);
    public static final SoundData SMOGMOG_EXHALE = sfx("sfx/slime/smogmog_exhale").prio(1);
    public static final SoundData SMOGMOG_SLAM_ALERT = sfx("sfx/slime/smogmog_dash_start").prio(1);
    public static final SoundData SMOGMOG_SLAM_IMPACT = sfx("sfx/slime/smogmog_dash_impact").prio(1);
    public static final SoundData SMOGMOG_SWALLOW_SMALL = sfx("sfx/slime/smogmog_swallow_small");
    public static final SoundData SMOGMOG_SWALLOW_BIG = sfx("sfx/slime/smogmog_swallow_player").prio(1);
    public static final SoundData SMOGMOG_SPAWN = sfx("sfx/slime/smogmog_spawn").prio(1);
    public static final SoundData SMOGMOG_DEATH = sfx("sfx/slime/smogmog_death").prio(1);
    public static final SoundData SMOG_SHOOTING = sfx("sfx/slime/smogmog_shot");
    public static final SoundData SEVERANCE_EMERGE = sfx("sfx/slime/severance_emerge").prio(1);
    public static final SoundData SEVERANCE_HIDE = sfx("sfx/slime/severance_hide").prio(1);
    public static final SoundData SEVERANCE_EYE_SHOT = sfx("sfx/slime/severance_eye_shot").prio(1);
    public static final SoundData SEVERANCE_MOUTH_SHOT = sfx("sfx/slime/severance_mouth_shot").prio(1);
    public static final SoundData SEVERANCE_PIMPLE_POP = sfx("sfx/slime/severance_pimple_pop", 2).prio(1);
    public static final SoundData SEVERANCE_DEATH = sfx("sfx/slime/severance_death").prio(1);
    public static final SoundData FIST_DASH = sfx("sfx/gauntlet/fist_dash").prio(1);
    public static final SoundData FIST_IMPACT = sfx("sfx/gauntlet/fist_impact").prio(1);
    public static final SoundData FIST_TRIPLE_IMPACT = sfx("sfx/gauntlet/fist_triple_impact").prio(1);
    public static final SoundData FIST_DEATH = sfx("sfx/gauntlet/fist_death").prio(1);
    public static final SoundData SPIDERBOT_LASER = sfx("sfx/gauntlet/spiderbot_lasershot").prio(4);
    public static final SoundData SPIDERBOT_LASER_CHARGE = sfx("sfx/gauntlet/spiderbot_charge").prio(4);
    public static final SoundData SPIDERBOT_PRE_JUMP = sfx("sfx/gauntlet/spiderbot_pre_jump").prio(1);
    public static final SoundData SPIDERBOT_JUMP = sfx("sfx/gauntlet/spiderbot_jump").prio(1);
    public static final SoundData SPIDERBOT_LANDING = sfx("sfx/gauntlet/spiderbot_landing").prio(1);
    public static final SoundData SPIDERBOT_DEATH = sfx("sfx/gauntlet/spiderbot_death").prio(1);
    public static final SoundData SPIDERBOT_DEATH_EXPLOSION = sfx("sfx/gauntlet/spiderbot_death_explosion").prio(1);
    public static final SoundData SPIDERBOT_OPEN_UP = sfx("sfx/gauntlet/spiderbot_open", 0.5f).prio(1);
    public static final SoundData BUBBLY_CRAB_SHOOT_BUBBLES = sfx("sfx/gauntlet/crab_bubble_shot").prio(1);
    public static final SoundData BUBBLY_CRAB_MINE_ACTIVATE_SPIKES = sfx("sfx/gauntlet/crab_spike_extend").prio(1);
    public static final SoundData BUBBLY_CRAB_GET_ANGRY = sfx("sfx/gauntlet/crab_get_angry").prio(1);
    public static final SoundData BUBBLY_CRAB_DEATH = sfx("sfx/gauntlet/crab_death").prio(1);
    public static final SoundData MATROSHKA_SLIME_BLOP = sfx("sfx/gauntlet/slime_blop").prio(1);
    public static final SoundData MATROSHKA_SPLIT = sfx("sfx/gauntlet/slime_death_split").prio(1);
    public static final SoundData TRIANGULON_TELEPORT_START = sfx("sfx/gauntlet/triangulon_teleport_start").prio(1);
    public static final SoundData TRIANGULON_TELEPORT_END = sfx("sfx/gauntlet/triangulon_teleport_end").prio(1);
    public static final SoundData TRIANGULON_SHOOT_BOL = sfx("sfx/gauntlet/triangulon_shot").prio(1);
    public static final SoundData TRIANGULON_RECONNECT_BOL = sfx("sfx/gauntlet/triangulon_reconnect").prio(1);
    public static final SoundData TRIANGULON_DISCHARGE = sfx("sfx/gauntlet/triangulon_discharge").prio(1);
    public static final SoundData TRIANGULON_RETRACT = sfx("sfx/gauntlet/triangulon_retract").prio(1);
    public static final SoundData BLAZING_REV_UP_ENGINE = sfx("sfx/gauntlet/blazing_rev_up").prio(1);
    public static final SoundData BLAZING_MOTORBOAT_AROUND = sfx("sfx/gauntlet/blazing_dash").prio(1);
    public static final SoundData BLAZING_JUMP = sfx("sfx/gauntlet/blazing_jump").prio(1);
    public static final SoundData BLAZING_PRE_SLAM = sfx("sfx/gauntlet/blazing_pre_slam").prio(1);
    public static final SoundData WINDMILL_BLOW = sfx("sfx/gauntlet/windmill_blow").prio(1);
    public static final SoundData WINDMILL_ROLL_ATTACK = sfx("sfx/gauntlet/windmill_roll_attack").prio(1);
    public static final SoundData WINDMILL_BOUNCE_ATTACK = sfx("sfx/gauntlet/windmill_bounce_attack").prio(1);
    public static final SoundData WINDMILL_JUMP = sfx("sfx/gauntlet/windmill_jump").prio(1);
    public static final SoundData WINDMILL_SLAM = sfx("sfx/gauntlet/windmill_slam").prio(1);
    public static final SoundData PAINTERLY_BRUSH_SHIELD = sfx("sfx/gauntlet/painterly_brush_shield").prio(1);
    public static final SoundData PAINTERLY_BRUSH_SWIPE = sfx("sfx/gauntlet/painterly_brush_swipe").prio(1);
    public static final SoundData PAINTERLY_BRUSH_DASH = sfx("sfx/gauntlet/painterly_brush_dash").prio(1);
    public static final SoundData TRAINJAM_WHISTLE = sfx("sfx/gauntlet/train_whistle").prio(1);
    public static final SoundData TRAINJAM_SLOWDOWN = sfx("sfx/gauntlet/train_slowdown").prio(1);
    public static final SoundData TRAINJAM_SPEEDUP = sfx("sfx/gauntlet/train_speedup").prio(1);
    public static final SoundData STOMPER_EXTEND = sfx("sfx/final/stomper_extend_foot").prio(1);
    public static final SoundData STOMPER_RETRACT = sfx("sfx/final/stomper_retract_foot").prio(1);
    /**
     * Its fallback STOMPER_EXTEND is declared two lines above. The map key is the path, and this
     * path does not repeat the constant's name, so a lookup through getSoundDataMap must use the
     * path string exactly as written, not the field name.
     */
    public static final SoundData STOMPER_RECOVER = sfx("sfx/final/stomper_default").prio(1).fallback(STOMPER_EXTEND);
    public static final SoundData STOMPER_STOMP = sfx("sfx/final/stomper_stomp").prio(1);
    public static final SoundData STOMPER_JUMP = sfx("sfx/final/stomper_jump").prio(1);
    public static final SoundData STOMPER_DEATH = sfx("sfx/final/stomper_death").prio(1);
    public static final SoundData CUTHULU_EYE_OPEN_MAW = sfx("sfx/final/eye_open_maw").prio(1);
    public static final SoundData CUTHULU_EYE_DASH = sfx("sfx/final/eye_dash").prio(1);
    public static final SoundData CUTHULU_EYE_LASER_CHARGE = sfx("sfx/final/eye_laser_charge").prio(1);
    public static final SoundData CUTHULU_EYE_LASER_SUSTAIN = sfx("sfx/final/eye_laser_sustain").prio(1);
    public static final SoundData CUTHULU_EYE_DEATH = sfx("sfx/final/eye_death").prio(1);
    public static final SoundData SCREEE_OF_FREEDOMS = sfx("sfx/bird/phoenix_screee").prio(1);
    public static final SoundData BIRDBOSS_DIVE_ATTACK = sfx("sfx/bird/phoenix_dive_attack", 0.5f).prio(1);
    public static final SoundData BIRDBOSS_WINGSHIELD_START = sfx("sfx/bird/phoenix_wingshield_start").prio(1);
    public static final SoundData BIRDBOSS_WINGSHIELD_BURST = sfx("sfx/bird/phoenix_wingshield_end").prio(1);
    public static final SoundData BIRDBOSS_FEATHER_LOCKON = sfx("sfx/bird/phoenix_feather_lockon").prio(1);
    public static final SoundData BIRDBOSS_FEATHER_LAUNCH = sfx("sfx/bird/phoenix_feather_launch").prio(1);
    public static final SoundData BIRDBOSS_FEATHER_IMPACT = sfx("sfx/bird/phoenix_feather_impact").prio(1);
    public static final SoundData BIRDBOSS_LASER_CHARGE = sfx("sfx/bird/phoenix_laser_charge").prio(1);
    public static final SoundData BIRDBOSS_LASER_SUSTAIN = sfx("sfx/bird/phoenix_laser_sustain").prio(1);
    public static final SoundData BIRDBOSS_SUN = sfx("sfx/bird/phoenix_sun", 0.8f).prio(1);
    public static final SoundData BIRDBOSS_DEATH = sfx("sfx/bird/phoenix_death").prio(1);
    public static final SoundData SAWBOSS_REV_UP = sfx("sfx/machinery/sawboss_rev_up", 0.5f).prio(1);
    public static final SoundData SAWBOSS_CHARGE_PREVIEW = sfx("sfx/machinery/sawboss_bling").prio(1);
    public static final SoundData SAWBOSS_DIG_IN = sfx("sfx/machinery/sawboss_dig_in").prio(1);
    public static final SoundData SAWBOSS_DIG_OUT = sfx("sfx/machinery/sawboss_dig_out").prio(1);
    /**
     * Both pitch arguments are 1.2f. These are the highest pitch values passed in this class, and
     * this is the second call with equal values.
     */
    public static final SoundData SAWBOSS_KNOCK_WALL = sfx("sfx/machinery/sawboss_knock_wall").pitch(1.2f,1.2f).prio(1);
    public static final SoundData SAWBOSS_HEAVY_LANDING = sfx("sfx/machinery/sawboss_impact").prio(1);
    public static final SoundData SAWBOSS_EXPLODE = sfx("sfx/machinery/sawboss_explode").prio(1)
        .fallback(BOSS_EXPLODE);
    public static final SoundData SAWBOSS_JUMP = sfx("sfx/machinery/sawboss_jump").prio(1);
    /**
     * BREAK_WALL is the fallback here and again for FINAL_BOSS_TENTACLE_SPROUT, so two constants
     * link to one object.
     */
    public static final SoundData SAWBOSS_DESTROY_STAGE = sfx("sfx/machinery/sawboss_destroy_stage").prio(1).fallback(BREAK_WALL);
    public static final SoundData REAPER_SHOOT_BIG_BALL = sfx("sfx/fire/boss_skull_shot").prio(1);
    public static final SoundData REAPER_TELEPORT_START = sfx("sfx/fire/boss_teleport_start").prio(1);
    public static final SoundData REAPER_TELEPORT_END = sfx("sfx/fire/boss_teleport_end").prio(1);
    public static final SoundData REAPER_SCYTHE = sfx("sfx/fire/scythe_slash").prio(1);
    public static final SoundData REAPER_SCYTHE_PREVIEW = sfx("sfx/fire/scythe_bling").prio(1);
    public static final SoundData REAPER_SCYTHE_DASH = sfx("sfx/fire/scythe_dash").prio(1);
    public static final SoundData REAPER_CREATE_ILLUSIONS = sfx("sfx/fire/boss_create_illusions").prio(1);
    public static final SoundData REAPER_DECOY_COLLECT = sfx("sfx/fire/decoy_collect").prio(1);
    public static final SoundData SMOKER_SPAWN = sfx("sfx/fire/boss_smoke_spawn").prio(1);
    public static final SoundData SMOKER_MOVE = sfx("sfx/fire/boss_smoke_move", 3).prio(1);
    public static final SoundData SMOKER_PRE_BITE = sfx("sfx/fire/boss_smoke_pre_bite").prio(1);
    public static final SoundData SMOKER_BITE = sfx("sfx/fire/boss_smoke_bite").prio(1);
    public static final SoundData SMOKER_HANDS = sfx("sfx/fire/boss_smoke_hands", 5).prio(1);
    public static final SoundData SMOKER_PRE_SHOOTING = sfx("sfx/fire/boss_smoke_pre_shot").prio(1);
    public static final SoundData SMOKER_PRE_DEATH = sfx("sfx/fire/boss_smoke_pre_death").prio(1);
    public static final SoundData SMOKER_DEATH_SCREAM = sfx("sfx/fire/boss_smoke_death_scream").prio(1);
    public static final SoundData SMOKER_LAUGHING = sfx("sfx/fire/boss_smoke_laugh").prio(1);
    public static final SoundData WORMBOSS_DIG_IN = sfx("sfx/desert/boss_dig_in").prio(1);
    /**
     * Two variants with prio(1). The next line gives WORMBOSS_SPIT three, and WORMBOSS_DIG_IN
     * above uses the default of zero.
     */
    public static final SoundData WORMBOSS_DIG_OUT = sfx("sfx/desert/boss_dig_out", 2).prio(1);
    public static final SoundData WORMBOSS_SPIT = sfx("sfx/desert/boss_spit_worm", 3).prio(1);
    public static final SoundData SEWER_BOSS_WALL_IMPACT = sfx("sfx/sewer/boss_wall_impact").pitch(0.9f, 1.1f).prio(1);
    public static final SoundData SEWER_BOSS_PRE_ATTACK = sfx("sfx/sewer/boss_pre_attack", 5).pitch(0.9f, 1.1f).prio(1);
    public static final SoundData SEWER_BOSS_ATTACK = sfx("sfx/sewer/boss_attack", 3).pitch(0.9f, 1.1f).prio(1);
    public static final SoundData SEWER_BOSS_DETACH = sfx("sfx/sewer/boss_second_phase").prio(1);
    public static final SoundData SEWER_BOSS_DEATH = sfx("sfx/sewer/boss_dramatic_death").prio(1);
    public static final SoundData OCTOBOSS_PRE_SLAM_TENTACLE = sfx("sfx/water/boss_tentacle_pre_slam").prio(1);
    public static final SoundData OCTOBOSS_SLAM_TENTACLE = sfx("sfx/water/boss_tentacle_slam").prio(1);
    public static final SoundData OCTOBOSS_SLAM_HOOK = sfx("sfx/water/boss_tentacle_slam_hook").prio(1);
    public static final SoundData OCTOBOSS_CANNON_FIRE = sfx("sfx/water/boss_tentacle_cannon_shot").prio(1);
    public static final SoundData OCTOBOSS_CANNON_BOUNCE = sfx("sfx/water/cannonball_bounce").prio(1);
    public static final SoundData OCTOBOSS_RIP_STAGE = sfx("sfx/water/boss_rip_stage").prio(1);
    public static final SoundData OCTOBOSS_SPIT = sfx("sfx/water/boss_spit", 3).prio(1);
    public static final SoundData OCTOBOSS_DEATH = sfx("sfx/water/boss_death").prio(1);
    public static final SoundData TRIANGLE_BOSS_SMALL_SPAWN = sfx("sfx/electric/boss_small_spawn").prio(1);
    public static final SoundData TRIANGLE_BOSS_ELECTRIC_CHARGE = sfx("sfx/electric/boss_electric_charge").prio(1);
    public static final SoundData TRIANGLE_BOSS_ELECTRIC_JUMP = sfx("sfx/electric/boss_electric_discharge").prio(1);
    /**
     * Falls back to TRIOLADE_LASER_CHARGE, registered earlier. The next line pairs
     * TRIANGLE_BOSS_LASER_ACTIVE with TRIOLADE_LASER_ACTIVE in the same way.
     */
    public static final SoundData TRIANGLE_BOSS_LASER_CHARGE = sfx("sfx/electric/boss_laser_charge").prio(1).fallback(TRIOLADE_LASER_CHARGE);
    public static final SoundData TRIANGLE_BOSS_LASER_ACTIVE = sfx("sfx/electric/boss_laser_active").prio(1).fallback(TRIOLADE_LASER_ACTIVE);
    public static final SoundData TRIANGLE_BOSS_MEDIUM_SPAWN = sfx("sfx/electric/boss_medium_spawn").prio(1);
    /**
     * The fallback is chained directly after sfx, here and on the next line, with no prio call.
     * Both keep the starting priority of a new SoundData, while their targets DRILLER_ALERT and
     * GEAR_MUFFLED_QUAKE carry prio(1).
     */
    public static final SoundData TRIANGLE_BOSS_MEDIUM_HOOK_EXTEND = sfx("sfx/electric/boss_medium_hook_extend").fallback(DRILLER_ALERT);
    public static final SoundData TRIANGLE_BOSS_MEDIUM_HOOK_IMPACT = sfx("sfx/electric/boss_medium_hook_impact").fallback(GEAR_MUFFLED_QUAKE);
    public static final SoundData TRIANGLE_BOSS_MEDIUM_INDICATOR = sfx("sfx/electric/boss_medium_indicator").prio(1);
    public static final SoundData TRIANGLE_BOSS_MEDIUM_ATTACK = sfx("sfx/electric/boss_medium_attack").prio(1);
    public static final SoundData TRIANGLE_BOSS_MEDIUM_DEATH = sfx("sfx/electric/boss_medium_death").prio(1);
    public static final SoundData TRIANGLE_BOSS_BIG_SPAWN = sfx("sfx/electric/boss_big_spawn").prio(1);
    public static final SoundData TRIANGLE_BOSS_TRIGGER_TURRET = sfx("sfx/electric/boss_big_trigger_turret").prio(1);
    public static final SoundData TRIANGLE_BOSS_OPEN_HATCH = sfx("sfx/electric/boss_big_open_hatch").prio(1);
    public static final SoundData TRIANGLE_BOSS_CHARGE_BIG = sfx("sfx/electric/boss_big_charge").prio(1);
    public static final SoundData TRIANGLE_BOSS_LARGE_SHOT = sfx("sfx/electric/boss_big_shot").prio(1);
    public static final SoundData TRIANGLE_BOSS_LARGE_IMPACT = sfx("sfx/electric/boss_big_impact").prio(1);
    public static final SoundData TRIANGLE_BOSS_CLOSE_HATCH = sfx("sfx/electric/boss_big_close_hatch").prio(1);
    public static final SoundData TRIANGLE_BOSS_LASER_PEW = sfx("sfx/electric/boss_pew", 3).prio(1);
    public static final SoundData TRIANGLE_BOSS_DEATH = sfx("sfx/electric/boss_big_death").prio(1);
    public static final SoundData SLIMEKING_SPAWN = sfx("sfx/slime/boss_spawn").prio(1);
    public static final SoundData SLIMEKING_EMERGE = sfx("sfx/slime/boss_emerge").prio(1);
    public static final SoundData SLIMEKING_SUBMERGE = sfx("sfx/slime/boss_submerge").prio(1);
    public static final SoundData SLIMEKING_MUNCH_START = sfx("sfx/slime/boss_munch_start").prio(1);
    public static final SoundData SLIMEKING_MUNCH_SLIDE = sfx("sfx/slime/boss_munch_slide", 4).prio(1);
    /**
     * JAWS_WARNING, a water-stage constant declared much earlier, is the fallback. Cross-group
     * links are allowed as long as the target is declared above in source order.
     */
    public static final SoundData SLIMEKING_MUNCH_WARN = sfx("sfx/slime/boss_munch_warn").prio(1).fallback(JAWS_WARNING);
    public static final SoundData SLIMEKING_BOMB_LAUNCH = sfx("sfx/slime/boss_bomb_launch").prio(1);
    public static final SoundData SLIMEKING_BUBBLING = sfx("sfx/slime/boss_bubbles").prio(1);
    public static final SoundData SLIMEKING_EAT_YA = sfx("sfx/slime/boss_transition").prio(1);
    public static final SoundData SLIMEKING_HEART_BEAT = sfx("sfx/slime/boss_heart_beat").prio(1);
    public static final SoundData SLIMEKING_LASER_START = sfx("sfx/slime/boss_laser_start").prio(1);
    public static final SoundData SLIMEKING_LASER_SUSTAIN = sfx("sfx/slime/boss_laser_sustain").prio(1);
    public static final SoundData SLIMEKING_LASER_POWER_DOWN = sfx("sfx/slime/boss_laser_power_down").prio(1);
    public static final SoundData SLIMEKING_BUBBLE_POP = sfx("sfx/slime/boss_bubble_pop").prio(1);
    public static final SoundData SLIMEKING_BUBBLE_LARGE_POP = sfx("sfx/slime/boss_bubble_large_pop").prio(1);
    public static final SoundData SLIMEKING_DEATH = sfx("sfx/slime/boss_death").prio(1);
    public static final SoundData SHUTTER_RAISE = sfx("sfx/final/shutter_raise").prio(1);
    public static final SoundData SHUTTER_RAISE_FULL = sfx("sfx/final/shutter_raise_full").prio(1);
    public static final SoundData CHAIR_SWIVEL = sfx("sfx/final/chair_swivel").prio(1);
    /**
     * This constant and CEO_THROW_GOLD on the next line share SHOOT_MINE as fallback, and
     * CEO_GOLD_IMPACT uses BOLT_STUCK. All three targets were registered far earlier.
     */
    public static final SoundData CEO_THROW_MONEY = sfx("sfx/final/ceo_throw_money").prio(1).fallback(SHOOT_MINE);
    public static final SoundData CEO_THROW_GOLD = sfx("sfx/final/ceo_throw_gold").prio(1).fallback(SHOOT_MINE);
    public static final SoundData CEO_GOLD_IMPACT = sfx("sfx/final/ceo_gold_impact").prio(1).fallback(BOLT_STUCK);
    public static final SoundData CEO_LIFT = sfx("sfx/final/ceo_change_height").prio(1);
    public static final SoundData CRUSHER_CANNONBALL_BOUNCE = sfx("sfx/final/cannonball_bounce_ceo").prio(1);
    public static final SoundData CRUSHER_LASER_TRANSFORM = sfx("sfx/final/crusher_boss_laser_transform").prio(1);
    public static final SoundData CRUSHER_LASER_DETRANSFORM = sfx("sfx/final/crusher_boss_laser_detransform").prio(1);
    /**
     * This line and the next fall back to BIRDBOSS_LASER_CHARGE and BIRDBOSS_LASER_SUSTAIN. The
     * static block links the two CUTHULU_EYE_LASER constants to the same pair, so each of these
     * targets is the fallback of two constants.
     */
    public static final SoundData CRUSHER_LASER_CHARGE = sfx("sfx/final/crusher_boss_laser_charge").prio(1).fallback(BIRDBOSS_LASER_CHARGE);
    public static final SoundData CRUSHER_LASER_SUSTAIN = sfx("sfx/final/crusher_boss_laser_sustain").prio(1).fallback(BIRDBOSS_LASER_SUSTAIN);
    public static final SoundData CRUSHER_DESTROY_FLOOR = sfx("sfx/final/crusher_boss_destroy_floor").prio(1);
    public static final SoundData CRUSHER_EXTEND = sfx("sfx/final/crusher_boss_extend").prio(1);
    public static final SoundData CRUSHER_RETRACT = sfx("sfx/final/crusher_boss_retract").prio(1);
    public static final SoundData CRUSHER_CRUSH_WARNING = sfx("sfx/final/crusher_boss_crush_warning").prio(1);
    public static final SoundData CRUSHER_CRUSH = sfx("sfx/final/crusher_boss_crush").prio(1);
    public static final SoundData CRUSHER_ELECTRICITY_CHARGE = sfx("sfx/final/crusher_boss_electric_charge").prio(1);
    public static final SoundData CRUSHER_ELECTRICITY = sfx("sfx/final/crusher_boss_electric_release").prio(1);
    public static final SoundData FINAL_BOSS_CHAIN_BREAKING = sfx("sfx/final/final_chain_break").prio(1);
    /**
     * prio(7) is the highest priority value passed in this class, and it is set only here.
     */
    public static final SoundData FINAL_BOSS_CHAIN_BLOCK = sfx("sfx/final/final_chain_block").pitch(0.99f, 1.01f).prio(7);
    public static final SoundData FINAL_BOSS_LOCK_BREAKING = sfx("sfx/final/final_lock_break").prio(1);
    public static final SoundData FINAL_BOSS_TENTACLE_SPROUT = sfx("sfx/final/final_tentacle_sprout").prio(1).fallback(BREAK_WALL);
    public static final SoundData FINAL_BOSS_GIANT_TENTACLE_SPAWN = sfx("sfx/final/final_tentacle_appear").prio(1);
    public static final SoundData FINAL_BOSS_GIANT_TENTACLE_CLAWS = sfx("sfx/final/final_tentacle_claws").prio(1);
    public static final SoundData FINAL_BOSS_GIANT_TENTACLE_SWIPE = sfx("sfx/final/final_tentacle_swipe").prio(1);
    public static final SoundData FINAL_BOSS_SWOOSH_PREPARE = sfx("sfx/final/final_swoosh_appear").prio(1);
    public static final SoundData FINAL_BOSS_SWOOSH = sfx("sfx/final/final_swoosh").prio(1);
    public static final SoundData FINAL_BOSS_MOUTH_SPAWN = sfx("sfx/final/final_mouth_appear").prio(1);
    public static final SoundData FINAL_BOSS_HEART = sfx("sfx/final/final_heart_appear").prio(1);
    public static final SoundData FINAL_BOSS_CLAWS_APPEAR = sfx("sfx/final/final_claws_appear").prio(1);
    /**
     * prio(4) rather than 1, the same as its fallback SEWERMONSTER_STAB.
     */
    public static final SoundData FINAL_BOSS_CLAWS_STAB = sfx("sfx/final/final_claws_stab").prio(4).fallback(SEWERMONSTER_STAB);
    public static final SoundData FINAL_BOSS_SAWBLADE_SPAWN = sfx("sfx/final/final_sawblade_appear").prio(1);
    public static final SoundData FINAL_BOSS_SAWBLADE_LOOP = sfx("sfx/final/final_sawblade_loop").prio(1);
    public static final SoundData FINAL_BOSS_ELECTRODE_SPAWN = sfx("sfx/final/final_electrode_appear").prio(1);
    public static final SoundData FINAL_BOSS_ELECTRODE_LOOP = sfx("sfx/final/final_electrode_loop").prio(1);
    public static final SoundData FINAL_BOSS_WORM_APPEAR = sfx("sfx/final/final_worm_appear").prio(1);
    public static final SoundData FINAL_BOSS_WORM_DISAPPEAR = sfx("sfx/final/final_worm_disappear").prio(1);
    public static final SoundData FINAL_BOSS_TRANSFORM = sfx("sfx/final/final_transition").prio(1);
    public static final SoundData FINAL_BOSS_PROTECT = sfx("sfx/final/final_protect").prio(1);
    /**
     * prio, pitch and fallback in one chain, in a different call order from ENEMY_EXPLODE's. Each
     * call acts on the previous call's result. REFLECT_LESS_ANNOYING is declared far above.
     */
    public static final SoundData FINAL_BOSS_REFLECT = sfx("sfx/final/final_reflect").prio(1).pitch(0.99f, 1.01f).fallback(REFLECT_LESS_ANNOYING);
    public static final SoundData FINAL_BOSS_MOVE = sfx("sfx/final/final_move").prio(1);
    public static final SoundData FINAL_BOSS_AIM_FOCUS = sfx("sfx/final/final_aim_focus").prio(1);
    public static final SoundData FINAL_BOSS_AIM_RELEASE = sfx("sfx/final/final_aim_release").prio(1);
    public static final SoundData FINAL_BOSS_DEATH_START = sfx("sfx/final/final_death_start").prio(1);
    public static final SoundData FINAL_BOSS_DEATH_EXPLODE = sfx("sfx/final/final_death_end").prio(1);
    /**
     * ENEMY_HIT, the fallback, is declared far above, so the order rule holds. It has no prio call
     * of its own.
     */
    public static final SoundData FINAL_BOSS_HURT = sfx("sfx/final/final_eye_hurt").prio(1).fallback(ENEMY_HIT);
    public static final SoundData SLOWMOTION_DRAMA = sfx("sfx/final/slowmotion_drama").prio(1);
    public static final SoundData OPEN_WORMHOLE = sfx("sfx/final/wormhole_open").prio(1);
    public static final SoundData CLOSE_WORMHOLE = sfx("sfx/final/wormhole_close").prio(1);
    public static final SoundData WORMHOLE_SWALLOW_SMALL = sfx("sfx/final/wormhole_swallow_small");
    public static final SoundData BLOUNBOT_DEATH_PRE_EXPLOSION = sfx("sfx/various/bot_death_pre_explosion", 0.8f).prio(1);
    public static final SoundData BLOUNBOT_DEATH_EXPLOSION = sfx("sfx/various/bot_death_explosion").prio(1);
    public static final SoundData BLOUNBOT_JUMP = sfx("sfx/various/bot_jump").prio(1);
    public static final SoundData BLOUNBOT_LAND = sfx("sfx/various/bot_landing").prio(1);
    public static final SoundData BLOUNBOT1_TAKEOFF = sfx("sfx/bird/bot_takeoff").prio(1);
    public static final SoundData BLOUNBOT1_LANDING = sfx("sfx/bird/bot_landing").prio(1);
    public static final SoundData BLOUNBOT_GRENADE_AIM = sfx("sfx/machinery/bot_grenade_target_acquired").prio(1);
    public static final SoundData BLOUNBOT_GRENADE_THROW = sfx("sfx/machinery/grenade_throw").prio(1);
    /**
     * Five variants at full volume with no prio call. The other two counts of five here are on
     * SMOKER_HANDS and SEWER_BOSS_PRE_ATTACK.
     */
    public static final SoundData BLOUNBOT_GRENADE_BOUNCES = sfx("sfx/machinery/bot_grenade_bounce", 5);
    public static final SoundData BLOUNBOT_GRENADE_BIG_BOOM = sfx("sfx/machinery/bot_grenade_explosion");
    public static final SoundData BLOUNBOT_TRANSFORM = sfx("sfx/machinery/bot_transform").prio(1);
    public static final SoundData BLOUNBOT_SMOKE_APPEAR = sfx("sfx/fire/bot_smoke_appear").prio(1);
    public static final SoundData BLOUNBOT_SMOKE_DISAPPEAR = sfx("sfx/fire/bot_smoke_disappear").prio(1);
    public static final SoundData BLOUNBOT_SHOOT_FIRE = sfx("sfx/fire/bot_flame_shot").pitch(0.95f, 1.05f);
    public static final SoundData BLOUNBOT4_DIG_OUT = sfx("sfx/desert/bot_dig_out").prio(1);
    public static final SoundData BLOUNBOT4_TRANSFORM = sfx("sfx/desert/bot_transform").prio(1);
    public static final SoundData BLOUNBOT4_DIG_IN = sfx("sfx/desert/bot_dig_in").prio(1);
    public static final SoundData BLOUNBOT_READY_BOOMERANG = sfx("sfx/sewer/bot_boomerang_ready").prio(1);
    public static final SoundData BLOUNBOT_THROW_BOOMERANG = sfx("sfx/sewer/bot_boomerang_throw").prio(1);
    public static final SoundData BLOUNBOT_CATCH_BOOMERANG = sfx("sfx/sewer/bot_boomerang_catch").prio(1);
    public static final SoundData BLOUNBOT_CHARGE_WAVEGUN = sfx("sfx/water/bot_wavegun_charge", 0.75f).prio(1);
    public static final SoundData BLOUNBOT_SHOOT_WAVEGUN = sfx("sfx/water/bot_wavegun_shot").prio(1);
    /**
     * Three-argument overload with 3 variants at 0.75f, followed by prio(1).
     */
    public static final SoundData BLOUNBOT_RUN_STEPS = sfx("sfx/electric/bot_run_step", 3, 0.75f).prio(1);
    public static final SoundData BLOUNBOT_RUN_SCREECH = sfx("sfx/electric/bot_run_stop", 0.9f).prio(1);
    public static final SoundData BLOUNBOT_DEPLOY_RIFT = sfx("sfx/electric/bot_rift_deploy").prio(1);
    public static final SoundData BLOUNBOT_RIFT_SHOT = sfx("sfx/electric/bot_rift_shot", 2).prio(1);
    public static final SoundData BLOUNBOT_PREP_JUMP = sfx("sfx/slime/bot_prep_jump").prio(1);
    public static final SoundData BLOUNBOT_LAND_SLIME = sfx("sfx/slime/bot_landing_slime").prio(1);
    public static final SoundData BLOUNBOT_LASER_CHARGE = sfx("sfx/slime/bot_laser_charge_up").prio(1);
    public static final SoundData BLOUNBOT_LASER_SHOT = sfx("sfx/slime/bot_laser_shot");
    public static final SoundData BLOUNBOT_LASER_BOUNCE = sfx("sfx/slime/bot_laser_bounce").prio(3);
    public static final SoundData PONG_BOUNCE = sfx("sfx/pong/bounce");
    public static final SoundData PONG_HYPER_BOUNCE = sfx("sfx/pong/bounce_hyper");
    public static final SoundData PONG_PADDLE_HIT = sfx("sfx/pong/paddle_hit");
    /**
     * This is the last sfx registration. After this line soundArray holds one entry per sfx call
     * from NULL down to here. The static block that follows only adds fallback links and registers
     * nothing.
     */
    public static final SoundData PONG_POWER_DOWN = sfx("sfx/pong/power_down");

    // fallbacks that refer to sounds declared further down
    static {
        // The block runs once, after every field initializer above, because static blocks and
        // static field initializers execute together in source order. By now every constant named
        // here has been built, so neither side is null. Placed above a constant it names, the
        // block would be rejected as an illegal forward reference. Each call's return value is
        // discarded, so these links act only on the objects already held in the fields, map and
        // array.
        SPEAR_STUCK.fallback(WOODPECKER_STUCK);
        // TRIANGULON_TELEPORT_START and the _END link on the next line point at the TRIANGLE_BOSS
        // electric charge and jump sounds, which are declared well below them.
        TRIANGULON_TELEPORT_START.fallback(TRIANGLE_BOSS_ELECTRIC_CHARGE);
        TRIANGULON_TELEPORT_END.fallback(TRIANGLE_BOSS_ELECTRIC_JUMP);
        // BLOUNBOT_JUMP is among the last constants, far below WINDMILL_JUMP, so this link could
        // not be written in that field's initializer.
        WINDMILL_JUMP.fallback(BLOUNBOT_JUMP);
        // The same BIRDBOSS laser targets are used as fallbacks by the two CRUSHER_LASER
        // constants.
        CUTHULU_EYE_LASER_CHARGE.fallback(BIRDBOSS_LASER_CHARGE);
        CUTHULU_EYE_LASER_SUSTAIN.fallback(BIRDBOSS_LASER_SUSTAIN);
        // SEWER_BOSS_DEATH is declared above TRIANGLE_BOSS_MEDIUM_DEATH, so this link does not
        // rely on running after the fields. It would also compile as a chained fallback in that
        // field's initializer.
        TRIANGLE_BOSS_MEDIUM_DEATH.fallback(SEWER_BOSS_DEATH);
    }

    /**
     * Returns the live map itself, not a copy, so a put or remove by any caller changes the
     * catalogue for everyone. Calling this static method first initializes the class, so the map
     * already holds every sfx entry, unless the call comes from inside that initialization. libGDX
     * ObjectMap.get returns null for a path that was never registered, and keys compare by string
     * equality.
     */
    public static ObjectMap<String, SoundData> getSoundDataMap() {
        return soundDataMap;
    }

    /**
     * Shortest overload: it passes zero variants and volume 1f to the three-argument form. Every
     * constant given only a path, such as JINGLE, is built through here.
     */
    public static SoundData sfx(String path) {
        return sfx(path, 0, 1f);
    }

    /**
     * Chosen when the second argument is an int, and it keeps volume at 1f. For example, sfx(path,
     * 3) becomes sfx(path, 3, 1f).
     */
    public static SoundData sfx(String path, int variants) {
        return sfx(path, variants, 1f);
    }

    /**
     * Chosen when the second argument is a float, and variants stay 0. For example, sfx(path,
     * 0.8f) becomes sfx(path, 0, 0.8f). A double literal without the f suffix fits neither
     * two-argument overload, because method calls do not narrow double to float, so it fails to
     * compile.
     */
    public static SoundData sfx(String path, float volume) {
        return sfx(path, 0, volume);
    }

    /**
     * All other overloads end here, so this is the one place where a SoundData is created and
     * registered. It is public, so code outside the class can add entries to the same map and
     * array at any later time.
     */
    public static SoundData sfx(String path, int variants, float volume) {
        // The path and variant count go to the constructor, which decides what to do with them.
        // Variants is 0 unless a caller passed a count, and this method checks no range, so
        // negative or very large counts reach the constructor unchanged.
        var data = new SoundData(path, variants);
        // Volume is set after construction rather than passed in, so every object gets an explicit
        // setVolume call, including 1f from the default overloads. This method does no clamping.
        // Every explicit volume in this class lies between 0.3f and 0.9f.
        data.setVolume(volume);
        // An equal path registered later would replace this entry in the map while the array keeps
        // both objects. libGDX ObjectMap rejects a null key, so a null path that gets past the
        // constructor throws here.
        soundDataMap.put(path, data);
        // Runs only after the map put succeeds, so a failed put leaves the array unchanged.
        // Array.add appends without checking for duplicates.
        soundArray.add(data);
        // Returns the same instance that was just stored in both collections, so chained calls
        // such as prio or fallback start from the registered object. The constant's field ends up
        // holding whatever the last chained call returns.
        return data;
    }

}
