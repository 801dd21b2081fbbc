/*
 * A history table whose tooltip shows the whole SOQL of the row under the mouse as HTML, so long
 * or multi-line queries stay readable.
 */
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Tooltipを出すためのクラス
 */
final class HistoryTable extends JTable {

    HistoryTable(SoqlHistoryPanel panel,Vector rows,Vector columnNames) {
        super(rows, columnNames);
    }

    @Override
    public final String getToolTipText(MouseEvent evt) {
        Point p = evt.getPoint();
        // The view row is mapped to its model row, and column 0 is read whatever column the mouse
        // is over.
        int modelRow = convertRowIndexToModel(rowAtPoint(p));

        //セルからテキストを取り出します
        String toolTextTemp;
        TableModel tm = this.getModel();
        toolTextTemp = (String)tm.getValueAt(modelRow , 0);
        // Angle brackets are escaped first so the query text is not parsed as HTML tags; spaces
        // become non-breaking and newlines become line breaks to keep its layout.
        String toolText = toolTextTemp.replaceAll("<","&lt;");
        toolText = toolText.replaceAll(">","&gt;");
        toolText = toolText.replaceAll(" ","&nbsp;");
        toolText = toolText.replaceAll("\n","<br>");

        //htmlで装飾します
        toolText = "<html><body>" + toolText + "</body></html>";

        return toolText;
    }
}
