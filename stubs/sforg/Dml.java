// Stand-in for Salesforce (not the real API): create, update, upsert and delete on the in-process org's record tables.
package sforg;

import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.Error;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.UpsertResult;
import com.sforce.soap.partner.sobject.SObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.axis.AxisFault;
import org.apache.axis.message.MessageElement;

/** Each record runs in its own transaction: a failed record changes nothing and gets one Error. */
public final class Dml {
    private Dml() {}

    private static final List<String> TEXT = Arrays.asList("string", "textarea", "email", "phone", "url", "picklist",
            "multipicklist", "combobox", "encryptedstring");
    private static final DateTimeFormatter DATETIME = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE).appendLiteral('T').appendPattern("HH:mm:ss")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .toFormatter().withResolverStyle(ResolverStyle.STRICT);

    private static final class Fld {
        String name, type, label;
        List<String> refTo = new ArrayList<>();
        boolean nillable, unique, createable, updateable, defaulted, idLookup, caseSensitive, cascade;
        int length, precision, scale;
        String defaultValue;
        boolean required() { return !nillable && createable && !defaulted && !"boolean".equals(type) && !"id".equals(type); }
    }

    private static final class Obj {
        String name, prefix;
        boolean createable, updateable, deletable;
        final List<Fld> list = new ArrayList<>();
        final Map<String, Fld> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, Fld> rels = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    private static final class Fail extends Exception {
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    private interface Step { void run() throws Fail, SQLException; }

    // ---- the four calls ----

    public static SaveResult[] create(SObject[] recs, boolean allowTruncation) throws RemoteException {
        return save(recs, allowTruncation, true);
    }

    public static SaveResult[] update(SObject[] recs, boolean allowTruncation) throws RemoteException {
        return save(recs, allowTruncation, false);
    }

    private static SaveResult[] save(SObject[] recs, boolean trunc, boolean insert) throws RemoteException {
        if (recs == null) recs = new SObject[0];
        try (Connection c = Org.open()) {
            c.setAutoCommit(false);
            Obj[] objs = types(c, recs);
            SaveResult[] out = new SaveResult[recs.length];
            for (int i = 0; i < recs.length; i++) {
                SObject r = recs[i];
                Obj o = objs[i];
                String[] id = new String[1];
                Error e = tx(c, () -> {
                    if (!insert) id[0] = updateRow(c, o, r, idOf(r), trunc, null);
                    else if (idOf(r) != null) throw new Fail("INVALID_FIELD_FOR_INSERT_UPDATE", "cannot specify Id in an insert call");
                    else id[0] = insertRow(c, o, r, trunc);
                });
                out[i] = new SaveResult();
                out[i].setSuccess(e == null);
                out[i].setId(e == null ? id[0] : null);
                out[i].setErrors(e == null ? new Error[0] : new Error[] { e });
            }
            return out;
        } catch (SQLException e) {
            throw new AxisFault("UNKNOWN_EXCEPTION: " + e.getMessage());
        }
    }

    public static UpsertResult[] upsert(String extIdField, SObject[] recs, boolean allowTruncation) throws RemoteException {
        if (recs == null) recs = new SObject[0];
        try (Connection c = Org.open()) {
            c.setAutoCommit(false);
            Obj[] objs = types(c, recs);
            for (Obj o : objs) {
                Fld k = extIdField == null ? null : o.fields.get(extIdField);
                if (k == null || !k.idLookup)
                    throw new AxisFault("INVALID_FIELD: Field name provided, " + extIdField
                            + " is not an External ID or indexed field for " + o.name);
            }
            UpsertResult[] out = new UpsertResult[recs.length];
            for (int i = 0; i < recs.length; i++) {
                SObject r = recs[i];
                Obj o = objs[i];
                Fld k = o.fields.get(extIdField);
                String[] id = new String[1];
                boolean[] created = new boolean[1];
                Error e = tx(c, () -> {
                    boolean isId = "id".equals(k.type);
                    String kv = isId ? idOf(r) : text(element(r, k.name));
                    if (kv == null || kv.isEmpty()) {
                        if (!isId) throw new Fail("MISSING_ARGUMENT", k.name + " not specified");
                        id[0] = insertRow(c, o, r, allowTruncation);
                        created[0] = true;
                        return;
                    }
                    if (isId) { id[0] = updateRow(c, o, r, kv, allowTruncation, k.name); return; }
                    List<String> ids = match(c, o, k, convert(c, k, kv, false));
                    if (ids.size() > 1)
                        throw new Fail("DUPLICATE_EXTERNAL_ID", k.name + ": more than one record found for external id field: " + ids);
                    if (ids.size() == 1) id[0] = updateRow(c, o, r, ids.get(0), allowTruncation, k.name);
                    else { id[0] = insertRow(c, o, r, allowTruncation); created[0] = true; }
                });
                out[i] = new UpsertResult();
                out[i].setSuccess(e == null);
                out[i].setCreated(e == null && created[0]);
                out[i].setId(e == null ? id[0] : null);
                out[i].setErrors(e == null ? new Error[0] : new Error[] { e });
            }
            return out;
        } catch (SQLException e) {
            throw new AxisFault("UNKNOWN_EXCEPTION: " + e.getMessage());
        }
    }

    public static DeleteResult[] delete(String[] ids) throws RemoteException {
        if (ids == null) ids = new String[0];
        try (Connection c = Org.open()) {
            c.setAutoCommit(false);
            DeleteResult[] out = new DeleteResult[ids.length];
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                Error e = tx(c, () -> {
                    Obj o = id == null || (id.length() != 15 && id.length() != 18) ? null : byPrefix(c, id.substring(0, 3));
                    if (o == null) throw new Fail("INVALID_ID_FIELD", "invalid record id");
                    if (!o.deletable) throw new Fail("INVALID_TYPE_FOR_OPERATION", "entity type cannot be deleted: " + o.name);
                    if (!deleteRow(c, o, id)) throw new Fail("ENTITY_IS_DELETED", "entity is deleted");
                });
                out[i] = new DeleteResult();
                out[i].setSuccess(e == null);
                out[i].setId(id);
                out[i].setErrors(e == null ? new Error[0] : new Error[] { e });
            }
            return out;
        } catch (SQLException e) {
            throw new AxisFault("UNKNOWN_EXCEPTION: " + e.getMessage());
        }
    }

    // ---- one record ----

    private static Error tx(Connection c, Step s) throws SQLException {
        try {
            s.run();
            c.commit();
            return null;
        } catch (Fail f) {
            c.rollback();
            return new Error(f.code, f.getMessage());
        } catch (SQLException | RuntimeException ex) {
            c.rollback();
            return new Error("UNKNOWN_EXCEPTION", String.valueOf(ex.getMessage()));
        }
    }

    private static String insertRow(Connection c, Obj o, SObject r, boolean trunc) throws Fail, SQLException {
        if (!o.createable) throw new Fail("INVALID_TYPE_FOR_OPERATION", "entity type cannot be inserted: " + o.name);
        Map<String, Object> vals = values(c, o, r, true, trunc, null, null);
        stamp(o, vals, "CreatedDate", "LastModifiedDate", "SystemModstamp");
        String id = Org.newId(c, o.name);
        StringBuilder cols = new StringBuilder(q("Id")), qs = new StringBuilder("?");
        for (String n : vals.keySet()) { cols.append(", ").append(q(n)); qs.append(", ?"); }
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + q(o.name) + " (" + cols + ") VALUES (" + qs + ")")) {
            ps.setString(1, id);
            int i = 2;
            for (Object v : vals.values()) ps.setObject(i++, v);
            ps.executeUpdate();
        }
        return id;
    }

    private static String updateRow(Connection c, Obj o, SObject r, String id, boolean trunc, String key) throws Fail, SQLException {
        if (!o.updateable) throw new Fail("INVALID_TYPE_FOR_OPERATION", "entity type cannot be updated: " + o.name);
        if (id == null || id.isEmpty()) throw new Fail("MISSING_ARGUMENT", "Id not specified in an update call");
        if ((id.length() != 15 && id.length() != 18) || !id.startsWith(String.valueOf(o.prefix)))
            throw new Fail("INVALID_CROSS_REFERENCE_KEY", "invalid cross reference id");
        if (!exists(c, o.name, id)) throw new Fail("ENTITY_IS_DELETED", "entity is deleted");
        Map<String, Object> vals = values(c, o, r, false, trunc, id, key);
        stamp(o, vals, "LastModifiedDate", "SystemModstamp");
        if (vals.isEmpty()) return id;
        StringBuilder set = new StringBuilder();
        for (String n : vals.keySet()) set.append(set.length() == 0 ? "" : ", ").append(q(n)).append(" = ?");
        try (PreparedStatement ps = c.prepareStatement("UPDATE " + q(o.name) + " SET " + set + " WHERE " + q("Id") + " = ?")) {
            int i = 1;
            for (Object v : vals.values()) ps.setObject(i++, v);
            ps.setString(i, id);
            ps.executeUpdate();
        }
        return id;
    }

    /** Deletes the row, then its master-detail children (cascade) and clears lookups that pointed at it. */
    private static boolean deleteRow(Connection c, Obj o, String id) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + q(o.name) + " WHERE " + q("Id") + " = ?")) {
            ps.setString(1, id);
            if (ps.executeUpdate() == 0) return false;
        }
        List<String[]> refs = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement("SELECT " + q("OBJECT_NAME") + ", " + q("NAME") + ", " + q("REFERENCE_TO") + ", "
                + q("CASCADE_DELETE") + " FROM " + q("SF_FIELD") + " WHERE " + q("TYPE") + " = 'reference'");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next())
                if (rs.getString(3) != null && Arrays.asList(rs.getString(3).split(",")).contains(o.name))
                    refs.add(new String[] { rs.getString(1), rs.getString(2), String.valueOf(rs.getBoolean(4)) });
        }
        for (String[] f : refs) {
            Obj child = obj(c, f[0]);
            if (child == null) continue;
            if (Boolean.parseBoolean(f[2])) {
                for (String cid : select(c, "SELECT " + q("Id") + " FROM " + q(child.name) + " WHERE " + q(f[1]) + " = ?", id))
                    deleteRow(c, child, cid);
            } else {
                try (PreparedStatement ps = c.prepareStatement("UPDATE " + q(child.name) + " SET " + q(f[1]) + " = NULL WHERE " + q(f[1]) + " = ?")) {
                    ps.setString(1, id);
                    ps.executeUpdate();
                }
            }
        }
        return true;
    }

    /** The record's field values by canonical field name, typed and checked. key: the upsert key, left as it is. */
    private static Map<String, Object> values(Connection c, Obj o, SObject r, boolean insert, boolean trunc, String selfId, String key)
            throws Fail, SQLException {
        Map<String, Object> vals = new LinkedHashMap<>();
        for (MessageElement me : r.get_any()) {
            String name = me == null ? null : me.getName();
            if (name == null || "Id".equalsIgnoreCase(name) || name.equalsIgnoreCase(key)) continue;
            Object v = me.getObjectValue();
            Fld f = v instanceof SObject ? o.rels.get(name) : o.fields.get(name);
            if (f == null) throw new Fail("INVALID_FIELD", "No such column '" + name + "' on entity '" + o.name + "'. If you are attempting"
                    + " to use a custom field, be sure to append the '__c' after the custom field name. Please reference your WSDL or the"
                    + " describe call for the appropriate names.");
            writable(f, insert);
            vals.put(f.name, v instanceof SObject ? lookup(c, f, (SObject) v) : convert(c, f, text(me), trunc));
        }
        for (String name : r.getFieldsToNull() == null ? new String[0] : r.getFieldsToNull()) {
            if (name == null || name.trim().isEmpty()) continue;
            Fld f = o.fields.get(name.trim());
            if (f == null) throw new Fail("INVALID_FIELD", "No such column '" + name + "' on entity '" + o.name + "'.");
            writable(f, insert);
            vals.put(f.name, null);
        }
        List<String> missing = new ArrayList<>();
        for (Fld f : o.list) {
            if (f.required() && vals.get(f.name) == null && (insert || vals.containsKey(f.name))) missing.add(f.name);
            if ("boolean".equals(f.type) && vals.get(f.name) == null && (insert || vals.containsKey(f.name)))
                vals.put(f.name, insert && "true".equalsIgnoreCase(f.defaultValue));
        }
        if (!missing.isEmpty()) throw new Fail("REQUIRED_FIELD_MISSING", "Required fields are missing: " + missing);
        for (Map.Entry<String, Object> en : vals.entrySet()) {
            Fld f = o.fields.get(en.getKey());
            if (!f.unique || en.getValue() == null) continue;
            for (String other : match(c, o, f, en.getValue()))
                if (!other.equals(selfId))
                    throw new Fail("DUPLICATE_VALUE", "duplicate value found: " + f.name + " duplicates value on record with id: " + other);
        }
        return vals;
    }

    private static void writable(Fld f, boolean insert) throws Fail {
        if (insert ? !f.createable : !f.updateable)
            throw new Fail("INVALID_FIELD_FOR_INSERT_UPDATE", "Unable to create/update fields: " + f.name + ". Please check the security"
                    + " settings of this field and verify that it is read/write for your profile or permission set.");
    }

    private static void stamp(Obj o, Map<String, Object> vals, String... names) {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        for (String n : names) {
            Fld f = o.fields.get(n);
            if (f != null && "datetime".equals(f.type) && !vals.containsKey(f.name)) vals.put(f.name, now);
        }
    }

    /** A nested parent record (type plus one idLookup field and its value) becomes the parent's Id. */
    private static String lookup(Connection c, Fld f, SObject ref) throws Fail, SQLException {
        Obj p = ref.getType() == null && !f.refTo.isEmpty() ? obj(c, f.refTo.get(0)) : obj(c, ref.getType());
        if (p == null || !f.refTo.contains(p.name))
            throw new Fail("INVALID_FIELD", "Invalid foreign key relationship type " + ref.getType() + " for field " + f.name);
        MessageElement[] a = ref.get_any();
        Fld k = a.length != 1 || a[0].getName() == null ? null : p.fields.get(a[0].getName());
        if (k == null || !k.idLookup)
            throw new Fail("INVALID_FIELD", "Field name provided, " + (a.length == 1 ? a[0].getName() : "")
                    + " is not an External ID or indexed field for " + p.name);
        String v = text(a[0]);
        Object kv = v == null || v.isEmpty() ? null : convert(c, k, v, false);
        List<String> ids = kv == null ? new ArrayList<>() : match(c, p, k, kv);
        if (ids.isEmpty())
            throw new Fail("INVALID_FIELD", "Foreign key external ID: " + v + " not found for field " + k.name + " in entity " + p.name);
        if (ids.size() > 1) throw new Fail("DUPLICATE_EXTERNAL_ID", "Foreign key external ID: " + v + " matched more than one record");
        return ids.get(0);
    }

    /** The API's text form of a value, typed for the field's column. "" means null. */
    private static Object convert(Connection c, Fld f, String s, boolean trunc) throws Fail, SQLException {
        if (s == null || s.isEmpty()) return null;
        String t = s.trim();
        try {
            switch (f.type) {
                case "boolean":
                    if (t.equalsIgnoreCase("true") || t.equals("1")) return Boolean.TRUE;
                    if (t.equalsIgnoreCase("false") || t.equals("0")) return Boolean.FALSE;
                    throw new IllegalArgumentException();
                case "int":
                    return new BigDecimal(t).stripTrailingZeros().intValueExact();
                case "double": case "currency": case "percent": {
                    BigDecimal d = new BigDecimal(t).setScale(f.scale, RoundingMode.HALF_UP);
                    if (f.precision > 0 && d.precision() - d.scale() > f.precision - f.scale)
                        throw new Fail("NUMBER_OUTSIDE_VALID_RANGE", f.name + ": value outside of valid range on numeric field: " + s);
                    return d;
                }
                case "date":
                    return LocalDate.parse(t);
                case "datetime": {
                    TemporalAccessor ta = DATETIME.parse(t);
                    ZoneOffset off = ta.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(ta) : ZoneOffset.UTC;
                    return LocalDateTime.from(ta).atOffset(off).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
                }
                case "time":
                    return LocalTime.parse(t.endsWith("Z") ? t.substring(0, t.length() - 1) : t);
                case "id": case "reference":
                    return reference(c, f, t);
                default:
                    if (TEXT.contains(f.type) && f.length > 0 && s.length() > f.length) {
                        if (!trunc) throw new Fail("STRING_TOO_LONG", f.name + ": data value too large: " + s + " (max length=" + f.length + ")");
                        return s.substring(0, f.length);
                    }
                    return s;
            }
        } catch (RuntimeException e) {
            throw new Fail("INVALID_TYPE_ON_FIELD_IN_RECORD", f.name + ": value not of required type: " + s);
        }
    }

    /** A direct Id for a reference field must name an existing record of a referenced object. */
    private static String reference(Connection c, Fld f, String id) throws Fail, SQLException {
        boolean known = false;
        for (String to : f.refTo) {
            Obj p = obj(c, to);
            if (p == null) continue;
            known = true;
            if (p.prefix != null && id.startsWith(p.prefix) && exists(c, p.name, id)) return id;
        }
        if (!known) return id;
        for (String to : f.refTo) {
            Obj p = obj(c, to);
            if (p != null && p.prefix != null && id.startsWith(p.prefix)) throw new Fail("ENTITY_IS_DELETED", "entity is deleted");
        }
        throw new Fail("FIELD_INTEGRITY_EXCEPTION", f.label + ": id value of incorrect type: " + id);
    }

    // ---- reading records and describe data ----

    private static String idOf(SObject r) {
        if (r.getId() != null && !r.getId().isEmpty()) return r.getId();
        String v = text(element(r, "Id"));
        return v == null || v.isEmpty() ? null : v;
    }

    private static MessageElement element(SObject r, String name) {
        for (MessageElement me : r.get_any())
            if (me != null && name.equalsIgnoreCase(me.getName()) && !(me.getObjectValue() instanceof SObject)) return me;
        return null;
    }

    private static String text(MessageElement me) {
        if (me == null) return null;
        Object v = me.getObjectValue();
        return v != null ? v.toString() : me.getValue();
    }

    /** Ids of the rows whose field equals the value (case-insensitive for text unless the field is case-sensitive). */
    private static List<String> match(Connection c, Obj o, Fld f, Object v) throws SQLException {
        boolean ci = v instanceof String && !f.caseSensitive && !"id".equals(f.type) && !"reference".equals(f.type);
        String where = ci ? "UPPER(" + q(f.name) + ") = UPPER(?)" : q(f.name) + " = ?";
        return select(c, "SELECT " + q("Id") + " FROM " + q(o.name) + " WHERE " + where, v);
    }

    private static boolean exists(Connection c, String table, String id) throws SQLException {
        return !select(c, "SELECT " + q("Id") + " FROM " + q(table) + " WHERE " + q("Id") + " = ?", id).isEmpty();
    }

    private static List<String> select(Connection c, String sql, Object param) throws SQLException {
        List<String> out = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setObject(1, param);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(rs.getString(1));
            }
        }
        return out;
    }

    /** The records' objects; an unknown type fails the whole call before anything is written. */
    private static Obj[] types(Connection c, SObject[] recs) throws SQLException, AxisFault {
        Obj[] objs = new Obj[recs.length];
        Map<String, Obj> seen = new HashMap<>();
        for (int i = 0; i < recs.length; i++) {
            String t = recs[i] == null ? null : recs[i].getType();
            Obj o = t == null ? null : seen.containsKey(t) ? seen.get(t) : obj(c, t);
            if (o == null) throw new AxisFault("INVALID_TYPE: sObject type '" + t + "' is not supported. If you are attempting to use a"
                    + " custom object, be sure to append the '__c' after the entity name. Please reference your WSDL or the describe"
                    + " call for the appropriate names.");
            seen.put(t, o);
            objs[i] = o;
        }
        return objs;
    }

    private static Obj byPrefix(Connection c, String prefix) throws SQLException {
        List<String> names = select(c, "SELECT " + q("NAME") + " FROM " + q("SF_OBJECT") + " WHERE " + q("KEY_PREFIX") + " = ?", prefix);
        return names.size() == 1 ? obj(c, names.get(0)) : null;
    }

    private static Obj obj(Connection c, String name) throws SQLException {
        Obj o = null;
        try (PreparedStatement ps = c.prepareStatement("SELECT " + q("NAME") + ", " + q("KEY_PREFIX") + ", " + q("CREATEABLE") + ", "
                + q("UPDATEABLE") + ", " + q("DELETABLE") + " FROM " + q("SF_OBJECT") + " WHERE UPPER(" + q("NAME") + ") = UPPER(?)")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                o = new Obj();
                o.name = rs.getString(1);
                o.prefix = rs.getString(2);
                o.createable = rs.getBoolean(3);
                o.updateable = rs.getBoolean(4);
                o.deletable = rs.getBoolean(5);
            }
        }
        String[] cols = { "NAME", "TYPE", "LABEL", "REFERENCE_TO", "RELATIONSHIP_NAME", "NILLABLE", "IS_UNIQUE", "CREATEABLE", "UPDATEABLE",
                "DEFAULTED_ON_CREATE", "ID_LOOKUP", "CASE_SENSITIVE", "CASCADE_DELETE", "LENGTH", "PRECISION", "SCALE", "DEFAULT_VALUE_FORMULA" };
        StringBuilder sql = new StringBuilder("SELECT ");
        for (String col : cols) sql.append(sql.length() > 7 ? ", " : "").append(q(col));
        sql.append(" FROM ").append(q("SF_FIELD")).append(" WHERE ").append(q("OBJECT_NAME")).append(" = ? ORDER BY ").append(q("POS"));
        try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
            ps.setString(1, o.name);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Fld f = new Fld();
                    f.name = rs.getString(1);
                    f.type = String.valueOf(rs.getString(2)).toLowerCase();
                    f.label = rs.getString(3) == null ? f.name : rs.getString(3);
                    if (rs.getString(4) != null) for (String s : rs.getString(4).split(",")) if (!s.trim().isEmpty()) f.refTo.add(s.trim());
                    f.nillable = !Boolean.FALSE.equals(rs.getObject(6));
                    f.unique = rs.getBoolean(7);
                    f.createable = rs.getBoolean(8);
                    f.updateable = rs.getBoolean(9);
                    f.defaulted = rs.getBoolean(10);
                    f.idLookup = rs.getBoolean(11);
                    f.caseSensitive = rs.getBoolean(12);
                    f.cascade = rs.getBoolean(13);
                    f.length = rs.getInt(14);
                    f.precision = rs.getInt(15);
                    f.scale = rs.getInt(16);
                    f.defaultValue = rs.getString(17);
                    o.list.add(f);
                    o.fields.put(f.name, f);
                    if (rs.getString(5) != null && "reference".equals(f.type)) o.rels.put(rs.getString(5), f);
                }
            }
        }
        return o;
    }

    private static String q(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
