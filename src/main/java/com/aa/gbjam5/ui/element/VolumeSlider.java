/*
 * Builds one settings row for an audio channel, with a clickable channel icon, a percentage label
 * and a slider from 0 to 1. The slider's change listener is the only place that writes volume and
 * mute state to GBJamGame, and the LEFT and RIGHT actions reach it through setValue. The icon and
 * the label read their state back from GBJamGame. ACCEPT on the navigation node and clicks on the
 * icon run the same mute toggle.
 */
package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.VolumeType;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GBJamNavigationScreen;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class VolumeSlider extends GBTable implements GBElement {
    /**
     * Volumes stored below this count as muted. For example, 0.1 moved left by 0.1 gives 0, which
     * mutes the channel.
     */
    private float muteThreshold = 0.02F;
    /**
     * While true, a slider change may mute the channel but never unmute it. It stays true through
     * construction and through each LEFT step.
     */
    private boolean dontUnmute = true;

    private VolumeType volumeType;
    private AnimationSheet audioIcon;
    private CustomSlider slider;
    private ClickListener muteClicklistener;
    /**
     * Set only at the end of construction, so the initial setValue plays no move sound.
     */
    private boolean initialized;

    public VolumeSlider(AbstractScreen abstractScreen, VolumeType type, final GBJamNavigationScreen originalScreen, String name) {
        this(abstractScreen, type, originalScreen, name, false);
    }

    public VolumeSlider(AbstractScreen abstractScreen, final VolumeType volumeType, final GBJamNavigationScreen originalScreen, String name, boolean single) {
        super(abstractScreen);
        this.volumeType = volumeType;
        UICallback muteCallback = new UICallback() {

            @Override
            public void execute() {
                // Feedback sound follows the new state: accept when audio is now enabled, back
                // when it is now muted.
                GBJamGame.toggleAudioMute(volumeType);
                if (GBJamGame.isAudioEnabled(volumeType)) {
                    SoundManager.play(SoundLibrary.MENU_ACCEPT);
                } else {
                    SoundManager.play(SoundLibrary.MENU_BACK);
                }
                updateAudioIcon();
            }
        };
        // SFX gets the sound icon; every other type gets the music icon.
        String iconName = volumeType == VolumeType.SFX ? "soundIcon" : "musicIcon";
        AnimationImage icon = new AnimationImage(AnimationsLoader.getInstance().getAnimationSheetInstance(iconName));
        add(icon).size(18, 18).pad(-1).space(1);
        audioIcon = icon.getAnimationSheet();

        final GBLabel volumePercentage = new GBLabel("", GBJamGame.skin, "stats").register(abstractScreen);
        add(volumePercentage).align(Align.bottomLeft).padLeft(2).width(30);

        // With single, the slider stays on the icon's row. Otherwise it starts a new row, where
        // colspan(2) spans both upper cells.
        if (!single) {
            row();
        }
        slider = new CustomSlider(0, 1, 0.05f, false, GBJamGame.skin);

        UICallback moveLeftCallback = new UICallback() {

            @Override
            public void execute() {
                // The flag is raised around setValue, whose change listener runs inside that call,
                // so stepping down cannot unmute a muted channel. For example, muted at 0.6, LEFT
                // gives 0.5 and the channel stays muted.
                dontUnmute = true;
                VolumeSlider.this.slider.setValue(GBJamGame.getAudioVolume(volumeType) - .1f);
                dontUnmute = false;
            }
        };

        UICallback moveRightCallback = new UICallback() {
            @Override
            public void execute() {
                // No guard here, so any result at or above the threshold unmutes the channel. For
                // example, muted at 0, RIGHT gives 0.1 and audio becomes enabled.
                VolumeSlider.this.slider.setValue(GBJamGame.getAudioVolume(volumeType) + .1f);
            }
        };

        NavigationNode node = NavigationNode.create(originalScreen, this, null, name);
        node.addAction(muteCallback, 0, MenuAction.ACCEPT);
        node.addAction(moveLeftCallback, 0, MenuAction.LEFT);
        node.addAction(moveRightCallback, 0, MenuAction.RIGHT);
        node.clickable = false;

        muteClicklistener = muteCallback.asClickListener();
        icon.addListener(muteClicklistener);
        slider.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GBJamGame.setAudioVolume(slider.getValue(), volumeType);
                // Mute is decided from the value read back from GBJamGame, after it has been
                // stored.
                boolean isMuted = GBJamGame.getAudioVolume(volumeType) < muteThreshold;
                if (!dontUnmute) {
                    GBJamGame.setAudioMute(isMuted, volumeType);
                } else if (isMuted) {
                    GBJamGame.setAudioMute(true, volumeType);
                }

                volumePercentage.withPostfix(toPercentText());
                // Only SFX sliders preview the change with a sound, and only once construction is
                // done.
                if (volumeType == VolumeType.SFX && initialized) {
                    SoundManager.play(SoundLibrary.MENU_MOVE);
                }
                updateAudioIcon();
            }
        });
        slider.setValue(GBJamGame.getAudioVolume(volumeType));
        volumePercentage.withPostfix(toPercentText());
        add(slider).colspan(2).width(100);

        updateAudioIcon();
        initialized = true;
        dontUnmute = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Refreshed every frame, so mute changes made elsewhere and the icon's press state both
        // show.
        updateAudioIcon();
    }

    private String toPercentText() {
        // Truncates the value, so a stored 0.5 gives "50%".
        return (int) (GBJamGame.getAudioVolume(volumeType) * 100) + "%";
    }

    /**
     * A held press on the icon overrides the mute display. Otherwise the enabled flag chooses
     * between the default and mute animations.
     */
    private void updateAudioIcon() {
        if (muteClicklistener.isPressed()) {
            audioIcon.setCurrentAnimation("press");

        } else if (GBJamGame.isAudioEnabled(volumeType)) {
            audioIcon.setCurrentAnimation("default");

        } else {
            audioIcon.setCurrentAnimation("mute");
        }
    }

    /**
     * Navigation highlight states are sent to the slider, not to the table or the icon.
     */
    @Override
    public void setPressedOverride(boolean pressedOverride) {
        slider.setPressedOverride(pressedOverride);
    }

    @Override
    public void setOverOverride(boolean overOverride) {
        slider.setOverOverride(overOverride);
    }

}
