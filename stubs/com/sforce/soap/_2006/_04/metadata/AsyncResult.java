// Stand-in for the Salesforce metadata API (not the real client): status of an async metadata call.
package com.sforce.soap._2006._04.metadata;

public class AsyncResult {
    private String id;
    private boolean done;
    private AsyncRequestState state;
    private String statusCode;
    private String message;

    public AsyncResult() {}
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public boolean isDone() { return done; }
    public void setDone(boolean done) { this.done = done; }
    public AsyncRequestState getState() { return state; }
    public void setState(AsyncRequestState state) { this.state = state; }
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
