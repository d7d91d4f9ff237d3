/*
 * Runs the game's full-screen main menu and its sub-screens. Each update call sleeps briefly,
 * spins the cube while a sub-screen is open, asks for a repaint, and then runs any action that the
 * last paint flagged. paint renders the M3G World first and then draws 2D layers on top: a
 * backdrop image, the cursor sprite, menu rows that slide in from both sides, a footer, and the
 * sub-screen whose flag is set. keyPressed moves the cursor or starts the selection animation.
 * drawMenuItems later sets actionPending once the chosen row has finished moving, and
 * activateSelection then opens a sub-screen or hands control to the game through
 * SuDoKu3D.screenId. Each sub-screen closes on keyCode -7 or -22, which calls resetSlide so the
 * rows slide in again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

/**
 * Full-screen menu: an M3G scene with a cube and background, with sliding menu images, a cursor
 * sprite and the options, best-times, help and quit sub-screens drawn on top. inMainMenu is false
 * while a sub-screen is open.
 */
public final class MenuCanvas extends Canvas {

    /**
     * Created once by createOverlayImage at the size of the first canvas that needs it. Every
     * sub-screen copies a region of it with drawRegion to lay a translucent panel over the menu.
     */
    public static Image overlayImage = null; // menu screen overlay
    /**
     * Set true by setupMenuWithResume and false by setupMenuWithoutResume. It picks which wrap
     * rule keyPressed applies to pendingAction when UP or DOWN is pressed.
     */
    private static boolean reverseNav = false;

    // Background variables
    private static Background menuBackground = null;

    // Sprite (Cursor) variables
    private Sprite cursorSprite;
    /**
     * Slots 0 to 5 are loaded in the constructor, in the same order as the pendingAction cases in
     * activateSelection (resume, start, options, times, help, quit). drawMenuItems only reads
     * indices up to 5.
     */
    private Image[] menuImages = new Image[7];

    /**
     * Static, so every MenuCanvas shares the same spinning cube. keyPressed turns its rendering
     * off in the main menu, and activateSelection turns it on for the options, best-times and help
     * screens.
     */
    private static Mesh cubeMesh;
    /**
     * Line offset passed to drawScrollText for the help text. DOWN raises it while the end is not
     * shown, UP lowers it but not below 0, and closing help sets it back to 0.
     */
    int helpScroll = 0;

    // References to game instances
    private SuDoKu3D game = null;
    /**
     * Chosen per game by activateSelection, either from the saved store (resume) or from
     * lettersChosen (new game).
     */
    public boolean useLetters;
    /**
     * Static letters-or-digits choice, set only by the options screen.
     */
    public static boolean lettersChosen;
    private Graphics graphics = null;
    private int canvasWidth = 0;
    private int canvasHeight = 0;

    private Graphics3D renderer = null;
    private World scene = null;
    private Camera camera = null;

    /**
     * The same ImageFont instance as GameBoard.overlay, used for every plain text id drawn here.
     */
    private ImageFont textDrawer;
    private Image menuBackground2;

    // State Flags
    private boolean inMainMenu = true;
    /**
     * Each sub-screen flag is set by activateSelection together with inMainMenu = false, and
     * cleared by that screen's own close key. drawSubScreen tests them in the order help, options,
     * best times, quit, and draws only the first one that is true.
     */
    private boolean optionsOpen = false;
    private boolean helpOpen = false;
    private boolean bestTimesOpen = false;
    private boolean quitPrompt = false;
    /**
     * Set by the selection key. While it is true, drawMenuItems keeps both row groups sliding past
     * their resting x and holds the chosen row where it is. drawMenuItems clears it once
     * slideRightX passes menuWidth.
     */
    private boolean animating = false;
    /**
     * Cleared by the selection key and set again by the setup methods and the sub-screen close
     * paths. It gates only UP and DOWN; repeat selections are blocked by selectionMade instead.
     */
    private boolean inputEnabled = true;
    /**
     * Tells hideNotify that the canvas is being hidden because a game is starting or resuming, so
     * SuDoKu3D.showSplash is left alone that one time.
     */
    private boolean returningToGame = false;

    /**
     * Holds the result of the last drawScrollText call. keyPressed reads it, so help scrolling
     * lags the screen by one paint.
     */
    private boolean helpEndShown = false;

    private boolean slidingRight = true;
    private boolean slidingLeft = true;
    private boolean selectionMade = false;
    /**
     * Set when the selected row is row 5. From then on drawMenuItems skips row 5 in its normal
     * slot, because the same image is drawn at the scrolling position instead.
     */
    private boolean lastItemDrawn = false;
    private boolean endFlag = false;
    private boolean showFooter = true;

    /**
     * Decide which option checkbox drawSubScreen fills. Both are false until the player first
     * applies the digits or letters option.
     */
    private boolean digitsChecked;
    private boolean lettersChecked;
    /**
     * Set when helpScroll reaches 21 and cleared by UP or by closing help. activateSelection uses
     * it to choose pendingStep 11 instead of 10 the next time help opens.
     */
    private boolean helpAtEnd;

    /**
     * Set by drawMenuItems during paint and consumed by update, which calls activateSelection and
     * so clears it again.
     */
    private boolean actionPending = false;

    // Logic vars
    private int arrowState = 0;
    /**
     * Row that drawMenuItems leaves out of the sliding layout; -1 means none. resetSlide puts it
     * back to -1.
     */
    private byte selectedItem = -1;
    /**
     * Index of the row under the cursor sprite, which is the same index as menuImages. It starts
     * at menuMode and moves by one with each accepted UP or DOWN.
     */
    private byte cursor = 0;
    /**
     * First row drawn: 0 when a saved game offers the resume row, 1 otherwise. It also decides
     * which row parity slides in from which side.
     */
    private byte menuMode = 1;
    /**
     * Action id for activateSelection. UP and DOWN change it, but drawMenuItems overwrites it with
     * cursor just before setting actionPending, so the row under the cursor is what runs.
     */
    private int pendingAction;

