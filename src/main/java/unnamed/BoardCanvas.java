/*
 * Runs the in-game screen of a 3D Sudoku. The constructor builds an M3G World holding a
 * background, the cursor mesh, the board group and a camera on one of two random sides, and it
 * parks every row group high above the board. Each update() call advances the animation state and
 * then repaints. paint() renders the world, then draws 2D overlays chosen by flags such as
 * hintShown, showingHud, paused, showingProgress and celebrating. keyPressed() moves the cursor,
 * starts digit entry and switches the states and flags that the next update() and paint() act on.
 * Most animations sleep inside loops, so one update() call blocks until its animation ends.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;

/**
 * Canvas for the 3D board. update() advances a state machine.
 * A board starts at 8 (intro sound), then 0 (cube fall or row slide-in), 9 (rows placed), 10 (camera
 * pan, one intro only), 11 (zoom) and 1 (cells revealed), and then rests at 7. Keys and menu items
 * lead from 7 to 4 (a picked cell spins), 5 (the in-game menu opens), 1 (new puzzle), 2 (restart) or
 * 3 (solution), and each returns to 7. Nothing sets 6, which would only pass to 7.
 */
public final class BoardCanvas extends Canvas {
    private SuDoKu3D game;
    /**
     * Static, so the scene is shared by every BoardCanvas. disposeScene() sets it to null, and a
     * later constructor creates a new one.
     */
    private static World world;
    /**
     * Obtained with Graphics3D.getInstance() in the constructor and used by paint() to render
     * world; disposeScene() sets it to null.
     */
    private static Graphics3D graphics3D;
    /**
     * Gates keyPressed(): while it is false, only the '#' key is processed. It is off while the
     * menu wipe runs, while the solution is being shown, during the solved sequence and while the
     * quit progress bar runs.
     */
    private boolean inputEnabled;
    /**
     * Counts paint() calls while celebrating; the finish time is judged on the 60th call.
     */
    private int frameCounter;
    /**
     * Width in pixels of the red fill of the quit progress bar. It starts at 20 and paint() grows
     * it.
     */
    private byte progress;
    private boolean showingProgress;
    private Camera camera;
    /**
     * Frames left in the camera pan of state 10; it starts at 30.
     */
    private int cameraSteps;
    /**
     * Either 0 or 1, chosen at random in the constructor. A value of 0 gives the cube fall, the
     * 30-degree starting turn and the pan of state 10. A value of 1 gives the row slide-in and
     * goes from state 9 straight to the zoom.
     */
    private int cameraSide;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Current step of the state machine in update().
     */
    private byte state;
    /**
     * Set when a cell's spin in state 4 ends. While it is true, keys go to digit entry instead of
     * navigation, and placeDigit() clears it.
     */
    private boolean numberEntry;
    /**
     * Set by the '0' key, which shows the candidate bar or the first wrong cell at the top of the
     * screen. Any key in navigation mode clears it.
     */
    private boolean hintShown;
    /**
     * True while the in-game menu is open, from the end of the state 5 wipe until a menu row or
     * the left soft key closes it. While it is true, the clock in paint() stays frozen and UP and
     * DOWN move menuSelection.
     */
    private boolean paused;
    /**
     * Highlighted menu row, from 0 to 3; UP and DOWN wrap it around at both ends.
     */
    private byte menuSelection;
    /**
     * Cleared when the solution is shown. This blocks cursor moves, FIRE, '*', '0' and menu rows 1
     * and 3 until restart or a new puzzle sets it again.
     */
    private boolean canMove;
    /**
     * Text ids of the four menu rows. They are drawn by the sprite fonts and measured with
     * ImageBank.textWidth().
     */
    private int[] menuItems;
    /**
     * A new Transform is built by each showSolution() call, and spinChild() keeps adding rotation
     * to it from row to row.
     */
    private Transform rotationTransform;
    /**
     * Translation of the cell picked with FIRE. State 4 uses its Y component as both the X and the
     * Y of the spin axis.
     */
    private float[] pickedPos;
    /**
     * Running position used to place the rows in state 9; advanceBoardY() raises boardY before
     * each row is set. boardZ is also the depth that slideGroup() uses.
     */
    private float boardY;
    private float boardZ;
    private float boardX;
    /**
     * World position of the cursor mesh, recomputed from cursorRow and cursorCol by
     * updateCursorPosition(). The starting values match the centre cell (4, 4).
     */
    private float cursorY;
    private float cursorZ;
    private float cursorX;
    /**
     * Cursor cell, kept within 0..8 by clamping in keyPressed(). Row 0 is lowest on screen,
     * because its cursorY is the smallest.
     */
    private int cursorRow;
    private int cursorCol;
    /**
     * Spin angle for state 4. It steps through 0, 90, 180 and 270, then goes back to 0.
     */
    private int rotateAngle;
    /**
     * Slot i holds the digit i + 1 if that digit is still allowed in the cursor cell, and 0
     * otherwise, as filled by collectCandidates().
     */
    private int[] candidates;
    /**
     * Receives getTranslation() of the falling child during the cube fall; only index 1, the
     * height, is read.
     */
    private float[] childPos;
    /**
     * Index of the boardGroup child that is currently falling in state 0.
     */
    private int dropIndex;
    /**
     * Height that a falling child must pass below before the next one starts. It rises by 0.3 per
     * child, so the rows stack up.
     */
    private float dropLimit;
    /**
     * Controls whether paint() draws the clock and the blank count in the HUD.
     */
    private boolean showTimer;
    private int digitOffset;
    /**
     * Turns on the bottom HUD and the clock computation in paint(). revealBoard(),
     * clearEmptyCells() and closing the menu set it.
     */
    private boolean showingHud;
    /**
     * Whole seconds of play, taken from elapsedMillis; shown by the HUD and by the win banner.
     */
    private int elapsedSeconds;
    /**
     * Drive the menu and win wipes. wipeWidth grows by 20 pixels per frame from 0 to canvasWidth,
     * while wipeOffset falls by 20 from canvasWidth to 0. As a result the outer bands open from
     * the left and the middle band slides in from the right.
     */
    private int wipeWidth;
    private int wipeOffset;
    /**
     * Play time before the latest resume, minus savedElapsed. It is set when the clock restarts in
     * paint() and reset to 0 by restart and by a new puzzle.
     */
    private long elapsedOffset;
    /**
     * Play time loaded from SuDoKu3D.session.savedTime when game.savedTimePending is set.
     */
    private long savedElapsed;
    /**
     * True once the intro is over or has been skipped with '#'. slideGroup() stops when it becomes
     * true, and state 0 then goes straight to state 9.
     */
    public boolean started;
    /**
     * elapsedMillis at the moment the game left the screen or the menu closed. A non-zero value
     * makes the next HUD paint restart the clock from it.
     */
    private long pausedAt;
    public boolean resumed;
    /**
     * System time at which the current run of the clock began.
     */
    private long sessionStart;
    /**
     * Play time in milliseconds, recomputed in each HUD paint unless the game is paused.
     */
    public long elapsedMillis;
    /**
     * Set at the end of onSolved(); paint() then draws the win wipe and the banner.
     */
    private boolean celebrating;
    /**
     * Copy of elapsedSeconds taken on the 60th celebrating paint.
     */
    public int finalTime;
    /**
     * Set on the 60th celebrating paint when finalTime is below none of the three best times. Only
     * then does paint() show text 22 and does the right soft key return to the new-game menu.
     */
    private boolean won;
    /**
     * Set just before a soft key leaves this screen, so that hideNotify() does not also request
     * the menu; hideNotify() clears it.
     */
    private boolean exiting;
    /**
     * False while a picked cell spins, so navigation keys are ignored until state 4 finishes.
     */
    private boolean inputReady;
    /**
     * Arms the solved-board sequence in update(). It is cleared after that sequence runs and set
     * again by the new-puzzle menu row.
     */
    private boolean solvedPending;
    
