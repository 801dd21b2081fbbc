// Stand-in for the Salesforce partner API (not the real client): a picklist value.
package com.sforce.soap.partner;

public class PicklistEntry {
    private String value;

    public PicklistEntry() {}
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
