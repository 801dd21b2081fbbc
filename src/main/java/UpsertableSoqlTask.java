import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

final class UpsertableSoqlTask
    implements Runnable
{

    UpsertableSoqlTask(SoqlSObjectPopupHandler soqlresultpopuphandler)
    {
        handler = soqlresultpopuphandler;
    }

    /**
     * Same as the all-columns query, but keeps only Id and fields passing the flag test below.
     */
    public final void run()
    {
        handler.executer.startInfoProgress();
        int i = handler.table.getSelectedRow();
        String s = (String)handler.table.getModel().getValueAt(handler.table.convertRowIndexToModel(i), 0);

        try
        {
            Vector vector = handler.executer.sobjectService.describeFields(s);
            StringBuilder stringbuilder;
            (stringbuilder = new StringBuilder()).append("Select\n");
            // Tracks whether a field was written yet, since skipped fields mean index 0 cannot
            // tell the first line.
            boolean flag = false;
            for(int j = 0; j < vector.size(); j++)
            {
                Vector vector1;
                // Id plus fields whose last two flag columns allow writing
                if((vector1 = (Vector)vector.get(j)).get(0).equals("Id") || new Boolean(vector1.get(vector1.size() - 2).toString()).booleanValue() || new Boolean(vector1.get(vector1.size() - 1).toString()).booleanValue())
                {
                    if(!flag)
                    {
                        stringbuilder.append("    ");
                        stringbuilder.append(((Vector)vector.get(j)).get(0));
                        flag = true;
                    } else
                    {
                        stringbuilder.append("   ,");
                        stringbuilder.append(((Vector)vector.get(j)).get(0));
                    }
                    stringbuilder.append("\n");
                }
            }

            stringbuilder.append((new java.lang.StringBuilder("From\n    ")).append(s).toString());
            JTextArea jtextarea;
            (jtextarea = handler.executer.soqlEditors[handler.executer.editorTabs.getSelectedIndex()]).setText("");
            jtextarea.setText(stringbuilder.toString());
            jtextarea.requestFocus();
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
