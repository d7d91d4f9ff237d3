package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.MenuJobs.*;

import org.junit.Test;

/** Help job: DOWN scrolls to the end of the text and no further, UP back to the top; the arrows follow. */
public class MenuHelpTest
{
   @Test
   public void scrollsToTheEndAndBackWithItsArrows()
   {
      MenuCanvas menu = toMenu().menuScreen;
      choose(menu, 4, "helpOpen");
      assertEquals(0, field(menu, "helpArrowState")); // down only
      int presses = 0;
      do
      {
         press(DOWN);
         assertTrue("the up-only arrow never came", ++presses < 40);
      }
      while ((Integer) field(menu, "helpArrowState") == 1); // both
      // the up-only arrow comes with the end of the text
      assertEquals(2, field(menu, "helpArrowState"));
      waitFor("end of the help text", 10, () -> (Boolean) field(menu, "helpScrollDone"));
      int end = (Integer) field(menu, "helpLevel");
      press(DOWN, DOWN);
      assertEquals(end, field(menu, "helpLevel"));
      for (int level = end - 1; level > 0; level--)
      {
         press(UP);
         assertEquals(1, field(menu, "helpArrowState"));
      }
      press(UP, UP);
      assertEquals(0, field(menu, "helpLevel"));
      assertEquals(0, field(menu, "helpArrowState"));
   }
}
