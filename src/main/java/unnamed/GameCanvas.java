/*
 * Runs a two-phase screen: first a 3x3 grid of randomly coloured cells with a caption, then a
 * framed block of scrolling text with arrow hints. runIntro drives it from the caller's thread,
 * repainting every 200 ms for ten cycles, then clearing animating and repainting with no pause
 * until keyPressed sets skipRequested. keyPressed ignores keys while animating; otherwise the
 * scroll keys change scrollLevel and arrowState, which the next paint reads. On exit runIntro sets
 * the shared SuDoKu3D flags and the leaving flag, so the hide that follows does not also request
 * the menu.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a short intro of randomly coloured cells, then a scrollable text screen. scrollLevel counts
 * scroll steps and arrowState picks which arrows show.
 */
public final class GameCanvas extends Canvas {

    /**
     * runIntro steps this through 0, 1, 2 and back to 0.
     */
    private byte frame;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * A quarter of the width, and cellSize is a sixth, so the three cells sit centred across the
     * screen: width 240 gives margin 60 and cells 40, spanning 60 to 180.
     */
    private int gridMargin;
    private int cellSize;
    private boolean leaving = false;
    /**
     * Index of the text drawn after the caption; paint adds one before drawing and wraps 14 back
     * to 11, so it shows 12, 13, 11, 12, and so on.
     */
    private int animFrame = 11;
    private boolean animating;
    private boolean skipRequested;
    private int scrollLevel = 0;
    /**
     * The last result of drawScrollText; while it is true, down presses no longer raise
     * scrollLevel.
     */
    private boolean scrollDone = false;

    /**
     * 0 draws only a down arrow (top of the text), 1 draws up and down arrows, 2 draws only an up
     * arrow.
     */
    private int arrowState = 0;
    private Random random;

