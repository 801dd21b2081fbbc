/*
 * On each key release, passes the filter field's whole text to the executer's showSObjectFields,
 * so the object list follows the filter as the user types.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

final class SoqlSObjectFilterKeyListener
    implements KeyListener
{

	SoqlSObjectFilterKeyListener( AppSOQLExecuter executer, JTextField filterField) {
		this.executer = executer;
        this.filterField = filterField;
	}

	@Override
	public final void keyTyped(KeyEvent e) {
	}

	@Override
	public final void keyReleased(KeyEvent e) {
        String filter = filterField.getText();
        executer.showSObjectFields(filter);
    }

	@Override
	public final void keyPressed(KeyEvent e) {
	}
	
	private AppSOQLExecuter executer = null;
	private final JTextField filterField;
}
