-- Stand-in for Salesforce (not a real org): describe data, users and records of the stand-in org.
-- Run once by sforg.Org.open() on an empty database. The record tables (one per SF_OBJECT row, one column per
-- SF_FIELD row) are created by Org at the marker line below, from SF_FIELD; the records follow it.

CREATE TABLE SF_OBJECT (
  NAME VARCHAR PRIMARY KEY, LABEL VARCHAR, KEY_PREFIX VARCHAR, LABEL_PLURAL VARCHAR,
  ACTIVATEABLE BOOLEAN DEFAULT FALSE, CUSTOM BOOLEAN DEFAULT FALSE, CUSTOM_SETTING BOOLEAN DEFAULT FALSE,
  DEPRECATED_AND_HIDDEN BOOLEAN DEFAULT FALSE, FEED_ENABLED BOOLEAN DEFAULT FALSE, LAYOUTABLE BOOLEAN DEFAULT TRUE,
  QUERYABLE BOOLEAN DEFAULT TRUE, REPLICATEABLE BOOLEAN DEFAULT TRUE, SEARCHABLE BOOLEAN DEFAULT TRUE,
  TRIGGERABLE BOOLEAN DEFAULT TRUE, RETRIEVEABLE BOOLEAN DEFAULT TRUE, CREATEABLE BOOLEAN DEFAULT TRUE,
  UPDATEABLE BOOLEAN DEFAULT TRUE, MERGEABLE BOOLEAN DEFAULT FALSE, DELETABLE BOOLEAN DEFAULT TRUE,
  UNDELETABLE BOOLEAN DEFAULT TRUE
);

CREATE TABLE SF_FIELD (
  OBJECT_NAME VARCHAR NOT NULL, NAME VARCHAR NOT NULL, POS INT, LABEL VARCHAR, TYPE VARCHAR NOT NULL,
  REFERENCE_TO VARCHAR, RELATIONSHIP_NAME VARCHAR, CHILD_RELATIONSHIP_NAME VARCHAR, CASCADE_DELETE BOOLEAN DEFAULT FALSE,
  PICKLIST_VALUES VARCHAR, CALCULATED_FORMULA VARCHAR, NILLABLE BOOLEAN DEFAULT TRUE, IS_UNIQUE BOOLEAN DEFAULT FALSE,
  LENGTH INT DEFAULT 0, BYTE_LENGTH INT DEFAULT 0, DIGITS INT DEFAULT 0, PRECISION INT DEFAULT 0, SCALE INT DEFAULT 0,
  DEFAULT_VALUE_FORMULA VARCHAR, HTML_FORMATTED BOOLEAN DEFAULT FALSE, DEPENDENT_PICKLIST BOOLEAN DEFAULT FALSE,
  INLINE_HELP_TEXT VARCHAR, EXTERNAL_ID BOOLEAN DEFAULT FALSE, CONTROLLER_NAME VARCHAR, NAME_POINTING BOOLEAN DEFAULT FALSE,
  RELATIONSHIP_ORDER INT, SOAP_TYPE VARCHAR, SORTABLE BOOLEAN DEFAULT TRUE, AUTO_NUMBER BOOLEAN DEFAULT FALSE,
  CALCULATED BOOLEAN DEFAULT FALSE, CASE_SENSITIVE BOOLEAN DEFAULT FALSE, CUSTOM BOOLEAN DEFAULT FALSE,
  DEFAULTED_ON_CREATE BOOLEAN DEFAULT FALSE, DEPRECATED_AND_HIDDEN BOOLEAN DEFAULT FALSE, FILTERABLE BOOLEAN DEFAULT TRUE,
  GROUPABLE BOOLEAN DEFAULT TRUE, ID_LOOKUP BOOLEAN DEFAULT FALSE, NAME_FIELD BOOLEAN DEFAULT FALSE,
  RESTRICTED_PICKLIST BOOLEAN DEFAULT FALSE, CREATEABLE BOOLEAN DEFAULT TRUE, UPDATEABLE BOOLEAN DEFAULT TRUE,
  DESCRIPTION VARCHAR,
  PRIMARY KEY (OBJECT_NAME, NAME)
);

