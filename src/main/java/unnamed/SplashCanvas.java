/*
 * Runs the start-up splash. A logo screen waits for one of two key pairs, and the key chosen sets
 * whether sound plays. Three timed screens follow, and then SuDoKu3D's static screen flags are
 * set. Each tick repaints and, once a key has been pressed, counts ticks so that paint can choose
 * the screen. The constructor also creates and loads the two ImageBank fields held statically by
 * BoardScene.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    private Image logoImage;
    private Image fortuneImage;
    private Image seasImage;
    private int screenWidth;
    private int screenHeight;
    /**
     * This is set only when the tick count reaches 75. hideNotify reads it.
     */
    private boolean splashFinished = false;
    /**
     * This stays false until the first matching key press. While it is false, paint shows the logo
     * and the tick count stays still.
     */
    private boolean splashActive = false;
    private short splashTick;
    private Image engineImage;

    public SplashCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        BoardScene.fontSprites = new ImageBank(screenWidth, "/7s_Font.png");
        BoardScene.redSprites = new ImageBank(screenWidth, "/7s_red.png");
        splashActive = false;
        splashTick = 0;
        BoardScene.fontSprites.load();
        BoardScene.redSprites.load();
        try {
            logoImage = Image.createImage("/7s_Logo.png");
            fortuneImage = Image.createImage("/7s_Fortune.png");
            seasImage = Image.createImage("/7s_Seas.png");
            engineImage = Image.createImage("/7s_Engine.png");
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error: ").append(e).toString());
        }
        // Only these three are stretched to the screen. The engine image is drawn at its own size.
        logoImage = scaleToScreen(logoImage);
        fortuneImage = scaleToScreen(fortuneImage);
        seasImage = scaleToScreen(seasImage);
    }
    public final void tick() {
        repaint();
        if (splashActive) {
            splashTick++;
            // The hand-off runs once, when the count reaches 75. Music starts here only if the
            // first key press turned sound on.
            if (splashTick == 75) {
                splashFinished = true;
                SuDoKu3D.screenState = 1;
                SuDoKu3D.screenChanged = true;
                SuDoKu3D.menuRequested = false;
                if (MusicPlayer.soundPlaying) {
                    SuDoKu3D.musicPlayer.playBackground();
                }
            }
        }
    }
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
                // Only the first press decides the sound setting, because later presses find
                // splashActive already true.
                if (!splashActive) MusicPlayer.soundPlaying = true;
                splashActive = true;
                return;
            case -21:
            case -6:
                if (!splashActive) MusicPlayer.soundPlaying = false;
                splashActive = true;
        }
    }
    /**
     * Leaving the screen before the splash completes sets menuRequested.
     */
    public final void hideNotify() { if (!splashFinished) SuDoKu3D.menuRequested = true; }
    public final void showNotify() { SuDoKu3D.screenChanged = true; }
    public final void sizeChanged(int width, int height) { screenWidth = width; screenHeight = height; }

    /**
     * Before the first key, the logo is shown with font entries 16 px above the bottom edge: entry 0
     * centred, entry 1 right-aligned and entry 2 at x 3.
     */
    public final void paint(Graphics g) {
        if (!splashActive) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            BoardScene.fontSprites.drawText(g, 0, (getWidth() >> 1) - (ImageBank.textWidth(0) >> 1), getHeight() - 16);
            BoardScene.fontSprites.drawText(g, 1, getWidth() - ImageBank.textWidth(1), getHeight() - 16);
            BoardScene.fontSprites.drawText(g, 2, 3, getHeight() - 16);
            return;
        }
        // Each phase lasts 25 ticks: 0-25 shows the engine image on black, 26-50 the fortune
        // image, and 51-75 the seas image. Placing the engine image at the centre minus (88, 28)
        // centres an image that is 176 by 56.
        if (splashTick <= 25) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(engineImage, (screenWidth >> 1) - 88, (screenHeight >> 1) - 28, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (splashTick <= 50) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(fortuneImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (splashTick <= 75) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(seasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
    // Nearest-neighbour stretch to the screen size using 16.16 fixed point:
    // first column by column into a screen-wide buffer, then row by row.
    private Image scaleToScreen(Image in) {
        int imageWidth = in.getWidth();
        int imageHeight = in.getHeight();
        Image hBuffer;
        Graphics hGraphics = (hBuffer = Image.createImage(screenWidth, imageHeight)).getGraphics();
        int x_step;
        // The step is the source width per screen pixel in 16.16, and starting at half a step
        // samples pixel centres. For example, width 120 on a 240 screen gives a step of 32768; x 0
        // and 1 read source column 0, and x 2 reads column 1.
        int x_accumulator = (x_step = (imageWidth << 16) / screenWidth) / 2;
        for (int x = 0; x < screenWidth; x++) {
            hGraphics.setClip(x, 0, 1, imageHeight);
            // Shifting the draw left by the source column puts that column at x, and the one-pixel
            // clip keeps only it.
            hGraphics.drawImage(in, x - (x_accumulator >> 16), 0, Graphics.TOP | Graphics.LEFT);
            x_accumulator += x_step;
        }
        Image vBuffer;
        Graphics vGraphics = (vBuffer = Image.createImage(screenWidth, screenHeight)).getGraphics();
        int y_step;
        // The vertical pass repeats the same sampling on the screen-wide buffer, copying one row
        // at a time.
        int y_accumulator = (y_step = (imageHeight << 16) / screenHeight) / 2;
        for (int y = 0; y < screenHeight; y++) {
            vGraphics.setClip(0, y, screenWidth, 1);
            vGraphics.drawImage(hBuffer, 0, y - (y_accumulator >> 16), Graphics.TOP | Graphics.LEFT);
            y_accumulator += y_step;
        }
        return vBuffer;
    }
}
