/*
 * Drives the creator window end to end through its own widgets, one freshly connected frame per
 * test. Each test opens an object's work area from the object list and fills the input grid. It
 * then presses Add Column and reads three things: the dialog the task ends with, the result grid,
 * and the refreshed field list in detailPanel. What was or was not saved is then checked straight
 * against the org through the connection's partnerStub, with query and describeSObject. Helpers
 * wrap Swing reads and writes in TestSupport.edt and poll with timeouts until Add Column is
 * enabled again before the next step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.axis.message.MessageElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.QueryResult;

/**
 * AppColCreater on the stand-in org: opening the creator for an object (its custom fields and the
 * input grid), Add Column creating and updating fields, the task's own checks, an org error on its
 * row, and Cancel.
 */
public class ColCreaterTest {

    /**
     * Going through typeName makes the expected labels follow the JVM's user.language: the
     * Japanese label when it is ja, the English one (Text, Number) otherwise.
     */
    private static final String TEXT = AppColCreater.typeName("テキスト");
    private static final String NUMBER = AppColCreater.typeName("数値");

    private AppColCreater app;

    @Before
    public void setUp() {
        // Every test starts from a newly built and connected frame; the constructor is passed in
        // so TestSupport can build it.
        app = TestSupport.connect(AppColCreater::new);
    }

    @After
    public void tearDown() {
        TestSupport.disposeAll();
    }

