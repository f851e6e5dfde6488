// Stand-in for the host platform's API: runs an operation (such as "save") on a batch of objects.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

public class OperationServiceHelper {

    /**
     * "save" checks the required fields of each object (header and entry rows) and stores the
     * objects that pass; another operation does no work of its own here and succeeds for each
     * object whose id is stored. Every object gets a bos_operationlog row (entity, opkey, billid,
     * success).
     */
    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objects,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> valid = new ArrayList<>();
        List<Boolean> passed = new ArrayList<>();
        for (DynamicObject object : objects) {
            String error;
            if ("save".equals(operationKey)) {
                String missing = missingRequired(object);
                error = missing == null ? null : "“" + missing + "”不能为空。";
            } else {
                error = QueryServiceHelper.exists(entityName, object.getPkValue()) ? null
                        : "数据不存在：" + entityName + " " + object.getPkValue();
            }
            if (error == null) {
                valid.add(object);
            } else {
                result.getAllErrorInfo().add(new OperateErrorInfo(object.getPkValue(), error));
            }
            passed.add(error == null);
        }
        if ("save".equals(operationKey)) {
            SaveServiceHelper.save(valid.toArray(new DynamicObject[0]));
        }
        List<DynamicObject> logs = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            if (passed.get(i)) {
                result.getSuccessPkIds().add(objects[i].getPkValue());
            }
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_operationlog");
            log.set("entity", entityName);
            log.set("opkey", operationKey);
            log.set("billid", objects[i].getPkValue());
            log.set("success", passed.get(i));
            logs.add(log);
        }
        SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
        return result;
    }

    /**
     * The caption of the first required field left empty in the object or its entry rows, or null.
     */
    private static String missingRequired(DynamicObject object) {
        for (IDataEntityProperty p : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            Object value = object.get(property.getName());
            if (property.isRequired() && isEmpty(value)) {
                return property.getDisplayName().toString();
            }
            if ("entry".equals(property.getType())) {
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    String missing = missingRequired(row);
                    if (missing != null) {
                        return missing;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Null, blank text, no rows, or a reference without an id (null or 0).
     */
    private static boolean isEmpty(Object value) {
        if (value instanceof DynamicObject) {
            return DataStore.isEmptyId(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value == null || value.toString().trim().isEmpty();
    }
}