    /**
     * Static highlighted row on the options screen, kept in the range 0 to 2.
     */
    public static int optionIndex = 0;

    // Full screen before the position vars below read the size: a Canvas keeps the size it first reports.
    { setFullScreenMode(true); }

    // Position vars
    private int slideRightX = 0;
    /**
     * Replaced by resetSlide, which restarts the left-moving rows from half the canvas width.
     */
    private int slideLeftX = getWidth() - 121;
    private int menuWidth = getWidth();
    private int pendingStep;
    private int scrollY = 0;
    private int cursorY = 0;
    private int lastX = 0;

    /**
     * Resting y of a layout with the menu centred vertically, 45 px above the middle.
     */
    private int menuTop = (getHeight() >> 1) - 45;
    private int tick = 0;

    /**
     * Step of the cube's spin sequence in update. Nothing shown here resets it, so the spin
     * carries on where it stopped each time a sub-screen reopens.
     */
    private int spinPhase = 0;
    private int spinTicks = 0;

    private float angle = 0;
    private float spinSpeed = 0.27F;
    private float[] tempVector = new float[3];

    private short tickCount = 0;

    /**
     * The constructor builds the M3G scene, loads the menu art and places the cursor; when a game
     * is saved, it restores part of the board and switches to the layout with the resume row.
     */
    public MenuCanvas(SuDoKu3D game) {

        // Read after the instance initializer has already switched to full screen, so these hold
        // the full-screen size.
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();

        this.game = game;

        this.textDrawer = GameBoard.overlay;
        this.renderer = Graphics3D.getInstance();

        // Load Cube
        try {
            // Loader.load returns an array of root objects; the first is taken as the World. A
            // load failure is swallowed and leaves scene at null.
            this.scene = (World) Loader.load("/7s_MenuCube.m3g")[0];
        } catch (Exception e) {
            // Catch generic exception if Loader fails
        }
        // Only a copy of the loaded world's first child is kept. Scale 0.3 and the translation set
        // its starting spot before the fresh World below takes the copy.
        cubeMesh = (Mesh) (((Group) this.scene).getChild(0)).duplicate();
        cubeMesh.setScale(0.3F, 0.3F, 0.3F);
        cubeMesh.setTranslation(-10.9F, 10, 10.5F);

        try {
            this.camera = new Camera();
            // Replaces the loaded World, so the rendered scene holds just this camera, the copied
            // cube and the tiled background.
            this.scene = new World();
            // 60-degree vertical field of view, aspect ratio taken from the screen, near plane 0.1
            // and far plane 1000.
            this.camera.setPerspective(60.0F,
                    (float) getWidth() / (float) getHeight(),
                    0.1F, 1000.0F);

            ((Group) scene).addChild(this.camera);

            ((Group) scene).addChild(cubeMesh);
            this.scene.setActiveCamera(this.camera);
            this.scene.setBackground(createBackground("/7s_Menubackg.png"));

            menuImages[0] = Image.createImage("/MenuImages/7s_resume.png");
            menuImages[1] = Image.createImage("/MenuImages/7s_start.png");
            menuImages[2] = Image.createImage("/MenuImages/7s_options.png");
            menuImages[3] = Image.createImage("/MenuImages/7s_time.png");
            menuImages[4] = Image.createImage("/MenuImages/7s_help.png");
            menuImages[5] = Image.createImage("/MenuImages/7s_quit.png");
            menuBackground2 = Image.createImage("/7s_Menubackg2.png");

        } catch (Exception e2) {
            // Any failure while loading the images is only printed. Entries left null would be
            // drawn later.
            System.out.println("exception                       " + e2);
        }

        // Moves the camera 4 units along +Z; an M3G camera looks down its -Z axis.
        this.camera.setTranslation(0.0F, 0.0F, 4.0F);


        createOverlayImage();

        try {

            // The sprite image is cut into frames 26 px wide and 28 px tall, and paint cycles
            // through them.
            this.cursorSprite = new Sprite(Image.createImage("/7s_Sprite.png"), 26, 28);

        } catch (Exception e) {
        }

        cursor = menuMode;
        // Row i of the menu has its top at h/4 + i*h/8, and the cursor sits 11 px above it.
        // Example: height 320 gives row 1 at 120, so cursorY = 80 + 40 - 11 = 109.
        cursorY = (this.canvasHeight >> 2) + (this.canvasHeight >> 3) - 11;
        // The sprite x is a quarter of the width less 45, so it is fixed for every row.
        cursorSprite.setPosition((this.menuWidth >> 2) - 45, cursorY);

        // A stored game switches to menuMode 0, which also shows row 0, the resume row. Only
        // the first nine entries of each board array are restored here.
        if (SuDoKu3D.gameStore.savedCount > 0) {
            // Copies the first nine stored entries into the live board values and fixed-cell flags
            // before the resume layout is set up.
            System.arraycopy(GameStore.savedDigits,
                    0,
                    SuDoKu3D.board.values,
                    0,
                    9);
            System.arraycopy(GameStore.savedGiven,
                    0,
                    SuDoKu3D.board.fixed,
                    0,
                    9);

            setupMenuWithResume();
        }


    }

    /**
     * Builds a background that tiles the named PNG on both axes. If the image fails to load, an
     * imageless Background is returned, which M3G clears with its background colour.
     */
    Background createBackground(String resourceName) {
        Image2D img = null;
        try {
            img = new Image2D(Image2D.RGB, Image.createImage(resourceName));
        } catch (Exception e) {
            System.out.println("GET IMAGE LOADING PROBS");
        }

        Background background = new Background();
        if (img != null) {
            background.setImage(img);
            background.setImageMode(javax.microedition.m3g.Background.REPEAT,
                    javax.microedition.m3g.Background.REPEAT);



        }

        return background;
    }

