// Stand-in for the host platform's API: org functions (duties), superior orgs and companies, read from bos_org*.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /**
     * The given org ids that have an enabled, unfrozen bos_org_structure row in the function view
     * whose number is duty.
     */
    public static List<Long> filterOrgDuty(List<Long> orgIds, String duty) {
        Set<Long> inView = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org", new QFilter[]{
            new QFilter("org", "in", orgIds), new QFilter("view.number", "=", duty),
            new QFilter("enable", "=", "1"), new QFilter("isfreeze", "=", "0")})) {
            inView.add(row.getLong("org"));
        }
        List<Long> result = new ArrayList<>();
        for (Long id : orgIds) {
            if (inView.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * A new, mutable list of the orgs above the given ones along bos_org.parent: all levels up, or
     * only the direct parents when allLevels is false.
     */
    public static List<Long> getAdminOrgRelation(List<Long> orgIds, boolean allLevels) {
        List<Long> result = new ArrayList<>();
        for (Long id : orgIds) {
            DynamicObject org = org(id);
            while (org != null && org.getLong("parent") != 0 && !result.contains(org.getLong("parent"))) {
                result.add(org.getLong("parent"));
                org = allLevels ? org(org.getLong("parent")) : null;
            }
        }
        return result;
    }

    /**
     * Id, number and name of the nearest org at or above the given one that is marked as a
     * company (bos_org.iscompany), or an empty map.
     */
    public static Map<String, Object> getCompanyfromOrg(Long orgId) {
        Map<String, Object> company = new HashMap<>();
        Set<Long> seen = new HashSet<>();
        DynamicObject org = org(orgId);
        while (org != null && seen.add(org.getLong("id"))) {
            if (org.getBoolean("iscompany")) {
                company.put("id", org.getLong("id"));
                company.put("number", org.getString("number"));
                company.put("name", org.getString("name"));
                break;
            }
            org = org(org.getLong("parent"));
        }
        return company;
    }

    private static DynamicObject org(Object id) {
        return QueryServiceHelper.queryOne("bos_org", "id,number,name,iscompany,parent",
                new QFilter[]{new QFilter("id", "=", id)});
    }
}
