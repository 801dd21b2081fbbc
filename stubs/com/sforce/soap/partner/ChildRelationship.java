// Stand-in for the Salesforce partner API (not the real client): a child relationship.
package com.sforce.soap.partner;

public class ChildRelationship {
    private String childSObject;
    private String field;
    private String relationshipName;
    private boolean cascadeDelete;
    private boolean deprecatedAndHidden;

    public ChildRelationship() {}
    public String getChildSObject() { return childSObject; }
    public void setChildSObject(String childSObject) { this.childSObject = childSObject; }
    public String getField() { return field; }
    public void setField(String field) { this.field = field; }
    public String getRelationshipName() { return relationshipName; }
    public void setRelationshipName(String relationshipName) { this.relationshipName = relationshipName; }
    public boolean isCascadeDelete() { return cascadeDelete; }
    public void setCascadeDelete(boolean cascadeDelete) { this.cascadeDelete = cascadeDelete; }
    public boolean isDeprecatedAndHidden() { return deprecatedAndHidden; }
    public void setDeprecatedAndHidden(boolean deprecatedAndHidden) { this.deprecatedAndHidden = deprecatedAndHidden; }
}