    /**
     * Builds the scene in a fixed order. buildScene() runs before boardGroup is added to world,
     * the camera is set up before it becomes active, and the rows are moved to y 9 so the intro
     * can bring them into view. For cameraSide 0 the camera starts turned 30 degrees at x 3.2, and
     * the later pan moves it 30 × 0.105 = 3.15 to the left, to x 0.05.
     */
    public BoardCanvas(SuDoKu3D game) {
        resumed = false;
        hintShown = false;
        progress = 20;
        frameCounter = 0;
        state = 8;
        menuSelection = 0;
        cursorRow = 4;
        cursorCol = 4;
        rotateAngle = 0;
        candidates = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
        sessionStart = 0L;
        boardX = -1.2F;
        boardY = 0.5F;
        boardZ = -0.3F;
        cursorX = 0.12F;
        cursorY = 2.17F;
        cursorZ = 1.8F;
        pickedPos = new float[3];
        showingHud = false;
        inputReady = true;
        solvedPending = true;
        paused = false;
        exiting = false;
        canMove = true;
        menuItems = new int[]{23, 24, 25, 26};
        this.game = null;
        
        digitOffset = 0;
        wipeWidth = 0;
        wipeOffset = getWidth();
        childPos = new float[4];
        dropLimit = 2.0F;
        cameraSteps = 30;
        this.game = game;
        // Full-screen mode is set before the width and height are read, so canvasWidth and
        // canvasHeight cover the whole display.
        setFullScreenMode(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        this.game.storage.buildScene();
        showTimer = true;
        world = new World();
        world.setBackground(MenuCanvas.createBackground("/7s_CanBgnd.png"));
        // Scales the cursor mesh to 0.011 and moves it; translate() adds to the mesh's current
        // position.
        BoardScene.cursorMesh.setScale(11.0E-3F, 11.0E-3F, 11.0E-3F);
        BoardScene.cursorMesh.translate(1.6F, 5.0F, 1.8F);
        world.addChild(BoardScene.cursorMesh);
        world.addChild(this.game.storage.boardGroup);
        camera = new Camera();
        // The aspect ratio comes from the canvas size; a 240 by 320 canvas gives 0.75.
        camera.setPerspective(52.0F, (float) this.getWidth() / this.getHeight(), 0.1F, 100.0F);
        cameraSide = SuDoKu3D.random.nextInt(2);
        if (cameraSide == 0) {
            camera.preRotate(30.0F, 0.0F, 1.0F, 0.0F);
            camera.setTranslation(3.2F, 2.3F, 4.8F);
        } else {
            camera.setTranslation(0.1F, 2.3F, 4.8F);
        }
        world.addChild(camera);
        world.setActiveCamera(camera);
        if (resumed) {
            started = true;
            state = 9;
            cameraSide = 1;
        }
        
        graphics3D = Graphics3D.getInstance();
        SuDoKu3D.session.recordCount = 0;
        // All nine rows start at y 9. State 0 drops them or slides them in, and state 9 sets their
        // final places.
        this.game.storage.row0Group.setTranslation(-1.0F, 9.0F, -1.0F);
        this.game.storage.row1Group.setTranslation(-1.0F, 9.0F, -1.0F);
        this.game.storage.row2Group.setTranslation(-1.0F, 9.0F, -1.0F);
        this.game.storage.row3Group.setTranslation(-1.0F, 9.0F, -1.0F);
        this.game.storage.row4Group.setTranslation(-1.0F, 9.0F, -1.0F);
        this.game.storage.row5Group.setTranslation(-1.0F, 9.0F, -1.0F);
        this.game.storage.row6Group.setTranslation(-1.0F, 9.0F, -1.0F);
        this.game.storage.row7Group.setTranslation(-1.0F, 9.0F, -1.0F);
        this.game.storage.row8Group.setTranslation(-1.0F, 9.0F, -1.0F);
        // digitOffset selects the glyph block for candidates, 16 for digits and 32 for letters.
        if (!this.game.menuScreen.gameUsesLetters) {
            digitOffset = 16;
        } else {
            digitOffset = 32;
        }
        
        try {
            Image.createImage("/7s_Menubackg2.png");
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("exception").append(e).toString());
        }
    }
    
    /**
     * Keeps the clip and layout sizes used by paint() in step with the display.
     */
    public final void sizeChanged(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }
    
    /**
     * Saves elapsedMillis in pausedAt so the clock resumes from it. Unless a soft key has already
     * set exiting, it asks SuDoKu3D for the menu. exiting is then cleared, so only that one hide
     * is skipped.
     */
    public final void hideNotify() {
        pausedAt = elapsedMillis;
        if (!exiting) {
            SuDoKu3D.menuRequested = true;
        }
        
        exiting = false;
    }

    /**
     * Flags SuDoKu3D.screenChanged each time the canvas is shown again.
     */
    public final void showNotify() {
        SuDoKu3D.screenChanged = true;
    }
    
