import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewSuccessesAction implements ActionListener {
	private DataLoadTab frame;
	
    ViewSuccessesAction(DataLoadTab frame) {
        this.frame = frame;
    }

	@Override
	public final void actionPerformed(ActionEvent event) {
            // Opens the results dialog over the load results with the flag set to true.
            ResultsDialog.show(frame.loadResults, true).setVisible(true);
	}
}
