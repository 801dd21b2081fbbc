import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The copy popups of AppObjDescripter (its tables, and closing an object tab), AppExcelDataLoader (its object
 * table) and AppColCreater (its object table: copy selected and Add-columns).
 */
public class CopyPopupsTest {

    @Before
    public void setUp() {
        TestSupport.profile();
    }

    @After
    public void tearDown() {
        TestSupport.edt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    @Test
    public void objDescripterTablesCopyAndObjectTabsClose() throws Exception {
        AppObjDescripter[] holder = new AppObjDescripter[1];
        TestSupport.edt(() -> {
            AppObjDescripter app = holder[0] = new AppObjDescripter();
            app.setVisible(true);
            app.connectionBox.setSelectedItem(TestSupport.PROFILE);
            app.connectButton.doClick();
        });
        AppObjDescripter app = holder[0];
        TestSupport.waitFor(() -> "Disconnect".equals(app.connectButton.getText()), 30000);
        JTable objects = TestSupport.find(app.fieldsPanel, JTable.class);

        // the object list
        int invoice = row(objects, "Invoice__c");
        select(objects, invoice, 0, invoice, 1);
        rightClick(objects, invoice, 1);
        choose("copy selected");
        assertEquals("Invoice__c\tInvoice\r\n", clipboard());

        for (String object : Arrays.asList("Contact", "Account")) {
            rightClick(objects, row(objects, object), 0);
            choose("get SObject Description");
            TestSupport.waitFor(() -> app.objectTabs.indexOfTab(object) >= 0, 10000);
        }

        // the column table of an object tab
        TestSupport.edt(() -> app.objectTabs.setSelectedIndex(app.objectTabs.indexOfTab("Contact")));
        JTable columns = TestSupport.find((Container) app.objectTabs.getComponentAt(app.objectTabs.indexOfTab("Contact")),
                JTable.class);
        select(columns, 1, 0, 2, 1);
        rightClick(columns, 2, 1);
        choose("copy selected");
        assertEquals("AccountId\tAccount ID\r\nLastName\tLast Name\r\n", clipboard());
        rightClick(columns, 2, 1);
        choose("copy selected with header");
        assertEquals("Name\tLabel\r\nAccountId\tAccount ID\r\nLastName\tLast Name\r\n", clipboard());
        rightClick(columns, 2, 1);
        choose("copy all (paste to Excel)");
        String all = clipboard();
        assertTrue(all, all.startsWith("<html>") && all.contains("<td class=xl24>AccountId</td><td class=xl24>Account<span")
                && all.contains("<td class=xl24>HasOptedOutOfEmail</td>") && !all.contains("<th"));
        rightClick(columns, 2, 1);
        choose("copy all with header(paste to Excel)");
        String withHeader = clipboard();
        assertTrue(withHeader, withHeader.contains("<th class=xl24 style=background-color:#99CCFF;font-weight:normal;>Label</th>")
                && withHeader.contains("<td class=xl24>Birthdate</td>"));

        // the tab strip's Close closes the selected object tab
        TestSupport.rightClick(app.objectTabs, 5, 5);
        choose("Close");
        assertEquals(1, app.objectTabs.getTabCount());
        assertEquals("Account", app.objectTabs.getTitleAt(0));
        TestSupport.rightClick(app.objectTabs, 5, 5);
        choose("Close");
        assertEquals(0, app.objectTabs.getTabCount());
        assertFalse(app.objectTabs.isVisible());
    }

    @Test
    public void excelDataLoaderObjectTableCopiesAColumnName() throws Exception {
        AppExcelDataLoader[] holder = new AppExcelDataLoader[1];
        TestSupport.edt(() -> {
            AppExcelDataLoader app = holder[0] = new AppExcelDataLoader();
            app.setVisible(true);
            app.connectionBox.setSelectedItem(TestSupport.PROFILE);
            app.connectButton.doClick();
        });
        AppExcelDataLoader app = holder[0];
        TestSupport.waitFor(() -> "Disconnect".equals(app.connectButton.getText())
                && TestSupport.find(app.fieldsPanel, JTable.class) != null, 30000);
        JTable objects = TestSupport.find(app.fieldsPanel, JTable.class);

        Rectangle header = objects.getTableHeader().getHeaderRect(1);
        rightClicked(objects.getTableHeader(), header.x + 2, header.y + 2);
        JMenuItem copyName = item("copy columnname");
        TestSupport.edt(() -> copyName.dispatchEvent(new MouseEvent(copyName, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        assertEquals("Label", clipboard());
    }

    @Test
    public void colCreaterObjectTableCopiesSelectedCellsAndAddColumnsOpensTheCreator() throws Exception {
        AppColCreater[] holder = new AppColCreater[1];
        TestSupport.edt(() -> {
            AppColCreater app = holder[0] = new AppColCreater();
            app.setVisible(true);
            app.connectionBox.setSelectedItem(TestSupport.PROFILE);
            app.connectButton.doClick();
        });
        AppColCreater app = holder[0];
        TestSupport.waitFor(() -> "Disconnect".equals(app.connectButton.getText())
                && TestSupport.find(app.rightPanel, JTable.class) != null, 30000);
        JTable objects = TestSupport.find(app.rightPanel, JTable.class);

        int invoice = row(objects, "Invoice__c");
        select(objects, invoice, 0, invoice, 1);
        rightClick(objects, invoice, 1);
        choose("copy selected");
        assertEquals("Invoice__c\tInvoice\r\n", clipboard());

        rightClick(objects, invoice, 0);
        choose("Add-columns");
        TestSupport.waitFor(() -> TestSupport.button(app.sObjectPanel, "Add Column") != null
                && TestSupport.find(app.detailPanel, JTable.class) != null, 10000);
        assertEquals("Invoice__c", TestSupport.find(app.sObjectPanel, JTextField.class).getText());
        List<String> custom = column(TestSupport.find(app.detailPanel, JTable.class), 0);
        assertTrue(custom.toString(), custom.contains("InvoiceNo__c") && custom.contains("Amount__c") && !custom.contains("Name"));
    }

    // ------------------------------------------------------------------ helpers

    private static int row(JTable table, String value) {
        for (int r = 0; r < table.getRowCount(); r++) {
            if (value.equals(table.getModel().getValueAt(table.convertRowIndexToModel(r), 0))) return r;
        }
        throw new AssertionError("no row " + value);
    }

    private static List<String> column(JTable table, int column) {
        List<String> values = new ArrayList<String>();
        TestSupport.edt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) values.add(String.valueOf(table.getValueAt(r, column)));
        });
        return values;
    }

    private static void select(JTable table, int row1, int column1, int row2, int column2) {
        TestSupport.edt(() -> {
            table.changeSelection(row1, column1, false, false);
            table.changeSelection(row2, column2, false, true);
        });
    }

    /** Opens a table's popup menu on a cell (a right-button release). */
    private static void rightClick(JTable table, int row, int column) {
        Rectangle cell = table.getCellRect(row, column, true);
        TestSupport.rightClick(table, cell.x + 2, cell.y + 2);
    }

    /** A right-button click, which opens the column header's menu. */
    private static void rightClicked(Component c, int x, int y) {
        TestSupport.edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3)));
    }

    /** The showing menu item with this text. */
    private static JMenuItem item(String text) {
        JMenuItem[] found = new JMenuItem[1];
        TestSupport.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JMenuItem i = showingItem(w, text);
                if (i != null) found[0] = i;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    private static JMenuItem showingItem(Component c, String text) {
        if (c instanceof JMenuItem && !(c instanceof JMenu) && c.isShowing() && text.equals(((JMenuItem) c).getText())) {
            return (JMenuItem) c;
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                JMenuItem i = showingItem(k, text);
                if (i != null) return i;
            }
        }
        return null;
    }

    private static void choose(String text) {
        JMenuItem i = item(text);
        TestSupport.edt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            i.doClick();
        });
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }
}
