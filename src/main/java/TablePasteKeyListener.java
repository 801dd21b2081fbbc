/*
 * Adds spreadsheet-style keys to a 13-column table: Delete blanks every selected cell, and Ctrl+V
 * pastes tab-separated clipboard text starting at the first selected cell. parseClipboardText
 * turns the text into rows through H2's Csv reader, and keyPressed writes them cell by cell,
 * normalizing values per column. Errors while reading, parsing or writing are swallowed, so a
 * failed paste just stops where it got to.
 */
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.StringReader;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.JTable;

import org.h2.tools.Csv;

final class TablePasteKeyListener
  implements KeyListener
{
  private Clipboard clipboard;
  private JTable table;
  private AppColCreater colCreater;
  
  public TablePasteKeyListener(AppColCreater creater, JTable table)
  {
    this.colCreater = creater;
    this.clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    this.table = table;
  }
  
  public final void keyTyped(KeyEvent e) {}
  
  public final void keyPressed(KeyEvent event)
  {
    if (event.getKeyCode() == KeyEvent.VK_DELETE)
    {
      int[] columns = this.table.getSelectedColumns();
      int[] rows = this.table.getSelectedRows();
      for (int i : columns) {
        for (int j : rows) {
          this.table.setValueAt("", j, i);
        }
      }
    }
    if ((event.isControlDown()) && (event.getKeyCode() == KeyEvent.VK_V))
    {
      Transferable content = this.clipboard.getContents(null);
      String text = "";
      try
      {
        text = (String)content.getTransferData(DataFlavor.stringFlavor);
      }
      catch (Exception ignored) {}
      if ((text == null) || (text.isEmpty())) {
        return;
      }
      // Writing stops at the table's last row and at column 12, so extra pasted rows or columns
      // are dropped rather than added.
      ArrayList<ArrayList<String>> rows = parseClipboardText(text);
      int startInColumn = this.table.getSelectedColumns()[0];
      int startInRow = this.table.getSelectedRows()[0];
      try
      {
        int i = startInRow;
        for (int rowCounter = 0; i < this.table.getRowCount(); rowCounter++)
        {
          if (rowCounter >= rows.size()) {
            break;
          }
          ArrayList<String> colValues = rows.get(rowCounter);
          
          int pastedColIndex = 0;
          for (int j = startInColumn; (j <= 12) && 
            (pastedColIndex < colValues.size()); 
            pastedColIndex++)
          {
            String value = colValues.get(pastedColIndex);
            // the name column always carries the custom field suffix
            if ((j == 0) && (!AppColCreater.isEmpty(value)) && 
              (!value.endsWith("__c"))) {
              // Example: Amount becomes Amount__c, while Amount__c and an empty value pass through
              // unchanged.
              value = value + "__c";
            }
            // the relationship column is stored without its __r suffix
            if ((j == 9) && (!AppColCreater.isEmpty(value)) && 
              (value.endsWith("__r"))) {
              // The anchored pattern strips only a trailing suffix: Account__r becomes Account.
              value = value.replaceAll("__r$", "");
            }
            // Column 2 accepts only names in AppColCreater's field type list; anything else is
            // blanked.
            if ((j == 2) && 
              (!AppColCreater.getFieldTypes().contains(value))) {
              value = "";
            }
            // Columns 5, 6 and 7 take booleans: true or false in any case becomes True or False,
            // and anything else, including a null missing field, becomes empty.
            if ((j == 7) || (j == 5) || (j == 6)) {
              if ((value != null) && ("TRUE".equals(value.toUpperCase()))) {
                value = "True";
              } else if ((value != null) && ("FALSE".equals(value.toUpperCase()))) {
                value = "False";
              } else {
                value = "";
              }
            }
            this.table.setValueAt(value, i, j);
            j++;
          }
          i++;
        }
      }
      catch (Exception ignored) {}
    }
  }
  
  public final void keyReleased(KeyEvent e) {}
  
  private static ArrayList<ArrayList<String>> parseClipboardText(String text)
  {
    ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
    try
    {
      Csv csv = new Csv();
      // Tab is the separator, matching the text the copy handler in TablePopupHandler writes.
      csv.setFieldSeparatorRead("\t".charAt(0));
      ArrayList<String> columnNames = new ArrayList<String>();
      // Naming 13 columns, field0 to field12, gives each record that many entries, the same width
      // as the paste loop's column limit.
      for (int i = 0; i <= 12; i++) {
        columnNames.add("field" + i);
      }
      String[] columnNamesArray = columnNames.toArray(new String[0]);
      ResultSet csvResult = csv.read(new StringReader(text), 
        columnNamesArray);
      while (csvResult.next())
      {
        ArrayList<String> record = new ArrayList<String>();
        for (int i = 1; i <= 
              csvResult.getMetaData().getColumnCount(); 
             i++) {
          record.add(csvResult.getString(i));
        }
        rows.add(record);
      }
      csvResult.close();
      csv.close();
      
      // Estimates the real width as tab-separated pieces divided by rows, rounded up: for a TAB b
      // on one line and c TAB d on the next, split gives 3 pieces over 2 rows, so 2 columns are
      // kept and the padding dropped. With no rows the division throws and the catch returns the
      // empty list.
      int maxColumns = (text.split("\t").length + rows.size() - 1) / rows.size();
      for (ArrayList<String> row : rows) {
        for (int i = row.size() - 1; i >= 0; i--) {
          if (i >= maxColumns) {
            row.remove(i);
          }
        }
        row.trimToSize();
      }
    }
    catch (Exception ignored) {}
    return rows;
  }
}
