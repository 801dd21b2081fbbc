import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseTabAction extends AbstractAction {
	private AppObjDescripter owner;

	CloseTabAction(final AppObjDescripter app, final String name, final javax.swing.Icon icon) {
		super(name, null);
		owner = app;
	}

	/**
	 * タブのクローズ処理
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		int current = owner.objectTabs.getSelectedIndex();
		owner.objectTabs.remove(current);
		if (owner.objectTabs.getTabCount() == 0) {
			owner.objectTabs.setVisible(false);
		}
	}
}
