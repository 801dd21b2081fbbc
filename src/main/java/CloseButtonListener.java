/*
 * Closes and releases the results dialog it was given whenever its button fires an action.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener
{
    private ResultsDialog dialog;

    CloseButtonListener(ResultsDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event)
    {
        dialog.dispose();
    }
}
