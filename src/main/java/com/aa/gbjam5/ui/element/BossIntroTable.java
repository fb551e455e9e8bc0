package com.aa.gbjam5.ui.element;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.boss.Boss;
import com.aa.gbjam5.ui.GameplayScreen;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.utils.Align;

/**
 * The banner before a boss fight: "warning", "approaching", "ready", "fight", each with its
 * sound, while the boss's music starts, the boss comes in and its health bar fills. At the end
 * the boss is made active and the fight starts for real. The final level
 * takes each step twice as long.
 * Translation keys: boss.intro.warning, boss.intro.approaching, boss.intro.ready, boss.intro.fight.
 */
public class BossIntroTable extends GBTable {

    /**
     * Frames each banner step is shown.
     */
    public static final float STEP_TIME = 45f;

    private final GameplayScreen screen;
    private final boolean finalLevel;
    private final GBLabel label;
    private Timeline running;

    public BossIntroTable(GameplayScreen screen, boolean finalLevel) {
        super(screen);
        this.screen = screen;
        this.finalLevel = finalLevel;
        setBackground("panel");
        label = new GBLabel("", GBJamGame.skin, "title-font", GBJamGame.ORIGINAL_SCHEMA.col4).register(screen);
        label.setAlignment(Align.center);
        add(label).width(160).pad(4);
        pack();
        setPosition(120, 110, Align.center);
        setVisible(false);
    }

    public void startTheSequence(final Boss boss) {
        if (running != null) {
            running.kill();
        }
        float step = finalLevel ? STEP_TIME * 2 : STEP_TIME;
        setVisible(true);
        toFront();
        screen.fillBossHPBar((BaseThingy) boss);
        // The boss was held inactive since INIT_BOSS_SEQUENCE: it comes in now and fights once the
        // banner is done.
        boss.startBossMusic();
        Timeline approach = boss.approachTween(screen.getGbManager());
        if (approach != null) {
            screen.getGbManager().startGameplayTween(approach);
        }
        running = Timeline.createSequence()
                .push(Tween.call(showStep("boss.intro.warning", SoundLibrary.BOSS_INTRO_WARNING)))
                .pushPause(step)
                .push(Tween.call(showStep("boss.intro.approaching", SoundLibrary.BOSS_INTRO_APPROACHING)))
                .pushPause(step)
                .push(Tween.call(showStep("boss.intro.ready", SoundLibrary.BOSS_INTRO_READY)))
                .pushPause(step)
                .push(Tween.call(showStep("boss.intro.fight", SoundLibrary.BOSS_INTRO_FIGHT)))
                .pushPause(step)
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        setVisible(false);
                        running = null;
                        ((BaseThingy) boss).setActive(true);
                        screen.fightReallyStartsForReal();
                    }
                }));
        screen.startIndependentTween(running);
    }

    private UICallback showStep(final String translationCode, final SoundData sound) {
        return new UICallback() {
            @Override
            public void execute() {
                label.setTranslationCode(translationCode);
                pack();
                setPosition(120, 110, Align.center);
                SoundManager.play(sound);
            }
        };
    }
}
