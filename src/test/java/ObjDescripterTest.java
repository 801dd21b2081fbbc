/*
 * Drives AppObjDescripter through its Swing components after TestSupport.connect, checking what a
 * described object shows, the HTML grid of the FieldPermissions dialog, and the Export Metadata
 * flow from type selection to the files written. Each test starts from a window built in setUp,
 * and tearDown disposes it together with every dialog left open. Most reads and clicks run on the
 * event thread through TestSupport.edt. Clicks that open modal dialogs start from a separate
 * thread or through invokeLater, so the test thread stays free to wait for the dialog with
 * TestSupport.window or closeDialog and to answer it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * AppObjDescripter on the stand-in org: describing an object (its fields, validation rules and
 * child relationships, and the column search), the FieldPermissions dialog, and Export Metadata
 * with its type selection dialog.
 */
public class ObjDescripterTest {

    /**
     * The window under test, replaced in each setUp; tests reach its package-visible components
     * such as objectTabs, fieldsPanel, exportButton and progressBar directly.
     */
    private AppObjDescripter app;

    @Before
    public void setUp() {
        app = TestSupport.connect(AppObjDescripter::new);
    }

    @After
    public void tearDown() {
        // Disposing here means a later test's window search does not find frames or dialogs left
        // by this one.
        TestSupport.disposeAll();
    }

    @Test
    public void describingAnObjectShowsItsFieldsRulesAndChildrenAndTheSearchNarrowsTheFields() {
        JTabbedPane tabs = describe("Account");
        // The indexes 0, 1 and 2 used below rely on the tabs coming in this order.
        assertEquals(Arrays.asList("column", "validationRules", "child relationship"),
                Arrays.asList(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2)));

        ObjectTablePanel columns = (ObjectTablePanel) tabs.getComponentAt(0);
        List<String> fields = Arrays.asList("Id", "Name", "AccountNumber", "Type", "Industry", "AccountSource", "Phone",
                "Website", "AnnualRevenue", "NumberOfEmployees", "Description");
        // Column 0 holds API names in the order the object describes them, which is not
        // alphabetical.
        assertEquals(fields, TestSupport.column(TestSupport.find(columns.tablePane, JTable.class), 0));
        // A rule row reads as name, active flag, description, formula, error message and error
        // field; a rule without an error field shows the text null.
        assertEquals(Arrays.asList(
                Arrays.asList("Name_Not_Test", "true", "Account names may not start with TEST", "BEGINS(Name, 'TEST')",
                        "Account name must not start with TEST.", "Name"),
                Arrays.asList("Phone_Required_For_Web", "false", "Web accounts need a phone number",
                        "AND(ISPICKVAL(AccountSource, 'Web'), ISBLANK(Phone))", "Enter a phone number for web accounts.", "null")),
                TestSupport.rows(TestSupport.find(tabs.getComponentAt(1), JTable.class)));
        // Rows are ordered by child object: AccountFeed, Contact, Invoice__c.
        assertEquals(Arrays.asList(
                Arrays.asList("AccountFeed", "ParentId", "Feeds", "true", "false"),
                Arrays.asList("Contact", "AccountId", "Contacts", "false", "false"),
                Arrays.asList("Invoice__c", "Account__c", "Invoices__r", "false", "false")),
                TestSupport.rows(TestSupport.find(tabs.getComponentAt(2), JTable.class)));

