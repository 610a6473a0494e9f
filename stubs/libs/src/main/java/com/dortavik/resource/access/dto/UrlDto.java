// Stand-in for the resource-access service's UrlDto: a stored file's URL and a time; its toString()
// ("UrlDto(url=..., timestamp=...)") is the payload of public download links.
package com.dortavik.resource.access.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class UrlDto {

  private String url;
  private Long timestamp;
}
