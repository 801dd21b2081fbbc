// Stand-in for the Salesforce partner API (not the real client): checks the session, then delegates to the in-process org (sforg)
// on the org's own thread.
package com.sforce.soap.partner;

import com.sforce.soap.partner.sobject.SObject;
import java.rmi.RemoteException;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Each operation runs in process through sforg.Org instead of sending a SOAP request over HTTP to
 * the endpoint. Only a subset of the partner operations is present; retrieve, search, merge and
 * undelete, for example, have no method here.
 */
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

    /** Checks the session, then runs the work on the org's own thread. */
    private <T> T call(java.util.concurrent.Callable<T> work) throws RemoteException {
        return sforg.Org.call(() -> { session(); return work.call(); });
    }

    public LoginResult login(String username, String password) throws RemoteException {
        return sforg.Org.call(() -> sforg.Org.login(cachedEndpoint == null ? null : cachedEndpoint.toString(), username, password));
    }
    public GetServerTimestampResult getServerTimestamp() throws RemoteException { return call(() -> sforg.Org.getServerTimestamp()); }
    public GetUserInfoResult getUserInfo() throws RemoteException { return sforg.Org.call(() -> sforg.Org.getUserInfo(session())); }
    public DescribeGlobalResult describeGlobal() throws RemoteException { return call(() -> sforg.Org.describeGlobal()); }
    public DescribeSObjectResult describeSObject(String name) throws RemoteException { return call(() -> sforg.Org.describeSObject(name)); }
    public QueryResult query(String soql) throws RemoteException { return call(() -> sforg.Soql.query(soql)); }
    public QueryResult queryMore(String locator) throws RemoteException { return call(() -> sforg.Soql.queryMore(locator)); }
    public SaveResult[] create(SObject[] recs) throws RemoteException { return call(() -> sforg.Dml.create(recs, allowTruncation())); }
    public SaveResult[] update(SObject[] recs) throws RemoteException { return call(() -> sforg.Dml.update(recs, allowTruncation())); }
    public UpsertResult[] upsert(String extIdField, SObject[] recs) throws RemoteException {
        return call(() -> sforg.Dml.upsert(extIdField, recs, allowTruncation()));
    }
    public DeleteResult[] delete(String[] ids) throws RemoteException { return call(() -> sforg.Dml.delete(ids)); }
}
