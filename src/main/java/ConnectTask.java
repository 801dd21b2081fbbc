/*
 * Toggles the loader window between connected and disconnected on a background thread.
 * actionPerformed checks that a connection name is selected and then starts a thread running run,
 * which picks its path from the connected flag. The connect path logs in through a new
 * SalesforceConnection stored on the loader and fills the SObject table and its regexp filter
 * field. It flips the flag only once every step succeeds; any exception restores the controls and
 * reports the error. The disconnect path closes the stored connection and empties the session,
 * SObject and tab panes.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public final class ConnectTask
  implements ActionListener, Runnable
{
  /**
   * Set true only at the end of a successful connect and false on disconnect, so a failed connect
   * leaves the next click trying to connect again.
   */
  private boolean connected;
  AppExcelDataLoader loader;
  
  public ConnectTask(AppExcelDataLoader loader)
  {
    this.loader = loader;
    this.connected = false;
  }
  
  public final void run()
  {
    if (!this.connected) {
      this.loader.startProgress("Attempt to Connect [" + this.loader.connectionBox.getSelectedItem() + "]");
    } else {
      this.loader.startProgress("Disconnect");
    }
    // Disabled for the whole run so a second click can't start another thread mid-toggle; every
    // ending, both error handlers included, turns it back on.
    this.loader.connectButton.setEnabled(false);
    if (!this.connected)
    {
      this.loader.connectionBox.setEnabled(false);
      Object selected = this.loader.connectionBox.getSelectedItem();
      
      String connectionName = selected.toString();
      try
      {
        this.loader.dataService = new SalesforceConnection(this.loader.progressBar);
        this.loader.dataService.login(connectionName);
        this.loader.dataService.getSessionInfo();
        SalesforceConnection.getPropertyColumns();
        
        this.loader.sObjectsPanel.removeAll();
        this.loader.fieldsPanel.removeAll();
        Vector data = this.loader.dataService.getEditableSObjects();
        
        JTable table = new JTable(data, 
          SalesforceConnection.getSObjectInfoColumns());
        table.setCellSelectionEnabled(true);
        // Single selection, and with auto-resize off columns keep the widths set
        // below and scroll horizontally.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // With no default editor for Object, cells have no editor, so the table is read-only while
        // still allowing selection and the context menu.
        table.setDefaultEditor(Object.class, null);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        // Once a header is clicked, view row indexes stop matching model rows.
        table.setAutoCreateRowSorter(true);
        // With reordering off, the widths set below stay on the first two model columns.
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().addMouseListener(
          new ColumnHeaderMenuListener(table));
        table.getColumnModel().getColumn(0).setPreferredWidth(130);
        table.getColumnModel().getColumn(1).setPreferredWidth(130);
        
        table.addMouseListener(
          new TableContextMenuListener(this.loader, table));
        
        this.loader.fieldsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        
        JTextField filterField = new UndoableTextField();
        
        filterField.setToolTipText("SObject Filter:find Name or Label Using RegExp.");
        filterField.addKeyListener(new LoaderSObjectFilterKeyListener(this, 
          filterField));
        
        this.loader.sObjectsPanel.add(filterField, BorderLayout.NORTH);
        this.loader.sObjectsPanel.add(this.loader.fieldsPanel, BorderLayout.CENTER);
        this.loader.showSessionProperties();
      }
      catch (TrialExpiredException te)
      {
        this.loader.connectionBox.setEnabled(true);
        this.loader.stopProgress();
        JOptionPane.showMessageDialog(this.loader.getContentPane(), 
          te.toString(), "license error", 0);
        this.loader.connectButton.setEnabled(true);
        return;
      }
      catch (Exception ce)
      {
        String html = "<html><body>";
        html = html + "<div width=400px>";
        html = html + 
          "An error has occurred while connecting to Salesforce.";
        // $err is a placeholder that two lines down is replaced with the exception text, inside a
        // 400px div so long messages wrap in the dialog.
        html = html + "<br>$err";
        html = html + "</div>";
        html = html.replace("$err", ce.toString());
        this.loader.connectionBox.setEnabled(true);
        this.loader.stopProgress();
        JOptionPane.showMessageDialog(this.loader.getContentPane(), 
          html, "connect error", JOptionPane.ERROR_MESSAGE);
        this.loader.connectButton.setEnabled(true);
        
        // Returning here skips the shared tail below, so the center panel keeps its current
        // content after a failed connect.
        return;
      }
      this.connected = true;
      this.loader.connectButton.setText("Disconnect");
      this.loader.setTitle("[" + this.loader.connectionBox.getSelectedItem() + "] Excel DataLoader");
    }
    else
    {
      this.loader.dataService.closeConnection();
      this.connected = false;
      this.loader.connectButton.setText("Connect");
      this.loader.connectionBox.setEnabled(true);
      this.loader.sObjectsPanel.removeAll();
      this.loader.sessionPanel.removeAll();
      this.loader.tabs.removeAll();
      this.loader.tabs.setVisible(false);
      // nudge the divider so the emptied panes are laid out again
      int dividerLocation = this.loader.splitPane.getDividerLocation();
      this.loader.splitPane.setDividerLocation(dividerLocation + 1);
      this.loader.splitPane.setDividerLocation(dividerLocation);
      this.loader.setTitle("Excel DataLoader");
    }
    this.loader.connectButton.setEnabled(true);
    
    // Shared by both paths: the center panel is reset to an empty JPanel and repainted.
    this.loader.stopProgress();
    this.loader.centerPanel.removeAll();
    this.loader.centerPanel.add(new JPanel(), BorderLayout.CENTER);
    this.loader.centerPanel.repaint();
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    String connectionName = (String)this.loader.connectionBox.getSelectedItem();
    // A missing or empty selection stops here with a dialog, so run is never started without a
    // connection name.
    if ((connectionName == null) || (connectionName.length() == 0))
    {
      JOptionPane.showMessageDialog(this.loader.getContentPane(), 
        "Invalid Connection");
      return;
    }
    Thread thread = new Thread(this);
    thread.start();
  }
}
