package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.GameJobs.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Job 5: a fast finish asks for a name and stores it with the time in order; a slow one waits for
 * the right soft key and goes back to the menu.
 */
public class FinishTest
{
   @Test
   public void fastTimeIsStoredSlowTimeGoesBackToMenu() throws Exception
   {
      SuDoKu3D game = MenuJobs.toMenu();
      BoardCanvas board = newGame(game, true);
      fillAllBut(board);
      waitFor("name form", 60, () -> current() instanceof Form);
      Form form = (Form) current();
      TextField name = (TextField) form.get(0);
      assertEquals(6, name.getMaxSize());
      int time = board.finalTime;
      assertTrue(time < 216);
      // an empty name, OK fired as the emulator fires a command
      DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
      CountDownLatch done = new CountDownLatch(1);
      access.getDisplay().callSerially(() -> {
         name.setString("");
         access.commandAction((Command) field(SuDoKu3D.class, "okCommand"), form);
         done.countDown();
      });
      assertTrue(done.await(5, TimeUnit.SECONDS));
      waitFor("menu back", 20, () -> current() == game.menuScreen);
      RecordStore store = RecordStore.openRecordStore("7s_BestTime", false);
      assertArrayEquals(new byte[] {13, 13, 13, 13, 13, 13, 0, 0, 0, (byte) time}, store.getRecord(1));
      assertArrayEquals(new byte[] {45, 33, 46, 42, 53, 0, 0, 0, (byte) 216}, store.getRecord(2));
      assertArrayEquals(new byte[] {42, 47, 40, 46, 0, 0, 1, (byte) (416 - 256)}, store.getRecord(3));
      store.closeRecordStore();

      // a table of faster times: the next finish is slower than the third
      GameStorage.bestTimes = new int[] {1, 2, 3};
      BoardCanvas next = newGame(game, true);
      fillAllBut(next);
      waitFor("congratulations", 60, () -> (Boolean) field(next, "won"));
      assertSame(next, current());
      assertFalse(SuDoKu3D.scoreEntryPending);
      press(RIGHT_SOFT);
      waitFor("menu back", 20, () -> current() == game.menuScreen);
      assertEquals(1, ((Byte) field(game.menuScreen, "menuMode")).intValue());
      assertFalse("saved game deleted", Arrays.asList(RecordStore.listRecordStores()).contains("7S_DEMO"));
   }
}
