// Stand-in for the Salesforce metadata API (not the real client): one type of a package manifest.
package com.sforce.soap._2006._04.metadata;

public class PackageTypeMembers {
    private String name;
    private String[] members;

    public PackageTypeMembers() {}
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String[] getMembers() { return members; }
    public void setMembers(String[] members) { this.members = members; }
}
