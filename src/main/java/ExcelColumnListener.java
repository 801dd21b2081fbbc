/*
 * Refreshes the one-column Excel Column table from the sheet chosen in the tab's sheet combo,
 * reading the column names through the tab's workbook object. It then blanks the first column of
 * every row in the field table. All the state it touches is on the tab reached through the task's
 * chooser listener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

final class ExcelColumnListener implements ActionListener {
	private ExcelLoadTask context;

	ExcelColumnListener(ExcelLoadTask task) {
		super();
		context = task;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// A null or blank sheet choice gives an empty table with only its header.
		if (context.chooserListener.tab.sheetCombo.getSelectedItem() == null || context.chooserListener.tab.sheetCombo.getSelectedItem().toString().isEmpty()) {
			DefaultTableModel tm = new DefaultTableModel(new Object[][] {}, new Object[] { "Excel Column" });
			context.chooserListener.tab.excelColumnTable.setModel(tm);
			context.chooserListener.tab.excelColumnTable.getColumnModel().getColumn(0).setPreferredWidth(130);
			context.chooserListener.tab.excelColumnTable.repaint();
		} else {
			try {
				List<String> columnNames = context.chooserListener.tab.excelWorkbook.getColumnNames((String) context.chooserListener.tab.sheetCombo.getSelectedItem());

				// One row per column name; for example, the names Name and Amount become the rows
				// {Name} and {Amount}.
				Object[][] columnValue = new Object[columnNames.size()][1];
				for (int j = 0; j < columnNames.size(); j++) {
					columnValue[j][0] = columnNames.get(j);
				}

				DefaultTableModel model = new DefaultTableModel(columnValue, new Object[] { "Excel Column" });
				context.chooserListener.tab.excelColumnTable.setModel(model);
				context.chooserListener.tab.excelColumnTable.getColumnModel().getColumn(0).setPreferredWidth(130);
				context.chooserListener.tab.excelColumnTable.repaint();
			} catch (Throwable t) {
				JOptionPane.showMessageDialog(context.chooserListener.tab.loader.getContentPane(), t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				context.chooserListener.tab.sheetCombo.setSelectedItem("");
				DefaultTableModel tm = new DefaultTableModel(new Object[][] {}, new Object[] { "Excel Column" });
				context.chooserListener.tab.excelColumnTable.setModel(tm);
				context.chooserListener.tab.excelColumnTable.getColumnModel().getColumn(0).setPreferredWidth(130);
				context.chooserListener.tab.excelColumnTable.repaint();
			}

		}

		// Runs on every path, so no row keeps a value chosen against the earlier column list.
		for (int i = 0; i < context.chooserListener.tab.fieldTable.getRowCount(); i++) {
			context.chooserListener.tab.fieldTable.setValueAt("", i, 0);
		}
	}
}
