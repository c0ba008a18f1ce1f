/*
 * Loads a bitmap-font description from a little-endian binary stream and uses it to measure and
 * draw strings, in either a fixed-width mode or a mode with a width per character. The load
 * overloads read a header, load the glyph image and then read mode-specific data. That data goes
 * to a factory method, which calls the private constructor. stringWidth adds charWidth, optional
 * pair kerning and spacing for each character, and charWidth uses glyphIndex, handing characters
 * outside the range to a fallback font. drawText shifts x through alignedX for right or centred
 * anchors, then draws with BoxingCanvas.systemFont.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    /**
     * 0 selects fixed width (glyphWidth), 1 selects per-glyph widths; every measuring method
     * branches on it.
     */
    private int mode;
    private Image image;
    private int cellWidth;
    private int spacing;
    /**
     * Consulted by charWidth only for characters this font has no glyph for; a fallback may have
     * its own fallback.
     */
    private BitmapFont fallback;
    private char firstChar;
    private int charRange;
    private int glyphWidth;
    private int height;
    /**
     * One row of three values per glyph, indexed by glyphIndex; this class reads only column 2, as
     * the advance width.
     */
    private int[][] widths;
    private boolean kerningEnabled;

    public static BitmapFont createFixed(Image image, int cellWidth, int spacing, char firstChar, int charRange, int glyphWidth, int height) {
        return new BitmapFont(0, image, cellWidth, spacing, firstChar, charRange, glyphWidth, height, null, false);
    }

    public static BitmapFont createVariable(Image image, int cellWidth, int spacing, char firstChar, int charRange, int[][] widths, boolean kerningEnabled) {
        // The -1 glyphWidth and height are never stored, because the constructor assigns them only
        // in mode 0.
        return new BitmapFont(1, image, cellWidth, spacing, firstChar, charRange, -1, -1, widths, kerningEnabled);
    }

    private BitmapFont(int mode, Image image, int cellWidth, int spacing, char firstChar, int charRange, int glyphWidth, int height, int[][] widths, boolean kerningEnabled) {
        this.mode = mode;
        this.image = image;
        this.cellWidth = cellWidth;
        this.spacing = spacing;
        // Any mode other than 0 or 1 leaves firstChar and charRange at zero, so glyphIndex then
        // finds no glyph.
        switch(this.mode) {
        case 0:
        case 1:
            this.firstChar = firstChar;
            this.charRange = charRange;
        }

        // fixed-width fonts also store the width table and kerning flag
        switch(this.mode) {
        case 0:
            this.glyphWidth = glyphWidth;
            this.height = height;
        // Mode 0 falls through to here, storing the null widths and false flag that createFixed
        // passes.
        case 1:
            this.widths = widths;
            this.kerningEnabled = kerningEnabled;
        default:
        }
    }

    public void setFallback(BitmapFont fallback) {
        this.fallback = fallback;
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        if (text.length() != 0) {
            // Alignment is resolved first; resetting anchor to 0 makes drawString treat adjustedX,
            // y as the top-left point.
            int adjustedX = this.alignedX(text, x, anchor);
            anchor = 0;
            g.setColor(16777215);
            // Both branches draw the same way, so the mode only affects the width used for
            // alignment.
            switch(this.mode) {
            case 0:
                g.setFont(BoxingCanvas.systemFont);
                g.drawString(text, adjustedX, y, anchor);
                break;
            case 1:
                g.setFont(BoxingCanvas.systemFont);
                g.drawString(text, adjustedX, y, anchor);
            }

        }
    }

    /**
     * Unlike drawText, this keeps whatever font is set on g and passes the anchor through
     * unchanged.
     */
    public void drawPlain(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(16777215);
        g.drawString(text, x, y, anchor);
    }

    public int charWidth(char c) {
        if (this.hasGlyph(c)) {
            switch(this.mode) {
            case 0:
                return this.glyphWidth;
            case 1:
                return this.widths[this.glyphIndex(c)][2];
            default:
                return 0;
            }
        } else if (this.fallback != null) {
            return this.fallback.charWidth(c);
        } else {
            return 0;
        }
    }

    /**
     * Example: firstChar 'A' (65), charRange 26, c = 'c' (99) gives 34; since 65+26 = 91 < 122,
     * subtracting 32 gives 2, the 'C' glyph.
     */
    private int glyphIndex(char c) {
        int index = c - this.firstChar;
        // map lowercase letters onto uppercase glyphs when the font has no lowercase range
        if (c >= 'a' && c <= 'z' && this.firstChar <= 'A' && this.firstChar + this.charRange < 'z') {
            index -= 32;
        }

        return index >= 0 && index < this.charRange ? index : -1;
    }

    private boolean hasGlyph(char c) {
        return this.glyphIndex(c) != -1;
    }

    public int stringWidth(String text) {
        int len;
        switch(this.mode) {
        case 0:
            len = text.length();
            // Example: glyphWidth 6, spacing 1, "ABC" gives 3*(6+1)-1 = 20.
            return len == 0 ? 0 : len * (this.glyphWidth + this.spacing) - this.spacing;
        case 1:
            int width = 0;
            len = text.length();
            if (len == 0) {
                return 0;
            } else {
                char firstChar = 0;
                char lastChar = 0;
                // Holds the last computed pair value; the first character adds 0, and it stays 0
                // when kerning is disabled.
                int kerning = 0;

                for(int i = 0; i < len; ++i) {
                    firstChar = text.charAt(i);
                    if (i > 0) {
                        lastChar = text.charAt(i - 1);
                        if (this.kerningEnabled) {
                            kerning = this.kerning(lastChar, firstChar);
                        }
                    }

                    width += this.charWidth(firstChar) + kerning + this.spacing;
                }

                // Each character added one spacing; removing the final one leaves spacing only
                // between characters.
                return width - this.spacing;
            }
        default:
            return 0;
        }
    }

    private int alignedX(String s, int x, int anchor) {
        // Bit 8 is Graphics.RIGHT and bit 1 is Graphics.HCENTER; for a 40-pixel string at x = 100,
        // right gives 60 and centre gives 80.
        if ((anchor & 8) != 0) {
            x -= this.stringWidth(s);
        } else if ((anchor & 1) != 0) {
            x -= this.stringWidth(s) >> 1;
        }

        return x;
    }

    public int getCellWidth() {
        return this.cellWidth;
    }

    public int getSpacing() {
        return this.spacing;
    }

    /**
     * Returns a pixel adjustment for the pair (lastChar, currChar), e.g. ('A','V') gives -2 and
     * ('T','.') gives -1; unlisted pairs and mode 0 give 0.
     */
    public int kerning(char lastChar, char currChar) {
        int offset = 0;
        if (this.mode == 0) {
            return offset;
        } else {
            switch(lastChar) {
            case 'A':
            case 'L':
            case 'a':
            case 'l':
                switch(currChar) {
                case 'T':
                case 'V':
                case 'Y':
                case 't':
                case 'v':
                case 'y':
                    offset = -2;
                    break;
                case 'W':
                case 'w':
                    offset = -1;
                }
                // Without this break, control would fall into the second group and could change
                // offset again.
                break;
            case 'T':
            case 'V':
            case 'W':
            case 'Y':
            case 't':
            case 'v':
            case 'w':
            case 'y':
                switch(currChar) {
                case ',':
                case '.':
                case 'A':
                case 'J':
                case 'a':
                case 'j':
                    offset = -1;
                }
            }

            return offset;
        }
    }

    public static BitmapFont load(ImageLoader loader, int imageId, int spacing) {
        return load(loader, imageId, spacing, new int[]{0, 0, 0, 0}, false);
    }

    public static BitmapFont load(ImageLoader loader, int imageId, int spacing, boolean kerning) {
        return load(loader, imageId, spacing, new int[]{0, 0, 0, 0}, kerning);
    }

    /**
     * A non-null transform whose first element is non-zero selects loadTransformedImage; the other
     * overloads pass all zeros.
     */
    public static BitmapFont load(ImageLoader loader, int imageId, int spacing, int[] transform, boolean kerning) {
        InputStream in = null;
        try {
            // header values are little-endian 16-bit words
            in = loader.openImageStream(imageId);
            // Each word is low byte first, so bytes 0x10, 0x02 give 0x0210 = 528; at end of stream
            // read returns -1, which masks to 255 rather than throwing.
            int resId = in.read() & 255 | (in.read() & 255) << 8;
            int type = in.read() & 255 | (in.read() & 255) << 8;
            int cellWidth = in.read() & 255 | (in.read() & 255) << 8;
            Image img;
            // The image is loaded before the type is checked, so an unsupported type still loads
            // it and then returns null.
            if (transform != null && transform[0] != 0) {
                img = loader.loadTransformedImage(resId, transform);
            } else {
                img = loader.loadImage(resId);
            }

            if (type != 0 && type != 1) {
                return null;
            } else {
                // Only one byte, so a font can start at characters 0 to 255.
                char firstChar = (char)(in.read() & 255);
                int charRange = in.read() & 255 | (in.read() & 255) << 8;
                BitmapFont font;
                switch(type) {
                case 0:
                    int glyphWidth = in.read() & 255 | (in.read() & 255) << 8;
                    int height = in.read() & 255 | (in.read() & 255) << 8;
                    font = createFixed(img, cellWidth, spacing, firstChar, charRange, glyphWidth, height);
                    break;
                case 1:
                    // Each glyph record is three 16-bit words, six bytes, read in row order.
                    int[][] widths = new int[charRange][3];

                    for(int i = 0; i < charRange; ++i) {
                        for(int j = 0; j < 3; ++j) {
                            int n = in.read() & 255 | (in.read() & 255) << 8;
                            widths[i][j] = n;
                        }
                    }

                    font = createVariable(img, cellWidth, spacing, firstChar, charRange, widths, kerning);
                    break;
                default:
                    return null;
                }

                return font;
            }
        } catch (IOException ex) {
            System.err.println(ex);
            return null;
        } finally {
            // The stream is closed on every path, and an error while closing is ignored.
            if (in != null) {
                try { in.close(); } catch (IOException e2) {}
            }
        }
    }
}
