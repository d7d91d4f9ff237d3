// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

/** Opens the resource but does not parse it: returns a World holding one Mesh (user ID 140009). */
public class Loader
{
   public static Object3D[] load(String name) throws IOException
   {
      InputStream in = Loader.class.getResourceAsStream(name);
      if (in == null)
      {
         throw new IOException("resource not found: " + name);
      }
      in.close();
      Mesh mesh = new Mesh(new VertexBuffer(), 1);
      mesh.setUserID(140009);
      World world = new World();
      world.addChild(mesh);
      return new Object3D[] {world};
   }
}
