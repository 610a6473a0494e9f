// Stand-in for the finance library's EmailTemplateDTO: an e-mail template (Velocity subject and body).
package com.dortavik.finance.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailTemplateDTO {

  private String templateCode;
  private String fromEmail;
  private String replyToEmailList;
  private String subject;
  private String body;
}
