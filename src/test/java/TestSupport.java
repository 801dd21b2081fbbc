import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shared by the GUI tests: a connection profile for the stand-in org's seed user, dialogs closed
 * and read, and waits.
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

    static void edt(Runnable r) {
        try {
            if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs a job that may show a modal dialog on another thread. */
    static Thread async(Runnable r) {
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        edt(() -> { });
    }

    static JOptionPane findOptionPane() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                JOptionPane p = find(w, JOptionPane.class);
                if (p != null) return p;
            }
        }
        return null;
    }

    /** Waits for a JOptionPane dialog, returns its message text and closes it with its first button. */
    static String closeDialog(long millis) {
        waitFor(() -> findOptionPane() != null, millis);
        final String[] text = new String[1];
        edt(() -> {
            JOptionPane p = findOptionPane();
            text[0] = String.valueOf(p.getMessage());
            Window w = SwingUtilities.getWindowAncestor(p);
            p.setValue(p.getOptions() != null && p.getOptions().length > 0 ? p.getOptions()[0] : Integer.valueOf(JOptionPane.OK_OPTION));
            w.dispose();
        });
        return text[0];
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

    /** A right-click release carrying the popup trigger, as the code's menus expect. */
    static void rightClick(Component c, int x, int y) {
        edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, true, MouseEvent.BUTTON3)));
    }

    static void doubleClick(Component c, int x, int y) {
        edt(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 2, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 2, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 2, false, MouseEvent.BUTTON1));
        });
    }
}
