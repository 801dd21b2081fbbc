import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

final class AutoMatchLabelListener implements ActionListener{
	private DataLoadTab view;
	AutoMatchLabelListener(DataLoadTab view){
		this.view = view;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		HashMap<String, String> capital2Case = new HashMap<String, String>();
		// Maps each upper-cased name in column 0 of the Excel column table to its original spelling. If
		// two names differ only in case, the later row wins.
		for(int a=0;a<this.view.excelColumnTable.getRowCount();a++){
			// A null cell in column 0 of the Excel column table throws here.
			capital2Case.put(this.view.excelColumnTable.getValueAt(a, 0).toString().toUpperCase(), this.view.excelColumnTable.getValueAt(a, 0).toString());
		}
		// This works like AutoMatchNameListener, except that it matches on column 2 instead of
		// column 1.
		for(int a=0;a<this.view.fieldTable.getRowCount();a++){
			// A null cell in column 2 throws; a row without a match gets empty text in column 0.
			if(capital2Case.keySet().contains(this.view.fieldTable.getValueAt(a, 2).toString().toUpperCase())){
				this.view.fieldTable.setValueAt(capital2Case.get(this.view.fieldTable.getValueAt(a, 2).toString().toUpperCase()), a, 0);
			}else{
				this.view.fieldTable.setValueAt("", a, 0);
			}
		}
		this.view.excelColumnTable.repaint();
	}

}