    public GameCanvas() {
        setFullScreenMode(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        gridMargin = canvasWidth >> 2;
        cellSize = canvasWidth / 6;
        random = SuDoKu3D.random;
        animating = true;
        
    }

    /**
     * Recomputes the same margin and cell size as the constructor, so the grid stays centred after
     * a resize.
     */
    public final void sizeChanged(int w, int h) {
        canvasWidth = w;
        canvasHeight = h;
        gridMargin = w >> 2;
        cellSize = w / 6;
    }

    /**
     * Hiding the canvas asks for the menu, unless runIntro has set leaving on its way to the board.
     */
    public final void hideNotify() {
        if (!leaving) SuDoKu3D.menuRequested = true;
    }

    /**
     * Clearing leaving here means any later hide counts as a menu request again.
     */
    public final void showNotify() {
        leaving = false;
        SuDoKu3D.screenChanged = true;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        
        if (animating) {
            // Each intro frame resets scrolling, so the text screen always opens at the top with
            // the down arrow.
            scrollLevel = 0;
            arrowState = 0;
            g.setColor(100,100,100);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            
            int[] colors = {
            		0x00ffff00,
            		0x000000ff,
            		0x0033ccff,
            		0x00ff0000,
            		0x00ff00cc,
            		0x00f27900,
            		0x0000cc00,
            		0x00005e00,
            		0x004f0090
            		};

    		for (int r =0; r<3; r++){
    			for (byte c=0; c<3; c++){
    				// One index picks both the colour and the glyph, so a cell's glyph always
    				// matches its colour.
    				int num = random.nextInt(colors.length);
    				if(MenuCanvas.useLetters == false){
    				g.setColor(colors[num]);
    				g.fillRect(gridMargin + 1 + (cellSize * c), gridMargin + 1 + (r * cellSize), cellSize-1, cellSize-1);
    				g.setColor(0x00dddddd);
                    // Digit glyphs are 17 to 25 (16 + num + 1); they sit 6 px right of centre,
                    // while the letter glyphs below sit 6 px left.
                    BoardScene.fontSprites.drawGlyph(g, 16 + num + 1, gridMargin + (cellSize >> 1) + (c*cellSize) + 6, gridMargin + (cellSize >> 2) + (r*cellSize));
    				}
    				else{
    					g.setColor(colors[num]);
        				g.fillRect(gridMargin + 1 + (cellSize * c), gridMargin + 1 + (r * cellSize), cellSize-1, cellSize-1);
        				g.setColor(0x00dddddd);
        				// With useLetters set, letter glyphs 34 to 42 are drawn instead of digit
        				// glyphs.
        				BoardScene.fontSprites.drawGlyph(g, 34+ num, gridMargin + (cellSize >> 1) + (c*cellSize) - 6, gridMargin + (cellSize >> 2) + (r*cellSize));
    					
    				}
    			}
    		}
        
        animFrame++;
        if (animFrame == 14) {
            animFrame = 11;
        }
        g.setClip(0, 0, canvasWidth, canvasHeight);
        // Caption 14 is centred, and the animFrame text starts at its right edge, so the two read
        // as one line.
        BoardScene.fontSprites.drawText(g, 14, (canvasWidth >> 1) - (ImageBank.textWidth(14) >> 1), canvasHeight - 30);
        BoardScene.fontSprites.drawText(g, animFrame, (canvasWidth >> 1) + (ImageBank.textWidth(14) >> 1), canvasHeight - 30);
        } 
        else {
            // The background is split along its diagonal into two coloured triangles.
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0x00ffff00);
            g.fillTriangle(0,0,0,canvasHeight,canvasWidth,canvasHeight);
            g.setColor(0x0033ff33);
            g.fillTriangle(0 , 0, canvasWidth, canvasHeight, canvasWidth , 0);

            g.setColor(0x00ff4500);
            // Text 45 gets an outlined box with part of the backdrop image copied inside it as the
            // title panel.
            g.drawRect((canvasWidth >> 1) - (ImageBank.textWidth(45) >> 1) + 2,(canvasHeight >> 2) - 3, ImageBank.textWidth(45), 18);
            g.drawRegion(MenuCanvas.backdropImage, 0, 0, ImageBank.textWidth(45) - 1, 17, 0, (canvasWidth >> 1) - (ImageBank.textWidth(45) >> 1) + 3, (canvasHeight >> 2) - 2, 0);
            BoardScene.fontSprites.drawText(g, 45, (canvasWidth >> 1) - (ImageBank.textWidth(45) >> 1) + 8, (canvasHeight >> 2) - 4);

            // Screens wider than 200 px get a 120 px text panel; narrower ones get a 75 px panel
            // with a shorter text window.
            if (canvasWidth > 200) {
                g.drawRect(0, (canvasHeight >> 2) + (canvasHeight >> 4) - 1, canvasWidth - 1, 121);
                g.drawRegion(MenuCanvas.backdropImage, 0, 0, canvasWidth - 2, 120, 0, 1, (canvasHeight >> 2) + (canvasHeight >> 4), 0);
                scrollDone = BoardScene.fontSprites.drawScrollText(g, 33, 15, (canvasHeight >> 2) + (canvasHeight >> 4) + 10, (canvasHeight >> 2) + (canvasHeight >> 4) + 100, scrollLevel, 20);
            } else {
                g.drawRect(0, (canvasHeight >> 2) + 20 - 1, canvasWidth - 1, 76);
                g.drawRegion(MenuCanvas.backdropImage, 0, 0, canvasWidth - 2, 75, 0, 1, (canvasHeight >> 2) + 20, 0);
                scrollDone = BoardScene.fontSprites.drawScrollText(g, 33, 15, (canvasHeight >> 2) + (canvasHeight >> 4) + 10, (canvasHeight >> 2) + (canvasHeight >> 4) + 80, scrollLevel, 20);
            }
            g.setColor(0);

            switch (arrowState) {
            case 0:
                g.fillTriangle((canvasWidth >> 1) - 5, canvasHeight - (canvasHeight >> 2), (canvasWidth >> 1) + 5, canvasHeight - (canvasHeight >> 2), (canvasWidth) >> 1, canvasHeight - (canvasHeight >> 2) + 10);
                break;
            case 1:
                g.fillTriangle((canvasWidth) >> 1, canvasHeight - (canvasHeight >> 2), ((canvasWidth) >> 1) - 5, canvasHeight - (canvasHeight >> 2) + 10, ((canvasWidth) >> 1) + 5, canvasHeight - (canvasHeight >> 2) + 10);
                g.fillTriangle(((canvasWidth) >> 1) - 5, canvasHeight - (canvasHeight >> 2) + 12, ((canvasWidth) >> 1) + 5, canvasHeight - (canvasHeight >> 2) + 12, (canvasWidth >> 1), canvasHeight - (canvasHeight >> 2) + 22);
                break;
            case 2:
                g.fillTriangle(((canvasWidth) >> 1), canvasHeight - (canvasHeight >> 2), ((canvasWidth) >> 1) - 5, canvasHeight - (canvasHeight >> 2) + 10, ((canvasWidth) >> 1) + 5, canvasHeight - (canvasHeight >> 2) + 10);
                break;
            default:
            }
            
            // Text 46 is right-aligned 16 px above the bottom edge.
            BoardScene.fontSprites.drawText(g, 46, ((canvasWidth - (ImageBank.textWidth(46))) + 5), (canvasHeight - 16));
        }
    }

