// Stand-in for the Salesforce partner API (not the real client): SOAP types of fields; toString() is the WSDL value.
package com.sforce.soap.partner;

public enum SoapType {
    ID("tns:ID"), anyType("xsd:anyType"), base64Binary("xsd:base64Binary"), _boolean("xsd:boolean"), _double("xsd:double"),
    _int("xsd:int"), string("xsd:string"), date("xsd:date"), dateTime("xsd:dateTime"), time("xsd:time");

    private final String value;
    SoapType(String value) { this.value = value; }
    @Override public String toString() { return value; }
    public static SoapType fromValue(String v) {
        for (SoapType t : values()) if (t.value.equals(v)) return t;
        throw new IllegalArgumentException("unknown soap type: " + v);
    }
}
