import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

final class AutoMatchNameListener implements ActionListener{
	private DataLoadTab view;
	AutoMatchNameListener(DataLoadTab view){
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		HashMap<String, String> capital2Case = new HashMap<String, String>();
		// Maps each upper-cased name in column 0 of the Excel column table to its original spelling. If
		// two names differ only in case, the later row wins.
		for(int a=0;a<this.view.excelColumnTable.getRowCount();a++){
			// An empty Excel column table leaves the map empty, so every row of the field table
			// has column 0 cleared.
			capital2Case.put(this.view.excelColumnTable.getValueAt(a, 0).toString().toUpperCase(), this.view.excelColumnTable.getValueAt(a, 0).toString());
		}
		// Column 0 is filled from column 1 by a case-insensitive match, or cleared when nothing
		// matches. A null cell throws.
		for(int a=0;a<this.view.fieldTable.getRowCount();a++){
			if(capital2Case.keySet().contains(this.view.fieldTable.getValueAt(a, 1).toString().toUpperCase())){
				this.view.fieldTable.setValueAt(capital2Case.get(this.view.fieldTable.getValueAt(a, 1).toString().toUpperCase()), a, 0);
			}else{
				this.view.fieldTable.setValueAt("", a, 0);
			}
		}
		// Only the Excel column table is repainted here.
		this.view.excelColumnTable.repaint();
	}

}
