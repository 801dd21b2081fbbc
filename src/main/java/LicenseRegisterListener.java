/*
 * If a license key is already registered, says so in a message; otherwise opens the modal license
 * key dialog over the owner's frame.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class LicenseRegisterListener implements ActionListener {
	private AppObjDescripter owner;

	LicenseRegisterListener(final AppObjDescripter app) {
		this.owner = app;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {

		// 未登録の場合のみライセンスキー入力ダイアログを表示する
		if (LicenseUtils.isRegistered()) {
			JOptionPane.showMessageDialog(owner.getContentPane(), "Licens Key is Registered.");
		} else {
			LicenseUtils.showLicenseDialog(owner.getFrame());
		}
	}
}
