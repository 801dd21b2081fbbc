import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

final class SoqlSObjectFilterKeyListener
    implements KeyListener
{

	SoqlSObjectFilterKeyListener( AppSOQLExecuter soqlexecuter, JTextField jtextfield) {
		executer = soqlexecuter;
        filterField = jtextfield;
	}

	@Override
	public final void keyTyped(KeyEvent keyevent) {
	}

	@Override
	public final void keyReleased(KeyEvent keyevent) {
        // Every key release passes the field's text to showSObjectFields, so the list follows each
        // keystroke.
        String query = filterField.getText();
        executer.showSObjectFields(query);
    }

	@Override
	public final void keyPressed(KeyEvent keyevent) {
	}
	
	private AppSOQLExecuter executer = null;
	private final JTextField filterField;
}
