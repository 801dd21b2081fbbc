/*
 * Writes a fixed count query for the selected SObject into the active tab's SOQL editor; for
 * Account the text is "Select\n    count(id) reccnt\nFrom\n    Account". It calls no service, so
 * unlike the other generators it has no exception path, and the progress indicator is only started
 * and stopped around the editor update.
 */
import javax.swing.JTextArea;

final class CountQueryTask
    implements Runnable
{

    CountQueryTask(SoqlSObjectPopupHandler popupHandler)
    {
        handler = popupHandler;
    }

    public final void run()
    {
        handler.executer.startInfoProgress();
        int row = handler.table.getSelectedRow();
        String sobjectName = (String)handler.table.getModel().getValueAt(handler.table.convertRowIndexToModel(row), 0);
        StringBuilder soql = new StringBuilder();
        soql.append("Select\n");
        soql.append("    count(id) reccnt\n");

        soql.append("From\n    " + sobjectName);
        JTextArea editor = handler.executer.soqlEditors[handler.executer.editorTabs.getSelectedIndex()];
        editor.setText("");
        editor.setText(soql.toString());
        editor.requestFocus();
        handler.executer.stopInfoProgress();
        return;
    }

    private SoqlSObjectPopupHandler handler;
}
