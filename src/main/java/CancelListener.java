/*
 * Sets the cancelled flag of the AddColumnTask when the cancel button is pressed. The task's row
 * loop reads the flag before each row.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
	
	private final AddColumnTask addColumnTask;
	
	/**
	 * Only the AddColumnTask is stored.
	 */
	CancelListener(
			ShowDescriptionTask showDescriptionTask
			, AddColumnTask addColumnTask) {
		this.addColumnTask = addColumnTask;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.addColumnTask.cancelled = true;
	}

}
