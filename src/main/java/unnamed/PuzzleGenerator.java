package unnamed;

/**
 * The puzzle. grid holds the shown digits (0 for an empty cell), givenCells the cells that came
 * with the puzzle and emptyCells the cells still to fill. solutionGrid holds the full answer and
 * currentPuzzle the same 81 digits as text, bottom row first, the order SuDoKu3D.loadGame reads.
 */
public final class PuzzleGenerator
{
   // Every puzzle leaves this many cells to fill; there is no difficulty setting.
   private static final int BLANKS = 45;
   public int[][] grid = new int[9][9];
   public boolean[][] givenCells = new boolean[9][9];
   public boolean[][] emptyCells = new boolean[9][9];
   public short blankCount;
   public static byte[][] solutionGrid = new byte[9][9];
   public static String currentPuzzle;

   /**
    * Shuffles a complete base grid into a new random solution, then blanks BLANKS cells picked at
    * random. For example, the base grid's row 1 is row 0 shifted by 3: 4 5 6 7 8 9 1 2 3.
    */
   public final void generate()
   {
      // The board's new-puzzle item zeroes blankCount first, and the game thread takes a count of 0
      // as a solved puzzle: the count is set at once, before the grid is built.
      blankCount = BLANKS;
      int i, j, k;
      byte[] digits = {1, 2, 3, 4, 5, 6, 7, 8, 9};
      int[] rows = new int[9];
      int[] cols = new int[9];
      int[] bands = {0, 1, 2};
      int[] stacks = {0, 1, 2};
      shuffle(bands);
      shuffle(stacks);
      // Rows are shuffled inside their band and bands among themselves; columns the same way.
      for (i = 0; i < 3; i++)
      {
         int[] inner = {0, 1, 2};
         shuffle(inner);
         for (j = 0; j < 3; j++)
         {
            rows[i * 3 + j] = bands[i] * 3 + inner[j];
         }
         shuffle(inner);
         for (j = 0; j < 3; j++)
         {
            cols[i * 3 + j] = stacks[i] * 3 + inner[j];
         }
      }
      for (i = 8; i > 0; i--)
      {
         k = SuDoKu3D.random.nextInt(i + 1);
         byte d = digits[i];
         digits[i] = digits[k];
         digits[k] = d;
      }
      StringBuffer puzzle = new StringBuffer();
      for (i = 8; i >= 0; i--)
      {
         for (j = 0; j < 9; j++)
         {
            int r = rows[i];
            int c = cols[j];
            solutionGrid[i][j] = digits[(r * 3 + r / 3 + c) % 9];
            puzzle.append(solutionGrid[i][j]);
         }
      }
      currentPuzzle = puzzle.toString();
      for (i = 0; i < 9; i++)
      {
         for (j = 0; j < 9; j++)
         {
            grid[i][j] = solutionGrid[i][j];
            givenCells[i][j] = true;
            emptyCells[i][j] = false;
         }
      }
      short blanks = 0;
      while (blanks < BLANKS)
      {
         k = SuDoKu3D.random.nextInt(81);
         if (givenCells[k / 9][k % 9])
         {
            grid[k / 9][k % 9] = 0;
            givenCells[k / 9][k % 9] = false;
            emptyCells[k / 9][k % 9] = true;
            blanks++;
         }
      }
      blankCount = blanks;
   }

   private static void shuffle(int[] values)
   {
      for (int i = values.length - 1; i > 0; i--)
      {
         int k = SuDoKu3D.random.nextInt(i + 1);
         int v = values[i];
         values[i] = values[k];
         values[k] = v;
      }
   }
}
