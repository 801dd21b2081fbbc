/*
 * When fired, opens a modal proxy settings dialog placed relative to the executer's content pane.
 * Because the dialog is modal, setVisible blocks until it closes.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public final class OptionsAction implements ActionListener {
	private AppSOQLExecuter executor;

	public OptionsAction(AppSOQLExecuter executor_) {
		this.executor = executor_;
	}

	public final void actionPerformed(ActionEvent e_) {
		JDialog dialog = new ProxySettingsDialog();
		dialog.setModal(true);
		dialog.setLocationRelativeTo(executor.getContentPane());
		dialog.setVisible(true);

	}
}
