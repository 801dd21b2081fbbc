/*
 * Closes the selected tab of the pane this action was built for, either the result tabs of an
 * AppSOQLExecuter or the object tabs of an AppObjDescripter, and hides that pane once it holds no
 * tabs.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class CloseTabAction extends AbstractAction {
	private AppObjDescripter owner;

	CloseTabAction(final AppObjDescripter app, final String name, final javax.swing.Icon icon) {
		super(name, null);
		owner = app;
	}

    CloseTabAction(AppSOQLExecuter executer, String name, Icon icon) {
        super(name, null);
        this.executer = executer;
    }

	/**
	 * タブのクローズ処理
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// When an executer was given, only its tabs are touched and owner is never read.
		if (executer != null) {
			executer.resultTabs.remove(executer.resultTabs.getSelectedIndex());
			if(executer.resultTabs.getTabCount() == 0)
				executer.resultTabs.setVisible(false);
			return;
		}
		int current = owner.objectTabs.getSelectedIndex();
		owner.objectTabs.remove(current);
		if (owner.objectTabs.getTabCount() == 0) {
			owner.objectTabs.setVisible(false);
		}
	}

    private AppSOQLExecuter executer = null;
}
