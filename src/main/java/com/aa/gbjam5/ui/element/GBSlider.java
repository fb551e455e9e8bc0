/*
 * Builds a labelled slider row for the options menus, where each factory binds one saved setting
 * through a SliderCallback that reads, writes and formats that value. The constructor puts the
 * label above a CustomSlider and registers LEFT/RIGHT menu actions on a NavigationNode so the
 * slider can be stepped without a pointer. Every change, whether dragged or stepped, goes through
 * one ChangeListener that writes the value to the save via the callback and refreshes the label's
 * postfix. Some callbacks also push the new value on to touch controls or the colour master.
 */
package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GBJamNavigationScreen;
import com.aa.gbjam5.ui.generic.ShakingLabel;
import com.aa.gbjam5.ui.generic.SliderCallback;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.hack.HackedScrollPane;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class GBSlider extends GBTable implements GBElement {

    /**
     * Its range and step size come from the factory; the saved value lives in the callback's
     * target, not here.
     */
    private CustomSlider slider;
    private ShakingLabel label;
    /**
     * Only the screenshake factory sets this, which makes the label shake by the current
     * screenshake amount.
     */
    private boolean shaking;
    private NavigationNode navigationNode;
    /**
     * Kept as a field so the screenshake factory can run it once more after setting shaking.
     */
    private ChangeListener changeListener;

    public GBSlider(AbstractScreen screen, String labelKey, final float min, final float max, final float stepSize, final SliderCallback sliderCallback, GBJamNavigationScreen navigationScreen, String navigationNodeName) {
        super(screen);
        slider = new CustomSlider(min, max, stepSize, false, GBJamGame.skin);
        label = new ShakingLabel(labelKey, GBJamGame.skin, "default-font", GBJamGame.ORIGINAL_SCHEMA.col4).register(screen);

        //Create menu actions to decrease
        UICallback decreaseAction = new UICallback() {
            @Override
            public void execute() {
                // Steps from the callback's stored value rather than the slider's, then clamps to
                // the range. For example, game speed at 10 with step 5 gives 5, which is clamped
                // back to 10. The save is only written when the slider's change listener runs.
                float clamp = MathUtils.clamp(sliderCallback.currentValue() - stepSize, min, max);
                slider.setValue(clamp);
            }
        };

        //Create menu actions to increase
        UICallback increaseAction = new UICallback() {
            @Override
            public void execute() {
                // With game speed at 100, 100 + 5 = 105 is clamped to 100, so pressing RIGHT at
                // the top does nothing.
                float clamp = MathUtils.clamp(sliderCallback.currentValue() + stepSize, min, max);
                slider.setValue(clamp);
            }
        };

        //Register navigation actions
        navigationNode = NavigationNode.create(navigationScreen, slider, null, navigationNodeName);
        navigationNode.addAction(decreaseAction, MenuAction.LEFT);
        navigationNode.addAction(increaseAction, MenuAction.RIGHT);

        //Create a change listener
        changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Writes first, so the displayText call below reads the value that was just
                // stored.
                sliderCallback.updateValue(slider.getValue());
                label.withPostfix(" " + sliderCallback.displayText());
                // Shakes by the saved screenshake setting, which for the screenshake slider is the
                // value just written above.
                if (shaking) {label.setShaking(GBJamGame.gameSave.gameSettings.screenshake);}
            }
        };
        // Added before the initial setValue, so that call can also go through the callback.
        slider.addListener(changeListener);


        //Continue setting the slider
        slider.setValue(sliderCallback.currentValue());
        label.withPostfix(" " + sliderCallback.displayText());
        // The label takes the first row and the slider goes underneath it.
        add(label).row();
        add(slider);
    }

    @Override
    public void setPressedOverride(boolean pressed) {
        // Pressed and hovered both drive the slider's over-state override.
        slider.setOverOverride(pressed);
    }

    @Override
    public void setOverOverride(boolean over) {
        slider.setOverOverride(over);
    }

    /**
     * Scrolls the given pane to the whole table, label included, whenever navigation selects this
     * slider.
     */
    public void scrollOnSelect(final HackedScrollPane hackedScrollPane) {
        navigationNode.addOnSelect(new UICallback() {
            @Override
            public void execute() {
                hackedScrollPane.scrollTo(GBSlider.this);
            }
        });
    }

    public NavigationNode getNavigationNode() {
        return navigationNode;
    }

    public static GBSlider createGameSpeedSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {

        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float value) {
                // Truncates to int. The 10 to 100 range with step 5 keeps values whole, so
                // stepping loses nothing.
                GBJamGame.gameSave.gameProfile.customGameSpeedPercent = (int) value;
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameProfile.customGameSpeedPercent;
            }

            @Override
            public String displayText() {
                // The stored percent is shown as is, for example 35 gives "35%".
                return GBJamGame.gameSave.gameProfile.customGameSpeedPercent +"%";
            }
        };
        return new GBSlider(screen, "option.gamespeed", 10, 100f, 5, callback, navigationScreen, navigationNodeName);
    }

    public static GBSlider createDamageMultiplierSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {

        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float value) {
                // Stored as a whole number from 1 to 4.
                GBJamGame.gameSave.gameProfile.damageMultiplier = (int) value;
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameProfile.damageMultiplier;
            }

            @Override
            public String displayText() {
                // Scaled to a percent for display, so a multiplier of 2 shows as "200%".
                return (int) (GBJamGame.gameSave.gameProfile.damageMultiplier*100f) +"%";
            }
        };
        return new GBSlider(screen, "option.damagemultiplier", 1, 4, 1, callback, navigationScreen, navigationNodeName);
    }

    public static GBSlider createMobileOverlayTransparencySlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {

        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float value) {
                // The slider works in transparency, and alpha is stored as its complement. A
                // slider value of 0.25 stores alpha 0.75.
                GBJamGame.gameSave.gameSettings.mobileOverlayAlpha = (1-value);
                // Re-applies the touch control configuration so the changed alpha is passed to it
                // straight away.
                GBJamGame.touchControls.applyConfig();
            }

            @Override
            public float currentValue() {
                // Returns the complement again, so the slider and the stepping actions stay in
                // transparency units.
                return 1-GBJamGame.gameSave.gameSettings.mobileOverlayAlpha;
            }

            @Override
            public String displayText() {
                // Alpha 0.75 gives (1 - 0.75) × 100 = 25, shown as "25%".
                return (int) ((1-GBJamGame.gameSave.gameSettings.mobileOverlayAlpha) * 100f) + "%";
            }
        };
        return new GBSlider(screen, "option.controls.mobile.alpha", 0, 1f, 0.05f, callback, navigationScreen, navigationNodeName);
    }

    public static GBSlider createMobileOverlayScaleSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {
        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float mobileOverlayScale) {
                GBJamGame.gameSave.gameSettings.mobileOverlayScale = mobileOverlayScale;
                // As with alpha, the touch controls take the new scale immediately.
                GBJamGame.touchControls.applyConfig();
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameSettings.mobileOverlayScale;
            }

            @Override
            public String displayText() {
                // A scale of 1.5 shows as "150%", within a range of 10% to 200%.
                return (int) (GBJamGame.gameSave.gameSettings.mobileOverlayScale * 100f) + "%";
            }
        };
        return new GBSlider(screen, "option.controls.mobile.scale", 0.1f, 2, 0.1f, callback, navigationScreen, navigationNodeName);
    }

    public static GBSlider createMobileDashTriggerOffsetSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {
        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float dashTriggerDistCm) {
                // No touch control refresh happens here, unlike the overlay sliders above.
                GBJamGame.gameSave.gameSettings.dashTriggerDistCm = dashTriggerDistCm;
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameSettings.dashTriggerDistCm;
            }

            @Override
            public String displayText() {
                // Shown as a percent of the stored value, so 0.5 shows as "50%".
                return (int) (GBJamGame.gameSave.gameSettings.dashTriggerDistCm * 100f) + "%";
            }
        };
        return new GBSlider(screen, "option.controls.mobile.dash.area", 0.2f, 2, 0.1f, callback, navigationScreen, navigationNodeName);
    }

    public static GBSlider createAnalogStickDeadzoneSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {
        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float analogStickDeadzone) {
                GBJamGame.gameSave.gameSettings.analogStickDeadzone = analogStickDeadzone;
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameSettings.analogStickDeadzone;
            }

            @Override
            public String displayText() {
                // The 0 to 0.5 range shows as 0% to 50%.
                return (int) (GBJamGame.gameSave.gameSettings.analogStickDeadzone * 100f) + "%";
            }
        };
        return new GBSlider(screen, "option.controls.gamepad.deadzone", 0f, 0.5f, 0.05f, callback, navigationScreen, navigationNodeName);
    }

    public static GBSlider createScreenshakeSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {
        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float screenshake) {
                // The same value drives the label shake through the listener, because this
                // slider's shaking flag is set.
                GBJamGame.gameSave.gameSettings.screenshake = screenshake;
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameSettings.screenshake;
            }

            @Override
            public String displayText() {
                return (int) (GBJamGame.gameSave.gameSettings.screenshake * 100f) + "%";
            }
        };
        // A quarter step over 0 to 5 lets the setting reach 500%.
        GBSlider slider = new GBSlider(screen, "option.screenshake", 0f, 5f, 0.25f, callback, navigationScreen, navigationNodeName);
        // Set after construction, so the constructor's setup never shook the label.
        slider.shaking = true;
        // Runs the listener once by hand so the label starts shaking at the saved strength. The
        // listener never reads its event or actor arguments, so nulls are accepted. It also writes
        // the slider's current value back to the save and resets the postfix.
        slider.changeListener.changed(null, null);
        return slider;
    }

    public static GBSlider createMouseReticleScaleSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {
        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float mouseReticleScale) {
                GBJamGame.gameSave.gameSettings.mouseReticleScale = mouseReticleScale;
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameSettings.mouseReticleScale;
            }

            @Override
            public String displayText() {
                // The reticle scale runs from 0 to 2, shown as 0% to 200%.
                return (int) (GBJamGame.gameSave.gameSettings.mouseReticleScale * 100f) + "%";
            }
        };
        return new GBSlider(screen, "option.controls.mouse.reticle.scale", 0f, 2f, 0.05f, callback, navigationScreen, navigationNodeName);
    }

    public static GBSlider createBrightnessSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {
        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float brightnessAdjust) {
                GBJamGame.gameSave.gameSettings.brightnessAdjust = brightnessAdjust;
                // Re-targets the colour master to its current schema and runs it for a zero-length
                // frame, so the new adjustment is handed to the colour master as soon as the value
                // changes.
                GBJamGame.colorMaster.changeColorSchemaTarget(GBJamGame.colorMaster.schema);
                GBJamGame.colorMaster.actForFrame(0f);
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameSettings.brightnessAdjust;
            }

            @Override
            public String displayText() {
                // A "+" is added only for positive values, while negatives carry their own sign.
                // So 0.1 shows "+10%", 0 shows "0%" and -0.1 shows "-10%".
                return (currentValue() > 0 ? "+" : "") + (int) (GBJamGame.gameSave.gameSettings.brightnessAdjust * 100f) + "%";
            }
        };
        return new GBSlider(screen, "option.colors.postprocess.brightness", -0.2f, 0.2f, 0.02f, callback, navigationScreen, navigationNodeName);
    }

    public static GBSlider createContrastSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {
        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float contrastAdjust) {
                GBJamGame.gameSave.gameSettings.contrastAdjust = contrastAdjust;
                // Same re-target and zero-length frame as brightness, so the contrast change goes
                // to the colour master at once.
                GBJamGame.colorMaster.changeColorSchemaTarget(GBJamGame.colorMaster.schema);
                GBJamGame.colorMaster.actForFrame(0f);
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameSettings.contrastAdjust;
            }

            @Override
            public String displayText() {
                // Signed like brightness, within a range of -50% to +50%.
                return (currentValue() > 0 ? "+" : "") + (int) (GBJamGame.gameSave.gameSettings.contrastAdjust * 100f) + "%";
            }
        };
        return new GBSlider(screen, "option.colors.postprocess.contrast", -0.5f, 0.5f, 0.05f, callback, navigationScreen, navigationNodeName);
    }

    public static GBSlider createGrayscaleSlider(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String navigationNodeName) {
        SliderCallback callback = new SliderCallback() {
            @Override
            public void updateValue(float grayscaleAdjust) {
                GBJamGame.gameSave.gameSettings.grayscaleAdjust = grayscaleAdjust;
                // Same re-target and zero-length frame as brightness and contrast.
                GBJamGame.colorMaster.changeColorSchemaTarget(GBJamGame.colorMaster.schema);
                GBJamGame.colorMaster.actForFrame(0f);
            }

            @Override
            public float currentValue() {
                return GBJamGame.gameSave.gameSettings.grayscaleAdjust;
            }

            @Override
            public String displayText() {
                // Unsigned because the range starts at 0, so 0.5 shows as "50%".
                return (int) (GBJamGame.gameSave.gameSettings.grayscaleAdjust * 100f) + "%";
            }
        };
        return new GBSlider(screen, "option.colors.postprocess.grayscale", 0f, 1f, 0.05f, callback, navigationScreen, navigationNodeName);
    }
}
