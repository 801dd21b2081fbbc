/*
 * Wraps a Salesforce partner SOAP stub and a metadata stub, and caches object and field
 * descriptions in an in-memory H2 database that it hands out as Vector tables. The constructor
 * applies the proxy settings and creates the SOBJECTINFO and COLUMNINFO tables. login must run
 * next: it creates both stubs, attaches the session header to them and fills SOBJECTINFO through
 * loadSObjects. The get and filter methods then read SOBJECTINFO, while describeFields refills
 * COLUMNINFO with one object's fields, which getCustomFieldRows then queries. Metadata calls poll
 * their asynchronous results, and remote failures are rethrown unchanged through sneakyThrow.
 */
import com.sforce.soap._2006._04.metadata.AsyncRequestState;
import com.sforce.soap._2006._04.metadata.AsyncResult;
import com.sforce.soap._2006._04.metadata.CustomField;
import com.sforce.soap._2006._04.metadata.Metadata;
import com.sforce.soap._2006._04.metadata.MetadataBindingStub;
import com.sforce.soap._2006._04.metadata.MetadataServiceLocator;
import com.sforce.soap._2006._04.metadata.PackageTypeMembers;
import com.sforce.soap._2006._04.metadata.RetrieveMessage;
import com.sforce.soap._2006._04.metadata.RetrieveRequest;
import com.sforce.soap._2006._04.metadata.RetrieveResult;
import com.sforce.soap._2006._04.metadata.UpdateMetadata;
import com.sforce.soap._2006._04.metadata._package;
import com.sforce.soap.partner.ChildRelationship;
import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.GetUserInfoResult;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.LoginScopeHeader;
import com.sforce.soap.partner.PicklistEntry;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.SessionHeader;
import com.sforce.soap.partner.SforceServiceLocator;
import com.sforce.soap.partner.SoapBindingStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JProgressBar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.components.net.TransportClientPropertiesFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SalesforceConnection {

    /**
     * Set by the constructor and used only by login, which shows a status text on it once
     * authentication succeeds.
     */
    private JProgressBar progressBar;
    /**
     * Login endpoint including the /services/Soap/u/<version> suffix. This URL and the two below
     * are kept only so getSessionInfo can report them.
     */
    private String loginUrl;
    private String serverUrl;
    private String metadataServerUrl;
    /**
     * Session returned by login. It is put into the SessionHeader of both stubs and reported by
     * getSessionInfo.
     */
    private String sessionId;

    /**
     * In-memory H2 connection holding SOBJECTINFO and COLUMNINFO. It is opened in the constructor
     * and shut down by closeConnection.
     */
    Connection dbConnection;
    /**
     * Both stubs stay null until login succeeds, so every method that calls Salesforce needs a
     * prior login.
     */
    SoapBindingStub partnerStub;
    MetadataBindingStub metadataStub;
    /**
     * Used when neither the saved connection nor the api_ver system property gives a usable
     * version. login may overwrite it, and getValidationRules sends it both as the request version
     * and as the package version.
     */
    public String apiVersion = "26.0";

    public SalesforceConnection(JProgressBar progressBar) {

        boolean notUseProxy;
        String proxyHost;
        String proxyPort;
        String proxyUser;
        String proxyPassword;

        // Proxy values come from the shared AppSettings singleton and are read once per instance.
        final AppSettings appSettings = AppSettings.getInstance();
        notUseProxy = appSettings.getNotUseProxy();
        proxyHost = appSettings.getProxyHost();
        proxyPort = appSettings.getProxyPort();
        proxyUser = appSettings.getProxyUser();
        proxyPassword = appSettings.getProxyPassword();

        Properties properties = System.getProperties();
        // Proxy properties are written only when a proxy is to be used; otherwise any http.proxy
        // values already in the JVM stay as they are. Null settings become empty strings because
        // Properties, being a Hashtable, rejects null values.
        if(!notUseProxy)
        {
            properties.setProperty("http.proxyHost", ((proxyHost == null) ? "" :  proxyHost));
            properties.setProperty("http.proxyPort", ((proxyPort == null) ? "" :  proxyPort));
            properties.setProperty("http.proxyUser", ((proxyUser == null) ? "" :  proxyUser));
            properties.setProperty("http.proxyPassword", ((proxyPassword == null) ? "" :  proxyPassword));
        }

        // Replace Axis' cached transport properties so the proxy settings above are read again
        try {
            Field field = TransportClientPropertiesFactory.class
                                    .getDeclaredField("cache");

            field.setAccessible(true);

            Map cache = new HashMap();

            field.set(field, cache);

        } catch (Exception e) {
            // A failure here is only printed and construction continues, so Axis keeps whatever
            // transport properties it had cached.
            e.printStackTrace();
        }

        try {
            if (dbConnection != null) {
                dbConnection.close();
            }
            // Loads the H2 driver class so that DriverManager can resolve the jdbc:h2 URL.
            Class.forName("org.h2.Driver");
            // A named in-memory H2 database is shared by every connection in the JVM that uses the
            // same URL while one stays open. That is why the tables are dropped before being
            // created again.
            dbConnection = DriverManager.getConnection("jdbc:h2:mem:memory;DB_CLOSE_ON_EXIT=true");
            dbConnection.createStatement().execute(
                            "drop table IF EXISTS SOBJECTINFO, COLUMNINFO");
            // The twenty columns follow the order of getSObjectInfoColumns and of the parameters
            // bound in loadSObjects. The filter methods rely on Name and Label being the first
            // two.
            dbConnection
                    .createStatement()
                    .execute(
                            "CREATE TABLE SOBJECTINFO( "
                            + "                  Name varchar "
                            + "                 ,Label varchar "
                            + "                 ,KeyPrefix varchar "
                            + "                 ,LabelPlural varchar "
                            + "                 ,Activateable boolean "
                            + "                 ,Custom boolean "
                            + "                 ,CustomSetting boolean "
                            + "                 ,DeprecatedAndHidden boolean "
                            + "                 ,FeedEnabled boolean "
                            + "                 ,Layoutable boolean "
                            + "                 ,Queryable boolean "
                            + "                 ,Replicateable boolean "
                            + "                 ,Searchable boolean "
                            + "                 ,Triggerable boolean "
                            + "                 ,Retrieveable boolean "
                            + "                 ,Createable boolean "
                            + "                 ,Updateable boolean "
                            + "                 ,Mergeable boolean "
                            + "                 ,Deletable boolean "
                            + "                 ,Undeletable boolean "
                            + "                 )                              ");
            // The thirty-seven columns match, by position, the rows built by describeFields and
            // the headers of getColumnInfoColumns. Every value is stored as text, so booleans
            // become the strings true and false, which getCustomFieldRows compares against.
            dbConnection
                    .createStatement()
                    .execute(
                            "CREATE TABLE COLUMNINFO( "							
                                    + "      X_Name                    varchar(100) "
                                    + "     ,X_Label                   varchar(100) "
                                    + "     ,X_Type                    varchar(100) "
                                    + "     ,X_ReferenceTo             varchar "
                                    + "     ,X_RelationshipName        varchar "
                                    + "     ,X_PicklistValues          varchar "
                                    + "     ,X_CalculatedFormula       varchar "
                                    + "     ,X_Nillable                varchar(100) "
                                    + "     ,X_Unique                  varchar(100) "
                                    + "     ,X_Length                  varchar(100) "
                                    + "     ,X_ByteLength              varchar(100) "
                                    + "     ,X_Digits                  varchar(100) "
                                    + "     ,X_Precision               varchar(100) "
                                    + "     ,X_Scale                   varchar(100) "
                                    + "     ,X_DefaultValueFormula     varchar(100) "
                                    + "     ,X_HtmlFormatted           varchar(100) "
                                    + "     ,X_DependentPicklist       varchar(100) "
                                    + "     ,X_InlineHelpText          varchar "
                                    + "     ,X_ExternalId              varchar(100) "
                                    + "     ,X_ControllerName          varchar(100) "
                                    + "     ,X_NamePointing            varchar(100) "
                                    + "     ,X_RelationshipOrder       varchar(100) "
                                    + "     ,X_SoapType                varchar(100) "
                                    + "     ,X_Sortable                varchar(100) "
                                    + "     ,X_AutoNumber              varchar(100) "
                                    + "     ,X_Calculated              varchar "
                                    + "     ,X_CaseSensitive           varchar(100) "
                                    + "     ,X_Custom                  varchar(100) "
                                    + "     ,X_DefaultedOnCreate       varchar(100) "
                                    + "     ,X_DeprecatedAndHidden     varchar(100) "
                                    + "     ,X_Filterable              varchar(100) "
                                    + "     ,X_Groupable               varchar(100) "
                                    + "     ,X_IdLookup                varchar(100) "
                                    + "     ,X_NameField               varchar(100) "
                                    + "     ,X_RestrictedPicklist      varchar(100) "
                                    + "     ,X_Createable              varchar(100) "
                                    + "     ,X_Updateable              varchar(100) "
                                    + " )");
        } catch (Exception e) {
            // A database setup failure is only printed, so later table reads throw inside their
            // own catch blocks and return empty results.
            e.printStackTrace();
        }

        this.progressBar = progressBar;
    }

    /**
     * Reads the named saved connection, authenticates against the partner API, wires both stubs to
     * the returned session and loads the object list. If connectionName is not among the saved
     * connections, connectInfo is null and the first get throws a NullPointerException before the
     * try block.
     */
    public final void login(String connectionName) throws TrialExpiredException {
        java.util.HashMap connectInfo = (java.util.HashMap) AppSettings.getInstance().getConnections().get(connectionName);
        String url = (String) connectInfo.get("url");
        String userName = (String) connectInfo.get("username");
        String password = (String) connectInfo.get("password");
        String apiver = (String) connectInfo.get("apiver");
        String portalId = (String) connectInfo.get("portalId");
        String orgId = (String) connectInfo.get("orgId");
        try {
            SforceServiceLocator sfl = new SforceServiceLocator();

            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            // Version precedence is the connection's apiver if it parses as a number above 18,
            // otherwise the api_ver system property exactly as given, otherwise the current
            // apiVersion. On a fresh instance that is 26.0; otherwise it is whatever an earlier
            // login set.
            if (apiver != null && apiver.length() != 0
                    && isValidApiVersion(apiver)) {
                this.apiVersion = apiver;
            } else {
                this.apiVersion = System.getProperty("api_ver") == null ? this.apiVersion
                        : System.getProperty("api_ver");
            }
            url += "/services/Soap/u/" + this.apiVersion;
            sfl.setSoapEndpointAddress(url);
            partnerStub = (SoapBindingStub) sfl.getSoap();
            // Calls through the partner stub time out after sixty seconds.
            partnerStub.setTimeout(60000);
            // A non-empty portal id turns this into a scoped login. The header carries both the
            // portal id and the organization id and must be set before the login call below.
            if (portalId != null && !portalId.isEmpty()) {
                LoginScopeHeader loginScopeHeader = new LoginScopeHeader();
                loginScopeHeader.setPortalId(portalId);
                loginScopeHeader.setOrganizationId(orgId);
                SforceServiceLocator locator = new SforceServiceLocator();
                partnerStub.setHeader(locator.getServiceName().getNamespaceURI(), "LoginScopeHeader", loginScopeHeader);
            }
            
            loginUrl = url;
            // Gzip is enabled on both requests and responses, here for the partner stub and in the
            // same way for the metadata stub below.
            partnerStub._setProperty("transport.http.acceptGzip", "true");
            partnerStub._setProperty("transport.http.gzipRequest", "true");

            // Login goes to loginUrl. The next step points the stub at the returned serverUrl,
            // which every later partner call then uses.
            LoginResult loginResult = partnerStub.login(userName, password);
            serverUrl = loginResult.getServerUrl();
            partnerStub._setProperty(
                    "javax.xml.rpc.service.endpoint.address",
                    loginResult.getServerUrl());

            // One SessionHeader object, holding the new session id, is attached to both the
            // partner stub and the metadata stub.
            SessionHeader sh = new SessionHeader();
            sessionId = loginResult.getSessionId();
            sh.setSessionId(sessionId);
            SforceServiceLocator loc = new SforceServiceLocator();
            partnerStub.setHeader(loc.getServiceName().getNamespaceURI(),
                    "SessionHeader", sh);

            MetadataServiceLocator msl = new MetadataServiceLocator();
            // The metadata endpoint comes from the login result rather than from the locator's
            // default address.
            metadataStub = (MetadataBindingStub) msl.getMetadata();
            metadataServerUrl = loginResult.getMetadataServerUrl();
            metadataStub._setProperty(
                    "javax.xml.rpc.service.endpoint.address",
                    loginResult.getMetadataServerUrl());
            metadataStub._setProperty("transport.http.acceptGzip", "true");
            metadataStub._setProperty("transport.http.gzipRequest", "true");
            metadataStub.setHeader(msl.getServiceName()
                    .getNamespaceURI(), "SessionHeader", sh);


            // The licence check uses the server's timestamp. If it returns false,
            // TrialExpiredException ends the login before any objects are loaded or the connection
            // is recorded as the last used one.
            String debugMode = System.getProperty("lic");
            if (!"ignore".equals(debugMode)){
                if (!LicenseUtils.isLicenseValid(partnerStub.getServerTimestamp().getTimestamp().getTime())){
                    throw new TrialExpiredException(this);
                }
            }

            // The status text is shown before loadSObjects, which makes one describeGlobal call
            // and refills SOBJECTINFO.
            this.progressBar.setString("Connection Successful. Now loading SObjects.");
            loadSObjects();

            // Only a login that got this far is stored as lastconnection and persisted.
            AppSettings.getInstance().getOthers().put("lastconnection", connectionName);
            AppSettings.getInstance().saveOthers();

        } catch (Throwable t) {
            // Every failure, including TrialExpiredException and checked SOAP exceptions, leaves
            // through sneakyThrow unwrapped, so callers see the original exception type.
            throw sneakyThrow(t);
        }
    }

    /**
     * Shuts down the H2 database, which discards the in-memory tables, and then closes the
     * connection. Any error, including a null connection, is ignored.
     */
    public final void closeConnection() {
        try {
            dbConnection.createStatement().execute("shutdown");
            dbConnection.close();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces SOBJECTINFO with one row per object from describeGlobal. Deleting first keeps
     * repeated logins from duplicating rows. A database error is printed and can leave the table
     * partly filled, while remote errors are rethrown.
     */
    private void loadSObjects() {
        try {
            dbConnection.createStatement().executeUpdate(
                    "delete from SOBJECTINFO");

            String sql = "insert into SOBJECTINFO values "
                    + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // One prepared statement is reused for every object, and all twenty parameters are
            // rebound on each pass.
            PreparedStatement pstmt = dbConnection.prepareStatement(sql);
            DescribeGlobalResult descGlobalResult = partnerStub.describeGlobal();
            for (DescribeGlobalSObjectResult describeGlobalSObjectResult : descGlobalResult
                    .getSobjects()) {
                pstmt.setString(1, describeGlobalSObjectResult.getName());
                pstmt.setString(2, describeGlobalSObjectResult.getLabel());
                pstmt.setString(3, describeGlobalSObjectResult.getKeyPrefix());
                pstmt.setString(4, describeGlobalSObjectResult.getLabelPlural());
                pstmt.setBoolean(5, describeGlobalSObjectResult.isActivateable());
                pstmt.setBoolean(6, describeGlobalSObjectResult.isCustom());
                pstmt.setBoolean(7,
                        describeGlobalSObjectResult.isCustomSetting());
                pstmt.setBoolean(8,
                        describeGlobalSObjectResult.isDeprecatedAndHidden());
                pstmt.setBoolean(9, describeGlobalSObjectResult.isFeedEnabled());
                pstmt.setBoolean(10,
                        describeGlobalSObjectResult.isLayoutable());
                pstmt.setBoolean(11, describeGlobalSObjectResult.isQueryable());
                pstmt.setBoolean(12,
                        describeGlobalSObjectResult.isReplicateable());
                pstmt.setBoolean(13, describeGlobalSObjectResult.isSearchable());
                pstmt.setBoolean(14,
                        describeGlobalSObjectResult.isTriggerable());
                pstmt.setBoolean(15,
                        describeGlobalSObjectResult.isRetrieveable());
                pstmt.setBoolean(16, describeGlobalSObjectResult.isCreateable());
                pstmt.setBoolean(17, describeGlobalSObjectResult.isUpdateable());
                pstmt.setBoolean(18, describeGlobalSObjectResult.isMergeable());
                pstmt.setBoolean(19, describeGlobalSObjectResult.isDeletable());
                pstmt.setBoolean(20, describeGlobalSObjectResult.isUndeletable());
                pstmt.executeUpdate();
            }
            pstmt.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Header names for SOBJECTINFO rows, in the table's column order, for use as table model
     * columns.
     */
    public static Vector getSObjectInfoColumns() {
        Vector column = new Vector();
        column.add("Name");
        column.add("Label");
        column.add("KeyPrefix");
        column.add("LabelPlural");
        column.add("Activateable");
        column.add("Custom");
        column.add("CustomSetting");
        column.add("DeprecatedAndHidden");
        column.add("FeedEnabled");
        column.add("Layoutable");
        column.add("Queryable");
        column.add("Replicateable");
        column.add("Searchable");
        column.add("Triggerable");
        column.add("Retrieveable");
        column.add("Createable");
        column.add("Updateable");
        column.add("Mergeable");
        column.add("Deletable");
        column.add("Undeletable");
        return column;
    }

    /**
     * Returns every SOBJECTINFO row as a Vector of column values in table order. On a database
     * error the rows read so far are returned, and before login the result is empty.
     */
    public final Vector getSObjectInfo() {
        Vector rows = new Vector();
        try {
            ResultSet rs = dbConnection.createStatement().executeQuery(
                    "select * from SOBJECTINFO");
            ResultSetMetaData meta = rs.getMetaData();

            while (rs.next()) {
                Vector row = new Vector();

                // The column count comes from the result set metadata, so each row carries all
                // twenty values in table order.
                for (int colIndex = 1; colIndex <= meta.getColumnCount(); colIndex++) {
                    row.add(rs.getObject(colIndex));
                }
                rows.add(row);
            }
            // Closing the statement also closes its result set, as JDBC requires.
            rs.getStatement().close();
            return rows;
        } catch (Exception e) {
        }
        return rows;
    }

    /**
     * Same row shape as getSObjectInfo, limited to objects flagged as queryable.
     */
    public final Vector getQueryableSObjects() {
        Vector rows = new Vector();
        try {
            ResultSet rs = dbConnection
                    .createStatement()
                    .executeQuery(
                            "select * from SOBJECTINFO  where Queryable = true");
            ResultSetMetaData meta = rs.getMetaData();

            while (rs.next()) {
                Vector row = new Vector();

                for (int colIndex = 1; colIndex <= meta.getColumnCount(); colIndex++) {
                    row.add(rs.getObject(colIndex));
                }
                rows.add(row);
            }

            rs.getStatement().close();

            return rows;
        } catch (Exception e) {
            // Do nothing
        }
        return rows;
    }

    /**
     * Lists objects usable as trigger targets: those that are triggerable and either layoutable or
     * named User, with Event and Task excluded by name.
     */
    public final Vector getTriggerableSObjects() {
        Vector rows = new Vector();
        try {
            ResultSet rs = dbConnection.createStatement().executeQuery(
                    "select * from SOBJECTINFO "
                            + "where TRIGGERABLE = true and (layoutable = true or Name = 'User') and Name not in ('Event','Task')");
            ResultSetMetaData meta = rs.getMetaData();

            while (rs.next()) {
                Vector row = new Vector();

                for (int colIndex = 1; colIndex <= meta.getColumnCount(); colIndex++) {
                    row.add(rs.getObject(colIndex));
                }
                rows.add(row);
            }

            rs.getStatement().close();

            return rows;
        } catch (Exception e) {
            // Do nothing
        }
        return rows;
    }

    /**
     * A null or empty keyword returns the full triggerable list. Otherwise the upper-cased keyword
     * is used as a regular expression, and a row is kept when its Name or Label (columns 0 and 1)
     * contains a match; for example, acc becomes .*ACC.* and keeps Account. A keyword that is not
     * a valid pattern, such as [, gives an empty result instead of an exception.
     */
    public final Vector filterTriggerableSObjects(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return getTriggerableSObjects();
        }

        Vector triggerableSObjects = getTriggerableSObjects();

        Vector result = new Vector();
        if (!isValidKeyword(keyword)) {
            return result;
        }

        for (Vector row : (Vector<Vector>) triggerableSObjects) {
            // Breaking on the first match adds each row at most once, even when both Name and
            // Label match.
            for (int i = 0; i < 2; i++) {
                Object obj = row.get(i);
                if (obj != null
                        && obj.toString().toUpperCase()
                                .matches(".*" + keyword.toUpperCase() + ".*")) {
                    result.add(row);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Lists objects that allow at least one of create, update or delete.
     */
    public final Vector getEditableSObjects() {
        Vector rows = new Vector();
        try {
            ResultSet rs = dbConnection.createStatement().executeQuery(
                    "select * from SOBJECTINFO "
                            + "where CREATEABLE=true "
                            + "or UPDATEABLE = true "
                            + "or DELETABLE = true");
            ResultSetMetaData meta = rs.getMetaData();

            while (rs.next()) {
                Vector row = new Vector();

                for (int colIndex = 1; colIndex <= meta.getColumnCount(); colIndex++) {
                    row.add(rs.getObject(colIndex));
                }
                rows.add(row);
            }

            rs.getStatement().close();

            return rows;
        } catch (Exception e) {
            // Do nothing
        }
        return rows;
    }

    /**
     * Whether the filter keyword makes a valid pattern; an invalid one matches no object.
     */
    private static boolean isValidKeyword(String keyword) {
        // Compiles the same wrapped pattern the filters build, so a keyword accepted here does not
        // throw later in String.matches.
        try {
            java.util.regex.Pattern.compile(".*" + keyword.toUpperCase() + ".*");
            return true;
        } catch (java.util.regex.PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * Applies the same matching rules as filterTriggerableSObjects to the editable list.
     */
    public final Vector filterEditableSObjects(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return getEditableSObjects();
        }

        Vector editableSObjects = getEditableSObjects();

        Vector result = new Vector();
        if (!isValidKeyword(keyword)) {
            return result;
        }

        for (Vector row : (Vector<Vector>) editableSObjects) {
            for (int i = 0; i < 2; i++) {
                Object obj = row.get(i);
                if (obj != null
                        && obj.toString().toUpperCase()
                                .matches(".*" + keyword.toUpperCase() + ".*")) {
                    result.add(row);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Unlike the two filters above, this one reads the queryable list even for an empty keyword
     * and then returns that same Vector. An invalid pattern gives an empty Vector.
     */
    public final Vector filterQueryableSObjects(String keyword) {
        Vector result = new Vector();
        Vector queryableSObjects = getQueryableSObjects();
        if (keyword == null || keyword.isEmpty()) {
            result = queryableSObjects;
        } else {
            if (!isValidKeyword(keyword)) {
                return result;
            }
            for (Vector row : (Vector<Vector>) queryableSObjects) {
                for (int i = 0; i < 2; i++) {
                    Object obj = row.get(i);
                    if (obj != null
                            && obj.toString()
                                    .toUpperCase()
                                    .matches(".*" + keyword.toUpperCase() + ".*")) {
                        result.add(row);
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Applies the same matching as filterQueryableSObjects to every SOBJECTINFO row.
     */
    public final Vector filterSObjectInfo(String keyword) {
        Vector result = new Vector();
        Vector sobjectInfo = getSObjectInfo();
        if (keyword == null || keyword.isEmpty()) {
            result = sobjectInfo;
        } else {
            if (!isValidKeyword(keyword)) {
                return result;
            }
            for (Vector row : (Vector<Vector>) sobjectInfo) {
                for (int i = 0; i < 2; i++) {
                    Object obj = row.get(i);
                    if (obj != null
                            && obj.toString()
                                    .toUpperCase()
                                    .matches(".*" + keyword.toUpperCase() + ".*")) {
                        result.add(row);
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Takes the column names from the result set metadata, which is available even when no rows
     * match. The list is therefore complete before login as well.
     */
    public final Vector getQueryableColumnNames() {
        Vector columns = new Vector();
        try {
            ResultSet rs = dbConnection
                    .createStatement()
                    .executeQuery(
                            "select * from SOBJECTINFO where Queryable = true");
            ResultSetMetaData meta = rs.getMetaData();

            for (int colIndex = 1; colIndex <= meta.getColumnCount(); colIndex++) {
                columns.add(meta.getColumnName(colIndex));
            }
            rs.getStatement().close();
            return columns;
        } catch (Exception e) {
        }
        return columns;
    }

    /*
     * ColumnInfoのカラム情報を返します。
     * @return ColumnInfoのカラム情報を示すVector
     */
    public static Vector getColumnInfoColumns() {
        // Header names in the order of the COLUMNINFO columns and of the values describeFields
        // adds for each field.
        Vector column = new Vector();
        column.add("Name");
        column.add("Label");
        column.add("Type");
        column.add("ReferenceTo");
        column.add("RelationshipName");
        column.add("PicklistValues");
        column.add("CalculatedFormula");
        column.add("Nillable");
        column.add("Unique");
        column.add("Length");
        column.add("ByteLength");
        column.add("Digits");
        column.add("Precision");
        column.add("Scale");
        column.add("DefaultValueFormula");
        column.add("HtmlFormatted");
        column.add("DependentPicklist");
        column.add("InlineHelpText");
        column.add("ExternalId");
        column.add("ControllerName");
        column.add("NamePointing");
        column.add("RelationshipOrder");
        column.add("SoapType");
        column.add("Sortable");
        column.add("AutoNumber");
        column.add("Calculated");
        column.add("CaseSensitive");
        column.add("Custom");
        column.add("DefaultedOnCreate");
        column.add("DeprecatedAndHidden");
        column.add("Filterable");
        column.add("Groupable");
        column.add("IdLookup");
        column.add("NameField");
        column.add("RestrictedPicklist");
        column.add("Createable");
        column.add("Updateable");
        return column;
    }

    /*
     * カラム情報を返します。
     * @param objName オブジェクト名
     * @return カラム情報
     */
    public final Vector describeFields(String objName) {
        // Builds one row of 37 values for each field of objName. As a side effect it replaces
        // COLUMNINFO with those rows, so COLUMNINFO only ever holds the most recently described
        // object. A describe failure is rethrown and leaves COLUMNINFO as it was.
        DescribeSObjectResult descObjResult;
        try {
            descObjResult = partnerStub.describeSObject(objName);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        com.sforce.soap.partner.Field[] fields = descObjResult.getFields();
        Vector describeColumns = new Vector();

        for (com.sforce.soap.partner.Field f : fields) {
            Vector row = new Vector();
            row.add(f.getName());
            row.add(f.getLabel());
            row.add(f.getType());
            // Reference targets are joined into one comma-separated string, which
            // getCustomFieldRows later splits on commas again.
            row.add(LicenseUtils.joinWithComma(f.getReferenceTo()));
            row.add(f.getRelationshipName());
            // Only picklist values are kept, not their labels. A field without picklist entries
            // gets an empty string here rather than null.
            PicklistEntry[] picklistEntries = f.getPicklistValues();
            if (picklistEntries != null) {
                String[] picklistValues = new String[picklistEntries.length];
                for (int i = 0; i < picklistEntries.length; i++) {
                    picklistValues[i] = picklistEntries[i].getValue();
                }
                row.add(LicenseUtils.joinWithComma(picklistValues));
            } else {
                row.add("");
            }
            row.add(f.getCalculatedFormula());
            // Booleans and numbers are added as objects; loadColumnInfo stores their toString
            // forms.
            row.add(f.isNillable());
            row.add(f.isUnique());
            row.add(f.getLength());
            row.add(f.getByteLength());
            row.add(f.getDigits());
            row.add(f.getPrecision());
            row.add(f.getScale());
            row.add(f.getDefaultValueFormula());
            row.add(f.getHtmlFormatted());
            row.add(f.getDependentPicklist());
            row.add(f.getInlineHelpText());
            row.add(f.getExternalId());
            row.add(f.getControllerName());
            row.add(f.getNamePointing());
            row.add(f.getRelationshipOrder());
            row.add(f.getSoapType());
            row.add(f.getSortable());
            row.add(f.isAutoNumber());
            row.add(f.isCalculated());
            row.add(f.isCaseSensitive());
            row.add(f.isCustom());
            row.add(f.isDefaultedOnCreate());
            row.add(f.isDeprecatedAndHidden());
            row.add(f.isFilterable());
            row.add(f.isGroupable());
            row.add(f.isIdLookup());
            row.add(f.isNameField());
            row.add(f.isRestrictedPicklist());
            row.add(f.isCreateable());
            row.add(f.isUpdateable());
            describeColumns.add(row);
        }
        // This row order must match the COLUMNINFO column order, because loadColumnInfo binds
        // values by position.
        loadColumnInfo(describeColumns);
        return describeColumns;
    }

    /*
     * ColumnInfoテーブルへデータを格納します。
     * @param rows カラム情報テーブル型用パラメータ
     */
    private void loadColumnInfo(Vector rows) {
        // Binds each row by position, value i to parameter i+1, so a row must hold exactly 37
        // values; null values are bound as SQL NULL. All inserts run as one batch after the table
        // has been cleared. A failure is printed and can leave COLUMNINFO empty or partly filled.
        PreparedStatement pstmt = null;
        try {
            dbConnection.createStatement().executeUpdate(
                    "delete from COLUMNINFO");

            String sql = "insert into COLUMNINFO "
                    + "values"
                    + "("
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?" + ")";

            pstmt = dbConnection.prepareStatement(sql);
            for (Object o : rows) {
                Vector row = (Vector) o;
                for (int colIndex = 0; colIndex < row.size(); colIndex++) {
                    Object obj = row.get(colIndex);
                    if (obj == null) {
                        pstmt.setNull(colIndex + 1, Types.CHAR);
                    } else {
                        pstmt.setString(colIndex + 1, obj.toString());
                    }
                }
                // Rows are only queued here; nothing reaches the table until executeBatch runs
                // after the loop.
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            pstmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 子リレーションシップ情報を返します。
     * @param objName オブジェクト名
     * @return 子リレーションシップ情報
     */
    public final Vector describeChildRelationships(String objName) {
        // Returns one row per child relationship: the child object, its foreign key field, the
        // relationship name, and the cascade-delete and deprecated flags. An object with no child
        // relationships gives an empty Vector, and a describe failure is rethrown.
        Vector childRelationshipsList = new Vector();
        DescribeSObjectResult descObjResult;
        try {
            descObjResult = partnerStub.describeSObject(objName);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        ChildRelationship[] childRelationships = descObjResult
                .getChildRelationships();
        if (childRelationships != null){
            for (ChildRelationship cr : childRelationships) {
                Vector row = new Vector();
                row.add(cr.getChildSObject());
                row.add(cr.getField());
                row.add(cr.getRelationshipName());
                row.add(cr.isCascadeDelete());
                row.add(cr.isDeprecatedAndHidden());
                childRelationshipsList.add(row);
            }
        }else{
            return childRelationshipsList;
        }
        return childRelationshipsList;
    }

    /*
     * 接続セッション情報を返します。
     * @return 接続セッション情報
     */
    public final Vector getSessionInfo() {
        // Collects user, organization and endpoint details into a two-column table of keys and
        // values. The LinkedHashMap keeps insertion order, so rows appear in the order the puts
        // run.
        Vector sessionInfoTable = new Vector();
        Map<String, Object> sessionInfo = new LinkedHashMap<String, Object>();
        GetUserInfoResult getUserInfoResult;
        try {
            // A getUserInfo failure is rethrown, and no partial table is returned.
            getUserInfoResult = partnerStub.getUserInfo();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }

        sessionInfo.put("SessionId", sessionId);
        sessionInfo.put("OrganizationName", getUserInfoResult.getOrganizationName());
        sessionInfo.put("UserName", getUserInfoResult.getUserName());
        // Role and profile names come from a SOQL query on the current user, flattened by
        // RecordFlattener into dotted keys. Only the first record is read. Any failure here, such
        // as no record being returned, simply leaves the UserRole and Profile rows out.
        try{
	        QueryResult qResult =  partnerStub.query("Select UserRole.Name "
	        						+ " ,Profile.Name "	
	        						+ " From User where id = '" + getUserInfoResult.getUserId() + "'");	
	        ArrayList sObjectList = new ArrayList();
	        sObjectList.add(qResult.getRecords(0));
	        ArrayList<HashMap<String, Object>> arrFlatObjList = RecordFlattener.flatten(sObjectList);	
	        sessionInfo.put("UserRole", arrFlatObjList.get(0).get("UserRole.Name"));
	        sessionInfo.put("Profile", arrFlatObjList.get(0).get("Profile.Name"));
        }catch (Exception e){
        }    
        sessionInfo.put("LoginURL", loginUrl);
        sessionInfo.put("ServerURL", serverUrl);
        sessionInfo.put("MetadataServerURL", metadataServerUrl);

        sessionInfo.put("UserEmail", getUserInfoResult.getUserEmail());
        sessionInfo.put("UserFullName", getUserInfoResult.getUserFullName());
        sessionInfo.put("UserTimeZone", getUserInfoResult.getUserTimeZone());
        sessionInfo.put("UserLanguage", getUserInfoResult.getUserLanguage());
        sessionInfo.put("UserLocale", getUserInfoResult.getUserLocale());
        sessionInfo.put("UserId", getUserInfoResult.getUserId());
        sessionInfo.put("OrganizationId", getUserInfoResult.getOrganizationId());
        sessionInfo.put("CurrencySymbol", getUserInfoResult.getCurrencySymbol());
        
        //Get Server Timestamp
        Date ts;
        try {
            // A separate server call whose failure is rethrown, discarding everything collected so
            // far.
            ts = partnerStub.getServerTimestamp().getTimestamp().getTime();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        // Formatted with the JVM's default time zone, not the user's Salesforce time zone reported
        // under UserTimeZone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sessionInfo.put("ServerTimestamp", dateFormat.format(ts));

        // Each map entry becomes a two-element row matching the Property and Value headers of
        // getPropertyColumns.
        Iterator entries = sessionInfo.keySet().iterator();
        while (entries.hasNext()) {
            String key = (String) entries.next();
            Vector row = new Vector();
            row.add(key);
            row.add(sessionInfo.get(key));
            sessionInfoTable.add(row);
        }
        return sessionInfoTable;
    }

    /**
     * Headers for the two-column key and value rows built by getSessionInfo.
     */
    public static Vector getPropertyColumns() {
        Vector column = new Vector();
        column.add("Property");
        column.add("Value");
        return column;
    }

    /**
     * A case-insensitive lookup: both sides are upper-cased, so account finds Account. When no row
     * matches, rs.next returns false, getString throws and the catch returns null.
     */
    public final String getSObjectLabel(String name) {
        PreparedStatement stmt = null;
        String result = null;

        try {
            stmt = dbConnection
                    .prepareStatement("select Label from SOBJECTINFO where upper(Name) = ?");
            stmt.setString(1, name.toUpperCase());
            ResultSet rs = stmt.executeQuery();
            rs.next();
            result = rs.getString(1);
            stmt.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Retrieves the CustomObject metadata of objName as a zip, parses its .object XML and returns
     * one row per validation rule. Each row holds fullName, active, description,
     * errorConditionFormula, errorMessage and errorDisplayField. A missing element leaves null in
     * its column, and remote errors and timeouts are rethrown.
     */
    public final Vector getValidationRules(String objName) {
        try {
            RetrieveRequest retrieveRequest = new RetrieveRequest();
            retrieveRequest.setApiVersion(Double.parseDouble(apiVersion));
            // A package manifest naming objName as the only CustomObject member. It is parsed
            // below into the _package type list instead of being built object by object.
            String strPackage = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Package xmlns=\"http://soap.sforce.com/2006/04/metadata\">"
                    + "<fullName>articlefilemetadata</fullName>"
                    + "<apiAccessLevel>Unrestricted</apiAccessLevel>"
                    + "<types>" + "<members>" + objName + "</members>"
                    + "<name>CustomObject</name>" + "</types>" + "</Package>";
            _package pkg = new _package();
            try {
                ByteArrayInputStream bstream = new ByteArrayInputStream(
                        strPackage.getBytes("UTF8"));
                DocumentBuilder builder = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();
                Element root = builder.parse(bstream).getDocumentElement();

                List<PackageTypeMembers> typeList = new ArrayList<PackageTypeMembers>();
                // Each types element becomes one PackageTypeMembers with its name and all of its
                // members; elements without a name child are skipped.
                for (Node n = root.getFirstChild(); n != null; n = n
                        .getNextSibling()) {
                    if (!(n instanceof Element)) {
                        continue;
                    }
                    final Element e = (Element) n;
                    NodeList elems = e.getElementsByTagName("name");
                    if (elems.getLength() == 0) {
                        continue;
                    }
                    final String typeName = elems.item(0).getTextContent();
                    elems = e.getElementsByTagName("members");
                    List<String> nameList = new ArrayList<String>();
                    for (int i = 0; i < elems.getLength(); i++) {
                        nameList.add(elems.item(i).getTextContent());
                    }
                    PackageTypeMembers packageType = new PackageTypeMembers();
                    packageType.setName(typeName);
                    packageType.setMembers(nameList.toArray(new String[nameList
                            .size()]));
                    typeList.add(packageType);
                }

                pkg.setTypes(typeList.toArray(new PackageTypeMembers[typeList
                        .size()]));
                // The package version is the apiVersion string, while the request above takes it
                // as a double.
                pkg.setVersion(this.apiVersion);

            } catch (ParserConfigurationException e) {
                throw new Exception("Cannot create XML parser", e);
            } catch (IOException e) {
                throw new Exception(e);
            } catch (SAXException e) {
                throw new Exception(e);
            }

            retrieveRequest.setUnpackaged(pkg);

            AsyncResult async_result = metadataStub.retrieve(retrieveRequest);

            // The wait doubles each round, giving sleeps of 100, 200, 400, 800 and 1600 ms and so
            // on. The poll counter throws once it passes 50.
            long waitTimeMilliSecs = 100;
            int poll = 0;

            while (!async_result.isDone()) {
                Thread.sleep(waitTimeMilliSecs);
                waitTimeMilliSecs *= 2;
                if (poll++ > 50) {
                    throw new Exception(
                            "Request timed out.  If this is a large set of metadata components, check that the time allowed by MAX_NUM_POLL_REQUESTS is sufficient.");
                }
                // Each round replaces async_result with a fresh status for the same id, so isDone
                // reflects the server's latest state.
                async_result = metadataStub.checkStatus(new String[] { async_result
                        .getId() })[0];
            }
            // A request that finished in any state other than Completed becomes an exception
            // carrying its status code and message.
            if (async_result.getState() != AsyncRequestState.Completed) {
                throw new Exception(async_result.getStatusCode() + " msg: "
                        + async_result.getMessage());
            }

            // The zip contents are fetched only after the status reports Completed.
            RetrieveResult result = metadataStub
                    .checkRetrieveStatus(async_result.getId());
            StringBuffer errMsgs = new StringBuffer();
            if (result.getMessages() != null) {
                for (RetrieveMessage rm : result.getMessages()) {
                    errMsgs.append(rm.getFileName() + " - " + rm.getProblem());
                }
            }

            ByteArrayInputStream bStream = new ByteArrayInputStream(result
                    .getZipFile());
            ZipInputStream zis = new ZipInputStream(bStream);
            ZipEntry entry;
            String meta_xml = "";
            // Reads each non-directory .object entry byte by byte until that entry ends. If
            // several exist, the last one wins; if there are none, meta_xml stays empty and the
            // parse below fails.
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    if (entry.getName().endsWith(".object")) {
                        ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
                        int data;
                        while ((data = zis.read()) != -1) {
                            entryBytes.write(data);
                        }
                        meta_xml = new String(
                                entryBytes.toByteArray(), "utf8");
                    }
                }
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // the retrieved metadata never needs a DOCTYPE; refusing it blocks external entities
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(
                    meta_xml));
            Document doc = null;
            try {
                // A parse failure, including the empty-document case, returns an empty Vector
                // rather than an error.
                doc = db.parse(is);
            } catch (Exception e) {
                return new Vector();
            }

            ArrayList<Map<String, String>> rules = new ArrayList<Map<String, String>>();

            // Each validationRules element maps the names of its child nodes to their text.
            // Whitespace text nodes are stored as well, under #text, but are never read.
            for (int j = 0; j < doc.getDocumentElement()
                    .getElementsByTagName("validationRules").getLength(); j++) {
                Map<String, String> m = new LinkedHashMap<String, String>();
                Node node = doc.getDocumentElement()
                        .getElementsByTagName("validationRules").item(j);
                for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                    Node n = node.getChildNodes().item(i);
                    m.put(n.getNodeName(), n.getTextContent());
                }
                rules.add(m);
            }

            // Columns are read by element name, so their order here is fixed whatever order the
            // XML uses.
            Vector vrows = new Vector();
            for (Map<String, String> rule : rules) {
                Vector vrow = new Vector();
                vrow.add(rule.get("fullName"));
                vrow.add(rule.get("active"));
                vrow.add(rule.get("description"));
                vrow.add(rule.get("errorConditionFormula"));
                vrow.add(rule.get("errorMessage"));
                vrow.add(rule.get("errorDisplayField"));
                vrows.add(vrow);
            }
            return vrows;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Creates or updates one custom field through the metadata API and waits for the result. The
     * status is checked every 500 ms, up to 101 times or about 50 seconds. If the call is still
     * not done, the loop stops with a fixed Japanese message and an exception carrying that
     * message is thrown; a call that finished in a state other than Completed also throws, with
     * the server's message.
     */
    public final void saveCustomField(CustomField cf, boolean isNew) {
        try {
            AsyncResult[] result;
            if (isNew) {
                result = metadataStub.create(new Metadata[] { cf });
            } else {
                // Updates are keyed by the field's full name, so cf must carry the full name of
                // the existing field.
                result = metadataStub.update(new UpdateMetadata[] { new UpdateMetadata(
                        cf.getFullName(), cf) });
            }
            // Only one component is sent, so the first result carries the id to poll.
            String id = result[0].getId();
            boolean isSuccess = false;
            String resultMessage = "";
            int count = 0;
            while (true) {
                count++;
                result = metadataStub.checkStatus(new String[] { id });
                if (result[0].isDone()) {
                    isSuccess = result[0].getState() == AsyncRequestState.Completed;
                    resultMessage = result[0].getMessage();
                    break;
                }
                if (count > 100) {
                    resultMessage = "処理結果が取得できませんでした。";
                    break;
                }
                Thread.sleep(500);
            }

            if (!isSuccess) {
                throw new Exception(resultMessage);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * Lists the custom fields of objName that are createable and have one of thirteen supported
     * types. Each row holds the name, label, type label, length or precision, scale, required
     * flag, unique and external id flags, reference targets, child relationship name, picklist
     * values and help text.
     */
    public final Vector getCustomFieldRows(String objName) {
        try {
            // Fills COLUMNINFO for objName. A describe failure gives no rows, since COLUMNINFO
            // still holds another object's fields.
            this.describeFields(objName);
        } catch (Exception e) {
            return new Vector();
        }

        List<String> pathObjects = new ArrayList<String>();

        try {
            // Collects the reference targets across all fields. A field referencing several
            // objects contributes each of them; for example, Account,Contact adds both Account and
            // Contact.
            String sql = "select distinct X_REFERENCETO from COLUMNINFO "
                    + "where length(X_REFERENCETO) > 0";
            PreparedStatement stmt = dbConnection.prepareStatement(sql);

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                String referenceTo = rs.getString(1);
                String[] path = referenceTo.split(",");
                if (path != null) {
                    for (String p : path) {
                        pathObjects.add(p.trim());
                    }
                }
            }

            rs.close();
            stmt.close();
        } catch (Exception e) {
        }

        Map<String, String> childRelationMap = new HashMap<String, String>();
        // Referenced objects are described only when at least one exists, to learn the
        // relationship names under which those parents see this object's fields.
        if (pathObjects.size() > 0) {
            childRelationMap = buildChildRelationMap(pathObjects
                    .toArray(new String[0]));
        }

        // The loop below recognises the TYPENAME and X_CHILDRELATION columns by their aliases. The
        // CASE maps API type names to Japanese labels: a reference with a relationship order
        // becomes master-detail, one without becomes a lookup. NILLABLE is inverted into a
        // required flag, so a nillable field yields false. X_CHILDRELATION builds keys such as
        // Account:<objName>.Parent__c, the shape buildChildRelationMap uses, with quotes in
        // objName doubled. The escaped underscores make only names ending in __c match.
        String selectFields = " Select                                                                                              X_NAME "
                + "                                                                                         ,X_LABEL                                                                                        "
                + ",case when X_TYPE = 'string'  then  'テキスト'                                                     "
                + "when X_TYPE = 'date'  then  '日付'                                                           "
                + "when X_TYPE = 'datetime'  then  '日付/時間'                                                  "
                + "when X_TYPE = 'double'  then  '数値'                                                         "
                + "when X_TYPE = 'textarea'  then  'テキストエリア'                                             "
                + "when X_TYPE = 'boolean'  then  'チェックボックス'                                            "
                + "when X_TYPE = 'reference' and coalesce(X_RELATIONSHIPORDER,'')  = '' then  '参照関係'        "
                + "when X_TYPE = 'reference' and coalesce(X_RELATIONSHIPORDER,'') != '' then  '主従関係'        "
                + "when X_TYPE = 'email'     then  'メール'        "
                + "when X_TYPE = 'currency'  then  '通貨'        "
                + "when X_TYPE = 'phone'     then  '電話'        "
                + "when X_TYPE = 'url'       then  'URL'        "
                + "when X_TYPE = 'picklist'       then  '選択リスト'        "
                + "when X_TYPE = 'multipicklist'       then  '選択リスト (複数選択)'  "
                + "end as typename                                                                                 "
                + ",case when X_TYPE = 'string' then X_LENGTH                                                             "
                + "when X_TYPE = 'double' or X_TYPE = 'currency' then X_PRECISION                              "
                + "end as fprecision   "
                + "                                                                            "
                + ",case when X_TYPE = 'double' or X_TYPE = 'currency' then X_SCALE end as fscale                   "
                + ",case upper(X_NILLABLE) when 'TRUE' then 'false' else 'true' end as NILLABLE                     "
                + ",X_UNIQUE                                                                                        "
                + ",X_EXTERNALID                                                                                    "
                + ",X_REFERENCETO                                                                                   "
                + ",case when length(X_REFERENCETO)>0 then X_REFERENCETO || ':' ||'"
                + String.valueOf(objName).replace("'", "''")
                + "'|| '.' || X_NAME "
                + " end  as X_CHILDRELATION     "
                + ",X_PicklistValues                                                                            "
                + "     ,X_InlineHelpText                                                                            "
                + "From                                                                                            "
                + "      COLUMNINFO                                                                                   "
                + "where                                                                                           "
                + "X_NAME like '%\\_\\_c'                                                                        "
                + "and X_CREATEABLE = 'true'                                                                        "
                + "and x_type in (                                                                                 "
                + "   'double'                                                                                        "
                + ",'date'                                                                                       "
                + ",'datetime'                                                                                   "
                + ",'string'                                                                                     "
                + ",'textarea'                                                                                   "
                + ",'boolean'                                                                                    "
                + ",'reference'                                                                                  "
                + ",'email'                                                                                      "
                + ",'currency'                                                                                   "
                + ",'phone'                                                                                      "
                + ",'url'                                                                                        "
                + ",'picklist'                                                                                   "
                + ",'multipicklist'                                                                              "
                + ")                                                                                               ";
        PreparedStatement stmt = null;
        Vector rows = new Vector();
        try {

            stmt = dbConnection.prepareStatement(selectFields);
            ResultSet rs = stmt.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();

            while (rs.next()) {
                Vector row = new Vector();
                for (int colIndex = 1; colIndex <= meta.getColumnCount(); colIndex++) {
                    // The child relation key is replaced by the relationship name from
                    // childRelationMap, or by null when no parent reported one. The type label is
                    // passed through AppColCreater.convertTypeName.
                    if (meta.getColumnLabel(colIndex).toUpperCase()
                            .equals("X_CHILDRELATION")) {
                        row.add(childRelationMap.get(rs.getObject(colIndex)));
                    } else if (meta.getColumnLabel(colIndex).toUpperCase()
                            .equals("TYPENAME")) {
                        row.add(AppColCreater.convertTypeName(rs.getString(colIndex)));
                    } else {
                        row.add(rs.getObject(colIndex));
                    }
                }
                rows.add(row);
            }
            rs.close();
            stmt.close();

            // A query error returns the rows gathered so far, possibly none.
            return rows;
        } catch (Exception e) {
        }
        return rows;
    }

    /**
     * Keys each child relationship of the given parents as parent:child.field, with the
     * relationship name as the value. Objects are described one at a time, and the first failure
     * stops the loop, returning the entries gathered so far. A repeated parent simply overwrites
     * identical keys.
     */
    private HashMap buildChildRelationMap(String[] pathList) {
        Map<String, String> childRelationMap = new HashMap<String, String>();
        try {

            for (String path : pathList) {
                DescribeSObjectResult objectResult = partnerStub.describeSObject(path);
                if (objectResult != null) {
                    String parentObjName = objectResult.getName();
                    ChildRelationship[] crelations = objectResult
                            .getChildRelationships();
                    if (crelations != null && crelations.length > 0) {
                        ChildRelationship[] childRelationships = objectResult
                                .getChildRelationships();
                        for (ChildRelationship crs : childRelationships) {
                            String childSObject = crs.getChildSObject();
                            String field = crs.getField();
                            String relationshipName = crs
                                    .getRelationshipName();

                            childRelationMap
                                    .put(parentObjName + ":" + childSObject
                                            + "." + field, relationshipName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (HashMap) childRelationMap;
    }

    /**
     * An exact, case-sensitive match on Name, unlike getSObjectLabel; a missing name gives null in
     * the same way.
     */
    public final String getSObjectLabelByName(String name) {
        String sql = "select Label from SOBJECTINFO where name=?";

        String label = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = dbConnection.prepareStatement(sql);
            pstmt.setString(1, name);

            ResultSet rs = pstmt.executeQuery();
            rs.next();
            label = rs.getString(1);
            rs.close();
            pstmt.close();
        } catch (Exception e) {
        }
        
        return label;
    }

    /**
     * Returns true only for a number above 18. For example, 26.0 passes, 18.0 and 18 fail, and a
     * non-numeric string fails through the caught parse exception.
     */
    private static boolean isValidApiVersion(String input) {
        try {
            BigDecimal d = new BigDecimal(input);
            if (d.doubleValue() > 18.0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Turns each object name into Name : Label; a row with Name X and Label Y gives X : Y. A name
     * not in SOBJECTINFO makes getString throw, which ends the loop, so the list holds only the
     * names before it.
     */
    public final ArrayList getSObjectDisplayNames(ArrayList objectNames) {
        ArrayList displayNames = new ArrayList();
        String sql = "select Name || ' : ' || Label from SOBJECTINFO where Name = ?";
        PreparedStatement pstmt = null;
        try {
            pstmt = dbConnection.prepareStatement(sql);
            for (Object name : objectNames) {
                pstmt.setString(1, (String) name);
                ResultSet rs = pstmt.executeQuery();
                rs.next();
                displayNames.add(rs.getString(1));
                rs.close();
            }
            pstmt.clearParameters();
            pstmt.close();
        } catch (Exception e) {
            try {
                pstmt.close();
            } catch (Exception e1) {
            }
        }

        return displayNames;
    }

    /**
     * Returns name : label for each field of objectName flagged as an id lookup, in describe
     * order. A describe failure is rethrown.
     */
    public final ArrayList getIdLookupFields(String objectName) {
        ArrayList idLookupFields = new ArrayList();
        DescribeSObjectResult descObjResult;
        try {
            descObjResult = partnerStub.describeSObject(objectName);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        for (com.sforce.soap.partner.Field fld : descObjResult.getFields()) {
            if (fld.isIdLookup()) {
                idLookupFields.add(fld.getName()+ " : " + fld.getLabel());
            }
        }

        return idLookupFields;
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so a checked exception passes through without being
        // wrapped or declared; at call sites T is inferred as RuntimeException. The declared
        // return type lets callers write throw sneakyThrow(t), although the method never returns
        // normally.
        throw (T) thrown;
    }

}
