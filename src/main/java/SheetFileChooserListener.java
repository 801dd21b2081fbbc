/*
 * Owns one file chooser per tab, limited to a single Excel file and opened in the saved directory
 * when that still exists. Each click starts a new thread running ExcelLoadTask, which shows the
 * chooser and loads the file.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

final class SheetFileChooserListener implements ActionListener
{
	JFileChooser chooser;
	private final JTextField pathField;
	final DataLoadTab tab;

	SheetFileChooserListener(DataLoadTab tab, JTextField field) {

		this.tab = tab; this.pathField = field;
		this.chooser = new JFileChooser();
		this.chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.chooser.setMultiSelectionEnabled(false);
		String dir = (String)AppSettings.getInstance().getOthers().get("ChooseExcelDir");
		try {
			// With no saved directory, new File(null) throws NullPointerException, which is
			// caught, so the chooser keeps its default directory.
			if (new File(dir).isDirectory())
				this.chooser.setCurrentDirectory(new File(dir));
		}
		catch (Exception ex) {
		}
		this.chooser.setFileFilter(new ExcelFileFilter(this));
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		new Thread(new ExcelLoadTask(this, this.pathField)).start();
	}
}
