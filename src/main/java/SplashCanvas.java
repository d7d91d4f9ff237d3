/*
 * Fills the screen grey and draws two centred labels from the shared font, and on the star key
 * clears the splash flag and raises screenChanged so the main loop picks the next screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas 
    extends Canvas {


    /**
     * Cached size, set in the constructor and on sizeChanged; used for the clip and the centring.
     */
    private int canvasWidth, canvasHeight;


    public SplashCanvas() { 
		
		
		setFullScreenMode(true);	
		canvasWidth = getWidth();
		canvasHeight = getHeight();
    }


    public void sizeChanged(int w, int h) {
        canvasWidth = w;
        canvasHeight = h;

    }



	
	
 
    public void paint(Graphics g) {

        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.setColor(0x555555);

		g.fillRect(0,0,getWidth(),getHeight());


      
		
		g.setColor(0xff, 0xff, 0xff);

		// two splash labels, horizontally centred around the middle of the screen
		GameBoard.highlightFont.
			drawText(g,29,
			(canvasWidth>>1)-
			(GameBoard.overlay.textWidth(29)>>1)+5,
			(canvasHeight>>1)-20);

		// Drawn 20 pixels below the first label; with width 240 and text width 100, x = 120 - 50 +
		// 13 = 83.
		GameBoard.highlightFont.
			drawText(g,30,
			(canvasWidth>>1)-
			(GameBoard.overlay.textWidth(30)>>1)+13,
			(canvasHeight>>1));

    }

	public void keyPressed(int keyCode){
		switch(keyCode){
				case Canvas.KEY_STAR:		
						SuDoKu3D.showSplash=false;
						SuDoKu3D.screenChanged=true;
				break;	
			}
		}
}
