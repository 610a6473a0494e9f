// Stand-in for the finance library's TaskType: the kinds of scheduled task.
package com.dortavik.finance.enums;

public enum TaskType {
  ANNEXURE_ACCUMULATION, BF_ANNEXURE_ACCUMULATION
}
