/*
 * Runs on its own thread for each press of Open. It shows the tab's file chooser, reads the chosen
 * workbook and lists its sheets in the sheet combo behind an empty first item. It then saves the
 * chosen directory and attaches fresh sheet listeners.
 */
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

final class ExcelLoadTask implements Runnable {

	SheetFileChooserListener chooserListener;
	private final JTextField pathField;

	ExcelLoadTask(SheetFileChooserListener listener, JTextField field) {
		this.chooserListener = listener; this.pathField = field;
	}

	@Override
	public final void run() {

		// Cancelling the dialog leaves the tab, workbook and listeners as they were.
		if (this.chooserListener.chooser.showOpenDialog(this.chooserListener.tab.loader.getContentPane()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		this.chooserListener.tab.openButton.setEnabled(false);
		// The bar shows an indeterminate bar with a message until loading ends, and the open
		// button stays disabled meanwhile.
		this.chooserListener.tab.progressBar.setMaximum(0);
		this.chooserListener.tab.progressBar.setValue(0);
		this.chooserListener.tab.progressBar.setIndeterminate(true);
		this.chooserListener.tab.progressBar.setStringPainted(true);
		this.chooserListener.tab.progressBar.setString("Loading Excel File.");
		try {
			// Choosing the path already shown keeps the loaded workbook, so only the sheet list is
			// rebuilt.
			if (!this.chooserListener.chooser.getSelectedFile().toString().equals(this.pathField.getText())) {
				this.chooserListener.tab.excelWorkbook = new ExcelWorkbookReader(this.chooserListener.chooser.getSelectedFile().toString());
			}
			this.pathField.setText(this.chooserListener.chooser.getSelectedFile().toString());
			this.chooserListener.tab.sheetCombo.removeAllItems();
			this.chooserListener.tab.sheetCombo.addItem("");
			for (Iterator it = this.chooserListener.tab.excelWorkbook.getSheetNames().iterator(); it.hasNext(); ) {
				this.chooserListener.tab.sheetCombo.addItem((String)it.next());
			}
			this.chooserListener.tab.openButton.setEnabled(true);
			this.chooserListener.tab.progressBar.setIndeterminate(false);
			this.chooserListener.tab.progressBar.setString("");
		} catch (Throwable e) {
			this.chooserListener.tab.openButton.setEnabled(true);
			this.chooserListener.tab.progressBar.setIndeterminate(false);
			this.chooserListener.tab.progressBar.setString("");

			e.printStackTrace();
			JOptionPane.showMessageDialog(
				this.chooserListener.tab.loader.getContentPane(),
				e.getMessage(),
				"Excel Load Error",
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		// The saved directory is where SheetFileChooserListener starts the chooser for tabs
		// created later.
		AppSettings.getInstance().getOthers().put("ChooseExcelDir", this.chooserListener.chooser.getCurrentDirectory().toString());
		AppSettings.getInstance().saveOthers();
		// The listeners of an earlier open are removed, so each successful open leaves one of each.
		for (javax.swing.event.PopupMenuListener l : this.chooserListener.tab.sheetCombo.getPopupMenuListeners())
			if (l instanceof SheetPopupListener) this.chooserListener.tab.sheetCombo.removePopupMenuListener(l);
		for (java.awt.event.ActionListener l : this.chooserListener.tab.sheetCombo.getActionListeners())
			if (l instanceof ExcelColumnListener) this.chooserListener.tab.sheetCombo.removeActionListener(l);
		this.chooserListener.tab.sheetCombo.addPopupMenuListener(new SheetPopupListener(this));
		this.chooserListener.tab.sheetCombo.addActionListener(new ExcelColumnListener(this));

		this.chooserListener.tab.sheetCombo.requestFocus();
	}
}
