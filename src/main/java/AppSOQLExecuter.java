/*
 * Builds the main Swing window of a SOQL query tool: a connection chooser with session properties
 * and query history, ten SOQL editor tabs above result tabs, a queryable-SObject list above
 * field-describe tabs, and a bottom progress bar. The constructor creates the components in
 * buildMenuAndComponents, nests them in split panes, and then wires listeners in addListeners;
 * each step reads fields set by the step before it. The public show and describe methods rebuild
 * panels from data fetched through sobjectService. The window observes AppSettings to refresh its
 * connection list. Static helpers derive result column names from SOQL text and build CSV text
 * from records.
 */
import com.sforce.soap.partner.sobject.SObject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Because the constructor registers this frame with AppSettings, update runs each time the
 * settings notify their observers.
 */
public class AppSOQLExecuter extends JFrame implements Observer{
	private JMenuBar menuBar;
	JComboBox connectionCombo;
	JButton connectButton;
	JButton executeButton;
	JButton cancelButton;
	JTextField rowLimitField;
	JButton csvExportButton;
	/**
	 * Holds ten editors created in buildMenuAndComponents. The same array is handed to
	 * historyPanel and gets one key listener per editor in addListeners.
	 */
	JTextArea[] soqlEditors;
	JTabbedPane editorTabs;
	JTabbedPane resultTabs;
	JProgressBar progressBar;
	JPanel sessionPanel;
	JSplitPane sessionSplit;
	SoqlHistoryPanel historyPanel;

	JPanel sobjectPanel;
	JPanel sobjectTablePanel;
	private JPanel columnDescriptionPanel;
	JTabbedPane describeTabs;
	private JPanel describeStatusPanel;
	JProgressBar describeProgressBar;
	JSplitPane upperSplit;
	JSplitPane lowerSplit;
	public final JFrame getFrame(){
		return this;
	}

	/**
	 * Used by showSessionProperties, showSObjects, showSObjectFields and createDescribePanel. Only
	 * showSessionProperties catches a failure here; the others throw if the connection is not set.
	 */
	SalesforceConnection sobjectService;

	public static void main(String args[])
	{
		new AppSOQLExecuter().setVisible(true);
	}
	Thread executeThread;
	SoqlRunAction executeTask;
	public AppSOQLExecuter()
	{
		super("SOQL Execution");


		// Closing the window ends the whole JVM, not just this frame.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	    // If the system look and feel cannot be set, the exception is swallowed and Swing's
	    // default stays in place.
	    try{
	        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	      }catch(Exception e){}
		// Registered before the components exist, but update is only triggered by AppSettings
		// notifications, and buildMenuAndComponents calls it directly once the combo exists.
		AppSettings.getInstance().addObserver(this);

		Toolkit kit = Toolkit.getDefaultToolkit();
		// A plain file path is resolved against the process working directory, so the icon only
		// shows when the app starts from the folder that contains icons/.
		Image img = kit.createImage("icons/soqlexec.png");
		this.setIconImage(img);
		// Must run before the layout code below, which adds the button, editor, tab and panel
		// fields it creates; otherwise those adds receive null.
		buildMenuAndComponents();
		super.setJMenuBar(this.menuBar);
	    Container container = this.getContentPane();
	    container.setLayout(new BorderLayout());

		//SOQL
		JPanel soqlPanel = new JPanel(new BorderLayout());
			soqlPanel.setBorder(BorderFactory.createTitledBorder("SOQL Editor"));
				JPanel northPanel = new JPanel(new BorderLayout());
					JPanel westPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
						westPanel.add(this.executeButton);
						westPanel.add(this.cancelButton);
						westPanel.add(new JLabel("limit rows"));
						westPanel.add(this.rowLimitField);
				northPanel.add(westPanel, BorderLayout.WEST);
					JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
						eastPanel.add(this.csvExportButton);
				northPanel.add(eastPanel, BorderLayout.EAST);
			soqlPanel.add(northPanel, BorderLayout.NORTH);
			soqlPanel.add(this.editorTabs, BorderLayout.CENTER);
		// A zero minimum size lets the split-pane divider shrink this panel completely instead of
		// stopping at its preferred size.
		soqlPanel.setMinimumSize(new Dimension(0,0));

		JPanel resultPanel = new JPanel(new BorderLayout());
			resultPanel.setPreferredSize(new Dimension(700, 230));
			resultPanel.add(this.resultTabs, BorderLayout.CENTER);

		JSplitPane queryResultSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, soqlPanel, resultPanel);
		// The editor gets the top 300 pixels; the result panel's preferred 700x230 only matters
		// for pack.
		queryResultSplit.setDividerLocation(300);

