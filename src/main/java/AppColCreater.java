import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.Vector;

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
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Main window of the custom field creator; it observes AppSettings so the connection list follows
 * changes to the saved connections.
 */
public class AppColCreater extends JFrame implements Observer {

    /** Rows of the input grid and of the result grid. */
    private static final int ROW_COUNT = 100;

    /** Japanese type label, as the field list and the add task write it, to its English label. */
    private static final Map<String, String> TYPE_LABELS = new LinkedHashMap<String, String>();
    static {
        // LinkedHashMap keeps this insertion order, and getFieldTypes returns it as the menu
        // order. Keys are matched by exact text, so a label spelled any other way passes through
        // convertTypeName untranslated.
        TYPE_LABELS.put("テキスト", "Text");
        TYPE_LABELS.put("日付", "Date");
        TYPE_LABELS.put("日付/時間", "Date/Time");
        TYPE_LABELS.put("数値", "Number");
        TYPE_LABELS.put("テキストエリア", "Text Area");
        TYPE_LABELS.put("チェックボックス", "Checkbox");
        TYPE_LABELS.put("参照関係", "Lookup Relationship");
        TYPE_LABELS.put("主従関係", "Master-Detail Relationship");
        TYPE_LABELS.put("メール", "Email");
        TYPE_LABELS.put("通貨", "Currency");
        TYPE_LABELS.put("電話", "Phone");
        TYPE_LABELS.put("URL", "URL");
        TYPE_LABELS.put("選択リスト", "Picklist");
        TYPE_LABELS.put("選択リスト (複数選択)", "Picklist (Multi-Select)");
    }

    /** Headers of the input grid; the existing field list uses the first twelve. */
    private static final String[] INPUT_COLUMNS = {
        "Field Name(API)", "Label", "Type", "Length/Precision", "Scale", "Required", "Unique",
        "External ID", "Reference To", "Relationship Name", "Picklist Values", "Inline Help Text",
        "Description"
    };

    JSplitPane splitPane;
    private JMenuBar menuBar;
    JComboBox connectionBox;
    JButton connectButton;

    JPanel leftPanel;
    JPanel rightPanel;
    JPanel sObjectPanel;
    JPanel detailPanel;
    JPanel contentPanel;

    JProgressBar progressBar;

    SalesforceConnection connection;

    public static void main(String args[]) {
        AppColCreater consoleFrame = new AppColCreater();
        consoleFrame.setVisible(true);
    }

