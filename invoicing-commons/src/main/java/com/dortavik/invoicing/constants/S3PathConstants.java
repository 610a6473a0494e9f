/*
 * Builds folder-path templates for electronic proof-of-delivery documents under an e-pod root
 * folder. The templates keep named ${...} placeholders, which a later substitution step fills from
 * the three public key names.
 */
package com.dortavik.invoicing.constants;

public final class S3PathConstants {

  public static final String ELECTRONIC_PROOF_OF_DELIVERY_IDENTIFIER = "stateIdentifier";
  public static final String ELECTRONIC_PROOF_OF_DELIVERY_FORM_ID = "formId";
  public static final String ELECTRONIC_PROOF_OF_DELIVERY_TEMPLATE_ID = "templateId";

  private static final String ELECTRONIC_PROOF_OF_DELIVERY_INVOICING_FOLDER = "e-pod";

  private S3PathConstants() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  /**
   * String.format runs once at class load and gives e-pod/${stateIdentifier}/${formId}/. The ${}
   * markers survive because format only replaces % sequences.
   */
  public static final String ELECTRONIC_PROOF_OF_DELIVERY_DOCUMENTS_S3_FOLDER_PATH_TEMPLATE =
      String.format("%s/${%s}/${%s}/", ELECTRONIC_PROOF_OF_DELIVERY_INVOICING_FOLDER,
          ELECTRONIC_PROOF_OF_DELIVERY_IDENTIFIER, ELECTRONIC_PROOF_OF_DELIVERY_FORM_ID);
  /**
   * Adds a third placeholder, giving e-pod/${stateIdentifier}/${formId}/${templateId}/.
   */
  public static final String ELECTRONIC_PROOF_OF_DELIVERY_S3_FOLDER_PATH_TEMPLATE =
      String.format("%s/${%s}/${%s}/${%s}/", ELECTRONIC_PROOF_OF_DELIVERY_INVOICING_FOLDER,
          ELECTRONIC_PROOF_OF_DELIVERY_IDENTIFIER, ELECTRONIC_PROOF_OF_DELIVERY_FORM_ID, ELECTRONIC_PROOF_OF_DELIVERY_TEMPLATE_ID);

}
