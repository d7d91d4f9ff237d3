// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable
{
   private boolean renderingEnabled = true;
   Group parent;

   public void setRenderingEnable(boolean enable)
   {
      this.renderingEnabled = enable;
   }

   void copyNode(Node to)
   {
      this.copyTransform(to);
      to.renderingEnabled = this.renderingEnabled;
   }
}
