// Stand-in for the Salesforce partner API (not the real client): login scope header.
package com.sforce.soap.partner;

public class LoginScopeHeader {
    private String organizationId;
    private String portalId;

    public LoginScopeHeader() {}
    public String getOrganizationId() { return organizationId; }
    public void setOrganizationId(String organizationId) { this.organizationId = organizationId; }
    public String getPortalId() { return portalId; }
    public void setPortalId(String portalId) { this.portalId = portalId; }
}
