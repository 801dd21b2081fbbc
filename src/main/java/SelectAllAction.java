/*
 * Checks every checkbox in MetadataSelectDialog's checkBoxes list. selectedNames is rebuilt only
 * when the user confirms.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;

final class SelectAllAction implements ActionListener {
	
	private MetadataSelectDialog dialog;
	
	SelectAllAction(MetadataSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		for (JCheckBox cb : (ArrayList<JCheckBox>) dialog.checkBoxes) {
			cb.setSelected(true);
		}
	}
	
}
