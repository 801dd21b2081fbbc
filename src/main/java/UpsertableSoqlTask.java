/*
 * Builds a SOQL select of the fields of the selected SObject that can be written, and puts it into
 * the active tab's SOQL editor. The flow matches the all-columns generator: start progress,
 * describe the fields, build the text, fill the editor, then stop progress on both success and
 * failure. The difference is the filter, which keeps Id and any field whose last two describe
 * columns read as true.
 */
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

final class UpsertableSoqlTask
    implements Runnable
{

    UpsertableSoqlTask(SoqlSObjectPopupHandler popupHandler)
    {
        handler = popupHandler;
    }

    public final void run()
    {
        handler.executer.startInfoProgress();
        int row = handler.table.getSelectedRow();
        String sobjectName = (String)handler.table.getModel().getValueAt(handler.table.convertRowIndexToModel(row), 0);

        try
        {
            // Each field row has the name at index 0 and two flag values as its last two elements;
            // the filter below relies on that layout.
            Vector fields = handler.executer.sobjectService.describeFields(sobjectName);
            StringBuilder soql = new StringBuilder();
            soql.append("Select\n");
            // Tracks whether a field has been written yet, because the first field that passes the
            // filter may not be at index 0, so j == 0 cannot decide where the leading comma goes.
            boolean fieldWritten = false;
            for(int j = 0; j < fields.size(); j++)
            {
                Vector field = (Vector)fields.get(j);
                // Id plus fields whose last two flag columns allow writing
                if(field.get(0).equals("Id") || new Boolean(field.get(field.size() - 2).toString()).booleanValue() || new Boolean(field.get(field.size() - 1).toString()).booleanValue())
                {
                    // new Boolean(String) is true only for "true" in any case. A row such as
                    // [Name, ..., false, true] is kept, and if it is the first kept field it is
                    // written with four leading spaces.
                    if(!fieldWritten)
                    {
                        soql.append("    ");
                        soql.append(field.get(0));
                        fieldWritten = true;
                    } else
                    {
                        soql.append("   ,");
                        soql.append(field.get(0));
                    }
                    soql.append("\n");
                }
            }

            soql.append("From\n    " + sobjectName);
            JTextArea editor = handler.executer.soqlEditors[handler.executer.editorTabs.getSelectedIndex()];
            editor.setText("");
            editor.setText(soql.toString());
            editor.requestFocus();
            handler.executer.stopInfoProgress();
            return;
        }
        catch(Exception exception)
        {
            handler.executer.stopInfoProgress();
            JOptionPane.showMessageDialog(handler.executer.getContentPane(), exception);
            return;
        }
    }

    private SoqlSObjectPopupHandler handler;
}
