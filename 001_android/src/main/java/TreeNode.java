/*
 * Nodes of two singly linked chains whose lengths are kept in the static undoCount and redoCount;
 * each node carries a few fields, an int array and a tree of child nodes. push puts a new node in
 * front of a chain, increments undoCount and zeroes redoCount. pushBack and popBack relink a
 * node's next and move one count from one counter to the other. saveTree writes each counter
 * followed by that many nodes from the matching chain, and loadTree reads the same layout back
 * into fresh chains and counters. Every node, children included, goes through writeNode and
 * readNode in one fixed field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TreeNode {

   /**
    * Static, so the counts are global to all chains; saveTree and loadTree treat them as the
    * lengths of the first and second chain.
    */
   private static int undoCount;
   private static int redoCount;
   public int id;
   private TreeNode next;
   byte toIndex;
   byte fromIndex;
   byte detail;
   int posX;
   int posY;
   boolean flagged;
   int[] values;
   TreeNode[] children;


   /**
    * Nodes are created only by newChild, push and loadTree. The defaults are id 0, both indexes
    * -1, and empty arrays.
    */
   private TreeNode() {
      this.id = 0;
      this.next = null;
      this.toIndex = -1;
      this.fromIndex = -1;
      this.detail = 0;
      this.values = new int[0];
      this.children = new TreeNode[0];
   }

   /**
    * Only relinks this node and returns its old next. Which chain the node ends up in is up to the
    * caller, while one count moves from undoCount to redoCount.
    */
   public TreeNode pushBack(TreeNode node) {
      --undoCount;
      ++redoCount;
      TreeNode previous = this.next;
      this.next = node;
      return previous;
   }

   public TreeNode popBack(TreeNode node) {
      --redoCount;
      ++undoCount;
      TreeNode previous = this.next;
      this.next = node;
      return previous;
   }

   /**
    * A null parent gives a detached node; otherwise the node is appended to the parent's children.
    */
   public static TreeNode newChild(TreeNode parent) {
      TreeNode node = new TreeNode();
      if(parent != null) {
         parent.addChild(node);
      }

      return node;
   }

   public static void resetCounts() {
      redoCount = 0;
      undoCount = 0;
   }

   /**
    * Per-node layout: id, three bytes, posX, posY, flagged, the value count and values, the child
    * count, then each child recursively in the same layout.
    */
   private void writeNode(DataOutputStream stream) throws IOException {
      stream.writeInt(this.id);
      stream.writeByte(this.toIndex);
      stream.writeByte(this.fromIndex);
      stream.writeByte(this.detail);
      stream.writeInt(this.posX);
      stream.writeInt(this.posY);
      stream.writeBoolean(this.flagged);
      stream.writeInt(this.values.length);

      int i;
      for(i = 0; i < this.values.length; ++i) {
         stream.writeInt(this.values[i]);
      }

      stream.writeInt(this.children.length);

      for(i = 0; i < this.children.length; ++i) {
         this.children[i].writeNode(stream);
      }

   }

   // Writes both linked lists, each preceded by its counter.
   public static void saveTree(DataOutputStream stream, TreeNode first, TreeNode second) throws IOException {
      try {
         stream.writeInt(undoCount);
         // Writes no more than undoCount nodes, even if the chain is longer, and fewer if the
         // chain ends first.
         int remaining = undoCount;
         TreeNode node = first;

         while(remaining > 0 && node != null) {
            node.writeNode(stream);
            node = node.next;
            --remaining;
         }

         stream.writeInt(redoCount);
         remaining = redoCount;
         node = second;

         while(remaining > 0 && node != null) {
            node.writeNode(stream);
            node = node.next;
            --remaining;
         }
      } catch (Exception e) {
         e.printStackTrace();
         // The exception is printed and rethrown, so the caller still sees the failure.
         throw e;
      }

   }

   // Reads the two linked lists written by saveTree and returns their heads.
   public static TreeNode[] loadTree(DataInputStream stream) {
      TreeNode[] heads = new TreeNode[2];

      try {
         TreeNode tail = null;
         undoCount = stream.readInt();
         // One node is read before the loop, so the loop runs undoCount - 1 times. A count of 0 or
         // less reads nothing and leaves the head null.
         int remaining = undoCount - 1;
         if(undoCount > 0) {
            tail = new TreeNode();
            heads[0] = tail;
            heads[0].readNode(stream);
         }

         while(remaining > 0) {
            try {
               TreeNode node = new TreeNode();
               node.readNode(stream);
               // Each new node is appended at the tail, so chain order matches stream order.
               tail.next = node;
               tail = node;
               --remaining;
            } catch (Exception e) {
               System.err.println("1");
               e.printStackTrace();
               throw e;
            }
         }

         redoCount = stream.readInt();
         remaining = redoCount - 1;
         if(redoCount > 0) {
            tail = heads[1] = new TreeNode();
            heads[1].readNode(stream);
         }

         while(remaining > 0) {
            try {
               TreeNode node = new TreeNode();
               node.readNode(stream);
               tail.next = node;
               tail = node;
               --remaining;
            } catch (Exception e) {
               System.err.println("2");
               e.printStackTrace();
               throw e;
            }
         }
      } catch (Exception e) {
         // Every failure ends here, including inner ones after they are printed and rethrown. Both
         // counters go to 0 and two null heads are returned, discarding whatever was read.
         System.err.println("3");
         e.printStackTrace();
         resetCounts();
         heads = new TreeNode[2];
      }

      return heads;
   }

   /**
    * The returned node is the new head, and each push sets redoCount to 0.
    */
   public static TreeNode push(TreeNode head) {
      TreeNode node = new TreeNode();
      node.next = head;
      ++undoCount;
      redoCount = 0;
      return node;
   }

   /**
    * Copies into an array one element longer on every add, so children keep their insertion order.
    */
   private void addChild(TreeNode child) {
      TreeNode[] grown = new TreeNode[this.children.length + 1];

      for(int i = 0; i < this.children.length; ++i) {
         grown[i] = this.children[i];
      }

      grown[this.children.length] = child;
      this.children = grown;
   }

   public void readNode(DataInputStream stream) throws IOException {
      this.id = stream.readInt();
      this.toIndex = stream.readByte();
      this.fromIndex = stream.readByte();
      this.detail = stream.readByte();
      this.posX = stream.readInt();
      this.posY = stream.readInt();
      this.flagged = stream.readBoolean();
      // Array lengths come straight from the stream, so the rest lines up only if they match what
      // writeNode wrote.
      this.values = new int[stream.readInt()];

      int i;
      for(i = 0; i < this.values.length; ++i) {
         this.values[i] = stream.readInt();
      }

      i = stream.readInt();
      this.children = new TreeNode[i];

      for(i = 0; i < this.children.length; ++i) {
         this.children[i] = new TreeNode();
         this.children[i].readNode(stream);
      }

   }
}
