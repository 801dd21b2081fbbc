/*
 * Switches the executer between connected and disconnected. The current text of the connect button
 * decides which way it goes. actionPerformed reads the chosen connection name and, if it is
 * non-empty, starts a new thread that does the work. Connecting logs in through a new
 * SalesforceConnection, enables the execute and CSV export buttons, and then loads the sObjects
 * and session properties. Disconnecting closes the connection and clears the panels. All state
 * lives in the executer's shared fields, which run reads and changes directly.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ConnectToggleAction implements ActionListener, Runnable {

	private AppSOQLExecuter executer;
	private String connectionName;

	private ConnectToggleAction(AppSOQLExecuter appSoqlExecuter_) {
		this.executer = appSoqlExecuter_;
	}

	/**
	 * The byte argument is not read; it only selects this package-visible constructor.
	 */
	ConnectToggleAction(AppSOQLExecuter appSoqlExecuter_, byte unused_) {
		this(appSoqlExecuter_);
	}

	public final void actionPerformed(ActionEvent e_) {

		// The name is captured here, before the thread starts, so run logs in with the name that
		// was selected when the button was pressed.
		this.connectionName = (String) this.executer.connectionCombo
				.getSelectedItem();

		if (connectionName == null || connectionName.length() == 0) {
			JOptionPane.showMessageDialog(this.executer.getContentPane(),
					"Invalid Connection");
			return;
		}

		(new Thread(this)).start();
	}

	public final void run() {

		if (this.executer.connectButton.getText().equals("Connect")) {
			ConnectToggleAction action = this;

			// Both controls stay locked while login runs, so the choice cannot change and a second
			// attempt cannot start.
			action.executer.connectionCombo.setEnabled(false);
			action.executer.connectButton.setEnabled(false);

			action.executer.sobjectService = new SalesforceConnection(
					action.executer.progressBar);
			try {
				action.executer.startProgress("Attempt to Connect ["
						+ action.executer.connectionCombo.getSelectedItem()
						+ "]");

				// If login fails, the success updates below are skipped and control lands in one
				// of the two catch blocks.
				action.executer.sobjectService.login(action.connectionName);

				action.executer.connectButton.setText("Disconnect");

				action.executer.executeButton.setEnabled(true);

				action.executer.csvExportButton.setEnabled(true);

				action.executer.stopProgress();

			} catch (TrialExpiredException trialExpiredException_) {
				action.executer.connectionCombo.setEnabled(true);
				action.executer.stopProgress();
				JOptionPane.showMessageDialog(
						action.executer.getContentPane(),
						trialExpiredException_.toString(),
						"license error",
						JOptionPane.ERROR_MESSAGE);

				action.executer.connectButton.setEnabled(true);
				return;

			} catch (Exception e) {
				action.executer.stopProgress();

				String errorMessage = "<html><body><div width=400px>An error has occurred while connecting to Salesforce.<br>$err</div>"
						.replace("$err", e.toString());

				JOptionPane.showMessageDialog(action.executer.getContentPane(),
						errorMessage, "connect error",
						JOptionPane.ERROR_MESSAGE);

				action.executer.connectionCombo.setEnabled(true);
				return;
			} finally {
				action.executer.connectButton.setEnabled(true);
			}

			// Reached only after a successful login, since both catch blocks return.
			action.executer.setTitle("[" + action.executer.connectionCombo.getSelectedItem() + "] SOQL Execution");

			action.executer.showSObjects();
			action.executer.showSessionProperties();
		} else {
			this.executer.connectButton.setEnabled(false);

			try {
				// Any error while closing is ignored, so the UI is still reset to the disconnected
				// state.
				this.executer.sobjectService.closeConnection();
			} catch (Exception exception) {
			}

			this.executer.executeButton.setEnabled(false);

			this.executer.csvExportButton.setEnabled(false);
			this.executer.connectionCombo.setEnabled(true);
			this.executer.connectButton.setEnabled(true);

			this.executer.connectButton.setText("Connect");

			this.executer.sessionPanel.removeAll();
			this.executer.sobjectTablePanel.removeAll();
			this.executer.sobjectPanel.removeAll();
			this.executer.describeTabs.removeAll();
			this.executer.describeTabs.setVisible(false);

			// Moving each divider by one pixel and back makes the split panes lay out again after
			// their contents were removed.
			int sessionTabDividerLocation = this.executer.sessionSplit
					.getDividerLocation();
			this.executer.sessionSplit
					.setDividerLocation(sessionTabDividerLocation - 1);
			this.executer.sessionSplit
					.setDividerLocation(sessionTabDividerLocation);

			int lowerTopDividerLocation = this.executer.lowerSplit
					.getDividerLocation();
			this.executer.lowerSplit
					.setDividerLocation(lowerTopDividerLocation - 1);
			this.executer.lowerSplit
					.setDividerLocation(lowerTopDividerLocation);

			this.executer.setTitle("SOQL Execution");
		}
	}
}
