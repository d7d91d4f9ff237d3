// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D
{
   private CompositingMode compositingMode;
   /**
    * Two texture slots are fixed here, while M3G sizes them by the device's numTextureUnits.
    */
   private final Texture2D[] textures = new Texture2D[2];

   public Appearance()
   {
   }

   public void setCompositingMode(CompositingMode mode)
   {
      this.compositingMode = mode;
   }

   public void setTexture(int index, Texture2D texture)
   {
      this.textures[index] = texture;
   }

   Object3D copy()
   {
      Appearance copy = new Appearance();
      copy.compositingMode = this.compositingMode;
      System.arraycopy(this.textures, 0, copy.textures, 0, 2);
      return copy;
   }
}
