import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * The close action is shared, so disabling it here also disables it wherever else it is used.
 */
final class SoqlDescribeTabPopupMenu extends JPopupMenu {
	
    SoqlDescribeTabPopupMenu( AppSOQLExecuter executer, AbstractAction closeTabAction) {
        super();
        this.executer = executer;
        this.closeTabAction = closeTabAction;
    }

    @Override
    public final void show(Component component, int x, int y) {
        // The close action is re-checked on each show. It is enabled only while describe tabs
        // exist.
        closeTabAction.setEnabled(executer.describeTabs.getTabCount() > 0);
        super.show(component, x, y);
    }

    private AppSOQLExecuter executer = null;
    private final AbstractAction closeTabAction;
    
}
