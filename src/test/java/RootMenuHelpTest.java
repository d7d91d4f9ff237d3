import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Help job: DOWN scrolls until drawScrollText reports the end of the text, UP back to the top; the arrows follow. */
public class RootMenuHelpTest
{
   @Test
   public void scrollsToTheEndAndBackWithItsArrows()
   {
      MenuCanvas menu = RootMenu.toMenu().menuScreen;
      RootMenu.choose(menu, 4, FIRE, "helpOpen");
      assertEquals(0, field(menu, "arrowState")); // down only
      int presses = 0;
      do
      {
         press(DOWN);
         assertTrue("the end of the text never came", ++presses < 40);
      }
      while (!(Boolean) field(menu, "helpEndShown"));
      int end = (Integer) field(menu, "helpScroll");
      assertEquals(2, field(menu, "arrowState")); // up only
      press(DOWN, DOWN);
      assertEquals(end, field(menu, "helpScroll"));
      for (int level = end - 1; level > 0; level--)
      {
         press(UP);
         assertEquals(1, field(menu, "arrowState")); // both
      }
      press(UP, UP);
      assertEquals(0, field(menu, "helpScroll"));
      assertEquals(0, field(menu, "arrowState"));
   }
}
