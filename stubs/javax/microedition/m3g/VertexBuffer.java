// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D
{
   private final VertexArray[] texCoords = new VertexArray[2];

   public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias)
   {
      this.texCoords[index] = texCoords;
   }

   Object3D copy()
   {
      VertexBuffer copy = new VertexBuffer();
      System.arraycopy(this.texCoords, 0, copy.texCoords, 0, 2);
      return copy;
   }
}
