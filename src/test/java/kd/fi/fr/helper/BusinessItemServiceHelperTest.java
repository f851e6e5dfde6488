// Tests of business item parameter values and related bill types, read from saved rows.
package kd.fi.fr.helper;

import static kd.fi.fr.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

class BusinessItemServiceHelperTest {

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    @Test
    void paramValuesAreSplitInRowOrderForThatItemAndParameterOnly() {
        DynamicObject item = save("bd_businessitem", "number", "I1");
        DynamicObject other = save("bd_businessitem", "number", "I2");
        DynamicObject param = save("bd_busitemparam", "number", "P1");
        DynamicObject otherParam = save("bd_busitemparam", "number", "P2");
        // The value "A;B;" splits on semicolons into A and B, and the trailing empty part is
        // dropped.
        save("bd_busitemrelparam", "businessitem", item, "paramid", param, "value", "A;B;");
        // Refers to the item by primary key instead of the object and still matches; its empty
        // value adds nothing.
        save("bd_busitemrelparam", "businessitem", item.getPkValue(), "paramid", param, "value", "");
        save("bd_busitemrelparam", "businessitem", item, "paramid", param, "value", "C");
        // This row and the next differ from the query in parameter or in item, so both must be
        // left out.
        save("bd_busitemrelparam", "businessitem", item, "paramid", otherParam, "value", "X");
        save("bd_busitemrelparam", "businessitem", other, "paramid", param, "value", "Y");

        // The result keeps row order across rows: A and B from the first row, C from the third.
        assertEquals(Arrays.asList("A", "B", "C"), BusinessItemServiceHelper.getParamValue("P1", item.getPkValue()));
        // An unknown parameter number gives an empty list, not null.
        assertEquals(Collections.emptyList(), BusinessItemServiceHelper.getParamValue("P3", item.getPkValue()));
    }

    @Test
    void relatedBillTypesAreListedPerItemNumber() {
        DynamicObject item1 = save("bd_businessitem", "number", "I1");
        DynamicObject item2 = save("bd_businessitem", "number", "I2");
        save("bd_businessitem", "number", "I3");
        DynamicObject type1 = save("er_billtype", "number", "fr_glreim_paybill");
        DynamicObject type2 = save("er_billtype", "number", "fr_glreim_recbill");
        save("bd_businessitembill", "businessitem", item1, "billtype", type1);
        // The second bill type is given by primary key; both forms of reference must resolve to
        // the type's number.
        save("bd_businessitembill", "businessitem", item1, "billtype", type2.getPkValue());
        // An item whose only row has no bill type still gets a key, with an empty list.
        save("bd_businessitembill", "businessitem", item2, "billtype", null);

        Map<String, List<String>> map = BusinessItemServiceHelper.getRelBillType(Arrays.asList("I1", "I2", "I3"));

        assertEquals(Arrays.asList("fr_glreim_paybill", "fr_glreim_recbill"), map.get("I1"));
        assertEquals(Collections.emptyList(), map.get("I2"));
        // An item with no relation rows gets no key at all.
        assertFalse(map.containsKey("I3"));
    }
}
