import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ShortcutKeyListener implements KeyListener {
	
	ShortcutKeyListener( AppSOQLExecuter soqlexecuter) {
        executer = soqlexecuter;
    }

	@Override
	public final void keyTyped(KeyEvent keyevent) {
		
	}

	// Ctrl+Enterで実行
	@Override
    public final void keyReleased(KeyEvent keyevent) {
        // Key code 10 is Enter. Ctrl+Enter clicks the execute button, so it runs the same path as
        // the button.
        if(keyevent.isControlDown() && keyevent.getKeyCode() == 10)
            executer.executeButton.doClick();
    }

	@Override
	public final void keyPressed(KeyEvent keyevent) {
	}

	private AppSOQLExecuter executer = null;
}
