/*
 * Backs the register button of a license dialog. It passes the typed key to
 * LicenseUtils.registerLicense and closes the dialog on success.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

final class LicenseRegisterAction implements ActionListener {
	
	private final JTextField keyField;
	private final JDialog dialog;
	
	LicenseRegisterAction(JTextField keyText, JDialog dialog) {
		this.keyField = keyText;
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		try {
			String keyStr = keyField.getText();
			// A null text value is sent as an empty string.
			LicenseUtils.registerLicense((keyStr == null) ? "" : keyStr);
			JOptionPane.showMessageDialog(dialog, "License key is registered.Thanks.", "Information",
					JOptionPane.INFORMATION_MESSAGE);
			this.dialog.dispose();
		} catch (Exception exception) {
			// On any exception the message is shown and the dialog stays open, so the user can
			// correct the key and try again.
			JOptionPane.showMessageDialog(dialog, exception.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}
	
}
