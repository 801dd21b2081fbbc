// Stand-in for the Salesforce metadata API (not the real client): checks the session, then delegates to the in-process org (sforg)
// on the org's own thread.
package com.sforce.soap._2006._04.metadata;

import java.rmi.RemoteException;
import org.apache.axis.message.SOAPHeaderElement;

public class MetadataBindingStub extends org.apache.axis.client.Stub {
    static final String NS = "http://soap.sforce.com/2006/04/metadata";

    private void session() throws RemoteException {
        SOAPHeaderElement h = getHeader(NS, "SessionHeader");
        Object o = h == null ? null : h.getObjectValue();
        sforg.Org.checkSession(o instanceof com.sforce.soap.partner.SessionHeader
                ? ((com.sforce.soap.partner.SessionHeader) o).getSessionId() : null);
    }

    /** Checks the session, then runs the work on the org's own thread. */
    private <T> T call(java.util.concurrent.Callable<T> work) throws RemoteException {
        return sforg.Org.call(() -> { session(); return work.call(); });
    }

    public AsyncResult retrieve(RetrieveRequest request) throws RemoteException { return call(() -> sforg.Meta.retrieve(request)); }
    public AsyncResult[] checkStatus(String[] ids) throws RemoteException { return call(() -> sforg.Meta.checkStatus(ids)); }
    public RetrieveResult checkRetrieveStatus(String id) throws RemoteException { return call(() -> sforg.Meta.checkRetrieveStatus(id)); }
    public AsyncResult[] create(Metadata[] metadata) throws RemoteException { return call(() -> sforg.Meta.create(metadata)); }
    public AsyncResult[] update(UpdateMetadata[] metadata) throws RemoteException { return call(() -> sforg.Meta.update(metadata)); }
    /**
     * The apiVersion argument is ignored here and in listMetadata, whereas the real service uses
     * it to choose which metadata types exist.
     */
    public DescribeMetadataResult describeMetadata(double apiVersion) throws RemoteException { return call(() -> sforg.Meta.describeMetadata()); }
    /**
     * Unlike the Axis client, this declares no RemoteException and rethrows one wrapped in a
     * RuntimeException.
     */
    public FileProperties[] listMetadata(ListMetadataQuery[] queries, double apiVersion) {
        try {
            return call(() -> sforg.Meta.listMetadata(queries));
        } catch (RemoteException e) {
            throw new RuntimeException(e.toString(), e);
        }
    }
}
