// Stand-in for the outside ad, score and licence service that the root SuDoKu3D calls.
// It holds no service: the licence check always refuses, the ad screen is a blank placeholder,
// scores go nowhere and no image is served.

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AppSupport
{
   private static MIDlet midlet;
   private static Placeholder placeholder;
   /**
    * Set while a placeholder ad is up, until the screen put back has had its showNotify.
    */
   private static boolean showing;

   /**
    * Licence check. Keeps the MIDlet, whose Display the ad screen needs, and always refuses: a
    * non-zero result means the application may not run.
    */
   public static int check(MIDlet m)
   {
      midlet = m;
      return 1;
   }

   /**
    * Shows a blank placeholder ad on the MIDlet's Display and then puts back the screen that was
    * current, so that screen gets hideNotify and then showNotify. Calls made while one is up are
    * ignored.
    */
   public static void startEffect(int a, int b, int c)
   {
      if (showing)
      {
         return;
      }
      Display display = Display.getDisplay(midlet);
      Displayable back = display.getCurrent();
      if (back == null)
      {
         return;
      }
      if (placeholder == null)
      {
         placeholder = new Placeholder();
      }
      showing = true;
      placeholder.display = display;
      placeholder.back = back;
      display.setCurrent(placeholder);
   }

   public static void stopEffect(int a, int b, int c)
   {
   }

   public static void reportScore(int a, int b, int c, String score)
   {
   }

   public static void cleanup()
   {
   }

   /**
    * Serves no image, so the caller loads its own resource.
    */
   public static Image loadImage(String name, int size)
   {
      return null;
   }

   /**
    * The blank ad screen. Once shown it puts back the previous screen; the flag is cleared after
    * that screen's showNotify, which runs before a call made serially after it.
    */
   private static final class Placeholder extends Canvas
   {
      Display display;
      Displayable back;

      protected void paint(Graphics g)
      {
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, getWidth(), getHeight());
      }

      protected void showNotify()
      {
         display.setCurrent(back);
         display.callSerially(new Runnable()
         {
            public void run()
            {
               showing = false;
            }
         });
      }
   }
}
