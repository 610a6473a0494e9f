/*
 * Declares a lookup of one EnvironmentProperty entity by its name.
 */
package com.dortavik.invoicing.dao;

import com.dortavik.invoicing.entity.mysql.EnvironmentProperty;

public interface IEnvironmentPropertyDao {
  EnvironmentProperty getByName(String name);
}
