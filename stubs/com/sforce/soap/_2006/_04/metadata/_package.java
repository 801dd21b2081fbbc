// Stand-in for the Salesforce metadata API (not the real client): a package manifest.
package com.sforce.soap._2006._04.metadata;

public class _package {
    private PackageTypeMembers[] types;
    private String version;

    public _package() {}
    public PackageTypeMembers[] getTypes() { return types; }
    public void setTypes(PackageTypeMembers[] types) { this.types = types; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
}
