package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.MenuJobs.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Options job: the highlight wraps over three rows; FIRE or the left soft key applies digits, letters or music. */
public class MenuOptionsTest
{
   @Test
   public void optionsApplyAndLettersReachTheNewGame()
   {
      SuDoKu3D game = toMenu();
      MenuCanvas menu = game.menuScreen;
      choose(menu, 2, "optionsOpen");
      press(UP);
      assertEquals(2, MenuCanvas.optionIndex);
      press(DOWN);
      assertEquals(0, MenuCanvas.optionIndex);
      // the music row: sound was left off at the prompt, so the first choice starts the music
      press(UP, FIRE);
      assertTrue(MusicPlayer.soundPlaying);
      assertEquals(Player.STARTED, music().getState());
      press(LEFT_SOFT);
      assertFalse(MusicPlayer.soundPlaying);
      assertNull(music());
      press(UP, FIRE);
      assertTrue(MenuCanvas.useLetters);
      press(UP, LEFT_SOFT);
      assertFalse(MenuCanvas.useLetters);
      press(DOWN, LEFT_SOFT, RIGHT_SOFT);
      assertTrue(MenuCanvas.useLetters);
      // letters chosen: Start makes the new board draw its values as letters (glyph 32 + value, 'A' = 33)
      press(UP, FIRE);
      waitFor("new game", 30, () -> SuDoKu3D.screenState == 2);
      assertEquals(32, field(game.playScreen, "digitOffset"));
   }

   private static Player music()
   {
      return (Player) field(SuDoKu3D.musicPlayer, "backgroundPlayer");
   }
}
