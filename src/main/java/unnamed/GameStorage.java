/*
 * Keeps one saved game and a three-entry best-time table in two RMS record stores. saveGame writes
 * the elapsed time, the current puzzle, the letters flag and the 9x9 board, as a digit string and
 * a given-flag string, into record 1 of the game store. loadGame reads record 1 back into the
 * static cellValues and givenFlags arrays and marks empty cells on SuDoKu3D.board. Each best time
 * is a record of name bytes followed by a 4-byte int. The constructor loads them, and
 * insertBestTime shifts the entries and rewrites all three records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameStorage {

    private RecordStore gameStore = null;
    private SuDoKu3D game = null;
    private RecordStore bestTimeStore = null;
    /**
     * Index 0 holds the fastest time; entry i is stored as record i + 1 of the best-time store.
     */
    public static byte[][] bestNames = null;
    public static int[] bestTimes = null;
    /**
     * Filled by loadGame: values 0 to 9 per cell, with 0 meaning blank.
     */
    public static int[][] cellValues = new int[9][9];
    public static boolean[][] givenFlags = new boolean[9][9];
    private String digitString;
    /**
     * Number of records in the game store at the last load.
     */
    public int recordCount;
    public boolean savedUsesLetters;
    public long savedTime;

    public GameStorage(SuDoKu3D game) {
        this.game = game;
        loadBestTimes();
    }

    /**
     * All errors are ignored, including a store that does not exist.
     */
    public static void deleteGameStore() {
        try {
            RecordStore.deleteRecordStore("7S_DEMO");
        } catch (Exception e) {}
    }

    /**
     * The record holds, in order: elapsed millis (long), the puzzle (UTF), the letters flag, 81
     * grid digits (UTF), and 81 given flags as '0'/'1' (UTF). loadGame reads the same order, so
     * the two must change together.
     */
    public final void saveGame() {
        int i, j;
        try {
            // Creates the store if it is missing; any failure here only reaches the outer catch
            // and is logged.
            gameStore = RecordStore.openRecordStore("7S_DEMO", true);
            StringBuffer strbuf = new StringBuffer();
            StringBuffer strbufs = new StringBuffer();

            String recordStr = null;
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bais);
            try {
                // The first save adds the record, which is record 1 in a new store; later saves
                // overwrite record 1.
                if (gameStore.getNumRecords() == 0) {
                    dos.writeLong(game.playScreen.elapsedMillis);
                    dos.writeUTF(PuzzleGenerator.currentPuzzle);
                    dos.writeBoolean(game.menuScreen.gameUsesLetters);
                    // Cells are written from row 8 down to 0 and column 8 down to 0; loadGame
                    // walks the same order, so the k-th character maps back to the same cell. Each
                    // grid value must be one digit, because loadGame reads one character per cell.
                    for (i = 9; i-- > 0; ) {
                        for (j = 9; j-- > 0; ) {
                            strbuf.append(SuDoKu3D.board.grid[i][j]);
                            if (SuDoKu3D.board.givenCells[i][j]) strbufs.append(1);
                            else strbufs.append(0);
                        }
                    }
                    digitString = strbuf.toString();
                    recordStr = strbufs.toString();
                    dos.writeUTF(digitString);
                    dos.writeUTF(recordStr);
                    byte[] record = bais.toByteArray();
                    gameStore.addRecord(record, 0, record.length);
                } else {
                    dos.writeLong(game.playScreen.elapsedMillis);
                    dos.writeUTF(PuzzleGenerator.currentPuzzle);
                    dos.writeBoolean(game.menuScreen.gameUsesLetters);
                    for (i = 9; i-- > 0; ) {
                        for (j = 9; j-- > 0; ) {
                            strbuf.append(SuDoKu3D.board.grid[i][j]);
                            if (SuDoKu3D.board.givenCells[i][j]) strbufs.append(1);
                            else strbufs.append(0);
                        }
                    }
                    digitString = strbuf.toString();
                    recordStr = strbufs.toString();
                    dos.writeUTF(digitString);
                    dos.writeUTF(recordStr);
                    byte[] record = bais.toByteArray();
                    gameStore.setRecord(1, record, 0, record.length);
                }
            } catch (Exception ex) {
                System.out.println("Writing.." + ex);
            } finally {
                try {
                    bais.close();
                    dos.close();
                    gameStore.closeRecordStore();
                } catch (Exception e2) {
                    System.out.println("Closing writng.." + e2);
                }
            }
        } catch (Exception e) {
            System.out.println("THIS IS SAVE RECORD" + "\t" + gameStore);
        }
    }
    /**
     * The first open and close only probes for the store; if it is missing, the second open fails
     * too and falls into the empty catch, leaving the board untouched.
     */
    public final void loadGame() {
        int i, j;
        short blanks = 0;

        try {
            gameStore = RecordStore.openRecordStore("7S_DEMO", false);
            gameStore.closeRecordStore();
        } catch (Exception ex) {}
        // The record must fit in 400 bytes: 8 + (2 + puzzle bytes) + 1 + (2 + 81) + (2 + 81) = 177
        // plus the puzzle, so a puzzle of up to 223 UTF bytes fits.
        byte[] recordArray = new byte[400];
        int k = 0;
        // The stream wraps the buffer before it is filled, so it reads whatever getRecord copies
        // in.
        ByteArrayInputStream bais = new ByteArrayInputStream(recordArray);
        DataInputStream dis = new DataInputStream(bais);
        try {
            gameStore = RecordStore.openRecordStore("7S_DEMO", false);
            recordCount = gameStore.getNumRecords();
            try {
                // A failed read returns early, but the finally block below still closes the store.
                gameStore.getRecord(1, recordArray, 0);
            } catch (Exception ex5) {
                // Nothing is parsed from a record that could not be read.
                return;
            }
            savedTime = dis.readLong();
            PuzzleGenerator.currentPuzzle = dis.readUTF();
            savedUsesLetters = dis.readBoolean();
            String digitstring = dis.readUTF();
            String recordString = dis.readUTF();
            for (i = 9; i-- > 0; ) {
                for (j = 9; j-- > 0; ) {
                    // Subtracting 48 turns the characters '0' to '9' into 0 to 9. Blank cells are
                    // flagged in emptyCells, but cells that hold a value are left as they were.
                    cellValues[i][j] = (byte)(digitstring.charAt(k) - 48);
                    if (cellValues[i][j] == 0) {
                        blanks++;
                        SuDoKu3D.board.emptyCells[i][j] = true;
                    }
                    // A '0' in the flag string means the cell was not given.
                    if (recordString.charAt(k) - 48 == 0) givenFlags[i][j] = false;
                    else givenFlags[i][j] = true;
                    k++;
                }
            }
            // blankCount becomes the number of zeros in the saved grid.
            SuDoKu3D.board.blankCount = blanks;
        } catch (Exception e6) {
        } finally {
            try {
                bais.close();
                dis.close();
                gameStore.closeRecordStore();
            } catch (Exception e3) {}
        }
    }

    /**
     * Seeds the default table only while bestNames is null, which happens when the constructor
     * could not open the best-time store. The three defaults are in ascending order: 216, 416,
     * 464.
     */
    public final void resetBestTimes() {
        if (bestNames != null) return;
        bestNames = new byte[][] {
            {45, 33, 46, 42, 53},
            {42, 47, 40, 46},
            {51, 33, 45}
        };
        bestTimes = new int[] {216, 416, 464};

        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bais);

        try {
            try {
                // Creates the store and adds three records, one per entry, numbered 1 to 3 in a
                // new store.
                bestTimeStore = RecordStore.openRecordStore("7s_BestTime", true);
                int i = 0;
                for (; i < 3; i++) {
                    dos.write(bestNames[i]);
                    dos.writeInt(bestTimes[i]);
                    byte[] record = bais.toByteArray();
                    bestTimeStore.addRecord(record, 0, record.length);
                    // Clearing the output buffer after each add keeps each record to a single
                    // entry.
                    bais.reset();
                    dos.flush();
                }
            } catch (Exception ex) {}
        } finally {
            try {
                bais.close();
                dos.close();
                bestTimeStore.closeRecordStore();
            } catch (Exception ex) {
                System.out.println("Read Ex..." + ex);
            }
        }
    }
    /**
     * Reads records 1 to 3 into fresh arrays. If the store is missing, openRecordStore throws
     * before bestNames is assigned, which leaves it null for resetBestTimes.
     */
    private void loadBestTimes() {
        int i;
        try {
            bestTimeStore = RecordStore.openRecordStore("7s_BestTime", false);
            bestTimeStore.closeRecordStore();
        } catch (Exception ex) {}
        byte[] recordArray = new byte[200];
        ByteArrayInputStream bais = new ByteArrayInputStream(recordArray);
        DataInputStream dis = new DataInputStream(bais);
        try {
            try {
                bestTimeStore = RecordStore.openRecordStore("7s_BestTime", false);
                bestNames = new byte[3][];
                bestTimes = new int[3];
                for (i = 0; i < 3; i++) {
                    bestTimeStore.getRecord(i + 1, recordArray, 0);
                    // The name length is the record size minus the 4 bytes of the trailing int.
                    bestNames[i] = new byte[bestTimeStore.getRecordSize(i + 1) - 4];
                    dis.read(bestNames[i]);
                    bestTimes[i] = dis.readInt();
                    // Rewinds the input to the start of the shared buffer, so the next record is
                    // read from offset 0.
                    bais.reset();
                }
            } catch (Exception ex) {}
        } finally {
            try {
                bais.close();
                dis.close();
                bestTimeStore.closeRecordStore();
            } catch (Exception ex) {}
        }
    }

    /**
     * Keeps the table in ascending order: with {216, 416, 464}, inserting 300 gives {216, 300,
     * 416}. The caller decides whether a time qualifies, because this method always places it in
     * one of the three slots.
     */
    public final void insertBestTime(int timeValue, byte[] playerName) {
        if (timeValue >= bestTimes[1]) {
            bestNames[2] = playerName;
            bestTimes[2] = timeValue;
        } else if (timeValue >= bestTimes[0]) {
            bestNames[2] = bestNames[1];
            bestTimes[2] = bestTimes[1];
            bestNames[1] = playerName;
            bestTimes[1] = timeValue;
        } else {
            bestNames[2] = bestNames[1];
            bestTimes[2] = bestTimes[1];
            bestNames[1] = bestNames[0];
            bestTimes[1] = bestTimes[0];
            bestNames[0] = playerName;
            bestTimes[0] = timeValue;
        }
        try {
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bais);
            try {
                // Opens without creating, so records 1 to 3 must already exist. Any failure is
                // turned into a RecordStoreException and logged, and the in-memory arrays keep the
                // new order.
                bestTimeStore = RecordStore.openRecordStore("7s_BestTime", false);
                int i = 0;
                for (; i < 3; i++) {
                    dos.write(bestNames[i]);
                    dos.writeInt(bestTimes[i]);
                    byte[] record = bais.toByteArray();
                    bestTimeStore.setRecord(i + 1, record, 0, record.length);
                    // Clearing the buffer after each record stops entries piling up in the next
                    // setRecord.
                    dos.flush();
                    bais.reset();
                }
            } catch (Exception e) {
                throw new RecordStoreException();
            } finally {
                try {
                    bais.close();
                    dos.close();
                    bestTimeStore.closeRecordStore();
                } catch (Exception ex1) {}
            }
        } catch (RecordStoreException rse) {
            System.out.println("THIS" + rse);
        }
    }
}
