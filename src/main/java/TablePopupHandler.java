/*
 * Context menu and double-click handling for a table whose column 0 holds the names passed to
 * ShowDescriptionTask. mouseReleased, also called from mousePressed where the press is the popup
 * trigger, starts that task on a double-click. On a popup trigger it shows a two-item menu whose
 * clicks come back to actionPerformed. Copy puts the selection on the system clipboard as
 * tab-separated text; Add-columns runs the same task as the double-click.
 */
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.StringWriter;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public final class TablePopupHandler
  implements ActionListener, MouseListener
{
  private JTable table;
  private JMenuItem copyItem;
  private JMenuItem addColumnsItem;
  private JPopupMenu popupMenu;
  private AppColCreater colCreater;
  
  public TablePopupHandler(AppColCreater creater, JTable table)
  {
    this.colCreater = creater;
    this.copyItem = new JMenuItem("copy selected");
    this.addColumnsItem = new JMenuItem("Add-columns");
    this.popupMenu = new JPopupMenu();
    this.table = table;
    this.copyItem.addActionListener(this);
    this.addColumnsItem.addActionListener(this);
  }
  
  /**
   * Linear search telling whether the right-clicked cell is already in the selection.
   */
  private static boolean contains(int[] values, int value)
  {
    boolean found = false;
    for (int v : values) {
      if (v == value)
      {
        found = true;
        break;
      }
    }
    return found;
  }
  
  /**
   * Uses only the first selected row, converted to a model index so sorting doesn't change which
   * row is read, and hands its column 0 value to a ShowDescriptionTask on a new thread.
   */
  private void startAddColumns()
  {
    int[] rows = this.table.getSelectedRows();
    int[] columns = this.table.getSelectedColumns();
    
    columns[0] = this.table.convertColumnIndexToModel(columns[0]);
    rows[0] = this.table.convertRowIndexToModel(rows[0]);
    
    Object value = this.table.getModel().getValueAt(rows[0], 0);
    ShowDescriptionTask describer = new ShowDescriptionTask(this.colCreater, 
      value.toString());
    new Thread(describer).start();
  }
  
  public final void mouseReleased(MouseEvent event)
  {
    Point pointPressed = event.getPoint();
    int clickedColumn = this.table.columnAtPoint(pointPressed);
    int clickedRow = this.table.rowAtPoint(pointPressed);
    // Clicks outside any cell, where row or column is -1, do nothing.
    if ((clickedColumn == -1) || (clickedRow == -1)) {
      return;
    }
    int[] rows = this.table.getSelectedRows();
    int[] columns = this.table.getSelectedColumns();
    if (event.getClickCount() == 2) {
      startAddColumns();
    }
    if (!event.isPopupTrigger()) {
      return;
    }
    // Right-clicking inside the current selection keeps it; clicking elsewhere replaces it with
    // just the clicked cell, so the menu acts on what was clicked.
    if ((!contains(rows, clickedRow)) || 
      (!contains(columns, clickedColumn))) {
      this.table.changeSelection(clickedRow, clickedColumn, false, 
        false);
    }
    // Adding the same items on each show doesn't duplicate them, since Swing moves a component
    // that already has a parent.
    this.popupMenu.add(this.addColumnsItem);
    this.popupMenu.add(this.copyItem);
    this.popupMenu.show(this.table.getComponentAt(pointPressed), event.getX(), event.getY());
  }
  
  public final void mousePressed(MouseEvent e) {
    // Where the popup trigger comes with the press (X11), the press opens the menu; a double-click is left to the release.
    if (e.isPopupTrigger() && e.getClickCount() != 2) {
      mouseReleased(e);
    }
  }
  
  public final void mouseExited(MouseEvent e) {}
  
  public final void mouseEntered(MouseEvent e) {}
  
  public final void mouseClicked(MouseEvent event) {}
  
  public final void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == this.copyItem) {
      int[] rows = this.table.getSelectedRows();
      int[] columns = this.table.getSelectedColumns();
      StringWriter stringWriter = new StringWriter();
      
      int i = 0;
      // Values are read through the model after converting view indexes, so a sorted table copies
      // what the user sees.
      for (; i < rows.length; i++)
      {
        int j = 0;
        for (; j < columns.length; j++)
        {
          int rowToModel = this.table.convertRowIndexToModel(rows[i]);
          int columnToModel = this.table.convertColumnIndexToModel(
            columns[j]);
          Object value = this.table.getModel().getValueAt(rowToModel, 
            columnToModel);
          if (j > 0) {
            stringWriter.write("\t");
          }
          stringWriter.write(value == null ? "" : value.toString());
        }
        // A single selected cell is copied bare; otherwise each row ends with CRLF, so two rows by
        // two columns gives a TAB b CRLF c TAB d CRLF.
        if ((rows.length != 1) || (columns.length != 1)) {
          stringWriter.write("\r\n");
        }
      }
      Clipboard clipboard = Toolkit.getDefaultToolkit()
        .getSystemClipboard();
      StringSelection stringSelection = new StringSelection(
        stringWriter.toString());
      
      clipboard.setContents(stringSelection, null);
    }
    if (e.getSource() == this.addColumnsItem) {
      startAddColumns();
    }
  }
}
