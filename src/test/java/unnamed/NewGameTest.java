/*
 * Starts a game without skipping the board's intro and checks the generated solution, the grid's
 * givens and blanks, and the running clock.
 */
package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.GameJobs.*;

import org.junit.Test;

/** Job 1: menu row 1 makes a new puzzle, shows the tile intro and help list, then the board's intro ends in play. */
public class NewGameTest
{
   @Test
   public void startMakesPuzzleAndIntroEndsInPlay()
   {
      SuDoKu3D game = MenuJobs.toMenu();
      BoardCanvas board = newGame(game, false);
      PuzzleGenerator puzzle = SuDoKu3D.board;
      byte[][] solution = PuzzleGenerator.solutionGrid;
      int blanks = 0;
      for (int i = 0; i < 9; i++)
      {
         int rows = 0, cols = 0, boxes = 0;
         for (int j = 0; j < 9; j++)
         {
            // Each row, column and box sets bits 1 to 9 of its own mask. A complete set gives
            // 0x3FE, so the three masks sum to three times that, and any repeated digit leaves a
            // bit unset and lowers the sum.
            rows |= 1 << solution[i][j];
            cols |= 1 << solution[j][i];
            // Box i spans rows i / 3 * 3 onward and columns i % 3 * 3 onward; e.g. i = 5, j = 7
            // reads row 5, column 7.
            boxes |= 1 << solution[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3];
            // A given cell shows its solution digit and every other cell shows 0.
            assertEquals(puzzle.givenCells[i][j] ? solution[i][j] : 0, puzzle.grid[i][j]);
            blanks += puzzle.grid[i][j] == 0 ? 1 : 0;
            // currentPuzzle holds the solution bottom row first
            assertEquals('0' + solution[i][j], PuzzleGenerator.currentPuzzle.charAt((8 - i) * 9 + j));
         }
         assertEquals("row, column and box " + i + " hold 1 to 9", 0x3FE * 3, rows + cols + boxes);
      }
      assertEquals(81, PuzzleGenerator.currentPuzzle.length());
      assertEquals(45, blanks);
      assertEquals(blanks, puzzle.blankCount);
      assertTrue(board.started);
      long shown = board.elapsedMillis;
      waitFor("timer running", 10, () -> board.elapsedMillis >= shown + 1000);
   }
}
