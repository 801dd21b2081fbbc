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
 * Rebuilds the column table from all rows on every key release, filtered by the name field's text.
 */
final class SoqlColumnFilterKeyListener implements KeyListener {
	
	private AppSOQLExecuter executer = null;
    private final JPanel panel;
    private final JTextField filterTextField;
    private final JTextField filterLabelTextField;
    private final JTextField filterTypeTextField;
    private final Vector rows;
    private final boolean inDialog;
    private final JDialog dialog;
    
    SoqlColumnFilterKeyListener(AppSOQLExecuter soqlexecuter, JPanel tablePanel, JTextField nameField, JTextField labelField, JTextField typeField, Vector allRows, boolean dialogMode, JDialog ownerDialog) {
        executer = soqlexecuter;
        panel = tablePanel;
        filterTextField = nameField;
        filterLabelTextField = labelField;
        filterTypeTextField = typeField;
        rows = allRows;
        inDialog = dialogMode;
        dialog = ownerDialog;
    }

	@Override
	public final void keyTyped(KeyEvent keyevent) {
	}
	
	@Override
	public final void keyReleased(KeyEvent keyevent) {
        // The old table is removed before the new one is added, so the panel holds only one table.
        panel.removeAll();
        String fullname = filterTextField.getText();
        String label = filterLabelTextField.getText();
        String type = filterTypeTextField.getText();
        JTable filteredTable = buildFilteredTable(fullname, label, type, rows);
        panel.add(new JScrollPane(filteredTable), "Center");
        if(inDialog)
        {
            // サイズを一度変えて戻し、再描画させる
            Dimension size = dialog.getSize();
            Dimension dimension;
            (dimension = new Dimension(size)).width++;
            dialog.setSize(dimension);
            dialog.setSize(size);
        } else
        {
            // Moving the divider by one pixel and back forces a relayout, the same trick as the
            // dialog resize.
            int location = executer.lowerSplit.getDividerLocation();
            executer.lowerSplit.setDividerLocation(location - 1);
            executer.lowerSplit.setDividerLocation(location);
        }
    }

	@Override
	public final void keyPressed(KeyEvent keyevent) {
	}
	
    private JTable buildFilteredTable(String fullname, String name, String type, Vector allRows)
    {
        JTable table = null;
        // A null or empty name filter shows all rows.
        boolean flg = fullname != null && !fullname.isEmpty();
        if(!flg)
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
                String pattern = (new StringBuilder(".*")).append(fullname.toUpperCase()).append(".*").toString();
                try {
                    if(nameValue != null && nameValue.toString().toUpperCase().matches(pattern))
                        filteredRows.add(row);
                    else
                    if(labelValue != null && labelValue.toString().toUpperCase().matches(pattern))
                        filteredRows.add(row);
                } catch(java.util.regex.PatternSyntaxException e) {}

            }

            table = new JTable(filteredRows, executer.sobjectService.getColumnInfoColumns());
        }
     
        table.setCellSelectionEnabled(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setAutoCreateRowSorter(true);
        // A null default editor makes the cells read-only. Reordering is off, so columns stay at
        // their model positions.
        table.setDefaultEditor(java.lang.Object.class, null);
        table.getTableHeader().setReorderingAllowed(false);
        // The label field's text is passed on as the popup's name argument.
        table.addMouseListener(new TableDataPopupMenu(executer, table, name, type));
        table.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(table));
        return table;
    }
}
