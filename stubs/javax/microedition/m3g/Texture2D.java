// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Object3D
{
   public static final int FILTER_LINEAR = 209;
   public static final int FILTER_NEAREST = 210;
   public static final int FUNC_ADD = 224;
   public static final int WRAP_REPEAT = 241;

   private final Image2D image;
   private int levelFilter = FILTER_LINEAR;
   private int imageFilter = FILTER_LINEAR;
   private int wrapS = WRAP_REPEAT;
   private int wrapT = WRAP_REPEAT;
   /**
    * Starts at 0, which is not a blend function, while M3G starts at FUNC_MODULATE.
    */
   private int blending;

   /**
    * No power-of-two size check here, while M3G rejects such images with IllegalArgumentException.
    */
   public Texture2D(Image2D image)
   {
      this.image = image;
   }

   public void setFiltering(int levelFilter, int imageFilter)
   {
      this.levelFilter = levelFilter;
      this.imageFilter = imageFilter;
   }

   public void setWrapping(int wrapS, int wrapT)
   {
      this.wrapS = wrapS;
      this.wrapT = wrapT;
   }

   public void setBlending(int func)
   {
      this.blending = func;
   }

   Object3D copy()
   {
      Texture2D copy = new Texture2D(this.image);
      copy.setFiltering(this.levelFilter, this.imageFilter);
      copy.setWrapping(this.wrapS, this.wrapT);
      copy.blending = this.blending;
      return copy;
   }
}
