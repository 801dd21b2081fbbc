/*
 * Connects each of the four program windows in turn with the saved profile and checks its title,
 * button, object list, filter and session properties. It then disconnects and checks they are
 * reset. A second test saves a copy of the profile with a wrong password, then checks the login
 * error dialog and the window's unconnected state. setUp prepares the profile and copies the
 * filter icon before any window is built; tearDown disposes the windows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Connect / Disconnect in the four programs through their own Connect buttons, against the
 * stand-in org's seed user.
 */
public class ConnectTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.profile();
        // the filter fields' icon, as when a program starts from the project's root
        Files.createDirectories(Paths.get("icons"));
        // Copied to a path relative to the working directory; REPLACE_EXISTING keeps a rerun from
        // failing when the file is already there.
        Files.copy(Paths.get("../../icons/funnel.png"), Paths.get("icons/funnel.png"), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void tearDown() {
        TestSupport.disposeAll();
    }

    @Test
    public void eachProgramConnectsWithItsObjectsAndSessionAndDisconnects() {
        // For each program: the objects it must list, those it must leave out, and what "^acc"
        // keeps.
        AppSOQLExecuter soql = TestSupport.connect(AppSOQLExecuter::new);
        checkAndDisconnect(soql, soql.connectionCombo, soql.connectButton, "SOQL Execution", soql.sobjectPanel,
                soql.sessionPanel, Arrays.asList("Account", "Profile"), Arrays.asList("AccountFeed"), Arrays.asList("Account"));

        AppExcelDataLoader loader = TestSupport.connect(AppExcelDataLoader::new);
        checkAndDisconnect(loader, loader.connectionBox, loader.connectButton, "Excel DataLoader", loader.sObjectsPanel,
                loader.sessionPanel, Arrays.asList("Account", "Invoice__c"), Arrays.asList("Profile", "UserRole", "AccountFeed"),
                Arrays.asList("Account"));

        AppObjDescripter descripter = TestSupport.connect(AppObjDescripter::new);
        checkAndDisconnect(descripter, descripter.connectionBox, descripter.connectButton, "SObject Description",
                descripter.sObjectsPanel, descripter.sessionPanel,
                Arrays.asList("Account", "Profile", "UserRole", "AccountFeed"), Arrays.<String>asList(),
                Arrays.asList("Account", "AccountFeed"));

        AppColCreater creater = TestSupport.connect(AppColCreater::new);
        // The creator's list sits in leftPanel, and null says it shows no session properties.
        checkAndDisconnect(creater, creater.connectionBox, creater.connectButton, "Simplified Tool for Create SObject-Column",
                creater.leftPanel, null, Arrays.asList("Account", "User"), Arrays.asList("Profile", "Document"),
                Arrays.asList("Account"));
    }

    @Test
    public void aWrongPasswordShowsTheConnectErrorWithInvalidLogin() {
        // A copy, so the wrong password goes into a new profile and the saved one is left as it
        // was.
        HashMap<String, String> p = new HashMap<String, String>(
                (Map<String, String>) AppSettings.getInstance().getConnections().get(TestSupport.PROFILE));
        p.put("password", "wrong");
        AppSettings.getInstance().getConnections().put("wrong password", p);
        AppSettings.getInstance().save();
        AppSOQLExecuter app = TestSupport.open(AppSOQLExecuter::new);
        TestSupport.edt(() -> {
            app.connectionCombo.setSelectedItem("wrong password");
            app.connectButton.doClick();
        });
        // Up to 20000 ms for the login failure to bring up an option pane.
        TestSupport.waitFor(() -> TestSupport.findOptionPane() != null, 20000);
        String[] title = new String[1];
        TestSupport.edt(() -> title[0] = ((java.awt.Dialog) SwingUtilities.getWindowAncestor(TestSupport.findOptionPane())).getTitle());
        String message = TestSupport.closeDialog(1000);
        assertEquals("connect error", title[0]);
        assertTrue(message, message.contains("INVALID_LOGIN"));
        // Waits until the button is enabled again, then checks the window went back to its
        // unconnected state.
        TestSupport.waitFor(() -> app.connectButton.isEnabled(), 5000);
        assertEquals("Connect", app.connectButton.getText());
        assertEquals("SOQL Execution", app.getTitle());
        assertTrue(app.connectionCombo.isEnabled());
        assertFalse(app.executeButton.isEnabled());
    }

    /**
     * Checks the connected program's title, button, object list, its filter ("^acc" gives filtered) and session
     * properties (session null: the program shows none), then disconnects and checks they are gone.
     */
    private static void checkAndDisconnect(JFrame app, JComboBox<?> combo, JButton connect, String title, JPanel objects,
            JPanel session, List<String> listed, List<String> unlisted, List<String> filtered) {
        // The connected title is the profile name in brackets followed by the window's own title.
        assertEquals("[" + TestSupport.PROFILE + "] " + title, app.getTitle());
        assertEquals("Disconnect", connect.getText());
        List<String> names = TestSupport.column(TestSupport.find(objects, JTable.class), 0);
        assertTrue(title + " lists " + names, names.containsAll(listed));
        for (String name : unlisted) assertFalse(title + " lists " + name, names.contains(name));
        JTextField filter = TestSupport.find(objects, UndoableTextField.class);
        java.awt.Component icon = filter.getComponent(0);   // the filter's icon lies inside the field's border, at its right
        // The icon must have width, start in the field's right half, and end inside the field's
        // right inset.
        assertTrue(title + " " + icon.getBounds(), icon.getWidth() > 0 && icon.getX() > filter.getWidth() / 2
                && icon.getX() + icon.getWidth() <= filter.getWidth() - filter.getInsets().right);
        TestSupport.type(filter, "^acc");
        assertEquals(title, filtered, TestSupport.column(TestSupport.find(objects, JTable.class), 0));
        if (app instanceof AppSOQLExecuter) {
            TestSupport.type(filter, "^role$");   // by its label "Role"
            assertEquals(title, Arrays.asList("UserRole"), TestSupport.column(TestSupport.find(objects, JTable.class), 0));
        }
        // Clearing the filter must bring back the full list in its original order.
        TestSupport.type(filter, "");
        assertEquals(title, names, TestSupport.column(TestSupport.find(objects, JTable.class), 0));
        if (session != null) {
            JTable props = TestSupport.find(session, JTable.class);
            Map<String, String> values = new HashMap<String, String>();
            for (List<String> row : TestSupport.rows(props)) values.put(row.get(0), row.get(1));
            assertEquals(title, "admin@example.com", values.get("UserName"));
            assertEquals(title, "CEO", values.get("UserRole"));
            assertEquals(title, "System Administrator", values.get("Profile"));
        }

        // Disconnecting restores the plain title and the Connect button and removes the object and
        // session tables.
        TestSupport.edt(() -> connect.doClick());
        TestSupport.waitFor(() -> title.equals(app.getTitle()) && connect.isEnabled(), 20000);
        assertEquals("Connect", connect.getText());
        assertTrue(combo.isEnabled());
        assertNull(title, TestSupport.find(objects, JTable.class));
        if (session != null) assertNull(title, TestSupport.find(session, JTable.class));
    }
}
