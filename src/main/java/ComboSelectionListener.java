import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JComboBox;

final class ComboSelectionListener implements ActionListener {

    private CellEditorTable table;
    private final JComboBox combo;
    private final int row;
    private final HashMap selections;

    ComboSelectionListener(CellEditorTable table, JComboBox combo, int row, HashMap selections) {
        this.table = table;
        this.combo = combo;
        this.row = row;
        this.selections = selections;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Column 5 is cleared when the choice is empty or differs from the last one seen
        // for this row, so it never keeps a field of a different object.
        if (AppExcelDataLoader.isEmptyValue(table.tab.loader, combo.getSelectedItem())) {
            table.setValueAt("", row, 5);
        } else if (!combo.getSelectedItem().toString().equals(selections.get("" + row))) {
            table.setValueAt("", row, 5);
        }
        // Selections are keyed by the row number as a string.
        selections.put("" + row, (String) combo.getSelectedItem());
    }
}
