/*
 * Drives the in-game menu through one new game, opening it with the right soft key and picking
 * items by row, then checking each item's effect on the shared puzzle, clock and cursor. A
 * snapshot of the starting grid and one filled blank cell let the restart step prove the board
 * returns to its opening state. The steps run in this order because each leaves the board where
 * the next expects it. The last step ends the MIDlet and reads the saved record back.
 */
package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.GameJobs.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.m3g.Appearance;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 4: the in-game menu closes, restarts, shows the solution, makes a new puzzle, saves and ends. */
public class InGameMenuTest
{
   /**
    * Opens the menu and steps DOWN item times; the assertion checks the highlight reached the
    * item. Nothing is chosen here, so callers press a soft key next.
    */
   private static void choose(BoardCanvas board, int item)
   {
      press(RIGHT_SOFT);
      waitFor("in-game menu", 10, () -> (Boolean) field(board, "paused"));
      for (int i = 0; i < item; i++)
      {
         press(DOWN);
      }
      assertEquals(item, ((Byte) field(board, "menuSelection")).intValue());
   }

   @Test
   public void menuItemsApply() throws Exception
   {
      SuDoKu3D game = MenuJobs.toMenu();
      BoardCanvas board = newGame(game, true);
      PuzzleGenerator puzzle = SuDoKu3D.board;
      // Each row is cloned so that later changes to puzzle.grid leave this snapshot intact for the
      // restart check.
      int[][] start = new int[9][];
      for (int i = 0; i < 9; i++)
      {
         start[i] = puzzle.grid[i].clone();
      }
      // Scans cells in row-major order for the first blank: blank / 9 is its row and blank % 9 its
      // column, so 12 means row 1, column 3.
      int blank = 0;
      while (puzzle.grid[blank / 9][blank % 9] != 0)
      {
         blank++;
      }
      // p is a copy that is never reassigned, which lets the lambdas below read it, since blank
      // changes inside the loop.
      int p = blank;
      fill(board, p / 9, p % 9);

      // left soft key closes the menu; play and clock go on
      choose(board, 0);
      press(LEFT_SOFT);
      assertFalse((Boolean) field(board, "paused"));
      // Steps one column away from the nearest edge (LEFT only in column 8), so the column must
      // change if play resumed.
      press(p % 9 < 8 ? RIGHT : LEFT);
      assertNotEquals(p % 9, col(board));
      long closed = board.elapsedMillis;
      waitFor("clock goes on", 10, () -> board.elapsedMillis > closed + 500);

      // 2: restart
      choose(board, 2);
      long before = board.elapsedMillis;
      press(RIGHT_SOFT);
      // A restart shows as the filled cell blank again together with a clock that has dropped
      // below its value before the restart.
      waitFor("restarted", 20, () -> puzzle.grid[p / 9][p % 9] == 0 && board.elapsedMillis < before);
      waitIdle(board);
      for (int i = 0; i < 9; i++)
      {
         assertArrayEquals(start[i], puzzle.grid[i]);
      }
      assertEquals(45, puzzle.blankCount);

      // 1: solution, cursor locked
      choose(board, 1);
      press(RIGHT_SOFT);
      waitFor("solution shown", 30, () -> !(Boolean) field(board, "canMove") && ((Byte) field(board, "state")) == 7 && (Boolean) field(board, "inputEnabled"));
      Appearance[] digits = (Appearance[]) field(game.storage, "digitAppearances");
      for (int k = 0; k < 81; k++)
      {
         int r = k / 9, c = k % 9;
         // True when exactly one of the row band and column band is the middle one, e.g. (4, 0)
         // but not (4, 4) or (0, 0); those cells use the appearance 27 further along.
         boolean edge = (r / 3 == 1) != (c / 3 == 1);
         Appearance shown = ((Appearance[]) field(BoardScene.boardMeshes[r][c], "appearances"))[0];
         assertSame("cell " + k, digits[PuzzleGenerator.solutionGrid[r][c] - 1 + (edge ? 27 : 0)], shown);
      }
      // With the cursor locked, the three presses leave the column where it was.
      press(LEFT, RIGHT, RIGHT);
      assertEquals(4, col(board));

      // 0: new puzzle on the same board
      String old = PuzzleGenerator.currentPuzzle;
      choose(board, 0);
      press(RIGHT_SOFT);
      waitFor("new puzzle", 20, () -> !old.equals(PuzzleGenerator.currentPuzzle));
      waitIdle(board);
      assertEquals(45, puzzle.blankCount);
      // the cursor moves again once the new board takes keys
      waitFor("cursor moves", 30, () -> {
         press(RIGHT);
         return col(board) == 5;
      });

      // 3: save and end
      choose(board, 3);
      press(RIGHT_SOFT);
      waitFor("MIDlet ended", 30, () -> ended());
      RecordStore store = RecordStore.openRecordStore("7S_DEMO", false);
      DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      // The record begins with a long, skipped here, before the puzzle string.
      record.readLong();
      assertEquals(PuzzleGenerator.currentPuzzle, record.readUTF());
   }
}
