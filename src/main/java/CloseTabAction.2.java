import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class CloseTabAction extends AbstractAction {
	
    CloseTabAction(AppSOQLExecuter descripter, String s, Icon icon) {
        super(s, null);
        this.executer = descripter;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Removes the selected result tab. When the last tab is removed, the pane is hidden rather
        // than shown empty.
        executer.resultTabs.remove(executer.resultTabs.getSelectedIndex());
        if(executer.resultTabs.getTabCount() == 0)
            executer.resultTabs.setVisible(false);
    }

    private AppSOQLExecuter executer = null;
}
