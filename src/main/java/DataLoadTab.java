/*
 * Builds one loading tab for a single SObject and operation. run assembles the Swing layout: an
 * Excel column list on the left, a field mapping table on the right, and option and status
 * controls below. It then adds the panel to the loader's tab pane and selects it.
 * buildMappingTable picks which described fields become mapping rows and fills the reference maps
 * as it goes. The to*Text and toBase64File helpers turn cell values into request text, returning
 * null for anything the loader reports as empty. run must finish before any listener or
 * setInputsEnabled is used, because the component fields stay null until then.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.commons.codec.binary.Base64;

public final class DataLoadTab implements Runnable {

	String objectName;
	private String objectLabel;
	/**
	 * Decides which described fields become mapping rows and whether the upsert key combo exists
	 * at all.
	 */
	OperationType operation;
	JProgressBar progressBar;
	/**
	 * Replaced by ExcelLoadTask when a file other than the one shown is opened; the sheet
	 * listeners read sheet names from it.
	 */
	ExcelWorkbookReader excelWorkbook;
	JTextField statusField;
	JTextField startTimeField;
	JTextField endTimeField;
	JTextField successCountField;
	JTextField errorCountField;
	JTable excelColumnTable;
	/**
	 * Column 0 holds the Excel column mapped to the field named in column 1; ExcelColumnTable
	 * compares its own cells against column 0.
	 */
	JTable fieldTable;
	JButton openButton;
	JComboBox sheetCombo;
	JButton autoMatchNameButton;
	JButton autoMatchLabelButton;
	JButton clearMappingsButton;
	JCheckBox allowTruncationBox;
	JCheckBox insertNullBox;
	JTextField batchSizeField;
	/**
	 * Stays null for every operation other than Upsert, which is why setInputsEnabled checks it.
	 */
	JComboBox upsertKeyCombo;
	JButton executeButton;
	JButton cancelButton;
	/**
	 * The results of the last load, filled elsewhere; starts empty so readers never see null.
	 */
	ArrayList<LoadResult> loadResults;
	/**
	 * Maps a field name to column 3 of its describe row, kept only for fields whose type is
	 * "reference"; buildMappingTable fills it.
	 */
	LinkedHashMap referenceSObjects;
	/**
	 * Same keys as referenceSObjects, holding column 4 of the describe row instead.
	 */
	LinkedHashMap referenceFields;
	/**
	 * Supplies dataService, the tab pane and the progress calls that run and buildMappingTable
	 * use.
	 */
	final AppExcelDataLoader loader;
	Thread loadThread;

	/**
	 * Only stores its arguments; no component is created here, so every component field is null
	 * until run has built the tab.
	 */
	public DataLoadTab(
		AppExcelDataLoader loader,
		String objectName,
		String objectLabel,
		OperationType operation
	) {

		this.loader = loader;
		this.loadResults = new ArrayList();
		this.referenceSObjects = new LinkedHashMap();
		this.referenceFields = new LinkedHashMap();
		this.objectName = objectName;
		this.objectLabel = objectLabel;
		this.operation = operation;
	}

	@Override
	public final void run() {

		// Each way out of run calls stopProgress: on success after the tab is shown, on failure
		// before the error dialog.
		loader.startProgress("creating tab for dataload");
		try {
			final JPanel panel = new JPanel(new BorderLayout());
			{
				// Built first because the upsert key combo further down reads this table's
				// FieldName column.
				this.fieldTable = buildMappingTable(objectName, operation);
				this.fieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				this.fieldTable.setDragEnabled(true);
				// Starts with no rows and a single column named ExcelColumn.
				this.excelColumnTable = new ExcelColumnTable(this, new Object[][] {}, new Object[] { "ExcelColumn" });
				this.excelColumnTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				this.excelColumnTable.getColumnModel().getColumn(0).setPreferredWidth(130);
				// With no default editor a cell cannot be edited in place, so its value only
				// leaves the table by dragging.
				this.excelColumnTable.setDefaultEditor(Object.class, null);
				this.excelColumnTable.setBackground(Color.WHITE);
				this.excelColumnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				this.excelColumnTable.setTransferHandler(new ExcelColumnTransferHandler(excelColumnTable));
				this.excelColumnTable.setDragEnabled(true);

				// Both tables share one handler bound to excelColumnTable, so a drag from either side
				// lands in the Excel column table's handler.
				this.fieldTable.setTransferHandler(new ExcelColumnTransferHandler(excelColumnTable));
			}

			final JPanel topPanel = new JPanel(new BorderLayout());
			{
				JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING));

				p.add(new JLabel("Process"));
				JTextField field = new JTextField(operation.name());
				field.setEditable(false);
				p.add(field);

				p.add(new JLabel("SObject Name"));
				field = new JTextField(objectName);
				field.setEditable(false);
				p.add(field);

				p.add(new JLabel("SObject Label"));
				field = new JTextField(objectLabel);
				field.setEditable(false);
				p.add(field);

				topPanel.add(p, BorderLayout.NORTH);
			}
			{
				JPanel p = new JPanel(new BorderLayout());
				p.setBorder(BorderFactory.createTitledBorder("Select Excel File and Excel Sheet"));
				JLabel excelFileLabel = new JLabel("Excel File");
				JTextField field = new JTextField(50);
				{
					JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
					p2.add(excelFileLabel);
					field.setEditable(false);
					this.openButton = new JButton("Open");
					p2.add(field);
					p2.add(this.openButton);
					p.add(p2, BorderLayout.NORTH);
				}
				{
					JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
					JLabel excelSheetLabel = new JLabel("Excel Sheet");
					excelSheetLabel.setHorizontalAlignment(SwingConstants.RIGHT);

					// The file label takes the sheet label's width so the two fields line up under
					// each other.
					excelFileLabel.setPreferredSize(excelSheetLabel.getPreferredSize());
					p2.add(excelSheetLabel);
					this.sheetCombo = new JComboBox();
					p2.add(this.sheetCombo);
					p.add(p2, BorderLayout.SOUTH);
					// The listener gets the path field so the load task can show the chosen path
					// and compare it with the next choice.
					this.openButton.addActionListener(new SheetFileChooserListener(this, field));
				}
				topPanel.add(p, BorderLayout.SOUTH);
			}
			panel.add(topPanel, BorderLayout.NORTH);

			{
				JPanel p = new JPanel(new BorderLayout());
				p.setBorder(BorderFactory.createTitledBorder("Mapping Excel Column To SObject Feild"));

				{
					JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
					p2.add(
						new JLabel(
							"<html>" + "<body>"
								+ "Drag Excel Column to Mapping of SObject's FieldName." + "<br>"
								+ "When set Value of [referenceTo SObject] to reference type Field, select LookupSObject and LookupField."
								+ "</body>" + "</html>"
						)
					);
					p.add(p2, BorderLayout.NORTH);
				}

				JPanel leftPanel = new JPanel(new BorderLayout());
				{
					JScrollPane pane = new JScrollPane(this.excelColumnTable);
					pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
					leftPanel.add(pane, BorderLayout.CENTER);
					// The icon path is resolved against the process's working directory.
					JLabel iconLabel = new JLabel(new ImageIcon("./icons/mapping.png"));

					// Height follows the Excel column table; width is fixed at 150 plus the icon width,
					// e.g. a 32px icon gives 182.
					Dimension d = new Dimension(this.excelColumnTable.getPreferredSize());
					d.width = 150 + iconLabel.getPreferredSize().width;

					leftPanel.setPreferredSize(d);

					JPanel rightPanel = new JPanel(new BorderLayout());
					JScrollPane rightPane = new JScrollPane(this.fieldTable);
					rightPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
					rightPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

					rightPanel.add(iconLabel, BorderLayout.WEST);
					rightPanel.add(rightPane, BorderLayout.CENTER);
					JSplitPane splitPane = new JSplitPane(
						JSplitPane.HORIZONTAL_SPLIT,
						leftPanel,
						rightPanel
					);

					p.add(splitPane, BorderLayout.CENTER);
				}

				// Each mapping helper listener receives this tab so it can reach both tables.
				this.autoMatchNameButton = new JButton("Auto-Match using FieldName");
				this.autoMatchNameButton.addActionListener(new AutoMatchNameListener(this));
				this.autoMatchLabelButton = new JButton("Auto-Match using Label");
				this.autoMatchLabelButton.addActionListener(new AutoMatchLabelListener(this));
				this.clearMappingsButton = new JButton("Clear Mappings");
				this.clearMappingsButton.addActionListener(new ClearValuesListener(this));

				// Both other buttons take the first button's preferred size so the row is even.
				this.autoMatchLabelButton.setPreferredSize(this.autoMatchNameButton.getPreferredSize());
				this.clearMappingsButton.setPreferredSize(this.autoMatchNameButton.getPreferredSize());

				JPanel buttonPanel =new JPanel(new BorderLayout());
				JPanel buttonPanel2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
				buttonPanel2.add(this.autoMatchNameButton);
				buttonPanel2.add(this.autoMatchLabelButton);
				buttonPanel2.add(this.clearMappingsButton);
				buttonPanel.add(buttonPanel2,BorderLayout.NORTH);
				p.add(buttonPanel, BorderLayout.SOUTH);
				panel.add(p, BorderLayout.CENTER);
			}

			{
				JPanel p = new JPanel(new BorderLayout());

				{
					JPanel button = new JPanel(new BorderLayout());
					JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
					{
						this.insertNullBox = new JCheckBox("Insert Null Values", false);
						this.allowTruncationBox = new JCheckBox("Allow field truncation", false);

						this.batchSizeField = new JTextField(4);
						// Starts at 200 as text; the field itself accepts any typed text.
						this.batchSizeField.setText("200");
						p2.add(new JLabel("Batch Size :"));
						p2.add(this.batchSizeField);
						p2.add(new JSeparator(SwingConstants.VERTICAL));
						p2.add(this.insertNullBox);
						p2.add(this.allowTruncationBox);
						if (operation == OperationType.Upsert) {
							p2.add(new JSeparator(SwingConstants.HORIZONTAL));
							p2.add(new JLabel("Upsert Matching-Key Field :"));
							// Each key's text before the first ":" is trimmed and compared with
							// the FieldName column, so an entry "Code : text" is offered only if
							// some row has FieldName "Code"; the leading empty item allows no key
							// to be chosen.
							List listUpsertKeys = this.loader.dataService.getIdLookupFields(objectName);
							ArrayList selectedColumns = new ArrayList();
							for (int i = 0; i < fieldTable.getRowCount(); i++) {
								selectedColumns.add(fieldTable.getValueAt(i, 1).toString());
							}
							ArrayList comboValues = new ArrayList();

							comboValues.add("");
							for (Iterator it = listUpsertKeys.iterator(); it.hasNext();) {
								String upsertKey = (String) it.next();
								if (selectedColumns.contains(upsertKey.split(":")[0].trim())) {
									comboValues.add(upsertKey);
								}
							}
							this.upsertKeyCombo = new JComboBox(comboValues.toArray());
							p2.add(this.upsertKeyCombo);
						}
					}
					button.add(p2, BorderLayout.NORTH);
					p.add(button, BorderLayout.WEST);
				}

				{
					JPanel p2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
					this.executeButton = new JButton("Execute");
					this.executeButton.addActionListener(new LoadRunner(this, (byte) 0));
					this.cancelButton = new JButton("Cancel");
					this.cancelButton.addActionListener(new CancelActionListener(this));
					// Disabled until a load starts; setInputsEnabled always gives it the opposite
					// state of the other controls.
					this.cancelButton.setEnabled(false);
					p2.add(this.executeButton);
					p2.add(this.cancelButton);
					p.add(p2, BorderLayout.EAST);
				}

				JPanel statusPanel = new JPanel(new BorderLayout());
				{
					JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
					progressPanel.setBorder(BorderFactory.createTitledBorder("Process"));
					JLabel statusLabel = new JLabel(" status :");
					JLabel startTimeLabel = new JLabel(" start time :");
					JLabel endTimeLabel = new JLabel(" end time :");
					JLabel successLabel = new JLabel(" number of successes :");
					JLabel errorLabel = new JLabel(" number of errors :");

					this.statusField = new JTextField(10);
					this.startTimeField = new JTextField(13);
					this.endTimeField = new JTextField(13);
					this.successCountField = new JTextField(13);
					this.errorCountField = new JTextField(13);
					this.statusField.setEditable(false);
					this.startTimeField.setEditable(false);
					this.endTimeField.setEditable(false);
					this.successCountField.setEditable(false);
					// Counts line up to the right.
					this.successCountField.setHorizontalAlignment(SwingConstants.RIGHT);
					this.errorCountField.setEditable(false);
					this.errorCountField.setHorizontalAlignment(SwingConstants.RIGHT);
					{
						// One column with any number of rows; the empty label adds a second row so
						// the status row lines up with the two-row groups beside it.
						JPanel p2 = new JPanel(new GridLayout(0, 1));
						{
							JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEADING));
							p3.setAlignmentY(0.0F);
							p3.add(statusLabel);
							p3.add(this.statusField);
							p2.add(p3);
							p2.add(new JLabel());
						}
						progressPanel.add(p2);
					}
					{
						startTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
						JPanel p2 = new JPanel(new GridLayout(0, 1));
						{
							JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEADING));
							p3.add(startTimeLabel);
							p3.add(this.startTimeField);
							p2.add(p3);
						}
						{
							endTimeLabel.setPreferredSize(startTimeLabel.getPreferredSize());
							endTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
							JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEADING));
							p3.add(endTimeLabel);
							p3.add(this.endTimeField);
							p2.add(p3);
						}
						progressPanel.add(p2);
					}
					{
						JButton successDialogButton = new JButton("View Successes");
						JButton errorDialogButton = new JButton("View Errors");
						successDialogButton.addActionListener(new ViewSuccessesAction(this));
						errorDialogButton.addActionListener(new ViewErrorsAction(this));

						errorLabel.setPreferredSize(successLabel.getPreferredSize());
						errorLabel.setHorizontalAlignment(SwingConstants.RIGHT);

						JPanel p2 = new JPanel(new GridLayout(0, 1));
						{
							JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEADING));
							p3.add(successLabel);
							p3.add(this.successCountField);
							p3.add(successDialogButton);
							p2.add(p3);
						}
						{
							JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEADING));
							p3.add(errorLabel);
							p3.add(this.errorCountField);
							errorDialogButton.setPreferredSize(successDialogButton.getPreferredSize());
							p3.add(errorDialogButton);
							p2.add(p3);
						}

						progressPanel.add(p2);
					}
					statusPanel.add(new JScrollPane(progressPanel), BorderLayout.NORTH);

					this.progressBar = new JProgressBar();

					statusPanel.add(this.progressBar, BorderLayout.SOUTH);
				}

				p.add(statusPanel, BorderLayout.SOUTH);
				panel.add(p, BorderLayout.SOUTH);
			}

			// The new tab is always the last one, so index getTabCount() - 1 brings it to the
			// front.
			this.loader.tabs.add(operation.name() + " [" + objectName + "]", panel);
			this.loader.tabs.setVisible(true);
			this.loader.tabs.setSelectedIndex(this.loader.tabs.getTabCount() - 1);

			this.loader.stopProgress();
		}
		catch (Throwable e1) {
			// Any failure, including one from describeFields, leaves the tab unadded and shows the
			// error's text.
			e1.printStackTrace();

			this.loader.stopProgress();
			JOptionPane.showMessageDialog(
				this.loader.getContentPane(),
				e1.toString(),
				"Error",
				JOptionPane.ERROR_MESSAGE
			);
		}
	}

	/**
	 * Each describe row is a Vector with the name in 0, label in 1, type in 2, reference data in 3
	 * and 4, and two flags as its last two entries. Delete keeps only the Id row; Insert keeps
	 * rows whose second-to-last flag is true; Update keeps rows whose last flag is true plus Id;
	 * Upsert keeps rows matching either flag, or Id. Each if tests a different operation, so a row
	 * is added at most once, and any other operation yields an empty table.
	 */
	private JTable buildMappingTable(String objectName, OperationType operation) {

		Vector describeRows = this.loader.dataService.describeFields(objectName);
		Vector filteredRows = new Vector();

		for (Iterator it = describeRows.iterator(); it.hasNext();) {
			Vector columns = (Vector) it.next();
			if ((operation == OperationType.Delete) && (columns.get(0).equals("Id"))) {
				filteredRows.add(columns);
			}

			if ((operation == OperationType.Insert) && (
				new Boolean(columns.get(columns.size() - 2).toString()).booleanValue())) {
				filteredRows.add(columns);
			}

			if (
				(operation == OperationType.Update) && (
					(new Boolean(columns.get(columns.size() - 1).toString()).booleanValue())
						|| (columns.get(0).equals("Id"))
				)
			) {
				filteredRows.add(columns);
			}

			if ((operation == OperationType.Upsert) && (
				(new Boolean(columns.get(columns.size() - 2).toString()).booleanValue())
					|| (new Boolean(columns.get(columns.size() - 1).toString()).booleanValue())
					|| (columns.get(0).equals("Id")))) {
				filteredRows.add(columns);
			}
		}
		for (Iterator it = filteredRows.iterator(); it.hasNext();) {
			Vector cols = (Vector) it.next();
			// The reference maps only receive fields that passed the operation filter above.
			if (cols.get(2).toString().equals("reference")) {
				this.referenceSObjects.put((String) cols.get(0), (String) cols.get(3));
				this.referenceFields.put((String) cols.get(0), (String) cols.get(4));
			}
		}

		Vector columns = new Vector();
		columns.add("Mapping");
		columns.add("FieldName");
		columns.add("Label");
		columns.add("Type");
		columns.add("LookupSObject");
		columns.add("LookupField");

		// Mapping, LookupSObject and LookupField start empty; FieldName, Label and Type copy
		// describe columns 0, 1 and 2.
		Vector rows = new Vector();
		for (Iterator it = filteredRows.iterator(); it.hasNext();) {
			Vector cols = (Vector) it.next();
			Vector row = new Vector();
			row.add("");
			row.add(cols.get(0));
			row.add(cols.get(1));
			row.add(cols.get(2));
			row.add("");
			row.add("");
			rows.add(row);
		}

		// Fresh maps for each table, handed to CellEditorTable together with this tab.
		HashMap lookupFieldCache = new HashMap();
		HashMap lookupSelections = new HashMap();

		JTable table = new CellEditorTable(this, rows, columns, lookupFieldCache, lookupSelections);
		table.setCellSelectionEnabled(true);
		table.getTableHeader().setReorderingAllowed(false);

		// With auto-resize off the preferred widths hold and the pane scrolls horizontally;
		// column 3 keeps its default width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(4).setPreferredWidth(150);
		table.getColumnModel().getColumn(5).setPreferredWidth(150);

		return table;
	}

	/**
	 * Returns null for any value the loader treats as empty, otherwise the value's own toString.
	 */
	public final String toText(Object o) {

		if (AppExcelDataLoader.isEmptyValue(this.loader, o))
			return null;
		return o.toString();
	}

	/**
	 * Trailing zeros are stripped from numbers and toPlainString avoids exponent form: 1200
	 * becomes 1.2E+3 after stripping and still prints "1200". Other values are parsed exactly as
	 * written, so "1.50" stays "1.50", and text that is not a number throws NumberFormatException
	 * to the caller.
	 */
	public final String toDecimalText(Object o) {

		if (AppExcelDataLoader.isEmptyValue(this.loader, o))
			return null;
		try {
			BigDecimal n;
			if ((o instanceof Number)) {
				// Numbers go through double's shortest decimal form, so 0.1 prints as "0.1".
				n = BigDecimal.valueOf(((Number) o).doubleValue()).stripTrailingZeros();
			} else {
				n = new BigDecimal(o.toString());
			}
			return n.toPlainString();
		} catch (Exception e) {
			throw e;
		}
	}


	/**
	 * Date values are formatted in the default time zone. Text must begin with a yyyy-MM-dd date;
	 * parse reads from the start and ignores what follows, so a value with a time after the date
	 * comes back as the date alone. A parse failure reaches the caller as a ParseException.
	 */
	public final String toDateText(Object o) throws Exception {

		if (AppExcelDataLoader.isEmptyValue(this.loader, o))
			return null;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			if ((o instanceof Date))
				return f.format((Date) o);
			return f.format(f.parse(o.toString()));
		} catch (Exception e) {
			throw e;
		}
	}

	public final String toDateTimeText(Object o) throws Exception {

		if (AppExcelDataLoader.isEmptyValue(this.loader, o)) {
			return null;
		}
		// The ".000Z" suffix is literal, so a formatted Date always shows zero milliseconds and is
		// marked as GMT.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat f3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		if ((o instanceof Date)) {
			return f.format((Date) o);
		}
		try {
			// Text already in the target form parses here and is returned unchanged.
			f.parse(o.toString());
			return o.toString();
		} catch (Exception e) {
			try {
				// A value shorter than 19 characters throws here and falls through to the
				// date-only attempt. Otherwise the rest must be ".000" plus an offset with 00
				// minutes, such as ".000+09:00", to be returned unchanged.
				f3.parse(o.toString().substring(0, 19));
				if (o.toString().substring(19).matches("\\.000[+-][0-2][0-9]:00")) {
					return o.toString();
				}
			} catch (Exception e1) {}
			try {
				// A bare date is read as local midnight and written in GMT, so in a zone at +09:00
				// the result is the day before at 15:00:00.000Z.
				return f.format(f2.parse(o.toString()));
			} catch (Exception e2) {
			}
		}
		// Reached only when no form matched; the exception carries no message.
		throw new Exception();
	}

	/**
	 * The value is a path to a regular file of at most 5242880 bytes (5 × 1024 × 1024). The whole
	 * file is read into one array and returned as Base64 text, which is about a third longer, so
	 * the largest allowed file gives roughly 7 MB of text.
	 */
	public final String toBase64File(Object o)
		throws Exception {

		if (AppExcelDataLoader.isEmptyValue(this.loader, o)) {
			return null;
		}
		File f;
		if (!(f = new File(o.toString())).isFile()) {
			throw new Exception("File does not exist");
		}
		if (f.length() > 5242880L) {
			throw new Exception("File Size too large");
		}
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(new File(o.toString())));
			byte[] bs = new byte[(int) f.length()];
			bis.read(bs);
			bs = Base64.encodeBase64(bs);
			return new String(bs);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				bis.close();
			} catch (Exception e) {
			}
		}
	}

	// Enables the mapping controls while idle; the cancel button gets the opposite state.
	static void setInputsEnabled(DataLoadTab tab, boolean enabled) {

		// Reads every control field, so calling it before run has built the tab throws
		// NullPointerException.
		tab.excelColumnTable.setEnabled(enabled);
		tab.fieldTable.setEnabled(enabled);
		tab.openButton.setEnabled(enabled);
		tab.sheetCombo.setEnabled(enabled);
		tab.autoMatchNameButton.setEnabled(enabled);
		tab.autoMatchLabelButton.setEnabled(enabled);
		tab.clearMappingsButton.setEnabled(enabled);
		tab.insertNullBox.setEnabled(enabled);
		tab.allowTruncationBox.setEnabled(enabled);
		tab.batchSizeField.setEnabled(enabled);
		if (tab.upsertKeyCombo != null) {
			tab.upsertKeyCombo.setEnabled(enabled);
		}
		tab.executeButton.setEnabled(enabled);
		tab.cancelButton.setEnabled(!enabled);
	}
}
