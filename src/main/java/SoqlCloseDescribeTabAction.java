import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class SoqlCloseDescribeTabAction extends AbstractAction {
	
    SoqlCloseDescribeTabAction( AppSOQLExecuter soq, String s, Icon icon) {
        super(s, null);
        this.executer = soq;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        // Removes the selected describe tab. When none are left, the pane is hidden.
        executer.describeTabs.remove(executer.describeTabs.getSelectedIndex());
        if(executer.describeTabs.getTabCount() == 0) {
        	executer.describeTabs.setVisible(false);
        }
    }

    private AppSOQLExecuter executer = null;
    
}
