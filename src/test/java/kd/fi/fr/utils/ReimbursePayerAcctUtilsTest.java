// Tests of payer/payee accounts looked up by payer type, and the bill-form fields they fill.
package kd.fi.fr.utils;

import static kd.fi.fr.TestData.fill;
import static kd.fi.fr.TestData.save;
import static kd.fi.fr.utils.ReimbursePayerAcctUtils.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.DataStore;

/**
 * Base data shared by all tests: a company org, two currencies, a bank, a financial institution
 * pointing at that bank, one CNY company account and a supplier with three bank rows.
 */
class ReimbursePayerAcctUtilsTest {

    /**
     * The saved objects are kept so tests can pass their keys and compare them with what the
     * look-ups return.
     */
    private DynamicObject company;
    private DynamicObject cny;
    private DynamicObject usd;
    private DynamicObject bebank;
    private DynamicObject finOrg;
    private DynamicObject account;
    private DynamicObject supplier;

    @BeforeEach
    void saveBaseData() {
        DataStore.clear();
        company = save(fill("bos_org", "number", "C1"));
        cny = save(fill("bd_currency", "number", "CNY"));
        usd = save(fill("bd_currency", "number", "USD"));
        bebank = save(fill("bd_bebank", "number", "B1"));
        // The financial institution links to bebank, so an account whose bank is finOrg reports
        // bebank as its bank.
        finOrg = save(fill("bd_finorginfo", "number", "F1", "bebank", bebank));
        // The only company account at first: default for receiving, frozen, of type "in", and with
        // no enable flag set.
        account = saveAccount("6222-01", "bank", finOrg, "isdefaultrec", true, "acctstatus", "freeze",
                "accttype", "in");
        // The name has spaces around it, so a payee filled from it is expected to show trimmed.
        supplier = fill("bd_supplier", "number", "S1", "name", new LocaleString(" 供应商A "));
        // Row order matters: index 0 is the USD default, index 1 the CNY non-default, index 2 the
        // CNY default.
        addBankRow(supplier, "S-USD", usd, true);
        addBankRow(supplier, "S-CNY-2", cny, false);
        addBankRow(supplier, "S-CNY", cny, true);
        save(supplier);
    }

    /** Saves a bank account of the company in CNY. */
    private DynamicObject saveAccount(String number, Object... fieldValues) {
        DynamicObject account = fill("bd_accountbanks", fieldValues);
        account.set("bankaccountnumber", number);
        account.set("company", company);
        // Currency is a multi-value field; every account saved here gets a single CNY row.
        account.getDynamicObjectCollection("currency").addNew().set("fbasedataid", cny);
        return save(account);
    }

    private void addBankRow(DynamicObject owner, String number, DynamicObject currency, boolean isDefault) {
        DynamicObject row = owner.getDynamicObjectCollection("entry_bank").addNew();
        row.set("bankaccount", number);
        row.set("bank", bebank);
        row.set("currency", currency);
        row.set("isdefault_bank", isDefault);
    }

    private static long id(DynamicObject object) {
        return (Long) object.getPkValue();
    }

    /**
     * Wraps a bill in a data model and a bill view so the form helpers can set and read its
     * fields.
     */
    private static BillView view(DynamicObject bill) {
        return new BillView(new FormShowParameter(), new DataModel(bill));
    }

    @Test
    void payerDefaultComesFromTheSourceOfEachPayerType() {
        AccountInfo casOrg = getPayerDefaultInfo("bos_org", id(company), id(cny));
        assertEquals(id(account), casOrg.getId());
        // getBeBank gives bebank, reached through the account's finOrg.
        assertEquals(bebank.getPkValue(), casOrg.getBeBank());
        // No company account is in USD, so the look-up finds nothing.
        assertNull(getPayerDefaultInfo("bos_org", id(company), id(usd)));

        DynamicObject payeer = save(fill("er_payeer", "payeraccount", "6217", "payerbank", bebank,
                "currency", id(usd)));
        // The payer is in USD yet a CNY look-up still returns it, so this look-up does not check
        // the payer's currency.
        AccountInfo person = getPayerDefaultInfo("er_payeer", id(payeer), id(cny));
        assertEquals("6217", person.getAccount());
        assertEquals(bebank.getPkValue(), person.getBeBank());

        // The first default row in the currency wins.
        AccountInfo partner = getPayerDefaultInfo("bd_supplier", id(supplier), id(cny));
        assertEquals("S-CNY", partner.getAccount());
        // For a partner, getId gives the key of the chosen bank row, here index 2.
        assertEquals(id(supplier.getDynamicObjectCollection("entry_bank").get(2)), partner.getId());
        assertEquals(bebank.getPkValue(), partner.getBeBank());
        assertNull(getPayerDefaultInfo("bd_supplier", 404L, id(cny)));
    }

