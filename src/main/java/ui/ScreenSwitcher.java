package ui;

import unnamed.SuDoKu3D;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Starts the unnamed MIDlet, makes its screens current and ends it. The MIDlet registers itself in
 * midlet from its constructor; startApp then calls instance.start().
 */
public final class ScreenSwitcher
{
   public static ScreenSwitcher instance;
   public static SuDoKu3D midlet;
   // The last screen made current, and the MIDlet that release has already ended.
   private static Displayable shown;
   private static SuDoKu3D released;

   static
   {
      instance = new ScreenSwitcher();
   }

   // launch builds the game once and starts its thread; a start after destroyApp can be ended again.
   public void start()
   {
      released = null;
      midlet.launch();
   }

   /**
    * Only a change of screen is passed on. The game loop asks again for the screen it shows each
    * time that screen's showNotify sets screenChanged; setting it again would hide and show it, and
    * the screens take that hide for an interruption (menuRequested).
    */
   public static void show(Display display, Displayable screen)
   {
      if (screen != shown)
      {
         shown = screen;
         display.setCurrent(screen);
      }
   }

   /**
    * quit calls this and then destroyApp, which calls it again, so each MIDlet is ended only on
    * the first call.
    */
   public static void release()
   {
      if (midlet != released)
      {
         released = midlet;
         midlet.notifyDestroyed();
      }
   }
}
