/*
 * Mouse and action handler for the SObject list table. A double-click or the "get SObject Info"
 * item starts an SObjectInfoTask for the selected row. The popup trigger opens a menu whose items
 * either copy the selected cells as tab-separated text or start threads that write generated SOQL
 * into the executer's active editor. Those tasks read the table and executer fields back through
 * this handler, which is why both fields are package-visible.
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

/**
 * Right-click menu for the SObject list table; column 0 holds the object API name and column 1 its
 * label.
 */
public final class SoqlSObjectPopupHandler implements ActionListener, MouseListener
{

    /**
     * The handler listens to all five items. The items are added to the popup menu each time it is
     * shown, not here.
     */
    public SoqlSObjectPopupHandler(AppSOQLExecuter executer, JTable table)
    {
        copyItem = new JMenuItem("copy selected");
        sobjectInfoItem = new JMenuItem("get SObject Info");
        soqlAllItem = new JMenuItem("generate SOQL(all columns)");
        soqlUpsertItem = new JMenuItem("generate SOQL(upsertable columns)");
        soqlCountItem = new JMenuItem("generate SOQL(count record)");
        popupMenu = new JPopupMenu();
        this.executer = executer;
        this.table = table;
        copyItem.addActionListener(this);
        sobjectInfoItem.addActionListener(this);
        soqlAllItem.addActionListener(this);
        soqlCountItem.addActionListener(this);
        soqlUpsertItem.addActionListener(this);
    }

    /**
     * Linear search that returns true as soon as value is found in arr; for an empty array it
     * returns false, and {2, 5} with 5 gives true.
     */
    private static boolean containsIndex(int arr[], int value)
    {
        boolean found = false;
        int length = arr.length;
        for(int k = 0; k < length; k++)
        {
            int index = arr[k];
            if(index != value)
                continue;
            found = true;
            break;
        }

        return found;
    }

    public final void mouseClicked(MouseEvent e)
    {}

    public final void mousePressed(MouseEvent e)
    {
        // Where the popup trigger comes with the press (X11), the press opens the menu; a double-click is left to the release.
        if(e.isPopupTrigger() && e.getClickCount() != 2)
            mouseReleased(e);
    }

    public final void mouseReleased(MouseEvent e)
    {

        // A release that completes a double-click opens the info tab for the selected row, and the
        // popup check below still runs for that same event.
        if(e.getClickCount() == 2)
        {
            showSObjectInfo();
        }
        if(!e.isPopupTrigger())
            return;
        Point point = e.getPoint();
        int column = table.columnAtPoint(point);
        int row = table.rowAtPoint(point);
        // A click outside every cell opens no menu.
        if(column == -1 || row == -1)
            return;
        int selectedRows[] = table.getSelectedRows();
        int selectedColumns[] = table.getSelectedColumns();
        // Right-clicking a cell outside the current selection selects only that cell, so the menu
        // acts on it; right-clicking inside a multi-cell selection keeps the selection.
        if(!containsIndex(selectedRows, row) || !containsIndex(selectedColumns, column))
            table.changeSelection(row, column, false, false);
        // Swing removes a component from its old parent before adding it, so adding the same items
        // on every show keeps one copy of each, in this order.
        popupMenu.add(sobjectInfoItem);
        popupMenu.add(soqlAllItem);
        popupMenu.add(soqlUpsertItem);
        popupMenu.add(soqlCountItem);
        popupMenu.add(copyItem);
        popupMenu.show(table.getComponentAt(point), e.getX(), e.getY());
    }

    public final void mouseEntered(MouseEvent e)
    {}

    public final void mouseExited(MouseEvent e)
    {}

    public final void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == copyItem)
        {
            // View indices are converted to model indices so that sorted or reordered views still
            // copy the cells the user sees; columns are separated by tabs.
            int selectedRows[] = table.getSelectedRows();
            int selectedColumns[] = table.getSelectedColumns();
            StringWriter writer = new StringWriter();
            for(int i = 0; i < selectedRows.length; i++)
            {
                for(int j = 0; j < selectedColumns.length; j++)
                {
                    int modelRow = table.convertRowIndexToModel(selectedRows[i]);
                    int modelColumn = table.convertColumnIndexToModel(selectedColumns[j]);
                    Object value = table.getModel().getValueAt(modelRow, modelColumn);
                    if(j > 0)
                        writer.write("\t");
                    writer.write(value != null ? value.toString() : "");
                }

                // A single cell is copied with no line break; a 2x2 selection gives
                // "a\tb\r\nc\td\r\n".
                if(selectedRows.length != 1 || selectedColumns.length != 1)
                    writer.write("\r\n");
            }

            (Toolkit.getDefaultToolkit()).getSystemClipboard().setContents(
                    new StringSelection(writer.toString()), null);
        }
        if(e.getSource() == sobjectInfoItem)
            showSObjectInfo();
        // Each generator runs on a new thread and reads the selected row again when it starts.
        if(e.getSource() == soqlAllItem)
        {
            new Thread(new AllColumnsSoqlTask(this)).start();
        }

        if(e.getSource() == soqlCountItem)
        {
            new Thread(new CountQueryTask(this)).start();
        }

        if(e.getSource() == soqlUpsertItem)
        {
            new Thread(new UpsertableSoqlTask(this)).start();
        }
    }

    /**
     * Does nothing when no row is selected (-1); otherwise it reads the API name and label from
     * model columns 0 and 1.
     */
    private void showSObjectInfo()
    {
        int row = table.getSelectedRow();
        if(row >= 0)
        {
            String apiName = (String)table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
            String label = (String)table.getModel().getValueAt(table.convertRowIndexToModel(row), 1);
            new Thread(new SObjectInfoTask(this, apiName, label)).start();
        }
    }

    /**
     * Package-visible so the SOQL tasks can read the selected row through the handler.
     */
    JTable table;
    private JMenuItem copyItem;
    private JMenuItem sobjectInfoItem;
    private JMenuItem soqlAllItem;
    private JMenuItem soqlUpsertItem;
    private JMenuItem soqlCountItem;
    private JPopupMenu popupMenu;
    AppSOQLExecuter executer;
}
