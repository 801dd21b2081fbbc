import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Shared by the GUI tests: a connection profile for the stand-in org's seed user, a program opened and
 * connected, dialogs closed and read, waits, popup menus, clicks on tables and reading them.
 */
final class TestSupport {

    static final String PROFILE = "stand-in org";

    /** Saves the seed user's profile (the stand-in org) and returns its name. */
    static String profile() {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("url", "http://localhost");
        p.put("username", "admin@example.com");
        p.put("password", "password");
        p.put("apiver", "26.0");
        p.put("portalId", "");
        p.put("orgId", "");
        AppSettings.getInstance().getConnections().put(PROFILE, p);
        AppSettings.getInstance().save();
        return PROFILE;
    }

    /**
     * Opens the program's main window, selects {@link #profile()} in its connection combo (the window's first
     * JComboBox) and presses its "Connect" button; returns when the connect has finished. A dialog instead (a connect
     * or licence error) is closed and fails the test with its text.
     * <p>Finished means the button reads "Disconnect" and is enabled and its listener's run() has returned: each
     * program connects on a new Thread(listener) that goes on working after it enables the button
     * (ConnectToggleAction then sets the title and lists the objects and the session; ConnectTask, ConnectAction and
     * CreatorConnectAction then reset a centre panel, in AppObjDescripter the one that later holds the object tabs).
     */
    static <T extends JFrame> T connect(Supplier<T> program) {
        profile();
        T app = open(program);
        JComboBox<?> combo = find(app, JComboBox.class);
        AbstractButton connect = button(app, "Connect");
        // Read before the click. The class name lets the wait below see when the listener's run()
        // has returned on its own thread; with no Runnable listener it is null and running() never
        // reports a thread.
        String worker = worker(connect);
        edt(() -> {
            combo.setSelectedItem(PROFILE);
            connect.doClick();
        });
        try {
            // The dialog test comes first so that a connect error ends the wait at once instead of
            // after 30 s.
            waitFor(() -> findOptionPane() != null
                    || ("Disconnect".equals(connect.getText()) && connect.isEnabled() && !running(worker)), 30000);
        } catch (AssertionError e) {
            // Replaces the bare "timed out" with the window title and the button's current text.
            throw new AssertionError(app.getTitle() + ": connect did not finish (button " + connect.getText() + ")");
        }
        // A dialog that appears together with "Disconnect" still fails the test.
        if (findOptionPane() != null) throw new AssertionError(app.getTitle() + ": " + closeDialog(1000));
        return app;
    }

    /** The class of the button's listener that is also the Runnable its thread runs, or null. */
    private static String worker(AbstractButton button) {
        // Only the first listener that is also a Runnable counts.
        for (ActionListener l : button.getActionListeners()) if (l instanceof Runnable) return l.getClass().getName();
        return null;
    }

