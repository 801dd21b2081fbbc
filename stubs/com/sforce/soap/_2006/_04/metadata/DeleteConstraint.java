// Stand-in for the Salesforce metadata API (not the real client): what happens to a lookup when its parent is deleted.
package com.sforce.soap._2006._04.metadata;

public enum DeleteConstraint { Restrict }
