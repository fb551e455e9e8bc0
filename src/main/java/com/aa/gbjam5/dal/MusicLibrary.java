/*
 * Holds every music track as one shared MusicData constant, created once when the class is first
 * used; the string given to each constructor is the track's base file name, so a new track needs a
 * constant here whose string matches its file name exactly. Most bosses get three constants, an
 * intro, a main track and an outro, named "boss_N_intro", "boss_N_<theme>" and "boss_N_outro",
 * while a few stages add extra variants or phases.
 */
package com.aa.gbjam5.dal;

/**
 * Every music track. The file of each is MusicData.FOLDER + the name given here + ".ogg"
 * (e.g. music/boss_1_intro.ogg); see MusicData.fileToLoad.
 */
public class MusicLibrary
{
    /**
     * Non-level tracks for the menu and the other non-combat screens, each named after its screen.
     */
    public static final MusicData MENU_MUSIC = new MusicData("menu");
    public static final MusicData TRAINING_MUSIC = new MusicData("training");
    public static final MusicData CONTRACT_MUSIC = new MusicData("contract");
    public static final MusicData STAR_MUSIC = new MusicData("star");

    /**
     * One track per level from 1 to 10, named "level_" plus the number; for example, LEVEL_7_MUSIC
     * reads the file for "level_7".
     */
    public static final MusicData LEVEL_1_MUSIC = new MusicData("level_1");
    public static final MusicData LEVEL_2_MUSIC = new MusicData("level_2");
    public static final MusicData LEVEL_3_MUSIC = new MusicData("level_3");
    public static final MusicData LEVEL_4_MUSIC = new MusicData("level_4");
    public static final MusicData LEVEL_5_MUSIC = new MusicData("level_5");
    public static final MusicData LEVEL_6_MUSIC = new MusicData("level_6");
    /**
     * A second recording of level 6, kept as its own constant with the suffix "_muffled" so it can
     * be chosen instead of LEVEL_6_MUSIC.
     */
    public static final MusicData LEVEL_6_MUSIC_MUFFLED = new MusicData("level_6_muffled");
    public static final MusicData LEVEL_7_MUSIC = new MusicData("level_7");
    public static final MusicData LEVEL_8_MUSIC = new MusicData("level_8");
    public static final MusicData LEVEL_9_MUSIC = new MusicData("level_9");
    public static final MusicData LEVEL_10_MUSIC = new MusicData("level_10");

    /**
     * Boss 1 uses the plain name "boss_1" for its main track, unlike later bosses, whose main
     * track names carry a theme word.
     */
    public static final MusicData BOSS_1_INTRO_MUSIC = new MusicData("boss_1_intro");
    public static final MusicData BOSS_1_MUSIC = new MusicData("boss_1");
    public static final MusicData BOSS_1_OUTRO_MUSIC = new MusicData("boss_1_outro");

    /**
     * Boss 2's main track is named "boss_2_sawblade", not "boss_2", so the constant name and the
     * string differ in more than case.
     */
    public static final MusicData BOSS_2_INTRO_MUSIC = new MusicData("boss_2_intro");
    public static final MusicData BOSS_2_SAWBLADE_MUSIC = new MusicData("boss_2_sawblade");
    public static final MusicData BOSS_2_OUTRO_MUSIC = new MusicData("boss_2_outro");

    /**
     * Boss 3 has two full intro, main and outro sets, this plain one and the "smoker" one below.
     */
    public static final MusicData BOSS_3_INTRO_MUSIC = new MusicData("boss_3_intro");
    public static final MusicData BOSS_3_MUSIC = new MusicData("boss_3");
    public static final MusicData BOSS_3_OUTRO_MUSIC = new MusicData("boss_3_outro");

    /**
     * The second boss 3 set inserts "smoker" after the boss number in all three names.
     */
    public static final MusicData BOSS_3_SMOKER_INTRO_MUSIC = new MusicData("boss_3_smoker_intro");
    public static final MusicData BOSS_3_SMOKER_MUSIC = new MusicData("boss_3_smoker");
    public static final MusicData BOSS_3_SMOKER_OUTRO_MUSIC = new MusicData("boss_3_smoker_outro");

    /**
     * Boss 4's main track carries the theme word "worm".
     */
    public static final MusicData BOSS_4_INTRO_MUSIC = new MusicData("boss_4_intro");
    public static final MusicData BOSS_4_WORM_MUSIC = new MusicData("boss_4_worm");
    public static final MusicData BOSS_4_OUTRO_MUSIC = new MusicData("boss_4_outro");

