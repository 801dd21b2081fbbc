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
		// Maps each upper-cased name in column 0 of the mapping table to its original spelling. If
		// two names differ only in case, the later row wins.
		for(int a=0;a<this.view.mappingTable.getRowCount();a++){
			capital2Case.put(this.view.mappingTable.getValueAt(a, 0).toString().toUpperCase(), this.view.mappingTable.getValueAt(a, 0).toString());
		}
		// Column 0 is filled from column 1 by a case-insensitive match, or cleared when nothing
		// matches. A null cell throws.
		for(int a=0;a<this.view.excelTable.getRowCount();a++){
			if(capital2Case.keySet().contains(this.view.excelTable.getValueAt(a, 1).toString().toUpperCase())){
				this.view.excelTable.setValueAt(capital2Case.get(this.view.excelTable.getValueAt(a, 1).toString().toUpperCase()), a, 0);
			}else{
				this.view.excelTable.setValueAt("", a, 0);
			}
		}
		this.view.mappingTable.repaint();
	}

}
