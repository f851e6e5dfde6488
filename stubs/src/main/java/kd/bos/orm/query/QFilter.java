// Stand-in for the host platform's API: a query condition "path operator value", joined with and/or.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.servicehelper.DataStore;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only a single condition "field operator ?" parses here; the platform's QFilter.of takes
     * fuller expressions with a placeholder per param, which this stub rejects with
     * IllegalArgumentException.
     */
    private static final Pattern EXPRESSION = Pattern.compile(
            "\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|(?i:not in|in|not like|like))\\s*\\?\\s*");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<String> joins = new ArrayList<>();
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /**
     * Parses "field operator ?" with its one value, e.g. of("isleaf=?", true).
     */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPRESSION.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("Unsupported filter expression: " + expression);
        }
        // Params after the first are ignored in this stub, and with no params the value is null.
        return new QFilter(m.group(1), m.group(2), params.length > 0 ? params[0] : null);
    }

    /**
     * Adds the filter to this one with AND and returns this filter.
     */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            joins.add("AND");
            nests.add(filter);
        }
        return this;
    }

    /**
     * Adds the filter to this one with OR and returns this filter.
     */
    public QFilter or(QFilter filter) {
        if (filter != null) {
            joins.add("OR");
            nests.add(filter);
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Tests the filter, reading the values each path reaches through valuesOfPath; a condition
     * holds when any of its path's values meets it. The joined filters apply from left to right.
     */
    public boolean matches(Function<String, List<Object>> valuesOfPath) {
        // The platform's QFilter is turned into a query that the database runs; this stub instead
        // tests it in memory against the values that valuesOfPath returns for each path.
        boolean result = false;
        for (Object actual : valuesOfPath.apply(property)) {
            if (test(actual)) {
                result = true;
                break;
            }
        }
        for (int i = 0; i < nests.size(); i++) {
            boolean next = nests.get(i).matches(valuesOfPath);
            result = "AND".equals(joins.get(i)) ? result && next : result || next;
        }
        return result;
    }

    private boolean test(Object actual) {
        actual = normalize(actual);
        Object expected = normalize(value);
        switch (cp) {
            case "=":
                return expected == null ? actual == null : actual != null && compareValues(actual, expected) == 0;
            case "!=":
            case "<>":
                return expected == null ? actual != null : actual != null && compareValues(actual, expected) != 0;
            case ">":
                return actual != null && expected != null && compareValues(actual, expected) > 0;
            case ">=":
                return actual != null && expected != null && compareValues(actual, expected) >= 0;
            case "<":
                return actual != null && expected != null && compareValues(actual, expected) < 0;
            case "<=":
                return actual != null && expected != null && compareValues(actual, expected) <= 0;
            case "in":
                return actual != null && inValues(actual);
            case "not in":
                return actual != null && !inValues(actual);
            case "like":
                return actual != null && like(actual);
            case "not like":
                return actual != null && !like(actual);
            // Operators that the platform's QCP also names, such as "is null", end up here and
            // throw in this stub, since only the cases above are evaluated.
            default:
                throw new IllegalArgumentException("Unsupported compare type: " + cp);
        }
    }

    private boolean inValues(Object actual) {
        for (Object candidate : asList(value)) {
            Object expected = normalize(candidate);
            if (expected != null && compareValues(actual, expected) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object actual) {
        String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return actual.toString().matches(regex);
    }

    private static List<Object> asList(Object values) {
        List<Object> list = new ArrayList<>();
        if (values instanceof Collection) {
            list.addAll((Collection<?>) values);
        } else if (values != null && values.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(values); i++) {
                list.add(Array.get(values, i));
            }
        } else {
            list.add(values);
        }
        return list;
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString || value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    /**
     * Compares as a database would: numbers by value whatever their type, '1', "1" and true
     * alike, dates by time, other values by their text; null sorts first.
     */
    public static int compareValues(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(DataStore.isTrue(a), DataStore.isTrue(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        Object shown = value != null && value.getClass().isArray() ? asList(value) : value;
        StringBuilder text = new StringBuilder(property + " " + cp + " " + shown);
        for (int i = 0; i < nests.size(); i++) {
            text.append(' ').append(joins.get(i)).append(" (").append(nests.get(i)).append(')');
        }
        return text.toString();
    }
}
