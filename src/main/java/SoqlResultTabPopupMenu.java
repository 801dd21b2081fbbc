import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * The close action is shared, so enabling or disabling it here applies to every component using
 * it.
 */
final class SoqlResultTabPopupMenu extends JPopupMenu {
	
	SoqlResultTabPopupMenu( AppSOQLExecuter executer, AbstractAction closeTabAction) {
		super();
		this.executer = executer;
		this.closeTabAction = closeTabAction;
	}

	@Override
	public final void show(Component component, int x, int y) {
        // The close action is re-checked each time the menu shows. It is enabled only while
        // result tabs exist.
        closeTabAction.setEnabled(executer.resultTabs.getTabCount() > 0);
        super.show(component, x, y);
    }

    private AppSOQLExecuter executer = null;
    private final AbstractAction closeTabAction;
}
