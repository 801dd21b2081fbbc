/*
 * Duplicates the selected connection profile under a new unused name, saves the settings,
 * refreshes the list and selects the new entry; with nothing selected it shows an error and stops.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

public final class ConnectionCopyListener implements ActionListener {

	private ConnectionProfileDialog frame = null;

	// Construct
	public ConnectionCopyListener(ConnectionProfileDialog uplFrm) {
		this.frame = uplFrm;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		Object obj = frame.connectionList.getSelectedValue();
		if (obj == null) {
			JOptionPane.showMessageDialog(frame.getContentPane(), "Select Connection Name to Copy", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		AppSettings app = AppSettings.getInstance();
		HashMap<String, String> connectInfo = (HashMap<String, String>) app.getConnections().get(obj);
		
		// Append "copy" until the name is unique
		String newVal = obj.toString();
		// The do-while appends at least once, so the copy never reuses the original key; e.g. "db"
		// becomes "dbcopy", or "dbcopycopy" if "dbcopy" already exists.
		do {
			newVal = newVal + "copy";
		} while (app.getConnections().containsKey(newVal));
		
		app.getConnections().put(newVal, connectInfo);
		app.save();
		frame.refreshList();
		frame.connectionList.setSelectedValue(newVal, true);
	}
}
