/*
 * Exercises the File menu dialogs through AppSOQLExecuter: connection profiles created, renamed,
 * copied and deleted, proxy settings saved and shown again, and a licence key refused. Menu items
 * and buttons that open modal windows are clicked through invokeLater, so the test thread can wait
 * for the result with TestSupport.window or closeDialog. Saved values are checked by building a
 * new AppSettings, and the profile dialog's list is compared with the main window's combo after
 * each change. tearDown removes every connection whose key starts with profile- and saves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * File menu jobs shared by the programs, driven through AppSOQLExecuter's menu: connection
 * profiles, proxy settings and licence registration.
 */
public class ProfilesAndSettingsTest {

    private AppSOQLExecuter app;

    @Before
    public void setUp() {
        app = TestSupport.open(AppSOQLExecuter::new);
    }

    @After
    public void tearDown() {
        TestSupport.disposeAll();
        TestSupport.edt(() -> {
            // Removed and saved on the event thread so the stored settings lose the test profiles
            // even when a test stops midway; other connections are left alone.
            AppSettings.getInstance().getConnections().keySet().removeIf(k -> ((String) k).startsWith("profile-"));
            AppSettings.getInstance().save();
        });
    }

    @Test
    public void connectionProfilesAreAddedEditedCopiedAndRemoved() {
        menu("Connection Profile");
        ConnectionProfileDialog profiles = (ConnectionProfileDialog) window(w -> w instanceof ConnectionProfileDialog);

        // New
        click(profiles, "New");
        LoginInfoDialog created = (LoginInfoDialog) window(w -> w instanceof LoginInfoDialog);
        // The next lines read the saved profile straight after this task, so OK must have stored
        // it before edt returns.
        TestSupport.edt(() -> {
            created.nameField.setText("profile-a");
            created.urlField.setText("http://localhost");
            created.usernameField.setText("admin@example.com");
            created.passwordField.setText("password");
            TestSupport.button(created, "OK").doClick();
        });
        assertEquals("admin@example.com", saved("profile-a").get("username"));
        assertTrue(listed(profiles).contains("profile-a"));
        // The main window's combo must list the same profiles in the same order as the dialog.
        assertEquals(listed(profiles), combo());

        // Edit: the dialog shows the profile, the new name replaces the old one
        TestSupport.edt(() -> {
            // Selecting profile-a in both places lets the rename be seen to carry over to the
            // combo's selection.
            profiles.connectionList.setSelectedValue("profile-a", false);
            app.connectionCombo.setSelectedItem("profile-a");
        });
        click(profiles, "Edit");
        LoginInfoDialog edited = (LoginInfoDialog) window(w -> w instanceof LoginInfoDialog);
        assertEquals("http://localhost", edited.urlField.getText());
        TestSupport.edt(() -> {
            edited.nameField.setText("profile-b");
            TestSupport.button(edited, "OK").doClick();
        });
        assertEquals("http://localhost", saved("profile-b").get("url"));
        // The rename removes the old key rather than leaving a second entry.
        assertFalse(new AppSettings().getConnections().containsKey("profile-a"));
        assertEquals(listed(profiles), combo());
        assertEquals("profile-b", app.connectionCombo.getSelectedItem());

        // Copy
        TestSupport.edt(() -> TestSupport.button(profiles, "Copy").doClick());
        // Copy adds copy to the name and selects the new entry; it opens no modal window, so it is
        // clicked inside edt directly.
        assertEquals("profile-bcopy", profiles.connectionList.getSelectedValue());
        assertEquals("admin@example.com", saved("profile-bcopy").get("username"));
        assertEquals(listed(profiles), combo());

        // Remove, after confirming
        click(profiles, "Remove");
        // The confirmation is closed by closeDialog, and the removal shows up afterwards, hence
        // the waitFor.
        assertEquals("Are you sure to Delete?", TestSupport.closeDialog(10000));
        TestSupport.waitFor(() -> !listed(profiles).contains("profile-bcopy"), 10000);
        assertFalse(new AppSettings().getConnections().containsKey("profile-bcopy"));
        assertEquals(listed(profiles), combo());
    }

    @Test
    public void proxySettingsAreSavedAndShownAgain() {
        menu("Proxy Setting");
        ProxySettingsDialog proxy = (ProxySettingsDialog) window(w -> w instanceof ProxySettingsDialog);
        TestSupport.edt(() -> {
            // The box is ticked along with host, port, user and password, and all five values are
            // expected back.
            proxy.noProxyCheckBox.setSelected(true);
            proxy.hostField.setText("proxy.example.com");
            proxy.portField.setText("8080");
            proxy.userField.setText("proxyuser");
            proxy.passwordField.setText("proxypass");
            TestSupport.button(proxy, "OK").doClick();
        });
        List<Object> expected = Arrays.asList(true, "proxy.example.com", "8080", "proxyuser", "proxypass");
        AppSettings saved = new AppSettings();
        assertEquals(expected, Arrays.asList(saved.getNotUseProxy(), saved.getProxyHost(), saved.getProxyPort(),
                saved.getProxyUser(), saved.getProxyPassword()));

        menu("Proxy Setting");
        ProxySettingsDialog again = (ProxySettingsDialog) window(w -> w instanceof ProxySettingsDialog);
        // Each menu click builds a new dialog, which fills its fields from the saved settings.
        assertNotSame(proxy, again);
        assertEquals(expected, Arrays.asList(again.noProxyCheckBox.isSelected(), again.hostField.getText(),
                again.portField.getText(), again.userField.getText(), again.passwordField.getText()));
    }

    @Test
    public void wrongLicenceKeyIsRefused() {
        menu("License Registration");
        // The licence dialog has no class of its own here, so it is found by its title.
        JDialog licence = (JDialog) window(w -> w instanceof JDialog && "Input License Key".equals(((JDialog) w).getTitle()));
        TestSupport.edt(() -> TestSupport.find(licence, JTextField.class).setText("WRONG-LICENSE-KEY"));
        click(licence, "OK");
        assertEquals("Invalid License Key", TestSupport.closeDialog(10000));
        assertFalse(LicenseUtils.isRegistered());
    }

    /** Clicks a File menu item later on the event thread: the dialogs it opens are modal. */
    private void menu(String item) {
        // The button is looked up now on the calling thread; only doClick is deferred to the event
        // thread.
        SwingUtilities.invokeLater(TestSupport.button(app.getJMenuBar().getMenu(0), item)::doClick);
    }

    private static void click(Window w, String button) {
        SwingUtilities.invokeLater(TestSupport.button(w, button)::doClick);
    }

    private static Window window(Predicate<Window> check) {
        return TestSupport.window(check, 10000);
    }

    /** The profile as read back from connectioninfo.xml. */
    private static Map<?, ?> saved(String name) {
        // A new AppSettings reads the stored settings again instead of reusing the shared
        // instance.
        return (Map<?, ?>) new AppSettings().getConnections().get(name);
    }

    private static List<Object> listed(ConnectionProfileDialog d) {
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < d.connectionList.getModel().getSize(); i++) names.add(d.connectionList.getModel().getElementAt(i));
        return names;
    }

    private List<Object> combo() {
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < app.connectionCombo.getItemCount(); i++) names.add(app.connectionCombo.getItemAt(i));
        return names;
    }
}
