// The example: plays the host on the stand-in, driving the condition settings plug-in, the
// push decision that reads them and the supplier bank account picker.
package example;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fr.formplugin.FrSysParamPlugin;
import kd.fi.fr.helper.GLReimPayBillCommonHelper;
import kd.fi.fr.utils.ListConstructorHelper;

public class Example {

    public static void main(String[] args) {
        // Gives the request context a current user before any object is saved or any plug-in runs.
        RequestContext.get().setCurrUserId(1001L);

        // Data: an org and two payment bills of it.
        DynamicObject org = save(newObject("bos_org", "number", "1000", "name", "Head office", "enable", "1"));
        // The org id keys both the parameter rows written by saveAsAppParams and the pushRec calls
        // below.
        long orgId = org.getLong("id");
        // The two bills sit on either side of the condition set later: 5000 and "travel advance"
        // meet both amount >= 1000 and description like %travel%, while 300 and "office supplies"
        // meet neither row.
        DynamicObject bigBill = save(newObject("fr_glreim_paybill", "billno", "PAY-001", "accountingorg", org,
                "amount", new BigDecimal("5000"), "description", "travel advance"));
        DynamicObject smallBill = save(newObject("fr_glreim_paybill", "billno", "PAY-002", "accountingorg", org,
                "amount", new BigDecimal("300"), "description", "office supplies"));

        // The system-parameter form with FrSysParamPlugin bound to it.
        System.out.println("== condition settings (fr_sysparam + FrSysParamPlugin)");
        FormShowParameter formParam = new FormShowParameter();
        formParam.setFormId("fr_sysparam");
        // The model wraps a fresh fr_sysparam object, and the plug-in reads and writes the form's
        // fields through this model.
        DataModel model = new DataModel(BusinessDataServiceHelper.newDynamicObject("fr_sysparam"));
        FormView view = new FormView(formParam, model);
        view.addPlugin(new FrSysParamPlugin());
        // Comes after addPlugin so the plug-in's listeners are in place before the click below.
        view.fireRegisterListener();
        // Clicking the display field opens the condition dialog, which becomes the first entry of
        // the view's shown forms.
        view.click("prepaid_condition");

        FormShowParameter shown = view.getShownForms().get(0);
        System.out.println("shown form: " + shown.getFormId() + " (" + shown.getOpenStyle().getShowType()
                + "), callback action " + shown.getCloseCallBack().getActionId());
        for (Map.Entry<String, Object> param : shown.getCustomParams().entrySet()) {
            String value = String.valueOf(param.getValue());
            // Long parameters are cut for printing: a value of 200 characters prints its first 90
            // followed by "... (200 chars)".
            if (value.length() > 90) {
                value = value.substring(0, 90) + "... (" + value.length() + " chars)";
            }
            System.out.println("  " + param.getKey() + " = " + value);
        }

        // The dialog's return JSON: exprDesc is the readable text for the display field, and
        // filterRow holds one row per field. This exprDesc has 39 characters, which stays under
        // the 50 the display field keeps.
        String condition = "{\"exprDesc\":\"Amount >= 1000 and Reason like %travel%\",\"filterCondition\":{\"filterRow\":["
                + "{\"fieldName\":\"amount\",\"compareType\":\">=\",\"value\":1000},"
                + "{\"fieldName\":\"description\",\"compareType\":\"like\",\"value\":\"%travel%\"}]}}";
        System.out.println("dialog returns: " + condition);
        // Closing the dialog with this text hands it to the plug-in's close callback. That
        // callback fills prepaid_conditionvalue with the JSON and prepaid_condition with its
        // exprDesc.
        view.closeShownForm(shown, condition);
        System.out.println("stored prepaid_conditionvalue: " + model.getValue("prepaid_conditionvalue"));
        System.out.println("shown prepaid_condition: " + model.getValue("prepaid_condition"));

        // A second click appends a second dialog while the first stays in the list, hence index 1
        // below.
        view.click("prepaid_condition");
        // warehouse is no field of the payment bill, so this answer is refused with an error
        // notification and the stored JSON stays as it was.
        String bad = "{\"exprDesc\":\"Warehouse = W1\",\"filterCondition\":{\"filterRow\":["
                + "{\"fieldName\":\"warehouse\",\"compareType\":\"=\",\"value\":\"W1\"}]}}";
        System.out.println("dialog returns: " + bad);
        view.closeShownForm(view.getShownForms().get(1), bad);
        System.out.println("error shown: " + view.getErrorNotifications().get(0));
        System.out.println("stored prepaid_conditionvalue unchanged: "
                + condition.equals(model.getValue("prepaid_conditionvalue")));

        // The user turns the push on for "audit" and the form is saved as the org's parameters.
        System.out.println();
        System.out.println("== push decision (GLReimPayBillCommonHelper.pushRec)");
        // The switch and the trigger status are set on the same model that holds the condition, so
        // all three are saved together.
        model.setValue("org_prepaid", Boolean.TRUE);
        model.setValue("prepaid_status", "audit");
        // Has to run before pushRec, which reads the org's saved parameter rows rather than this
        // form's model.
        saveAsAppParams(model, orgId);
        // The three calls vary one thing at a time: the bill, which decides which condition rows
        // are met, or the status, where audit matches the saved prepaid_status and submit does
        // not.
        System.out.println("pushRec " + bigBill.getString("billno") + " (5000, travel advance), audit: "
                + GLReimPayBillCommonHelper.pushRec(bigBill.getLong("id"), orgId, "audit"));
        System.out.println("pushRec " + smallBill.getString("billno") + " (300, office supplies), audit: "
                + GLReimPayBillCommonHelper.pushRec(smallBill.getLong("id"), orgId, "audit"));
        System.out.println("pushRec " + bigBill.getString("billno") + ", submit: "
                + GLReimPayBillCommonHelper.pushRec(bigBill.getLong("id"), orgId, "submit"));

        // The supplier bank account picker for one currency.
        System.out.println();
        System.out.println("== supplier bank account picker (ListConstructorHelper)");
        // Two currencies make the picker's currency narrowing visible: two bank rows are in CNY
        // and one is in USD.
        DynamicObject cny = save(newObject("bd_currency", "number", "CNY", "name", "Renminbi", "sign", "¥"));
        DynamicObject usd = save(newObject("bd_currency", "number", "USD", "name", "US Dollar", "sign", "$"));
        DynamicObject bank = save(newObject("bd_bebank", "number", "B01", "name", "City Bank Main Branch"));
        // The supplier is left unsaved here so its bank rows can be added first and stored with it
        // by the single save at the end.
        DynamicObject supplier = newObject("bd_supplier", "number", "S001", "name", "Acme Supplies", "enable", "1");
        addBankRow(supplier, "6222-0001", "Acme CNY basic", bank, cny, true);
        addBankRow(supplier, "6222-0002", "Acme CNY payroll", bank, cny, false);
        addBankRow(supplier, "8800-0003", "Acme USD", bank, usd, false);
        save(supplier);

        // The picker is asked for this supplier's accounts in CNY, given the supplier's primary
        // key and the currency id.
        ListShowParameter lsp = ListConstructorHelper.getSupplierBankInfoShowParameter(supplier.getPkValue(),
                cny.getLong("id"));
        ListView list = new ListView(lsp);
        System.out.println("caption: " + lsp.getCaption() + " (list of " + lsp.getBillFormId() + ")");
        StringBuilder columns = new StringBuilder("columns:");
        for (IListColumn column : list.getListColumns()) {
            columns.append(' ').append(column.getKey()).append('[').append(column.getCaption()).append(']');
        }
        System.out.println(columns);
        StringBuilder filters = new StringBuilder("fast filters:");
        for (FilterColumn filter : list.getFastFilterColumns()) {
            filters.append(' ').append(filter.getKey()).append('[').append(filter.getCaption()).append(']');
        }
        System.out.println(filters);
        // The size of entry_bank is printed beside the listed rows so the rows kept for CNY can be
        // compared with all of the supplier's rows.
        System.out.println("rows of supplier " + supplier.getString("number") + " in " + cny.getString("number")
                + " (it has " + supplier.getDynamicObjectCollection("entry_bank").size() + " bank rows):");
        for (DynamicObject row : list.getRows()) {
            StringBuilder line = new StringBuilder("  ");
            for (IListColumn column : list.getListColumns()) {
                line.append(row.get(column.getKey())).append(" | ");
            }
            System.out.println(line);
        }
    }

