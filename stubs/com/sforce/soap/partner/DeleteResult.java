// Stand-in for the Salesforce partner API (not the real client): result of delete.
package com.sforce.soap.partner;

public class DeleteResult {
    private boolean success;
    private String id;
    private Error[] errors;

    public DeleteResult() {}
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Error[] getErrors() { return errors; }
    public void setErrors(Error[] errors) { this.errors = errors; }
}
