/*
 * Toggles between logging in to and out of the profile selected in the connection box, on a thread
 * started by actionPerformed. The private connected flag picks the branch on each run. Login
 * creates a SalesforceConnection tied to the progress bar, loads session info and the SObject
 * list, and fills the left panel with a filter field above a read-only SObject table. Logout
 * closes the connection and empties the panels. Either way the connect button is disabled while
 * working, re-enabled at the end, and the content panel is reset to an empty panel.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public final class CreatorConnectAction implements ActionListener, Runnable {
	/** アプリケーション */
	AppColCreater owner;
	/** 接続状態 */
	private boolean connected;

	public CreatorConnectAction(AppColCreater app) {
		this.owner = app;
		connected = false;
	}

	//-------------------------------------------------------------------------
	// @Override Runnable
	//--------------------

	@Override
	public final void run() {
		if (!connected) {
			owner.setStatus("Attempt to Connect [" + owner.connectionBox.getSelectedItem() + "]");
		} else {
			owner.setStatus("Disconnect");
		}

		// Connect/Disconnect 押下不可
		owner.connectButton.setEnabled(false);

		if (!connected) {
			// 未接続時
			// プロファイル選択不可
			owner.connectionBox.setEnabled(false);

			// The selection was already checked to be non-empty by actionPerformed.
			String connName = owner.connectionBox.getSelectedItem().toString();
			try {
				if (false) {
					throw (TrialExpiredException) null;
				}

				// 接続
				owner.connection = new SalesforceConnection(owner.progressBar);
				owner.connection.login(connName);
				// セッション情報取得
				owner.connection.getSessionInfo();
				SalesforceConnection.getPropertyColumns();
				owner.leftPanel.removeAll();
				owner.rightPanel.removeAll();
				Vector<Vector<String>> data = owner.connection.getTriggerableSObjects();
                JTable table = new JTable(data, SalesforceConnection.getSObjectInfoColumns());
                table.setCellSelectionEnabled(true);
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                // A null default editor makes every cell read-only.
                table.setDefaultEditor(Object.class, null);
                table.setShowHorizontalLines(false);      // 罫線の非表示
                table.setShowVerticalLines(false);
                table.setAutoCreateRowSorter(true);
                // カラム順変更不可
                table.getTableHeader().setReorderingAllowed(false);
                // カラムヘッダーにマウスイベント追加
                table.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(table));
                // The first two columns are widened to 130 pixels. The rest keep their default
                // width because auto-resize is off.
                int width = 130;
                table.getColumnModel().getColumn(0).setPreferredWidth(width);

                table.getColumnModel().getColumn(1).setPreferredWidth(width);

                table.addMouseListener(new TablePopupHandler(owner, table));
                owner.rightPanel.add(new JScrollPane(table), BorderLayout.CENTER);
                // left
                JTextField filterField = new UndoableTextField();
                filterField.setToolTipText("SObject Filter:find Name or Label Using RegExp.");
                // Each key release in the filter field passes its text to the owner's
                // filterSObjects.
                filterField.addKeyListener(new CreatorSObjectFilterKeyListener(this, filterField));
                owner.leftPanel.add(filterField, BorderLayout.NORTH);
                // The table's panel is nested in the center of the left panel, under the filter
                // field.
                owner.leftPanel.add(owner.rightPanel, BorderLayout.CENTER);

            } catch (TrialExpiredException e) {
            	// trial期間切れ
            	owner.connectionBox.setEnabled(true);
				owner.refreshState();
				// エラーメッセージ表示
				JOptionPane.showMessageDialog(owner.getContentPane(), e.toString(), "license error", JOptionPane.ERROR_MESSAGE);
				owner.connectButton.setEnabled(true);
				return;
            } catch (Exception ne) {
            	// その他例外
				String template = "<html><body><div width=400px>An error has occurred while connecting to Salesforce.<br>$err</div>";
				// The HTML div with a width wraps long exception text in the dialog.
				String message = template.replace("$err", ne.toString());
				// On failure the box and button are re-enabled and run returns without setting
				// connected, so the next click tries to log in again. The final state and content
				// reset are skipped.
				owner.connectionBox.setEnabled(true);
				owner.refreshState();
				// エラーメッセージ表示
                JOptionPane.showMessageDialog(
                		owner.getContentPane()
                		, message
                		, "connect error"
                		, JOptionPane.ERROR_MESSAGE
                );
				owner.connectButton.setEnabled(true);
				return;
            }
			// 接続済み
			connected = true;
			// Disconnect
			owner.connectButton.setText("Disconnect");
			owner.setTitle("[" + owner.connectionBox.getSelectedItem() + "] Simplified Tool for Create SObject-Column");
		} else {
			// 接続済み時
			// ログアウト
			owner.connection.closeConnection();
			connected = false;
			// Connect
			owner.connectButton.setText("Connect");
			// プロファイル選択可
			owner.connectionBox.setEnabled(true);
			owner.sObjectPanel.removeAll();
			
			owner.leftPanel.removeAll();
			owner.detailPanel.removeAll();
			// コンポーネントのレイアウトを再設定
			int pos = owner.splitPane.getDividerLocation();
			// Moving the divider one pixel and back forces the split pane to lay out its emptied
			// sides again without changing where the divider sits.
			owner.splitPane.setDividerLocation(pos + 1);
			owner.splitPane.setDividerLocation(pos);
			owner.setTitle("Simplified Tool for Create SObject-Column");
			
		}

		// Connect/Disconnect 押下可
		owner.connectButton.setEnabled(true);

		// 状態更新
		owner.refreshState();
		// Both branches end by replacing the content panel with an empty panel.
		owner.contentPanel.removeAll();
		owner.contentPanel.add(new JPanel(), BorderLayout.CENTER);
		owner.contentPanel.repaint();
	}

	//-------------------------------------------------------------------------
	// @Override ActionListener
	//------------------------

	@Override
	public final void actionPerformed(ActionEvent ae) {

		// A null or empty selection is rejected on the event thread, before any thread starts.
		String connectName = (String)owner.connectionBox.getSelectedItem();
		if (connectName == null || connectName.length() == 0) {
			JOptionPane.showMessageDialog(owner.getContentPane(), "Invalid Connection");
			return;
		}

		Thread thread = new Thread(this);
		thread.start();
	}

}
