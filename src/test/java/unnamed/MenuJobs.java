package unnamed;

import static harness.Emulator.*;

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
      return toMenu(LEFT_SOFT);
   }

   /** Starts unnamed.SuDoKu3D, answers the sound prompt with the given soft key and waits for the menu. */
   static SuDoKu3D toMenu(int soundKey)
   {
      start("unnamed.SuDoKu3D");
      return fromSoundPrompt(null, soundKey);
   }

   /**
    * Once the MIDlet has ended, starts a new one of the same class as the emulator does (its MIDlet start,
    * with the record stores of this JVM) and goes on to the menu.
    */
   static SuDoKu3D restartToMenu()
   {
      SuDoKu3D old = ScreenSwitcher.midlet;
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      return fromSoundPrompt(old, LEFT_SOFT);
   }

   private static SuDoKu3D fromSoundPrompt(SuDoKu3D old, int soundKey)
   {
      waitFor("sound prompt", 10, () -> ScreenSwitcher.midlet != old && current() instanceof SplashCanvas);
      press(soundKey);
      SuDoKu3D game = ScreenSwitcher.midlet;
      // and until the loop has taken the screenChanged that the menu's showNotify raised
      waitFor("main menu", 30, () -> game.menuScreen != null && current() == game.menuScreen && !SuDoKu3D.screenChanged);
      return game;
   }

   /** Moves the cursor from its row to the given row, chooses it with FIRE and waits until the panel's flag is set. */
   static void choose(MenuCanvas menu, int row, String panel)
   {
      choose(menu, row, FIRE, panel);
   }

   static void choose(MenuCanvas menu, int row, int key, String panel)
   {
      for (int at = (Byte) field(menu, "cursorIndex"); at != row; at += at < row ? 1 : -1)
      {
         press(at < row ? DOWN : UP);
      }
      press(key);
      waitFor(panel, 30, () -> (Boolean) field(menu, panel));
   }
}
