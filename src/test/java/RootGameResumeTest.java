/*
 * Plays part of a game, leaves to the menu and resumes the same canvas, then exits through the
 * in-game menu's row 3 and restarts the MIDlet to compare the restored game. The board is copied
 * only after the MIDlet has ended, so the copies hold what was saved, and the solution is zeroed
 * before the restart so that it can only come back from the record.
 */
import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Save and resume job: the left soft key leaves to the menu and Resume shows the same board; the
 * exit bar (in-game menu row 3) saves the game and exits, and after the next start behind the
 * check Resume brings back the same digits, givens, blanks, time and solution.
 */
public class RootGameResumeTest
{
   @Test
   public void resumeFromTheMenuAndAfterTheExitBar() throws Exception
   {
      SuDoKu3D game = RootMenu.toMenu();
      SudokuCanvas canvas = RootGameJobs.newGame(game);
      Board board = SuDoKu3D.board;
      // Keys three solution digits, so the saved board holds player digits as well as givens.
      RootGameJobs.fillBlanks(canvas, board.emptyCount - 3);
      int[][] values = copy(board.values);
      press(LEFT_SOFT);
      waitFor("main menu", 20, () -> SuDoKu3D.screenId == 1 && current() == game.menuScreen);
      assertFalse(SuDoKu3D.showSplash);
      long left = canvas.elapsedMillis;
      press(FIRE);
      waitFor("board again", 20, () -> SuDoKu3D.screenId == 3 && current() == canvas);
      assertSame(canvas, game.boardScreen);
      assertArrayEquals(values, board.values);
      // The time read on leaving must be passed after Resume, so the clock goes on rather than
      // restarting.
      waitFor("timer going on", 10, () -> canvas.elapsedMillis > left + 500);

      press(RIGHT_SOFT);
      waitFor("in-game menu", 10, () -> (Boolean) field(canvas, "menuVisible"));
      // The menu opens on row 0, so three DOWNs reach row 3, the exit bar.
      press(DOWN, DOWN, DOWN, RIGHT_SOFT);
      waitFor("the game to end", 20, () -> MIDletBridge.getMIDletContext(game) == null);
      // With false, openRecordStore throws when the store does not exist, so this also proves the
      // save made it.
      RecordStore store = RecordStore.openRecordStore("7S_DEMO", false);
      assertEquals(1, store.getNumRecords());
      store.closeRecordStore();
      long saved = canvas.elapsedMillis;
      values = copy(board.values);
      boolean[][] fixed = copy(board.fixed);
      boolean[][] empty = copy(board.empty);
      short blanks = board.emptyCount;
      byte[][] solution = copy(Board.solution);
      // a new VM would start with an empty solution table
      for (byte[] row : Board.solution)
      {
         Arrays.fill(row, (byte) 0);
      }

      // The restarted MIDlet must load the one saved game before Resume is chosen.
      SuDoKu3D next = RootMenu.restartToMenu(game);
      assertEquals(1, SuDoKu3D.gameStore.savedCount);
      press(FIRE);
      waitFor("resumed board", 30, () -> SuDoKu3D.screenId == 3 && next.boardScreen != null && current() == next.boardScreen);
      SudokuCanvas resumed = RootGameJobs.idle(next.boardScreen);
      Board restored = SuDoKu3D.board;
      assertArrayEquals(values, restored.values);
      assertArrayEquals(fixed, restored.fixed);
      assertArrayEquals(empty, restored.empty);
      assertEquals(blanks, restored.emptyCount);
      assertArrayEquals(solution, Board.solution);
      // The restored clock starts from the time read when the game ended and runs on past it.
      assertEquals(saved, SuDoKu3D.gameStore.savedTime);
      waitFor("time from the saved one on", 10, () -> resumed.elapsedMillis > saved);
   }

   /**
    * Each row is cloned, as cloning only the outer array would share the rows with the live board.
    */
   private static int[][] copy(int[][] grid)
   {
      int[][] copy = new int[9][];
      for (int r = 0; r < 9; r++)
      {
         copy[r] = grid[r].clone();
      }
      return copy;
   }

   private static boolean[][] copy(boolean[][] grid)
   {
      boolean[][] copy = new boolean[9][];
      for (int r = 0; r < 9; r++)
      {
         copy[r] = grid[r].clone();
      }
      return copy;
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
