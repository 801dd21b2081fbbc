import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * AppColCreater's input grid: Ctrl+V pastes tab-separated rows, Delete clears cells, and the grid marks invalid cells.
 */
public class ColumnGridTest {

    private AppColCreater app;

    @Before
    public void setUp() {
        app = TestSupport.edtGet(AppColCreater::new);
    }

    @After
    public void tearDown() {
        TestSupport.disposeAll();
    }

    @Test
    public void pastedRowsAreNormalisedDeleteClearsAndATextRowWithoutLengthIsMarked() {
        String text = AppColCreater.typeName("テキスト");
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(
                "Size\tSize\t" + text + "\t\t\ttrue\tFALSE\tTrUe\t\tParent__r\n"
                + "Code__c\tCode\t" + text + "\t80\t\tyes\t\t\t\tAccount\n"
                + "Kind\tKind\tNoSuchType\t\t\t\t\t\t\tKind\n"), null);
        JTable grid = AppColCreater.createInputTable(app);
        List<List<String>> pasted = new ArrayList<List<String>>();
        TestSupport.edt(() -> {
            app.sObjectPanel.add(new JScrollPane(grid), BorderLayout.CENTER);
            app.setVisible(true);
            grid.changeSelection(0, 0, false, false);
            grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED));
            // read before the grid paints: its renderer also adds __c and strips __r
            for (int row = 0; row < 3; row++) pasted.add(row(grid, row));
        });

        assertEquals(Arrays.asList("Size__c", "Size", text, "", "", "True", "False", "True", "", "Parent"), pasted.get(0));
        assertEquals(Arrays.asList("Code__c", "Code", text, "80", "", "", "", "", "", "Account"), pasted.get(1));
        assertEquals(Arrays.asList("Kind__c", "Kind", "", "", "", "", "", "", "", "Kind"), pasted.get(2));

        // a Text row needs a length
        assertEquals(Color.orange, background(grid, 0, 3));
        assertEquals(Color.WHITE, background(grid, 1, 3));

        // Delete empties the selected cells
        TestSupport.edt(() -> {
            grid.changeSelection(0, 0, false, false);
            grid.changeSelection(1, 1, false, true);
            grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(Arrays.asList("", "", text), row(grid, 0).subList(0, 3));
        assertEquals(Arrays.asList("", "", text), row(grid, 1).subList(0, 3));
    }

    /** The first ten cells of a row (name ... relationship name), a blank cell as "". */
    private static List<String> row(JTable grid, int row) {
        List<String> values = new ArrayList<String>();
        for (int column = 0; column < 10; column++) values.add(Objects.toString(grid.getValueAt(row, column), ""));
        return values;
    }

    private static Color background(JTable grid, int row, int column) {
        Color[] color = new Color[1];
        TestSupport.edt(() -> color[0] = grid.prepareRenderer(grid.getCellRenderer(row, column), row, column).getBackground());
        return color[0];
    }
}
