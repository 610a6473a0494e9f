// Stand-in for the finance library's SignaturePage: only a field type here; no constant is used.
package com.dortavik.finance.enums;

public enum SignaturePage {
}
