import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
	private DataLoadTab frame;
	
    CancelActionListener(DataLoadTab frame) {
        this.frame = frame;
    }

	@Override
	public final void actionPerformed(ActionEvent event) {
            try{
                frame.statusField.setText("Cancel");
	      		// Thread.stop is deprecated; any throwable from stopping is ignored so the buttons
	      		// are still re-enabled below.
	      		frame.loadThread.stop();
            }
            catch(Throwable t){}
        DataLoadTab.setInputsEnabled(frame, true);
	}
}
