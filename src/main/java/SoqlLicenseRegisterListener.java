/*
 * Shows a message when a license is already registered; otherwise opens the license dialog over
 * the executer's frame.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class SoqlLicenseRegisterListener implements ActionListener {
	SoqlLicenseRegisterListener( AppSOQLExecuter soqlexecuter) {
		this.executer = soqlexecuter;
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {
		if(LicenseUtils.isRegistered())
			JOptionPane.showMessageDialog(executer.getContentPane(), "Licens Key is Registered.");
		else
			LicenseUtils.showLicenseDialog(executer.getFrame());
	}

	private AppSOQLExecuter executer = null;
	
}
