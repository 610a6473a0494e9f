/*
 * Runs as a servlet request listener whose only work is calling UserContext.clear() once the
 * container finishes each request; requestInitialized does nothing.
 */
package com.dortavik.invoicing.listener;

import com.dortavik.finance.context.UserContext;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@WebListener
public class InvoicingContextListener implements ServletRequestListener {

  private static final Logger log = LoggerFactory.getLogger(InvoicingContextListener.class);

  @Override
  public void requestDestroyed(ServletRequestEvent sre) {
    // Runs on the same thread that served the request, so any UserContext bound to that thread
    // during the request is cleared there.
    UserContext.clear();
  }

  @Override
  public void requestInitialized(ServletRequestEvent sre) {}
}
