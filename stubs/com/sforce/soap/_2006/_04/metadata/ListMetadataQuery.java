// Stand-in for the Salesforce metadata API (not the real client): a listMetadata query.
package com.sforce.soap._2006._04.metadata;

public class ListMetadataQuery {
    private String type;
    private String folder;

    public ListMetadataQuery() {}
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getFolder() { return folder; }
    public void setFolder(String folder) { this.folder = folder; }
}
