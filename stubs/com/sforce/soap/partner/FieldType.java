// Stand-in for the Salesforce partner API (not the real client): field types; toString() is the WSDL value.
package com.sforce.soap.partner;

public enum FieldType {
    id, string, reference, _boolean("boolean"), _double("double"), currency, _int("int"), date, datetime, base64, picklist,
    multipicklist, textarea, email, phone, url, percent, combobox, time, encryptedstring, anyType;

    private final String value;
    FieldType() { value = name(); }
    FieldType(String value) { this.value = value; }
    @Override public String toString() { return value; }
    public static FieldType fromValue(String v) {
        for (FieldType t : values()) if (t.value.equals(v)) return t;
        throw new IllegalArgumentException("unknown field type: " + v);
    }
}
