import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Finish job, no best time (the stored best times are 1 to 3 seconds): after the congratulations
 * the board waits for the right soft key, which returns to the menu through the ad stand-in and
 * showNotify; the best times stay.
 */
public class RootGameFinishSlowTest
{
   @Test
   public void slowerTimeWaitsForTheRightSoftKey() throws Exception
   {
      SuDoKu3D game = RootMenu.toMenu(() -> {
         try
         {
            RecordStore store = RecordStore.openRecordStore("7s_BestTime", true);
            for (int i = 1; i <= 3; i++)
            {
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(bytes);
               out.write(new byte[] {33, 34});
               out.writeInt(i);
               store.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
            store.closeRecordStore();
         }
         catch (Exception e)
         {
            throw new AssertionError(e);
         }
      });
      assertArrayEquals(new int[] {1, 2, 3}, GameStore.bestTimes);
      SudokuCanvas canvas = RootGameJobs.newGame(game);
      RootGameJobs.fillBlanks(canvas, 0);
      waitFor("congratulations", 60, () -> (Boolean) field(canvas, "noBestTime")
            && (Boolean) field(canvas, "inputEnabled"));
      pause(500);
      assertSame(canvas, current());
      assertFalse(SuDoKu3D.bestTimeEntry);

      press(RIGHT_SOFT);
      waitFor("main menu", 20, () -> SuDoKu3D.screenId == 1 && current() == game.menuScreen);
      assertFalse(SuDoKu3D.showSplash);
      assertArrayEquals(new int[] {1, 2, 3}, GameStore.bestTimes);
   }
}
