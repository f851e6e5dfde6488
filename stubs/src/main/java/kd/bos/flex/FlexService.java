// Stand-in for the host platform's API: stores flex (dimension) value combinations and gives their ids.
package kd.bos.flex;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FlexService {

    /**
     * Sets the id of each combination, kept per alias of the type in bos_flexdata rows (alias,
     * keytext): a combination stored before keeps its id, a new one is stored under a new id, and
     * one without values gets 0.
     */
    public static void batchSaveFlexData(MainEntityType type, List<FlexEntireData> flexEntireDatas) {
        String alias = type.getAlias() == null ? "" : type.getAlias();
        for (FlexEntireData data : flexEntireDatas) {
            if (data.getFlexDatas() == null || data.getFlexDatas().isEmpty()) {
                data.setId(0L);
                continue;
            }
            String key = keyText(data);
            DynamicObject stored = QueryServiceHelper.queryOne("bos_flexdata", "id",
                    new QFilter[]{new QFilter("alias", "=", alias), new QFilter("keytext", "=", key)});
            if (stored != null) {
                data.setId(stored.getLong("id"));
                continue;
            }
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_flexdata");
            row.set("alias", alias);
            row.set("keytext", key);
            SaveServiceHelper.save(new DynamicObject[]{row});
            data.setId(row.getLong("id"));
        }
    }

    /** The values by field name, in name order: "f1=5;f2=abc;". */
    private static String keyText(FlexEntireData data) {
        Map<String, Object> values = new TreeMap<>();
        for (FlexEntireData.FlexData flexData : data.getFlexDatas()) {
            values.put(flexData.getPropId(), flexData.getValue());
        }
        StringBuilder key = new StringBuilder();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            key.append(value.getKey()).append('=').append(value.getValue()).append(';');
        }
        return key.toString();
    }
}