CREATE TABLE SF_LOGIN (USERNAME VARCHAR PRIMARY KEY, PASSWORD VARCHAR NOT NULL);
CREATE TABLE SF_ORG (ID VARCHAR PRIMARY KEY, NAME VARCHAR, CURRENCY_SYMBOL VARCHAR);
CREATE TABLE SF_SESSION (ID VARCHAR PRIMARY KEY, USER_ID VARCHAR NOT NULL);
-- Record ids are key prefix + 15 digits; the seed records below use numbers under 1000.
CREATE SEQUENCE SF_ID_SEQ START WITH 1000;

INSERT INTO SF_OBJECT (NAME, LABEL, KEY_PREFIX, LABEL_PLURAL) VALUES
 ('Account', 'Account', '001', 'Accounts'),
 ('Contact', 'Contact', '003', 'Contacts');
UPDATE SF_OBJECT SET MERGEABLE = TRUE, FEED_ENABLED = TRUE;
INSERT INTO SF_OBJECT (NAME, LABEL, KEY_PREFIX, LABEL_PLURAL, CUSTOM) VALUES ('Invoice__c', 'Invoice', 'a00', 'Invoices', TRUE);
INSERT INTO SF_OBJECT (NAME, LABEL, KEY_PREFIX, LABEL_PLURAL, DELETABLE, UNDELETABLE, SEARCHABLE) VALUES
 ('User', 'User', '005', 'Users', FALSE, FALSE, TRUE);
INSERT INTO SF_OBJECT (NAME, LABEL, KEY_PREFIX, LABEL_PLURAL, TRIGGERABLE) VALUES ('Document', 'Document', '015', 'Documents', FALSE);
INSERT INTO SF_OBJECT (NAME, LABEL, KEY_PREFIX, LABEL_PLURAL, TRIGGERABLE, LAYOUTABLE, SEARCHABLE, CREATEABLE, UPDATEABLE,
  DELETABLE, UNDELETABLE) VALUES
 ('Profile', 'Profile', '00e', 'Profiles', FALSE, FALSE, FALSE, FALSE, FALSE, FALSE, FALSE),
 ('UserRole', 'Role', '00E', 'Roles', FALSE, FALSE, FALSE, FALSE, FALSE, FALSE, FALSE);
INSERT INTO SF_OBJECT (NAME, LABEL, KEY_PREFIX, LABEL_PLURAL, QUERYABLE, TRIGGERABLE, LAYOUTABLE, SEARCHABLE, REPLICATEABLE,
  CREATEABLE, UPDATEABLE, DELETABLE, UNDELETABLE) VALUES
 ('AccountFeed', 'Account Feed', '0D5', 'Account Feed', FALSE, FALSE, FALSE, FALSE, FALSE, FALSE, FALSE, FALSE, FALSE);

