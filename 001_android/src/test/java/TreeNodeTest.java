import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// The undo and redo histories as the games save and load them.
public class TreeNodeTest {

    private static byte[] save(TreeNode first, TreeNode second) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TreeNode.saveTree(new DataOutputStream(bytes), first, second);
        return bytes.toByteArray();
    }

    @Test
    public void onlyTheCountedMovesAreSavedAndLoadedBack() throws IOException {
        TreeNode.resetCounts();
        TreeNode older = TreeNode.push(null);
        older.id = 4;
        TreeNode.resetCounts(); // a new deal starts the count again
        TreeNode last = TreeNode.push(older);
        last.id = 5;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(save(last, null)));
        TreeNode[] heads = TreeNode.loadTree(in);
        assertEquals(0, in.available());
        assertEquals(5, heads[0].id);
        assertNull(heads[1]);

        TreeNode.resetCounts(); // the same for the redo list
        in = new DataInputStream(new ByteArrayInputStream(save(null, last)));
        heads = TreeNode.loadTree(in);
        assertEquals(0, in.available());
        assertNull(heads[1]);
    }
}
