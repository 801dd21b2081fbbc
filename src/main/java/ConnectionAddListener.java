/*
 * Opens a modal login-info dialog owned by the connection profile dialog and centered over its
 * content pane; setVisible blocks until that dialog closes.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public final class ConnectionAddListener implements ActionListener {

	private ConnectionProfileDialog frame = null;

	// Construct
	public ConnectionAddListener(ConnectionProfileDialog uplFrm) {
		this.frame = uplFrm;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JDialog loginDia = new LoginInfoDialog(this.frame);
		loginDia.setModal(true);
		loginDia.setLocationRelativeTo(frame.getContentPane());
		loginDia.setVisible(true);
	}
}
