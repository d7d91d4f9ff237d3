// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class VertexArray extends Object3D
{
   private final int componentCount;
   private final short[] values;

   /**
    * componentSize is ignored and values are always kept as shorts; M3G range-checks all three
    * arguments with IllegalArgumentException.
    */
   public VertexArray(int numVertices, int numComponents, int componentSize)
   {
      this.componentCount = numComponents;
      this.values = new short[numVertices * numComponents];
   }

   public void set(int firstVertex, int numVertices, short[] values)
   {
      System.arraycopy(values, 0, this.values, firstVertex * this.componentCount, numVertices * this.componentCount);
   }

   Object3D copy()
   {
      VertexArray copy = new VertexArray(this.values.length / this.componentCount, this.componentCount, 2);
      System.arraycopy(this.values, 0, copy.values, 0, this.values.length);
      return copy;
   }
}
