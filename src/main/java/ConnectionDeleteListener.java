/*
 * Removes the selected connection profile from the shared settings after a Yes confirmation, saves
 * them and refreshes the list; with no selection it shows an error.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public final class ConnectionDeleteListener implements ActionListener {

	private ConnectionProfileDialog frame = null;

	// Construct
	public ConnectionDeleteListener(ConnectionProfileDialog uplFrm) {
		this.frame = uplFrm;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Check
		Object obj = frame.connectionList.getSelectedValue();
		if (obj == null) {
			JOptionPane.showMessageDialog(frame.getContentPane(), "Select Connection Name to Delete.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Any answer but Yes, including No, Cancel or closing the dialog, leaves the settings
		// untouched.
		int res = JOptionPane.showConfirmDialog(frame.getContentPane(), "Are you sure to Delete?");
		if (res != JOptionPane.YES_OPTION) {
			return;
		}
		AppSettings app = AppSettings.getInstance();
		app.getConnections().remove(obj);
		app.save();
		frame.refreshList();
	}
}
