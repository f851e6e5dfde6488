// Tests of the condition settings on the system-parameter form, driven through FrSysParamPlugin.
package kd.fi.fr.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

class FrSysParamPluginTest {

    /**
     * 62 characters, more than the 50 the display field keeps, so the shown text is cut to "Amount
     * is at least one thousand and the reason men".
     */
    private static final String LONG_DESC = "Amount is at least one thousand and the reason mentions travel";
    /**
     * One filter row on amount, a field of the payment bill.
     */
    private static final String VALID = "{\"exprDesc\":\"" + LONG_DESC + "\",\"filterCondition\":{\"filterRow\":["
            + "{\"fieldName\":\"amount\",\"compareType\":\">=\",\"value\":1000}]}}";

    private DataModel model;
    private FormView view;

    @BeforeEach
    void setUp() {
        // Each test starts with an empty store and a new model, view and plug-in, so stored
        // conditions and notifications never carry over.
        DataStore.clear();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fr_sysparam");
        model = new DataModel(BusinessDataServiceHelper.newDynamicObject("fr_sysparam"));
        view = new FormView(parameter, model);
        view.addPlugin(new FrSysParamPlugin());
        view.fireRegisterListener();
    }

    /** Clicks the display field and answers the dialog it opened with returnData. */
    private FormShowParameter answer(String key, String returnData) {
        view.click(key);
        // Takes the last shown form, since every click appends one and earlier dialogs stay in the
        // list.
        FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
        view.closeShownForm(shown, returnData);
        return shown;
    }

    @Test
    void validConditionIsStoredAndShownCutTo50() {
        FormShowParameter shown = answer("prepaid_condition", VALID);

        assertEquals("botp_condition", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("fr_glreim_paybill", shown.getCustomParam("entitynumber"));
        assertTrue(String.valueOf(shown.getCustomParam("treenodes")).contains("\"id\":\"amount\""));
        assertEquals(VALID, model.getValue("prepaid_conditionvalue"));
        assertEquals(LONG_DESC.substring(0, 50), model.getValue("prepaid_condition"));
        assertTrue(view.getErrorNotifications().isEmpty());

        // The dialog opens again with the stored condition; the other pair stays untouched.
        view.click("prepaid_condition");
        // The reopened dialog receives the stored JSON as its formula parameter, so the user edits
        // the current condition.
        assertEquals(VALID, view.getShownForms().get(1).getCustomParam("formula"));
        // The untouched pair keeps its initial empty string.
        assertEquals("", model.getValue("prereceive_conditionvalue"));
    }

    @Test
    void prereceiveConditionIsCheckedAgainstTheReceiptBill() {
        // Only the fieldName changes: replace is case-sensitive and the description says "Amount",
        // so exprDesc stays the same.
        String onReceipter = VALID.replace("amount", "receipter");
        FormShowParameter shown = answer("prereceive_condition", onReceipter);

        assertEquals("fr_glreim_recbill", shown.getCustomParam("entitynumber"));
        assertTrue(String.valueOf(shown.getCustomParam("treenodes")).contains("\"id\":\"receipter\""));
        assertEquals(onReceipter, model.getValue("prereceive_conditionvalue"));
        assertEquals(LONG_DESC.substring(0, 50), model.getValue("prereceive_condition"));
        assertEquals("", model.getValue("prepaid_conditionvalue"));

        // The payment bill's payee is no field of the receipt.
        answer("prereceive_condition", VALID.replace("amount", "payee"));
        assertEquals(1, view.getErrorNotifications().size());
        assertEquals(onReceipter, model.getValue("prereceive_conditionvalue"));
    }

    @Test
    void unknownFieldIsRefusedAndChangesNothing() {
        answer("prepaid_condition", VALID);
        String unknown = "{\"exprDesc\":\"Warehouse is W1\",\"filterCondition\":{\"filterRow\":["
                + "{\"fieldName\":\"warehouse\",\"compareType\":\"=\",\"value\":\"W1\"}]}}";

        answer("prepaid_condition", unknown);

        assertEquals(1, view.getErrorNotifications().size());
        // The error text names the rejected field.
        assertTrue(view.getErrorNotifications().get(0).contains("warehouse"));
        assertEquals(VALID, model.getValue("prepaid_conditionvalue"));
        assertEquals(LONG_DESC.substring(0, 50), model.getValue("prepaid_condition"));
    }

    @Test
    void emptyReturnChangesNothing() {
        answer("prepaid_condition", VALID);

        // Both null and the empty string count as a cancelled dialog, with no change and no
        // notification.
        answer("prepaid_condition", null);
        answer("prepaid_condition", "");

        assertEquals(VALID, model.getValue("prepaid_conditionvalue"));
        assertEquals(LONG_DESC.substring(0, 50), model.getValue("prepaid_condition"));
        assertTrue(view.getErrorNotifications().isEmpty());
    }

    @Test
    void clearingTheDisplayClearsTheJson() {
        answer("prepaid_condition", VALID);
        answer("prereceive_condition", VALID);

        // A non-empty hand edit of the display text leaves the JSON as it was.
        model.setValue("prepaid_condition", "edited by hand");
        assertEquals(VALID, model.getValue("prepaid_conditionvalue"));

        // Emptying the display clears its own JSON to null and leaves the other pair's JSON alone.
        model.setValue("prepaid_condition", "");
        assertNull(model.getValue("prepaid_conditionvalue"));
        assertEquals(VALID, model.getValue("prereceive_conditionvalue"));
    }
}
