// Stand-in for the client-management library's GSTStatus: GST applicability of a client address.
package com.dortavik.cms.enums;

public enum GSTStatus {
  EXEMPTED
}
