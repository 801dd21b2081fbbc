/*
 * Builds the add-columns screen for one SObject. The screen has a read-only Name and Label header,
 * the input table, the Add Column and Cancel buttons, and a result table below a vertical split.
 * One AddColumnTask, sharing both tables, is wired to the add button, and a CancelListener holding
 * that same task is wired to the cancel button. It then loads the object's columns with
 * refreshColumns and refreshes the application state. A null object name shows an error dialog and
 * builds nothing.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public final class ShowDescriptionTask implements Runnable {

	private String sObjectName;
	private AppColCreater owner;

	public ShowDescriptionTask(AppColCreater app, String sObjectName) {
		this.owner = app;
		this.sObjectName = sObjectName;
	}

	//-------------------------------------------------------------------------
	// @Override Runnable
	//--------------------

	@Override
	public final void run() {
		
		if (sObjectName == null) {
			JOptionPane.showMessageDialog(
					owner.getContentPane()
					, "オブジェクト名を入力して下さい。"
					, "入力エラー"
					, JOptionPane.ERROR_MESSAGE
					);
			return;
		}

		// ステータスバーに表示
		owner.setStatus("getting SObject Description");

		// 選択したオブジェクトの項目情報表示処理を実行
		owner.sObjectPanel.removeAll();
		
		owner.detailPanel.removeAll();
		JPanel objectPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		String objectLabelName = owner.connection.getSObjectLabel(sObjectName);
		// A LinkedHashMap keeps Name before Label in the header.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("Name", sObjectName);
		map.put("Label", objectLabelName);
		for (String key : map.keySet()) {
			objectPanel.add(new JLabel(key));
			JTextField valueField = new JTextField(map.get(key));
			valueField.setEditable(false);
			objectPanel.add(valueField);
		}
		JTable table = AppColCreater.createInputTable(owner);
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(objectPanel, BorderLayout.NORTH);
		JPanel centerContentPanel = new JPanel(new BorderLayout());
		centerContentPanel.setBorder(BorderFactory.createTitledBorder("Custom Fields To Add（You can paste using ctrl+v . When direct input, push F2 and cell to be editing."));
		centerContentPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		contentPanel.add(centerContentPanel, BorderLayout.CENTER);
		
		JButton add = new JButton("Add Column");
		JButton cancel = new JButton("Cancel");
		// Cancel starts disabled and is enabled by AddColumnTask once its checks pass.
		cancel.setEnabled(false);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(new JLabel("If Field Name(API) exists , the attributes of the Field Name(API) are updated."));
		buttonPanel.add(add);
		buttonPanel.add(cancel);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// Zero minimum sizes let the divider shrink either side all the way.
		contentPanel.setMinimumSize(new Dimension(0, 0));
		
		JSplitPane horizonSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		horizonSplitPane.add(contentPanel);
		
		JPanel resultPanel = new JPanel(new BorderLayout());
		resultPanel.setBorder(BorderFactory.createTitledBorder("Result"));
		JTable resultTable = AppColCreater.createResultTable(owner);
		resultPanel.add(new JScrollPane(resultTable), BorderLayout.CENTER);
		resultPanel.setMinimumSize(new Dimension(0, 0));
		
		horizonSplitPane.add(resultPanel);
		// The input area gets the top 400 pixels, and the result table gets the rest.
		horizonSplitPane.setDividerLocation(400);
		
		owner.sObjectPanel.add(horizonSplitPane, BorderLayout.CENTER);

		AddColumnTask addColumnTask = new AddColumnTask(
				owner
				, add
				, cancel
				, sObjectName
				, table
				, resultTable
				);
		add.addActionListener(addColumnTask);
		// The listener holds the same task instance, so its flag reaches the running loop.
		cancel.addActionListener(new CancelListener(this, addColumnTask));

		owner.refreshColumns(sObjectName);

		owner.refreshState();
	}

}
