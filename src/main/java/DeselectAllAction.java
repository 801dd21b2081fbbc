/*
 * Clears every checkbox in MetadataSelectDialog's checkBoxes list. It changes only the visible
 * check state; selectedNames is left alone until confirm or cancel.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;

final class DeselectAllAction implements ActionListener {
	
	private MetadataSelectDialog dialog;
	
	DeselectAllAction(MetadataSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		for (JCheckBox cb : (ArrayList<JCheckBox>) dialog.checkBoxes) {
			cb.setSelected(false);
		}
	}
	
}
