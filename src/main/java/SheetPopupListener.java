/*
 * Just before the sheet combo opens, rebuilds its items from the workbook's sheet names behind an
 * empty first item and reselects the previous choice, so the list matches the last loaded
 * workbook. Any exception is swallowed, and the other popup events do nothing.
 */
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class SheetPopupListener implements PopupMenuListener {
	private ExcelLoadTask task;

	SheetPopupListener(ExcelLoadTask loadTask) {
		this.task = loadTask;
	}

	@Override
	public final void popupMenuWillBecomeVisible(PopupMenuEvent e)	{
		try {
			String selected = (String)this.task.chooserListener.tab.sheetCombo.getSelectedItem();
			ArrayList sheetNames = this.task.chooserListener.tab.excelWorkbook.getSheetNames();
			this.task.chooserListener.tab.sheetCombo.removeAllItems();
			this.task.chooserListener.tab.sheetCombo.addItem("");
			for (Iterator it = sheetNames.iterator(); it.hasNext(); ) {
				this.task.chooserListener.tab.sheetCombo.addItem((String)it.next());
			}
			this.task.chooserListener.tab.sheetCombo.setSelectedItem(selected);
		} catch (Exception ex) {
		}
	}

	@Override
	public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public final void popupMenuCanceled(PopupMenuEvent e) {
	}
}
