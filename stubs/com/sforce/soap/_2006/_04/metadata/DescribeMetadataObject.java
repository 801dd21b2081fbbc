// Stand-in for the Salesforce metadata API (not the real client): one metadata type.
package com.sforce.soap._2006._04.metadata;

public class DescribeMetadataObject {
    private String xmlName;
    private String directoryName;
    private String suffix;
    private boolean inFolder;

    public DescribeMetadataObject() {}
    public String getXmlName() { return xmlName; }
    public void setXmlName(String xmlName) { this.xmlName = xmlName; }
    public String getDirectoryName() { return directoryName; }
    public void setDirectoryName(String directoryName) { this.directoryName = directoryName; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public boolean isInFolder() { return inFolder; }
    public void setInFolder(boolean inFolder) { this.inFolder = inFolder; }
}
