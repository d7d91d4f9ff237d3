/*
 * Plays one board with sound on: it moves the cursor to its limits, then works on the first given
 * cell and the first blank cell in row-major order. Each key's effect is checked on the grid, the
 * blank count and the sound players. The expected candidates for the blank cell are worked out
 * before any key changes the grid and compared at the end, once the cell is blank again.
 */
package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.GameJobs.*;

import org.junit.Test;

/** Job 2: cursor, picking a cell, placing and refusing digits, clearing, listing candidates. */
public class PlayTest
{
   @Test
   public void playerMovesPlacesRefusesClearsAndListsCandidates()
   {
      // Answers the sound prompt with the right soft key instead of the left one the other tests
      // use, so the sound players checked below get set.
      SuDoKu3D game = MenuJobs.toMenu(RIGHT_SOFT);
      BoardCanvas board = newGame(game, true);
      PuzzleGenerator puzzle = SuDoKu3D.board;
      // From the middle (4, 4) past the edges: UP raises the row
      press(UP, UP, UP, UP, UP, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
      assertEquals(8, row(board));
      assertEquals(8, col(board));
      // Nine DOWN, LEFT pairs from (8, 8) overshoot zero, so both coordinates ending at 0 shows
      // the cursor stops there.
      for (int i = 0; i < 9; i++)
      {
         press(DOWN, LEFT);
      }
      assertEquals(0, row(board));
      assertEquals(0, col(board));

      int given = 0, blank = 0;
      while (!puzzle.givenCells[given / 9][given % 9])
      {
         given++;
      }
      while (puzzle.givenCells[blank / 9][blank % 9])
      {
         blank++;
      }
      int r = blank / 9, c = blank % 9;
      // a digit already in the blank cell's row is no candidate
      int taken = 0;
      // Takes the first nonzero digit in row r, e.g. a row starting 0, 0, 7 gives 7; that digit
      // can never be a candidate for (r, c).
      for (int j = 0; taken == 0; j++)
      {
         taken = puzzle.grid[r][j];
      }
      int[] expected = new int[9];
      for (int d = 1; d <= 9; d++)
      {
         expected[d - 1] = d;
         for (int i = 0; i < 9; i++)
         {
            // The third test reads the 3x3 box of (r, c): rows from r / 3 * 3 and columns from c /
            // 3 * 3. expected[d - 1] keeps d only if no unit holds it.
            if (puzzle.grid[r][i] == d || puzzle.grid[i][c] == d || puzzle.grid[r / 3 * 3 + i / 3][c / 3 * 3 + i % 3] == d)
            {
               expected[d - 1] = 0;
            }
         }
      }

      moveTo(board, given / 9, given % 9);
      int shown = puzzle.grid[given / 9][given % 9];
      press(FIRE);
      pause(300);
      assertFalse("FIRE on a given cell takes no digit", (Boolean) field(board, "numberEntry"));
      // shown % 9 + 1 is always another digit from 1 to 9 (9 becomes 1, 4 becomes 5), and the
      // given cell must keep its digit.
      press('0' + (shown % 9 + 1));
      assertEquals(shown, puzzle.grid[given / 9][given % 9]);

      moveTo(board, r, c);
      // The refused digit leaves the cell blank and the count at 45, sets the wrong-sound player
      // and leaves rightPlayer null.
      key(board, taken);
      assertEquals(0, puzzle.grid[r][c]);
      assertEquals(45, puzzle.blankCount);
      assertNotNull("wrong sound", field(MusicPlayer.class, "wrongPlayer"));
      assertNull(MusicPlayer.rightPlayer);

      key(board, PuzzleGenerator.solutionGrid[r][c]);
      assertEquals(PuzzleGenerator.solutionGrid[r][c], puzzle.grid[r][c]);
      assertEquals(44, puzzle.blankCount);
      assertNotNull("right sound", MusicPlayer.rightPlayer);

      // STAR clears the placed digit and adds the cell back to the blank count.
      press(STAR);
      assertEquals(0, puzzle.grid[r][c]);
      assertEquals(45, puzzle.blankCount);

      // a digit refused in a filled cell empties it, and the cell counts as blank again
      key(board, PuzzleGenerator.solutionGrid[r][c]);
      key(board, taken);
      assertEquals(0, puzzle.grid[r][c]);
      assertEquals(45, puzzle.blankCount);
      assertTrue(puzzle.emptyCells[r][c]);

      // '0' on the blank cell shows the hint with its candidates.
      press('0');
      assertTrue((Boolean) field(board, "hintShown"));
      assertArrayEquals(expected, (int[]) field(board, "candidates"));
   }
}
