/*
 * Static helpers used by bill, base-data and list form plugins: they detect copy operations,
 * refresh lists, show an exchange-rate warning, and drive the switch-applier flow. That flow runs
 * in order. First, the visibility helpers show the button only for draft records. Next,
 * clickSwitchButton opens a modal user list whose close-callback id is "changeapplierclose". Then
 * the matching switchButtonclosedCallBack writes the chosen position, department and company back
 * to the model. The eight-argument callback also uses checkMainBizType to keep or clear the main
 * business field, and setCacheDataWhenSwitch restores the same fields from the page cache.
 */
package kd.fi.fr.utils;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.fr.listener.BeforeBusItemF7SelectListener;

import org.jetbrains.annotations.NotNull;

/**
 * 单据、列表界面操作工具类
 */
public class FormOperateUtil {

    /**
     * Status code compared against the bill's billstatus or the base data's status field; only
     * this value makes the switch-applier button visible.
     */
    public static final String DRAFT_STATUS = "A";

    /**
     * 列表点复制时
     */
    public static boolean isListCopyOperate(EventObject e) {
        boolean result = false;
        Object source = e.getSource();
        if (source instanceof BillView) {
            BillView billView = (BillView) source;
            Map<String, Object> customParams = billView.getFormShowParameter().getCustomParams();
            // The flag arrives as a custom show parameter. Boolean.parseBoolean accepts "true" in
            // any case, so "TRUE" yields true while "1" or "yes" yields false. Any event source
            // other than a BillView returns false.
            if (customParams != null && customParams.get("iscopy") != null) {
                Object isCopy = customParams.get("iscopy");
                if (isCopy != null && Boolean.parseBoolean(isCopy.toString())) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 单据点复制时
     */
    public static boolean isBillCopyOperate(AfterDoOperationEventArgs args) {
        boolean result = false;
        // The cast assumes the event source is a FormOperate. Only the operation key "copy"
        // counts, so any other key returns false.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("copy".equals(operateKey)) {
            result = true;
        }
        return result;
    }

    /**
     * 保持焦点，刷新列表
     */
    public static void refreshListAndKeepFocus(BillList billList) {
        if (billList != null) {
            // The list is refreshed first and then its entry state is flagged to keep page data,
            // so the reload keeps the current page.
            billList.refresh();
            if (billList != null) {
                billList.getEntryState().setKeepPageData(true);
            }
        }

    }

    /**
     * 控制换单申请人按钮是否可视（单据）
     */
    public static void setSwitchButtonVisible(IDataModel model, IFormView view, String changeapplier) {
        Object billstatus = model.getValue("billstatus");
        // billstatus "A" shows the button; any other value, including null, hides it.
        if (DRAFT_STATUS.equals(billstatus)) {
            view.setVisible(Boolean.TRUE, changeapplier);
        } else {
            view.setVisible(Boolean.FALSE, changeapplier);
        }
    }

    /**
     * 控制换单申请人按钮是否可视（基础资料）
     */
    public static void setBaseDataSwitchButtonVisible(IDataModel model, IFormView view, String changeapplier) {
        // Same rule as the bill variant, but reads the base data's status field.
        Object status = model.getValue("status");
        if (DRAFT_STATUS.equals(status)) {
            view.setVisible(Boolean.TRUE, changeapplier);
        } else {
            view.setVisible(Boolean.FALSE, changeapplier);
        }
    }

    /**
     * 换单申请时缓存的信息到页面中
     */
    public static void setCacheDataWhenSwitch(String position, String company, String dept, IFormView formView, IDataModel model, String accountField) {
        // Each value is written only when it is present, so a field with no cached entry keeps its
        // current value. position is cached as a JSON LocaleString and deserialized before use,
        // while deptId and companyId are set as raw id strings.
        String positionValue = formView.getPageCache().get("position");
        String deptId = formView.getPageCache().get("deptId");
        String companyId = formView.getPageCache().get("companyId");

        if (positionValue != null) {
            LocaleString positionLocale = SerializationUtils.fromJsonString(positionValue, LocaleString.class);
            model.setValue(position, positionLocale);
        }
        if (deptId != null) {
            model.setValue(dept, deptId);
        }
        if (companyId != null) {
            model.setValue(company, companyId);
        }
        // newOrgValue comes from the model's context variables rather than the page cache, and
        // goes to the field named by accountField.
        Object newOrgValue = model.getContextVariable("newOrgValue");
        if (newOrgValue != null) {
            model.setValue(accountField, newOrgValue);
        }
    }

    /**
     * 换单申请人按钮点击事件
     */
    public static void clickSwitchButton(EventObject evt, IDataModel model, IFormView view, IFormPlugin iFormPlugin, String labelName) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Clicks on any other control are ignored, so this can be called from a shared click
        // handler.
        if (labelName.equals(key)) {
            ListShowParameter para = ShowFormHelper.createShowListForm("bos_user", false, 1, true);
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            // 只显示申请人的记录
            Object userId = ((DynamicObject) model.getValue("creator")).getPkValue();
            QFilter qfilter = new QFilter("id", "=", userId);
            listFilterParameter.setFilter(qfilter);
            para.getOpenStyle().setShowType(ShowType.Modal);
            para.setListFilterParameter(listFilterParameter);
            para.setCustomParam("ismergerows", false);
            para.setCustomParam("isIncludeAllSub", Boolean.TRUE);
            // switchButtonclosedCallBack checks for this action id, so the two strings must change
            // together.
            para.setCloseCallBack(new CloseCallBack(iFormPlugin, "changeapplierclose"));
            view.showForm(para);
        }
    }

    /**
     * 人员选择器回调事件处理
     */
    public static void switchButtonclosedCallBack(ClosedCallBackEvent e, IDataModel model, IFormView view,
                                                  String companyField, String deptField, String positionField, String mainbiztypeField, String tallycompanyField) {
        // 提单部门
        DynamicObject oldDept = (DynamicObject) model.getValue(deptField);
        // The department is read before delegating so a change can be detected afterwards.
        // Example: if the old dept is 100 and the new dept is 100, the main business is kept. If
        // the new dept is 200, the main business is re-checked through checkMainBizType and
        // cleared when it is not an allowed leaf item.
        switchButtonclosedCallBack(e, model, view, companyField, deptField, positionField, mainbiztypeField);
        DynamicObject newDept = (DynamicObject) model.getValue(deptField);
        // With no department or no tally company, the main business field is always cleared.
        if (newDept != null && model.getValue(tallycompanyField) != null ) {
            if( model.getValue(mainbiztypeField) != null) {
                if (oldDept != null && oldDept.getLong("id") == newDept.getLong("id")){
                    return; // 提单部门未变化时，主营业务不清空
                }
                // The stored id is read through the field name plus "_id" and passed in as the
                // item to look up.
                if (!checkMainBizType(view, deptField, tallycompanyField,(Long) model.getValue(mainbiztypeField + "_id")))
                    model.setValue(mainbiztypeField, null);
            }
        }else {
            model.setValue(mainbiztypeField, null);
        }
    }

    /**
     * 人员选择器回调事件处理
     */
    public static void switchButtonclosedCallBack(ClosedCallBackEvent e, IDataModel model, IFormView view, String companyField, String deptField, String positionField, String mainbiztypeField) {
        // Only the close of the applier picker is handled; other callbacks and empty selections
        // leave the model untouched.
        if ("changeapplierclose".equals(e.getActionId())) {
            if (null != e.getReturnData()) {
                ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
                if (returnData.size() > 0) {
                    ListSelectedRow selectedRow = returnData.get(0);
                    // The entry primary key identifies which of the user's position rows was
                    // picked, and the row primary key is the user id.
                    Long entryPkValue = (Long) selectedRow.getEntryPrimaryKeyValue();
                    Long userId = (Long) selectedRow.getPrimaryKeyValue();
                    List<Long> userIds = new ArrayList<>(1);
                    userIds.add(userId);
                    // Positions are fetched for this single user and the first result is taken.
                    // Its entryentity list is then scanned for the row whose id equals the picked
                    // entry key.
                    List<Map<String, Object>> users = UserServiceHelper.getPosition(userIds);
                    Map<String, Object> user = users.get(0);
                    ArrayList<HashMap<String, Object>> entryentity = (ArrayList<HashMap<String, Object>>) user.get("entryentity");
                    if (entryentity != null && entryentity.size() > 0) {
                        for (HashMap<String, Object> positionRow : entryentity) {
                            if (entryPkValue.equals(positionRow.get("id"))) {
                                ILocaleString position = (ILocaleString) positionRow.get("position");
                                Long deptId = positionRow.get("dpt") == null ? null : ((DynamicObject) positionRow.get("dpt")).getLong("id");
                                // If the row has no department, or no company can be resolved from
                                // it, the method returns without writing. Position, department and
                                // company are therefore updated together or not at all.
                                if (deptId == null || deptId.longValue() == 0) {
                                    return;
                                }
                                Map<String, Object> companyInfo = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
                                if (companyInfo == null || companyInfo.size() == 0) {
                                    return;
                                }
                                Object newCompany = companyInfo.get("id");
                                model.setValue(positionField, position);
                                model.setValue(deptField, deptId);
                                model.setValue(companyField, newCompany);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 校验主营业务在提单部门和记账公司下是否可选
     */
    public static boolean checkMainBizType(IFormView view, String deptField, String  tallycompany, @NotNull Long bizId) {
        // Returns true only when bizId passes four filters at once: the business-item tree filter
        // for the department, the base-data filter for bd_businessitem under the tally company,
        // leaf items only, and the given id. The department field must be non-null, because its
        // primary key is parsed as a long.
        IDataModel model = view.getModel();
        DynamicObject tallycompanyDynamicObject = (DynamicObject) model.getValue(tallycompany);

        BeforeBusItemF7SelectListener beforeBusItemF7SelectListener = new BeforeBusItemF7SelectListener(
                view, view.getModel().getDataEntityType().getName(), tallycompany, deptField);
        // 层级行政组织
        Long administrativeOrgId = Long.parseLong(((DynamicObject) model.getValue(deptField)).getPkValue().toString());
        QFilter busItemTreeFilter = beforeBusItemF7SelectListener.getBusItemTreeFilter(administrativeOrgId);
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(
                "bd_businessitem",
                tallycompanyDynamicObject == null ? 0L : tallycompanyDynamicObject.getLong("id")
        );

        QFilter qFilter = busItemTreeFilter
                .and(baseDataFilter)
                .and(QFilter.of("isleaf=?",
                        // 只查找叶子主营业务
                        Boolean.TRUE))
                .and(new QFilter("id","=", bizId))
                ;

        // exists only checks whether a matching row is present; it loads no data.
        return QueryServiceHelper.exists("bd_businessitem", new QFilter[]{qFilter});
    }

    /**
     * 根据是否检查汇率来显示对应的提示信息
     */
    public static void showCustomConfirm(IFormView view, Boolean checkExRate) {
        String msg = null;
        // A true flag selects the message that only asks the user to contact the administrator.
        // False selects the one that also suggests editing the rate by hand. checkExRate is unboxed
        // here, so it must not be null.
        if (checkExRate) {
            msg = ResManager.loadKDString("该币种在汇率表中没有对应的汇率，请联系管理员进行设置。", "FR-E-377433", "fi-fr-common");
        } else {
            msg = ResManager.loadKDString("该币种在汇率表中没有对应的汇率，请联系管理员进行设置或手工修改汇率。", "TallyApplyBillPlugin_13", "fi-fr-common");
        }
        String detail = "";
        MessageBoxOptions options = MessageBoxOptions.OK;
        ConfirmTypes confirmTypes = ConfirmTypes.Default;
        Map<Integer, String> btnNameMaps = new HashMap<>();
        // The single OK button is relabelled through this map, which is keyed by the option's
        // integer value. No callback is registered, so closing the dialog triggers nothing.
        btnNameMaps.put(MessageBoxOptions.OK.getValue(),
                ResManager.loadKDString("我知道了", "TallyApplyBillPlugin_14", "fi-fr-common"));
        view.showConfirm(msg, detail, options, confirmTypes, null, btnNameMaps, null);
    }


}
