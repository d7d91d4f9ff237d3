import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Menu job: the cursor stops at the first and last row; each panel row opens its panel after the slide and closing it keeps the row. */
public class RootMenuCursorTest
{
   @Test
   public void cursorStopsAtEndsAndPanelsReturnToTheirRow()
   {
      MenuCanvas menu = RootMenu.toMenu().menuScreen;
      press(UP);
      assertEquals((byte) 1, field(menu, "cursor"));
      press(DOWN, DOWN, DOWN, DOWN, DOWN);
      assertEquals((byte) 5, field(menu, "cursor"));
      press(UP, UP, UP, UP, UP);
      assertEquals((byte) 1, field(menu, "cursor"));
      String[] panels = {"optionsOpen", "bestTimesOpen", "helpOpen", "quitPrompt"};
      for (int row = 2; row <= 5; row++)
      {
         // FIRE chooses, and so does the right soft key (last row)
         RootMenu.choose(menu, row, row < 5 ? FIRE : RIGHT_SOFT, panels[row - 2]);
         assertFalse((Boolean) field(menu, "inMainMenu"));
         press(RIGHT_SOFT);
         assertTrue((Boolean) field(menu, "inMainMenu"));
         assertFalse((Boolean) field(menu, panels[row - 2]));
         assertEquals((byte) row, field(menu, "cursor"));
      }
   }
}
