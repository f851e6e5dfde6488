// Stand-in for the host platform's API: reads application parameters, stored as bos_appparam rows.
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamServiceHelper {

    /**
     * The value, as it was saved, of the bos_appparam row for the app, the org and the name; null
     * when there is none.
     */
    public static Object loadAppParameterFromCache(AppParam param, String name) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_appparam", "value", new QFilter[]{
            new QFilter("appid", "=", param.getAppId()), new QFilter("org", "=", param.getOrgId()),
            new QFilter("name", "=", name)});
        return row == null ? null : row.get("value");
    }
}