    /**
     * Takes field names and values in alternating order. An odd count fails with
     * ArrayIndexOutOfBoundsException on the missing value, and a non-String name fails with
     * ClassCastException.
     */
    private static DynamicObject newObject(String entity, Object... nameValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            object.set((String) nameValues[i], nameValues[i + 1]);
        }
        return object;
    }

    private static DynamicObject save(DynamicObject object) {
        // Returns the first element of the array SaveServiceHelper.save gives back, and main reads
        // ids from that object.
        return SaveServiceHelper.save(new DynamicObject[]{object})[0];
    }

    private static void addBankRow(DynamicObject supplier, String account, String name, DynamicObject bank,
                                   DynamicObject currency, boolean isDefault) {
        // addNew appends a row to the supplier's entry_bank collection, which is stored only when
        // the supplier is saved.
        DynamicObject row = supplier.getDynamicObjectCollection("entry_bank").addNew();
        row.set("bankaccount", account);
        row.set("accountname", name);
        row.set("bank", bank);
        row.set("currency", currency);
        row.set("isdefault_bank", isDefault);
    }

    /**
     * Saves every field of the parameter form as a bos_appparam row of the fr app for the org.
     */
    private static void saveAsAppParams(IDataModel model, long orgId) {
        StringBuilder saved = new StringBuilder("saved as app parameters of the org:");
        for (IDataEntityProperty field : model.getDataEntityType().getAllFields().values()) {
            // The form object's own id is not a parameter and is skipped; every other field
            // becomes one row.
            if ("id".equals(field.getName())) {
                continue;
            }
            // Each row carries the app id, the org id, the field name and the field's current
            // value, one row per parameter name.
            save(newObject("bos_appparam", "appid", "0XINV40+SS9N", "org", orgId, "name", field.getName(),
                    "value", model.getValue(field.getName())));
            saved.append(' ').append(field.getName());
        }
        System.out.println(saved);
    }
}
