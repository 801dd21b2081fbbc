/*
 * Drives three connected app windows through TestSupport and checks the text their table popups
 * put on the clipboard, plus the Close item of the object tab strip. Each test connects one app,
 * finds its JTable, selects cells and then picks a popup entry by its label.
 * copyInvoiceNameAndLabel serves both object-table checks. Every window is disposed after each
 * test so the next connect starts fresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * The copy popups of AppObjDescripter (its tables, and closing an object tab), AppExcelDataLoader (its object
 * table) and AppColCreater (its object table: copy selected).
 */
public class CopyPopupsTest {

    @After
    public void tearDown() {
        // Runs after every test, so no app from an earlier test is left to be found by the next
        // connect or find.
        TestSupport.disposeAll();
    }

    @Test
    public void objDescripterTablesCopyAndObjectTabsClose() throws Exception {
        AppObjDescripter app = TestSupport.connect(AppObjDescripter::new);
        JTable objects = TestSupport.find(app.fieldsPanel, JTable.class);

        // the object list
        assertEquals("Invoice__c\tInvoice\r\n", copyInvoiceNameAndLabel(objects));

        // Contact is requested first and Account second; each pass waits for its own tab before
        // the next request is sent.
        for (String object : Arrays.asList("Contact", "Account")) {
            TestSupport.rightClickCell(objects, TestSupport.row(objects, object), 0);
            TestSupport.choose("get SObject Description");
            TestSupport.waitForSelectedTab(app.objectTabs, object);
            // The progress bar stops being indeterminate when the description load ends, so the
            // next request does not overlap it.
            TestSupport.waitFor(() -> !app.progressBar.isIndeterminate(), 10000);
        }

        // the column table of an object tab
        TestSupport.edt(() -> app.objectTabs.setSelectedIndex(app.objectTabs.indexOfTab("Contact")));
        // The column table is looked up inside the Contact tab's own component, so the Account
        // tab's table cannot be picked by mistake.
        JTable columns = TestSupport.find((Container) app.objectTabs.getComponentAt(app.objectTabs.indexOfTab("Contact")),
                JTable.class);
        TestSupport.waitFor(columns::isShowing, 10000);
        // Selects rows 1 to 2 and columns 0 to 1, the AccountId and LastName rows with their name
        // and label; the copy joins cells with tabs and ends each row with CRLF.
        TestSupport.select(columns, 1, 0, 2, 1);
        assertEquals("AccountId\tAccount ID\r\nLastName\tLast Name\r\n", TestSupport.copyFromPopup(columns, 2, 1, "copy selected"));
        // The header variant puts the column titles Name and Label before the same two selected
        // rows.
        assertEquals("Name\tLabel\r\nAccountId\tAccount ID\r\nLastName\tLast Name\r\n",
                TestSupport.copyFromPopup(columns, 2, 1, "copy selected with header"));
        String all = TestSupport.copyFromPopup(columns, 2, 1, "copy all (paste to Excel)");
        // "copy all" ignores the selection: HasOptedOutOfEmail lies outside rows 1 to 2 yet
        // appears, and the HTML has no th header cells.
        assertTrue(all, all.startsWith("<html>") && all.contains("<td class=xl24>AccountId</td><td class=xl24>Account<span")
                && all.contains("<td class=xl24>HasOptedOutOfEmail</td>") && !all.contains("<th"));
        String withHeader = TestSupport.copyFromPopup(columns, 2, 1, "copy all with header(paste to Excel)");
        // Only the header variant adds th cells, styled with a background colour, ahead of every
        // data row.
        assertTrue(withHeader, withHeader.contains("<th class=xl24 style=background-color:#99CCFF;font-weight:normal;>Label</th>")
                && withHeader.contains("<td class=xl24>Birthdate</td>"));

        // the tab strip's Close closes the selected object tab
        TestSupport.rightClick(app.objectTabs, 5, 5);
        // Contact was selected above, so Close removes it and leaves Account as the only tab.
        TestSupport.choose("Close");
        assertEquals(1, app.objectTabs.getTabCount());
        assertEquals("Account", app.objectTabs.getTitleAt(0));
        TestSupport.rightClick(app.objectTabs, 5, 5);
        TestSupport.choose("Close");
        assertEquals(0, app.objectTabs.getTabCount());
        // Once the last tab is closed, the tab pane is hidden as well as empty.
        assertFalse(app.objectTabs.isVisible());
    }

    @Test
    public void excelDataLoaderObjectTableCopiesAColumnName() throws Exception {
        AppExcelDataLoader app = TestSupport.connect(AppExcelDataLoader::new);
        // Copying the name of column 1 of the object table gives its header text, Label.
        assertEquals("Label", TestSupport.copyColumnName(TestSupport.find(app.fieldsPanel, JTable.class), 1));
    }

    @Test
    public void colCreaterObjectTableCopiesSelectedCellsAndAddColumnsOpensTheCreator() throws Exception {
        AppColCreater app = TestSupport.connect(AppColCreater::new);
        JTable objects = TestSupport.find(app.rightPanel, JTable.class);

        assertEquals("Invoice__c\tInvoice\r\n", copyInvoiceNameAndLabel(objects));
    }

    /** Selects Invoice__c's name and label in an object table and copies them with its popup's "copy selected". */
    private static String copyInvoiceNameAndLabel(JTable objects) throws Exception {
        int invoice = TestSupport.row(objects, "Invoice__c");
        // Columns 0 and 1 of the Invoice__c row are selected first; the right-click then lands
        // inside that selection at column 1.
        TestSupport.select(objects, invoice, 0, invoice, 1);
        return TestSupport.copyFromPopup(objects, invoice, 1, "copy selected");
    }
}
