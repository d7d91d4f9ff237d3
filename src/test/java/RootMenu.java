import static harness.Emulator.*;

import org.microemu.MIDletBridge;

/**
 * Steps the root menu-job tests share: start behind the licence check and reach the menu, start
 * again in the same emulator once the MIDlet has ended, choose a menu row, read menu state.
 */
final class RootMenu
{
   private RootMenu()
   {
   }

   /** Starts behind the licence check, answers the sound prompt with the left soft key (sound off) and waits for the menu. */
   static SuDoKu3D toMenu()
   {
      return toMenu(() -> {});
   }

   /** The same, with beforeGame run before the game is started behind the check (see RootGame). */
   static SuDoKu3D toMenu(Runnable beforeGame)
   {
      return fromSoundPrompt(RootGame.startBehindCheck(beforeGame));
   }

   /** Once the MIDlet has ended, starts it again as the first start does (RootGame.restartBehindCheck) up to the menu. */
   static SuDoKu3D restartToMenu(SuDoKu3D old)
   {
      return fromSoundPrompt(RootGame.restartBehindCheck(old));
   }

   private static SuDoKu3D fromSoundPrompt(SuDoKu3D game)
   {
      press(LEFT_SOFT);
      // and until the loop has taken the screenChanged that the menu's showNotify raised
      waitFor("main menu", 30, () -> game.menuScreen != null && current() == game.menuScreen && !SuDoKu3D.screenChanged);
      return game;
   }

   /**
    * True once the emulator has let the MIDlet go: notifyDestroyed drops its context. (The harness's
    * ended() reads the context of the MIDlet made on the test thread, which that thread keeps.)
    */
   static boolean destroyed(SuDoKu3D game)
   {
      return MIDletBridge.getMIDletContext(game) == null;
   }

   /** Moves the cursor from its row to the given row, chooses it with the key and waits until the panel's flag is set. */
   static void choose(MenuCanvas menu, int row, int key, String panel)
   {
      for (int at = (Byte) field(menu, "cursor"); at != row; at += at < row ? 1 : -1)
      {
         press(at < row ? DOWN : UP);
      }
      press(key);
      waitFor(panel, 30, () -> (Boolean) field(menu, panel));
   }

   /** Chooses Quit and confirms with the left soft key; waits until the emulator has let the MIDlet go. */
   static void quit(SuDoKu3D game)
   {
      choose(game.menuScreen, 5, FIRE, "quitPrompt");
      press(LEFT_SOFT);
      waitFor("the MIDlet to end", 10, () -> destroyed(game));
   }
}