    /** Whether a thread is inside run() of the class (none when the name is null). */
    private static boolean running(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Matches a frame at any depth of any thread, so run() counts as running while it
                // waits in a deeper call.
                if (frame.getClassName().equals(className) && frame.getMethodName().equals("run")) return true;
            }
        }
        return false;
    }

    /** Creates the window on the event thread and shows it. */
    static <T extends JFrame> T open(Supplier<T> program) {
        return edtGet(() -> {
            T w = program.get();
            w.setVisible(true);
            return w;
        });
    }

    /** For @After: closes any open menu and disposes every window. */
    static void disposeAll() {
        edt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    static void edt(Runnable r) {
        try {
            // invokeAndWait throws an Error when called on the event thread itself, so that case
            // runs the job directly.
            if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            // Checked exceptions from invokeAndWait, an interrupt or an exception thrown in r,
            // leave here unchecked.
            throw new RuntimeException(e);
        }
    }

    static <T> T edtGet(Supplier<T> supplier) {
        List<T> value = new ArrayList<T>();
        // The lambda cannot assign a local, so the result goes into the list. invokeAndWait has
        // returned by the next line, so index 0 is set.
        edt(() -> value.add(supplier.get()));
        return value.get(0);
    }

    /** Runs a job that may show a modal dialog on another thread. */
    static Thread async(Runnable r) {
        // The thread is neither joined nor a daemon; the caller decides whether to wait for it.
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    /** Waits for the condition; a check that throws (a table the program is still changing) counts as not yet. */
    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked at least once, and once more after each 50 ms sleep, so a met
        // condition never times out.
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Runs an empty job on the event thread, so events queued before the condition held are
        // handled before the caller reads the GUI.
        edt(() -> { });
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Waits until the value is there (not null) and returns it. */
    static <T> T await(Supplier<T> value, long millis) {
        List<T> found = new ArrayList<T>();
        waitFor(() -> {
            T t = value.get();
            // Adds at most once: the first non-null value ends the wait.
            if (t != null) found.add(t);
            return t != null;
        }, millis);
        return found.get(0);
    }

    /** The first component of the type in a showing dialog, or null. */
    static <T> T inDialog(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                T t = find(w, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static JOptionPane findOptionPane() {
        return inDialog(JOptionPane.class);
    }

    /** Waits for a JOptionPane dialog, returns its message text and closes it with its first button. */
    static String closeDialog(long millis) {
        waitFor(() -> findOptionPane() != null, millis);
        try { Thread.sleep(200); } catch (InterruptedException e) { throw new RuntimeException(e); }   // let the dialog start blocking
        final String[] text = new String[1];
        edt(() -> {
            JOptionPane p = findOptionPane();
            text[0] = String.valueOf(p.getMessage());
            Window w = SwingUtilities.getWindowAncestor(p);
            // A pane with its own options gets the first one; a pane with the default buttons gets
            // OK_OPTION. Either way the value is set before the window is disposed.
            p.setValue(p.getOptions() != null && p.getOptions().length > 0 ? p.getOptions()[0] : Integer.valueOf(JOptionPane.OK_OPTION));
            w.dispose();
        });
        return text[0];
    }

    /** Sets a text field's text and hands a key release to its key listeners (the programs filter on key release). */
    static void type(javax.swing.JTextField field, String text) {
        edt(() -> {
            field.setText(text);
            java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, java.awt.event.KeyEvent.CHAR_UNDEFINED);
            for (java.awt.event.KeyListener l : field.getKeyListeners()) l.keyReleased(e);
        });
    }

    /** Waits until the tab is there and selected: the programs select a new tab right after adding it. */
    static void waitForSelectedTab(javax.swing.JTabbedPane tabs, String title) {
        waitFor(() -> tabs.indexOfTab(title) >= 0 && tabs.getSelectedIndex() == tabs.indexOfTab(title), 10000);
    }

    /** Waits for a showing window that passes the check. */
    static Window window(Predicate<Window> check, long millis) {
        return await(() -> {
            Window found = null;
            // When several showing windows pass, the last one in Window.getWindows() order wins.
            for (Window w : Window.getWindows()) if (w.isShowing() && check.test(w)) found = w;
            return found;
        }, millis);
    }

    /** The showing file chooser, or null. */
    static JFileChooser fileChooser() {
        return inDialog(JFileChooser.class);
    }

    /** Waits for a file chooser and approves the file in it. */
    static void chooseFile(File file) {
        JFileChooser chooser = await(TestSupport::fileChooser, 10000);
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static String clipboard() throws Exception {
        // Fails with UnsupportedFlavorException when the clipboard holds no text.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** The first component of the given type below c, depth first. */
    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first button (or menu item) below c with the given text. */
    static AbstractButton button(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
        // A JMenu keeps its items in a popup rather than among its children, so they are searched
        // through getMenuComponents before the generic child walk.
        if (c instanceof javax.swing.JMenu) {
            for (Component k : ((javax.swing.JMenu) c).getMenuComponents()) {
                AbstractButton b = button(k, text);
                if (b != null) return b;
            }
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                AbstractButton b = button(k, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** A right-click as X11 reports it: the press carries the popup trigger, the release does not. */
    static void rightClick(Component c, int x, int y) {
        edt(() -> {
            // Only the press has popupTrigger true, so a listener that checks isPopupTrigger() on
            // release never opens the menu.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, true, MouseEvent.BUTTON3));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON3));
        });
    }

    static void doubleClick(Component c, int x, int y) {
        edt(() -> {
            // Every event carries a click count of 2, so listeners that check getClickCount() on
            // press, release or click all see a double click.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 2, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 2, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 2, false, MouseEvent.BUTTON1));
        });
    }

    /** A right-button click (no popup trigger): it opens the menus of column headers and of the SOQL history. */
    static void rightButtonClick(Component c, int x, int y) {
        // The BUTTON3_DOWN_MASK modifier makes SwingUtilities.isRightMouseButton true for a bare
        // CLICKED event.
        edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3)));
    }

    // ---- popup menus

    /** The menu items (not menus) showing in any window. */
    static List<JMenuItem> shownMenuItems() {
        List<JMenuItem> items = new ArrayList<JMenuItem>();
        for (Window w : Window.getWindows()) collectMenuItems(w, items);
        return items;
    }

    private static void collectMenuItems(Component c, List<JMenuItem> items) {
        // Menus are left out, as are items that are not showing, so closed menus add nothing.
        if (c instanceof JMenuItem && !(c instanceof JMenu) && c.isShowing()) items.add((JMenuItem) c);
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) collectMenuItems(k, items);
        }
    }

    /** Waits for a showing menu item with this text. */
    static JMenuItem menuItem(String text) {
        return await(() -> {
            JMenuItem found = null;
            // The last match wins when two showing items share the text.
            for (JMenuItem i : shownMenuItems()) if (text.equals(i.getText())) found = i;
            return found;
        }, 10000);
    }

    /** Closes the open menu and clicks its item with this text. */
    static void choose(String text) {
        JMenuItem i = menuItem(text);
        edt(() -> {
            // The open menu is closed first, so the item's action runs with no popup still
            // showing.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            i.doClick();
        });
    }

    /** Opens the cell's popup menu, chooses the item and returns what it put on the clipboard. */
    static String copyFromPopup(JTable table, int row, int column, String item) throws Exception {
        rightClickCell(table, row, column);
        choose(item);
        return clipboard();
    }

    /** The column header's "copy columnname" (released on, as the header's menu listens): returns the clipboard. */
    static String copyColumnName(JTable table, int column) throws Exception {
        Rectangle header = table.getTableHeader().getHeaderRect(column);
        rightButtonClick(table.getTableHeader(), header.x + 2, header.y + 2);
        JMenuItem copyName = menuItem("copy columnname");
        edt(() -> copyName.dispatchEvent(new MouseEvent(copyName, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        return clipboard();
    }

    // ---- tables

    /** The view row whose first model column holds the value. */
    static int row(JTable table, String value) {
        for (int r = 0; r < table.getRowCount(); r++) {
            // The view row is mapped to the model, so a sorted or filtered table still finds the
            // row. Model column 0 is used whatever the column order on screen.
            if (value.equals(table.getModel().getValueAt(table.convertRowIndexToModel(r), 0))) return r;
        }
        throw new AssertionError("no row " + value);
    }

    /** Selects the cells from the first to the second. */
    static void select(JTable table, int row1, int column1, int row2, int column2) {
        edt(() -> {
            table.changeSelection(row1, column1, false, false);
            // Passing extend=true stretches the selection from the anchor the first call set,
            // selecting the rectangle between the two cells.
            table.changeSelection(row2, column2, false, true);
        });
    }

    /** Opens a table's popup menu on a cell (a right-click). */
    static void rightClickCell(JTable table, int row, int column) {
        Rectangle cell = table.getCellRect(row, column, true);
        // The rectangle includes the spacing; 2 px in keeps the point inside the cell.
        rightClick(table, cell.x + 2, cell.y + 2);
    }

    /** Selects the row whose first column holds the value and double-clicks its first cell. */
    static void doubleClickRow(JTable table, String value) {
        Rectangle cell = new Rectangle();
        edt(() -> {
            int row = row(table, value);
            table.changeSelection(row, 0, false, false);
            // Row lookup and geometry are done on the event thread. The lambda cannot assign the
            // local, so the bounds are copied into cell.
            cell.setBounds(table.getCellRect(row, 0, true));
        });
        doubleClick(table, cell.x + 5, cell.y + 5);
    }

    static List<String> headers(JTable table) {
        List<String> names = new ArrayList<String>();
        for (int c = 0; c < table.getColumnCount(); c++) names.add(table.getColumnName(c));
        return names;
    }

    /** The column's cells as shown, a null as "null". */
    static List<String> column(JTable table, int column) {
        List<String> values = new ArrayList<String>();
        edt(() -> {
            // Row and column are view indices, so the values follow any sorting and column moves
            // on screen.
            for (int r = 0; r < table.getRowCount(); r++) values.add(String.valueOf(table.getValueAt(r, column)));
        });
        return values;
    }

    /** The rows' cells as shown, a null as "null". */
    static List<List<String>> rows(JTable table) {
        List<List<String>> rows = new ArrayList<List<String>>();
        edt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                List<String> row = new ArrayList<String>();
                for (int c = 0; c < table.getColumnCount(); c++) row.add(String.valueOf(table.getValueAt(r, c)));
                rows.add(row);
            }
        });
        return rows;
    }

    /** Runs one SQL statement on the stand-in org's database. */
    static void sql(String statement) throws java.sql.SQLException {
        // The JDBC URL comes from the sforg.db system property.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(System.getProperty("sforg.db"));
             java.sql.Statement s = c.createStatement()) {
            s.execute(statement);
        }
    }

    /** An H2 trigger on the org that holds each statement it fires on until off() (at most 30 s). */
    public static class Stall implements org.h2.api.Trigger {
        /**
         * Set by the database thread inside fire() and read by the test thread, hence volatile.
         */
        static volatile boolean entered;
        static volatile boolean release;

        static void on(String when) throws java.sql.SQLException {
            // Cleared before the trigger exists, so flags from an earlier use cannot end a new
            // wait.
            entered = release = false;
            // The caller's text is spliced in verbatim after the fixed name STALL, so only one
            // such trigger exists at a time.
            sql("CREATE TRIGGER STALL " + when + " CALL '" + Stall.class.getName() + "'");
        }

        static void off() throws java.sql.SQLException {
            // Set before the drop so that a statement already held in fire() goes on.
            release = true;
            sql("DROP TRIGGER IF EXISTS STALL");
        }

        @Override
        public void fire(java.sql.Connection conn, Object[] oldRow, Object[] newRow) {
            entered = true;
            // The 30 s cap frees a held statement even when off() is never called.
            long end = System.currentTimeMillis() + 30000;
            try {
                while (!release && System.currentTimeMillis() < end) Thread.sleep(20);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back instead of swallowing it; the statement then goes
                // on.
                Thread.currentThread().interrupt();
            }
        }
    }
}
