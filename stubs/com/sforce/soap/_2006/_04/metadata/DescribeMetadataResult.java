// Stand-in for the Salesforce metadata API (not the real client): result of describeMetadata.
package com.sforce.soap._2006._04.metadata;

public class DescribeMetadataResult {
    private DescribeMetadataObject[] metadataObjects;

    public DescribeMetadataResult() {}
    public DescribeMetadataObject[] getMetadataObjects() { return metadataObjects; }
    public void setMetadataObjects(DescribeMetadataObject[] metadataObjects) { this.metadataObjects = metadataObjects; }
    public DescribeMetadataObject getMetadataObjects(int i) { return metadataObjects[i]; }
}
