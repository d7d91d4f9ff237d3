import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Quit job: the right soft key returns to the menu; the left soft key ends the MIDlet, its loop running cleanup and notifyDestroyed. */
public class RootMenuQuitTest
{
   @Test
   public void rightSoftReturnsLeftSoftEndsTheMidlet()
   {
      List<Throwable> uncaught = new ArrayList<>();
      Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
      SuDoKu3D game = RootMenu.toMenu();
      MenuCanvas menu = game.menuScreen;
      RootMenu.choose(menu, 5, FIRE, "quitPrompt");
      press(RIGHT_SOFT);
      assertTrue((Boolean) field(menu, "inMainMenu"));
      assertTrue(game.running);
      RootMenu.quit(game);
      assertFalse(game.running);
      assertNull(game.display);
      assertEquals("uncaught", new ArrayList<Throwable>(), uncaught);
   }
}
