/*
 * Runs on its own thread, started by TableDataPopupMenu, to add a describe tab for a parent
 * sObject name with its label from the sobject service. If the lookup fails, the info progress is
 * stopped and the exception is shown.
 */
import javax.swing.JOptionPane;

final class SoqlParentDescribeTask implements Runnable {
	private TableDataPopupMenu owner;

	private final Object parentSObject;

	SoqlParentDescribeTask(TableDataPopupMenu owner_, Object parentSObject_) {
		this.owner = owner_;
		this.parentSObject = parentSObject_;
	}

	public final void run() {
		try {
			owner.executer.startInfoProgress();

			owner.executer.addDescribeTab(parentSObject.toString(),
					owner.executer.sobjectService.getSObjectLabelByName(parentSObject
							.toString()));

			owner.executer.stopInfoProgress();
		} catch (Exception exception) {
			owner.executer.stopInfoProgress();

			JOptionPane.showMessageDialog(
					owner.executer.getContentPane(), exception);
			return;
		}

		owner.executer.stopInfoProgress();
	}
}
