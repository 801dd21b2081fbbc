/*
 * Opens a modal login-info dialog given the selected connection name, centered over the profile
 * dialog; without a selection it shows an error instead.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class ConnectionEditListener implements ActionListener {

	private ConnectionProfileDialog frame = null;

	// Construct
	public ConnectionEditListener(ConnectionProfileDialog uplFrm) {
		this.frame = uplFrm;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object connectObj = frame.connectionList.getSelectedValue();
		if (connectObj == null) {
			JOptionPane.showMessageDialog(frame.getContentPane(), "Select Connection Name to Edit.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The selected list value is passed on as a string; setVisible blocks until this modal
		// dialog is closed.
		JDialog loginDia = new LoginInfoDialog(this.frame, connectObj.toString());
		loginDia.setModal(true);
		loginDia.setLocationRelativeTo(frame.getContentPane());
		loginDia.setVisible(true);
	}
}
