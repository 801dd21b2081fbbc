// Stand-in for the Salesforce metadata API (not the real client): hands out stubs bound to the in-process org (sforg).
package com.sforce.soap._2006._04.metadata;

import javax.xml.namespace.QName;

public class MetadataServiceLocator {
    public MetadataServiceLocator() {}
    public QName getServiceName() { return new QName(MetadataBindingStub.NS, "MetadataService"); }
    public MetadataBindingStub getMetadata() { return new MetadataBindingStub(); }
}
