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

    public SoqlSObjectPopupHandler(AppSOQLExecuter appsoqlexecuter, JTable jtable)
    {
        copyItem = new JMenuItem("copy selected");
        sobjectInfoItem = new JMenuItem("get SObject Info");
        soqlAllItem = new JMenuItem("generate SOQL(all columns)");
        soqlUpsertItem = new JMenuItem("generate SOQL(upsertable columns)");
        soqlCountItem = new JMenuItem("generate SOQL(count record)");
        popupMenu = new JPopupMenu();
        executer = appsoqlexecuter;
        table = jtable;
        copyItem.addActionListener(this);
        sobjectInfoItem.addActionListener(this);
        soqlAllItem.addActionListener(this);
        soqlCountItem.addActionListener(this);
        soqlUpsertItem.addActionListener(this);
    }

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

    public final void mousePressed(MouseEvent mouseevent)
    {
        // Where the popup trigger comes with the press (X11), the press opens the menu; a double-click is left to the release.
        if(mouseevent.isPopupTrigger() && mouseevent.getClickCount() != 2)
            mouseReleased(mouseevent);
    }

    public final void mouseReleased(MouseEvent mouseevent)
    {

        // A double-click opens object info even without a popup trigger; because this runs on
        // release, a double right-click can open both.
        if(mouseevent.getClickCount() == 2)
        {
            showSObjectInfo();
        }
        if(!mouseevent.isPopupTrigger())
            return;
        Point point = mouseevent.getPoint();
        int i = table.columnAtPoint(point);
        int j = table.rowAtPoint(point);
        if(i == -1 || j == -1)
            return;
        int ai[] = table.getSelectedRows();
        int ai1[] = table.getSelectedColumns();
        if(!containsIndex(ai, j) || !containsIndex(ai1, i))
            table.changeSelection(j, i, false, false);
        // Re-adding existing items reorders rather than duplicates them.
        popupMenu.add(sobjectInfoItem);
        popupMenu.add(soqlAllItem);
        popupMenu.add(soqlUpsertItem);
        popupMenu.add(soqlCountItem);
        popupMenu.add(copyItem);
        popupMenu.show(table.getComponentAt(point), mouseevent.getX(), mouseevent.getY());
    }

    public final void mouseEntered(MouseEvent mouseevent)
    {}

    public final void mouseExited(MouseEvent mouseevent)
    {}

    public final void actionPerformed(ActionEvent actionevent)
    {
        if(actionevent.getSource() == copyItem)
        {
            int ai[] = table.getSelectedRows();
            int ai1[] = table.getSelectedColumns();
            int i = 0;
            StringWriter stringwriter = new StringWriter();
            for(i = 0; i < ai.length; i++)
            {
                for(int j = 0; j < ai1.length; j++)
                {
                    int k = table.convertRowIndexToModel(ai[i]);
                    int l = table.convertColumnIndexToModel(ai1[j]);
                    Object obj = table.getModel().getValueAt(k, l);
                    if(j > 0)
                        stringwriter.write("\t");
                    stringwriter.write(obj != null ? obj.toString() : "");
                }

                // A lone cell is copied without a trailing line break.
                if(ai.length != 1 || ai1.length != 1)
                    stringwriter.write("\r\n");
            }

            (Toolkit.getDefaultToolkit()).getSystemClipboard().setContents(
                    new StringSelection(stringwriter.toString()), null);
        }
        // Sources are checked separately; each item matches at most one branch.
        if(actionevent.getSource() == sobjectInfoItem)
            showSObjectInfo();
        if(actionevent.getSource() == soqlAllItem)
        {
            // Query building runs on its own thread so describe calls do not block the event
            // thread.
            AllColumnsSoqlTask allColumnsSoq;
            allColumnsSoq = new AllColumnsSoqlTask(this);
            new Thread(allColumnsSoq).start();
        }

        if(actionevent.getSource() == soqlCountItem)
        {
            CountQueryTask countQue;
            countQue = new CountQueryTask(this);
            new Thread(countQue).start();
        }

        if(actionevent.getSource() == soqlUpsertItem)
        {
            UpsertableSoqlTask upsertableSo;
            upsertableSo = new UpsertableSoqlTask(this);
            new Thread(upsertableSo).start();
        }
    }

    private void showSObjectInfo()
    {
        // Nothing happens when no row is selected.
        int i = table.getSelectedRow();
        if(i >= 0)
        {
            // Columns 0 and 1 are cast to String, so they must hold strings or be null.
            String s = (String)table.getModel().getValueAt(table.convertRowIndexToModel(i), 0);
            String s1 = (String)table.getModel().getValueAt(table.convertRowIndexToModel(i), 1);
            SObjectInfoTask objInfoTask;
            objInfoTask = new SObjectInfoTask(this, s, s1);
            new Thread(objInfoTask).start();
        }
    }

    JTable table;
    private JMenuItem copyItem;
    private JMenuItem sobjectInfoItem;
    private JMenuItem soqlAllItem;
    private JMenuItem soqlUpsertItem;
    private JMenuItem soqlCountItem;
    private JPopupMenu popupMenu;
    AppSOQLExecuter executer;
}
