// Stand-in for the Salesforce partner API (not the real client): login scope header.
package com.sforce.soap.partner;

public class LoginScopeHeader {
    private String organizationId;
    private String portalId;

    public LoginScopeHeader() {}
    public void setOrganizationId(String organizationId) { this.organizationId = organizationId; }
    public void setPortalId(String portalId) { this.portalId = portalId; }
}
