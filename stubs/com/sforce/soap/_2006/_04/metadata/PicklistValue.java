// Stand-in for the Salesforce metadata API (not the real client): one picklist value.
package com.sforce.soap._2006._04.metadata;

public class PicklistValue extends Metadata {

    public PicklistValue() {}
}
