// Stand-in for the finance library's EntityActionLedgerRepository: JPA access to entity_action_ledger.
package com.dortavik.finance.repository.mysql;

import com.dortavik.finance.entity.mysql.EntityActionLedger;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EntityActionLedgerRepository extends JpaRepository<EntityActionLedger, Long> {

  List<EntityActionLedger> findByEntityCodeInAndEntityTypeOrderByIdAsc(Collection<String> entityCodes, String entityType);
}
