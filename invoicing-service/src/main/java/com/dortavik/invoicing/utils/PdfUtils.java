package com.dortavik.invoicing.utils;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PdfUtils {

  /**
   * Renders the HTML to PDF. It is parsed as XML, so it must be well-formed XHTML; named entities
   * such as &eacute; need the XHTML 1.0 DOCTYPE.
   */
  public static byte[] generatePdf(String html) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PdfRendererBuilder builder = new PdfRendererBuilder();
    builder.useFastMode();
    // With a null base URI, relative image and stylesheet paths have no base to resolve against.
    builder.withHtmlContent(html, null);
    builder.toStream(out);
    builder.run();
    return out.toByteArray();
  }
}
