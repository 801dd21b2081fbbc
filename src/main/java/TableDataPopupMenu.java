/*
 * Mouse and menu handler for a JTable. A right-click shows a menu that generates a SOQL select
 * list or copies cells as tab-separated text. Unless disabled, a double-click opens a describe tab
 * for the row's parent sObject. mouseReleased decides which happens, and actionPerformed builds
 * the text, mapping view indices to model indices so sorted tables copy the right values.
 * Whole-table copies go through LicenseUtils; the others are written to the system clipboard here.
 * executer is package-visible so SoqlParentDescribeTask can reach it.
 */
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.StringWriter;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;

public final class TableDataPopupMenu implements ActionListener, MouseListener {
	private JTable table;
	private JPopupMenu popupMenu;
	/**
	 * Object name written after From in generated SOQL.
	 */
	private String fromTable;
	private JMenuItem copySelectedItem;
	private JMenuItem copyAllItem;
	private JMenuItem copyAllWithHeaderItem;
	private JMenuItem generateSoqlItem;
	private JMenuItem copySelectedWithHeaderItem;
	/**
	 * When true, double-clicks never open a describe tab.
	 */
	private boolean doubleClickDisabled;
	AppSOQLExecuter executer;

	public TableDataPopupMenu(AppSOQLExecuter appSoqlExecuter_, JTable table_,
			String fromTable_, String title_) {
		this(appSoqlExecuter_, table_, fromTable_, title_, false);
	}

	public TableDataPopupMenu(AppSOQLExecuter appSoqlExecuter_, JTable table_,
			String fromTable_, String title_, boolean doubleClickDisabled_) {
		this.executer = appSoqlExecuter_;
		this.generateSoqlItem = new JMenuItem("generate SOQL");
		this.copySelectedItem = new JMenuItem("copy selected");
		this.copySelectedWithHeaderItem = new JMenuItem(
				"copy selected with header");
		this.copyAllItem = new JMenuItem("copy all(paste to Excel)");
		this.copyAllWithHeaderItem = new JMenuItem(
				"copy all with header(paste to Excel)");

		this.popupMenu = new JPopupMenu();
		this.table = table_;
		this.fromTable = fromTable_;
		this.doubleClickDisabled = doubleClickDisabled_;

		this.generateSoqlItem.addActionListener(this);
		this.copySelectedItem.addActionListener(this);
		this.copySelectedWithHeaderItem.addActionListener(this);
		this.copyAllItem.addActionListener(this);
		this.copyAllWithHeaderItem.addActionListener(this);
	}

