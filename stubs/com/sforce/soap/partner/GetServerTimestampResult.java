// Stand-in for the Salesforce partner API (not the real client): result of getServerTimestamp.
package com.sforce.soap.partner;

public class GetServerTimestampResult {
    private java.util.Calendar timestamp;

    public GetServerTimestampResult() {}
    public java.util.Calendar getTimestamp() { return timestamp; }
    public void setTimestamp(java.util.Calendar timestamp) { this.timestamp = timestamp; }
}
