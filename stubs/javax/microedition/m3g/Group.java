// Stand-in for the JSR-184 (M3G) renderer: keeps scene state, draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
   private final Vector children = new Vector();

   public Group()
   {
   }

   public void addChild(Node child)
   {
      // M3G throws IllegalArgumentException when the child already has a parent; this stub
      // detaches it and moves it here instead.
      if (child.parent != null)
      {
         child.parent.removeChild(child);
      }
      child.parent = this;
      this.children.addElement(child);
   }

   public void removeChild(Node child)
   {
      if (this.children.removeElement(child))
      {
         child.parent = null;
      }
   }

   public Node getChild(int index)
   {
      return (Node) this.children.elementAt(index);
   }

   public int getChildCount()
   {
      return this.children.size();
   }

   public Object3D find(int userID)
   {
      Object3D found = super.find(userID);
      for (int i = 0; found == null && i < this.children.size(); i++)
      {
         found = this.getChild(i).find(userID);
      }
      return found;
   }

   Object3D copy()
   {
      Group copy = new Group();
      this.copyGroup(copy);
      return copy;
   }

   void copyGroup(Group to)
   {
      this.copyNode(to);
      for (int i = 0; i < this.children.size(); i++)
      {
         to.addChild((Node) this.getChild(i).duplicate());
      }
   }
}