		//connection
		JPanel sessionNorthPanel = new JPanel(new BorderLayout());
			JPanel connectionSettingPanel = new JPanel(new BorderLayout());
				JPanel comboPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
						comboPanel.add(this.connectionCombo);
				connectionSettingPanel.add(this.connectionCombo, BorderLayout.NORTH);
					JPanel connectButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
						connectButtonPanel.add(this.connectButton);
				connectionSettingPanel.add(connectButtonPanel, BorderLayout.SOUTH);
			connectionSettingPanel.setBorder(BorderFactory.createTitledBorder("Connect To"));
		sessionNorthPanel.add(connectionSettingPanel, BorderLayout.NORTH);
		sessionNorthPanel.add(this.sessionPanel, BorderLayout.CENTER);
		// Session properties and the connection chooser sit above the query history; the divider
		// starts 300 pixels down.
		this.sessionSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sessionNorthPanel, this.historyPanel);
		this.sessionSplit.setDividerLocation(300);
		// This local wrapper is a different panel from the sessionPanel field, which holds the
		// session table inside sessionNorthPanel.
		JPanel sessionPanel = new JPanel(new BorderLayout());
		sessionPanel.add(this.sessionSplit, BorderLayout.CENTER);
		sessionPanel.setMinimumSize(new Dimension(0,0));

		// upperSplit is kept as a field because addListeners hands it to historyPanel.
		this.upperSplit  = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sessionPanel, queryResultSplit);
		this.upperSplit.setDividerLocation(250);

		//describe
			JPanel columnDescribePanel = new JPanel(new BorderLayout());
				// describeTabs stays hidden until addDescribeTab shows its first tab.
				this.columnDescriptionPanel.add(this.describeTabs, BorderLayout.CENTER);
			columnDescribePanel.add(this.columnDescriptionPanel, BorderLayout.CENTER);
				columnDescribePanel.add(this.describeStatusPanel, BorderLayout.SOUTH);
		// SObject list on top and describe tabs below. The show methods and addDescribeTab nudge
		// this divider to force a re-layout.
		this.lowerSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.sobjectPanel, columnDescribePanel);
		this.lowerSplit.setDividerLocation(300);

		JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.upperSplit, this.lowerSplit);
		// Places the main divider 300 pixels from the right edge of the screen, so the
		// SObject/describe column is about 300 pixels wide when maximized; on a 1920-pixel screen
		// the divider sits at 1620.
		mainSplit.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().width - 300);
		container.add(mainSplit, BorderLayout.CENTER);
		container.add(this.progressBar, BorderLayout.SOUTH);

		// Runs after the layout because it passes upperSplit, which only exists from this point
		// on, to historyPanel.
		addListeners();
		// pack sizes the components from their preferred sizes before the frame is maximized.
		pack();
		setExtendedState(Frame.MAXIMIZED_BOTH);

	}

	/**
	 * Creates the menu bar and every long-lived component, but does not add them to a layout or
	 * attach their main listeners. The combo must exist before update is called inside this
	 * method.
	 */
	private void buildMenuAndComponents()
	{
		this.menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
            //connection profiler
            JMenuItem prefItem = new JMenuItem("Connection Profile");
            prefItem.addActionListener(new SoqlConnectionProfileAction(this));
        fileMenu.add(prefItem);
            //proxy option
            JMenuItem proxyItem = new JMenuItem("Proxy Setting");
            proxyItem.addActionListener(new OptionsAction(this));
        fileMenu.add(proxyItem);

        fileMenu.add(new JSeparator());
            //license
            JMenuItem licenseItem = new JMenuItem("License Registration");
            licenseItem.addActionListener(new SoqlLicenseRegisterListener(this));
            // The license item is built and given its listener in every case; it is left out of
            // the menu only when the system property lic equals "ignore".
            if(!"ignore".equals(System.getProperty("lic"))){
	            fileMenu.add(licenseItem);
	            fileMenu.add(new JSeparator());
            }

        	//exit
	        JMenuItem exitItem = new JMenuItem("Exit");
	        exitItem.addActionListener(new ExitActionListener(this));
	    fileMenu.add(exitItem);

    menuBar.add(fileMenu);

    this.connectionCombo = new JComboBox();
    // Fixes the combo width at 170 pixels and keeps the height Swing computed for it.
    this.connectionCombo.setPreferredSize(new Dimension(170, (int)this.connectionCombo.getPreferredSize().getHeight()));
    // Fills the combo from the saved connections. No item is selected yet, so old is null and the
    // selection-restoring branch is skipped.
    this.update(AppSettings.getInstance(), null);
    // Reselects the connection stored under the "lastconnection" key of the other settings.
    connectionCombo.setSelectedItem(AppSettings.getInstance().getOthers().get("lastconnection"));
    this.connectButton = new JButton("Connect");
    this.executeButton = new JButton("Execute");
    this.executeButton.setToolTipText("<html><body>Execute SOQL (Ctrl+Enter)<br>Selected Text is executed As SOQL. If text is not selected, Text in TextArea is executed.</body></html>");
    // Execute, Cancel and CSV Export all start disabled.
    this.executeButton.setEnabled(false);
    this.cancelButton = new JButton("Cancel");
    this.cancelButton.setEnabled(false);
    this.csvExportButton = new JButton("CSV Export");

    this.csvExportButton.setEnabled(false);
    String encoding;
    // The encoding chosen here only changes the tooltip text: ShiftJIS when user.language is "ja",
    // UTF8 otherwise.
    if("ja".equals(System.getProperty("user.language"))){
    	encoding = "ShiftJIS";
    }else{
    	encoding = "UTF8";
    }
    this.csvExportButton.setToolTipText("<html><body>Export SOQL ResultSet To CSV File("+encoding+").<br>limit rows are inogred.</body></html>");
    // The row limit defaults to 1000 and is shown five columns wide. The field holds free text, so
    // whoever reads it must parse it.
    this.rowLimitField = new JTextField("1000", 5);
    addUndoRedo(this.rowLimitField);

    //soql editors
    this.editorTabs = new JTabbedPane();

    // Ten tabs titled Soql1 to Soql10. Each has its own undo manager, popup handler and a Memo
    // text field that no field of this class keeps.
    this.soqlEditors = new JTextArea[10];
    for(int a=0;a<this.soqlEditors.length;a++){
    	JPanel editorPanel = new JPanel(new BorderLayout());
    	JPanel titleInputPanel = new JPanel(new BorderLayout());
    	titleInputPanel.add(new JLabel(" Memo "),BorderLayout.WEST);
    	titleInputPanel.add(new JTextField(),BorderLayout.CENTER);
    	editorPanel.add(titleInputPanel, BorderLayout.NORTH);
    	soqlEditors[a] = new JTextArea();
    	addUndoRedo(soqlEditors[a]);
    	EditorPopupHandler popupLister = new EditorPopupHandler(this, (byte) 0);
    	soqlEditors[a].addMouseListener(popupLister);
    	JScrollPane soqlScroll = new JScrollPane(soqlEditors[a]);
    	// Both scroll bars are always shown, so long SOQL lines scroll instead of wrapping.
    	soqlScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    	soqlScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    	JPanel soqlPanel = new JPanel(new BorderLayout());
    	soqlPanel.add(soqlScroll, BorderLayout.CENTER);
    	editorPanel.add(soqlPanel, BorderLayout.CENTER);
    	editorTabs.add("Soql" + (a+1), editorPanel);
    }
    //result table
    this.resultTabs = new JTabbedPane();
    // Hidden until there are results to show.
    this.resultTabs.setVisible(false);
    // One close action serves both the popup menu's constructor and its Close menu item.
    CloseTabAction closeTabAction = new CloseTabAction(this, "Close", null);
    JPopupMenu tabPopup = new SoqlResultTabPopupMenu(this, closeTabAction);
    tabPopup.add(closeTabAction);
    this.resultTabs.setComponentPopupMenu(tabPopup);

    //progress bar
    this.progressBar = new JProgressBar();
    // Describe loading has its own bar, driven by startInfoProgress and stopInfoProgress, so it
    // does not disturb the main query progress bar.
    this.describeProgressBar = new JProgressBar();

	this.sessionPanel = new JPanel(new BorderLayout());
	sessionPanel.setBorder(BorderFactory.createTitledBorder("Session Properties"));

	// Created here; its split pane, editor array and editor tabs are assigned in addListeners.
	this.historyPanel = new SoqlHistoryPanel();
	this.sobjectPanel = new JPanel(new BorderLayout());
	this.sobjectPanel.setBorder(BorderFactory.createTitledBorder("SObjects"));
	this.sobjectPanel.setMinimumSize(new Dimension(0,0));
	this.sobjectTablePanel = new JPanel(new BorderLayout());
	this.sobjectTablePanel.setMinimumSize(new Dimension(0,0));

	this.columnDescriptionPanel = new JPanel(new BorderLayout());
	this.columnDescriptionPanel.setBorder(BorderFactory.createTitledBorder("Column Description"));
	this.columnDescriptionPanel.setMinimumSize(new Dimension(0,0));

	// Scroll tab layout keeps all describe tabs on one row with arrows instead of wrapping into
	// several rows.
	this.describeTabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	this.describeTabs.setVisible(false);
	    SoqlCloseDescribeTabAction closeDescribeTabAction = new SoqlCloseDescribeTabAction(this, "Close", null);
	    SoqlMaximizeDescribeTabAction maximizeAction = new SoqlMaximizeDescribeTabAction(this, "Maximize", null);
	    JPopupMenu describeTabPopup = new SoqlDescribeTabPopupMenu(this, closeDescribeTabAction);
		describeTabPopup.add(maximizeAction);
	    describeTabPopup.add(closeDescribeTabAction);
	    this.describeTabs.setComponentPopupMenu(describeTabPopup);
	this.describeStatusPanel = new JPanel(new BorderLayout());
	this.describeStatusPanel.add(this.describeProgressBar, BorderLayout.CENTER);
	}

	/**
	 * Attaches the button and editor listeners, and gives historyPanel direct references to
	 * upperSplit, the editors and the editor tabs so it can act on them.
	 */
	private void addListeners(){
		this.executeButton.addActionListener(new SoqlRunAction(this, (byte) 0));
		for(JTextArea editor : this.soqlEditors){
			editor.addKeyListener(new ShortcutKeyListener(this));
		}
		this.historyPanel.splitPane = this.upperSplit;
		this.historyPanel.soqlAreas = this.soqlEditors;
		this.historyPanel.tabbedPane = this.editorTabs;

		this.connectButton.addActionListener(new ConnectToggleAction(this, (byte) 0));
		this.cancelButton.addActionListener(new SoqlCancelAction(this, (byte) 0));
		this.csvExportButton.addActionListener(new CsvExportAction(this));
	}

	/**
	 * Each text component gets its own UndoManager that records its document edits. Ctrl+Z and
	 * Ctrl+Y are bound in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so they fire while focus is
	 * on this component or on anything inside it.
	 */
	private void addUndoRedo(JTextComponent text){
		UndoManager um = new UndoManager();
		text.getDocument().addUndoableEditListener(um);
		// Actionを生成する
		Action undoAction = new UndoAction(this, um);
		Action redoAction = new SoqlRedoAction(this, um);
		// ActionをInputMapとActionMapに登録する
		text.getActionMap().put("undo", undoAction);
		text.getActionMap().put("redo", redoAction);
		// InputMap の構築
		InputMap inputMap = text.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Undo と Redo のキーバインド
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), "undo");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK), "redo");
	}

	/**
	 * プログレスバーを開始します。
	 * @param format 処理中表示文言
	 */
	public final void startProgress(String format) {
		// Indeterminate mode animates without a value while the given text is shown.
		this.progressBar.setIndeterminate(true);
		this.progressBar.setStringPainted(true);
		this.progressBar.setString(format);
	}

	/**
	 * プログレスバーを終了します。
	 */
	public final void stopProgress() {
		// Resets a value left by setProgress so the next run does not start with a partly filled
		// bar.
		if(this.progressBar.getValue() > 0){
			this.progressBar.setValue(0);
		}
		this.progressBar.setStringPainted(false);
		this.progressBar.setIndeterminate(false);
	}

	/**
	 * 指定した最大値でプログレスバーを設定します。
	 * @param value
	 * @param maximum
	 * @param format
	 */
	public final void setProgress(final int value, final int maximum, final String format) {
		// Switches to determinate mode; for example, value 25 with maximum 100 fills a quarter of
		// the bar and shows the given text.
		this.progressBar.setIndeterminate(false);
		this.progressBar.setMaximum(maximum);
		this.progressBar.setValue(value);
		this.progressBar.setStringPainted(true);
		this.progressBar.setString(format);
	}

	public final void startInfoProgress(){
		this.describeProgressBar.setStringPainted(true);
		this.describeProgressBar.setString("getting Information");
		this.describeProgressBar.setIndeterminate(true);
	}

	public final void stopInfoProgress(){
		this.describeProgressBar.setStringPainted(false);
		this.describeProgressBar.setIndeterminate(false);
	}

	/**
	 * Rebuilds the combo items from the sorted connection names. If the old selection still
	 * exists, it stays selected. Otherwise each name that was not in the old item list is selected
	 * in turn, so the last new name in sorted order ends up selected. For example, old items A and
	 * B with B selected, then B renamed to C: C is new, so it is selected, and a title already
	 * holding "[" becomes "[C] SOQL Execution".
	 */
	@Override
	public void update(Observable o, Object arg) {
		if(o instanceof AppSettings){
			// The selection and the old items are read first because removeAllItems discards both.
			Object old = this.connectionCombo.getSelectedItem();
			ArrayList<Object> oldCons = new ArrayList<Object>();
			for(int a=0;a<this.connectionCombo.getItemCount();a++){
				oldCons.add(this.connectionCombo.getItemAt(a));
			}
			this.connectionCombo.removeAllItems();
			SortedMap<String, ?> connections = AppSettings.getInstance().getConnections();
			for(String key : connections.keySet()){
				this.connectionCombo.addItem(key);
			}
			if(old != null){
				if(connections.keySet().contains(old)){
					this.connectionCombo.setSelectedItem(old);
				}else{
					for(String key : connections.keySet()){
						if(!oldCons.contains(key)){
							this.connectionCombo.setSelectedItem(key);
				        	if(super.getTitle().contains("[")){
				        		super.setTitle("[" + key + "] SOQL Execution");
				        	}

						}

					}
				}
			}

		}
	}


	/**
	 * Replaces the session table with fresh session info. If fetching fails, props stays an empty
	 * vector and the table shows only its headers.
	 */
	public final void showSessionProperties(){
		this.sessionPanel.removeAll();

		Vector<Vector<String>> props = new Vector<Vector<String>>();
		try{
			props = this.sobjectService.getSessionInfo();
		}catch(Exception e){
		}
		JTable jtable = new JTable(props, SalesforceConnection.getPropertyColumns());
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jtable.setCellSelectionEnabled(true);
		// Removing the default editor for Object stops in-place editing while cell selection still
		// works.
		jtable.setDefaultEditor(Object.class, null);
		jtable.getTableHeader().setReorderingAllowed(false);
		jtable.getColumnModel().getColumn(1).setPreferredWidth(20);
		jtable.getColumnModel().getColumn(1).setPreferredWidth(180);
	    JScrollPane jsp = new JScrollPane(jtable);
	    this.sessionPanel.add(jsp, BorderLayout.CENTER);

	    // Moving the divider by one pixel and back forces the split pane to lay out again, so the
	    // table that was just added appears without resizing the window.
	    int div = this.sessionSplit.getDividerLocation();
	    this.sessionSplit.setDividerLocation(div - 1);
	    this.sessionSplit.setDividerLocation(div);
	}

	/**
	 * Clears both SObject panels and rebuilds the full list of queryable SObjects with a new
	 * filter field on top. The table goes into sobjectTablePanel so that filtering can replace
	 * only the table.
	 */
	public final void showSObjects(){
		this.sobjectTablePanel.removeAll();
		this.sobjectPanel.removeAll();

		Vector<Vector<String>> objects = this.sobjectService.getQueryableSObjects();
		JTable jtable = new JTable(objects, SalesforceConnection.getSObjectInfoColumns());
		jtable.setCellSelectionEnabled(true);
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jtable.setDefaultEditor(Object.class, null);
		jtable.setShowHorizontalLines(false);
		jtable.setShowVerticalLines(false);
		// The automatic row sorter lets a header click sort the rows.
		jtable.setAutoCreateRowSorter(true);
		jtable.getTableHeader().setReorderingAllowed(false);
		jtable.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(jtable));
		jtable.getColumnModel().getColumn(0).setPreferredWidth(130);
		jtable.getColumnModel().getColumn(1).setPreferredWidth(130);
		jtable.addMouseListener(new SoqlSObjectPopupHandler(this, jtable));
	    JScrollPane jsp = new JScrollPane(jtable);
		this.sobjectTablePanel.add(jsp, BorderLayout.CENTER);
		this.sobjectPanel.add(this.sobjectTablePanel, BorderLayout.CENTER);

		JTextField filterField = new UndoableTextField();
		filterField.setToolTipText("SObject Filter:find Name or Label Using RegExp.");
		filterField.addKeyListener(new SoqlSObjectFilterKeyListener(this, filterField));
		this.sobjectPanel.add(filterField, BorderLayout.NORTH);
	    int div = this.lowerSplit.getDividerLocation();
	    this.lowerSplit.setDividerLocation(div - 1);
	    this.lowerSplit.setDividerLocation(div);
	}

	/**
	 * Replaces only the table inside sobjectTablePanel, so the filter field and the text typed
	 * into it stay in place. The filter text is passed to filterQueryableSObjects, which builds
	 * the rows.
	 */
	public final void showSObjectFields(String filter){
		this.sobjectTablePanel.removeAll();

		JTable jtable = new JTable(sobjectService.filterQueryableSObjects(filter), this.sobjectService.getQueryableColumnNames());
		jtable.setCellSelectionEnabled(true);
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jtable.setDefaultEditor(Object.class, null);
		jtable.setShowHorizontalLines(false);
		jtable.setShowVerticalLines(false);
		jtable.setAutoCreateRowSorter(true);
		jtable.getTableHeader().setReorderingAllowed(false);
		jtable.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(jtable));
		jtable.getColumnModel().getColumn(0).setPreferredWidth(130);
		jtable.getColumnModel().getColumn(1).setPreferredWidth(130);
		jtable.addMouseListener(new SoqlSObjectPopupHandler(this, jtable));
	    JScrollPane jsp = new JScrollPane(jtable);
		this.sobjectTablePanel.add(jsp, BorderLayout.CENTER);

	    int div = this.lowerSplit.getDividerLocation();
	    this.lowerSplit.setDividerLocation(div - 1);
	    this.lowerSplit.setDividerLocation(div);
	}

	/**
	 * Builds a describe view for one SObject: a read-only name and label header, a filter field
	 * and a sortable field table. inDialog and parent are only passed through to the popup menu
	 * and the filter listener, which also receives the fetched rows and the table panel.
	 */
	public final JPanel createDescribePanel(String sobjectName, String sobjectLabel, boolean inDialog, JDialog parent){

		JPanel describePanel = new JPanel(new BorderLayout());
		try{
			Vector<Vector<String>> describes = this.sobjectService.describeFields(sobjectName);
			JTable jtable = new JTable(describes, SalesforceConnection.getColumnInfoColumns());
			jtable.setCellSelectionEnabled(true);
			jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jtable.setDefaultEditor(Object.class, null);
			jtable.setAutoCreateRowSorter(true);
			jtable.getTableHeader().setReorderingAllowed(false);
			jtable.addMouseListener(new TableDataPopupMenu(this, jtable, sobjectName, sobjectLabel, inDialog));
			jtable.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(jtable));

			JTextField sobjectNameField = new JTextField(sobjectName);
			sobjectNameField.setEditable(false);

			JTextField sobjectLabelField = new JTextField(sobjectLabel);
			sobjectLabelField.setEditable(false);

			JPanel tablePanel = new JPanel(new BorderLayout());

				JPanel upperPanel = new JPanel(new BorderLayout());

					JPanel title = new JPanel(new FlowLayout(FlowLayout.LEFT));
					title.add(new JLabel("Name"));
					title.add(sobjectNameField);
					title.add(new JLabel("Label"));
					title.add(sobjectLabelField);
				upperPanel.add(title, BorderLayout.NORTH);

				JTextField filterField = new UndoableTextField();
				filterField.setToolTipText("SObject Filter:find Name or Label Using RegExp.");
				filterField.addKeyListener(new SoqlColumnFilterKeyListener(this, tablePanel, filterField, sobjectNameField, sobjectLabelField, describes, inDialog, parent));
				upperPanel.add(filterField, BorderLayout.CENTER);

			tablePanel.add(new JScrollPane(jtable), BorderLayout.CENTER);

			describePanel.add(upperPanel, BorderLayout.NORTH);
			describePanel.add(tablePanel, BorderLayout.CENTER);

		}catch(Exception e){
			throw e;
		}
		return describePanel;
	}

	/**
	 * Appends a tab titled with the SObject's API name, shows the tab pane, selects the new last
	 * tab and nudges the divider so the tab is laid out.
	 */
	public final void addDescribeTab(String sobjectName, String sobjectLabel){
		try{
			JPanel describePanel = createDescribePanel(sobjectName, sobjectLabel, false, null);

			this.describeTabs.add(sobjectName, describePanel);
			this.describeTabs.setVisible(true);
		    this.describeTabs.setSelectedIndex(this.describeTabs.getTabCount() - 1);
		    int div = this.lowerSplit.getDividerLocation();
		    this.lowerSplit.setDividerLocation(div - 1);
		    this.lowerSplit.setDividerLocation(div);
		}catch(Exception e){
			throw e;
		}
	}

	/**
	 * Derives output column names from the SELECT list, upper-cased. Example: "Select Id, Name n
	 * FROM Account" becomes " ID, NAME N", split into ID and N, since an aliased entry keeps its
	 * last word. With records, an entry that is not a flattened key and contains a parenthesis
	 * becomes EXPR0, EXPR1 and so on in order; "SELECT COUNT(Id) FROM Account" yields EXPR0.
	 */
	private static ArrayList parseSelectFields(ArrayList results, String soql){
		String upperSoql = soql.toUpperCase();
		// Line breaks and tabs become spaces so " WHERE " and " FROM " still match across lines;
		// \r is removed so a CRLF counts as a single space.
		upperSoql = upperSoql.replaceAll("\n", " ");
		upperSoql = upperSoql.replaceAll("\t", " ");
		upperSoql = upperSoql.replaceAll("\r", "");
		// Text from the first " WHERE " on is dropped before FROM is looked up.
		if(upperSoql.indexOf(" WHERE ") != -1){
			upperSoql = upperSoql.substring(0, upperSoql.indexOf(" WHERE "));
		}
		upperSoql = upperSoql.trim();
		int selectIdx = upperSoql.indexOf("SELECT ");
		// Taking the last " FROM " skips any FROM inside a subquery in the SELECT list. If none is
		// found, fromIdx is -1 and substring throws StringIndexOutOfBoundsException.
		int fromIdx = upperSoql.lastIndexOf(" FROM ");
		String selectStatements = upperSoql.substring(selectIdx + "SELECT".length(), fromIdx);

		String split[] = selectStatements.split(",");
		ArrayList<String> selectFields = new ArrayList<String>();
		for(int a=0;a<split.length;a++){
			String entry = split[a].trim();
			//with an alias, the last word is used
			if(entry.indexOf(" ") != -1){
				String[] alias = entry.split(" ");
				entry = alias[alias.length - 1];
			}
			selectFields.add(entry);
		}
		if(results == null || results.size() == 0){
			return selectFields;
		}
		ArrayList flatResult = RecordFlattener.flatten(results);

		HashSet<String> keys = new HashSet<String>();
		for(Object obj : flatResult){
			HashMap map = (HashMap)obj;
			keys.addAll(map.keySet());
		}

		for(int a=0;a<flatResult.size();a++){
			HashMap row = (HashMap)flatResult.get(a);
			HashMap upperRow = new HashMap();
			for(Object key : row.keySet()){
				upperRow.put(((String)key).toUpperCase(), row.get(key));
			}
			flatResult.set(a, upperRow);
		}
		ArrayList returnValues = new ArrayList();
		int exFieldIndex = 0;
		// Flattened keys are upper-cased so they compare with the upper-cased SELECT entries.
		HashSet<String> upperKeys = new HashSet<String>();
		for(String fieldName : keys){
			upperKeys.add(fieldName.toUpperCase());
		}
		for(String search : selectFields){
			// An entry kept as a real key is returned even if it contains parentheses; only
			// unmatched expressions are renamed.
			if(!upperKeys.contains(search)){
				if(search.indexOf("(") != -1 || search.indexOf(")") != -1){
					//subquery or aggregate
					returnValues.add("EXPR" + exFieldIndex);
					exFieldIndex++;
					continue;
				}
			}

			returnValues.add(search);
		}
		return returnValues;
	}

	/**
	 * With null records only the SOQL text is parsed; otherwise the array is copied into an
	 * ArrayList for flattening.
	 */
	static ArrayList getSelectColumns(AppSOQLExecuter executer, SObject[] records, String soql){
		if(records == null){
			return parseSelectFields(null, soql);
		}
		List list = Arrays.asList(records);
		return parseSelectFields(new ArrayList(list), soql);
	}

	/**
	 * Writes one CSV line per flattened record, with no header line. Columns must be the
	 * upper-case names that getSelectColumns returns, because row keys are upper-cased before
	 * lookup. Each value must be a String or the cast fails; a null or missing value becomes "".
	 */
	static String toCsvText(AppSOQLExecuter executer, ArrayList columns, SObject[] records){
		// Null records give an empty string.
		if(records == null){
			return "";
		}
		List list = Arrays.asList(records);
		ArrayList flatResult = RecordFlattener.flatten(new ArrayList(list));
		ArrayList upperCaseResult = new ArrayList();
		for(Object obj : flatResult){
			HashMap map = (HashMap)obj;
			HashMap upperMap = new HashMap();
			for(Object key : map.keySet()){
				upperMap.put(((String)key).toUpperCase(), map.get(key));
			}
			upperCaseResult.add(upperMap);
		}
		//characters replaced with their full-width counterparts
		HashMap<Character, Character> replaceChars = new HashMap<Character, Character>();
		replaceChars.put('\u2212', '\uff0d');
		replaceChars.put('\u301c', '\uff5e');
		replaceChars.put('\u00a2', '\uffe0');
		replaceChars.put('\u00a3', '\uffe1');
		replaceChars.put('\u00ac', '\uffe2');
		replaceChars.put('\u2014', '\u2015');
		replaceChars.put('\u2016', '\u2225');
		//control characters that are kept
		HashSet<Character> keepControls = new HashSet<Character>();
		keepControls.add('\t');
		keepControls.add('\r');
		keepControls.add('\n');
		StringBuilder builder = new StringBuilder();
		for(Object obj : upperCaseResult){
			HashMap row = (HashMap)obj;
			for(int a=0;a<columns.size();a++){
				String value = (String)row.get(columns.get(a));
				char[] chars = (value == null ? "" : value).toCharArray();
				for(int b=0;b<chars.length;b++){
					// Control characters other than tab, CR and LF become spaces; the three kept
					// ones stay inside the quoted value.
					if(Character.isISOControl(chars[b]) && !keepControls.contains(chars[b])){
						chars[b] = ' ';
					}
				}
				String text = new String(chars);
				for(Character ch : replaceChars.keySet()){
					text = text.replace(ch.charValue(), replaceChars.get(ch).charValue());
				}
				// Inner quotes are doubled and every value is quoted, so He said "hi" is written
				// as "He said ""hi""".
				String escaped = text.replaceAll("\"", "\"\"");
				String quoted = "\"" + escaped + "\"";
				if(a > 0){
					builder.append(",");
				}
				builder.append(quoted);
			}
			// Rows end with CRLF no matter which platform runs the code.
			builder.append("\r\n");
		}
		return builder.toString();
	}
}
