// Tests of the default settlement type, found among saved settlement types.
package kd.fi.fr.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Each test saves settlement types through SaveServiceHelper. It then checks the two lookups of
 * SettleTypeUtil: the id form and the object form must both point at the one type whose isdefault
 * counts as set.
 */
class SettleTypeUtilTest {

    /**
     * The saved types live in the static DataStore, so clearing it before each test keeps types
     * saved by an earlier test from being found as a default.
     */
    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    /**
     * isDefault is an Object so a test can store a Boolean or a string such as "0". The saved
     * object is returned so its primary key can be compared with what the lookups give.
     */
    private static DynamicObject saveSettleType(String number, Object isDefault) {
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("bd_settlementtype");
        type.set("number", number);
        type.set("isdefault", isDefault);
        SaveServiceHelper.save(new DynamicObject[]{type});
        return type;
    }

    @Test
    void defaultSettleTypeIsTheOneMarkedDefault() {
        saveSettleType("JSFS01", false);
        DynamicObject chosen = saveSettleType("JSFS02", true);
        // A string "0" in isdefault must not count as marked, so JSFS02 has to stay the only
        // match.
        saveSettleType("JSFS03", "0");

        assertEquals(chosen.getPkValue(), SettleTypeUtil.getDefaultSettleType());
        assertEquals(chosen.getPkValue(), SettleTypeUtil.getDefaultSettleTypeDynamicObject().getPkValue());
    }

    @Test
    void noDefaultGivesZeroOrNull() {
        saveSettleType("JSFS01", false);

        // With no default saved, the id lookup gives 0L rather than null, while the object lookup
        // gives null.
        assertEquals(0L, SettleTypeUtil.getDefaultSettleType());
        assertNull(SettleTypeUtil.getDefaultSettleTypeDynamicObject());
    }
}
