// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

/**
 * A query over a class's stored objects, or over the objects of results or a list. Field names are
 * the Realm names of the model fields; "a.b" follows link a (through every object of a list link).
 * Conditions are joined by "and" unless or() comes between them; sort, distinct and limit apply in
 * the order they are called.
 */
public class RealmQuery<E> {
    private final Store store;
    private final Supplier<List<Object>> source;
    private final boolean dynamic;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<UnaryOperator<List<Object>>> steps = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this(realm.store, realm.store.table(clazz)::rows, false);
    }

    RealmQuery(DynamicRealm realm, Store.Table table) {
        this(realm.store, table::rows, true);
    }

    RealmQuery(Store store, Supplier<List<Object>> source, boolean dynamic) {
        this.store = store;
        this.source = source;
        this.dynamic = dynamic;
        groups.push(new Group());
    }

    /** Conditions of one group: "and"ed terms, with or() starting a new alternative. */
    private static final class Group {
        Predicate<Object> alternatives;
        Predicate<Object> terms;
        boolean not;

        void add(Predicate<Object> term) {
            if (not) {
                term = term.negate();
                not = false;
            }
            terms = terms == null ? term : terms.and(term);
        }

        Predicate<Object> result() {
            Predicate<Object> last = terms != null ? terms : row -> true;
            return alternatives == null ? last : alternatives.or(last);
        }
    }

    public boolean isValid() {
        // Always true in this stub, whereas Realm returns false once the realm is closed or a
        // parent results object is no longer valid.
        return true;
    }

    // ---- groups ----

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Subgroup must be started with beginGroup() before it can be closed.");
        }
        Predicate<Object> group = groups.pop().result();
        groups.peek().add(group);
        return this;
    }

    public RealmQuery<E> or() {
        Group group = groups.peek();
        Predicate<Object> last = group.terms != null ? group.terms : row -> true;
        group.alternatives = group.alternatives == null ? last : group.alternatives.or(last);
        group.terms = null;
        return this;
    }

    /** Negates the next condition or group. */
    public RealmQuery<E> not() {
        groups.peek().not = true;
        return this;
    }

    // ---- conditions ----

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.peek().add(condition);
        return this;
    }

    /** True when any value the path reaches passes the test. */
    private RealmQuery<E> any(String fieldName, Predicate<Object> test) {
        return add(row -> values(row, fieldName).stream().anyMatch(test));
    }

    private List<Object> values(Object row, String path) {
        List<Object> current = new ArrayList<>();
        current.add(DynamicRealmObject.unwrap(row));
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                if (object == null) {
                    next.add(null);
                    continue;
                }
                java.lang.reflect.Field f = Store.fields(object.getClass()).get(names[i]);
                // An unknown field name in a dynamic query reads as null, so the condition just
                // tests null, where Realm throws IllegalArgumentException when the condition is
                // added.
                Object value = f == null && dynamic ? null : f == null ? Store.get(object, names[i]) : Store.read(f, object);
                if (i < names.length - 1 && value instanceof Collection) {
                    next.addAll((Collection<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    private static boolean equal(Object a, Object b, Case casing) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        if (casing == Case.INSENSITIVE && a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            boolean integral = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
            return integral ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            // Letters sort as in Realm: case aside first, then upper case before lower case.
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return ((Comparable) a).compareTo(b);
    }

    private RealmQuery<E> equal(String fieldName, Object value, Case casing) {
        return any(fieldName, v -> equal(v, value, casing));
    }

    private RealmQuery<E> compared(String fieldName, Object value, Predicate<Integer> test) {
        return any(fieldName, v -> v != null && test.test(compare(v, value)));
    }

    private RealmQuery<E> in(String fieldName, Object[] values, Case casing) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return any(fieldName, v -> Arrays.stream(values).anyMatch(value -> equal(v, value, casing)));
    }

    private RealmQuery<E> text(String fieldName, String value, Case casing, java.util.function.BiPredicate<String, String> test) {
        return any(fieldName, v -> {
            if (!(v instanceof String) || value == null) {
                return false;
            }
            boolean sensitive = casing == Case.SENSITIVE;
            // Lower-casing with Locale.ROOT ignores case for every letter, where Realm's
            // Case.INSENSITIVE covers only Latin-1 characters.
            return test.test(sensitive ? (String) v : ((String) v).toLowerCase(Locale.ROOT), sensitive ? value : value.toLowerCase(Locale.ROOT));
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return equal(fieldName, value, casing);
    }

    public RealmQuery<E> equalTo(String fieldName, Byte value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, byte[] value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Short value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        return not().equal(fieldName, value, casing);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Byte value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, byte[] value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Short value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Float value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Date value) {
        return not().equal(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        return in(fieldName, (Object[]) values, casing);
    }

    public RealmQuery<E> in(String fieldName, Byte[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Short[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Double[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Float[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Boolean[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Date[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, float value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, float value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, float value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, float value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    private RealmQuery<E> between(String fieldName, Object from, Object to) {
        return any(fieldName, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> between(String fieldName, int from, int to) {
        return between(fieldName, (Object) from, to);
    }

    public RealmQuery<E> between(String fieldName, long from, long to) {
        return between(fieldName, (Object) from, to);
    }

    public RealmQuery<E> between(String fieldName, double from, double to) {
        return between(fieldName, (Object) from, to);
    }

    public RealmQuery<E> between(String fieldName, float from, float to) {
        return between(fieldName, (Object) from, to);
    }

    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return between(fieldName, (Object) from, to);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::contains);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::startsWith);
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return endsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::endsWith);
    }

    /** '*' matches any run of characters and '?' any one character. */
    public RealmQuery<E> like(String fieldName, String value) {
        return like(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, (v, pattern) -> {
            StringBuilder regex = new StringBuilder();
            for (char c : pattern.toCharArray()) {
                regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(v).matches();
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return any(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return not().isNull(fieldName);
    }

    /** An empty string, byte array or list; null is not empty. */
    public RealmQuery<E> isEmpty(String fieldName) {
        return any(fieldName, v -> v instanceof String ? ((String) v).isEmpty()
                : v instanceof Collection ? ((Collection<?>) v).isEmpty() : v instanceof byte[] && ((byte[]) v).length == 0);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return not().isEmpty(fieldName);
    }

    // ---- sort, distinct, limit ----

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    /** Nulls come first in ascending order. */
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length == 0 || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        String[] names = fieldNames.clone();
        Sort[] orders = sortOrders.clone();
        Comparator<Object> comparator = (a, b) -> {
            for (int i = 0; i < names.length; i++) {
                Object x = first(a, names[i]);
                Object y = first(b, names[i]);
                int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
                if (c != 0) {
                    return orders[i] == Sort.ASCENDING ? c : -c;
                }
            }
            return 0;
        };
        steps.add(rows -> {
            rows.sort(comparator);
            return rows;
        });
        return this;
    }

    private Object first(Object row, String fieldName) {
        List<Object> values = values(row, fieldName);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Keeps the first object of each distinct combination of the fields' values. */
    public RealmQuery<E> distinct(String firstFieldName, String... remainingFieldNames) {
        List<String> names = new ArrayList<>();
        names.add(firstFieldName);
        names.addAll(Arrays.asList(remainingFieldNames));
        steps.add(rows -> {
            Set<List<Object>> seen = new HashSet<>();
            List<Object> kept = new ArrayList<>();
            for (Object row : rows) {
                List<Object> key = new ArrayList<>();
                for (String name : names) {
                    Object value = first(row, name);
                    key.add(value instanceof RealmModel ? System.identityHashCode(value) : value);
                }
                if (seen.add(key)) {
                    kept.add(row);
                }
            }
            return kept;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        steps.add(rows -> rows.size() > limit ? new ArrayList<>(rows.subList(0, (int) limit)) : rows);
        return this;
    }

    // ---- running ----

    private Supplier<List<Object>> plan() {
        if (groups.size() != 1) {
            throw new IllegalStateException("Missing endGroup() for a beginGroup().");
        }
        Predicate<Object> condition = groups.peek().result();
        List<UnaryOperator<List<Object>>> planSteps = new ArrayList<>(steps);
        return () -> {
            List<Object> rows = new ArrayList<>();
            for (Object row : source.get()) {
                if (condition.test(row)) {
                    rows.add(row);
                }
            }
            for (UnaryOperator<List<Object>> step : planSteps) {
                rows = step.apply(rows);
            }
            return rows;
        };
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, dynamic, plan());
    }

    /** The results are ready at once, which Realm's async results also become. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        List<Object> rows = plan().get();
        return rows.isEmpty() ? null : (E) (dynamic ? new DynamicRealmObject(rows.get(0)) : rows.get(0));
    }

    public long count() {
        return plan().get().size();
    }

    private List<Object> numbers(String fieldName) {
        List<Object> values = new ArrayList<>();
        for (Object row : plan().get()) {
            Object value = first(row, fieldName);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    public Number max(String fieldName) {
        return (Number) numbers(fieldName).stream().max(RealmQuery::compare).orElse(null);
    }

    public Number min(String fieldName) {
        return (Number) numbers(fieldName).stream().min(RealmQuery::compare).orElse(null);
    }

    public Date maximumDate(String fieldName) {
        return (Date) numbers(fieldName).stream().max(RealmQuery::compare).orElse(null);
    }

    public Date minimumDate(String fieldName) {
        return (Date) numbers(fieldName).stream().min(RealmQuery::compare).orElse(null);
    }

    /** A Long for integer fields and a Double for floating-point ones. */
    public Number sum(String fieldName) {
        long whole = 0;
        double fraction = 0;
        boolean floating = false;
        for (Object value : numbers(fieldName)) {
            if (value instanceof Double || value instanceof Float) {
                floating = true;
                fraction += ((Number) value).doubleValue();
            } else {
                whole += ((Number) value).longValue();
            }
        }
        // The result type follows the values found, not the field's type: a floating-point field
        // with no non-null values gives Long 0 here, where Realm gives a Double for such a field.
        return floating ? (Number) (fraction + whole) : (Number) whole;
    }

    public double average(String fieldName) {
        List<Object> values = numbers(fieldName);
        return values.isEmpty() ? 0 : sum(fieldName).doubleValue() / values.size();
    }
}
