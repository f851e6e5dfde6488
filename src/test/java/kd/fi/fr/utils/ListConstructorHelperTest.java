// Tests of the bank-account pickers of ListConstructorHelper, opened as lists run by DynamicobjShowList.
package kd.fi.fr.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fr.TestData;

/**
 * Each test saves data into the in-memory store, builds a picker's ListShowParameter, and runs it
 * through ListView to read the rows, columns and fast filters the picker would show.
 */
class ListConstructorHelperTest {

    /**
     * Keys of the two currencies saved before each test; cny is the wanted currency, and usd gives
     * rows that must be filtered out.
     */
    private long cny;
    private long usd;

    @BeforeEach
    void setUp() {
        // Drops the data of the previous test, so each test sees only what it saves.
        DataStore.clear();
        cny = save("bd_currency", "name", "人民币");
        usd = save("bd_currency", "name", "美元");
    }

    /**
     * Saves an object of the entity from alternating field names and values and returns its
     * generated Long key.
     */
    private static long save(String entity, Object... fieldsAndValues) {
        return (Long) TestData.save(entity, fieldsAndValues).getPkValue();
    }

    /** A company bank account of the org: enabled and normal unless changed by fieldsAndValues. */
    private void saveAccount(long org, String number, long currency, Object... fieldsAndValues) {
        DynamicObject account = BusinessDataServiceHelper.newDynamicObject("bd_accountbanks");
        account.set("createorg", org);
        account.set("bankaccountnumber", number);
        account.set("enable", "1");
        account.set("acctstatus", "normal");
        account.set("accttype", "in_out");
        // The currency field holds a collection of rows, each pointing at a currency through
        // fbasedataid; exactly one row is added here.
        account.getDynamicObjectCollection("currency").addNew().set("fbasedataid", currency);
        // Reads the extra arguments as name/value pairs set after the defaults, so for example
        // "acctstatus", "freeze" replaces "normal"; an odd count fails on the missing value.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            account.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{account});
    }

