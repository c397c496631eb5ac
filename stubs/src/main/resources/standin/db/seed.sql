-- Stands in for the data of the production database: a small coherent data set (three centers,
-- modules of two sensors and a hybrid, a cable to a patch panel, tests, repairs, transfers).
-- Loaded by standin.db.DatabaseServer after db/schema.sql and standin/db/oracle.sql.

INSERT INTO center_description VALUES ('GENEVA', 'GVA', 'transfers@geneva.example');
INSERT INTO center_description VALUES ('LYON', 'LYN', 'transfers@lyon.example');
INSERT INTO center_description VALUES ('PISA', 'PSA', 'transfers@pisa.example');
-- the carrier the transfer dialog proposes (By:); never a sender or receiver
INSERT INTO center_description VALUES ('CONVEYOR', 'CNV', NULL);

INSERT INTO tool_description VALUES (1, 'GVA-PROBE', 'GENEVA', 'measurement', 'Probe station for IV and CV');
INSERT INTO tool_description VALUES (2, 'GVA-BENCH', 'GENEVA', 'assembly', 'Assembly and repair bench');
INSERT INTO tool_description VALUES (3, 'LYN-PROBE', 'LYON', 'measurement', 'Probe station for IV and CV');
INSERT INTO tool_description VALUES (4, 'PSA-SCOPE', 'PISA', 'inspection', 'Microscope for visual inspection');

-- Type descriptions are one word: the object browser's export splits history lines on spaces.
INSERT INTO object_description (object, description, type, type_description, version, version_description, isacable)
  VALUES ('MOD', 'Detector module', 'M2S', 'Module-2-sensors', '1', 'First series', 'F');
INSERT INTO object_description (object, description, type, type_description, version, version_description, isacable)
  VALUES ('SEN', 'Silicon sensor', 'S320', 'Sensor-320um', '1', 'First series', 'F');
INSERT INTO object_description (object, description, type, type_description, version, version_description, isacable)
  VALUES ('SEN', 'Silicon sensor', 'S500', 'Sensor-500um', '1', 'First series', 'F');
INSERT INTO object_description (object, description, type, type_description, version, version_description, isacable)
  VALUES ('HYB', 'Readout hybrid', 'H4', 'Hybrid-4-chips', '1', 'First series', 'F');
INSERT INTO object_description (object, description, type, type_description, version, version_description, isacable)
  VALUES ('CABLE', 'Optical ribbon', 'C12', 'Ribbon of 12 fibres', '1', 'First series', 'T');
INSERT INTO object_description (object, description, type, type_description, version, version_description, isacable)
  VALUES ('PATCHPANEL', 'Patch panel', 'P96', 'Panel of 96 ports', '1', 'First series', 'F');

INSERT INTO object_assembly_description VALUES ('MOD', 'M2S', '1', 'SEN', 'S320', '1', 2);
INSERT INTO object_assembly_description VALUES ('MOD', 'M2S', '1', 'HYB', 'H4', '1', 1);

-- MODU0001 is complete; MODU0002 holds one sensor of two and no hybrid.
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('MODU0001', 'MOD', 'M2S', '1', NULL, NULL);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('MODU0002', 'MOD', 'M2S', '1', NULL, NULL);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('SENS0001', 'SEN', 'S320', '1', 'MODU0001', 1);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('SENS0002', 'SEN', 'S320', '1', 'MODU0001', 2);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('HYBR0001', 'HYB', 'H4', '1', 'MODU0001', 3);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('SENS0003', 'SEN', 'S320', '1', 'MODU0002', 1);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('SENS0004', 'SEN', 'S320', '1', NULL, NULL);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('SENS0005', 'SEN', 'S500', '1', NULL, NULL);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('HYBR0002', 'HYB', 'H4', '1', NULL, NULL);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('CABL0001', 'CABLE', 'C12', '1', NULL, NULL);
INSERT INTO object_assembly (object_id, object, type, version, container_id, number_in_container) VALUES ('PPAN0001', 'PATCHPANEL', 'P96', '1', NULL, NULL);

