import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Options job: the highlight wraps over three rows; FIRE or the left soft key applies digits, letters or music. */
public class RootMenuOptionsTest
{
   @Test
   public void highlightWrapsAndEachRowApplies()
   {
      MenuCanvas menu = RootMenu.toMenu().menuScreen;
      RootMenu.choose(menu, 2, FIRE, "optionsOpen");
      press(UP);
      assertEquals(2, MenuCanvas.optionIndex);
      press(DOWN);
      assertEquals(0, MenuCanvas.optionIndex);
      press(DOWN, FIRE);
      assertTrue(MenuCanvas.lettersChosen);
      press(UP, LEFT_SOFT);
      assertFalse(MenuCanvas.lettersChosen);
      // the music row: sound was left off at the prompt, so the first choice starts the music
      press(UP, FIRE);
      assertTrue(MidiPlayer.soundEnabled);
      assertEquals(Player.STARTED, MidiPlayer.backgroundPlayer.getState());
      press(LEFT_SOFT);
      assertFalse(MidiPlayer.soundEnabled);
      assertNull(MidiPlayer.backgroundPlayer);
   }
}
