// Stand-in for the Salesforce metadata API (not the real client): a retrieve problem.
package com.sforce.soap._2006._04.metadata;

public class RetrieveMessage {
    private String fileName;
    private String problem;

    public RetrieveMessage() {}
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getProblem() { return problem; }
    public void setProblem(String problem) { this.problem = problem; }
}
