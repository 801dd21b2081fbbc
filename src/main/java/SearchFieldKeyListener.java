/*
 * Filters an ObjectTablePanel's rows as the user types. On each key release it builds a new table
 * from the rows whose column 0 or column 1 contains the search text, puts that table into the
 * panel's tablePane and repaints the descriptor's main tabs. The panel's full rows vector is never
 * changed, so a shorter search text finds the wider set again. Typed and pressed events do
 * nothing.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

final class SearchFieldKeyListener implements KeyListener {
    @Override
    public final void keyTyped(KeyEvent event) {
    }

    @Override
    public final void keyReleased(KeyEvent event) {
        String searchText = searchField.getText();
        // With empty text the full table is shown first. The loop below still runs, and its
        // pattern ".*.*" keeps every row whose column 0 or column 1 is not null, and that table
        // replaces the full one.
        if (searchText != null && !searchText.isEmpty()) { }
        else
        {
            JTable allRowsTable = panel.descriptor.createTable(this.panel.rows, this.panel.columns);
            this.panel.tablePane.removeAll();
            this.panel.tablePane.add(new JScrollPane(allRowsTable), "Center");
            this.panel.descriptor.mainTabs.repaint();
        }
        Vector matchingRows = new Vector();
        // keep rows whose first or second column contains the search text
        for (Iterator iterator = panel.rows.iterator(); iterator.hasNext(); )
        {
            // Each row must be a Vector with at least two elements: the name at index 0 and the
            // label at index 1.
            Vector row = (Vector) iterator.next();
            Object name = row.get(0);
            Object label = row.get(1);
            // Text is upper-cased and wrapped in ".*" for matches(), so comparison ignores case
            // but the text is read as a regular expression; "A.C" also matches "ABC". An invalid
            // one matches no row.
            String pattern = (new StringBuilder(".*")).append(searchText.toUpperCase()).append(".*").toString();
            try {
                // The name is tested first, and the else-if means a row that matches on both
                // columns is added only once; the search "acc" gives ".*ACC.*", which matches
                // "ACCOUNT".
                if (name != null && name.toString().toUpperCase().matches(pattern)) {
                    matchingRows.add(row);
                }
                else if (label != null && label.toString().toUpperCase().matches(pattern)) {
                    matchingRows.add(row);
                }
            } catch (java.util.regex.PatternSyntaxException e) {
            }
        }

        // A new table is built from only the matching rows and takes the place of the previous one
        // in tablePane.
        JTable matchingTable = this.panel.descriptor.createTable(matchingRows, this.panel.columns);
        this.panel.tablePane.removeAll();
        this.panel.tablePane.add(new JScrollPane(matchingTable), "Center");
        this.panel.descriptor.mainTabs.repaint();
    }

    @Override
    public final void	keyPressed(KeyEvent event) {
    }

    SearchFieldKeyListener(final ObjectTablePanel panel, final JTextField field) {
        this.panel = panel;
        this.searchField = field;
    }

    private ObjectTablePanel panel;
    private final JTextField searchField;
}
