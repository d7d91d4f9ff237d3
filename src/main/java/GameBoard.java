/*
 * Builds and restyles a 9x9 board of M3G cell meshes. The constructor loads a cursor mesh and
 * copies one node of a loaded world into all 81 cells. It also builds one shared
 * texture-coordinate array and two plain appearances. buildGroups then positions the cells, gives
 * each a plain green or pink texture by 3x3 block, and hangs them under nine column groups beneath
 * root. loadValueAppearances or loadGameOverTextures fill a table of tile appearances cut from
 * image sheets; applyValueAppearance and applyAppearance put those tiles on single cells, and
 * applyBaseAppearance restores the plain texture. The constructor must run first, since the other
 * methods read the static coordinate array and the two plain appearances.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.World;

public final class GameBoard {

    /**
     * Indexed meshes[k][n]: buildGroups puts every meshes[k][*] in the group columnk, and n alone
     * sets the x position, so meshes that share n get the same translation.
     */
    public static final Mesh[][] meshes = new Mesh[9][9];

    public static Mesh cursorMesh;

    public static ImageFont overlay;
    public static ImageFont highlightFont;

    private Appearance textureAppearance;
    private Appearance pinkAppearance;
    private Appearance greenAppearance;

    /**
     * Slots 0..26 hold tiles from the green sheet and 27..53 from the pink sheet, each run made of
     * three blocks of nine; loadGameOverTextures overwrites slots 0..8.
     */
    private final Appearance[] valueAppearances = new Appearance[54];

    public Image appImage;

    public Group root;
    public Group column0;
    public Group column1;
    public Group column2;
    public Group column3;
    public Group column4;
    public Group column5;
    public Group column6;
    public Group column7;
    public Group column8;

    boolean pending;

    // Row offset of the current tile while cutting value textures.
    short rowOffset = 0;

    /**
     * Twenty-four (s,t) pairs read as one 2-component short array; only the first four vertices
     * get distinct coordinates, the corners of the unit square, and the rest all map to (0,0).
     */
    public short[] texCoordData = {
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

    /**
     * Static but built in the constructor, then set as texture unit 0 coordinates, with scale 1
     * and no bias, on every cell whose appearance is set.
     */
    private static VertexArray texCoordArray;

    public GameBoard() {
        // The cursor is shrunk to 0.02, while each cell is scaled to 0.28 in loadMeshes.
        cursorMesh = loadCursor();
        cursorMesh.setScale(0.02f, 0.02f, 0.02f);
        loadMeshes("/7s_GameBox.m3g");
        // 24 vertices of 2 components at 2 bytes each, matching the short data; it must exist
        // before buildGroups or any apply method runs.
        texCoordArray = new VertexArray(texCoordData.length / 2, 2, 2);
        texCoordArray.set(0, texCoordData.length / 2, texCoordData);
        // Green is loaded first; if the pink load then fails, loadTextureAppearance returns the
        // green appearance again, so pinkAppearance would be the same object.
        greenAppearance = loadTextureAppearance("/7s_blankGreen.png");
        pinkAppearance = loadTextureAppearance("/7s_blankPink.png");
        // If the image fails to load, appImage stays null.
        try{appImage = Image.createImage("/7s_appPinkGreen.png");}catch(Exception e){}
    }

    public void loadValueAppearances(boolean letters) {
        loadValueTextures("/7s_greenVal.png", 0, 27, letters);
        loadValueTextures("/7s_pinkVal.png", 27, 54, letters);
    }

    /**
     * Loads cursor mesh.
     */
    public static Mesh loadCursor() {
        Object3D mesh = null;

        try {
            // Index 0 of the loaded array is taken as the World; find looks up the node by user ID
            // 140009, and duplicate gives a copy with no parent. If loading throws, mesh stays
            // null and the find call throws a NullPointerException.
            mesh = (World) Loader.load("/7s_Cursor.m3g")[0];
        } catch (Exception e) {
            System.out.println("THIS IS LOAD3D");
        }

        return (Mesh) mesh.find(140009).duplicate();
    }

    /**
     * Loads the cell mesh and fills the grid with scaled copies of it.
     */
    private static void loadMeshes(String fileName) {
        Object3D mesh = null;

        try {
            mesh = (World) Loader.load(fileName)[0];
        } catch (Exception e) {
            System.out.println("THIS IS LOAD3D");
        }

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // Each of the 81 cells is its own duplicate of node 140009, so each can later take
                // its own translation and appearance.
                meshes[i][j] = (Mesh) mesh.find(140009).duplicate();
                meshes[i][j].setScale(.28f, .28f, .28f);
            }
        }
    }

    private Appearance loadTextureAppearance(String texBitsPath) {
        // Create the image, texture, and appearance
        Image img = null;
        Image2D i2d = null;
        Texture2D txt2d = null;
        Object3D img3d = null;

        try {
            img = Image.createImage(texBitsPath);
            i2d = new Image2D(Image2D.RGBA, img);
            txt2d = new Texture2D(i2d);
            // Linear level filtering with nearest image filtering, repeating wrap and additive
            // blending; the value and game-over tiles use the same settings.
            txt2d.setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
            txt2d.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
            txt2d.setBlending(Texture2D.FUNC_ADD);

            // The result is stored in the textureAppearance field, so each call replaces it; when
            // an earlier step throws, the method returns whatever that field held before, which is
            // null on the first call.
            textureAppearance = new Appearance();
            // A default CompositingMode is attached only to the plain appearances, not to the tile
            // appearances.
            CompositingMode mode = new CompositingMode();
            textureAppearance.setCompositingMode(mode);
            textureAppearance.setTexture(0, txt2d);
        } catch (Exception e) {
            System.out.println("create App exception" + e);
        }

        return textureAppearance;
    }

    private void loadValueTextures(String texBitsPath, int start, int end, boolean letters) {
        int i = start;

        Image img = null;

        try {
            // If the sheet fails to load, img stays null and the first createImage in the loop
            // throws.
            img = Image.createImage(texBitsPath);
        } catch (Exception e) {
        }

        /*
         * Cuts 16x16 tiles from the image, nine to a row, and makes
         * one appearance per tile for the slots start..end-1.
         *
         * The flag makes the cutting start at row offset 48 instead of 0.
         */
        Image newImg = null;
        Image2D i2d = null;
        Texture2D newTxt2d = null;

        short xOffset = 0;
        rowOffset = 0;
        if (!letters) {
            rowOffset = 0;
        } else {
            rowOffset = 48;
        }

        for (i = start; i < end; i++) {
            // Each tile is rotated 180 degrees as it is cut, so the sheet must be at least 144
            // pixels wide and rowOffset+48 pixels tall.
            newImg = Image.createImage(img, xOffset, rowOffset, 16, 16, Sprite.TRANS_ROT180);
            i2d = new Image2D(Image2D.RGBA, newImg);
            
            try {
                // If texture creation throws, newTxt2d keeps the previous tile's texture, or null
                // for the first tile, and that goes into this slot.
                newTxt2d = new Texture2D(i2d);
                newTxt2d.setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
                newTxt2d.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
                newTxt2d.setBlending(Texture2D.FUNC_ADD);
            } catch (Exception e) {
                System.out.println("Texture Problem");
            }

            valueAppearances[i] = new Appearance();
            valueAppearances[i].setTexture(0, newTxt2d);
            xOffset = (short) (xOffset + 16);

            // The ninth tile is cut at x=128; xOffset then becomes 144 and wraps to the next row.
            // With 27 slots this happens three times, leaving rowOffset at its start value plus
            // 48.
            if (xOffset > 128) {
                xOffset = 0;
                rowOffset = (short) (rowOffset + 16);
            }
        }

    }

    /**
     * Creates fresh groups on each call; M3G rejects adding a node that already has another
     * parent, so a second call fails unless the cells were first removed from the old groups.
     */
    public void buildGroups() {
        root = new Group();
        column0 = new Group();
        column1 = new Group();
        column2 = new Group();
        column3 = new Group();
        column4 = new Group();
        column5 = new Group();
        column6 = new Group();
        column7 = new Group();
        column8 = new Group();

        // x steps by 0.34 between cells and by 0.38 after n=2 and n=5, so the nine x values are
        // -0.5, -0.16, 0.18, 0.56, 0.90, 1.24, 1.62, 1.96 and 2.30, with wider gaps between 3-cell
        // blocks; y and z stay at -1 and -0.5.
        float startX = -0.5f;

        for (int iCount = 0; iCount < 9; iCount++) {

            // Groups 0..2 and 6..8 go through placeCell, which makes n<3 and n>=6 green; groups
            // 3..5 are set inline with the opposite colors. Together this gives green corner and
            // center blocks and pink edge blocks.
            placeCell(0, iCount, startX);
            column0.addChild(meshes[0][iCount]);
            placeCell(1, iCount, startX);
            column1.addChild(meshes[1][iCount]);
            placeCell(2, iCount, startX);
            column2.addChild(meshes[2][iCount]);
            placeCell(6, iCount, startX);
            column6.addChild(meshes[6][iCount]);
            placeCell(7, iCount, startX);
            column7.addChild(meshes[7][iCount]);
            placeCell(8, iCount, startX);
            column8.addChild(meshes[8][iCount]);

            meshes[3][iCount].setTranslation(startX, -1f, -0.5f);

            if (iCount < 3 || iCount >= 6) {
                meshes[3][iCount].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[3][iCount].setAppearance(0, pinkAppearance);
            } else {
                meshes[3][iCount].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                        null);
                meshes[3][iCount].setAppearance(0, greenAppearance);
            }

            column3.addChild(meshes[3][iCount]);

            meshes[4][iCount].setTranslation(startX, -1f, -0.5f);

            if (iCount < 3 || iCount >= 6) {
                meshes[4][iCount].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[4][iCount].setAppearance(0, pinkAppearance);
            } else {
                meshes[4][iCount].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                        null);
                meshes[4][iCount].setAppearance(0, greenAppearance);
            }

            column4.addChild(meshes[4][iCount]);

            meshes[5][iCount].setTranslation(startX, -1f, -0.5f);

            if (iCount < 3 || iCount >= 6) {
                meshes[5][iCount].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[5][iCount].setAppearance(0, pinkAppearance);
            } else {
                meshes[5][iCount].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                        null);
                meshes[5][iCount].setAppearance(0, greenAppearance);
            }

            column5.addChild(meshes[5][iCount]);
            
            if(iCount == 2 || iCount==5) startX = startX + 0.38f;
            else
                startX = startX + 0.34f;
        }

        root.addChild(column0);
        root.addChild(column1);
        root.addChild(column2);
        root.addChild(column3);
        root.addChild(column4);
        root.addChild(column5);
        root.addChild(column6);
        root.addChild(column7);
        root.addChild(column8);
    }


    /**
     * The first argument is the group index and the second the position index;
     * applyValueAppearance and applyBaseAppearance name the same two indices the other way round,
     * as meshes[column][row].
     */
    void placeCell(int row, int column, float xPos) {

        meshes[row][column].setTranslation(xPos, -1f, -0.5f);

            if (column < 3  || column >= 6) {
                meshes[row][column].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[row][column].setAppearance(0, greenAppearance);
            } else {
                meshes[row][column].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                        null);
                meshes[row][column].setAppearance(0, pinkAppearance);
            }
    }

    /**
     * Applies a value tile to a cell; cells in pink blocks use the
     * second tile set (offset 27).
     */
    void applyValueAppearance(int color, int column, int row, int value) {
        // Colors 0, 1 and 2 pick a block of nine tiles, and any other color leaves value unchanged.
        // value is taken as 1..9, so the index value-1 falls in 0..26.
        switch(color){
            case 0: value = value + 0;
                    break;
            
            case 1: value = value + 9;
                    break;

            case 2: value = value + 18;
                    break;
        }
		// Corner blocks, where both indices are in 0..2 or 6..8, and the center block take the
		// green slots 0..26; every other cell is on an edge block. For example color 2 and value 5
		// on a corner cell give 5+18 = 23, which is slot 22.
		if(   (row >= 0 && row <= 2 || row >= 6 && row < 9)&&
                      (column >=0 && column <= 2 || column >= 6 && column < 9)
                )
            {
                meshes[column][row].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[column][row].setAppearance(0, valueAppearances[value - 1]);
            } else if (   (row >= 3 && column >=3 && row < 6 && column < 6)
                )
            {
                meshes[column][row].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[column][row].setAppearance(0, valueAppearances[value - 1]);
            } else {
                // Edge-block cells shift into slots 27..53. For example, color 1 and value 4 on an
                // edge block give 4+9+27 = 40, which is slot 39.
                value += 27;
                meshes[column][row].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[column][row].setAppearance(0, valueAppearances[value - 1]);
            }
    }

    void applyBaseAppearance(int column, int row, int value) {

	// Uses the same block split as applyValueAppearance and gives each cell the color that
	// buildGroups first assigned it, so a value tile is replaced by the plain texture.
	if(   (row >= 0 && row <= 2 || row >= 6 && row < 9)&&
                      (column >=0 && column <= 2 || column >= 6 && column < 9)
                )
            {
                meshes[column][row].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[column][row].setAppearance(0, greenAppearance);
            } else if (   (row >= 3 && column >=3 && row < 6 && column < 6)
                )
            {
                meshes[column][row].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[column][row].setAppearance(0, greenAppearance);
            } else {
                meshes[column][row].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f,
                    null);
                meshes[column][row].setAppearance(0, pinkAppearance);
            }   
    }



    /**
     * Loads the GameOver textures
     */
    public void loadGameOverTextures() {
        // Replaces slots 0..8 of the value table, so until loadValueAppearances runs again, color
        // 0 values 1..9 on corner or center cells show these tiles. The tiles are cut at x=0..128
        // along the top row and rotated 180 degrees, like the value tiles.
        Image img = null;

        try {
            img = Image.createImage("/7s_GameOver.png");
        } catch (Exception e) {
            System.out.println("exception " + e);
        }

        /*
         * Cuts nine 16x16 tiles from the first row of the image.
         */
        Image newImg = null;
        Image2D i2d = null;
        Texture2D newTxt2d = null;

        short xOffset = 0;
        int yOffset = 0;

        for (int iCount = 0; iCount < 9; iCount++) {
            newImg = Image.createImage(img, xOffset, yOffset, 16, 16, Sprite.TRANS_ROT180);
            i2d = new Image2D(Image2D.RGBA, newImg);
            newTxt2d = new Texture2D(i2d);
            newTxt2d.setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
            newTxt2d.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
            newTxt2d.setBlending(Texture2D.FUNC_ADD);

            valueAppearances[iCount] = new Appearance();
            valueAppearances[iCount].setTexture(0, newTxt2d);

            xOffset = (short) (xOffset + 16);
        }
    }

    /**
     * Indexes the table directly with value rather than value-1, so after loadGameOverTextures the
     * values 0..8 reach the nine game-over tiles; it only changes cells in group column4.
     */
    void applyAppearance(int row, int value)
    {
            meshes[4][row].getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f, null);
            meshes[4][row].setAppearance(0, valueAppearances[value]);
    }


}
