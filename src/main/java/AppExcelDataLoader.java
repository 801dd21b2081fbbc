/*
 * Builds and runs a Swing window for loading spreadsheet data: a connection picker, a read-only
 * table of objects, a session-properties table and a tab area, with a progress bar across the
 * bottom. The frame observes the shared AppSettings instance, so any settings change reruns
 * update, which rebuilds the connection list and keeps or moves the selection. Menu items and the
 * Connect button pass this frame to separate action classes. Those classes call back into
 * showFields, showSessionProperties and the progress methods, which read dataService, so it must
 * be assigned first. cloneStub builds a second SOAP stub with the same headers, properties and
 * endpoint as a given one.
 */
import com.sforce.soap.partner.SforceServiceLocator;
import com.sforce.soap.partner.SoapBindingStub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.axis.message.SOAPHeaderElement;

public class AppExcelDataLoader extends JFrame implements Observer {
	
	/**
	 * Returns this instance itself, typed as JFrame; no new window is made.
	 */
	public final JFrame getFrame() {
		return this;
	}
	
    static Color backgroundColor = new Color(242, 242, 242);

    /**
     * Horizontal split between the left column and the tab area; showFields and
     * showSessionProperties nudge its divider to force a relayout.
     */
    JSplitPane splitPane;
    private JMenuBar menuBar;
    /**
     * Holds only connection names, the keys of AppSettings.getConnections(), in the sorted key
     * order that update rebuilds.
     */
    JComboBox connectionBox;
    JButton connectButton;

    JPanel sObjectsPanel;
    JPanel fieldsPanel;
    JPanel sessionPanel;
    JPanel centerPanel;
    /**
     * Starts hidden and carries a right-click popup with a Close action.
     */
    JTabbedPane tabs;

    JProgressBar progressBar;

    /**
     * Not assigned here, so it is null after construction; showFields and showSessionProperties
     * dereference it and must run only after it is set.
     */
    SalesforceConnection dataService;
    SoapBindingStub soapStub;
    private Vector choiceValues = new Vector();

    public static void main(String args[]) {
        AppExcelDataLoader consoleFrame = new AppExcelDataLoader();
        consoleFrame.setVisible(true);
    }

    public AppExcelDataLoader() {
        super();
        choiceValues.add("");
        choiceValues.add("True");
        choiceValues.add("False");
        // If the system look and feel can't be loaded, the exception is dropped and the default
        // one stays, so the window still opens.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (final Exception ex) {
            // Ignore it
        }
        // Closing this window ends the whole JVM, not just the frame.
        super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        super.setTitle("Excel DataLoader");
        // The icon path is relative to the working directory; createImage defers loading, so a
        // missing file does not stop startup.
        super.setIconImage(Toolkit.getDefaultToolkit().createImage("icons/modifydata.png"));

        // Configure Preferences
        AppSettings.getInstance().addObserver(this);

        // Configure Menu
        menuBar = new JMenuBar();
        JMenu menu = new JMenu("File");
        JMenuItem connect = new JMenuItem("Connection Profile");
        connect.addActionListener(new LoaderConnectionProfileAction(this));
        menu.add(connect);
        JMenuItem settings = new JMenuItem("Proxy Setting");
        settings.addActionListener(new ShowDialogListener(this));
        menu.add(settings);
        menu.add(new JSeparator());
        
        final JMenuItem licenseReg = new JMenuItem("License Registration");
        licenseReg.addActionListener(new LoaderLicenseRegisterAction(this));
        // The license entry and its separator appear unless the JVM is started with the system
        // property lic set to exactly ignore, as in -Dlic=ignore; any other value, or none, shows
        // them.
        if (!"ignore".equals(System.getProperty("lic"))) {
           menu.add(licenseReg);
            menu.add(new JSeparator());
        }
        
        final JMenuItem exitMenu = new JMenuItem("Exit");
        exitMenu.addActionListener(new LoaderExitAction(this));
        menu.add(exitMenu);
        menuBar.add(menu);

        // Configure Connection ComboBox
        connectionBox = new JComboBox();
        connectionBox.setPreferredSize(new Dimension(170, (int) connectionBox.getPreferredSize().getHeight()));
        // Fills the box from the saved connections; this must come after the box is created
        // because update reads connectionBox.
        this.update(null, null);
        // Restores the connection used last, stored under the lastconnection key; if that name is
        // not one of the items, the uneditable box keeps its current selection.
        connectionBox.setSelectedItem(AppSettings.getInstance().getOthers().get("lastconnection"));

        // Configure Connect Button
        connectButton = new JButton("Connect");
        connectButton.addActionListener(new ConnectTask(this));

