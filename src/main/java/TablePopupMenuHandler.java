/*
 * Popup menu for any JTable that offers four copy actions. The two copy-all items hand the whole
 * table to LicenseUtils. The copy-selected items build tab-separated text here, and the header
 * variant adds the visible column names as a first line. The menu opens on the popup trigger at
 * press or release, and right-clicking a cell outside the selection first selects that cell alone.
 */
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

public final class TablePopupMenuHandler implements ActionListener, MouseListener
{

    /**
     * Only the table is kept; the descripter argument is not stored.
     */
    public TablePopupMenuHandler(AppObjDescripter descripter, JTable jtable)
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
     * Returns true when value occurs anywhere in arr, and false for an empty array.
     */
    private static boolean containsIndex(int arr[], int value)
    {
        boolean found = false;
        int length = arr.length;
        for(int k = 0; k < length; k++)
        {
            if(arr[k] != value)
                continue;
            found = true;
            break;
        }

        return found;
    }

    public final void mouseClicked(MouseEvent mouseevent)
    {}

    public final void mousePressed(MouseEvent mouseevent) {
        // Where the popup trigger comes with the press (X11), the press opens the menu.
        if(mouseevent.isPopupTrigger())
            mouseReleased(mouseevent);
    }

    public final void mouseReleased(MouseEvent mouseevent) {
        if(!mouseevent.isPopupTrigger())
            return;
        Point point = mouseevent.getPoint();
        int column = table.columnAtPoint(point);
        int row = table.rowAtPoint(point);
        // A right-click outside every cell opens no menu.
        if(column == -1 || row == -1)
            return;
        int selectedRows[] = table.getSelectedRows();
        int selectedColumns[] = table.getSelectedColumns();
        // Moves the selection to the clicked cell unless that cell is already inside both the
        // selected rows and the selected columns.
        if(!containsIndex(selectedRows, row) || !containsIndex(selectedColumns, column))
            table.changeSelection(row, column, false, false);
        // Re-adding the same items on each show keeps one copy of each, because Swing removes a
        // component from its old parent before adding it.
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
        // Both copy-all items return here, so the code below only ever builds text for the two
        // copy-selected items or for another source.
        if(actionevent.getSource() == copyAllItem || actionevent.getSource() == copyAllWithHeaderItem) {
            if(actionevent.getSource() == copyAllItem) {
                LicenseUtils.copyTableToClipboard(table);
            } else {
                LicenseUtils.copyTableWithHeaderToClipboard(table);
            }
            return;
        }
        int rows[];
        int columns[];
        if(actionevent.getSource() == copyItem || actionevent.getSource() == copyWithHeaderItem)
        {
            rows = table.getSelectedRows();
            columns = table.getSelectedColumns();
        } else {
            // Any other source copies every view row and column, from 0 to the count minus 1.
            rows = rangeIndices(0, table.getRowCount() - 1);
            columns = rangeIndices(0, table.getColumnCount() - 1);
        }
        int i = 0;
        StringWriter writer = new StringWriter();
        if(actionevent.getSource() == copyWithHeaderItem)
        {
            for(i = 0; i < columns.length; i++)
            {
                if(i > 0)
                    writer.write("\t");
                // getColumnName takes a view index, so the header follows the on-screen column
                // order, just like the cells below.
                writer.write(table.getColumnName(columns[i]));
            }

            writer.write("\r\n");
        }
        for(i = 0; i < rows.length; i++)
        {
            for(int j = 0; j < columns.length; j++)
            {
                // Each view index is converted to a model index so that sorting or column moves do
                // not mix up the copied cells.
                int modelRow = table.convertRowIndexToModel(rows[i]);
                int modelColumn = table.convertColumnIndexToModel(columns[j]);
                Object obj = table.getModel().getValueAt(modelRow, modelColumn);
                if(j > 0)
                    writer.write("\t");
                writer.write(obj != null ? obj.toString() : "");
            }

            // A single copied cell gets no line break; each row of a larger block ends with
            // "\r\n", which is the form Excel expects when pasting.
            if(rows.length != 1 || columns.length != 1)
                writer.write("\r\n");
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(writer.toString()), null);
    }

    // indices 0..end inclusive, or null when end is negative
    private static int[] rangeIndices(int start, int end)
    {
        int obj[] = null;
        int count;
        // The start argument is not read, and values always begin at 0; end 2 gives {0, 1, 2}.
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
