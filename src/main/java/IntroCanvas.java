import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

///////////////////////////////////////////////////////////////////////////////
//                            Intro Program
///////////////////////////////////////////////////////////////////////////////
class IntroCanvas extends Canvas {
    private int width; //Screen Width
    private int height; //Screen Height
    private boolean running = true; //Running status
    private boolean introDone = false; //Intro is done

    private Image logoImage; //Logo
    private Image firstSplashImage; //First splash screen
    private Image secondSplashImage; //Second splash screen
    private Image engineImage;//Engine image

    private boolean started = false; //True once a start key has been pressed
    /**
     * Advances once per tick, and only after started. Frames 1–25 show the engine image, 26–50 the
     * first splash and 51–75 the second.
     */
    private short frame; //Current frame
    
    public IntroCanvas() {
        setFullScreenMode(true);
        width = this.getWidth();
        height = this.getHeight();
        GameBoard.overlay = new ImageFont(width, "/7s_Font.png");
        GameBoard.highlightFont = new ImageFont(width, "/7s_red.png");
        this.started = false;
        this.frame = 0;
        GameBoard.highlightFont.prepare();

        try {
            logoImage = Image.createImage("/7s_Logo.png");
            firstSplashImage = Image.createImage("/7s_Fortune.png");
            secondSplashImage = Image.createImage("/7s_Seas.png");
            engineImage = Image.createImage("/7s_Engine.png");
        } catch (Exception ex) {
            System.out.println("Error: " + ex);
        }

        //Stretch the images to fit the current screen size
        logoImage = stretchToScreen(logoImage);
        firstSplashImage = stretchToScreen(firstSplashImage);
        secondSplashImage = stretchToScreen(secondSplashImage);

    }

    public void tick() {
        repaint();
        if (this.started) {//Has started
            //Change frames
            this.frame++;

            // Frame 75 is the last frame painted, and reaching it hands over to screen 1.
            // introDone is set first so that a later hideNotify no longer sets showSplash.
            if (this.frame == 75) {//Last intro frame reached
                introDone = true;

                //Bootstrap the next state
                SuDoKu3D.screenId=1;
                SuDoKu3D.screenChanged = true;
                SuDoKu3D.showSplash = false;

                //Turn on the background music
                if(MidiPlayer.soundEnabled){
                    SuDoKu3D.midiPlayer.playBackground();
                }
            }
        }
    }

    /**
     * Only the first qualifying key chooses the sound setting: -7 or -22 turns it on, -6 or -21
     * turns it off. Later presses leave soundEnabled unchanged, and other keys are ignored.
     */
    public void keyPressed(int key) {
        switch(key) {
            case -22:
            case -7:
                if (!this.started) {
                    //Turn on sound
                    MidiPlayer.soundEnabled = true;
                    
                }
                this.started = true;
                break;
            case -21:
            case -6:
                if (!this.started) {
                    //Turn off sound
                    MidiPlayer.soundEnabled = false;
                    
                }
                this.started = true;
                break;
        }
    }

    /**
     * Hiding the canvas before the intro finishes raises showSplash. After introDone it is left
     * alone.
     */
    public void hideNotify() {
        if (!introDone)
            SuDoKu3D.showSplash = true;
    }

    public void showNotify(){
        SuDoKu3D.screenChanged = true;
    }

    /**
     * Only the fill sizes follow the new dimensions. The images keep the size they were stretched
     * to in the constructor.
     */
    public void sizeChanged(int w,int h){
        width = w;
        height = h;
    }

    public void paint(Graphics g) {
        //Draw Logo
        if (!this.started) {
            //Fill the background with white
            g.setColor(0xFFFFFF);
            g.fillRect(0,0,width,height);
            g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // Strings 0, 1 and 2 are drawn 16 px above the bottom: centred, right-aligned, and 3
            // px from the left edge.
            GameBoard.overlay.drawText(g, 0, ((this.getWidth()>>1) -(GameBoard.overlay.textWidth(0)>>1)), this.getHeight()-16);
            GameBoard.overlay.drawText(g, 1, this.getWidth()-GameBoard.overlay.textWidth(1), this.getHeight()-16);
            GameBoard.overlay.drawText(g, 2, 3, this.getHeight()-16);
        } else {
            // The engine image is the only one not stretched. It is drawn on black at a fixed
            // offset from the screen centre.
            if (this.frame <= 25) {
                g.setColor(0x000000);
                g.fillRect(0,0,width,height);
                //Draw the engine image
                g.drawImage(engineImage, (width>>1) - 88, (height>>1) - 28,Graphics.TOP | Graphics.LEFT);
            } else
            if (this.frame <= 50) {
                g.setColor(0xFFFFFF);
                g.fillRect(0,0,width,height);
                //Draw the first splash screen
                g.drawImage(firstSplashImage, 0,0,Graphics.TOP | Graphics.LEFT);
            } else
            if (this.frame <= 75) {
                g.setColor(0xFFFFFF);
                g.fillRect(0,0,width,height);
                //Draw the second splash screen
                g.drawImage(secondSplashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    
    /**
     * Nearest-neighbour scaling to width x height in two passes: first horizontal into a width x
     * ph image, then vertical. Step values are 16.16 fixed point.
     */
    private Image stretchToScreen(Image img) {
        int pw = img.getWidth(); //Picture Width
        int ph = img.getHeight(); //Picture Height


        //Stretch horizontally to the screen width
        Image tempImg = Image.createImage(width, ph); //Stretched to fit screen
        Graphics tg = tempImg.getGraphics();
        // Source pixels per screen column, in 16.16. Example: pw=120 and width=240 give 32768
        // (0.5). Starting at half a step, columns 0 and 1 take source column 0, and columns 2 and
        // 3 take source column 1. A width of 0 would throw on the division.
        int strtX = (pw<<16)/width;
        int x_pos = (strtX>>1);
        for (int i=0;i<width;i++){
            tg.setClip(i,0,1,ph); //Setup the clipping region
            // With the clip set to column i, the image is shifted so that source column x_pos>>16
            // lands on i.
            tg.drawImage(img,(i - (x_pos>>16)),0,Graphics.TOP | Graphics.LEFT);
            x_pos += strtX;
        }

        //Stretch vertically to the screen height
        Image returnImg = Image.createImage(width, height);
        Graphics ig = returnImg.getGraphics();
        int strtY = (ph<<16)/height;
        // x_pos is reused for the vertical pass and again starts at half a step.
        x_pos = (strtY>>1);
        for (int i=0;i<height;i++){
            ig.setClip(0,i,width,1); //Setup the clipping region
            ig.drawImage(tempImg,0,(i - (x_pos>>16)),Graphics.TOP | Graphics.LEFT);
            x_pos += strtY;
        }
        return returnImg;
    }

}
