// Stand-in for the host platform's API: a data entity (a bill, base data or entry row) whose fields follow its type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.DataStore;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            values.put(property.getName(), ((DynamicProperty) property).defaultValue());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /**
     * The primary key is taken as the field named "id" only, and an entity type without such a
     * field gives null; the platform's DynamicObject reads the value of the type's declared
     * primary key property, whatever that property is named.
     */
    public Object getPkValue() {
        return type.getProperty("id") == null ? null : get("id");
    }

    /**
     * Reads a field by name, by a dotted path through references, or a reference's id as
     * "ref_id". A reference held as an id is loaded from the store on first read.
     */
    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property != null) {
            return read(property);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        DynamicProperty ref = refOfId(name);
        if (ref != null) {
            Object value = values.get(ref.getName());
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no field " + name);
    }

    /**
     * Writes a field, or a reference by its id ("ref_id"). A reference may be set to an object
     * or to an id; a collection value replaces the rows of an entry.
     */
    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            property = refOfId(name);
            if (property == null) {
                throw new IllegalArgumentException("Entity " + type.getName() + " has no field " + name);
            }
        }
        if (property.isCollection() && value instanceof Collection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) values.get(property.getName());
            if (rows != value) {
                rows.clear();
                for (Object row : (Collection<?>) value) {
                    rows.add((DynamicObject) row);
                }
            }
            return;
        }
        if (property.isReference() && DataStore.isEmptyId(value)) {
            value = null;
        } else if (property.isReference() && value instanceof String && ((String) value).matches("\\d+")) {
            value = Long.valueOf((String) value);
        }
        values.put(property.getName(), value);
    }

    private DynamicProperty refOfId(String name) {
        if (!name.endsWith("_id")) {
            return null;
        }
        DynamicProperty ref = type.getProperty(name.substring(0, name.length() - 3));
        return ref != null && ref.isReference() ? ref : null;
    }

    private Object read(DynamicProperty property) {
        Object value = values.get(property.getName());
        if (property.isReference() && value != null && !(value instanceof DynamicObject)) {
            DynamicObjectType refType = EntityMetadataCache.getDataEntityType(property.getRefEntity());
            if (refType == null) {
                return null;
            }
            DynamicObject loaded = DataStore.loadById(property.getRefEntity(), value);
            if (loaded == null) {
                loaded = new DynamicObject(refType);
                loaded.set("id", value);
            }
            values.put(property.getName(), loaded);
            value = loaded;
        }
        return value;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : new BigDecimal(value.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return DataStore.isTrue(value);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return value == null || value.toString().trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString || value == null) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
