import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.StringWriter;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Right-click menu for a table that copies cells as tab-separated text, one line per row, ready to
 * paste into a spreadsheet.
 */
public final class TablePopupMenuHandler implements ActionListener, MouseListener
{

    public TablePopupMenuHandler(AppObjDescripter appobjdescripter, JTable jtable)
    {
        copyItem = new JMenuItem("copy selected");
        copyWithHeaderItem = new JMenuItem("copy selected with header");
        copyAllItem = new JMenuItem("copy all (paste to Excel)");
        copyAllWithHeaderItem = new JMenuItem("copy all with header(paste to Excel)");
        popupMenu = new JPopupMenu();
        table = jtable;
        copyItem.addActionListener(this);
        copyWithHeaderItem.addActionListener(this);
        copyAllItem.addActionListener(this);
        copyAllWithHeaderItem.addActionListener(this);
    }

    /**
     * Linear search; true when value appears anywhere in arr.
     */
    private static boolean containsIndex(int arr[], int value)
    {
        boolean flag = false;
        int ai[] = arr;
        int left = arr.length;
        for(int k = 0; k < left; k++)
        {
            int j = ai[k];
            if(j != value)
                continue;
            flag = true;
            break;
        }

        return flag;
    }

    public final void mouseClicked(MouseEvent mouseevent)
    {}

    public final void mousePressed(MouseEvent mouseevent) {
        // Where the popup trigger comes with the press (X11), the press opens the menu.
        if(mouseevent.isPopupTrigger())
            mouseReleased(mouseevent);
    }

    public final void mouseReleased(MouseEvent mouseevent) {
        // Popup trigger is checked on release, which is when some platforms report it.
        if(!mouseevent.isPopupTrigger())
            return;
        Point point = mouseevent.getPoint();
        int i = table.columnAtPoint(point);
        int j = table.rowAtPoint(point);
        if(i == -1 || j == -1)
            return;
        int ai[] = table.getSelectedRows();
        int ai1[] = table.getSelectedColumns();
        // Right-clicking outside the current selection moves selection to the clicked cell, so
        // copy acts on what was clicked; inside it, the selection is kept.
        if(!containsIndex(ai, j) || !containsIndex(ai1, i))
            table.changeSelection(j, i, false, false);
        // Adding an item already in the menu moves it, so repeated clicks do not duplicate
        // entries.
        popupMenu.add(copyItem);
        popupMenu.add(copyWithHeaderItem);
        popupMenu.add(copyAllItem);
        popupMenu.add(copyAllWithHeaderItem);
        popupMenu.show(table.getComponentAt(point), mouseevent.getX(), mouseevent.getY());
    }

    public final void mouseEntered(MouseEvent mouseevent)
    {
    }

    public final void mouseExited(MouseEvent mouseevent)
    {
    }

    public final void actionPerformed(ActionEvent actionevent) {
        if(actionevent.getSource() == copyAllItem || actionevent.getSource() == copyAllWithHeaderItem) {
            if(actionevent.getSource() == copyAllItem) {
                LicenseUtils.copyTableToClipboard(table);
            } else {
                LicenseUtils.copyTableWithHeaderToClipboard(table);
            }
            return;
        }
        int ai[];
        int ai1[];
        if(actionevent.getSource() == copyItem || actionevent.getSource() == copyWithHeaderItem)
        {
            ai = table.getSelectedRows();
            ai1 = table.getSelectedColumns();
        } else {
            // Reached by no current menu item, since the copy-all items return above.
            ai = rangeIndices(0, table.getRowCount() - 1);
            ai1 = rangeIndices(0, table.getColumnCount() - 1);
        }
        int i = 0;
        StringWriter stringwriter = new StringWriter();
        if(actionevent.getSource() == copyWithHeaderItem)
        {
            for(i = 0; i < ai1.length; i++)
            {
                if(i > 0)
                    stringwriter.write("\t");
                stringwriter.write(table.getColumnName(ai1[i]));
            }

            stringwriter.write("\r\n");
        }
        for(i = 0; i < ai.length; i++)
        {
            for(int j = 0; j < ai1.length; j++)
            {
                // Selected view indices are mapped to the model so sorting or column moves do not
                // copy the wrong cells.
                int k = table.convertRowIndexToModel(ai[i]);
                int l = table.convertColumnIndexToModel(ai1[j]);
                Object obj = table.getModel().getValueAt(k, l);
                if(j > 0)
                    stringwriter.write("\t");
                stringwriter.write(obj != null ? obj.toString() : "");
            }

            // A single cell is copied without a trailing line break; anything larger ends each row
            // with CRLF.
            if(ai.length != 1 || ai1.length != 1)
                stringwriter.write("\r\n");
        }
        Toolkit toolkit;
        (toolkit = Toolkit.getDefaultToolkit()).getSystemClipboard().setContents(
                new StringSelection(stringwriter.toString()), null);
    }

    // indices 0..end inclusive, or null when end is negative
    private static int[] rangeIndices(int start, int end)
    {
        // With end of -1, as for an empty table, null is returned and the caller would fail on
        // length.
        int obj[] = null;
        int count;
        if((count = end + 1) > 0)
        {
            obj = new int[count];
            for(int i = 0; i < obj.length; i++)
                obj[i] = i;
        }
        return obj;
    }

    private JTable table;
    private JMenuItem copyItem;
    private JMenuItem copyWithHeaderItem;
    private JMenuItem copyAllItem;
    private JMenuItem copyAllWithHeaderItem;

    private JPopupMenu popupMenu;
}
