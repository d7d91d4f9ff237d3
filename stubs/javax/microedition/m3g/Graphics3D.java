// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class Graphics3D
{
   private static final Graphics3D INSTANCE = new Graphics3D();
   private Object target;

   public static Graphics3D getInstance()
   {
      return INSTANCE;
   }

   public void bindTarget(Object target)
   {
      this.target = target;
   }

   /** Draws nothing. */
   public void render(World world)
   {
   }

   public void releaseTarget()
   {
      this.target = null;
   }
}
