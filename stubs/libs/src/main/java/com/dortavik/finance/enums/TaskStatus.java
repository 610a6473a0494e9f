// Stand-in for the finance library's TaskStatus: the life cycle of a scheduled task.
package com.dortavik.finance.enums;

public enum TaskStatus {
  SCHEDULED, RUNNING, COMPLETED, FAILED
}