    /**
     * Same as createBackground, but takes an already loaded Image.
     */
    Background createBackgroundFromImage(Image backgroundImage) {
        Image2D img = null;
        try {
            img = new Image2D(Image2D.RGB, backgroundImage);
        } catch (Exception e) {
            System.out.println("GET IMAGE LOADING PROBS");
        }

        Background background = new Background();
        if (img != null) {
            background.setImage(img);
            background.setImageMode(javax.microedition.m3g.Background.REPEAT,
                    javax.microedition.m3g.Background.REPEAT);



        }

        return background;
    }

    /**
     * Switches to the layout with the resume row: cursor on row 0 at h/4 - 11, reverse wrap rule,
     * pendingAction -1, and a fresh slide-in.
     */
    void setupMenuWithResume() {
        pendingAction = -1;
        reverseNav = true;
        menuMode = 0;
        cursor = menuMode;
        cursorY = (this.canvasHeight >> 2) - 11;
        resetSlide();
        cursorSprite.setPosition((this.menuWidth >> 2) - 45, cursorY);
        animating = false;
        inputEnabled = true;
    }

    /**
     * Switches to the layout without the resume row: cursor on row 1 and pendingAction -1.
     * resetSlide restarts the slide-in so the rows enter again.
     */
    void setupMenuWithoutResume() {
        reverseNav = false;
        pendingAction = -1;

        menuMode = 1;

        resetSlide();
        animating = false;

        cursor = menuMode;
        cursorY = (this.canvasHeight >> 2) +
                (this.canvasHeight >> 3) - 11;
        resetSlide();

        cursorSprite.setPosition((this.menuWidth >> 2) - 45, cursorY);
        inputEnabled = true;
    }

    /**
     * Called once per frame. The 10 ms sleep sets the pace of the cube spin and the slide steps,
     * since both advance per call or per paint.
     */
    public void update() {

        try {
            Thread.sleep(10L);
        } catch (Exception localException) {
        }

        // Each phase turns the cube 2 degrees per call for 45 calls, a 90-degree quarter turn,
        // about -Y or X in turn. Phase 4 returns to phase 3, so after the first three turns the
        // cube alternates between phases 3 and 4 indefinitely.
        if (!this.inMainMenu) {
            switch (this.spinPhase) {
                case 0:
                    cubeMesh.preRotate(2.0F, 0.0F, -1.0F, 0.0F);
                    this.spinTicks += 1;
                    if (this.spinTicks == 45) {
                        this.spinPhase = 1;
                        this.spinTicks = 0;
                    }
                    break;
                case 1:
                    cubeMesh.preRotate(2.0F, 1.0F, 0.0F, 0.0F);
                    this.spinTicks += 1;
                    if (this.spinTicks == 45) {
                        this.spinPhase = 2;
                        this.spinTicks = 0;
                    }
                    break;
                case 2:
                    cubeMesh.preRotate(2.0F, 0.0F, -1.0F, 0.0F);
                    this.spinTicks += 1;
                    if (this.spinTicks == 45) {
                        this.spinPhase = 3;
                        this.spinTicks = 0;
                    }
                    break;
                case 3:
                    cubeMesh.preRotate(2.0F, 1.0F, 0.0F, 0.0F);
                    this.spinTicks += 1;
                    if (this.spinTicks == 45) {
                        this.spinPhase = 4;
                        this.spinTicks = 0;
                    }
                    break;
                case 4:
                    cubeMesh.preRotate(2.0F, 0.0F, -1.0F, 0.0F);
                    this.spinTicks += 1;
                    if (this.spinTicks == 45) {
                        this.spinPhase = 3;
                        this.spinTicks = 0;
                    }
                    break;
            }

        }

        // repaint only queues paint. actionPending is therefore the value set by an earlier paint,
        // and activateSelection runs one frame after the chosen row finishes moving.
        repaint();
        if (actionPending) {
            activateSelection();
        }
    }

    /**
     * Only stores the new size. slideLeftX and menuWidth follow it the next time resetSlide runs,
     * and overlayImage keeps its first size.
     */
    public void sizeChanged(int w, int h) {
        this.canvasWidth = w;
        this.canvasHeight = h;
    }

    /**
     * A hide that comes from leaving for a game clears returningToGame without setting showSplash;
     * any other hide sets SuDoKu3D.showSplash.
     */
    public void hideNotify() {
        if (!returningToGame) {
            SuDoKu3D.showSplash = true;
        }
        returningToGame = false;
    }

    public void showNotify() {
        SuDoKu3D.screenChanged = true;
    }

    /**
     * Binding and releasing the Graphics3D target around render, with the release in finally,
     * frees the Graphics for the 2D drawing below even if rendering throws.
     */
    public void paint(Graphics g) {
        this.renderer.bindTarget(g);
        try {
            this.renderer.render(scene);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.renderer.releaseTarget();
        }


        // Restores a full-screen clip on every paint, because the help screen narrows the clip to
        // the bottom 50 px.
        g.setClip(0, 0, canvasWidth, canvasHeight);

        // Screens wider than 200 px use the larger layout. Here that moves the backdrop down to
        // h/16; both layouts place its left edge 71 px left of centre.
        if (canvasWidth > 200) {
            g.drawImage(menuBackground2, (canvasWidth >> 1) - 71, (canvasHeight >> 4), 0);
        } else {
            g.drawImage(menuBackground2, (canvasWidth >> 1) - 71, 0, 0);
        }

        // The cursor shows only after the right-moving rows reach their resting x, menuWidth/2 -
        // 60, and disappears once a selection starts.
        if ((this.slideRightX >= (this.menuWidth >> 1) - 60) && (!this.selectionMade)) {

            cursorSprite.paint(g);


        }

        drawMenuItems(g);

        // Advances the sprite animation by one frame every 5 paints.
        tick++;

        if (tick % 5 == 0) {
            cursorSprite.nextFrame();
            tick = 0;
        }

        // Footer text 3, placed from its width plus 4 px to the left of the right edge; it is
        // hidden while a sub-screen is open.
        if (showFooter) {
            g.setColor(0);
            textDrawer.drawText(g,
                    3,
                    canvasWidth -
                            textDrawer.textWidth(3) + 4,
                    canvasHeight - 16);
        }

        drawSubScreen(g);

    }

