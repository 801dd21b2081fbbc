/*
 * Toggles the Salesforce session of an AppObjDescripter window. A click checks the chosen
 * connection and starts run() on a new thread. On one run, run() logs in and builds the session,
 * SObject list and filter panels; on the next, it logs out and clears them. The connected flag is
 * kept between calls: it picks the branch and flips only after a successful login or a logout. The
 * connect button and connection box are disabled during the work and re-enabled before each
 * return.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class ConnectAction implements ActionListener, Runnable {
	AppObjDescripter owner;
	/**
	 * True only after a login completed without error; it decides whether the next run connects or
	 * disconnects.
	 */
	private boolean connected;

	public ConnectAction(final AppObjDescripter app) {
		this.owner = app;
		this.connected = false;
	}

	@Override
	public final void run() {
		if (!connected) {
			owner.startProgress("Attempt to Connect [" + owner.connectionBox.getSelectedItem() + "]");
		} else {
			owner.startProgress("Disconnect");
		}
		owner.connectButton.setEnabled(false);
		if (!connected) {
			owner.connectionBox.setEnabled(false);
			// actionPerformed has already rejected a null or empty selection, so toString here has
			// a value to work on.
			final String connection = owner.connectionBox.getSelectedItem().toString();
			try {
				// Each login creates a fresh SalesforceConnection, replaces owner.dataService and
				// reports progress through the shared progress bar.
				owner.dataService = new SalesforceConnection(owner.progressBar);
				owner.dataService.login(connection);
				owner.sessionPanel.removeAll();
				final java.util.Vector sessionInfo = owner.dataService.getSessionInfo();
				final JTable propTable = owner.createTable(sessionInfo, SalesforceConnection.getPropertyColumns());
				propTable.getColumnModel().getColumn(0).setPreferredWidth(150);
				propTable.getColumnModel().getColumn(1).setPreferredWidth(300);

				owner.sessionPanel.add(new JScrollPane(propTable));
				owner.sObjectsPanel.removeAll();

				owner.fieldsPanel.removeAll();
				final JTable objectTable = owner.createObjectTable();
				final JScrollPane objectScrollPane = new JScrollPane(objectTable);
				owner.fieldsPanel.add(objectScrollPane, java.awt.BorderLayout.CENTER);
				// After each key release, the filter field's listener passes the field text to
				// owner.showFields, which narrows the object table.
				final javax.swing.JTextField filterTextField = new UndoableTextField();
				filterTextField.setToolTipText("SObject Filter:find Name or Label Using RegExp.");
				filterTextField.addKeyListener(new FilterKeyListener(ConnectAction.this, filterTextField));
				owner.sObjectsPanel.add(filterTextField, java.awt.BorderLayout.NORTH);
				owner.sObjectsPanel.add(owner.fieldsPanel, java.awt.BorderLayout.CENTER);
				owner.objectTabs.removeAll();
			} catch (TrialExpiredException te) {
				owner.connectionBox.setEnabled(true);
				owner.stopProgress();
				JOptionPane.showMessageDialog(owner.getContentPane(), te.toString(), "license error", JOptionPane.ERROR_MESSAGE);
				owner.connectButton.setEnabled(true);
				return;
			} catch (Exception e) {
				// $err is replaced with the exception text, and the 400px div wraps long messages
				// inside the dialog.
				String messageTemplate = "<html><body><div width=400px>An error has occurred while connecting to Salesforce.<br>$err</div>";
				final String message = messageTemplate.replace("$err", e.toString());
				owner.connectionBox.setEnabled(true);
				owner.stopProgress();
				JOptionPane.showMessageDialog(owner.getContentPane(), message, "connect error", JOptionPane.ERROR_MESSAGE);
				owner.connectButton.setEnabled(true);
				return;
			}

			// Reached only when every step in the try succeeded.
			connected = true;
			owner.exportButton.setEnabled(true);
			owner.connectButton.setText("Disconnect");
			owner.setTitle("[" + owner.connectionBox.getSelectedItem() + "] SObject Description");
		} else {
			owner.dataService.closeConnection();

			connected = false;
			owner.connectButton.setText("Connect");
			owner.connectionBox.setEnabled(true);
			owner.exportButton.setEnabled(false);
			owner.sessionPanel.removeAll();
			owner.sObjectsPanel.removeAll();

			// 分割位置を一度ずらして戻し、再配置させる
			int location = owner.splitPane.getDividerLocation();
			owner.splitPane.setDividerLocation(location + 1);
			owner.splitPane.setDividerLocation(location);

			owner.setTitle("SObject Description");
			owner.mainTabs.repaint();
		}
		owner.connectButton.setEnabled(true);
		owner.stopProgress();

		// Runs after both branches and resets the description area to an empty panel.
		owner.descriptionPanel.removeAll();
		owner.descriptionPanel.add(new JPanel(),java.awt.BorderLayout.CENTER);
		owner.descriptionPanel.repaint();
	}

	/**
	 * @param actionEvent アクション イベント.
	 */
	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {
		// A null or empty connection name is refused here, so run() can rely on a selected item.
		final String connection = (String) owner.connectionBox.getSelectedItem();
		if (connection == null || connection.length() == 0) {
			JOptionPane.showMessageDialog(owner.getContentPane(), "Invalid Connection");
		} else {
			// Login runs off the event thread, so the window is not blocked while it connects.
			final Thread t = new Thread(this);
			t.start();
		}
	}
}
