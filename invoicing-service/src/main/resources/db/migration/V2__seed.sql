-- Rows the jobs read and nothing in the service creates.

-- Invoice and note numbering (InvoiceSequenceDaoImpl): issuer C, business codes PRIME P, ZOOM_CORPORATE Z,
-- ZOOM_FRANCHISE F, ZOOM_RETAIL R; types I, BS (InvoiceType) and CN, DN (NoteType); the Dortavik state's
-- code from the meta store (KA, MH); financial year 1819 (InvoiceUtils passes EIGHTEEN_NINETEEN).
INSERT INTO invoice_sequence (invoice_issuer, business_code, type, state_code, financial_year, client_type, sequence)
SELECT 'C', b.code, t.code, s.code, '1819', NULL, 0
FROM (SELECT 'P' AS code UNION ALL SELECT 'Z' UNION ALL SELECT 'F' UNION ALL SELECT 'R') b
CROSS JOIN (SELECT 'I' AS code UNION ALL SELECT 'BS' UNION ALL SELECT 'CN' UNION ALL SELECT 'DN') t
CROSS JOIN (SELECT 'KA' AS code UNION ALL SELECT 'MH') s;

-- E-mail templates read by InvoiceNotificationServiceImpl; subject and body are Velocity over its params map.
INSERT INTO email_template (created_at, updated_at, created_by, updated_by, code, subject, reply_to_email_list, body, from_email) VALUES
(NOW(3), NOW(3), 'system', 'system', 'INVOICE_CREATION_INTERNAL',
 'Invoice creation summary',
 'revenue.finance@company.example',
 'Invoice creation finished.\n\n$details\n',
 'invoicing@company.example'),
(NOW(3), NOW(3), 'system', 'system', 'INVOICE_EMAIL',
 'Invoice $InvoiceNumber dated $InvoiceDate',
 'revenue.finance@company.example',
 'Dear Customer,\n\nPlease find attached invoice $InvoiceNumber dated $InvoiceDate for INR $InvoiceAmount covering $numberOfTrips trip(s).\n#if($firstTripId != "")\nTrip documents:\n$firstTripId: $firstTripLink\n#foreach($tripId in $tripIdVsDocumentUrl.keySet())\n$tripId: $tripIdVsDocumentUrl.get($tripId)\n#end\n#end\n\nRegards,\n$!UserName\n$!UserEmailID\n$!UserContactNumber\n',
 'invoicing@company.example'),
(NOW(3), NOW(3), 'system', 'system', 'INVOICE_ZOOM_CORPORATE_EMAIL',
 'Invoice $InvoiceNumber dated $InvoiceDate',
 'revenue_zoom@company.example',
 'Dear Customer,\n\nPlease find attached invoice $InvoiceNumber dated $InvoiceDate for INR $InvoiceAmount.\n\nRegards,\n$!UserName\n$!UserEmailID\n$!UserContactNumber\n',
 'invoicing@company.example'),
(NOW(3), NOW(3), 'system', 'system', 'INVOICE_CLIENT_EMAIL_TEMPLATE',
 'Note against your invoice',
 'revenue.finance@company.example',
 'Dear Customer,\n\nPlease find attached a note issued against your invoice.\n\nRegards,\nFinance team\n',
 'invoicing@company.example'),
(NOW(3), NOW(3), 'system', 'system', 'INVOICE_DISPATCH_EMAIL',
 'Invoices dispatched',
 'revenue.finance@company.example',
 'Dear Customer,\n\nThe following invoices have been dispatched.\n#foreach($invoiceNumber in $invoiceMap.keySet())\n#set($dispatch = $dispatchDetails.get($invoiceNumber))\n#set($values = $formattedValues.get($invoiceNumber))\n$invoiceNumber dated $values.formattedCreatedDate for INR $values.formattedInvoiceAmount: sent $values.formattedDispatchDate by $dispatch.courierName, AWN $dispatch.courierAwnNumber, tracking $courierDetails.get($dispatch.courierName)\n#if($detailsRequired)\n#foreach($tripId in $documentMap.get($invoiceNumber).keySet())\n  $tripId: $documentMap.get($invoiceNumber).get($tripId)\n#end\n#end\n#end\n\nRegards,\n$!UserName\n$!UserEmailID\n$!UserContactNumber\n',
 'invoicing@company.example');

-- Reasons offered when raising a note (NoteServiceImpl lists the active ones).
INSERT INTO note_reason (created_at, updated_at, created_by, updated_by, reason, is_active) VALUES
(NOW(3), NOW(3), 'system', 'system', 'Rate difference', 1),
(NOW(3), NOW(3), 'system', 'system', 'Short delivery', 1),
(NOW(3), NOW(3), 'system', 'system', 'Damaged goods', 1),
(NOW(3), NOW(3), 'system', 'system', 'Billing error', 1);

-- The standard invoice template of each stand-in client (stubs/server data); InvoiceSettingServiceImpl needs one per
-- client and service type, and only createOrUpdateCmsSync, which nothing calls, would create it.
INSERT INTO invoice_template (created_at, updated_at, created_by, updated_by, service_type, client_code, is_custom, invoice_template_name, file_name) VALUES
(NOW(3), NOW(3), 'system', 'system', 'PRIME', 'ACME01', b'0', 'Standard Invoice Template', 'GSTInvoiceTemplate.vm'),
(NOW(3), NOW(3), 'system', 'system', 'ZOOM_CORPORATE', 'ZEN01', b'0', 'Standard Invoice Template', 'GSTInvoiceTemplate.vm'),
(NOW(3), NOW(3), 'system', 'system', 'PRIME', 'ORB01', b'0', 'Standard Invoice Template', 'GSTInvoiceTemplate.vm');
