package com.dortavik.invoicing.enums;

/**
 * Annexure codes that have their own Velocity template for the annexure PDF, each constant named
 * after its code. None is defined yet, so every annexure is rendered from its CSV
 * (AnnexurePdfFromCsv.vm).
 */
public enum AnnexurePdf {
  /**
   * There are no constants, so the lookup below always returns null.
   */
  ;

  private final String filename;

  AnnexurePdf(String filename) {
    this.filename = filename;
  }

  public String getFilename() {
    return filename;
  }

  /**
   * Returns null when the code has no template of its own.
   */
  public static AnnexurePdf getAnnexurePdfByAnnexureCode(String annexureCode) {
    // Matches the constant name exactly and case-sensitively. A null code never matches and
    // returns null.
    for (AnnexurePdf annexurePdf : values()) {
      if (annexurePdf.name().equals(annexureCode)) {
        return annexurePdf;
      }
    }
    return null;
  }
}
