import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Finish job, a best time: filling the last blank runs the congratulations and the name form; OK
 * with an empty name stores "------" and the time first in the best times, hands the score on and
 * returns to the menu.
 */
public class RootGameFinishTest
{
   @Test
   public void bestTimeAsksTheNameAndStoresIt() throws Exception
   {
      SuDoKu3D game = RootMenu.toMenu();
      SudokuCanvas canvas = RootGameJobs.newGame(game);
      RootGameJobs.fillBlanks(canvas, 0);
      assertEquals(0, SuDoKu3D.board.emptyCount);
      waitFor("name form", 60, () -> current() instanceof Form);
      assertTrue((Boolean) field(canvas, "slidePending"));
      int seconds = canvas.completionSeconds;
      assertTrue(seconds < 216);

      Form form = (Form) current();
      ((TextField) field(game, "nameField")).setString("");
      Display.getDisplay(game).callSerially(() -> game.commandAction(SuDoKu3D.okCommand, form));
      waitFor("main menu", 20, () -> SuDoKu3D.screenId == 1 && current() == game.menuScreen);
      waitFor("score handed on", 10, () -> !(Boolean) field(game, "pendingSave"));
      assertFalse(SuDoKu3D.bestTimeEntry);

      byte[][] names = {{13, 13, 13, 13, 13, 13}, {45, 33, 46, 42, 53}, {42, 47, 40, 46}}; // ------, MANJU, JOHN
      int[] times = {seconds, 216, 416};
      RecordStore store = RecordStore.openRecordStore("7s_BestTime", false);
      for (int i = 0; i < 3; i++)
      {
         byte[] record = store.getRecord(i + 1);
         assertArrayEquals(names[i], java.util.Arrays.copyOf(record, record.length - 4));
         assertEquals(times[i], new java.io.DataInputStream(new java.io.ByteArrayInputStream(record, record.length - 4, 4)).readInt());
      }
      store.closeRecordStore();
   }
}