    /**
     * Puts the slide back to its start: right-moving rows at x 0, left-moving rows at half the
     * width, the chosen row at scrollY 0, and no selection.
     */
    private void resetSlide() {
        slideRightX = 0;
        slideLeftX = canvasWidth >> 1;
        menuWidth = canvasWidth;
        scrollY = 0;
        selectedItem = -1;
        slidingRight = true;
        slidingLeft = true;
        selectionMade = false;
        lastItemDrawn = false;
    }

    /**
     * Odd and even rows come in from opposite sides, and menuMode swaps which parity uses which x.
     * Example: height 320 puts row 0 at y 80, row 1 at 120 and row 5 at 280.
     */
    private void drawMenuItems(Graphics g) {
        for (int i = menuMode; i < 6; i++) {

            // The selected row is stepped over by drawing the next one instead, because it is
            // drawn separately at scrollY below; row 5 has no next row and sets lastItemDrawn
            // instead.
            if (i == selectedItem) {
                if (i < 5) {
                    i++;
                } else {
                    lastItemDrawn = true;
                }
            }

            if (menuMode > 0) {
                if (i % 2 != 0) {
                    if (lastItemDrawn) {
                        if (i < 5) {
                            g.drawImage(menuImages[i],
                                    slideRightX,
                                    (canvasHeight >> 2) + i * (canvasHeight >> 3),
                                    0);

                        }
                    } else {
                        g.drawImage(menuImages[i],
                                slideRightX,
                                (canvasHeight >> 2) + i * (canvasHeight >> 3),
                                0);
                    }
                } else {
                    g.drawImage(menuImages[i],
                            slideLeftX,
                            (canvasHeight >> 2) + i * (canvasHeight >> 3),
                            0);
                }
            } else if (i % 2 == 0) {
                g.drawImage(menuImages[i],
                        slideRightX,
                        (canvasHeight >> 2) + i * (canvasHeight >> 3),
                        0);
            } else if (lastItemDrawn) {
                if (i < 5) {
                    g.drawImage(menuImages[i],
                            slideLeftX,
                            (canvasHeight >> 2) + i * (canvasHeight >> 3),
                            0);
                }
            } else {
                g.drawImage(menuImages[i],
                        slideLeftX,
                        (canvasHeight >> 2) + i * (canvasHeight >> 3),
                        0);
            }
        }

        // Each paint moves right-movers 10 px right and left-movers 10 px left. Example: width 240
        // makes the rest x 60, reached after 6 paints from x 0 and from x 120.
        if (slidingRight) {
            slideRightX += 10;

            // After a selection, the right-moving rows keep going until x passes menuWidth, which
            // ends the slide-out. Example: width 240 takes 19 paints from x 60 to 250.
            if (slideRightX > menuWidth) {
                animating = false;
            }

        }

        if (slidingLeft) {
            slideLeftX -= 10;
        }

        // Sliding stops at the resting x only while no selection animation runs, so the same flags
        // carry both the slide-in and the slide-out.
        if ((slideRightX >= (menuWidth >> 1) - 60) && (!animating)) {
            slidingRight = false;
        }

        if ((slideLeftX <= (menuWidth >> 1) - 60) && (!animating)) {
            slidingLeft = false;
        }

        // The chosen row is drawn at the resting x and climbs 8 px per paint once the slide-out
        // ends, until scrollY is at most h/4 - h/32 (2 px lower on small screens). Example: height
        // 320, row 3: scrollY starts at 189 and needs 15 steps to reach 69, which is at or below
        // 70.
        if (canvasWidth > 200) {
            if (selectionMade) {

                selectedItem = cursor;
                g.drawImage(menuImages[cursor],
                        (menuWidth >> 1) - 60,
                        scrollY + 11,
                        0);

                if (scrollY <= (canvasHeight >> 2) - (canvasHeight >> 5)) {

                    pendingAction = cursor;
                    actionPending = true;

                    g.drawImage(menuImages[cursor],
                            (menuWidth >> 1) - 60,
                            scrollY + 11,
                            0);
                } else if ((!animating) && (cursor != 1)) {
                    scrollY -= 8;
                }


                // Row 1, the new-game row, does not climb: its action is flagged as soon as the
                // slide-out ends.
                if ((!animating) && (cursor == 1)) {
                    pendingAction = cursor;
                    actionPending = true;
                }

            }
        } else if (selectionMade) {

            selectedItem = cursor;
            g.drawImage(menuImages[cursor],
                    (menuWidth >> 1) - 60,
                    scrollY + 11,
                    0);

            if (scrollY <= (canvasHeight >> 2) - (canvasHeight >> 5) + 2) {

                pendingAction = cursor;
                actionPending = true;

                g.drawImage(menuImages[cursor],
                        (menuWidth >> 1) - 60,
                        scrollY + 11,
                        0);
            } else if ((!animating) && (cursor != 1)) {
                scrollY -= 8;
            }
            if ((!animating) && (cursor == 1)) {
                pendingAction = cursor;
                actionPending = true;
            }
        }
    }

