// Stand-in for the finance library's Response: the body every service returns (payload or error).
package com.dortavik.finance.response;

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
public class Response<T> {

  private T response;
  private Integer appErrorCode;
  private String errorMessage;

  public Response(T response) {
    this.response = response;
  }
}
