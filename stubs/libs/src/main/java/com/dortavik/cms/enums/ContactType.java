// Stand-in for the client-management library's contact type of a client SPOC.
package com.dortavik.cms.enums;

public enum ContactType {
  CLIENT_OPERATIONS,
  CLIENT_FINANCE,
  DORTAVIK_BUSINESS
}
