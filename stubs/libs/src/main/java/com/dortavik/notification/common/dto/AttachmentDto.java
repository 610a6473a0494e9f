// Stand-in for the notification library's AttachmentDto: a file attached to an e-mail.
package com.dortavik.notification.common.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(exclude = "data")
public class AttachmentDto {

  private byte[] data;
  private String name;
  private String type;
}
