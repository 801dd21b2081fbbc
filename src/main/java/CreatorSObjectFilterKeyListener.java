/*
 * Passes the whole text of the filter field to the application's filterSObjects after each key
 * release. It reaches the application through the connect action's owner.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

final class CreatorSObjectFilterKeyListener implements KeyListener {
	
	private CreatorConnectAction action;
	private final JTextField textField;
	
	CreatorSObjectFilterKeyListener(CreatorConnectAction action, JTextField field) {
		this.action = action;
		this.textField = field;
	}

	@Override
	public final void keyTyped(KeyEvent e) {
		// no action
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		// Reading on release means the text already includes the typed character or the deletion.
		String filter = textField.getText();
		// Sobjectフィルター
		action.owner.filterSObjects(filter);
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		// no action
	}

}