    @Test
    public void openingTheCreatorListsTheCustomFieldsAndShowsTheInputGrid() {
        // false opens the object by double-clicking its row; the next test uses the popup path
        // instead.
        open("Invoice__c", false);
        // The work area's text field shows the opened object's API name.
        assertEquals("Invoice__c", TestSupport.find(app.sObjectPanel, JTextField.class).getText());
        JTable grid = TestSupport.find(app.sObjectPanel, ValidationTable.class);
        // 100 rows, the ROW_COUNT that createInputTable gives the model.
        assertEquals(100, grid.getRowCount());
        assertEquals(Arrays.asList("Field Name(API)", "Label", "Type", "Length/Precision", "Scale", "Required", "Unique",
                "External ID", "Reference To", "Relationship Name", "Picklist Values", "Inline Help Text", "Description"),
                TestSupport.headers(grid));

        // Keyed by API name, so the set comparison below ignores the order of the listed fields.
        Map<String, List<String>> fields = fieldList();
        assertEquals(new HashSet<String>(Arrays.asList("Account__c", "InvoiceNo__c", "Status__c", "Tags__c", "Amount__c",
                "Quantity__c", "Paid__c", "IssueDate__c", "SentAt__c", "Memo__c", "ContactEmail__c", "ContactPhone__c",
                "DetailUrl__c")), fields.keySet());
        // Name, Label, Type, Length/Precision, Scale, Required, Unique, External ID, Reference To, Relationship Name
        assertEquals(Arrays.asList("Account__c", "Account", AppColCreater.typeName("参照関係"), "null", "null", "false", "false",
                "false", "Account", "Invoices__r"), fields.get("Account__c").subList(0, 10));
        // subList(2, 8) spans Type to External ID: a Text field of length 20, no scale (read as
        // the string "null"), not required, unique and external id.
        assertEquals(Arrays.asList(TEXT, "20", "null", "false", "true", "true"), fields.get("InvoiceNo__c").subList(2, 8));
        // Currency keeps precision 16 and scale 2 in columns 3 and 4.
        assertEquals(Arrays.asList(AppColCreater.typeName("通貨"), "16", "2"), fields.get("Amount__c").subList(2, 5));
        // A checkbox has no length or scale; the "true" is its Required column.
        assertEquals(Arrays.asList(AppColCreater.typeName("チェックボックス"), "null", "null", "true"),
                fields.get("Paid__c").subList(2, 6));
        assertEquals(AppColCreater.typeName("選択リスト"), fields.get("Status__c").get(2));
        // Column 10 holds the picklist values joined by commas, column 11 the inline help text.
        assertEquals("Draft,Sent,Paid,Cancelled", fields.get("Status__c").get(10));
        assertEquals("Invoice number from the billing system", fields.get("InvoiceNo__c").get(11));

        // Ctrl+V pastes tab-separated rows, normalised
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(
                "Size\tSize\t" + TEXT + "\t\t\ttrue\tFALSE\tTrUe\t\tParent__r\n"
                + "Code__c\tCode\t" + TEXT + "\t80\t\tyes\t\t\t\tAccount\n"
                + "Kind\tKind\tNoSuchType\t\t\t\t\t\t\tKind\n"), null);
        List<List<String>> pasted = new ArrayList<List<String>>();
        // The paste and the reads share one edt block, so the values are taken before any repaint.
        TestSupport.edt(() -> {
            grid.changeSelection(0, 0, false, false);
            // Ctrl+V reaches the grid's key listeners, among them the TablePasteKeyListener that
            // createInputTable adds, and pastes from the selected cell (0,0).
            grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED));
            // read before the grid paints: its renderer also adds __c and strips __r
            for (int row = 0; row < 3; row++) {
                List<String> cells = new ArrayList<String>();
                // a blank cell as ""
                for (int column = 0; column < 10; column++) cells.add(Objects.toString(grid.getValueAt(row, column), ""));
                pasted.add(cells);
            }
        });
        // Traced from the first pasted line, "Size" gains __c. The booleans true, FALSE and TrUe
        // become True, False and True. "Parent__r" loses its __r.
        assertEquals(Arrays.asList("Size__c", "Size", TEXT, "", "", "True", "False", "True", "", "Parent"), pasted.get(0));
        // A name already ending in __c is kept as is, and length 80 passes through. "yes" in
        // Required is not a boolean, so it is left blank.
        assertEquals(Arrays.asList("Code__c", "Code", TEXT, "80", "", "", "", "", "", "Account"), pasted.get(1));
        // The unknown type NoSuchType is blanked, while the rest of the row is still pasted.
        assertEquals(Arrays.asList("Kind__c", "Kind", "", "", "", "", "", "", "", "Kind"), pasted.get(2));

        // a Text row needs a length
        assertEquals(Color.orange, background(grid, 0, 3));
        // Row 1 has length 80, so its Length cell stays white, while row 0 (Text, no length) is
        // orange.
        assertEquals(Color.WHITE, background(grid, 1, 3));

        // Delete empties the selected cells
        TestSupport.edt(() -> {
            // Selecting (0,0) and then extending to (1,1) marks a two by two block over rows 0 and
            // 1, columns 0 and 1.
            grid.changeSelection(0, 0, false, false);
            grid.changeSelection(1, 1, false, true);
            grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        });
        // Only the selected block is emptied; the Type column outside it keeps TEXT in both rows.
        assertEquals(Arrays.asList("", "", TEXT), Arrays.asList(value(grid, 0, 0), value(grid, 0, 1), value(grid, 0, 2)));
        assertEquals(Arrays.asList("", "", TEXT), Arrays.asList(value(grid, 1, 0), value(grid, 1, 1), value(grid, 1, 2)));
    }

    @Test
    public void addColumnCreatesFieldsOfSeveralTypesAndUpdatesAnExistingOne() throws Exception {
        // true opens the object through the row's popup menu rather than a double-click.
        open("Account", true);
        // Five rows cover Text with Required, Number with precision 5 and scale 2, Checkbox, a
        // lookup to Account named Partners, and a Picklist.
        fill(row("Region__c", "Region", TEXT, "40", "", "True"),
                row("Score__c", "Score", NUMBER, "5", "2"),
                row("Active__c", "Active", AppColCreater.typeName("チェックボックス")),
                row("Partner__c", "Partner", AppColCreater.typeName("参照関係"), "", "", "", "", "", "Account", "Partners"),
                row("Tier__c", "Tier", AppColCreater.typeName("選択リスト"), "", "", "", "", "", "", "", "Gold,Silver,Bronze"));
        assertEquals("Add Column has completed.", addColumn());
        List<String> names = Arrays.asList("Region__c", "Score__c", "Active__c", "Partner__c", "Tier__c");
        // Result row i pairs with input row i, each reporting creation.
        for (int i = 0; i < names.size(); i++)
            assertEquals(Arrays.asList(names.get(i), "Column Created."), result(i));
        // A row that was saved is cleared from the input grid.
        assertEquals("", value(grid(), 0, 0));

        // The query only succeeds if all five new columns exist on Account; one existing record is
        // read back.
        QueryResult q = app.connection.partnerStub.query(
                "SELECT Region__c, Score__c, Active__c, Partner__c, Tier__c FROM Account WHERE Name = 'Globex Inc'");
        assertEquals(1, q.getSize());
        Map<String, String> record = new HashMap<String, String>();
        for (MessageElement e : q.getRecords()[0].get_any()) record.put(e.getName(), e.getValue());
        assertTrue(record.toString(), record.keySet().containsAll(names));
        // The new checkbox reads false on a record that existed before the field did.
        assertEquals("false", record.get("Active__c"));

        // the field list is refreshed with the new fields
        waitForField("Tier__c");
        Map<String, List<String>> fields = fieldList();
        assertEquals(Arrays.asList("Region", TEXT, "40", "null", "true"), fields.get("Region__c").subList(1, 6));
        assertEquals(Arrays.asList(NUMBER, "5", "2"), fields.get("Score__c").subList(2, 5));
        // The list shows the relationship name with __r appended to the Partners that was typed.
        assertEquals(Arrays.asList("Account", "Partners__r"), fields.get("Partner__c").subList(8, 10));
        assertEquals("Gold,Silver,Bronze", fields.get("Tier__c").get(10));

        // an existing name updates the field
        fill(row("Region__c", "Sales Region", TEXT, "80"));
        assertEquals("Add Column has completed.", addColumn());
        assertEquals(Arrays.asList("Region__c", "Column Updated."), result(0));
        // Polls up to 10000 ms until the list shows the new label, since the list is rebuilt after
        // the dialog.
        TestSupport.waitFor(() -> {
            List<String> region = fieldList().get("Region__c");
            return region != null && "Sales Region".equals(region.get(1));
        }, 10000);
        assertEquals(Arrays.asList("Sales Region", TEXT, "80"), fieldList().get("Region__c").subList(1, 4));
    }

    @Test
    public void addColumnChecksTypePrecisionAndScaleBeforeSavingAnything() throws Exception {
        open("Contact", false);
        // The valid row is always first, so each failure on row 1 shows the checks run on every
        // row before row 0 is saved.
        String[] valid = row("Valid__c", "Valid", TEXT, "10");
        fill(valid, row("NoType__c", "No Type", ""));
        assertEquals("Type is required.", addColumn());
        fill(valid, row("Big__c", "Big", NUMBER, "19", "0"));
        // Precision 19 for a Number is rejected here, as is length 256 for Text below.
        assertEquals("Invalid Precision", addColumn());
        fill(valid, row("Long__c", "Long", TEXT, "256"));
        assertEquals("Invalid Precision", addColumn());
        fill(valid, row("Fine__c", "Fine", NUMBER, "10", "18"));
        // Scale 18 against precision 10 is rejected.
        assertEquals("Invalid Scale", addColumn());

        // Validation failures write no results, so both cells still read "null" from the untouched
        // model.
        assertEquals(Arrays.asList("null", "null"), result(0));
        assertEquals("Valid__c", value(grid(), 0, 0));
        List<String> names = new ArrayList<String>();
        for (Field f : app.connection.partnerStub.describeSObject("Contact").getFields()) names.add(f.getName());
        // describeSObject confirms that none of the five fields, the valid one included, reached
        // the org.
        for (String name : Arrays.asList("Valid__c", "NoType__c", "Big__c", "Long__c", "Fine__c"))
            assertFalse(name, names.contains(name));
    }

    @Test
    public void anOrgErrorShowsOnItsRowAndTheNextRowIsStillSaved() throws Exception {
        open("Contact", false);
        // The lookup points at an object that does not exist, so the org rejects that row.
        fill(row("Sponsor__c", "Sponsor", AppColCreater.typeName("参照関係"), "", "", "", "", "", "NoSuchObject", "Sponsors"),
                row("Nickname__c", "Nickname", TEXT, "30"));
        assertEquals("Add Column has completed.", addColumn());
        // The org's error text appears in the result column of its own row.
        assertEquals(Arrays.asList("Sponsor__c",
                "Error occurs：referenceTo value of 'NoSuchObject' does not resolve to a valid sObject type"), result(0));
        assertEquals(Arrays.asList("Nickname__c", "Column Created."), result(1));
        // the failed row stays in the grid, the saved one is cleared
        assertEquals("Sponsor__c", value(grid(), 0, 0));
        assertEquals("", value(grid(), 1, 0));

        // a describe that fails (the session expired) is reported instead of "completed"
        TestSupport.sql("DELETE FROM SF_SESSION");
        // With the session rows deleted, the same grid fails at describe and the dialog carries
        // the org's fault code.
        String message = addColumn();
        assertTrue(message, message.contains("INVALID_SESSION_ID"));
    }

    @Test
    public void cancelStopsBeforeTheNextRow() throws Exception {
        open("User", false);
        // The Cancel button sits in the work area and stays disabled while no task runs.
        AbstractButton cancel = TestSupport.button(app.sObjectPanel, "Cancel");
        assertFalse(cancel.isEnabled());
        fill(row("First__c", "First", TEXT, "10"), row("Second__c", "Second", TEXT, "10"));
        // the user presses Cancel while the first row's result is written
        TableModel results = resultTable().getModel();
        // Fires on result-model changes; once row 0 reads Column Created, Cancel is clicked while
        // the task is between rows.
        results.addTableModelListener(e -> {
            if (e.getFirstRow() == 0 && "Column Created.".equals(results.getValueAt(0, 1))) {
                try {
                    // invokeAndWait waits for the click to finish; any checked exception it throws
                    // is rethrown unchecked.
                    SwingUtilities.invokeAndWait(() -> cancel.doClick());
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        });
        // Cancel ends the task with its own message instead of the completed one.
        assertEquals("Add Column has canceled.", addColumn());
        assertEquals(Arrays.asList("First__c", "Column Created."), result(0));
        // Row 1 gets no result and its input is left in the grid.
        assertEquals(Arrays.asList("", ""), result(1));
        assertEquals("Second__c", value(grid(), 1, 0));
        assertFalse(cancel.isEnabled());
        List<String> names = new ArrayList<String>();
        for (Field f : app.connection.partnerStub.describeSObject("User").getFields()) names.add(f.getName());
        // describeSObject on User shows that only the first field was created.
        assertTrue(names.contains("First__c"));
        assertFalse(names.contains("Second__c"));
    }

    /** Opens the creator for the object by a double-click on its row or by its popup's "Add-columns". */
    private void open(String object, boolean popup) {
        // The object list is the only table under leftPanel, the one filterSObjects places in
        // rightPanel.
        JTable objects = TestSupport.find(app.leftPanel, JTable.class);
        if (popup) {
            int row = TestSupport.row(objects, object);
            TestSupport.select(objects, row, 0, row, 0);
            TestSupport.rightClickCell(objects, row, 0);
            // Selecting the single cell before the right-click makes the popup act on that object.
            TestSupport.choose("Add-columns");
        } else {
            TestSupport.doubleClickRow(objects, object);
        }
        // Up to 20000 ms, until the input grid and the field table exist and setStatus's busy bar
        // has been cleared by refreshState.
        TestSupport.waitFor(() -> TestSupport.find(app.sObjectPanel, ValidationTable.class) != null
                && TestSupport.find(app.detailPanel, JTable.class) != null && !app.progressBar.isIndeterminate(), 20000);
    }

    private static String[] row(String... values) {
        return values;
    }

    /** Puts the rows at the top of the input grid, blank cells elsewhere in those rows. */
    private void fill(String[]... rows) {
        // The fill writes straight to the model, so it skips both the paste normalisation and the
        // renderer. Cells past a row's values are set to "" to overwrite earlier contents, and
        // rows below rows.length keep what they had.
        JTable grid = grid();
        TestSupport.edt(() -> {
            for (int r = 0; r < rows.length; r++)
                for (int c = 0; c < grid.getColumnCount(); c++)
                    grid.getModel().setValueAt(c < rows[r].length ? rows[r][c] : "", r, c);
        });
    }

    /** Presses Add Column and returns the message of the dialog the task ends with. */
    private String addColumn() {
        // Clicks Add Column, takes the message of the dialog that closes within 30000 ms, then
        // waits for the button to be enabled so the next fill does not race the running task.
        TestSupport.edt(() -> TestSupport.button(app.sObjectPanel, "Add Column").doClick());
        String message = TestSupport.closeDialog(30000);
        TestSupport.waitFor(() -> TestSupport.button(app.sObjectPanel, "Add Column").isEnabled(), 10000);
        return message;
    }

    private JTable grid() {
        return TestSupport.find(app.sObjectPanel, ValidationTable.class);
    }

    /**
     * The result grid is taken as the second JTable found walking sObjectPanel's component tree in
     * order.
     */
    private JTable resultTable() {
        List<JTable> tables = new ArrayList<JTable>();
        collect(app.sObjectPanel, tables);
        return tables.get(1);
    }

    /**
     * Depth first: a component is added before its children, which are visited in getComponents
     * order.
     */
    private static void collect(Component c, List<JTable> tables) {
        if (c instanceof JTable) tables.add((JTable) c);
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) collect(k, tables);
    }

    private List<String> result(int row) {
        JTable table = resultTable();
        return Arrays.asList(value(table, row, 0), value(table, row, 1));
    }

    /**
     * String.valueOf turns a null cell into "null"; the one-slot array carries the value out of
     * the lambda.
     */
    private static String value(JTable table, int row, int column) {
        String[] v = new String[1];
        TestSupport.edt(() -> v[0] = String.valueOf(table.getModel().getValueAt(row, column)));
        return v[0];
    }

    private static Color background(JTable grid, int row, int column) {
        Color[] color = new Color[1];
        // prepareRenderer yields the component the grid would paint for that cell, so its
        // background is read without painting.
        TestSupport.edt(() -> color[0] = grid.prepareRenderer(grid.getCellRenderer(row, column), row, column).getBackground());
        return color[0];
    }

    /** The existing custom field list, by field name. */
    private Map<String, List<String>> fieldList() {
        // With no field table yet the map is empty, so waitForField keeps polling instead of
        // failing.
        Map<String, List<String>> fields = new HashMap<String, List<String>>();
        JTable table = TestSupport.find(app.detailPanel, JTable.class);
        if (table != null) for (List<String> row : TestSupport.rows(table)) fields.put(row.get(0), row);
        return fields;
    }

    private void waitForField(String name) {
        // Re-reads the field list until the name appears, for up to 10000 ms.
        TestSupport.waitFor(() -> fieldList().containsKey(name), 10000);
    }
}
