// Tests of layout names, the bill show parameter, the JSON round trip and the object helpers.
package kd.fi.fr.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class DataUtilsTest {

    private DynamicObject currency;
    private DynamicObject supplier;
    private DynamicObject bill;

    /**
     * Every test gets a freshly saved bill that has been reloaded, with two payment plan rows
     * pointing at the same supplier.
     */
    @BeforeEach
    void saveBill() {
        DataStore.clear();
        currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        currency.set("number", "CNY");
        supplier = BusinessDataServiceHelper.newDynamicObject("bd_supplier");
        supplier.set("number", "S001");
        // The currency and the supplier are saved first so that their primary keys exist to be set
        // on the bill.
        SaveServiceHelper.save(new DynamicObject[]{currency, supplier});

        bill = BusinessDataServiceHelper.newDynamicObject("fr_glreim_paybill");
        bill.set("billno", "FK-001");
        bill.set("amount", new BigDecimal("150.50"));
        bill.set("ismultipayee", "1");
        bill.set("currency", currency.getPkValue());
        DynamicObjectCollection plan = bill.getDynamicObjectCollection("paymentplan");
        // The row amounts 100.50 + 50 add up to the bill amount of 150.50.
        for (String amount : new String[]{"100.50", "50"}) {
            DynamicObject row = plan.addNew();
            row.set("amount", new BigDecimal(amount));
            row.set("mutilpayee_supplier", supplier.getPkValue());
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // Reloading gives the rows their primary keys and turns the stored keys into reference
        // objects, such as currency.number.
        bill = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "fr_glreim_paybill");
    }

    @Test
    void layoutNames() {
        // These layout keys have fixed labels for the bill type given.
        assertEquals("税金缴纳报账单", LayoutUtil.getLayoutName("taxpay", "fr_glreim_paybill"));
        assertEquals("薪酬代垫收款报账单", LayoutUtil.getLayoutName("B", "fr_glreim_recbill"));
        // Without a fixed label: the caption of the bill's metadata, "" where there is none.
        assertEquals("总账付款报账单", LayoutUtil.getLayoutName("reimpaybill", "fr_glreim_paybill"));
        assertEquals("", LayoutUtil.getLayoutName("A", "ssc_tallyapplybill"));
        // A key that is fixed for the payment bill gives "" for the receipt bill, and an empty key
        // also gives "".
        assertEquals("", LayoutUtil.getLayoutName("taxpay", "fr_glreim_recbill"));
        assertEquals("", LayoutUtil.getLayoutName("", "fr_glreim_paybill"));
    }

    @Test
    void openBillNewPageBuildsTheParameter() {
        BillShowParameter parameter = OpenFormUtils.openBillNewPage("fr_glreim_paybill", (Long) bill.getPkValue(),
                ShowType.MainNewTabPage, OperationStatus.EDIT);

        assertEquals("fr_glreim_paybill", parameter.getFormId());
        assertEquals(bill.getPkValue(), parameter.getPkId());
        assertEquals(ShowType.MainNewTabPage, parameter.getOpenStyle().getShowType());
        assertEquals(OperationStatus.EDIT, parameter.getStatus());
    }

    @Test
    void billWithRowsSurvivesTheJsonRoundTrip() {
        String json = SerializationUtil.toDynamicObjectJson(bill);
        // With the store empty, the references can come back only from the text.
        DataStore.clear();
        // The JSON text alone does not rebuild the bill; the payment bill's entity type is passed
        // as well.
        DynamicObject back = SerializationUtil.fromDynamicString(json,
                EntityMetadataCache.getDataEntityType("fr_glreim_paybill"));

        assertEquals(bill.getPkValue(), back.getPkValue());
        assertEquals("FK-001", back.getString("billno"));
        // BigDecimal.equals compares scale, so this checks that 150.50 keeps its two decimal
        // places.
        assertEquals(new BigDecimal("150.50"), back.getBigDecimal("amount"));
        assertTrue(back.getBoolean("ismultipayee"));
        // The store was cleared, so the number of each reference must have been carried in the
        // JSON text.
        assertEquals("CNY", back.getString("currency.number"));
        DynamicObjectCollection rows = back.getDynamicObjectCollection("paymentplan");
        assertEquals(2, rows.size());
        assertEquals(new BigDecimal("50"), rows.get(1).getBigDecimal("amount"));
        assertEquals("S001", rows.get(1).getString("mutilpayee_supplier.number"));
        // The payment plan row ids match on both sides, so the row ids are kept as well.
        assertEquals(DynamicObjectUtils.getIdFromDynamicObjectEntry(bill, "paymentplan"),
                DynamicObjectUtils.getIdFromDynamicObjectEntry(back, "paymentplan"));
    }

    @Test
    void gettersGiveDefaults() {
        // A null value and a field that does not exist both read as "".
        bill.set("description", null);
        assertEquals("", DynamicObjectUtils.getString(bill, "description"));
        assertEquals("", DynamicObjectUtils.getString(bill, "nosuchfield"));
        // A null object gives 0 rather than failing.
        assertEquals(0, DynamicObjectUtils.getInt(null, "amount"));
        assertEquals(0L, DynamicObjectUtils.getPkValue(bill, "supplier"));
        assertEquals(currency.getPkValue(), DynamicObjectUtils.getPkValue(bill, "currency"));
        assertEquals(BigDecimal.ZERO, DynamicObjectUtils.getBigDecimal(bill, "nosuchfield"));
        assertNull(DynamicObjectUtils.getDynamicObjectID(bill, "supplier"));
        assertEquals(currency.getPkValue(), DynamicObjectUtils.getPkId(bill, "currency"));
        // For a plain field, getPkId returns the field value itself.
        assertEquals("FK-001", DynamicObjectUtils.getPkId(bill, "billno"));
    }

    @Test
    void copyPropertiesWithIgnoreSetAndRenameMap() {
        DynamicObject rec = BusinessDataServiceHelper.newDynamicObject("fr_glreim_recbill");
        rec.set("id", 7L);
        rec.set("billno", "SK-001");
        rec.set("description", "rent");
        rec.set("amount", new BigDecimal("9"));
        rec.set("receipteraccount", "6222");
        DynamicObject pay = BusinessDataServiceHelper.newDynamicObject("fr_glreim_paybill");
        pay.set("description", "kept");
        Set<String> ignore = new HashSet<>(Collections.singleton("amount"));

        // The map is keyed by the target field and gives the source field, so payeraccount
        // receives receipteraccount.
        DynamicObjectUtils.copyProperties(pay, rec, ignore,
                Collections.singletonMap("payeraccount", "receipteraccount"), false);

        assertEquals("SK-001", pay.getString("billno"));
        // A target value that already exists is overwritten: "kept" becomes "rent".
        assertEquals("rent", pay.getString("description"));
        assertEquals("6222", pay.getString("payeraccount"));
        // amount is in the ignore set and stays zero; id is not copied either and ends up in that
        // set.
        assertEquals(BigDecimal.ZERO, pay.getBigDecimal("amount"));
        assertEquals(0L, pay.getLong("id"));
        assertTrue(ignore.contains("id"));
    }

    @Test
    void lookUpsIdListsAndState() {
        assertEquals(currency.getPkValue(), DynamicObjectUtils.getDynamicObjectByNumber("CNY", "bd_currency").getPkValue());
        // USD was never saved, so the look-up by number gives null.
        assertNull(DynamicObjectUtils.getDynamicObjectByNumber("USD", "bd_currency"));
        assertEquals(supplier.getPkValue(),
                DynamicObjectUtils.getDynamicObjectById(supplier.getPkValue(), "bd_supplier").getPkValue());

        DynamicObjectCollection rows = bill.getDynamicObjectCollection("paymentplan");
        // getIdList returns the row keys in row order.
        assertEquals(Arrays.asList(rows.get(0).getPkValue(), rows.get(1).getPkValue()),
                DynamicObjectUtils.getIdList(rows));
        // A new bill with no rows gives an empty list.
        assertTrue(DynamicObjectUtils.getIdFromDynamicObjectEntry(
                BusinessDataServiceHelper.newDynamicObject("fr_glreim_paybill"), "paymentplan").isEmpty());

        assertFalse(DynamicObjectUtils.isNewCreate(bill));
        assertTrue(DynamicObjectUtils.isNewCreate(BusinessDataServiceHelper.newDynamicObject("fr_glreim_paybill")));
        assertTrue(DynamicObjectUtils.isEntityExist("fr_glreim_paybill", (Long) bill.getPkValue()));
        // No paybill was saved with id 404.
        assertFalse(DynamicObjectUtils.isEntityExist("fr_glreim_paybill", 404L));
    }
}