    public AppColCreater() {
        super();
        try {
            // A look and feel that cannot be loaded only leaves the default one in place, so
            // failure is ignored.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // Only components already in the frame need restyling here; those created later take
            // the new look and feel themselves.
            SwingUtilities.updateComponentTreeUI(this);
        } catch (final Exception ex) {
            // Ignore it
        }
        super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        super.setTitle("Simplified Tool for Create SObject-Column");
        // A relative icon path is resolved against the working directory the program starts in.
        super.setIconImage(Toolkit.getDefaultToolkit().createImage("icons/colcreater.png"));

        // Configure Preferences
        AppSettings.getInstance().addObserver(this);

        // Configure Menu
        menuBar = new JMenuBar();
        JMenu menu = new JMenu("File");
        JMenuItem connect = new JMenuItem("Connection Profile");
        connect.addActionListener(new CreatorConnectionProfileAction(this));
        menu.add(connect);
        JMenuItem settings = new JMenuItem("Proxy Setting");
        settings.addActionListener(new CreatorProxySettingsAction(this));
        menu.add(settings);
        menu.add(new JSeparator());

        final JMenuItem licenseReg = new JMenuItem("License Registration");
        licenseReg.addActionListener(new LicenseButtonListener(this));
        // Setting the system property lic to ignore hides the license item and its separator.
        if (!"ignore".equals(System.getProperty("lic"))) {
            menu.add(licenseReg);
            menu.add(new JSeparator());
        }

        final JMenuItem exitMenu = new JMenuItem("Exit");
        exitMenu.addActionListener(new ExitAction(this));
        menu.add(exitMenu);
        menuBar.add(menu);

        // Configure Connection ComboBox
        connectionBox = new JComboBox();
        // Only the width is fixed at 170; the height stays the box's own preferred height.
        connectionBox.setPreferredSize(new Dimension(170, (int) connectionBox.getPreferredSize().getHeight()));
        // The box must be filled before the last connection can be selected; selecting a name that
        // is not in the box has no effect.
        this.update(null, null);
        connectionBox.setSelectedItem(AppSettings.getInstance().getOthers().get("lastconnection"));

        // Configure Connect Button
        connectButton = new JButton("Connect");
        connectButton.addActionListener(new CreatorConnectAction(this));

        // Configure panels
        leftPanel = new JPanel(new BorderLayout());
        rightPanel = new JPanel(new BorderLayout());
        sObjectPanel = new JPanel(new BorderLayout());
        detailPanel = new JPanel(new BorderLayout());
        // Replaced after connect and disconnect; like the loader's center panel it is not shown.
        contentPanel = new JPanel(new BorderLayout());
        // Starts with an empty panel, the same state that connect and disconnect restore.
        contentPanel.add(new JPanel(), BorderLayout.CENTER);

        // Configure Progress Bar
        progressBar = new JProgressBar();

        Container frameContainer = super.getContentPane();
        frameContainer.setLayout(new BorderLayout());

        // Assemble Menu
        this.setJMenuBar(menuBar);

        // Layout Size & Position
        // LHS Panel: the connect panel stays outside leftPanel, which connecting empties.
        JPanel westPanel = new JPanel(new BorderLayout());
        // Connect Panel
        JPanel connPanel = new JPanel(new BorderLayout());
        final TitledBorder connBorder = BorderFactory.createTitledBorder("Connect To");
        connPanel.setBorder(connBorder);
        connPanel.add(connectionBox, BorderLayout.CENTER);
        final JPanel connButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        connButtonPanel.add(connectButton);
        connPanel.add(connButtonPanel, BorderLayout.SOUTH);
        westPanel.add(connPanel, BorderLayout.NORTH);
        // SObjects Panel
        final TitledBorder fieldBorder = BorderFactory.createTitledBorder("SObjects");
        leftPanel.setBorder(fieldBorder);
        final JTable jtable = new JTable();
        final JScrollPane jTableScroll = new JScrollPane(jtable);
        jTableScroll.setSize(100,20);
        rightPanel.add(jTableScroll, BorderLayout.CENTER);
        leftPanel.add(rightPanel, BorderLayout.CENTER);
        westPanel.add(leftPanel, BorderLayout.CENTER);
        // RHS: the work area over the existing custom fields
        // Fixed preferred sizes give pack a stable start, as the descripter's tabs have.
        sObjectPanel.setPreferredSize(new Dimension(800, 500));
        // A zero minimum lets the vertical divider move all the way to either edge, since
        // JSplitPane stops at a side's minimum size.
        sObjectPanel.setMinimumSize(new Dimension(0, 0));
        detailPanel.setPreferredSize(new Dimension(800, 200));
        detailPanel.setMinimumSize(new Dimension(0, 0));
        JSplitPane vSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sObjectPanel, detailPanel);
        // Extra height goes 70 percent to the upper panel: growing the window by 100 pixels adds
        // 70 above the divider and 30 below.
        vSplitPane.setResizeWeight(0.7);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The divider starts 300 pixels from the left for the connection and SObject panels.
        splitPane.setDividerLocation(300);
        splitPane.add(westPanel);
        splitPane.add(vSplitPane);
        frameContainer.add(splitPane, BorderLayout.CENTER);