    /**
     * Renders the 3D world, then draws the 2D layers in a fixed order so that later ones cover
     * earlier ones: intro text, hint bar, menu bands, HUD, pause menu, quit progress bar and win
     * banner. It also advances the clock, the progress bar and the win wipe, so those run at the
     * rate paint() is called.
     */
    public final void paint(Graphics graphics) {
        try {
            // releaseTarget() is in the finally block so the Graphics is released even if
            // rendering throws.
            graphics3D.bindTarget(graphics);
            graphics3D.render(world);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            graphics3D.releaseTarget();
        }
        
        // Resets the clip to the full canvas before the 2D layers are drawn.
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        if (!started) {
            BoardScene.fontSprites.drawText(graphics, 15, (canvasWidth >> 1) - (ImageBank.textWidth(15) >> 1) + 10, (canvasHeight >> 1) - 7);
        }
        
        // The hint layer reflects the last '0' press, using the candidates computed for the cursor
        // cell at that moment.
        if (hintShown) {
            if (!SuDoKu3D.board.givenCells[cursorRow][cursorCol]) {
                // Counts the digits still allowed. A count of zero means no digit fits, and the
                // wrong-cell search runs instead.
                int candidateCount = 0;
                
                for (int index = 0; index < 9; ++index) {
                    if (candidates[index] != 0) {
                        ++candidateCount;
                    }
                }
                
                if (candidateCount > 0) {
                    graphics.setColor(5805669);
                    // On screens wider than 200 pixels the bar is trimmed by 5 pixels instead of
                    // 3.
                    if (canvasWidth > 200) {
                        graphics.fillRect(2, canvasHeight >> 5, canvasWidth - 5, canvasHeight >> 4);
                    } else {
                        graphics.fillRect(2, canvasHeight >> 5, canvasWidth - 3, canvasHeight >> 4);
                    }
                    
                    for (int index = 0; index < 9; ++index) {
                        graphics.setColor(16724991);
                        // Each pass outlines a rectangle from x 2 that is one ninth of the width
                        // wider than the last. On a 240-pixel canvas the right edges fall at 28,
                        // 54 and so on up to 236, marking nine slots.
                        graphics.drawRect(2, canvasHeight >> 5, canvasWidth / 9 * (index + 1), canvasHeight >> 4);
                        if (candidates[index] != 0) {
                            if (canvasWidth > 200) {
                                // A candidate's glyph index is its digit plus digitOffset; with
                                // digits in use, candidate 5 draws glyph 21.
                                BoardScene.fontSprites.drawGlyph(graphics, candidates[index] + digitOffset, 11 + canvasWidth / 9 * index, (canvasHeight >> 5) + 1);
                            } else {
                                BoardScene.fontSprites.drawGlyph(graphics, candidates[index] + digitOffset, 9 + canvasWidth / 9 * index, (canvasHeight >> 5) - 3);
                            }
                        }
                    }
                } else {
                    // No candidates left: point at the first wrongly filled cell
                    int row = -1;
                    
                    // row starts at -1 and is incremented in the loop test, so rows 0 to 8 are
                    // scanned from bottom to top and columns from right to left. Only cells
                    // holding a digit that differs from PuzzleGenerator.solutionGrid count.
                    search:
                    while (row++ < 8) {
                        for (int col = 8; col >= 0; col--) {
                            if (PuzzleGenerator.solutionGrid[row][col] != SuDoKu3D.board.grid[row][col] && SuDoKu3D.board.grid[row][col] != 0) {
                                BoardScene.fontSprites.drawText(graphics, 27, (canvasWidth >> 1) - (ImageBank.textWidth(27) >> 1) - 10, 5);
                                // Row labels are 9 - row, so row 8, the top row on screen, shows
                                // 1; column labels are col + 1. A wrong digit at row 2, column 5
                                // draws glyph 23, then glyph 12, then glyph 22.
                                BoardScene.fontSprites.drawGlyph(graphics, 9 - row + 16, (canvasWidth >> 1) + (ImageBank.textWidth(27) >> 1) - (canvasWidth >> 3) + 10, 5);
                                BoardScene.fontSprites.drawGlyph(graphics, 12, (canvasWidth >> 1) + (ImageBank.textWidth(27) >> 1) - (canvasWidth >> 4) + 5, 5);
                                BoardScene.fontSprites.drawGlyph(graphics, col + 1 + 16, (canvasWidth >> 1) + (ImageBank.textWidth(27) >> 1) - 5, 5);
                                // break search leaves both loops, so only the first wrong cell
                                // found is drawn. If no cell is wrong, nothing is drawn.
                                break search;
                            }
                        }
                    }
                }
            } else {
                // A given cell gets text 18 instead of candidates.
                BoardScene.fontSprites.drawText(graphics, 18, (canvasWidth >> 1) - (ImageBank.textWidth(18) >> 1), 5);
            }
        }
        
        // Draws three bands of MenuCanvas.backdropImage. The top and bottom bands are drawn
        // wipeWidth wide from the left, and the middle band is drawn full width starting at x =
        // wipeOffset, so during state 5 they grow in from opposite sides. Band heights and
        // positions differ on canvases wider than 200 pixels.
        if (state == 5 || paused) {
            if (canvasWidth > 200) {
                graphics.drawRegion(MenuCanvas.backdropImage, 0, 0, wipeWidth, (canvasHeight >> 2) + (canvasHeight >> 4), 0, 0, (canvasHeight >> 3) - 13, 0);
                graphics.drawRegion(MenuCanvas.backdropImage, 0, 0, canvasWidth, canvasHeight >> 2, 0, wipeOffset, (canvasHeight >> 1) - (canvasHeight >> 3) + 5, 0);
                graphics.drawRegion(MenuCanvas.backdropImage, 0, 0, wipeWidth, (canvasHeight >> 2) + (canvasHeight >> 5), 0, 0, (canvasHeight >> 1) + (canvasHeight >> 3) + 5, 0);
            } else {
                graphics.drawRegion(MenuCanvas.backdropImage, 0, 0, wipeWidth, (canvasHeight >> 2) + (canvasHeight >> 5), 0, 0, (canvasHeight >> 3) - 5, 0);
                graphics.drawRegion(MenuCanvas.backdropImage, 0, 0, canvasWidth, canvasHeight >> 2, 0, wipeOffset, (canvasHeight >> 1) - (canvasHeight >> 3), 0);
                graphics.drawRegion(MenuCanvas.backdropImage, 0, 0, wipeWidth, (canvasHeight >> 2) + (canvasHeight >> 5), 0, 0, (canvasHeight >> 1) + (canvasHeight >> 3), 0);
            }
        }
        
        if (showingHud) {
            graphics.setClip(0, 0, canvasWidth, canvasHeight);
            if (!paused) {
                BoardScene.fontSprites.drawText(graphics, 16, canvasWidth - ImageBank.textWidth(16), canvasHeight - 16);
            }
            
            BoardScene.fontSprites.drawText(graphics, 32, 0, canvasHeight - 16);
            if (numberEntry) {
                // The prompt depends on MenuCanvas.optionIndex: a value of 1 picks text 44, and
                // any other value picks text 17.
                if (MenuCanvas.optionIndex != 1) {
                    BoardScene.fontSprites.drawText(graphics, 17, (canvasWidth >> 1) - (ImageBank.textWidth(17) >> 1), 5);
                } else {
                    BoardScene.fontSprites.drawText(graphics, 44, (canvasWidth >> 1) - (ImageBank.textWidth(44) >> 1), 5);
                }
            } else if (!hintShown && started) {
                BoardScene.fontSprites.drawText(graphics, 18, (canvasWidth >> 1) - (ImageBank.textWidth(18) >> 1), 5);
            }
            
            // Restarts the clock after a hide or after the menu closes, so that elapsedMillis =
            // now - sessionStart + elapsedOffset + savedElapsed equals pausedAt plus the time
            // since this point. Example: pausedAt 65000 and savedElapsed 20000 give elapsedOffset
            // 45000, and 3000 ms later elapsedMillis is 3000 + 45000 + 20000 = 68000.
            if (pausedAt != 0L) {
                sessionStart = System.currentTimeMillis();
                elapsedOffset = pausedAt - savedElapsed;
                pausedAt = 0L;
            }
            
            // Loads the saved play time; the flag is cleared so it is read only once.
            if (game.savedTimePending) {
                savedElapsed = SuDoKu3D.session.savedTime;
                game.savedTimePending = false;
            }
            
            // While paused, elapsedMillis is not recomputed, so the shown time stays frozen.
            if (!paused) {
                elapsedMillis = System.currentTimeMillis() - sessionStart + elapsedOffset;
                elapsedMillis += savedElapsed;
                elapsedSeconds = (int) elapsedMillis / 1000;
            }
            
            if (showTimer && !paused) {
                BoardScene.fontSprites.drawTime(graphics, elapsedSeconds, (canvasWidth >> 2) + ImageBank.textWidth(32), canvasHeight - 16);
                // The image's bottom-right corner sits at the anchor point. The blank count starts
                // one image width plus canvasWidth / 32 + 2 further right.
                graphics.drawImage(game.storage.appPinkGreenImage, (canvasWidth >> 1) + (canvasWidth >> 3), canvasHeight, Graphics.BOTTOM | Graphics.RIGHT);
                BoardScene.fontSprites.drawCount(graphics, SuDoKu3D.board.blankCount, (canvasWidth >> 1) + (canvasWidth >> 3) + game.storage.appPinkGreenImage.getWidth() + (canvasWidth >> 5) + 2, canvasHeight - 16);
            }
        }
        
        // Pause menu: two bars frame the list, and the four rows sit 25 pixels apart starting from
        // a quarter of the height. A 320-pixel-high canvas puts them at 80, 105, 130 and 155.
        if (paused) {
            graphics.setColor(16729344);
            graphics.fillRect(0, (canvasHeight >> 2) - 13, canvasWidth, 3);
            graphics.fillRect(0, (canvasHeight >> 2) + (ImageBank.textWidth(menuItems[0]) + 5), canvasWidth, 3);
            BoardScene.fontSprites.drawText(graphics, 3, canvasWidth - ImageBank.textWidth(3), canvasHeight - 16);
            BoardScene.fontSprites.drawText(graphics, 32, 0, canvasHeight - 16);
            
            for (int item = 0; item < 4; ++item) {
                // The selected row gets a black rounded box and is drawn with redSprites. The box
                // for row 2 is shifted 14 pixels left instead of 7.
                if (item == menuSelection) {
                    graphics.setColor(0);
                    if (item == 2) {
                        graphics.fillRoundRect((canvasWidth >> 1) - (ImageBank.textWidth(menuItems[item]) >> 1) - 14, (canvasHeight >> 2) + 25 * menuSelection, ImageBank.textWidth(menuItems[item]), 18, 10, 10);
                    } else {
                        graphics.fillRoundRect((canvasWidth >> 1) - (ImageBank.textWidth(menuItems[item]) >> 1) - 7, (canvasHeight >> 2) + 25 * menuSelection, ImageBank.textWidth(menuItems[item]), 18, 10, 10);
                    }
                    
                    BoardScene.redSprites.drawText(graphics, menuItems[item], (canvasWidth >> 1) - (ImageBank.textWidth(menuItems[item]) >> 1), (canvasHeight >> 2) + 25 * item);
                } else {
                    BoardScene.fontSprites.drawText(graphics, menuItems[item], (canvasWidth >> 1) - (ImageBank.textWidth(menuItems[item]) >> 1), (canvasHeight >> 2) + 25 * item);
                }
            }
        } else if (!canMove && state == 7) {
            BoardScene.fontSprites.drawText(graphics, 16, canvasWidth - ImageBank.textWidth(16), canvasHeight - 16);
            BoardScene.fontSprites.drawText(graphics, 32, 0, canvasHeight - 16);
        }
        
        // Progress bar advances one pixel per paint, with a 10 ms sleep. It starts at 20, calls
        // session.saveGame() once at 40, and quits once it passes half the width. On a
        // 240-pixel-wide screen that is progress 121, about 100 paints.
        if (showingProgress) {
            // showingHud is turned off so the HUD and clock stop drawing under the bar.
            showingHud = false;
            graphics.setClip(0, 0, canvasWidth, canvasHeight);
            
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }
            
            ++progress;
            if (progress == 40) {
                SuDoKu3D.session.saveGame();
            }
            
            if (progress > canvasWidth >> 1) {
                game.quit();
            }
            
            graphics.setColor(16777215);
            // A white track canvasWidth / 2 wide starts at a quarter of the width. The red fill is
            // progress pixels wide, so it covers the track just as progress passes half the width.
            graphics.fillRoundRect(canvasWidth >> 2, canvasHeight >> 1, canvasWidth >> 1, 15, 10, 10);
            graphics.setColor(16711680);
            graphics.fillRoundRect(canvasWidth >> 2, canvasHeight >> 1, progress, 15, 10, 10);
            graphics.setColor(16777215);
            BoardScene.fontSprites.drawText(graphics, 20, (canvasWidth >> 1) - 40, (canvasHeight >> 1) - 2);
        }
        
