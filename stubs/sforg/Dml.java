// Stand-in for Salesforce (not the real API): create, update, upsert and delete on the in-process org's record tables.
package sforg;

import static sforg.Org.q;

import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.Error;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.UpsertResult;
import com.sforce.soap.partner.sobject.SObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.sql.*;
import java.time.*;
import java.time.format.*;
import java.time.temporal.*;
import java.util.*;
import org.apache.axis.AxisFault;
import org.apache.axis.message.MessageElement;

/**
 * Writes records as the partner API does. Field values are read with getName()/getObjectValue() and typed by SF_FIELD;
 * each record runs in its own transaction, so a failed record changes nothing and gets one Error (statusCode, message).
 */
public final class Dml {
    private Dml() {}

    /** yyyy-MM-dd'T'HH:mm:ss[.SSS][Z|+hh:mm|+hhmm]; without an offset the time is UTC. */
    private static final DateTimeFormatter DATETIME = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE).appendLiteral('T').appendPattern("HH:mm:ss")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .toFormatter().withResolverStyle(ResolverStyle.STRICT);

    private static final class Fld {
        String name, type, label, defaultValue;
        final List<String> refTo = new ArrayList<>();
        boolean nillable, unique, createable, updateable, defaulted, idLookup, caseSensitive;
        int length, precision, scale;
        boolean required() { return !nillable && createable && !defaulted && !"boolean".equals(type) && !"id".equals(type); }
    }

    private static final class Obj {
        String name, prefix;
        boolean createable, updateable, deletable;
        final List<Fld> list = new ArrayList<>();
        final Map<String, Fld> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, Fld> rels = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); // relationship name -> reference field
    }

    private static final class Fail extends Exception {
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    private interface Step { void run() throws Fail, SQLException; }

    public static SaveResult[] create(SObject[] recs, boolean allowTruncation) throws RemoteException {
        return save(recs, allowTruncation, true);
    }

    public static SaveResult[] update(SObject[] recs, boolean allowTruncation) throws RemoteException {
        return save(recs, allowTruncation, false);
    }

    /**
     * No cap on the number of records applies here. The real partner API rejects a create, update,
     * upsert or delete call that passes more than 200 records.
     */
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
                out[i].setErrors(errors(e));
            }
            return out;
        } catch (SQLException e) {
            throw Org.fault(e);
        }
    }

    /** One match on the key updates it (created=false), none inserts (created=true), several fail. */
    public static UpsertResult[] upsert(String extIdField, SObject[] recs, boolean allowTruncation) throws RemoteException {
        if (recs == null) recs = new SObject[0];
        try (Connection c = Org.open()) {
            c.setAutoCommit(false);
            Obj[] objs = types(c, recs);
            for (Obj o : objs) {
                Fld k = extIdField == null ? null : o.fields.get(extIdField);
                if (k == null || !k.idLookup) throw new AxisFault("INVALID_FIELD: Field name provided, " + extIdField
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
                    List<String> ids;
                    if (kv == null || kv.isEmpty()) {
                        if (!isId) throw new Fail("MISSING_ARGUMENT", k.name + " not specified");
                        ids = Collections.emptyList();
                    } else ids = isId ? Collections.singletonList(kv) : match(c, o, k, convert(c, k, kv, false));
                    if (ids.size() > 1)
                        throw new Fail("DUPLICATE_EXTERNAL_ID", k.name + ": more than one record found for external id field: " + ids);
                    created[0] = ids.isEmpty();
                    id[0] = created[0] ? insertRow(c, o, r, allowTruncation) : updateRow(c, o, r, ids.get(0), allowTruncation, k.name);
                });
                out[i] = new UpsertResult();
                out[i].setSuccess(e == null);
                out[i].setCreated(e == null && created[0]);
                out[i].setId(e == null ? id[0] : null);
                out[i].setErrors(errors(e));
            }
            return out;
        } catch (SQLException e) {
            throw Org.fault(e);
        }
    }

    /** The object of each id comes from its 3-character key prefix. */
    public static DeleteResult[] delete(String[] ids) throws RemoteException {
        if (ids == null) ids = new String[0];
        try (Connection c = Org.open()) {
            c.setAutoCommit(false);
            DeleteResult[] out = new DeleteResult[ids.length];
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                Error e = tx(c, () -> {
                    List<String> names = id == null || (id.length() != 15 && id.length() != 18) ? Collections.emptyList()
                            : Org.strings(c, "SELECT " + q("NAME") + " FROM " + q("SF_OBJECT") + " WHERE " + q("KEY_PREFIX") + " = ?", id.substring(0, 3));
                    Obj o = names.size() == 1 ? obj(c, names.get(0)) : null;
                    if (o == null) throw new Fail("INVALID_ID_FIELD", "invalid record id");
                    if (!o.deletable) throw new Fail("INVALID_TYPE_FOR_OPERATION", "entity type cannot be deleted: " + o.name);
                    if (!deleteRow(c, o, id)) throw new Fail("ENTITY_IS_DELETED", "entity is deleted");
                });
                out[i] = new DeleteResult();
                out[i].setSuccess(e == null);
                out[i].setId(id);
                out[i].setErrors(errors(e));
            }
            return out;
        } catch (SQLException e) {
            throw Org.fault(e);
        }
    }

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

    private static Error[] errors(Error e) {
        return e == null ? new Error[0] : new Error[] { e };
    }

    private static String insertRow(Connection c, Obj o, SObject r, boolean trunc) throws Fail, SQLException {
        if (!o.createable) throw new Fail("INVALID_TYPE_FOR_OPERATION", "entity type cannot be inserted: " + o.name);
        Map<String, Object> vals = values(c, o, r, true, trunc, null, null);
        String id = Org.newId(c, o.name);
        StringBuilder cols = new StringBuilder(q("Id")), qs = new StringBuilder("?");
        for (String n : vals.keySet()) { cols.append(", ").append(q(n)); qs.append(", ?"); }
        write(c, "INSERT INTO " + q(o.name) + " (" + cols + ") VALUES (" + qs + ")", id, vals.values(), null);
        return id;
    }

    /** key: the upsert key field, which is left as it is. */
    private static String updateRow(Connection c, Obj o, SObject r, String id, boolean trunc, String key) throws Fail, SQLException {
        if (!o.updateable) throw new Fail("INVALID_TYPE_FOR_OPERATION", "entity type cannot be updated: " + o.name);
        if (id == null || id.isEmpty()) throw new Fail("MISSING_ARGUMENT", "Id not specified in an update call");
        if ((id.length() != 15 && id.length() != 18) || !id.startsWith(String.valueOf(o.prefix)))
            throw new Fail("INVALID_CROSS_REFERENCE_KEY", "invalid cross reference id");
        if (!exists(c, o.name, id)) throw new Fail("ENTITY_IS_DELETED", "entity is deleted");
        Map<String, Object> vals = values(c, o, r, false, trunc, id, key);
        if (vals.isEmpty()) return id;
        StringBuilder set = new StringBuilder();
        for (String n : vals.keySet()) set.append(set.length() == 0 ? "" : ", ").append(q(n)).append(" = ?");
        write(c, "UPDATE " + q(o.name) + " SET " + set + " WHERE " + q("Id") + " = ?", null, vals.values(), id);
        return id;
    }

    private static void write(Connection c, String sql, Object first, Collection<Object> vals, Object last) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            int i = 1;
            if (first != null) ps.setObject(i++, first);
            for (Object v : vals) ps.setObject(i++, v);
            if (last != null) ps.setObject(i, last);
            ps.executeUpdate();
        }
    }

    /**
     * The row is removed outright. Salesforce instead moves a deleted record to the Recycle Bin,
     * where it can still be undeleted or read with queryAll.
     */
    private static boolean deleteRow(Connection c, Obj o, String id) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + q(o.name) + " WHERE " + q("Id") + " = ?")) {
            ps.setString(1, id);
            return ps.executeUpdate() > 0;
        }
    }

    /** The record's values by canonical field name, typed and checked (fields, fieldsToNull, required, unique). */
    private static Map<String, Object> values(Connection c, Obj o, SObject r, boolean insert, boolean trunc, String selfId, String key)
            throws Fail, SQLException {
        Map<String, Object> vals = new LinkedHashMap<>();
        for (MessageElement me : r.get_any()) {
            String name = me == null ? null : me.getName();
            if (name == null || "Id".equalsIgnoreCase(name) || name.equalsIgnoreCase(key)) continue;
            Object v = me.getObjectValue();
            Fld f = writable(o, v instanceof SObject ? o.rels.get(name) : o.fields.get(name), name, insert);
            vals.put(f.name, v instanceof SObject ? lookup(c, f, (SObject) v) : convert(c, f, text(me), trunc));
        }
        for (String name : r.getFieldsToNull() == null ? new String[0] : r.getFieldsToNull()) {
            if (name != null && !name.trim().isEmpty()) vals.put(writable(o, o.fields.get(name.trim()), name, insert).name, null);
        }
        List<String> missing = new ArrayList<>();
        for (Fld f : o.list) {
            boolean isNull = vals.get(f.name) == null && (insert || vals.containsKey(f.name));
            if (isNull && f.required()) missing.add(f.name);
            if (isNull && "boolean".equals(f.type)) vals.put(f.name, insert && "true".equalsIgnoreCase(f.defaultValue));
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

    private static Fld writable(Obj o, Fld f, String name, boolean insert) throws Fail {
        if (f == null) throw new Fail("INVALID_FIELD", "No such column '" + name + "' on entity '" + o.name + "'. If you are attempting to use"
                + " a custom field, be sure to append the '__c' after the custom field name. Please reference your WSDL or the describe call"
                + " for the appropriate names.");
        if (insert ? !f.createable : !f.updateable)
            throw new Fail("INVALID_FIELD_FOR_INSERT_UPDATE", "Unable to create/update fields: " + f.name + ". Please check the security"
                    + " settings of this field and verify that it is read/write for your profile or permission set.");
        return f;
    }

    /** A nested parent record (its type plus one idLookup field element and its value) becomes the parent's Id. */
    private static String lookup(Connection c, Fld f, SObject ref) throws Fail, SQLException {
        Obj p = obj(c, ref.getType() == null && !f.refTo.isEmpty() ? f.refTo.get(0) : ref.getType());
        if (p == null || !f.refTo.contains(p.name))
            throw new Fail("INVALID_FIELD", "Invalid foreign key relationship type " + ref.getType() + " for field " + f.name);
        MessageElement[] a = ref.get_any();
        Fld k = a.length != 1 || a[0].getName() == null ? null : p.fields.get(a[0].getName());
        if (k == null || !k.idLookup) throw new Fail("INVALID_FIELD", "Field name provided, " + (a.length == 1 ? a[0].getName() : "")
                + " is not an External ID or indexed field for " + p.name);
        String v = text(a[0]);
        Object kv = v == null || v.isEmpty() ? null : convert(c, k, v, false);
        List<String> ids = kv == null ? Collections.emptyList() : match(c, p, k, kv);
        if (ids.isEmpty())
            throw new Fail("INVALID_FIELD", "Foreign key external ID: " + v + " not found for field " + k.name + " in entity " + p.name);
        if (ids.size() > 1) throw new Fail("DUPLICATE_EXTERNAL_ID", "Foreign key external ID: " + v + " matched more than one record");
        return ids.get(0);
    }

    /** The API's text form of a value, typed for the field's column ("" is null). */
    private static Object convert(Connection c, Fld f, String s, boolean trunc) throws Fail, SQLException {
        if (s == null || s.isEmpty()) return null;
        String t = s.trim();
        try {
            switch (f.type) {
                case "boolean":
                    if (t.equalsIgnoreCase("true") || t.equals("1")) return Boolean.TRUE;
                    if (t.equalsIgnoreCase("false") || t.equals("0")) return Boolean.FALSE;
                    throw new IllegalArgumentException(t);
                case "int":
                    return new BigDecimal(t).stripTrailingZeros().intValueExact();
                case "double": case "currency": case "percent":
                    BigDecimal d = new BigDecimal(t).setScale(f.scale, RoundingMode.HALF_UP);
                    if (f.precision > 0 && d.precision() - d.scale() > f.precision - f.scale)
                        throw new Fail("NUMBER_OUTSIDE_VALID_RANGE", f.name + ": value outside of valid range on numeric field: " + s);
                    return d;
                case "date":
                    return LocalDate.parse(t);
                case "datetime":
                    TemporalAccessor ta = DATETIME.parse(t);
                    ZoneOffset off = ta.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(ta) : ZoneOffset.UTC;
                    return LocalDateTime.from(ta).atOffset(off).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
                case "id": case "reference":
                    return reference(c, f, t);
                default:
                    if (!Org.TEXT_TYPES.contains(f.type) || f.length <= 0 || s.length() <= f.length) return s;
                    if (trunc) return s.substring(0, f.length);
                    throw new Fail("STRING_TOO_LONG", f.name + ": data value too large: " + s + " (max length=" + f.length + ")");
            }
        } catch (RuntimeException e) {
            throw new Fail("INVALID_TYPE_ON_FIELD_IN_RECORD", f.name + ": value not of required type: " + s);
        }
    }

    /** A plain Id in a reference field must name an existing record of a referenced object. */
    private static String reference(Connection c, Fld f, String id) throws Fail, SQLException {
        boolean known = false, prefixMatch = false;
        for (String to : f.refTo) {
            Obj p = obj(c, to);
            known |= p != null;
            if (p == null || p.prefix == null || !id.startsWith(p.prefix)) continue;
            prefixMatch = true;
            if (exists(c, p.name, id)) return id;
        }
        if (!known) return id;
        if (prefixMatch) throw new Fail("ENTITY_IS_DELETED", "entity is deleted");
        throw new Fail("FIELD_INTEGRITY_EXCEPTION", f.label + ": id value of incorrect type: " + id);
    }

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

    /** getObjectValue() keeps "" and control characters exactly; getValue() only for elements built without one. */
    private static String text(MessageElement me) {
        if (me == null) return null;
        Object v = me.getObjectValue();
        return v != null ? v.toString() : me.getValue();
    }

    /** Ids of the rows whose field equals the value (text compared case-insensitively unless the field is case-sensitive). */
    private static List<String> match(Connection c, Obj o, Fld f, Object v) throws SQLException {
        boolean ci = v instanceof String && !f.caseSensitive && Org.TEXT_TYPES.contains(f.type);
        return Org.strings(c, "SELECT " + q("Id") + " FROM " + q(o.name) + " WHERE "
                + (ci ? "UPPER(" + q(f.name) + ") = UPPER(?)" : q(f.name) + " = ?"), v);
    }

    private static boolean exists(Connection c, String table, String id) throws SQLException {
        return !Org.strings(c, "SELECT " + q("Id") + " FROM " + q(table) + " WHERE " + q("Id") + " = ?", id).isEmpty();
    }

    /** The records' objects (SObject.getType(), case-insensitive); an unknown type fails the whole call before any write. */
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

    /** An object's describe data from SF_OBJECT and SF_FIELD, or null when there is no such object. */
    private static Obj obj(Connection c, String name) throws SQLException {
        Obj o = new Obj();
        try (PreparedStatement ps = c.prepareStatement("SELECT * FROM " + q("SF_OBJECT") + " WHERE UPPER(" + q("NAME") + ") = UPPER(?)")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                o.name = rs.getString("NAME");
                o.prefix = rs.getString("KEY_PREFIX");
                o.createable = rs.getBoolean("CREATEABLE");
                o.updateable = rs.getBoolean("UPDATEABLE");
                o.deletable = rs.getBoolean("DELETABLE");
            }
        }
        try (PreparedStatement ps = c.prepareStatement("SELECT * FROM " + q("SF_FIELD") + " WHERE " + q("OBJECT_NAME") + " = ? ORDER BY " + q("POS"))) {
            ps.setString(1, o.name);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Fld f = new Fld();
                    f.name = rs.getString("NAME");
                    f.type = String.valueOf(rs.getString("TYPE")).toLowerCase();
                    f.label = rs.getString("LABEL") == null ? f.name : rs.getString("LABEL");
                    f.defaultValue = rs.getString("DEFAULT_VALUE_FORMULA");
                    String refTo = rs.getString("REFERENCE_TO");
                    for (String s : refTo == null ? new String[0] : refTo.split(",")) if (!s.trim().isEmpty()) f.refTo.add(s.trim());
                    f.nillable = !Boolean.FALSE.equals(rs.getObject("NILLABLE"));
                    f.unique = rs.getBoolean("IS_UNIQUE");
                    f.createable = rs.getBoolean("CREATEABLE");
                    f.updateable = rs.getBoolean("UPDATEABLE");
                    f.defaulted = rs.getBoolean("DEFAULTED_ON_CREATE");
                    f.idLookup = rs.getBoolean("ID_LOOKUP");
                    f.caseSensitive = rs.getBoolean("CASE_SENSITIVE");
                    f.length = rs.getInt("LENGTH");
                    f.precision = rs.getInt("PRECISION");
                    f.scale = rs.getInt("SCALE");
                    o.list.add(f);
                    o.fields.put(f.name, f);
                    String rel = rs.getString("RELATIONSHIP_NAME");
                    if (rel != null && "reference".equals(f.type)) o.rels.put(rel, f);
                }
            }
        }
        return o;
    }
}
