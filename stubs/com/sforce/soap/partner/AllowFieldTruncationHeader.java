// Stand-in for the Salesforce partner API (not the real client): header that lets DML truncate too long strings.
package com.sforce.soap.partner;

public class AllowFieldTruncationHeader {
    private boolean allowFieldTruncation;

    public boolean isAllowFieldTruncation() { return allowFieldTruncation; }
    public AllowFieldTruncationHeader(boolean allowFieldTruncation) { this.allowFieldTruncation = allowFieldTruncation; }
}
