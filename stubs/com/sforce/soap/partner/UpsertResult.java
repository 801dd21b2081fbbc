// Stand-in for the Salesforce partner API (not the real client): result of upsert.
package com.sforce.soap.partner;

/**
 * There is no equals or hashCode override, unlike the Axis-generated class, so results compare by
 * identity.
 */
public class UpsertResult {
    private boolean success;
    private boolean created;
    private String id;
    private Error[] errors;

    public UpsertResult() {}
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public boolean isCreated() { return created; }
    public void setCreated(boolean created) { this.created = created; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Error[] getErrors() { return errors; }
    public void setErrors(Error[] errors) { this.errors = errors; }
}
