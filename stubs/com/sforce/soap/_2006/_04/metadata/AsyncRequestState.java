// Stand-in for the Salesforce metadata API (not the real client): state of an async metadata call.
package com.sforce.soap._2006._04.metadata;

public enum AsyncRequestState { Queued, InProgress, Completed, Error }
