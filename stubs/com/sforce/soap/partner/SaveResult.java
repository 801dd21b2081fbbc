// Stand-in for the Salesforce partner API (not the real client): result of create/update.
package com.sforce.soap.partner;

public class SaveResult {
    private boolean success;
    private String id;
    private Error[] errors;

    public SaveResult() {}
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Error[] getErrors() { return errors; }
    public void setErrors(Error[] errors) { this.errors = errors; }
}
