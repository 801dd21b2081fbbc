/*
 * Lets the chooser show directories, so the user can browse, and files whose path ends in .xls or
 * .xlsx, upper-cased first so letter case does not matter.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

final class ExcelFileFilter extends FileFilter
{
	ExcelFileFilter(SheetFileChooserListener listener) {
	}

	@Override
	public final String getDescription() {
		return "Excel File(*.xls, *.xlsx)";
	}

	@Override
	public final boolean accept(File f)
	{
		if (f.isDirectory()){
			return true;
		}
		if (((f.isFile()) && (f.getAbsolutePath().toUpperCase().endsWith(".XLS"))) || (f.getAbsolutePath().toUpperCase().endsWith(".XLSX"))){
			return true;
		}
		return false;
	}
}
