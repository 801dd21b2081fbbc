/*
 * Rebuilds the column table under a filter text field each time a key is released. keyReleased
 * clears the panel, builds a new JTable from the full row list with buildFilteredTable, and nudges
 * the dialog size or split divider so the new table is laid out. buildFilteredTable keeps rows
 * whose name or label matches the filter, then attaches the data popup menu and the header menu.
 * The same listener works inside a dialog or in the main window's lower split.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Rebuilds the column table from all rows on every key release, filtered by the filter field's text.
 */
final class SoqlColumnFilterKeyListener implements KeyListener {
	
	private AppSOQLExecuter executer = null;
    private final JPanel panel;
    private final JTextField filterField;
    private final JTextField sobjectNameField;
    private final JTextField sobjectLabelField;
    /**
     * The full, unfiltered row list. Each row is a Vector whose element 0 is checked as the name
     * and element 1 as the label.
     */
    private final Vector rows;
    private final boolean inDialog;
    private final JDialog dialog;
    
    SoqlColumnFilterKeyListener(AppSOQLExecuter executer, JPanel tablePanel, JTextField filterField, JTextField sobjectNameField, JTextField sobjectLabelField, Vector allRows, boolean dialogMode, JDialog ownerDialog) {
        this.executer = executer;
        panel = tablePanel;
        this.filterField = filterField;
        this.sobjectNameField = sobjectNameField;
        this.sobjectLabelField = sobjectLabelField;
        rows = allRows;
        inDialog = dialogMode;
        dialog = ownerDialog;
    }

	@Override
	public final void keyTyped(KeyEvent keyevent) {
	}
	
	@Override
	public final void keyReleased(KeyEvent keyevent) {
        // The old table is removed first, so the panel holds only the newly built one.
        panel.removeAll();
        String filter = filterField.getText();
        String sobjectName = sobjectNameField.getText();
        String sobjectLabel = sobjectLabelField.getText();
        JTable filteredTable = buildFilteredTable(filter, sobjectName, sobjectLabel, rows);
        panel.add(new JScrollPane(filteredTable), BorderLayout.CENTER);
        // Changing the size by one pixel and back, or moving the divider by one pixel and back,
        // makes Swing lay out and repaint the replaced table. inDialog chooses which of the two is
        // nudged.
        if(inDialog)
        {
            // サイズを一度変えて戻し、再描画させる
            Dimension size = dialog.getSize();
            Dimension dimension = new Dimension(size);
            dimension.width++;
            dialog.setSize(dimension);
            dialog.setSize(size);
        } else
        {
            int location = executer.lowerSplit.getDividerLocation();
            executer.lowerSplit.setDividerLocation(location - 1);
            executer.lowerSplit.setDividerLocation(location);
        }
    }

	@Override
	public final void keyPressed(KeyEvent keyevent) {
	}
	
    private JTable buildFilteredTable(String filter, String sobjectName, String sobjectLabel, Vector allRows)
    {
        JTable table = null;
        // A null or empty filter shows every row.
        boolean filtered = filter != null && !filter.isEmpty();
        if(!filtered)
        {
            table = new JTable(allRows, executer.sobjectService.getColumnInfoColumns());
        } else
        {
            Vector filteredRows = new Vector();
            for(Iterator iterator = allRows.iterator(); iterator.hasNext();)
            {
                Vector row = (Vector) iterator.next();
                Object nameValue = row.get(0);
                Object labelValue = row.get(1);
                // The filter text is used as a regex, upper-cased and wrapped in ".*". For
                // example, "acc" matches "ACCOUNT" in the name (column 0) or the label (column 1).
                // Regex characters keep their meaning, so "." matches any character; an invalid
                // pattern matches no row.
                String pattern = ".*" + filter.toUpperCase() + ".*";
                try {
                    // The name is tested before the label, and the else branch keeps a row that
                    // matches both from being added twice.
                    if(nameValue != null && nameValue.toString().toUpperCase().matches(pattern))
                        filteredRows.add(row);
                    else
                    if(labelValue != null && labelValue.toString().toUpperCase().matches(pattern))
                        filteredRows.add(row);
                } catch(java.util.regex.PatternSyntaxException e) {}

            }

            table = new JTable(filteredRows, executer.sobjectService.getColumnInfoColumns());
        }
     
        // Cells can be selected one by one, columns keep their width and order, rows can be
        // sorted, and editing is turned off by removing the default editor.
        table.setCellSelectionEnabled(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setAutoCreateRowSorter(true);
        table.setDefaultEditor(Object.class, null);
        table.getTableHeader().setReorderingAllowed(false);
        // The object's name and label are passed on to the popup.
        table.addMouseListener(new TableDataPopupMenu(executer, table, sobjectName, sobjectLabel));
        // The header gets its own menu listener, separate from the cell popup.
        table.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(table));
        return table;
    }
}
