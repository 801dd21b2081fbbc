// Stand-in for Salesforce (not the real service): the partner API's query and queryMore for the in-process org.
// SOQL is tokenized and parsed here and translated into SQL over the org's record tables; object, field and
// relationship names are checked against SF_OBJECT/SF_FIELD and quoted, every literal is bound as a parameter,
// and H2 runs the statement. Results come back in batches of 500 with an in-memory query locator.
package sforg;

import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.sobject.SObject;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.axis.AxisFault;
import org.apache.axis.message.MessageElement;

/**
 * Answers query and queryMore against the local record tables with a subset of SOQL: a flat SELECT
 * list of fields and aggregates, at most one parent relationship hop, WHERE, GROUP BY, ORDER BY,
 * LIMIT and OFFSET. Child subqueries, semi-joins, HAVING, INCLUDES and EXCLUDES, TYPEOF and date
 * literals such as TODAY are all accepted by Salesforce, but here they end in a MALFORMED_QUERY or
 * INVALID_FIELD fault.
 */
public class Soql {
    static final int BATCH = 500;
    private static final AtomicLong SEQ = new AtomicLong();
    /** Locator -> {SObject[] all rows, Integer position of the next batch}; the oldest are dropped. */
    private static final Map<String, Object[]> PENDING = new LinkedHashMap<String, Object[]>() {
        // Only the 100 most recent locators are kept, shared by all sessions and with no idle
        // timeout; Salesforce instead caps open cursors per user and expires idle ones.
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> e) { return size() > 100; }
    };
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}(T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?(Z|[+-]\\d{2}:\\d{2}))?");
    private static final Pattern NUM = Pattern.compile("\\d+(\\.\\d+)?|\\.\\d+");
    private static final Pattern IDENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final Set<String> NUMERIC = new HashSet<>(Arrays.asList("int", "double", "currency", "percent"));
    private static final Set<String> FUNCS = new HashSet<>(Arrays.asList("COUNT", "SUM", "MIN", "MAX", "AVG"));
    private static final Object NULL = new Object();

    public static QueryResult query(String soql) throws RemoteException {
        try (Connection c = Org.open()) {
            return new Soql(c, tokenize(soql == null ? "" : soql)).run();
        } catch (SQLException e) {
            throw Org.fault(e);
        } catch (javax.xml.soap.SOAPException e) {
            throw new AxisFault("UNKNOWN_EXCEPTION: " + e.getMessage());
        }
    }

    public static QueryResult queryMore(String locator) throws RemoteException {
        Object[] p;
        synchronized (PENDING) { p = locator == null ? null : PENDING.remove(locator); }
        if (p == null) throw new AxisFault("INVALID_QUERY_LOCATOR: invalid query locator");
        SObject[] all = (SObject[]) p[0];
        return page(all, (Integer) p[1], all.length);
    }

    private static QueryResult page(SObject[] all, int pos, int size) {
        QueryResult qr = new QueryResult();
        int end = Math.min(all.length, pos + BATCH);
        qr.setRecords(Arrays.copyOfRange(all, pos, end));
        qr.setSize(size);
        qr.setDone(end >= all.length);
        if (end < all.length) {
            String loc = "01g" + String.format("%012d", SEQ.incrementAndGet()) + "-" + end;
            synchronized (PENDING) { PENDING.put(loc, new Object[]{all, end}); }
            qr.setQueryLocator(loc);
        }
        return qr;
    }

    // ---------------------------------------------------------------- tokens
    private static final class Tok {
        final char kind; // i ident, s string, n number, d date, t datetime, p punctuation, e end
        final String text;
        final Object value;
        Tok(char kind, String text, Object value) { this.kind = kind; this.text = text; this.value = value; }
    }

    private static List<Tok> tokenize(String s) throws AxisFault {
        List<Tok> out = new ArrayList<>();
        int i = 0, n = s.length();
        while (i < n) {
            char ch = s.charAt(i);
            if (Character.isWhitespace(ch)) { i++; continue; }
            Matcher m;
            if (ch == '\'') {
                StringBuilder b = new StringBuilder();
                int j = i + 1;
                for (;; j++) {
                    if (j >= n) throw malformed("unterminated string literal");
                    char c = s.charAt(j);
                    if (c == '\'') break;
                    if (c == '\\') {
                        if (++j >= n) throw malformed("unterminated string literal");
                        char e = s.charAt(j);
                        int k = "nrtbf\"'\\".indexOf(e);
                        if (k >= 0) b.append("\n\r\t\b\f\"'\\".charAt(k));
                        else if (e == '_' || e == '%') b.append('\\').append(e);
                        else throw malformed("Invalid string literal '" + s.substring(i, Math.min(n, j + 1)) + "'");
                    } else b.append(c);
                }
                out.add(new Tok('s', s.substring(i, j + 1), b.toString()));
                i = j + 1;
            } else if (Character.isDigit(ch) && (m = DATE.matcher(s).region(i, n)).lookingAt()) {
                try {
                    if (m.group(1) == null) out.add(new Tok('d', m.group(), LocalDate.parse(m.group())));
                    else out.add(new Tok('t', m.group(), OffsetDateTime.parse(m.group())
                            .withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime()));
                } catch (DateTimeException e) {
                    throw malformed("invalid date: " + m.group());
                }
                i = m.end();
            } else if ((Character.isDigit(ch) || ch == '.') && (m = NUM.matcher(s).region(i, n)).lookingAt()) {
                out.add(new Tok('n', m.group(), new BigDecimal(m.group())));
                i = m.end();
            } else if ((m = IDENT.matcher(s).region(i, n)).lookingAt()) {
                out.add(new Tok('i', m.group(), null));
                i = m.end();
            } else {
                String two = s.substring(i, Math.min(n, i + 2));
                String sym = two.equals("!=") || two.equals("<>") || two.equals("<=") || two.equals(">=") ? two
                        : "=<>(),-".indexOf(ch) >= 0 ? String.valueOf(ch) : null;
                if (sym == null) throw malformed("unexpected token: '" + ch + "'");
                out.add(new Tok('p', sym, null));
                i += sym.length();
            }
        }
        out.add(new Tok('e', "<EOF>", null));
        return out;
    }

    private static AxisFault malformed(String msg) { return new AxisFault("MALFORMED_QUERY: " + msg); }

    // ---------------------------------------------------------------- parser state
    private static final class Join {
        String alias, rel, type, fk;
        int idCol;
    }

    private static final class Ref {
        String sql, field, type;
        Join join;
    }

    private static final class Item {
        String func, path, alias, name, sql;
        Ref ref;
    }

    private final Connection c;
    private final List<Tok> toks;
    private int p;
    private String obj;
    private final Map<String, Map<String, String[]>> fieldCache = new HashMap<>();
    private final Map<String, Join> joins = new LinkedHashMap<>();
    private final List<Object> params = new ArrayList<>();

    private Soql(Connection c, List<Tok> toks) { this.c = c; this.toks = toks; }

    private Tok peek() { return toks.get(Math.min(p, toks.size() - 1)); }
    private Tok next() { Tok t = peek(); p++; return t; }
    private boolean isKw(Tok t, String kw) { return t.kind == 'i' && t.text.equalsIgnoreCase(kw); }
    private boolean acceptKw(String kw) { if (isKw(peek(), kw)) { p++; return true; } return false; }
    private boolean accept(String sym) { if (peek().kind == 'p' && peek().text.equals(sym)) { p++; return true; } return false; }
    private AxisFault unexpected() {
        Tok t = peek();
        return malformed(t.kind == 'e' ? "unexpected end of query" : "unexpected token: '" + t.text + "'");
    }
    private void expectKw(String kw) throws AxisFault { if (!acceptKw(kw)) throw unexpected(); }
    private void expect(String sym) throws AxisFault { if (!accept(sym)) throw unexpected(); }
    private String ident() throws AxisFault {
        if (peek().kind != 'i') throw unexpected();
        return next().text;
    }

    // ---------------------------------------------------------------- describe lookups
    private String resolveObject(String name) throws SQLException, AxisFault {
        try (PreparedStatement ps = c.prepareStatement("SELECT NAME, QUERYABLE FROM SF_OBJECT WHERE UPPER(NAME) = UPPER(?)")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getBoolean(2)) return rs.getString(1);
            }
        }
        throw new AxisFault("INVALID_TYPE: sObject type '" + name + "' is not supported.");
    }

    /** upper-case field name -> {NAME, TYPE, REFERENCE_TO, RELATIONSHIP_NAME} */
    private Map<String, String[]> fields(String object) throws SQLException {
        Map<String, String[]> m = fieldCache.get(object);
        if (m == null) {
            m = new HashMap<>();
            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT NAME, TYPE, REFERENCE_TO, RELATIONSHIP_NAME FROM SF_FIELD WHERE OBJECT_NAME = ?")) {
                ps.setString(1, object);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) m.put(rs.getString(1).toUpperCase(Locale.ROOT),
                            new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
                }
            }
            fieldCache.put(object, m);
        }
        return m;
    }

    private String[] field(String object, String name) throws SQLException, AxisFault {
        String[] f = fields(object).get(name.toUpperCase(Locale.ROOT));
        if (f == null) throw new AxisFault("INVALID_FIELD: No such column '" + name + "' on entity '" + object + "'. If you are "
                + "attempting to use a custom field, be sure to append the '__c' after the custom field name. Please reference "
                + "your WSDL or the describe call for the appropriate names.");
        return f;
    }

    private Join join(String rel) throws SQLException, AxisFault {
        String key = rel.toUpperCase(Locale.ROOT);
        Join j = joins.get(key);
        if (j != null) return j;
        for (String[] f : fields(obj).values()) {
            if (f[2] != null && f[3] != null && f[3].equalsIgnoreCase(rel)) {
                j = new Join();
                j.alias = "J" + (joins.size() + 1);
                j.rel = f[3];
                j.type = f[2].split(",")[0].trim();
                j.fk = f[0];
                joins.put(key, j);
                return j;
            }
        }
        throw new AxisFault("INVALID_FIELD: Didn't understand relationship '" + rel + "' in field path. If you are attempting "
                + "to use a custom relationship, be sure to append the '__r' after the custom relationship name. Please "
                + "reference your WSDL or the describe call for the appropriate names.");
    }

    private Ref ref(String path) throws SQLException, AxisFault {
        String[] parts = path.split("\\.");
        // Only one parent hop is followed, as in Account.Name; Salesforce allows paths of up to
        // five relationship levels, such as Contact.Account.Owner.Name.
        if (parts.length > 2) throw malformed("only one relationship level is supported: " + path);
        Ref r = new Ref();
        String[] f;
        if (parts.length == 1) {
            f = field(obj, parts[0]);
            r.sql = "T." + Org.q(f[0]);
        } else {
            r.join = join(parts[0]);
            f = field(r.join.type, parts[1]);
            r.sql = r.join.alias + "." + Org.q(f[0]);
        }
        r.field = f[0];
        r.type = f[1];
        return r;
    }

    // ---------------------------------------------------------------- select items and expressions
    /** A field path, or an aggregate call (func set; path null for COUNT()), with an optional alias. */
    private Item item(boolean allowAlias) throws AxisFault {
        Item it = new Item();
        if (isKw(peek(), "FROM")) throw unexpected();
        String name = ident();
        if (accept("(")) {
            it.func = name.toUpperCase(Locale.ROOT);
            if (!FUNCS.contains(it.func) || name.contains(".")) throw malformed("unknown function: " + name);
            if (!(it.func.equals("COUNT") && peek().kind == 'p' && peek().text.equals(")"))) it.path = ident();
            expect(")");
            if (allowAlias && peek().kind == 'i' && !isKw(peek(), "FROM") && !peek().text.contains(".")) it.alias = next().text;
        } else {
            it.path = name;
        }
        return it;
    }

    private void resolve(Item it) throws SQLException, AxisFault {
        if (it.path != null) it.ref = ref(it.path);
        if (("SUM".equals(it.func) || "AVG".equals(it.func)) && !NUMERIC.contains(it.ref.type))
            throw new AxisFault("INVALID_FIELD: field " + it.ref.field + " does not support aggregate operator " + it.func);
        if (it.func == null) it.sql = it.ref.sql;
        else if (it.path == null) it.sql = "COUNT(*)";
        else it.sql = it.func + "(" + it.ref.sql + ")";
    }

    // ---------------------------------------------------------------- WHERE
    private String cond() throws SQLException, AxisFault {
        String s = and();
        while (acceptKw("OR")) s = s + " OR " + and();
        return s;
    }

    private String and() throws SQLException, AxisFault {
        String s = not();
        while (acceptKw("AND")) s = s + " AND " + not();
        return s;
    }

    private String not() throws SQLException, AxisFault {
        if (acceptKw("NOT")) return "NOT (" + not() + ")";
        if (accept("(")) {
            String s = cond();
            expect(")");
            return "(" + s + ")";
        }
        return predicate();
    }

    private String predicate() throws SQLException, AxisFault {
        if (isKw(peek(), "NOT") || isKw(peek(), "AND") || isKw(peek(), "OR")) throw unexpected();
        Ref r = ref(ident());
        boolean negate = acceptKw("NOT");
        if (acceptKw("IN")) {
            expect("(");
            List<Object> vals = new ArrayList<>();
            do { vals.add(literal()); } while (accept(","));
            expect(")");
            StringBuilder b = new StringBuilder();
            for (Object v : vals) {
                if (v == NULL) throw malformed("null is not allowed in an IN list");
                b.append(b.length() == 0 ? "" : ", ").append(param(r, v));
            }
            String col = column(r, vals.get(0));
            return negate ? "(" + col + " IS NULL OR " + col + " NOT IN (" + b + "))" : col + " IN (" + b + ")";
        }
        if (negate) throw unexpected();
        if (acceptKw("LIKE")) {
            Object v = literal();
            if (!(v instanceof String)) throw malformed("LIKE needs a string: " + r.field);
            return column(r, v) + " LIKE " + param(r, v);
        }
        Tok op = next();
        if (op.kind != 'p' || !Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=").contains(op.text)) { p--; throw unexpected(); }
        Object v = literal();
        boolean ne = op.text.equals("!=") || op.text.equals("<>");
        if (v == NULL) {
            if (op.text.equals("=")) return r.sql + " IS NULL";
            if (ne) return r.sql + " IS NOT NULL";
            throw malformed("null can only be compared with = or !=");
        }
        String col = column(r, v);
        if (ne) return "(" + col + " IS NULL OR " + col + " <> " + param(r, v) + ")";
        return col + " " + op.text + " " + param(r, v);
    }

    /** Text fields compare case-insensitively, as in Salesforce. */
    private String column(Ref r, Object v) { return v instanceof String && Org.TEXT_TYPES.contains(r.type) ? "UPPER(" + r.sql + ")" : r.sql; }

    private String param(Ref r, Object v) {
        params.add(v);
        return v instanceof String && Org.TEXT_TYPES.contains(r.type) ? "UPPER(?)" : "?";
    }

    private Object literal() throws AxisFault {
        Tok t = next();
        switch (t.kind) {
            case 's': case 'n': case 'd': case 't': return t.value;
            case 'p':
                if (t.text.equals("-") && peek().kind == 'n') return ((BigDecimal) next().value).negate();
                break;
            case 'i':
                if (t.text.equalsIgnoreCase("null")) return NULL;
                if (t.text.equalsIgnoreCase("true")) return Boolean.TRUE;
                if (t.text.equalsIgnoreCase("false")) return Boolean.FALSE;
                break;
            default:
        }
        p--;
        throw unexpected();
    }

    private int intLiteral() throws AxisFault {
        Tok t = next();
        try {
            if (t.kind == 'n') return ((BigDecimal) t.value).intValueExact();
        } catch (ArithmeticException e) { /* below */ }
        p--;
        throw unexpected();
    }

    // ---------------------------------------------------------------- the query
    private QueryResult run() throws SQLException, AxisFault, javax.xml.soap.SOAPException {
        expectKw("SELECT");
        List<Item> items = new ArrayList<>();
        do { items.add(item(true)); } while (accept(","));
        expectKw("FROM");
        if (peek().text.contains(".")) throw unexpected();
        obj = resolveObject(ident());
        boolean countAll = false, agg = false;
        int expr = 0;
        for (Item it : items) {
            resolve(it);
            if (it.func != null && it.path == null) countAll = true;
            if (it.func != null) { agg = true; it.name = it.alias != null ? it.alias : "expr" + expr++; }
            else it.name = it.ref.field;
        }
        if (countAll && items.size() > 1) throw malformed("COUNT() must be the only element in the SELECT list");

        String where = acceptKw("WHERE") ? cond() : null;
        List<String> groups = new ArrayList<>();
        if (acceptKw("GROUP")) {
            expectKw("BY");
            do { groups.add(ref(ident()).sql); } while (accept(","));
            agg = true;
        }
        List<String> orders = new ArrayList<>();
        if (acceptKw("ORDER")) {
            expectKw("BY");
            do {
                Item it = item(false);
                resolve(it);
                String s = it.sql;
                if (acceptKw("DESC")) s += " DESC";
                else if (acceptKw("ASC")) s += " ASC";
                if (acceptKw("NULLS")) {
                    if (acceptKw("FIRST")) s += " NULLS FIRST";
                    else { expectKw("LAST"); s += " NULLS LAST"; }
                }
                orders.add(s);
            } while (accept(","));
        }
        Integer limit = acceptKw("LIMIT") ? intLiteral() : null;
        // LIMIT and OFFSET take any non-negative int here; Salesforce caps OFFSET at 2,000 rows,
        // which this code does not check.
        Integer offset = acceptKw("OFFSET") ? intLiteral() : null;
        if (peek().kind != 'e') throw unexpected();
        if (agg && !countAll) {
            for (Item it : items) {
                if (it.func == null && !groups.contains(it.sql)) throw malformed("Field must be grouped or aggregated: " + it.path);
            }
        }

        StringBuilder sql = new StringBuilder("SELECT ");
        if (countAll) sql.append("1");
        for (int i = 0; i < items.size() && !countAll; i++) sql.append(i == 0 ? "" : ", ").append(items.get(i).sql);
        int col = items.size();
        if (!agg) for (Join j : joins.values()) { sql.append(", ").append(j.alias).append(".\"Id\""); j.idCol = ++col; }
        sql.append(" FROM ").append(Org.q(obj)).append(" T");
        for (Join j : joins.values()) {
            sql.append(" LEFT JOIN ").append(Org.q(j.type)).append(' ').append(j.alias).append(" ON ").append(j.alias)
                    .append(".\"Id\" = T.").append(Org.q(j.fk));
        }
        if (where != null) sql.append(" WHERE ").append(where);
        if (!groups.isEmpty()) sql.append(" GROUP BY ").append(String.join(", ", groups));
        if (!orders.isEmpty()) sql.append(" ORDER BY ").append(String.join(", ", orders));
        if (offset != null) { sql.append(" OFFSET ? ROWS"); params.add(offset); }
        if (limit != null) { sql.append(" FETCH FIRST ? ROWS ONLY"); params.add(limit); }
        String text = countAll ? "SELECT COUNT(*) FROM (" + sql + ") C" : sql.toString();

        List<SObject> rows = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(text)) {
            for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                if (countAll) {
                    rs.next();
                    QueryResult qr = new QueryResult();
                    qr.setRecords(new SObject[0]);
                    qr.setSize(rs.getInt(1));
                    qr.setDone(true);
                    return qr;
                }
                while (rs.next()) rows.add(record(rs, items, agg));
            }
        }
        return page(rows.toArray(new SObject[0]), 0, rows.size());
    }

    private SObject record(ResultSet rs, List<Item> items, boolean agg) throws SQLException, javax.xml.soap.SOAPException {
        SObject rec = new SObject();
        // Every row, aggregate ones included, gets the queried object's name as its type, whereas
        // Salesforce types the rows of an aggregate query as AggregateResult.
        rec.setType(obj);
        List<MessageElement> els = new ArrayList<>();
        Map<Join, SObject> parents = new HashMap<>();
        Map<Join, List<MessageElement>> kids = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            Item it = items.get(i);
            String v = text(rs, i + 1);
            Join j = it.ref == null ? null : it.ref.join;
            boolean isId = it.func == null && "Id".equals(it.ref.field);
            if (agg || j == null) {
                els.add(element(it.name, v));
                if (isId) rec.setId(v);
                continue;
            }
            if (!kids.containsKey(j)) {
                MessageElement pe = new MessageElement("", j.rel);
                els.add(pe);
                List<MessageElement> ks = null;
                if (rs.getString(j.idCol) != null) {
                    SObject parent = new SObject();
                    parent.setType(j.type);
                    pe.setObjectValue(parent);
                    parents.put(j, parent);
                    ks = new ArrayList<>();
                }
                kids.put(j, ks);
            }
            if (kids.get(j) != null) {
                kids.get(j).add(element(it.name, v));
                if (isId) parents.get(j).setId(v);
            }
        }
        for (Map.Entry<Join, SObject> e : parents.entrySet()) e.getValue().set_any(kids.get(e.getKey()).toArray(new MessageElement[0]));
        rec.set_any(els.toArray(new MessageElement[0]));
        return rec;
    }

    private static MessageElement element(String name, String value) throws javax.xml.soap.SOAPException {
        MessageElement me = new MessageElement("", name);
        if (value != null) me.addTextNode(value);
        return me;
    }

    /** A column value in the API's text form. */
    private static String text(ResultSet rs, int i) throws SQLException {
        switch (rs.getMetaData().getColumnType(i)) {
            case Types.TIMESTAMP: {
                LocalDateTime v = rs.getObject(i, LocalDateTime.class);
                return v == null ? null : v.format(DATETIME);
            }
            case Types.TIMESTAMP_WITH_TIMEZONE: {
                OffsetDateTime v = rs.getObject(i, OffsetDateTime.class);
                return v == null ? null : v.withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime().format(DATETIME);
            }
            case Types.DATE: {
                LocalDate v = rs.getObject(i, LocalDate.class);
                return v == null ? null : v.toString();
            }
            case Types.CLOB:
                return rs.getString(i);
            default:
        }
        Object v = rs.getObject(i);
        if (v == null) return null;
        if (v instanceof Boolean) return v.toString();
        if (v instanceof Number) {
            BigDecimal d = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
            return d.stripTrailingZeros().toPlainString();
        }
        return v.toString();
    }
}
