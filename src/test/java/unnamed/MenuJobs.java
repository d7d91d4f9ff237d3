package unnamed;

import static harness.Emulator.*;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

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
      return fromSoundPrompt(null);
   }

   /**
    * Once the MIDlet has ended, starts a new one of the same class as the emulator does (its MIDlet start,
    * with the record stores of this JVM) and goes on to the menu.
    */
   static SuDoKu3D restartToMenu()
   {
      SuDoKu3D old = ScreenSwitcher.midlet;
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      return fromSoundPrompt(old);
   }

   private static SuDoKu3D fromSoundPrompt(SuDoKu3D old)
   {
      waitFor("sound prompt", 10, () -> ScreenSwitcher.midlet != old && current() instanceof SplashCanvas);
      press(LEFT_SOFT);
      SuDoKu3D game = ScreenSwitcher.midlet;
      waitFor("main menu", 30, () -> game.levelScreen != null && current() == game.levelScreen);
      return game;
   }

   /** Moves the cursor from its row to the given row, chooses it with FIRE and waits until the panel's flag is set. */
   static void choose(MenuCanvas menu, int row, String panel)
   {
      choose(menu, row, FIRE, panel);
   }

   static void choose(MenuCanvas menu, int row, int key, String panel)
   {
      for (int at = (Byte) get(menu, "cursorIndex"); at != row; at += at < row ? 1 : -1)
      {
         press(at < row ? DOWN : UP);
      }
      press(key);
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
