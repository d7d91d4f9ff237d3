import static harness.Emulator.*;

/**
 * Steps the root game-job tests share (the start up to the menu is RootMenu's): start a new game
 * onto the board, move the cursor and key digits as a player does.
 */
final class RootGameJobs
{
   private RootGameJobs()
   {
   }

   /** From the menu, FIRE on row 1 (new game), past the tile intro with the right soft key, to the idle board. */
   static SudokuCanvas newGame(SuDoKu3D game)
   {
      press(FIRE);
      waitFor("tile intro", 30, () -> SuDoKu3D.screenId == 2 && current() instanceof MenuCanvas2);
      waitFor("help list", 30, () -> !(Boolean) field(current(), "titleActive"));
      press(RIGHT_SOFT);
      waitFor("board", 30, () -> SuDoKu3D.screenId == 3 && current() == game.boardScreen);
      return idle(game.boardScreen);
   }

   /** Waits until the board is idle and takes keys. */
   static SudokuCanvas idle(SudokuCanvas board)
   {
      waitFor("idle board", 60, () -> (Byte) field(board, "state") == 7 && (Boolean) field(board, "inputEnabled"));
      return board;
   }

   /** Moves the cursor with the arrows (UP raises the row) to the cell. */
   static void moveTo(SudokuCanvas board, int row, int col)
   {
      for (int r = (Integer) field(board, "cursorRow"); r != row; r += r < row ? 1 : -1)
      {
         press(r < row ? UP : DOWN);
      }
      for (int c = board.cursorCol; c != col; c += c < col ? 1 : -1)
      {
         press(c < col ? RIGHT : LEFT);
      }
   }

   /** FIRE on the cursor cell, waits for the spin to end, then keys the digit. */
   static void enter(SudokuCanvas board, int digit)
   {
      press(FIRE);
      waitFor("digit capture", 20, () -> (Boolean) field(board, "selectionActive"));
      press('0' + digit);
   }

   /** Keys the solution digit into blanks, row by row, until only keep blanks are left. */
   static void fillBlanks(SudokuCanvas board, int keep)
   {
      Board puzzle = SuDoKu3D.board;
      for (int r = 0; r < 9 && puzzle.emptyCount > keep; r++)
      {
         for (int i = 0; i < 9 && puzzle.emptyCount > keep; i++)
         {
            int c = r % 2 == 0 ? i : 8 - i;
            if (puzzle.values[r][c] == 0)
            {
               moveTo(board, r, c);
               enter(board, Board.solution[r][c]);
            }
         }
      }
   }
}
