// Stand-in for the finance library's PaginatedResponse: one page of results with the total count.
package com.dortavik.finance.response;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class PaginatedResponse<T> {

  private List<T> content;
  private Long totalElements;
  private Integer pageNumber;
  private Integer pageSize;

  public PaginatedResponse(List<T> content, long totalElements, int pageNumber, int pageSize) {
    this.content = content;
    this.totalElements = totalElements;
    this.pageNumber = pageNumber;
    this.pageSize = pageSize;
  }
}
