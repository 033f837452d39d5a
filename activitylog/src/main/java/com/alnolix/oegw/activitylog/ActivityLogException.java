/*
 * An unchecked exception for activity logging failures; each constructor only passes its message
 * and cause on to RuntimeException.
 */
package com.alnolix.oegw.activitylog;

/**
 * Activity logging exception.
 */
public class ActivityLogException extends RuntimeException {

  public ActivityLogException() {
  }

  public ActivityLogException(String message, Throwable cause) {
    super(message, cause);
  }

  public ActivityLogException(String message) {
    super(message);
  }

  public ActivityLogException(Throwable cause) {
    super(cause);
  }
}
