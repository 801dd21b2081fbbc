/*
 * Runs SOQL through AppSOQLExecuter's editor, row-limit field and Execute button, then reads the
 * grid of the new result tab. run expects success, meaning no message dialog and exactly one more
 * tab, while execute returns any message text, which tests use for refused queries and a zero
 * limit. Results cover relationship columns, COUNT(), the row limit and aggregate naming.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * AppSOQLExecuter's Execute button on the connected stand-in org: the SOQL typed into the current
 * editor runs and its rows fill the grid of a new result tab.
 */
public class SoqlExecuteTest {

    private AppSOQLExecuter app;

    @Before
    public void setUp() {
        app = TestSupport.connect(AppSOQLExecuter::new);
    }

    @After
    public void tearDown() {
        TestSupport.disposeAll();
    }

    @Test
    public void aRelationshipQueryFillsTheSelectListColumns() {
        // Line breaks and tabs in the query are accepted; headers come back upper-cased, with the
        // relationship path kept as ACCOUNT.NAME.
        JTable grid = run("Select Id,\n\tLastName, Account.Name\nFrom Contact\nwhere LastName in ('Smith', '山田')\norder by LastName", "1000");
        assertEquals(Arrays.asList("ID", "LASTNAME", "ACCOUNT.NAME"), TestSupport.headers(grid));
        assertEquals(Arrays.asList(
                Arrays.asList("003000000000000001", "Smith", "Acme Corporation"),
                Arrays.asList("003000000000000004", "山田", "株式会社サンプル")), TestSupport.rows(grid));
    }

    @Test
    public void countWithoutFieldGivesOneExpr0RowWithTheCount() {
        JTable grid = run("SELECT COUNT() FROM Account", "1000");
        assertEquals(Arrays.asList("EXPR0"), TestSupport.headers(grid));
        assertEquals(Arrays.asList(Arrays.asList("3")), TestSupport.rows(grid));
    }

    @Test
    public void theRowLimitStopsTheRowsAndAZeroLimitRunsNothing() {
        // The limit 2 with a trailing space still gives two rows, so the field's text is trimmed
        // before use.
        JTable grid = run("Select Name From Account order by Name", "2 ");
        assertEquals(Arrays.asList(Arrays.asList("Acme Corporation"), Arrays.asList("Globex Inc")), TestSupport.rows(grid));

        int tabs = app.resultTabs.getTabCount();
        // A zero limit is refused with a message and no tab is added.
        assertEquals("Invalid limit rows", execute("Select Name From Account", "0"));
        assertEquals(tabs, app.resultTabs.getTabCount());
    }

    @Test
    public void groupedQueriesAreRefusedOrNamedAsTheExecuterReadsThem() {
        int tabs = app.resultTabs.getTabCount();
        assertEquals("This Tool does not support SOQL which use childrelation.",
                execute("Select Id, (Select Id From Contacts) From Account", "1000"));
        assertEquals("This Tool does not support SOQL which use object alias.",
                execute("Select a.Name From Account a where a.Name = 'Globex Inc'", "1000"));
        assertEquals(tabs, app.resultTabs.getTabCount());

        // Unaliased aggregates are numbered in order, count to EXPR0 and max to EXPR1, while the
        // aliased min takes FIRSTNAME and uses no number.
        JTable aggregates = run("select Account__c, count(Id), max(Name), min(Name) firstName from Invoice__c group by Account__c", "1000");
        assertEquals(Arrays.asList("ACCOUNT__C", "EXPR0", "EXPR1", "FIRSTNAME"), TestSupport.headers(aggregates));
        // Each value lists count, max and min of Name for one account.
        assertEquals("{001000000000000001=[2, INV-2024-002, INV-2024-001], 001000000000000002=[1, INV-2024-003, INV-2024-003]}",
                byFirstColumn(aggregates).toString());

        JTable byParent = run("select Account.Name, count(Id) from Contact group by Account.Name", "1000");
        assertEquals(Arrays.asList("ACCOUNT.NAME", "EXPR0"), TestSupport.headers(byParent));
        assertEquals("{Acme Corporation=[2], Globex Inc=[1], 株式会社サンプル=[1]}", byFirstColumn(byParent).toString());
    }

    /** Runs the SOQL with Execute and returns the grid of the new result tab. */
    private JTable run(String soql, String limit) {
        int tabs = app.resultTabs.getTabCount();
        assertNull(execute(soql, limit));
        assertEquals(tabs + 1, app.resultTabs.getTabCount());
        JTable[] grid = new JTable[1];
        TestSupport.edt(() -> grid[0] = TestSupport.find(app.resultTabs.getSelectedComponent(), JTable.class));
        return grid[0];
    }

    /** Types the SOQL into the current editor and presses Execute; returns the dialog's text, or null if none. */
    private String execute(String soql, String limit) {
        TestSupport.edt(() -> {
            // Each editor tab has its own text area, picked by the selected tab index.
            JTextArea editor = app.soqlEditors[app.editorTabs.getSelectedIndex()];
            editor.setText(soql);
            app.rowLimitField.setText(limit);
            app.executeButton.doClick();
        });
        // Read after edt returns, so the click has already set executeThread; a local keeps the
        // waits on this thread.
        Thread worker = app.executeThread;
        // The first wait ends on completion or a dialog; once the dialog is closed the worker gets
        // five more seconds to finish.
        TestSupport.waitFor(() -> !worker.isAlive() || TestSupport.findOptionPane() != null, 20000);
        String message = TestSupport.findOptionPane() == null ? null : TestSupport.closeDialog(1000);
        TestSupport.waitFor(() -> !worker.isAlive(), 5000);
        return message;
    }

    /** Rows keyed by their first cell (grouped rows come in no fixed order). */
    private static Map<String, List<String>> byFirstColumn(JTable grid) {
        // A TreeMap sorts the keys, so toString gives a fixed order to compare against.
        Map<String, List<String>> map = new TreeMap<String, List<String>>();
        for (List<String> row : TestSupport.rows(grid)) map.put(row.get(0), row.subList(1, row.size()));
        return map;
    }
}
