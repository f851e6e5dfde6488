// Stand-in for the host platform's API: loads whole objects from the store, with their entries and references.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(DataStore.type(entityName));
    }

    /**
     * The matching objects, each whole: the selected fields name what the caller reads.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return load(entityName, selectFields, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.select(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject object = DataStore.loadById(type.getName(), pk);
            if (object != null) {
                objects.add(object);
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.loadById(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
        return DataStore.loadById(entityName, pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> objects = DataStore.select(entityName, filters, null);
        return objects.isEmpty() ? null : objects.get(0);
    }

    /**
     * Reads the store on every call and ignores selectFields, unlike the platform, which serves
     * this read from its cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        return loadSingle(entityName, selectFields, filters);
    }

    /**
     * Replaces the references that the objects hold as bare objects by their stored data,
     * through their ids, in the header and in entry rows.
     */
    public static void loadRefence(Object[] objects, DynamicObjectType type) {
        for (Object object : objects) {
            refill((DynamicObject) object);
        }
    }

    private static void refill(DynamicObject object) {
        for (IDataEntityProperty p : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.isReference()) {
                object.set(property.getName() + "_id", object.get(property.getName() + "_id"));
            } else if ("entry".equals(property.getType())) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (DynamicObject row : rows) {
                    refill(row);
                }
            }
        }
    }
}
