/*
 * On a right-click, shows a one-item popup at the click point over the table header; the item
 * copies the clicked column's name. The click coordinates and this listener, with its table and
 * optional list of known column names, are handed to CopyColumnNameListener, which does the copy.
 */
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public final class ColumnHeaderMenuListener implements MouseListener
{

  JTable table;
  /**
   * Null when the one-argument constructor is used; the name is then copied as the table reports
   * it.
   */
  Vector columnNames;

  public ColumnHeaderMenuListener(JTable table)
  {
    this.table = table;

    setupHeader();
  }

  public ColumnHeaderMenuListener(JTable table, Vector columnNames)
  {
    this.table        = table;
    this.columnNames  = columnNames;

    setupHeader();
  }

  private void setupHeader()
  {
    this.table.getTableHeader();
  }

  public final void mouseReleased(MouseEvent e)
  {
  }

  public final void mousePressed(MouseEvent e)
  {
  }

  public final void mouseExited(MouseEvent e)
  {
  }

  public final void mouseEntered(MouseEvent e)
  {
  }

  public final void mouseClicked(MouseEvent e)
  {
    if (!SwingUtilities.isRightMouseButton(e))
      return;

    Point pt = e.getPoint();

    JPopupMenu  popup = new JPopupMenu();
    JMenuItem   item  = new JMenuItem("copy columnname");

    // Attached as a mouse listener, not an action listener, so the copy runs on mouse release over
    // the item.
    item.addMouseListener(new CopyColumnNameListener(this, (int)pt.getX(), (int)pt.getY()));
    popup.add(item);
    popup.show(this.table.getTableHeader(), (int)pt.getX(), (int)pt.getY());
  }

}
