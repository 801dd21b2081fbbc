/*
 * Drives AppSOQLExecuter's connected main window through Swing and checks what each job leaves
 * behind: grids, editor text, clipboard, files, settings and the saved history. Every test starts
 * from a fresh window with the history file deleted and ends with all windows disposed.
 * Event-thread work goes through TestSupport.edt, and waits poll with TestSupport.waitFor. Queries
 * run on app.executeThread, so the run helpers record the result tab count, wait until that thread
 * ends or an option pane shows, and then require exactly one new tab. Items that open modal
 * dialogs are clicked with invokeLater so the test thread stays free to read and answer the
 * dialog.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.axis.message.MessageElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sforce.soap.partner.sobject.SObject;

/**
 * AppSOQLExecuter's jobs besides running a query: Ctrl+Enter, Cancel, CSV export, the history,
 * the popups of the result grid, the object list, the describe tabs and the editors, undo/redo, closing result tabs;
 * then the rules they rest on (CSV text, history, IN clause).
 */
public class SoqlJobsTest {

    /**
     * A connected window, rebuilt before each test; helpers read its public Swing fields directly.
     */
    private AppSOQLExecuter app;

    @Before
    public void connect() {
        // Removing the saved history first makes the history assertions start from an empty list;
        // delete simply returns false when no file exists.
        new File("soqlhistory.xml").delete();
        // connect returns only after the Connect button reads "Disconnect" and its worker's run()
        // has returned, so the object list is filled before any test uses it.
        app = TestSupport.connect(AppSOQLExecuter::new);
    }

