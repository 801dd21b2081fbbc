/*
 * Closes the selected describe tab and hides the tab pane once the last tab is gone.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class SoqlCloseDescribeTabAction extends AbstractAction {
	
    SoqlCloseDescribeTabAction( AppSOQLExecuter executer, String name, Icon icon) {
        // The icon argument is not passed on, so the action shows only its name.
        super(name, null);
        this.executer = executer;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        executer.describeTabs.remove(executer.describeTabs.getSelectedIndex());
        if(executer.describeTabs.getTabCount() == 0) {
        	executer.describeTabs.setVisible(false);
        }
    }

    private AppSOQLExecuter executer = null;
    
}
