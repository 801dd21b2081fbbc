/*
 * Form for creating or editing one connection entry: name, login URL, username, password, API
 * version, and the portalId and orgId pair. The first constructor starts with empty fields. The
 * second loads the named entry from the AppSettings connection map. Both call setupWindow,
 * createFields and layoutComponents in that order, because layout adds the components that
 * createFields makes. LoginDialogSaveAction reads the package-private fields, uses isNewConnection
 * and originalName to choose its duplicate checks and the key to replace, and refreshes
 * parentDialog afterwards.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public final class LoginInfoDialog extends JDialog {
    /**
     * Package-private so LoginDialogSaveAction can read the entered values.
     */
    JTextField nameField;
    JTextField urlField;
    JTextField usernameField;
    JTextField passwordField;
    JComboBox apiVersionBox;
    JTextField portalIdField;
    JTextField orgIdField;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * True only when the first constructor is used.
     */
    boolean isNewConnection;
    /**
     * Key of the entry being edited; it stays null for a new connection.
     */
    String originalName;
    ConnectionProfileDialog parentDialog;

    /**
     * New connection: every text field starts empty, and the API version starts at index 0.
     */
    public LoginInfoDialog(ConnectionProfileDialog parentDialog) {
        super();
        this.parentDialog = parentDialog;
        isNewConnection = true;
        setupWindow();
        createFields();
        layoutComponents();
        super.pack();
    }

    /**
     * connectionName must be an existing key, because the entry map looked up below is
     * dereferenced without a null check.
     */
    public LoginInfoDialog(ConnectionProfileDialog parentDialog,
                           String connectionName) {
        super();
        this.parentDialog = parentDialog;
        isNewConnection = false;
        originalName = connectionName;
        setupWindow();
        createFields();
        layoutComponents();

        nameField.setText(connectionName);
        // Each entry is a map keyed by url, username, password, apiver, portalId and orgId, as
        // LoginDialogSaveAction writes it.
        Map connectionMap = (Map)AppSettings.getInstance().getConnections().get(connectionName);
        urlField.setText((String)connectionMap.get("url"));
        usernameField.setText((String)connectionMap.get("username"));
        passwordField.setText((String)connectionMap.get("password"));
        // With no saved version, the api_ver property is selected, or the first entry, "Latest
        // Version", when it is not set. A value that is not in the list leaves the first entry
        // selected.
        if(connectionMap.get("apiver") == null){// if user does not set before, use latest version.
            apiVersionBox.setSelectedItem(System.getProperty("api_ver", (String)apiVersionBox.getItemAt(0)));
        }else{
            apiVersionBox.setSelectedItem(connectionMap.get("apiver"));
        }
        portalIdField.setText((String)connectionMap.get("portalId"));
        orgIdField.setText((String)connectionMap.get("orgId"));
        // Only the edit form is made non-resizable; the new-connection form keeps the default.
        super.setResizable(false);
        super.pack();                              
    }

    private void setupWindow() {
        super.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        super.setTitle("Login Informations");
        super.setIconImage(
            Toolkit.getDefaultToolkit().createImage("icons/connection.png")
        );
    }

    /**
     * Creates the text fields, the API version combo and the two buttons. The combo lists a Latest
     * Version label first, then versions from one below maxApiVer down to 18.0. For example, with
     * api_ver=20 the loop runs for 18 and 19, which gives Latest Version (20), 19.0, 18.0; with
     * api_ver=20.5 it also runs for 20, so 20.0 is listed too.
     */
    private void createFields() {
        nameField = new JTextField(25);
        urlField = new JTextField(25);
        usernameField = new JTextField(25);
        passwordField = new JTextField(25);
        portalIdField = new JTextField(25);
        orgIdField = new JTextField(25);
        // ### api version MUST be double.
        double maxApiVer = 25;    // as default
        String apiVerStr = System.getProperty("api_ver");
        if(apiVerStr != null && apiVerStr.length() > 0){
            // A non-numeric api_ver throws NumberFormatException here, so the dialog is never
            // built.
            maxApiVer = Double.parseDouble(apiVerStr);
        }
        Vector apiVersions = new Vector();
        for (double i = 18.0; i < maxApiVer; i++){
            // Inserting each version at index 0 reverses the loop order, so the newest number is
            // listed first.
            apiVersions.add(0, 
                new java.text.DecimalFormat("0.0").format(i));//reverse order.
        }
        apiVersions.add(0, 
            "Latest Version (" + apiVerStr + ")"
        );
        
        apiVersionBox = new JComboBox(apiVersions);
        // Widens the combo's preferred size by 10 pixels and keeps its height.
        apiVersionBox.setPreferredSize(
            new Dimension(
                (int)apiVersionBox.getPreferredSize().getWidth()+10,
                (int)apiVersionBox.getPreferredSize().getHeight()
            )
        );
        // Index 0 is the Latest Version label; the edit constructor may select another item
        // afterwards.
        apiVersionBox.setSelectedIndex(0);   // set latest version as default.
        okButton = new JButton("OK");
        okButton.addActionListener(new LoginDialogSaveAction(this));
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new LoginDialogCancelAction(this));
    }

    private void layoutComponents() {
        Container contentPane = super.getContentPane();
        contentPane.setLayout(new BorderLayout());
        // The labels and fields fill this 5 by 2 grid row by row: each row holds a right-aligned
        // label panel and then a left-aligned field panel, for name, URL, username, password and
        // API version.
        JPanel detailPanel = new JPanel(new GridLayout(5,2));
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        namePanel.add(new JLabel("Connection Name"));
        detailPanel.add(namePanel);
        JPanel nameBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nameBox.add(nameField);
        detailPanel.add(nameBox);
        JPanel urlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        urlPanel.add(new JLabel("Login Url"));
        detailPanel.add(urlPanel);
        JPanel urlBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        urlBox.add(urlField);
        detailPanel.add(urlBox);

        JPanel userPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        userPanel.add(new JLabel("Username"));
        detailPanel.add(userPanel);
        JPanel userBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        userBox.add(usernameField);
        detailPanel.add(userBox);
        JPanel passPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        passPanel.add(new JLabel("Password"));
        detailPanel.add(passPanel);
        JPanel passBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        passBox.add(passwordField);
        detailPanel.add(passBox);

        JPanel apiPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        apiPanel.add(new JLabel("API Version"));
        detailPanel.add(apiPanel);

        JPanel apiBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        apiBox.add(apiVersionBox);
        detailPanel.add(apiBox);
        // The main fields go to NORTH, the portal pair to CENTER and the buttons to SOUTH of the
        // content pane.
        contentPane.add(detailPanel, BorderLayout.NORTH);

        
        // The grid has two rows, one for portalId and one for orgId, each with its label and its
        // field.
        JPanel portalPanel = new JPanel(new GridLayout(2,2));
        TitledBorder portalPanelBorder =
                BorderFactory.createTitledBorder("Parameters For Portal User");
        portalPanelBorder.setTitleJustification(TitledBorder.RIGHT);
        portalPanel.setBorder(portalPanelBorder);
        JPanel portalIdLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        portalIdLabelPanel.add(new JLabel("portalId"));
        portalPanel.add(portalIdLabelPanel);
        JPanel portalIdBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        portalIdBox.add(portalIdField);
        portalPanel.add(portalIdBox);
        JPanel orgIdLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        orgIdLabelPanel.add(new JLabel("orgId"));
        portalPanel.add(orgIdLabelPanel);
        JPanel orgIdBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        orgIdBox.add(orgIdField);
        portalPanel.add(orgIdBox);
        contentPane.add(portalPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }

}
