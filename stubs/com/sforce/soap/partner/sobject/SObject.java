// Stand-in for the Salesforce partner API (not the real client): a record; fields travel as Axis MessageElements in _any.
package com.sforce.soap.partner.sobject;

public class SObject {
    private String type;
    private String Id;
    private String[] fieldsToNull;

    public SObject() {}
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getId() { return Id; }
    public void setId(String Id) { this.Id = Id; }
    public String[] getFieldsToNull() { return fieldsToNull; }
    public void setFieldsToNull(String[] fieldsToNull) { this.fieldsToNull = fieldsToNull; }
    private org.apache.axis.message.MessageElement[] _any = new org.apache.axis.message.MessageElement[0];
    public org.apache.axis.message.MessageElement[] get_any() { return _any; }
    /**
     * Null gives an empty array here, whereas the Axis-generated class stores null.
     */
    public void set_any(org.apache.axis.message.MessageElement[] _any) { this._any = _any == null ? new org.apache.axis.message.MessageElement[0] : _any; }
}
