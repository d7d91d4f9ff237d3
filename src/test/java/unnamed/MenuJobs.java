package unnamed;

import static harness.Emulator.*;

import java.lang.reflect.Field;

import ui.ScreenSwitcher;

/** Steps the menu-job tests share: start the MIDlet and reach its menu, choose a row, read menu state. */
final class MenuJobs
{
   private MenuJobs()
   {
   }

   /** Starts unnamed.SuDoKu3D, answers the sound prompt with the left soft key (sound off) and waits for the menu. */
   static SuDoKu3D toMenu()
   {
      start("unnamed.SuDoKu3D");
      waitFor("sound prompt", 10, () -> current() instanceof SplashCanvas);
      press(LEFT_SOFT);
      SuDoKu3D game = ScreenSwitcher.midlet;
      waitFor("main menu", 30, () -> game.levelScreen != null && current() == game.levelScreen);
      return game;
   }

   /** Moves the cursor from its row to the given row, chooses it and waits until the panel's flag is set. */
   static void choose(MenuCanvas menu, int row, String panel)
   {
      for (int at = (Byte) get(menu, "cursorIndex"); at != row; at += at < row ? 1 : -1)
      {
         press(at < row ? DOWN : UP);
      }
      press(FIRE);
      waitFor(panel, 30, () -> (Boolean) get(menu, panel));
   }

   /** A private field of the game's object. */
   static Object get(Object owner, String name)
   {
      try
      {
         Field field = owner.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      }
      catch (ReflectiveOperationException e)
      {
         throw new AssertionError(e);
      }
   }
}