INSERT INTO SF_FIELD (OBJECT_NAME, NAME, POS, LABEL, TYPE, LENGTH, PRECISION, SCALE, REFERENCE_TO, RELATIONSHIP_NAME,
  CHILD_RELATIONSHIP_NAME, PICKLIST_VALUES) VALUES
 ('Account', 'Id', 1, 'Account ID', 'id', 18, 0, 0, NULL, NULL, NULL, NULL),
 ('Account', 'Name', 2, 'Account Name', 'string', 255, 0, 0, NULL, NULL, NULL, NULL),
 ('Account', 'AccountNumber', 3, 'Account Number', 'string', 40, 0, 0, NULL, NULL, NULL, NULL),
 ('Account', 'Type', 4, 'Account Type', 'picklist', 40, 0, 0, NULL, NULL, NULL, 'Prospect,Customer - Direct,Customer - Channel,Partner,Other'),
 ('Account', 'Industry', 5, 'Industry', 'picklist', 40, 0, 0, NULL, NULL, NULL, 'Banking,Manufacturing,Retail,Technology,Other'),
 ('Account', 'AccountSource', 6, 'Account Source', 'picklist', 40, 0, 0, NULL, NULL, NULL, 'Web,Phone Inquiry,Partner Referral,Other'),
 ('Account', 'Phone', 7, 'Account Phone', 'phone', 40, 0, 0, NULL, NULL, NULL, NULL),
 ('Account', 'Website', 8, 'Website', 'url', 255, 0, 0, NULL, NULL, NULL, NULL),
 ('Account', 'AnnualRevenue', 9, 'Annual Revenue', 'currency', 0, 18, 0, NULL, NULL, NULL, NULL),
 ('Account', 'NumberOfEmployees', 10, 'Employees', 'int', 0, 0, 0, NULL, NULL, NULL, NULL),
 ('Account', 'Description', 11, 'Account Description', 'textarea', 32000, 0, 0, NULL, NULL, NULL, NULL),

 ('Contact', 'Id', 1, 'Contact ID', 'id', 18, 0, 0, NULL, NULL, NULL, NULL),
 ('Contact', 'AccountId', 2, 'Account ID', 'reference', 18, 0, 0, 'Account', 'Account', 'Contacts', NULL),
 ('Contact', 'LastName', 3, 'Last Name', 'string', 80, 0, 0, NULL, NULL, NULL, NULL),
 ('Contact', 'FirstName', 4, 'First Name', 'string', 40, 0, 0, NULL, NULL, NULL, NULL),
 ('Contact', 'Title', 5, 'Title', 'string', 128, 0, 0, NULL, NULL, NULL, NULL),
 ('Contact', 'Email', 6, 'Email', 'email', 80, 0, 0, NULL, NULL, NULL, NULL),
 ('Contact', 'Phone', 7, 'Business Phone', 'phone', 40, 0, 0, NULL, NULL, NULL, NULL),
 ('Contact', 'Birthdate', 8, 'Birthdate', 'date', 0, 0, 0, NULL, NULL, NULL, NULL),
 ('Contact', 'HasOptedOutOfEmail', 9, 'Email Opt Out', 'boolean', 0, 0, 0, NULL, NULL, NULL, NULL),

 ('Invoice__c', 'Id', 1, 'Record ID', 'id', 18, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'Name', 2, 'Invoice Name', 'string', 80, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'Account__c', 3, 'Account', 'reference', 18, 0, 0, 'Account', 'Account__r', 'Invoices__r', NULL),
 ('Invoice__c', 'InvoiceNo__c', 4, 'Invoice No', 'string', 20, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'Status__c', 5, 'Status', 'picklist', 255, 0, 0, NULL, NULL, NULL, 'Draft,Sent,Paid,Cancelled'),
 ('Invoice__c', 'Tags__c', 6, 'Tags', 'multipicklist', 4099, 0, 0, NULL, NULL, NULL, 'Urgent,Export,Recurring'),
 ('Invoice__c', 'Amount__c', 7, 'Amount', 'currency', 0, 16, 2, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'Quantity__c', 8, 'Quantity', 'double', 0, 10, 2, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'LineCount__c', 9, 'Line Count', 'int', 0, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'Paid__c', 10, 'Paid', 'boolean', 0, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'IssueDate__c', 11, 'Issue Date', 'date', 0, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'SentAt__c', 12, 'Sent At', 'datetime', 0, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'Memo__c', 13, 'Memo', 'textarea', 255, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'ContactEmail__c', 14, 'Contact Email', 'email', 80, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'ContactPhone__c', 15, 'Contact Phone', 'phone', 40, 0, 0, NULL, NULL, NULL, NULL),
 ('Invoice__c', 'DetailUrl__c', 16, 'Detail URL', 'url', 255, 0, 0, NULL, NULL, NULL, NULL),

 ('User', 'Id', 1, 'User ID', 'id', 18, 0, 0, NULL, NULL, NULL, NULL),
 ('User', 'Username', 2, 'Username', 'string', 80, 0, 0, NULL, NULL, NULL, NULL),
 ('User', 'LastName', 3, 'Last Name', 'string', 80, 0, 0, NULL, NULL, NULL, NULL),
 ('User', 'FirstName', 4, 'First Name', 'string', 40, 0, 0, NULL, NULL, NULL, NULL),
 ('User', 'Name', 5, 'Full Name', 'string', 121, 0, 0, NULL, NULL, NULL, NULL),
 ('User', 'Email', 6, 'Email', 'email', 128, 0, 0, NULL, NULL, NULL, NULL),
 ('User', 'IsActive', 7, 'Active', 'boolean', 0, 0, 0, NULL, NULL, NULL, NULL),
 ('User', 'ProfileId', 8, 'Profile ID', 'reference', 18, 0, 0, 'Profile', 'Profile', 'Users', NULL),
 ('User', 'UserRoleId', 9, 'Role ID', 'reference', 18, 0, 0, 'UserRole', 'UserRole', 'Users', NULL),
 ('User', 'TimeZoneSidKey', 10, 'Time Zone', 'picklist', 40, 0, 0, NULL, NULL, NULL, 'Asia/Tokyo,America/Los_Angeles,Europe/London,GMT'),
 ('User', 'LocaleSidKey', 11, 'Locale', 'picklist', 40, 0, 0, NULL, NULL, NULL, 'ja_JP,en_US,en_GB'),
 ('User', 'LanguageLocaleKey', 12, 'Language', 'picklist', 40, 0, 0, NULL, NULL, NULL, 'en_US,ja'),

 ('Profile', 'Id', 1, 'Profile ID', 'id', 18, 0, 0, NULL, NULL, NULL, NULL),
 ('Profile', 'Name', 2, 'Name', 'string', 255, 0, 0, NULL, NULL, NULL, NULL),
 ('Profile', 'Description', 3, 'Description', 'string', 255, 0, 0, NULL, NULL, NULL, NULL),

 ('UserRole', 'Id', 1, 'Role ID', 'id', 18, 0, 0, NULL, NULL, NULL, NULL),
 ('UserRole', 'Name', 2, 'Name', 'string', 80, 0, 0, NULL, NULL, NULL, NULL),

 ('Document', 'Id', 1, 'Document ID', 'id', 18, 0, 0, NULL, NULL, NULL, NULL),
 ('Document', 'Name', 2, 'Document Name', 'string', 255, 0, 0, NULL, NULL, NULL, NULL),
 ('Document', 'ContentType', 3, 'MIME Type', 'string', 120, 0, 0, NULL, NULL, NULL, NULL),
 ('Document', 'Body', 4, 'Body', 'base64', 0, 0, 0, NULL, NULL, NULL, NULL),
 ('Document', 'Description', 5, 'Description', 'textarea', 255, 0, 0, NULL, NULL, NULL, NULL),

 ('AccountFeed', 'Id', 1, 'Feed Item ID', 'id', 18, 0, 0, NULL, NULL, NULL, NULL),
 ('AccountFeed', 'ParentId', 2, 'Parent ID', 'reference', 18, 0, 0, 'Account', 'Parent', 'Feeds', NULL),
 ('AccountFeed', 'Type', 3, 'Feed Item Type', 'picklist', 40, 0, 0, NULL, NULL, NULL, 'TextPost,LinkPost'),
 ('AccountFeed', 'Body', 4, 'Body', 'textarea', 5000, 0, 0, NULL, NULL, NULL, NULL);

