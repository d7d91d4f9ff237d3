package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.MenuJobs.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Best times job: with no store the defaults are seeded into "7s_BestTime"; a restarted MIDlet reads them back. */
public class MenuBestTimesTest
{
   private static final byte[][] NAMES = {{45, 33, 46, 42, 53}, {42, 47, 40, 46}, {51, 33, 45}}; // MANJU, JOHN, SAM
   private static final int[] TIMES = {216, 416, 464};

   @Test
   public void defaultsAreStoredAndReadBackAfterRestart() throws Exception
   {
      MenuCanvas menu = toMenu().menuScreen;
      RecordStore store = RecordStore.openRecordStore("7s_BestTime", false);
      assertEquals(3, store.getNumRecords());
      for (int i = 0; i < 3; i++)
      {
         byte[] record = store.getRecord(i + 1);
         assertArrayEquals(NAMES[i], java.util.Arrays.copyOf(record, record.length - 4));
         assertEquals(TIMES[i], new java.io.DataInputStream(new java.io.ByteArrayInputStream(record, record.length - 4, 4)).readInt());
      }
      store.closeRecordStore();
      choose(menu, 3, "timeOpen");
      press(RIGHT_SOFT);
      byte[][] seeded = GameStorage.bestNames;
      choose(menu, 5, "quitOpen");
      press(LEFT_SOFT);
      waitFor("MIDlet ended", 10, () -> ended());

      restartToMenu();
      // new tables read from the store, which is not seeded a second time
      assertNotSame(seeded, GameStorage.bestNames);
      assertArrayEquals(NAMES, GameStorage.bestNames);
      assertArrayEquals(TIMES, GameStorage.bestTimes);
      store = RecordStore.openRecordStore("7s_BestTime", false);
      assertEquals(3, store.getNumRecords());
      store.closeRecordStore();
   }
}
