// Stand-in for the host platform's query filter, evaluated in memory against DynamicObjects.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.store.DataStore;
import kd.bos.stub.store.Values;

/**
 * Operators: = != < <= > >= like (% and _ wildcards), in, not in (collection, array or one value).
 * Properties may be dotted paths through references and entries ("epinfo.number", "items.caseid":
 * a row of an entry matching is enough). A property that is a number literal ("1" = 1) compares itself.
 * and changes this filter in place.
 */
public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Stand-in internal: every non-null filter matches (null or empty array: all match). */
    public static boolean testAll(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Stand-in internal: evaluates this filter with its and parts against a record. */
    public boolean test(DynamicObject obj) {
        boolean r = testSelf(obj);
        for (QFilter f : nests) {
            r = r && f.test(obj);
        }
        return r;
    }

    private boolean testSelf(DynamicObject obj) {
        List<Object> candidates = values(obj, property);
        for (Object c : candidates) {
            if (matches(c)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=": return Values.same(v, value);
            case "!=": return !Values.same(v, value);
            case "<": return v != null && Values.compare(v, value) < 0;
            case "<=": return v != null && Values.compare(v, value) <= 0;
            case ">": return v != null && Values.compare(v, value) > 0;
            case ">=": return v != null && Values.compare(v, value) >= 0;
            case "like": return like(v);
            case "in": return in(v);
            case "not in": return !in(v);
            default: throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    /**
     * The pattern is matched case-sensitively as a Java regex, whereas a database LIKE follows its
     * collation's case rule.
     */
    private boolean like(Object v) {
        String s = Values.toStr(Values.plain(v));
        if (s == null || value == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (char ch : value.toString().toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s).matches();
    }

    private boolean in(Object v) {
        for (Object o : list(value)) {
            if (Values.same(v, o)) {
                return true;
            }
        }
        return false;
    }

    private static Collection<?> list(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                l.add(Array.get(value, i));
            }
            return l;
        }
        return Collections.singletonList(value);
    }

    /** Stand-in internal: the first value found at a (dotted) path, a reference as its pk. */
    public static Object valueOf(DynamicObject obj, String path) {
        List<Object> v = values(obj, path);
        return v.isEmpty() ? null : v.get(0);
    }

    /** All values at a dotted path: through references (held objects or pks of declared references) and entry rows. */
    static List<Object> values(DynamicObject obj, String path) {
        String p = path.trim();
        if (p.matches("-?\\d+(\\.\\d+)?") && !obj.containsProperty(p)) {
            return Collections.singletonList(p);
        }
        List<Object> cur = Collections.singletonList(obj);
        String[] segs = p.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : cur) {
                DynamicObject d = o instanceof DynamicObject ? (DynamicObject) o : null;
                if (d == null) {
                    continue;
                }
                Object v = d.containsProperty(segs[i]) ? d.get(segs[i]) : getIgnoreCase(d, segs[i]);
                if (v instanceof DynamicObjectCollection) {
                    next.addAll((DynamicObjectCollection) v);
                } else if (i < segs.length - 1 && v != null && !(v instanceof DynamicObject)) {
                    String ref = d.getDynamicObjectType().getRefEntity(segs[i]);
                    next.add(ref == null ? null : DataStore.get(ref, v));
                } else {
                    next.add(v);
                }
            }
            cur = next;
        }
        List<Object> out = new ArrayList<>();
        for (Object o : cur) {
            out.add(Values.plain(o));
        }
        return out.isEmpty() ? Collections.singletonList(null) : out;
    }

    private static Object getIgnoreCase(DynamicObject d, String name) {
        for (String k : d.getValueMap().keySet()) {
            if (k.equalsIgnoreCase(name)) {
                return d.get(k);
            }
        }
        return d.get(name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + (value != null && value.getClass().isArray() ? Arrays.deepToString(new Object[]{value}) : value));
        for (QFilter n : nests) {
            sb.append(" and (").append(n).append(')');
        }
        return sb.toString();
    }
}
