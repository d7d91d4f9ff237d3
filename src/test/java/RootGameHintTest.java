import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Hint job: on a picked cell with no candidate left, 0 shows the first filled cell that differs
 * from the solution, here one in row 0. The overlay font gets a sheet whose glyph cells each have
 * their own colour, so the glyphs drawn can be read from the screen.
 */
public class RootGameHintTest
{
   @Test
   public void noCandidateShowsTheWrongCellInRowZero() throws Exception
   {
      SudokuCanvas canvas = RootGameJobs.newGame(RootMenu.toMenu());
      Image sheet = Image.createImage(128, 60);
      Graphics g = sheet.getGraphics();
      for (int code = 0; code < 96; code++)
      {
         g.setColor(0xC00000 | code);
         g.fillRect(code % 16 * 8, code / 16 * 10, 8, 10);
      }
      Field field = ImageFont.class.getDeclaredField("sheet");
      field.setAccessible(true);
      field.set(GameBoard.overlay, sheet);

      // A blank A in row 0 takes a wrong digit d while the cells whose solution is d in A's row,
      // column and box are blank; B is the one in row 0. The puzzle is random: while none fits,
      // the in-game menu's first row makes a new one.
      Board board = SuDoKu3D.board;
      byte[][] solution = Board.solution;
      int[] fit;
      for (int tries = 0; (fit = wrongDigitFit(board)) == null; tries++)
      {
         assertTrue("a puzzle where a wrong digit fits row 0", tries < 5);
         byte[][] before = new byte[9][];
         for (int r = 0; r < 9; r++)
         {
            before[r] = solution[r].clone();
         }
         press(RIGHT_SOFT);
         waitFor("in-game menu", 10, () -> (Boolean) field(canvas, "menuVisible"));
         press(RIGHT_SOFT);
         waitFor("new puzzle", 10, () -> !java.util.Arrays.deepEquals(before, solution));
         RootGameJobs.idle(canvas);
      }
      int a = fit[0], d = fit[1], b = fit[2];
      RootGameJobs.moveTo(canvas, 0, a);
      RootGameJobs.enter(canvas, d);
      assertEquals(d, board.values[0][a]);

      // B's row, column and box filled: only d would fit B, and A holds it
      for (int i = 0; i < 9; i++)
      {
         int[][] peers = {{0, i}, {i, b}, {i / 3, b / 3 * 3 + i % 3}};
         for (int[] p : peers)
         {
            if (board.values[p[0]][p[1]] == 0 && !(p[0] == 0 && p[1] == b))
            {
               RootGameJobs.moveTo(canvas, p[0], p[1]);
               RootGameJobs.enter(canvas, solution[p[0]][p[1]]);
            }
         }
      }
      RootGameJobs.moveTo(canvas, 0, b);
      press('0');
      assertArrayEquals(new int[9], (int[]) field(canvas, "candidates"));
      // the row glyph (row 0 is shown as 9, code 16 + 9) and the column glyph (code 16 + a + 1)
      int column = 0xC00000 | 16 + a + 1;
      waitFor("wrong cell 9," + (a + 1) + " shown", 10,
            () -> (screen().getRGB(119, 9) & 0xFFFFFF) == (0xC00000 | 25) && (screen().getRGB(127, 9) & 0xFFFFFF) == column);
   }

   /** {A's column, d, B's column} for a blank A in row 0 that takes a wrong digit d, or null. */
   private static int[] wrongDigitFit(Board board)
   {
      for (int c = 0; c < 9; c++)
      {
         for (int digit = 1; digit <= 9 && board.values[0][c] == 0; digit++)
         {
            boolean free = digit != Board.solution[0][c];
            int b = 0;
            for (int i = 0; i < 9; i++)
            {
               free &= board.values[0][i] != digit && board.values[i][c] != digit
                     && board.values[i / 3][c / 3 * 3 + i % 3] != digit;
               if (Board.solution[0][i] == digit)
               {
                  b = i;
               }
            }
            if (free)
            {
               return new int[] {c, digit, b};
            }
         }
      }
      return null;
   }
}
