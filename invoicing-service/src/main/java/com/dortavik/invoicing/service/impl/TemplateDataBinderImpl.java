package com.dortavik.invoicing.service.impl;

import com.dortavik.invoicing.service.TemplateDataBinder;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.CommonsLogLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.springframework.stereotype.Service;

/**
 * Renders a Velocity template, named as a path on the classpath (e.g. "GSTInvoiceTemplate.vm"), with the data map.
 */
@Service
public class TemplateDataBinderImpl implements TemplateDataBinder {

  /**
   * One engine is configured and initialised in the constructor, then shared by every render call.
   */
  private final VelocityEngine velocityEngine = new VelocityEngine();

  public TemplateDataBinderImpl() {
    velocityEngine.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
    velocityEngine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
    velocityEngine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
    // Logs through commons-logging instead of the log4j default, which writes velocity.log to the working directory.
    velocityEngine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, CommonsLogLogChute.class.getName());
    // Must come after every setProperty call, because the engine reads its settings when it
    // initialises.
    velocityEngine.init();
  }

  @Override
  public String bindTemplateData(String template, Map<String, Object> dataMap) {
    StringWriter writer = new StringWriter();
    // The template file is decoded as UTF-8, per the input encoding set above.
    velocityEngine.getTemplate(template).merge(new VelocityContext(dataMap), writer);
    return writer.toString();
  }
}
