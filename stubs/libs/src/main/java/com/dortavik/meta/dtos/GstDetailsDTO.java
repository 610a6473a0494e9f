// Stand-in for the meta-store library's GstDetailsDTO: GST rates (fractions) and Dortavik's GSTIN/address for a state pair (JSON).
package com.dortavik.meta.dtos;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class GstDetailsDTO {

  private Double igst;
  private Double cgst;
  private Double sgst;
  private Double ugst;
  private String gstin;
  private String address;
}
