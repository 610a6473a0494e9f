/*
 * Declares a lookup that reads one stored EnvironmentProperty by its name.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.entity.mysql.EnvironmentProperty;

public interface EnvironmentPropertyService {

    EnvironmentProperty getProperty(String name);
}
