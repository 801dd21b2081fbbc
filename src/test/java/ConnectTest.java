import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Connect / Disconnect in the four programs through their own Connect buttons, against the
 * stand-in org's seed user.
 */
public class ConnectTest {

    private final List<JFrame> windows = new ArrayList<JFrame>();

    @Before
    public void setUp() {
        TestSupport.profile();
    }

    @After
    public void tearDown() {
        TestSupport.edt(() -> {
            for (JFrame w : windows) w.dispose();
        });
    }

    @Test
    public void eachProgramConnectsWithItsObjectsAndSessionAndDisconnects() {
        AppSOQLExecuter soql = open(AppSOQLExecuter::new);
        connectAndDisconnect(soql, soql.connectionCombo, soql.connectButton, "SOQL Execution", soql.sobjectPanel,
                soql.sessionPanel, Arrays.asList("Account", "Profile"), Arrays.asList("AccountFeed"));

        AppExcelDataLoader loader = open(AppExcelDataLoader::new);
        connectAndDisconnect(loader, loader.connectionBox, loader.connectButton, "Excel DataLoader", loader.sObjectsPanel,
                loader.sessionPanel, Arrays.asList("Account", "Invoice__c"), Arrays.asList("Profile", "UserRole", "AccountFeed"));

        AppObjDescripter descripter = open(AppObjDescripter::new);
        connectAndDisconnect(descripter, descripter.connectionBox, descripter.connectButton, "SObject Description",
                descripter.sObjectsPanel, descripter.sessionPanel,
                Arrays.asList("Account", "Profile", "UserRole", "AccountFeed"), Arrays.<String>asList());

        AppColCreater creater = open(AppColCreater::new);
        connectAndDisconnect(creater, creater.connectionBox, creater.connectButton, "Simplified Tool for Create SObject-Column",
                creater.leftPanel, null, Arrays.asList("Account", "User"), Arrays.asList("Profile", "Document"));
    }

    @Test
    public void aWrongPasswordShowsTheConnectErrorWithInvalidLogin() {
        HashMap<String, String> p = new HashMap<String, String>(
                (Map<String, String>) AppSettings.getInstance().getConnections().get(TestSupport.PROFILE));
        p.put("password", "wrong");
        AppSettings.getInstance().getConnections().put("wrong password", p);
        AppSettings.getInstance().save();
        AppSOQLExecuter app = open(AppSOQLExecuter::new);
        TestSupport.edt(() -> {
            app.connectionCombo.setSelectedItem("wrong password");
            app.connectButton.doClick();
        });
        TestSupport.waitFor(() -> TestSupport.findOptionPane() != null, 20000);
        String[] title = new String[1];
        TestSupport.edt(() -> title[0] = ((java.awt.Dialog) SwingUtilities.getWindowAncestor(TestSupport.findOptionPane())).getTitle());
        String message = TestSupport.closeDialog(1000);
        assertEquals("connect error", title[0]);
        assertTrue(message, message.contains("INVALID_LOGIN"));
        TestSupport.waitFor(() -> app.connectButton.isEnabled(), 5000);
        assertEquals("Connect", app.connectButton.getText());
        assertEquals("SOQL Execution", app.getTitle());
        assertTrue(app.connectionCombo.isEnabled());
        assertFalse(app.executeButton.isEnabled());
    }

    private <T extends JFrame> T open(Supplier<T> program) {
        List<T> made = new ArrayList<T>();
        TestSupport.edt(() -> {
            T w = program.get();
            w.setVisible(true);
            made.add(w);
        });
        windows.add(made.get(0));
        return made.get(0);
    }

    /**
     * Connects with the seed user's profile, checks title, button, object list and session
     * properties (session null: the program shows none), then disconnects and checks they are gone.
     */
    private static void connectAndDisconnect(JFrame app, JComboBox combo, JButton connect, String title, JPanel objects,
            JPanel session, List<String> listed, List<String> unlisted) {
        TestSupport.edt(() -> {
            combo.setSelectedItem(TestSupport.PROFILE);
            connect.doClick();
        });
        try {
            TestSupport.waitFor(() -> TestSupport.findOptionPane() != null
                    || (app.getTitle().startsWith("[") && connect.isEnabled()
                            && (session == null || TestSupport.find(session, JTable.class) != null)), 20000);
        } catch (AssertionError e) {
            fail(title + ": connect did not finish (title " + app.getTitle() + ", button " + connect.getText() + ")");
        }
        if (TestSupport.findOptionPane() != null) fail(title + ": " + TestSupport.closeDialog(1000));

        assertEquals("[" + TestSupport.PROFILE + "] " + title, app.getTitle());
        assertEquals("Disconnect", connect.getText());
        List<String> names = column(TestSupport.find(objects, JTable.class), 0);
        assertTrue(title + " lists " + names, names.containsAll(listed));
        for (String name : unlisted) assertFalse(title + " lists " + name, names.contains(name));
        if (session != null) {
            JTable props = TestSupport.find(session, JTable.class);
            Map<String, String> values = new HashMap<String, String>();
            List<String> keys = column(props, 0);
            List<String> vals = column(props, 1);
            for (int i = 0; i < keys.size(); i++) values.put(keys.get(i), vals.get(i));
            assertEquals(title, "admin@example.com", values.get("UserName"));
            assertEquals(title, "CEO", values.get("UserRole"));
            assertEquals(title, "System Administrator", values.get("Profile"));
        }

        TestSupport.edt(() -> connect.doClick());
        TestSupport.waitFor(() -> title.equals(app.getTitle()) && connect.isEnabled(), 20000);
        assertEquals("Connect", connect.getText());
        assertTrue(combo.isEnabled());
        assertNull(title, TestSupport.find(objects, JTable.class));
        if (session != null) assertNull(title, TestSupport.find(session, JTable.class));
    }

    private static List<String> column(JTable table, int column) {
        List<String> values = new ArrayList<String>();
        TestSupport.edt(() -> {
            for (int row = 0; row < table.getModel().getRowCount(); row++)
                values.add(String.valueOf(table.getModel().getValueAt(row, column)));
        });
        return values;
    }
}
