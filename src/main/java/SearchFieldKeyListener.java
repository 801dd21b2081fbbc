import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Rebuilds the table in tablePane after each key release, using only rows that match the search
 * text.
 */
final class SearchFieldKeyListener implements KeyListener {
    @Override
    public final void keyTyped(KeyEvent keyevent) {
    }

    @Override
    public final void keyReleased(KeyEvent keyevent) {
        String s = searchField.getText();
        // Empty text shows every row again, and the filter loop below then runs with an empty
        // pattern, which matches every row.
        if (s != null && !s.isEmpty()) { }
        else
        {
            JTable jtable = panel.descriptor.createTable(this.panel.rows, this.panel.columns);
            this.panel.tablePane.removeAll();
            this.panel.tablePane.add(new JScrollPane(jtable), "Center");
            this.panel.descriptor.mainTabs.repaint();
        }
        Vector vector;
        vector = new Vector();
        // keep rows whose first or second column contains the search text
        for (Iterator iterator = panel.rows.iterator(); iterator.hasNext(); )
        {
            // Each row must be a Vector with at least two entries, or get(1) throws.
            Vector vector1 = (Vector) iterator.next();
            Object obj;
            Object obj1 = vector1.get(0);
            obj = vector1.get(1);
            // Text is upper-cased and wrapped in ".*" for matches(), so comparison ignores case
            // but the text is read as a regular expression; "A.C" also matches "ABC". An invalid
            // one matches no row.
            String s1 = (new StringBuilder(".*")).append(s.toUpperCase()).append(".*").toString();
            try {
                if (obj1 != null && obj1.toString().toUpperCase().matches(s1)) {
                    vector.add(vector1);
                }
                else if (obj != null && obj.toString().toUpperCase().matches(s1)) {
                    vector.add(vector1);
                }
            } catch (java.util.regex.PatternSyntaxException e) {
            }
        }

        JTable jtable1 = this.panel.descriptor.createTable(vector, this.panel.columns);
        this.panel.tablePane.removeAll();
        this.panel.tablePane.add(new JScrollPane(jtable1), "Center");
        this.panel.descriptor.mainTabs.repaint();
    }

    @Override
    public final void	keyPressed(KeyEvent keyevent) {
    }

    SearchFieldKeyListener(final ObjectTablePanel p, final JTextField f) {
        this.panel = p;
        this.searchField = f;
    }

    private ObjectTablePanel panel;
    private final JTextField searchField;
}
