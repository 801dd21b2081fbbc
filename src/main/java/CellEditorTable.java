/*
 * A JTable whose only editable cells are columns 4 and 5, each edited through a combo box. On
 * reference rows, column 4 offers the display names of the objects a field references, and column
 * 5 offers the ID lookup fields of the object chosen there. Lookup fields come from the data
 * service and are cached per object name. Column 4 choices are tracked per row in a shared map by
 * ComboSelectionListener, which clears column 5 when the choice changes.
 */
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

final class CellEditorTable extends JTable {

    DataLoadTab tab;
    /**
     * Maps an object name to its ID lookup field list, filled as names are first edited, so each
     * name is fetched once it succeeds.
     */
    private final HashMap lookupFieldCache;
    /**
     * Maps the row number, as a string, to the last column 4 choice, and is handed to each
     * ComboSelectionListener.
     */
    private final HashMap selectionMap;

    CellEditorTable(DataLoadTab tab, Vector rows, Vector columns, HashMap lookupFields, HashMap selections) {
        super(rows, columns);
        this.tab = tab;
        lookupFieldCache = lookupFields;
        selectionMap = selections;
    }

    @Override
    public final TableCellEditor getCellEditor(int row, int col) {
        if (col == 4 && isReferenceRow(row)) {
            String name = getValueAt(row, 1).toString();
            String references = (String) tab.referenceSObjects.get(name);
            // The stored value is a comma-separated list of object names; for example, "A,B" gives
            // two entries.
            String[] referenceList = references.split(",");
            ArrayList<String> referenceNames = new ArrayList<String>(Arrays.asList(referenceList));
            ArrayList<String> displayNames = tab.loader.dataService.getSObjectDisplayNames(referenceNames);

            // The blank first entry lets the user clear the choice, which makes the listener empty
            // column 5.
            displayNames.add(0, "");
            JComboBox cb = new JComboBox(displayNames.toArray());
            // A new combo and listener are built on each call, so the listener is bound to this
            // row.
            ComboSelectionListener listener = new ComboSelectionListener(this, cb, row, selectionMap);
            cb.addActionListener(listener);

            return new DefaultCellEditor(cb);
        } else if (col == 5) {
            // An empty choice in column 4 has no fields to pick, so column 5 gets an empty combo.
            if (AppExcelDataLoader.isEmptyValue(tab.loader, getValueAt(row, 4))) {
                JComboBox cb = new JComboBox();
                return new DefaultCellEditor(cb);
            } else {
                // Only the first space-separated word of the column 4 text is the object name; for
                // example, "Foo Bar" gives "Foo".
                String name = getValueAt(row, 4).toString().split(" ")[0];
                try {
                    ArrayList<String> lookupFieldNames = new ArrayList<String>();
                    // A failed fetch is not cached, so the next edit of that name tries the
                    // service again.
                    if (lookupFieldCache.keySet().contains(name)) {
                        lookupFieldNames = (ArrayList<String>) lookupFieldCache.get(name);
                    } else {
                        lookupFieldNames = tab.loader.dataService.getIdLookupFields(name);
                        lookupFieldCache.put(name, lookupFieldNames);
                    }
                    JComboBox cb = new JComboBox(lookupFieldNames.toArray());
                    return new DefaultCellEditor(cb);
                } catch (Exception e) {
                    // No field list could be had: an empty combo, as for an empty choice.
                    return new DefaultCellEditor(new JComboBox());
                }
            }
        }
        // Other columns get JTable's default editor, but isCellEditable keeps them read-only.
        return super.getCellEditor(row, col);
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // Columns 0 to 3 are never editable, and column 5 opens only once column 4 holds a
        // non-empty value.
        if (columnIndex <= 3) {
            return false;
        } else if (columnIndex == 4 && isReferenceRow(rowIndex)) {
            return true;
        } else if (columnIndex == 5 && getValueAt(rowIndex, 4) != null && !getValueAt(rowIndex, 4).equals("")) {
            return true;
        }
        return false;
    }

    @Override
    public final Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component comp = super.prepareRenderer(renderer, row, column);
        // Colors are reset on each call because JTable reuses one renderer component across cells.
        comp.setBackground(Color.WHITE);
        comp.setForeground(Color.black);
        if (column == 0) {
            comp.setForeground(Color.BLUE);
        }
        // Read-only cells are shaded with the shared background color.
        if (column > 0 && column <= 3) {
            comp.setBackground(AppExcelDataLoader.backgroundColor);
        } else if (column == 4 && !isReferenceRow(row)) {
            comp.setBackground(AppExcelDataLoader.backgroundColor);
        } else if (column == 5 && !isReferenceRow(row)) {
            comp.setBackground(AppExcelDataLoader.backgroundColor);
        } else if (column == 5 && getValueAt(row, 4) != null && !getValueAt(row, 4).toString().isEmpty()) {
            if (getValueAt(row, 5) == null || getValueAt(row, 5).toString().isEmpty()) {
                comp.setBackground(Color.ORANGE);
            } else {
                comp.setBackground(Color.WHITE);
            }
        }
        
        return comp;
    }

    // A row is a reference row when its type column says "reference" and the field is a known reference field
    private boolean isReferenceRow(int row) {
        // Column 3 holds the type and column 1 the field name.
        if (getValueAt(row, 3).toString().equals("reference") && tab.referenceFields.get(getValueAt(row, 1).toString()) != null) {
            return true;
        } else {
            return false;
        }
    }
}
