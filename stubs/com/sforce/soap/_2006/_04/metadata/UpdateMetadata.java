// Stand-in for the Salesforce metadata API (not the real client): an update request.
package com.sforce.soap._2006._04.metadata;

public class UpdateMetadata {
    private String currentName;
    private Metadata metadata;

    public String getCurrentName() { return currentName; }
    public Metadata getMetadata() { return metadata; }
    public UpdateMetadata(String currentName, Metadata metadata) { this.currentName = currentName; this.metadata = metadata; }
}
