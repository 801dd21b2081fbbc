/*
 * Checks the rows typed into the input table, then turns each row that has a field name into a
 * Salesforce metadata CustomField and saves it on the chosen SObject, writing one status per row
 * into the result table. A click on the add button starts run on a new thread. A CancelListener
 * can set cancelled, and the row loop checks it before each row. Existing field names are read
 * once through describeSObject, and that list decides whether each save is a create or an update.
 * After the loop, run restores the buttons and progress bar, reports the outcome in a dialog, and
 * starts a RefreshTask to reload the object's columns.
 */
import com.sforce.soap._2006._04.metadata.CustomField;
import com.sforce.soap._2006._04.metadata.DeleteConstraint;
import com.sforce.soap._2006._04.metadata.FieldType;
import com.sforce.soap._2006._04.metadata.Picklist;
import com.sforce.soap._2006._04.metadata.PicklistValue;
import com.sforce.soap.partner.Field;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

final class AddColumnTask implements ActionListener, Runnable {

	/** アプリケーション */
	AppColCreater owner;
	
	private JButton addButton;
	private JButton cancelButton;
	
	/**
	 * Package-private so that RefreshTask can read which object to reload.
	 */
	String sObjectName;
	private JTable columnTable;
	private JTable resultTable;
	
	/**
	 * Volatile because CancelListener writes it on the event thread while run reads it on the
	 * worker thread. run resets it to false at the end, so the next click starts uncancelled.
	 */
	public volatile boolean cancelled;
	
	public AddColumnTask(AppColCreater app, JButton addButton, JButton cancelButton,
			String sObjectName, JTable columnTable, JTable resultTable) {
		owner = app;
		this.addButton = addButton;
		this.cancelButton = cancelButton;
		
		this.sObjectName = sObjectName;
		this.columnTable = columnTable;
		this.resultTable = resultTable;
	}
	
