/*
 * Sets the status field to Cancel, stops the tab's load thread, and re-enables the tab's inputs
 * even when either step throws.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
	private DataLoadTab tab;
	
    CancelActionListener(DataLoadTab tab) {
        this.tab = tab;
    }

	@Override
	public final void actionPerformed(ActionEvent event) {
            try{
                tab.statusField.setText("Cancel");
	      		tab.loadThread.stop();
            }
            catch(Throwable t){}
        DataLoadTab.setInputsEnabled(tab, true);
	}
}
