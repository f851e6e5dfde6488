// Tests of a company's default paying bank account, an org's default cash account, an account's bank.
package kd.fi.fr.helper;

import static kd.fi.fr.helper.GLReimBillHelper.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fr.dto.BankAccountDTO;
import kd.fi.fr.dto.CasAccountDTO;

class GLReimBillHelperTest {

    private DynamicObject company;
    private DynamicObject cny;
    private DynamicObject usd;

    @BeforeEach
    void saveBaseData() {
        DataStore.clear();
        // Base data has no currency rows, so null is passed for the currency.
        company = save("bos_org", null, "number", "C1");
        cny = save("bd_currency", null, "number", "CNY");
        usd = save("bd_currency", null, "number", "USD");
    }

    /** Saves an object of the entity; currency, when given, fills its multi-select currency rows. */
    private static DynamicObject save(String entity, DynamicObject currency, Object... fieldValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        if (currency != null) {
            // Currency is a multi-select field: each selected currency is a row whose fbasedataid
            // holds the currency object.
            object.getDynamicObjectCollection("currency").addNew().set("fbasedataid", currency);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    private static long id(DynamicObject object) {
        // The cast assumes saved objects get a Long primary key; any other key type throws
        // ClassCastException.
        return (Long) object.getPkValue();
    }

    private DynamicObject saveBankAccount(String number, DynamicObject currency, String acctType, boolean virtual,
                                          DynamicObject bank) {
        // Every account is a default paying account of the same company in normal status, so only
        // the currency, account type, virtual flag and bank vary.
        return save("bd_accountbanks", currency, "bankaccountnumber", number, "company", company,
                "isdefaultpay", true, "acctstatus", "normal", "accttype", acctType, "isvirtual", virtual, "bank", bank);
    }

    @Test
    void defaultPayingAccountFollowsCurrencyAndSettlementType() {
        DynamicObject bank = save("bd_finorginfo", null, "number", "F1");
        // The three accounts are a plain CNY in_out account, a virtual CNY out account and a USD
        // in account.
        DynamicObject plain = saveBankAccount("6222-01", cny, "in_out", false, bank);
        DynamicObject virtual = saveBankAccount("6222-14", cny, "out", true, bank);
        saveBankAccount("6222-IN", usd, "in", false, bank);

        // Settlement type "1" yields the plain in_out account with its number and bank, and "14"
        // yields the virtual out account.
        BankAccountDTO account = queryPayerAccount(id(company), id(cny), "1");
        assertEquals(plain.getPkValue(), account.getId());
        assertEquals("6222-01", account.getAccountNumber());
        assertEquals(bank.getPkValue(), account.getBank());
        assertEquals(virtual.getPkValue(), queryPayerAccount(id(company), id(cny), "14").getId());
        // The USD account is for receipts only.
        assertNull(queryPayerAccount(id(company), id(usd), ""));

        // queryBankPK gives the bank of an account, and 0 for an id with no account.
        assertEquals(bank.getPkValue(), queryBankPK(id(plain)));
        assertEquals(0L, queryBankPK(404L));
    }

    @Test
    void defaultCashAccountOfTheOrgForTheCurrency() {
        // The CNY cash account is open (closestatus "0"); the USD one has closestatus "1".
        DynamicObject cash = save("cas_accountcash", cny, "number", "XJ01", "org", company, "isdefaultpayer", true,
                "closestatus", "0", "enable", "1");
        save("cas_accountcash", usd, "number", "XJ02", "org", company, "isdefaultpayer", true,
                "closestatus", "1", "enable", "1");

        // Lookup by org and currency returns the default payer cash account with its number.
        CasAccountDTO account = queryPayerAccountByOrg(id(company), id(cny));
        assertEquals(cash.getPkValue(), account.getId());
        assertEquals("XJ01", account.getCasAccountNumber());
        // The USD account is closed.
        assertNull(queryPayerAccountByOrg(id(company), id(usd)));
    }
}
