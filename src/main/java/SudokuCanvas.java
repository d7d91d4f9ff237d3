/*
 * Runs one Sudoku game on an M3G 3D scene and draws 2D overlays on top of it. The constructor
 * builds a World holding a background, the cursor mesh, the sprite root with nine groups and a
 * camera. advanceState performs one step of the state machine held in state on each call and
 * always ends by asking for a repaint; keyPressed moves the cursor, picks menu rows and sets flags
 * that advanceState, showNotify and paint later act on. Board data lives in the static
 * SuDoKu3D.board, and GameBoard.meshes[r][c] shows cell (r, c). Several animations block the
 * calling thread with Thread.sleep and repaint between frames.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class SudokuCanvas extends Canvas {
	// Root group of the 3D scene graph
	private static World world;
	// Shared 3D rendering engine instance
	private static Graphics3D graphics3D;
	/**
	 * Copied from elapsedSeconds by drawWipe on its 60th frame, then compared with the three
	 * stored best times.
	 */
	public int completionSeconds;
	/**
	 * Total play time in milliseconds. drawHud computes it as (now - startTime) + savedElapsed +
	 * bonusMillis whenever the menu is hidden, and hideNotify and both soft-key handlers copy it
	 * into pendingElapsed.
	 */
	public long elapsedMillis;
	/**
	 * Set when either intro animation ends, when '#' is pressed during the intro, or in demo mode.
	 * While false, paint draws text 15 in the middle and animateGroup keeps looping; once true,
	 * drawHud may show text 18.
	 */
	public boolean introDone;
	/**
	 * Read only by initCamera and by case 9 of advanceState.
	 */
	public boolean demoMode   = false;
	/**
	 * Decided by drawWipe once the wipe reaches frame 60; until then it keeps its default of
	 * false.
	 */
	private boolean noBestTime;
	/**
	 * True from the end of a cell spin until enterDigit runs. While true, keyPressed reads digit
	 * keys only, and drawHud shows text 17 or 44 depending on MenuCanvas.optionIndex.
	 */
	private boolean selectionActive;
	/**
	 * One-shot request, set when showNotify resets the board. The next advanceState reloads the
	 * play background and clears it.
	 */
	private boolean backgroundPending = false;
	/**
	 * Set by the '0' key and cleared by the next key that reaches navigation. While set, paint
	 * shows the candidate strip for editable cells and text 18 for fixed ones.
	 */
	private boolean hintShown = false;
	/**
	 * While false, keyPressed returns at once for every key except '#', so animations and slides
	 * cannot be interrupted by moves.
	 */
	private boolean inputEnabled;
	/**
	 * Set by menu row 3. From then on every paint draws and grows the exit bar and hides the HUD,
	 * and the left soft key saves and exits at once.
	 */
	private boolean progressActive;
	/**
	 * Set at the end of animateSolved. Each paint then grows the wipe by 20 pixels and draws the
	 * result strip through drawWipe.
	 */
	private boolean slidePending;
	// Current exit animation bar width
	private byte progressWidth = 20;
	// Current state machine step (see switch in advanceState)
	private byte state         = 8;
	// Currently highlighted menu row (0..3)
	private byte selectedOption = 0;
	private int startSeconds;
	/**
	 * Whole seconds of elapsedMillis, shown by drawHud and drawWipe.
	 */
	private int elapsedSeconds;
	// Animation frame counter (used by completion wipe)
	private int frameCounter = 0;
	// Selected cell row (0..8)
	private int cursorRow = 4;
	// Selected cell column (0..8)
	int cursorCol = 4;
	// Animation rotation angle
	private int rotateAngle = 0;
	// Candidate digits available for the current cell
	private int[] candidates     = {1, 2, 3, 4, 5, 6, 7, 8, 9};
	/**
	 * Width and height drive every 2D layout through shifts, e.g. >> 1 for half and >> 2 for a
	 * quarter. They are set in the constructor and updated by sizeChanged.
	 */
	private int screenWidth;
	private int screenHeight;
	// Animation/camera variant selector
	private int cameraVariant;
	// Time elapsed at the last pause
	private long pendingElapsed;
	/**
	 * Play time carried over from the store; drawHud loads it from gameStore.savedTime once after
	 * game.hasRestored is set and adds it on every tick.
	 */
	private long bonusMillis;
	// Elapsed time before resume
	private long savedElapsed;
	// System.currentTimeMillis at play start
	private long startTime       = 0;
	/**
	 * X position given to all nine groups by positionGroups.
	 */
	private float columnX         = -1.2f;
	/**
	 * Running height advanced by advanceStack before each group is placed, so every group sits
	 * above the one before.
	 */
	float                         stackY          = 0.5f;
	/**
	 * Depth used for the groups in positionGroups and for steps 1 to 6 of animateGroup.
	 */
	float                         stackZ          = -0.3f;
	// X position of the cursor mesh
	private float cursorX         =  0.12f;
	/**
	 * World y and z of the cursor mesh. updateCursorPosition sets y from cursorRow and never
	 * changes z; the defaults 2.17 and 1.8 match the start cell (4, 4).
	 */
	float                         cursorY          =  2.17f;
	float                         cursorZ          =  1.8f;
	/**
	 * Filled with the cell mesh translation when FIRE starts a spin; spinCell uses its y value for
	 * both the x and y parts of the rotation axis.
	 */
	private float[] cursorPos    = new float[3];
	/**
	 * While true, paint calls drawHud, which also advances the timer; a hidden HUD leaves
	 * elapsedMillis unchanged.
	 */
	private boolean hudVisible  = false;
	/**
	 * Cleared while a cell spin runs. With it false, keyPressed only resets the cell scale and
	 * skips moves, menus and soft keys until spinCell sets it again.
	 */
	private boolean navigationEnabled = true;
	/**
	 * Arms the solved check in advanceState. State 1 sets it and the solved sequence clears it, so
	 * the sequence runs at most once per board build.
	 */
	private boolean initialRender   = true;
	/**
	 * True once the in-game menu has finished sliding in. While true, UP and DOWN move
	 * selectedOption instead of the cursor, and the timer is frozen.
	 */
	private boolean menuVisible    = false;
	/**
	 * Set when the player leaves to the main menu or starts a new puzzle. hideNotify then skips
	 * the splash request.
	 */
	private boolean suspended           = false;
	// Whether cell editing is allowed
	private boolean editingEnabled  = true;
	// Whether the timer is drawn
	private boolean timerVisible;
	/**
	 * Set by menu row 0. It makes showNotify take the full reset branch, and the next advanceState
	 * stops the effect and clears it.
	 */
	private boolean newPuzzleRequested  = false;
	/**
	 * Set by the left soft key during play and by menu row 0, and cleared only by showNotify.
	 * While it stays set, each advanceState call starts effect 100 again.
	 */
	private boolean transitionRequested  = false;
	/**
	 * Text ids of the four menu rows, indexed by selectedOption and by the drawMenu loop.
	 */
	private int[] menuLabelIds  = {23, 24, 25, 26};
	private Camera camera;
	private SuDoKu3D                     game          = null;
	/**
	 * Built fresh in fillSolution and reused by spinColumn for every row, so each row starts from
	 * the rotation the previous rows left in it.
	 */
	private Transform rotationTransform;
	/**
	 * Added to a candidate digit to get its glyph index: digit 5 becomes glyph 21 with offset 16,
	 * or glyph 37 with offset 32.
	 */
	private int digitOffset    = 0;
	private Image menuBackground;
	Image canvasBackground  = null;
	/**
	 * Width of the top and bottom slide strips, grown by 20 per step up to screenWidth. wipeStartX
	 * is the x of the middle strip and shrinks by the same 20 toward 0. On a 240-pixel screen the
	 * slide takes 12 steps.
	 */
	private int wipeX              = 0;
    /**
     * Taken from getWidth while the fields are initialised, before the constructor reads
     * screenWidth.
     */
    private int wipeStartX         = this.getWidth();
    /**
     * Set after the completion wipe when the right soft key is pressed and the time is no best
     * time; the next advanceState turns it into restartPending.
     */
    private boolean resetRequested;
    /**
     * While set, hideNotify keeps suspended and skips the splash request, and showNotify sends the
     * game to screen 1.
     */
    private boolean restartPending       = false;
    /**
     * Four slots; getTranslation fills the first three, and slot 1 holds the y that animateDrop
     * tests.
     */
    float[] tempTranslation    = new float[4];
    /**
     * Height a dropping group must fall below before the next group starts; it rises 0.3 per group
     * so each one stops higher than the last.
     */
    float thresholdY = 2.0f;
  /**
   * Index of the root child that animateDrop is moving.
   */
  int                                    childIndex;
  /**
   * Frames left in the camera sweep of case 10. 30 steps of -0.105 in x and -1 degree take variant
   * 0 from x 3.2 to about 0.05 and undo its initial 30-degree turn.
   */
  int rotationSteps    = 30;

    /**
     * Builds the scene in a fixed order: sprite groups, World, background, cursor mesh, sprite
     * root, then camera. initCamera adds to world, so it must come after the World exists.
     */
    public SudokuCanvas(SuDoKu3D game) {
        this.game = game;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.game.sprites.buildGroups();
        timerVisible = true;
        // Initialize the M3G 3D scene
        world = new World();
        try {
            // A failed load is printed and leaves canvasBackground null, which selects the
            // resource fallback below.
            canvasBackground = AppSupport.loadImage("7s_CanBgnd.png",
                    160000);
        } catch (Exception e) {
            System.out.println("loadIAImage" + e);

        }
        // Use the loaded background if available, else load it from the
        // resource path
        if (canvasBackground == null) {
            world.setBackground(this.game.menuScreen
                    .createBackground("/7s_CanBgnd.png"));
        } else {
            world.setBackground(this.game.menuScreen
                    .createBackgroundFromImage(canvasBackground));
        }
        // translate adds to the mesh's existing translation rather than replacing it.
        GameBoard.cursorMesh.setScale(0.011f, 0.011f, 0.011f);
        GameBoard.cursorMesh.translate(1.6f, 5, 1.8f);
        (world)
                .addChild(GameBoard.cursorMesh);
        (world)
                .addChild(this.game.sprites.root);
        initCamera();

        // Acquire the 3D graphics engine (shared singleton)
        graphics3D = Graphics3D.getInstance();
        // Clears the store's count before a game starts on this canvas.
        SuDoKu3D.gameStore.savedCount = 0;

        // Every group starts at y 9, above the view. animateDrop lowers a group 0.3 per call, so
        // one at y 9 falls below a threshold of 2.0 after 24 calls, at 1.8.
        this.game.sprites.column0
                .setTranslation(-1f, 9f, -1f);
        this.game.sprites.column1
                .setTranslation(-1f, 9f, -1f);
        this.game.sprites.column2
                .setTranslation(-1f, 9f, -1f);
        this.game.sprites.column3
                .setTranslation(-1f, 9f, -1f);
        this.game.sprites.column4
                .setTranslation(-1f, 9f, -1f);
        this.game.sprites.column5
                .setTranslation(-1f, 9f, -1f);
        this.game.sprites.column6
                .setTranslation(-1f, 9f, -1f);
        this.game.sprites.column7
                .setTranslation(-1f, 9f, -1f);
        this.game.sprites.column8
                .setTranslation(-1f, 9f, -1f);
        // Picks the glyph base for candidate digits: 16 when useLetters is false, 32 when it is
        // true.
        if (!this.game.menuScreen.useLetters) {
            digitOffset = 16;
        } else {
            digitOffset = 32;
        }
        try {
            // A failure is printed and leaves menuBackground null.
            menuBackground = Image.createImage("/7s_Menubackg2.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the wall-clock start that drawHud subtracts; any call restarts the live part of the
     * timer from zero.
     */
    private final void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Sets a 52-degree perspective using the canvas aspect ratio, near plane 0.1 and far plane
     * 100. nextInt(2) picks variant 0 or 1: variant 0 is turned 30 degrees about y at x 3.2, uses
     * animateDrop and sweeps back in case 10; variant 1 stays at x 0.1, uses animateLayout and
     * goes straight to case 11.
     */
    private final void initCamera() {
        camera = new Camera();
        camera
                .setPerspective(52f, (float) getWidth()
                        / (float) getHeight(), 0.1f, 100f);
        cameraVariant = SuDoKu3D.random.nextInt(2);
        if (cameraVariant == 0) {
            camera.preRotate(30, 0, 1, 0);
            camera.setTranslation(3.2f, 2.3f, 4.8f);
        } else {
            camera.setTranslation(0.1f, 2.3f, 4.8f);
        }
        (world).addChild(camera);
        (world).setActiveCamera(camera);
        if (demoMode) {
            introDone = true;
            state = 9;
            cameraVariant = 1;
        }
    }
    
    /**
     * Keeps the cached size current so every later layout uses the new dimensions.
     */
    public void  sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Stores elapsed time so drawHud can rebase the timer when the canvas returns. The splash flag
     * is raised only when the hide was not caused by leaving, restarting or screen 1.
     */
    public void hideNotify()   {
        pendingElapsed = elapsedMillis;
        if (!suspended
                && !restartPending
                && SuDoKu3D.screenId != 1) {
            SuDoKu3D.showSplash = true;
        }
        // A pending restart keeps suspended as it is until showNotify handles the restart.
        if (!restartPending) {
            suspended = false;
        }
        if (state == 0) {
        }
    }

    /**
     * Resuming after a record reset goes to screen 1. Resuming after the left soft key without a
     * new-puzzle request also goes to screen 1. Any other pending transitionRequested resets the board,
     * store, timers and cursor, and rebuilds from state 1 with a fresh background.
     */
    public void showNotify()  {
        // Checked first, so a record reset wins over any pending transition.
        if (restartPending
                && !menuVisible) {
            SuDoKu3D.screenId = 1;
            SuDoKu3D.screenChanged = true;
            suspended = false;
            restartPending = false;
        } else if (transitionRequested
                && !menuVisible && !newPuzzleRequested) {
            SuDoKu3D.screenId = 1;
            SuDoKu3D.screenChanged = true;
            transitionRequested = false;
        } else if (transitionRequested) {
            transitionRequested = false;
            SuDoKu3D.board.emptyCount = 0;
            SuDoKu3D.board.reset();
            state = 1;
            SuDoKu3D.gameStore.reset();
            hudVisible = false;
            timerVisible    = false;
            menuVisible    = false;
            wipeX              = 0;
            SuDoKu3D.gameStore.savedTime = 0;
            savedElapsed = 0;
            pendingElapsed = 0;
            elapsedSeconds = 0;
            startSeconds = 0;
            bonusMillis = 0;
            cursorX                = 0.12f;
            cursorY                = 2.17f;
            cursorZ                = 1.8f;
            // Moves the cursor mesh back to cell (4, 4) before the row and column change.
            GameBoard.cursorMesh.setTranslation(
                    cursorX, cursorY, cursorZ);
            // Must run while cursorRow and cursorCol still name the old cell; otherwise that cell
            // would keep its enlarged highlight scale.
            GameBoard.meshes[cursorRow][cursorCol].setScale(0.28f, 0.28f, 0.28f);
            cursorRow              = 4;
            cursorCol              = 4;
            // Puts the middle slide strip back off screen for the next menu slide.
            wipeStartX         = screenWidth;
            backgroundPending    = true;
        } else {
            // Any other return only flags a screen change.
            SuDoKu3D.screenChanged = true;
        }
    }

    /**
     * Renders the 3D world first, then draws the 2D overlays over it in order, so later draws
     * cover earlier ones.
     */
    public void paint(Graphics g) {
        try {
            // releaseTarget sits in finally so the Graphics target is released even when render
            // throws.
            graphics3D.bindTarget(g);
            graphics3D.render(world);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            graphics3D.releaseTarget();
        }
        // Resets the clip after 3D rendering so overlays may use the whole screen.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!introDone) {
            // Centred on the text width and moved 10 pixels right and 7 pixels up from the middle.
            GameBoard.overlay.drawText(g, 15,
                    (screenWidth >> 1)
                            - (GameBoard.overlay.textWidth(15) >> 1)
                            + 10, (screenHeight >> 1) - 7);
        }
        if (hintShown) {
            // Candidates are shown only for editable cells; fixed cells show text 18 at the top
            // instead.
            if (!SuDoKu3D.board.fixed[cursorRow][cursorCol]) {
                drawCandidates(g);
            } else {
                GameBoard.overlay.drawText(g, 18,
                        (screenWidth >> 1)
                                - (GameBoard.overlay.textWidth(18) >>
                                        1), 5);
            }
        }
        // The slide is drawn while state 5 runs and kept once the menu is up. Top and bottom
        // strips grow from the left with width wipeX; the middle strip is full width and slides in
        // from wipeStartX. On 240 by 320 the strips start at y 27, 125 and 205.
        if (state == 5
                || menuVisible) {
            // Above 200 pixels of width, the strips use other heights and offsets than on narrow
            // screens.
            if (screenWidth > 200) {
                g.drawRegion(MenuCanvas.overlayImage, 0, 0,
                        wipeX, (screenHeight >> 2)
                                + (screenHeight >> 4), 0, 0,
                        (screenHeight >> 3) - 13, 0);
                g.drawRegion(MenuCanvas.overlayImage, 0, 0,
                        screenWidth, screenHeight >> 2, 0,
                        wipeStartX, (screenHeight >> 1)
                                - (screenHeight >> 3) + 5, 0);
                g.drawRegion(MenuCanvas.overlayImage, 0, 0,
                        wipeX, (screenHeight >> 2)
                                + (screenHeight >> 5), 0, 0,
                        (screenHeight >> 1)
                                + (screenHeight >> 3) + 5, 0);
            } else {
                g.drawRegion(MenuCanvas.overlayImage, 0, 0,
                        wipeX, (screenHeight >> 2)
                                + (screenHeight >> 5), 0, 0,
                        (screenHeight >> 3) - 5, 0);
                g.drawRegion(MenuCanvas.overlayImage, 0, 0,
                        screenWidth, screenHeight >> 2, 0,
                        wipeStartX, (screenHeight >> 1)
                                - (screenHeight >> 3), 0);
                g.drawRegion(MenuCanvas.overlayImage, 0, 0,
                        wipeX, (screenHeight >> 2)
                                + (screenHeight >> 5), 0, 0,
                        (screenHeight >> 1)
                                + (screenHeight >> 3), 0);
            }
        }
        if (hudVisible) {
            drawHud(g);
        }
        // The menu replaces the footer. Once the solution has been shown, editing is off and state
        // 7 draws only the two footer labels.
        if (menuVisible) {
            drawMenu(g);
        } else if (!editingEnabled
                && state == 7) {
            GameBoard.overlay.drawText(g, 16, screenWidth
                                    - GameBoard.overlay.textWidth(16),
                            screenHeight
                                    - 16);
            GameBoard.overlay.drawText(g, 32, 0,
                            screenHeight
                                    - 16);
        }
        // Clears hudVisible on each frame, so the timer stops while the exit bar runs.
        if (progressActive) {
            hudVisible = false;
            drawProgress(g);
        }
        // The wipe is advanced inside paint, so it moves 20 pixels per repaint and ends with wipeX
        // = screenWidth and wipeStartX = 0.
        if (slidePending) {
            if (wipeX < screenWidth) {
                wipeStartX -= 20;
                wipeX += 20;
            } else {
                wipeX                    = screenWidth;
                wipeStartX   = 0;
            }
            drawWipe(g);
        }
    }

    /**
     * Draws two orange rules around the rows and the soft-key labels at the bottom corners. The
     * second rule's y is a quarter of the height plus the first label's text width plus 5.
     */
    private final void drawMenu(Graphics g) {
        g.setColor(0xff4500);
        g.fillRect(0, (screenHeight >> 2) - 13, screenWidth, 3);
        g.fillRect(0, (screenHeight >> 2)
                        + (GameBoard.overlay.textWidth(menuLabelIds[0]) + 5), screenWidth,
                3);
        GameBoard.overlay.drawText(g, 3,
                screenWidth - GameBoard.overlay.textWidth(3),
                        screenHeight - 16);
        GameBoard.overlay.drawText(g, 32, 0,
                        screenHeight - 16);
        // Rows are 25 pixels apart, starting at a quarter of the screen height. The highlighted
        // row is drawn with highlightFont over a black rounded box, the others with overlay.
        for (int i = 0; i < 4; i++) {
            if (i == selectedOption) {
                g.setColor(0);
                // Row 2 moves its box 14 pixels left instead of 7. The box width comes from
                // overlay.textWidth while its x is centred on highlightFont.textWidth.
                if (i == 2) {
                    g.fillRoundRect((screenWidth >> 1)
                            - (GameBoard.highlightFont.textWidth(menuLabelIds[i]) >> 1) - 14,
                            (screenHeight >> 2) + 25
                                    * selectedOption,
                            GameBoard.overlay.textWidth(menuLabelIds[i]), 18,
                            10, 10);
                } else {
                    g.fillRoundRect((screenWidth >> 1)
                            - (GameBoard.highlightFont.textWidth(menuLabelIds[i]) >> 1) - 7,
                            (screenHeight >> 2) + 25
                                    * selectedOption,
                            GameBoard.overlay.textWidth(menuLabelIds[i]), 18,
                            10, 10);
                }
                GameBoard.highlightFont.drawText(g,
                        menuLabelIds[i], (screenWidth >> 1)
                                - (GameBoard.highlightFont.textWidth(menuLabelIds[i]) >> 1), (screenHeight >> 2) + 25
                                * i);
            } else {
                GameBoard.overlay.drawText(g, menuLabelIds[i],
                        (screenWidth >> 1)
                                - (GameBoard.highlightFont.textWidth(menuLabelIds[i]) >> 1), (screenHeight >> 2) + 25
                                * i);
            }
        }
    }

    /**
     * Draws the HUD and also keeps the clock: elapsedMillis is updated only here, so the timer
     * advances only while the HUD is painted.
     */
    private final void drawHud(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!menuVisible) {
            GameBoard.overlay.drawText(g, 16, screenWidth
                            - GameBoard.overlay.textWidth(16),
                    screenHeight
                            - 16);
        }
        GameBoard.overlay.drawText(g, 32, 0,
                        screenHeight - 16);
        // While a digit is awaited the prompt depends on MenuCanvas.optionIndex; otherwise text 18
        // shows once the intro is over and no hint strip covers the top line.
        if (selectionActive) {
            if (MenuCanvas.optionIndex != 1) {
                GameBoard.overlay.drawText(g, 17,
                        (screenWidth >> 1)
                                - (GameBoard.overlay.textWidth(17) >>
                                        1), 5);
            } else {
                GameBoard.overlay.drawText(g, 44,
                        (screenWidth >> 1)
                                - (GameBoard.overlay.textWidth(44) >>
                                        1), 5);
            }
        } else if (!hintShown && this.introDone) {
            GameBoard.overlay.drawText(g, 18, (screenWidth >> 1)
                            - (GameBoard.overlay.textWidth(18) >>
                                    1), 5);
        }
        // After a pause, restarts startTime and keeps the time already played. The bonus is
        // subtracted because it is added again below: pendingElapsed 65000 with bonus 5000 gives
        // savedElapsed 60000, and the total stays 65000 plus live time.
        if (pendingElapsed != 0) {
            recordStartTime();
            savedElapsed = pendingElapsed
                    - bonusMillis;
            pendingElapsed = 0;
        }
        // Takes the restored time once, then clears the flag so a later restore can apply again.
        if (game.hasRestored) {
            bonusMillis = SuDoKu3D.gameStore.savedTime;
            game.hasRestored = false;
        }
        // Skipped while the menu is visible, so the time shown freezes; closing the menu copies
        // this frozen value into pendingElapsed, so menu time is not counted.
        if (!menuVisible) {
            elapsedMillis = System.currentTimeMillis()
                    - startTime + savedElapsed;
            elapsedMillis += bonusMillis;
            // total time played in seconds
            elapsedSeconds = (int) elapsedMillis
                    / 1000;
        }
        if (timerVisible && !menuVisible) {
            // Time sits to the right of label 32. appImage is anchored bottom-right at 5/8 of the
            // width, and the empty-cell count follows just past the image.
            GameBoard.overlay.drawTime(g, elapsedSeconds,
                    GameBoard.overlay.textWidth(32) +
                            (screenWidth >> 2),
                    screenHeight - 16);
            g
                    .drawImage(this.game.sprites.appImage,
                            (screenWidth >> 1) +
                                    (screenWidth >> 3), screenHeight,
                            Graphics.BOTTOM | Graphics.RIGHT);
            GameBoard.overlay
                    .drawNumber(g,
                            SuDoKu3D.board.emptyCount,
                            (screenWidth >> 1)
                                    + (screenWidth >> 3)
                                    + this.game.sprites.appImage.getWidth()
                                    + (screenWidth >> 5) + 2,
                            screenHeight - 16);
        }
    }

    /**
     * Runs one step of the current state, then the shared checks: the solved sequence, a pending
     * background reload, start and stop requests for effects, and a repaint. Each state sets the
     * next one.
     */
    public void advanceState() {
        switch (state) {
            case 0: // intro animation
                if (!introDone) {
                    // animateDrop moves one group one step per call, so state 0 repeats;
                    // animateLayout blocks until its whole layout is done.
                    if (cameraVariant == 0) {
                        animateDrop();
                    } else {
                        animateLayout();
                    }
                    break;
                } else {
                    state = 9;
                }
                break;
            case 1: // build the board meshes
                revealGrid();
                initialRender = true;
                break;
            case 2: // restart the current puzzle
                clearBoard();
                break;
            case 3: // show the solution
                fillSolution();
                break;
            case 4: // spin the selected cell
                spinCell();
                break;
            case 5: // slide in the in-game menu

                // Steps the slide 20 pixels per call with input off; when it is complete the menu
                // becomes visible, input returns and play continues in state 7.
                if (wipeX < screenWidth) {
                    wipeStartX -= 20;
                    wipeX += 20;
                    inputEnabled = false;
                } else {
                    wipeX                    = screenWidth;
                    wipeStartX   = 0;
                    menuVisible            = true;
                    inputEnabled         = true;
                    state = 7;
                }
                break;
            case 6:
                state = 7;
                break;
            case 8:
                // State 8 is the first state: it starts the falling sound once and then hands over
                // to the intro.
                if (MidiPlayer.soundEnabled) {
                    SuDoKu3D.midiPlayer.playCubefall();
                }
                state = 0;
                break;
            case 9: // intro finished

                // Snaps every group to its final place when the intro ends or is skipped,
                // replacing any partial animation.
                if (introDone || demoMode) {
                    positionGroups();
                }
                // Variant 0 needs the sweep in state 10 because its camera was turned and moved in
                // initCamera.
                if (cameraVariant == 0) {
                    state = 10;
                } else {
                    state = 11;
                }
                SuDoKu3D.midiPlayer.closeCubefall();
                try {
                    AppSupport.stopEffect(0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                // animate translation of camera
                if (rotationSteps > 0) {
                    camera.translate(-0.105f, 0f, 0f);
                    camera.preRotate(-1, 0, 1, 0);
                    rotationSteps--;
                } else {
                    state = 11;
                }

                break;
            // The orbit blocks for 40 frames; the cursor is then placed only if input is on, and
            // state 1 builds the board.
            case 11:
                orbitCamera();
                if (inputEnabled) {
                    GameBoard.cursorMesh.
                            setTranslation(cursorX,
                                    cursorY, cursorZ);
                }
                state = 1;
                break;
            default:
                break;
        }
        // Both conditions are needed: emptyCount alone is also 0 before a board is built, and
        // initialRender is true only after state 1 has run.
        if (SuDoKu3D.board.emptyCount == 0 && initialRender) {
            menuVisible    = false;
            hudVisible      = false;
            inputEnabled         = false;
            game.sprites.loadGameOverTextures();
            animateSolved();
            try {
                // Pauses between the closing columns of animateSolved and the shake of the centre
                // group.
                Thread.sleep(500);
            } catch (Exception ex) {
            }
            shakeColumns();
            inputEnabled = true;
            initialRender = false;
        }
        if (backgroundPending) {
            backgroundPending = false;
            // Uses the same load-or-fallback as the constructor. It restores the play background
            // after animateSolved replaced it with the menu image.
            try {
                // Loads the same image with the same fallback as the constructor.
                canvasBackground = AppSupport.loadImage("7s_CanBgnd.png",
                        160000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (canvasBackground == null) {
                world.setBackground(this.game.menuScreen
                        .createBackground("/7s_CanBgnd.png"));
            } else {
                world.setBackground(this.game.menuScreen
                        .createBackgroundFromImage(canvasBackground));
            }
        }

        // Runs on every step while transitionRequested remains set.
        if (transitionRequested) {
            try {
                AppSupport.startEffect(100, 0, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Converts the request into restartPending so the next showNotify goes to screen 1;
        // cleared here so the effect starts once.
        if (resetRequested) {
            restartPending = true;
            try {
                AppSupport.startEffect(100, 0, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            resetRequested = false;
        }

        if (newPuzzleRequested) {
            try {
                AppSupport.stopEffect(0, 0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            newPuzzleRequested = false;
        }
        repaint();
    }

    /**
     * Each call turns the cell by rotateAngle, which grows 0, 90, 180 and 270, for 540 degrees in
     * four calls. The fifth call resets the orientation, ends the spin and switches keyPressed to
     * digit capture.
     */
    private final void spinCell() {
        if (rotateAngle < 360) {
            GameBoard.meshes[cursorRow][cursorCol]
                    .preRotate(rotateAngle, cursorPos[1], cursorPos[1],
                            0);
            rotateAngle += 90;
        } else {
            GameBoard.meshes[cursorRow][cursorCol].setOrientation(0,
                    cursorPos[1], cursorPos[1], 0);
            state = 7;
            rotateAngle = 0;
            navigationEnabled = true;
            selectionActive = true;
            if (MidiPlayer.soundEnabled) {
                SuDoKu3D.midiPlayer.closeRotate();
            }
        }
    }

    /**
     * Moves one child per call. It drops 0.3 while at or above thresholdY; once below, the next
     * child starts and the threshold rises 0.3; after the last child the intro ends.
     */
    private final void animateDrop() {
        // Drop the child groups one after another
        game.sprites.root.getChild(childIndex)
                .getTranslation(tempTranslation);
        if (tempTranslation[1] >= thresholdY) {
            game.sprites.root.getChild(childIndex)
                    .translate(0, -0.3f, 0);
        } else if (childIndex < game.sprites.root.getChildCount()
                - 1
                && tempTranslation[1] <= thresholdY) {
            thresholdY += 0.3f;
            childIndex++;
        } else {
            state = 9;
            introDone = true;
            if (MidiPlayer.soundEnabled) {
                SuDoKu3D.midiPlayer.closeCubefall();
            }
        }
    }

    private final void animateLayout() {
        // Animate stacking into grid
        byte step = 1;
        animateGroup(game.sprites.column6, 5.27f,
                step);
        step = (byte) (step + 1);
        animateGroup(game.sprites.column7, 4.97f,
                step);
        step = (byte) (step + 1);
        animateGroup(game.sprites.column8, 4.67f,
                step);
        step = (byte) (step + 1);
        animateGroup(game.sprites.column2, 1.5f,
                step);
        step = (byte) (step + 1);
        animateGroup(game.sprites.column1, 1.8f,
                step);
        step = (byte) (step + 1);
        animateGroup(game.sprites.column0, 2.1f,
                step);
        step = (byte) (step + 1);
        animateGroup(game.sprites.column3, 3.38f,
                step);
        step = (byte) (step + 1);
        animateGroup(game.sprites.column4, 3.15f,
                step);
        animateGroup(game.sprites.column5, 2.92f,
                (byte) (step + 1));
        introDone = true;
        state = 9;
        if (MidiPlayer.soundEnabled) {
            SuDoKu3D.midiPlayer.closeCubefall();
        }
    }

    /**
     * Each call blocks for 20 frames of 50 ms and ends early once introDone is set by the '#' skip.
     * Steps 1–3 slide 1.0 left and 2.6 down while growing from 0.1 to 1.1. Steps 4–6 do the same
     * but rise 2.6. Steps 7–9 start from the side at scale 0.85 and move 0.1 per frame toward the
     * middle. Example: column6 starts at y 5.27 and ends at 2.67.
     */
    private final void animateGroup(Group group,
                                    float y,
                                    byte step) {
        // Every group starts small at scale 0.1 from x 0.25, unless its step gives another start x
        // below.
        float scale = .1f;
        float x       = 0.25f;
        // Steps 7 and 9 start at x -2.55 and move right, step 8 starts at 1.45 and moves left;
        // after 20 frames each ends at x -0.55.
        if (step == 7 || step == 9) {
            x = -2.55f;
        }
        if (step == 8) {
            x = 1.45f;
        }
        for (int i = 0; i < 20 && !introDone; i++) {
            if (step == 1 || step == 2
                    || step == 3) {
                x -= .05f;
                y -= .13f;
                scale += .05f;
            } else if (step == 4 || step == 5
                    || step == 6) {
                x -= .05f;
                y += .13f;
                scale += .05f;
            }
            group.setTranslation(x, y,
                    stackZ);
            group.setScale(scale, scale,
                    scale);
            // For steps 7 to 9 the earlier translation and scale are replaced in the same frame:
            // scale 0.85, and the scale value is also passed as z.
            if (step == 7 || step == 8
                    || step == 9) {
                if (step == 7 || step == 9) {
                    x += 0.1f;
                } else if (step == 8) {
                    x -= 0.1f;
                }
                scale = 0.85f;
                group.setScale(scale, scale,
                        scale);
                group.setTranslation(x, y,
                        scale);
            }
            try {
                Thread.sleep(50);
            } catch (Exception ex) {
            }
            repaint();
        }
    }

    /**
     * Places all nine groups at x -0.9 and z -0.3 with scale 1.1. stackY starts at 1.5 and grows
     * before each group, giving y 1.86, 2.22, 2.58, 3.03, 3.39, 3.75, 4.20, 4.56 and 4.92 for
     * groups 0 to 8.
     */
    private final void positionGroups() {
        stackY = 1.5f;
        stackZ = -0.3f;
        columnX = -0.9f;
        advanceStack((byte) 0);
        game.sprites.column0
                .setTranslation(columnX, stackY, stackZ);
        game.sprites.column0
                .setScale(1.1f, 1.1f, 1.1f);
        advanceStack((byte) 1);
        game.sprites.column1
                .setTranslation(columnX, stackY, stackZ);
        game.sprites.column1
                .setScale(1.1f, 1.1f, 1.1f);
        advanceStack((byte) 2);
        game.sprites.column2
                .setTranslation(columnX, stackY, stackZ);
        game.sprites.column2
                .setScale(1.1f, 1.1f, 1.1f);
        advanceStack((byte) 3);
        game.sprites.column3
                .setTranslation(columnX, stackY, stackZ);
        game.sprites.column3
                .setScale(1.1f, 1.1f, 1.1f);
        advanceStack((byte) 4);
        game.sprites.column4
                .setTranslation(columnX, stackY, stackZ);
        game.sprites.column4
                .setScale(1.1f, 1.1f, 1.1f);
        advanceStack((byte) 5);
        game.sprites.column5
                .setTranslation(columnX, stackY, stackZ);
        game.sprites.column5
                .setScale(1.1f, 1.1f, 1.1f);
        advanceStack((byte) 6);
        game.sprites.column6
                .setTranslation(columnX, stackY, stackZ);
        game.sprites.column6
                .setScale(1.1f, 1.1f, 1.1f);
        advanceStack((byte) 7);
        game.sprites.column7
                .setTranslation(columnX, stackY, stackZ);
        game.sprites.column7
                .setScale(1.1f, 1.1f, 1.1f);
        advanceStack((byte) 8);
        game.sprites.column8
                .setTranslation(columnX, stackY, stackZ);
        game.sprites.column8
                .setScale(1.1f, 1.1f, 1.1f);
    }

    private final void advanceStack(byte i)  {
        // The larger gap of 0.45 before groups 3 and 6 splits the nine groups into three bands of
        // three.
        if (i == 3 || i == 6) {
            stackY += 0.45f;
        } else {
            stackY += 0.36f;
        }
    }

    /**
     * Moves the camera straight toward the board and back: z goes from 4.1 down to 0.1 in 20 steps
     * of 0.2, then back to 4.1, with 10 ms per step. Only the translation changes, so variant 0
     * keeps its orientation.
     */
    private final void orbitCamera() {
        float x    = 0;
        float z    = 4.1f;
        if (cameraVariant == 0) {
            x = 0;
        } else {
            x = 0.1f;
        }
        for (int i = 0; i < 40; i++) {
            if (i < 20) {
                z -= 0.2f;
            } else {
                z += 0.2f;
            }
            camera.setTranslation(x, 2.3f, z);
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            repaint();
        }
    }

    /**
     * Two modes: with selectionActive false, keys move the cursor, drive the menus and handle soft
     * keys; with it true, only digits 1 to 9 are read. Every key ends with a repaint.
     */
    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // '#' always passes so the intro can be skipped while input is off.
        if (!inputEnabled && keyCode != Canvas.KEY_POUND) {
            return;
        }
        if (!selectionActive) {
            action = getGameAction(keyCode);
            // Shrinks the current cell first, so only the cell under the cursor after the move is
            // enlarged.
            scaleCell(cursorRow, cursorCol);
            if (navigationEnabled) {
                hintShown = false;
                switch (action) {
                    // UP raises cursorRow because higher rows sit higher on screen (cursorY grows
                    // with the row); the row is kept at most 8.
                    case Canvas.UP:
                        if (!menuVisible
                                && editingEnabled) {
                            cursorRow++;
                            if (cursorRow >= 8) {
                                cursorRow = 8;
                            }
                            updateCursorPosition();
                            GameBoard.cursorMesh
                                    .setTranslation(cursorX,
                                            cursorY, cursorZ);
                            // Fixed cells stay at rest scale; only editable ones are enlarged
                            // under the cursor.
                            if (!SuDoKu3D.board.fixed[cursorRow][cursorCol]) {
                                GameBoard.meshes[cursorRow][cursorCol].setScale(0.32f, 0.32f, 0.55f);
                            }
                        } else {
                            // In the menu, UP moves the highlight up and wraps from row 0 to row
                            // 3.
                            selectedOption--;
                            if (selectedOption < 0) {
                                selectedOption = 3;
                            }
                        }
                        break;
                    case Canvas.RIGHT:
                        if (!menuVisible
                                && editingEnabled) {
                            cursorCol++;
                            if (cursorCol >= 8) {
                                cursorCol = 8;
                            }
                            updateCursorPosition();
                            GameBoard.cursorMesh
                                    .setTranslation(cursorX,
                                            cursorY, cursorZ);
                            if (!SuDoKu3D.board.fixed[cursorRow][cursorCol]) {
                                GameBoard.meshes[cursorRow][cursorCol].setScale(0.32f, 0.32f, 0.55f);
                            }
                        }
                        break;
                    case Canvas.LEFT:
                        if (!menuVisible
                                && editingEnabled) {
                            cursorCol--;
                            if (cursorCol <= 0) {
                                cursorCol = 0;
                            }
                            updateCursorPosition();
                            GameBoard.cursorMesh
                                    .setTranslation(cursorX,
                                            cursorY, cursorZ);
                            if (!SuDoKu3D.board.fixed[cursorRow][cursorCol]) {
                                GameBoard.meshes[cursorRow][cursorCol].setScale(0.32f, 0.32f, 0.55f);
                            }
                        }
                        break;
                    case Canvas.DOWN:
                        if (!menuVisible
                                && editingEnabled) {
                            // DOWN lowers the row, kept at least 0; in the menu it moves the
                            // highlight down and wraps from 3 to 0.
                            cursorRow--;
                            if (cursorRow <= 0) {
                                cursorRow = 0;
                            }
                            updateCursorPosition();
                            GameBoard.cursorMesh
                                    .setTranslation(cursorX,
                                            cursorY, cursorZ);
                            if (!SuDoKu3D.board.fixed[cursorRow][cursorCol]) {
                                GameBoard.meshes[cursorRow][cursorCol].setScale(0.32f, 0.32f, 0.55f);
                            }
                        } else {
                            selectedOption++;
                            if (selectedOption >= 4) {
                                selectedOption = 0;
                            }
                        }
                        break;
                    case Canvas.FIRE:
                        if (!menuVisible
                                && editingEnabled) {
                            // A fixed cell cannot be edited, so FIRE only returns to play; an
                            // editable cell starts the spin in state 4 with navigation blocked
                            // until the spin ends.
                            if (SuDoKu3D.board.fixed[cursorRow][cursorCol]) {
                                selectionActive = false;
                                state = 7;
                            } else {
                                if (MidiPlayer.soundEnabled) {
                                    SuDoKu3D.midiPlayer.closeRight();
                                    SuDoKu3D.midiPlayer.closeWrong();
                                    SuDoKu3D.midiPlayer.playRotate();
                                }
                                state = 4;
                                navigationEnabled = false;
                            }
                            // Stores the cell position for the spin axis in spinCell.
                            GameBoard.meshes[cursorRow][cursorCol].getTranslation(cursorPos);
                        }
                        break;
                    default:
                        break;
                }
                // # pressed
                if (keyCode == Canvas.KEY_POUND && !introDone) {
                    introDone = true;
                    state = 9;
                }
                // * pressed
                if (keyCode == Canvas.KEY_STAR
                        && !menuVisible && editingEnabled) {
                    clearCell();
                }
                // 0 pressed
                if (keyCode == Canvas.KEY_NUM0 && !menuVisible
                        && editingEnabled) {
                    markCell(cursorRow, cursorCol);
                    hintShown = true;
                }
                // left soft key: leave to the main menu
                if (!menuVisible
                        && (keyCode == -6 || keyCode == -21)
                        && !slidePending) {
                    transitionRequested = true;
                    // Saves the elapsed time so the timer resumes from it, and sets suspended so
                    // hideNotify does not request the splash.
                    pendingElapsed = elapsedMillis;
                    this.game.menuScreen.setupMenuWithResume();
                    SuDoKu3D.midiPlayer.closeRight();
                    SuDoKu3D.midiPlayer.closeWrong();
                    SuDoKu3D.midiPlayer.closeRotate();
                    if (MidiPlayer.soundEnabled) {
                        SuDoKu3D.midiPlayer.playBackground();
                    }
                    suspended = true;
                }
                // right soft key: open the in-game menu
                else if (!menuVisible
                        && !slidePending
                        && (keyCode == -7 || keyCode == -22)) {
                    // Starts the menu slide; HUD and timer are hidden so the strips are not drawn
                    // over them.
                    state = 5;
                    hudVisible   = false;
                    timerVisible = false;
                }
                else if (keyCode != -7 && keyCode != -22) {
                    // left soft key closes the in-game menu
                    if (menuVisible
                            && (keyCode == -6 || keyCode == -21)) {
                        // Closing the menu stores the frozen time for rebasing, puts the slide
                        // back to its start and shows the HUD and timer again.
                        pendingElapsed = elapsedMillis;
                        SuDoKu3D.screenId = 3;
                        SuDoKu3D.screenChanged = true;
                        menuVisible = false;
                        inputEnabled = true;
                        wipeX = 0;
                        wipeStartX = screenWidth;
                        selectedOption = 0;
                        hudVisible = true;
                        timerVisible = true;
                    }
                }
                // right soft key selects the highlighted menu entry
                else if (menuVisible) {
                    if (selectedOption == 0) {
                        // Row 0, new puzzle: only flags are set here; showNotify later clears the
                        // board and state 1 builds it.
                        editingEnabled = true;
                        suspended = true;
                        newPuzzleRequested = true;
                        transitionRequested = true;
                    } else if (selectedOption == 1
                            && editingEnabled) {
                        editingEnabled = false;
                        state = 3;
                        timerVisible = false;
                        menuVisible = false;
                        wipeX                    = 0;
                        selectedOption         = 0;
                        cursorX                = 0.12f;
                        cursorY                = 2.17f;
                        cursorZ                = 1.8f;
                        GameBoard.cursorMesh
                                .setTranslation(cursorX,
                                        cursorY, cursorZ);
                        cursorRow              = 4;
                        cursorCol              = 4;
                        wipeStartX         = screenWidth;
                        inputEnabled         = false;
                    } else if (selectedOption == 2) {
                        // Row 2, restart: zeroes every timer part and restarts startTime before
                        // state 2 clears the editable cells.
                        elapsedSeconds = 0;
                        startSeconds = 0;
                        bonusMillis = 0;
                        savedElapsed = 0;
                        recordStartTime();
                        state = 2;
                        menuVisible    = false;
                        wipeX              = 0;
                        timerVisible   = true;
                        cursorX = 0.12f;
                        cursorY = 2.17f;
                        cursorZ = 1.8f;
                        GameBoard.cursorMesh
                                .setTranslation(cursorX,
                                        cursorY, cursorZ);
                        cursorRow      = 4;
                        cursorCol      = 4;
                        selectedOption         = 0;
                        wipeStartX = screenWidth;
                        editingEnabled        = true;
                    } else if (selectedOption == 3
                            && editingEnabled) {
                        inputEnabled       = false;
                        wipeStartX   = screenWidth;
                        menuVisible      = false;
                        wipeX                = 0;
                        progressActive = true;
                        hudVisible     = false;
                        timerVisible   = false;
                    }
                }
                if (progressActive) {
                    // The left soft key skips the bar: it saves and exits at once.
                    if (keyCode == -6
                            || keyCode == -21) {
                        SuDoKu3D.gameStore.save();
                        game.exit();
                    }
                }

                if (slidePending) {
                    // After the completion wipe the right soft key acts only when the time is no
                    // best time. resetRequested makes the next advanceState set restartPending,
                    // which showNotify turns into screen 1.
                    if ((keyCode == -7 || keyCode == -22)
                            && noBestTime) {
                        resetRequested = true;
                        SuDoKu3D.gameStore.reset();
                        SuDoKu3D.gameStore.savedCount = 0;
                        game.menuScreen.setupMenuWithoutResume();
                        if (MidiPlayer.soundEnabled) {
                            SuDoKu3D.midiPlayer.closeCongrats();
                        }
                        if (MidiPlayer.soundEnabled) {
                            SuDoKu3D.midiPlayer.playBackground();
                        }
                    }
                }
            }
        } else {
            // cell value capture mode
            if (selectionActive) {
                // Candidates are rebuilt on every key in this mode, so enterDigit always checks
                // against the current board.
                updateCandidates(cursorRow, cursorCol);
                // pressed values 1..9
                if (keyCode > Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    enterDigit(keyCode - Canvas.KEY_NUM0);
                }
            }
        }
        repaint();
    }

    private final void enterDigit(int i) {
        // candidates holds digit k + 1 at index k, or 0 when that digit is excluded, so a linear
        // search finds it.
        boolean isCandidate = false;
        for (int j = 0; j < 9; j++) {
            if (candidates[j] == i) {
                isCandidate = true;
                break;
            }
        }
        // A digit is accepted when it is still a candidate or equals the cell's current value. The
        // current value is never among the candidates, because computeCandidates also scans the
        // cursor cell itself. A rejected digit clears the cell but is still shown, with appearance
        // 1; a cell it clears counts as empty again.
        if (!isCandidate
                && SuDoKu3D.board.values[cursorRow][cursorCol] != i) {
            if (MidiPlayer.soundEnabled) {
                SuDoKu3D.midiPlayer.playWrong();
            }
            game.sprites.pending = true;
            SuDoKu3D.board.values[cursorRow][cursorCol] = 0;
            if (!SuDoKu3D.board.empty[cursorRow][cursorCol]) {
                SuDoKu3D.board.emptyCount++;
                SuDoKu3D.board.empty[cursorRow][cursorCol] = true;
            }
            game.sprites.applyValueAppearance(1,
                    cursorRow, cursorCol, i);
        } else {
            if (MidiPlayer.soundEnabled) {
                SuDoKu3D.midiPlayer.playRight();
            }
            game.sprites.pending = false;
            SuDoKu3D.board.values[cursorRow][cursorCol] = i;
            if (SuDoKu3D.board.empty[cursorRow][cursorCol]) {
                SuDoKu3D.board.emptyCount--;
                SuDoKu3D.board.empty[cursorRow][cursorCol] = false;
            }
            game.sprites.applyValueAppearance(2,
                    cursorRow, cursorCol, i);
        }
        // A sum of 0 means every digit is excluded for this cell.
        int j = 9;
        int candidateSum = 0;
        for (; --j >= 0; ) {
            candidateSum += candidates[j];
        }
        // no candidate left for this cell
        if (candidateSum == 0) {
            // After the branches above, the cell holds i only if the digit was accepted, so this
            // acts only on a rejected digit.
            if (SuDoKu3D.board.values[cursorRow][cursorCol] != i) {
                if (MidiPlayer.soundEnabled) {
                    SuDoKu3D.midiPlayer.playWrong();
                }
                game.sprites.pending = true;
                game.sprites.applyValueAppearance(1,
                        cursorRow, cursorCol, i);
                SuDoKu3D.board.values[cursorRow][cursorCol] = 0;
            }
        }
        // Any digit, right or wrong, ends capture mode; the next keys move the cursor again.
        selectionActive = false;
    }

    // Restores the normal size of the cell mesh
    void scaleCell(int row, int col) {
        // 0.28 is the rest scale; the cursor cell is shown at 0.32, 0.32, 0.55.
        GameBoard.meshes[row][col]
                .setScale(0.28f, 0.28f, 0.28f);
    }

    // Reveal stage
    private final void revealGrid() {
        // Input is off and the cursor hidden while the cells flip. All cells tip forward 45
        // degrees, get their appearance and tip back.
        inputEnabled = false;
        GameBoard.cursorMesh.setRenderingEnable(false);
        rotateAllCells(true);
        for (int r = 8; r >= 0; r--) {
            for (int c = 8; c >= 0; c--) {
                // Empty cells get the base look; filled cells get appearance 0 when fixed and 2
                // otherwise, the same code enterDigit uses for an accepted digit.
                if (SuDoKu3D.board.values[r][c] == 0) {
                    game.sprites.applyBaseAppearance(r, c, 0);
                } else if (SuDoKu3D.board.values[r][c] != 0) {
                    if (SuDoKu3D.board.fixed[r][c]) {
                        game.sprites.applyValueAppearance(
                                0, r, c,
                                SuDoKu3D.board.values[r][c]);
                        repaint();
                    } else {
                        game.sprites.applyValueAppearance(
                                2, r, c,
                                SuDoKu3D.board.values[r][c]);
                        repaint();
                    }
                }
            }
        }
        rotateAllCells(false);
        // The timer starts only once the board is shown, so the reveal is not counted.
        recordStartTime();
        hudVisible = true;
        timerVisible   = true;
        // Play starts: HUD and timer on, state 7, cursor visible at its cell, and the cell
        // enlarged if it is editable.
        state = 7;
        GameBoard.cursorMesh.setRenderingEnable(true);
        GameBoard.cursorMesh.setTranslation(
                cursorX, cursorY, cursorZ);
        if (!SuDoKu3D.board.fixed[cursorRow][cursorCol]) {
            GameBoard.meshes[cursorRow][cursorCol].setScale(0.32f, 0.32f, 0.55f);
        }
        inputEnabled = true;
    }

    // Shows the solved board
    private final void fillSolution() {
        // The y of child 4 of column4 becomes the spin axis. Each row spins, then every cell gets
        // the value from Board.solution with appearance 0, the look used for fixed cells.
        rotationTransform = new Transform();
        float[] corePos = new float[3];
        game.sprites.column4.getChild(4).getTranslation(
                corePos);
        game.sprites.pending = false;
        for (int row = 8; row >= 0; row--) {
            spinColumn(row, corePos[1]);
            for (int col = 8; col >= 0; col--) {
                byte value = Board.solution[row][col];
                game.sprites.applyValueAppearance(0,
                        row, col, value);
            }
        }
        state = 7;
        inputEnabled = true;
    }

    private final void clearCell() {
        // Fixed cells are never cleared. The count grows only when the cell was not already empty,
        // so emptyCount stays equal to the number of empty flags.
        if (!SuDoKu3D.board.fixed[cursorRow][cursorCol]) {
            SuDoKu3D.board.values[cursorRow][cursorCol] = 0;
            game.sprites.applyBaseAppearance(cursorRow, cursorCol, 0);
            if (!SuDoKu3D.board.empty[cursorRow][cursorCol]) {
                SuDoKu3D.board.emptyCount++;
                SuDoKu3D.board.empty[cursorRow][cursorCol] = true;
            }
        }
    }

    private final void clearBoard() {
        // Counts the editable cells it clears, at most 81, which fits a byte.
        byte count = 0;
        hudVisible = true;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (!SuDoKu3D.board.fixed[i][j]) {
                    count++;
                    SuDoKu3D.board.values[i][j] = 0;
                    SuDoKu3D.board.empty[i][j] = true;
                    game.sprites.applyBaseAppearance(i, j, 0);
                }
            }
            // Turns the whole root 40 degrees per row: 9 rows make 360 degrees, so the board ends
            // in its starting orientation.
            game.sprites.root.preRotate(40f, 0f,
                    1f, 0f);
            repaint();
        }
        // Fixed cells are never empty here, so the count of cleared cells is the new empty count.
        SuDoKu3D.board.emptyCount = (short) count;
        state = 7;
    }

    private final void updateCandidates(int i, int j) {
        // Chooses the 3 by 3 box from row i and column j. Example: i 4 and j 7 give rows 3 to 5
        // and columns 6 to 8. On a fixed cell the previous candidates stay unchanged.
        if (!SuDoKu3D.board.fixed[cursorRow][cursorCol]) {
            if (i < 3 && j < 3) {
                computeCandidates((byte) 0, (byte) 3, (byte) 0, (byte) 3);
            } else if (i < 3 && j >= 3 && j < 6) {
                computeCandidates((byte) 0, (byte) 3, (byte) 3, (byte) 6);
            } else if (i < 3 && j >= 6 && j < 9) {
                computeCandidates((byte) 0, (byte) 3, (byte) 6, (byte) 9);
            } else if (i >= 3 && i < 6 && j < 3) {
                computeCandidates((byte) 3, (byte) 6, (byte) 0, (byte) 3);
            } else if (i >= 3 && i < 6 && j < 6) {
                computeCandidates((byte) 3, (byte) 6, (byte) 3, (byte) 6);
            } else if (i >= 3 && i < 6 && j >= 6 && j < 9) {
                computeCandidates((byte) 3, (byte) 6, (byte) 6, (byte) 9);
            } else if (i >= 6 && j >= 0 && j < 3) {
                computeCandidates((byte) 6, (byte) 9, (byte) 0, (byte) 3);
            } else if (i >= 6 && j >= 3 && j < 6) {
                computeCandidates((byte) 6, (byte) 9, (byte) 3, (byte) 6);
            } else if (i >= 6 && j >= 6 && j < 9) {
                computeCandidates((byte) 6, (byte) 9, (byte) 6, (byte) 9);
            }
        }
    }

    private final void computeCandidates(byte start,
                                         byte end,
                                         byte colStart,
                                         byte colEnd) {
        // Starts from all nine digits and zeroes each one found in the box, then in the cursor's
        // row and column.
        byte[] digits = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        byte[] rowValues = new byte[9];
        byte[] colValues = new byte[9];
        for (byte i = start; i < end; i++) {
            for (byte j = colStart; j < colEnd; j++) {
                for (byte k = 0; k < 9; k++) {
                    if (SuDoKu3D.board.values[i][j] == digits[k]) {
                        digits[k] = 0;
                    }
                }
            }
        }
        // Row and column are read at cursorRow and cursorCol, which every caller passes as the box
        // cell.
        for (byte i = 0; i < 9; i++) {
            rowValues[i] = (byte) SuDoKu3D.board.values[cursorRow][i];
            colValues[i] = (byte) SuDoKu3D.board.values[i][cursorCol];
        }
        for (byte i = 0; i < 9; i++) {
            for (byte j = 0; j < 9; j++) {
                if (rowValues[j] == digits[i]) {
                    digits[i] = 0;
                }
                if (colValues[j] == digits[i]) {
                    digits[i] = 0;
                }
            }
        }
        // Writes back by position: digit 5 seen anywhere leaves candidates[4] at 0.
        for (int i = 0; i < 9; i++) {
            if (digits[i] != 0) {
                candidates[i] = digits[i];
            } else {
                candidates[i] = 0;
            }
        }
    }

    /**
     * Recomputes the candidates for the '0' key and turns on the strip drawn by paint.
     */
    private final void markCell(int i, int j) {
        updateCandidates(i, j);
        hintShown = true;
    }

    private final void drawCandidates(Graphics g) {
        // Counts the remaining candidates; with none left, the wrong-cell report below is shown
        // instead.
        int i = 0;
        int j = 0;
        for (j = 0; j < 9; j++) {
            if (candidates[j] != 0) {
                i++;
            }
        }
        if (i > 0) {
            // The green strip sits at 1/32 of the height and is 1/16 of the height tall.
            g.setColor(0x589665);
            if (screenWidth > 200) {
                g.fillRect(2, screenHeight >> 5,
                        screenWidth - 5, screenHeight >> 4);
            } else {
                g.fillRect(2, screenHeight >> 5,
                        screenWidth - 3, screenHeight >> 4);
            }
            for (j = 0; j < 9; j++) {
                g.setColor(0xFF33FF);
                // Each outline starts at x 2 and widens by screenWidth / 9, so the nested
                // rectangles mark nine slots.
                g.drawRect(2, screenHeight >> 5,
                        screenWidth / 9 * (j + 1),
                        screenHeight >> 4);
                if (candidates[j] != 0) {
                    if (screenWidth > 200) {
                        // The glyph sits in slot j: on a 240-pixel screen slot 3 starts at 11 + 26
                        // * 3 = 89.
                        GameBoard.overlay.drawGlyph(g, candidates[j] + digitOffset,
                                11 + (screenWidth / 9)
                                        * j,
                                (screenHeight >> 5) + 1);
                    } else {
                        GameBoard.overlay.drawGlyph(g, candidates[j] + digitOffset,
                                9 + (screenWidth / 9) * j,
                                (screenHeight >> 5) - 3);
                    }
                }
            }
        } else {
            // no candidate left: report the first wrong cell
            int row = 0;
            // A cell counts when it holds a digit different from Board.solution. Its row is shown
            // as 9 - row and its column as j + 1, both added to the glyph base 16 that digitOffset
            // also uses.
            for (; row < 9; row++) {
                for (j = 8; j >= 0; j--) {
                    if (Board.solution[row][j] != SuDoKu3D.board.values[row][j]
                            && SuDoKu3D.board.values[row][j] != 0) {
                        GameBoard.overlay.drawText(g, 27,
                                (screenWidth >> 1)
                                        - (GameBoard.overlay.textWidth(27) >> 1)
                                        - 10, 5);
                        // Example: a wrong value at row 2, column 5 shows glyphs 23 and 22.
                        GameBoard.overlay.drawGlyph(g, (8 - row) + 1 + 16,
                                (screenWidth >> 1)
                                        + (GameBoard.overlay.textWidth(27) >> 1)
                                        - (screenWidth >> 3) + 10, 5);
                        GameBoard.overlay.drawGlyph(g, 12,
                                (screenWidth >> 1)
                                        + (GameBoard.overlay.textWidth(27) >> 1)
                                        - (screenWidth >> 4) + 5, 5);
                        GameBoard.overlay.drawGlyph(g, j + 1 + 16,
                                (screenWidth >> 1)
                                        + (GameBoard.overlay.textWidth(27) >> 1)
                                        - 5, 5);
                        return;
                    }
                }
            }
        }
    }

    // Progress bar shown while exiting
    private final void drawProgress(Graphics g) {
        // Every paint adds one to the bar. It starts at 20, the store is saved when it reaches 40,
        // and the game exits once it passes half the width: at 121 on a 240-pixel screen, after
        // 101 paints.
        g.setClip(0, 0, screenWidth, screenHeight);
        try {
            Thread.sleep(10);
        } catch (Exception exception) {
        }
        progressWidth++;
        if (progressWidth == 40) {
            SuDoKu3D.gameStore.save();
        }
        if (progressWidth > screenWidth >> 1) {
            game.exit();
        }
        g.setColor(0xffffff);
        // White track half the screen wide from a quarter of the width, with the red fill over it
        // growing from the same x.
        g.fillRoundRect(screenWidth >> 2,
                screenHeight >> 1, screenWidth >> 1, 15, 10, 10);
        g.setColor(0xFF0000);
        g.fillRoundRect(screenWidth >> 2,
                screenHeight >> 1, progressWidth, 15, 10, 10);
        g.setColor(0xffffff);
        GameBoard.overlay.drawText(g, 20, (screenWidth >> 1) - 40,
                (screenHeight >> 1) - 2);
    }

    /**
     * Draws the result screen: a strip growing from the left at a quarter of the height and one
     * sliding in at three quarters, with text 43, label 21 and the final time.
     */
    final void drawWipe(Graphics g) {
        g.drawRegion(MenuCanvas.overlayImage, 0, 0, wipeX, 20, 0, 0,
                screenHeight >> 2, 0);
        g.drawRegion(MenuCanvas.overlayImage, 0, 0, screenWidth, 20, 0, wipeStartX,
                3 * (screenHeight / 4), 0);
        GameBoard.overlay.drawText(g, 43, (screenWidth >> 1)
                        - (GameBoard.overlay.textWidth(43) >> 1),
                screenHeight >> 2);
        GameBoard.overlay.drawText(g, 21, screenWidth >> 4,
                3 * (screenHeight / 4));
        GameBoard.overlay.drawTime(g, elapsedSeconds,
                (screenWidth >> 1) + (screenWidth >> 2) + 20,
                3 * (screenHeight / 4));
        // frameCounter only ever increases, so this check runs once per canvas, on the 60th wipe
        // frame. A time at least each of the three stored best times is no best time; any other
        // asks the loop for the name form (bestTimeEntry) and a screen switch. noBestTime also
        // gates the right soft key after the wipe in keyPressed.
        frameCounter++;
        // Runs only on frame 60, so the comparison and any best-time request are made once.
        if (frameCounter == 60) {
            completionSeconds = elapsedSeconds;
            if (completionSeconds >= GameStore.bestTimes[0]
                    && completionSeconds >= GameStore.bestTimes[1]
                    && completionSeconds >= GameStore.bestTimes[2]) {
                noBestTime = true;
            } else {
                noBestTime = false;
                SuDoKu3D.bestTimeEntry = true;
                SuDoKu3D.screenChanged = true;
            }
        }
        // Label 16 is drawn only after the check found no best time, which is when the right soft
        // key works.
        if (noBestTime) {
            GameBoard.overlay.drawText(g, 16, screenWidth
                            - GameBoard.overlay.textWidth(16),
                    screenHeight
                            - 16);
        }
    }

    private final void detachScene() {
        // Removes each mesh from its group first, then the nine groups from root, then root from
        // world, and drops the references: group k holds meshes[k][0..8].
        for (int i = 0; i < 9; i++) {
            game.sprites.column0
                    .removeChild(GameBoard.meshes[0][i]);
            game.sprites.column1
                    .removeChild(GameBoard.meshes[1][i]);
            game.sprites.column2
                    .removeChild(GameBoard.meshes[2][i]);
            game.sprites.column3
                    .removeChild(GameBoard.meshes[3][i]);
            game.sprites.column4
                    .removeChild(GameBoard.meshes[4][i]);
            game.sprites.column5
                    .removeChild(GameBoard.meshes[5][i]);
            game.sprites.column6
                    .removeChild(GameBoard.meshes[6][i]);
            game.sprites.column7
                    .removeChild(GameBoard.meshes[7][i]);
            game.sprites.column8
                    .removeChild(GameBoard.meshes[8][i]);
        }
        game.sprites.root
                .removeChild(game.sprites.column0);
        game.sprites.root
                .removeChild(game.sprites.column1);
        game.sprites.root
                .removeChild(game.sprites.column2);
        game.sprites.root
                .removeChild(game.sprites.column3);
        game.sprites.root
                .removeChild(game.sprites.column4);
        game.sprites.root
                .removeChild(game.sprites.column5);
        game.sprites.root
                .removeChild(game.sprites.column6);
        game.sprites.root
                .removeChild(game.sprites.column7);
        game.sprites.root
                .removeChild(game.sprites.column8);
        world
                .removeChild(game.sprites.root);
        game.sprites.column0 = null;
        game.sprites.column1 = null;
        game.sprites.column2 = null;
        game.sprites.column3 = null;
        game.sprites.column4 = null;
        game.sprites.column5 = null;
        game.sprites.column6 = null;
        game.sprites.column7 = null;
        game.sprites.column8 = null;
        game.sprites.root = null;
    }

    /**
     * Once this runs, world, camera and graphics3D are null, so paint and advanceState must not
     * run afterwards.
     */
    public final void dispose() {
        detachScene();
        world.
                removeChild(GameBoard.cursorMesh);
        world
                .removeChild(camera);
        camera  = null;
        world = null;
        graphics3D     = null;
    }

    // puzzle solved: switch to the end scene
    void animateSolved() {
        // Stops the other sounds before the closing tune plays.
        if (MidiPlayer.soundEnabled) {
            SuDoKu3D.midiPlayer.closeRight();
            SuDoKu3D.midiPlayer.closeWrong();
            SuDoKu3D.midiPlayer.closeRotate();
            SuDoKu3D.midiPlayer.playCongrats();
        }
        world.setBackground(this.game.menuScreen
                .createBackground("/7s_Menubackg.png"));
        // The cursor is hidden for the rest of the end scene.
        GameBoard.cursorMesh.setRenderingEnable(false);
        float[] position4 = new float[3];
        float[] position1 = new float[3];
        float[] position2 = new float[3];
        float[] unusedRef    = new float[3];
        float speedY = 4.2f;
        int step = 10;
        byte rightColumn = 8;
        // The centre group's position is read once and is the target of every pair of closing
        // groups.
        game.sprites.root.getChild(4)
                .getTranslation(position4);
        // Pairs root child 0 with 8, 1 with 7, 2 with 6 and 3 with 5, each pair meeting at the
        // centre group's height.
        for (byte columnIndex = 0; columnIndex < 4; columnIndex++) {
            game.sprites.root.getChild(columnIndex)
                    .getScale(unusedRef);
            game.sprites.root.getChild(
                            columnIndex)
                    .getTranslation(position1);
            game.sprites.root.getChild(rightColumn)
                    .getTranslation(position2);
            animateColumns((byte) step, columnIndex,
                    rightColumn, position2[1], position1[1], position4[0],
                    position4[1], position1[0], position1[2]);
            rightColumn--;
        }
        // Restores the centre group's position after the pairs, then stretches it in z to 1.4.
        game.sprites.root
                .getChild(4)
                .setTranslation(position4[0], position4[1],
                        position4[2]);
        game.sprites.root
                .getChild(4)
                .setScale(1.1f, 1.1f, 1.4f);
        for (int i = 0; i < 9; i++) {
            // Gives each of the nine indices the appearance chosen by applyAppearance for (i, i).
            game.sprites.applyAppearance(i, i);
        }
        this.repaint();
        // Starts the wipe that paint advances and that ends in the best-time check.
        slidePending    = true;
    }

    void animateColumns(byte endStep,
                               byte i,
                               byte j,
                               float y1,
                               float y2,
                               float x1,
                               float y3,
                               float x2,
                               float z) {
        // Move column i up and column j down until they meet
        float scale = 1.1f;
        // Moves child i up and child j down 0.1 per frame, 100 ms apart, until i reaches height
        // y3. Example: from 1.86 to 3.39 takes 16 frames. If y2 already reaches y3, no frame runs
        // and both are just hidden.
        for (; y2 < y3; ) {
            scale -= 0.05;
            game.sprites.root.getChild(i)
                    .setTranslation(x2, y2, 0.2f);
            game.sprites.root.getChild(j)
                    .setTranslation(x2, y1, 0.2f);
            this.repaint();
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            y2 += 0.1f;
            y1 -= 0.1f;
        }
        // Both children are hidden once they meet, leaving the centre group visible.
        game.sprites.root.getChild(i).setRenderingEnable(false);
        game.sprites.root.getChild(j).setRenderingEnable(false);
    }

    void shakeColumns() {
        // Shakes the nine children of column4 for 30 rounds of 100 ms. Each child moves left 0.2
        // per round until its x is at most -0.55, then moves right and down 0.2 per round.
        float[] translation = new float[3];
        float translateX;
        float translateY;
        boolean skip[] = new boolean[9];
        for (int i = 0; i < 30; i++) {
            // The rotation grows by 10 degrees per child, from 10 for child 0 to 90 for child 8.
            int rotate = 10;
            for (int j = 0; j < 9; j++) {
                game.sprites.column4.getChild(j)
                        .getTranslation(translation);
                float[] euA = new float[4];
                // Once set, skip stays true, so a child does not return to moving left.
                if (translation[0] <= -0.55) {
                    skip[j] = true;
                }
                if (!skip[j]) {
                    translateX = -0.2f;
                    translateY = 0;
                } else {
                    translateX = 0.2f;
                    translateY = -0.2f;
                }
                game.sprites.column4.getChild(j).translate(translateX, translateY, 0);
                game.sprites.column4.getChild(j).preRotate(rotate, 1, 1, 1);
                game.sprites.column4.getChild(j).getOrientation(euA);
                rotate += 10;
                this.repaint();
            }
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
        }
        // Resets every child to the identity orientation, since the rounds leave each one turned.
        for (int i = 0; i < 9; i++) {
            game.sprites.column4.getChild(i).setOrientation(0, 0, 0, 1);
        }
        try {
            Thread.sleep(100);
        } catch (Exception ex) {
        }

    }

    /**
     * Tips all 81 cells 45 degrees about x, one row at a time with 100 ms after each row; false
     * turns them back by the same amount, so a forward call followed by a backward call leaves
     * each cell as it was.
     */
    void rotateAllCells(boolean fwd) {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (fwd) {
                    GameBoard.meshes[i][j].preRotate(45, 1, 0, 0);
                } else {
                    GameBoard.meshes[i][j].postRotate(45, -1, 0, 0);
                }
                this.repaint();
            }
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
        }
        // Leaves the machine in play state 7 after either direction.
        state = 7;
    }

    /**
     * Turns root child i about the axis (0, y, 0) in 8 frames of 100 ms, adding 10, 20 up to 80
     * degrees, for 360 in all. Because rotationTransform is shared, the child gets the whole
     * accumulated transform.
     */
    void spinColumn(int i,
                           float y) {
        int step2 = 10;
        for (int k = 0; k < 8; k++) {
            rotationTransform.postRotate(step2, 0, y, 0);
            game.sprites.root.getChild(i)
                    .setTransform(rotationTransform);
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            step2 += 10;
            this.repaint();
        }
    }

    /**
     * Maps cursorRow to y and cursorCol to x with fixed table values, about 0.18 to 0.22 apart.
     * Example: row 6, column 2 gives (-0.26, 2.56). z never changes, and any value outside 0 to 8
     * keeps the previous coordinate.
     */
    void updateCursorPosition() {
        switch (cursorRow) {
            case 0:
                cursorY = 1.42f;
                break;
            case 1:
                cursorY = 1.6f;
                break;
            case 2:
                cursorY = 1.78f;
                break;
            case 3:
                cursorY = 2.0f;
                break;
            case 4:
                cursorY = 2.17f;
                break;
            case 5:
                cursorY = 2.35f;
                break;
            case 6:
                cursorY = 2.56f;
                break;
            case 7:
                cursorY = 2.74f;
                break;
            case 8:
                cursorY = 2.92f;
                break;
            default:
                break;
        }
        switch (cursorCol) {
            case 0:
                cursorX = -0.63f;
                break;
            case 1:
                cursorX = -0.44f;
                break;
            case 2:
                cursorX = -0.26f;
                break;
            case 3:
                cursorX = -0.06f;
                break;
            case 4:
                cursorX = 0.12f;
                break;
            case 5:
                cursorX = 0.31f;
                break;
            case 6:
                cursorX = 0.5f;
                break;
            case 7:
                cursorX = 0.68f;
                break;
            case 8:
                cursorX = 0.86f;
                break;
            default:
                break;
        }
    }
}
