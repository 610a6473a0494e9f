// Stand-in for the client-management library's FreightType: only passed through (no constant is named by callers).
package com.dortavik.cms.constants;

public enum FreightType {
}
