import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Play job: the cursor stops at the edges; FIRE on a given does nothing; on a blank it spins and
 * takes a digit: a candidate is placed, a digit already in its row is refused (and empties a filled
 * cell); * empties the cell again and 0 marks the candidates.
 */
public class RootGamePlayTest
{
   @Test
   public void cursorDigitsClearAndCandidates()
   {
      SudokuCanvas canvas = RootGameJobs.newGame(RootMenu.toMenu());
      Board board = SuDoKu3D.board;
      press(DOWN, DOWN, DOWN, DOWN, DOWN, LEFT, LEFT, LEFT, LEFT, LEFT);
      assertCursor(canvas, 0, 0);
      for (int i = 0; i < 9; i++)
      {
         press(UP, RIGHT);
      }
      assertCursor(canvas, 8, 8);

      // a given, and a blank in a row that holds a given
      int gr = -1, gc = 0, br = -1, bc = 0, inRow = 0;
      for (int r = 0; r < 9 && br < 0; r++)
      {
         for (int c = 0; c < 9; c++)
         {
            if (board.fixed[r][c])
            {
               gr = r;
               gc = c;
               inRow = board.values[r][c];
            }
         }
         for (int c = 0; c < 9 && gr == r; c++)
         {
            if (!board.fixed[r][c])
            {
               br = r;
               bc = c;
            }
         }
      }
      RootGameJobs.moveTo(canvas, gr, gc);
      press(FIRE);
      pause(300);
      assertFalse(selecting(canvas));
      assertEquals(7, (byte) (Byte) field(canvas, "state"));

      RootGameJobs.moveTo(canvas, br, bc);
      short blanks = board.emptyCount;
      RootGameJobs.enter(canvas, inRow);
      assertFalse(selecting(canvas));
      assertEquals("refused", 0, board.values[br][bc]);
      assertEquals(blanks, board.emptyCount);

      int digit = Board.solution[br][bc];
      RootGameJobs.enter(canvas, digit);
      assertEquals("placed", digit, board.values[br][bc]);
      assertEquals(blanks - 1, board.emptyCount);
      assertFalse(board.empty[br][bc]);

      press(STAR);
      assertEquals(0, board.values[br][bc]);
      assertEquals(blanks, board.emptyCount);
      assertTrue(board.empty[br][bc]);

      // a digit refused in a filled cell empties it, and the cell counts as blank again
      RootGameJobs.enter(canvas, digit);
      RootGameJobs.enter(canvas, inRow);
      assertEquals(0, board.values[br][bc]);
      assertEquals(blanks, board.emptyCount);
      assertTrue(board.empty[br][bc]);

      press('0');
      assertTrue((Boolean) field(canvas, "hintShown"));
      int[] candidates = (int[]) field(canvas, "candidates");
      for (int d = 1; d <= 9; d++)
      {
         boolean free = true;
         for (int i = 0; i < 9; i++)
         {
            free &= board.values[br][i] != d && board.values[i][bc] != d
                  && board.values[br / 3 * 3 + i / 3][bc / 3 * 3 + i % 3] != d;
         }
         assertEquals("candidate " + d, free ? d : 0, candidates[d - 1]);
      }
   }

   private static boolean selecting(SudokuCanvas canvas)
   {
      return (Boolean) field(canvas, "selectionActive");
   }

   private static void assertCursor(SudokuCanvas canvas, int row, int col)
   {
      assertEquals(row, (int) (Integer) field(canvas, "cursorRow"));
      assertEquals(col, canvas.cursorCol);
   }
}
