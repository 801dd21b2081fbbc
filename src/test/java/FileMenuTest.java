import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The File menu of each of the four programs: Connection Profile, Proxy Setting and License Registration open
 * their dialogs (AppSOQLExecuter's in ProfilesAndSettingsTest), and Exit ends the JVM with status 0 (caught here
 * by a security manager).
 */
public class FileMenuTest {

    @After
    public void tearDown() {
        TestSupport.disposeAll();
    }

    @Test
    public void eachProgramsFileMenuOpensItsDialogsAndExits() {
        List<JFrame> windows = new ArrayList<JFrame>();
        // This window is kept only so its Exit is checked below.
        windows.add(TestSupport.open(AppSOQLExecuter::new));   // its dialogs: ProfilesAndSettingsTest
        for (Supplier<JFrame> program : Arrays.<Supplier<JFrame>>asList(AppExcelDataLoader::new,
                AppObjDescripter::new, AppColCreater::new)) {
            JFrame window = TestSupport.open(program);
            windows.add(window);
            JMenu file = window.getJMenuBar().getMenu(0);
            opens(file, "Connection Profile", w -> w instanceof ConnectionProfileDialog);
            opens(file, "Proxy Setting", w -> w instanceof ProxySettingsDialog);
            opens(file, "License Registration", w -> w instanceof JDialog && "Input License Key".equals(((JDialog) w).getTitle()));
        }

        List<Integer> statuses = new ArrayList<Integer>();
        SecurityManager before = System.getSecurityManager();
        // The replacement allows every permission so that restoring the previous manager in the
        // finally block is not refused. It turns each System.exit into a recorded status and a
        // SecurityException, so the JVM stays up.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                statuses.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (JFrame window : windows) {
                try {
                    // SecurityException is a RuntimeException, so this catch covers the refusal
                    // however edt passes it on.
                    TestSupport.edt(() -> TestSupport.button(window.getJMenuBar().getMenu(0), "Exit").doClick());
                } catch (RuntimeException exit) {
                    // the security manager's refusal of System.exit
                }
            }
        } finally {
            // This runs in finally so later tests never run under the recording manager.
            System.setSecurityManager(before);
        }
        // One zero per window, in the order they were opened. A shorter list means some Exit never
        // reached System.exit.
        assertEquals(Arrays.asList(0, 0, 0, 0), statuses);
    }

    /** Clicks the menu item (its dialog may be modal) and closes the dialog that it opens. */
    private static void opens(JMenu file, String item, Predicate<Window> dialog) {
        // invokeLater is used because a modal dialog would block a synchronous click until it
        // closed. TestSupport.window then polls for the dialog from this thread.
        SwingUtilities.invokeLater(() -> TestSupport.button(file, item).doClick());
        Window w = TestSupport.window(dialog, 10000);
        TestSupport.edt(w::dispose);
    }
}
