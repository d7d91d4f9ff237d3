// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D
{
   private final float[] translation = new float[3];
   private final float[] scale = {1f, 1f, 1f};
   private final float[] orientation = {0f, 0f, 0f, 1f};

   public void setTranslation(float x, float y, float z)
   {
      this.translation[0] = x;
      this.translation[1] = y;
      this.translation[2] = z;
   }

   public void translate(float x, float y, float z)
   {
      this.setTranslation(this.translation[0] + x, this.translation[1] + y, this.translation[2] + z);
   }

   public void getTranslation(float[] xyz)
   {
      System.arraycopy(this.translation, 0, xyz, 0, 3);
   }

   public void setScale(float x, float y, float z)
   {
      this.scale[0] = x;
      this.scale[1] = y;
      this.scale[2] = z;
   }

   public void getScale(float[] xyz)
   {
      System.arraycopy(this.scale, 0, xyz, 0, 3);
   }

   public void setOrientation(float angle, float ax, float ay, float az)
   {
      this.orientation[0] = angle;
      this.orientation[1] = ax;
      this.orientation[2] = ay;
      this.orientation[3] = az;
   }

   public void getOrientation(float[] angleAxis)
   {
      System.arraycopy(this.orientation, 0, angleAxis, 0, 4);
   }

   /** Rotations are not composed by this stand-in: the latest one is kept as the orientation. */
   public void preRotate(float angle, float ax, float ay, float az)
   {
      this.setOrientation(angle, ax, ay, az);
   }

   /**
    * Replaces the orientation like preRotate, while M3G multiplies the rotation onto the current
    * one.
    */
   public void postRotate(float angle, float ax, float ay, float az)
   {
      this.setOrientation(angle, ax, ay, az);
   }

   /**
    * Ignores the transform, while M3G stores it as the node's generic matrix component.
    */
   public void setTransform(Transform transform)
   {
   }

   void copyTransform(Transformable to)
   {
      to.setTranslation(this.translation[0], this.translation[1], this.translation[2]);
      to.setScale(this.scale[0], this.scale[1], this.scale[2]);
      to.setOrientation(this.orientation[0], this.orientation[1], this.orientation[2], this.orientation[3]);
   }
}
