import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Opens an empty login dialog for creating a new connection profile.
 */
public final class ConnectionAddListener implements ActionListener {

	private ConnectionProfileDialog profileDialog = null;

	// Construct
	public ConnectionAddListener(ConnectionProfileDialog profileDialog) {
		this.profileDialog = profileDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JDialog loginDia = new LoginInfoDialog(this.profileDialog);
		loginDia.setModal(true);
		loginDia.setLocationRelativeTo(profileDialog.getContentPane());
		loginDia.setVisible(true);
	}
}
