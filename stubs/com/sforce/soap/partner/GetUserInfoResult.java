// Stand-in for the Salesforce partner API (not the real client): result of getUserInfo.
package com.sforce.soap.partner;

/**
 * The real partner result also reports values such as the profile id, role id and user type, which
 * this stub has no field for. It overrides neither equals nor hashCode as the Axis-generated class
 * does.
 */
public class GetUserInfoResult {
    private String currencySymbol;
    private String organizationId;
    private String organizationName;
    private String userEmail;
    private String userFullName;
    private String userId;
    private String userLanguage;
    private String userLocale;
    private String userName;
    private String userTimeZone;

    public GetUserInfoResult() {}
    public String getCurrencySymbol() { return currencySymbol; }
    public void setCurrencySymbol(String currencySymbol) { this.currencySymbol = currencySymbol; }
    public String getOrganizationId() { return organizationId; }
    public void setOrganizationId(String organizationId) { this.organizationId = organizationId; }
    public String getOrganizationName() { return organizationName; }
    public void setOrganizationName(String organizationName) { this.organizationName = organizationName; }
    public String getUserEmail() { return userEmail; }
    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
    public String getUserFullName() { return userFullName; }
    public void setUserFullName(String userFullName) { this.userFullName = userFullName; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserLanguage() { return userLanguage; }
    public void setUserLanguage(String userLanguage) { this.userLanguage = userLanguage; }
    public String getUserLocale() { return userLocale; }
    public void setUserLocale(String userLocale) { this.userLocale = userLocale; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserTimeZone() { return userTimeZone; }
    public void setUserTimeZone(String userTimeZone) { this.userTimeZone = userTimeZone; }
}
