/*
 * Puts a plain Form over the running menu, as an incoming call would, and waits for
 * SuDoKu3D.menuRequested to be raised. Showing the menu again brings an IntroCanvas first, and *
 * returns to the menu with the flag cleared.
 */
package unnamed;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static unnamed.MenuJobs.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Interruption job: another screen over the menu raises menuRequested; back, the "press *" screen waits for *. */
public class MenuInterruptTest
{
   @Test
   public void callOverMenuLeadsToPressStarThenMenu()
   {
      SuDoKu3D game = toMenu();
      Display display = Display.getDisplay(game);
      display.setCurrent(new Form("call"));
      waitFor("menuRequested", 10, () -> SuDoKu3D.menuRequested);
      display.setCurrent(game.menuScreen);
      waitFor("press * screen", 10, () -> current() instanceof IntroCanvas);
      press(STAR);
      waitFor("menu again", 10, () -> current() == game.menuScreen);
      assertFalse(SuDoKu3D.menuRequested);
   }
}