-- Flags that follow from the type, then the ones particular to a field.
UPDATE SF_FIELD SET ID_LOOKUP = TRUE, NILLABLE = FALSE, CREATEABLE = FALSE, UPDATEABLE = FALSE, DEFAULTED_ON_CREATE = TRUE
 WHERE TYPE = 'id';
UPDATE SF_FIELD SET NILLABLE = FALSE, DEFAULTED_ON_CREATE = TRUE WHERE TYPE = 'boolean';
UPDATE SF_FIELD SET BYTE_LENGTH = LENGTH * 3
 WHERE TYPE IN ('id', 'string', 'reference', 'picklist', 'multipicklist', 'textarea', 'email', 'phone', 'url');
UPDATE SF_FIELD SET DIGITS = 9 WHERE TYPE = 'int';
UPDATE SF_FIELD SET GROUPABLE = FALSE WHERE TYPE IN ('double', 'currency', 'multipicklist');
UPDATE SF_FIELD SET GROUPABLE = FALSE, SORTABLE = FALSE, FILTERABLE = FALSE
 WHERE TYPE = 'base64' OR (TYPE = 'textarea' AND LENGTH > 255);
UPDATE SF_FIELD SET CASCADE_DELETE = TRUE WHERE OBJECT_NAME = 'AccountFeed' AND NAME = 'ParentId';
UPDATE SF_FIELD SET CUSTOM = TRUE WHERE RIGHT(NAME, 3) = '__c';
UPDATE SF_FIELD SET NAME_FIELD = TRUE WHERE NAME = 'Name' OR (OBJECT_NAME = 'Contact' AND NAME = 'LastName');
UPDATE SF_FIELD SET NILLABLE = FALSE WHERE NAME_FIELD AND OBJECT_NAME <> 'Invoice__c';
UPDATE SF_FIELD SET NILLABLE = FALSE WHERE OBJECT_NAME = 'User' AND NAME IN ('Username', 'LastName', 'Email', 'ProfileId', 'TimeZoneSidKey',
 'LocaleSidKey', 'LanguageLocaleKey');
