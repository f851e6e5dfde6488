// Stand-in for the host platform's API: reads application parameters, stored as bos_appparam rows.
package kd.bos.servicehelper.parameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamServiceHelper {

    /**
     * The value, as it was saved, of the bos_appparam row for the app, the org and the name; with
     * no such row, the default of that field on the app's parameter form (named in
     * metadata/appparam.properties); null when the form lacks the field.
     */
    public static Object loadAppParameterFromCache(AppParam param, String name) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_appparam", "value", new QFilter[]{
            new QFilter("appid", "=", param.getAppId()), new QFilter("org", "=", param.getOrgId()),
            new QFilter("name", "=", name)});
        if (row != null) {
            return row.get("value");
        }
        MainEntityType form = EntityMetadataCache.getDataEntityType(parameterForm(param.getAppId()));
        if (form == null || form.getProperty(name) == null) {
            return null;
        }
        return ((DynamicObject) form.createInstance()).get(name);
    }

    private static String parameterForm(String appId) {
        Properties forms = new Properties();
        try (InputStream in = SystemParamServiceHelper.class.getResourceAsStream("/metadata/appparam.properties")) {
            if (in != null) {
                forms.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("metadata/appparam.properties is unreadable", e);
        }
        return forms.getProperty(appId);
    }
}
