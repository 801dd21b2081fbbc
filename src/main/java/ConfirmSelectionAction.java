/*
 * Backs the confirm button of MetadataSelectDialog. It rebuilds the dialog's selectedNames from
 * the checkboxes and closes the dialog only when at least one is checked.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

final class ConfirmSelectionAction implements ActionListener {
	
	private MetadataSelectDialog dialog;
	
	ConfirmSelectionAction(MetadataSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		// The list is rebuilt on every click, so a second confirm after an error holds no stale
		// names. Each checked box adds its label text.
		dialog.selectedNames = new ArrayList<>();
		for (JCheckBox cb : (ArrayList<JCheckBox>) dialog.checkBoxes) {
			if (cb.isSelected()) {
				dialog.selectedNames.add(cb.getText());
			}

		}
		// If nothing is checked, an error is shown and the dialog stays open for another try.
		if (dialog.selectedNames.size() == 0) {
			JOptionPane.showMessageDialog(dialog.getContentPane(), "To select metadata folder is required.", "Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			dialog.dispose();
		}
	}
	
}
