// Stand-in for the host platform's API: saves objects into the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    /**
     * Stores the objects, giving new ids where the id is empty, and returns them.
     */
    public static DynamicObject[] save(DynamicObject[] objects) {
        DataStore.save(objects);
        return objects;
    }
}
