/*
 * Context menu tied to an AppObjDescripter and a close action; each time it is shown, it first
 * syncs the action's enabled state with the current object tab count.
 */
import javax.swing.AbstractAction;

final class TabPopupMenu extends javax.swing.JPopupMenu {
	private AppObjDescripter owner;
	private final AbstractAction closeAction;

	TabPopupMenu(final AppObjDescripter app, final AbstractAction a) {
		super();
		owner = app;
		this.closeAction = a;
	}

	/**
	 * タブがある場合のみクローズ操作を有効にして表示する
	 */
	@Override
	public final void show(final java.awt.Component comp, final int x, final int y) {
		this.closeAction.setEnabled((this.owner.objectTabs.getTabCount() > 0));
		super.show(comp, x, y);
	}
}
