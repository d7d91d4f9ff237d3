package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import ui.ScreenSwitcher;

/** Start job: sound prompt, right soft key turns sound on, the intro frames lead to the menu. */
public class StartTest
{
   @Test
   public void soundOnThenIntroReachesMenu()
   {
      start("unnamed.SuDoKu3D");
      waitFor("sound prompt", 10, () -> current() instanceof SplashCanvas);
      assertFalse(MusicPlayer.soundPlaying);
      press(RIGHT_SOFT);
      assertTrue(MusicPlayer.soundPlaying);
      SuDoKu3D game = ScreenSwitcher.midlet;
      waitFor("main menu", 20, () -> game.menuScreen != null && current() == game.menuScreen);
      assertEquals(1, SuDoKu3D.screenState);
   }
}
