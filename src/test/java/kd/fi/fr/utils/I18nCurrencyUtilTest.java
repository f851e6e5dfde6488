// Test of a currency sign and an amount shown in the current user's number format.
package kd.fi.fr.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Checks that the amount uses the current user's decimal and group symbols, and that the user's
 * currency format wraps a negative amount.
 */
class I18nCurrencyUtilTest {

    @BeforeEach
    void clearStore() {
        // Empties the shared in-memory store so the user saved below is the only one.
        DataStore.clear();
    }

    @Test
    void signAndAmountInTheUsersFormat() {
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("decimalsymbol", ",");
        user.set("groupsymbol", ".");
        user.set("currencyformat", "(#)");
        SaveServiceHelper.save(new DynamicObject[]{user});
        // The formatting reads the current user from the request context, so the saved user's id
        // must be set before the calls.
        RequestContext.get().setCurrUserId((Long) user.getPkValue());

        // 1234567.891 keeps two decimals, ",89", and its thousands are split by "." as the user
        // asks.
        assertEquals("€1.234.567,89", I18nCurrencyUtil.getI18nCurrencyDisplayName("€", new BigDecimal("1234567.891")));
        // A negative amount loses its minus sign and is put into the "(#)" pattern after the
        // currency sign; its one decimal is padded to two, giving ",50".
        assertEquals("€(1.234,50)", I18nCurrencyUtil.getI18nCurrencyDisplayName("€", new BigDecimal("-1234.5")));
    }
}
