import javax.swing.JTextArea;

final class CountQueryTask
    implements Runnable
{

    CountQueryTask(SoqlSObjectPopupHandler soqlresultpopuphandler)
    {
        handler = soqlresultpopuphandler;
    }

    /**
     * Writes a count query for the selected row's object into the editor of the active tab; it
     * assumes a row is selected, since -1 would fail the index conversion.
     */
    public final void run()
    {
        handler.executer.startInfoProgress();
        int i = handler.table.getSelectedRow();
        String s = (String)handler.table.getModel().getValueAt(handler.table.convertRowIndexToModel(i), 0);
        java.lang.StringBuilder stringbuilder;
        (stringbuilder = new java.lang.StringBuilder()).append("Select\n");
        stringbuilder.append("    count(id) reccnt\n");

        stringbuilder.append((new java.lang.StringBuilder("From\n    ")).append(s).toString());
        JTextArea jtextarea;
        (jtextarea = handler.executer.soqlEditors[handler.executer.editorTabs.getSelectedIndex()]).setText("");
        jtextarea.setText(stringbuilder.toString());
        jtextarea.requestFocus();
        handler.executer.stopInfoProgress();
        return;
    }

    private SoqlSObjectPopupHandler handler;
}
