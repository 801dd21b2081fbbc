-- Stand-in for Salesforce (not a real org): metadata of the stand-in org, read and changed by sforg.Meta.
-- Runs after seed.sql (it reads SF_FIELD to give every seeded field its permissions).

CREATE TABLE SF_VALIDATION_RULE (
  OBJECT_NAME VARCHAR NOT NULL,
  FULL_NAME VARCHAR NOT NULL,
  ACTIVE BOOLEAN DEFAULT TRUE,
  DESCRIPTION VARCHAR,
  ERROR_CONDITION_FORMULA VARCHAR,
  ERROR_MESSAGE VARCHAR,
  ERROR_DISPLAY_FIELD VARCHAR,
  PRIMARY KEY (OBJECT_NAME, FULL_NAME)
);
INSERT INTO SF_VALIDATION_RULE VALUES
 ('Account', 'Name_Not_Test', TRUE, 'Account names may not start with TEST', 'BEGINS(Name, ''TEST'')',
  'Account name must not start with TEST.', 'Name'),
 ('Account', 'Phone_Required_For_Web', FALSE, 'Web accounts need a phone number', 'AND(ISPICKVAL(AccountSource, ''Web''), ISBLANK(Phone))',
  'Enter a phone number for web accounts.', NULL),
 ('Invoice__c', 'Amount_Positive', TRUE, 'Invoice amounts are positive', 'Amount__c <= 0',
  'The amount must be greater than zero.', 'Amount__c');

CREATE TABLE SF_FIELD_PERMISSION (
  PROFILE_NAME VARCHAR NOT NULL,
  FIELD VARCHAR NOT NULL,
  EDITABLE BOOLEAN DEFAULT FALSE,
  READABLE BOOLEAN DEFAULT FALSE,
  PRIMARY KEY (PROFILE_NAME, FIELD)
);
-- System Administrator reads every field and edits every updateable one.
INSERT INTO SF_FIELD_PERMISSION (PROFILE_NAME, FIELD, EDITABLE, READABLE)
  SELECT 'System Administrator', OBJECT_NAME || '.' || NAME, UPDATEABLE, TRUE FROM SF_FIELD;
-- Standard User cannot see money fields or birthdates, and edits no invoice field.
INSERT INTO SF_FIELD_PERMISSION (PROFILE_NAME, FIELD, EDITABLE, READABLE)
  SELECT 'Standard User', OBJECT_NAME || '.' || NAME,
         UPDATEABLE AND TYPE <> 'currency' AND NAME <> 'Birthdate' AND OBJECT_NAME <> 'Invoice__c',
         TYPE <> 'currency' AND NAME <> 'Birthdate'
  FROM SF_FIELD;

-- Metadata types describeMetadata lists (CustomObject and Profile files are built from the org's tables).
CREATE TABLE SF_METADATA_TYPE (
  XML_NAME VARCHAR PRIMARY KEY,
  DIRECTORY_NAME VARCHAR NOT NULL,
  SUFFIX VARCHAR,
  IN_FOLDER BOOLEAN DEFAULT FALSE,
  META_FILE BOOLEAN DEFAULT FALSE
);
INSERT INTO SF_METADATA_TYPE VALUES
 ('CustomObject', 'objects', 'object', FALSE, FALSE),
 ('Profile', 'profiles', 'profile', FALSE, FALSE),
 ('ApexClass', 'classes', 'cls', FALSE, TRUE),
 ('Report', 'reports', 'report', TRUE, FALSE);

-- Plain metadata files. FILE_NAME is relative to "unpackaged/"; META_CONTENT, when set, goes to FILE_NAME-meta.xml.
-- A folder (TYPE 'ReportFolder') has no CONTENT, only its -meta.xml; FOLDER names the folder of a folder-held component.
CREATE TABLE SF_METADATA_FILE (
  TYPE VARCHAR NOT NULL,
  FULL_NAME VARCHAR NOT NULL,
  FOLDER VARCHAR,
  FILE_NAME VARCHAR NOT NULL,
  CONTENT CLOB,
  META_CONTENT CLOB,
  PRIMARY KEY (TYPE, FULL_NAME)
);
INSERT INTO SF_METADATA_FILE VALUES
 ('ApexClass', 'InvoiceService', NULL, 'classes/InvoiceService.cls',
'public with sharing class InvoiceService {
    public static Decimal total(Id accountId) {
        AggregateResult r = [SELECT SUM(Amount__c) s FROM Invoice__c WHERE Account__c = :accountId];
        return (Decimal) r.get(''s'');
    }
}
',
'<?xml version="1.0" encoding="UTF-8"?>
<ApexClass xmlns="http://soap.sforce.com/2006/04/metadata">
    <apiVersion>30.0</apiVersion>
    <status>Active</status>
</ApexClass>
'),
 ('ReportFolder', 'SalesReports', NULL, 'reports/SalesReports', NULL,
'<?xml version="1.0" encoding="UTF-8"?>
<ReportFolder xmlns="http://soap.sforce.com/2006/04/metadata">
    <accessType>Public</accessType>
    <name>Sales Reports</name>
    <publicFolderAccess>ReadOnly</publicFolderAccess>
</ReportFolder>
'),
 ('Report', 'SalesReports/MonthlyInvoices', 'SalesReports', 'reports/SalesReports/MonthlyInvoices.report',
'<?xml version="1.0" encoding="UTF-8"?>
<Report xmlns="http://soap.sforce.com/2006/04/metadata">
    <columns>
        <field>Invoice__c.Name</field>
    </columns>
    <columns>
        <field>Invoice__c.Amount__c</field>
    </columns>
    <format>Tabular</format>
    <name>Monthly Invoices</name>
    <reportType>CustomEntity$Invoice__c</reportType>
    <scope>organization</scope>
    <showDetails>true</showDetails>
    <timeFrameFilter>
        <dateColumn>Invoice__c.CreatedDate</dateColumn>
        <interval>INTERVAL_THISMONTH</interval>
    </timeFrameFilter>
</Report>
', NULL);
