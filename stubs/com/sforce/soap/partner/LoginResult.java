// Stand-in for the Salesforce partner API (not the real client): result of login.
package com.sforce.soap.partner;

/**
 * The real login result also reports passwordExpired, sandbox and a nested user info, which this
 * stub leaves out.
 */
public class LoginResult {
    private String serverUrl;
    private String metadataServerUrl;
    private String sessionId;
    private String userId;

    public LoginResult() {}
    public String getServerUrl() { return serverUrl; }
    public void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }
    public String getMetadataServerUrl() { return metadataServerUrl; }
    public void setMetadataServerUrl(String metadataServerUrl) { this.metadataServerUrl = metadataServerUrl; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
}