    /**
     * Draws at most one sub-screen per paint, on a bordered translucent panel cut from
     * overlayImage, with its footer labels.
     */
    private void drawSubScreen(Graphics g) {

        if (helpOpen) {

            if (canvasWidth > 200) {
                g.drawRect(0,
                        (canvasHeight >> 2) + (canvasHeight >> 4),
                        canvasWidth - 1,
                        120);

                g.drawRegion(overlayImage,
                        0, 0,
                        canvasWidth - 1,
                        120,
                        0, 0,
                        (canvasHeight >> 2) + (canvasHeight >> 4),
                        0);

                // Draws text 33 between the two y bounds, starting at line offset helpScroll. The
                // returned flag is kept for the next DOWN press.
                helpEndShown = textDrawer.drawScrollText(g, 33,
                        15,
                        (canvasHeight >> 2) + (canvasHeight >> 4) + 10,
                        (canvasHeight >> 2) + (canvasHeight >> 4) + 100, helpScroll, 20);
            } else {
                g.drawRect(0,
                        (canvasHeight >> 2) + 20,
                        canvasWidth - 1,
                        75);

                g.drawRegion(overlayImage,
                        0, 0,
                        canvasWidth - 1,
                        75,
                        0, 0,
                        (canvasHeight >> 2) + 20,
                        0);

                helpEndShown = textDrawer.drawScrollText(g, 33,
                        15,
                        (canvasHeight >> 2) + (canvasHeight >> 4) + 10,
                        (canvasHeight >> 2) + (canvasHeight >> 4) + 80, helpScroll, 20);

            }

            g.setColor(0);

            // The arrows sit three quarters of the way down the screen, centred, with triangles 10
            // px wide and 10 px high.
            switch (arrowState) {
                case 0:
                    g.fillTriangle((canvasWidth >> 1) - 5,
                            canvasHeight - (canvasHeight >> 2),
                            (canvasWidth >> 1) + 5,
                            canvasHeight - (canvasHeight >> 2),
                            canvasWidth >> 1,
                            canvasHeight - (canvasHeight >> 2) + 10);
                    break;
                case 1:
                    g.fillTriangle(canvasWidth >> 1,
                            canvasHeight - (canvasHeight >> 2),
                            (canvasWidth >> 1) - 5,
                            (canvasHeight - (canvasHeight >> 2)) + 10,
                            (canvasWidth >> 1) + 5,
                            (canvasHeight - (canvasHeight >> 2)) + 10);

                    g.fillTriangle((canvasWidth >> 1) - 5,
                            (canvasHeight - (canvasHeight >> 2)) + 12,
                            (canvasWidth >> 1) + 5,
                            (canvasHeight - (canvasHeight >> 2)) + 12,
                            canvasWidth >> 1,
                            (canvasHeight - (canvasHeight >> 2)) + 22);

                    break;
                case 2:
                    g.fillTriangle(canvasWidth >> 1,
                            canvasHeight - (canvasHeight >> 2),
                            (canvasWidth >> 1) - 5,
                            (canvasHeight - (canvasHeight >> 2)) + 10,
                            (canvasWidth >> 1) + 5,
                            (canvasHeight - (canvasHeight >> 2)) + 10);
                    break;
            }

            if (lastX > canvasWidth) {
                this.endFlag = true;
            }

            // The narrowed clip lasts only until the next paint resets it.
            g.setClip(0, canvasHeight - 50, canvasWidth, canvasHeight);

            // Text 31 is aligned to the right edge.
            textDrawer.drawText(g,
                    31,
                    canvasWidth -
                            textDrawer.textWidth(31),
                    canvasHeight - 16);

        } else if (optionsOpen) {
            if (canvasWidth > 200) {

                // The options panel starts just left of centre and extends past the right edge; on
                // small screens it is shorter and a little lower.
                g.drawRegion(overlayImage,
                        0, 0,
                        canvasWidth,
                        100,
                        0,
                        (canvasWidth >> 1) - 15,
                        (canvasHeight >> 2) + (canvasHeight >> 4),
                        0);

                g.drawRect((this.getWidth() >> 1) - 15,
                        (canvasHeight >> 2) + (canvasHeight >> 4),
                        this.getWidth(),
                        100);

            } else {


                g.drawRegion(overlayImage,
                        0, 0,
                        canvasWidth,
                        55,
                        0,
                        (canvasWidth >> 1) - 5,
                        (canvasHeight >> 2) + (canvasHeight >> 3) - 5,
                        0);

                g.drawRect((this.getWidth() >> 1) - 5,
                        (canvasHeight >> 2) + (canvasHeight >> 3) - 5,
                        this.getWidth(),
                        55);
            }

            g.setColor(0, 0, 0);
            // Two checkbox outlines h/32 square at x = w - w/16 - w/32, lined up with the rows of
            // texts 4 and 5. Example: 240x320 gives x 218, boxes 10x10 at y 125 and 145.
            g.drawRect(canvasWidth -
                            (canvasWidth >> 4) -
                            (canvasWidth >> 5),
                    (canvasHeight >> 1) -
                            (canvasHeight >> 3) + 5,
                    canvasHeight >> 5,
                    canvasHeight >> 5);

            g.drawRect(canvasWidth -
                            (canvasWidth >> 4) -
                            (canvasWidth >> 5),
                    (canvasHeight >> 1) -
                            (canvasHeight >> 4) + 5,
                    canvasHeight >> 5,
                    canvasHeight >> 5);

            // The highlighted option row is drawn with GameBoard.highlightFont and the other rows with
            // textDrawer. The music row's musicLabel is text 1 or 2 from MidiPlayer.soundEnabled.
            if (optionIndex == 0) {

                GameBoard.highlightFont.drawText(g, 4,
                        canvasWidth >> 1,
                        (canvasHeight >> 1) - (canvasHeight >> 3));

                textDrawer.drawText(g, 5,
                        canvasWidth >> 1,
                        (canvasHeight >> 1) - (canvasHeight >> 4));

                textDrawer.drawText(g, 6,
                        canvasWidth >> 1, canvasHeight >> 1);

                // The music value is placed by the width of text 2 whatever label it shows, so
                // both labels share one left edge.
                int musicLabel = MidiPlayer.soundEnabled ? 1 : 2;

                textDrawer.drawText(g, musicLabel,
                        canvasWidth -
                                textDrawer.textWidth(2),
                        canvasHeight >> 1);

            } else if (optionIndex == 1) {


                textDrawer.drawText(g, 4,
                        canvasWidth >> 1,
                        (canvasHeight >> 1) - (canvasHeight >> 3));


                GameBoard.highlightFont.drawText(g, 5,
                        canvasWidth >> 1,
                        (canvasHeight >> 1) - (canvasHeight >> 4));
                textDrawer.drawText(g, 6,
                        canvasWidth >> 1,
                        canvasHeight >> 1);

                int musicLabel = MidiPlayer.soundEnabled ? 1 : 2;

                textDrawer.drawText(g, musicLabel,
                        canvasWidth -
                                textDrawer.textWidth(2),
                        canvasHeight >> 1);
            } else if (optionIndex == 2) {

                textDrawer.drawText(g, 4,
                        canvasWidth >> 1,
                        (canvasHeight >> 1) - (canvasHeight >> 3));


                textDrawer.drawText(g, 5,
                        canvasWidth >> 1,
                        (canvasHeight >> 1) - (canvasHeight >> 4));

                GameBoard.highlightFont.drawText(g, 6,
                        canvasWidth >> 1,
                        canvasHeight >> 1);

                int musicLabel = MidiPlayer.soundEnabled ? 1 : 2;

                GameBoard.highlightFont.drawText(g, musicLabel,
                        canvasWidth -
                                textDrawer.textWidth(2),
                        canvasHeight >> 1);
            }


            if (digitsChecked) {
                g.setColor(0xFF4500);
                g.fillRect(canvasWidth -
                                (canvasWidth >> 4) -
                                (canvasWidth >> 5),
                        (canvasHeight >> 1) -
                                (canvasHeight >> 3) + 5,
                        canvasHeight >> 5,
                        canvasHeight >> 5);
            }
            // The second box is filled when lettersChecked is set; otherwise the first box is
            // filled, whatever digitsChecked holds.
            if (lettersChecked) {
                g.setColor(0xFF4500);

                g.fillRect(canvasWidth -
                                (canvasWidth >> 4) -
                                (canvasWidth >> 5),
                        (canvasHeight >> 1) -
                                (canvasHeight >> 4) + 5,
                        canvasHeight >> 5,
                        canvasHeight >> 5);

            } else {
                g.setColor(0xFF4500);
                g.fillRect(canvasWidth -
                                (canvasWidth >> 4) -
                                (canvasWidth >> 5),
                        (canvasHeight >> 1) -
                                (canvasHeight >> 3) + 5,
                        canvasHeight >> 5,
                        canvasHeight >> 5);
            }

            // Footer: text 31 on the right and text 3 on the left.
            textDrawer.drawText(g,
                    31,
                    canvasWidth -
                            textDrawer.textWidth(31),
                    canvasHeight - 16);

            textDrawer.drawText(g, 3, 5,
                    canvasHeight - 16);


        } else if (bestTimesOpen) {

            // Three name and time pairs, 30 px apart. Each name is drawn at its full char-array
            // length, with its time in highlightFont 15 px lower and 40 px further right.
            g.drawRegion(overlayImage,
                    0, 0,
                    canvasWidth,
                    95,
                    0,
                    (canvasWidth >> 1) - 3,
                    (canvasHeight >> 2) + 23,
                    0);

            g.drawRect((canvasWidth >> 1) - 3,
                    (canvasHeight >> 2) + 23,
                    this.getWidth(),
                    95);

            textDrawer.drawChars(g,
                    GameStore.bestNames[0], canvasWidth >> 1,
                    (canvasHeight >> 2) + 25,
                    GameStore.bestNames[0].length);

            GameBoard.highlightFont.drawNumber(g,
                    GameStore.bestTimes[0],
                    (canvasWidth >> 1) + 40,
                    (canvasHeight >> 2) + 40);

            textDrawer.drawChars(g,
                    GameStore.bestNames[1], canvasWidth >> 1,
                    (canvasHeight >> 2) + 55,
                    GameStore.bestNames[1].length);

            GameBoard.highlightFont.drawNumber(g,
                    GameStore.bestTimes[1],
                    (canvasWidth >> 1) + 40,
                    (canvasHeight >> 2) + 70);

            textDrawer.drawChars(g,
                    GameStore.bestNames[2], canvasWidth >> 1,
                    (canvasHeight >> 2) + 85,
                    GameStore.bestNames[2].length);

            GameBoard.highlightFont.drawNumber(g,
                    GameStore.bestTimes[2],
                    (canvasWidth >> 1) + 40,
                    (canvasHeight >> 2) + 100);

            textDrawer.drawText(g,
                    31,
                    canvasWidth -
                            textDrawer.textWidth(31),
                    canvasHeight - 16);

        } else if (quitPrompt) {

            // A 60 px band centred on the middle of the screen holds texts 7 and 8. Footer texts 9
            // and 10 are placed at the left and right edges.
            g.drawRect(0, (canvasHeight >> 1) - 25,
                    canvasWidth - 1,
                    60);

            g.drawRegion(overlayImage,
                    0, 0,
                    canvasWidth - 1,
                    60,
                    0, 0, (canvasHeight >> 1) - 25, 0);

            textDrawer.drawText(g, 7,
                    (canvasWidth >> 1) - ((textDrawer.textWidth(7) >> 1) -
                            (canvasWidth >> 4)),
                    (canvasHeight >> 1) - 15);

            textDrawer.drawText(g, 8,
                    (canvasWidth >> 1) -
                            (textDrawer.textWidth(8) >> 1) +
                            (canvasWidth >> 4) - 5,
                    (canvasHeight >> 1) + 4);
            textDrawer.drawText(g,
                    9,
                    5,
                    canvasHeight - 16);

            textDrawer.drawText(g,
                    10,
                    canvasWidth -
                            textDrawer.textWidth(10),
                    canvasHeight - 16);
        }
    }



