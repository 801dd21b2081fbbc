// Stand-in for the Salesforce metadata API (not the real client): a custom field definition.
package com.sforce.soap._2006._04.metadata;

public class CustomField extends Metadata {
    private String label;
    private String description;
    private String inlineHelpText;
    private FieldType type;
    private Integer length;
    private Boolean required;
    private Boolean unique;
    private Boolean externalId;
    private Integer precision;
    private Integer scale;
    private String defaultValue;
    private String referenceTo;
    private String relationshipName;
    private DeleteConstraint deleteConstraint;
    private Integer visibleLines;
    private Picklist picklist;

    public CustomField() {}
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getInlineHelpText() { return inlineHelpText; }
    public void setInlineHelpText(String inlineHelpText) { this.inlineHelpText = inlineHelpText; }
    public FieldType getType() { return type; }
    public void setType(FieldType type) { this.type = type; }
    public Integer getLength() { return length; }
    public void setLength(Integer length) { this.length = length; }
    public Boolean getRequired() { return required; }
    public void setRequired(Boolean required) { this.required = required; }
    public Boolean getUnique() { return unique; }
    public void setUnique(Boolean unique) { this.unique = unique; }
    public Boolean getExternalId() { return externalId; }
    public void setExternalId(Boolean externalId) { this.externalId = externalId; }
    public Integer getPrecision() { return precision; }
    public void setPrecision(Integer precision) { this.precision = precision; }
    public Integer getScale() { return scale; }
    public void setScale(Integer scale) { this.scale = scale; }
    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
    public String getReferenceTo() { return referenceTo; }
    public void setReferenceTo(String referenceTo) { this.referenceTo = referenceTo; }
    public String getRelationshipName() { return relationshipName; }
    public void setRelationshipName(String relationshipName) { this.relationshipName = relationshipName; }
    /**
     * Unlike the public Axis bean, which pairs each field with a getter and a setter,
     * deleteConstraint and visibleLines have setters only here, so values set on them cannot be
     * read back.
     */
    public void setDeleteConstraint(DeleteConstraint deleteConstraint) { this.deleteConstraint = deleteConstraint; }
    public void setVisibleLines(Integer visibleLines) { this.visibleLines = visibleLines; }
    public Picklist getPicklist() { return picklist; }
    public void setPicklist(Picklist picklist) { this.picklist = picklist; }
}
