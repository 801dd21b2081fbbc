/*
 * Shows the names of the saved connections from the AppSettings singleton in a scrollable list,
 * with New, Edit, Copy, Remove and Close buttons below it. Each button's listener is built with
 * this dialog, so listeners can reach the list and call refreshList after they change the
 * connection map, as LoginDialogSaveAction does after a save. Closing the window disposes the
 * dialog rather than hiding it.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class ConnectionProfileDialog extends JDialog {
    /**
     * Package-private, unlike the buttons, so other classes in the package can reach the list and
     * its selection.
     */
    JList connectionList;
    private JButton newButton;
    private JButton editButton;
    private JButton copyButton;
    private JButton removeButton;
    private JButton closeButton;

    public ConnectionProfileDialog(){
        super();
        super.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        super.setTitle("Connection Profile");
        super.setIconImage(
            Toolkit.getDefaultToolkit().createImage("icons/connection.png")
        );
        connectionList = new JList();
        // Must run after the list is created above, because refreshList fills that list.
        refreshList();

        newButton = new JButton("New");
        newButton.addActionListener(new ConnectionAddListener(this));
        editButton = new JButton("Edit");
        editButton.addActionListener(new ConnectionEditListener(this));
        copyButton = new JButton("Copy");
        copyButton.addActionListener(new ConnectionCopyListener(this));
        removeButton = new JButton("Remove");
        removeButton.addActionListener(new ConnectionDeleteListener(this));
        closeButton = new JButton("Close");
        closeButton.addActionListener(new ProfileDialogCloseAction(this));
        Container contentPane = super.getContentPane();

        contentPane.setLayout(new BorderLayout());
        contentPane.add(new JScrollPane(connectionList), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(newButton);
        buttonPanel.add(editButton);
        buttonPanel.add(copyButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(closeButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        super.pack();
    }

    /**
     * Rebuilds the list from the keys of the connection map, in the map's iteration order.
     * getConnections is used as a SortedMap elsewhere, so the names appear in key order.
     */
    public final void refreshList() {
        connectionList.removeAll();
        Vector connectionNames = new Vector();
        for (Iterator iter = AppSettings.getInstance().getConnections().keySet().iterator(); iter.hasNext();) {
            String connectionName = (String)iter.next();
            connectionNames.add(connectionName);
        }
        connectionList.setListData(connectionNames);
        // Selects the first name after each rebuild; an empty map leaves the list empty and with
        // no selection.
        if(connectionList.getModel().getSize() > 0)
            connectionList.setSelectedIndex(0);
    }
}
