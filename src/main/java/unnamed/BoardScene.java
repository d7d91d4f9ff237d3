/*
 * Builds a 9x9 board of textured M3G cell meshes and changes the texture on each cell as play goes
 * on. The constructor loads a cursor mesh and 81 copies of one board mesh from model files. It
 * also builds a shared texture-coordinate array and two blank cell appearances, one green and one
 * pink. loadValueSprites then cuts tiles into a 54-entry appearance table, and buildScene places
 * the cells into nine row groups under one board group. After that, the set and reset methods swap
 * single cell appearances, and loadGameOverAppearances overwrites the first nine table entries.
 * The meshes and the cursor are static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.World;

public final class BoardScene {
    /**
     * Indexed [row][col] and filled by loadBoardMeshes, so the constructor must run before
     * buildScene or any setter touches a cell.
     */
    public static final Mesh[][] boardMeshes = new Mesh[9][9];
    public static Mesh cursorMesh;

    public static ImageBank fontSprites;
    public static ImageBank redSprites;

    private Appearance tempAppearance;
    private Appearance pinkAppearance;
    private Appearance greenAppearance;

    public Image appPinkGreenImage;
    /**
     * Entries 0-26 come from the green strip and 27-53 from the pink strip. Each half holds three
     * blocks of nine, one per colorMode, so digit d in mode m sits at m*9 + d - 1 (plus 27 for
     * pink).
     */
    private final Appearance[] digitAppearances = new Appearance[54];

    public Group boardGroup;
    public Group row0Group;
    public Group row1Group;
    public Group row2Group;
    public Group row3Group;
    public Group row4Group;
    public Group row5Group;
    public Group row6Group;
    public Group row7Group;
    public Group row8Group;

    /**
     * Holds the y of the current tile row while loadSpriteRange runs, and is reset to 0 or 48 at
     * the start of each call.
     */
    public short valueOffset = 0;
    /**
     * There are 24 (s,t) pairs. The first four map vertices to the four corners of a texture, and
     * the other twenty all get (0,0).
     */
    private short[] texCoordData = {
            1, 0,
            0, 0,
            1, 1,
            0, 1,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0
    };

    private static VertexArray texCoordArray;
    /**
     * texCoordArray is static, so each new instance replaces the one that earlier meshes were
     * given. The two blank appearances belong to this instance.
     */
    public BoardScene() {
        (cursorMesh = loadCursorMesh()).setScale(0.02F, 0.02F, 0.02F);
        loadBoardMeshes("/7s_GameBox.m3g");
        (texCoordArray = new VertexArray(texCoordData.length / 2, 2, 2)).set(0, texCoordData.length / 2, texCoordData);
        greenAppearance = loadAppearance("/7s_blankGreen.png");
        pinkAppearance = loadAppearance("/7s_blankPink.png");
        // If this image fails to load, the exception is swallowed and the field stays null.
        try { appPinkGreenImage = Image.createImage("/7s_appPinkGreen.png"); } catch (Exception e) {}
    }
    /**
     * Both strips are cut with the same row offset, so letters picks tiles starting at y 48
     * instead of 0 in green and pink alike.
     */
    public final void loadValueSprites(boolean letters) {
        loadSpriteRange("/7s_greenVal.png", 0, 27, letters);
        loadSpriteRange("/7s_pinkVal.png", 27, 54, letters);
    }
    private static Mesh loadCursorMesh() {
        World world = null;
        try { world = (World) Loader.load("/7s_Cursor.m3g")[0]; } catch (Exception e) { System.out.println("THIS IS LOAD3D"); }
        // find searches the loaded world by user ID, and duplicate gives a separate node that can
        // be scaled on its own.
        return (Mesh) world.find(140009).duplicate();
    }
    private static void loadBoardMeshes(String filename) {
        World world = null;
        try { world = (World) Loader.load(filename)[0]; }
        catch (Exception e) { System.out.println("THIS IS LOAD3D"); }
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // Each cell gets its own duplicate so that it can carry its own translation and
                // appearance.
                boardMeshes[i][j] = (Mesh) world.find(140009).duplicate();
                boardMeshes[i][j].setScale(0.28F, 0.28F, 0.28F);
            }
        }
    }
    /**
     * Filtering uses linear between levels and nearest texel within an image, and FUNC_ADD adds
     * the texture colour to the fragment colour. The result goes through the tempAppearance field,
     * so if an exception occurs the previous appearance (null on the first call) is returned
     * instead.
     */
    private Appearance loadAppearance(String filename) {
        try {
            Image2D image2D = new Image2D(Image2D.RGBA, Image.createImage(filename));
            Texture2D texture2D;
            (texture2D = new Texture2D(image2D)).setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
            texture2D.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
            texture2D.setBlending(Texture2D.FUNC_ADD);
            tempAppearance = new Appearance();
            CompositingMode compositingMode = new CompositingMode();
            tempAppearance.setCompositingMode(compositingMode);
            tempAppearance.setTexture(0, texture2D);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("create App exception").append(e).toString());
        }
        return tempAppearance;
    }
    private void loadSpriteRange(String imgPath, int start, int end, boolean letters) {
        Image sourceImg = null;
        try { sourceImg = Image.createImage(imgPath); } catch (Exception e) {}
        Image tile = null;
        Texture2D texture2D = null;
        short xOffset = 0;
        // The row offset always restarts here, so the pink call begins at the same y as the green
        // one.
        valueOffset = 0;
        if (!letters) valueOffset = 0;
        else valueOffset = 48;
        for (int i = start; i < end; i++) {
            // Tiles are 16x16, turned 180 degrees, nine per strip row (x 0..128),
            // and the next row is 16 px down. Letter tiles start at y 48 instead of 0, so 27 tiles
            // use three rows.
            tile = Image.createImage(sourceImg, xOffset, valueOffset, 16, 16, Sprite.TRANS_ROT180);
            Image2D image2D = new Image2D(Image2D.RGBA, tile);
            try {
                (texture2D = new Texture2D(image2D)).setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
                texture2D.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
                texture2D.setBlending(Texture2D.FUNC_ADD);
            } catch (Exception e) { System.out.println("Texture Problem"); }
            digitAppearances[i] = new Appearance();
            digitAppearances[i].setTexture(0, texture2D);
            // After the tile at x 128 the offset becomes 144, so the next tile starts at x 0 and
            // 16 px lower. For example, the eleventh tile (k=10) of a call comes from x 16 at base
            // y + 16.
            if ((xOffset += 16) > 128) {
                xOffset = 0;
                valueOffset += 16;
            }
        }
    }
    /**
     * Groups are recreated on each call, while the cell meshes stay the same static ones. Within
     * one loop pass, column i is placed in all nine rows before x advances.
     */
    public final void buildScene() {
        boardGroup = new Group();
        row0Group = new Group();
        row1Group = new Group();
        row2Group = new Group();
        row3Group = new Group();
        this.row4Group = new Group();
        row5Group = new Group();
        row6Group = new Group();
        this.row7Group = new Group();
        row8Group = new Group();
        // The columns land at x -0.5, -0.16, 0.18, 0.56, 0.90, 1.24, 1.62, 1.96 and 2.30. The
        // extra 0.04 after columns 2 and 5 separates the 3x3 blocks.
        float x = -0.5F;
        for (int i = 0; i < 9; i++) {
            this.placeMesh(0, i, x);
            this.row0Group.addChild(boardMeshes[0][i]);
            this.placeMesh(1, i, x);
            this.row1Group.addChild(boardMeshes[1][i]);
            this.placeMesh(2, i, x);
            this.row2Group.addChild(boardMeshes[2][i]);
            // Rows 3-5 are set inline with the colours swapped: columns 3-5 are green and the rest
            // pink. placeMesh does the opposite for the other rows, so the corner and centre
            // blocks end up green.
            this.placeMesh(6, i, x);
            this.row6Group.addChild(boardMeshes[6][i]);
            this.placeMesh(7, i, x);
            this.row7Group.addChild(boardMeshes[7][i]);
            this.placeMesh(8, i, x);
            this.row8Group.addChild(boardMeshes[8][i]);
            // Every cell gets y -1 and z -0.5 whatever its row, so within this method rows are
            // told apart only by the group they join.
            boardMeshes[3][i].setTranslation(x, -1.0F, -0.5F);
            if (i >= 3 && i < 6) {
                boardMeshes[3][i].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
                boardMeshes[3][i].setAppearance(0, this.greenAppearance);
            } else {
                boardMeshes[3][i].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
                boardMeshes[3][i].setAppearance(0, this.pinkAppearance);
            }
            this.row3Group.addChild(boardMeshes[3][i]);
            boardMeshes[4][i].setTranslation(x, -1.0F, -0.5F);
            if (i >= 3 && i < 6) {
                boardMeshes[4][i].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
                boardMeshes[4][i].setAppearance(0, this.greenAppearance);
            } else {
                boardMeshes[4][i].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
                boardMeshes[4][i].setAppearance(0, this.pinkAppearance);
            }
            this.row4Group.addChild(boardMeshes[4][i]);
            boardMeshes[5][i].setTranslation(x, -1.0F, -0.5F);
            if (i >= 3 && i < 6) {
                boardMeshes[5][i].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
                boardMeshes[5][i].setAppearance(0, this.greenAppearance);
            } else {
                boardMeshes[5][i].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
                boardMeshes[5][i].setAppearance(0, this.pinkAppearance);
            }
            this.row5Group.addChild(boardMeshes[5][i]);
            if (i != 2 && i != 5) x = x + 0.34F;
            else x = x + 0.38F;
        }
        // Row groups are added in index order, so child i of boardGroup is row i.
        this.boardGroup.addChild(this.row0Group);
        this.boardGroup.addChild(this.row1Group);
        this.boardGroup.addChild(this.row2Group);
        this.boardGroup.addChild(this.row3Group);
        this.boardGroup.addChild(this.row4Group);
        this.boardGroup.addChild(this.row5Group);
        this.boardGroup.addChild(this.row6Group);
        this.boardGroup.addChild(this.row7Group);
        this.boardGroup.addChild(this.row8Group);
    }
    private void placeMesh(int row, int col, float xPos) {
        boardMeshes[row][col].setTranslation(xPos, -1.0F, -0.5F);
        if (col >= 3 && col < 6) {
            boardMeshes[row][col].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
            boardMeshes[row][col].setAppearance(0, this.pinkAppearance);
            return;
        }
        boardMeshes[row][col].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
        boardMeshes[row][col].setAppearance(0, this.greenAppearance);
    }
    // colorMode picks a block of 9 digit textures; cells outside the corner and
    // centre 3x3 blocks use the pink set, 27 entries further on.
    public final void setCellAppearance(int colorMode, int row, int col, int digitVal) {
        // Any other colorMode adds nothing, the same as mode 0. digitVal must be 1-9 for the index
        // digitVal - 1 to fall within a nine-entry block.
        switch (colorMode) {
            case 0:
                break;
            case 1:
                digitVal += 9;
                break;
            case 2:
                digitVal += 18;
                break;
            default:
        }
        // This is true unless both row and col lie in 0-2 or 6-8, that is, for any cell outside
        // the four corner blocks. For example, with mode 1, digit 4 at row 0, col 4: 4 + 9 = 13,
        // the cell is not in the centre so 27 is added to give 40, and entry 39 is used.
        if (((col < 0 || col > 2) && (col < 6 || col >= 9)) || ((row < 0 || row > 2) && (row < 6 || row >= 9))) {
            if (col >= 3 && row >= 3 && col < 6 && row < 6) {
                boardMeshes[row][col].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
                boardMeshes[row][col].setAppearance(0, digitAppearances[digitVal - 1]);
                return;
            }
            digitVal += 27;
            boardMeshes[row][col].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
            boardMeshes[row][col].setAppearance(0, digitAppearances[digitVal - 1]);
            return;
        }
        boardMeshes[row][col].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
        boardMeshes[row][col].setAppearance(0, digitAppearances[digitVal - 1]);
    }
    /**
     * This uses the same block test as setCellAppearance to restore the blank colouring that
     * buildScene gave: green for corner and centre blocks, pink elsewhere.
     */
    public final void resetCellAppearance(int row, int col) {
        if (((col < 0 || col > 2) && (col < 6 || col >= 9)) || ((row < 0 || row > 2) && (row < 6 || row >= 9))) {
            if (col >= 3 && row >= 3 && col < 6 && row < 6) {
                boardMeshes[row][col].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
                boardMeshes[row][col].setAppearance(0, greenAppearance);
                return;
            }
            boardMeshes[row][col].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
            boardMeshes[row][col].setAppearance(0, this.pinkAppearance);
            return;
        }
        boardMeshes[row][col].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
        boardMeshes[row][col].setAppearance(0, this.greenAppearance);
    }
    /**
     * This replaces entries 0-8, the green mode-0 digits. They show these tiles until
     * loadValueSprites runs again.
     */
    public final void loadGameOverAppearances() {
        Image sheet = null;
        try {
            sheet = Image.createImage("/7s_GameOver.png");
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("exception ").append(e).toString());
        }
        Image tile = null;
        short xOffset = 0;

        for (int i = 0; i < 9; i++) {
            // Nine tiles are taken from the top row of the sheet, at x 0 through 128.
            tile = Image.createImage(sheet, xOffset, 0, 16, 16, Sprite.TRANS_ROT180);
            Image2D image2D = new Image2D(Image2D.RGBA, tile);
            Texture2D tileTexture;
            (tileTexture = new Texture2D(image2D)).setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
            tileTexture.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
            tileTexture.setBlending(Texture2D.FUNC_ADD);
            this.digitAppearances[i] = new Appearance();
            this.digitAppearances[i].setTexture(0, tileTexture);
            xOffset += 16;
        }
    }
    /**
     * The index is used as given, with no -1 and no colour offset, and only on row 4.
     */
    public final void setRowCellAppearance(int col, int digitIndex) {
        boardMeshes[4][col].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0F, null);
        boardMeshes[4][col].setAppearance(0, digitAppearances[digitIndex]);
    }
}
