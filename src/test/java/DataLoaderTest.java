/*
 * Tests AppExcelDataLoader by driving its Swing controls on the EDT and then reading the resulting
 * records back from the org through app.dataService.partnerStub. Workbooks are built per test with
 * book in a TemporaryFolder. A load usually goes openTab (menuFor then choose), openFile,
 * selectSheet and the name auto-match. run clicks Execute from another thread and waits for a new
 * loadThread to finish. results then reads the Successes or Errors dialog as rows with the header
 * first, and query and one check the org through RecordFlattener.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AppExcelDataLoader's jobs on the stand-in org: load tabs opened from the object table, an Excel
 * file and sheet chosen, columns mapped, and the loads run by DataLoadTab's Execute button
 * (LoadRunner), with their checks, value conversions, results dialogs and Cancel.
 */
public class DataLoaderTest {

    /**
     * Each test gets its own folder, removed afterwards; book writes every workbook there, and the
     * chooser's remembered directory is compared with its root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced before every test, so tabs, settings and dialogs from an earlier test are not
     * reused.
     */
    private AppExcelDataLoader app;

    @Before
    public void connect() {
        app = TestSupport.connect(AppExcelDataLoader::new);
    }

    @After
    public void tearDown() {
        TestSupport.disposeAll();
    }

