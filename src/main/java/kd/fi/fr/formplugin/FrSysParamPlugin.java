/*
 * Lets a user edit the prepaid and prereceive conditions in the system parameters, each as a
 * display field plus a hidden field holding the condition JSON. Clicking a display field opens the
 * botp_condition dialog modally. The dialog is preloaded with the stored JSON and the property
 * tree of the bill the condition applies to: fr_glreim_paybill for prepaid, fr_glreim_recbill for
 * prereceive. The close callback is tagged with the clicked key, so closedCallBack
 * can route the returned JSON to fillCondition. fillCondition validates the JSON, stores it and
 * shows a shortened description. Clearing a display field by hand also clears its JSON through
 * propertyChanged.
 */
package kd.fi.fr.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;

/**
 * 系统参数中预付、预收条件设置插件
 */
public class FrSysParamPlugin extends AbstractFormPlugin {
    // region常量标识
    private static final String PREPAID_CONDITION = "prepaid_condition";
    /**
     * Each value key is its display key plus "value". closedCallBack and propertyChanged rebuild
     * it by concatenation, so both names must keep that pattern.
     */
    private static final String PREPAID_CONDITIONVALUE = "prepaid_conditionvalue";
    private static final String PRERECEIVE_CONDITION = "prereceive_condition";
    private static final String PRERECEIVE_CONDITIONVALUE = "prereceive_conditionvalue";
    /**
     * Form id of the condition editor dialog.
     */
    private static final String BOTP_CONDITION = "botp_condition";
    // endregion

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the two display controls get click handling. Any other key falls to the default
        // branch in click.
        addClickListeners(PREPAID_CONDITION);
        addClickListeners(PRERECEIVE_CONDITION);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        switch (key) {
            case PREPAID_CONDITION:
                // The prepaid condition is built against the fields of fr_glreim_paybill.
                showConditionForm(BOTP_CONDITION, "fr_glreim_paybill", PREPAID_CONDITION, PREPAID_CONDITIONVALUE);
                break;
            case PRERECEIVE_CONDITION:
                showConditionForm(BOTP_CONDITION, "fr_glreim_recbill", PRERECEIVE_CONDITION, PRERECEIVE_CONDITIONVALUE);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The dialog returns condition JSON. A null or empty result makes fillCondition leave both
        // fields unchanged.
        String returnData = (String) closedCallBackEvent.getReturnData();
        switch (actionId) {
            case PREPAID_CONDITION:
                // actionId + "value" yields, for example, "prepaid_conditionvalue".
                fillCondition(returnData, "fr_glreim_paybill", actionId, actionId + "value");
                break;
            case PRERECEIVE_CONDITION:
                fillCondition(returnData, "fr_glreim_recbill", actionId, actionId + "value");
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case PREPAID_CONDITION:
                // 方便掩码判断条件显示是否为空判断
                String paidCondition = (String) this.getModel().getValue(key);
                // Only an emptied display clears the JSON. Any other edit keeps the stored
                // condition.
                if (StringUtils.isEmpty(paidCondition)) {
                    this.getModel().setValue(key + "value", null);
                }
                break;
            case PRERECEIVE_CONDITION:
                String receiveCondition = (String) this.getModel().getValue(key);
                if (StringUtils.isEmpty(receiveCondition)) {
                    this.getModel().setValue(key + "value", null);
                }
                break;
        }
    }

    private void showConditionForm(String formId, String entityNumber, String sourceCtrlKey, String sourceCtrlVal) {
        // Null on first use. Otherwise the dialog opens with the previously saved condition as its
        // formula.
        String conditionJson = (String) this.getModel().getValue(sourceCtrlVal);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        // The entity's property tree is serialized so the dialog can list its fields as treenodes.
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(mainType, (PropTreeBuildOption) null);
        String fieldNodes = SerializationUtils.toJsonString(srcBillNode);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("onlyheadfield", "false");
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        // The action id is the display key, which is how closedCallBack knows which condition
        // returned.
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    private void fillCondition(String conditionJson, String entityNumber, String sourceCtrlKey, String sourceCtrlVal) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        CheckResult checkResult = new CheckResult();
        // The return comes before parsing, so an empty result neither validates nor touches either
        // field.
        if (StringUtils.isEmpty(conditionJson)) {
            return;
        }

        CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
        // Validates the condition against the entity's fields and collects any errors in
        // checkResult.
        condition.check(dataEntityType, null, checkResult);
        if (!checkResult.isPass()) {
            // On failure the messages are shown and neither field is changed.
            this.getView().showErrorNotification(checkResult.getMessages().toString());
        } else {
            String exprDesc = condition.getExprDesc();
            if (StringUtils.isEmpty(exprDesc)) {
                // A condition with no description clears the stored JSON, but the display field
                // keeps its old text.
                this.getModel().setValue(sourceCtrlVal, null);
            } else {
                this.getModel().setValue(sourceCtrlVal, conditionJson);
            }

            // 显示条件
            if (StringUtils.isNotEmpty(exprDesc)) {
                // The display is capped at 50 characters. An 80-character description shows its
                // first 50, while the full JSON is still stored.
                if (exprDesc.length() > 50) {
                    exprDesc = exprDesc.substring(0, 50);
                }
                this.getModel().setValue(sourceCtrlKey, exprDesc);
            }
        }
    }
}
