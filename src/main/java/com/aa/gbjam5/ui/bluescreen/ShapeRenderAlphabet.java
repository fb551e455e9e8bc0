/*
 * Draws text as straight strokes on a ShapeRenderer, one glyph per call, in a square cell of side
 * scale whose lower-left corner is the cursor. drawChar picks the strokes for the character from a
 * fixed switch. It then moves the cursor one cell along x and wraps it back to lineStart, one row
 * further in y, when it passes lineEnd or meets a newline. Callers set the line limits and the
 * cursor first, then call drawChar between the renderer's begin and end, because line needs an
 * active batch. The cursor persists between calls, so consecutive characters flow on from each
 * other.
 */
package com.aa.gbjam5.ui.bluescreen;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

public class ShapeRenderAlphabet extends ShapeRenderer {

    /**
     * Right-hand x limit that triggers a wrap; it is compared with the cursor after each glyph is
     * drawn, not before.
     */
    private float lineEnd = 256;
    /**
     * The x the cursor returns to on every wrap, whether it comes from passing lineEnd or from a
     * newline.
     */
    private float lineStart = 0;
    /**
     * Extra gap added to y on a wrap, on top of the cell height scale.
     */
    private float lineSpacing = 3;
    /**
     * Extra gap added to x after each cell, on top of the cell width scale.
     */
    private float letterSpacing = 3;
    /**
     * Lower-left corner of the next cell; drawChar mutates it, so it carries the position from one
     * character to the next.
     */
    private final Vector2 cursor = new Vector2();

    public void setLineEnd(float maxX) {
        this.lineEnd = maxX;
    }

    public void setLineStart(float lineStart) {
        this.lineStart = lineStart;
    }

    public void setCursor(float x, float y) {
        cursor.set(x, y);
    }

