import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Start job: ends at the licence check; behind it, the sound prompt and intro lead to the menu. */
public class StartTest
{
   @Test
   public void soundOnThenIntroReachesMenu()
   {
      SuDoKu3D game = RootGame.startBehindCheck();
      press(RIGHT_SOFT);
      assertTrue(MidiPlayer.soundEnabled);
      waitFor("main menu", 20, () -> game.menuScreen != null && current() == game.menuScreen);
      assertEquals(1, SuDoKu3D.screenId);
   }
}