	/**
	 * Linear search used to tell whether the right-clicked cell lies inside the current selection.
	 */
	private static boolean containsIndex(int[] ary_, int index_) {
		boolean contains = false;
		int length = ary_.length;

		for (int i = 0; i < length; i++) {
			int index = ary_[i];

			if (index == index_) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	public final void mouseReleased(MouseEvent e) {
		if (!(this.doubleClickDisabled) && (e.getClickCount() == 2)) {

			int[] selesctedRows = this.table.getSelectedRows();

			// The first selected row is mapped through any sorter to its model row, and that row's
			// column 3 gives the value passed to the describe task.
			int rowIndex = this.table.convertRowIndexToModel(selesctedRows[0]);

			Object parentSObject = this.table.getModel().getValueAt(rowIndex,
					3);

			// Only a non-empty value containing no comma is described; otherwise the event falls
			// through to the popup check below.
			if ((parentSObject != null) && !(parentSObject.toString()
					.isEmpty()) && (parentSObject.toString().indexOf(",") == -1)) {
				(new Thread(new SoqlParentDescribeTask(this,parentSObject))).start();
				return;
			}

		}

		if (!(e.isPopupTrigger())) {
			return;
		}

		Point p = e.getPoint();
		int columnIndex = this.table.columnAtPoint(p);
		int rowIndex = this.table.rowAtPoint(p);

		if ((columnIndex == -1) || (rowIndex == -1)) {
			return;
		}

		int[] selesctedRows = this.table.getSelectedRows();
		int[] selectedColumns = this.table.getSelectedColumns();

		// Right-clicking outside the current selection first selects just the clicked cell, so the
		// menu acts on it; right-clicking inside it keeps a multi-cell selection.
		if (!(containsIndex(selesctedRows, rowIndex))
				|| !(containsIndex(selectedColumns, columnIndex)))

		{
			this.table.changeSelection(rowIndex, columnIndex, false, false);
		}

		// Items are re-added on each show without piling up, because Container.add first removes a
		// component from its previous parent.
		this.popupMenu.add(this.generateSoqlItem);

		this.popupMenu.add(this.copySelectedItem);
		this.popupMenu.add(this.copySelectedWithHeaderItem);
		this.popupMenu.add(this.copyAllItem);
		this.popupMenu.add(this.copyAllWithHeaderItem);

		this.popupMenu.show(this.table.getComponentAt(p), e.getX(), e.getY());
	}

	public final void mousePressed(MouseEvent mouseEvent) {
		// Where the popup trigger comes with the press (X11), the press opens the menu; a double-click is left to the release.
		if (mouseEvent.isPopupTrigger() && mouseEvent.getClickCount() != 2) {
			mouseReleased(mouseEvent);
		}
	}

	public final void mouseExited(MouseEvent mouseEvent) {
	}

	public final void mouseEntered(MouseEvent mouseEvent) {
	}

	public final void mouseClicked(MouseEvent mouseEvent) {
	}

	// Returns null when the range is empty.
	private static int[] indexRange(int start_, int end_) {
		if (end_ + 1 <= 0) {
			return null;
		}

		// The length depends on end_ alone; with start_ 0 and end_ 2 the array holds 0, 1, 2.
		int[] range = new int[end_ + 1];

		for (int loop = 0; loop < range.length; loop++) {
			range[loop] = start_ + loop;
		}

		return range;
	}

	public final void actionPerformed(ActionEvent e_) {
		if (e_.getSource() == this.copyAllItem) {
			LicenseUtils.copyTableToClipboard(this.table);
			return;
		}

		if (e_.getSource() == this.copyAllWithHeaderItem) {
			LicenseUtils.copyTableWithHeaderToClipboard(this.table);
			return;
		}

		if (e_.getSource() == this.generateSoqlItem) {

			int[] selectedRows = this.table.getSelectedRows();

			StringBuilder soql = new StringBuilder();

			// Builds a select list from model column 0 of each selected row, one field per line,
			// with a leading comma from the second field on. Rows Id and Name with fromTable
			// Account give five lines: Select, Id, ,Name, From, Account.
			soql.append("Select" + "\n");

			for (int i = 0; i < selectedRows.length; i++) {

				int selI = this.table.convertRowIndexToModel(selectedRows[i]);

				String fieldName = (String) this.table.getModel().getValueAt(
						selI, 0);

				if (i == 0) {
					soql.append("    ");
				} else {
					soql.append("   ,");
				}

				soql.append(fieldName == null ? "" : fieldName);
				soql.append("\n");
			}

			soql.append("From" + "\n");
			soql.append("    " + this.fromTable);

			// The SOQL replaces the text of the editor in the currently selected editor tab, which
			// then takes focus.
			JTextArea textArea = this.executer.soqlEditors[this.executer.editorTabs
					.getSelectedIndex()];
			textArea.setText("");
			textArea.setText(new String(soql));
			textArea.requestFocus();

			return;
		}

		int[] rows;
		int[] columns;

		if ((e_.getSource() == this.copySelectedItem)
				|| (e_.getSource() == this.copySelectedWithHeaderItem)) {
			// These are view indices from the selection; each is mapped to its model index inside
			// the loop below.
			rows = this.table.getSelectedRows();
			columns = this.table.getSelectedColumns();
		} else {
			rows = indexRange(0, this.table.getRowCount() - 1);
			columns = indexRange(0, this.table.getColumnCount() - 1);
		}

		StringWriter strWriter = new StringWriter();

		// The header row lists the selected columns' names, tab-separated and ended by CRLF.
		if (e_.getSource() == this.copySelectedWithHeaderItem) {
			for (int i = 0; i < columns.length; i++) {
				if (i > 0) {
					strWriter.write("\t");
				}

				strWriter.write(this.table.getColumnName(columns[i]));
			}

			strWriter.write("\r\n");
		}

		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < columns.length; j++) {
				int index = this.table.convertRowIndexToModel(rows[i]);

				int selJ = this.table.convertColumnIndexToModel(columns[j]);

				Object rawValue = this.table.getModel().getValueAt(index, selJ);

				String strValue = null;

				if (j > 0) {
					strWriter.write("\t");
				}

				// Null cells are written as empty strings so the columns stay aligned.
				if (rawValue == null) {
					strValue = "";
				} else {
					strValue = rawValue.toString();
				}

				strWriter.write(strValue);
			}

			// A single copied cell gets no line ending, so it pastes as a bare value; every other
			// row ends with CRLF.
			if ((rows.length == 1) && (columns.length == 1)) {
				continue;
			}

			strWriter.write("\r\n");
		}

		Toolkit toolkit = Toolkit.getDefaultToolkit();

		Clipboard clipboard = toolkit.getSystemClipboard();

		StringSelection strSel = new StringSelection(strWriter.toString());
		clipboard.setContents(strSel, null);
	}
}