        // Win screen: the two bands open 20 pixels per paint. Text 43 sits at a quarter of the
        // height, and text 21 with the time sits at three quarters.
        if (celebrating) {
            if (wipeWidth < canvasWidth) {
                wipeOffset -= 20;
                wipeWidth += 20;
            } else {
                wipeWidth = canvasWidth;
                wipeOffset = 0;
            }
            
            graphics.drawRegion(MenuCanvas.backdropImage, 0, 0, wipeWidth, 20, 0, 0, canvasHeight >> 2, 0);
            graphics.drawRegion(MenuCanvas.backdropImage, 0, 0, canvasWidth, 20, 0, wipeOffset, 3 * (canvasHeight / 4), 0);
            
            BoardScene.fontSprites.drawText(graphics, 43, (canvasWidth >> 1) - (ImageBank.textWidth(43) >> 1), canvasHeight >> 2);
            BoardScene.fontSprites.drawText(graphics, 21, canvasWidth >> 4, 3 * (canvasHeight / 4));
            BoardScene.fontSprites.drawTime(graphics, elapsedSeconds, (canvasWidth >> 1) + (canvasWidth >> 2) + 20, 3 * (canvasHeight / 4));
            ++frameCounter;
            // frameCounter is compared with exactly 60, so the best-time test runs once.
            if (frameCounter == 60) {
                finalTime = elapsedSeconds;
                // A time better than any stored best time goes to score entry
                if (finalTime < GameStorage.bestTimes[0] || finalTime < GameStorage.bestTimes[1] || finalTime < GameStorage.bestTimes[2]) {
                    // A record time sets scoreEntryPending and screenChanged and leaves won false.
                    won = false;
                    SuDoKu3D.scoreEntryPending = true;
                    SuDoKu3D.screenChanged = true;
                } else {
                    won = true;
                }
            }
            
            // won is true only when the time was below no best time. Then text 22 is shown at the
            // bottom right, and the right soft key leaves the screen.
            if (won) {
                BoardScene.fontSprites.drawText(graphics, 22, canvasWidth - (ImageBank.textWidth(22) - 5), canvasHeight - 16);
            }
        }
    }
    
    /**
     * Runs one step of the state machine, then checks for a solved board and requests a repaint.
     * State 0 with the row slide-in, states 1, 2, 3 and 11, and the solved check each finish their
     * whole animation inside one call. The cube fall and states 4, 5 and 10 move one frame per
     * call.
     */
    public final void update() {
        switch(state) {
            case 0:
                if (!started) {
                    // Cube fall: each call lowers the current boardGroup child by 0.3. Once it is
                    // below dropLimit, the limit rises by 0.3 and the next child falls. The first
                    // child starts at y 9 and takes about 24 calls to pass below 2.0; after the
                    // last child, state 9 follows.
                    if (cameraSide == 0) {
                        game.storage.boardGroup.getChild(dropIndex).getTranslation(childPos);
                        if (childPos[1] >= dropLimit) {
                            game.storage.boardGroup.getChild(dropIndex).translate(0.0F, -0.3F, 0.0F);
                        } else if (dropIndex < game.storage.boardGroup.getChildCount() - 1 && childPos[1] <= dropLimit) {
                            dropLimit += 0.3F;
                            ++dropIndex;
                        } else {
                            state = 9;
                            started = true;
                            if (MusicPlayer.soundPlaying) {
                                MusicPlayer.stopCubefall();
                            }
                        }
                    } else {
                        // The slide-in plays rows in the order 6, 7, 8, 2, 1, 0, 3, 4, 5. Each
                        // call blocks for up to 20 steps of 50 ms, which is about 1 s per row and
                        // 9 s in all, and returns early once started is true.
                        slideGroup(game.storage.row6Group, 5.27F, 1);
                        slideGroup(game.storage.row7Group, 4.97F, 2);
                        slideGroup(game.storage.row8Group, 4.67F, 3);
                        slideGroup(game.storage.row2Group, 1.5F, 4);
                        slideGroup(game.storage.row1Group, 1.8F, 5);
                        slideGroup(game.storage.row0Group, 2.1F, 6);
                        slideGroup(game.storage.row3Group, 3.38F, 7);
                        slideGroup(game.storage.row4Group, 3.15F, 8);
                        slideGroup(game.storage.row5Group, 2.92F, 9);
                        started = true;
                        state = 9;
                        if (MusicPlayer.soundPlaying) {
                            MusicPlayer.stopCubefall();
                        }
                    }
                } else {
                    // With the intro already skipped, control goes straight to placing the rows.
                    state = 9;
                }
                break;
            case 1:
                revealBoard();
                break;
            case 2:
                clearEmptyCells();
                break;
            case 3:
                showSolution();
                break;
            case 4:
                // Over four frames the cell turns by 0, 90, 180 and 270 more degrees, each added
                // to the last through preRotate(). The fifth frame resets the orientation to angle
                // 0 and opens digit entry.
                if (rotateAngle < 360) {
                    BoardScene.boardMeshes[cursorRow][cursorCol].preRotate(rotateAngle, pickedPos[1], pickedPos[1], 0.0F);
                    rotateAngle += 90;
                    break;
                }
                
                BoardScene.boardMeshes[cursorRow][cursorCol].setOrientation(0.0F, pickedPos[1], pickedPos[1], 0.0F);
                state = 7;
                rotateAngle = 0;
                inputReady = true;
                numberEntry = true;
                if (MusicPlayer.soundPlaying) {
                    MusicPlayer.stopRotation();
                }
                break;
            case 5:
                // Opens the menu wipe by 20 pixels per frame, so a 240-pixel canvas takes 12
                // frames plus one to finish. Input stays off until the menu is fully open; then
                // paused is set and state 7 resumes.
                if (wipeWidth < canvasWidth) {
                    wipeOffset -= 20;
                    wipeWidth += 20;
                    inputEnabled = false;
                } else {
                    wipeWidth = canvasWidth;
                    wipeOffset = 0;
                    paused = true;
                    inputEnabled = true;
                    state = 7;
                }
                break;
            case 6:
                state = 7;
                break;
            case 8:
                // The cube-fall player is created, realized and prefetched once and kept in
                // MusicPlayer.cubefallPlayer. It is only started when sound is on.
                if (MusicPlayer.soundPlaying) {
                    MusicPlayer player = SuDoKu3D.musicPlayer;

                    try {
                        if (MusicPlayer.cubefallPlayer == null) {
                            MusicPlayer.cubefallPlayer = Manager.createPlayer(player.getClass().getResourceAsStream("/7s_Cubefall.mid"), "audio/midi");
                            MusicPlayer.cubefallPlayer.realize();
                            MusicPlayer.cubefallPlayer.prefetch();
                        }
                    } catch (Exception e) {
                        System.out.println("cubefall");
                    }

                    try {
                        MusicPlayer.cubefallPlayer.start();
                    } catch (Exception e) {
                        System.out.println((new StringBuffer()).append("cubefall start").append(e).toString());
                    }
                }

                state = 0;
                break;
            case 9:
                // Final row layout: boardY starts at 1.5, and advanceBoardY() adds 0.36 per row,
                // or 0.45 for rows 3 and 6. The rows therefore sit at 1.86, 2.22, 2.58, 3.03,
                // 3.39, 3.75, 4.20, 4.56 and 4.92, all at x -0.9, z -0.3 and scale 1.1.
                if (started || resumed) {
                    boardY = 1.5F;
                    boardZ = -0.3F;
                    boardX = -0.9F;
                    advanceBoardY((byte)0);
                    game.storage.row0Group.setTranslation(boardX, boardY, boardZ);
                    game.storage.row0Group.setScale(1.1F, 1.1F, 1.1F);
                    advanceBoardY((byte)1);
                    game.storage.row1Group.setTranslation(boardX, boardY, boardZ);
                    game.storage.row1Group.setScale(1.1F, 1.1F, 1.1F);
                    advanceBoardY((byte)2);
                    game.storage.row2Group.setTranslation(boardX, boardY, boardZ);
                    game.storage.row2Group.setScale(1.1F, 1.1F, 1.1F);
                    advanceBoardY((byte)3);
                    game.storage.row3Group.setTranslation(boardX, boardY, boardZ);
                    game.storage.row3Group.setScale(1.1F, 1.1F, 1.1F);
                    advanceBoardY((byte)4);
                    game.storage.row4Group.setTranslation(boardX, boardY, boardZ);
                    game.storage.row4Group.setScale(1.1F, 1.1F, 1.1F);
                    advanceBoardY((byte)5);
                    game.storage.row5Group.setTranslation(boardX, boardY, boardZ);
                    game.storage.row5Group.setScale(1.1F, 1.1F, 1.1F);
                    advanceBoardY((byte)6);
                    game.storage.row6Group.setTranslation(boardX, boardY, boardZ);
                    game.storage.row6Group.setScale(1.1F, 1.1F, 1.1F);
                    advanceBoardY((byte)7);
                    game.storage.row7Group.setTranslation(boardX, boardY, boardZ);
                    game.storage.row7Group.setScale(1.1F, 1.1F, 1.1F);
                    advanceBoardY((byte)8);
                    game.storage.row8Group.setTranslation(boardX, boardY, boardZ);
                    game.storage.row8Group.setScale(1.1F, 1.1F, 1.1F);
                }

                // Only cameraSide 0 needs the pan, because only that side starts turned.
                if (cameraSide == 0) {
                    state = 10;
                } else {
                    state = 11;
                }

                MusicPlayer.stopCubefall();
                break;
            case 10:
                // cameraSteps counts down from 30 to 1, so the pan runs 30 frames and undoes the
                // starting turn of 30 degrees. Each frame moves the camera 0.105 left and turns it
                // 1 degree.
                if (cameraSteps > 0) {
                    camera.translate(-0.105F, 0.0F, 0.0F);
                    camera.preRotate(-1.0F, 0.0F, 1.0F, 0.0F);
                    --cameraSteps;
                } else {
                    state = 11;
                }
                break;
            case 11:
                // Zoom: z goes from 4.1 down in 20 steps of 0.2 to about 0.1, then back up to 4.1.
                // With 10 ms sleeps this takes about 0.4 s in one call. The camera ends at z 4.1
                // rather than the 4.8 it started at.
                float cameraX = cameraSide == 0 ? 0.0F : 0.1F;
                float cameraZ = 4.1F;

                // Zoom in and back out
                for (int step = 0; step < 40; ++step) {
                    if (step < 20) {
                        cameraZ -= 0.2F;
                    } else {
                        cameraZ += 0.2F;
                    }

                    camera.setTranslation(cameraX, 2.3F, cameraZ);

                    try {
                        Thread.sleep(10L);
                    } catch (Exception e) {
                        System.out.println((new StringBuffer()).append("Zoom camera").append(e).toString());
                    }

                    repaint();
                }

                // The cursor is placed here only if input is already on; revealBoard() in state 1
                // places it in any case.
                if (inputEnabled) {
                    BoardScene.cursorMesh.setTranslation(cursorX, cursorY, cursorZ);
                }

                state = 1;
                break;
            default:
                break;
        }

        // Solved-board sequence. It runs once per puzzle, because solvedPending is cleared after
        // it and set again only by the new-puzzle menu item. It blocks during the row animations,
        // the 500 ms pause and dropPieces.
        if (SuDoKu3D.board.blankCount == 0 && solvedPending) {
            paused = false;
            showingHud = false;
            inputEnabled = false;
            game.storage.loadGameOverAppearances();
            onSolved();

            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }

            dropPieces();
            // Input comes back before the first celebrating paint, so the right soft key can leave
            // the win screen once won is set.
            inputEnabled = true;
            solvedPending = false;
        }

        // A repaint is requested after every step, including steps in which the state does not
        // change.
        repaint();
    }
    
    /**
     * Moves one row group in over 20 steps of 50 ms, stopping early once started is true. Kinds
     * 1-3 move down and left, and kinds 4-6 move up and left, by 0.05 in x and 0.13 in y per step
     * while the scale grows from 0.1 to 1.1. Kinds 7-9 keep y and slide 0.1 per step at scale
     * 0.85; kind 8 comes from the right. Row 6 (kind 1, y 5.27) ends at x -0.75, y 2.67. Kinds 7
     * and 9 start from -2.55 and kind 8 from 1.45, and all three end at x -0.55.
     */
    private final void slideGroup(Group group, float y, int kind) {
        float scale = 0.1F;
        float x = 0.25F;
        if (kind == 7 || kind == 9) {
            x = -2.55F;
        }
        
        if (kind == 8) {
            x = 1.45F;
        }
        
        for (int step = 0; step < 20 && !started; ++step) {
            if (kind == 1 || kind == 2 || kind == 3) {
                x -= 0.05F;
                y -= 0.13F;
                scale += 0.05F;
            } else if (kind == 4 || kind == 5 || kind == 6) {
                x -= 0.05F;
                y += 0.13F;
                scale += 0.05F;
            }
            
            group.setTranslation(x, y, boardZ);
            group.setScale(scale, scale, scale);
            if (kind == 7 || kind == 8 || kind == 9) {
                if (kind == 7 || kind == 9) {
                    x += 0.1F;
                } else if (kind == 8) {
                    x -= 0.1F;
                }
                
                scale = 0.85F;
                group.setScale(scale, scale, scale);
                // These rows are first set at boardZ with the growing scale, then moved straight
                // away to z 0.85 at scale 0.85; the second placement is the one left for the
                // frame.
                group.setTranslation(x, y, scale);
            }
            
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
            
            repaint();
        }
        
    }
    
    /**
     * Raises boardY before each row is placed. The step is 0.45 before rows 3 and 6, which opens a
     * gap between the bands of three rows, and 0.36 otherwise.
     */
    private final void advanceBoardY(byte row) {
        if (row == 3 || row == 6) {
            boardY += 0.45F;
            return;
        }

        boardY += 0.36F;
    }

    /**
     * Handles every key on the board. In navigation mode the game action moves the cursor or the
     * menu selection and FIRE picks a cell, while raw key codes handle '#', '*', '0' and the soft
     * keys. In digit entry, only keys 1-9 change the board. A repaint follows any key that passes
     * the input gate.
     */
    public final void keyPressed(int keyCode) {
        getGameAction(keyCode);
        // '#' is handled even while input is disabled, so the intro can be skipped
        // at any time.
        if (inputEnabled || keyCode == KEY_POUND) {
            if (!numberEntry) {
                int action = getGameAction(keyCode);
                // The cell under the cursor is first put back to normal size. The new cursor cell
                // is then enlarged in depth if it is not given, which marks the selection.
                BoardScene.boardMeshes[cursorRow][cursorCol].setScale(0.28F, 0.28F, 0.28F);
                // Keys are ignored while a picked cell spins.
                if (inputReady) {
                    hintShown = false;
                    switch(action) {
                    // UP raises cursorRow, because cursorY grows with the row index. With the menu
                    // open or movement blocked, it steps menuSelection back instead, wrapping from
                    // 0 to 3.
                    case UP:
                        if (paused || !canMove) {
                            --menuSelection;
                            if (menuSelection < 0) {
                                menuSelection = 3;
                            }
                            break;
                        }

                        ++cursorRow;
                        if (cursorRow >= 8) {
                            cursorRow = 8;
                        }

                        updateCursorPosition();
                        BoardScene.cursorMesh.setTranslation(cursorX, cursorY, cursorZ);
                        if (!SuDoKu3D.board.givenCells[cursorRow][cursorCol]) {
                            BoardScene.boardMeshes[cursorRow][cursorCol].setScale(0.32F, 0.32F, 0.55F);
                        }
                        break;
                    case LEFT:
                        if (!paused && canMove) {
                            --cursorCol;
                            if (cursorCol <= 0) {
                                cursorCol = 0;
                            }

                            updateCursorPosition();
                            BoardScene.cursorMesh.setTranslation(cursorX, cursorY, cursorZ);
                            if (!SuDoKu3D.board.givenCells[cursorRow][cursorCol]) {
                                BoardScene.boardMeshes[cursorRow][cursorCol].setScale(0.32F, 0.32F, 0.55F);
                            }
                        }
                        break;
                    case RIGHT:
                        if (!paused && canMove) {
                            ++cursorCol;
                            if (cursorCol >= 8) {
                                cursorCol = 8;
                            }

                            updateCursorPosition();
                            BoardScene.cursorMesh.setTranslation(cursorX, cursorY, cursorZ);
                            if (!SuDoKu3D.board.givenCells[cursorRow][cursorCol]) {
                                BoardScene.boardMeshes[cursorRow][cursorCol].setScale(0.32F, 0.32F, 0.55F);
                            }
                        }
                        break;
                    // DOWN lowers cursorRow, or, with the menu open or movement blocked, steps
                    // menuSelection forward, wrapping from 3 to 0.
                    case DOWN:
                        if (paused || !canMove) {
                            ++menuSelection;
                            if (menuSelection >= 4) {
                                menuSelection = 0;
                            }
                            break;
                        }

                        --cursorRow;
                        if (cursorRow <= 0) {
                            cursorRow = 0;
                        }

                        updateCursorPosition();
                        BoardScene.cursorMesh.setTranslation(cursorX, cursorY, cursorZ);
                        if (!SuDoKu3D.board.givenCells[cursorRow][cursorCol]) {
                            BoardScene.boardMeshes[cursorRow][cursorCol].setScale(0.32F, 0.32F, 0.55F);
                        }
                        break;
                    // FIRE on a given cell only keeps digit entry closed and stays in state 7. On
                    // any other cell it plays the rotation sound, starts the spin of state 4 and
                    // blocks keys until the spin ends.
                    case FIRE:
                        if (!paused && canMove) {
                            if (SuDoKu3D.board.givenCells[cursorRow][cursorCol]) {
                                numberEntry = false;
                                state = 7;
                            } else {
                                if (MusicPlayer.soundPlaying) {
                                    MusicPlayer.stopRight();
                                    MusicPlayer.stopWrong();
                                    MusicPlayer player = SuDoKu3D.musicPlayer;

                                    try {
                                        // The rotation player is created once and reused.
                                        if (MusicPlayer.rotationPlayer == null) {
                                            MusicPlayer.rotationPlayer = Manager.createPlayer(player.getClass().getResourceAsStream("/7s_Rotate.mid"), "audio/midi");
                                            MusicPlayer.rotationPlayer.realize();
                                            MusicPlayer.rotationPlayer.prefetch();
                                        }
                                    } catch (Exception e) {
                                        System.out.println((new StringBuffer()).append("Rotation sound Init ").append(e).toString());
                                    }

                                    try {
                                        MusicPlayer.rotationPlayer.start();
                                    } catch (Exception e) {
                                        System.out.println((new StringBuffer()).append("rotation start").append(e).toString());
                                    }
                                }

                                state = 4;
                                inputReady = false;
                            }

                            // The picked cell's position supplies the spin axis in state 4.
                            BoardScene.boardMeshes[cursorRow][cursorCol].getTranslation(pickedPos);
                        }
                        break;
                    default:
                        break;
                    }

                    // '#' skips the intro: state 9 places all rows at once, and started stops
                    // slideGroup() and the cube fall.
                    if (keyCode == KEY_POUND && !started) {
                        started = true;
                        state = 9;
                    }

                    // '*' empties a non-given cell. blankCount grows only if the cell was not
                    // already marked empty, so clearing a cell twice counts once.
                    if (keyCode == KEY_STAR && !paused && canMove && !SuDoKu3D.board.givenCells[cursorRow][cursorCol]) {
                        SuDoKu3D.board.grid[cursorRow][cursorCol] = 0;
                        game.storage.resetCellAppearance(cursorRow, cursorCol);
                        if (!SuDoKu3D.board.emptyCells[cursorRow][cursorCol]) {
                            SuDoKu3D.board.blankCount = (short)(SuDoKu3D.board.blankCount + 1);
                            SuDoKu3D.board.emptyCells[cursorRow][cursorCol] = true;
                        }
                    }

                    // '0' recomputes the candidates for the cursor cell and shows them at the top
                    // of the screen.
                    if (keyCode == KEY_NUM0 && !paused && canMove) {
                        updateCandidates(cursorRow, cursorCol);
                        hintShown = true;
                    }

                    // Key codes -6 and -21 are treated as one soft key, and -7 and -22 as the
                    // other. With the game running, the first key leaves for the menu, whose Resume
                    // row shows the game kept in memory. exiting stops hideNotify from also
                    // requesting the menu.
                    if (!paused && (keyCode == -6 || keyCode == -21) && !celebrating) {
                        pausedAt = elapsedMillis;
                        game.menuScreen.showContinueMenu();
                        SuDoKu3D.screenState = 1;
                        SuDoKu3D.screenChanged = true;
                        MusicPlayer.stopRight();
                        MusicPlayer.stopWrong();
                        MusicPlayer.stopRotation();
                        if (MusicPlayer.soundPlaying) {
                            SuDoKu3D.musicPlayer.playBackground();
                        }
                        exiting = true;
                    } else if (!paused && !celebrating && (keyCode == -7 || keyCode == -22)) {
                        state = 5;
                        showingHud = false;
                        showTimer = false;
                    } else if (keyCode != -7 && keyCode != -22) {
                        // The left soft key with the menu open closes it. pausedAt makes the next
                        // HUD paint restart the clock from the frozen time, the wipe is reset, and
                        // screenState 3 is set.
                        if (paused && (keyCode == -6 || keyCode == -21)) {
                            pausedAt = elapsedMillis;
                            SuDoKu3D.screenState = 3;
                            SuDoKu3D.screenChanged = true;
                            paused = false;
                            inputEnabled = true;
                            wipeWidth = 0;
                            wipeOffset = canvasWidth;
                            menuSelection = 0;
                            showingHud = true;
                            showTimer = true;
                        }
                    } else if (paused) {
                        if (menuSelection == 0) {
                            // New puzzle: the saved store is deleted, the clock and cursor reset
                            // to the centre cell, solvedPending is armed again, and state 1
                            // reveals the new grid.
                            canMove = true;
                            SuDoKu3D.board.blankCount = 0;
                            SuDoKu3D.board.generate();
                            state = 1;
                            GameStorage.deleteGameStore();
                            showingHud = false;
                            showTimer = false;
                            paused = false;
                            wipeWidth = 0;
                            SuDoKu3D.session.savedTime = 0L;
                            elapsedOffset = 0L;
                            elapsedSeconds = 0;
                            savedElapsed = 0L;
                            cursorX = 0.12F;
                            cursorY = 2.17F;
                            cursorZ = 1.8F;
                            BoardScene.cursorMesh.setTranslation(cursorX, cursorY, cursorZ);
                            // The old cursor cell is shrunk back before cursorRow and cursorCol
                            // move to the centre.
                            BoardScene.boardMeshes[cursorRow][cursorCol].setScale(0.28F, 0.28F, 0.28F);
                            cursorRow = 4;
                            cursorCol = 4;
                            solvedPending = true;
                            wipeOffset = canvasWidth;
                        } else if (menuSelection == 1 && canMove) {
                            // Showing the solution clears canMove, so afterwards only restart or a
                            // new puzzle brings play back. Input stays off until showSolution()
                            // ends.
                            canMove = false;
                            state = 3;
                            showTimer = false;
                            paused = false;
                            wipeWidth = 0;
                            menuSelection = 0;
                            cursorX = 0.12F;
                            cursorY = 2.17F;
                            cursorZ = 1.8F;
                            BoardScene.cursorMesh.setTranslation(cursorX, cursorY, cursorZ);
                            cursorRow = 4;
                            cursorCol = 4;
                            wipeOffset = canvasWidth;
                            inputEnabled = false;
                        } else if (menuSelection == 2) {
                            // Restart: the clock starts again from zero, with sessionStart set to
                            // now, and state 2 clears every entered digit.
                            elapsedSeconds = 0;
                            savedElapsed = 0L;
                            elapsedOffset = 0L;
                            sessionStart = System.currentTimeMillis();
                            state = 2;
                            paused = false;
                            wipeWidth = 0;
                            showTimer = true;
                            cursorX = 0.12F;
                            cursorY = 2.17F;
                            cursorZ = 1.8F;
                            BoardScene.cursorMesh.setTranslation(cursorX, cursorY, cursorZ);
                            cursorRow = 4;
                            cursorCol = 4;
                            menuSelection = 0;
                            wipeOffset = canvasWidth;
                            canMove = true;
                        } else if (menuSelection == 3 && canMove) {
                            // Save and quit: the progress bar in paint() saves the game at
                            // progress 40 and quits once progress passes half the width.
                            inputEnabled = false;
                            wipeOffset = canvasWidth;
                            paused = false;
                            wipeWidth = 0;
                            showingProgress = true;
                            showingHud = false;
                            showTimer = false;
                        }
                    }

                    if (showingProgress && (keyCode == -6 || keyCode == -21)) {
                        SuDoKu3D.session.saveGame();
                        game.quit();
                    }

                    // Leaving the win screen deletes the saved store and returns to the new-game
                    // menu. It needs won, so a record time goes to score entry instead.
                    if (celebrating && (keyCode == -7 || keyCode == -22) && won) {
                        GameStorage.deleteGameStore();
                        SuDoKu3D.session.recordCount = 0;
                        game.menuScreen.showNewGameMenu();
                        if (MusicPlayer.soundPlaying) {
                            MusicPlayer.stopCongrats();
                        }

                        if (MusicPlayer.soundPlaying) {
                            SuDoKu3D.musicPlayer.playBackground();
                        }

                        SuDoKu3D.screenState = 1;
                        SuDoKu3D.screenChanged = true;
                        exiting = true;
                    }
                }
            } else if (numberEntry) {
                updateCandidates(cursorRow, cursorCol);
                if (keyCode > KEY_NUM0 && keyCode <= KEY_NUM9) {
                    placeDigit(keyCode - KEY_NUM0);
                }
            }

            // A repaint follows only keys that passed the input gate.
            repaint();
        }
    }

    /**
     * Accepts a digit that is still a candidate, or one equal to the cell's current value. The
     * grid holding that value removes it from the candidates, and the second test lets it be
     * entered again. A rejected digit empties the cell, counts it in blankCount again if it held a
     * digit, and shows appearance 1. An accepted one
     * shows appearance 2 and decrements blankCount once, the first time the cell is filled.
     */
    private final void placeDigit(int digit) {
        // Linear search of the candidate list computed for this cell. For a cell holding 5 whose
        // row, column and box also hold 3 and 8, the candidates lack 3, 5 and 8. Pressing 5 passes
        // the second test, 3 is rejected and 4 is accepted.
        boolean found = false;
        for (int index = 0; index < 9; ++index) {
            if (candidates[index] == digit) {
                found = true;
                break;
            }
        }

        if (!found && SuDoKu3D.board.grid[cursorRow][cursorCol] != digit) {
            if (MusicPlayer.soundPlaying) {
                SuDoKu3D.musicPlayer.playWrong();
            }

            SuDoKu3D.board.grid[cursorRow][cursorCol] = 0;
            if (!SuDoKu3D.board.emptyCells[cursorRow][cursorCol]) {
                SuDoKu3D.board.blankCount = (short)(SuDoKu3D.board.blankCount + 1);
                SuDoKu3D.board.emptyCells[cursorRow][cursorCol] = true;
            }
            // The rejected digit is passed to appearance 1, although the grid keeps 0 for this
            // cell.
            game.storage.setCellAppearance(1, cursorRow, cursorCol, digit);
        } else {
            if (MusicPlayer.soundPlaying) {
                MusicPlayer player = SuDoKu3D.musicPlayer;

                try {
                    // The right-answer player is created once and reused.
                    if (MusicPlayer.rightPlayer == null) {
                        MusicPlayer.rightPlayer = Manager.createPlayer(player.getClass().getResourceAsStream("/7s_Right.mid"), "audio/midi");
                        MusicPlayer.rightPlayer.realize();
                        MusicPlayer.rightPlayer.prefetch();
                    }
                } catch (Exception e) {
                    System.out.println("THE right");
                }

                try {
                    MusicPlayer.rightPlayer.start();
                } catch (Exception e) {
                    System.out.println((new StringBuffer()).append("right start").append(e).toString());
                }
            }

            SuDoKu3D.board.grid[cursorRow][cursorCol] = digit;
            // emptyCells stops blankCount from being decremented twice when a filled cell is
            // overwritten.
            if (SuDoKu3D.board.emptyCells[cursorRow][cursorCol]) {
                SuDoKu3D.board.blankCount = (short)(SuDoKu3D.board.blankCount - 1);
                SuDoKu3D.board.emptyCells[cursorRow][cursorCol] = false;
            }

            game.storage.setCellAppearance(2, cursorRow, cursorCol, digit);
        }

        // candidateSum is 0 only when no digit at all fits the cell.
        int candidateSum = 0;

        for (int index = 9; --index >= 0; candidateSum += candidates[index]) {
        }

        if (candidateSum == 0 && SuDoKu3D.board.grid[cursorRow][cursorCol] != digit) {
            if (MusicPlayer.soundPlaying) {
                SuDoKu3D.musicPlayer.playWrong();
            }

            game.storage.setCellAppearance(1, cursorRow, cursorCol, digit);
            SuDoKu3D.board.grid[cursorRow][cursorCol] = 0;
        }

        // Entry ends after one digit key, whether it was accepted or not.
        numberEntry = false;
    }
    
    /**
     * Redraws every cell for a fresh or restored grid while the board is tilted 45 degrees. Blank
     * cells are reset, given cells get appearance 0 and entered digits get appearance 2. Each of
     * the two tilts blocks for about 0.9 s (9 rows × 100 ms). Afterwards the clock counts from
     * now, the HUD and cursor return, and input is enabled.
     */
    private final void revealBoard() {
        inputEnabled = false;
        BoardScene.cursorMesh.setRenderingEnable(false);
        tiltBoard(true);
        
        for (int row = 8; row >= 0; --row) {
            for (int col = 8; col >= 0; --col) {
                if (SuDoKu3D.board.grid[row][col] == 0) {
                    game.storage.resetCellAppearance(row, col);
                } else if (SuDoKu3D.board.grid[row][col] != 0) {
                    if (SuDoKu3D.board.givenCells[row][col]) {
                        int value = SuDoKu3D.board.grid[row][col];
                        game.storage.setCellAppearance(0, row, col, value);
                        repaint();
                    } else {
                        int value = SuDoKu3D.board.grid[row][col];
                        game.storage.setCellAppearance(2, row, col, value);
                        repaint();
                    }
                }
            }
        }
        
        tiltBoard(false);

        // From here the clock counts the time since this moment, plus elapsedOffset and
        // savedElapsed.
        sessionStart = System.currentTimeMillis();
        showingHud = true;
        showTimer = true;
        state = 7;
        BoardScene.cursorMesh.setRenderingEnable(true);
        BoardScene.cursorMesh.setTranslation(cursorX, cursorY, cursorZ);
        if (!SuDoKu3D.board.givenCells[cursorRow][cursorCol]) {
            BoardScene.boardMeshes[cursorRow][cursorCol].setScale(0.32F, 0.32F, 0.55F);
        }

        inputEnabled = true;
    }

    /**
     * Spins each boardGroup child with spinChild() about the Y axis, weighted by the height of row
     * 4's middle cell, then writes the solution values to that row in the given-cell appearance 0.
     * Each spin totals 10 + 20 + … + 80 = 360 degrees over 8 steps of 100 ms, so the nine rows
     * take about 7.2 s inside this call.
     */
    private final void showSolution() {
        // A fresh Transform is made on each call, so the spins of an earlier call do not carry
        // over.
        rotationTransform = new Transform();
        float[] center = new float[3];
        game.storage.row4Group.getChild(4).getTranslation(center);

        for (int row = 8; row >= 0; --row) {
            spinChild(row, center[1]);

            for (int col = 8; col >= 0; --col) {
                byte value = PuzzleGenerator.solutionGrid[row][col];
                game.storage.setCellAppearance(0, row, col, value);
            }
        }

        state = 7;
        inputEnabled = true;
    }

    /**
     * Restart: every non-given cell is set to 0, marked empty and reset, and blankCount becomes
     * the number of such cells, at most 81, so it fits in a byte. The board turns 40 degrees per
     * row, 9 × 40 = 360 degrees in all, and ends in its first orientation.
     */
    private final void clearEmptyCells() {
        byte clearedCount = 0;
        showingHud = true;

        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (!SuDoKu3D.board.givenCells[row][col]) {
                    ++clearedCount;
                    SuDoKu3D.board.grid[row][col] = 0;
                    SuDoKu3D.board.emptyCells[row][col] = true;
                    game.storage.resetCellAppearance(row, col);
                }
            }

            game.storage.boardGroup.preRotate(40.0F, 0.0F, 1.0F, 0.0F);
            repaint();
        }

        SuDoKu3D.board.blankCount = clearedCount;
        state = 7;
    }

    /**
     * Picks the 3x3 box holding (row, col) and fills the candidates from it. The given-cell test
     * uses the cursor cell, and for a given cell the candidates are left as they were. Example:
     * row 4, column 7 falls in rows 3-5, columns 6-8.
     */
    private final void updateCandidates(int row, int col) {
        if (!SuDoKu3D.board.givenCells[cursorRow][cursorCol]) {
            if (row < 3 && col < 3) {
                collectCandidates((byte)0, (byte)3, (byte)0, (byte)3);
            } else if (row < 3 && col >= 3 && col < 6) {
                collectCandidates((byte)0, (byte)3, (byte)3, (byte)6);
            } else if (row < 3 && col >= 6 && col < 9) {
                collectCandidates((byte)0, (byte)3, (byte)6, (byte)9);
            } else if (row >= 3 && row < 6 && col < 3) {
                collectCandidates((byte)3, (byte)6, (byte)0, (byte)3);
            } else if (row >= 3 && row < 6 && col < 6) {
                collectCandidates((byte)3, (byte)6, (byte)3, (byte)6);
            } else if (row >= 3 && row < 6 && col >= 6 && col < 9) {
                collectCandidates((byte)3, (byte)6, (byte)6, (byte)9);
            } else if (row >= 6 && col >= 0 && col < 3) {
                collectCandidates((byte)6, (byte)9, (byte)0, (byte)3);
            } else if (row >= 6 && col >= 3 && col < 6) {
                collectCandidates((byte)6, (byte)9, (byte)3, (byte)6);
            } else if (row >= 6 && col >= 6 && col < 9) {
                collectCandidates((byte)6, (byte)9, (byte)6, (byte)9);
            }

        }
    }

    /**
     * Starts from the digits 1 to 9 and zeroes each one found in the box [rowStart, rowEnd) ×
     * [colStart, colEnd), then in the cursor's row and column, so the cell's own value is removed
     * too. Example: if the box holds 2 and 9, the row holds 4 and the column holds 2 and 7, the
     * candidates end as 1, 0, 3, 0, 5, 6, 0, 8, 0.
     */
    private final void collectCandidates(byte rowStart, byte rowEnd, byte colStart, byte colEnd) {
        byte[] digits = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
        byte[] rowValues = new byte[9];
        byte[] colValues = new byte[9];

        byte outer;
        byte inner;
        // Remove digits already used in the 3x3 box
        for (outer = rowStart; outer < rowEnd; ++outer) {
            for (inner = colStart; inner < colEnd; ++inner) {
                for (byte digit = 0; digit < 9; ++digit) {
                    if (SuDoKu3D.board.grid[outer][inner] == digits[digit]) {
                        digits[digit] = 0;
                    }
                }
            }
        }

        // The row and column are always those of the cursor; the bounds passed in select only the
        // box.
        for (outer = 0; outer < 9; ++outer) {
            rowValues[outer] = (byte)SuDoKu3D.board.grid[cursorRow][outer];
            colValues[outer] = (byte)SuDoKu3D.board.grid[outer][cursorCol];
        }

        // Remove digits already used in the cursor's row and column
        for (outer = 0; outer < 9; ++outer) {
            for (inner = 0; inner < 9; ++inner) {
                if (rowValues[inner] == digits[outer]) {
                    digits[outer] = 0;
                }

                if (colValues[inner] == digits[outer]) {
                    digits[outer] = 0;
                }
            }
        }

        // Slot i keeps the digit i + 1 or 0, the layout that paint() and placeDigit() read.
        for (int index = 0; index < 9; ++index) {
            if (digits[index] != 0) {
                candidates[index] = digits[index];
            } else {
                candidates[index] = 0;
            }
        }

    }

    /**
     * Takes the scene apart from the leaves up. Cell meshes leave their row groups, the rows leave
     * boardGroup, and boardGroup, the cursor mesh and the camera leave world; then the references
     * are set to null. paint() and update() use world, graphics3D and the row groups, so they
     * should not run on this canvas afterwards.
     */
    public final void disposeScene() {
        for (int col = 0; col < 9; ++col) {
            game.storage.row0Group.removeChild(BoardScene.boardMeshes[0][col]);
            game.storage.row1Group.removeChild(BoardScene.boardMeshes[1][col]);
            game.storage.row2Group.removeChild(BoardScene.boardMeshes[2][col]);
            game.storage.row3Group.removeChild(BoardScene.boardMeshes[3][col]);
            game.storage.row4Group.removeChild(BoardScene.boardMeshes[4][col]);
            game.storage.row5Group.removeChild(BoardScene.boardMeshes[5][col]);
            game.storage.row6Group.removeChild(BoardScene.boardMeshes[6][col]);
            game.storage.row7Group.removeChild(BoardScene.boardMeshes[7][col]);
            game.storage.row8Group.removeChild(BoardScene.boardMeshes[8][col]);
        }

        game.storage.boardGroup.removeChild(game.storage.row0Group);
        game.storage.boardGroup.removeChild(game.storage.row1Group);
        game.storage.boardGroup.removeChild(game.storage.row2Group);
        game.storage.boardGroup.removeChild(game.storage.row3Group);
        game.storage.boardGroup.removeChild(game.storage.row4Group);
        game.storage.boardGroup.removeChild(game.storage.row5Group);
        game.storage.boardGroup.removeChild(game.storage.row6Group);
        game.storage.boardGroup.removeChild(game.storage.row7Group);
        game.storage.boardGroup.removeChild(game.storage.row8Group);
        world.removeChild(game.storage.boardGroup);
        game.storage.row0Group = null;
        game.storage.row1Group = null;
        game.storage.row2Group = null;
        game.storage.row3Group = null;
        game.storage.row4Group = null;
        game.storage.row5Group = null;
        game.storage.row6Group = null;
        game.storage.row7Group = null;
        game.storage.row8Group = null;
        game.storage.boardGroup = null;
        world.removeChild(BoardScene.cursorMesh);
        world.removeChild(camera);
        camera = null;
        world = null;
        graphics3D = null;
    }

    /**
     * Win animation: plays the congratulations sound, switches the background and hides the
     * cursor. It then slides the outer rows in pairs to the height of boardGroup child 4 and hides
     * them. Child 4 is centred and scaled to 1.1, 1.1, 1.4, setRowCellAppearance() is called with
     * (index, index) for 0 to 8, and celebrating starts the banner in paint().
     */
    private void onSolved() {
        if (MusicPlayer.soundPlaying) {
            MusicPlayer.stopRight();
            MusicPlayer.stopWrong();
            MusicPlayer.stopRotation();
            MusicPlayer player = SuDoKu3D.musicPlayer;

            try {
                if (MusicPlayer.congratsPlayer == null) {
                    MusicPlayer.congratsPlayer = Manager.createPlayer(player.getClass().getResourceAsStream("/7s_Congrats.mid"), "audio/midi");
                    MusicPlayer.congratsPlayer.realize();
                    MusicPlayer.congratsPlayer.prefetch();
                }
            } catch (Exception e) {
                System.out.println((new StringBuffer()).append("congrats sound").append(e).toString());
            }

            try {
                MusicPlayer.congratsPlayer.start();
            } catch (Exception e) {
                System.out.println((new StringBuffer()).append("game over").append(e).toString());
            }
        }

        world.setBackground(MenuCanvas.createBackground("/7s_Menubackg.png"));
        BoardScene.cursorMesh.setRenderingEnable(false);
        float[] center = new float[3];
        float[] upperPos = new float[3];
        float[] lowerPos = new float[3];
        float[] scale = new float[3];
        byte lowerIndex = 8;
        game.storage.boardGroup.getChild(4).getTranslation(center);

        // Slide outer rows pairwise toward the middle row
        for (byte upperIndex = 0; upperIndex < 4; ++upperIndex) {
            game.storage.boardGroup.getChild(upperIndex).getScale(scale);
            game.storage.boardGroup.getChild(upperIndex).getTranslation(upperPos);
            game.storage.boardGroup.getChild(lowerIndex).getTranslation(lowerPos);
            // The pairs are (0, 8), (1, 7), (2, 6) and (3, 5), and both rows of a pair use the
            // upper row's x. Each pair blocks until it meets, before the next pair starts.
            animatePair(upperIndex, lowerIndex, lowerPos[1], upperPos[1], center[1], upperPos[0]);
            --lowerIndex;
        }

        game.storage.boardGroup.getChild(4).setTranslation(center[0], center[1], center[2]);
        game.storage.boardGroup.getChild(4).setScale(1.1F, 1.1F, 1.4F);

        for (int index = 0; index < 9; ++index) {
            game.storage.setRowCellAppearance(index, index);
        }

        repaint();
        celebrating = true;
    }

    /**
     * Moves the first row up and the second down by 0.1 every 100 ms, both at z 0.2 and the given
     * x, until the first reaches targetY; then hides both. With the layout of state 9, row 0
     * moving from 1.86 toward 3.39 takes 16 steps, about 1.6 s. A first row already at or above
     * targetY is hidden at once.
     */
    private void animatePair(byte firstIndex, byte secondIndex, float secondY, float firstY, float targetY, float x) {
        float first = firstY;
        float second = secondY;

        while (first < targetY) {
            game.storage.boardGroup.getChild(firstIndex).setTranslation(x, first, 0.2F);
            game.storage.boardGroup.getChild(secondIndex).setTranslation(x, second, 0.2F);
            repaint();

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }

            first += 0.1F;
            second -= 0.1F;
        }

        game.storage.boardGroup.getChild(firstIndex).setRenderingEnable(false);
        game.storage.boardGroup.getChild(secondIndex).setRenderingEnable(false);
    }

    /**
     * Last win animation, on the cells of row 4, over 30 frames of 100 ms, about 3 s. Each cell
     * moves 0.2 left per frame until its x is -0.55 or less, and from then on moves 0.2 right and
     * 0.2 down per frame. Orientations are reset to angle 0 at the end.
     */
    private void dropPieces() {
        float[] position = new float[3];
        float stepX = 0.0F;
        float stepY = 0.0F;
        boolean[] falling = new boolean[9];

        int frame;
        for (frame = 0; frame < 30; ++frame) {
            // angle is reset every frame, so cell i turns 10 × (i + 1) degrees about (1, 1, 1) per
            // frame.
            int angle = 10;

            for (int index = 0; index < 9; ++index) {
                game.storage.row4Group.getChild(index).getTranslation(position);
                float[] orientation = new float[4];
                if (position[0] <= -0.55D) {
                    // falling is never cleared, so once a cell turns back it keeps moving right
                    // and down.
                    falling[index] = true;
                }

                if (falling[index]) {
                    stepX = 0.2F;
                    stepY = -0.2F;
                } else {
                    stepX = -0.2F;
                    stepY = 0.0F;
                }

                game.storage.row4Group.getChild(index).translate(stepX, stepY, 0.0F);
                game.storage.row4Group.getChild(index).preRotate(angle, 1.0F, 1.0F, 1.0F);
                game.storage.row4Group.getChild(index).getOrientation(orientation);
                angle += 10;
                repaint();
            }

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        for (frame = 0; frame < 9; ++frame) {
            game.storage.row4Group.getChild(frame).setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
        }

        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }

    }

    /**
     * Turns every cell mesh 45 degrees about X, going forward with preRotate() and back with
     * postRotate() about -X. It sleeps 100 ms per row, about 0.9 s per call. The back pass undoes
     * the forward one. It also sets state 7.
     */
    private void tiltBoard(boolean forward) {
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (forward) {
                    BoardScene.boardMeshes[row][col].preRotate(45.0F, 1.0F, 0.0F, 0.0F);
                } else {
                    BoardScene.boardMeshes[row][col].postRotate(45.0F, -1.0F, 0.0F, 0.0F);
                }

                repaint();
            }

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        state = 7;
    }

    /**
     * Adds 10, 20, … up to 80 degrees to the shared rotationTransform about (0, axisY, 0), 360
     * degrees in total. After each step it copies the transform to the child and sleeps 100 ms, so
     * one row takes about 0.8 s.
     */
    private void spinChild(int childIndex, float axisY) {
        int angle = 10;

        for (int step = 0; step < 8; ++step) {
            rotationTransform.postRotate(angle, 0.0F, axisY, 0.0F);
            game.storage.boardGroup.getChild(childIndex).setTransform(rotationTransform);

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }

            angle += 10;
            repaint();
        }

    }

    /**
     * Maps cursorRow to cursorY and cursorCol to cursorX. Neighbouring cells are about 0.18 apart,
     * with wider steps of about 0.2 across box edges (1.78 to 2.0 and 2.35 to 2.56 in y). The
     * centre cell (4, 4) gives (0.12, 2.17), the values used to reset the cursor. A value outside
     * 0..8 keeps the old position, but keyPressed() clamps first.
     */
    private void updateCursorPosition() {
        switch(cursorRow) {
        case 0:
            cursorY = 1.42F;
            break;
        case 1:
            cursorY = 1.6F;
            break;
        case 2:
            cursorY = 1.78F;
            break;
        case 3:
            cursorY = 2.0F;
            break;
        case 4:
            cursorY = 2.17F;
            break;
        case 5:
            cursorY = 2.35F;
            break;
        case 6:
            cursorY = 2.56F;
            break;
        case 7:
            cursorY = 2.74F;
            break;
        case 8:
            cursorY = 2.92F;
        }

        switch(cursorCol) {
        case 0:
            cursorX = -0.63F;
            break;
        case 1:
            cursorX = -0.44F;
            break;
        case 2:
            cursorX = -0.26F;
            break;
        case 3:
            cursorX = -0.06F;
            break;
        case 4:
            cursorX = 0.12F;
            break;
        case 5:
            cursorX = 0.31F;
            break;
        case 6:
            cursorX = 0.5F;
            break;
        case 7:
            cursorX = 0.68F;
            break;
        case 8:
            cursorX = 0.86F;
        }

    }
}
