import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

final class AllColumnsSoqlTask
    implements Runnable
{

    AllColumnsSoqlTask(SoqlSObjectPopupHandler soqlresultpopuphandler)
    {
        handler = soqlresultpopuphandler;
    }

    /**
     * Builds a SELECT of every described field, leading comma style, and puts it in the active
     * editor.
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
            for(int j = 0; j < vector.size(); j++)
            {
                if(j == 0)
                {
                    stringbuilder.append("    ");
                    // Entry 0 of each field description is the field name.
                    stringbuilder.append(((Vector)vector.get(j)).get(0));
                } else
                {
                    stringbuilder.append("   ,");
                    stringbuilder.append(((Vector)vector.get(j)).get(0));
                }
                stringbuilder.append("\n");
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
