// Stand-in for the Salesforce metadata API (not the real client): picklist of a custom field.
package com.sforce.soap._2006._04.metadata;

public class Picklist {
    private PicklistValue[] picklistValues;

    public Picklist() {}
    public PicklistValue[] getPicklistValues() { return picklistValues; }
    public void setPicklistValues(PicklistValue[] picklistValues) { this.picklistValues = picklistValues; }
}
