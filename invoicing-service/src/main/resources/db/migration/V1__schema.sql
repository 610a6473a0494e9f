-- Tables of the entities in com.dortavik.invoicing.entity.mysql and com.dortavik.finance.entity.mysql.
-- Audit columns come from BaseAuditableEntity, service_type from BaseServiceSegregator.

CREATE TABLE invoice_template (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  service_type VARCHAR(50),
  client_code VARCHAR(32) NOT NULL,
  is_custom BIT(1) NOT NULL,
  invoice_template_name VARCHAR(128) NOT NULL,
  file_name VARCHAR(128) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE invoice_setting (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  service_type VARCHAR(50),
  client_code VARCHAR(32) NOT NULL,
  annexure_code VARCHAR(255),
  annexure_name VARCHAR(255),
  is_custom_annexure BIT(1),
  display_client_legal_name BIT(1),
  display_invoice_period BIT(1),
  invoice_template_id BIGINT NOT NULL,
  gst_applicability VARCHAR(32),
  gst_state_iso_code VARCHAR(255),
  pod_required BIT(1),
  invoice_generation VARCHAR(255),
  billing_cycle INT,
  status VARCHAR(255),
  min_units_to_bill INT,
  max_units_to_bill INT,
  monthly_segregation VARCHAR(255),
  repeats_type VARCHAR(255),
  repeats_months VARCHAR(255),
  day_of_month VARCHAR(255),
  day_of_week VARCHAR(255),
  cron_expression VARCHAR(255),
  CONSTRAINT fk_invoice_setting_template FOREIGN KEY (invoice_template_id) REFERENCES invoice_template (id)
) ENGINE=InnoDB;

CREATE TABLE invoice (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  service_type VARCHAR(50),
  invoice_number VARCHAR(16) NOT NULL,
  type VARCHAR(32) NOT NULL,
  client_code VARCHAR(32) NOT NULL,
  client_entity_name VARCHAR(32) NOT NULL,
  status VARCHAR(64) NOT NULL,
  internal_status VARCHAR(64) NOT NULL,
  billed_from DATETIME(3),
  billed_to DATETIME(3),
  base_amount DECIMAL(19,2) NOT NULL,
  igst DECIMAL(19,2),
  sgst DECIMAL(19,2),
  cgst DECIMAL(19,2),
  ugst DECIMAL(19,2),
  total_amount DECIMAL(19,2) NOT NULL,
  remarks VARCHAR(128),
  dortavik_gstin VARCHAR(16) NOT NULL,
  dortavik_hsc VARCHAR(16) NOT NULL,
  dortavik_address VARCHAR(255) NOT NULL,
  client_gstin VARCHAR(16) NOT NULL,
  client_address VARCHAR(255) NOT NULL,
  client_pan VARCHAR(255) NOT NULL,
  place_of_supply VARCHAR(8),
  url VARCHAR(255),
  annexure_code VARCHAR(36),
  annexure_url VARCHAR(255),
  annexure_pdf_url VARCHAR(255),
  zipped_url VARCHAR(255),
  invoice_template_id BIGINT,
  UNIQUE KEY uk_invoice_number (invoice_number),
  CONSTRAINT fk_invoice_template FOREIGN KEY (invoice_template_id) REFERENCES invoice_template (id)
) ENGINE=InnoDB;

CREATE TABLE note (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  service_type VARCHAR(50),
  note_number VARCHAR(16) NOT NULL,
  type VARCHAR(32) NOT NULL,
  client_code VARCHAR(32) NOT NULL,
  status VARCHAR(64) NOT NULL,
  internal_status VARCHAR(64) NOT NULL,
  base_amount DECIMAL(19,2) NOT NULL,
  igst DECIMAL(19,2),
  sgst DECIMAL(19,2),
  cgst DECIMAL(19,2),
  ugst DECIMAL(19,2),
  total_amount DECIMAL(19,2) NOT NULL,
  remarks VARCHAR(255),
  dortavik_gstin VARCHAR(16) NOT NULL,
  dortavik_address VARCHAR(255) NOT NULL,
  client_gstin VARCHAR(16) NOT NULL,
  client_address VARCHAR(255) NOT NULL,
  client_pan VARCHAR(255) NOT NULL,
  place_of_supply VARCHAR(8),
  url VARCHAR(255),
  invoice_id BIGINT NOT NULL,
  UNIQUE KEY uk_note_number (note_number),
  CONSTRAINT fk_note_invoice FOREIGN KEY (invoice_id) REFERENCES invoice (id)
) ENGINE=InnoDB;

-- invoice_id stays nullable: a note's dispatch row (InvoiceDispatchServiceImpl.saveForNote) has no invoice.
CREATE TABLE dispatch_details (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  dispatched_at DATETIME(3) NOT NULL,
  courier_name VARCHAR(255) NOT NULL,
  courier_awn_number VARCHAR(255) NOT NULL,
  invoice_id BIGINT,
  note_id BIGINT,
  CONSTRAINT fk_dispatch_invoice FOREIGN KEY (invoice_id) REFERENCES invoice (id),
  CONSTRAINT fk_dispatch_note FOREIGN KEY (note_id) REFERENCES note (id)
) ENGINE=InnoDB;

CREATE TABLE invoice_change_log_details (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  invoice_number VARCHAR(255),
  change_log_id VARCHAR(255),
  cn_book_id VARCHAR(255),
  amount DECIMAL(19,2)
) ENGINE=InnoDB;

CREATE TABLE invoice_component (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  component_type VARCHAR(255) NOT NULL,
  invoice_id BIGINT,
  CONSTRAINT fk_component_invoice FOREIGN KEY (invoice_id) REFERENCES invoice (id)
) ENGINE=InnoDB;

CREATE TABLE invoice_trip_details (
  id BIGINT NOT NULL PRIMARY KEY,
  trip_id VARCHAR(255) NOT NULL,
  base_amount DECIMAL(19,2) NOT NULL,
  outstanding_amount DECIMAL(19,2) NOT NULL,
  status VARCHAR(255) NOT NULL,
  documents_url VARCHAR(255),
  CONSTRAINT fk_trip_details_component FOREIGN KEY (id) REFERENCES invoice_component (id)
) ENGINE=InnoDB;

CREATE TABLE invoice_consignment_details (
  id BIGINT NOT NULL PRIMARY KEY,
  cn_book_id VARCHAR(255) NOT NULL,
  base_amount DECIMAL(19,2) NOT NULL,
  outstanding_amount DECIMAL(19,2) NOT NULL,
  status VARCHAR(255) NOT NULL,
  CONSTRAINT fk_consignment_details_component FOREIGN KEY (id) REFERENCES invoice_component (id)
) ENGINE=InnoDB;

-- attachments holds comma-joined URLs, hence the width.
CREATE TABLE invoice_line_item_details (
  id BIGINT NOT NULL PRIMARY KEY,
  line_item_id VARCHAR(255) NOT NULL,
  description VARCHAR(255) NOT NULL,
  base_amount DECIMAL(19,2) NOT NULL,
  outstanding_amount DECIMAL(19,2) NOT NULL,
  status VARCHAR(255) NOT NULL,
  attachments VARCHAR(4000) NOT NULL,
  CONSTRAINT fk_line_item_details_component FOREIGN KEY (id) REFERENCES invoice_component (id)
) ENGINE=InnoDB;

CREATE TABLE note_component_mapping (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  component_id VARCHAR(255) NOT NULL,
  component_type VARCHAR(255) NOT NULL,
  amount DECIMAL(19,2),
  note_id BIGINT NOT NULL,
  reason VARCHAR(255),
  remarks VARCHAR(255),
  KEY idx_note_component_mapping_component (component_id),
  CONSTRAINT fk_note_component_mapping_note FOREIGN KEY (note_id) REFERENCES note (id)
) ENGINE=InnoDB;

-- One row per key; InvoiceSequenceDaoImpl locks it with SELECT ... FOR UPDATE and increments sequence.
CREATE TABLE invoice_sequence (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  invoice_issuer VARCHAR(32) NOT NULL,
  business_code VARCHAR(32) NOT NULL,
  type VARCHAR(32) NOT NULL,
  state_code VARCHAR(64) NOT NULL,
  financial_year VARCHAR(4) NOT NULL,
  client_type VARCHAR(2),
  sequence BIGINT NOT NULL,
  UNIQUE KEY uk_invoice_sequence (invoice_issuer, business_code, type, state_code, financial_year, client_type)
) ENGINE=InnoDB;

CREATE TABLE email_template (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  code VARCHAR(255) NOT NULL,
  subject VARCHAR(255),
  reply_to_email_list VARCHAR(255),
  body VARCHAR(4000),
  from_email VARCHAR(255),
  UNIQUE KEY uk_email_template_code (code)
) ENGINE=InnoDB;

CREATE TABLE note_reason (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created_at DATETIME(3),
  updated_at DATETIME(3),
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  reason VARCHAR(255) NOT NULL,
  is_active BIT(1) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE environment_property (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  is_active BIT(1) NOT NULL,
  value VARCHAR(4000)
) ENGINE=InnoDB;

-- finance EntityActionLedger: one state change of an invoice or note; created_timestamp in epoch millis.
CREATE TABLE entity_action_ledger (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  entity_code VARCHAR(255) NOT NULL,
  entity_type VARCHAR(255) NOT NULL,
  from_state_code VARCHAR(255),
  from_state_name VARCHAR(255),
  to_state_code VARCHAR(255) NOT NULL,
  to_state_name VARCHAR(255),
  created_timestamp BIGINT NOT NULL,
  created_by VARCHAR(255),
  KEY idx_entity_action_ledger_entity (entity_code, entity_type)
) ENGINE=InnoDB;
