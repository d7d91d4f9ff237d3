package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import ui.ScreenSwitcher;

/** Start job: the left soft key at the sound prompt leaves sound off. */
public class StartSoundOffTest
{
   @Test
   public void leftSoftLeavesSoundOff()
   {
      start("unnamed.SuDoKu3D");
      waitFor("sound prompt", 10, () -> current() instanceof SplashCanvas);
      press(LEFT_SOFT);
      SuDoKu3D game = ScreenSwitcher.midlet;
      waitFor("main menu", 20, () -> game.menuScreen != null && current() == game.menuScreen);
      assertFalse(MusicPlayer.soundPlaying);
   }
}
