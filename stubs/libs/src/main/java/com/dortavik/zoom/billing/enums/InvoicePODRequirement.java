// Stand-in for the zoom-billing library's InvoicePODRequirement: only a field type (no constant is named by callers).
package com.dortavik.zoom.billing.enums;

public enum InvoicePODRequirement {
}
