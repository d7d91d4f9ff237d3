// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class Camera extends Node
{
   private final float[] perspective = new float[4];

   public Camera()
   {
   }

   /**
    * No range checks here; M3G throws IllegalArgumentException for a bad fovy, aspect ratio or
    * near/far pair.
    */
   public void setPerspective(float fovy, float aspectRatio, float near, float far)
   {
      this.perspective[0] = fovy;
      this.perspective[1] = aspectRatio;
      this.perspective[2] = near;
      this.perspective[3] = far;
   }

   Object3D copy()
   {
      Camera copy = new Camera();
      this.copyNode(copy);
      System.arraycopy(this.perspective, 0, copy.perspective, 0, 4);
      return copy;
   }
}
