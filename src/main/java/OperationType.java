/**
 * The four load operations the runner chooses between when sending batches.
 */
enum OperationType {
	Insert, Upsert, Update, Delete;
}
