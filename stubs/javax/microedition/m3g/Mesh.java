// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node
{
   private final VertexBuffer vertices;
   private final Appearance[] appearances;

   /** The stand-in's mesh: one vertex buffer and one appearance slot a submesh. */
   Mesh(VertexBuffer vertices, int submeshes)
   {
      this.vertices = vertices;
      this.appearances = new Appearance[submeshes];
   }

   public VertexBuffer getVertexBuffer()
   {
      return this.vertices;
   }

   public void setAppearance(int index, Appearance appearance)
   {
      this.appearances[index] = appearance;
   }

   Object3D copy()
   {
      Mesh copy = new Mesh(this.vertices, this.appearances.length);
      this.copyNode(copy);
      System.arraycopy(this.appearances, 0, copy.appearances, 0, this.appearances.length);
      return copy;
   }
}
