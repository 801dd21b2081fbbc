// Stand-in for the Salesforce partner API (not the real client): hands out stubs bound to the in-process org (sforg).
package com.sforce.soap.partner;

import javax.xml.namespace.QName;

public class SforceServiceLocator {
    private String endpoint;

    public SforceServiceLocator() {}
    public void setSoapEndpointAddress(String address) { endpoint = address; }
    public QName getServiceName() { return new QName(SoapBindingStub.NS, "SforceService"); }
    public SoapBindingStub getSoap() {
        SoapBindingStub stub = new SoapBindingStub();
        // With no address set, no endpoint is set here, unlike the Axis-generated locator, which
        // falls back to the WSDL's address.
        if (endpoint != null) stub._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint);
        return stub;
    }
}
