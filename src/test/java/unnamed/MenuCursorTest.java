package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.MenuJobs.*;

import org.junit.Test;

/** Menu job: the cursor stops at the first and last row; FIRE or the right soft key opens a row's panel and closing it keeps the row. */
public class MenuCursorTest
{
   @Test
   public void cursorStopsAtEndsAndPanelsReturnToTheirRow()
   {
      MenuCanvas menu = toMenu().menuScreen;
      press(UP);
      assertEquals((byte) 1, field(menu, "cursorIndex"));
      press(DOWN, DOWN, DOWN, DOWN, DOWN);
      assertEquals((byte) 5, field(menu, "cursorIndex"));
      press(UP, UP, UP, UP, UP);
      assertEquals((byte) 1, field(menu, "cursorIndex"));
      String[] panels = {"optionsOpen", "timeOpen", "helpOpen", "quitOpen"};
      for (int row = 2; row <= 5; row++)
      {
         choose(menu, row, row % 2 == 0 ? FIRE : RIGHT_SOFT, panels[row - 2]);
         assertFalse((Boolean) field(menu, "menuActive"));
         press(RIGHT_SOFT);
         assertTrue((Boolean) field(menu, "menuActive"));
         assertFalse((Boolean) field(menu, panels[row - 2]));
         assertEquals((byte) row, field(menu, "cursorIndex"));
      }
   }
}
