// Tests on the payment bill: the push to a receipt, payee account clean-up, single selection.
package kd.fi.fr.helper;

import static kd.fi.fr.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class GLReimPayBillCommonHelperTest {

    /**
     * App id under which the parameter rows are saved; Example.saveAsAppParams writes under the
     * same one.
     */
    static final String FR = "0XINV40+SS9N";

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    static void param(DynamicObject org, String name, Object value) {
        // Writes one bos_appparam row per parameter name, holding the org's primary key and the
        // raw value.
        save("bos_appparam", "appid", FR, "org", org.getPkValue(), "name", name, "value", value);
    }

    static String condition(String field, String compareType, Object value) {
        // Builds filter JSON with one row and no exprDesc. The value goes in unquoted, so
        // condition("amount", ">", 100) yields "value":100, and a string value would need its own
        // quotes.
        return "{\"filterCondition\":{\"filterRow\":[{\"fieldName\":\"" + field
                + "\",\"compareType\":\"" + compareType + "\",\"value\":" + value + "}]}}";
    }

    private static DynamicObject bill(DynamicObject org, int amount) {
        // Saves the bill, then reloads it by primary key, so each test works on the stored copy
        // with its generated id.
        DynamicObject bill = save("fr_glreim_paybill", "accountingorg", org, "amount", new BigDecimal(amount));
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "fr_glreim_paybill");
    }

    @Test
    void pushRunsOnlyWhenSwitchStatusAndConditionPass() {
        // The ON org pushes on audit when amount > 100. The OFF org has its switch off and the
        // same status.
        DynamicObject on = save("bos_org", "number", "ON");
        param(on, "org_prepaid", true);
        param(on, "prepaid_status", "audit");
        param(on, "prepaid_conditionvalue", condition("amount", ">", 100));
        DynamicObject off = save("bos_org", "number", "OFF");
        param(off, "org_prepaid", false);
        param(off, "prepaid_status", "audit");
        DynamicObject passing = bill(on, 150);

        // Of the four attempts only the first passes every check: the submit call fails on status,
        // the bill of 50 on the condition, and the OFF bill on the switch.
        GLReimPayBillCommonHelper.reimPayPushReimRec(passing, "audit");
        GLReimPayBillCommonHelper.reimPayPushReimRec(passing, "submit");
        GLReimPayBillCommonHelper.reimPayPushReimRec(bill(on, 50), "audit");
        GLReimPayBillCommonHelper.reimPayPushReimRec(bill(off, 150), "audit");

        // Each push writes a bos_operationlog row, so the log count shows how many pushes ran.
        DynamicObjectCollection logs = QueryServiceHelper.query("bos_operationlog", "entity,opkey,billid", null);
        assertEquals(1, logs.size());
        assertEquals("fr_glreim_paybill", logs.get(0).getString("entity"));
        assertEquals("pushandsaverec", logs.get(0).getString("opkey"));
        assertEquals(passing.getLong("id"), logs.get(0).getLong("billid"));

        // An org with the switch and status saved but no condition row passes every bill, even one
        // of amount 1.
        DynamicObject noCondition = save("bos_org", "number", "ALL");
        param(noCondition, "org_prepaid", true);
        param(noCondition, "prepaid_status", "audit");
        assertTrue(GLReimPayBillCommonHelper.pushRec(bill(noCondition, 1).getLong("id"), noCondition.getLong("id"), "audit"));
    }

    @Test
    void orgWithoutSavedParametersPushesNothing() {
        DynamicObject org = save("bos_org");
        DynamicObject bill = bill(org, 150);

        GLReimPayBillCommonHelper.reimPayPushReimRec(bill, "audit");

        // With none of the parameters saved the switch counts as off: no push runs and no log row
        // is written.
        assertFalse(GLReimPayBillCommonHelper.pushRec(bill.getLong("id"), org.getLong("id"), "audit"));
        assertTrue(QueryServiceHelper.query("bos_operationlog", "id", null).isEmpty());
    }

    @Test
    void pushOfABillNotInTheStoreFails() {
        DynamicObject org = save("bos_org");
        param(org, "org_prepaid", true);
        param(org, "prepaid_status", "audit");
        // This bill is never saved, yet the switch and status still let the push start, and the
        // attempt is logged with success false.
        DynamicObject unsaved = BusinessDataServiceHelper.newDynamicObject("fr_glreim_paybill");
        unsaved.set("accountingorg", org);

        GLReimPayBillCommonHelper.reimPayPushReimRec(unsaved, "audit");

        DynamicObjectCollection logs = QueryServiceHelper.query("bos_operationlog", "opkey,billid,success", null);
        assertEquals(1, logs.size());
        assertEquals("pushandsaverec", logs.get(0).getString("opkey"));
        assertFalse(logs.get(0).getBoolean("success"));
    }

    @Test
    void payeeAccountsAreCleanedOnHeaderOrPaymentPlanRows() {
        DynamicObject single = bill(save("bos_org"), 1);
        // Spaces, carriage return, line feed and tab are all removed, so " 6222 0001\r\n2345\t"
        // becomes "622200012345".
        single.set("payeeaccount", " 6222 0001\r\n2345\t");
        GLReimPayBillCommonHelper.CheckPayeeAccount(single);
        assertEquals("622200012345", single.getString("payeeaccount"));

        DynamicObject multi = BusinessDataServiceHelper.newDynamicObject("fr_glreim_paybill");
        // With ismultipayee set, the cleaning works on the payment plan rows and leaves the header
        // account "1 2" untouched.
        multi.set("ismultipayee", true);
        multi.set("payeeaccount", "1 2");
        DynamicObjectCollection plans = multi.getDynamicObjectCollection("paymentplan");
        plans.addNew().set("mutilpayeeaccount", "6 2\n3 ");
        // An empty plan account stays empty.
        plans.addNew().set("mutilpayeeaccount", "");
        SaveServiceHelper.save(new DynamicObject[]{multi});
        // Reloaded after saving so the plan rows are the stored ones.
        multi = BusinessDataServiceHelper.loadSingle(multi.getPkValue(), "fr_glreim_paybill");
        GLReimPayBillCommonHelper.CheckPayeeAccount(multi);
        plans = multi.getDynamicObjectCollection("paymentplan");
        assertEquals("623", plans.get(0).getString("mutilpayeeaccount"));
        assertEquals("", plans.get(1).getString("mutilpayeeaccount"));
        assertEquals("1 2", multi.getString("payeeaccount"));
    }

    @Test
    void singleSelectCountsBillsNotRows() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fr_glreim_paybill");
        DynamicObjectCollection plans = bill.getDynamicObjectCollection("paymentplan");
        plans.addNew();
        plans.addNew();
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // The operation key is the push, and each selected row holds a bill primary key and an
        // entry primary key.
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("pushandsaverec"));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // An empty selection passes.
        assertTrue(GLReimPayBillCommonHelper.singleSelect(args, null, rows));
        rows.add(new ListSelectedRow(bill.getPkValue(), plans.get(0).getPkValue()));
        rows.add(new ListSelectedRow(bill.getPkValue(), plans.get(1).getPkValue()));
        // Two entry rows of one bill count as one bill and pass.
        assertTrue(GLReimPayBillCommonHelper.singleSelect(args, null, rows));
        rows.add(new ListSelectedRow(bill(save("bos_org"), 1).getPkValue(), 0L));
        // A row of a second bill makes two bills, which fails.
        assertFalse(GLReimPayBillCommonHelper.singleSelect(args, null, rows));
    }
}
