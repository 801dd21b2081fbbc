// Stand-in for the Salesforce partner API (not the real client): a per-record error.
package com.sforce.soap.partner;

public class Error {
    private String statusCode;
    private String message;

    public String getMessage() { return message; }
    public Error(String statusCode, String message) { this.statusCode = statusCode; this.message = message; }
}
