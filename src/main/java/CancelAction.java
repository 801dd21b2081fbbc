/*
 * Backs the cancel button of MetadataSelectDialog: it discards the user's choices and closes the
 * dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

final class CancelAction implements ActionListener {
	
	private MetadataSelectDialog dialog;
	
	CancelAction(MetadataSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		// selectedNames is set to a new empty list rather than null, so any checkbox choices made
		// before cancelling are dropped.
		dialog.selectedNames = new ArrayList<>();
		dialog.dispose();
	}
	
}
