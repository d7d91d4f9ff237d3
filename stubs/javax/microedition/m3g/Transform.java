// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

/** Keeps the latest rotation only; the stand-in composes no matrices. */
public class Transform
{
   private final float[] rotation = new float[4];

   public Transform()
   {
   }

   public void postRotate(float angle, float ax, float ay, float az)
   {
      this.rotation[0] = angle;
      this.rotation[1] = ax;
      this.rotation[2] = ay;
      this.rotation[3] = az;
   }
}