    /**
     * String.valueOf turns a null cell into "null", so a missing value still shows up in the
     * compared list.
     */
    private static List<String> column(ListView view, String key) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : view.getRows()) {
            values.add(String.valueOf(row.get(key)));
        }
        return values;
    }

    /**
     * Each entry reads "seq:key caption", for example "1:bank.name 开户银行", so a single comparison
     * checks order, field and caption together.
     */
    private static List<String> keysAndCaptions(ListView view) {
        List<String> result = new ArrayList<>();
        for (IListColumn column : view.getListColumns()) {
            result.add(column.getSeq() + ":" + column.getKey() + " " + column.getCaption());
        }
        return result;
    }

    private static List<String> fastFilters(ListView view) {
        List<String> result = new ArrayList<>();
        for (FilterColumn column : view.getFastFilterColumns()) {
            result.add(column.getKey() + " " + column.getCaption());
        }
        return result;
    }

    @Test
    void supplierPickerListsTheSupplierAccountsInTheCurrency() {
        long bank = save("bd_bebank", "name", "工商银行");
        DynamicObject supplier = BusinessDataServiceHelper.newDynamicObject("bd_supplier");
        // Each row gives account, currency and default flag; only 6222-1 and 6222-3 are in CNY and
        // have an account number, so the USD row and the CNY row without a number are both
        // expected to be left out.
        Object[][] rows = {{"6222-1", cny, true}, {"6222-2", usd, false}, {"6222-3", cny, false}, {null, cny, false}};
        for (Object[] values : rows) {
            DynamicObject row = supplier.getDynamicObjectCollection("entry_bank").addNew();
            row.set("bankaccount", values[0]);
            row.set("accountname", "甲公司");
            row.set("bank", bank);
            row.set("currency", values[1]);
            row.set("isdefault_bank", values[2]);
        }
        SaveServiceHelper.save(new DynamicObject[]{supplier});
        // A second supplier's CNY row checks that the picker keeps to the rows of the given
        // supplier.
        DynamicObject other = BusinessDataServiceHelper.newDynamicObject("bd_supplier");
        DynamicObject otherRow = other.getDynamicObjectCollection("entry_bank").addNew();
        otherRow.set("bankaccount", "7000-1");
        otherRow.set("currency", cny);
        SaveServiceHelper.save(new DynamicObject[]{other});

        ListShowParameter parameter = ListConstructorHelper.getSupplierBankInfoShowParameter(supplier.getPkValue(), cny);
        ListView view = new ListView(parameter);

        assertEquals("供应商-银行信息", parameter.getCaption());
        assertEquals("fr", parameter.getAppId());
        // Merged rows are off, so each bank row of the supplier shows as its own line.
        assertEquals(false, parameter.getListUserOption().isMergeRow());
        assertEquals(Arrays.asList("1:bank.name 开户银行", "2:bankaccount 银行账号", "3:accountname 账户名称",
                "4:currency.name 币别", "5:isdefault_bank 默认"), keysAndCaptions(view));
        // The default flag is a column but, unlike the other four, gets no fast filter.
        assertEquals(Arrays.asList("bank.name 开户银行", "bankaccount 银行账号", "accountname 账户名称",
                "currency.name 币别"), fastFilters(view));
        assertEquals(Arrays.asList("6222-1", "6222-3"), column(view, "bankaccount"));
        assertEquals(Arrays.asList("工商银行", "工商银行"), column(view, "bank.name"));
        assertEquals(Arrays.asList("人民币", "人民币"), column(view, "currency.name"));
        String id = String.valueOf(supplier.getPkValue());
        // The id column holds the supplier's key on every row, not a key of the bank row.
        assertEquals(Arrays.asList(id, id), column(view, "id"));
    }

    @Test
    void internalAccountPickersKeepTheOrgsUsableAccountsBySettlementType() {
        long org = save("bos_org", "name", "内部公司");
        long otherOrg = save("bos_org", "name", "其他公司");
        // The org's accounts: virtual-in and virtual-usd are virtual, plain-frozen is frozen, and
        // plain-out can only pay; closed, disabled and other-org are expected in no list below.
        saveAccount(org, "virtual-in", cny, "isvirtual", true, "accttype", "in");
        saveAccount(org, "plain-frozen", cny, "acctstatus", "freeze");
        saveAccount(org, "plain-out", cny, "accttype", "out");
        saveAccount(org, "virtual-usd", usd, "isvirtual", true);
        saveAccount(org, "closed", cny, "acctstatus", "closed");
        saveAccount(org, "disabled", cny, "enable", "0");
        saveAccount(otherOrg, "other-org", cny);
        // The settlement types are only built in memory, never saved, and are passed to the
        // pickers as objects.
        DynamicObject virtualType = BusinessDataServiceHelper.newDynamicObject("bd_settlementtype");
        virtualType.set("settlementtype", "14");
        DynamicObject otherType = BusinessDataServiceHelper.newDynamicObject("bd_settlementtype");
        otherType.set("settlementtype", "5");
        DynamicObject noType = BusinessDataServiceHelper.newDynamicObject("bd_settlementtype");
        noType.set("settlementtype", "0");

        // "14" keeps only virtual accounts, another type only non-virtual ones, "0" or none either.
        assertEquals(Arrays.asList("virtual-in"), column(new ListView(ListConstructorHelper
                .getInternalSupplierBankInfoShowParameterV1(org, virtualType, cny)), "bankaccountnumber"));
        // plain-frozen shows, so a frozen account still counts as usable, while plain-out, whose
        // type is "out", is left out by the V1 pickers.
        assertEquals(Arrays.asList("plain-frozen"), column(new ListView(ListConstructorHelper
                .getCasOrgBankInfoShowParameterV1(org, otherType, cny)), "bankaccountnumber"));
        assertEquals(Arrays.asList("virtual-in", "plain-frozen"), column(new ListView(ListConstructorHelper
                .getInternalCustomerBankInfoShowParameterV1(org, noType, cny)), "bankaccountnumber"));
        assertEquals(Arrays.asList("virtual-in", "plain-frozen"), column(new ListView(ListConstructorHelper
                .getInternalCustomerBankInfoShowParameterV1(org, null, cny)), "bankaccountnumber"));
        // Without a currency the company picker keeps every usable account of the org.
        assertEquals(Arrays.asList("virtual-in", "plain-frozen", "plain-out", "virtual-usd"), column(
                new ListView(ListConstructorHelper.getCasOrgBankInfoShowParameter(org)), "bankaccountnumber"));
    }

    @Test
    void payerPickerKeepsThePayerInTheCurrencyOrWithoutOne() {
        // The three payers differ only in currency; 0L leaves the currency empty.
        long inCny = save("er_payeer", "payeraccount", "p-cny", "currency", cny);
        long noCurrency = save("er_payeer", "payeraccount", "p-none", "currency", 0L);
        long inUsd = save("er_payeer", "payeraccount", "p-usd", "currency", usd);

        assertEquals(Arrays.asList("p-cny"), column(new ListView(
                ListConstructorHelper.getPayerBankInfoShowParameter(inCny, cny)), "payeraccount"));
        assertEquals(Arrays.asList("p-none"), column(new ListView(
                ListConstructorHelper.getPayerBankInfoShowParameter(noCurrency, cny)), "payeraccount"));
        // A payer in another currency yields an empty list rather than an error.
        assertEquals(Arrays.asList(), column(new ListView(
                ListConstructorHelper.getPayerBankInfoShowParameter(inUsd, cny)), "payeraccount"));
    }

    @Test
    void listPluginSkipsUnknownFieldsAndDefaultFlagFilters() {
        // The second argument is null, and the field list mixes real fields with "nosuch.name",
        // which bd_accountbanks does not have.
        ListView view = new ListView(ListConstructorHelper.createDynamicListShowParameter("bd_accountbanks", null,
                Arrays.asList("name", "nosuch.name", "company.name", "isdefaultrec", "isdefaultpay")));

        // The unknown field is skipped but still uses up its place in the order, so the sequence
        // jumps from 1 to 3.
        assertEquals(Arrays.asList("1:name 账户名称", "3:company.name 申请公司", "4:isdefaultrec 默认收款账户",
                "5:isdefaultpay 默认付款账户"), keysAndCaptions(view));
        // Of the two default flags only isdefaultrec loses its fast filter; isdefaultpay keeps
        // one.
        assertEquals(Arrays.asList("name 账户名称", "company.name 申请公司", "isdefaultpay 默认付款账户"),
                fastFilters(view));
    }
}