    /**
     * Fills a whole-screen ARGB buffer with one colour and builds the image with alpha processing
     * on. The null check means it is built only once per run, at the first canvas's size.
     */
    private void createOverlayImage() {
        if (overlayImage == null) {
            // screen-sized translucent fill
            int[] rgb = new int[getWidth() * getHeight()];
            for (int i = (getWidth() * getHeight()) - 1; i >= 0; i--) {
                rgb[i] = -2013233665;
            }
            overlayImage = Image.createRGBImage(rgb, getWidth(), getHeight(), true);
        }
    }

    /**
     * Runs the action for pendingAction. Values outside 0 to 5, such as -1, only clear
     * actionPending.
     */
    public void activateSelection() {
        switch (pendingAction) {
            case 0:

                // When resuming, the letters mode comes from the store if a game is saved;
                // otherwise useLetters keeps its current value.
                if (SuDoKu3D.gameStore.savedCount > 0) {

                    useLetters = SuDoKu3D.gameStore.savedLetters;

                }
                if ((lettersChosen) && (useLetters)) {
                    useLetters = true;
                } else if ((lettersChosen) && (!useLetters)) {
                    useLetters = false;
                }
                game.resumeSavedGame();
                // screenId 3 (resume) or 2 (new game), together with screenChanged, tells SuDoKu3D
                // to switch screens. returningToGame stops hideNotify from setting the splash
                // flag.
                SuDoKu3D.screenId = 3;
                SuDoKu3D.screenChanged = true;
                returningToGame = true;
                break;
            case 1:
                // A new game clears the store first, and useLetters follows the lettersChosen
                // option.
                SuDoKu3D.gameStore.reset();
                if (!lettersChosen) {
                    useLetters = false;
                } else {
                    useLetters = true;
                }

                game.startNewGame();
                SuDoKu3D.screenId = 2;
                SuDoKu3D.screenChanged = true;
                returningToGame = true;
                break;
            case 2:

                showFooter = false;
                optionsOpen = true;
                pendingStep = 15;
                inMainMenu = false;
                // Options, best times and help show the spinning cube behind their panel; the quit
                // prompt does not turn it on.
                cubeMesh.setRenderingEnable(true);
                break;
            case 3:
                showFooter = false;
                bestTimesOpen = true;
                inMainMenu = false;
                cubeMesh.setRenderingEnable(true);
                break;
            case 4:
                showFooter = false;
                helpOpen = true;
                inMainMenu = false;

                if (!this.helpAtEnd) {
                    pendingStep = 10;
                } else {
                    pendingStep = 11;
                }

                cubeMesh.setRenderingEnable(true);
                break;
            case 5:
                showFooter = false;
                quitPrompt = true;
                inMainMenu = false;

                break;
        }

        // Cleared on every call, but drawMenuItems sets it again on each paint while the chosen
        // row stays at the top and selectionMade stays true.
        actionPending = false;
    }

