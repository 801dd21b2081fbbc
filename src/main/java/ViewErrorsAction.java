import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewErrorsAction implements ActionListener {
	private DataLoadTab frame;
	
    ViewErrorsAction(DataLoadTab frame) {
        this.frame = frame;
    }

	@Override
	public final void actionPerformed(ActionEvent event) {
            // Same dialog as the other open action, but shown with the flag set to false.
            ResultsDialog.show(frame.loadResults, false).setVisible(true);
	}
}
