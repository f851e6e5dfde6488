// Tests on the receipt bill: the push decision, the push validation, payer account clean-up.
package kd.fi.fr.helper;

import static kd.fi.fr.helper.GLReimPayBillCommonHelperTest.condition;
import static kd.fi.fr.helper.GLReimPayBillCommonHelperTest.param;
import static kd.fi.fr.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fr.utils.CheckUtils;

class GLReimRecBillCommonHelperTest {

    /**
     * Clearing the store before each test keeps records saved by one test out of the look-ups of
     * the next.
     */
    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    /** A receipt with one settlement row per (payertype, payer) pair, seq 1, 2, ... */
    private static DynamicObject receipt(DynamicObject receipter, Object... rows) {
        // The bill is built in memory, given its rows and then saved, so validateRecPushPay, which
        // receives only the primary key, can load it from the store.
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fr_glreim_recbill");
        bill.set("receipter", receipter);
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("settleentry");
        // rows holds pairs of payer type and payer, so i steps by two and i / 2 + 1 is the row
        // number. For example, the pair at indexes 4 and 5 becomes seq 3 with payer name "P3".
        for (int i = 0; i < rows.length; i += 2) {
            DynamicObject row = entries.addNew();
            row.set("seq", i / 2 + 1);
            row.set("payertype", rows[i]);
            row.set("payername", "P" + (i / 2 + 1));
            // Only the type "bd_customer" stores the payer in customer. Every other type,
            // including "er_payeer" and "other", stores it in supplier, even when the payer is
            // null.
            row.set("bd_customer".equals(rows[i]) ? "customer" : "supplier", rows[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /** An org holding the given duties and, when accountType is not null, an enabled book of that type. */
    private static DynamicObject org(String accountType, DynamicObject... duties) {
        // Each duty becomes an enabled, unfrozen structure row that places the new org in that
        // view.
        DynamicObject org = save("bos_org");
        for (DynamicObject duty : duties) {
            save("bos_org_structure", "org", org, "view", duty, "enable", "1", "isfreeze", false);
        }
        // With a null type no book is saved, so the org has no account book at all.
        if (accountType != null) {
            save("gl_accountbook", "org", org, "enable", "1",
                    "bookstype", save("bd_accountbookstype", "accounttype", accountType));
        }
        return org;
    }

    @Test
    void pushPayNeedsTheSwitchAndAMetCondition() {
        // The condition value is written as a quoted JSON string, so the filter compares billno
        // with the text R1.
        DynamicObject on = save("bos_org");
        param(on, "org_prereceive", true);
        param(on, "prereceive_conditionvalue", condition("billno", "=", "\"R1\""));
        DynamicObject met = save("fr_glreim_recbill", "billno", "R1", "accountingorg", on);
        DynamicObject unmet = save("fr_glreim_recbill", "billno", "R2", "accountingorg", on);
        DynamicObject off = save("bos_org");
        param(off, "org_prereceive", false);
        // "all" has the switch on but no saved condition, so even the unmet receipt R2 passes.
        DynamicObject all = save("bos_org");
        param(all, "org_prereceive", true);

        assertTrue(GLReimRecBillCommonHelper.pushPay(met.getLong("id"), on.getLong("id")));
        assertFalse(GLReimRecBillCommonHelper.pushPay(unmet.getLong("id"), on.getLong("id")));
        // With the switch off the result is false even for a receipt that meets the condition.
        assertFalse(GLReimRecBillCommonHelper.pushPay(met.getLong("id"), off.getLong("id")));
        assertTrue(GLReimRecBillCommonHelper.pushPay(unmet.getLong("id"), all.getLong("id")));
        // An org that never saved its parameters has the switch off.
        assertFalse(GLReimRecBillCommonHelper.pushPay(met.getLong("id"), save("bos_org").getLong("id")));
    }

    @Test
    void conditionRowsOnFieldsTheReceiptLacksAreLeftOut() {
        DynamicObject org = save("bos_org");
        param(org, "org_prereceive", true);
        // Of the two filter rows only the billno row applies to the receipt, so R1 passes and R2
        // fails.
        param(org, "prereceive_conditionvalue", "{\"filterCondition\":{\"filterRow\":["
                + "{\"fieldName\":\"payee\",\"compareType\":\"=\",\"value\":\"X\"},"
                + "{\"fieldName\":\"billno\",\"compareType\":\"=\",\"value\":\"R1\"}]}}");
        DynamicObject other = save("bos_org");
        param(other, "org_prereceive", true);
        // The only filter row here is on payee, so it is dropped and nothing is left to filter on.
        param(other, "prereceive_conditionvalue", condition("payee", "=", "\"X\""));
        // These receipts carry no accountingorg, so the parameters are read for the org passed to
        // pushPay.
        DynamicObject met = save("fr_glreim_recbill", "billno", "R1");
        DynamicObject unmet = save("fr_glreim_recbill", "billno", "R2");

        assertTrue(GLReimRecBillCommonHelper.pushPay(met.getLong("id"), org.getLong("id")));
        assertFalse(GLReimRecBillCommonHelper.pushPay(unmet.getLong("id"), org.getLong("id")));
        // With every row left out there is no filter: every receipt passes.
        assertTrue(GLReimRecBillCommonHelper.pushPay(unmet.getLong("id"), other.getLong("id")));
    }

    @Test
    void validationGivesOneMessagePerFailingSettlementRow() {
        DynamicObject d10 = save("bos_org_viewschema", "number", "10");
        DynamicObject d08 = save("bos_org_viewschema", "number", "08");
        DynamicObject receipter = save("bos_org");
        // The receipter has an enabled supplier record and a disabled customer record. Row 4,
        // which has a supplier payer, is checked against this set-up.
        save("bd_supplier", "enable", "1", "internal_company", receipter);
        save("bd_customer", "enable", "0", "internal_company", receipter);
        // good is an internal customer whose org holds both duties and a book of type "1". noDuty
        // lacks the duty d08, and noMainBook has only a book of type "2".
        DynamicObject good = save("bd_customer", "chkisinternalcompany", true, "internal_company", org("1", d10, d08));
        DynamicObject noDuty = save("bd_customer", "chkisinternalcompany", true, "internal_company", org("1", d10));
        DynamicObject noMainBook = save("bd_customer", "chkisinternalcompany", true, "internal_company", org("2", d10, d08));
        DynamicObject supplier = save("bd_supplier", "chkisinternalcompany", false);

        // The er_payeer row has no payer, and the receipt still gets no message.
        DynamicObject valid = receipt(receipter, "bd_customer", good, "er_payeer", null);
        assertEquals(0, errors(valid).size());

        // The five rows are good, noDuty, noMainBook, a non-internal supplier and noDuty again.
        // Every row except row 1 fails, which gives four messages.
        List<?> errors = errors(receipt(receipter, "bd_customer", good, "bd_customer", noDuty,
                "bd_customer", noMainBook, "bd_supplier", supplier, "bd_customer", noDuty));
        assertEquals(4, errors.size());
        // Only the prefix of each message is checked: the row number and the payer name.
        assertEquals(1, errors.stream().filter(m -> m.toString().startsWith("结算信息行号2：付款方“P2”")).count());
        assertEquals(1, errors.stream().filter(m -> m.toString().startsWith("结算信息行号3：付款方“P3”")).count());
        // Row 5's payer maps to the same organization as row 2's and gets its own message.
        assertEquals(1, errors.stream().filter(m -> m.toString().startsWith("结算信息行号5：付款方“P5”")).count());
        assertTrue(errors.contains("结算信息行号4：收款方无法转换为付款方“P4”对应的内部客户，无法协同生成下游单据。"));
    }

    /**
     * validateRecPushPay returns a map, and its "errorMsgs" entry holds the message list.
     */
    private static List<?> errors(DynamicObject bill) {
        return (List<?>) GLReimRecBillCommonHelper.validateRecPushPay(bill.getPkValue()).get("errorMsgs");
    }

    @Test
    void payerAccountsAreCleanedOnSettlementRows() {
        // Both rows have the type "other" and no payer, and only row 1 gets an account below.
        DynamicObject bill = receipt(save("bos_org"), "other", null, "other", null);
        // The account has spaces at both ends, a CR LF and an inner space.
        bill.getDynamicObjectCollection("settleentry").get(0).set("payeraccount", " 6222\r\n0001 2345 ");
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // The bill is reloaded so that the clean-up works on the stored row values.
        bill = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "fr_glreim_recbill");
        GLReimRecBillCommonHelper.removePayerAccountSpace(bill);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("settleentry");
        // The spaces at both ends, the inner space and the line break are all removed.
        assertEquals("622200012345", rows.get(0).getString("payeraccount"));
        // Row 2 never got an account and reads back as "".
        assertEquals("", rows.get(1).getString("payeraccount"));
        // By contrast, CheckUtils.removeSpaces keeps the inner space and strips only the outer
        // whitespace and the line break.
        assertEquals("6222 0001", CheckUtils.removeSpaces(" 6222 0001\r\n "));
    }
}
