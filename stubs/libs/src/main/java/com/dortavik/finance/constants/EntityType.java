// Stand-in for the finance library's EntityType: the entities whose state changes are approved and logged.
package com.dortavik.finance.constants;

public enum EntityType {
  INVOICE, NOTE
}
