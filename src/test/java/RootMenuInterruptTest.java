/*
 * Puts another screen over the menu, as an incoming call would, then shows the menu again; the
 * game must answer with the press-* splash and return to the menu only after * with showSplash
 * cleared.
 */
import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Interruption job: another screen over the menu raises showSplash; back, the "press *" screen waits for *. */
public class RootMenuInterruptTest
{
   @Test
   public void callOverMenuLeadsToPressStarThenMenu()
   {
      SuDoKu3D game = RootMenu.toMenu();
      Display display = Display.getDisplay(game);
      display.setCurrent(new Form("call"));
      waitFor("showSplash", 10, () -> SuDoKu3D.showSplash);
      display.setCurrent(game.menuScreen);
      // The menu is set current again, yet the splash canvas must take its place.
      waitFor("press * screen", 10, () -> current() instanceof SplashCanvas);
      press(STAR);
      waitFor("menu again", 10, () -> current() == game.menuScreen);
      assertFalse(SuDoKu3D.showSplash);
   }
}
