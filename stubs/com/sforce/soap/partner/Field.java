// Stand-in for the Salesforce partner API (not the real client): one field of describeSObject.
package com.sforce.soap.partner;

/**
 * Unlike the Axis-generated partner class, this one overrides neither equals nor hashCode, so two
 * fields holding the same values compare unequal. It also carries only part of the real describe
 * properties; for example, there is nothing for permissionable or cascadeDelete.
 */
public class Field {
    private String name;
    private String label;
    private FieldType type;
    private String[] referenceTo;
    private String relationshipName;
    private PicklistEntry[] picklistValues;
    private String calculatedFormula;
    private String defaultValueFormula;
    private String inlineHelpText;
    private String controllerName;
    private int length;
    private int byteLength;
    private int digits;
    private int precision;
    private int scale;
    private Boolean htmlFormatted;
    private Boolean dependentPicklist;
    private Boolean externalId;
    private Boolean namePointing;
    private Boolean sortable;
    private Integer relationshipOrder;
    private SoapType soapType;
    private boolean nillable;
    private boolean unique;
    private boolean autoNumber;
    private boolean calculated;
    private boolean caseSensitive;
    private boolean custom;
    private boolean defaultedOnCreate;
    private boolean deprecatedAndHidden;
    private boolean filterable;
    private boolean groupable;
    private boolean idLookup;
    private boolean nameField;
    private boolean restrictedPicklist;
    private boolean createable;
    private boolean updateable;

    public Field() {}
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public FieldType getType() { return type; }
    public void setType(FieldType type) { this.type = type; }
    public String[] getReferenceTo() { return referenceTo; }
    public void setReferenceTo(String[] referenceTo) { this.referenceTo = referenceTo; }
    public String getRelationshipName() { return relationshipName; }
    public void setRelationshipName(String relationshipName) { this.relationshipName = relationshipName; }
    public PicklistEntry[] getPicklistValues() { return picklistValues; }
    public void setPicklistValues(PicklistEntry[] picklistValues) { this.picklistValues = picklistValues; }
    public String getCalculatedFormula() { return calculatedFormula; }
    public void setCalculatedFormula(String calculatedFormula) { this.calculatedFormula = calculatedFormula; }
    public String getDefaultValueFormula() { return defaultValueFormula; }
    public void setDefaultValueFormula(String defaultValueFormula) { this.defaultValueFormula = defaultValueFormula; }
    public String getInlineHelpText() { return inlineHelpText; }
    public void setInlineHelpText(String inlineHelpText) { this.inlineHelpText = inlineHelpText; }
    public String getControllerName() { return controllerName; }
    public void setControllerName(String controllerName) { this.controllerName = controllerName; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
    public int getByteLength() { return byteLength; }
    public void setByteLength(int byteLength) { this.byteLength = byteLength; }
    public int getDigits() { return digits; }
    public void setDigits(int digits) { this.digits = digits; }
    public int getPrecision() { return precision; }
    public void setPrecision(int precision) { this.precision = precision; }
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }
    public Boolean getHtmlFormatted() { return htmlFormatted; }
    public void setHtmlFormatted(Boolean htmlFormatted) { this.htmlFormatted = htmlFormatted; }
    public Boolean getDependentPicklist() { return dependentPicklist; }
    public void setDependentPicklist(Boolean dependentPicklist) { this.dependentPicklist = dependentPicklist; }
    public Boolean getExternalId() { return externalId; }
    public void setExternalId(Boolean externalId) { this.externalId = externalId; }
    public Boolean getNamePointing() { return namePointing; }
    public void setNamePointing(Boolean namePointing) { this.namePointing = namePointing; }
    public Boolean getSortable() { return sortable; }
    public void setSortable(Boolean sortable) { this.sortable = sortable; }
    public Integer getRelationshipOrder() { return relationshipOrder; }
    public void setRelationshipOrder(Integer relationshipOrder) { this.relationshipOrder = relationshipOrder; }
    public SoapType getSoapType() { return soapType; }
    public void setSoapType(SoapType soapType) { this.soapType = soapType; }
    public boolean isNillable() { return nillable; }
    public void setNillable(boolean nillable) { this.nillable = nillable; }
    public boolean isUnique() { return unique; }
    public void setUnique(boolean unique) { this.unique = unique; }
    public boolean isAutoNumber() { return autoNumber; }
    public void setAutoNumber(boolean autoNumber) { this.autoNumber = autoNumber; }
    public boolean isCalculated() { return calculated; }
    public void setCalculated(boolean calculated) { this.calculated = calculated; }
    public boolean isCaseSensitive() { return caseSensitive; }
    public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; }
    public boolean isCustom() { return custom; }
    public void setCustom(boolean custom) { this.custom = custom; }
    public boolean isDefaultedOnCreate() { return defaultedOnCreate; }
    public void setDefaultedOnCreate(boolean defaultedOnCreate) { this.defaultedOnCreate = defaultedOnCreate; }
    public boolean isDeprecatedAndHidden() { return deprecatedAndHidden; }
    public void setDeprecatedAndHidden(boolean deprecatedAndHidden) { this.deprecatedAndHidden = deprecatedAndHidden; }
    public boolean isFilterable() { return filterable; }
    public void setFilterable(boolean filterable) { this.filterable = filterable; }
    public boolean isGroupable() { return groupable; }
    public void setGroupable(boolean groupable) { this.groupable = groupable; }
    public boolean isIdLookup() { return idLookup; }
    public void setIdLookup(boolean idLookup) { this.idLookup = idLookup; }
    public boolean isNameField() { return nameField; }
    public void setNameField(boolean nameField) { this.nameField = nameField; }
    public boolean isRestrictedPicklist() { return restrictedPicklist; }
    public void setRestrictedPicklist(boolean restrictedPicklist) { this.restrictedPicklist = restrictedPicklist; }
    public boolean isCreateable() { return createable; }
    public void setCreateable(boolean createable) { this.createable = createable; }
    public boolean isUpdateable() { return updateable; }
    public void setUpdateable(boolean updateable) { this.updateable = updateable; }
}
