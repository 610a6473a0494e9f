// Stand-in for the finance library's CNMovementType: only a field type here; no constant is used.
package com.dortavik.finance.zoom.enums;

public enum CNMovementType {
}
