// Stand-in for the Salesforce partner API (not the real client): a per-record error.
package com.sforce.soap.partner;

public class Error {
    private String statusCode;
    private String message;

    public Error() {}
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Error(String statusCode, String message) { this.statusCode = statusCode; this.message = message; }
}
