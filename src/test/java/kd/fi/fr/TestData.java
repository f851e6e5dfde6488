// Test helper: new objects with field values, saved into the stand-in's store.
package kd.fi.fr;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class TestData {

    private TestData() {
    }

    /** A new object of the entity with the given field, value pairs set. */
    public static DynamicObject fill(String entity, Object... fieldValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return object;
    }

    public static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    public static DynamicObject save(String entity, Object... fieldValues) {
        return save(fill(entity, fieldValues));
    }
}