    @Test
    public void aLoadTabOpensFromTheObjectTableAndClosesFromTheTabPopup() {
        // The double-click menu lists the operations the object allows, in this order; Delete
        // appears only for deletable objects.
        assertEquals(Arrays.asList("Insert", "Upsert", "Update"), menuFor("User")); // User is not deletable
        // Closes the first menu so that popup(), which reads the top of the selected menu path,
        // finds Contact's menu next.
        TestSupport.edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        assertEquals(Arrays.asList("Insert", "Upsert", "Update", "Delete"), menuFor("Contact"));
        DataLoadTab tab = choose("Delete");
        assertEquals("Delete [Contact]", app.tabs.getTitleAt(0));
        // A Delete tab lists only the Id field in column 1 of its field table.
        assertEquals(Arrays.asList("Id"), TestSupport.column(tab.fieldTable, 1));

        // A right-click at (20, 10) falls on the tab strip and shows the tabs' component popup.
        TestSupport.rightClick(app.tabs, 20, 10);
        TestSupport.edt(() -> {
            JPopupMenu popup = app.tabs.getComponentPopupMenu();
            assertTrue(popup.isVisible());
            TestSupport.button(popup, "Close").doClick();
            // Clears the menu path after Close so no stale popup is left for later popup()
            // lookups.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
        assertEquals(0, app.tabs.getTabCount());
        assertFalse(app.tabs.isVisible());
    }

    @Test
    public void anOpenedFileListsItsSheetsAndTheChosenSheetsColumns() throws Exception {
        File xls = book("contacts.xls", "First", new Object[][] { { "Name", "Phone" } },
                "Second", new Object[][] { { "LastName", "Email", "Title" }, { "Doe", "doe@example.com", "Boss" } });
        DataLoadTab tab = openTab("Contact", "Insert");
        openFile(tab, xls);
        List<Object> sheets = new ArrayList<Object>();
        TestSupport.edt(() -> {
            for (int i = 0; i < tab.sheetCombo.getItemCount(); i++) sheets.add(tab.sheetCombo.getItemAt(i));
        });
        // The combo starts with an empty item, followed by the sheet names in workbook order.
        assertEquals(Arrays.asList("", "First", "Second"), sheets);
        // Opening a file stores its folder under ChooseExcelDir in the shared AppSettings.
        assertEquals(tmp.getRoot().toString(), AppSettings.getInstance().getOthers().get("ChooseExcelDir"));

        selectSheet(tab, "Second");
        // Column 0 of the Excel column table lists the chosen sheet's header cells in order;
        // choosing another sheet replaces them.
        assertEquals(Arrays.asList("LastName", "Email", "Title"), TestSupport.column(tab.excelColumnTable, 0));
        selectSheet(tab, "First");
        assertEquals(Arrays.asList("Name", "Phone"), TestSupport.column(tab.excelColumnTable, 0));
    }

    @Test
    public void autoMatchByNameAndByLabelClearAndTheLookupCombos() throws Exception {
        File xlsx = book("mapping.xlsx", "Invoices", new Object[][] { { "name", "Invoice No", "Amount__c", "Paid", "Other" } });
        TestSupport.edt(() -> app.setBounds(new Rectangle(app.getToolkit().getScreenSize())));   // as maximized, for the drag below
        DataLoadTab tab = openTab("Invoice__c", "Insert");
        openFile(tab, xlsx);
        selectSheet(tab, "Invoices");

        click(tab.autoMatchNameButton);
        // Name matching is case-insensitive here ("name" maps Name), while "Invoice No", "Paid"
        // and "Other" match no API name.
        assertEquals(map("Name", "name", "Amount__c", "Amount__c"), mappings(tab));
        click(tab.autoMatchLabelButton);
        // After the label match, the map holds only label matches ("Invoice No" to InvoiceNo__c,
        // "Paid" to Paid__c), so the earlier name matches are gone.
        assertEquals(map("InvoiceNo__c", "Invoice No", "Paid__c", "Paid"), mappings(tab));
        click(tab.clearMappingsButton);
        assertEquals(map(), mappings(tab));

        // an Excel column dragged onto a field's row maps it
        drag(tab.excelColumnTable, 4, tab.fieldTable, row(tab.fieldTable, "Memo__c"));
        // The drop is handled through the event queue after the mouse is released, so the mapping
        // is polled rather than read at once.
        TestSupport.waitFor(() -> map("Memo__c", "Other").equals(mappings(tab)), 10000);
        // that mapping dragged onto another field's row moves there; a drag of it that ends with no drop keeps it
        drag(tab.fieldTable, row(tab.fieldTable, "Memo__c"), tab.fieldTable, row(tab.fieldTable, "ContactEmail__c"));
        TestSupport.waitFor(() -> map("ContactEmail__c", "Other").equals(mappings(tab)), 10000);
        // exportDone is called directly with action NONE, as a drag that ends without a drop
        // would; the mapping must stay on ContactEmail__c.
        TestSupport.edt(() -> {
            ExcelColumnTransferHandler handler = (ExcelColumnTransferHandler) tab.fieldTable.getTransferHandler();
            tab.fieldTable.changeSelection(row(tab.fieldTable, "ContactEmail__c"), 0, false, false);
            handler.exportDone(tab.fieldTable, handler.createTransferable(tab.fieldTable), javax.swing.TransferHandler.NONE);
        });
        assertEquals(map("ContactEmail__c", "Other"), mappings(tab));

        // Account__c refers to Account: LookupSObject offers it, LookupField its idLookup fields
        JTable t = tab.fieldTable;
        int row = row(t, "Account__c");
        // Column 4, LookupSObject, offers an empty item plus the objects Account__c refers to,
        // each as "Name : Label".
        assertEquals(Arrays.asList("", "Account : Account"), edit(t, row, 4, "Account : Account"));
        // Column 5, LookupField, offers Id and the idLookup fields of the chosen object.
        assertEquals(Arrays.asList("Id : Account ID", "AccountNumber : Account Number"), edit(t, row, 5, "Id : Account ID"));
        assertEquals("Account : Account", t.getValueAt(row, 4));
        assertEquals("Id : Account ID", t.getValueAt(row, 5));
        edit(t, row, 4, "");
        assertEquals("", t.getValueAt(row, 5)); // a changed LookupSObject empties the LookupField
        // Name refers to no object, so its LookupSObject cell takes no edit.
        assertFalse(t.isCellEditable(row(t, "Name"), 4));
    }

    @Test
    public void insertCreatesTheGoodRowsAndReportsTheBadOne() throws Exception {
        // Excel row 3 reuses INV-001, a value the org already holds, so only that row fails.
        DataLoadTab tab = load("Invoice__c", "Insert", book("insert.xlsx", "Invoices", new Object[][] {
                { "Name", "InvoiceNo__c", "Amount__c" },
                { "Ins One", "INS-1", 100 },
                { "Ins Dup", "INV-001", 200 }, // InvoiceNo__c is unique
                { "Ins Three", "INS-3", 300 } }), "Invoices");
        run(tab);
        assertEquals("2", tab.successCountField.getText());
        assertEquals("1", tab.errorCountField.getText());

        List<List<Object>> ok = results(tab, "View Successes");
        assertEquals(Arrays.asList("Excel Row", "Id", "Name", "InvoiceNo__c", "Amount__c", "Status"), ok.get(0));
        assertEquals(3, ok.size());
        // without drops the generated Id. Excel Row counts the header as row 1, so the first data
        // row is 2. Amounts come back as 100.0 because book stores every number as a double.
        assertEquals(Arrays.asList(2, "Ins One", "INS-1", 100.0, "Item Created"), without(ok.get(1), 1));
        assertEquals(Arrays.asList(4, "Ins Three", "INS-3", 300.0, "Item Created"), without(ok.get(2), 1));
        String id = (String) ok.get(1).get(1);
        // New Invoice__c Ids start with a00 and have 18 characters.
        assertTrue(id, id.startsWith("a00") && id.length() == 18);
        // The org returns the amount as text, "100", not as the 100.0 shown in the results table.
        assertEquals(map("Name", "Ins One", "InvoiceNo__c", "INS-1", "Amount__c", "100"),
                one("SELECT Name, InvoiceNo__c, Amount__c FROM Invoice__c WHERE Id = '" + id + "'"));
        assertEquals("INS-3", one("SELECT InvoiceNo__c FROM Invoice__c WHERE Id = '" + ok.get(2).get(1) + "'").get("InvoiceNo__c"));

        List<List<Object>> errors = results(tab, "View Errors");
        assertEquals("Error", errors.get(0).get(5));
        assertEquals(2, errors.size());
        // A failed insert has no Id (null); the message sits in column 5, after the four mapped
        // and row columns.
        assertEquals(Arrays.asList(3, null, "Ins Dup", "INV-001", 200.0), errors.get(1).subList(0, 5));
        assertTrue(errors.get(1).get(5).toString(), errors.get(1).get(5).toString().startsWith("duplicate value found: InvoiceNo__c"));
        // Nothing named Ins Dup exists, so the failed row was not partly created.
        assertEquals(0, query("SELECT Id FROM Invoice__c WHERE Name = 'Ins Dup'").size());
    }

    @Test
    public void updateWritesByIdAndReportsAnUnknownId() throws Exception {
        // The second Id is not in the org, so its update fails while the first succeeds.
        DataLoadTab tab = load("Invoice__c", "Update", book("update.xlsx", "Invoices", new Object[][] {
                { "Id", "Status__c" },
                { "a00000000000000002", "Cancelled" },
                { "a00000000000000099", "Paid" } }), "Invoices");
        run(tab);
        assertEquals("1", tab.successCountField.getText());
        assertEquals("1", tab.errorCountField.getText());
        // Id is itself mapped here, so the header holds Excel Row, Id, the other mapped column and
        // then Status or Error.
        assertEquals(Arrays.asList(Arrays.asList("Excel Row", "Id", "Status__c", "Status"),
                Arrays.asList(2, "a00000000000000002", "Cancelled", "Item Updated")), results(tab, "View Successes"));
        assertEquals(Arrays.asList(Arrays.asList("Excel Row", "Id", "Status__c", "Error"),
                Arrays.asList(3, "a00000000000000099", "Paid", "entity is deleted")), results(tab, "View Errors"));
        assertEquals("Cancelled", one("SELECT Status__c FROM Invoice__c WHERE Id = 'a00000000000000002'").get("Status__c"));
    }

    @Test
    public void upsertOnTheExternalIdUpdatesOneAndCreatesOne() throws Exception {
        DataLoadTab tab = load("Invoice__c", "Upsert", book("upsert.xlsx", "Invoices", new Object[][] {
                { "InvoiceNo__c", "Name" },
                { "INV-003", "Upserted Three" },
                { "UPS-NEW", "Upserted New" } }), "Invoices");
        // Upsert keys are listed as "Name : Label"; InvoiceNo__c matches INV-003 and finds no
        // record for UPS-NEW.
        TestSupport.edt(() -> tab.upsertKeyCombo.setSelectedItem("InvoiceNo__c : Invoice No"));
        run(tab);
        assertEquals("2", tab.successCountField.getText());
        assertEquals("0", tab.errorCountField.getText());

        List<List<Object>> ok = results(tab, "View Successes");
        assertEquals(Arrays.asList("Excel Row", "Id", "InvoiceNo__c", "Name", "Status"), ok.get(0));
        // The matched record keeps its existing Id and reports Item Updated, while the unmatched
        // row is created.
        assertEquals(Arrays.asList(2, "a00000000000000003", "INV-003", "Upserted Three", "Item Updated"), ok.get(1));
        assertEquals(Arrays.asList(3, "UPS-NEW", "Upserted New", "Item Created"), without(ok.get(2), 1));
        assertEquals("Upserted Three", one("SELECT Name FROM Invoice__c WHERE Id = 'a00000000000000003'").get("Name"));
        assertEquals(map("Id", ok.get(2).get(1), "Name", "Upserted New"),
                one("SELECT Id, Name FROM Invoice__c WHERE InvoiceNo__c = 'UPS-NEW'"));
        // With no failures the Errors dialog has no table, so results returns an empty list.
        assertEquals(Arrays.asList(), results(tab, "View Errors"));
    }

    @Test
    public void deleteRemovesByIdAndReportsAnUnknownId() throws Exception {
        DataLoadTab tab = load("Contact", "Delete", book("delete.xlsx", "Ids", new Object[][] {
                { "Id" }, { "003000000000000003" }, { "003000000000000099" } }), "Ids");
        run(tab);
        assertEquals("1", tab.successCountField.getText());
        assertEquals("1", tab.errorCountField.getText());
        assertEquals(Arrays.asList(Arrays.asList("Excel Row", "Id", "Status"),
                Arrays.asList(2, "003000000000000003", "Item Deleted")), results(tab, "View Successes"));
        assertEquals(Arrays.asList(Arrays.asList("Excel Row", "Id", "Error"),
                Arrays.asList(3, "003000000000000099", "entity is deleted")), results(tab, "View Errors"));
        // The deleted Contact no longer comes back from a query.
        assertEquals(0, query("SELECT Id FROM Contact WHERE Id = '003000000000000003'").size());

        // a delete call that fails (the session expired) reports every row of its batch
        TestSupport.sql("DELETE FROM SF_SESSION");
        run(tab);
        assertEquals("0", tab.successCountField.getText());
        assertEquals("2", tab.errorCountField.getText());
        List<List<Object>> errors = results(tab, "View Errors");
        // The header plus both rows: a failed call marks every row of its batch as an error, with
        // the message in the Error column (index 2).
        assertEquals(3, errors.size());
        assertTrue(errors.get(2).get(2).toString(), errors.get(2).get(2).toString().contains("INVALID_SESSION_ID"));
    }

    @Test
    public void executeRefusesBadSettingsAndRunsNothing() throws Exception {
        DataLoadTab upsert = openTab("Invoice__c", "Upsert");
        JTable t = upsert.fieldTable;
        // Batch size is checked first: 0 is out of range and "x" is not a number; only a valid 200
        // lets the mapping check run.
        TestSupport.edt(() -> upsert.batchSizeField.setText("0"));
        assertEquals("Batch Size is between 1 and 200.", refused(upsert));
        TestSupport.edt(() -> upsert.batchSizeField.setText("x"));
        assertEquals("Invalid Batch Size.", refused(upsert));
        TestSupport.edt(() -> upsert.batchSizeField.setText("200"));
        assertEquals("No Mapping Field", refused(upsert));

        // Column 0 holds the mapped Excel column, so writing it by hand stands for a drop.
        TestSupport.edt(() -> t.setValueAt("Name", row(t, "Name"), 0)); // as a dropped Excel column
        // A LookupSObject chosen without a LookupField is refused before the upsert key is
        // checked.
        edit(t, row(t, "Account__c"), 4, "Account : Account");
        assertEquals("LookupField is required", refused(upsert));
        edit(t, row(t, "Account__c"), 4, "");
        TestSupport.edt(() -> upsert.upsertKeyCombo.setSelectedItem(""));
        // Once the lookup is cleared, an empty upsert key is the next refusal, and a chosen key
        // must also be mapped.
        assertEquals("Upsert Matching-Key Field is required.", refused(upsert));
        TestSupport.edt(() -> upsert.upsertKeyCombo.setSelectedItem("InvoiceNo__c : Invoice No"));
        assertEquals("[InvoiceNo__c : Invoice No] Field requires Mapping.", refused(upsert));

        DataLoadTab update = openTab("Invoice__c", "Update");
        TestSupport.edt(() -> update.fieldTable.setValueAt("Name", row(update.fieldTable, "Name"), 0));
        // An Update tab refuses to run unless Id is mapped.
        assertEquals("Id Field requires Mapping", refused(update));

        // Refused runs never start a load thread and leave the status empty.
        assertNull(upsert.loadThread);
        assertNull(update.loadThread);
        assertEquals("", upsert.statusField.getText());
    }

    @Test
    public void cellValuesArriveInTheApiTextForms() throws Exception {
        // Expected date-times below are derived from the system zone, so the check holds in any
        // zone.
        LocalDateTime sent = LocalDateTime.of(2024, 5, 6, 7, 8, 9);
        // The Docs sheet names this file, so the loader reads its bytes for the base64 Body.
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // The Bad number row puts text in Amount__c and leaves its other typed cells empty (book
        // writes no cell for null).
        File xlsx = book("values.xlsx",
                "Types", new Object[][] {
                        { "Name", "InvoiceNo__c", "IssueDate__c", "SentAt__c", "Amount__c", "LineCount__c", "Paid__c" },
                        { "Typed", "TYP-1", LocalDate.of(2024, 5, 6), sent, 1.005, 7, true },
                        { "Bad number", "TYP-2", null, null, "abc", null, null } },
                "Long", new Object[][] { { "Name", "InvoiceNo__c" }, { "Long", "LONG-0123456789ABCDEFGH" } },
                "Nulls", new Object[][] { { "Id", "Phone" }, { "001000000000000002", null } },
                "Lookup", new Object[][] { { "LastName", "Account" }, { "Looked Up", "A-0002" }, { "Not Found", "NOPE-9" } },
                "Docs", new Object[][] { { "Name", "Body" }, { "note.txt", note.toString() } });

        // date, date-time, number (1.005 as written, so the org rounds it up), boolean; a number that is not one is refused by the loader
        DataLoadTab invoices = load("Invoice__c", "Insert", xlsx, "Types");
        run(invoices);
        List<List<Object>> ok = results(invoices, "View Successes");
        // The header plus the one typed row; the Bad number row is reported instead.
        assertEquals(2, ok.size());
        // The error row shows Excel row 3, a null Id, the seven sheet values with null for missing
        // cells, and then the loader's message naming the field and the text.
        assertEquals(Arrays.asList(3, null, "Bad number", "TYP-2", null, null, "abc", null, null,
                "Amount__c: The numerical value is invalid.: abc"), results(invoices, "View Errors").get(1));
        // The org returns date-times in UTC with .000 milliseconds and a Z suffix; the expected
        // value converts the local time the same way.
        String utc = sent.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.000'Z'"));
        // Each value arrives as text: the date as yyyy-MM-dd, 1.005 as 1.01, the line count 7
        // (stored as the double 7.0) as "7", and the boolean as "true".
        assertEquals(map("IssueDate__c", "2024-05-06", "SentAt__c", utc, "Amount__c", "1.01", "LineCount__c", "7", "Paid__c", "true"),
                one("SELECT IssueDate__c, SentAt__c, Amount__c, LineCount__c, Paid__c FROM Invoice__c WHERE Id = '" + ok.get(1).get(1) + "'"));

        // a text longer than the field fails, unless "Allow field truncation" is ticked
        selectSheet(invoices, "Long");
        click(invoices.autoMatchNameButton);
        run(invoices);
        assertEquals("0", invoices.successCountField.getText());
        // Column 4 is the Error column after Excel Row, Id, Name and InvoiceNo__c.
        assertTrue(results(invoices, "View Errors").get(1).get(4).toString().startsWith("InvoiceNo__c: data value too large"));
        click(invoices.allowTruncationBox);
        run(invoices);
        assertEquals("1", invoices.successCountField.getText());
        // With truncation on, the 23-character value is kept to its first 20 characters.
        assertEquals("LONG-0123456789ABCDE", one("SELECT InvoiceNo__c FROM Invoice__c WHERE Name = 'Long'").get("InvoiceNo__c"));

        // an empty cell clears the field only with "Insert Null Values"
        DataLoadTab accounts = load("Account", "Update", xlsx, "Nulls");
        // This Account starts with the phone 06-2345-6789; the sheet's Phone cell is empty.
        String phone = "SELECT Phone FROM Account WHERE Id = '001000000000000002'";
        run(accounts);
        assertEquals("1", accounts.successCountField.getText());
        // Without Insert Null Values the empty cell leaves the phone unchanged, although the row
        // still counts as a success.
        assertEquals("06-2345-6789", one(phone).get("Phone"));
        click(accounts.insertNullBox);
        run(accounts);
        assertEquals("1", accounts.successCountField.getText());
        assertNull(one(phone).get("Phone"));

        // a lookup by the parent's external id sets the parent's Id
        DataLoadTab contacts = load("Contact", "Insert", xlsx, "Lookup");
        JTable t = contacts.fieldTable;
        int row = row(t, "AccountId");
        // The Excel column Account does not match the name AccountId, so it is mapped by hand,
        // then looked up by Account's AccountNumber.
        TestSupport.edt(() -> t.setValueAt("Account", row, 0));
        edit(t, row, 4, "Account : Account");
        edit(t, row, 5, "AccountNumber : Account Number");
        run(contacts);
        String contact = (String) results(contacts, "View Successes").get(1).get(1);
        // A-0002 resolves to Account 001000000000000002, which becomes the Contact's AccountId.
        assertEquals("001000000000000002", one("SELECT AccountId FROM Contact WHERE Id = '" + contact + "'").get("AccountId"));
        // The Not Found row's external id has no match, so that row alone fails.
        assertTrue(results(contacts, "View Errors").get(1).get(4).toString().startsWith("Foreign key external ID: NOPE-9 not found"));

        // a base64 field takes the file the cell names
        DataLoadTab docs = load("Document", "Insert", xlsx, "Docs");
        run(docs);
        String doc = (String) results(docs, "View Successes").get(1).get(1);
        // The org returns Body as base64 text, so the file's bytes are compared after encoding.
        assertEquals(Base64.getEncoder().encodeToString("hello".getBytes(StandardCharsets.UTF_8)),
                one("SELECT Body FROM Document WHERE Id = '" + doc + "'").get("Body"));
    }

    @Test
    public void cancelStopsARunningLoadAndEnablesTheControls() throws Exception {
        // A header plus 300 names, Cancel 0001 to Cancel 0300.
        Object[][] rows = new Object[301][];
        rows[0] = new Object[] { "Name" };
        for (int i = 1; i < rows.length; i++) rows[i] = new Object[] { String.format("Cancel %04d", i) };
        DataLoadTab tab = load("Account", "Insert", book("many.xlsx", "Accounts", rows), "Accounts");
        // A batch of 5 splits the 300 rows into 60 calls, leaving room to cancel in the middle.
        TestSupport.edt(() -> tab.batchSizeField.setText("5"));
        TestSupport.edt(() -> tab.executeButton.doClick());
        // ten or more rows are in: the load thread spends its time in the org's calls
        TestSupport.waitFor(() -> tab.successCountField.getText().length() >= 2, 30000);
        click(tab.cancelButton);
        TestSupport.waitFor(() -> !tab.loadThread.isAlive(), 10000);

        assertEquals("Cancel", tab.statusField.getText());
        assertTrue(tab.executeButton.isEnabled() && tab.openButton.isEnabled() && tab.sheetCombo.isEnabled());
        assertFalse(tab.cancelButton.isEnabled());
        String count = "SELECT COUNT() FROM Account WHERE Name LIKE 'Cancel %'";
        int loaded = app.dataService.partnerStub.query(count).getSize();
        Thread.sleep(500);
        // A second count after a pause shows no rows arrive after the thread has ended.
        assertEquals(loaded, app.dataService.partnerStub.query(count).getSize());
        assertTrue(String.valueOf(loaded), loaded < 300 && loaded % 5 == 0);   // the org finishes the batch it was given
    }

    // ---- the loader's own paths ----

    /** Double-clicks the object's row in the SObjects table and returns the operations its menu offers. */
    private List<String> menuFor(String object) {
        // The SObjects table is the first JTable in fieldsPanel.
        JTable objects = TestSupport.find(app.fieldsPanel, JTable.class);
        Rectangle cell = new Rectangle();
        // The cell bounds are read on the EDT into a Rectangle that the lambda can fill.
        TestSupport.edt(() -> cell.setBounds(objects.getCellRect(TestSupport.row(objects, object), 0, true)));
        // Double-clicks 5 pixels inside the cell's left edge at its vertical middle.
        TestSupport.doubleClick(objects, cell.x + 5, cell.y + cell.height / 2);
        List<String> items = new ArrayList<String>();
        TestSupport.edt(() -> {
            // Every component of the menu is cast to JMenuItem, so a separator or other component
            // would fail the cast.
            for (Component c : popup().getComponents()) items.add(((javax.swing.JMenuItem) c).getText());
        });
        return items;
    }

    /** Chooses an operation in the open menu and returns the tab it opens. */
    private DataLoadTab choose(String operation) {
        // The new tab is expected at index before and selected; the wait also needs the progress
        // bar to stop, as the describe call ends.
        int before = app.tabs.getTabCount();
        TestSupport.edt(() -> {
            TestSupport.button(popup(), operation).doClick();
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
        TestSupport.waitFor(() -> app.tabs.getTabCount() == before + 1 && app.tabs.getSelectedIndex() == before
                && !app.progressBar.isIndeterminate(), 30000);
        DataLoadTab[] tab = new DataLoadTab[1];
        // The tab's CellEditorTable carries its DataLoadTab; a one-element array lets the EDT
        // lambda hand it back.
        TestSupport.edt(() -> tab[0] = TestSupport.find(app.tabs.getComponentAt(before), CellEditorTable.class).tab);
        return tab[0];
    }

    /** Drags the first cell of a row of one table onto the first cell of a row of another with the mouse. */
    private static void drag(JTable from, int fromRow, JTable to, int toRow) throws Exception {
        // Screen points are read on the EDT, while the Robot runs on the test thread.
        Point[] at = new Point[2];
        TestSupport.edt(() -> {
            at[0] = center(from, fromRow);
            at[1] = center(to, toRow);
        });
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        robot.mouseMove(at[0].x, at[0].y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Ten steps from source to target, with 30 ms between events, let Swing see a drag instead
        // of a click; the last step (i = 10) ends exactly on the target.
        for (int i = 1; i <= 10; i++)
            robot.mouseMove(at[0].x + (at[1].x - at[0].x) * i / 10, at[0].y + (at[1].y - at[0].y) * i / 10);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    private static Point center(JTable table, int row) {
        // The cell rectangle is relative to the table, so the table's screen origin is added. For
        // example, a table at (100, 200) and a cell x 0, width 80, y 32, height 16 give (140,
        // 240).
        Rectangle cell = table.getCellRect(row, 0, true);
        Point p = table.getLocationOnScreen();
        return new Point(p.x + cell.x + cell.width / 2, p.y + cell.y + cell.height / 2);
    }

    private DataLoadTab openTab(String object, String operation) {
        menuFor(object);
        return choose(operation);
    }

    private static JPopupMenu popup() {
        // path[0] is the open popup menu; with no menu open the path is empty and this throws.
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        return (JPopupMenu) path[0];
    }

    /** Open: approves the file in the JFileChooser dialog the button shows. */
    private void openFile(DataLoadTab tab, File file) {
        // Opening a file adds one ExcelColumnListener to the sheet combo, so a rise in their count
        // shows the file was loaded.
        int listeners = columnListeners(tab);
        TestSupport.edt(() -> tab.openButton.doClick());
        TestSupport.chooseFile(file);
        TestSupport.waitFor(() -> columnListeners(tab) > listeners, 10000);
    }

    private static int columnListeners(DataLoadTab tab) {
        // Only ExcelColumnListener instances are counted among the combo's action listeners.
        return (int) Arrays.stream(tab.sheetCombo.getActionListeners()).filter(l -> l instanceof ExcelColumnListener).count();
    }

    private static void selectSheet(DataLoadTab tab, String sheet) {
        // Selecting an item fires the combo's action listeners, which fill the Excel column table.
        TestSupport.edt(() -> tab.sheetCombo.setSelectedItem(sheet));
    }

    /** A tab with the sheet open and its columns mapped by field name. */
    private DataLoadTab load(String object, String operation, File file, String sheet) {
        DataLoadTab tab = openTab(object, operation);
        openFile(tab, file);
        selectSheet(tab, sheet);
        click(tab.autoMatchNameButton);
        return tab;
    }

    /** Execute, then waits for the load to end; a dialog instead of a load fails the test. */
    private static void run(DataLoadTab tab) {
        // A different loadThread object marks this run as started. The click runs on another
        // thread because a refusal shows a modal dialog that would block it.
        Thread before = tab.loadThread;
        TestSupport.async(() -> TestSupport.edt(() -> tab.executeButton.doClick()));
        // Stops on whichever comes first, a dialog or the new thread's end, for up to 60 seconds.
        TestSupport.waitFor(() -> TestSupport.findOptionPane() != null || (tab.loadThread != before && !tab.loadThread.isAlive()), 60000);
        // closeDialog returns the dialog's message, which becomes the failure text.
        if (TestSupport.findOptionPane() != null) fail(TestSupport.closeDialog(1000));
    }

    /** Execute when a check refuses: returns the dialog's message. */
    private static String refused(DataLoadTab tab) throws InterruptedException {
        // The modal refusal dialog blocks the click, so it is closed from here and its message
        // kept before the click thread is joined.
        Thread click = TestSupport.async(() -> TestSupport.edt(() -> tab.executeButton.doClick()));
        String message = TestSupport.closeDialog(5000);
        click.join(5000);
        return message;
    }

    /** The rows of the results dialog a button opens, its header first; none for "No data". */
    private List<List<Object>> results(DataLoadTab tab, String button) {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        TestSupport.edt(() -> {
            // Climbs from Execute to the direct child of app.tabs, so the button is looked up only
            // within this tab's panel.
            Component panel = tab.executeButton;
            while (panel.getParent() != app.tabs) panel = panel.getParent();
            TestSupport.button(panel, button).doClick();
            ResultsDialog dialog = null;
            // Takes the last showing ResultsDialog.
            for (Window w : Window.getWindows()) if (w instanceof ResultsDialog && w.isShowing()) dialog = (ResultsDialog) w;
            JTable table = TestSupport.find(dialog, JTable.class);
            // A "No data" dialog has no table, so the list stays empty, yet the dialog is still
            // closed.
            if (table != null) {
                rows.add(new ArrayList<Object>(TestSupport.headers(table)));
                for (int r = 0; r < table.getRowCount(); r++) {
                    List<Object> line = new ArrayList<Object>();
                    for (int c = 0; c < table.getColumnCount(); c++) line.add(table.getValueAt(r, c));
                    rows.add(line);
                }
            }
            TestSupport.button(dialog, "Close").doClick();
        });
        return rows;
    }

    /** Edits a lookup cell through its combo editor; returns the combo's items. */
    private static List<Object> edit(JTable t, int row, int column, String value) {
        List<Object> items = new ArrayList<Object>();
        TestSupport.edt(() -> {
            // editCellAt installs the combo editor; its items are read before a value is chosen.
            t.editCellAt(row, column);
            JComboBox<?> combo = (JComboBox<?>) t.getEditorComponent();
            for (int i = 0; i < combo.getItemCount(); i++) items.add(combo.getItemAt(i));
            combo.setSelectedItem(value);
            // Selecting may already end the edit, so stopping is done only while the table is
            // still editing.
            if (t.isEditing()) t.getCellEditor().stopCellEditing();
        });
        return items;
    }

    private static void click(javax.swing.AbstractButton b) {
        TestSupport.edt(() -> b.doClick());
    }

    /** FieldName -> Mapping for the mapped rows. */
    private static Map<String, Object> mappings(DataLoadTab tab) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        TestSupport.edt(() -> {
            for (int r = 0; r < tab.fieldTable.getRowCount(); r++)
                if (!"".equals(tab.fieldTable.getValueAt(r, 0))) m.put((String) tab.fieldTable.getValueAt(r, 1), tab.fieldTable.getValueAt(r, 0));
        });
        return m;
    }

    /** The row of the field in a tab's field table. */
    private static int row(JTable t, String fieldName) {
        // Searches column 1 from the top and fails the test if no row has the field.
        for (int r = 0; r < t.getRowCount(); r++) if (fieldName.equals(t.getValueAt(r, 1))) return r;
        throw new AssertionError("no row " + fieldName);
    }

    // ---- the org, read through the connection's partner stub and the SOQL executer's RecordFlattener ----

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> query(String soql) throws Exception {
        // The records are copied into a List of Object for RecordFlattener.
        return RecordFlattener.flatten(new ArrayList<Object>(Arrays.asList(app.dataService.partnerStub.query(soql).getRecords())));
    }

    /** The queried fields of the one record found (the flattener's "Id" entry left out when Id is not selected). */
    private Map<String, Object> one(String soql) throws Exception {
        List<Map<String, Object>> records = query(soql);
        // Exactly one record must match; otherwise the assertion fails with the query as its
        // message.
        assertEquals(soql, 1, records.size());
        Map<String, Object> r = new LinkedHashMap<String, Object>(records.get(0));
        // The Id entry is removed only when it is null, which happens when Id was not selected.
        if (r.get("Id") == null) r.remove("Id");
        return r;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        // Arguments come in key-value pairs; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> without(List<Object> line, int index) {
        // Works on a copy, so the row from results is left intact.
        List<Object> l = new ArrayList<Object>(line);
        l.remove(index);
        return l;
    }

    /** An .xlsx (or .xls) in the temp folder: sheet name, rows (first the column names), ... ; null leaves no cell. */
    private File book(String name, Object... sheets) throws Exception {
        // A name ending in .xls gets a HSSF workbook and any other name an XSSF one;
        // try-with-resources closes it.
        try (Workbook wb = name.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook()) {
            // Two styles are created once and shared by every date and date-time cell, so the
            // loader sees them as dates.
            CellStyle date = wb.createCellStyle(), dateTime = wb.createCellStyle();
            date.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
            dateTime.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
            for (int s = 0; s < sheets.length; s += 2) {
                Sheet sheet = wb.createSheet((String) sheets[s]);
                Object[][] rows = (Object[][]) sheets[s + 1];
                for (int r = 0; r < rows.length; r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < rows[r].length; c++) {
                        Object v = rows[r][c];
                        // A null value leaves no cell at all, which the loader reads as empty.
                        if (v == null) continue;
                        Cell cell = row.createCell(c);
                        // Every Number is written as a double, which is why results show 100.0 and
                        // the line count arrives as 7.0.
                        if (v instanceof Number) cell.setCellValue(((Number) v).doubleValue());
                        else if (v instanceof Boolean) cell.setCellValue((Boolean) v);
                        else if (v instanceof LocalDate) {
                            // A LocalDate becomes local midnight of that day.
                            cell.setCellValue(Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant()));
                            cell.setCellStyle(date);
                        } else if (v instanceof LocalDateTime) {
                            cell.setCellValue(Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant()));
                            cell.setCellStyle(dateTime);
                        } else cell.setCellValue(v.toString());
                    }
                }
            }
            File f = new File(tmp.getRoot(), name);
            // The stream is closed before the file is returned, so the loader reads a complete
            // workbook.
            try (FileOutputStream out = new FileOutputStream(f)) {
                wb.write(out);
            }
            return f;
        }
    }
}
