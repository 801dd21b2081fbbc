// Stand-in for the Salesforce metadata API (not the real client): result of checkRetrieveStatus.
package com.sforce.soap._2006._04.metadata;

public class RetrieveResult {
    private RetrieveMessage[] messages;
    private byte[] zipFile;

    public RetrieveResult() {}
    public RetrieveMessage[] getMessages() { return messages; }
    public void setMessages(RetrieveMessage[] messages) { this.messages = messages; }
    public byte[] getZipFile() { return zipFile; }
    public void setZipFile(byte[] zipFile) { this.zipFile = zipFile; }
}
