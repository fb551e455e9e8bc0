/*
 * Static helpers shared by boss fights. They switch boss music, queueing a loop after an intro,
 * and supply difficulty-scaled health and pattern spacing plus default dialogue data. They also
 * run the common kill confirmation: it freezes frames, opens a dramatic view between boss and
 * player, and schedules a tween that silences the music, starts the outro, then raises the volume
 * again.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicData;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BossMeta {

	public static void changeMusic(MusicData introMusic, MusicData loopMusic){
		MusicManager.getInstance().playIntroAndQueueLoop(introMusic, loopMusic);
		// The first track plays at full volume and the second is muted, the same split
		// changeMusicWater uses when the player is not underwater.
		MusicManager.getInstance().setTrackVolume(1f, 0f);
	}

	public static void changeMusicWater(GBManager manager, MusicData introData, MusicData introDataWater, MusicData loopData, MusicData loopDataWater){
		// Both variants play together and the track volumes decide which one is heard; with no
		// player found, the volumes are left as they were.
		MusicManager.getInstance().playIntroAndQueueLoop(Array.with(introData, introDataWater), Array.with(loopData, loopDataWater));
		BaseThingy player = manager.findPlayer();
		if(player != null){
			if(player.isUnderwater()){
				MusicManager.getInstance().setTrackVolume(0f, 1f);
			}else{
				MusicManager.getInstance().setTrackVolume(1f, 0f);
			}
		}
	}

	public static float getBossMaxHealth(){
		// One value per difficulty setting, picked by GBJamGame.byDifficulty.
		return GBJamGame.byDifficulty(100, 125, 150);
	}

	public static float getContactDamage(){
		return 2f;
	}

	public static int getTimeBetweenPatterns(){
		return GBJamGame.byDifficulty(30, 20, 15);
	}

	/**
	 * Returns false, with no other effect, only when killBoss is true and the manager refuses the
	 * point of no return. With killBoss false, no stat is tracked but the dramatic sequence still
	 * runs.
	 */
	public static boolean confirmBossKill(GBManager manager, BaseThingy boss, MusicData outroMusic, boolean killBoss){
		if(killBoss) {
			if(!manager.stageBossDeathPointOfNoReturn()){
				return false;
			}
			StatsManager.global().trackEvent(Stat.BOSS_SLAIN, manager.findPlayer());
		}
		// Stays at the origin when no player exists, so the dramatic view then points at (0, 0).
		Vector2 playerPos = new Vector2();
		Entity player = manager.findPlayer();
		if(player != null){
			player.getCenterReuse(playerPos);
		}
		manager.setSkipFrame(16f * 6);
		manager.startDrama(boss.getCenter(), playerPos);
		boss.setValidTarget(false);

		UICallback outroMusicTrigger = new UICallback() {
			@Override
			public void execute() {
				if(outroMusic != null) {
					// The boss 6 outro is started together with its underwater counterpart; any
					// other outro plays alone.
					if (outroMusic == MusicLibrary.BOSS_6_OUTRO_MUSIC) {
						MusicManager.getInstance().playIfNotAlreadyPlayingMultiple(outroMusic, MusicLibrary.BOSS_6_OUTRO_UNDERWATER_MUSIC);
					} else {
						MusicManager.getInstance().playIfNotAlreadyPlaying(outroMusic);
					}
				}
			}
		};

		// The callback sits after the first tween, so the outro starts only once the fade to 0 has
		// finished. The 20-unit pause then comes before the ramp back to 1.
		Timeline sequence = Timeline.createSequence()
				.push(Tween.to(GBJamGame.getInstance(), 0, 120f).target(0f)) // No music for 2 seconds
				.push(Tween.call(outroMusicTrigger))
				.pushPause(16f + 4f)
				.push(Tween.to(GBJamGame.getInstance(), 0, 180f).target(1f)) // Make the music gradually increase over 3 seconds.
				;
		GBJamGame.getCurrentScreen().startIndependentTween(sequence);
		return true;
	}

	public static DialogueData createDialogueData(String category) {
		DialogueData dialogueData = new DialogueData(category);
		// Default skip id; callers such as BusinessBoss.getDialogueData may overwrite it.
		dialogueData.skipId = 10;
		return dialogueData;
	}
}
