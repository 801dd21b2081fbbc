/**
 * Reloads the columns of the task's SObject through the application's refreshColumns. It runs on
 * its own thread after an add run.
 */
final class RefreshTask implements Runnable {

	private AddColumnTask addColumnTask;
	
	RefreshTask(AddColumnTask task) {
		this.addColumnTask = task;
	}

	@Override
	public final void run() {
		// 対象オブジェクト情報再作成
		addColumnTask.owner.refreshColumns(addColumnTask.sObjectName);
	}

}
