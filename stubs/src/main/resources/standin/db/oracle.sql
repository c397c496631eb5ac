-- Stands in for the Oracle server's own objects the program uses: the data dictionary views
-- user_tables, ALL_TAB_COLUMNS and USER_TAB_COLUMNS, the PL/SQL package stored_functions, and INSTR with a 4th
-- argument. Loaded by standin.db.DatabaseServer after db/schema.sql.

CREATE VIEW user_tables AS
  SELECT table_name FROM INFORMATION_SCHEMA.TABLES
  WHERE table_schema = 'PUBLIC' AND table_type = 'BASE TABLE';

CREATE VIEW all_tab_columns AS
  SELECT table_schema AS owner, table_name, column_name,
         CASE data_type
           WHEN 'CHARACTER VARYING' THEN 'VARCHAR2'
           WHEN 'CHARACTER' THEN 'CHAR'
           WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB'
           WHEN 'TIMESTAMP' THEN 'DATE'
           WHEN 'DOUBLE PRECISION' THEN 'FLOAT'
           ELSE 'NUMBER' END AS data_type,
         CASE data_type
           WHEN 'CHARACTER VARYING' THEN character_maximum_length
           WHEN 'CHARACTER' THEN character_maximum_length
           WHEN 'CHARACTER LARGE OBJECT' THEN 4000
           WHEN 'TIMESTAMP' THEN 7
           ELSE 22 END AS data_length,
         ordinal_position AS column_id
  FROM INFORMATION_SCHEMA.COLUMNS
  WHERE table_schema = 'PUBLIC' AND is_visible = TRUE;

CREATE VIEW user_tab_columns AS
  SELECT table_name, column_name, data_type, data_length, column_id FROM all_tab_columns;

CREATE SCHEMA stored_functions;
CREATE ALIAS stored_functions.update_or_insert FOR 'standin.db.StoredFunctions.updateOrInsert';
CREATE ALIAS stored_functions.remove_Old_Reference FOR 'standin.db.StoredFunctions.removeOldReference';
CREATE ALIAS stored_functions.update_History_Table FOR 'standin.db.StoredFunctions.updateHistoryTable';

-- needs BUILTIN_ALIAS_OVERRIDE=TRUE
CREATE ALIAS INSTR FOR 'standin.db.StoredFunctions.instr';
