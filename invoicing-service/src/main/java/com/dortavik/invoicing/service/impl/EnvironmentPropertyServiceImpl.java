/*
 * Looks up one environment property entity by name through the DAO, inside a Spring transaction.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.invoicing.dao.IEnvironmentPropertyDao;
import com.dortavik.invoicing.entity.mysql.EnvironmentProperty;
import com.dortavik.invoicing.service.EnvironmentPropertyService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EnvironmentPropertyServiceImpl implements EnvironmentPropertyService {

  @Autowired
  private IEnvironmentPropertyDao environmentPropertyDao;

  @Override
  @Transactional
  public EnvironmentProperty getProperty(String name) {
    // Returns the DAO result as is, without a null check, so callers must handle a missing
    // property.
    return environmentPropertyDao.getByName(name);
  }
}
