/*
 * Opens a modal ProxySettingsDialog centred over the AppExcelDataLoader window when triggered; the
 * call returns only after the dialog closes.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * クリックされたときにモーダルダイアログを表示するリスナー
 */
public final class ShowDialogListener implements ActionListener {
	private AppExcelDataLoader app = null;

	public ShowDialogListener(AppExcelDataLoader app) {
		this.app = app;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		final JDialog dialog = new ProxySettingsDialog();
		dialog.setModal(true);
		dialog.setLocationRelativeTo(app.getContentPane());
		dialog.setVisible(true);
	}
}
