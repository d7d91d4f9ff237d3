/*
 * Full-screen canvas that shows a title screen and then a scrollable help page. It paints a grid
 * of random tiles with a footer, then switches to help. playIntro drives the sequence: it repaints
 * the title ten times 200 ms apart and then clears titleActive so that paint draws help. It then
 * keeps repainting until keyPressed sets startRequested, and finally hands off to screen 3 unless
 * SuDoKu3D.showSplash was raised. It shares static state with SuDoKu3D (flags, screen id, random),
 * MenuCanvas (lettersChosen, overlayImage) and GameBoard.overlay, which draws glyphs and text by
 * index.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas2 extends Canvas {
    private int canvasWidth;
    private int canvasHeight;
    /**
     * gridOffset is a quarter of the width and cellSize a sixth, so the 3x3 grid is horizontally
     * centred: at width 240 the offset is 60, a cell is 40, the grid spans 60 to 180 and 60 pixels
     * remain on the right.
     */
    private int gridOffset;
    private int cellSize;
    private byte animFrame;
    private boolean handingOff = false;
    private int symbolIndex = 11;
    /**
     * True while the title is shown; keyPressed ignores every key while it is set.
     */
    private boolean titleActive;
    /**
     * Set by key -7; it ends the waiting loop in playIntro.
     */
    private boolean startRequested;
    /**
     * helpScroll is the line offset passed to drawScrollText, helpEndShown is that call's last
     * result, and arrowState (0, 1 or 2) chooses which scroll arrows drawHelp paints.
     */
    private int helpScroll = 0;
    private boolean helpEndShown = false;
    private int arrowState = 0;
    private Random random;

    public MenuCanvas2() {
        // Full-screen mode is set before reading the size so that the stored dimensions cover the
        // full-screen area.
        this.setFullScreenMode(true);
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        this.gridOffset = this.canvasWidth >> 2;
        this.cellSize = this.canvasWidth / 6;
        this.random = SuDoKu3D.random;
        this.titleActive = true;
    }

    /**
     * gridOffset and cellSize follow the new width, as in the constructor.
     */
    public final void sizeChanged(int n, int n2) {
        this.canvasWidth = n;
        this.canvasHeight = n2;
        this.gridOffset = n >> 2;
        this.cellSize = n / 6;
    }

    /**
     * While handingOff (set just before screen 3 takes over), hiding does not raise showSplash.
     */
    public final void hideNotify() {
        if (!this.handingOff) {
            SuDoKu3D.showSplash = true;
        }
    }

    public final void showNotify() {
        // Clearing handingOff here means a later hide raises showSplash again.
        this.handingOff = false;
        SuDoKu3D.screenChanged = true;
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        if (this.titleActive) {
            // Each title paint resets scrolling, so the help page always opens at its top with
            // only the down arrow.
            this.helpScroll = 0;
            this.arrowState = 0;
            graphics.setColor(100, 100, 100);
            this.drawTiles(graphics);
            this.drawFooter(graphics);
        } else {
            this.drawHelp(graphics);
        }
    }

    /**
     * Blocks until startRequested is set, so keyPressed has to be able to run on another thread
     * while this loops. The title phase lasts about 2 s.
     */
    public final void playIntro() {
        int n = 0;
        do {
            this.repaint();
            // titleActive turns false during the tenth iteration, before its sleep, so that
            // iteration's repaint may already draw help.
            if (++n == 10) {
                this.titleActive = false;
            }
            try {
                Thread.sleep(200);
            }
            catch (Exception exception) {
            }
            // animFrame cycles 0, 1, 2, 0, and so on.
            this.animFrame = (byte)(this.animFrame + 1);
            if (this.animFrame <= 2) continue;
            this.animFrame = 0;
        } while (n < 10);
        // keep repainting until the user presses the start key
        do {
            this.repaint();
        } while (n == 10 && !this.startRequested);
        // If the canvas was hidden during the wait, no handoff happens: the canvas stays on help
        // and startRequested remains true. Otherwise both flags are reset so that a later
        // playIntro starts from the title again.
        if (!SuDoKu3D.showSplash) {
            SuDoKu3D.screenId = 3;
            SuDoKu3D.screenChanged = true;
            this.handingOff = true;
            this.titleActive = true;
            this.startRequested = false;
        }
    }

    /**
     * Draws nine tiles in rows i and columns y. Each tile gets a fresh random colour index n in
     * 0..8 on every paint and is inset by 1 pixel, which leaves gaps. The glyph index is 17..25
     * (16 + n + 1) when letters are not chosen and 34..42 (n + 34) when they are, with the glyph's
     * x shifted +6 or -6 from the cell centre respectively.
     */
    final void drawTiles(Graphics graphics) {
        graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        int[] tileColors = new int[]{16776960, 255, 3394815, 16711680, 16711884, 15890688, 52224, 24064, 5177488};
        for (int i = 0; i < 3; ++i) {
            for (byte y = 0; y < 3; ++y) {
                int n = this.random.nextInt(tileColors.length);
                if (!MenuCanvas.lettersChosen) {
                    graphics.setColor(tileColors[n]);
                    graphics.fillRect(this.gridOffset + 1 + this.cellSize * y, this.gridOffset + 1 + i * this.cellSize, this.cellSize - 1, this.cellSize - 1);
                    graphics.setColor(14540253);
                    GameBoard.overlay.drawGlyph(graphics, 16 + n + 1, this.gridOffset + (this.cellSize >> 1) + this.cellSize * y + 6, this.gridOffset + (this.cellSize >> 2) + i * this.cellSize);
                    continue;
                }
                graphics.setColor(tileColors[n]);
                graphics.fillRect(this.gridOffset + 1 + this.cellSize * y, this.gridOffset + 1 + i * this.cellSize, this.cellSize - 1, this.cellSize - 1);
                graphics.setColor(14540253);
                GameBoard.overlay.drawGlyph(graphics, n + 34, this.gridOffset + (this.cellSize >> 1) + this.cellSize * y - 6, this.gridOffset + (this.cellSize >> 2) + i * this.cellSize);
            }
        }
    }

    private void drawFooter(Graphics graphics) {
        // Starting from 11, this cycles 12, 13, 11, 12, ... next to label 14.
        ++this.symbolIndex;
        if (this.symbolIndex == 14) {
            this.symbolIndex = 11;
        }
        graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        // Label 14 is centred at canvasHeight - 30, and the cycling symbol starts at the label's
        // right edge, which is the centre plus half the label's width.
        GameBoard.overlay.drawText(graphics, 14, (this.canvasWidth >> 1) - (GameBoard.overlay.textWidth(14) >> 1), this.canvasHeight - 30);
        GameBoard.overlay.drawText(graphics, this.symbolIndex, (this.canvasWidth >> 1) + (GameBoard.overlay.textWidth(14) >> 1), this.canvasHeight - 30);
    }

    /**
     * Paints the background as two diagonal triangles, a framed title box for text 45 at a quarter
     * of the height, and a scroll window whose size depends on width. At height 320 on a wide
     * screen the box top is 80 + 20 = 100 and the text runs from y 110 to 200; narrow screens use
     * a 75-pixel box and stop the text at +80.
     */
    private void drawHelp(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        graphics.setColor(16776960);
        graphics.fillTriangle(0, 0, 0, this.canvasHeight, this.canvasWidth, this.canvasHeight);
        graphics.setColor(3407667);
        graphics.fillTriangle(0, 0, this.canvasWidth, this.canvasHeight, this.canvasWidth, 0);
        graphics.setColor(16729344);
        graphics.drawRect((this.canvasWidth >> 1) - (GameBoard.overlay.textWidth(45) >> 1) + 2, (this.canvasHeight >> 2) - 3, GameBoard.overlay.textWidth(45), 18);
        graphics.drawRegion(MenuCanvas.overlayImage, 0, 0, GameBoard.overlay.textWidth(45) - 1, 17, 0, (this.canvasWidth >> 1) - (GameBoard.overlay.textWidth(45) >> 1) + 3, (this.canvasHeight >> 2) - 2, 0);
        GameBoard.overlay.drawText(graphics, 45, (this.canvasWidth >> 1) - (GameBoard.overlay.textWidth(45) >> 1) + 8, (this.canvasHeight >> 2) - 4);
        if (this.canvasWidth > 200) {
            graphics.drawRect(0, (this.canvasHeight >> 2) + (this.canvasHeight >> 4) - 1, this.canvasWidth - 1, 120 + 1);
            graphics.drawRegion(MenuCanvas.overlayImage, 0, 0, this.canvasWidth - 2, 120, 0, 1, (this.canvasHeight >> 2) + (this.canvasHeight >> 4), 0);
            // drawScrollText's result says whether the end of the text is visible, and keyPressed
            // uses it to stop further forward scrolling.
            this.helpEndShown = GameBoard.overlay.drawScrollText(graphics, 33, 15, (this.canvasHeight >> 2) + (this.canvasHeight >> 4) + 10, (this.canvasHeight >> 2) + (this.canvasHeight >> 4) + 100, this.helpScroll, 20);
        } else {
            graphics.drawRect(0, (this.canvasHeight >> 2) + 20 - 1, this.canvasWidth - 1, 75 + 1);
            graphics.drawRegion(MenuCanvas.overlayImage, 0, 0, this.canvasWidth - 2, 75, 0, 1, (this.canvasHeight >> 2) + 20, 0);
            this.helpEndShown = GameBoard.overlay.drawScrollText(graphics, 33, 15, (this.canvasHeight >> 2) + (this.canvasHeight >> 4) + 10, (this.canvasHeight >> 2) + (this.canvasHeight >> 4) + 80, this.helpScroll, 20);
        }
        graphics.setColor(0);
        // State 0 draws one downward arrow, state 1 draws an upward arrow above a downward one,
        // and state 2 draws only the upward arrow.
        switch (this.arrowState) {
            case 0: {
                graphics.fillTriangle((this.canvasWidth >> 1) - 5, this.canvasHeight - (this.canvasHeight >> 2), (this.canvasWidth >> 1) + 5, this.canvasHeight - (this.canvasHeight >> 2), this.canvasWidth >> 1, this.canvasHeight - (this.canvasHeight >> 2) + 10);
                break;
            }
            case 1: {
                graphics.fillTriangle(this.canvasWidth >> 1, this.canvasHeight - (this.canvasHeight >> 2), (this.canvasWidth >> 1) - 5, this.canvasHeight - (this.canvasHeight >> 2) + 10, (this.canvasWidth >> 1) + 5, this.canvasHeight - (this.canvasHeight >> 2) + 10);
                graphics.fillTriangle((this.canvasWidth >> 1) - 5, this.canvasHeight - (this.canvasHeight >> 2) + 12, (this.canvasWidth >> 1) + 5, this.canvasHeight - (this.canvasHeight >> 2) + 12, this.canvasWidth >> 1, this.canvasHeight - (this.canvasHeight >> 2) + 22);
                break;
            }
            case 2: {
                graphics.fillTriangle(this.canvasWidth >> 1, this.canvasHeight - (this.canvasHeight >> 2), (this.canvasWidth >> 1) - 5, this.canvasHeight - (this.canvasHeight >> 2) + 10, (this.canvasWidth >> 1) + 5, this.canvasHeight - (this.canvasHeight >> 2) + 10);
            }
        }
        // Label 46 is drawn near the bottom-right corner, its x offset by 5 past the text width.
        GameBoard.overlay.drawText(graphics, 46, this.canvasWidth - GameBoard.overlay.textWidth(46) + 5, this.canvasHeight - 16);
    }

    public final void keyPressed(int n) {
        if (this.titleActive) {
            return;
        }
        switch (n) {
            case -7: {
                this.startRequested = true;
                break;
            }
            // Scrolling back never goes below 0; reaching 0 shows only the down arrow, and any
            // other offset shows both arrows, even coming from state 2.
            case -1: {
                if (this.helpScroll > 0) {
                    --this.helpScroll;
                }
                if (this.helpScroll == 0) {
                    this.arrowState = 0;
                    break;
                }
                this.arrowState = 1;
                break;
            }
            case -2: {
                // helpEndShown is the value drawScrollText returned on the last paint; while it is
                // true, scrolling does not advance.
                if (!this.helpEndShown) {
                    ++this.helpScroll;
                }
                if (!this.helpEndShown) {
                    this.arrowState = 1;
                }
                // arrowState 2 is chosen from helpScroll alone, so it can be set even when
                // helpEndShown is false.
                if (this.canvasWidth > 200) {
                    // Wide screens reach state 2 from helpScroll 11 (11 * 14 = 154). Narrow
                    // screens reach it from 17 (238 >= 230).
                    if (this.helpScroll * 14 >= 150) {
                        this.arrowState = 2;
                        break;
                    }
                    break;
                } else {
                    if (this.helpScroll * 14 < 230) break;
                    this.arrowState = 2;
                    break;
                }
            }
        }
    }
}
