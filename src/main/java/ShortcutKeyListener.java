import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ShortcutKeyListener implements KeyListener {
	
	ShortcutKeyListener( AppSOQLExecuter executer) {
        this.executer = executer;
    }

	@Override
	public final void keyTyped(KeyEvent keyevent) {
		
	}

	// Ctrl+Enterで実行
	@Override
    public final void keyReleased(KeyEvent e) {
        // Ctrl+Enter clicks the execute button, so it runs the same path as the button.
        if(e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ENTER)
            executer.executeButton.doClick();
    }

	@Override
	public final void keyPressed(KeyEvent keyevent) {
	}

	private AppSOQLExecuter executer = null;
}
