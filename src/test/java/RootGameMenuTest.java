/*
 * Drives the in-game menu of a running board with emulator keys and checks each row's effect
 * through the game's fields, read by reflection. One board goes through the wrap and close checks,
 * then restart, new puzzle and solution in that order; after each step the test waits for the
 * board to be idle before the next key. choose opens the menu, steps DOWN until selectedOption
 * equals the row, then applies it.
 */
import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;

import org.junit.Test;

/**
 * In-game menu job: the right soft key slides it in, UP/DOWN wrap through its rows, the left soft
 * key closes it; the right soft key applies 2 (restart), 0 (new puzzle through the ad stand-in and
 * showNotify) and 1 (solution). Row 3, the exit bar, is run by RootGameResumeTest.
 */
public class RootGameMenuTest
{
   @Test
   public void restartNewPuzzleAndSolution() throws Exception
   {
      SuDoKu3D game = RootMenu.toMenu();
      SudokuCanvas canvas = RootGameJobs.newGame(game);
      Board board = SuDoKu3D.board;
      openMenu(canvas);
      // The menu opens on row 0, so UP wraps to the last row 3, and two DOWNs wrap through 0 to 1.
      press(UP);
      assertEquals(3, option(canvas));
      press(DOWN, DOWN);
      assertEquals(1, option(canvas));
      press(LEFT_SOFT);
      assertFalse(menuVisible(canvas));

      // keep is one less than the blanks now, so fillBlanks keys exactly one solution digit before
      // the restart.
      RootGameJobs.fillBlanks(canvas, board.emptyCount - 1);
      // The clock must pass a second first, so that the later drop below 1000 ms shows the restart
      // reset it.
      waitFor("time played", 10, () -> canvas.elapsedMillis > 1000);
      choose(canvas, 2);
      waitFor("restarted", 20, () -> board.emptyCount > 1);
      RootGameJobs.idle(canvas);
      int blanks = 0;
      for (int cell = 0; cell < 81; cell++)
      {
         int r = cell / 9, c = cell % 9;
         // After restart a given keeps its solution digit and every other cell is 0, and the count
         // of non-given cells must equal emptyCount.
         assertEquals(board.fixed[r][c] ? Board.solution[r][c] : 0, board.values[r][c]);
         blanks += board.fixed[r][c] ? 0 : 1;
      }
      assertEquals("restarted", blanks, board.emptyCount);
      waitFor("the clock to start again", 10, () -> canvas.elapsedMillis < 1000);

      waitFor("time played", 10, () -> canvas.elapsedMillis > 2000);
      long played = canvas.elapsedMillis;
      // Copied row by row, so the wait below compares against the old digits even if the same row
      // arrays are refilled.
      byte[][] before = copy(Board.solution);
      choose(canvas, 0);
      waitFor("new puzzle", 10, () -> !Arrays.deepEquals(before, Board.solution));
      RootGameJobs.idle(canvas);
      // A new puzzle must reset the clock below the time played, clear the saved time and
      // showSplash, and leave this canvas current.
      waitFor("the clock to start again", 10, () -> canvas.elapsedMillis < played);
      assertEquals(0, SuDoKu3D.gameStore.savedTime);
      assertFalse(SuDoKu3D.showSplash);
      assertEquals(canvas, current());
      int count = 0;
      for (int cell = 0; cell < 81; cell++)
      {
         count += board.values[cell / 9][cell % 9] == 0 ? 1 : 0;
      }
      assertEquals(count, board.emptyCount);

      choose(canvas, 1);
      waitFor("editing off", 20, () -> !(Boolean) field(canvas, "editingEnabled"));
      RootGameJobs.idle(canvas);
      Appearance[] tiles = (Appearance[]) field(game.sprites, "valueAppearances");
      for (int cell = 0; cell < 81; cell++)
      {
         int r = cell / 9, c = cell % 9;
         // The four edge boxes, where exactly one of box row and box column is the middle third,
         // use the tiles 27 entries on; e.g. r=1, c=4 gives r/3=0, c/3=1, so edge=27, while corner
         // and centre boxes use 0.
         int edge = (r / 3 == 1) != (c / 3 == 1) ? 27 : 0;
         // The solution must put on each cell's mesh the very tile object for its solution digit.
         Appearance shown = ((Appearance[]) field(GameBoard.meshes[r][c], "appearances"))[0];
         assertSame("cell " + r + "," + c + " shows its solution digit", tiles[Board.solution[r][c] - 1 + edge], shown);
      }
   }

   private static void openMenu(SudokuCanvas canvas)
   {
      press(RIGHT_SOFT);
      waitFor("in-game menu", 10, () -> menuVisible(canvas));
   }

   /** Opens the menu, moves down to the row and applies it with the right soft key. */
   private static void choose(SudokuCanvas canvas, int row)
   {
      openMenu(canvas);
      // Only DOWN is pressed, so a row above the current one is reached by wrapping past row 3.
      while (option(canvas) != row)
      {
         press(DOWN);
      }
      press(RIGHT_SOFT);
   }

   private static boolean menuVisible(SudokuCanvas canvas)
   {
      return (Boolean) field(canvas, "menuVisible");
   }

   private static int option(SudokuCanvas canvas)
   {
      return (Byte) field(canvas, "selectedOption");
   }

   private static byte[][] copy(byte[][] grid)
   {
      byte[][] copy = new byte[9][];
      for (int r = 0; r < 9; r++)
      {
         copy[r] = grid[r].clone();
      }
      return copy;
   }
}
