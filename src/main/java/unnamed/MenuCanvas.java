/*
 * Runs a menu screen that draws an M3G scene (a cube mesh on an image background), a title image
 * and up to six menu item images, which slide in as two columns with an animated cursor sprite.
 * keyPressed moves the cursor and, on a select key, starts the slide-out; each paint advances the
 * slide and raises the chosen item, and once both finish it sets selectedItem and actionPending.
 * updateFrame then dispatches that item: it calls game.loadGame or game.newGame and sets
 * SuDoKu3D.screenState, or it opens the options, best-time, help or quit panel. While a panel is
 * open, cursor keys are ignored, the cube turns in updateFrame, and paint draws the panel over
 * backdropImage until a back key restores the list through resetMenuState. The list starts at the
 * resume item when the constructor finds SuDoKu3D.session.recordCount above zero, and at the start
 * item otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.World;

public final class MenuCanvas extends Canvas
{
	/**
	 * Shared by every instance and built once by createBackdropImage; the panels draw regions of
	 * it behind their text.
	 */
	public static Image backdropImage;
	/**
	 * True in the continue layout and false in the new-game layout; keyPressed uses it to pick the
	 * wrap range for selectedItem.
	 */
	private static boolean upperMenu;
	/**
	 * Set by paint when the chosen item has finished moving; updateFrame consumes it and clears it
	 * after dispatching selectedItem.
	 */
	private boolean actionPending;
	/**
	 * True while the item list takes cursor keys; false while any panel is open, which is also
	 * when updateFrame turns the cube.
	 */
	private boolean menuActive;
	private boolean optionsOpen;
	private boolean helpOpen;
	private boolean timeOpen;
	private boolean quitOpen;
	private boolean leftSliding;
	private boolean rightSliding;
	/**
	 * Set when a select key is pressed and cleared by resetMenuState; while set, paint hides the
	 * cursor and moves the chosen item upward.
	 */
	private boolean itemChosen;
	/**
	 * Set by paint when the chosen item is the last one (index 5), so that the loop draws nothing
	 * for that slot.
	 */
	private boolean itemsHidden;
	private boolean menuVisible;
	private boolean firstOptionSet;
	private boolean secondOptionSet;
	/**
	 * True from a select key until the left column's x passes screenWidth; while true, neither
	 * column stops at its resting x.
	 */
	private boolean slideAnimating;
	private boolean helpMaxed;
	private boolean inputEnabled;
	/**
	 * One-shot flag read by hideNotify: when set, the next hide does not raise
	 * SuDoKu3D.menuRequested.
	 */
	private boolean suppressHide;
	/**
	 * Index of the chosen item, which the list loop skips because paint draws it separately at
	 * chosenY; -1 means none.
	 */
	private byte hiddenIndex;
	/**
	 * Row under the cursor, which is also the index into menuItemImages of the item that row
	 * shows.
	 */
	private byte cursorIndex;
	/**
	 * 0 for the continue layout, whose list starts at item 0; 1 for the new-game layout, whose
	 * list starts at item 1.
	 */
	private byte menuMode;
	/**
	 * Holds the item that updateFrame dispatches; paint sets it from cursorIndex when a selection
	 * completes.
	 */
	private int selectedItem;
	/**
	 * Static, so the highlighted options row (0 to 2) stays the same when a MenuCanvas is created
	 * again.
	 */
	public static int optionIndex;
	/**
	 * x of the column that slides in from the left; each paint adds 10 while leftSliding is set.
	 */
	private int leftX;
	/**
	 * x of the column that slides in from the right; each paint subtracts 10 while rightSliding is
	 * set.
	 */
	private int rightX;
	private int screenWidth;
	/**
	 * Top of the chosen item minus 11, copied from cursorY on selection and lowered by 8 per frame
	 * while the item rises.
	 */
	private int chosenY;
	/**
	 * Cursor sprite y; for row k it is canvasHeight/4 + k*canvasHeight/8 - 11, which puts the
	 * sprite 11 pixels above that row's item.
	 */
	private int cursorY;
	private int spare;
	/**
	 * Counts paints so that the cursor sprite changes frame on every fifth one.
	 */
	private int frameCount;
	public boolean gameUsesLetters;
	public static boolean useLetters;
	private SuDoKu3D game;
	private int canvasWidth;
	private int canvasHeight;
	private Graphics3D renderer3D;
	private World scene;
	private static Mesh cubeMesh;
	private Camera camera;
	private ImageBank images;
	private Sprite cursorSprite;
	private Image[] menuItemImages;
	private Image titleImage;
	/**
	 * Scroll position of the help text, passed to drawScrollText; DOWN raises it and UP lowers it,
	 * never below 0.
	 */
	private int helpLevel;
	/**
	 * Result of the last drawScrollText call; once true, DOWN stops raising helpLevel.
	 */
	private boolean helpScrollDone;
	/**
	 * Picks the arrows under the help panel: 0 is a single down arrow, 1 is an up arrow over a
	 * down arrow, 2 is an up arrow only.
	 */
	private int helpArrowState;
	/**
	 * Phase of the cube animation in updateFrame; phases 0 to 2 run once each, then phases 3 and 4
	 * alternate.
	 */
	private int rotationStep;
	/**
	 * Frames spent in the current rotation phase; at 45 it resets and the phase advances, so each
	 * phase turns the cube 2 × 45 = 90 degrees.
	 */
	private int rotationFrames;
	
	static 
	{
		backdropImage = null;
		MenuCanvas.upperMenu = false;
		MenuCanvas.optionIndex = 0;
		MenuCanvas.cubeMesh = null;
	}
	
	/**
	 * Builds the scene, the images and the cursor, then picks the starting layout. By default it
	 * is the new-game layout; with a saved session it copies the saved cells and switches to the
	 * continue layout.
	 */
	public MenuCanvas(SuDoKu3D sudokuGame) {
		this.setFullScreenMode(true);
		this.actionPending = false;
		this.menuActive = true;
		this.optionsOpen = false;
		this.helpOpen = false;
		this.timeOpen = false;
		this.quitOpen = false;
		this.leftSliding = true;
		this.rightSliding = true;
		this.itemChosen = false;
		this.itemsHidden = false;
		this.menuVisible = true;
		this.slideAnimating = false;
		this.inputEnabled = true;
		this.suppressHide = false;
		this.hiddenIndex = -1;
		this.cursorIndex = 0;
		this.menuMode = 1;
		this.leftX = 0;
		// Starting x of the right column; resetMenuState later uses canvasWidth/2 instead.
		this.rightX = this.getWidth() - 121;
		this.screenWidth = this.getWidth();
		this.chosenY = 0;
		this.cursorY = 0;
		this.spare = 0;
		this.getHeight();
		this.frameCount = 0;
		this.game = null;
		this.canvasWidth = 0;
		this.canvasHeight = 0;
		this.renderer3D = null;
		this.scene = null;
		this.camera = null;
		this.menuItemImages = new Image[7];
		this.helpLevel = 0;
		this.helpScrollDone = false;
		this.helpArrowState = 0;
		this.rotationStep = 0;
		this.rotationFrames = 0;
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        this.game = sudokuGame;
        this.images = BoardScene.fontSprites;
        // Graphics3D is the shared M3G renderer that paint binds to the canvas on each frame.
        this.renderer3D = Graphics3D.getInstance();
        try {
            // The first object in the loaded file is cast to World; only its first child is kept,
            // as the cube.
            final Object[] loadObjects = Loader.load("/7s_MenuCube.m3g");
            scene = (World)loadObjects[0];
        }
        catch (Exception ex2) {}
        // The duplicate keeps the mesh separate from the loaded world, which is replaced below by
        // a new World built only for this screen.
        cubeMesh = (Mesh)scene.getChild(0).duplicate();
        cubeMesh.setScale(0.3f, 0.3f, 0.3f);
        cubeMesh.setTranslation(-10.9f, 10.0f, 10.5f);
        try {
            this.camera = new Camera();
            this.scene = new World();
            // The 60-degree field of view uses the canvas width-to-height ratio so that the cube
            // is not stretched on wide or tall screens.
            this.camera.setPerspective(60.0f, this.getWidth() / (float)this.getHeight(), 0.1f, 1000.0f);
            scene.addChild(camera);
            scene.addChild(MenuCanvas.cubeMesh);
            scene.setActiveCamera(camera);
            // The background is tiled from a PNG, or has no image at all if loading fails; see
            // createBackground.
            scene.setBackground(createBackground("/7s_Menubackg.png"));
            // Slots 0 to 5 hold the item images that paint indexes by item number; slot 6 of the
            // array is never filled.
            menuItemImages[0] = Image.createImage("/MenuImages/7s_resume.png");
            menuItemImages[1] = Image.createImage("/MenuImages/7s_start.png");
            menuItemImages[2] = Image.createImage("/MenuImages/7s_options.png");
            menuItemImages[3] = Image.createImage("/MenuImages/7s_time.png");
            menuItemImages[4] = Image.createImage("/MenuImages/7s_help.png");
            menuItemImages[5] = Image.createImage("/MenuImages/7s_quit.png");
            titleImage = Image.createImage("/7s_Menubackg2.png");
        }
        catch (Exception ex3) {
            System.out.println(new StringBuffer().append("exception                       ").append(ex3).toString());
        }
        // The camera stays at the origin, 4 units back along z, looking toward negative z where
        // the cube sits.
        camera.setTranslation(0.0f, 0.0f, 4.0f);
        createBackdropImage();
        try {
            // The sprite sheet is cut into frames of 26 by 28 pixels, which paint steps through
            // with nextFrame.
            cursorSprite = new Sprite(Image.createImage("/7s_Sprite.png"), 26, 28);
        }
        catch (Exception e) {}
        cursorIndex = menuMode;
        // For a canvas height of 320 this is 80 + 40 - 11 = 109, just above the item at row 1 (y
        // 120), the first row of the new-game layout.
        cursorY = (canvasHeight >> 2) + (canvasHeight >> 3) - 11;
        cursorSprite.setPosition((screenWidth >> 2) - 45, cursorY);
        // A positive record count means a stored game exists. The first nine entries of the stored
        // values and given flags are loaded into the board before the resume item is offered.
        if (SuDoKu3D.session.recordCount > 0) {
            System.arraycopy(GameStorage.cellValues, 0, SuDoKu3D.board.grid, 0, 9);
            System.arraycopy(GameStorage.givenFlags, 0, SuDoKu3D.board.givenCells, 0, 9);
            this.showContinueMenu();
        }
	}
	
	/**
	 * The image tiles in both directions. If the image fails to load, a background with no image is
	 * returned.
	 */
	public static Background createBackground(final String s) {
        Image2D image2D = null;
        try {
            image2D = new Image2D(Image2D.RGB, Image.createImage(s));
        }
        catch (Exception ex) {
            System.out.println("GET IMAGE LOADING PROBS");
        }
        final Background background = new Background();
        if (image2D != null) {
            background.setImage(image2D);
            background.setImageMode(Background.REPEAT, Background.REPEAT);
        }
        return background;
    }
	
	/**
	 * Switches to the continue layout: the list starts at item 0 and the cursor starts on row 0.
	 * For a height of 320, that puts the cursor at 80 - 11 = 69.
	 */
	public final void showContinueMenu() {
        this.selectedItem = -1;
        MenuCanvas.upperMenu = true;
        this.menuMode = 0;
        this.cursorIndex = this.menuMode;
        this.cursorY = (this.canvasHeight >> 2) - 11;
        // Resets the slide positions so that the items slide in again, and clears any earlier
        // choice.
        this.resetMenuState();
        this.cursorSprite.setPosition((this.screenWidth >> 2) - 45, this.cursorY);
        this.slideAnimating = false;
        this.inputEnabled = true;
    }
	
    /**
     * Switches to the new-game layout: the list starts at item 1 and the cursor starts on row 1.
     * resetMenuState runs twice here, and the second call has the same effect as the first.
     */
    public final void showNewGameMenu() {
        MenuCanvas.upperMenu = false;
        this.selectedItem = -1;
        this.menuMode = 1;
        this.resetMenuState();
        this.slideAnimating = false;
        this.cursorIndex = this.menuMode;
        this.cursorY = (this.canvasHeight >> 2) + (this.canvasHeight >> 3) - 11;
        this.resetMenuState();
        this.cursorSprite.setPosition((this.screenWidth >> 2) - 45, this.cursorY);
        this.inputEnabled = true;
    }
	
    /**
     * Does one step of the menu: a 10 ms sleep, a cube rotation step while a panel is open, a
     * repaint request, and then dispatch of any selection that paint has completed.
     */
    public final void updateFrame() {
        try {
            Thread.sleep(10L);
        }
        catch (Exception ex) {}
        // The cube turns only while a panel is open; keyPressed turns off its rendering whenever a
        // key reaches the item list.
        if (!this.menuActive) {
            // Phases alternate between turning about negative y and about x, each by 90 degrees.
            // Phase 4 sends the animation back to phase 3, so the last two turns repeat for as
            // long as the panel stays open.
            switch (this.rotationStep) {
                case 0: {
                    MenuCanvas.cubeMesh.preRotate(2.0f, 0.0f, -1.0f, 0.0f);
                    ++this.rotationFrames;
                    if (this.rotationFrames == 45) {
                        this.rotationStep = 1;
                        this.rotationFrames = 0;
                        break;
                    }
                    break;
                }
                case 1: {
                    MenuCanvas.cubeMesh.preRotate(2.0f, 1.0f, 0.0f, 0.0f);
                    ++this.rotationFrames;
                    if (this.rotationFrames == 45) {
                        this.rotationStep = 2;
                        this.rotationFrames = 0;
                        break;
                    }
                    break;
                }
                case 2: {
                    MenuCanvas.cubeMesh.preRotate(2.0f, 0.0f, -1.0f, 0.0f);
                    ++this.rotationFrames;
                    if (this.rotationFrames == 45) {
                        this.rotationStep = 3;
                        this.rotationFrames = 0;
                        break;
                    }
                    break;
                }
                case 3: {
                    MenuCanvas.cubeMesh.preRotate(2.0f, 1.0f, 0.0f, 0.0f);
                    ++this.rotationFrames;
                    if (this.rotationFrames == 45) {
                        this.rotationStep = 4;
                        this.rotationFrames = 0;
                        break;
                    }
                    break;
                }
                case 4: {
                    MenuCanvas.cubeMesh.preRotate(2.0f, 0.0f, -1.0f, 0.0f);
                    ++this.rotationFrames;
                    if (this.rotationFrames == 45) {
                        this.rotationStep = 3;
                        this.rotationFrames = 0;
                        break;
                    }
                    break;
                }
            }
        }
        this.repaint();
        if (this.actionPending) {
            switch (this.selectedItem) {
                // Resume item: takes the letters setting saved with the session when one exists,
                // loads the game and moves to screen state 3.
                case 0: {
                    if (SuDoKu3D.session.recordCount > 0) {
                        this.gameUsesLetters = SuDoKu3D.session.savedUsesLetters;
                    }
                    if (MenuCanvas.useLetters && this.gameUsesLetters) {
                        this.gameUsesLetters = true;
                    }
                    else if (MenuCanvas.useLetters && !this.gameUsesLetters) {
                        this.gameUsesLetters = false;
                    }
                    this.game.loadGame();
                    SuDoKu3D.screenState = 3;
                    SuDoKu3D.screenChanged = true;
                    // Set so that the hideNotify caused by leaving this canvas does not ask for
                    // the menu again.
                    this.suppressHide = true;
                    break;
                }
                // Start item: deletes the stored game first, so a later menu does not offer to
                // resume it. The letters mode comes from the current useLetters option.
                case 1: {
                    GameStorage.deleteGameStore();
                    if (!MenuCanvas.useLetters) {
                        this.gameUsesLetters = false;
                    }
                    else {
                        this.gameUsesLetters = true;
                    }
                    this.game.newGame();
                    SuDoKu3D.screenState = 2;
                    SuDoKu3D.screenChanged = true;
                    this.suppressHide = true;
                    break;
                }
                // Panel items 2 to 4 hide the list, stop cursor input and show the cube. The quit
                // panel (item 5) leaves the cube's rendering as it was.
                case 2: {
                    this.menuVisible = false;
                    this.optionsOpen = true;
                    this.menuActive = false;
                    MenuCanvas.cubeMesh.setRenderingEnable(true);
                    break;
                }
                case 3: {
                    this.menuVisible = false;
                    this.timeOpen = true;
                    this.menuActive = false;
                    MenuCanvas.cubeMesh.setRenderingEnable(true);
                    break;
                }
                case 4: {
                    this.menuVisible = false;
                    this.helpOpen = true;
                    this.menuActive = false;
                    MenuCanvas.cubeMesh.setRenderingEnable(true);
                    break;
                }
                case 5: {
                    this.menuVisible = false;
                    this.quitOpen = true;
                    this.menuActive = false;
                    break;
                }
            }
            // Cleared after the switch so that each selection is dispatched only once.
            this.actionPending = false;
        }
    }
	
    /**
     * Only the canvas size fields change here; screenWidth follows canvasWidth on the next
     * resetMenuState.
     */
    public final void sizeChanged(final int canvasWidth, final int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }
	
    /**
     * A hide counts as a request to return to the menu unless suppressHide was set. The flag is
     * cleared on every hide, so it covers only one.
     */
    public final void hideNotify() {
        if (!this.suppressHide) {
            SuDoKu3D.menuRequested = true;
        }
        this.suppressHide = false;
    }
	
    public final void showNotify() {
        SuDoKu3D.screenChanged = true;
    }
	
    /**
     * Draws the 3D scene first, then the title, the cursor, the item columns and the chosen item,
     * and then any open panel over them. It also advances the slide, the rise and the sprite
     * animation, so the pace of the animation depends on how often paint runs.
     */
    public final void paint(final Graphics graphics) {
        this.renderer3D.bindTarget(graphics);
        try {
            this.renderer3D.render(this.scene);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // releaseTarget is in finally so the Graphics is unbound even when rendering throws;
            // otherwise the next bindTarget would fail.
            this.renderer3D.releaseTarget();
        }
        final Graphics graphics2 = graphics;
        final Image image = this.titleImage;
        int n;
        if (this.canvasWidth > 200) {
            n = (this.canvasWidth >> 1) - 71;
        }
        else {
            n = (this.canvasWidth >> 1) - 71;
        }
        int n2;
        // On screens wider than 200 the title is pushed down by a sixteenth of the height, for
        // example 20 pixels at height 320; otherwise it sits at y 0.
        if (this.canvasWidth > 200) {
            n2 = this.canvasHeight >> 4;
        }
        else {
            n2 = 0;
        }
        // Restores the full-canvas clip before the 2D layers are drawn, since the help panel ends
        // a paint with the clip narrowed to the bottom strip.
        graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        graphics2.drawImage(image, n, n2, 0);
        // The cursor appears only once the left column has reached its resting x and no item is
        // chosen.
        if (this.leftX >= (this.screenWidth >> 1) - 60 && !this.itemChosen) {
            this.cursorSprite.paint(graphics);
        }
        final Graphics graphics3 = graphics;
        final MenuCanvas menuCanvas = this;
        // Items alternate sliding in from the left and the right; the chosen item is skipped here
        for (int n3 = this.menuMode; n3 < 6; n3++) {
            // When the loop reaches the chosen item it steps past it, because that item is drawn
            // separately at chosenY. For the last item, which has nothing after it, it sets
            // itemsHidden instead, so neither column draws it.
            if (n3 == this.hiddenIndex) {
                if (n3 < 5) {
                    n3++;
                }
                else {
                    this.itemsHidden = true;
                }
            }
            // The parity test makes the first item in the list come from the left in both layouts.
            // In the new-game layout odd items use leftX; in the continue layout even items do.
            if (this.menuMode > 0) {
                if (n3 % 2 != 0) {
                    if (this.itemsHidden) {
                        if (n3 < 5) {
                            final Graphics graphics4 = graphics3;
                            final Image image2 = menuCanvas.menuItemImages[n3];
                            final int n4 = menuCanvas.leftX;
                            final MenuCanvas menuCanvas2 = menuCanvas;
                            // Row y is canvasHeight/4 + n3 * canvasHeight/8; at height 320, item 3
                            // sits at 80 + 120 = 200.
                            graphics4.drawImage(image2, n4, (menuCanvas2.canvasHeight >> 2) + n3 * (menuCanvas2.canvasHeight >> 3), 0);
                        }
                    }
                    else {
                        final Graphics graphics5 = graphics3;
                        final Image image3 = menuCanvas.menuItemImages[n3];
                        final int n5 = menuCanvas.leftX;
                        final MenuCanvas menuCanvas3 = menuCanvas;
                        graphics5.drawImage(image3, n5, (menuCanvas3.canvasHeight >> 2) + n3 * (menuCanvas3.canvasHeight >> 3), 0);
                    }
                }
                else {
                    final Graphics graphics6 = graphics3;
                    final Image image4 = menuCanvas.menuItemImages[n3];
                    final int n6 = menuCanvas.rightX;
                    final MenuCanvas menuCanvas4 = menuCanvas;
                    graphics6.drawImage(image4, n6, (menuCanvas4.canvasHeight >> 2) + n3 * (menuCanvas4.canvasHeight >> 3), 0);
                }
            }
            else if (n3 % 2 == 0) {
                final Graphics graphics7 = graphics3;
                final Image image5 = menuCanvas.menuItemImages[n3];
                final int n7 = menuCanvas.leftX;
                final MenuCanvas menuCanvas5 = menuCanvas;
                graphics7.drawImage(image5, n7, (menuCanvas5.canvasHeight >> 2) + n3 * (menuCanvas5.canvasHeight >> 3), 0);
            }
            else if (!menuCanvas.itemsHidden || n3 < 5) {
                final Graphics graphics8 = graphics3;
                final Image image6 = menuCanvas.menuItemImages[n3];
                final int n8 = menuCanvas.rightX;
                final MenuCanvas menuCanvas6 = menuCanvas;
                graphics8.drawImage(image6, n8, (menuCanvas6.canvasHeight >> 2) + n3 * (menuCanvas6.canvasHeight >> 3), 0);
            }
        }
        // After a selection both flags are set again, so the columns keep moving off screen. The
        // slide-out ends once leftX passes screenWidth; for example, at width 240 it runs from 60
        // until leftX reaches 250.
        if (this.leftSliding) {
            this.leftX += 10;
            if (this.leftX > this.screenWidth) {
                this.slideAnimating = false;
            }
        }
        if (this.rightSliding) {
            this.rightX -= 10;
        }
        // The resting x is screenWidth/2 - 60. At width 240 that is 60: leftX gets there from 0 in
        // 6 paints, and rightX gets there from 120 in 6 paints.
        if (this.leftX >= (this.screenWidth >> 1) - 60 && !this.slideAnimating) {
            this.leftSliding = false;
        }
        if (this.rightX <= (this.screenWidth >> 1) - 60 && !this.slideAnimating) {
            this.rightSliding = false;
        }
        if (this.canvasWidth > 200) {
            // The chosen item is drawn at chosenY + 11, the top of its row, and rises 8 per frame
            // after the slide-out. It stops at or above canvasHeight/4 - canvasHeight/32. At
            // height 320 from item 3, chosenY goes from 189 past 70 in 15 steps, ending at 69, and
            // then the item is dispatched.
            if (this.itemChosen) {
                this.hiddenIndex = this.cursorIndex;
                graphics3.drawImage(this.menuItemImages[this.cursorIndex], (this.screenWidth >> 1) - 60, this.chosenY + 11, 0);
                if (this.chosenY > (this.canvasHeight >> 2) - (this.canvasHeight >> 5)) {
                    if (!this.slideAnimating && this.cursorIndex != 1) {
                        this.chosenY -= 8;
                    }
                }
                else {
                    this.selectedItem = this.cursorIndex;
                    this.actionPending = true;
                    graphics3.drawImage(this.menuItemImages[this.cursorIndex], (this.screenWidth >> 1) - 60, this.chosenY + 11, 0);
                }
                // The start item (index 1) does not rise; it is dispatched as soon as the
                // slide-out ends.
                if (!this.slideAnimating && this.cursorIndex == 1) {
                    this.selectedItem = this.cursorIndex;
                    this.actionPending = true;
                }
            }
        }
        else if (this.itemChosen) {
            this.hiddenIndex = this.cursorIndex;
            graphics3.drawImage(this.menuItemImages[this.cursorIndex], (this.screenWidth >> 1) - 60, this.chosenY + 11, 0);
            if (this.chosenY > (this.canvasHeight >> 2) - (this.canvasHeight >> 5) + 2) {
                if (!this.slideAnimating && this.cursorIndex != 1) {
                    this.chosenY -= 8;
                }
            }
            else {
                this.selectedItem = this.cursorIndex;
                this.actionPending = true;
                graphics3.drawImage(this.menuItemImages[this.cursorIndex], (this.screenWidth >> 1) - 60, this.chosenY + 11, 0);
            }
            if (!this.slideAnimating && this.cursorIndex == 1) {
                this.selectedItem = this.cursorIndex;
                this.actionPending = true;
            }
        }
        ++this.frameCount;
        // Advances the cursor animation one frame every fifth paint and resets the counter.
        if (this.frameCount % 5 == 0) {
            this.cursorSprite.nextFrame();
            this.frameCount = 0;
        }
        if (this.menuVisible) {
            graphics.setColor(0);
            // ImageBank draws text by numeric id; here id 3 goes at the bottom-right corner while
            // the list is showing.
            this.images.drawText(graphics, 3, this.canvasWidth - ImageBank.textWidth(3) + 4, this.canvasHeight - 16);
        }
        final Graphics graphics9 = graphics;
        final MenuCanvas menuCanvas7 = this;
        if (menuCanvas7.helpOpen) {
            if (menuCanvas7.canvasWidth > 200) {
                // The help panel is 120 pixels tall on screens wider than 200 and 75 pixels tall
                // otherwise. drawScrollText returns whether the last line is in view, and
                // keyPressed uses that to stop scrolling.
                graphics9.drawRect(0, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 4), menuCanvas7.canvasWidth - 1, 120);
                graphics9.drawRegion(MenuCanvas.backdropImage, 0, 0, menuCanvas7.canvasWidth - 1, 120, 0, 0, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 4), 0);
                menuCanvas7.helpScrollDone = menuCanvas7.images.drawScrollText(graphics9, 33, 15, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 4) + 10, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 4) + 100, menuCanvas7.helpLevel, 20);
            }
            else {
                graphics9.drawRect(0, (menuCanvas7.canvasHeight >> 2) + 20, menuCanvas7.canvasWidth - 1, 75);
                graphics9.drawRegion(MenuCanvas.backdropImage, 0, 0, menuCanvas7.canvasWidth - 1, 75, 0, 0, (menuCanvas7.canvasHeight >> 2) + 20, 0);
                menuCanvas7.helpScrollDone = menuCanvas7.images.drawScrollText(graphics9, 33, 15, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 4) + 10, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 4) + 80, menuCanvas7.helpLevel, 20);
            }
            graphics9.setColor(0);
            // Arrow shapes: case 0 has its point at the bottom (more below), case 2 has its point
            // at the top (more above), and case 1 draws both, stacked.
            switch (menuCanvas7.helpArrowState) {
                case 0: {
                    graphics9.fillTriangle((menuCanvas7.canvasWidth >> 1) - 5, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2), (menuCanvas7.canvasWidth >> 1) + 5, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2), menuCanvas7.canvasWidth >> 1, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2) + 10);
                    break;
                }
                case 1: {
                    graphics9.fillTriangle(menuCanvas7.canvasWidth >> 1, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2), (menuCanvas7.canvasWidth >> 1) - 5, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2) + 10, (menuCanvas7.canvasWidth >> 1) + 5, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2) + 10);
                    graphics9.fillTriangle((menuCanvas7.canvasWidth >> 1) - 5, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2) + 12, (menuCanvas7.canvasWidth >> 1) + 5, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2) + 12, menuCanvas7.canvasWidth >> 1, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2) + 22);
                    break;
                }
                case 2: {
                    graphics9.fillTriangle(menuCanvas7.canvasWidth >> 1, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2), (menuCanvas7.canvasWidth >> 1) - 5, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2) + 10, (menuCanvas7.canvasWidth >> 1) + 5, menuCanvas7.canvasHeight - (menuCanvas7.canvasHeight >> 2) + 10);
                    break;
                }
            }
            // Narrows the clip to the bottom 50 pixels so the text drawn next stays within that
            // strip.
            graphics9.setClip(0, menuCanvas7.canvasHeight - 50, menuCanvas7.canvasWidth, menuCanvas7.canvasHeight);
            menuCanvas7.images.drawText(graphics9, 31, menuCanvas7.canvasWidth - ImageBank.textWidth(31), menuCanvas7.canvasHeight - 16);
        }
        else if (menuCanvas7.optionsOpen) {
            if (menuCanvas7.canvasWidth > 200) {
                graphics9.drawRegion(MenuCanvas.backdropImage, 0, 0, menuCanvas7.canvasWidth, 100, 0, (menuCanvas7.canvasWidth >> 1) - 15, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 4), 0);
                graphics9.drawRect((menuCanvas7.getWidth() >> 1) - 15, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 4), menuCanvas7.getWidth(), 100);
            }
            else {
                graphics9.drawRegion(MenuCanvas.backdropImage, 0, 0, menuCanvas7.canvasWidth, 55, 0, (menuCanvas7.canvasWidth >> 1) - 5, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 3) - 5, 0);
                graphics9.drawRect((menuCanvas7.getWidth() >> 1) - 5, (menuCanvas7.canvasHeight >> 2) + (menuCanvas7.canvasHeight >> 3) - 5, menuCanvas7.getWidth(), 55);
            }
            graphics9.setColor(0, 0, 0);
            // These two squares are the check boxes for options 0 and 1, sized at one
            // thirty-second of the height. The matching fillRect calls below fill one of them.
            graphics9.drawRect(menuCanvas7.canvasWidth - (menuCanvas7.canvasWidth >> 4) - (menuCanvas7.canvasWidth >> 5), (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 3) + 5, menuCanvas7.canvasHeight >> 5, menuCanvas7.canvasHeight >> 5);
            graphics9.drawRect(menuCanvas7.canvasWidth - (menuCanvas7.canvasWidth >> 4) - (menuCanvas7.canvasWidth >> 5), (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 4) + 5, menuCanvas7.canvasHeight >> 5, menuCanvas7.canvasHeight >> 5);
            // The highlighted row is drawn with BoardScene.redSprites and the others with the
            // normal font. For option 2, the on/off text (id 1 or 2 from MusicPlayer.soundPlaying)
            // is highlighted too.
            if (MenuCanvas.optionIndex == 0) {
                BoardScene.redSprites.drawText(graphics9, 4, menuCanvas7.canvasWidth >> 1, (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 3));
                menuCanvas7.images.drawText(graphics9, 5, menuCanvas7.canvasWidth >> 1, (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 4));
                menuCanvas7.images.drawText(graphics9, 6, menuCanvas7.canvasWidth >> 1, menuCanvas7.canvasHeight >> 1);
                final int n13 = MusicPlayer.soundPlaying ? 1 : 2;
                menuCanvas7.images.drawText(graphics9, n13, menuCanvas7.canvasWidth - ImageBank.textWidth(2), menuCanvas7.canvasHeight >> 1);
            }
            else if (MenuCanvas.optionIndex == 1) {
                menuCanvas7.images.drawText(graphics9, 4, menuCanvas7.canvasWidth >> 1, (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 3));
                BoardScene.redSprites.drawText(graphics9, 5, menuCanvas7.canvasWidth >> 1, (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 4));
                menuCanvas7.images.drawText(graphics9, 6, menuCanvas7.canvasWidth >> 1, menuCanvas7.canvasHeight >> 1);
                final int n14 = MusicPlayer.soundPlaying ? 1 : 2;
                menuCanvas7.images.drawText(graphics9, n14, menuCanvas7.canvasWidth - ImageBank.textWidth(2), menuCanvas7.canvasHeight >> 1);
            }
            else if (MenuCanvas.optionIndex == 2) {
                menuCanvas7.images.drawText(graphics9, 4, menuCanvas7.canvasWidth >> 1, (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 3));
                menuCanvas7.images.drawText(graphics9, 5, menuCanvas7.canvasWidth >> 1, (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 4));
                BoardScene.redSprites.drawText(graphics9, 6, menuCanvas7.canvasWidth >> 1, menuCanvas7.canvasHeight >> 1);
                final int n15 = MusicPlayer.soundPlaying ? 1 : 2;
                BoardScene.redSprites.drawText(graphics9, n15, menuCanvas7.canvasWidth - ImageBank.textWidth(2), menuCanvas7.canvasHeight >> 1);
            }
            if (menuCanvas7.firstOptionSet) {
                graphics9.setColor(16729344);
                graphics9.fillRect(menuCanvas7.canvasWidth - (menuCanvas7.canvasWidth >> 4) - (menuCanvas7.canvasWidth >> 5), (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 3) + 5, menuCanvas7.canvasHeight >> 5, menuCanvas7.canvasHeight >> 5);
            }
            // When secondOptionSet is true the second box is filled; in every other case,
            // including when neither flag has been set yet, the first box is filled.
            if (menuCanvas7.secondOptionSet) {
                graphics9.setColor(16729344);
                graphics9.fillRect(menuCanvas7.canvasWidth - (menuCanvas7.canvasWidth >> 4) - (menuCanvas7.canvasWidth >> 5), (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 4) + 5, menuCanvas7.canvasHeight >> 5, menuCanvas7.canvasHeight >> 5);
            }
            else {
                graphics9.setColor(16729344);
                graphics9.fillRect(menuCanvas7.canvasWidth - (menuCanvas7.canvasWidth >> 4) - (menuCanvas7.canvasWidth >> 5), (menuCanvas7.canvasHeight >> 1) - (menuCanvas7.canvasHeight >> 3) + 5, menuCanvas7.canvasHeight >> 5, menuCanvas7.canvasHeight >> 5);
            }
            menuCanvas7.images.drawText(graphics9, 31, menuCanvas7.canvasWidth - ImageBank.textWidth(31), menuCanvas7.canvasHeight - 16);
            menuCanvas7.images.drawText(graphics9, 3, 5, menuCanvas7.canvasHeight - 16);
        }
        else if (menuCanvas7.timeOpen) {
            // Shows the three best entries from GameStorage, each with its name and then its time
            // 15 pixels lower, at 30-pixel steps from canvasHeight/4 + 25.
            graphics9.drawRegion(MenuCanvas.backdropImage, 0, 0, menuCanvas7.canvasWidth, 95, 0, (menuCanvas7.canvasWidth >> 1) - 3, (menuCanvas7.canvasHeight >> 2) + 23, 0);
            graphics9.drawRect((menuCanvas7.canvasWidth >> 1) - 3, (menuCanvas7.canvasHeight >> 2) + 23, menuCanvas7.getWidth(), 95);
            menuCanvas7.images.drawChars(graphics9, GameStorage.bestNames[0], menuCanvas7.canvasWidth >> 1, (menuCanvas7.canvasHeight >> 2) + 25, GameStorage.bestNames[0].length);
            BoardScene.redSprites.drawTime(graphics9, GameStorage.bestTimes[0], (menuCanvas7.canvasWidth >> 1) + 40, (menuCanvas7.canvasHeight >> 2) + 40);
            menuCanvas7.images.drawChars(graphics9, GameStorage.bestNames[1], menuCanvas7.canvasWidth >> 1, (menuCanvas7.canvasHeight >> 2) + 55, GameStorage.bestNames[1].length);
            BoardScene.redSprites.drawTime(graphics9, GameStorage.bestTimes[1], (menuCanvas7.canvasWidth >> 1) + 40, (menuCanvas7.canvasHeight >> 2) + 70);
            menuCanvas7.images.drawChars(graphics9, GameStorage.bestNames[2], menuCanvas7.canvasWidth >> 1, (menuCanvas7.canvasHeight >> 2) + 85, GameStorage.bestNames[2].length);
            BoardScene.redSprites.drawTime(graphics9, GameStorage.bestTimes[2], (menuCanvas7.canvasWidth >> 1) + 40, (menuCanvas7.canvasHeight >> 2) + 100);
            menuCanvas7.images.drawText(graphics9, 31, menuCanvas7.canvasWidth - ImageBank.textWidth(31), menuCanvas7.canvasHeight - 16);
        }
        else if (menuCanvas7.quitOpen) {
            // The quit panel is a 60-pixel strip centred around mid-height, with texts 7 and 8
            // inside and ids 9 and 10 at the bottom corners, matching the keys handled by
            // keyPressed.
            graphics9.drawRect(0, (menuCanvas7.canvasHeight >> 1) - 25, menuCanvas7.canvasWidth - 1, 60);
            graphics9.drawRegion(MenuCanvas.backdropImage, 0, 0, menuCanvas7.canvasWidth - 1, 60, 0, 0, (menuCanvas7.canvasHeight >> 1) - 25, 0);
            menuCanvas7.images.drawText(graphics9, 7, (menuCanvas7.canvasWidth >> 1) - ((ImageBank.textWidth(7) >> 1) - (menuCanvas7.canvasWidth >> 4)), (menuCanvas7.canvasHeight >> 1) - 15);
            menuCanvas7.images.drawText(graphics9, 8, (menuCanvas7.canvasWidth >> 1) - (ImageBank.textWidth(8) >> 1) + (menuCanvas7.canvasWidth >> 4) - 5, (menuCanvas7.canvasHeight >> 1) + 4);
            menuCanvas7.images.drawText(graphics9, 9, 5, menuCanvas7.canvasHeight - 16);
            menuCanvas7.images.drawText(graphics9, 10, menuCanvas7.canvasWidth - ImageBank.textWidth(10), menuCanvas7.canvasHeight - 16);
        }
    }
	
	/**
	 * Puts the columns back at their starting positions and clears the chosen state, so the next
	 * paints slide the items in again. The cursor position and the layout are left alone.
	 */
	private void resetMenuState() {
        this.leftX = 0;
        // The right column starts at half the canvas width and slides left to screenWidth/2 - 60,
        // which for width 240 means from 120 to 60.
        this.rightX = this.canvasWidth >> 1;
        this.screenWidth = this.canvasWidth;
        this.chosenY = 0;
        this.hiddenIndex = -1;
        this.leftSliding = true;
        this.rightSliding = true;
        this.itemChosen = false;
        this.itemsHidden = false;
    }
	
	// Translucent overlay drawn behind the dialog panels
	private void createBackdropImage() {
        // Built only once for all instances, at the full screen size, from a single repeated ARGB
        // value; createRGBImage is passed true so the alpha channel is used.
        if (MenuCanvas.backdropImage == null) {
            final int[] array = new int[this.getWidth() * this.getHeight()];
            for (int i = this.getWidth() * this.getHeight() - 1; i >= 0; --i) {
                array[i] = -2013233665;
            }
            MenuCanvas.backdropImage = Image.createRGBImage(array, this.getWidth(), this.getHeight(), true);
        }
    }
	
	/**
	 * Routes each key to whichever of the item list or the four panels is open, checked in that
	 * order. Only one of these states is open at a time, because updateFrame opens a panel while
	 * turning menuActive off, and each back key reverses that.
	 */
	public final void keyPressed(final int keyCode) {
        final int gameAction = this.getGameAction(keyCode);
        if (this.menuActive) {
            // Cursor y is kept within rows 1 to 4 for moves: at height 320 the bounds are 120 and
            // 240, so from row 4 (229) DOWN reaches row 5 (269) and stops. In the continue layout
            // the lower bound is 80, which lets UP reach row 0 (69).
            final int maxCursorY = (this.canvasHeight >> 2) + 4 * (this.canvasHeight >> 3);
            int minCursorY = (this.canvasHeight >> 2) + (this.canvasHeight >> 3);
            MenuCanvas.cubeMesh.setRenderingEnable(false);
            if (this.menuMode == 0) {
                minCursorY = this.canvasHeight >> 2;
            }
            // UP and DOWN are refused while an action is pending or a selection is animating.
            if (UP == gameAction && !this.actionPending && this.inputEnabled) {
                if (this.cursorY > minCursorY) {
                    this.cursorY -= this.canvasHeight >> 3;
                    this.cursorSprite.setPosition((this.screenWidth >> 2) - 45, this.cursorY);
                    --this.cursorIndex;
                }
                // selectedItem wraps from 0 to 5 in the continue layout; in the new-game layout it
                // stays between 1 and 5. paint later replaces it with cursorIndex once a choice
                // completes.
                if (MenuCanvas.upperMenu) {
                    --this.selectedItem;
                    if (this.selectedItem < 0) {
                        this.selectedItem = 5;
                    }
                }
                else {
                    ++this.selectedItem;
                    if (this.selectedItem < 1) {
                        this.selectedItem = 5;
                    }
                }
            }
            if (DOWN == gameAction && !this.actionPending && this.inputEnabled) {
                if (this.cursorY < maxCursorY) {
                    this.cursorY += this.canvasHeight >> 3;
                    this.cursorSprite.setPosition((this.screenWidth >> 2) - 45, this.cursorY);
                    ++this.cursorIndex;
                }
                if (MenuCanvas.upperMenu) {
                    ++this.selectedItem;
                    if (this.selectedItem > 5) {
                        this.selectedItem = 0;
                    }
                }
                else {
                    ++this.selectedItem;
                    if (this.selectedItem > 4) {
                        this.selectedItem = 1;
                    }
                }
                // The first DOWN press moves the cube to a fixed spot near the camera, replacing
                // the translation set in the constructor.
                MenuCanvas.cubeMesh.setTranslation(-0.9f, 0.0f, 0.2f);
            }
            // FIRE and key codes -7 and -22 select. Input stays
            // disabled until the screen returns from a panel or is reset.
            if ((FIRE == gameAction || keyCode == -7 || keyCode == -22) && !this.itemChosen) {
                this.leftSliding = true;
                this.rightSliding = true;
                this.slideAnimating = true;
                this.itemChosen = true;
                // The chosen item starts rising from the cursor's current y, and paint takes over
                // from here.
                this.chosenY = this.cursorY;
                this.inputEnabled = false;
            }
        }
        else if (this.optionsOpen) {
            // Codes -6 and -21 apply the highlighted option in the same way as FIRE below.
            if (keyCode == -6 || keyCode == -21) {
                // Options 0 and 1 are mutually exclusive. They set useLetters and storage.valueOffset
                // (0 or 48) together. Option 2 toggles the background music.
                if (MenuCanvas.optionIndex == 0) {
                    this.firstOptionSet = true;
                    this.secondOptionSet = false;
                    MenuCanvas.useLetters = false;
                    this.game.storage.valueOffset = 0;
                }
                else if (MenuCanvas.optionIndex == 1) {
                    this.secondOptionSet = true;
                    this.firstOptionSet = false;
                    MenuCanvas.useLetters = true;
                    this.game.storage.valueOffset = 48;
                }
                if (MenuCanvas.optionIndex == 2 && MusicPlayer.soundPlaying) {
                    MusicPlayer.soundPlaying = false;
                    MusicPlayer.stopBackground();
                }
                else if (MenuCanvas.optionIndex == 2 && !MusicPlayer.soundPlaying) {
                    MusicPlayer.soundPlaying = true;
                    SuDoKu3D.musicPlayer.playBackground();
                }
            }
            // UP and DOWN move the highlight through options 0 to 2 and wrap at both ends.
            switch (gameAction) {
                case UP: {
                    --MenuCanvas.optionIndex;
                    if (MenuCanvas.optionIndex < 0) {
                        MenuCanvas.optionIndex = 2;
                    }
                    break;
                }
                case DOWN: {
                    ++MenuCanvas.optionIndex;
                    if (MenuCanvas.optionIndex > 2) {
                        MenuCanvas.optionIndex = 0;
                    }
                    break;
                }
                case FIRE: {
                    if (MenuCanvas.optionIndex == 0) {
                        this.firstOptionSet = true;
                        this.secondOptionSet = false;
                        MenuCanvas.useLetters = false;
                        this.game.storage.valueOffset = 0;
                    }
                    else if (MenuCanvas.optionIndex == 1) {
                        this.secondOptionSet = true;
                        this.firstOptionSet = false;
                        MenuCanvas.useLetters = true;
                        this.game.storage.valueOffset = 48;
                    }
                    if (MenuCanvas.optionIndex == 2 && MusicPlayer.soundPlaying) {
                        MusicPlayer.soundPlaying = false;
                        MusicPlayer.stopBackground();
                        break;
                    }
                    if (MenuCanvas.optionIndex == 2 && !MusicPlayer.soundPlaying) {
                        MusicPlayer.soundPlaying = true;
                        SuDoKu3D.musicPlayer.playBackground();
                        break;
                    }
                    break;
                }
            }
            // Codes -7 and -22 close the panel and restore the list. resetMenuState makes the
            // items slide in again, and the cursor goes back to the row it was on.
            if (keyCode == -7 || keyCode == -22) {
                this.resetMenuState();
                this.optionsOpen = false;
                this.menuActive = true;
                MenuCanvas.cubeMesh.setRenderingEnable(false);
                this.menuVisible = true;
                this.actionPending = false;
                this.cursorSprite.setPosition((this.screenWidth >> 2) - 45, this.cursorY);
                this.slideAnimating = false;
                this.inputEnabled = true;
            }
        }
        else if (this.helpOpen) {
            if (keyCode == -7 || keyCode == -22) {
                this.resetMenuState();
                this.helpOpen = false;
                this.helpLevel = 0;
                this.helpArrowState = 0;
                MenuCanvas.cubeMesh.setRenderingEnable(false);
                this.menuActive = true;
                this.menuVisible = true;
                this.actionPending = false;
                this.cursorSprite.setPosition((this.screenWidth >> 2) - 45, this.cursorY);
                this.slideAnimating = false;
                this.inputEnabled = true;
                this.helpMaxed = false;
            }
            // Each DOWN scrolls one step until drawScrollText reports the end. The arrows switch
            // to up-only once helpLevel * 15 reaches 160 on wide screens (level 11, since 11 * 15
            // = 165) or 255 on narrow ones (level 17).
            if (gameAction == DOWN) {
                if (!this.helpScrollDone) {
                    ++this.helpLevel;
                }
                if (!this.helpScrollDone) {
                    this.helpArrowState = 1;
                }
                if (this.canvasWidth > 200) {
                    if (this.helpLevel * 15 >= 160) {
                        this.helpArrowState = 2;
                    }
                }
                else if (this.helpLevel * 15 >= 255) {
                    this.helpArrowState = 2;
                }
                if (this.helpLevel == 21) {
                    this.helpMaxed = true;
                }
            }
            // Each UP scrolls back one step, never below 0, and the down arrow shows alone again
            // when back at the top.
            if (gameAction == UP) {
                this.helpMaxed = false;
                if (this.helpLevel > 0) {
                    --this.helpLevel;
                }
                if (this.helpLevel == 0) {
                    this.helpArrowState = 0;
                }
                else {
                    this.helpArrowState = 1;
                }
            }
        }
        else if (this.timeOpen) {
            if (keyCode == -7 || keyCode == -22) {
                this.resetMenuState();
                this.menuActive = true;
                this.timeOpen = false;
                MenuCanvas.cubeMesh.setRenderingEnable(false);
                this.menuVisible = true;
                this.actionPending = false;
                this.cursorSprite.setPosition((this.screenWidth >> 2) - 45, this.cursorY);
                this.slideAnimating = false;
                this.inputEnabled = true;
            }
        }
        else if (this.quitOpen) {
            // Codes -6 and -21 confirm and call game.quit; codes -7 and -22 return to the list.
            if (keyCode == -6 || keyCode == -21) {
                this.game.quit();
            }
            if (keyCode == -7 || keyCode == -22) {
                this.resetMenuState();
                this.quitOpen = false;
                this.menuActive = true;
                this.menuVisible = true;
                this.actionPending = false;
                this.cursorSprite.setPosition((this.screenWidth >> 2) - 45, this.cursorY);
                this.slideAnimating = false;
                this.inputEnabled = true;
            }
        }
    }
}
