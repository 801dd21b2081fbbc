import javax.swing.JOptionPane;

/**
 * Loads the label of the named object and adds a describe tab for it, off the event thread.
 */
final class SoqlParentDescribeTask implements Runnable {
	private TableDataPopupMenu owner;

	private final Object query;

	SoqlParentDescribeTask(TableDataPopupMenu owner_, Object query_) {
		this.owner = owner_;
		this.query = query_;
	}

	public final void run() {
		try {
			owner.executer.startInfoProgress();

			owner.executer.addDescribeTab(query.toString(),
					owner.executer.sobjectService.getSObjectLabelByName(query
							.toString()));

			// stopInfoProgress runs again after the try block, so on success it is called twice.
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
