/*
 * Shows the results dialog for the tab's load results, with false as its flag, on each action.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewErrorsAction implements ActionListener {
	private DataLoadTab tab;
	
    ViewErrorsAction(DataLoadTab tab) {
        this.tab = tab;
    }

	@Override
	public final void actionPerformed(ActionEvent event) {
            ResultsDialog.show(tab.loadResults, false).setVisible(true);
	}
}
