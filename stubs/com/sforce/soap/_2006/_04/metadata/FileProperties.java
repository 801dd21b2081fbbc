// Stand-in for the Salesforce metadata API (not the real client): one listMetadata result.
package com.sforce.soap._2006._04.metadata;

public class FileProperties {
    private String fullName;
    private String type;
    private String fileName;

    public FileProperties() {}
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
