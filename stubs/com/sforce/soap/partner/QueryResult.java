// Stand-in for the Salesforce partner API (not the real client): result of query/queryMore.
package com.sforce.soap.partner;

/**
 * The Axis-generated class compares results by value through equals and hashCode; this stub keeps
 * the Object defaults, so results compare by identity.
 */
public class QueryResult {
    private com.sforce.soap.partner.sobject.SObject[] records;
    private int size;
    private boolean done;
    private String queryLocator;

    public QueryResult() {}
    public com.sforce.soap.partner.sobject.SObject[] getRecords() { return records; }
    public void setRecords(com.sforce.soap.partner.sobject.SObject[] records) { this.records = records; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public boolean isDone() { return done; }
    public void setDone(boolean done) { this.done = done; }
    public String getQueryLocator() { return queryLocator; }
    public void setQueryLocator(String queryLocator) { this.queryLocator = queryLocator; }
    public com.sforce.soap.partner.sobject.SObject getRecords(int i) { return records[i]; }
}
