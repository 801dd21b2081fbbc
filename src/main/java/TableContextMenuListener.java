/*
 * Shows a popup with Insert, Upsert, Update and Delete for a table of SObjects when a cell is
 * right-clicked or double-clicked. The items shown depend on three Boolean permission columns of
 * the clicked row. The chosen item starts a DataLoadTab on a new thread, using the name and label
 * from model columns 0 and 1. The four menu items are created once and added to a fresh popup each
 * time.
 */
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

public final class TableContextMenuListener implements ActionListener, MouseListener {
	private javax.swing.JTable target;
	private javax.swing.JMenuItem insertItem;
	private javax.swing.JMenuItem upsertItem;
	private javax.swing.JMenuItem updateItem;
	private javax.swing.JMenuItem deleteItem;
	private AppExcelDataLoader owner;

	public TableContextMenuListener(final AppExcelDataLoader app, final javax.swing.JTable table) {
		owner = app;
		this.insertItem = new javax.swing.JMenuItem("Insert");
		this.upsertItem = new javax.swing.JMenuItem("Upsert");
		this.updateItem = new javax.swing.JMenuItem("Update");
		this.deleteItem = new javax.swing.JMenuItem("Delete");
		this.target = table;
		insertItem.addActionListener(this);
		upsertItem.addActionListener(this);
		updateItem.addActionListener(this);
		deleteItem.addActionListener(this);
	}

	/**
	 * Linear scan; an empty array returns false.
	 */
	private static boolean containsIndex(final int[] nums, final int n) {
		boolean ret = false;
		for (final int num : nums) {
			if (num == n) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * マウスリリースされた時
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
		final Point point = e.getPoint();
		final int column = target.columnAtPoint(point);
		final int row = target.rowAtPoint(point);
		// A click outside any cell, such as below the last row, gives -1 and shows nothing.
		if (column == -1 || row == -1) {
			return;
		}
		final int[] selectedRows = target.getSelectedRows();
		final int[] selectedColumns = target.getSelectedColumns();

		if (!e.isPopupTrigger() && e.getClickCount() != 2) {
			//右クリックまたはダブルクリックされた場合のみ処理を継続する
			return;
		}

		//クリック箇所が選択されていない場合はクリックした箇所を選択する
		if (!containsIndex(selectedRows, row) || !containsIndex(selectedColumns, column)) {
			// If the clicked cell is not selected, the selection is replaced by that single cell,
			// so the menu acts on the clicked row; a click inside the current selection keeps it.
			target.changeSelection(row, column, false, false);
		}

		// getSelectedRow gives the lowest selected row, the same row actionPerformed later reads
		// as rows[0], so the permissions match the row that gets processed.
		final int rowIndex = target.convertRowIndexToModel(target.getSelectedRow());
		// Model columns 15, 16 and 18 must hold non-null Booleans, because the tests below unbox
		// them.
		final Boolean canInsert = (Boolean) target.getModel().getValueAt(rowIndex, 15);
		final Boolean canUpdate = (Boolean) target.getModel().getValueAt(rowIndex, 16);
		final Boolean canDelete = (Boolean) target.getModel().getValueAt(rowIndex, 18);

		final JPopupMenu popupMenu = new JPopupMenu();
		if (canInsert) {
			popupMenu.add(insertItem);
		}
		// Upsert is offered only when the row allows both insert and update.
		if (canInsert && canUpdate) {
			popupMenu.add(upsertItem);
		}
		if (canUpdate) {
			popupMenu.add(updateItem);
		}
		if (canDelete) {
			popupMenu.add(deleteItem);
		}
		// The popup is placed at the mouse coordinates, relative to the component returned for the
		// clicked point.
		popupMenu.show(target.getComponentAt(point), e.getX(), e.getY());
	}

	/**
	 * マウスが押下された時
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		// Where the popup trigger comes with the press (X11), the press opens the menu.
		if (e.isPopupTrigger()) {
			// On those platforms the release that follows is not a trigger and, unless it is a
			// double click, returns early, so the menu opens only once.
			mouseReleased(e);
		}
	}

	/**
	 * マウスが要素から外れた時
	 */
	@Override
	public final void mouseExited(MouseEvent e) {

	}

	/**
	 * マウスが要素に位置した時
	 */
	@Override
	public final void mouseEntered(MouseEvent e) {

	}

	/**
	 * マウスがクリックされた時
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {

	}

	/**
	 * アクションイベント
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Only the first selected row is used, even when several rows are selected; it is the
		// selection left in place by mouseReleased.
		final int[] rows = target.getSelectedRows();
		final int row = target.convertRowIndexToModel(rows[0]);
		final String sobjectName = (String) target.getModel().getValueAt(row, 0);
		final String sobjectLabel = (String) target.getModel().getValueAt(row, 1);

		// Each item starts its own DataLoadTab thread; the four tests are separate, but an event
		// has only one source, so at most one matches.
		if (e.getSource() == insertItem) {
			new Thread(new DataLoadTab(owner, sobjectName, sobjectLabel, OperationType.Insert)).start();
		}
		if (e.getSource() == upsertItem) {
			new Thread(new DataLoadTab(owner, sobjectName, sobjectLabel, OperationType.Upsert)).start();
		}
		if (e.getSource() == updateItem) {
			new Thread(new DataLoadTab(owner, sobjectName, sobjectLabel, OperationType.Update)).start();
		}
		if (e.getSource() == deleteItem) {
			new Thread(new DataLoadTab(owner, sobjectName, sobjectLabel, OperationType.Delete)).start();
		}

	}
}
