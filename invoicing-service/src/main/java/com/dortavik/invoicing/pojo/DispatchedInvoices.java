/*
 * Keeps one map per thread from invoice number to dispatch details. current() creates an instance
 * on first use and binds it to the calling thread, add() fills the map, the getters read it, and
 * clear() unbinds the instance so that the next current() on that thread starts with a new, empty
 * map.
 */
package com.dortavik.invoicing.pojo;

import com.google.common.collect.Maps;
import com.dortavik.invoicing.dtos.DispatchDetailsDTO;

import java.util.Collection;
import java.util.Map;

public class DispatchedInvoices {

  private static ThreadLocal<DispatchedInvoices> dispatchedInvoicesThreadLocal =
      new ThreadLocal<>();
  private Map<String, DispatchDetailsDTO> invoiceVsDispatchDetails = Maps.newHashMap();

  private DispatchedInvoices(Map<String, DispatchDetailsDTO> dispatchDetailsDTOMap) {
    invoiceVsDispatchDetails = invoiceVsDispatchDetails;
  }

  public static DispatchedInvoices current() {
    if (dispatchedInvoicesThreadLocal.get() != null) {
      return dispatchedInvoicesThreadLocal.get();
    }

    synchronized (DispatchedInvoices.class) {
      if (dispatchedInvoicesThreadLocal.get() != null) {
        return dispatchedInvoicesThreadLocal.get();
      }

      DispatchedInvoices dispatchedInvoices = new DispatchedInvoices(null);
      dispatchedInvoicesThreadLocal.set(dispatchedInvoices);
      return dispatchedInvoicesThreadLocal.get();
    }
  }

  public void add(String invoiceNumber, DispatchDetailsDTO dispatchDetailsDTO) {
    // A repeated invoice number replaces its earlier details.
    invoiceVsDispatchDetails.put(invoiceNumber, dispatchDetailsDTO);
  }

  /**
   * These getters read this object's map, whichever thread calls them.
   */
  public Collection<String> getInvoiceNumbers() {
    return invoiceVsDispatchDetails.keySet();
  }

  public DispatchDetailsDTO getDispatchDetails(String invoiceNumber) {
    return invoiceVsDispatchDetails.get(invoiceNumber);
  }

  /**
   * Removes only the calling thread's binding and leaves this object's map as it is, so any
   * reference already handed out still sees its entries.
   */
  public void clear() {
    dispatchedInvoicesThreadLocal.remove();
  }
}