    @After
    public void tearDown() {
        // Also disposes the extra windows the tests open with edtGet, such as `next`, and closes
        // any menu left open.
        TestSupport.disposeAll();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void ctrlEnterRunsTheEditorOrOnlyItsSelectionAndPutsTheQueryOnTopOfTheHistory() {
        String whole = "SELECT Name FROM Profile";
        String selected = "SELECT Name FROM Account WHERE Name = 'Globex Inc'";
        // Selecting tab 1 below also makes editor() return this same area.
        JTextArea editor = app.soqlEditors[1];
        TestSupport.edt(() -> {
            app.editorTabs.setSelectedIndex(1);
            editor.setText(whole);
        });
        // With nothing selected, the whole editor text is run.
        ctrlEnter(editor);
        assertEquals(whole, executed());
        // Sorted because the query has no ORDER BY.
        assertEquals(Arrays.asList("Standard User", "System Administrator"), sorted(TestSupport.column(grid(), 0)));
        assertEquals(Arrays.asList(whole), history(app));

        TestSupport.edt(() -> {
            editor.setText(whole + "\n" + selected);
            // whole.length() + 1 skips the line break, so the selection covers exactly the second
            // query: with whole at 24 characters, the selection runs from 25 to the end.
            editor.select(whole.length() + 1, editor.getText().length());
        });
        ctrlEnter(editor);
        assertEquals(selected, executed());
        assertEquals(Arrays.asList("Globex Inc"), TestSupport.column(grid(), 0));
        // The newest query is listed first, above the earlier one.
        assertEquals(Arrays.asList(selected, whole), history(app));
    }

    @Test
    public void cancelStopsARunningQueryAndGivesTheButtonsBackWithoutAnErrorDialog() throws Exception {
        String soql = "SELECT Name FROM UserRole";
        // The trigger holds the query's SELECT on UserRole for up to 30 s, so the run is still in
        // progress when Cancel is pressed.
        TestSupport.Stall.on("BEFORE SELECT ON \"UserRole\"");
        try {
            int tabs = app.resultTabs.getTabCount();
            TestSupport.edt(() -> {
                editor().setText(soql);
                app.executeButton.doClick();
            });
            // Read after the click so the waits below watch this run's worker thread.
            Thread worker = app.executeThread;
            // Cancel is pressed only once the statement has reached the database.
            TestSupport.waitFor(() -> TestSupport.Stall.entered, 10000);
            assertFalse(app.executeButton.isEnabled());
            assertTrue(app.cancelButton.isEnabled());

            // invokeLater because the confirmation dialog is modal; closeDialog then answers it
            // with its first option.
            SwingUtilities.invokeLater(app.cancelButton::doClick);
            assertEquals("Cancel the Execution of SOQL", TestSupport.closeDialog(10000));
            // an error dialog would keep the worker alive
            TestSupport.waitFor(() -> !worker.isAlive() || TestSupport.findOptionPane() != null, 10000);
            JOptionPane error = TestSupport.findOptionPane();
            // The failure message carries the dialog's text when one appears.
            assertNull(error == null ? null : "error dialog: " + error.getMessage(), error);
            assertTrue(app.executeButton.isEnabled());
            assertFalse(app.cancelButton.isEnabled());
            assertTrue(app.csvExportButton.isEnabled());
            // A cancelled run adds no result tab and, below, no history entry.
            assertEquals(tabs, app.resultTabs.getTabCount());
            assertFalse(history(app).contains(soql));
        } finally {
            // Releases the held statement and drops the trigger even after a failed assertion, so
            // no later query on UserRole stalls.
            TestSupport.Stall.off();
        }
    }

    @Test
    public void csvExportWritesTheWholeResultToTheChosenFileAndRemembersTheFolder() throws Exception {
        // Absolute, so it compares equal to the chooser's directory and to the stored CSVDir.
        File dir = new File("csv-out").getAbsoluteFile();
        dir.mkdirs();
        File file = new File(dir, "accounts.csv");
        // Without an existing file, the first dialog is the start message rather than the
        // overwrite question.
        file.delete();
        TestSupport.edt(() -> {
            // The limit of 1 would cut the grid to one row; the expected text below still holds
            // all three records.
            app.rowLimitField.setText("1");   // ignored by the export
            editor().setText("SELECT Id, Name, Description FROM Account ORDER BY Id");
        });
        // Every value is quoted, headers are upper case, an empty Description becomes "", rows end
        // in CRLF, and a line break inside a value stays a bare \n.
        String expected = "\"ID\",\"NAME\",\"DESCRIPTION\"\r\n"
                + "\"001000000000000001\",\"Acme Corporation\",\"Our oldest customer.\"\r\n"
                + "\"001000000000000002\",\"Globex Inc\",\"\"\r\n"
                + "\"001000000000000003\",\"株式会社サンプル\",\"複数行の\n説明\"\r\n";

        export(file, "start to Export CSV.");
        assertEquals(expected, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Read from a new AppSettings, so the folder must have been saved, not just held in
        // memory.
        assertEquals(dir.getPath(), new AppSettings().getOthers().get("CSVDir"));

        // Japanese users get MS932; an existing file is overwritten after a confirmation
        String language = System.getProperty("user.language");
        // The language is restored in finally so later tests keep the default encoding.
        System.setProperty("user.language", "ja");
        try {
            export(file, "The file exists, overwrite?");
        } finally {
            System.setProperty("user.language", language);
        }
        // The same text must decode from MS932 bytes.
        assertEquals(expected, new String(Files.readAllBytes(file.toPath()), "MS932"));

        // with two queries in the editor, the selected one is checked and exported
        String contacts = "SELECT Id, LastName FROM Contact WHERE LastName IN ('Smith', 'Jones') ORDER BY Id";
        TestSupport.edt(() -> {
            editor().setText("SELECT Id, Name FROM Account\n" + contacts);
            // The selection starts at the second query, so only the Contact query is exported.
            editor().select(editor().getText().indexOf(contacts), editor().getText().length());
        });
        export(file, "The file exists, overwrite?");
        // Two columns and two rows, in Id order.
        assertEquals("\"ID\",\"LASTNAME\"\r\n\"003000000000000001\",\"Smith\"\r\n\"003000000000000002\",\"Jones\"\r\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // the next start opens the chooser in the remembered folder
        AppSOQLExecuter next = TestSupport.edtGet(AppSOQLExecuter::new);
        // The listener is called on a later event so the modal chooser does not block the test
        // thread.
        SwingUtilities.invokeLater(() -> next.csvExportButton.getActionListeners()[0]
                .actionPerformed(new ActionEvent(next.csvExportButton, ActionEvent.ACTION_PERFORMED, "CSV Export")));
        JFileChooser chooser = TestSupport.await(TestSupport::fileChooser, 10000);
        assertEquals(dir, chooser.getCurrentDirectory().getAbsoluteFile());
        // Cancelling closes the modal chooser before teardown.
        TestSupport.edt(chooser::cancelSelection);
    }

    @Test
    public void historyPopupCopiesRemovesAndClearsAndTheHistoryIsReadBackAtTheNextStart() throws Exception {
        String q1 = "SELECT Name FROM Profile";
        String q2 = "SELECT Name FROM Document";
        // Each run adds its query to the history, newest on top.
        run(q1);
        run(q2);
        assertEquals(Arrays.asList(q2, q1), history(app));

        // Row 1 holds q1, the older query.
        historyMenu(1, "copy to Clipboard");
        assertEquals(q1, TestSupport.clipboard());

        // copy to SOQLArea writes into the editor of the selected tab, here soqlEditors[4].
        TestSupport.edt(() -> app.editorTabs.setSelectedIndex(4));
        historyMenu(0, "copy to SOQLArea");
        assertEquals(q2, app.soqlEditors[4].getText());

        historyMenu(0, "remove");
        assertEquals(Arrays.asList(q1), history(app));
        // A new window reads the history file, proving the removal was saved.
        assertEquals(Arrays.asList(q1), history(TestSupport.edtGet(AppSOQLExecuter::new)));

        // remove all asks for a modal confirmation; answering NO must keep the history unchanged.
        historyMenuLater(0, "remove all");
        assertEquals("Are you sure to remove ALL History?", answer(JOptionPane.NO_OPTION));
        assertEquals(Arrays.asList(q1), history(app));
        historyMenuLater(0, "remove all");
        assertEquals("Are you sure to remove ALL History?", answer(JOptionPane.YES_OPTION));
        // The list is polled because the removal follows the closing of the dialog.
        TestSupport.waitFor(() -> history(app).isEmpty(), 10000);
        assertEquals(Collections.emptyList(), history(TestSupport.edtGet(AppSOQLExecuter::new)));
    }

    @Test
    public void resultGridPopupCopiesSelectedAllForExcelAllAsCsvAnInClauseAndTheColumnName() throws Exception {
        // ORDER BY LastName puts Jones in row 0 and Smith in row 1.
        run("SELECT LastName, FirstName, Title FROM Contact WHERE AccountId = '001000000000000001' ORDER BY LastName");
        JTable grid = grid();
        // Selects the 2 by 2 block of LastName and FirstName.
        TestSupport.select(grid, 0, 0, 1, 1);
        // Selected cells are tab-separated, with each row ending in CRLF.
        assertEquals("Jones\tMary\r\nSmith\tJohn\r\n", TestSupport.copyFromPopup(grid, 1, 1, "copy selected"));

        String html = TestSupport.copyFromPopup(grid, 0, 2, "copy all with header(paste to Excel)");
        assertTrue(html, html.startsWith("<html>") && html.contains("<th class=xl24 style=background-color:#99CCFF;font-weight:normal;>LASTNAME</th>")
                && html.contains("<td class=xl24>Jones</td><td class=xl24>Mary</td><td class=xl24>CFO</td>"));

        // The CSV copy uses the same quoting and CRLF rules as the file export.
        assertEquals("\"LASTNAME\",\"FIRSTNAME\",\"TITLE\"\r\n\"Jones\",\"Mary\",\"CFO\"\r\n\"Smith\",\"John\",\"Buyer\"\r\n",
                TestSupport.copyFromPopup(grid, 0, 2, "copy all with header(paste to CSV)"));

        // the header's menu gives the field name as the records spell it
        assertEquals("FirstName", TestSupport.copyColumnName(grid, 1));
    }

    @Test
    public void objectListPopupDescribesCopiesAndGeneratesQueriesThatRun() throws Exception {
        JTable objects = objects();
        // row() matches the model's first column and returns the view row, so sorting or filtering
        // of the list does not matter.
        TestSupport.rightClickCell(objects, TestSupport.row(objects, "Account"), 0);
        TestSupport.choose("get SObject Info");
        TestSupport.waitForSelectedTab(app.describeTabs, "Account");
        // A double-click opens a second describe tab after the first.
        describe("Contact");   // double-click
        assertEquals(Arrays.asList("Account", "Contact"), tabTitles());

        int invoice = TestSupport.row(objects, "Invoice__c");
        // Both cells of the Invoice__c row are selected, name and label.
        TestSupport.select(objects, invoice, 0, invoice, 1);
        assertEquals("Invoice__c\tInvoice\r\n", TestSupport.copyFromPopup(objects, invoice, 1, "copy selected"));

        // generate waits until the editor holds exactly this text.
        generate(objects, "Account", "generate SOQL(all columns)", "Select\n    Id\n   ,Name\n   ,AccountNumber\n   ,Type\n"
                + "   ,Industry\n   ,AccountSource\n   ,Phone\n   ,Website\n   ,AnnualRevenue\n   ,NumberOfEmployees\n"
                + "   ,Description\nFrom\n    Account");
        execute();
        // One grid column for each of the eleven listed fields; Name is column 1.
        assertEquals(11, grid().getColumnCount());
        assertEquals(Arrays.asList("Acme Corporation", "Globex Inc", "株式会社サンプル"), sorted(TestSupport.column(grid(), 1)));

        // User.Name can be neither created nor updated
        generate(objects, "User", "generate SOQL(upsertable columns)", "Select\n    Id\n   ,Username\n   ,LastName\n"
                + "   ,FirstName\n   ,Email\n   ,IsActive\n   ,ProfileId\n   ,UserRoleId\n   ,TimeZoneSidKey\n"
                + "   ,LocaleSidKey\n   ,LanguageLocaleKey\nFrom\n    User");
        execute();
        // Username is the second generated column.
        assertEquals(Arrays.asList("admin@example.com"), TestSupport.column(grid(), 1));

        generate(objects, "Account", "generate SOQL(count record)", "Select\n    count(id) reccnt\nFrom\n    Account");
        execute();
        // The alias comes back upper-cased as the grid's only header.
        assertEquals("RECCNT", grid().getColumnName(0));
        assertEquals(Arrays.asList("3"), TestSupport.column(grid(), 0));
    }

    @Test
    public void describeTabFiltersFieldsGeneratesSoqlFromTheSelectionAndCopies() throws Exception {
        JPanel tab = describe("Contact");
        JTextField filter = TestSupport.find(tab, UndoableTextField.class);
        // The regular expression is matched against the label as well: "^business" keeps only
        // Phone, whose name does not match it.
        TestSupport.type(filter, "^business");
        assertEquals(Arrays.asList("Phone"), TestSupport.column(TestSupport.find(tab, JTable.class), 0));   // by its label
        TestSupport.type(filter, "name$");
        JTable fields = TestSupport.find(tab, JTable.class);
        // "name$" leaves the two name fields in describe order.
        assertEquals(Arrays.asList("LastName", "FirstName"), TestSupport.column(fields, 0));

        // Both rows and both columns are selected before the popup opens.
        TestSupport.select(fields, 0, 0, 1, 1);
        TestSupport.rightClickCell(fields, 1, 1);
        TestSupport.choose("generate SOQL");
        // Generated SOQL puts each field on its own line, with a leading comma after the first.
        assertEquals("Select\n    LastName\n   ,FirstName\nFrom\n    Contact", editor().getText());

        assertEquals("LastName\tLast Name\r\nFirstName\tFirst Name\r\n", TestSupport.copyFromPopup(fields, 1, 1, "copy selected"));
        assertEquals("Name\tLabel\r\nLastName\tLast Name\r\nFirstName\tFirst Name\r\n",
                TestSupport.copyFromPopup(fields, 1, 1, "copy selected with header"));
        String all = TestSupport.copyFromPopup(fields, 1, 1, "copy all(paste to Excel)");
        // The space inside a label is written as an mso-spacerun span, and no header cells are
        // present.
        assertTrue(all, all.contains("<td class=xl24>LastName</td><td class=xl24>Last<span style='mso-spacerun:yes'>&nbsp;</span>Name</td>")
                && !all.contains("<th"));
        String withHeader = TestSupport.copyFromPopup(fields, 1, 1, "copy all with header(paste to Excel)");
        assertTrue(withHeader, withHeader.contains("<th class=xl24 style=background-color:#99CCFF;font-weight:normal;>Label</th>")
                && withHeader.contains("<td class=xl24>FirstName</td>"));
    }

    @Test
    public void describeTabOpensTheParentOfAReferenceAndIsMaximizedAndClosedFromTheTabStrip() {
        JPanel contact = describe("Contact");
        JTable fields = TestSupport.find(contact, JTable.class);
        // Double-clicking a reference field opens the describe tab of the object it refers to,
        // added after the current tab.
        TestSupport.doubleClickRow(fields, "AccountId");
        TestSupport.waitForSelectedTab(app.describeTabs, "Account");
        assertEquals(Arrays.asList("Contact", "Account"), tabTitles());

        TestSupport.edt(() -> app.describeTabs.setSelectedIndex(0));
        // The point (5, 5) falls on the tab strip; the menu acts on the selected tab, Contact.
        TestSupport.rightClick(app.describeTabs, 5, 5);
        // Maximize opens a modal dialog, so the item is clicked later.
        chooseLater("Maximize");
        Window dialog = TestSupport.window(w -> w instanceof JDialog && "Contact".equals(((JDialog) w).getTitle()), 10000);
        // The maximized dialog lists the same field names as the tab.
        assertEquals(TestSupport.column(fields, 0), TestSupport.column(TestSupport.find(dialog, JTable.class), 0));
        TestSupport.edt(dialog::dispose);

        TestSupport.rightClick(app.describeTabs, 5, 5);
        // Close removes the selected Contact tab, leaving Account.
        TestSupport.choose("Close");
        assertEquals(Arrays.asList("Account"), tabTitles());
    }

    @Test
    public void editorPopupCutsCopiesPastesQuotesAndBrackets() throws Exception {
        JTextArea editor = app.soqlEditors[2];
        TestSupport.edt(() -> {
            app.editorTabs.setSelectedIndex(2);
            editor.setText("SELECT Id FROM Account WHERE Name = Acme");
            // An empty selection leaves only Paste in the popup.
            editor.select(0, 0);
        });
        TestSupport.rightClick(editor, 5, 5);
        // shownItems also closes the menu, so the next right-click opens a fresh one.
        assertEquals(Arrays.asList("Paste"), shownItems());   // nothing selected

        // The item works on the selected text only: Acme becomes 'Acme'.
        editorMenu(editor, "Acme", "put ['] at either end");
        assertEquals("SELECT Id FROM Account WHERE Name = 'Acme'", editor.getText());
        editorMenu(editor, "Id", "put in blancket[()]");
        assertEquals("SELECT (Id) FROM Account WHERE Name = 'Acme'", editor.getText());
        editorMenu(editor, "(Id)", "Copy");
        assertEquals("(Id)", TestSupport.clipboard());
        editorMenu(editor, "Account", "Cut");
        assertEquals("Account", TestSupport.clipboard());
        // Cutting Account leaves two spaces around the gap.
        assertEquals("SELECT (Id) FROM  WHERE Name = 'Acme'", editor.getText());
        editorMenu(editor, "(Id)", "Paste");
        // Paste replaces the selected "(Id)" with the clipboard text.
        assertEquals("SELECT Account FROM  WHERE Name = 'Acme'", editor.getText());
    }

    @Test
    public void ctrlZAndCtrlYUndoAndRedoInTheEditorsAndTheFilterFields() {
        JTextArea editor = app.soqlEditors[3];
        // The first undoable field in the object list panel is its filter.
        JTextField funnel = TestSupport.find(app.sobjectPanel, UndoableTextField.class);
        TestSupport.edt(() -> {
            editor.setText("SELECT Id FROM Account");
            // The append is its own edit, so one Ctrl+Z below removes only " LIMIT 5".
            editor.append(" LIMIT 5");
            funnel.setText("acc");
        });
        key(editor, KeyEvent.VK_Z, "SELECT Id FROM Account");
        key(editor, KeyEvent.VK_Y, "SELECT Id FROM Account LIMIT 5");
        // The filter's single setText is undone back to empty, then redone.
        key(funnel, KeyEvent.VK_Z, "");
        key(funnel, KeyEvent.VK_Y, "acc");
    }

    @Test
    public void resultTabStripPopupClosesTheSelectedResultTab() {
        run("SELECT Name FROM Profile");
        run("SELECT Name FROM Document");
        // Each run adds one result tab.
        assertEquals(2, app.resultTabs.getTabCount());
        // Close acts on the selected tab, so the Profile result goes first and the Document result
        // remains.
        TestSupport.edt(() -> app.resultTabs.setSelectedIndex(0));
        TestSupport.rightClick(app.resultTabs, 5, 5);
        TestSupport.choose("Close");
        assertEquals(1, app.resultTabs.getTabCount());
        assertEquals("SELECT Name FROM Document", executed());
        TestSupport.rightClick(app.resultTabs, 5, 5);
        TestSupport.choose("Close");
        assertEquals(0, app.resultTabs.getTabCount());
        // Closing the last tab hides the tab pane.
        assertFalse(app.resultTabs.isVisible());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void csvTextQuotesEveryValueDoublesQuotesBlanksControlCharactersAndReplacesCharacters() {
        // MISSING has no field in either record and comes out as "".
        ArrayList<String> columns = new ArrayList<String>(Arrays.asList("NAME", "NOTE", "MISSING"));
        SObject[] records = {
            record("Name", "He said \"hi\"", "Note", "a\u0085b\tc\nd"),
            record("Name", "\u2212\u301c\u00a2\u00a3\u00ac\u2014\u2016", "Note", "\u007f"),
        };
        assertEquals("\"He said \"\"hi\"\"\",\"a b\tc\nd\",\"\"\r\n"
                + "\"\uff0d\uff5e\uffe0\uffe1\uffe2\u2015\u2225\",\" \",\"\"\r\n",
                AppSOQLExecuter.toCsvText(app, columns, records));
        // Null records give an empty string, without even a header line.
        assertEquals("", AppSOQLExecuter.toCsvText(app, columns, null));
    }

    @Test
    public void historyKeepsEachQueryOnceNewestFirstFiltersByRegexAndDropsTheOldestWhenFull() throws Exception {
        String a = "SELECT Id FROM Account";
        String b = "SELECT Name\nFROM Contact";
        String c = "select id from Document";
        TestSupport.edt(() -> {
            // a is added twice; the second addition moves it to the top instead of adding a copy,
            // so a, b, c, a lists as a, c, b.
            for (String q : Arrays.asList(a, b, c, a)) app.historyPanel.addEntry(q);
        });
        assertEquals(Arrays.asList(a, c, b), history(app));
        JTextField filter = TestSupport.find(app.historyPanel, UndoableTextField.class);
        // The match ignores case, so the lower-case query c also matches.
        TestSupport.type(filter, "^SELECT ID ");   // a regular expression, case ignored
        assertEquals(Arrays.asList(a, c), history(app));
        // "name from" matches b, whose words are split by a line break.
        TestSupport.type(filter, "name from");    // a line break matches a space
        assertEquals(Arrays.asList(b), history(app));
        TestSupport.type(filter, "");
        assertEquals(Arrays.asList(a, c, b), history(app));

        Vector<String> full = new Vector<String>();
        // Entries LIMIT 1 to LIMIT 999 are written to the file the next window reads.
        for (int i = 0; i < 999; i++) full.add("SELECT Id FROM Account LIMIT " + (i + 1));
        try (XMLEncoder out = new XMLEncoder(new FileOutputStream("soqlhistory.xml"))) {
            out.writeObject(full);
        }
        AppSOQLExecuter next = TestSupport.edtGet(AppSOQLExecuter::new);
        // A thousandth entry drops the oldest, LIMIT 1.
        TestSupport.edt(() -> next.historyPanel.addEntry("SELECT Id FROM Contact"));
        Vector<?> saved;
        try (XMLDecoder in = new XMLDecoder(new FileInputStream("soqlhistory.xml"))) {
            saved = (Vector<?>) in.readObject();
        }
        assertEquals(999, saved.size());
        // The file holds the oldest entry first and the newest last, the reverse of the on-screen
        // order.
        assertEquals("SELECT Id FROM Account LIMIT 2", saved.get(0));
        assertEquals("SELECT Id FROM Contact", saved.get(998));
    }

    @Test
    public void inClauseQuotesEachSelectedCellRowByRowAndEscapesQuotesAndBackslashes() throws Exception {
        // Inserted through SQL: 'O''Brien' stores O'Brien, the Java "\\" stores one backslash, and
        // Back\Slash has a null FirstName.
        TestSupport.sql("INSERT INTO \"Contact\" (\"Id\", \"LastName\", \"FirstName\", \"Title\") VALUES"
                + " ('003000000000000901', 'O''Brien', 'Pat', 'InClause'),"
                + " ('003000000000000902', 'Back\\Slash', NULL, 'InClause')");
        // Back\Slash sorts before O'Brien.
        run("SELECT LastName, FirstName FROM Contact WHERE Title = 'InClause' ORDER BY LastName");
        JTable grid = grid();
        TestSupport.select(grid, 0, 0, 1, 1);
        // Cells are read row by row: Back\Slash with its backslash doubled, the null first name as
        // '', O'Brien with \' in place of the quote, then Pat.
        assertEquals("In ('Back\\\\Slash','','O\\'Brien','Pat')", TestSupport.copyFromPopup(grid, 0, 0, "copy as searchcondition of InClause"));
    }

    // ------------------------------------------------------------------ helpers

    private JTable objects() {
        // The object list is the first table in its panel.
        return TestSupport.find(app.sobjectTablePanel, JTable.class);
    }

    private JTextArea editor() {
        // The editor of whichever editor tab is selected.
        return app.soqlEditors[app.editorTabs.getSelectedIndex()];
    }

    /** Runs the query in the current editor with the Execute button and waits for its result tab. */
    private void run(String soql) {
        TestSupport.edt(() -> editor().setText(soql));
        execute();
    }

    private void execute() {
        // Counted before the click, so waitForRun can require exactly one more tab.
        int before = app.resultTabs.getTabCount();
        TestSupport.edt(app.executeButton::doClick);
        waitForRun(before);
    }

    private void ctrlEnter(JTextArea editor) {
        int before = app.resultTabs.getTabCount();
        // The event goes straight to the key listeners through release, not through focus
        // dispatch.
        release(editor, new KeyEvent(editor, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
                KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
        waitForRun(before);
    }

    private void waitForRun(int tabsBefore) {
        // Read after the click, so this is the worker the click started.
        Thread worker = app.executeThread;
        TestSupport.waitFor(() -> !worker.isAlive() || TestSupport.findOptionPane() != null, 20000);
        JOptionPane error = TestSupport.findOptionPane();
        assertNull(error == null ? null : "dialog: " + error.getMessage(), error);
        // Each successful run adds exactly one result tab.
        assertEquals(tabsBefore + 1, app.resultTabs.getTabCount());
    }

    /** The query text of the selected result tab. */
    private String executed() {
        // The first text area in a result tab holds the query that produced it.
        return TestSupport.find((Container) app.resultTabs.getSelectedComponent(), JTextArea.class).getText();
    }

    /** The grid of the selected result tab. */
    private JTable grid() {
        return TestSupport.find((Container) app.resultTabs.getSelectedComponent(), JTable.class);
    }

    private static List<String> history(AppSOQLExecuter window) {
        // Column 0 holds the queries, and only rows that pass the filter.
        return TestSupport.column(TestSupport.find(window.historyPanel, HistoryTable.class), 0);
    }

    private void historyMenu(int row, String item) {
        openHistoryMenu(row);
        TestSupport.choose(item);
    }

    private void historyMenuLater(int row, String item) {
        openHistoryMenu(row);
        // chooseLater leaves the test thread free to answer the modal dialog the item opens.
        chooseLater(item);
    }

    /** The history's menu opens on a right-button click. */
    private void openHistoryMenu(int row) {
        JTable table = TestSupport.find(app.historyPanel, HistoryTable.class);
        Rectangle cell = table.getCellRect(row, 0, true);
        // Two pixels inside the cell; this click has no popup trigger, and the history's menu
        // opens on it.
        TestSupport.rightButtonClick(table, cell.x + 2, cell.y + 2);
    }

    /** Selects the text in the editor, opens its popup and picks the item. */
    private static void editorMenu(JTextArea editor, String text, String item) {
        TestSupport.edt(() -> {
            // The text must occur in the editor; its first occurrence is selected.
            int at = editor.getText().indexOf(text);
            editor.select(at, at + text.length());
        });
        TestSupport.rightClick(editor, 5, 5);
        TestSupport.choose(item);
    }

    private static List<String> sorted(List<String> values) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(values);
        return values;
    }

    /**
     * Hands a key release to the component's key listeners. (Dispatched key events can be held back by the focus
     * manager until an earlier requestFocus completes, which need not happen on a display without a window manager.)
     */
    private static void release(Component c, KeyEvent e) {
        TestSupport.edt(() -> {
            // Calling keyReleased directly on the event thread avoids a key event waiting for
            // focus.
            for (KeyListener l : c.getKeyListeners()) l.keyReleased(e);
        });
    }

    /** Presses Ctrl+key in the component through its key bindings and checks the text it leaves. */
    private static void key(JTextComponent c, int keyCode, String expected) {
        // processKeyBindings runs Ctrl+key through the component's bindings; the text is read once
        // edt has returned.
        TestSupport.edt(() -> SwingUtilities.processKeyBindings(new KeyEvent(c, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(expected, c.getText());
    }

    /** Opens the describe tab of an object by double-clicking it in the object list. */
    private JPanel describe(String object) {
        TestSupport.doubleClickRow(objects(), object);
        TestSupport.waitForSelectedTab(app.describeTabs, object);
        // The panel of the tab with the object's title, found by title rather than position.
        return (JPanel) app.describeTabs.getComponentAt(app.describeTabs.indexOfTab(object));
    }

    private List<String> tabTitles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < app.describeTabs.getTabCount(); i++) titles.add(app.describeTabs.getTitleAt(i));
        return titles;
    }

    /** Picks a generate item on an object's row and waits for the query in the editor. */
    private void generate(JTable objects, String object, String item, String expected) {
        TestSupport.rightClickCell(objects, TestSupport.row(objects, object), 0);
        TestSupport.choose(item);
        // Polled, because the query can appear in the editor after the click returns.
        TestSupport.waitFor(() -> expected.equals(editor().getText()), 10000);
    }

    private static List<String> shownItems() {
        List<String> texts = new ArrayList<String>();
        TestSupport.edt(() -> {
            for (JMenuItem i : TestSupport.shownMenuItems()) texts.add(i.getText());
            // Closing the menu after reading it keeps its items out of later searches.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
        return texts;
    }

    /** For items that open a modal dialog. */
    private static void chooseLater(String text) {
        // Found on the test thread, then clicked on a later event so a modal dialog cannot block
        // the caller.
        JMenuItem i = TestSupport.menuItem(text);
        SwingUtilities.invokeLater(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            i.doClick();
        });
    }

    /** Answers the showing JOptionPane with the option and returns its message. */
    private static String answer(int option) {
        TestSupport.waitFor(() -> TestSupport.findOptionPane() != null, 10000);
        String[] text = new String[1];
        TestSupport.edt(() -> {
            JOptionPane p = TestSupport.findOptionPane();
            text[0] = String.valueOf(p.getMessage());
            // Setting the value closes the dialog with that answer; the message is read first.
            p.setValue(Integer.valueOf(option));
        });
        return text[0];
    }

    /** Exports the current editor's query to the file through the chooser and the confirmation. */
    private void export(File file, String confirmation) {
        // The chooser is modal, so the click runs on a later event.
        SwingUtilities.invokeLater(app.csvExportButton::doClick);
        TestSupport.chooseFile(file);
        // The first dialog is the start message or the overwrite question, depending on whether
        // the file already exists.
        assertEquals(confirmation, TestSupport.closeDialog(10000));
        assertEquals("CSV Export has completed.", TestSupport.closeDialog(20000));
        // Waits until both buttons are enabled again, so the next export or run starts from an
        // idle window.
        TestSupport.waitFor(() -> app.csvExportButton.isEnabled() && app.executeButton.isEnabled(), 10000);
    }

    private static SObject record(String... namesAndValues) {
        // Names and values alternate; with an odd count, integer division drops the last name.
        MessageElement[] fields = new MessageElement[namesAndValues.length / 2];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new MessageElement();
            fields[i].setName(namesAndValues[2 * i]);
            fields[i].setValue(namesAndValues[2 * i + 1]);
        }
        SObject record = new SObject();
        // The fields become the record's XML elements, which toCsvText reads by name.
        record.set_any(fields);
        return record;
    }
}