    /**
     * Boss 5's main track carries the theme word "sewer".
     */
    public static final MusicData BOSS_5_INTRO_MUSIC = new MusicData("boss_5_intro");
    public static final MusicData BOSS_5_SEWER_MUSIC = new MusicData("boss_5_sewer");
    public static final MusicData BOSS_5_OUTRO_MUSIC = new MusicData("boss_5_outro");

    /**
     * Boss 6 has each of its three parts twice, a normal track and an "_underwater" track.
     */
    public static final MusicData BOSS_6_INTRO_MUSIC = new MusicData("boss_6_intro");
    /**
     * Each underwater name is the normal name plus "_underwater"; for example, "boss_6_water"
     * becomes "boss_6_water_underwater".
     */
    public static final MusicData BOSS_6_INTRO_UNDERWATER_MUSIC = new MusicData("boss_6_intro_underwater");
    public static final MusicData BOSS_6_WATER_MUSIC = new MusicData("boss_6_water");
    public static final MusicData BOSS_6_WATER_UNDERWATER_MUSIC = new MusicData("boss_6_water_underwater");
    public static final MusicData BOSS_6_OUTRO_MUSIC = new MusicData("boss_6_outro");
    public static final MusicData BOSS_6_OUTRO_UNDERWATER_MUSIC = new MusicData("boss_6_outro_underwater");
    /**
     * Boss 7 has two main tracks, "triangle" and "big_triangle", with a separate intro before the
     * big one.
     */
    public static final MusicData BOSS_7_INTRO_MUSIC = new MusicData("boss_7_intro");
    public static final MusicData BOSS_7_TRIANGLE_MUSIC = new MusicData("boss_7_triangle");
    /**
     * This is an intro in the middle of the fight rather than at its start, so its name ends in
     * "big_triangle_intro" instead of the boss-level "boss_7_intro".
     */
    public static final MusicData BOSS_7_BIG_TRIANGLE_INTRO_MUSIC = new MusicData("boss_7_big_triangle_intro");
    public static final MusicData BOSS_7_BIG_TRIANGLE_MUSIC = new MusicData("boss_7_big_triangle");
    public static final MusicData BOSS_7_OUTRO_MUSIC = new MusicData("boss_7_outro");

    /**
     * Boss 8's main track carries the theme word "slime".
     */
    public static final MusicData BOSS_8_INTRO_MUSIC = new MusicData("boss_8_intro");
    public static final MusicData BOSS_8_SLIME_MUSIC = new MusicData("boss_8_slime");
    public static final MusicData BOSS_8_OUTRO_MUSIC = new MusicData("boss_8_outro");

    /**
     * Boss 9's main track is named "boss_9_final".
     */
    public static final MusicData BOSS_9_INTRO_MUSIC = new MusicData("boss_9_intro");
    public static final MusicData BOSS_9_FINAL_MUSIC = new MusicData("boss_9_final");
    public static final MusicData BOSS_9_OUTRO_MUSIC = new MusicData("boss_9_outro");

    /**
     * Boss 10 has three numbered phases, with transition tracks between them, between its intro
     * and its outro.
     */
    public static final MusicData BOSS_10_INTRO_MUSIC = new MusicData("boss_10_intro");
    public static final MusicData BOSS_10_PHASE1_MUSIC = new MusicData("boss_10_phase1");
    /**
     * Transition N sits between phase N and phase N+1, so "transition1" links phase1 to phase2 and
     * "transition2" links phase2 to phase3.
     */
    public static final MusicData BOSS_10_TRANSITION1_MUSIC = new MusicData("boss_10_transition1");
    public static final MusicData BOSS_10_PHASE2_MUSIC = new MusicData("boss_10_phase2");
    public static final MusicData BOSS_10_TRANSITION2_MUSIC = new MusicData("boss_10_transition2");
    public static final MusicData BOSS_10_PHASE3_MUSIC = new MusicData("boss_10_phase3");
    public static final MusicData BOSS_10_OUTRO_MUSIC = new MusicData("boss_10_outro");

    /**
     * Boss C has only an intro and a main track, with no outro constant; note also that these two
     * names lack the "_MUSIC" suffix the other constants have.
     */
    public static final MusicData BOSS_C_INTRO = new MusicData("boss_c_intro");
    public static final MusicData BOSS_C_MUSIC = new MusicData("boss_c");
}
