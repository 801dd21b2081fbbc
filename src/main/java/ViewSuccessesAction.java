import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reads tab.loadResults at click time, so the dialog always shows the tab's latest load.
 */
final class ViewSuccessesAction implements ActionListener {
	private DataLoadTab tab;
	
    ViewSuccessesAction(DataLoadTab tab) {
        this.tab = tab;
    }

	@Override
	public final void actionPerformed(ActionEvent event) {
            // Opens the results dialog over the load results with the flag set to true.
            ResultsDialog.show(tab.loadResults, true).setVisible(true);
	}
}
