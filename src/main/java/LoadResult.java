/*
 * Holds one loaded row's outcome: success, status, error text, record id and operation.
 */
import java.util.Map;

public final class LoadResult {
	public Map row;
	public String error;
	public String status;
	public boolean success;
	public String recordId;
	public OperationType operation;

	public LoadResult(AppExcelDataLoader app) {
	}
}
