// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D
{
   public CompositingMode()
   {
   }

   Object3D copy()
   {
      return new CompositingMode();
   }
}
