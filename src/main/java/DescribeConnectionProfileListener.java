/*
 * Opens a modal ConnectionProfileDialog centred over the AppObjDescripter window. Because it is
 * modal, setVisible returns only after the dialog closes.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * クリックされたときにモーダルダイアログを表示するリスナー
 */
public final class DescribeConnectionProfileListener implements ActionListener {
	private AppObjDescripter app= null;

	public DescribeConnectionProfileListener(AppObjDescripter app) {
		this.app = app;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		final JDialog dialog = new ConnectionProfileDialog();
		dialog.setModal(true);
		dialog.setLocationRelativeTo(app.getContentPane());
		dialog.setVisible(true);
	}
}
