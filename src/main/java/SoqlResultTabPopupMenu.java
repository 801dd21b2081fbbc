import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

final class SoqlResultTabPopupMenu extends JPopupMenu {
	
	SoqlResultTabPopupMenu( AppSOQLExecuter soqlexecuter, AbstractAction abstractaction) {
		super();
		executer = soqlexecuter;
		closeTabAction = abstractaction;
	}

	@Override
	public final void show(Component component, int i, int j) {
        // The close action is re-checked each time the menu shows. It is enabled only while
        // result tabs exist.
        closeTabAction.setEnabled(executer.resultTabs.getTabCount() > 0);
        super.show(component, i, j);
    }

    private AppSOQLExecuter executer = null;
    private final AbstractAction closeTabAction;
}
