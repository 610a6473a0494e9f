// Stand-in for the finance library's StateTransitionResponseCode: the answer of EntityApprovalService.
package com.dortavik.finance.enums;

public enum StateTransitionResponseCode {
  SUCCESS, INVALID_STATE, NOT_AUTHORISED
}
