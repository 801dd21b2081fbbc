/*
 * Runnable that opens a describe tab for one SObject, given its API name and label, while the
 * executer's info progress indicator is shown. If addDescribeTab throws, the indicator is stopped
 * and the exception is shown in a message dialog.
 */
import javax.swing.JOptionPane;

final class SObjectInfoTask
    implements Runnable
{

    SObjectInfoTask(SoqlSObjectPopupHandler popupHandler, String apiName, String label)
    {
        handler = popupHandler;
        this.apiName = apiName;
        this.label = label;
    }

    public final void run() {
        try
        {
            handler.executer.startInfoProgress();
            handler.executer.addDescribeTab(apiName, label);
            handler.executer.stopInfoProgress();
            return;
        }catch (Exception e)
        {
            handler.executer.stopInfoProgress();
            JOptionPane.showMessageDialog(handler.executer.getContentPane(), e);
            return;
        }
    }

    private final String apiName;
    private final String label;
    private SoqlSObjectPopupHandler handler;
}
