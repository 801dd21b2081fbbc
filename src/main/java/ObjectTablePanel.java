/*
 * Panel that shows a table built by the descriptor from its rows and columns vectors, with a
 * search field above it. setRows and setColumns must be called before buildUi, because buildUi
 * builds the table from whatever vectors are set at that moment. The search listener later
 * rebuilds the table inside tablePane from the same rows, so those vectors must stay in place. The
 * layout passed in must accept the "Center" and "North" constraints, as BorderLayout does.
 */
import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

final class ObjectTablePanel extends JPanel
{

    public final void setColumns(Vector columns)
    {
        this.columns = columns;
    }

    public final void setRows(Vector rows)
    {
        this.rows = rows;
    }

    public ObjectTablePanel(AppObjDescripter descripter, LayoutManager layout) {
        super(layout);
        columns = new Vector();
        rows = new Vector();
        // The table lives in its own inner panel, so the search listener can replace it with
        // removeAll without removing the search field.
        tablePane = new JPanel(new BorderLayout());
        this.descriptor = descripter;
    }

    public final void buildUi()
    {
        JTable table = descriptor.createTable(rows, columns);
        tablePane.add(new JScrollPane(table), "Center");
        add(tablePane, "Center");
        // search field above the table; filters the rows on every key release
        UndoableTextField textField;
        (textField = new UndoableTextField()).addKeyListener(new SearchFieldKeyListener(this, textField));
        add(textField, "North");
    }

    Vector columns;
    Vector rows;
    JPanel tablePane;
    AppObjDescripter descriptor;
}
