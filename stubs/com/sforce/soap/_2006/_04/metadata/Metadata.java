// Stand-in for the Salesforce metadata API (not the real client): base of metadata components.
package com.sforce.soap._2006._04.metadata;

public abstract class Metadata {
    private String fullName;

    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
}
