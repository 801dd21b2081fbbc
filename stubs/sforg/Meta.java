// Stand-in for the Salesforce metadata API (not the real service): describeMetadata, listMetadata, retrieve and
// custom-field create/update, served from the in-process org's tables (see seed-metadata.sql).
package sforg;

import com.sforce.soap._2006._04.metadata.*;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.*;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.axis.AxisFault;

/**
 * Answers metadata calls from the local org's SQL tables within the calling thread, so each
 * returned AsyncResult is already done. The real service works asynchronously, and clients poll
 * checkStatus or checkRetrieveStatus until a request finishes.
 */
public final class Meta {
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final String NS = "http://soap.sforce.com/2006/04/metadata";
    private static final String FIELD_ERROR = "FIELD_INTEGRITY_EXCEPTION";
    /** Finished async calls by id (every call finishes at once); retrieve results keep their zip. Oldest dropped. */
    private static final Map<String, Object[]> RESULTS = new LinkedHashMap<String, Object[]>() {
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> e) { return size() > 200; }
    };
    private static long seq;

    private Meta() {}

    // ---- async results ----

    private static synchronized AsyncResult finish(String statusCode, String message, RetrieveResult retrieved) {
        AsyncResult r = new AsyncResult();
        r.setId(String.format("09S%015d", ++seq));
        r.setDone(true);
        r.setState(statusCode == null ? AsyncRequestState.Completed : AsyncRequestState.Error);
        r.setStatusCode(statusCode);
        r.setMessage(message);
        RESULTS.put(r.getId(), new Object[] { r, retrieved });
        return r;
    }

    private static synchronized Object[] find(String id) throws AxisFault {
        Object[] o = RESULTS.get(id);
        if (o == null) throw new AxisFault("INVALID_ID_FIELD: Invalid id: " + id);
        return o;
    }

    public static AsyncResult[] checkStatus(String[] ids) throws RemoteException {
        AsyncResult[] out = new AsyncResult[ids.length];
        for (int i = 0; i < ids.length; i++) out[i] = (AsyncResult) find(ids[i])[0];
        return out;
    }

    public static RetrieveResult checkRetrieveStatus(String id) throws RemoteException {
        RetrieveResult r = (RetrieveResult) find(id)[1];
        if (r == null) throw new AxisFault("INVALID_ID_FIELD: Not a retrieve request: " + id);
        return r;
    }

    // ---- describeMetadata / listMetadata ----

    public static DescribeMetadataResult describeMetadata() throws RemoteException {
        List<DescribeMetadataObject> list = new ArrayList<DescribeMetadataObject>();
        try (Connection c = Org.open(); ResultSet rs = c.createStatement().executeQuery(
                "SELECT XML_NAME FROM SF_METADATA_TYPE ORDER BY XML_NAME")) {
            while (rs.next()) {
                // Only xmlName is set here. The real API also fills directoryName, suffix,
                // inFolder, metaFile and childXmlNames for each type, along with the
                // organization-level fields of the result.
                DescribeMetadataObject o = new DescribeMetadataObject();
                o.setXmlName(rs.getString(1));
                list.add(o);
            }
        } catch (SQLException e) {
            throw Org.fault(e);
        }
        DescribeMetadataResult r = new DescribeMetadataResult();
        r.setMetadataObjects(list.toArray(new DescribeMetadataObject[0]));
        return r;
    }

    public static FileProperties[] listMetadata(ListMetadataQuery[] queries) {
        List<FileProperties> out = new ArrayList<FileProperties>();
        try (Connection c = Org.open()) {
            // This stub takes any number of queries, unlike the real API, which accepts at most
            // three per listMetadata call.
            for (ListMetadataQuery q : queries) {
                String type = q.getType(), folder = q.getFolder();
                if ("CustomObject".equals(type)) {
                    for (String n : Org.strings(c, "SELECT NAME FROM SF_OBJECT ORDER BY NAME"))
                        out.add(props(n, "objects/" + n + ".object", type));
                } else if ("Profile".equals(type)) {
                    for (String n : profiles(c)) out.add(props(n, "profiles/" + enc(n) + ".profile", type));
                } else if (folder != null || !Boolean.TRUE.equals(first(c,
                        "SELECT IN_FOLDER FROM SF_METADATA_TYPE WHERE XML_NAME = ?", type))) {
                    // a folder-held type (Report...) lists nothing without a folder, as in the real API
                    try (PreparedStatement ps = c.prepareStatement("SELECT FULL_NAME, FILE_NAME FROM SF_METADATA_FILE"
                            + " WHERE TYPE = ? AND (FOLDER = ? OR CAST(? AS VARCHAR) IS NULL) ORDER BY FULL_NAME")) {
                        ps.setString(1, type);
                        ps.setString(2, folder);
                        ps.setString(3, folder);
                        try (ResultSet rs = ps.executeQuery()) {
                            while (rs.next()) out.add(props(rs.getString(1), rs.getString(2), type));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("UNKNOWN_EXCEPTION: " + e.getMessage(), e);
        }
        return out.toArray(new FileProperties[0]);
    }

    /**
     * Only fullName, fileName and type are filled here, unlike the real API, which also returns
     * the component id, the creator and modifier, and the creation and modification dates.
     */
    private static FileProperties props(String fullName, String fileName, String type) {
        FileProperties p = new FileProperties();
        p.setFullName(fullName);
        p.setFileName(fileName);
        p.setType(type);
        return p;
    }

    // ---- retrieve ----

    public static AsyncResult retrieve(RetrieveRequest request) throws RemoteException {
        // Only the unpackaged manifest is read here; packageNames and specificFiles in the request
        // are ignored, unlike the real retrieve, which honours them.
        _package pkg = request.getUnpackaged();
        PackageTypeMembers[] types = pkg == null || pkg.getTypes() == null ? new PackageTypeMembers[0] : pkg.getTypes();
        List<RetrieveMessage> messages = new ArrayList<RetrieveMessage>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (Connection c = Org.open(); ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "package.xml", packageXml(types, pkg == null ? null : pkg.getVersion()));
            List<String> objects = new ArrayList<String>(), profiles = new ArrayList<String>();
            for (PackageTypeMembers t : types) {
                for (String m : t.getMembers() == null ? new String[0] : t.getMembers()) {
                    boolean found;
                    if ("CustomObject".equals(t.getName())) {
                        found = first(c, "SELECT NAME FROM SF_OBJECT WHERE NAME = ?", m) != null;
                        if (found && !objects.contains(m)) objects.add(m);
                    } else if ("Profile".equals(t.getName())) {
                        found = profiles(c).contains(m);
                        if (found && !profiles.contains(m)) profiles.add(m);
                    } else {
                        found = putFile(c, zip, t.getName(), m);
                    }
                    if (!found) {
                        RetrieveMessage msg = new RetrieveMessage();
                        msg.setFileName("unpackaged/package.xml");
                        msg.setProblem("Entity of type '" + t.getName() + "' named '" + m + "' cannot be found");
                        messages.add(msg);
                    }
                }
            }
            for (String o : objects) put(zip, "objects/" + o + ".object", objectXml(c, o));
            for (String p : profiles) put(zip, "profiles/" + enc(p) + ".profile", profileXml(c, p, objects));
        } catch (SQLException | IOException e) {
            return finish("UNKNOWN_EXCEPTION", e.getMessage(), null);
        }
        // The result carries only the zip and the messages. The real retrieve also lists a
        // fileProperties entry for each returned file, and this stub never sets them.
        RetrieveResult r = new RetrieveResult();
        r.setZipFile(bytes.toByteArray());
        r.setMessages(messages.toArray(new RetrieveMessage[0]));
        return finish(null, null, r);
    }

    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry("unpackaged/" + name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Writes a seeded plain file (and its -meta.xml); false when the org has no such member. */
    private static boolean putFile(Connection c, ZipOutputStream zip, String type, String fullName)
            throws SQLException, IOException {
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT FILE_NAME, CONTENT, META_CONTENT FROM SF_METADATA_FILE WHERE TYPE = ? AND FULL_NAME = ?")) {
            ps.setString(1, type);
            ps.setString(2, fullName);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return false;
                if (rs.getString(2) != null) put(zip, rs.getString(1), rs.getString(2));
                if (rs.getString(3) != null) put(zip, rs.getString(1) + "-meta.xml", rs.getString(3));
                return true;
            }
        }
    }

    private static String packageXml(PackageTypeMembers[] types, String version) {
        StringBuilder sb = new StringBuilder(XML_HEAD).append("<Package xmlns=\"").append(NS).append("\">\n");
        for (PackageTypeMembers t : types) {
            sb.append("    <types>\n");
            for (String m : t.getMembers() == null ? new String[0] : t.getMembers())
                sb.append("        <members>").append(esc(m)).append("</members>\n");
            sb.append("        <name>").append(esc(t.getName())).append("</name>\n    </types>\n");
        }
        if (version != null) sb.append("    <version>").append(esc(version)).append("</version>\n");
        return sb.append("</Package>\n").toString();
    }

    private static String objectXml(Connection c, String object) throws SQLException {
        // The generated object file holds only fields, the object label and validation rules. A
        // real retrieve also writes object-level settings such as deploymentStatus and
        // sharingModel.
        StringBuilder sb = new StringBuilder(XML_HEAD).append("<CustomObject xmlns=\"").append(NS).append("\">\n");
        try (PreparedStatement ps = c.prepareStatement("SELECT NAME, LABEL, TYPE, LENGTH, PRECISION, SCALE, REFERENCE_TO,"
                + " RELATIONSHIP_ORDER FROM SF_FIELD WHERE OBJECT_NAME = ? AND TYPE <> 'id' ORDER BY POS")) {
            ps.setString(1, object);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String type = rs.getString(3);
                    // Each field element carries only fullName, label, length, precision, scale,
                    // referenceTo and type. Settings such as required, unique, externalId,
                    // defaultValue, description, relationshipName and picklist values are stored
                    // in SF_FIELD but never written back, unlike a real retrieve.
                    sb.append("    <fields>\n");
                    el(sb, "fullName", rs.getString(1));
                    el(sb, "label", rs.getString(2));
                    if ("string".equals(type)) el(sb, "length", rs.getString(4));
                    if ("double".equals(type) || "currency".equals(type)) {
                        el(sb, "precision", rs.getString(5));
                        el(sb, "scale", rs.getString(6));
                    }
                    el(sb, "referenceTo", rs.getString(7));
                    el(sb, "type", "reference".equals(type) ? (rs.getObject(8) == null ? "Lookup" : "MasterDetail")
                            : metadataType(type));
                    sb.append("    </fields>\n");
                }
            }
        }
        sb.append("    <label>").append(esc(first(c, "SELECT LABEL FROM SF_OBJECT WHERE NAME = ?", object))).append("</label>\n");
        try (PreparedStatement ps = c.prepareStatement("SELECT FULL_NAME, ACTIVE, DESCRIPTION, ERROR_CONDITION_FORMULA,"
                + " ERROR_DISPLAY_FIELD, ERROR_MESSAGE FROM SF_VALIDATION_RULE WHERE OBJECT_NAME = ? ORDER BY FULL_NAME")) {
            ps.setString(1, object);
            try (ResultSet rs = ps.executeQuery()) {
                String[] tags = { "fullName", "active", "description", "errorConditionFormula", "errorDisplayField",
                        "errorMessage" };
                while (rs.next()) {
                    sb.append("    <validationRules>\n");
                    for (int i = 0; i < tags.length; i++)
                        el(sb, tags[i], rs.getObject(i + 1) == null ? null : String.valueOf(rs.getObject(i + 1)));
                    sb.append("    </validationRules>\n");
                }
            }
        }
        return sb.append("</CustomObject>\n").toString();
    }

    private static String metadataType(String partnerType) {
        String[] map = { "string", "Text", "textarea", "TextArea", "email", "Email", "phone", "Phone", "url", "Url",
                "double", "Number", "int", "Number", "currency", "Currency", "percent", "Percent", "date", "Date",
                "datetime", "DateTime", "boolean", "Checkbox", "picklist", "Picklist", "multipicklist",
                "MultiselectPicklist" };
        for (int i = 0; i < map.length; i += 2) if (map[i].equals(partnerType)) return map[i + 1];
        return partnerType;
    }

    /** One fieldPermissions per field of the objects retrieved alongside; no row means neither editable nor readable. */
    private static String profileXml(Connection c, String profile, List<String> objects) throws SQLException {
        // Only fieldPermissions are written here, unlike a real Profile retrieve, which can also
        // hold object, class, page, tab and user permissions for the components retrieved
        // alongside.
        StringBuilder sb = new StringBuilder(XML_HEAD).append("<Profile xmlns=\"").append(NS).append("\">\n");
        for (String o : objects) {
            try (PreparedStatement ps = c.prepareStatement("SELECT f.NAME, COALESCE(p.EDITABLE, FALSE),"
                    + " COALESCE(p.READABLE, FALSE) FROM SF_FIELD f LEFT JOIN SF_FIELD_PERMISSION p"
                    + " ON p.PROFILE_NAME = ? AND p.FIELD = f.OBJECT_NAME || '.' || f.NAME"
                    + " WHERE f.OBJECT_NAME = ? ORDER BY f.POS")) {
                ps.setString(1, profile);
                ps.setString(2, o);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        sb.append("    <fieldPermissions>\n");
                        el(sb, "editable", String.valueOf(rs.getBoolean(2)));
                        el(sb, "field", o + "." + rs.getString(1));
                        el(sb, "readable", String.valueOf(rs.getBoolean(3)));
                        sb.append("    </fieldPermissions>\n");
                    }
                }
            }
        }
        return sb.append("</Profile>\n").toString();
    }

    // ---- create / update of custom fields ----

    public static AsyncResult[] create(Metadata[] metadata) throws RemoteException {
        AsyncResult[] out = new AsyncResult[metadata.length];
        for (int i = 0; i < metadata.length; i++)
            out[i] = save(metadata[i], metadata[i] == null ? null : metadata[i].getFullName(), true);
        return out;
    }

    public static AsyncResult[] update(UpdateMetadata[] updates) throws RemoteException {
        AsyncResult[] out = new AsyncResult[updates.length];
        for (int i = 0; i < updates.length; i++)
            out[i] = save(updates[i].getMetadata(), updates[i].getCurrentName(), false);
        return out;
    }

    private static AsyncResult save(Metadata m, String currentName, boolean isNew) {
        try (Connection c = Org.open()) {
            String[] error = saveField(c, m, currentName, isNew);
            return error == null ? finish(null, null, null) : finish(error[0], error[1], null);
        } catch (SQLException e) {
            return finish("UNKNOWN_EXCEPTION", e.getMessage(), null);
        }
    }

    private static String[] err(String code, String message) { return new String[] { code, message }; }

    /** Validates the field and changes the org (column plus SF_FIELD row); returns {statusCode, message} on failure. */
    private static String[] saveField(Connection c, Metadata m, String currentName, boolean isNew) throws SQLException {
        if (!(m instanceof CustomField)) return err("INVALID_TYPE", "This org creates and updates CustomField metadata only");
        CustomField cf = (CustomField) m;
        if (currentName == null || currentName.indexOf('.') < 0)
            return err(FIELD_ERROR, "fullName must look like Object.Field__c: " + currentName);
        if (!isNew && !currentName.equalsIgnoreCase(cf.getFullName()))
            return err(FIELD_ERROR, "Renaming a field is not supported: " + currentName + " -> " + cf.getFullName());
        String object = Org.objectName(c, currentName.substring(0, currentName.indexOf('.')));
        String name = currentName.substring(currentName.indexOf('.') + 1);
        if (object == null)
            return err("INVALID_CROSS_REFERENCE_KEY", "In field: fullName - no CustomObject named "
                    + currentName.substring(0, currentName.indexOf('.')) + " found");
        if (!name.matches("[A-Za-z][A-Za-z0-9]*(_[A-Za-z0-9]+)*__c"))
            return err(FIELD_ERROR, "Invalid custom field name " + name
                    + ": it must start with a letter, hold letters, digits and single underscores, and end with __c");
        String existing = first(c, "SELECT NAME FROM SF_FIELD WHERE OBJECT_NAME = ? AND UPPER(NAME) = UPPER(?)", object, name);
        if (isNew && existing != null)
            return err("DUPLICATE_DEVELOPER_NAME", "There is already a field named " + existing + " on " + object + ".");
        if (!isNew && existing == null)
            return err("INVALID_CROSS_REFERENCE_KEY", "In field: fullName - no CustomField named " + currentName + " found");
        if (existing != null) name = existing;
        FieldType ft = cf.getType();
        if (ft == null) return err(FIELD_ERROR, "Must specify 'type' for the CustomField " + currentName);

        String type = ft.name().toLowerCase(), soap = "xsd:string", reference = null, relName = null, childRel = null;
        String picklist = null, defaultValue = null;
        Integer length = null, precision = null, scale = null, order = null;
        boolean required = Boolean.TRUE.equals(cf.getRequired());
        switch (ft) {
        case Text:
            type = "string";
            length = cf.getLength();
            if (length == null) return err(FIELD_ERROR, "Must specify 'length' for a CustomField of type Text");
            if (length < 1 || length > 255) return err(FIELD_ERROR, "Length must be between 1 and 255: " + length);
            break;
        case TextArea: length = 255; break;
        case Email: length = 80; break;
        case Phone: length = 40; break;
        case Url: length = 255; break;
        case Number: case Currency:
            type = ft == FieldType.Number ? "double" : "currency";
            soap = "xsd:double";
            precision = cf.getPrecision() == null ? 18 : cf.getPrecision();
            scale = cf.getScale() == null ? 0 : cf.getScale();
            if (precision < 1 || precision > 18) return err(FIELD_ERROR, "Precision must be between 1 and 18: " + precision);
            if (scale < 0 || scale > precision) return err(FIELD_ERROR, "Scale must be between 0 and the precision: " + scale);
            break;
        case Date: soap = "xsd:date"; break;
        case DateTime: soap = "xsd:dateTime"; break;
        case Checkbox:
            type = "boolean";
            soap = "xsd:boolean";
            defaultValue = String.valueOf("true".equalsIgnoreCase(cf.getDefaultValue()));
            required = true;
            break;
        case Lookup: case MasterDetail:
            type = "reference";
            soap = "tns:ID";
            if (cf.getReferenceTo() == null || cf.getReferenceTo().trim().isEmpty())
                return err(FIELD_ERROR, "Must specify 'referenceTo' for a CustomField of type " + ft);
            reference = Org.objectName(c, cf.getReferenceTo().trim());
            if (reference == null) return err(FIELD_ERROR,
                    "referenceTo value of '" + cf.getReferenceTo() + "' does not resolve to a valid sObject type");
            String base = cf.getRelationshipName() == null || cf.getRelationshipName().trim().isEmpty()
                    ? name.substring(0, name.length() - 3) : cf.getRelationshipName().trim().replaceFirst("__r$", "");
            if (!base.matches("[A-Za-z][A-Za-z0-9]*(_[A-Za-z0-9]+)*"))
                return err(FIELD_ERROR, "Invalid relationship name: " + cf.getRelationshipName());
            relName = name.substring(0, name.length() - 3) + "__r";
            childRel = base + "__r";
            length = 18;
            if (ft == FieldType.MasterDetail) {
                order = 0;
                required = true;
            }
            break;
        case Picklist: case MultiselectPicklist:
            type = ft == FieldType.Picklist ? "picklist" : "multipicklist";
            length = ft == FieldType.Picklist ? 255 : 4099;
            if (cf.getPicklist() != null && cf.getPicklist().getPicklistValues() != null) {
                StringJoiner j = new StringJoiner(",");
                for (PicklistValue v : cf.getPicklist().getPicklistValues()) j.add(v.getFullName());
                picklist = j.toString();
            }
            break;
        }
        String sqlType = Org.sqlType(type, length, precision, scale);
        String label = cf.getLabel() == null || cf.getLabel().isEmpty() ? name.substring(0, name.length() - 3) : cf.getLabel();
        boolean unique = Boolean.TRUE.equals(cf.getUnique()), externalId = Boolean.TRUE.equals(cf.getExternalId());

        String table = Org.q(object), column = Org.q(name);
        if (isNew) {
            c.createStatement().execute("ALTER TABLE " + table + " ADD COLUMN " + column + " " + sqlType
                    + (defaultValue == null ? "" : " DEFAULT " + defaultValue.toUpperCase()));
        } else {
            String oldSqlType;
            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT TYPE, LENGTH, PRECISION, SCALE FROM SF_FIELD WHERE OBJECT_NAME = ? AND NAME = ?")) {
                ps.setString(1, object);
                ps.setString(2, name);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    oldSqlType = Org.sqlType(rs.getString(1), (Integer) rs.getObject(2), (Integer) rs.getObject(3),
                            (Integer) rs.getObject(4));
                }
            }
            if (!oldSqlType.equals(sqlType)) {
                String alter = "ALTER TABLE " + table + " ALTER COLUMN " + column + " SET DATA TYPE " + sqlType;
                try {
                    c.createStatement().execute(alter);
                } catch (SQLException e) { // values that do not convert are dropped
                    c.createStatement().execute("UPDATE " + table + " SET " + column + " = NULL");
                    c.createStatement().execute(alter);
                }
            }
        }
        String cols = "LABEL, TYPE, REFERENCE_TO, RELATIONSHIP_NAME, CHILD_RELATIONSHIP_NAME, CASCADE_DELETE, PICKLIST_VALUES,"
                + " NILLABLE, IS_UNIQUE, LENGTH, BYTE_LENGTH, DIGITS, PRECISION, SCALE, DEFAULT_VALUE_FORMULA, INLINE_HELP_TEXT,"
                + " EXTERNAL_ID, ID_LOOKUP, RELATIONSHIP_ORDER, SOAP_TYPE, DEFAULTED_ON_CREATE, DESCRIPTION, CUSTOM,"
                + " GROUPABLE, CREATEABLE, UPDATEABLE, OBJECT_NAME, NAME";
        String sql = isNew
                ? "INSERT INTO SF_FIELD (" + cols + ", POS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,TRUE,?,TRUE,TRUE,?,?,"
                        + "(SELECT COALESCE(MAX(POS), 0) + 1 FROM SF_FIELD WHERE OBJECT_NAME = ?))"
                : "UPDATE SF_FIELD SET (" + cols + ") = (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,TRUE,?,TRUE,TRUE,?,?)"
                        + " WHERE OBJECT_NAME = ? AND NAME = ?";
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            Object[] values = { label, type, reference, relName, childRel, ft == FieldType.MasterDetail, picklist,
                    !required, unique, length, length == null ? null : length * 3, 0, precision, scale, defaultValue,
                    cf.getInlineHelpText(), externalId, externalId, order, soap, defaultValue != null,
                    cf.getDescription(), !type.matches("double|currency|multipicklist"), object, name, object };
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            if (!isNew) ps.setObject(values.length + 1, name);
            ps.executeUpdate();
        }
        return null;
    }

    // ---- small helpers ----

    private static <T> T first(Connection c, String sql, String... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                @SuppressWarnings("unchecked")
                T t = rs.next() ? (T) rs.getObject(1) : null;
                return t;
            }
        }
    }

    /** Profile names come from the "Profile" record table. */
    private static List<String> profiles(Connection c) throws SQLException {
        return Org.strings(c, "SELECT \"Name\" FROM \"Profile\" ORDER BY \"Name\"");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void el(StringBuilder sb, String tag, String value) {
        if (value != null) sb.append("        <").append(tag).append('>').append(esc(value)).append("</").append(tag).append(">\n");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