        // Configure Getting all the fields
        fieldsPanel = new JPanel(new BorderLayout());

        // Configure Session Panel
        sessionPanel = new JPanel(new BorderLayout());
        final TitledBorder sessionBorder = BorderFactory.createTitledBorder("Session Properties");
        sessionPanel.setBorder(sessionBorder);

        // Configure fields panel
        sObjectsPanel = new JPanel(new BorderLayout());
        centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(new JPanel(), BorderLayout.CENTER);

        // Configure Tabs
        tabs = new JTabbedPane();
        tabs.setVisible(false);

        // Configure tab removal
        RemoveTabAction t2 = new RemoveTabAction(this,"Close",null);
        LoaderTabPopupMenu pop = new LoaderTabPopupMenu(this,t2);
        pop.add(t2);
        tabs.setComponentPopupMenu(pop);

        // Configure Progress Bar
        progressBar = new JProgressBar();

        Container frameContainer = super.getContentPane();
        frameContainer.setLayout(new BorderLayout());

        // Assemble Menu
        this.setJMenuBar(menuBar);

        // Layout Size & Position
        // Split Pane
        JPanel tabPanel = new JPanel(new BorderLayout());
        // LHS Panel
        JPanel leftPanel = new JPanel(new BorderLayout());
        // Connect Panel
        JPanel connPanel = new JPanel(new BorderLayout());
        final TitledBorder connBorder = BorderFactory.createTitledBorder("Connect To");
        connPanel.setBorder(connBorder);
        connPanel.add(connectionBox, BorderLayout.CENTER);
        final JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3.add(connectButton);
        connPanel.add(p3, BorderLayout.SOUTH);
        leftPanel.add(connPanel, BorderLayout.NORTH);
        // Fields Panel
        final TitledBorder fieldBorder = BorderFactory.createTitledBorder("SObjects");
        sObjectsPanel.setBorder(fieldBorder);
        final JTable jtable = new JTable();
        final JScrollPane jTableScroll = new JScrollPane(jtable);
        jTableScroll.setSize(100,20);
        fieldsPanel.add(jTableScroll);
        sObjectsPanel.add(fieldsPanel,BorderLayout.CENTER);
        leftPanel.add(sObjectsPanel,BorderLayout.CENTER);
        // Vertical Split Pane
        JSplitPane vSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,leftPanel,sessionPanel);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerLocation(300);
        // Added without constraints, the first component becomes the left side of the split and
        // the second becomes the right.
        splitPane.add(vSplitPane);
        tabPanel.add(tabs,BorderLayout.CENTER);
        splitPane.add(tabPanel);
        frameContainer.add(splitPane, BorderLayout.CENTER);

        // Configure progress bar
        frameContainer.add(progressBar, BorderLayout.SOUTH);
        // pack sizes the frame to its preferred layout, and the frame is then maximized in both
        // directions.
        super.pack();
        super.setExtendedState(super.MAXIMIZED_BOTH);
    }

    /**
     * Rebuilds the connection list from AppSettings and then chooses the selection. A previously
     * selected name that still exists is kept. Otherwise each name not in the old list is selected
     * in turn, so the last new name in sorted order wins. Example: old items A and B with B
     * selected, and settings now holding A, C and D. B is gone, so C and then D are selected, and
     * D stays. The title is rewritten only when it already contains a bracket.
     */
    public void update(Observable o, Object arg) {
        // Add new connections
        Object sel = connectionBox.getSelectedItem();
        // Snapshot of the items before clearing, used to tell newly added connection names from
        // old ones.
        List<Object> ol = new ArrayList<Object>();
        for (int i = 0; i < connectionBox.getItemCount(); i++) {
            ol.add(connectionBox.getItemAt(i));
        }
        // Once the list is cleared, the default model selects the first key added back; that
        // choice stays when no later branch picks another, including when sel is null because the
        // box was empty.
        connectionBox.removeAllItems();
        SortedMap<String, ?> conns = AppSettings.getInstance().getConnections();
        for (String c : conns.keySet()) {
            connectionBox.addItem(c);
        }
        if (sel != null) {
            if (conns.keySet().contains(sel)) {
                connectionBox.setSelectedItem(sel);
                return;
            }

            for (String key : conns.keySet()) {
                if (!ol.contains(key)) {
                    connectionBox.setSelectedItem(key);
                    // Only a title that is already tagged with a bracketed connection name gets
                    // the new name, for example "[D] Excel DataLoader".
                    if (super.getTitle().contains("[")) {
                        super.setTitle("[" + key + "] Excel DataLoader");
                    }
                }
            }
        }
    }

	/**
	 * Shows an animated indeterminate bar with the label drawn over it; stopProgress undoes both
	 * settings.
	 */
	public final void startProgress(String label) {
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setString(label);
    }

    /**
     * The label text stays set but is no longer painted; the next startProgress replaces it.
     */
    public final void stopProgress() {
        progressBar.setIndeterminate(false);
        progressBar.setStringPainted(false);
    }

    /**
     * Replaces the left SObjects table with a fresh one built from
     * dataService.filterEditableSObjects(object) and the info columns. It needs dataService set
     * and at least two columns, because the widths of columns 0 and 1 are set directly.
     */
    public final void showFields(String object) {
        fieldsPanel.removeAll();
        Vector sObjects = dataService.filterEditableSObjects(object);
        JTable jtable = new JTable(sObjects, dataService.getSObjectInfoColumns());
        jtable.setCellSelectionEnabled(true);
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // set the edit option as false
        jtable.setDefaultEditor(Object.class, null);
        jtable.setShowHorizontalLines(false);
        jtable.setShowVerticalLines(false);
        // Clicking a header reorders only the view; the model rows keep their original order.
        jtable.setAutoCreateRowSorter(true);
        // Columns cannot be dragged, so the fixed widths below always apply to the first two
        // columns.
        jtable.getTableHeader().setReorderingAllowed(false);
        // Column header menu listener
        jtable.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(jtable));
        jtable.getColumnModel().getColumn(0).setPreferredWidth(130);
        jtable.getColumnModel().getColumn(1).setPreferredWidth(130);

        // Adding context menu for table class
        jtable.addMouseListener(new TableContextMenuListener(this,jtable));

        JScrollPane jTableScroll = new JScrollPane(jtable);
        fieldsPanel.add(jTableScroll,BorderLayout.CENTER);
        // Moving the divider one pixel and back makes the split pane lay out again, which shows
        // the table added after removeAll; adding a component alone does not revalidate the panel.
        final int location = splitPane.getDividerLocation();
        // To Refresh everything
        splitPane.setDividerLocation(location + 1);
        splitPane.setDividerLocation(location);
    }

    
    /**
     * Rebuilds the session table from dataService.getSessionInfo(). Any failure there leaves the
     * empty row Vector, so only the headers show. getPropertyColumns must return at least two
     * columns.
     */
    public final void showSessionProperties() {
        sessionPanel.removeAll();
        Vector props = new Vector();
        try {
            props = dataService.getSessionInfo();
        } catch (Exception ex) {
            // Do nothing
        }
        JTable jtable = new JTable(props, dataService.getPropertyColumns());
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jtable.setCellSelectionEnabled(true);
        jtable.setDefaultEditor(Object.class, null);
        jtable.getTableHeader().setReorderingAllowed(false);
        jtable.getColumnModel().getColumn(1).setPreferredWidth(20);
        jtable.getColumnModel().getColumn(1).setPreferredWidth(300);
        JScrollPane jTableScroll = new JScrollPane(jtable);
        sessionPanel.add(jTableScroll,BorderLayout.CENTER);
        final int location = splitPane.getDividerLocation();
        // To Refresh everything
        splitPane.setDividerLocation(location - 1);
        splitPane.setDividerLocation(location);
    }

    /**
     * Returns a new stub from the service locator with a 60000 ms (one minute) timeout, the
     * source's headers and each property the source lists. Each property name is written to
     * standard output as it is copied, and any failure comes back wrapped in a RuntimeException.
     */
    static SoapBindingStub cloneStub(SoapBindingStub source) {
        try {
            SoapBindingStub stub = (SoapBindingStub)(new SforceServiceLocator()).getSoap();
            stub.setTimeout(60000);
            // Headers carry the session id, so they are copied without being printed
            for (SOAPHeaderElement header : source.getHeaders()) {
                stub.setHeader(header);
            }
            for (Iterator iter = source._getPropertyNames(); iter.hasNext(); ) {
                String name = (String)iter.next();
                System.out.println(name);
                stub._setProperty(name, source._getProperty(name));
            }
            // The endpoint address is copied by its property name on its own, so the clone targets
            // the source's endpoint whether or not the loop listed it.
            stub._setProperty("javax.xml.rpc.service.endpoint.address", source._getProperty("javax.xml.rpc.service.endpoint.address"));
            return stub;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True for null or a value whose text is empty.
     */
    static boolean isEmptyValue(AppExcelDataLoader loader, Object o) {
        // Checks the text length without trimming, so a single space counts as non-empty, while ""
        // and null count as empty.
        return o == null || o.toString().length() == 0;
    }

}
