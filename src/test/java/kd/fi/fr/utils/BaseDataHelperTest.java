// Tests of BaseDataHelper's look-ups and checks on saved records, users, orgs and business items.
package kd.fi.fr.utils;

import static kd.fi.fr.TestData.fill;
import static kd.fi.fr.utils.BaseDataHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.fi.fr.TestData;

class BaseDataHelperTest {

    /**
     * Each test starts on an emptied store, so the ids it saves are the only records present.
     */
    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    /**
     * The helpers under test take ids, so this save returns the long primary key rather than the
     * record.
     */
    private static long save(String entity, Object... fieldValues) {
        return (Long) TestData.save(entity, fieldValues).getPkValue();
    }

    @Test
    void internalCompanyAvatarAndParameter() {
        long org = save("bos_org");
        long linked = save("bd_supplier", "internal_company", org);
        long plain = save("bd_supplier");
        assertEquals(org, getInternalOrg(fill("bd_supplier", "id", linked)).getPkValue());
        // Both a supplier without internal_company and an id with no saved supplier give null.
        assertNull(getInternalOrg(fill("bd_supplier", "id", plain)));
        assertNull(getInternalOrg(fill("bd_supplier", "id", 999L)));

        assertEquals("/avatar/u1.png", getUserImage(save("bos_user", "avatarpath", "/avatar/u1.png")));
        // A blank avatar path falls back to the default person image.
        assertEquals("/images/pc/emotion/default_person_82_82.png", getUserImage(save("bos_user", "avatarpath", " ")));

        // The parameter row is stored for this org under the name prepaid_status, and getFrParam
        // reads it back by name and org.
        save("bos_appparam", "appid", "0XINV40+SS9N", "org", org, "name", "prepaid_status", "value", "audit");
        assertEquals("audit", getFrParam("prepaid_status", org));
        // Never saved: the default of the field on the parameter form; null for no such field.
        assertEquals("", getFrParam("prepaid_status", org + 1));
        assertEquals(false, getFrParam("org_prepaid", org + 1));
        assertNull(getFrParam("no_such_param", org));
    }

    @Test
    void enabledBaseDataAndOrgInFunctionView() {
        assertTrue(existsEnableBaseData("bd_businessitem", save("bd_businessitem", "enable", "1")));
        // Only the value "1" in enable counts as enabled.
        assertFalse(existsEnableBaseData("bd_businessitem", save("bd_businessitem", "enable", "0")));

        long fi = save("bos_org_viewschema", "number", "10");
        // All three orgs sit in view "10". The disabled org fails through its own enable flag, and
        // the frozen org fails through isfreeze on its structure row.
        long enabled = save("bos_org", "enable", "1");
        long disabled = save("bos_org", "enable", "0");
        long frozen = save("bos_org", "enable", "1");
        save("bos_org_structure", "org", enabled, "view", fi, "enable", "1", "isfreeze", false);
        save("bos_org_structure", "org", disabled, "view", fi, "enable", "1", "isfreeze", false);
        save("bos_org_structure", "org", frozen, "view", fi, "enable", "1", "isfreeze", true);
        assertTrue(existsEnableOrgInFunc(enabled, "10"));
        assertFalse(existsEnableOrgInFunc(disabled, "10"));
        assertFalse(existsEnableOrgInFunc(frozen, "10"));
    }

    @Test
    void businessItemUsableForBillTypeAndOrg() {
        long parent = save("bos_org");
        long dept = save("bos_org", "parent", parent);
        long other = save("bos_org");
        long billType = save("er_billtype", "number", "fr_glreim_paybill", "enable", "1");
        long disabledType = save("er_billtype", "number", "fr_glreim_recbill", "enable", "0");
        long free = save("bd_businessitem", "enable", "1");
        long related = save("bd_businessitem", "enable", "1");
        long unlinked = save("bd_businessitem", "enable", "1");
        long disabled = save("bd_businessitem", "enable", "0");
        // free, related and disabled are linked to the enabled payment bill type, and unlinked to
        // no type.
        for (long item : new long[]{free, related, disabled}) {
            save("bd_businessitembill", "businessitem", item, "billtype", billType);
        }
        save("bd_businessitembill", "businessitem", free, "billtype", disabledType);
        save("bd_busitemreldept", "businessitem", related, "relorg", parent);

        // free has no related org, so any org may use it, even one outside the hierarchy.
        assertTrue(checkBizTypeUsable("fr_glreim_paybill", other, free));
        assertTrue(checkBizTypeUsable("fr_glreim_paybill", dept, related));
        assertFalse(checkBizTypeUsable("fr_glreim_paybill", other, related));
        assertFalse(checkBizTypeUsable("fr_glreim_paybill", dept, unlinked));
        assertFalse(checkBizTypeUsable("fr_glreim_recbill", dept, free));
        assertFalse(checkBizTypeUsable("fr_glreim_paybill", dept, disabled));
    }
}
