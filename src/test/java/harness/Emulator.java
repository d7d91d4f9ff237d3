package harness;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs one MIDlet in a headless MicroEmulator inside the test JVM (one emulator a JVM: Surefire
 * forks a new JVM for each test class), sends keys on the display's event thread and waits on the
 * game's own state.
 */
public final class Emulator
{
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
   public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

   private Emulator()
   {
   }

   /** Starts the MIDlet as the emulator starts it, with record stores in memory. */
   public static void start(String midletClass)
   {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
   }

   /** Makes the MIDlet the one that keys and screens belong to (for a start made by a test). */
   public static void adopt(MIDlet midlet)
   {
      MIDletBridge.setCurrentMIDlet(midlet);
   }

   private static DisplayAccess display()
   {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   public static Displayable current()
   {
      return display().getCurrent();
   }

   /** True once the MIDlet has ended: the emulator holds no MIDlet, or shows its launcher again. */
   public static boolean ended()
   {
      MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      return midlet == null || midlet instanceof Launcher;
   }

   /** Presses and releases each key on the display's event thread and waits for it. */
   public static void press(int... codes)
   {
      for (int code : codes)
      {
         DisplayAccess access = display();
         CountDownLatch done = new CountDownLatch(1);
         access.getDisplay().callSerially(() -> {
            access.keyPressed(code);
            access.keyReleased(code);
            // queued behind the key events, so it runs once they have been handled
            access.getDisplay().callSerially(done::countDown);
         });
         // a key that ends the MIDlet stops its display's events, this count with them
         waitFor("key " + code + " to be handled", 5, () -> done.getCount() == 0 || ended());
         pause(60);
      }
   }

   /** Waits up to the given seconds for the condition; fails with the message when it never holds. */
   public static void waitFor(String what, double seconds, BooleanSupplier condition)
   {
      long end = System.currentTimeMillis() + (long) (seconds * 1000);
      while (!condition.getAsBoolean())
      {
         if (System.currentTimeMillis() > end)
         {
            throw new AssertionError("timed out waiting for: " + what + (ended() ? " (the MIDlet has ended)" : " (current screen: " + current() + ")"));
         }
         pause(20);
      }
   }

   public static void pause(long millis)
   {
      try
      {
         Thread.sleep(millis);
      }
      catch (InterruptedException e)
      {
         throw new AssertionError(e);
      }
   }

   /** The screen as last painted (null before the first paint). */
   public static BufferedImage screen()
   {
      return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
   }

   /** A private field of the game's object, or a static one when owner is a class. */
   public static Object field(Object owner, String name)
   {
      try
      {
         Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
         Field f = type.getDeclaredField(name);
         f.setAccessible(true);
         return f.get(owner instanceof Class ? null : owner);
      }
      catch (ReflectiveOperationException e)
      {
         throw new AssertionError(e);
      }
   }
}
