import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font drawn from a glyph sheet of 8x10 cells, 16 to a row, in code order: code =
 * character - 32, so digit d is 16 + d and 'A' is 33. Labels are the short strings of LABELS,
 * drawn glyph by glyph; their widths are the same for every sheet.
 */
public final class ImageFont {

    private static final int GLYPH_WIDTH = 8;
    private static final int GLYPH_HEIGHT = 10;

    /**
     * Label texts by id. Id 33, the help text, is several lines split at '\n': 21 of them, so on
     * the 176x220 screen its last line shows at scroll step 17, where the menus draw the up-only
     * arrow.
     */
    private static final String[] LABELS = {
        "SOUND?",            // 0
        "ON",                // 1
        "OFF",               // 2
        "SELECT",            // 3
        "DIGITS",            // 4
        "LETTERS",           // 5
        "MUSIC",             // 6
        "DO YOU WANT",       // 7
        "TO QUIT?",          // 8
        "YES",               // 9
        "NO",                // 10
        ".",                 // 11
        "..",                // 12
        "...",               // 13
        "LOADING",           // 14
        "# SKIP",            // 15
        "MENU",              // 16
        "ENTER DIGIT",       // 17
        "0 FOR HINT",        // 18
        "",                  // 19
        "SAVING",            // 20
        "TIME",              // 21
        "CONTINUE",          // 22
        "NEW PUZZLE",        // 23
        "SOLUTION",          // 24
        "RESTART",           // 25
        "SAVE AND QUIT",     // 26
        "WRONG CELL",        // 27
        "",                  // 28
        "PRESS *",           // 29
        "TO CONTINUE",       // 30
        "BACK",              // 31
        "EXIT",              // 32
        "FILL EACH ROW,\n"   // 33
            + "COLUMN AND 3X3\n"
            + "BOX WITH 1 TO 9\n"
            + "OR A TO I.\n"
            + "\n"
            + "ARROWS MOVE THE\n"
            + "CURSOR.\n"
            + "FIRE SPINS A\n"
            + "CELL, THEN KEY\n"
            + "1 TO 9 ENTERS.\n"
            + "* CLEARS A CELL.\n"
            + "0 SHOWS WHAT\n"
            + "FITS A CELL.\n"
            + "\n"
            + "RIGHT KEY: MENU\n"
            + "LEFT KEY: MAIN MENU\n"
            + "\n"
            + "OPTIONS: DIGITS OR\n"
            + "LETTERS, MUSIC.\n"
            + "BEST TIMES KEEP THE\n"
            + "THREE FASTEST.",
        "", "", "", "", "", "", "", "", "", // 34 - 42
        "WELL DONE!",        // 43
        "ENTER LETTER",      // 44
        "HOW TO PLAY",       // 45
        "START"              // 46
    };

    private static int[] widths;

    private Image sheet;
    private int screenWidth;

    public ImageFont(int screenWidth, String png) {
        this.screenWidth = screenWidth;
        try {
            sheet = Image.createImage(png);
        } catch (Exception e) {
            System.out.println("font " + png + " " + e);
        }
    }

    /**
     * Fills the label width table, shared by all sheets.
     */
    public void prepare() {
        widths = new int[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            widths[i] = LABELS[i].length() * GLYPH_WIDTH;
        }
    }

    public int textWidth(int id) {
        return widths[id];
    }

    public void drawGlyph(Graphics g, int code, int x, int y) {
        g.drawRegion(sheet, code % 16 * GLYPH_WIDTH, code / 16 * GLYPH_HEIGHT,
                GLYPH_WIDTH, GLYPH_HEIGHT, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawText(Graphics g, int id, int x, int y) {
        drawString(g, LABELS[id], x, y);
    }

    public void drawChars(Graphics g, byte[] codes, int x, int y, int length) {
        for (int i = 0; i < length; i++) {
            drawGlyph(g, codes[i], x + i * GLYPH_WIDTH, y);
        }
    }

    /**
     * Draws seconds as mm:ss; minutes are padded only below 10.
     */
    public void drawTime(Graphics g, int seconds, int x, int y) {
        int minutes = seconds / 60;
        seconds = seconds % 60;
        drawString(g, (minutes < 10 ? "0" : "") + minutes + (seconds < 10 ? ":0" : ":") + seconds,
                x, y);
    }

    public void drawNumber(Graphics g, int number, int x, int y) {
        drawString(g, String.valueOf(number), x, y);
    }

    /**
     * Draws the lines of label id lineHeight apart from top, moved up by scroll lines and clipped
     * to top..bottom. Returns true once the last line shows in full.
     */
    public boolean drawScrollText(Graphics g, int id, int x, int top, int bottom, int scroll,
            int lineHeight) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(0, top, screenWidth, bottom - top);
        String text = LABELS[id];
        int y = top - scroll * lineHeight;
        int start = 0;
        int end;
        do {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            drawString(g, text.substring(start, end), x, y);
            start = end + 1;
            y += lineHeight;
        } while (end < text.length());
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // y is now one line below the last one.
        return y - lineHeight + GLYPH_HEIGHT <= bottom;
    }

    private void drawString(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            drawGlyph(g, text.charAt(i) - 32, x + i * GLYPH_WIDTH, y);
        }
    }
}
