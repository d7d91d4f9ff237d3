import java.util.Random;

/**
 * The puzzle: a complete grid in solution, and the cells the player sees in values (0 = empty).
 * Givens are fixed; empty marks the cells counted in emptyCount.
 */
public final class Board {

    /**
     * Blanks left in every new puzzle.
     */
    private static final int BLANKS = 45;

    public static byte[][] solution = new byte[9][9];

    public int[][] values = new int[9][9];
    public boolean[][] fixed = new boolean[9][9];
    public boolean[][] empty = new boolean[9][9];
    public short emptyCount;

    /**
     * Builds a new complete grid and blanks BLANKS cells of it; the others become givens.
     */
    public void reset() {
        // The in-game new puzzle zeroes emptyCount first, and the game thread takes a count of 0 as
        // a solved puzzle: the count is set at once, before the grid is built.
        emptyCount = BLANKS;
        Random random = SuDoKu3D.random;
        // A valid grid from the pattern (3 * row + row / 3 + column) % 9, then shuffled in ways
        // that keep it valid: digits relabelled, rows swapped within a band, columns within a
        // stack, and whole bands and stacks swapped.
        byte[] digits = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        shuffle(digits, 0, 9, random);
        byte[] rows = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        byte[] cols = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        byte[] bands = {0, 1, 2};
        byte[] stacks = {0, 1, 2};
        for (int b = 0; b < 3; b++) {
            shuffle(rows, b * 3, 3, random);
            shuffle(cols, b * 3, 3, random);
        }
        shuffle(bands, 0, 3, random);
        shuffle(stacks, 0, 3, random);
        for (int r = 0; r < 9; r++) {
            int row = rows[bands[r / 3] * 3 + r % 3];
            for (int c = 0; c < 9; c++) {
                int col = cols[stacks[c / 3] * 3 + c % 3];
                solution[r][c] = digits[(3 * row + row / 3 + col) % 9];
            }
        }

        values = new int[9][9];
        fixed = new boolean[9][9];
        empty = new boolean[9][9];
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                values[r][c] = solution[r][c];
                fixed[r][c] = true;
            }
        }
        int blanks = 0;
        while (blanks < BLANKS) {
            int cell = random.nextInt(81);
            int r = cell / 9;
            int c = cell % 9;
            if (!empty[r][c]) {
                values[r][c] = 0;
                fixed[r][c] = false;
                empty[r][c] = true;
                blanks++;
            }
        }
        emptyCount = (short) blanks;
    }

    /**
     * Rebuilds solution from the saved solution digits: 81 characters, row 8 first, each row from
     * column 0.
     */
    public void restoreState() {
        int k = 0;
        for (int r = 8; r >= 0; r--) {
            for (int c = 0; c < 9; c++) {
                solution[r][c] = (byte) (GameStore.solutionDigits.charAt(k++) - '0');
            }
        }
    }

    private static void shuffle(byte[] a, int start, int length, Random random) {
        for (int i = length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            byte t = a[start + i];
            a[start + i] = a[start + j];
            a[start + j] = t;
        }
    }
}
