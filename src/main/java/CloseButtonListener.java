import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener
{
    private ResultsDialog dialog;

    CloseButtonListener(ResultsDialog d)
    {
        this.dialog = d;
    }

    public final void actionPerformed(ActionEvent event)
    {
        dialog.dispose();
    }
}
