package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.MenuJobs.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Quit job: the right soft key keeps the game, the left soft key ends the MIDlet and its game thread cleanly. */
public class MenuQuitTest
{
   @Test
   public void leftSoftEndsTheMidletRightSoftStays() throws Exception
   {
      List<Throwable> uncaught = new ArrayList<>();
      Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
      SuDoKu3D game = toMenu();
      MenuCanvas menu = game.menuScreen;
      Thread loop = (Thread) field(game, "gameThread");
      choose(menu, 5, "quitOpen");
      press(RIGHT_SOFT);
      assertTrue((Boolean) field(menu, "menuActive"));
      assertFalse(ended());
      choose(menu, 5, "quitOpen");
      press(LEFT_SOFT);
      waitFor("MIDlet ended", 10, () -> ended());
      loop.join(10000);
      assertFalse(loop.isAlive());
      assertEquals("uncaught", new ArrayList<Throwable>(), uncaught);
   }
}