	/**
	 * Each click runs the task on a new thread, which keeps the describe and save calls off the
	 * event thread.
	 */
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		columnTable.repaint();
		Thread action = new Thread(this);
		action.start();
	}
	
	@Override
	public final void run() {
		String error = null;
		try {
			// First check: a row with a name but a blank type stops the run. A row with no name is
			// not checked here.
			boolean validTypes = true;
			for (int i = 0; i < columnTable.getRowCount(); i++) {
				Object name = columnTable.getValueAt(i, 0);
				Object type = columnTable.getValueAt(i, 2);

				// 項目名があるが、型が設定されていない場合、エラー
				if (!isBlank(name) && isBlank(type)) {
					validTypes = false;
					break;
				}
			}
			// A failed check returns straight out of run. The buttons are left as they were, and
			// no result dialog or refresh follows.
			if (!validTypes) {
				JOptionPane.showMessageDialog(owner.getContentPane()
						, "Type is required." 
						, "Error" 
						, JOptionPane.ERROR_MESSAGE
				);
				columnTable.requestFocus();
				return;
			}
			// Every non-blank precision must parse as an int. The 18 limit applies only to the
			// type key mapped to FieldType.Number, and the 255 limit only to the key mapped to
			// FieldType.Text. For example, "20" fails on a number row, passes on a text row, and
			// "abc" fails on any row.
			boolean validPrecision = true;
			for (int i = 0; i < columnTable.getRowCount(); i++) {
				Object precision = columnTable.getValueAt(i, 3);

				if (!isBlank(precision)) {
					try {
						int p = Integer.parseInt(precision.toString());
						if (AppColCreater.text("数値").equals(columnTable.getValueAt(i, 2)) && p > 18) {
							validPrecision = false;
							break;
						} else if (AppColCreater.text("テキスト").equals(columnTable.getValueAt(i, 2)) && p > 255) {
							validPrecision = false;
							break;
						}
					} catch (Exception ex) {
						validPrecision = false;
						break;
					}
				}
			}
			if (!validPrecision) {
				JOptionPane.showMessageDialog(owner.getContentPane()
						, "Invalid Precision" 
						, "Error" 
						, JOptionPane.ERROR_MESSAGE
				);
				columnTable.requestFocus();
				return;
			}
			// Scale is checked on every row whatever its type: it must parse and be at most 17, so
			// "18" or "x" fails.
			boolean validScale = true;
			for (int i = 0; i < columnTable.getRowCount(); i++) {
				Object scale = columnTable.getValueAt(i, 4);

				if (!isBlank(scale)) {
					try {
						int s = Integer.parseInt(scale.toString());
						if (s > 17) {
							validScale = false;
							break;
						}
					} catch (Exception ex) {
						validScale = false;
						break;
					}
				}
			}
			if (!validScale) {
				JOptionPane.showMessageDialog(owner.getContentPane()
						, "Invalid Scale" 
						, "Error" 
						, JOptionPane.ERROR_MESSAGE
				);
				columnTable.requestFocus();
				return;
			}

			addButton.setEnabled(false);
			cancelButton.setEnabled(true);
			// ---------------------------------------------------------
			// ここから処理開始
			// ---------------------------------------------------------
			// 結果テーブル初期化
			for (int i = 0; i < resultTable.getRowCount(); i++) {
				for (int j = 0; j < resultTable.getColumnCount(); j++) {
					resultTable.setValueAt("", i, j);
				}
			}
			
			// 対象SObjectに登録済みの項目名取得
			SalesforceConnection sfcon = owner.connection;
			// Existing names are read once, before any save, and they decide create versus update
			// for every row in this run.
			ArrayList<String> fieldNames = new ArrayList<String>();
			for (Field f : sfcon.partnerStub.describeSObject(sObjectName).getFields()) {
				fieldNames.add(f.getName());
			}
			
			// Only named rows are counted, so the bar can reach its maximum. With 5 rows of which
			// 2 have blank names, the maximum is 3 and the first save shows "1/3".
			int total = 0;
			for (int i = 0; i < columnTable.getRowCount(); i++) {
				if (!isBlank(columnTable.getValueAt(i, 0))) {
					total++;
				}
			}
			owner.progressBar.setMaximum(total);
			owner.progressBar.setValue(0);
			owner.progressBar.setStringPainted(true);
			owner.progressBar.setString("Now processing");

			int k = 0;
			// Cancellation is checked only before each row, so a save already in progress runs to
			// completion.
			for (int i = 0; i < columnTable.getRowCount() && !cancelled; i++) {
				// 項目名が未設定の場合、処理しない
				if (isBlank(columnTable.getValueAt(i, 0))) {
					continue;
				}
				
				String developerName    = toText(columnTable.getValueAt(i, 0));
				String label            = toText(columnTable.getValueAt(i, 1));
				String type             = toText(columnTable.getValueAt(i, 2));
				String precision        = toText(columnTable.getValueAt(i, 3));
				String scale            = toText(columnTable.getValueAt(i, 4));
				String requiredCheck    = toText(columnTable.getValueAt(i, 5));
				String uniqueCheck      = toText(columnTable.getValueAt(i, 6));
				String extIdCheck       = toText(columnTable.getValueAt(i, 7));
				String referenceTo      = toText(columnTable.getValueAt(i, 8));
				String relationshipName = toText(columnTable.getValueAt(i, 9));
				String picklistValues   = toText(columnTable.getValueAt(i, 10));
				// Column 12 feeds the description and column 11 the inline help text; saved data
				// follows the column positions.
				String description      = toText(columnTable.getValueAt(i, 12));
				String inlineHelpText   = toText(columnTable.getValueAt(i, 11));

				// The full name joins the object and the developer name, for example "Account" and
				// "Foo__c" give "Account.Foo__c".
				CustomField customField = new CustomField();
				customField.setFullName(sObjectName + "." + developerName);
				customField.setLabel(label);
				customField.setDescription(description);
				customField.setInlineHelpText(inlineHelpText);
				
				// The type cell is compared with AppColCreater.text of each key in turn. A value
				// that matches no key leaves the type unset, but the field is still sent.
				if (AppColCreater.text("テキスト").equals(type)) {
					customField.setType(FieldType.Text);
					// For this type, the length and the required, unique and external ID flags are
					// applied only when a length is given.
					if (!isBlank(precision)) {
						customField.setLength(new Integer(precision));
						if ("True".equals(requiredCheck)) {
							customField.setRequired(true);
						}
						if ("True".equals(uniqueCheck)) {
							customField.setUnique(true);
						}
						if ("True".equals(extIdCheck)) {
							customField.setExternalId(true);
						}
					}
				} else if (AppColCreater.text("メール").equals(type)) {
					customField.setType(FieldType.Email);
					if ("True".equals(requiredCheck)) {
						customField.setRequired(true);
					}
					if ("True".equals(uniqueCheck)) {
						customField.setUnique(true);
					}
					if ("True".equals(extIdCheck)) {
						customField.setExternalId(true);
					}
				} else if (
						AppColCreater.text("テキストエリア").equals(type)
						|| AppColCreater.text("電話").equals(type)
						|| AppColCreater.text("URL").equals(type)
				) {
					if (AppColCreater.text("テキストエリア").equals(type)) {
						customField.setType(FieldType.TextArea);
					} else if (AppColCreater.text("電話").equals(type)) {
						customField.setType(FieldType.Phone);
					} else if (AppColCreater.text("URL").equals(type)) {
						customField.setType(FieldType.Url);
					}
					if ("True".equals(requiredCheck)) {
						customField.setRequired(true);
					}
					if ("True".equals(uniqueCheck)) {
						customField.setUnique(true);
					}
				} else if (
						AppColCreater.text("数値").equals(type)
						|| AppColCreater.text("通貨").equals(type)
				) {
					if (AppColCreater.text("数値").equals(type)) {
						customField.setType(FieldType.Number);
					} else {
						customField.setType(FieldType.Currency);
					}
					if (!isBlank(precision)) {
						customField.setPrecision(new Integer(precision));
					}
					// A blank scale is sent as 0, so precision 10 with a blank scale becomes
					// precision 10 and scale 0.
					if (!isBlank(scale)) {
						customField.setScale(new Integer(scale));
					} else {
						customField.setScale(0);
					}
					if ("True".equals(requiredCheck)) {
						customField.setRequired(true);
					}
					if ("True".equals(uniqueCheck)) {
						customField.setUnique(true);
					}
					if ("True".equals(extIdCheck)) {
						customField.setExternalId(true);
					}
				} else if (AppColCreater.text("日付").equals(type)) {
					customField.setType(FieldType.Date);
					if ("True".equals(requiredCheck)) {
						customField.setRequired(true);
					}
				} else if (AppColCreater.text("日付/時間").equals(type)) {
					customField.setType(FieldType.DateTime);
					if ("True".equals(requiredCheck)) {
						customField.setRequired(true);
					}
				} else if (AppColCreater.text("チェックボックス").equals(type)) {
					customField.setType(FieldType.Checkbox);
					// Checkbox fields get the default "false", and the required and unique cells
					// are not read.
					customField.setDefaultValue("false");
				} else if (AppColCreater.text("参照関係").equals(type)) {
					customField.setType(FieldType.Lookup);
					customField.setReferenceTo(referenceTo);
					customField.setRelationshipName(relationshipName);
					// A required lookup is also given the Restrict delete constraint.
					if ("True".equals(requiredCheck)) {
						customField.setRequired(true);
						customField.setDeleteConstraint(DeleteConstraint.Restrict);
					}
				} else if (AppColCreater.text("主従関係").equals(type)) {
					// Master-detail reads only the reference and relationship name, so the check
					// cells are ignored.
					customField.setType(FieldType.MasterDetail);
					customField.setReferenceTo(referenceTo);
					customField.setRelationshipName(relationshipName);
				} else if (
						AppColCreater.text("選択リスト").equals(type)
						|| AppColCreater.text("選択リスト (複数選択)").equals(type)
				) {
					if (AppColCreater.text("選択リスト").equals(type)) {
						customField.setType(FieldType.Picklist);
					} else {
						customField.setType(FieldType.MultiselectPicklist);
						// Multi-select picklists are given 3 visible lines.
						customField.setVisibleLines(3);
					}
					if (picklistValues != null) {
						Picklist picklist = new Picklist();
						ArrayList<PicklistValue> pvList = new ArrayList<PicklistValue>();
						// Values are split on commas without trimming, so "Red, Blue" gives "Red"
						// and " Blue".
						for (String pv : picklistValues.split(",")) {
							PicklistValue pvNew = new PicklistValue();
							pvNew.setFullName(pv);
							pvList.add(pvNew);
						}
						picklist.setPicklistValues(pvList.toArray(new PicklistValue[0]));
						customField.setPicklist(picklist);
					}
				}
				
				String status = null;
				try {
					// Names are compared without regard to case, so "foo__c" matches an existing
					// "Foo__c" and the save is an update.
					boolean newField = !containsIgnoreCase(developerName, fieldNames);
					owner.connection.saveCustomField(customField, newField);
					status = newField ? "Column Created." : "Column Updated.";
					// 成功した場合、対象のレコードをシートからクリアする
					for (int j = 0; j < columnTable.getColumnCount(); j++) {
						columnTable.setValueAt("", i, j);
					}
					columnTable.repaint();
				} catch (Exception e) {
					// A failed save is recorded as this row's status, and the loop goes on to the
					// next row.
					status = "Error occurs：" + e.getMessage();
				}
				
				// The result is written at the same row index as the input row.
				resultTable.setValueAt(developerName, i, 0);
				resultTable.setValueAt(status, i, 1);
				resultTable.repaint();
				
				k++;
				owner.progressBar.setValue(k);
				owner.progressBar.setString(k + "/" + total);
			}
			// =========================================================
			// ここから後処理
			// ---------------------------------------------------------
			addButton.setEnabled(true);
			cancelButton.setEnabled(false);
		} catch (Exception ex) {
			ex.printStackTrace();
			error = ex.toString();
		}
		// Reached after normal completion, a cancel or the outer catch, but not after a failed
		// check.
		addButton.setEnabled(true);
		cancelButton.setEnabled(false);
		owner.progressBar.setValue(0);		// プログレスバー初期化
		owner.refreshState();
		columnTable.repaint();
		columnTable.requestFocus();

		// 実行結果をダイアログ表示で報告
		if (error != null) {
			JOptionPane.showMessageDialog(owner.getContentPane()
					, error 
					, "Error" 
					, JOptionPane.ERROR_MESSAGE
			);
		} else if (cancelled) {
			JOptionPane.showMessageDialog(owner.getContentPane()
					, "Add Column has canceled." 
					, "" 
					, JOptionPane.INFORMATION_MESSAGE
			);
		} else {
			JOptionPane.showMessageDialog(owner.getContentPane()
					, "Add Column has completed." 
					, "" 
					, JOptionPane.INFORMATION_MESSAGE
			);
		}
		cancelled = false;
		
		// The columns are reloaded on another thread, after the dialog has been dismissed.
		Thread refresh = new Thread(new RefreshTask(this));
		refresh.start();
	}

	// Objectが空かどうかチェック
	private static boolean isBlank(Object value) {
		if (value == null || value.toString().isEmpty()) {
			return true;
		}
		return false;
	}

	// ObjectをString化
	private static String toText(Object value) {
		if (value == null) {
			return null;
		}
		return value.toString();
	}

	/**
	 * Both sides are uppercased before comparing. A null value becomes "", so it matches a null
	 * entry in the list.
	 */
	private static boolean containsIgnoreCase(String value, ArrayList<String> names) {
		// 大小文字区別せずにリストに含まれるかチェック
		String upper = value == null ? "" : value.toUpperCase();
		ArrayList<String> namesUpper = new ArrayList<String>();
		for (String name : names) {
			namesUpper.add(name == null ? "" : name.toUpperCase());
		}
		return namesUpper.contains(upper);
	}
	
}
