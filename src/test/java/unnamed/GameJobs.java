package unnamed;

import static harness.Emulator.*;

/**
 * Steps the game-job tests share (issue 5): boot to the menu, start a new puzzle, move the cursor
 * and key a digit into a cell as a player does. Private fields of the board are read by name.
 */
final class GameJobs
{
   private GameJobs()
   {
   }

   /**
    * Menu row 1 (Start), the tile intro and help list, then the board's intro up to idle play;
    * with skip, '#' cuts the board's intro short.
    */
   static BoardCanvas newGame(SuDoKu3D game, boolean skip)
   {
      press(FIRE);
      waitFor("tile intro", 30, () -> current() instanceof GameCanvas);
      // Keys are ignored while the tiles animate, so the right soft key is pressed until it counts.
      waitFor("board", 30, () -> {
         if (current() instanceof GameCanvas)
         {
            press(RIGHT_SOFT);
            pause(200);
         }
         return current() instanceof BoardCanvas;
      });
      BoardCanvas board = game.playScreen;
      if (skip)
      {
         press('#');
      }
      waitIdle(board);
      return board;
   }

   /** Waits until the board is in its idle state (7) taking keys, with the HUD shown. */
   static void waitIdle(BoardCanvas board)
   {
      waitFor("idle board", 60, () -> ((Byte) field(board, "state")) == 7 && (Boolean) field(board, "inputEnabled") && (Boolean) field(board, "showingHud"));
   }

   static int row(BoardCanvas board)
   {
      return (Integer) field(board, "cursorRow");
   }

   static int col(BoardCanvas board)
   {
      return (Integer) field(board, "cursorCol");
   }

   /** Arrow keys to the cell; UP raises the row (row 0 is the lowest). */
   static void moveTo(BoardCanvas board, int r, int c)
   {
      while (row(board) != r)
      {
         press(row(board) < r ? UP : DOWN);
      }
      while (col(board) != c)
      {
         press(col(board) < c ? RIGHT : LEFT);
      }
   }

   /** FIRE on the cursor cell, waits for the spin to end, keys the digit and waits for it to be taken. */
   static void key(BoardCanvas board, int digit)
   {
      press(FIRE);
      waitFor("digit entry", 10, () -> (Boolean) field(board, "numberEntry"));
      press('0' + digit);
      waitFor("digit taken", 10, () -> !(Boolean) field(board, "numberEntry"));
   }

   /** Keys the solution digit into the cell, as a player copying the answer. */
   static void fill(BoardCanvas board, int r, int c)
   {
      moveTo(board, r, c);
      key(board, PuzzleGenerator.solutionGrid[r][c]);
   }

   /** Fills every blank cell but the ones listed (row * 9 + col), row by row in a snake. */
   static void fillAllBut(BoardCanvas board, int... keep)
   {
      for (int r = 0; r < 9; r++)
      {
         for (int i = 0; i < 9; i++)
         {
            int c = r % 2 == 0 ? i : 8 - i;
            boolean kept = false;
            for (int k : keep)
            {
               kept |= k == r * 9 + c;
            }
            if (!kept && SuDoKu3D.board.grid[r][c] == 0)
            {
               fill(board, r, c);
            }
         }
      }
   }
}
