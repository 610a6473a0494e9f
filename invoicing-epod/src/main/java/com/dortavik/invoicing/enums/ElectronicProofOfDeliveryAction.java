/*
 * Lists the proof-of-delivery actions, each paired with the set of internal statuses it maps to,
 * read through getMappedStatus. Several actions share statuses, so the mapping runs many to many
 * rather than one action per status.
 */
package com.dortavik.invoicing.enums;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

public enum ElectronicProofOfDeliveryAction {
  /**
   * Sets holding two statuses are built as Guava HashSets and single ones as
   * Collections.singleton, so only the first three actions carry modifiable sets.
   */
  OUT_FOR_DELIVERY(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.OUTSET,
      ElectronicProofOfDeliveryInternalStatus.OPEN)),
  RECEIVER_FORM_OPEN(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER,
      ElectronicProofOfDeliveryInternalStatus.OPEN)),
  RECEIVER_FORM_SUBMIT(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER,
      ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER_DUPLICATE_REQUEST)),
  /**
   * All three courier-form actions map to PENDING_COURIER alone, so their sets cannot tell them
   * apart.
   */
  COURIER_FORM_APPROVED(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER)),
  COURIER_FORM_REJECTED(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER)),
  COURIER_FORM_VIEW(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER)),
  PDF_GENERATION(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_PDF_GENERATION)),
  RE_TRIGGER_NOTIFICATION(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_RE_TRIGGER_NOTIFICATION));

  private final Set<ElectronicProofOfDeliveryInternalStatus> mappedStatus;

  ElectronicProofOfDeliveryAction(Set<ElectronicProofOfDeliveryInternalStatus> mappedStatus) {
    this.mappedStatus = mappedStatus;
  }

  /**
   * Returns the stored set itself, not a copy.
   */
  public Set<ElectronicProofOfDeliveryInternalStatus> getMappedStatus() {
    return mappedStatus;
  }
}
