// Stand-in for the Salesforce metadata API (not the real client): custom field types.
package com.sforce.soap._2006._04.metadata;

public enum FieldType {
    Text, Email, TextArea, Phone, Url, Number, Currency, Date, DateTime, Checkbox, Lookup, MasterDetail, Picklist, MultiselectPicklist
}
