// Stand-in for the Salesforce partner API (not the real client): result of describeGlobal.
package com.sforce.soap.partner;

public class DescribeGlobalResult {
    private DescribeGlobalSObjectResult[] sobjects;

    public DescribeGlobalResult() {}
    public DescribeGlobalSObjectResult[] getSobjects() { return sobjects; }
    public void setSobjects(DescribeGlobalSObjectResult[] sobjects) { this.sobjects = sobjects; }
}