UPDATE SF_FIELD SET RESTRICTED_PICKLIST = TRUE WHERE OBJECT_NAME = 'User' AND TYPE = 'picklist';
UPDATE SF_FIELD SET CREATEABLE = FALSE, UPDATEABLE = FALSE WHERE OBJECT_NAME = 'User' AND NAME = 'Name';
UPDATE SF_FIELD SET CREATEABLE = FALSE, UPDATEABLE = FALSE WHERE OBJECT_NAME IN ('Profile', 'UserRole', 'AccountFeed') AND TYPE <> 'id';
UPDATE SF_FIELD SET IS_UNIQUE = TRUE, ID_LOOKUP = TRUE WHERE OBJECT_NAME = 'User' AND NAME = 'Username';
UPDATE SF_FIELD SET IS_UNIQUE = TRUE, ID_LOOKUP = TRUE, EXTERNAL_ID = TRUE,
 INLINE_HELP_TEXT = 'Invoice number from the billing system', DESCRIPTION = 'External key used for upserts'
 WHERE OBJECT_NAME = 'Invoice__c' AND NAME = 'InvoiceNo__c';

INSERT INTO SF_ORG VALUES ('00D000000000000001', 'Example Org', '¥');
INSERT INTO SF_LOGIN VALUES ('admin@example.com', 'password');

UPDATE SF_FIELD SET EXTERNAL_ID = TRUE, ID_LOOKUP = TRUE WHERE OBJECT_NAME = 'Account' AND NAME = 'AccountNumber';
-- @create-record-tables (Org creates one table per SF_OBJECT row here)

INSERT INTO "Profile" ("Id", "Name", "Description") VALUES
 ('00e000000000000001', 'System Administrator', 'Full access'),
 ('00e000000000000002', 'Standard User', 'Sales and service');
