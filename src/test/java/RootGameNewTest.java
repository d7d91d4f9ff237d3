/*
 * Chooses a new game on the menu and checks the puzzle made while the tile intro shows, then
 * starts the board. Every given must equal its solution digit and every blank be unfixed and
 * marked empty; a second must then pass on the board's clock.
 */
import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * New game job: menu row 1 makes a new puzzle, shows the tile intro and help list, and the right
 * soft key starts the board, whose intro ends idle with the timer running.
 */
public class RootGameNewTest
{
   @Test
   public void menuRowOneMakesAPuzzleAndStartsTheBoard()
   {
      SuDoKu3D game = RootMenu.toMenu();
      press(FIRE);
      waitFor("tile intro", 30, () -> SuDoKu3D.screenId == 2 && current() instanceof MenuCanvas2);

      Board board = SuDoKu3D.board;
      int blanks = 0;
      for (int i = 0; i < 9; i++)
      {
         int row = 0, col = 0, box = 0;
         for (int j = 0; j < 9; j++)
         {
            // Bit d is set for each digit d; 0x3FE is bits 1 to 9, so the AND of the three masks
            // equals it only when row i, column i and box i each hold all nine digits.
            row |= 1 << Board.solution[i][j];
            col |= 1 << Board.solution[j][i];
            // Box i is walked from its top-left cell; e.g. i=4, j=5 reads row 3+1=4, column 3+2=5.
            box |= 1 << Board.solution[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3];
            boolean blank = board.values[i][j] == 0;
            assertEquals(blank ? 0 : Board.solution[i][j], board.values[i][j]);
            assertEquals(!blank, board.fixed[i][j]);
            assertEquals(blank, board.empty[i][j]);
            blanks += blank ? 1 : 0;
         }
         assertEquals("row, column and box " + i + " hold 1 to 9", 0x3FE, row & col & box);
      }
      assertEquals(blanks, board.emptyCount);

      waitFor("help list", 30, () -> !(Boolean) field(current(), "titleActive"));
      assertEquals(2, SuDoKu3D.screenId);
      press(RIGHT_SOFT);
      waitFor("board", 30, () -> SuDoKu3D.screenId == 3 && current() == game.boardScreen);
      SudokuCanvas canvas = RootGameJobs.idle(game.boardScreen);
      long shown = canvas.elapsedMillis;
      waitFor("timer running", 10, () -> canvas.elapsedMillis >= shown + 1000);
      assertTrue((Boolean) field(canvas, "hudVisible"));
      assertFalse(SuDoKu3D.showSplash);
   }
}
