import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

final class SoqlDescribeTabPopupMenu extends JPopupMenu {
	
    SoqlDescribeTabPopupMenu( AppSOQLExecuter soqlexecuter, AbstractAction abstractaction) {
        super();
        executer = soqlexecuter;
        closeTabAction = abstractaction;
    }

    @Override
    public final void show(Component component, int i, int j) {
        // The close action is re-checked on each show. It is enabled only while describe tabs
        // exist.
        closeTabAction.setEnabled(executer.describeTabs.getTabCount() > 0);
        super.show(component, i, j);
    }

    private AppSOQLExecuter executer = null;
    private final AbstractAction closeTabAction;
    
}
