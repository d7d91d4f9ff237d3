/*
 * Draws two lines of red text centred on a grey screen and waits for the star key. That key clears
 * SuDoKu3D.menuRequested and sets screenChanged, so the main loop can move on; every other key is
 * ignored.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class IntroCanvas extends Canvas {
    private int width;
    private int height;

    public IntroCanvas() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    public final void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0x00555555);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        // The fixed offsets, 5 and 13 px to the right and 20 px apart, place the two texts as a
        // stacked pair just above the centre.
        BoardScene.redSprites.drawText(g, 29, (width >> 1) - (ImageBank.textWidth(29) >> 1) + 5, (height >> 1) - 20);
        BoardScene.redSprites.drawText(g, 30, (width >> 1) - (ImageBank.textWidth(30) >> 1) + 13, height >> 1);
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
        case KEY_STAR:
            SuDoKu3D.menuRequested = false;
            SuDoKu3D.screenChanged = true;
            break;
        }
    }
}
