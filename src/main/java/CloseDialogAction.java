/*
 * Action listener that closes the dialog given at construction by calling dispose on it each time
 * it fires.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class CloseDialogAction implements ActionListener {
	private final JDialog dialog;

	CloseDialogAction(final JDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(final ActionEvent e) {
		this.dialog.dispose();
	}
}
