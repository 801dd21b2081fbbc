/*
 * Closes the connection profile list by disposing the ConnectionProfileDialog it was given;
 * nothing is saved or refreshed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProfileDialogCloseAction implements ActionListener{
    private ConnectionProfileDialog parentDialog;

    ProfileDialogCloseAction(ConnectionProfileDialog parentDialog){
        this.parentDialog = parentDialog;
    }

    
    @Override
    public final void actionPerformed(ActionEvent e) {
        parentDialog.dispose();
    }
}
