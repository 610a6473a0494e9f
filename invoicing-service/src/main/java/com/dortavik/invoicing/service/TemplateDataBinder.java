/*
 * Fills a template string with values from a data map and returns the text.
 */
package com.dortavik.invoicing.service;

import java.util.Map;

public interface TemplateDataBinder {

    String bindTemplateData(String template, Map<String, Object> dataMap);

}