INSERT INTO "UserRole" ("Id", "Name") VALUES ('00E000000000000001', 'CEO'), ('00E000000000000002', 'Sales Manager');
INSERT INTO "User" ("Id", "Username", "LastName", "FirstName", "Name", "Email", "IsActive", "ProfileId", "UserRoleId",
  "TimeZoneSidKey", "LocaleSidKey", "LanguageLocaleKey") VALUES
 ('005000000000000001', 'admin@example.com', 'User', 'Admin', 'Admin User', 'admin@example.com', TRUE,
  '00e000000000000001', '00E000000000000001', 'Asia/Tokyo', 'ja_JP', 'en_US');

INSERT INTO "Account" ("Id", "Name", "AccountNumber", "Type", "Industry", "AccountSource", "Phone", "Website", "AnnualRevenue",
  "NumberOfEmployees", "Description") VALUES
 ('001000000000000001', 'Acme Corporation', 'A-0001', 'Customer - Direct', 'Manufacturing', 'Web', '03-1234-5678',
  'https://acme.example.com', 50000000, 250, 'Our oldest customer.'),
 ('001000000000000002', 'Globex Inc', 'A-0002', 'Prospect', 'Technology', 'Phone Inquiry', '06-2345-6789',
  'https://globex.example.com', 1200000, 40, NULL),
 ('001000000000000003', '株式会社サンプル', 'A-0003', 'Partner', 'Retail', 'Partner Referral', NULL, NULL, NULL, 12,
  '複数行の
説明');

INSERT INTO "Contact" ("Id", "AccountId", "LastName", "FirstName", "Title", "Email", "Phone", "Birthdate", "HasOptedOutOfEmail") VALUES
 ('003000000000000001', '001000000000000001', 'Smith', 'John', 'Buyer', 'john.smith@acme.example.com', '03-1234-5679', DATE '1980-04-01', FALSE),
 ('003000000000000002', '001000000000000001', 'Jones', 'Mary', 'CFO', 'mary.jones@acme.example.com', NULL, NULL, TRUE),
 ('003000000000000003', '001000000000000002', 'Brown', 'Ken', NULL, 'ken.brown@globex.example.com', NULL, DATE '1975-12-31', FALSE),
 ('003000000000000004', '001000000000000003', '山田', '太郎', '部長', 'taro.yamada@sample.example.jp', '045-111-2222', NULL, FALSE);

INSERT INTO "Invoice__c" ("Id", "Name", "Account__c", "InvoiceNo__c", "Status__c", "Tags__c", "Amount__c", "Quantity__c",
  "LineCount__c", "Paid__c", "IssueDate__c", "SentAt__c", "Memo__c", "ContactEmail__c", "ContactPhone__c", "DetailUrl__c") VALUES
 ('a00000000000000001', 'INV-2024-001', '001000000000000001', 'INV-001', 'Paid', 'Urgent;Recurring', 120000.00, 12.50, 3, TRUE,
  DATE '2024-01-15', TIMESTAMP '2024-01-15 01:30:00', 'Paid by bank transfer', 'john.smith@acme.example.com', '03-1234-5679',
  'https://billing.example.com/INV-001'),
 ('a00000000000000002', 'INV-2024-002', '001000000000000001', 'INV-002', 'Sent', NULL, 80000.00, 4.00, 1, FALSE,
  DATE '2024-02-01', TIMESTAMP '2024-02-01 09:00:00', NULL, NULL, NULL, NULL),
 ('a00000000000000003', 'INV-2024-003', '001000000000000002', 'INV-003', 'Draft', 'Export', 5400.50, 1.00, 2, FALSE,
  DATE '2024-03-10', NULL, 'Draft for review', 'ken.brown@globex.example.com', NULL, NULL);

INSERT INTO "Document" ("Id", "Name", "ContentType", "Body", "Description") VALUES
 ('015000000000000001', 'hello.txt', 'text/plain', 'SGVsbG8sIHdvcmxkIQ==', 'A small text file');

INSERT INTO "AccountFeed" ("Id", "ParentId", "Type", "Body") VALUES
 ('0D5000000000000001', '001000000000000001', 'TextPost', 'Signed the yearly contract.');
