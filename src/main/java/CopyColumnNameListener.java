/*
 * Copies a table column name to the system clipboard when the popup menu item it listens on gets a
 * mouse release. The column is found from the header coordinates saved when the popup opened; if
 * the owner has a list of known names, the first entry equal to it ignoring case replaces it.
 */
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.table.JTableHeader;

final class CopyColumnNameListener implements MouseListener
{
    private ColumnHeaderMenuListener  owner;
    /**
     * Header coordinates from the original right-click, since the release event here is relative
     * to the menu item.
     */
    private int pointX;
    private int pointY;

    public CopyColumnNameListener(ColumnHeaderMenuListener owner, int x, int y)
    {
        this.owner  = owner;
        this.pointX = x;
        this.pointY = y;
    }

    public final void mouseReleased(MouseEvent e)
    {
        JTableHeader  header    = this.owner.table.getTableHeader();
        int           col       = header.columnAtPoint(new Point(this.pointX, this.pointY));
        String        colName   = this.owner.table.getColumnName(col);

        // Prefer the original spelling from the known column names (case-insensitive match)
        if (colName != null && this.owner.columnNames != null)
        {
            String  upper     = colName.toUpperCase();
            String  findName  = null;
            Iterator iter     = this.owner.columnNames.iterator();
            String  columnName;

            while (iter.hasNext())
            {
                columnName = (String)iter.next();
                // For example, a header "ACCOUNTID" and a known name "AccountId" match, so
                // "AccountId" is copied.
                if (upper.equals(columnName.toUpperCase()))
                {
                    findName = columnName;
                    break;
                }
            }

            if (findName != null)
                colName = findName;
        }

        StringSelection selection   = new StringSelection(colName);
        Clipboard       clipboard   = Toolkit.getDefaultToolkit().getSystemClipboard();

        // The selection serves as both the clipboard contents and its owner.
        clipboard.setContents(selection, selection);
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
    }
}