    /**
     * Key handling goes to the first true state in the order main menu, options, help, best times,
     * quit, so only one screen reacts to each key.
     */
    protected void keyPressed(int keyCode) {
        int keyAction = getGameAction(keyCode);

        if (inMainMenu) {
            // The bounds compare against row tops while cursorY sits 11 px above its row. Example:
            // height 320 allows DOWN from row 4 (229 < 240) to row 5, and UP from row 2 (149 >
            // 120) to row 1, but not above row 1.
            int maxCursorPos = (canvasHeight >> 2) + 4 * (canvasHeight >> 3);
            int minCursorPos = (canvasHeight >> 2) + (canvasHeight >> 3);


            // Any key in the main menu hides the cube.
            cubeMesh.setRenderingEnable(false);

            if (menuMode == 0) {
                minCursorPos = canvasHeight >> 2;
            }

            if ((Canvas.UP == keyAction) && (!actionPending) && (inputEnabled)) {
                if (cursorY > minCursorPos) {
                    cursorY -= canvasHeight >> 3;
                    cursorSprite.setPosition((menuWidth >> 2) - 45, cursorY);
                    cursor--;
                }

                // These wrap rules only matter until a selection: drawMenuItems replaces
                // pendingAction with cursor before the action runs.
                if (reverseNav) {
                    pendingAction--;
                    if (pendingAction < 0) {
                        pendingAction = 5;
                    }
                } else {
                    pendingAction++;
                    if (pendingAction < 1) {
                        pendingAction = 5;
                    }
                }


            }

            if ((Canvas.DOWN == keyAction) && (!actionPending) && (inputEnabled)) {
                if (cursorY < maxCursorPos) {
                    cursorY += canvasHeight >> 3;
                    cursorSprite.setPosition((menuWidth >> 2) - 45, cursorY);
                    cursor++;
                }

                if (reverseNav) {
                    pendingAction++;
                    if (pendingAction > 5) {
                        pendingAction = 0;
                    }
                } else {
                    pendingAction++;
                    if (pendingAction > 4) {
                        pendingAction = 1;
                    }
                }
                // Each DOWN press in the main menu moves the cube to one fixed spot.
                cubeMesh.setTranslation(-0.9F, 0.0F, 0.2F);
            }

            // Selection starts only once, because selectionMade is reset only by resetSlide.
            // scrollY starts at cursorY so the chosen row begins exactly where it sits.
            if (((Canvas.FIRE == keyAction) || (keyCode == -7) || (keyCode == -22)) && (!selectionMade)) {


                slidingRight = true;
                slidingLeft = true;
                animating = true;
                selectionMade = true;
                scrollY = cursorY;

                inputEnabled = false;

            }


        } else if (optionsOpen) {

            // keyCode -6 or -21 applies the highlighted option, the same as FIRE below. Digits set
            // game.sprites.rowOffset to 0 and letters set it to 48.
            if ((keyCode == -6) || (keyCode == -21)) {

                if (optionIndex == 0) {
                    digitsChecked = true;
                    lettersChecked = false;
                    lettersChosen = false;
                    game.sprites.rowOffset = 0;
                } else if (optionIndex == 1) {
                    lettersChecked = true;
                    digitsChecked = false;
                    lettersChosen = true;
                    game.sprites.rowOffset = 48;
                }

                // Option 2 toggles MidiPlayer.soundEnabled and starts or stops the MIDI player to match.
                if ((optionIndex == 2) &&
                        (MidiPlayer.soundEnabled)) {

                    MidiPlayer.soundEnabled = false;
                    SuDoKu3D.midiPlayer.closeBackground();
                } else if ((optionIndex == 2) &&
                        (!MidiPlayer.soundEnabled)) {

                    MidiPlayer.soundEnabled = true;
                    SuDoKu3D.midiPlayer.playBackground();
                }
            }

            // UP and DOWN wrap the highlight around 0 to 2. The FIRE case falls through into LEFT
            // and RIGHT, which have no statements.
            switch (keyAction) {
                case Canvas.UP:

                    optionIndex--;
                    if (optionIndex < 0) {
                        optionIndex = 2;
                        break;
                    }

                    break;
                case Canvas.DOWN:

                    optionIndex++;
                    if (optionIndex > 2) {
                        optionIndex = 0;
                    }

                    break;
                case Canvas.FIRE:

                    if (optionIndex == 0) {
                        digitsChecked = true;
                        lettersChecked = false;
                        lettersChosen = false;
                        game.sprites.rowOffset = 0;
                    } else if (optionIndex == 1) {
                        lettersChecked = true;
                        digitsChecked = false;
                        lettersChosen = true;
                        game.sprites.rowOffset = 48;
                    }

                    if ((optionIndex == 2) &&
                            (MidiPlayer.soundEnabled)) {

                        MidiPlayer.soundEnabled = false;
                        SuDoKu3D.midiPlayer.closeBackground();
                    } else if ((optionIndex == 2) &&
                            (!MidiPlayer.soundEnabled)) {

                        MidiPlayer.soundEnabled = true;
                        SuDoKu3D.midiPlayer.playBackground();
                    }
                case Canvas.LEFT:
                case Canvas.RIGHT:
            }

            // Closing options restarts the slide-in and puts the sprite back at the stored
            // cursorY, so the row chosen before is still under the cursor.
            if ((keyCode == -7) || (keyCode == -22)) {

                resetSlide();

                optionsOpen = false;
                inMainMenu = true;
                cubeMesh.setRenderingEnable(false);
                showFooter = true;
                actionPending = false;
                cursorSprite.setPosition((menuWidth >> 2) - 45, cursorY);
                animating = false;
                inputEnabled = true;
            }


        } else if (helpOpen) {

            // Closing help also resets the scroll, the arrow state and helpAtEnd, so help reopens
            // at the top.
            if ((keyCode == -7) || (keyCode == -22)) {

                resetSlide();
                helpOpen = false;
                helpScroll = 0;
                arrowState = 0;
                cubeMesh.setRenderingEnable(false);
                inMainMenu = true;
                showFooter = true;
                actionPending = false;
                cursorSprite.setPosition((menuWidth >> 2) - 45, cursorY);
                animating = false;
                inputEnabled = true;
                helpAtEnd = false;

            }

            if (keyAction == Canvas.DOWN) {
                // helpEndShown comes from the last drawScrollText call, so DOWN stops advancing once
                // that call reports true.
                if (!helpEndShown) {
                    helpScroll += 1;
                }

                if (!helpEndShown) {
                    arrowState = 1;
                }

                // The up-only arrow appears after enough lines: 11 presses on wide screens (11*15
                // = 165 >= 160) and 17 on small ones (255). Until then a DOWN that scrolls shows
                // both arrows.
                if (canvasWidth > 200) {
                    if (helpScroll * 15 >= 160) {
                        arrowState = 2;
                    }
                } else if (helpScroll * 15 >= 255) {
                    arrowState = 2;
                }
                if (helpScroll == 21) {
                    helpAtEnd = true;
                }

            }

            // Any UP clears helpAtEnd. The arrow goes back to down-only once the scroll reaches 0.
            if (keyAction == Canvas.UP) {

                helpAtEnd = false;

                if (helpScroll > 0) {
                    helpScroll -= 1;
                }

                if (helpScroll == 0) {
                    arrowState = 0;
                } else {
                    arrowState = 1;
                }

            }


        } else if (bestTimesOpen) {
            // Closing best times returns to the main menu the same way as the other sub-screens.
            if ((keyCode == -7) || (keyCode == -22)) {

                resetSlide();
                inMainMenu = true;
                bestTimesOpen = false;
                cubeMesh.setRenderingEnable(false);
                showFooter = true;
                actionPending = false;
                cursorSprite.setPosition((menuWidth >> 2) - 45, cursorY);
                animating = false;
                inputEnabled = true;
            }


        } else if (quitPrompt) {

            // keyCode -6 or -21 asks the game to exit; keyCode -7 or -22 returns to the menu
            // without touching the cube, which stayed hidden for the prompt.
            if ((keyCode == -6) || (keyCode == -21)) {

                game.exit();
            }

            if ((keyCode == -7) || (keyCode == -22)) {

                resetSlide();
                quitPrompt = false;
                inMainMenu = true;
                showFooter = true;
                actionPending = false;
                cursorSprite.setPosition((menuWidth >> 2) - 45, cursorY);
                animating = false;
                inputEnabled = true;
            }

        }
    }

}