        // Configure progress bar
        frameContainer.add(progressBar, BorderLayout.SOUTH);
        // Pack first so the layout has sizes, then maximize the window.
        super.pack();
        super.setExtendedState(super.MAXIMIZED_BOTH);
    }

    /**
     * Rebuilds the connection box from the settings. A still present choice is kept; otherwise a
     * name not in the old list, that is a new one, is chosen.
     */
    public void update(Observable o, Object arg) {
        // Add new connections
        Object sel = connectionBox.getSelectedItem();
        // Snapshot of the names before the refill, used below to find the names that are new.
        List<Object> ol = new ArrayList<Object>();
        for (int i = 0; i < connectionBox.getItemCount(); i++) {
            ol.add(connectionBox.getItemAt(i));
        }
        // Emptying the box clears its selection, which is why sel was read first. Adding to an
        // empty box selects the first name, so without a kept choice the first name in sorted
        // order is selected.
        connectionBox.removeAllItems();
        SortedMap<String, ?> conns = AppSettings.getInstance().getConnections();
        for (final String c : conns.keySet()) {
            connectionBox.addItem(c);
        }
        // On the first call from the constructor nothing is selected, so the box is only refilled.
        if (sel != null) {
            if (conns.keySet().contains(sel)) {
                connectionBox.setSelectedItem(sel);
                return;
            }

            // If several names are new, the last in sorted order ends up selected.
            for (String key : conns.keySet()) {
                // When the old choice is gone and no name is new, the first name in sorted order
                // stays selected.
                if (!ol.contains(key)) {
                    connectionBox.setSelectedItem(key);
                    // Only a title that already shows a connection in brackets is rewritten.
                    if (super.getTitle().contains("[")) {
                        super.setTitle("[" + key + "] Simplified Tool for Create SObject-Column");
                    }
                }
            }
        }
    }

    public final JFrame getParentComponent() {
        return this;
    }

    /**
     * Shows a busy bar with the given label until refreshState is called.
     */
    public final void setStatus(String label) {
        // Indeterminate mode animates without a percentage, so callers need not report progress.
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setString(label);
    }

    /**
     * The label text stays set but is no longer painted.
     */
    public final void refreshState() {
        progressBar.setIndeterminate(false);
        progressBar.setStringPainted(false);
    }

    /**
     * Replaces the object list with a read only, sortable table of the objects matching the given
     * text.
     */
    public final void filterSObjects(String filter) {
        rightPanel.removeAll();
        // connection is set only by a successful connect; called before that, this throws.
        Vector data = connection.filterTriggerableSObjects(filter);
        JTable table = new JTable(data, SalesforceConnection.getSObjectInfoColumns());
        table.setCellSelectionEnabled(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // set the edit option as false
        table.setDefaultEditor(Object.class, null);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        table.setAutoCreateRowSorter(true);
        table.getTableHeader().setReorderingAllowed(false);
        // Column header menu listener
        table.getTableHeader().addMouseListener(new ColumnHeaderMenuListener(table));
        // At least two info columns are needed here; fewer makes getColumn(1) throw.
        table.getColumnModel().getColumn(0).setPreferredWidth(130);
        table.getColumnModel().getColumn(1).setPreferredWidth(130);

        // Adding context menu for table class
        table.addMouseListener(new TablePopupHandler(this, table));
        rightPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        // The one pixel divider nudge forces the split pane to relayout so the new table appears.
        final int location = splitPane.getDividerLocation();
        // To Refresh everything
        splitPane.setDividerLocation(location + 1);
        splitPane.setDividerLocation(location);
    }

    /**
     * Replaces the lower panel with a read only table of the object's existing custom fields.
     */
    public final void refreshColumns(String name) {
        detailPanel.removeAll();
        Vector columns = new Vector();
        // Twelve stops before Description, the thirteenth input header.
        for (int i = 0; i < 12; i++) {
            columns.add(INPUT_COLUMNS[i]);
        }
        JTable table = new JTable(connection.getCustomFieldRows(name), columns);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setCellSelectionEnabled(true);
        table.setDefaultEditor(Object.class, null);
        table.getTableHeader().setReorderingAllowed(false);
        detailPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        final int location = splitPane.getDividerLocation();
        // To Refresh everything
        splitPane.setDividerLocation(location - 1);
        splitPane.setDividerLocation(location);
    }

    public final boolean isBlank(Object value) {
        return isEmpty(value);
    }

    /**
     * Only null or an empty toString counts; a value made of spaces is not empty.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /**
     * Builds the 100 row input grid. It has no row sorter, because its users read view rows as
     * model rows.
     */
    public static JTable createInputTable(AppColCreater owner) {
        // A DefaultTableModel built with a row count starts with 100 rows of null cells in all 13
        // columns.
        JTable table = new ValidationTable(owner, new DefaultTableModel(INPUT_COLUMNS, ROW_COUNT));
        table.setCellSelectionEnabled(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        table.addKeyListener(new TablePasteKeyListener(owner, table));
        return table;
    }

    /**
     * Builds the read only result grid, one row per input row.
     */
    public static JTable createResultTable(AppColCreater owner) {
        Vector columns = new Vector();
        columns.add("Field Name(API)");
        columns.add("Result");
        Vector data = new Vector();
        // Uses the same ROW_COUNT as the input grid, so result row 5 reports on input row 5.
        for (int i = 0; i < ROW_COUNT; i++) {
            Vector row = new Vector();
            row.add(null);
            row.add(null);
            data.add(row);
        }
        JTable table = new JTable(data, columns);
        table.setCellSelectionEnabled(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // set the edit option as false
        table.setDefaultEditor(Object.class, null);
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setPreferredWidth(600);
        return table;
    }

    /**
     * Maps a Japanese type label to the label shown: itself when user.language is ja, the English
     * one otherwise. Any other value, null included, is returned unchanged.
     */
    public static String convertTypeName(String name) {
        if (name == null || !TYPE_LABELS.containsKey(name)) {
            return name;
        }
        // Read on every call, so a user.language set at startup with -Duser.language decides the
        // labels.
        if ("ja".equals(System.getProperty("user.language"))) {
            return name;
        }
        return TYPE_LABELS.get(name);
    }

    /**
     * Same result as convertTypeName.
     */
    public static String text(String name) {
        return convertTypeName(name);
    }

    public static String typeName(String name) {
        return convertTypeName(name);
    }

    /**
     * The 14 type labels as shown, in menu order.
     */
    public static List<String> getFieldTypes() {
        List<String> types = new ArrayList<String>();
        for (String name : TYPE_LABELS.keySet()) {
            // Gives the Japanese labels when user.language is ja and the English ones otherwise.
            types.add(convertTypeName(name));
        }
        return types;
    }
}
