/*
 * A scene2d Label whose text is L.t of a stored code followed by an optional postfix. The text is
 * rebuilt whenever onEvent fires once register has added the label to a screen's locale listeners.
 * Across those refreshes it can keep an anchored position, either a fixed point or wherever its
 * aligned point currently is. layoutHack lays the same text out into a separate font cache,
 * aligning it in the label's bounds the way the label does.
 */
package com.aa.gbjam5.ui.generic.localisation;

import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.font.FontDelegate;
import com.aa.gbjam5.ui.hack.HackedBitmapFontCache;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class GBLabel extends Label implements DelegateListener<String> {

    private String translationCode;
    private boolean positionManaged;
    private boolean keepPositionAligned;
    private float managedX;
    private float managedY;
    private int alignment;
    private String postfix = "";

    public GBLabel(String translationCode, Skin skin) {
        super(L.t(translationCode), skin);
        this.translationCode = translationCode;
    }

    public GBLabel(String translationCode, Skin skin, String name) {
        super(L.t(translationCode), skin, name);
        this.translationCode = translationCode;
    }

    public GBLabel(String translationCode, Skin skin, String name, Color color) {
        super(L.t(translationCode), skin, name, color);
        this.translationCode = translationCode;
    }

    @Override
    public void onEvent(Object caller, String data) {
        // Managed labels are repacked to the new text size and set back at their anchor with the
        // stored alignment. Example: anchored right at x 100, text width growing from 40 to 60
        // moves x from 60 to 40.
        if (positionManaged) {
            if (keepPositionAligned) {
                // Keep-aligned mode reads the anchor again first, so moves made since setup are
                // kept.
                managedX = getX(alignment);
                managedY = getY(alignment);
            }
            reloadStyle();
            updateText();
            pack();
            setPosition(managedX, managedY, alignment);
        } else {
            reloadStyle();
            updateText();
        }
    }


    public String getTranslationCode() {
        return this.translationCode;
    }

    public void setTranslationCode(String translationCode) {
        this.translationCode = translationCode;
        updateText();
    }

    public GBLabel withPostfix(String postfix) {
        this.postfix = postfix;
        updateText();
        return this;
    }

    public void updateText() {
        setText(L.t(translationCode) + postfix);
    }

    public GBLabel register(AbstractScreen screen) {
        screen.addLocaleListener(this);
        return this;
    }

    @SuppressWarnings("unused")
    public void setKeepPositionAligned(int alignment) {
        this.positionManaged = true;
        this.keepPositionAligned = true;
        this.alignment = alignment;
        // Records the current aligned point as the anchor without moving the label.
        managedX = getX(alignment);
        managedY = getY(alignment);
    }

    @SuppressWarnings("unused")
    public void setPositionManaged(float x, float y, int alignment) {
        this.positionManaged = true;
        this.managedX = x;
        this.managedY = y;
        this.alignment = alignment;
        setPosition(x, y, alignment);
    }

    public void reloadStyle() {
        // Re-applying the same style makes Label read it again and rebuild its font cache, picking
        // up whatever font the style now holds.
        setStyle(getStyle());
    }

    public void layoutHack(HackedBitmapFontCache bcf) {
        Label.LabelStyle style = getStyle();
        BitmapFont font = style.font;

        // When the style holds a FontDelegate, measuring uses the BitmapFont inside it.
        if (font instanceof FontDelegate) {
            font = ((FontDelegate)font).getBitmapFont();
        }

        boolean wrap = getWrap();
        float width = getWidth();
        float height = getHeight();

        GlyphLayout layout = getGlyphLayout();

        String text = getText().toString();
        float textHeight = 0.0f;
        float textWidth = 0.0f;
        int lineAlign = getLineAlign();
        int labelAlign = getLabelAlign();

        float xStart = 0;
        // Only wrapped or multi-line text is measured here; single-line text uses the cap height
        // and starts at x 0.
        if (wrap || text.contains("\n")) {
            layout.setText(font, text, 0, text.length(), Color.WHITE, width, lineAlign, wrap, null);
            textWidth = layout.width;
            textHeight = layout.height;
            // Bits 8 and 16 are libGDX Align.left and Align.right: left keeps x 0, right shifts by
            // the free width and anything else centres. Example: width 100 and text 60 give 40 for
            // right and 20 for centre.
            if ((labelAlign & 8) == 0) {
                if ((labelAlign & 16) != 0) {
                    xStart += width - textWidth;
                } else {
                    xStart += (width - textWidth) / 2;
                }
            }
            width = textWidth;
        } else {
            textHeight = font.getData().capHeight;
        }

        float yStart = 0.0f;
        // Bits 2 and 4 are Align.top and Align.bottom. Example for centre: height 20 and text
        // height 8 give 6; an unflipped font then adds 8 to reach 14, the top of the text.
        if ((labelAlign & 2) != 0) {
            yStart += font.isFlipped() ? 0.0f : height - textHeight;
            yStart += style.font.getDescent();
        } else if ((labelAlign & 4) != 0) {
            yStart += font.isFlipped() ? height - textHeight : 0.0f;
            yStart -= style.font.getDescent();
        } else {
            yStart += (height - textHeight) / 2;
        }
        if (!font.isFlipped()) {
            yStart += textHeight;
        }

        layout.setText(font, text, 0, text.length(), Color.WHITE, width, lineAlign, wrap, null);
        // Hands the final layout and origin to the given cache instead of the label's own.
        bcf.setText(layout, xStart, yStart);
    }
}
