import static harness.Emulator.*;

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
      start("SuDoKu3D");
      waitFor("the licence check to end the MIDlet", 10, () -> ended());
      SuDoKu3D game = new SuDoKu3D();
      AppSupport.check(game);
      adopt(game);
      new Thread(game).start();
      waitFor("sound prompt", 10, () -> current() == game.menuScreen);
      return game;
   }
}
