// Stand-in for the Salesforce partner API (not the real client): checks the session, then delegates to the in-process org (sforg)
// on the org's own thread.
package com.sforce.soap.partner;

import com.sforce.soap.partner.sobject.SObject;
import java.rmi.RemoteException;
import org.apache.axis.message.SOAPHeaderElement;

public class SoapBindingStub extends org.apache.axis.client.Stub {
    static final String NS = "urn:partner.soap.sforce.com";

    private String session() throws RemoteException {
        SOAPHeaderElement h = getHeader(NS, "SessionHeader");
        Object o = h == null ? null : h.getObjectValue();
        return sforg.Org.checkSession(o instanceof SessionHeader ? ((SessionHeader) o).getSessionId() : null);
    }

    private boolean allowTruncation() {
        SOAPHeaderElement h = getHeader(NS, "AllowFieldTruncationHeader");
        Object o = h == null ? null : h.getObjectValue();
        return o instanceof AllowFieldTruncationHeader && ((AllowFieldTruncationHeader) o).isAllowFieldTruncation();
    }

    public LoginResult login(String username, String password) throws RemoteException {
        String endpoint = cachedEndpoint == null ? null : cachedEndpoint.toString();
        return sforg.Org.call(() -> sforg.Org.login(endpoint, username, password));
    }
    public GetServerTimestampResult getServerTimestamp() throws RemoteException {
        return sforg.Org.call(() -> { session(); return sforg.Org.getServerTimestamp(); });
    }
    public GetUserInfoResult getUserInfo() throws RemoteException { return sforg.Org.call(() -> sforg.Org.getUserInfo(session())); }
    public DescribeGlobalResult describeGlobal() throws RemoteException {
        return sforg.Org.call(() -> { session(); return sforg.Org.describeGlobal(); });
    }
    public DescribeSObjectResult describeSObject(String name) throws RemoteException {
        return sforg.Org.call(() -> { session(); return sforg.Org.describeSObject(name); });
    }
    public QueryResult query(String soql) throws RemoteException { return sforg.Org.call(() -> { session(); return sforg.Soql.query(soql); }); }
    public QueryResult queryMore(String locator) throws RemoteException {
        return sforg.Org.call(() -> { session(); return sforg.Soql.queryMore(locator); });
    }
    public SaveResult[] create(SObject[] recs) throws RemoteException {
        return sforg.Org.call(() -> { session(); return sforg.Dml.create(recs, allowTruncation()); });
    }
    public SaveResult[] update(SObject[] recs) throws RemoteException {
        return sforg.Org.call(() -> { session(); return sforg.Dml.update(recs, allowTruncation()); });
    }
    public UpsertResult[] upsert(String extIdField, SObject[] recs) throws RemoteException {
        return sforg.Org.call(() -> { session(); return sforg.Dml.upsert(extIdField, recs, allowTruncation()); });
    }
    public DeleteResult[] delete(String[] ids) throws RemoteException { return sforg.Org.call(() -> { session(); return sforg.Dml.delete(ids); }); }
}
