/*
 * Shows the Excel column names for a DataLoadTab, drawing each cell black on white. A cell turns
 * blue when its value equals the Mapping entry of any row in the owner's fieldTable, so columns
 * already mapped stand out.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class ExcelColumnTable extends JTable
{
	private DataLoadTab owner;

	ExcelColumnTable(DataLoadTab owner, Object[][] data, Object[] columnNames) {

		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int columnIndex) {

		Component c = super.prepareRenderer(renderer, rowIndex, columnIndex);
		c.setForeground(Color.black);
		c.setBackground(Color.white);
		for (int i = 0; i < this.owner.fieldTable.getRowCount(); i++) {
			if (getValueAt(rowIndex, columnIndex).equals(this.owner.fieldTable.getValueAt(i, 0))) {
				c.setForeground(Color.BLUE);
				break;
			}
		}
		return c;
	}
}
