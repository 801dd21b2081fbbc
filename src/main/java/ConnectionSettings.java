import java.util.Map;

public final class ConnectionSettings {
	public Map params;
	public String name;
	public String label;
	public boolean enabled;
	public String description;
	public OperationType operation;

	public ConnectionSettings(AppExcelDataLoader app) {
	}
}
