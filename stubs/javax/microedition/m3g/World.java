// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public class World extends Group
{
   private Camera activeCamera;
   private Background background;

   public World()
   {
   }

   public void setActiveCamera(Camera camera)
   {
      // Accepts a null camera in this stub, unlike M3G, which throws NullPointerException.
      this.activeCamera = camera;
   }

   public void setBackground(Background background)
   {
      this.background = background;
   }

   Object3D copy()
   {
      World copy = new World();
      this.copyGroup(copy);
      copy.activeCamera = this.activeCamera;
      copy.background = this.background;
      return copy;
   }
}
