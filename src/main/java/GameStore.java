import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game is record 1 of store "7S_DEMO": elapsed millis (long), the solution as 81 digits
 * (UTF), the letters flag (boolean), the 81 cell values (UTF) and the 81 givens as '0'/'1' (UTF).
 * The three best times are records 1 to 3 of "7s_BestTime", each the name codes followed by the
 * time in seconds (int). Each call opens and closes its store.
 */
public final class GameStore {

    private static final String GAME_STORE = "7S_DEMO";
    private static final String BEST_TIME_STORE = "7s_BestTime";

    /**
     * Index 0 holds the fastest time; bestTimes stays in ascending order.
     */
    public static byte[][] bestNames = null;
    public static int[] bestTimes = null;
    public static int[][] savedDigits = new int[9][9];
    public static boolean[][] savedGiven = new boolean[9][9];
    /**
     * The saved solution: 81 digits, row 8 first, each row from column 0.
     */
    public static String solutionDigits;

    public int savedCount;
    public long savedTime;
    public boolean savedLetters;

    private SuDoKu3D game;

    public GameStore(SuDoKu3D game) {
        this.game = game;
        // Leaves both tables null when no best times are stored, so startSession seeds them.
        loadBestTimes();
    }

    /**
     * Deletes the saved game.
     */
    public void reset() {
        try {
            RecordStore.deleteRecordStore(GAME_STORE);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the running game over record 1, or adds it when the store is empty.
     */
    public void save() {
        RecordStore store = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            StringBuffer solution = new StringBuffer();
            for (int r = 8; r >= 0; r--) {
                for (int c = 0; c < 9; c++) {
                    solution.append(Board.solution[r][c]);
                }
            }
            // Cells go from [8][8] down to [0][0], one character each; loadRecords reads the same
            // order.
            StringBuffer digits = new StringBuffer();
            StringBuffer givens = new StringBuffer();
            for (int r = 8; r >= 0; r--) {
                for (int c = 8; c >= 0; c--) {
                    digits.append(SuDoKu3D.board.values[r][c]);
                    givens.append(SuDoKu3D.board.fixed[r][c] ? 1 : 0);
                }
            }
            out.writeLong(game.boardScreen.elapsedMillis);
            out.writeUTF(solution.toString());
            out.writeBoolean(game.menuScreen.useLetters);
            out.writeUTF(digits.toString());
            out.writeUTF(givens.toString());
            byte[] record = bytes.toByteArray();

            store = RecordStore.openRecordStore(GAME_STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
        } catch (Exception e) {
            System.out.println("save game " + e);
        } finally {
            try {
                out.close();
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the saved game, if any: the cells into savedDigits and savedGiven, the blanks into the
     * board's empty flags and emptyCount. savedCount is the number of records found.
     */
    public void loadRecords() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(GAME_STORE, false);
            savedCount = store.getNumRecords();
            if (savedCount > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                savedTime = in.readLong();
                solutionDigits = in.readUTF();
                savedLetters = in.readBoolean();
                String digits = in.readUTF();
                String givens = in.readUTF();
                in.close();
                short blanks = 0;
                int k = 0;
                for (int r = 8; r >= 0; r--) {
                    for (int c = 8; c >= 0; c--) {
                        savedDigits[r][c] = digits.charAt(k) - '0';
                        if (savedDigits[r][c] == 0) {
                            blanks++;
                            SuDoKu3D.board.empty[r][c] = true;
                        }
                        savedGiven[r][c] = givens.charAt(k) != '0';
                        k++;
                    }
                }
                SuDoKu3D.board.emptyCount = blanks;
            }
        } catch (Exception e) {
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Seeds and stores the default best times when none were loaded.
     */
    public void startSession() {
        if (bestNames != null) {
            return;
        }
        bestNames = new byte[][] {
            {45, 33, 46, 42, 53},
            {42, 47, 40, 46},
            {51, 33, 45}
        };
        bestTimes = new int[] {216, 416, 464};
        storeBestTimes(true);
    }

    /**
     * Turns "mm:ss" (minutes may have more than two digits) into seconds and the name into glyph
     * codes, puts them into the best times and stores them.
     */
    public void saveScore(String time, String name) {
        int colon = time.indexOf(':');
        int seconds = 60 * Integer.parseInt(time.substring(0, colon))
                + Integer.parseInt(time.substring(colon + 1));

        byte[] codes = new byte[name.length()];
        for (int i = 0; i < codes.length; i++) {
            char ch = name.charAt(i);
            if (ch >= ' ' && ch <= ']') {
                codes[i] = (byte) (ch - 32);
            } else if (ch >= '_' && ch <= '}') {
                codes[i] = (byte) (ch - 33);
            } else {
                codes[i] = 0;
            }
        }

        // A tie goes below the entry already there; the slowest entry drops out.
        int slot = 0;
        while (slot < 3 && seconds >= bestTimes[slot]) {
            slot++;
        }
        for (int i = 2; i > slot; i--) {
            bestNames[i] = bestNames[i - 1];
            bestTimes[i] = bestTimes[i - 1];
        }
        if (slot < 3) {
            bestNames[slot] = codes;
            bestTimes[slot] = seconds;
        }
        storeBestTimes(false);
    }

    /**
     * Writes the three entries as records 1 to 3, adding them or overwriting them.
     */
    private void storeBestTimes(boolean add) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(BEST_TIME_STORE, true);
            for (int i = 0; i < 3; i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.write(bestNames[i]);
                out.writeInt(bestTimes[i]);
                out.close();
                byte[] record = bytes.toByteArray();
                if (add) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(i + 1, record, 0, record.length);
                }
            }
        } catch (Exception e) {
            System.out.println("best times " + e);
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Names carry no length, so a name is its record less the 4 bytes of the time.
     */
    private void loadBestTimes() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(BEST_TIME_STORE, false);
            byte[][] names = new byte[3][];
            int[] times = new int[3];
            for (int i = 0; i < 3; i++) {
                byte[] record = store.getRecord(i + 1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                names[i] = new byte[record.length - 4];
                in.readFully(names[i]);
                times[i] = in.readInt();
                in.close();
            }
            bestNames = names;
            bestTimes = times;
        } catch (Exception e) {
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
