/*
 * Builds a Swing window that describes objects over a connection. The left side has a connection
 * picker with a Connect button and a disabled Export Metadata button, above an SObjects table. The
 * right side is a tab set with a description page and a session-properties page. The frame
 * observes AppSettings, and update rebuilds its connection list whenever settings change. Menu
 * items and buttons pass this frame to separate action classes, which call back into showFields,
 * createTable, createObjectTable and the progress methods; these read dataService, which nothing
 * here assigns, so it must be set first.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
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

public class AppObjDescripter extends JFrame implements Observer {
    JSplitPane splitPane;
    private JMenuBar menuBar;
    JComboBox connectionBox;
    JButton connectButton;
    /**
     * Starts disabled; nothing in this class enables it.
     */
    JButton exportButton;

    JPanel sObjectsPanel;
    JPanel fieldsPanel;
    /**
     * Top-level tabs on the right: SObject Description, which holds descriptionPanel, then Session
     * Properties, which wraps sessionPanel.
     */
    JTabbedPane mainTabs;
    JPanel descriptionPanel;
    /**
     * Carries the right-click popup with the Close action.
     */
    JTabbedPane objectTabs;
    private JTabbedPane detailTabs;
    JPanel sessionPanel;

    JProgressBar progressBar;

    /**
     * Null after construction; showFields and createObjectTable dereference it, so it must be
     * assigned before they run.
     */
    SalesforceConnection dataService;

    public final JFrame getFrame() {
        return this;
    }
    
    public static void main(String args[]) {
        AppObjDescripter consoleFrame = new AppObjDescripter();
        consoleFrame.setVisible(true);
    }

    /**
     * Builds and lays out every component; the description page starts as an empty panel and the
     * object table starts with no rows or columns.
     */
    public AppObjDescripter() {
        super();
        // A failure to load the system look and feel is dropped, and the default one stays in use.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (final Exception ex) {
            // Ignore it
        }
        // Closing this window ends the JVM.
        super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        super.setTitle("SObject Description");
        super.setIconImage(Toolkit.getDefaultToolkit().createImage("icons/sobjinfo.png"));

        // Configure Preferences
        AppSettings.getInstance().addObserver(this);

        // Configure Menu
        menuBar = new JMenuBar();
        JMenu menu = new JMenu("File");
        JMenuItem connect = new JMenuItem("Connection Profile");
        connect.addActionListener(new DescribeConnectionProfileListener(this));
        menu.add(connect);
        JMenuItem settings = new JMenuItem("Proxy Setting");
        settings.addActionListener(new DescribeProxySettingsListener(this));
        menu.add(settings);
        menu.add(new JSeparator());
        
        final JMenuItem licenseReg = new JMenuItem("License Registration");
        licenseReg.addActionListener(new LicenseRegisterListener(this));
        // The license entry and its separator are hidden only when the system property lic equals
        // ignore exactly, as with -Dlic=ignore.
        if (!"ignore".equals(System.getProperty("lic"))) {
            menu.add(licenseReg);
            menu.add(new JSeparator());
        }
        
        final JMenuItem exitMenu = new JMenuItem("Exit");
        exitMenu.addActionListener(new ExitListener(this));
        menu.add(exitMenu);
        menuBar.add(menu);

        // Configure Connection ComboBox
        connectionBox = new JComboBox();
        connectionBox.setPreferredSize(new Dimension(170, (int) connectionBox.getPreferredSize().getHeight()));
        // Must run after connectionBox exists, since update reads and refills it.
        this.update(null, null);
        // Reselects the connection stored under lastconnection; a name that is not in the list
        // leaves the selection unchanged.
        connectionBox.setSelectedItem(AppSettings.getInstance().getOthers().get("lastconnection"));

        // Configure Connect Button
        connectButton = new JButton("Connect");
        connectButton.addActionListener(new ConnectAction(this));
        exportButton = new JButton("Export Metadata");
        exportButton.setEnabled(false);
        exportButton.addActionListener(new ExportAction(this, (byte) 0));

        // Configure Getting all the fields
        fieldsPanel = new JPanel(new BorderLayout());

        // Configure Session Panel
        sessionPanel = new JPanel(new BorderLayout());
        // Modify tabs
        mainTabs = new JTabbedPane(JTabbedPane.TOP);
        // The 800 by 500 preferred sizes guide pack before the frame is maximized.
        mainTabs.setPreferredSize(new Dimension(800,500));
        objectTabs = new JTabbedPane();
        objectTabs.setPreferredSize(new Dimension(800,500));
        // Configure fields panel
        sObjectsPanel = new JPanel(new BorderLayout());
        descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.add(new JPanel(),BorderLayout.CENTER);
        detailTabs = new JTabbedPane();
        detailTabs.setPreferredSize(new Dimension(800,500));
        // Configure tab removal
        CloseTabAction t2 = new CloseTabAction(this,"Close",null);
        TabPopupMenu pop = new TabPopupMenu(this,t2);
        pop.add(t2);
        objectTabs.setComponentPopupMenu(pop);
        JPanel tempPanel = new JPanel(new BorderLayout());
        tempPanel.add(sessionPanel,BorderLayout.CENTER);
        // Tabs are indexed in the order they are added: SObject Description is index 0 and is
        // selected at start, and Session Properties is index 1.
        mainTabs.add("SObject Description",descriptionPanel);
        mainTabs.add("Session Properties",tempPanel);
        // Configure Progress Bar
        progressBar = new JProgressBar();

        Container frameContainer = super.getContentPane();
        frameContainer.setLayout(new BorderLayout());

        // Assemble Menu
        this.setJMenuBar(menuBar);

        // Layout Size & Position
        // RHS Panel
        JPanel rightPanel = new JPanel(new BorderLayout());
        // LHS Panel
        JPanel leftPanel = new JPanel(new BorderLayout());
        // Holds the connect panel and the export button
        JPanel topPanel = new JPanel(new BorderLayout());
        // Connect Panel
        JPanel connPanel = new JPanel(new BorderLayout());
        final TitledBorder connBorder = BorderFactory.createTitledBorder("Connect To");
        connPanel.setBorder(connBorder);
        connPanel.add(connectionBox, BorderLayout.CENTER);
        final JPanel connButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        connButtonPanel.add(connectButton);
        connPanel.add(connButtonPanel, BorderLayout.SOUTH);
        topPanel.add(connPanel, BorderLayout.NORTH);
        // Export Metadata
        final JPanel exportPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        exportPanel.add(exportButton);
        // Added without a constraint, so BorderLayout puts the export row in CENTER, below the
        // connect panel in NORTH.
        topPanel.add(exportPanel);
        // Assemble Connect Panel
        leftPanel.add(topPanel, BorderLayout.NORTH);
        // Fields Panel
        final TitledBorder fieldBorder = BorderFactory.createTitledBorder("SObjects");
        sObjectsPanel.setBorder(fieldBorder);
        final JTable emptyTable = new JTable();
        final JScrollPane jTableScroll = new JScrollPane(emptyTable);
        jTableScroll.setSize(100,20);
        fieldsPanel.add(jTableScroll);
        sObjectsPanel.add(fieldsPanel,BorderLayout.CENTER);
        leftPanel.add(sObjectsPanel,BorderLayout.CENTER);

        rightPanel.add(mainTabs,BorderLayout.CENTER);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerLocation(300);
        // With no constraint, the first component added becomes the left side of the split and the
        // next one the right.
        splitPane.add(leftPanel);
        splitPane.add(rightPanel);
        frameContainer.add(splitPane, BorderLayout.CENTER);

        // Configure progress bar
        frameContainer.add(progressBar, BorderLayout.SOUTH);
        // pack computes sizes from the preferred dimensions, and the frame is then maximized
        // horizontally and vertically.
        super.pack();
        super.setExtendedState(super.MAXIMIZED_BOTH);
    }

    /**
     * Refills the box with the sorted connection names. A previous selection that still exists is
     * kept. If it is gone, each name missing from the old list is selected in turn, so the last
     * new one wins. For example, old items X and Y with Y selected, and new keys W, X and Z: first
     * W, then Z is selected, and Z stays. With no new names, the first key, which the model
     * selects on re-adding, stays chosen.
     */
    public void update(Observable o, Object arg) {
        // Add new connections
        Object sel = connectionBox.getSelectedItem();
        List<Object> ol = new ArrayList<Object>();
        for (int i = 0; i < connectionBox.getItemCount(); i++) {
            ol.add(connectionBox.getItemAt(i));
        }
        connectionBox.removeAllItems();
        SortedMap<String, ?> conns = AppSettings.getInstance().getConnections();
        for (final String c : conns.keySet()) {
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
                    // The title is retagged, as in "[Z] SObject Description", only if it already
                    // shows a bracketed name.
                    if (super.getTitle().contains("[")) {
                        super.setTitle("[" + key + "] SObject Description");
                    }
                }
            }
        }
    }
    
    /**
     * Builds a sortable, read-only table over the given row and column Vectors with a popup
     * handler attached, and returns it for the caller to place. Unlike the SObject tables, it sets
     * no column widths and keeps the grid lines.
     */
    public final JTable createTable(Vector data,Vector columns) {
        JTable objectTable = new JTable(data,columns);
        objectTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        objectTable.setAutoCreateRowSorter(true);
        objectTable.setCellSelectionEnabled(true);
        objectTable.setDefaultEditor(Object.class, null);
        objectTable.getTableHeader().setReorderingAllowed(false);
        objectTable.addMouseListener(new TablePopupMenuHandler(this,objectTable));
        return objectTable;
    }

    /**
     * Turns on the animated indeterminate bar with the label painted over it; stopProgress
     * reverses both settings.
     */
    public final void startProgress(String label) {
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setString(label);
    }

    /**
     * Leaves the label text set but unpainted; the next startProgress overwrites it.
     */
    public final void stopProgress() {
        progressBar.setIndeterminate(false);
        progressBar.setStringPainted(false);
    }

    /**
     * Replaces the left table with rows from dataService.filterSObjectInfo(object). It needs
     * dataService set and at least two info columns, because the widths of columns 0 and 1 are set
     * by index.
     */
    public final void showFields(String object) {
        fieldsPanel.removeAll();
        Vector props = dataService.filterSObjectInfo(object);
        JTable jtable = new JTable(props, dataService.getSObjectInfoColumns());
        jtable.setCellSelectionEnabled(true);
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // set the edit option as false
        jtable.setDefaultEditor(Object.class, null);
        jtable.setShowHorizontalLines(false);
        jtable.setShowVerticalLines(false);
        jtable.setAutoCreateRowSorter(true);
        // Columns stay fixed so the width settings below keep applying to the first two columns.
        jtable.getTableHeader().setReorderingAllowed(false);
        // Column header menu listener
        jtable.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(jtable));
        jtable.getColumnModel().getColumn(0).setPreferredWidth(130);
        jtable.getColumnModel().getColumn(1).setPreferredWidth(130);

        // Adding context menu for table class
        jtable.addMouseListener(new DescribeSObjectListMenuListener(this,jtable));

        JScrollPane jTableScroll = new JScrollPane(jtable);
        fieldsPanel.add(jTableScroll,BorderLayout.CENTER);
        // Shifting the divider one pixel and back forces the split pane to relayout, so the new
        // scroll pane appears after removeAll.
        final int location = splitPane.getDividerLocation();
        // To Refresh everything
        splitPane.setDividerLocation(location + 1);
        splitPane.setDividerLocation(location);
    }

    /**
     * Builds the same kind of table as showFields, but from the full, unfiltered
     * dataService.getSObjectInfo() list, and returns it instead of putting it in fieldsPanel.
     */
    public final JTable createObjectTable() {
        Vector props = dataService.getSObjectInfo();
        JTable jtable = new JTable(props, dataService.getSObjectInfoColumns());
        jtable.setCellSelectionEnabled(true);
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // set the edit option as false
        jtable.setDefaultEditor(Object.class, null);
        jtable.setShowHorizontalLines(false);
        jtable.setShowVerticalLines(false);
        jtable.setAutoCreateRowSorter(true);
        jtable.getTableHeader().setReorderingAllowed(false);
        // Column header menu listener
        jtable.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(jtable));
        jtable.getColumnModel().getColumn(0).setPreferredWidth(130);
        jtable.getColumnModel().getColumn(1).setPreferredWidth(130);

        // Adding context menu for table class
        jtable.addMouseListener(new DescribeSObjectListMenuListener(this,jtable));
        return jtable;
    }
}
