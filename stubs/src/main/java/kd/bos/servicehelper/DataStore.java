// Stand-in for the host platform's API: the one in-memory store behind the load, query and save helpers.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    /**
     * Stored rows by store name and id text. A stored row holds references as ids and is never
     * changed after it is put, so a snapshot needs only copies of the maps.
     */
    private static Map<String, LinkedHashMap<String, DynamicObject>> tables = new HashMap<>();

    private DataStore() {
    }

    public static synchronized void clear() {
        tables = new HashMap<>();
    }

    public static synchronized Object snapshot() {
        Map<String, LinkedHashMap<String, DynamicObject>> copy = new HashMap<>();
        for (Map.Entry<String, LinkedHashMap<String, DynamicObject>> table : tables.entrySet()) {
            copy.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, LinkedHashMap<String, DynamicObject>>) snapshot;
    }

    public static MainEntityType type(String entityName) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        if (type == null) {
            throw new IllegalArgumentException("No metadata for entity " + entityName);
        }
        return type;
    }

    /**
     * Stores each object under its entity, giving it and its entry rows new ids where the id is
     * empty; the ids are written back into the given objects.
     */
    public static synchronized void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MainEntityType type = type(object.getDataEntityType().getName());
            DynamicObject stored = toStored(object, type.getStoreName());
            table(type.getStoreName()).put(String.valueOf(stored.getPkValue()), stored);
        }
    }

    private static LinkedHashMap<String, DynamicObject> table(String storeName) {
        LinkedHashMap<String, DynamicObject> table = tables.get(storeName);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(storeName, table);
        }
        return table;
    }

    private static DynamicObject toStored(DynamicObject object, String idSource) {
        DynamicObjectType type = object.getDataEntityType();
        DynamicObject stored = new DynamicObject(type);
        // The new id is set on the caller's object before the copy loop, which then copies it like
        // any plain field; entry rows draw their ids from the header's store name.
        if (type.getProperty("id") != null && isEmptyId(object.getPkValue())) {
            object.set("id", DB.genLongId(idSource));
        }
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            String name = property.getName();
            if (property.isCollection()) {
                DynamicObjectCollection rows = stored.getDynamicObjectCollection(name);
                for (DynamicObject row : object.getDynamicObjectCollection(name)) {
                    rows.add(toStored(row, idSource));
                }
            } else if (property.isReference()) {
                stored.set(name + "_id", object.get(name + "_id"));
            } else {
                stored.set(name, object.get(name));
            }
        }
        return stored;
    }

    /**
     * Whether an id is empty: null, "", "0" or a zero number.
     */
    public static boolean isEmptyId(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue() == 0;
        }
        return id == null || "".equals(id) || "0".equals(id);
    }

    /**
     * Whether a value reads as true, as a database column would: true, "1", '1' or "true".
     */
    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    /**
     * A copy of a stored row as an object of the given type, its references resolved lazily.
     */
    private static DynamicObject fromStored(DynamicObject stored, DynamicObjectType type) {
        DynamicObject object = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            String name = property.getName();
            // A field that the stored row's type lacks is skipped and keeps the new object's
            // default.
            if (stored.getDataEntityType().getProperty(name) == null) {
                continue;
            }
            if (property.isCollection()) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                for (DynamicObject row : stored.getDynamicObjectCollection(name)) {
                    rows.add(fromStored(row, property.getItemType()));
                }
            } else if (property.isReference()) {
                object.set(name + "_id", stored.get(name + "_id"));
            } else {
                object.set(name, stored.get(name));
            }
        }
        object.getDataEntityState().setFromDatabase(true);
        return object;
    }

    public static synchronized DynamicObject loadById(String entityName, Object id) {
        MainEntityType type = type(entityName);
        DynamicObject stored = table(type.getStoreName()).get(String.valueOf(id));
        return stored == null ? null : fromStored(stored, type);
    }

    /**
     * The entity's objects passing every filter (a null slot is skipped), in the given order
     * ("field asc|desc", comma separated).
     */
    public static synchronized List<DynamicObject> select(String entityName, QFilter[] filters, String orderBy) {
        MainEntityType type = type(entityName);
        List<Match> matches = new ArrayList<>();
        // Rows come in the order they were first saved, since each table is a LinkedHashMap and
        // saving under a known id keeps that id's place; a database gives no set order without
        // orderBy.
        for (DynamicObject stored : table(type.getStoreName()).values()) {
            DynamicObject object = fromStored(stored, type);
            Map<DynamicProperty, DynamicObject> none = Collections.emptyMap();
            if (passes(type, object, filters, none)) {
                matches.add(new Match(object, object, none));
            }
        }
        return sorted(type, matches, orderBy);
    }

    /**
     * Flat rows keyed by each selected name or its alias; a selected reference gives its id.
     * Selecting a field of an entry, or a multi-select field, gives one row per element, as a
     * join would, and filters on that collection test the element; a filter through another
     * collection matches when any element matches.
     */
    public static synchronized DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                             String orderBy) {
        MainEntityType type = type(entityName);
        List<String> names = new ArrayList<>();
        List<List<DynamicProperty>> paths = new ArrayList<>();
        List<List<DynamicProperty>> collections = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            // An alias follows the word "as" in any case, so "org.name AS orgname" keys the row by
            // orgname.
            String[] parts = field.trim().split("(?i)\\s+as\\s+");
            List<DynamicProperty> path = resolve(type, parts[0].trim());
            names.add(parts.length > 1 ? parts[1].trim() : parts[0].trim());
            paths.add(path);
            for (int i = 0; i < path.size(); i++) {
                List<DynamicProperty> toCollection = path.subList(0, i + 1);
                if (path.get(i).isCollection() && !collections.contains(toCollection)) {
                    collections.add(toCollection);
                }
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (String name : names) {
            rowType.addProperty(new DynamicProperty(name, "", null, name, false, null));
        }
        List<Match> matches = new ArrayList<>();
        for (DynamicObject stored : table(type.getStoreName()).values()) {
            DynamicObject object = fromStored(stored, type);
            List<Map<DynamicProperty, DynamicObject>> bindings = new ArrayList<>();
            expand(object, collections, 0, new HashMap<DynamicProperty, DynamicObject>(), bindings);
            for (Map<DynamicProperty, DynamicObject> binding : bindings) {
                if (!passes(type, object, filters, binding)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (int i = 0; i < names.size(); i++) {
                    List<Object> values = evaluate(object, paths.get(i), 0, binding);
                    Object value = values.isEmpty() ? null : values.get(0);
                    row.set(names.get(i), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                matches.add(new Match(row, object, binding));
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        result.addAll(sorted(type, matches, orderBy));
        return result;
    }

    /**
     * Every combination of one element (or none, for an empty collection) of each selected
     * collection, outer collections first.
     */
    private static void expand(DynamicObject object, List<List<DynamicProperty>> collections, int index,
                               Map<DynamicProperty, DynamicObject> binding,
                               List<Map<DynamicProperty, DynamicObject>> result) {
        if (index == collections.size()) {
            result.add(new HashMap<>(binding));
            return;
        }
        List<DynamicProperty> path = collections.get(index);
        DynamicProperty collection = path.get(path.size() - 1);
        List<Object> owners = evaluate(object, path.subList(0, path.size() - 1), 0, binding);
        List<DynamicObject> elements = new ArrayList<>();
        for (Object owner : owners) {
            if (owner instanceof DynamicObject) {
                elements.addAll(((DynamicObject) owner).getDynamicObjectCollection(collection.getName()));
            }
        }
        // An empty collection still gives one binding, with a null element, so the object keeps a
        // row whose fields read through it are null, as a left join would.
        if (elements.isEmpty()) {
            elements.add(null);
        }
        for (DynamicObject element : elements) {
            binding.put(collection, element);
            expand(object, collections, index + 1, binding, result);
            binding.remove(collection);
        }
    }

    /**
     * The values a path reaches from an object: a bound collection gives its bound element, an
     * unbound one all of its elements, and an empty reference gives null.
     */
    private static List<Object> evaluate(Object object, List<DynamicProperty> path, int index,
                                         Map<DynamicProperty, DynamicObject> binding) {
        List<Object> values = new ArrayList<>();
        if (index == path.size() || object == null) {
            values.add(object);
            return values;
        }
        DynamicProperty property = path.get(index);
        DynamicObject current = (DynamicObject) object;
        if (property.isCollection()) {
            if (binding.containsKey(property)) {
                return evaluate(binding.get(property), path, index + 1, binding);
            }
            for (DynamicObject element : current.getDynamicObjectCollection(property.getName())) {
                values.addAll(evaluate(element, path, index + 1, binding));
            }
            return values;
        }
        return evaluate(current.get(property.getName()), path, index + 1, binding);
    }

    private static List<DynamicProperty> resolve(MainEntityType type, String path) {
        List<DynamicProperty> steps = type.resolve(path);
        if (steps == null) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no field " + path);
        }
        return steps;
    }

    private static boolean passes(final MainEntityType type, final DynamicObject object, QFilter[] filters,
                                  final Map<DynamicProperty, DynamicObject> binding) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !filter.matches(path -> evaluate(object, resolve(type, path), 0, binding))) {
                return false;
            }
        }
        return true;
    }

    private static List<DynamicObject> sorted(final MainEntityType type, List<Match> matches, String orderBy) {
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Match> order = null;
            for (String item : orderBy.trim().split("\\s*,\\s*")) {
                String[] parts = item.split("\\s+");
                final List<DynamicProperty> path = resolve(type, parts[0]);
                Comparator<Match> byField = (a, b) -> QFilter.compareValues(
                        evaluate(a.object, path, 0, a.binding).get(0), evaluate(b.object, path, 0, b.binding).get(0));
                if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                    byField = byField.reversed();
                }
                order = order == null ? byField : order.thenComparing(byField);
            }
            matches.sort(order);
        }
        List<DynamicObject> result = new ArrayList<>(matches.size());
        for (Match match : matches) {
            result.add(match.row);
        }
        return result;
    }

    /**
     * A result row with the object and collection elements it was read from.
     */
    private static final class Match {
        private final DynamicObject row;
        private final DynamicObject object;
        private final Map<DynamicProperty, DynamicObject> binding;

        private Match(DynamicObject row, DynamicObject object, Map<DynamicProperty, DynamicObject> binding) {
            this.row = row;
            this.object = object;
            this.binding = binding;
        }
    }
}
