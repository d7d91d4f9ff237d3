// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

public abstract class Object3D
{
   private int userID;

   void setUserID(int userID)
   {
      this.userID = userID;
   }

   public Object3D find(int userID)
   {
      return this.userID == userID ? this : null;
   }

   public Object3D duplicate()
   {
      Object3D copy = this.copy();
      copy.userID = this.userID;
      return copy;
   }

   /** Makes a new object of the same class with this object's own state copied. */
   abstract Object3D copy();
}
