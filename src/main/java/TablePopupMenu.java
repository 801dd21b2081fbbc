/*
 * Right-click menu for a result JTable that copies cells to the system clipboard in one of three
 * forms: tab-separated text, quoted CSV with a header, or a SOQL In list of quoted values. The
 * Excel-style whole-table copy goes through LicenseUtils. mouseReleased shows the menu, first
 * moving the selection to the clicked cell when that cell lies outside it, and actionPerformed
 * dispatches on the item that fired. View indices are mapped to model indices before values are
 * read, so sorted tables copy what is shown.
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
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public final class TablePopupMenu implements ActionListener, MouseListener {

	/**
	 * Supplies the content pane for the error dialog.
	 */
	private AppSOQLExecuter executer;
	private JTable table;
	private JPopupMenu popupMenu;
	private JMenuItem copySelectedItem;
	private JMenuItem copyAllWithHeaderExcelItem;
	private JMenuItem copyAllWithHeaderCsvItem;
	private JMenuItem copyInClauseItem;

	public TablePopupMenu(final AppSOQLExecuter executer_, final JTable table_,
			final Vector columns_) {

		this.executer = executer_;

		this.copySelectedItem = new JMenuItem("copy selected");
		this.copyAllWithHeaderExcelItem = new JMenuItem(
				"copy all with header(paste to Excel)");
		this.copyAllWithHeaderCsvItem = new JMenuItem(
				"copy all with header(paste to CSV)");
		this.copyInClauseItem = new JMenuItem(
				"copy as searchcondition of InClause");

		this.popupMenu = new JPopupMenu();
		this.table = table_;

		this.copySelectedItem.addActionListener(this);
		this.copyAllWithHeaderExcelItem.addActionListener(this);
		this.copyAllWithHeaderCsvItem.addActionListener(this);
		this.copyInClauseItem.addActionListener(this);
	}

	/**
	 * True when index_ appears in ary_; lets a right-click inside the selection keep that
	 * selection.
	 */
	private static boolean containsIndex(final int[] ary_, final int index_) {
		boolean contains = false;

		for (int index : ary_) {
			if (index == index_) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	public final void mouseReleased(final MouseEvent e) {

		if (!e.isPopupTrigger()) {
			return;
		}

		final Point p = e.getPoint();
		final int columnIndex = this.table.columnAtPoint(p);
		final int rowIndex = this.table.rowAtPoint(p);

		if (columnIndex == -1 || rowIndex == -1) {
			return;
		}

		final int[] selesctedRows = this.table.getSelectedRows();
		final int[] selectedColumns = this.table.getSelectedColumns();

		// A multi-cell selection is kept when the click falls inside it; otherwise the clicked
		// cell alone becomes the selection the menu acts on.
		if (!containsIndex(selesctedRows, rowIndex)
				|| !containsIndex(selectedColumns, columnIndex)) {
			this.table.changeSelection(rowIndex, columnIndex, false, false);
		}

		// Re-adding on each show does not duplicate items, since Container.add removes a component
		// from its previous parent first.
		this.popupMenu.add(this.copySelectedItem);
		this.popupMenu.add(this.copyAllWithHeaderExcelItem);
		this.popupMenu.add(this.copyAllWithHeaderCsvItem);
		this.popupMenu.add(this.copyInClauseItem);
		this.popupMenu.show(this.table.getComponentAt(p), e.getX(), e.getY());
	}

	public final void mousePressed(final MouseEvent mouseEvent_) {
		// Where the popup trigger comes with the press (X11), the press opens the menu.
		if (mouseEvent_.isPopupTrigger()) {
			mouseReleased(mouseEvent_);
		}
	}

	public final void mouseExited(final MouseEvent mouseEvent_) {
	}

	public final void mouseEntered(final MouseEvent mouseEvent_) {
	}

	public final void mouseClicked(final MouseEvent mouseEvent_) {
	}

	// Returns null when the range is empty.
	private static int[] indexRange(final int start_, final int end_) {
		// end_ is the last index, so a table with zero rows passes -1 and gets null.
		if (end_ + 1 <= 0) {
			return null;
		}

		// Sized by end_ alone; with start_ 0 and end_ 3 the array holds 0 to 3.
		final int[] range = new int[end_ + 1];

		for (int loop = 0; loop < range.length; loop++) {
			range[loop] = start_ + loop;
		}

		return range;
	}

	/**
	 * Every column name and cell is written in double quotes, comma-separated, with each row ended
	 * by CRLF. Embedded quotes are doubled, so the value a"b is written as "a""b".
	 */
	private void copyAllWithHeaderCsv() {

		final String quoteChar = "\"";

		final int[] rows = indexRange(0, this.table.getRowCount() - 1);
		final int[] columns = indexRange(0, this.table.getColumnCount() - 1);
		final StringWriter strWriter = new StringWriter();

		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				strWriter.write(",");
			}

			strWriter.write(quoteChar);
			String columnName = this.table.getColumnName(columns[i]);
			columnName = columnName.replaceAll(quoteChar, quoteChar + quoteChar);
			strWriter.write(columnName);
			strWriter.write(quoteChar);
		}

		strWriter.write("\r\n");

		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < columns.length; j++) {
				if (j > 0) {
					strWriter.write(",");
				}

				final int index = this.table.convertRowIndexToModel(rows[i]);
				final int selJ = this.table.convertColumnIndexToModel(columns[j]);
				final Object rawValue = this.table.getModel().getValueAt(index, selJ);
				String strValue;

				// A null cell becomes an empty quoted field.
				if (rawValue == null) {
					strValue = "";

				} else {
					strValue = rawValue.toString();
				}

				strWriter.write(quoteChar);
				strValue = strValue.replaceAll(quoteChar, quoteChar + quoteChar);
				strWriter.write(strValue);
				strWriter.write(quoteChar);
			}

			strWriter.write("\r\n");
		}

		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Clipboard clipboard = toolkit.getSystemClipboard();
		final StringSelection strSel = new StringSelection(strWriter.toString());
		clipboard.setContents(strSel, null);
	}

	/**
	 * Joins the selected cells, row by row, into a SOQL In list; with cells A and O'Neil selected,
	 * the clipboard gets In ('A','O\'Neil').
	 */
	private void copyAsInClause() {
		final int[] rows = this.table.getSelectedRows();
		final int[] columns = this.table.getSelectedColumns();
		final StringWriter strWriter = new StringWriter();

		strWriter.write("In (");

		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < columns.length; j++) {
				final int selI = this.table.convertRowIndexToModel(rows[i]);
				final int selJ = this.table.convertColumnIndexToModel(columns[j]);
				final Object rawValue = this.table.getModel()
						.getValueAt(selI, selJ);
				String strValue;

				// A comma precedes every value except the very first cell.
				if ((j > 0) || (i > 0)) {
					strWriter.write(",");
				}

				if (rawValue == null) {
					strValue = "";

				} else {
					strValue = rawValue.toString();
				}

				// Backslashes are doubled before quotes are escaped, so the backslashes added for
				// quotes are not doubled again.
				strValue = strValue.replace("\\", "\\\\");
				// In the regex replacement, the doubled backslash yields one literal backslash, so
				// each quote is written as a backslash followed by the quote.
				strValue = strValue.replaceAll("'", "\\\\'");
				strWriter.write("'" + strValue + "'");
			}
		}

		strWriter.write(")");

		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Clipboard clipboard = toolkit.getSystemClipboard();
		final StringSelection strSel = new StringSelection(strWriter.toString());
		clipboard.setContents(strSel, null);
	}

	/**
	 * Each item check runs in turn, but the items are distinct objects, so at most one copy runs
	 * per event.
	 */
	public final void actionPerformed(final ActionEvent e_) {

		try {
			if (e_.getSource() == this.copySelectedItem) {
				// Tab-separated copy of the selected cells; a single cell gets no trailing CRLF,
				// so it pastes as a bare value.
				final int[] rows = this.table.getSelectedRows();
				final int[] columns = this.table.getSelectedColumns();
				final StringWriter strWriter = new StringWriter();

				for (int i = 0; i < rows.length; i++) {
					for (int j = 0; j < columns.length; j++) {
						final int selI = this.table.convertRowIndexToModel(rows[i]);
						final int selJ = this.table.convertColumnIndexToModel(columns[j]);
						final Object rawValue = this.table.getModel()
								.getValueAt(selI, selJ);
						String strValue;

						if (j > 0) {
							strWriter.write("\t");
						}

						if (rawValue == null) {
							strValue = "";

						} else {
							strValue = rawValue.toString();
						}

						strWriter.write(strValue);
					}

					if ((rows.length != 1) || (columns.length != 1)) {
						strWriter.write("\r\n");
					}
				}

				final Toolkit toolkit = Toolkit.getDefaultToolkit();
				final Clipboard clipboard = toolkit.getSystemClipboard();
				final StringSelection strSel = new StringSelection(
						strWriter.toString());
				clipboard.setContents(strSel, null);
			} 

			if (e_.getSource() == this.copyAllWithHeaderExcelItem) {
				LicenseUtils.copyTableWithHeaderToClipboard(this.table);
			} 

			if (e_.getSource() == this.copyAllWithHeaderCsvItem) {
				copyAllWithHeaderCsv();
			} 

			if (e_.getSource() == this.copyInClauseItem) {
				copyAsInClause();
				return;
			}

		} catch (final Throwable e) {
			JOptionPane.showMessageDialog(this.executer.getContentPane(),
					e.toString(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
