// Stand-in for the host platform's API: the type of a main entity (a bill or base data) with all its fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

    private String alias;
    private String dbRouteKey;
    private String storeName;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
        this.storeName = name;
    }

    /**
     * The entity whose stored rows this one reads and writes: its own name, or the entity it
     * shares its rows with.
     */
    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /**
     * The header fields and the fields of every entry, by name.
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            fields.put(property.getName(), property);
            DynamicProperty dp = (DynamicProperty) property;
            if ("entry".equals(dp.getType())) {
                collect(dp.getItemType(), fields);
            }
        }
    }
}
