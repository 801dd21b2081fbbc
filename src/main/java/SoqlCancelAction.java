/*
 * Stops a running SOQL execution. It marks the current SoqlRunAction as cancelled, restores the
 * button states, stops the progress display, then stops the worker thread and tells the user.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class SoqlCancelAction implements ActionListener{

    private AppSOQLExecuter executer;

    
    private SoqlCancelAction(AppSOQLExecuter executer){
        this.executer = executer;
    }

    SoqlCancelAction(AppSOQLExecuter executer, byte marker){
        this(executer);
    }

    
    @Override
    public final void actionPerformed(ActionEvent e) {
        if(executer.executeTask != null){
            // This flag is set before the thread is stopped because Thread.stop raises ThreadDeath
            // in run, whose catch of Throwable shows no error dialog once the flag is set.
            executer.executeTask.cancelled = true;
            executer.cancelButton.setEnabled(false);
            executer.executeButton.setEnabled(true);
            executer.csvExportButton.setEnabled(true);
            executer.stopProgress();
        }
        if(executer.executeThread != null){
            executer.executeThread.stop();
            JOptionPane.showMessageDialog(executer.getContentPane(), "Cancel the Execution of SOQL");
        }
    }
}
