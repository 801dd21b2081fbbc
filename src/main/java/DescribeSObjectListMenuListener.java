/*
 * Gives the object list table in the describer window mouse and popup-menu behaviour.
 * Double-clicking a cell, or choosing "get SObject Description", loads the description of the
 * object named in column 0 of the first selected row on a new thread. Choosing "copy selected"
 * puts the selected cells on the system clipboard as tab-separated text. mousePressed and
 * mouseReleased both pass through mouseReleased, which handles double-clicks and shows the popup
 * menu.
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

public final class DescribeSObjectListMenuListener implements ActionListener, MouseListener{
		
	private JTable table;
	private JMenuItem copyItem;
	private JMenuItem describeItem;
	private JPopupMenu popupMenu;
    private AppObjDescripter owner = null;

    /**
     * The two menu items send their events to this listener. They are added to the popup menu each
     * time it is shown, not here.
     */
    public DescribeSObjectListMenuListener( AppObjDescripter descripter, JTable table)
    {
        this.owner = descripter;
        copyItem = new JMenuItem("copy selected");
        // set the description item
        describeItem = new JMenuItem("get SObject Description");
        
        popupMenu = new JPopupMenu();
        this.table = table;
        copyItem.addActionListener( this );
        describeItem.addActionListener( this );
    }
    
    /**
     * Linear scan that reports whether index appears in indexes; for example, {2,5} with 5 gives
     * true, and an empty array gives false.
     */
    private static boolean containsIndex(int indexes[], int index)
    {
        boolean found = false;
        int length = indexes.length;
        for(int k = 0; k < length; k++)
        {
            if(indexes[k] != index)
                continue;
            found = true;
            break;
        }

        return found;
    }

	@Override
	public final void mouseReleased(MouseEvent mouseevent) {
        Point point = mouseevent.getPoint();
        int column;
        // A click outside any column or row is ignored.
        if((column = table.columnAtPoint(point)) == -1)
            return;
        int row;
        if((row = table.rowAtPoint(point)) == -1)
            return;
        int selectedRows[] = table.getSelectedRows();
        int selectedColumns[] =table.getSelectedColumns();
        int clickcount = mouseevent.getClickCount();
		if(clickcount == 2){
			// With several rows selected, the first selected row is used; for example, a selection
			// of rows {3,5} describes the object in view row 3.
			int selectedRow = selectedRows[0];	//複数選択時も先頭を選択とする
			int selectedColumn = selectedColumns[0];

			int eventTableColumn = table.convertColumnIndexToModel(selectedColumn);
			
			// View rows are converted to model rows because sorting can change the row order on
			// screen. Column 0 of the model holds the object name.
			int modelRow = table.convertRowIndexToModel(selectedRow);
			Object objectName = table.getModel().getValueAt(modelRow, 0);			
			SObjectDetailLoader loader = new SObjectDetailLoader(owner,objectName.toString());
			(new Thread(loader)).start();
		}
        if(!mouseevent.isPopupTrigger())
            return;
        // A popup opened outside the current selection first moves the selection to the clicked
        // cell, so the menu acts on that cell.
        if(!containsIndex(selectedRows, row) || !containsIndex(selectedColumns, column))
            table.changeSelection(row, column, false, false);
        // Adding the same items again does not grow the menu, because Swing removes a component
        // from its parent before adding it again.
        popupMenu.add(describeItem);
        popupMenu.add(copyItem);
        popupMenu.show(table.getComponentAt(point), mouseevent.getX(), mouseevent.getY());
    }

	@Override
    public final void actionPerformed(ActionEvent actionevent)
    {
		//選択セルをタブ区切りでクリップボードへコピー
        if(actionevent.getSource() == copyItem)
        {
            // Copies the selected rows by selected columns in view order, reading values from the
            // model. A null cell is copied as an empty string.
            int selectedRows[] = table.getSelectedRows();
            int selectedColumns[] = table.getSelectedColumns();
            StringWriter strw = new StringWriter();
            for(int rowindex = 0; rowindex < selectedRows.length; rowindex++)
            {
            	for(int columnindex = 0; columnindex < selectedColumns.length; columnindex++)
                {
            		int modelRow = table.convertRowIndexToModel(selectedRows[rowindex]);
            		int modelColumn = table.convertColumnIndexToModel(selectedColumns[columnindex]);
                	
                	Object tablevalue = table.getModel().getValueAt(modelRow, modelColumn);
            		if(columnindex > 0)
            			strw.write("\t");
            		String value = (tablevalue == null) ? "" :  tablevalue.toString();
                    strw.write(value);
            		
                }                

                // Every row ends with CRLF unless only one cell is selected. For example, two rows
                // by two columns gives "a\tb\r\nc\td\r\n", while one cell gives just "a".
                if(selectedRows.length != 1 || selectedColumns.length != 1)
                    strw.write("\r\n");
            }
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection selection = new StringSelection(strw.toString());
            clipboard.setContents(selection, null);
        }
        if(actionevent.getSource() == describeItem)
            openDescription();
        
    }
    
    /**
     * Does the same as a double-click: describes the object in column 0 of the first selected row,
     * on a new thread.
     */
    private void openDescription(){
		int selectedRows[] = table.getSelectedRows();
        int selectedColumns[] = table.getSelectedColumns();		
		int column = selectedColumns[0];	//複数選択時も先頭を選択とする

		int eventTableColumn = table.convertColumnIndexToModel(column);
		
		int selectedRow = selectedRows[0];
		int modelRow = table.convertRowIndexToModel(selectedRow);
		Object objectName = table.getModel().getValueAt(modelRow, 0);
		SObjectDetailLoader loader = new SObjectDetailLoader(owner,objectName.toString());
		(new Thread(loader)).start();
	}
    
	@Override
	public final void mouseClicked(MouseEvent mouseevent) {
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		// Where the popup trigger comes with the press (X11), the press opens the menu; a double-click is left to the release.
		if (e.isPopupTrigger() && e.getClickCount() != 2)
			mouseReleased(e);
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}
}
