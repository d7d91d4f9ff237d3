import static harness.Emulator.*;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Steps the root game-job tests share: start behind the licence check (sound off) into the menu,
 * start a new game onto the board, move the cursor and key digits as a player does, read state.
 */
final class RootGameJobs
{
   private RootGameJobs()
   {
   }

   static SuDoKu3D toMenu()
   {
      return toMenu(() -> {});
   }

   /**
    * The emulator starts the MIDlet, which ends at its licence check; then beforeGame runs (the
    * record stores can be set there) and the game is started behind the check as RootGame does,
    * answering the sound prompt with the left soft key, up to the menu.
    */
   static SuDoKu3D toMenu(Runnable beforeGame)
   {
      start("SuDoKu3D");
      waitFor("the licence check to end the MIDlet", 10, () -> ended());
      beforeGame.run();
      return behindCheck();
   }

   /**
    * The next start in this JVM, once the game has ended: the emulator starts a new MIDlet, which
    * ends at the check, and a new one is started behind it, which reads the record stores left.
    */
   static SuDoKu3D restartToMenu(SuDoKu3D old)
   {
      waitFor("the game to end", 20, () -> MIDletBridge.getMIDletContext(old) == null);
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      waitFor("the licence check to end the MIDlet", 10, () -> ended());
      return behindCheck();
   }

   private static SuDoKu3D behindCheck()
   {
      SuDoKu3D game = new SuDoKu3D();
      AppSupport.check(game);
      adopt(game);
      new Thread(game).start();
      waitFor("sound prompt", 10, () -> current() == game.menuScreen);
      press(LEFT_SOFT);
      waitFor("main menu", 30, () -> game.playScreen != null && current() == game.playScreen);
      return game;
   }

   /** From the menu, FIRE on row 1 (new game), past the tile intro with the right soft key, to the idle board. */
   static SudokuCanvas newGame(SuDoKu3D game)
   {
      press(FIRE);
      waitFor("tile intro", 30, () -> SuDoKu3D.screenId == 2 && current() instanceof MenuCanvas2);
      waitFor("help list", 30, () -> !(Boolean) get(current(), "titleActive"));
      press(RIGHT_SOFT);
      waitFor("board", 30, () -> SuDoKu3D.screenId == 3 && current() == game.optionsScreen);
      return idle(game.optionsScreen);
   }

   /** Waits until the board is idle and takes keys. */
   static SudokuCanvas idle(SudokuCanvas board)
   {
      waitFor("idle board", 60, () -> (Byte) get(board, "state") == 7 && (Boolean) get(board, "inputEnabled"));
      return board;
   }

   /** Moves the cursor with the arrows (UP raises the row) to the cell. */
   static void moveTo(SudokuCanvas board, int row, int col)
   {
      for (int r = (Integer) get(board, "cursorRow"); r != row; r += r < row ? 1 : -1)
      {
         press(r < row ? UP : DOWN);
      }
      for (int c = board.cursorCol; c != col; c += c < col ? 1 : -1)
      {
         press(c < col ? RIGHT : LEFT);
      }
   }

   /** FIRE on the cursor cell, waits for the spin to end, then keys the digit. */
   static void enter(SudokuCanvas board, int digit)
   {
      press(FIRE);
      waitFor("digit capture", 20, () -> (Boolean) get(board, "selectionActive"));
      press('0' + digit);
   }

   /** Keys the solution digit into blanks, row by row, until only keep blanks are left. */
   static void fillBlanks(SudokuCanvas board, int keep)
   {
      Board puzzle = SuDoKu3D.board;
      for (int r = 0; r < 9 && puzzle.emptyCount > keep; r++)
      {
         for (int i = 0; i < 9 && puzzle.emptyCount > keep; i++)
         {
            int c = r % 2 == 0 ? i : 8 - i;
            if (puzzle.values[r][c] == 0)
            {
               moveTo(board, r, c);
               enter(board, Board.solution[r][c]);
            }
         }
      }
   }

   /** A private field of the game's object. */
   static Object get(Object owner, String name)
   {
      try
      {
         Field field = owner.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      }
      catch (ReflectiveOperationException e)
      {
         throw new AssertionError(e);
      }
   }
}
