package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.GameJobs.*;

import org.junit.Test;

/**
 * Job 6: a game left with the left soft key comes back by Resume; a game saved by the in-game
 * menu comes back by Resume after the MIDlet starts again.
 */
public class SaveResumeTest
{
   private static int[][] copy(int[][] grid)
   {
      int[][] copy = new int[9][];
      for (int i = 0; i < 9; i++)
      {
         copy[i] = grid[i].clone();
      }
      return copy;
   }

   private static void assertBoard(int[][] grid, boolean[][] givens, PuzzleGenerator puzzle)
   {
      for (int i = 0; i < 9; i++)
      {
         assertArrayEquals(grid[i], puzzle.grid[i]);
         assertArrayEquals(givens[i], puzzle.givenCells[i]);
      }
   }

   @Test
   public void leftGameAndSavedGameResume()
   {
      SuDoKu3D game = MenuJobs.toMenu();
      BoardCanvas board = newGame(game, true);
      PuzzleGenerator puzzle = SuDoKu3D.board;
      int k = 0;
      while (puzzle.grid[k / 9][k % 9] != 0)
      {
         k++;
      }
      fill(board, k / 9, k % 9);
      int[][] grid = copy(puzzle.grid);
      boolean[][] givens = new boolean[9][];
      for (int i = 0; i < 9; i++)
      {
         givens[i] = puzzle.givenCells[i].clone();
      }
      long time = board.elapsedMillis;

      // left soft key, then menu row 0 (Resume)
      press(LEFT_SOFT);
      waitFor("menu", 20, () -> current() == game.menuScreen);
      assertEquals(0, ((Byte) field(game.menuScreen, "menuMode")).intValue());
      press(FIRE);
      waitFor("board again", 20, () -> current() == board);
      waitIdle(board);
      assertBoard(grid, givens, puzzle);
      assertEquals(44, puzzle.blankCount);
      assertTrue(board.elapsedMillis >= time);

      // in-game menu item 3 saves and ends; the emulator starts the MIDlet again
      press(RIGHT_SOFT);
      waitFor("in-game menu", 10, () -> (Boolean) field(board, "paused"));
      press(DOWN, DOWN, DOWN, RIGHT_SOFT);
      waitFor("MIDlet ended", 30, () -> ended());
      long saved = board.elapsedMillis;
      String solution = PuzzleGenerator.currentPuzzle;
      // A new JVM would start without the puzzle the statics still hold
      PuzzleGenerator.currentPuzzle = null;
      PuzzleGenerator.solutionGrid = new byte[9][9];
      SuDoKu3D again = MenuJobs.restartToMenu();
      assertEquals(0, ((Byte) field(again.menuScreen, "menuMode")).intValue());
      press(FIRE);
      waitFor("saved board", 30, () -> current() instanceof BoardCanvas);
      BoardCanvas resumed = again.playScreen;
      waitIdle(resumed);
      assertBoard(grid, givens, SuDoKu3D.board);
      assertEquals(44, SuDoKu3D.board.blankCount);
      assertEquals(solution, PuzzleGenerator.currentPuzzle);
      for (int i = 0; i < 9; i++)
      {
         for (int j = 0; j < 9; j++)
         {
            assertEquals(solution.charAt((8 - i) * 9 + j) - '0', PuzzleGenerator.solutionGrid[i][j]);
         }
      }
      assertTrue(resumed.elapsedMillis >= saved);
   }
}
