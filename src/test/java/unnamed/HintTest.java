package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.GameJobs.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 3: a cell with no candidate left shows the first wrong cell, here one in row 0. */
public class HintTest
{
   private static boolean sameUnit(int a, int b)
   {
      return a / 9 == b / 9 || a % 9 == b % 9 || (a / 27 == b / 27 && a % 9 / 3 == b % 9 / 3);
   }

   /** {a, d, b} as the test needs them, or null. */
   private static int[] wrongDigitFit()
   {
      int[][] grid = SuDoKu3D.board.grid;
      byte[][] solution = PuzzleGenerator.solutionGrid;
      for (int cell = 0; cell < 9; cell++)
      {
         for (int other = 0; other < 81; other++)
         {
            int d = solution[other / 9][other % 9];
            boolean fits = grid[0][cell] == 0 && grid[other / 9][other % 9] == 0 && other != cell && sameUnit(cell, other) && d != solution[0][cell];
            for (int k = 0; k < 81 && fits; k++)
            {
               fits = !sameUnit(cell, k) || grid[k / 9][k % 9] != d;
            }
            if (fits)
            {
               return new int[] {cell, d, other};
            }
         }
      }
      return null;
   }

   @Test
   public void hintFindsWrongDigitInRowZero() throws InterruptedException
   {
      SuDoKu3D game = MenuJobs.toMenu();
      BoardCanvas board = newGame(game, true);
      // A blank cell a in row 0, a digit d that fits there but is wrong, and a blank cell b
      // sharing a row, column or box with a whose answer is d: once a holds d, b has no candidate
      // when the rest of its row, column and box is filled. The puzzle is random: while none
      // fits, the in-game menu's first item makes a new one.
      int[] fit;
      for (int tries = 0; (fit = wrongDigitFit()) == null; tries++)
      {
         assertTrue("a puzzle where a wrong digit fits row 0", tries < 5);
         String old = PuzzleGenerator.currentPuzzle;
         press(RIGHT_SOFT);
         waitFor("in-game menu", 10, () -> (Boolean) field(board, "paused"));
         press(RIGHT_SOFT);
         waitFor("new puzzle", 20, () -> !old.equals(PuzzleGenerator.currentPuzzle));
         waitIdle(board);
      }
      int a = fit[0], d = fit[1], b = fit[2];
      int[][] grid = SuDoKu3D.board.grid;
      moveTo(board, 0, a);
      key(board, d);
      assertEquals(d, grid[0][a]);
      for (int k = 0; k < 81; k++)
      {
         if (k != b && sameUnit(b, k) && grid[k / 9][k % 9] == 0)
         {
            fill(board, k / 9, k % 9);
         }
      }
      moveTo(board, b / 9, b % 9);
      press('0');
      assertArrayEquals(new int[9], (int[]) field(board, "candidates"));
      // The board paints itself on a clean image; label 27 sits centred at the top.
      Image image = Image.createImage(176, 220);
      CountDownLatch painted = new CountDownLatch(1);
      Display.getDisplay(game).callSerially(() -> {
         board.paint(image.getGraphics());
         painted.countDown();
      });
      assertTrue(painted.await(5, TimeUnit.SECONDS));
      int[] pixel = new int[1];
      image.getRGB(pixel, 0, 1, (176 >> 1) - (ImageBank.textWidth(27) >> 1) - 10 + 2, 5 + 4, 1, 1);
      assertNotEquals("label 27 (wrong cell) is drawn", 0xFFFFFF, pixel[0] & 0xFFFFFF);
   }
}
