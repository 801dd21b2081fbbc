/*
 * Presents load results in one shared dialog. show stores the result list and a success-or-error
 * switch in static fields, rebuilds the content from them, sizes and centers the window and
 * returns it without making it visible. Columns come from the first LoadResult's row map, and the
 * table holds one line per result whose success flag equals the switch.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class ResultsDialog extends JDialog
{
    /**
     * One dialog reused by every show call; each call discards and rebuilds its content.
     */
    private static ResultsDialog  instance          = new ResultsDialog();
    private static ArrayList      rows;
    private static boolean        showSuccesses;

    public static ResultsDialog show(ArrayList result, boolean showSuccess)
    {
        rows = result;
        showSuccesses = showSuccess;
        // DISPOSE_ON_CLOSE only releases window resources, so the same instance can be packed and
        // shown again later.
        instance.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        instance.setTitle("View " + (showSuccesses ? "Successes" : "Errors"));
        instance.setIconImage(Toolkit.getDefaultToolkit().createImage("icons/modifydata.png"));
        instance.buildContent();
        instance.pack();
        instance.setLocationRelativeTo(instance.getParent());

        return instance;
    }

    private void buildContent()
    {
        // Clears the previous call's panels so repeated show calls do not stack content.
        super.getContentPane().removeAll();

        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new CloseButtonListener(this));

        Vector data       = new Vector();
        Vector columns    = new Vector();
        synchronized (ResultsDialog.instance)
        {
            if (rows != null && rows.size() > 0)
            {
                columns.add("Excel Row");
                // Headers come from the first result only: Excel Row, Id for insert or upsert,
                // each row key except the marker, then Status or Error. Lines are built in the
                // same order, so they line up only when every result has the same operation and
                // key order.
                if (((LoadResult)rows.get(0)).operation == OperationType.Insert || ((LoadResult)rows.get(0)).operation == OperationType.Upsert)
                    columns.add("Id");

                Iterator it = ((LoadResult)rows.get(0)).row.keySet().iterator();
                while (it.hasNext())
                {
                    Object key = it.next();
                    // The marker key holds the spreadsheet row number, shown in the first column
                    // rather than among the data columns.
                    if ("####ROWNUM!MARK#####".equals(key))
                        continue;

                    columns.add(key);
                }
                if (ResultsDialog.showSuccesses)
                    columns.add("Status");
                else
                    columns.add("Error");

                it = rows.iterator();
                while (it.hasNext())
                {
                    LoadResult record = (LoadResult)it.next();
                    Vector             line   = new Vector();
                    line.add(record.row.get("####ROWNUM!MARK#####"));
                    if (record.operation == OperationType.Insert || record.operation == OperationType.Upsert)
                        line.add(record.recordId);
                    Iterator it2 = record.row.keySet().iterator();
                    while (it2.hasNext())
                    {
                        Object key = it2.next();
                        if ("####ROWNUM!MARK#####".equals(key))
                        {
                            continue;
                        }
                        Object value = record.row.get(key);
                        if (value != null)
                        {
                            // Dates are formatted with the pattern yyyy-MM-dd HH:mm:ss; other
                            // values, null included, go in unchanged.
                            if (value instanceof Date)
                                line.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)value));
                            else
                                line.add(value);
                        }
                        else
                            line.add(value);
                    }
                    if (ResultsDialog.showSuccesses)
                        line.add(record.status);
                    else
                        line.add(record.error);

                    // Every line is built but kept only when its success flag matches the switch;
                    // with showSuccess false and only successful results, data stays empty and the
                    // No data label appears.
                    if (record.success == ResultsDialog.showSuccesses)
                        data.add(line);
                }
            }
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel tablePanel = new JPanel(new BorderLayout());

        if (data.size() == 0)
        {
            JPanel p = new JPanel();
            p.add(new JLabel("No data"));
            tablePanel.add(p, BorderLayout.CENTER);
        } else {
            JTable  table = new JTable(data, columns);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Removing the default editor for Object stops cell editing while still letting cells
            // be selected and copied.
            table.setDefaultEditor(Object.class, null);
            table.setCellSelectionEnabled(true);

            // The last column is Status or Error and gets a 200 pixel preferred width; with auto
            // resize off, widths stay as set and the table scrolls sideways.
            table.getColumnModel().getColumn(table.getColumnCount() - 1).setPreferredWidth(200);
            table.getTableHeader().setReorderingAllowed(false);

            JScrollPane scroller = new JScrollPane(table);
            tablePanel.add(scroller, BorderLayout.CENTER);
        }

        mainPanel.add(tablePanel, BorderLayout.CENTER);

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPane.add(closeButton);
        mainPanel.add(buttonPane, BorderLayout.SOUTH);

        super.getContentPane().add(mainPanel);
    }
}
