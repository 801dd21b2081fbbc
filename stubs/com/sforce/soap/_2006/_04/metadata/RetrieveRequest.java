// Stand-in for the Salesforce metadata API (not the real client): a retrieve request.
package com.sforce.soap._2006._04.metadata;

public class RetrieveRequest {
    private double apiVersion;
    private _package unpackaged;

    public RetrieveRequest() {}
    public void setApiVersion(double apiVersion) { this.apiVersion = apiVersion; }
    public _package getUnpackaged() { return unpackaged; }
    public void setUnpackaged(_package unpackaged) { this.unpackaged = unpackaged; }
}
