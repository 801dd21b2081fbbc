/*
 * Closes the connection editor without saving anything, by disposing the LoginInfoDialog it was
 * built with.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginDialogCancelAction implements ActionListener{
    private LoginInfoDialog parentDialog;

    LoginDialogCancelAction(LoginInfoDialog parentDialog){
        this.parentDialog = parentDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        parentDialog.dispose();
    }
}
