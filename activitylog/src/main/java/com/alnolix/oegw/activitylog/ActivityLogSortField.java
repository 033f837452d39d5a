/*
 * Holds one sort key for activity log queries, a column and a direction; both are public mutable
 * fields that stay null until set directly or through the setters.
 */
package com.alnolix.oegw.activitylog;

public class ActivityLogSortField {
  public static enum SortColumn {
    eventTime, activity, sessionId, eventSeverity, eventOriginator, eventOriginatorIp, sourceComponent,
    status, logMessage
  }

  public static enum SortDirection {
    ASC, DESC
  }
  
  public SortColumn sortColum;
  public SortDirection sortDirection;

  public SortColumn getSortColum() {
    return sortColum;
  }

  public void setSortColum(SortColumn sortColum) {
    this.sortColum = sortColum;
  }

  public SortDirection getSortDirection() {
    return sortDirection;
  }

  public void setSortDirection(SortDirection sortDirection) {
    this.sortDirection = sortDirection;
  }
}
