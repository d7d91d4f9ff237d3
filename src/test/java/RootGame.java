import static harness.Emulator.*;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The test-side start of the root MIDlet behind its licence check: the emulator starts it and it
 * ends at the check; then a new MIDlet is made, handed to AppSupport.check for its Display (the
 * refusal is ignored) and its loop thread is run, which is what startApp does after the check.
 */
final class RootGame
{
   private RootGame()
   {
   }

   static SuDoKu3D startBehindCheck()
   {
      return startBehindCheck(() -> {});
   }

   /** beforeGame runs once the emulator's start has ended at the check (record stores may be set there). */
   static SuDoKu3D startBehindCheck(Runnable beforeGame)
   {
      start("SuDoKu3D");
      waitFor("the licence check to end the MIDlet", 10, () -> ended());
      beforeGame.run();
      return behindCheck();
   }

   /**
    * The next start in this JVM, once the game has ended: the emulator starts SuDoKu3D again, in this
    * emulator and its in-memory record stores; it ends at its licence check (its destroyApp resets
    * the game's statics) and a new one is started behind it, which reads the record stores left.
    */
   static SuDoKu3D restartBehindCheck(SuDoKu3D old)
   {
      waitFor("the game to end", 20, () -> MIDletBridge.getMIDletContext(old) == null);
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      return behindCheck();
   }

   private static SuDoKu3D behindCheck()
   {
      SuDoKu3D game = new SuDoKu3D();
      AppSupport.check(game);
      adopt(game);
      new Thread(game).start();
      waitFor("sound prompt", 10, () -> current() == game.introScreen);
      return game;
   }
}
