// Stand-in for Salesforce (not a real org): the in-process org. Its H2 database holds the describe data (SF_OBJECT,
// SF_FIELD), users, sessions and one record table per object. Also login, user info and describe calls.
package sforg;

import com.sforce.soap.partner.*;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.*;
import org.apache.axis.AxisFault;

/**
 * Serves partner API login, session, user info and describe calls from a local H2 database instead
 * of a Salesforce org; several results here fill only some of the fields that Salesforce returns,
 * as noted at each call.
 */
public class Org {
    private static final String MARKER = "-- @create-record-tables";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ExecutorService SERVER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sforg");
        t.setDaemon(true);
        return t;
    });

    /**
     * Runs a call on the org's own thread, as a server would, and waits for its answer. A caller that is stopped while
     * it waits ends there; the org's work finishes untouched on its thread.
     */
    public static <T> T call(Callable<T> work) throws RemoteException {
        try {
            return SERVER.submit(work).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RemoteException) throw (RemoteException) e.getCause();
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof java.lang.Error) throw (java.lang.Error) e.getCause();
            throw new AxisFault("UNKNOWN_EXCEPTION: " + e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AxisFault("UNKNOWN_EXCEPTION: " + e);
        }
    }

    /**
     * Opens the org database (system property sforg.db), seeding it first when it is empty. MAX_COMPACT_TIME=0 stops H2
     * from compacting the file for 200 ms on every close (each call opens and closes the database).
     * While another program holds the file, the call waits for its turn.
     */
    public static Connection open() throws SQLException {
        java.util.Properties props = new java.util.Properties();
        props.setProperty("MAX_COMPACT_TIME", "0");
        Connection c = null;
        for (int tries = 0; c == null; tries++) {
            try {
                c = DriverManager.getConnection(System.getProperty("sforg.db", "jdbc:h2:./sforg"), props);
            } catch (SQLException e) {
                // Another program has the file open for its call: take turns (up to about 10 s).
                if (e.getErrorCode() != org.h2.api.ErrorCode.DATABASE_ALREADY_OPEN_1 || tries >= 200) throw e;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
        try {
            synchronized (Org.class) {
                try (ResultSet rs = c.getMetaData().getTables(null, null, "SF_OBJECT", null)) {
                    if (rs.next()) return c;
                }
                String seed = resource("/sforg/seed.sql");
                int at = seed.indexOf(MARKER);
                runScript(c, seed.substring(0, at));
                createRecordTables(c);
                runScript(c, seed.substring(at));
                String meta = resource("/sforg/seed-metadata.sql");
                if (meta != null) runScript(c, meta);
            }
            return c;
        } catch (SQLException | RuntimeException e) {
            c.close();
            throw e;
        }
    }

    private static String resource(String name) throws SQLException {
        try (InputStream in = Org.class.getResourceAsStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException("cannot read " + name, e);
        }
    }

    private static void runScript(Connection c, String sql) throws SQLException {
        org.h2.tools.RunScript.execute(c, new java.io.StringReader(sql));
    }

    /** Creates one record table per SF_OBJECT row, with one column per SF_FIELD row ("Id" is the primary key). */
    private static void createRecordTables(Connection c) throws SQLException {
        List<String> objects = new ArrayList<>();
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT NAME FROM SF_OBJECT")) {
            while (rs.next()) objects.add(rs.getString(1));
        }
        for (String object : objects) {
            StringBuilder ddl = new StringBuilder("CREATE TABLE " + q(object) + " (");
            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT NAME, TYPE, LENGTH, PRECISION, SCALE FROM SF_FIELD WHERE OBJECT_NAME = ? ORDER BY POS")) {
                ps.setString(1, object);
                try (ResultSet rs = ps.executeQuery()) {
                    String sep = "";
                    while (rs.next()) {
                        ddl.append(sep).append(q(rs.getString(1))).append(' ').append(sqlType(rs.getString(2),
                                rs.getInt(3), rs.getInt(4), rs.getInt(5)));
                        if ("Id".equals(rs.getString(1))) ddl.append(" PRIMARY KEY");
                        sep = ", ";
                    }
                }
            }
            try (Statement s = c.createStatement()) {
                s.execute(ddl.append(')').toString());
            }
        }
    }

    /** Field types whose values are text (matched case-insensitively, truncated to their length). */
    public static final List<String> TEXT_TYPES = java.util.Arrays.asList("string", "textarea", "email", "phone", "url",
            "picklist", "multipicklist");

    /** The first column of each row a query returns, its parameters set in order. */
    public static List<String> strings(Connection c, String sql, Object... args) throws SQLException {
        List<String> out = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(rs.getString(1));
            }
        }
        return out;
    }

    /** Quotes an SQL identifier: q("Account") is "\"Account\"". */
    public static String q(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /** Wraps a database failure as the API does. */
    public static AxisFault fault(SQLException e) {
        return new AxisFault("UNKNOWN_EXCEPTION: " + e.getMessage());
    }

    /** A new record id: the object's key prefix and a 15-digit number from SF_ID_SEQ. */
    public static String newId(Connection c, String objectName) throws SQLException {
        String prefix;
        try (PreparedStatement ps = c.prepareStatement("SELECT KEY_PREFIX FROM SF_OBJECT WHERE NAME = ?")) {
            ps.setString(1, objectName);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) throw new SQLException("unknown object " + objectName);
                prefix = rs.getString(1);
            }
        }
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT NEXT VALUE FOR SF_ID_SEQ")) {
            rs.next();
            // Ids here are the key prefix plus 15 decimal digits, so they are 18 characters with
            // no case-checksum suffix, unlike Salesforce, whose 18-character ids end in a
            // three-character checksum of the 15-character id.
            return prefix + String.format("%015d", rs.getLong(1));
        }
    }

    /** SQL column type of a field of the given partner type. */
    public static String sqlType(String partnerType, Integer length, Integer precision, Integer scale) {
        switch (partnerType) {
            case "boolean": return "BOOLEAN";
            case "int": return "INTEGER";
            case "double": case "currency": case "percent":
                int p = precision == null || precision <= 0 ? 18 : precision;
                int s = scale == null ? 2 : Math.min(scale, p);
                return "DECIMAL(" + p + ", " + s + ")";
            case "date": return "DATE";
            case "datetime": return "TIMESTAMP";
            case "base64": return "CLOB";
            default: return "VARCHAR";
        }
    }

    /** The user id of a session; an unknown or missing session is an INVALID_SESSION_ID fault. */
    public static String checkSession(String sessionId) throws RemoteException {
        // A session is matched by id alone with no expiry check, so a session made by login stays
        // valid here, unlike Salesforce, where sessions time out after inactivity.
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement("SELECT USER_ID FROM SF_SESSION WHERE ID = ?")) {
            ps.setString(1, sessionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getString(1);
            }
        } catch (SQLException e) {
            throw fault(e);
        }
        throw new AxisFault("INVALID_SESSION_ID: Invalid Session ID found in SessionHeader: Illegal Session");
    }

    public static LoginResult login(String loginEndpoint, String user, String password) throws RemoteException {
        String base, version = "26.0";
        try {
            URL url = new URL(loginEndpoint);
            base = url.getProtocol() + "://" + url.getHost() + (url.getPort() < 0 ? "" : ":" + url.getPort());
        } catch (java.net.MalformedURLException e) {
            throw new AxisFault("INVALID_LOGIN: " + e.getMessage());
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/services/Soap/u/([0-9.]+)/?$").matcher(loginEndpoint);
        if (m.find()) version = m.group(1);
        try (Connection c = open()) {
            String userId = null;
            try (PreparedStatement ps = c.prepareStatement("SELECT u.\"Id\" FROM SF_LOGIN l JOIN \"User\" u"
                    + " ON u.\"Username\" = l.USERNAME WHERE l.USERNAME = ? AND l.PASSWORD = ?")) {
                ps.setString(1, user);
                ps.setString(2, password);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) userId = rs.getString(1);
                }
            }
            if (userId == null) {
                throw new AxisFault("INVALID_LOGIN: Invalid username, password, security token; or user locked out.");
            }
            String orgId;
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT ID FROM SF_ORG")) {
                rs.next();
                orgId = rs.getString(1);
            }
            byte[] bytes = new byte[24];
            RANDOM.nextBytes(bytes);
            StringBuilder sid = new StringBuilder(orgId).append('!');
            for (byte b : bytes) sid.append(String.format("%02x", b));
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO SF_SESSION (ID, USER_ID) VALUES (?, ?)")) {
                ps.setString(1, sid.toString());
                ps.setString(2, userId);
                ps.executeUpdate();
            }
            LoginResult r = new LoginResult();
            r.setSessionId(sid.toString());
            r.setUserId(userId);
            // The server URL reuses the login endpoint's host, unlike Salesforce, which returns
            // the org's instance host; userInfo is left unset in this LoginResult, though
            // Salesforce fills it on login.
            r.setServerUrl(base + "/services/Soap/u/" + version + "/" + orgId);
            r.setMetadataServerUrl(base + "/services/Soap/m/" + version + "/" + orgId);
            return r;
        } catch (SQLException e) {
            throw fault(e);
        }
    }

    public static GetServerTimestampResult getServerTimestamp() {
        GetServerTimestampResult r = new GetServerTimestampResult();
        r.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
        return r;
    }

    public static GetUserInfoResult getUserInfo(String userId) throws RemoteException {
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement("SELECT o.ID, o.NAME, o.CURRENCY_SYMBOL, u.\"Id\","
                + " u.\"Username\", u.\"Name\", u.\"Email\", u.\"TimeZoneSidKey\", u.\"LanguageLocaleKey\", u.\"LocaleSidKey\""
                + " FROM \"User\" u, SF_ORG o WHERE u.\"Id\" = ?")) {
            ps.setString(1, userId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) throw new AxisFault("INVALID_SESSION_ID: Invalid Session ID found in SessionHeader: Illegal Session");
                // Only the organization, currency, user identity and locale fields are set; fields
                // that Salesforce also returns here, such as profileId, roleId and userType, stay
                // unset.
                GetUserInfoResult r = new GetUserInfoResult();
                r.setOrganizationId(rs.getString(1));
                r.setOrganizationName(rs.getString(2));
                r.setCurrencySymbol(rs.getString(3));
                r.setUserId(rs.getString(4));
                r.setUserName(rs.getString(5));
                r.setUserFullName(rs.getString(6));
                r.setUserEmail(rs.getString(7));
                r.setUserTimeZone(rs.getString(8));
                r.setUserLanguage(rs.getString(9));
                r.setUserLocale(rs.getString(10));
                return r;
            }
        } catch (SQLException e) {
            throw fault(e);
        }
    }

    public static DescribeGlobalResult describeGlobal() throws RemoteException {
        try (Connection c = open(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT * FROM SF_OBJECT ORDER BY NAME")) {
            List<DescribeGlobalSObjectResult> list = new ArrayList<>();
            while (rs.next()) {
                DescribeGlobalSObjectResult o = new DescribeGlobalSObjectResult();
                o.setName(rs.getString("NAME"));
                o.setLabel(rs.getString("LABEL"));
                o.setKeyPrefix(rs.getString("KEY_PREFIX"));
                o.setLabelPlural(rs.getString("LABEL_PLURAL"));
                o.setActivateable(rs.getBoolean("ACTIVATEABLE"));
                o.setCustom(rs.getBoolean("CUSTOM"));
                o.setCustomSetting(rs.getBoolean("CUSTOM_SETTING"));
                o.setDeprecatedAndHidden(rs.getBoolean("DEPRECATED_AND_HIDDEN"));
                o.setFeedEnabled(rs.getBoolean("FEED_ENABLED"));
                o.setLayoutable(rs.getBoolean("LAYOUTABLE"));
                o.setQueryable(rs.getBoolean("QUERYABLE"));
                o.setReplicateable(rs.getBoolean("REPLICATEABLE"));
                o.setSearchable(rs.getBoolean("SEARCHABLE"));
                o.setTriggerable(rs.getBoolean("TRIGGERABLE"));
                o.setRetrieveable(rs.getBoolean("RETRIEVEABLE"));
                o.setCreateable(rs.getBoolean("CREATEABLE"));
                o.setUpdateable(rs.getBoolean("UPDATEABLE"));
                o.setMergeable(rs.getBoolean("MERGEABLE"));
                o.setDeletable(rs.getBoolean("DELETABLE"));
                o.setUndeletable(rs.getBoolean("UNDELETABLE"));
                list.add(o);
            }
            // The encoding and maxBatchSize of this result stay unset, whereas Salesforce fills
            // both.
            DescribeGlobalResult r = new DescribeGlobalResult();
            r.setSobjects(list.toArray(new DescribeGlobalSObjectResult[0]));
            return r;
        } catch (SQLException e) {
            throw fault(e);
        }
    }

    /** The canonical name of an object (matched case-insensitively), or null when there is none. */
    public static String objectName(Connection c, String name) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT NAME FROM SF_OBJECT WHERE UPPER(NAME) = UPPER(?)")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    public static DescribeSObjectResult describeSObject(String name) throws RemoteException {
        try (Connection c = open()) {
            String object = objectName(c, name);
            if (object == null) throw new AxisFault("INVALID_TYPE: sObject type '" + name + "' is not supported.");
            List<Field> fields = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement("SELECT * FROM SF_FIELD WHERE OBJECT_NAME = ? ORDER BY POS, NAME")) {
                ps.setString(1, object);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) fields.add(field(rs));
                }
            }
            List<ChildRelationship> children = new ArrayList<>();
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT OBJECT_NAME, NAME, REFERENCE_TO,"
                    + " CHILD_RELATIONSHIP_NAME, CASCADE_DELETE FROM SF_FIELD WHERE REFERENCE_TO IS NOT NULL ORDER BY OBJECT_NAME, POS")) {
                while (rs.next()) {
                    for (String target : rs.getString(3).split(",")) {
                        if (!target.trim().equals(object)) continue;
                        ChildRelationship cr = new ChildRelationship();
                        cr.setChildSObject(rs.getString(1));
                        cr.setField(rs.getString(2));
                        cr.setRelationshipName(rs.getString(4));
                        cr.setCascadeDelete(rs.getBoolean(5));
                        children.add(cr);
                    }
                }
            }
            // Only name, fields and child relationships are set; Salesforce also returns the
            // object's label, keyPrefix and capability flags such as createable and queryable in
            // this result.
            DescribeSObjectResult r = new DescribeSObjectResult();
            r.setName(object);
            r.setFields(fields.toArray(new Field[0]));
            r.setChildRelationships(children.toArray(new ChildRelationship[0]));
            return r;
        } catch (SQLException e) {
            throw fault(e);
        }
    }

    private static Field field(ResultSet rs) throws SQLException {
        Field f = new Field();
        String type = rs.getString("TYPE");
        f.setName(rs.getString("NAME"));
        f.setLabel(rs.getString("LABEL"));
        f.setType(FieldType.fromValue(type));
        String ref = rs.getString("REFERENCE_TO");
        if (ref != null && !ref.trim().isEmpty()) {
            String[] refs = ref.split(",");
            for (int i = 0; i < refs.length; i++) refs[i] = refs[i].trim();
            f.setReferenceTo(refs);
        }
        f.setRelationshipName(rs.getString("RELATIONSHIP_NAME"));
        String picklist = rs.getString("PICKLIST_VALUES");
        if (picklist != null) {
            String[] values = picklist.split(",");
            PicklistEntry[] entries = new PicklistEntry[values.length];
            for (int i = 0; i < values.length; i++) {
                // Each picklist entry gets only a value; Salesforce also gives each entry a label
                // and active and defaultValue flags.
                entries[i] = new PicklistEntry();
                entries[i].setValue(values[i]);
            }
            f.setPicklistValues(entries);
        }
        f.setCalculatedFormula(rs.getString("CALCULATED_FORMULA"));
        f.setNillable(rs.getBoolean("NILLABLE"));
        f.setUnique(rs.getBoolean("IS_UNIQUE"));
        f.setLength(rs.getInt("LENGTH"));
        f.setByteLength(rs.getInt("BYTE_LENGTH"));
        f.setDigits(rs.getInt("DIGITS"));
        f.setPrecision(rs.getInt("PRECISION"));
        f.setScale(rs.getInt("SCALE"));
        f.setDefaultValueFormula(rs.getString("DEFAULT_VALUE_FORMULA"));
        f.setHtmlFormatted((Boolean) rs.getObject("HTML_FORMATTED"));
        f.setDependentPicklist((Boolean) rs.getObject("DEPENDENT_PICKLIST"));
        f.setInlineHelpText(rs.getString("INLINE_HELP_TEXT"));
        f.setExternalId((Boolean) rs.getObject("EXTERNAL_ID"));
        f.setControllerName(rs.getString("CONTROLLER_NAME"));
        f.setNamePointing((Boolean) rs.getObject("NAME_POINTING"));
        f.setRelationshipOrder((Integer) rs.getObject("RELATIONSHIP_ORDER"));
        String soapType = rs.getString("SOAP_TYPE");
        f.setSoapType(SoapType.fromValue(soapType != null ? soapType : soapType(type)));
        f.setSortable((Boolean) rs.getObject("SORTABLE"));
        f.setAutoNumber(rs.getBoolean("AUTO_NUMBER"));
        f.setCalculated(rs.getBoolean("CALCULATED"));
        f.setCaseSensitive(rs.getBoolean("CASE_SENSITIVE"));
        f.setCustom(rs.getBoolean("CUSTOM"));
        f.setDefaultedOnCreate(rs.getBoolean("DEFAULTED_ON_CREATE"));
        f.setDeprecatedAndHidden(rs.getBoolean("DEPRECATED_AND_HIDDEN"));
        f.setFilterable(rs.getBoolean("FILTERABLE"));
        f.setGroupable(rs.getBoolean("GROUPABLE"));
        f.setIdLookup(rs.getBoolean("ID_LOOKUP"));
        f.setNameField(rs.getBoolean("NAME_FIELD"));
        f.setRestrictedPicklist(rs.getBoolean("RESTRICTED_PICKLIST"));
        f.setCreateable(rs.getBoolean("CREATEABLE"));
        f.setUpdateable(rs.getBoolean("UPDATEABLE"));
        return f;
    }

    private static String soapType(String type) {
        switch (type) {
            case "id": case "reference": return "tns:ID";
            case "boolean": return "xsd:boolean";
            case "double": case "currency": case "percent": return "xsd:double";
            case "int": return "xsd:int";
            case "date": return "xsd:date";
            case "datetime": return "xsd:dateTime";
            case "base64": return "xsd:base64Binary";
            default: return "xsd:string";
        }
    }
}
