/*
 * Gives Spring Data's stock CRUD access to DispatchDetails entities keyed by Long ids.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.DispatchDetails;

import org.springframework.data.repository.CrudRepository;

public interface DispatchDetailsRepository extends CrudRepository<DispatchDetails, Long> {
}
