/*
 * Shows a new ConnectionProfileDialog as a modal dialog positioned relative to the executer's
 * content pane, so actionPerformed does not return until the user closes it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Opens the connection profile dialog.
 */
public final class SoqlConnectionProfileAction implements ActionListener {
	private AppSOQLExecuter executor;

	public SoqlConnectionProfileAction(AppSOQLExecuter executor_) {
		this.executor = executor_;
	}

	public final void actionPerformed(ActionEvent e) {
		JDialog dialog = new ConnectionProfileDialog();
		dialog.setModal(true);
		dialog.setLocationRelativeTo(executor.getContentPane());
		dialog.setVisible(true);
	}
}