    @Test
    void payerDefaultV1TakesThePayingAccountBySettlementTypeAndThePersonByCurrency() {
        DynamicObject virtual = saveAccount("6222-14", "isdefaultpay", true, "enable", "1", "acctstatus", "normal",
                "accttype", "in_out", "isvirtual", true);
        DynamicObject online = fill("bd_settlementtype", "settlementtype", "14");
        DynamicObject cash = fill("bd_settlementtype", "settlementtype", "1");

        // Type "14" picks the virtual default paying account.
        assertEquals(id(virtual), getPayerDefaultInfoV1("bos_org", online, id(company), id(cny)).getId());
        // Another type wants a non-virtual default paying account; the first account is only a
        // receiving default, so none exists yet.
        assertNull(getPayerDefaultInfoV1("bos_org", cash, id(company), id(cny)));
        // Only an account that can pay is the default paying account.
        saveAccount("6222-in", "isdefaultpay", true, "enable", "1", "acctstatus", "normal", "accttype", "in");
        assertNull(getPayerDefaultInfoV1("bos_org", cash, id(company), id(cny)));
        DynamicObject payOnly = saveAccount("6222-out", "isdefaultpay", true, "enable", "1", "acctstatus", "normal",
                "accttype", "out");
        // Type "out" qualifies where type "in" did not, so payOnly becomes the default.
        assertEquals(id(payOnly), getPayerDefaultInfoV1("bos_org", cash, id(company), id(cny)).getId());

        DynamicObject inUsd = save(fill("er_payeer", "payeraccount", "6217-U", "currency", id(usd)));
        DynamicObject anyCurrency = save(fill("er_payeer", "payeraccount", "6217-0", "currency", 0L));
        // Unlike getPayerDefaultInfo, V1 checks the payer's currency: a USD payer fails a CNY
        // look-up, while a payer with currency 0 passes; no settlement type is needed for a
        // person.
        assertNull(getPayerDefaultInfoV1("er_payeer", null, id(inUsd), id(cny)));
        assertEquals("6217-0", getPayerDefaultInfoV1("er_payeer", null, id(anyCurrency), id(cny)).getAccount());
    }

    @Test
    void bankInfoIsReadByAccountOrEntryRowId() {
        DynamicObject row = supplier.getDynamicObjectCollection("entry_bank").get(1);
        // For a supplier the key is a bank row's key; index 1 is the non-default CNY row.
        assertEquals("S-CNY-2", getBankInfo("bd_supplier", id(row)).getAccount());
        assertNull(getBankInfo("bd_supplier", 404L));
        // For an org the key is the account's own key.
        assertEquals(bebank.getPkValue(), getBankInfo("bos_org", id(account)).getBeBank());
        // The payee look-ups give the account's financial institution, not its bank.
        assertEquals(finOrg.getPkValue(), getPayeeBankInfo("bos_org", id(account)).getBeBank());
        // Without a currency the company's payee default is found; with USD it is null, since this
        // test saves no USD account.
        assertEquals(id(account), getPayeeDefaultInfo("bos_org", id(company)).getId());
        assertNull(getPayeeDefaultInfo("bos_org", id(company), id(usd)));
    }

    @Test
    void payerFieldsAreFilledAndClearedOnTheBillForm() {
        BillView view = view(fill("fr_glreim_paybill"));
        IDataModel model = view.getModel();
        // Row -1 fills the head fields of the pay bill.
        fillBankInfo(model, view, getPayerDefaultInfo("bos_org", id(company), id(cny)), "bos_org", -1);
        assertEquals("6222-01", model.getValue("payeraccount"));
        // The bank is checked through its raw id field, payerbank_id.
        assertEquals(bebank.getPkValue(), model.getDataEntity().get("payerbank_id"));
        assertEquals(id(account), model.getValue("payeraccountid"));

        model.setValue("payername", "张三");
        model.setValue("supplier", supplier);
        // Switching to payer type "other" clears the supplier and the account id but keeps the
        // name and account number entered so far.
        clearOldPayer(view, -1, "other");
        assertNull(model.getValue("supplier"));
        assertNull(model.getValue("payeraccountid"));
        assertEquals("张三", model.getValue("payername"));
        assertEquals("6222-01", model.getValue("payeraccount"));
        // The view records "*" among its updates.
        assertTrue(view.getUpdates().contains("*"));

        // A settlement row of a receipt bill; only the company account keeps its id.
        DynamicObject recBill = fill("fr_glreim_recbill");
        // A settlement row is added so that row index 0 exists.
        recBill.getDynamicObjectCollection("settleentry").addNew();
        BillView recView = view(recBill);
        IDataModel recModel = recView.getModel();
        fillBankInfo(recModel, recView, getPayerDefaultInfo("bd_supplier", id(supplier), id(cny)), "bd_supplier", 0);
        assertEquals("S-CNY", recModel.getValue("payeraccount", 0));
        assertNull(recModel.getValue("payeraccountid", 0));
        // Clearing with type bd_supplier removes the account number from the row.
        clearOldPayer(recView, 0, "bd_supplier");
        assertNull(recModel.getValue("payeraccount", 0));
    }

    @Test
    void pickedSupplierBecomesThePayee() {
        BillView view = view(fill("fr_glreim_paybill"));
        IDataModel model = view.getModel();
        model.setValue("payeeaccount", "old");
        model.setValue("payee_supplier", supplier);

        // Picking from payee_supplier copies the trimmed name to payee and the supplier key as
        // text to payeeid, and empties payeeaccount.
        setPayeeProperty(view, model, "payee_supplier", "bd_supplier");
        assertEquals("供应商A", model.getValue("payee"));
        assertEquals(String.valueOf(id(supplier)), model.getValue("payeeid"));
        assertNull(model.getValue("payeeaccount"));
        // Called with the payee field itself, the helper is expected to leave the account field
        // enabled.
        setPayeeProperty(view, model, "payee", "bd_supplier");
        assertEquals(Boolean.TRUE, view.getEnable("payeeaccount", -1));
    }
}
