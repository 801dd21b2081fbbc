/*
 * Blanks column 0 of every field-table row, clearing any Excel column matches set there, and then
 * repaints the Excel column table.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearValuesListener implements ActionListener{
	private DataLoadTab view;
	ClearValuesListener(DataLoadTab view){
		this.view = view;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		for(int a=0;a<this.view.fieldTable.getRowCount();a++){
			this.view.fieldTable.setValueAt("", a, 0);
		}
		this.view.excelColumnTable.repaint();
	}

}
