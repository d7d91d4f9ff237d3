// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D
{
   public static final int REPEAT = 33;

   private Image2D image;
   private int modeX;
   private int modeY;

   public Background()
   {
   }

   public void setImage(Image2D image)
   {
      this.image = image;
   }

   /**
    * Any values are stored, while M3G accepts only BORDER or REPEAT and otherwise throws
    * IllegalArgumentException.
    */
   public void setImageMode(int modeX, int modeY)
   {
      this.modeX = modeX;
      this.modeY = modeY;
   }

   Object3D copy()
   {
      Background copy = new Background();
      copy.image = this.image;
      copy.setImageMode(this.modeX, this.modeY);
      return copy;
   }
}
