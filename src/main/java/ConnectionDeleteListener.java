import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Removes the selected connection profile after the user confirms, then saves and refreshes the
 * list.
 */
public final class ConnectionDeleteListener implements ActionListener {

	private ConnectionProfileDialog profileDialog = null;

	// Construct
	public ConnectionDeleteListener(ConnectionProfileDialog profileDialog) {
		this.profileDialog = profileDialog;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Check
		Object selectedName = profileDialog.connectionList.getSelectedValue();
		if (selectedName == null) {
			JOptionPane.showMessageDialog(profileDialog.getContentPane(), "Select Connection Name to Delete.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int res = JOptionPane.showConfirmDialog(profileDialog.getContentPane(), "Are you sure to Delete?");
		// Zero is the Yes option; No, Cancel and closing the dialog all abort.
		if (res != JOptionPane.YES_OPTION) {
			return;
		}
		AppSettings app = AppSettings.getInstance();
		app.getConnections().remove(selectedName);
		app.save();
		profileDialog.refreshList();
	}
}