-- History, oldest first (history_id follows the order of the rows).
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('MODU0001', 'ready', NULL, 'Registration', '1', 'GENEVA', 'F', to_date('2024-01-10 09:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('MODU0002', 'ready', NULL, 'Registration', '1', 'GENEVA', 'F', to_date('2024-01-10 09:05:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0001', 'ready', NULL, 'Registration', '1', 'GENEVA', 'F', to_date('2024-01-10 09:10:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0002', 'ready', NULL, 'Registration', '1', 'GENEVA', 'F', to_date('2024-01-10 09:15:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0003', 'ready', NULL, 'Registration', '1', 'GENEVA', 'F', to_date('2024-01-10 09:20:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('HYBR0001', 'ready', NULL, 'Registration', '1', 'GENEVA', 'F', to_date('2024-01-10 09:25:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('CABL0001', 'ready', NULL, 'Registration', '1', 'GENEVA', 'F', to_date('2024-01-10 09:30:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('PPAN0001', 'ready', NULL, 'Registration', '1', 'GENEVA', 'F', to_date('2024-01-10 09:35:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0004', 'ready', NULL, 'Registration', '1', 'LYON', 'F', to_date('2024-01-12 10:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0005', 'ready', NULL, 'Registration', '1', 'LYON', 'F', to_date('2024-01-12 10:05:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('HYBR0002', 'ready', NULL, 'Registration', '1', 'PISA', 'F', to_date('2024-01-15 11:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
-- sensor qualification (IV + CV)
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0001', 'ready', NULL, 'QUALIF', '1', 'GENEVA', 'F', to_date('2024-02-01 14:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0002', 'ready', NULL, 'QUALIF', '1', 'GENEVA', 'F', to_date('2024-02-01 15:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0003', 'running', NULL, 'QUALIF', '1', 'GENEVA', 'F', to_date('2024-02-02 10:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0004', 'ready', NULL, 'QUALIF', '1', 'LYON', 'F', to_date('2024-02-05 09:30:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0005', 'ready', NULL, 'QUALIF', '1', 'LYON', 'T', to_date('2024-02-05 11:30:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
-- special result on SENS0003
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0003', 'ready', NULL, 'FREEACTION', '1', 'GENEVA', 'F', to_date('2024-02-08 16:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
-- finished transfer LYN-000001: SENS0004 from LYON to GENEVA
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0004', 'shipping', 'LYN-000001', 'QUALIF', '1', 'LYON', 'F', to_date('2024-02-20 08:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0004', 'ready', 'LYN-000001', 'shipping', '1', 'GENEVA', 'F', to_date('2024-02-23 12:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
-- assembly of MODU0001, then of MODU0002 (SENS0004 in it for a while)
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0001', 'ready', NULL, 'Assembly', '1', 'GENEVA', 'F', to_date('2024-03-01 10:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0002', 'ready', NULL, 'Assembly', '1', 'GENEVA', 'F', to_date('2024-03-01 10:10:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('HYBR0001', 'ready', NULL, 'Assembly', '1', 'GENEVA', 'F', to_date('2024-03-01 10:20:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0003', 'ready', NULL, 'Assembly', '1', 'GENEVA', 'F', to_date('2024-03-05 09:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0004', 'ready', NULL, 'Assembly', '1', 'GENEVA', 'F', to_date('2024-03-05 09:30:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0004', 'ready', NULL, 'De-Assembly', '1', 'GENEVA', 'F', to_date('2024-03-10 15:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'MODU0002');
-- repair of MODU0001
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('MODU0001', 'ready', NULL, 'REPAIR', '1', 'GENEVA', 'F', to_date('2024-03-15 11:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
-- connection MODU0001 -> CABL0001 -> PPAN0001
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('MODU0001', 'ready', NULL, 'CONNECTION', '1', 'GENEVA', 'F', to_date('2024-03-20 14:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('CABL0001', 'ready', NULL, 'CONNECTION', '1', 'GENEVA', 'F', to_date('2024-03-20 14:00:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('CABL0001', 'ready', NULL, 'CONNECTION', '1', 'GENEVA', 'F', to_date('2024-03-20 14:10:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
-- ongoing transfer GVA-000002: MODU0002 (with SENS0003) from GENEVA to LYON
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('MODU0002', 'shipping', 'GVA-000002', 'Registration', '1', 'GENEVA', 'F', to_date('2024-04-02 08:30:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);
-- validation of SENS0005 (its VALIDATION_1_SEN_ row below), read by SensorStatusChecker
INSERT INTO history (object_id, position, transfer_id, current_action, current_action_version, center, faulty, sequence, old_container_id) VALUES ('SENS0005', 'ready', NULL, 'VALIDATION', '1', 'LYON', 'T', to_date('2024-02-10 10:15:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);

INSERT INTO transfers (transfer_id, receiver, provider, time_issued, time_arrived, description, sender, carrier, issued_at, arrived_at)
  VALUES ('LYN-000001', 'GENEVA', 'LYON', to_date('2024-02-20 08:00:00', 'YYYY-MM-DD HH24:MI:SS'), to_date('2024-02-23 12:00:00', 'YYYY-MM-DD HH24:MI:SS'),
          'Sensor for the second module', 'LYON', 'LYON', to_date('2024-02-20 08:00:00', 'YYYY-MM-DD HH24:MI:SS'), to_date('2024-02-23 12:00:00', 'YYYY-MM-DD HH24:MI:SS'));
INSERT INTO transfers (transfer_id, receiver, provider, time_issued, time_arrived, description, sender, carrier, issued_at, arrived_at)
  VALUES ('GVA-000002', 'LYON', 'GENEVA', to_date('2024-04-02 08:30:00', 'YYYY-MM-DD HH24:MI:SS'), NULL,
          'Half-built module for the second sensor', 'GENEVA', 'GENEVA', to_date('2024-04-02 08:30:00', 'YYYY-MM-DD HH24:MI:SS'), NULL);

INSERT INTO transfer_objects VALUES ('MODU0001', 'GENEVA', '0', 'IN_USE');
INSERT INTO transfer_objects VALUES ('MODU0002', 'GENEVA', 'GVA-000002', 'SHIPPING');
INSERT INTO transfer_objects VALUES ('SENS0001', 'GENEVA', '0', 'DONE');
INSERT INTO transfer_objects VALUES ('SENS0002', 'GENEVA', '0', 'DONE');
INSERT INTO transfer_objects VALUES ('SENS0003', 'GENEVA', '0', 'DONE');
INSERT INTO transfer_objects VALUES ('SENS0004', 'GENEVA', 'LYN-000001', 'READY');
INSERT INTO transfer_objects VALUES ('SENS0005', 'LYON', '0', 'BAD');
INSERT INTO transfer_objects VALUES ('HYBR0001', 'GENEVA', '0', 'DONE');
INSERT INTO transfer_objects VALUES ('HYBR0002', 'PISA', '0', 'READY');
INSERT INTO transfer_objects VALUES ('CABL0001', 'GENEVA', '0', 'IN_USE');
INSERT INTO transfer_objects VALUES ('PPAN0001', 'GENEVA', '0', 'IN_USE');

INSERT INTO transferbarcode_definition VALUES (1, 'Sending between centers', 'ACRONYM-NBDIGITS', 6);
INSERT INTO brother_version VALUES ('ENABLE', 'http://127.0.0.1/photos/');

INSERT INTO link_description VALUES ('READOUT', 1, 'MOD', 'Module output');
INSERT INTO link_description VALUES ('READOUT', 2, 'CABLE', 'Optical ribbon');
INSERT INTO link_description VALUES ('READOUT', 3, 'PATCHPANEL', 'Patch panel input');
INSERT INTO link VALUES ('READOUT', 1, 'MODU0001', 1, 'READOUT', 2, 'CABL0001', 1, NULL, NULL, NULL, NULL, NULL, 'T', 'F', 'T', 'F', NULL, NULL);
INSERT INTO link VALUES ('READOUT', 2, 'CABL0001', 2, 'READOUT', 3, 'PPAN0001', 1, '3', 'A', '2', '4', '5', 'T', 'F', 'T', 'F', NULL, NULL);

INSERT INTO status_tbl VALUES ('reference');
INSERT INTO status_tbl VALUES ('valid');
INSERT INTO status_tbl VALUES ('notvalid');
INSERT INTO status_tbl VALUES ('notconform');
INSERT INTO status_tbl VALUES ('running');
INSERT INTO position_tbl VALUES ('ready');
INSERT INTO position_tbl VALUES ('running');
INSERT INTO position_tbl VALUES ('shipping');
INSERT INTO position_tbl VALUES ('faulty');
INSERT INTO problem_description VALUES (1, 'Scratch on the surface');
INSERT INTO problem_description VALUES (2, 'High leakage current');
INSERT INTO problem_description VALUES (3, 'Broken bond');
INSERT INTO known_problem VALUES ('SENS0005', 2);
INSERT INTO known_problem VALUES ('HYBR0002', 3);
INSERT INTO diagnostic_description VALUES ('SPECIAL', 'SEN', '0', 'No defect');
INSERT INTO diagnostic_description VALUES ('SPECIAL', 'SEN', '1', 'Minor defect, usable');
INSERT INTO diagnostic_description VALUES ('SPECIAL', 'SEN', '-1', 'Defect, object faulty');
INSERT INTO diagnostic_description VALUES ('SPECIAL', 'MOD', '0', 'No defect');
INSERT INTO diagnostic_description VALUES ('SPECIAL', 'MOD', '1', 'Minor defect, usable');
INSERT INTO diagnostic_description VALUES ('SPECIAL', 'MOD', '-1', 'Defect, object faulty');
INSERT INTO diagnostic_description VALUES ('REPAIRBASE', 'SEN', '0', 'Repaired');
INSERT INTO diagnostic_description VALUES ('REPAIRBASE', 'MOD', '0', 'Repaired');
INSERT INTO specific_action VALUES ('Registration');
INSERT INTO specific_action VALUES ('Assembly');
INSERT INTO specific_action VALUES ('De-Assembly');
INSERT INTO specific_action VALUES ('shipping');
INSERT INTO specific_action VALUES ('CONNECTION');

-- Actions: (action, type, action_version, object, version, output_format, description, composite, extra)
INSERT INTO action_description VALUES ('IV', NULL, '1', 'SEN', NULL,
  'I_LEAK float, V_DEPL float, IV_CURVE varchar(4000), V_STEPS varchar(4000), IV_val VARCHAR(32)', 'Sensor IV curve', 0, '0');
INSERT INTO action_description VALUES ('CV', NULL, '1', 'SEN', NULL,
  'C_END float, V_FD float, CV_val VARCHAR(32)', 'Sensor CV curve', 0, '0');
INSERT INTO action_description VALUES ('QUALIF', NULL, '1', 'SEN', NULL,
  'IV_1_SEN_ NUMBER(10), CONSTRAINT QUALIF_SEN_IV FOREIGN KEY (IV_1_SEN_) REFERENCES IV_1_SEN_ (test_id), IV_val VARCHAR(32), CV_1_SEN_ NUMBER(10), CONSTRAINT QUALIF_SEN_CV FOREIGN KEY (CV_1_SEN_) REFERENCES CV_1_SEN_ (test_id), CV_val VARCHAR(32)',
  'Sensor qualification', 1, '0');
INSERT INTO action_description VALUES ('VALIDATION', NULL, '1', 'SEN', NULL,
  'GLOBAL_VAL VARCHAR(32), VALIDATION_val VARCHAR(32)', 'Sensor validation', 0, '0');
INSERT INTO action_description VALUES ('SPECIAL', NULL, '1', 'SEN', NULL,
  'SPECIAL VARCHAR2(4000), SPECIAL_val VARCHAR(32)', 'Special result', 0, '0');
INSERT INTO action_description VALUES ('FREEACTION', NULL, '1', 'SEN', NULL,
  'SPECIAL_1_SEN_ NUMBER(10), CONSTRAINT FREEACTION_SEN_SPECIAL FOREIGN KEY (SPECIAL_1_SEN_) REFERENCES SPECIAL_1_SEN_ (test_id), SPECIAL_val VARCHAR(32)',
  'Free action', 1, '0');
INSERT INTO action_description VALUES ('REPAIRBASE', NULL, '1', 'SEN', NULL,
  'REPAIRBASE VARCHAR2(4000), REPAIRBASE_val VARCHAR(32)', 'Repair', 0, '0');
INSERT INTO action_description VALUES ('REPAIR', NULL, '1', 'SEN', NULL,
  'REPAIRBASE_1_SEN_ NUMBER(10), CONSTRAINT REPAIR_SEN_BASE FOREIGN KEY (REPAIRBASE_1_SEN_) REFERENCES REPAIRBASE_1_SEN_ (test_id), REPAIRBASE_val VARCHAR(32)',
  'Repair', 1, '0');
INSERT INTO action_description VALUES ('SPECIAL', NULL, '1', 'MOD', NULL,
  'SPECIAL VARCHAR2(4000), SPECIAL_val VARCHAR(32)', 'Special result', 0, '0');
INSERT INTO action_description VALUES ('FREEACTION', NULL, '1', 'MOD', NULL,
  'SPECIAL_1_MOD_ NUMBER(10), CONSTRAINT FREEACTION_MOD_SPECIAL FOREIGN KEY (SPECIAL_1_MOD_) REFERENCES SPECIAL_1_MOD_ (test_id), SPECIAL_val VARCHAR(32)',
  'Free action', 1, '0');
INSERT INTO action_description VALUES ('REPAIRBASE', NULL, '1', 'MOD', NULL,
  'REPAIRBASE VARCHAR2(4000), REPAIRBASE_val VARCHAR(32)', 'Repair', 0, '0');
INSERT INTO action_description VALUES ('REPAIR', NULL, '1', 'MOD', NULL,
  'REPAIRBASE_1_MOD_ NUMBER(10), CONSTRAINT REPAIR_MOD_BASE FOREIGN KEY (REPAIRBASE_1_MOD_) REFERENCES REPAIRBASE_1_MOD_ (test_id), REPAIRBASE_val VARCHAR(32)',
  'Repair', 1, '0');

-- Parameter sets: (action, type, action_version, object, version, input_id, input_description, input_values, status, description)
INSERT INTO action_input_description VALUES ('IV', NULL, '1', 'SEN', NULL, 1, 'V_MAX, V_STEP', '500, 50', 'reference', 'Standard IV');
INSERT INTO action_input_description VALUES ('CV', NULL, '1', 'SEN', NULL, 2, 'V_MAX, FREQUENCY', '400, 10000', 'reference', 'Standard CV');
INSERT INTO action_input_description VALUES ('QUALIF', NULL, '1', 'SEN', NULL, 3, NULL, NULL, 'reference', 'Qualification');
INSERT INTO action_input_description VALUES ('VALIDATION', NULL, '1', 'SEN', NULL, 4, NULL, NULL, 'reference', 'Validation');
INSERT INTO action_input_description VALUES ('SPECIAL', NULL, '1', 'SEN', NULL, 5, NULL, NULL, 'reference', 'Special result');
INSERT INTO action_input_description VALUES ('FREEACTION', NULL, '1', 'SEN', NULL, 6, NULL, NULL, 'reference', 'Free action');
INSERT INTO action_input_description VALUES ('REPAIRBASE', NULL, '1', 'SEN', NULL, 7, NULL, NULL, 'reference', 'Repair');
INSERT INTO action_input_description VALUES ('REPAIR', NULL, '1', 'SEN', NULL, 8, NULL, NULL, 'reference', 'Repair');
INSERT INTO action_input_description VALUES ('SPECIAL', NULL, '1', 'MOD', NULL, 9, NULL, NULL, 'reference', 'Special result');
INSERT INTO action_input_description VALUES ('FREEACTION', NULL, '1', 'MOD', NULL, 10, NULL, NULL, 'reference', 'Free action');
INSERT INTO action_input_description VALUES ('REPAIRBASE', NULL, '1', 'MOD', NULL, 11, NULL, NULL, 'reference', 'Repair');
INSERT INTO action_input_description VALUES ('REPAIR', NULL, '1', 'MOD', NULL, 12, NULL, NULL, 'reference', 'Repair');

-- Results. Columns: object_id, test_id, tool_id, parent_action, input_id, tdate, status, then the outputs.
INSERT INTO IV_1_SEN_ VALUES ('SENS0001', 1, 1, 'QUALIF', 1, to_date('2024-02-01 13:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference',
  0.82, 180, '0.00 0.41 0.62 0.74 0.79 0.81 0.82 0.83 0.84 0.85 0.86', '0 50 100 150 200 250 300 350 400 450 500', ':0:', 'A. Martin', 'first IV');
INSERT INTO IV_1_SEN_ VALUES ('SENS0002', 2, 1, 'QUALIF', 1, to_date('2024-02-01 14:30:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference',
  1.10, 175, '0.00 0.52 0.80 0.95 1.02 1.06 1.08 1.10 1.12 1.13 1.15', '0 50 100 150 200 250 300 350 400 450 500', ':0:', 'A. Martin', NULL);
-- an earlier IV of SENS0002, set aside (Test status screen)
INSERT INTO IV_1_SEN_ VALUES ('SENS0002', 23, 1, 'QUALIF', 1, to_date('2024-01-31 16:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'notvalid',
  3.40, 150, '0.00 1.10 2.00 2.60 3.00 3.20 3.30 3.40 3.50 3.60 3.70', '0 50 100 150 200 250 300 350 400 450 500', ':1:', 'A. Martin', 'probe needle slipped');
INSERT INTO IV_1_SEN_ VALUES ('SENS0003', 3, 1, 'QUALIF', 1, to_date('2024-02-02 09:30:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference',
  0.95, 190, '0.00 0.45 0.70 0.84 0.90 0.93 0.95 0.97 0.99 1.01 1.03', '0 50 100 150 200 250 300 350 400 450 500', ':0:', 'A. Martin', NULL);
INSERT INTO IV_1_SEN_ VALUES ('SENS0004', 4, 3, 'QUALIF', 1, to_date('2024-02-05 09:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference',
  0.70, 185, '0.00 0.35 0.55 0.64 0.68 0.70 0.71 0.72 0.73 0.74 0.75', '0 50 100 150 200 250 300 350 400 450 500', ':0:', 'C. Durand', NULL);
INSERT INTO IV_1_SEN_ VALUES ('SENS0005', 5, 3, 'QUALIF', 1, to_date('2024-02-05 11:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference',
  12.4, 260, '0.00 1.20 2.90 4.80 6.70 8.40 9.90 11.00 12.40 15.80 21.30', '0 50 100 150 200 250 300 350 400 450 500', ':-1:', 'C. Durand', 'breakdown above 400 V');
INSERT INTO CV_1_SEN_ VALUES ('SENS0001', 6, 1, 'QUALIF', 2, to_date('2024-02-01 13:30:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 21.5, 180, ':0:', 'A. Martin', NULL);
INSERT INTO CV_1_SEN_ VALUES ('SENS0002', 7, 1, 'QUALIF', 2, to_date('2024-02-01 14:45:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 21.8, 176, ':0:', 'A. Martin', NULL);
INSERT INTO CV_1_SEN_ VALUES ('SENS0004', 8, 3, 'QUALIF', 2, to_date('2024-02-05 09:20:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 21.2, 186, ':0:', 'C. Durand', NULL);
INSERT INTO CV_1_SEN_ VALUES ('SENS0005', 9, 3, 'QUALIF', 2, to_date('2024-02-05 11:20:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 14.9, 255, ':0:', 'C. Durand', NULL);
INSERT INTO QUALIF_1_SEN_ VALUES ('SENS0001', 10, 1, 'QUALIF', 3, to_date('2024-02-01 14:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 1, ':0:', 6, ':0:', ':0:');
INSERT INTO QUALIF_1_SEN_ VALUES ('SENS0002', 11, 1, 'QUALIF', 3, to_date('2024-02-01 15:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 2, ':0:', 7, ':0:', ':0:');
INSERT INTO QUALIF_1_SEN_ VALUES ('SENS0003', 12, 1, 'QUALIF', 3, to_date('2024-02-02 10:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'running', 3, ':0:', NULL, NULL, NULL);
INSERT INTO QUALIF_1_SEN_ VALUES ('SENS0004', 13, 3, 'QUALIF', 3, to_date('2024-02-05 09:30:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 4, ':0:', 8, ':0:', ':0:');
INSERT INTO QUALIF_1_SEN_ VALUES ('SENS0005', 14, 3, 'QUALIF', 3, to_date('2024-02-05 11:30:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 5, ':-1:', 9, ':0:', ':-1:');
INSERT INTO VALIDATION_1_SEN_ VALUES ('SENS0001', 15, 1, 'VALIDATION', 4, to_date('2024-02-10 10:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', ':0:', ':0:', 'A. Martin', NULL);
INSERT INTO VALIDATION_1_SEN_ VALUES ('SENS0002', 16, 1, 'VALIDATION', 4, to_date('2024-02-10 10:05:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', ':0:', ':0:', 'A. Martin', NULL);
INSERT INTO VALIDATION_1_SEN_ VALUES ('SENS0004', 17, 3, 'VALIDATION', 4, to_date('2024-02-10 10:10:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', ':0:', ':0:', 'C. Durand', NULL);
INSERT INTO VALIDATION_1_SEN_ VALUES ('SENS0005', 18, 3, 'VALIDATION', 4, to_date('2024-02-10 10:15:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', ':-1:', ':-1:', 'C. Durand', 'high leakage');
INSERT INTO SPECIAL_1_SEN_ VALUES ('SENS0003', 19, 4, 'FREEACTION', 5, to_date('2024-02-08 16:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference',
  'Edge chipped near the guard ring, outside the active area', ':1:', 'B. Rossi', 'seen at reception');
INSERT INTO FREEACTION_1_SEN_ VALUES ('SENS0003', 20, 4, 'FREEACTION', 6, to_date('2024-02-08 16:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 19, ':1:', ':1:');
INSERT INTO REPAIRBASE_1_MOD_ VALUES ('MODU0001', 21, 2, 'REPAIR', 11, to_date('2024-03-15 11:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference',
  'Re-bonded channel 17 of chip 2', ':0:', 'A. Martin', NULL);
INSERT INTO REPAIR_1_MOD_ VALUES ('MODU0001', 22, 2, 'REPAIR', 12, to_date('2024-03-15 11:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'reference', 21, ':0:', ':0:');