    /**
     * Blocks until the text screen is dismissed, about 2 s of intro plus however long the user
     * reads.
     */
    public final void runIntro() {
        int cycles = 0;
        do {
            repaint();
            cycles++;
            // On the tenth cycle animating is cleared, so later paints show the text and keys
            // start to count.
            if (cycles == 10) animating = false;
            try {
                Thread.sleep(200);
            } catch (Exception e) {}
            frame++;
            if (frame > 2) frame = 0;
            if (cycles >= 10) break;
        } while (true);

        // cycles stays at 10 after the break, so this loop repaints until the -7 key sets
        // skipRequested.
        while (cycles == 10) {
            repaint();
            if (skipRequested) {
                break;
            }
        }

        // If a hide has already asked for the menu, nothing is changed; otherwise the screen moves
        // to state 3, and animating and skipRequested are reset for the next run.
        if (!SuDoKu3D.menuRequested) {
            SuDoKu3D.screenState = 3;
            SuDoKu3D.screenChanged = true;
            leaving = true;
            animating = true;
            skipRequested = false;
        }
    }

    // Raw device key codes: -7 leaves the screen, -2 and -1 scroll the text
    public final void keyPressed(int keyCode) {
        // No key has any effect during the intro animation.
        if (animating) return;
        switch (keyCode) {
        // Ends the wait loop in runIntro.
        case -7:
            skipRequested = true;
            break;
        case -2:
            // scrollLevel stops rising once drawScrollText has reported the end of the text.
            if(!scrollDone){
            	scrollLevel++;
            }
            if(!scrollDone){
                arrowState = 1;
            }
            // Each press counts 14. Wide screens reach the end arrow after 11 presses (154 ≥ 150),
            // narrow ones after 17 (238 ≥ 230). scrollLevel keeps growing past that until drawScrollText
            // returns true.
            if(canvasWidth > 200){
            	if(scrollLevel * 14 >= 150){
            		arrowState = 2;
            		break;
            	}
            	break;
            }
            else{
            	if(scrollLevel * 14 >= 230){
            		arrowState = 2;
            	}
            	break;
            }
        case -1:
            // Up never takes scrollLevel below 0. Reaching 0 restores the top-of-text arrow.
            if(scrollLevel > 0){
            	scrollLevel--;
            }
            if(scrollLevel == 0){
                arrowState = 0;
                break;
            }
            // Any level above 0 shows both arrows.
            arrowState = 1;
            break;
        }
    }
}
