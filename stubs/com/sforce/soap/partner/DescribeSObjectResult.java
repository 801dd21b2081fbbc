// Stand-in for the Salesforce partner API (not the real client): result of describeSObject.
package com.sforce.soap.partner;

/**
 * Only the name, fields and child relationships are kept, while the real partner class also
 * carries describe flags and labels.
 */
public class DescribeSObjectResult {
    private String name;
    private Field[] fields;
    private ChildRelationship[] childRelationships;

    public DescribeSObjectResult() {}
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Field[] getFields() { return fields; }
    public void setFields(Field[] fields) { this.fields = fields; }
    public ChildRelationship[] getChildRelationships() { return childRelationships; }
    public void setChildRelationships(ChildRelationship[] childRelationships) { this.childRelationships = childRelationships; }
}
