/*
 * Builds a SOQL query that lists every field of the SObject selected in the popup handler's table,
 * and puts it into the SOQL editor of the active tab. It runs on its own thread, started by
 * SoqlSObjectPopupHandler. It reads the object name from model column 0 of the selected row and
 * gets the field rows from the executer's sobject service. The info progress indicator is stopped
 * on both the success path and the exception path, and an exception is shown in a message dialog.
 */
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

final class AllColumnsSoqlTask
    implements Runnable
{

    AllColumnsSoqlTask(SoqlSObjectPopupHandler popupHandler)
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
            // Each element is itself a Vector whose element 0 is the field name written into the
            // query.
            Vector fields = handler.executer.sobjectService.describeFields(sobjectName);
            StringBuilder soql = new StringBuilder();
            soql.append("Select\n");
            for(int j = 0; j < fields.size(); j++)
            {
                // The first field gets four spaces and each later one gets "   ,", so the commas
                // line up at the start of each line: fields Id and Name give "    Id\n   ,Name\n".
                if(j == 0)
                {
                    soql.append("    ");
                    soql.append(((Vector)fields.get(j)).get(0));
                } else
                {
                    soql.append("   ,");
                    soql.append(((Vector)fields.get(j)).get(0));
                }
                soql.append("\n");
            }

            soql.append("From\n    " + sobjectName);
            // The editor is picked by the selected tab index, so soqlEditors must be indexed in
            // step with editorTabs.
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
