// Stand-in for the Salesforce metadata API (not the real client): one metadata type.
package com.sforce.soap._2006._04.metadata;

public class DescribeMetadataObject {
    private String xmlName;

    public DescribeMetadataObject() {}
    public String getXmlName() { return xmlName; }
    public void setXmlName(String xmlName) { this.xmlName = xmlName; }
}
