// Tests of saved manual tally bills turned into saved general-ledger vouchers by GenVoucherUtil.
package kd.fi.fr.utils;

import static kd.fi.fr.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class GenVoucherUtilTest {

    /**
     * The conversion fills this map with voucher id → bill id, which is how voucherOf finds each
     * bill's voucher.
     */
    private final Map<Long, Long> refMap = new HashMap<>();
    /**
     * params carries the app id that the voucher records as sourcesys_id.
     */
    private final Map<String, Object> params = new HashMap<>();
    private DynamicObject org;
    private DynamicObject bookType;
    private DynamicObject book;
    private DynamicObject customerDim;
    private DynamicObject assistDim;
    private DynamicObject textDim;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId((Long) save("bos_user", "number", "u1").getPkValue());
        org = save("bos_org", "number", "O1");
        bookType = save("bd_accountbookstype", "number", "BT1");
        book = save("gl_accountbook", "org", org, "bookstype", bookType);
        save("bos_devportal_bizapp", "number", "fr");
        params.put("appId", GenVoucherUtil.getCurrentAppId("fr"));
        save("bos_entityobject", "id", "bd_customer", "number", "bd_customer");
        save("bos_entityobject", "id", "bos_assistantdata_detail", "number", "bos_assistantdata_detail");
        // The three dimension types used here are one sourced from bd_customer, one from assistant
        // data, and one with no source whose text goes into the key.
        customerDim = save("bd_asstacttype", "valuetype", "1", "flexfield", "f1", "valuesource", "bd_customer");
        assistDim = save("bd_asstacttype", "valuetype", "2", "flexfield", "f2", "valuesource", "bos_assistantdata_detail");
        textDim = save("bd_asstacttype", "valuetype", "3", "flexfield", "f3");
    }

    private static long id(DynamicObject object) {
        return (Long) object.getPkValue();
    }

    /**
     * Each call saves its own period, voucher type and currency records.
     */
    private DynamicObject newBill(String writeoff, DynamicObject tallyCompany) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fr_manualtallybill");
        bill.set("writeoff", writeoff);
        bill.set("tallycompany", tallyCompany);
        bill.set("accountbook", bookType);
        bill.set("period", save("bd_period", "number", "2024-01"));
        bill.set("vouchertype", save("gl_vouchertype", "number", "记"));
        bill.set("currency", save("bd_currency", "number", "CNY"));
        bill.set("bookdate", new java.util.Date());
        return bill;
    }

    /**
     * The debit goes in standardamount and the credit in loanstanamount.
     */
    private static DynamicObject row(DynamicObject bill, int debit, int credit) {
        DynamicObject row = bill.getDynamicObjectCollection("tallyentryentity").addNew();
        row.set("account", save("bd_accountview", "acctcurrency", "nocurrency"));
        row.set("cuscurrency", bill.get("currency"));
        row.set("standardamount", BigDecimal.valueOf(debit));
        row.set("loanstanamount", BigDecimal.valueOf(credit));
        return row;
    }

    /** A row of asstactentry, or of mainasstactentry with prefix "main". */
    private static void dim(DynamicObject row, String prefix, DynamicObject type, long valueId, String text) {
        DynamicObject sub = row.getDynamicObjectCollection(prefix + "asstactentry").addNew();
        sub.set(prefix + "fieldname", type);
        sub.set(prefix + "value_id", valueId);
        sub.set(prefix + "txtval", text);
    }

    /**
     * The bills are saved and reloaded before conversion. The returned map gives bill id → failure
     * message, and it is empty when every bill succeeds.
     */
    private Map<Long, String> run(DynamicObject... bills) {
        SaveServiceHelper.save(bills);
        DynamicObject[] loaded = new DynamicObject[bills.length];
        for (int i = 0; i < bills.length; i++) {
            loaded[i] = BusinessDataServiceHelper.loadSingle(bills[i].getPkValue(), "fr_manualtallybill");
        }
        return GenVoucherUtil.createFrManualTallyBillVouchers(loaded, refMap, params);
    }

    private DynamicObject voucherOf(DynamicObject bill) {
        for (Map.Entry<Long, Long> ref : refMap.entrySet()) {
            if (ref.getValue().equals(bill.getPkValue())) {
                return BusinessDataServiceHelper.loadSingle(ref.getKey(), "gl_voucher");
            }
        }
        return null;
    }

    /**
     * The tracker row is found by the source bill id.
     */
    private static DynamicObject tracker(DynamicObject bill) {
        return QueryServiceHelper.queryOne("ai_daptracker", "voucherid,org",
                new QFilter[]{new QFilter("sourcebillid", "=", bill.getPkValue())});
    }

    private static String flexKey(Object flexId) {
        return QueryServiceHelper.queryOne("bos_flexdata", "keytext",
                new QFilter[]{new QFilter("id", "=", flexId)}).getString("keytext");
    }

    @Test
    void billBecomesSavedVoucherWithEntriesDimensionsAndTracker() {
        long customer = id(save("bd_customer", "number", "C1"));
        long assist = id(save("bos_assistantdata_detail", "masterid", 700L));
        DynamicObject bill = newBill("", org);
        // The debit of 150 balances the credits 100 + 50, which gives 150 on each side.
        DynamicObject debit = row(bill, 150, 0);
        dim(debit, "", customerDim, customer, "");
        dim(debit, "", assistDim, assist, "");
        dim(debit, "", textDim, 0, "x");
        dim(debit, "main", customerDim, customer, "");
        DynamicObject sameDims = row(bill, 0, 100);
        dim(sameDims, "", textDim, 0, "x");
        dim(sameDims, "", assistDim, assist, "");
        dim(sameDims, "", customerDim, customer, "");
        // The text "y" differs from "x", so this row gets its own group.
        dim(row(bill, 0, 50), "", textDim, 0, "y");

        assertTrue(run(bill).isEmpty());

        DynamicObject voucher = voucherOf(bill);
        assertEquals(id(book), voucher.getLong("book_id"));
        assertEquals(id(bookType), voucher.getLong("booktype_id"));
        assertEquals(id(org), voucher.getLong("org_id"));
        assertEquals(RequestContext.get().getCurrUserId(), voucher.getLong("creator_id"));
        assertEquals("fr_manualtallybill", voucher.getString("sourcebilltype_id"));
        assertEquals(bill.getPkValue(), voucher.get("sourcebill"));
        assertEquals(params.get("appId"), voucher.getString("sourcesys_id"));
        assertEquals(BigDecimal.valueOf(150), voucher.getBigDecimal("debitlocamount"));
        assertEquals(BigDecimal.valueOf(150), voucher.getBigDecimal("creditlocamount"));
        DynamicObjectCollection entries = voucher.getDynamicObjectCollection("entries");
        // Debit rows are marked "1" and credit rows "-1".
        assertEquals("1", entries.get(0).getString("entrydc"));
        assertEquals("-1", entries.get(1).getString("entrydc"));
        // the base-data value without masterid keeps its id, the assistant value takes its masterid
        assertEquals("f1=" + customer + ";f2=700;f3=x;", flexKey(entries.get(0).get("assgrp_id")));
        assertEquals(entries.get(0).get("assgrp_id"), entries.get(1).get("assgrp_id"));
        assertNotEquals(entries.get(0).get("assgrp_id"), entries.get(2).get("assgrp_id"));
        // The main dimensions form a separate group. Row 2 has none, so its main group is null.
        assertEquals("f1=" + customer + ";", flexKey(entries.get(0).get("maincfassgrp_id")));
        assertNull(entries.get(1).get("maincfassgrp_id"));

        assertEquals(voucher.getPkValue(), tracker(bill).get("voucherid"));
        assertEquals(id(org), tracker(bill).getLong("org"));
        // An app number with no saved app gives null.
        assertNull(GenVoucherUtil.getCurrentAppId("none"));
    }

    @Test
    void writeOffBillPointsAtOriginalVoucher() {
        DynamicObject original = newBill("", org);
        row(original, 10, 0);
        run(original);
        DynamicObject writeOff = newBill("2", org);
        // The write-off bill has the writeoff flag "2" and the negated amount.
        row(writeOff, -10, 0);
        SaveServiceHelper.save(new DynamicObject[]{writeOff});
        // This link from the original bill to the write-off is how the write-off finds the
        // original voucher, whose id becomes its sourcebill.
        save("botp_billtracker", "sbillentity", "fr_manualtallybill", "sbillid", original.getPkValue(),
                "tbillentity", "fr_manualtallybill", "tbillid", writeOff.getPkValue());

        assertTrue(run(writeOff).isEmpty());

        DynamicObject voucher = voucherOf(writeOff);
        assertEquals(voucherOf(original).getPkValue(), voucher.get("sourcebill"));
        assertTrue(voucher.getBoolean("isreverse"));
        assertEquals("1", voucher.getString("againsttype"));
        assertEquals(voucher.getPkValue(), tracker(writeOff).get("voucherid"));
    }

    @Test
    void writeOffBillWithoutUpstreamLinkThrowsAndSavesNothing() {
        DynamicObject writeOff = newBill("2", org);
        row(writeOff, 10, 0);

        KDBizException error = assertThrows(KDBizException.class, () -> run(writeOff));

        assertEquals("未找到源单。", error.getMessage());
        assertTrue(QueryServiceHelper.query("gl_voucher", "id", null).isEmpty());
    }

    @Test
    void billOfOrgWithoutAccountBookFailsWithSaveMessage() {
        DynamicObject good = newBill("", org);
        row(good, 10, 0);
        // The org O2 has no account book.
        DynamicObject noBook = newBill("", save("bos_org", "number", "O2"));
        row(noBook, 10, 0);

        Map<Long, String> failures = run(good, noBook);

        // Only the bill without a book fails, with the required-field message, while the good bill
        // still gets its voucher.
        assertEquals(Collections.singletonMap(noBook.getPkValue(), "“账簿”不能为空。"), failures);
        assertNull(voucherOf(noBook));
        assertNull(tracker(noBook));
        // Only the good bill gets a tracker row.
        assertEquals(1, QueryServiceHelper.query("ai_daptracker", "id", null).size());
    }
}
