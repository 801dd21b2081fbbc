// Stand-in for the Salesforce partner API (not the real client): one object of describeGlobal.
package com.sforce.soap.partner;

public class DescribeGlobalSObjectResult {
    private String name;
    private String label;
    private String keyPrefix;
    private String labelPlural;
    private boolean activateable;
    private boolean custom;
    private boolean customSetting;
    private boolean deprecatedAndHidden;
    private boolean feedEnabled;
    private boolean layoutable;
    private boolean queryable;
    private boolean replicateable;
    private boolean searchable;
    private boolean triggerable;
    private boolean retrieveable;
    private boolean createable;
    private boolean updateable;
    private boolean mergeable;
    private boolean deletable;
    private boolean undeletable;

    public DescribeGlobalSObjectResult() {}
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getKeyPrefix() { return keyPrefix; }
    public void setKeyPrefix(String keyPrefix) { this.keyPrefix = keyPrefix; }
    public String getLabelPlural() { return labelPlural; }
    public void setLabelPlural(String labelPlural) { this.labelPlural = labelPlural; }
    public boolean isActivateable() { return activateable; }
    public void setActivateable(boolean activateable) { this.activateable = activateable; }
    public boolean isCustom() { return custom; }
    public void setCustom(boolean custom) { this.custom = custom; }
    public boolean isCustomSetting() { return customSetting; }
    public void setCustomSetting(boolean customSetting) { this.customSetting = customSetting; }
    public boolean isDeprecatedAndHidden() { return deprecatedAndHidden; }
    public void setDeprecatedAndHidden(boolean deprecatedAndHidden) { this.deprecatedAndHidden = deprecatedAndHidden; }
    public boolean isFeedEnabled() { return feedEnabled; }
    public void setFeedEnabled(boolean feedEnabled) { this.feedEnabled = feedEnabled; }
    public boolean isLayoutable() { return layoutable; }
    public void setLayoutable(boolean layoutable) { this.layoutable = layoutable; }
    public boolean isQueryable() { return queryable; }
    public void setQueryable(boolean queryable) { this.queryable = queryable; }
    public boolean isReplicateable() { return replicateable; }
    public void setReplicateable(boolean replicateable) { this.replicateable = replicateable; }
    public boolean isSearchable() { return searchable; }
    public void setSearchable(boolean searchable) { this.searchable = searchable; }
    public boolean isTriggerable() { return triggerable; }
    public void setTriggerable(boolean triggerable) { this.triggerable = triggerable; }
    public boolean isRetrieveable() { return retrieveable; }
    public void setRetrieveable(boolean retrieveable) { this.retrieveable = retrieveable; }
    public boolean isCreateable() { return createable; }
    public void setCreateable(boolean createable) { this.createable = createable; }
    public boolean isUpdateable() { return updateable; }
    public void setUpdateable(boolean updateable) { this.updateable = updateable; }
    public boolean isMergeable() { return mergeable; }
    public void setMergeable(boolean mergeable) { this.mergeable = mergeable; }
    public boolean isDeletable() { return deletable; }
    public void setDeletable(boolean deletable) { this.deletable = deletable; }
    public boolean isUndeletable() { return undeletable; }
    public void setUndeletable(boolean undeletable) { this.undeletable = undeletable; }
}
