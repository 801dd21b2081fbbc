/*
 * Flags cells orange while painting a grid in which column 2 holds a type name, compared with
 * AppColCreater.typeName results, that decides which of columns 3, 4, 8, 9 and 10 must be filled
 * or in range. Painting also rewrites the model, appending "__c" to column 0 and stripping a
 * trailing "__r" from column 9. Emptiness is judged by the creator's isBlank, and selected cells
 * get selection colors over any flag.
 */
import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

final class ValidationTable extends JTable
{
    /**
     * Supplies isBlank, used for every emptiness check below.
     */
    private AppColCreater colCreater;

    ValidationTable(AppColCreater creator, TableModel model)
    {
        super(model);
        this.colCreater = creator;
    }

    // Marks missing or out-of-range cells of a row in orange
    public final Component prepareRenderer(TableCellRenderer renderer, int row, int col)
    {
        Component c = super.prepareRenderer(renderer, row, col);
        // Renderer components are shared between cells, so colors are reset on every call;
        // otherwise an orange cell would tint the cells painted after it.
        c.setBackground(Color.WHITE);
        c.setForeground(Color.black);
        TableModel model = getModel();

        // This block and the next two together mean: once any of columns 0, 1 and 2 is filled, the
        // other two are flagged if blank, while a row blank in all three is left unflagged.
        if (!colCreater.isBlank(model.getValueAt(row, 0)))
        {
            // Rendering writes to the model: when column 0 is painted without the suffix, "__c" is
            // appended, e.g. "Score" becomes "Score__c"; later paints find the suffix and leave
            // it.
            if (col == 0 && !model.getValueAt(row, 0).toString().endsWith("__c"))
            {
                model.setValueAt(model.getValueAt(row, 0) + "__c", row, 0);
            }
            // The length includes the suffix, so a 40-character name plus "__c" is 43 and passes,
            // while a 41-character one gives 44 and is flagged.
            if (model.getValueAt(row, 0).toString().length() > 43)
            {
                if (col == 0)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
            if (colCreater.isBlank(model.getValueAt(row, 1)))
            {
                if (col == 1)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
            if (colCreater.isBlank(model.getValueAt(row, 2)))
            {
                if (col == 2)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
        }
        if (!colCreater.isBlank(model.getValueAt(row, 1)))
        {
            // Column 1 is flagged when longer than 40 characters, with no suffix counted.
            if (model.getValueAt(row, 1).toString().length() > 40 && col == 1)
            {
                c.setBackground(Color.orange);
                c.setForeground(Color.black);
            }
            if (colCreater.isBlank(model.getValueAt(row, 0)))
            {
                if (col == 0)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
            if (colCreater.isBlank(model.getValueAt(row, 2)))
            {
                if (col == 2)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
        }
        if (!colCreater.isBlank(model.getValueAt(row, 2)))
        {
            if (colCreater.isBlank(model.getValueAt(row, 0)))
            {
                if (col == 0)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
            if (colCreater.isBlank(model.getValueAt(row, 1)))
            {
                if (col == 1)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
        }
        // For this type, column 3 must hold a number from 1 to 255. intValue truncates, so "12.7"
        // passes as 12; "0" and "256" are flagged, and text BigDecimal cannot parse, or a null
        // cell, lands in the catch and is flagged too. A null type cell matches no type.
        if (AppColCreater.typeName("\u30c6\u30ad\u30b9\u30c8").equals(model.getValueAt(row, 2)))
        {
            if (colCreater.isBlank(model.getValueAt(row, 3)))
            {
                if (col == 3)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
            try
            {
                BigDecimal number = new BigDecimal(model.getValueAt(row, 3).toString());
                if (number.intValue() <= 0 || number.intValue() > 255)
                {
                    if (col == 3)
                    {
                        c.setBackground(Color.orange);
                        c.setForeground(Color.black);
                    }
                }
            } catch (Exception e)
            {
                if (col == 3)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
        }
        // For these two types, column 3 must be 1 to 18 and column 4 from 0 to 17, each checked on
        // its own; e.g. 3 = "18" and 4 = "0" pass, while 4 = "18" is flagged.
        if (AppColCreater.typeName("\u6570\u5024").equals(model.getValueAt(row, 2)) || AppColCreater.typeName("\u901a\u8ca8").equals(model.getValueAt(row, 2)))
        {
            if (colCreater.isBlank(model.getValueAt(row, 3)))
            {
                if (col == 3)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
            if (colCreater.isBlank(model.getValueAt(row, 4)))
            {
                if (col == 4)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
            try
            {
                BigDecimal number = new BigDecimal(model.getValueAt(row, 3).toString());
                if (number.intValue() <= 0 || number.intValue() > 18)
                {
                    if (col == 3)
                    {
                        c.setBackground(Color.orange);
                        c.setForeground(Color.black);
                    }
                }
            } catch (Exception e)
            {
                if (col == 3)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }

            try
            {
                BigDecimal number = new BigDecimal(model.getValueAt(row, 4).toString());
                if (number.intValue() < 0 || number.intValue() > 17)
                {
                    if (col == 4)
                    {
                        c.setBackground(Color.orange);
                        c.setForeground(Color.black);
                    }
                }
            } catch (Exception e)
            {
                if (col == 4)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
        }

        // When a filled column 9 is painted, a trailing "__r" is stripped from the model value,
        // e.g. "Account__r" becomes "Account".
        if (!colCreater.isBlank(model.getValueAt(row, 9)) && col == 9)
        {
            if (col == 9 && model.getValueAt(row, 9).toString().endsWith("__r"))
            {
                model.setValueAt(model.getValueAt(row, 9).toString().replaceAll("__r$", ""), row, 9);
            }
        }

        // These two types require columns 8 and 9.
        if (AppColCreater.typeName("\u53c2\u7167\u95a2\u4fc2").equals(model.getValueAt(row, 2)) || AppColCreater.typeName("\u4e3b\u5f93\u95a2\u4fc2").equals(model.getValueAt(row, 2)))
        {
            if (colCreater.isBlank(model.getValueAt(row, 8)))
            {
                if (col == 8)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
            if (colCreater.isBlank(model.getValueAt(row, 9)))
            {
                if (col == 9)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
        }
        // These two types require column 10.
        if (AppColCreater.typeName("\u9078\u629e\u30ea\u30b9\u30c8").equals(model.getValueAt(row, 2)) || AppColCreater.typeName("\u9078\u629e\u30ea\u30b9\u30c8 (\u8907\u6570\u9078\u629e)").equals(model.getValueAt(row, 2)))
        {
            if (colCreater.isBlank(model.getValueAt(row, 10)))
            {
                if (col == 10)
                {
                    c.setBackground(Color.orange);
                    c.setForeground(Color.black);
                }
            }
        }
        // Selected cells take the selection colors of a newly built JTable, that is the
        // look-and-feel defaults rather than this table's own settings, and these replace any
        // orange flag.
        if (isCellSelected(row, col))
        {
            JTable table = new JTable();
            c.setBackground(table.getSelectionBackground());
            c.setForeground(table.getSelectionForeground());
        }
        return c;
    }
}
