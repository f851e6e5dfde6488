/*
 * Narrows the business items (bd_businessitem) offered on a bill to those usable for the bill's
 * department: items with no department relation rows (bd_busitemreldept) are usable everywhere,
 * the others only for the orgs they are related to and the orgs below them.
 */
package kd.fi.fr.listener;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class BeforeBusItemF7SelectListener {

    private IFormView view;

    private String entityName;

    private String tallyCompanyField;

    private String deptField;

    public BeforeBusItemF7SelectListener(IFormView view, String entityName, String tallyCompanyField, String deptField) {
        this.view = view;
        this.entityName = entityName;
        this.tallyCompanyField = tallyCompanyField;
        this.deptField = deptField;
    }

    /**
     * 业务事项树过滤：未关联部门的业务事项，及关联了该组织或其上级组织的业务事项
     */
    public QFilter getBusItemTreeFilter(Long orgId) {
        List<Long> allOrgs = OrgUnitServiceHelper.getAdminOrgRelation(Collections.singletonList(orgId), true);
        allOrgs.add(orgId);
        Set<Object> restricted = new HashSet<>();
        for (DynamicObject rel : QueryServiceHelper.query("bd_busitemreldept", "businessitem", null)) {
            restricted.add(rel.get("businessitem"));
        }
        Set<Object> usable = new HashSet<>();
        for (DynamicObject item : QueryServiceHelper.query("bd_businessitem", "id", null)) {
            if (!restricted.contains(item.get("id"))) {
                usable.add(item.get("id"));
            }
        }
        QFilter relOrgFilter = new QFilter("relorg", "in", allOrgs);
        for (DynamicObject rel : QueryServiceHelper.query("bd_busitemreldept", "businessitem", new QFilter[]{relOrgFilter})) {
            usable.add(rel.get("businessitem"));
        }
        return new QFilter("id", "in", usable);
    }
}