    /**
     * Draws one character at the cursor and advances it. With scale 8 from (0, 0), minX is 0, midX
     * 4 and maxX 8, and afterwards cursor.x is 0 + 3 + 8 = 11. With the default lineEnd 256, the
     * cursor stands at 11n after n characters: 253 after 23 and 264 after 24. The wrap therefore
     * comes after the 24th glyph, whose cell ran from 253 to 261, so a glyph can reach up to scale
     * past lineEnd.
     */
    public void drawChar(char charX, float scale) {
        // The min and max values are the cell edges and the mid values its centre lines, so every
        // stroke stays inside the scale-by-scale square.
        float minX = cursor.x;
        float midX = cursor.x + scale/2f;
        float maxX = cursor.x + scale;
        float maxY = cursor.y + scale;
        float midY = cursor.y + scale/2f;
        float minY = cursor.y;
        // Set only by '\n'; it forces a wrap at the end even while the cursor is still left of
        // lineEnd.
        boolean newTaken = false;

        // Each case draws its glyph as separate line segments between the cell's edges and centre
        // lines; round shapes such as C, O and S are built from straight edges and corners.
        switch (charX) {
            case 'A': {
                line(minX, minY, midX, maxY);
                line(midX, maxY, maxX, minY);
            }
            break;
            case 'B': {
                line(minX, minY, minX, maxY);
                line(minX, maxY, midX, midY);
                line(midX, midY, minX, midY);
                line(minX, midY, midX, minY);
                line(midX, minY, minX, minY);
            }break;
            case 'C': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
            }break;
            case 'D': {
                line(minX, minY, minX, maxY);
                line(minX, maxY, midX, maxY);
                line(midX, maxY, maxX, midY);
                line(maxX, midY, midX, minY);
                line(midX, minY, minX, minY);
            }break;
            case 'E': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(minX, midY, midX, midY);
            }break;
            case 'F': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, midY, midX, midY);
            }break;
            case 'G': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, midY);
                line(maxX, midY, midX, midY);
            }break;
            case 'H': {
                line(maxX, maxY, maxX, minY);
                line(minX, maxY, minX, minY);
                line(minX, midY, maxX, midY);
            }break;
            case 'I': {
                line(midX, maxY, midX, minY);
            }break;
            case 'J': {
                line(midX, maxY, midX, minY);
                line(midX, minY, minX, minY);
            }break;
            case 'K': {
                line(minX, maxY, minX, minY);
                line(minX, midY, maxX, maxY);
                line(minX, midY, maxX, minY);
            }break;
            case 'L': {
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
            }break;
            case 'M': {
                line(maxX, maxY, maxX, minY);
                line(minX, maxY, minX, minY);
                line(minX, maxY, midX, midY);
                line(maxX, maxY, midX, midY);
            }break;
            case 'N': {
                line(maxX, maxY, maxX, minY);
                line(minX, maxY, minX, minY);
                line(minX, maxY, maxX, minY);
            }break;
            case 'O': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, maxY);
            }break;
            case 'P': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, midY, maxX, midY);
                line(maxX, midY, maxX, maxY);
            }break;
            case 'Q': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, maxY);
                line(maxX, minY, midX, midY);
            }break;
            case 'R': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, midY, maxX, midY);
                line(maxX, midY, maxX, maxY);
                line(midX, midY, maxX, minY);
            }break;
            case 'S': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, midY);
                line(minX, midY, maxX, midY);
                line(maxX, midY, maxX, minY);
                line(maxX, minY, minX, minY);
            }break;
            case 'T': {
                line(minX, maxY, maxX, maxY);
                line(midX, maxY, midX, minY);
            }break;
            case 'U': {
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, maxY);
            }break;
            case 'V': {
                line(minX, maxY, midX, minY);
                line(midX, minY, maxX, maxY);
            }break;
            case 'W': {
                line(minX, maxY, minX, minY);
                line(minX, minY, midX, midY);
                line(midX, midY, maxX, minY);
                line(maxX, minY, maxX, maxY);
            }break;
            case 'X': {
                line(minX, maxY, maxX, minY);
                line(minX, minY, maxX, maxY);
            }break;
            case 'Y': {
                line(minX, maxY, midX, midY);
                line(maxX, maxY, midX, midY);
                line(midX, midY, midX, minY);
            }break;
            case 'Z': {
                line(minX, maxY, maxX, maxY);
                line(minX, minY, maxX, maxY);
                line(minX, minY, maxX, minY);
            }break;
            // Zero is the O box plus a diagonal from lower-left to upper-right, which keeps it
            // apart from the letter.
            case '0': {
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, maxY);
                line(minX, minY, maxX, maxY);
            }break;
            // These digit cases have no braces; each ends in its own break, so none falls through
            // into the next.
            case '1':
                line(minX, midY, midX, maxY);
                line(midX, maxY, midX, minY);
                line(minX, minY, maxX, minY);
                break;
            case '2':
                line(minX, midY, midX, maxY);
                line(midX, maxY, maxX, maxY);
                line(minX, minY, maxX, maxY);
                line(minX, minY, maxX, minY);
                break;
            case '3':
                line(midX, maxY, maxX, maxY);
                line(maxX, maxY, maxX, minY);
                line(midX, midY, maxX, midY);
                line(midX, minY, maxX, minY);
                break;
            case '4':
                line(midX, minY, midX, maxY);
                line(midX, maxY, minX, midY);
                line(minX, midY, maxX, midY);
                break;
            case '5':
                line(minX, maxY, maxX, maxY);
                line(minX, maxY, minX, midY);
                line(minX, midY, maxX, midY);
                line(midX, minY, maxX, midY);
                line(minX, minY, midX, minY);
                break;
            case '6':
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, midY);
                line(minX, midY, maxX, midY);
                break;
            case '7':
                line(minX, maxY, maxX, maxY);
                line(maxX, maxY, minX, minY);
                line(minX, midY, maxX, midY);
                break;
            case '8':
                line(minX, maxY, maxX, maxY);
                line(maxX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, minX, maxY);
                break;
            case '9':
                line(minX, maxY, maxX, maxY);
                line(maxX, maxY, maxX, minY);
                line(minX, maxY, minX, midY);
                line(minX, midY, maxX, midY);
                break;
            // The colon is two short strokes in the right half of the cell, one on the middle line
            // and one on the bottom edge.
            case ':':
                line(midX, midY, maxX, midY);
                line(midX, minY, maxX, minY);
                break;
            // Lower-case letters repeat the upper-case strokes one for one, so 'a' and 'A' draw
            // the same figure at the same size.
            case 'a':
                line(minX, minY, midX, maxY);
                line(midX, maxY, maxX, minY);
                break;
            case 'b':
                line(minX, minY, minX, maxY);
                line(minX, maxY, midX, midY);
                line(midX, midY, minX, midY);
                line(minX, midY, midX, minY);
                line(midX, minY, minX, minY);
                break;
            case 'c':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                break;
            case 'd':
                line(minX, minY, minX, maxY);
                line(minX, maxY, midX, maxY);
                line(midX, maxY, maxX, midY);
                line(maxX, midY, midX, minY);
                line(midX, minY, minX, minY);
                break;
            case 'e':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(minX, midY, midX, midY);
                break;
            // A full stop is a vertical stroke in the lower half of the centre column.
            case '.':
                line(midX, minY, midX, midY);
                break;
            // The slash covers only the left half of the cell, from the lower-left corner to the
            // top centre.
            case '/':
                line(minX, minY, midX, maxY);
                break;
            // The dollar sign is the S outline with a vertical stroke through the centre column.
            case '$':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, midY);
                line(minX, midY, maxX, midY);
                line(maxX, midY, maxX, minY);
                line(maxX, minY, minX, minY);
                line(midX, maxY, midX, minY);
                break;
            case 'f':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, midY, midX, midY);
                break;
            case 'g':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, midY);
                line(maxX, midY, midX, midY);
                break;
            case 'h':
                line(maxX, maxY, maxX, minY);
                line(minX, maxY, minX, minY);
                line(minX, midY, maxX, midY);
                break;
            case 'i':
                line(midX, maxY, midX, minY);
                break;
            case 'j':
                line(midX, maxY, midX, minY);
                line(midX, minY, minX, minY);
                break;
            case 'k':
                line(minX, maxY, minX, minY);
                line(minX, midY, maxX, maxY);
                line(minX, midY, maxX, minY);
                break;
            case 'l':
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                break;
            case 'n':
                line(maxX, maxY, maxX, minY);
                line(minX, maxY, minX, minY);
                line(minX, maxY, maxX, minY);
                break;
            case 'm':
                line(maxX, maxY, maxX, minY);
                line(minX, maxY, minX, minY);
                line(minX, maxY, midX, midY);
                line(maxX, maxY, midX, midY);
                break;
            case 'o':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, maxY);
                break;
            case 'p':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, midY, maxX, midY);
                line(maxX, midY, maxX, maxY);
                break;
            case 'q':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, maxY);
                line(maxX, minY, midX, midY);
                break;
            case 'r':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, midY, maxX, midY);
                line(maxX, midY, maxX, maxY);
                line(midX, midY, maxX, minY);
                break;
            case 's':
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, midY);
                line(minX, midY, maxX, midY);
                line(maxX, midY, maxX, minY);
                line(maxX, minY, minX, minY);
                break;
            case 't':
                line(minX, maxY, maxX, maxY);
                line(midX, maxY, midX, minY);
                break;
            case 'u':
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, maxY);
                break;
            case 'v':
                line(minX, maxY, midX, minY);
                line(midX, minY, maxX, maxY);
                break;
            case 'w':
                line(minX, maxY, minX, minY);
                line(minX, minY, midX, midY);
                line(midX, midY, maxX, minY);
                line(maxX, minY, maxX, maxY);
                break;
            case 'x':
                line(minX, maxY, maxX, minY);
                line(minX, minY, maxX, maxY);
                break;
            case 'y':
                line(minX, maxY, midX, midY);
                line(maxX, maxY, midX, midY);
                line(midX, midY, midX, minY);
                break;
            case 'z':
                line(minX, maxY, maxX, maxY);
                line(minX, minY, maxX, maxY);
                line(minX, minY, maxX, minY);
                break;
            // The equals sign puts its second bar on the bottom edge of the cell, not on a quarter
            // line.
            case '=':
                line(minX, midY, maxX, midY);
                line(minX, minY, maxX, minY);
                break;
            // Opening round, curly and square brackets fall through to one shape whose spine is
            // the centre column; the closing ones below mirror it to the left.
            case '(':
            case '{':
            case '[':{
                line(maxX, maxY, midX, maxY);
                line(midX, maxY, midX, minY);
                line(midX, minY, maxX, minY);
            }
            break;
            case ')':
            case '}':
            case ']':{
                line(midX, maxY, minX, maxY);
                line(midX, maxY, midX, minY);
                line(midX, minY, minX, minY);
            }
            break;
            case '_': {
                line(minX, minY, maxX, minY);
            }
            break;
            // Space, tab and carriage return draw nothing, but the advance after the switch still
            // gives each a full cell.
            case ' ':
            case '\t':
            case '\r':
                break;
            // A newline draws nothing and still advances one cell; the flag then makes the check
            // below wrap whatever x is.
            case '\n': {
                newTaken = true;
            } break;
            // Any character not listed, including punctuation such as ',' or '!', ends up here.
            default:
                // unknown characters are drawn as a crossed-out box
                line(minX, maxY, maxX, minY);
                line(minX, minY, maxX, maxY);
                line(maxX, maxY, minX, maxY);
                line(minX, maxY, minX, minY);
                line(minX, minY, maxX, minY);
                line(maxX, minY, maxX, maxY);
        }
        // The advance is the same for every character, glyph or not: one cell of width scale plus
        // letterSpacing.
        cursor.x += letterSpacing + scale;
        // The wrap test runs after the advance, so the character that crosses lineEnd is already
        // drawn on the current row.
        if (cursor.x > lineEnd || newTaken) {
            // The new row starts at lineStart, scale plus lineSpacing further along y, so rows
            // drawn at one scale never overlap; when scales are mixed, the step uses the scale of
            // the character that triggered the wrap.
            cursor.x = lineStart;
            cursor.y += scale + lineSpacing;
        }
    }
}
