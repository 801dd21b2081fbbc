/*
 * Loads an Excel workbook with Apache POI and returns its sheet names, header-row column names and
 * data rows as records keyed by column name, each also holding its spreadsheet row number under a
 * reserved key. Every public read compares the file's modification time with the one recorded at
 * the last load and reloads on any difference. Errors leave as undeclared exceptions via
 * sneakyThrow.
 */
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public final class ExcelWorkbookReader {

	private Workbook workbook = null;
	private File file = null;
	/**
	 * File timestamp seen at the last successful load, -1 before the first one; isModified
	 * compares against it.
	 */
	private long lastModified = -1;

	// Constructor
	public ExcelWorkbookReader(String path) {
		try {
			file = new File(path);
			System.out.println(file.length());
			if (!file.isFile()) {
				throw new FileNotFoundException(path);
			}
			// Extension checks ignore case; the limits are 20,000,000 bytes for .xls and 2,000,000
			// for .xlsx, and other extensions get no size limit.
			if (file.getAbsolutePath().toUpperCase().endsWith("XLS")) {
				if (file.length() > 20_000_000L) {
					throw new Exception("File size too large.");
				}
			}
			if (file.getAbsolutePath().toUpperCase().endsWith("XLSX")) {
				if (file.length() > 2_000_000L) {
					throw new Exception("File size too large.");
				}
			}
			loadWorkbook();
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	// Reload Excel
	private void loadWorkbook() {
		// The old workbook is dropped before the new one is read, so a failed reload leaves
		// workbook null.
		workbook = null;
		System.gc();
		BufferedInputStream input = null;
		try {
			input = new BufferedInputStream(new FileInputStream(file));
			workbook = WorkbookFactory.create(input);
			// Stored only after POI has parsed the file, so a failed load keeps the old timestamp
			// and the next read tries again.
			lastModified = file.lastModified();	
		} catch (Throwable e) {
			throw sneakyThrow(new Exception(e));
		} finally {
			try {
				input.close();
			} catch (Exception e) {
			}
		}
	}

	// Return Excel is updated or not.
	private boolean isModified() {
		if (lastModified == file.lastModified()) {
			return false;
		} else {
			return true;
		}
	}

	// Get SheetNames
	public final ArrayList<String> getSheetNames() {
		// Check
		if (this.isModified()) {
			this.loadWorkbook();
		}
		ArrayList<String> sheetNames = new ArrayList<String>();
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			sheetNames.add(workbook.getSheetName(i));
		}
		return sheetNames;
	}

	// Get ColumnNames
	@SuppressWarnings("deprecation")
	public final ArrayList<String> getColumnNames(String sheetName) {
		// Check
		if (this.isModified()) {
			this.loadWorkbook();
		}
		Sheet sheet = workbook.getSheet(sheetName);
		if (sheet == null) {
			throw sneakyThrow(new Exception("[" + sheetName + "] no longer exists." ));
		}
		Row row0 = sheet.getRow(0);
		if (row0 == null) {
			throw sneakyThrow(new Exception("[" + sheetName + "] has no Column Name." ));
		}
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<String> upperColNames = new ArrayList<String>();
		// Column names end at the first empty cell
		for (int i = 0; i < row0.getLastCellNum(); i++) {
			Cell cell = row0.getCell(i);
			// E.g. headers A, B, blank, D yield only [A, B]; D is never read.
			if (cell == null || cell.toString().isEmpty()) {
				break;
			}
			// Duplicates are compared trimmed and upper-cased, so "Name" and " NAME " clash, while
			// returned names keep their case.
			if (upperColNames.contains(cell.toString().toUpperCase().trim())) {
				throw sneakyThrow(new Exception("Duplicated Column Name."));
			}
			colNames.add(cell.toString().trim());
			upperColNames.add(cell.toString().toUpperCase().trim());
		}
		// Empty
		if (colNames.size() == 0) {
			throw sneakyThrow(new Exception(sheetName + " has no Column Name."));
		}
		// 「####ROWNUM!MARK#####」
		if (upperColNames.contains("####ROWNUM!MARK#####")) {
			// getRecords uses this name as the row-number key, so a column with it would be
			// overwritten.
			throw sneakyThrow(new Exception("You can not use [####ROWNUM!MARK#####] as Column Name."));
		}
		return colNames;
	}

	// Get Rows
	@SuppressWarnings("deprecation")
	private ArrayList<ArrayList<Object>> readRows(String sheetName) {
		// Check
		if (this.isModified()) {
			this.loadWorkbook();
		}
		ArrayList<String> columnNames = getColumnNames(sheetName);
		Sheet sheet = workbook.getSheet(sheetName);
		// getLastRowNum is zero-based, so zero means the sheet holds only the header row.
		if (sheet.getLastRowNum() == 0) {
			throw sneakyThrow(new Exception("Data does not exists."));
		}
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		// Row 0 is the header; data starts at index 1 and runs through the last row number
		// inclusive.
		for (int sheetRowIndex = 1; sheetRowIndex <= sheet.getLastRowNum(); sheetRowIndex++) {
			Row row = sheet.getRow(sheetRowIndex);
			ArrayList<Object> rowData = new ArrayList<Object>();
			for (int colIndex = 0; colIndex < columnNames.size(); colIndex++) {
				Cell cell = null;
				try {
					cell = row.getCell(colIndex);
				} catch (Exception e) {
					// Missing row: the cell stays null
				}
				// Each row gets exactly one value per column, null where a cell is missing, so
				// getRecords can index it by column position.
				rowData.add(this.cellValue(cell));
			}
			rows.add(rowData);
		}
		return rows;
	}

	// Get Records
	public final ArrayList<LinkedHashMap<String, Object>> getRecords(String sheetName) {
		// Check
		ArrayList<String> columnNames = getColumnNames(sheetName);
		ArrayList<ArrayList<Object>> rows = this.readRows(sheetName);
		ArrayList<LinkedHashMap<String, Object>> records = new ArrayList<LinkedHashMap<String, Object>>();
		// The header is spreadsheet row 1, so the first data row (sheet index 1) is row 2.
		int rowNum = 2;
		for (ArrayList<Object> rowData : rows) {
			LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
			for (int i = 0; i < columnNames.size(); i++) {
				row.put(columnNames.get(i), rowData.get(i));
			}
			row.put("####ROWNUM!MARK#####", rowNum);
			records.add(row);
			rowNum++;
		}
		// Remove Trailing Empty Rows
		records = removeTrailingEmptyRows(records);
		if (records.size() == 0) {
			throw sneakyThrow(new Exception("Data does not exists."));
		}
		return removeTrailingEmptyRows(records);
	}
	
	private ArrayList<LinkedHashMap<String, Object>> removeTrailingEmptyRows(ArrayList<LinkedHashMap<String, Object>> records){
		int lastNonEmptyRow = records.size();
		for (int index = records.size() - 1; index >= 0; index--) {
			LinkedHashMap<String, Object> row = records.get(index);
			boolean hasValue = false;
			for (String key : row.keySet()) {
				// The row-number key always holds a value, so it must not make a row count as
				// non-empty.
				if ("####ROWNUM!MARK#####".equals(key)) {
					continue;
				}
				if (row.get(key) != null && !row.get(key).toString().isEmpty()) {
					hasValue = true;
					break;
				}
			}
			if (!hasValue) {
				lastNonEmptyRow = index;
			} else {
				break;
			}
		}
		// E.g. five records whose last two are empty give lastNonEmptyRow 3 and keep indexes 0 to
		// 2; all empty gives an empty list.
		if (lastNonEmptyRow < records.size()) {
			records = new ArrayList<>(records.subList(0, lastNonEmptyRow));
		}
		return records;
	}

	// Get Record Value
	@SuppressWarnings("deprecation")
	private Object cellValue(Cell cellx) {
		if (cellx == null) {
			return null;
		}
		// A formula cell is replaced by its evaluated result; a failed evaluation yields null,
		// which ends in the catch below.
		Cell cell = this.evaluateFormula(cellx);
		if (cell != null && cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
			return cell.getBooleanCellValue();
		}
		if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC
				&& DateUtil.isCellDateFormatted(cell)) {
			return cell.getDateCellValue();
		}

		if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC
				&& !DateUtil.isCellDateFormatted(cell)) {
			return cell.getNumericCellValue();
		}
		try {
			// Blank, error and other cells end here; an empty or unreadable string becomes null.
			String str = cell.getStringCellValue();
			if (str == null || str.isEmpty()) {
				return null;
			} else {
				return str;
			}
		} catch (Exception e) {
		}
		return null;
	}

	// Evaluation Formula
	@SuppressWarnings("deprecation")
	private Cell evaluateFormula(Cell cell) {
		if (cell == null || cell.getCellType() != Cell.CELL_TYPE_FORMULA) {
			return cell;
		} else {
			FormulaEvaluator evaluator = workbook.getCreationHelper()
					.createFormulaEvaluator();
			try {
				return evaluator.evaluateInCell(cell);
			} catch (Exception e) {
				return null;
			}
		}
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to an erased type lets any Throwable pass; the RuntimeException
		// return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
