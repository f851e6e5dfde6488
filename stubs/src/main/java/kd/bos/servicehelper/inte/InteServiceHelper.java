// Stand-in for the host platform's API: a user's regional (number format) settings, read from bos_user.
package kd.bos.servicehelper.inte;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class InteServiceHelper {

    /**
     * The user's decimalsymbol, groupsymbol and currencyformat; an unknown user or an empty
     * setting takes ".", "," and "-#".
     */
    public static FormatObject getUserFormat(long userId) {
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "decimalsymbol,groupsymbol,currencyformat",
                new QFilter[]{new QFilter("id", "=", userId)});
        return new FormatObject(setting(user, "decimalsymbol", "."), setting(user, "groupsymbol", ","),
                setting(user, "currencyformat", "-#"));
    }

    private static String setting(DynamicObject user, String field, String byDefault) {
        String value = user == null ? null : user.getString(field);
        return value == null || value.isEmpty() ? byDefault : value;
    }
}
