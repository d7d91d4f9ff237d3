import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Best times job: with no store the defaults are seeded into "7s_BestTime" and shown; a restart reads them back from the store. */
public class RootMenuBestTimesTest
{
   private static final byte[][] NAMES = {{45, 33, 46, 42, 53}, {42, 47, 40, 46}, {51, 33, 45}}; // MANJU, JOHN, SAM
   private static final int[] TIMES = {216, 416, 464};

   @Test
   public void defaultsAreStoredShownAndReadBackAfterRestart() throws Exception
   {
      SuDoKu3D game = RootMenu.toMenu();
      RecordStore store = RecordStore.openRecordStore("7s_BestTime", false);
      assertEquals(3, store.getNumRecords());
      for (int i = 0; i < 3; i++)
      {
         byte[] record = store.getRecord(i + 1);
         assertArrayEquals(NAMES[i], Arrays.copyOf(record, record.length - 4));
         assertEquals(TIMES[i], new DataInputStream(new ByteArrayInputStream(record, record.length - 4, 4)).readInt());
      }
      store.closeRecordStore();
      // the best-times row shows the tables the store was seeded from
      RootMenu.choose(game.menuScreen, 3, FIRE, "bestTimesOpen");
      assertArrayEquals(NAMES, GameStore.bestNames);
      assertArrayEquals(TIMES, GameStore.bestTimes);
      byte[][] seeded = GameStore.bestNames;
      press(RIGHT_SOFT);
      RootMenu.quit(game);

      RootMenu.restartToMenu(game);
      // new tables read from the store, which is not seeded a second time
      assertNotSame(seeded, GameStore.bestNames);
      assertArrayEquals(NAMES, GameStore.bestNames);
      assertArrayEquals(TIMES, GameStore.bestTimes);
      store = RecordStore.openRecordStore("7s_BestTime", false);
      assertEquals(3, store.getNumRecords());
      store.closeRecordStore();
   }
}
