// Stand-in for the Salesforce partner API (not the real client): session header.
package com.sforce.soap.partner;

public class SessionHeader {
    private String sessionId;

    public SessionHeader() {}
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
}
