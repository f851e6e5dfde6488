// Tests of FormOperateUtil's switch-applier flow on a payment bill form, and of its copy detection, list refresh and rate confirm.
package kd.fi.fr.utils;

import static kd.fi.fr.TestData.fill;
import static kd.fi.fr.TestData.save;
import static kd.fi.fr.utils.FormOperateUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.EventObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class FormOperateUtilTest {

    /** A bill plug-in wiring the switch button and its user list to FormOperateUtil. */
    static class ApplierPlugin extends AbstractFormPlugin {
        @Override
        public void registerListener(EventObject e) {
            // The listener has to be registered before view.click can reach click below.
            addClickListeners("changeapplier");
        }

        @Override
        public void click(EventObject evt) {
            clickSwitchButton(evt, getModel(), getView(), this, "changeapplier");
        }

        @Override
        public void closedCallBack(ClosedCallBackEvent e) {
            // The field names are passed in this order: company, department, position, main
            // business and tally company.
            switchButtonclosedCallBack(e, getModel(), getView(), "company", "department", "position",
                    "mainbiztype", "tallycompany");
        }
    }

    /**
     * c1 and c2 are companies, d1 sits under c1 and d3 under c2, tally creates the items, and
     * c1Item is related to c1 only.
     */
    private DynamicObject c1, d1, c2, d3, tally, c1Item, user;
    private BillView view;
    private IDataModel model;

    @BeforeEach
    void saveData() {
        DataStore.clear();
        c1 = save("bos_org", "iscompany", true);
        d1 = save("bos_org", "parent", c1);
        c2 = save("bos_org", "iscompany", true);
        d3 = save("bos_org", "parent", c2);
        tally = save("bos_org");
        c1Item = save("bd_businessitem", "isleaf", true, "createorg", tally);
        save("bd_busitemreldept", "businessitem", c1Item, "relorg", c1);
        save("bos_user"); // listed first when the filter is lost
        user = fill("bos_user");
        // Position rows 0 to 3 are: manager in d1, director in d3, a position in an org with no
        // parent company, and an assistant with no department. pick selects them by index.
        for (Object[] p : new Object[][]{{"经理", d1}, {"总监", d3}, {"顾问", save("bos_org")}, {"助理", null}}) {
            DynamicObject row = user.getDynamicObjectCollection("entryentity").addNew();
            row.set("position", new LocaleString((String) p[0]));
            row.set("dpt", p[1]);
        }
        // The user is built in memory, given its rows and saved only after they are added, so each
        // row has a primary key.
        SaveServiceHelper.save(new DynamicObject[]{user});
        // The bill is in status A, with the applier in d1 under c1 and c1Item as its main
        // business.
        view = new BillView(new FormShowParameter(), new DataModel(fill("fr_glreim_paybill", "billstatus", "A",
                "creator", user, "company", c1, "department", d1, "tallycompany", tally, "mainbiztype", c1Item)));
        model = view.getModel();
    }

    /**
     * pick closes the shown list with the user and one position row selected, as the list itself
     * would.
     */
    private void pick(ListShowParameter list, int positionRow) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(user.getPkValue(),
                user.getDynamicObjectCollection("entryentity").get(positionRow).getPkValue()));
        view.closeShownForm(list, rows);
    }

    private void assertApplier(String position, DynamicObject dept, DynamicObject company, DynamicObject item) {
        // position holds a LocaleString, so it is compared through toString.
        assertEquals(position, model.getValue("position").toString());
        assertEquals(dept.getPkValue(), model.getValue("department.id"));
        assertEquals(company.getPkValue(), model.getValue("company.id"));
        assertEquals(item == null ? null : item.getPkValue(), model.getValue("mainbiztype.id"));
    }

    @Test
    void switchApplierWritesPickedPositionAndChecksMainBusiness() {
        setSwitchButtonVisible(model, view, "changeapplier");
        assertTrue(view.getVisible("changeapplier"));
        view.addPlugin(new ApplierPlugin());
        view.fireRegisterListener();
        view.click("changeapplier");

        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("bos_user", list.getBillFormId());
        assertEquals(ShowType.Modal, list.getOpenStyle().getShowType());
        assertEquals("changeapplierclose", list.getCloseCallBack().getActionId());
        // Running the list's filters as a query returns this user rather than the one saved first,
        // so the filter reaches the query.
        QFilter[] filters = list.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        assertEquals(user.getPkValue(), QueryServiceHelper.queryOne("bos_user", "id", filters).get("id"));

        pick(list, 0); // same department: the main business stays
        assertApplier("经理", d1, c1, c1Item);
        pick(list, 2); // a department under no company: nothing is written
        assertApplier("经理", d1, c1, c1Item);
        pick(list, 3); // a position without a department: nothing is written
        assertApplier("经理", d1, c1, c1Item);
        pick(list, 1); // D3 is not under C1, the only org the item is related to
        assertApplier("总监", d3, c2, null);
        // The previous pick cleared the main business, so it is set again before checking a
        // department under c1.
        model.setValue("mainbiztype", c1Item);
        pick(list, 0); // D1 is under C1
        assertApplier("经理", d1, c1, c1Item);
        // With no tally company the main business is cleared, even though D1 is under C1.
        model.setValue("tallycompany", null);
        pick(list, 0);
        assertApplier("经理", d1, c1, null);

        model.setValue("billstatus", "B");
        setSwitchButtonVisible(model, view, "changeapplier");
        assertFalse(view.getVisible("changeapplier"));
    }

    @Test
    void mainBusinessMustBeTallyCompanyLeafUsableForDepartment() {
        DynamicObject d3Item = save("bd_businessitem", "isleaf", true, "createorg", tally);
        save("bd_busitemreldept", "businessitem", d3Item, "relorg", d3);
        // A leaf item created by the tally company with no related org is usable. Items that are
        // not leaves, that were created by another org, or that are related only to d3 while the
        // department is d1 are not usable.
        assertTrue(usable(save("bd_businessitem", "isleaf", true, "createorg", tally)));
        assertFalse(usable(save("bd_businessitem", "isleaf", false, "createorg", tally)));
        assertFalse(usable(save("bd_businessitem", "isleaf", true, "createorg", c1)));
        assertFalse(usable(d3Item));
    }

    private boolean usable(DynamicObject item) {
        return checkMainBizType(view, "department", "tallycompany", (Long) item.getPkValue());
    }

    @Test
    void cachedApplierIsRestoredWherePresent() {
        // The cache stores the position as serialized JSON and the department under deptId. The
        // new org is passed as a context variable.
        view.getPageCache().put("position", SerializationUtils.toJsonString(new LocaleString("总监")));
        view.getPageCache().put("deptId", String.valueOf(d3.getPkValue()));
        model.putContextVariable("newOrgValue", c2.getPkValue());

        setCacheDataWhenSwitch("position", "company", "department", view, model, "accountingorg");

        // Position and department come from the cache, but company stays c1 rather than d3's c2,
        // and the main business is kept. newOrgValue is written to accountingorg.
        assertApplier("总监", d3, c1, c1Item);
        assertEquals(c2.getPkValue(), model.getValue("accountingorg_id"));
    }

    @Test
    void copyDetectionRefreshAndRateConfirm() {
        FormShowParameter shown = new FormShowParameter();
        // Only the text "TRUE" on a bill view counts as a list copy. A plain form view and the
        // value "1" do not.
        shown.setCustomParam("iscopy", "TRUE");
        assertTrue(isListCopyOperate(new EventObject(new BillView(shown, null))));
        assertFalse(isListCopyOperate(new EventObject(new FormView(shown, null))));
        shown.setCustomParam("iscopy", "1");
        assertFalse(isListCopyOperate(new EventObject(new BillView(shown, null))));
        assertTrue(isBillCopyOperate(new AfterDoOperationEventArgs(new FormOperate("copy"))));
        assertFalse(isBillCopyOperate(new AfterDoOperationEventArgs(new FormOperate("save"))));

        BillList list = new BillList("billlistap");
        // A single refresh is made, and it is told to keep the page data.
        refreshListAndKeepFocus(list);
        assertEquals(1, list.getRefreshCount());
        assertTrue(list.getEntryState().isKeepPageData());

        // The flag chooses between two messages. Only the false one adds the advice to change the
        // rate by hand.
        showCustomConfirm(view, true);
        showCustomConfirm(view, false);
        assertEquals("该币种在汇率表中没有对应的汇率，请联系管理员进行设置。", view.getConfirms().get(0).message);
        assertEquals("我知道了", view.getConfirms().get(0).btnNameMap.get(MessageBoxOptions.OK.getValue()));
        assertEquals("该币种在汇率表中没有对应的汇率，请联系管理员进行设置或手工修改汇率。", view.getConfirms().get(1).message);
    }
}
