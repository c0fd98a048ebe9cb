// Stand-in internals: loose value conversion and comparison shared by DynamicObject, QFilter and the store.
package kd.bos.stub.store;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public final class Values {
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    private Values() {
    }

    /** Number, numeric string, Boolean or referenced object's pk as BigDecimal; null when not numeric. */
    public static BigDecimal toDecimal(Object v) {
        v = plain(v);
        if (v instanceof BigDecimal) return (BigDecimal) v;
        if (v instanceof Number) return new BigDecimal(v.toString());
        if (v instanceof Boolean) return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.matches("[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) return new BigDecimal(s);
        }
        return null;
    }

    public static long toLong(Object v) {
        BigDecimal d = toDecimal(v);
        if (d == null) {
            if (v == null || "".equals(v)) return 0L;
            throw new NumberFormatException("not a number: " + v);
        }
        return d.longValue();
    }

    public static Boolean toBoolean(Object v) {
        v = plain(v);
        if (v == null) return Boolean.FALSE;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) return (Date) v;
        if (v instanceof Number) return new Date(((Number) v).longValue());
        if (v instanceof LocalDateTime) return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        if (v instanceof LocalDate) return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        String s = v.toString().trim();
        if (s.isEmpty()) return null;
        for (String f : DATE_FORMATS) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                return fmt.parse(s);
            } catch (ParseException ignored) {
                // next format
            }
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    public static String toStr(Object v) {
        if (v == null) return null;
        if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
        if (v instanceof Date) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        return v.toString();
    }

    /** A referenced object becomes its pk, a LocaleString its text. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) return ((DynamicObject) v).getPkValue();
        if (v instanceof LocaleString) return ((LocaleString) v).getLocaleValue();
        return v;
    }

    /** Loose equality: numbers by value (5L = 5 = "5"), booleans vs "1"/"0", dates, strings; null equals "" and 0. */
    public static boolean same(Object a, Object b) {
        return compare(a, b) == 0;
    }

    /** Loose ordering in the same sense as same(); nulls first. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null && b == null) return 0;
        if (a == null || b == null) {
            Object o = a == null ? b : a;
            int sign = a == null ? -1 : 1;
            if (o instanceof String && ((String) o).trim().isEmpty()) return 0;
            if (o instanceof Number && toDecimal(o).signum() == 0) return 0;
            if (Boolean.FALSE.equals(o)) return 0;
            return sign;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Date || b instanceof Date) {
            try {
                return toDate(a).compareTo(toDate(b));
            } catch (IllegalArgumentException e) {
                return toStr(a).compareTo(toStr(b));
            }
        }
        BigDecimal da = toDecimal(a);
        BigDecimal db = toDecimal(b);
        if (da != null && db != null && (a instanceof Number || b instanceof Number)) {
            return da.compareTo(db);
        }
        return Objects.toString(a).compareTo(Objects.toString(b));
    }
}
