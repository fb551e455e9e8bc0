/*
 * A TextButton whose label shows either L.t of a stored code or the code itself, followed by an
 * optional postfix. Which one is chosen by a translate flag fixed at construction. Registered
 * buttons reapply their style and text when onEvent fires. Like GBButton, it can be forced to look
 * pressed or hovered, and it can add an icon cell from the mapping icon sheet.
 */
package com.aa.gbjam5.ui.generic.localisation;

import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.GBElement;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class GBTextButton extends TextButton implements DelegateListener<String>, GBElement {

    protected String translationCode;
    private boolean pressedOverride;
    private boolean overOverride;
    private boolean translate = true;
    private String postfix = "";

    public GBTextButton(String translationCode, Skin skin, String name) {
        this(translationCode, skin, name, true);
    }

    public GBTextButton(String translationCode, Skin skin, String name, boolean translate) {
        // The label text must be ready for the superclass constructor before any field is set, so
        // the helper that picks it is static.
        super(translateIfNeeded(translationCode, translate), skin, name);
        init(translationCode, translate);

    }

    public GBTextButton(String translationCode, Skin skin) {
        this(translationCode, skin, true);
    }

    public GBTextButton(String translationCode, Skin skin, boolean translate) {
        super(translateIfNeeded(translationCode, translate), skin);
        init(translationCode, translate);
    }

    private static String translateIfNeeded(String code, boolean translate) {
        return translate ? L.t(code) : code;
    }

    private void init(String translationCode, boolean translate) {
        this.translate = translate;
        this.translationCode = translationCode;
        // With the inner label not touchable, hits land on the button itself.
        getLabel().setTouchable(Touchable.disabled);
    }

    @SuppressWarnings("unused")
    public void setTranslationCode(String translationCode) {
        this.translationCode = translationCode;
        updateText();
    }

    @SuppressWarnings("unused")
    public GBTextButton withPostfix(String postfix) {
        this.postfix = postfix;
        updateText();
        return this;
    }

    /**
     * Uses the flag saved in init, so an untranslated button keeps its raw code plus postfix.
     */
    public void updateText() {
        if (translate) {
            getLabel().setText(L.t(translationCode) + postfix);
        } else {
            getLabel().setText(translationCode + postfix);
        }
    }

    @Override
    public void onEvent(Object caller, String data) {
        // The style is reapplied before the text, so the label uses the style's current font.
        reloadStyle();
        updateText();
    }

    public GBTextButton register(AbstractScreen screen) {
        screen.addLocaleListener(this);
        return this;
    }

    public void padInnerText(float top, float bottom, float left, float right) {
        // Cell.pad takes top, left, bottom, right, so the arguments are reordered to match.
        getLabelCell().pad(top, left, bottom, right);
    }

    public void reloadStyle() {
        setStyle(getStyle());
    }

    @Override
    public boolean isPressed() {
        // The override flag or real input counts as pressed, letting code show the pressed look
        // without a touch.
        return pressedOverride || super.isPressed();
    }

    @Override
    public void setPressedOverride(boolean pressedOverride) {
        this.pressedOverride = pressedOverride;
    }

    @Override
    public boolean isOver() {
        return overOverride || super.isOver();
    }

    @Override
    public void setOverOverride(boolean overOverride) {
        this.overOverride = overOverride;
    }

    @SuppressWarnings("unused")
    public Cell<Image> addIconFromMappingIcons(int index) {
        // The icon cell is left-aligned with a padding of 2 and expands to take spare space.
        return add(AnimationImage.createStaticImage("ui/mapping_icons", index)).align(Align.left).pad(2.0f).expand();
    }

    @SuppressWarnings("unused")
    public Cell<Image> addBackIcon() {
        return addIconFromMappingIcons(5); // 5 is the back icon
    }
}