        // the search matches name or label, ignoring case; empty shows every field again
        JTextField search = TestSupport.find(columns, JTextField.class);
        // Lower-case revenue still finds AnnualRevenue, so case is ignored.
        assertEquals(Arrays.asList("AnnualRevenue"), search(columns, search, "revenue"));
        assertEquals(Arrays.asList("AccountNumber", "NumberOfEmployees"), search(columns, search, "NUM"));
        // The text account phone cannot match the name Phone, so this row is found through the
        // field's label.
        assertEquals(Arrays.asList("Phone"), search(columns, search, "account phone"));
        // Clearing the text brings back the full list in its first order.
        assertEquals(fields, search(columns, search, ""));
    }

    @Test
    public void fieldPermissionsShowARowPerFieldWithEditableAndReadablePerProfile() {
        describe("Account");
        // The FieldPermissions button is looked up inside the object tab that describe has just
        // opened and selected.
        Container tab = (Container) app.objectTabs.getSelectedComponent();
        TestSupport.edt(() -> TestSupport.button(tab, "FieldPermissions").doClick());
        // waitForWindow fails at once with the message text if an error dialog appears instead of
        // the permissions dialog.
        FieldPermissionsDialog dialog = waitForWindow(FieldPermissionsDialog.class, 20000);

        List<List<String>> grid = grid(TestSupport.find(dialog, JEditorPane.class));
        // Row 0 has one header cell per profile and row 1 splits each profile into editable and
        // readable, so a field row holds the name plus two cells per profile: 1 + 2 × 2 = 5 cells
        // here.
        assertEquals(Arrays.asList("field", "Standard User", "System Administrator"), grid.get(0));
        assertEquals(Arrays.asList("editable", "readable", "editable", "readable"), grid.get(1));
        Map<String, List<String>> byField = new HashMap<String, List<String>>();
        // Field rows start at index 2; dropping the name cell leaves editable, readable for
        // Standard User, then the same for System Administrator.
        for (List<String> row : grid.subList(2, grid.size())) byField.put(row.get(0), row.subList(1, row.size()));
        // Eleven, the same count as the column tab's fields: one row per field.
        assertEquals(11, byField.size());
        assertEquals(Arrays.asList("false", "false", "true", "true"), byField.get("AnnualRevenue"));
        assertEquals(Arrays.asList("true", "true", "true", "true"), byField.get("Name"));
        // Id is readable but not editable for both profiles.
        assertEquals(Arrays.asList("false", "true", "false", "true"), byField.get("Id"));

        // a second click shows the grid again, alone in the dialog
        TestSupport.edt(() -> dialog.dispose());
        // The button is disabled while its work runs, so waiting until it is enabled again keeps
        // the second click from being ignored.
        TestSupport.waitFor(() -> TestSupport.button(tab, "FieldPermissions").isEnabled(), 10000);
        TestSupport.edt(() -> TestSupport.button(tab, "FieldPermissions").doClick());
        waitForWindow(FieldPermissionsDialog.class, 20000);
        // A one-element array lets the lambda run on the event thread hand the count back to the
        // test thread.
        int[] count = new int[1];
        TestSupport.edt(() -> count[0] = dialog.getContentPane().getComponentCount());
        // A single component means the second grid replaced the first instead of being added
        // beside it.
        assertEquals(1, count[0]);
        // The first dialog object is read again, which assumes the second click shows that same
        // instance.
        assertEquals(grid, grid(TestSupport.find(dialog, JEditorPane.class)));
    }

    @Test
    public void exportMetadataWritesTheChosenTypesIntoTheChosenFolder() throws Exception {
        // A fresh temporary folder per run, so no earlier export's files can satisfy the checks.
        File dir = Files.createTempDirectory("export").toFile();
        // doClick does not return while the modal select dialog is open, so it runs on a separate
        // thread that hands it to the event thread, leaving the test thread free to answer the
        // dialogs.
        Thread click = TestSupport.async(() -> TestSupport.edt(() -> app.exportButton.doClick()));
        MetadataSelectDialog select = waitForWindow(MetadataSelectDialog.class, 10000);
        // Only CustomObject and Report stay ticked when OK is pressed.
        TestSupport.edt(() -> {
            TestSupport.button(select, "deselect all").doClick();
            checkBox(select, "CustomObject").doClick();
            checkBox(select, "Report").doClick();
            TestSupport.button(select, "OK").doClick();
        });

        // Answers the folder chooser that follows OK with the temporary folder.
        TestSupport.chooseFile(dir);
        // Two messages in turn: the start notice, then the completion notice, which gets the
        // longer wait because it follows the download.
        assertEquals("start to Download Metadata", TestSupport.closeDialog(10000));
        assertEquals("Export has completed.", TestSupport.closeDialog(30000));
        // The click thread ends once the export flow returns; join caps that wait at five seconds.
        click.join(5000);

        // The file text doubles as the assertion message, so a failure shows what was written.
        String account = new String(Files.readAllBytes(new File(dir, "objects/Account.object").toPath()), StandardCharsets.UTF_8);
        assertTrue(account, account.contains("<fullName>Name_Not_Test</fullName>"));
        assertTrue(new File(dir, "objects/Invoice__c.object").isFile());
        assertTrue(new File(dir, "reports/SalesReports/MonthlyInvoices.report").isFile());
        assertTrue(new File(dir, "package.xml").isFile());
        // No unpackaged folder or zip is left behind, and ApexClass and Profile, being unticked,
        // produce no classes or profiles folder.
        assertFalse(new File(dir, "unpackaged").exists());
        assertFalse(new File(dir, "metadatazipfile.zip").exists());
        assertFalse(new File(dir, "classes").exists());
        assertFalse(new File(dir, "profiles").exists());
        // the folder is kept for the next export, after the message
        TestSupport.waitFor(() -> dir.getAbsolutePath().equals(AppSettings.getInstance().getOthers().get("MetaDir")), 5000);
    }

    @Test
    public void theSelectDialogTicksAllOrNoneRefusesAnEmptyChoiceAndCancels() throws Exception {
        // Same threading as the export test: the blocking click runs off the test thread.
        Thread click = TestSupport.async(() -> TestSupport.edt(() -> app.exportButton.doClick()));
        MetadataSelectDialog select = waitForWindow(MetadataSelectDialog.class, 10000);
        List<String> names = new ArrayList<String>();
        TestSupport.edt(() -> {
            // checkBoxes holds plain Objects, so each is cast to read its label.
            for (Object box : select.checkBoxes) names.add(((JCheckBox) box).getText());
            TestSupport.button(select, "deselect all").doClick();
        });
        // The boxes come in this order, which the lists from ticks below follow.
        assertEquals(Arrays.asList("ApexClass", "CustomObject", "Profile", "Report"), names);
        assertEquals(Arrays.asList(false, false, false, false), ticks(select));
        TestSupport.edt(() -> TestSupport.button(select, "select all").doClick());
        assertEquals(Arrays.asList(true, true, true, true), ticks(select));

        TestSupport.edt(() -> TestSupport.button(select, "deselect all").doClick());
        // OK with nothing ticked opens a modal message, so it is clicked later through invokeLater
        // and answered by closeDialog.
        SwingUtilities.invokeLater(() -> TestSupport.button(select, "OK").doClick());
        assertEquals("To select metadata folder is required.", TestSupport.closeDialog(10000));
        // The refusal leaves the select dialog open for another choice.
        assertTrue(select.isShowing());

        // Cancel closes it and the export stops there: no folder is asked for
        TestSupport.edt(() -> TestSupport.button(select, "Cancel").doClick());
        // The click thread can only end once the flow begun by the export click has returned.
        click.join(10000);
        assertFalse(click.isAlive());
        assertFalse(select.isShowing());
        assertNull(TestSupport.fileChooser());
    }

    /** Double-clicks the object's row in the SObject list; returns the column/validationRules/child tabs of its new tab. */
    private JTabbedPane describe(String object) {
        // The tab count before the double-click shows when the new object tab has been added.
        int before = app.objectTabs.getTabCount();
        TestSupport.doubleClickRow(TestSupport.find(app.fieldsPanel, JTable.class), object);
        // Finishes on whichever comes first, an error dialog or a new tab with the progress bar no
        // longer indeterminate, so a failure does not wait the full twenty seconds.
        TestSupport.waitFor(() -> TestSupport.findOptionPane() != null
                || (app.objectTabs.getTabCount() > before && !app.progressBar.isIndeterminate()), 20000);
        // closeDialog returns the dialog's text, so assertNull fails the test with that text when
        // an error dialog appeared.
        assertNull(TestSupport.findOptionPane() == null ? null : TestSupport.closeDialog(1000));
        assertEquals(object, app.objectTabs.getTitleAt(app.objectTabs.getSelectedIndex()));
        // The object tabs must sit inside descriptionPanel, the panel that is on display.
        assertTrue(SwingUtilities.isDescendingFrom(app.objectTabs, app.descriptionPanel));
        // The first JTabbedPane inside the new tab is the inner pane holding the column,
        // validationRules and child relationship tabs.
        return TestSupport.find((JPanel) app.objectTabs.getSelectedComponent(), JTabbedPane.class);
    }

    /** Types the text into the column search and returns the field names the table then shows. */
    private List<String> search(ObjectTablePanel panel, JTextField field, String text) {
        TestSupport.edt(() -> {
            // setText fires no key events, so a KEY_RELEASED event is dispatched by hand to run
            // the search.
            field.setText(text);
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
        });
        // Read after edt has returned, so the table already shows the filtered rows.
        return TestSupport.column(TestSupport.find(panel.tablePane, JTable.class), 0);
    }

    /** Waits for the showing window of the type; a message dialog instead fails the test with its text. */
    private static <T extends Window> T waitForWindow(Class<T> type, long millis) {
        // Once a message dialog exists the predicate accepts any window, so an error ends the wait
        // instead of running out the timeout.
        Window found = TestSupport.window(w -> type.isInstance(w) || TestSupport.findOptionPane() != null, millis);
        // With no message dialog, found is of the requested type and the cast succeeds.
        assertNull(TestSupport.findOptionPane() == null ? null : TestSupport.closeDialog(1000));
        return type.cast(found);
    }

    private static JCheckBox checkBox(MetadataSelectDialog dialog, String name) {
        // Matched by label text; an unknown name fails as an assertion rather than returning null.
        for (Object box : dialog.checkBoxes) if (name.equals(((JCheckBox) box).getText())) return (JCheckBox) box;
        throw new AssertionError("no check box " + name);
    }

    private static List<Boolean> ticks(MetadataSelectDialog dialog) {
        List<Boolean> ticks = new ArrayList<Boolean>();
        TestSupport.edt(() -> {
            // Read on the event thread into a list that the caller gets once edt has returned.
            for (Object box : dialog.checkBoxes) ticks.add(((JCheckBox) box).isSelected());
        });
        return ticks;
    }

    /** The rows of the dialog's HTML table, each cell's text. */
    private static List<List<String>> grid(JEditorPane pane) {
        assertNotNull(pane);
        List<List<String>> rows = new ArrayList<List<String>>();
        TestSupport.edt(() -> {
            // Walks every element of the HTML document and keeps only TR elements, whose child
            // elements are the cells.
            ElementIterator it = new ElementIterator(pane.getDocument());
            for (Element e = it.first(); e != null; e = it.next()) {
                if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.TR) continue;
                List<String> cells = new ArrayList<String>();
                for (int i = 0; i < e.getElementCount(); i++) {
                    Element td = e.getElement(i);
                    try {
                        // Each cell's text is read between its own start and end offsets and
                        // trimmed of the line break that ends it.
                        cells.add(pane.getDocument().getText(td.getStartOffset(), td.getEndOffset() - td.getStartOffset()).trim());
                    } catch (javax.swing.text.BadLocationException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                rows.add(cells);
            }
        });
        return rows;
    }
}
