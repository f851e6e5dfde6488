/*
 * Holds helpers for the corporate payment bill fr_glreim_paybill. reimPayPushReimRec asks pushRec
 * whether the bill's accounting organization is configured to create a receipt in the same
 * organization for the current operation; if so, it runs the pushandsaverec operation and logs any
 * errors without throwing. pushRec reads three organization parameters in order: an on/off switch,
 * a bill status compared with the operation key, and an optional stored condition that is turned
 * into a query filter and tested against this bill. The file also checks that a list selection
 * covers a single bill and cleans payee account numbers in place.
 */
package kd.fi.fr.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.fr.utils.BaseDataHelper;
import kd.fi.fr.utils.CheckUtils;

/**
 * 对公业务单据-对公付款单 公共类
 */
public class GLReimPayBillCommonHelper {

    private static final Log log = LogFactory.getLog(GLReimPayBillCommonHelper.class);

    /**
     * 同组织新生成收款
     */
    public static void reimPayPushReimRec(DynamicObject dataEntity,String operationKey) {
        //判断支付状态，是否同组织生成收款
        DynamicObject accountOrg = dataEntity.getDynamicObject("accountingorg");
        // The bill must carry an accounting organization, because the push decision reads its
        // parameters by this organization id.
        long orgId = accountOrg.getLong("id");

        boolean pushRec = pushRec(dataEntity.getLong("id"),orgId,operationKey);
        //下推收款单
        OperationResult operationResult = null;
        // When no push is wanted, operationResult stays null and the error block below is skipped.
        if(pushRec){
            operationResult = OperationServiceHelper.executeOperate("pushandsaverec", "fr_glreim_paybill", new DynamicObject[]{dataEntity}, OperateOption.create());
        }

        //报错
        if(operationResult != null && !operationResult.isSuccess()){
            List<OperateErrorInfo> allErrorInfo =  operationResult.getAllErrorInfo();
            StringBuilder sb = new StringBuilder();
            for (OperateErrorInfo errorInfo : allErrorInfo) {
                String message = errorInfo.getMessage();
                if(StringUtils.isNotEmpty(message)){
                    // Messages are joined one per line and blank ones are skipped, so a failed
                    // result that carries only empty messages logs nothing.
                    sb.append(message).append("\n");
                }
            }
            if(sb.length() > 0) {
                log.error("reimpay push reimrec error: " + sb);
            }
        }
    }

    /**
     * 是否生成收款
     */
    public static boolean pushRec(Long billId,Long orgId,String operationKey) {
        //同组织新生成收款 true; 不走协同;
        boolean pushRec = false;
        //查询同组织新生成收款参数
        boolean orgPrepaid = (boolean)BaseDataHelper.getFrParam("org_prepaid",orgId);
        log.info("同组织薪酬代垫付款协同生成收款 = " + orgPrepaid);
        if(orgPrepaid){
            //查询同组织新生成收款单据状态
            String prepaidStatus = (String)BaseDataHelper.getFrParam("prepaid_status",orgId);
            log.info("同组织薪酬代垫付款协同生成收款单据状态 = " + prepaidStatus);
            // The stored status is compared with the operation key as text, so a push happens only
            // during the operation whose key the organization configured.
            if(StringUtils.equals(prepaidStatus,operationKey)){
                //查询同组织新生成收款协同条件
                String conditionvalue = (String)BaseDataHelper.getFrParam("prepaid_conditionvalue",orgId);
                // An empty condition places no restriction, so every bill of the organization
                // passes once the switch and the status match.
                if(StringUtils.isNotEmpty(conditionvalue)){
                    CRCondition condition = SerializationUtils
                            .fromJsonString(conditionvalue, CRCondition.class);
                    FilterCondition filterCondition = condition.getFilterCondition();
                    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("fr_glreim_paybill");
                    // The stored condition is rebuilt against the payment bill metadata; a
                    // condition that builds to no filter also lets every bill pass.
                    FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, filterCondition, true);
                    filterBuilder.buildFilter(false);
                    QFilter builderQFilter = filterBuilder.getQFilter();
                    if(builderQFilter == null) {
                        log.info("协同条件值 = null");
                        pushRec = true;
                    }else{
                        log.info("协同条件值 = " +builderQFilter.toString());
                        QFilter idFilter = new QFilter("id", "=",billId);
                        // Adding the id filter to the condition tests only this bill against the
                        // stored data: a match returns true and no match returns false.
                        boolean exists = QueryServiceHelper.exists("fr_glreim_paybill", new QFilter[]{builderQFilter, idFilter});
                        if(exists){
                            pushRec = true;
                        }else{
                            pushRec = false;
                        }
                    }
                }else{
                    pushRec = true;
                }
            }else{
                pushRec = false;
            }
        }else{
            pushRec = false;
        }
        return pushRec;
    }

    /**
     * 是否只选中单条记录
     */
    public static boolean singleSelect(BeforeDoOperationEventArgs args, IFormView view, ListSelectedRowCollection selectedRows){
        // Distinct primary keys are counted rather than rows, so several selected rows of the same
        // bill count as one. The loop returns false as soon as a second key appears, and an empty
        // selection returns true.
        Set<Object> selectIds = new HashSet<>(2);
        for (ListSelectedRow row : selectedRows) {
            selectIds.add(row.getPrimaryKeyValue());
            if(selectIds.size() > 1){
                return false;
            }
        }
        return true;
    }

    /**
     * 校验收款人账户是否多余空格
     * @param dynamicObject 实体
     */
    public static void CheckPayeeAccount(DynamicObject dynamicObject) {
        // In multi-payee mode the accounts sit on each paymentplan row; otherwise only the header
        // field payeeaccount is handled. Each non-empty value is replaced in place by the result
        // of CheckUtils.bankNumberCheck, and empty values are left as they are.
        boolean ismultipayee = dynamicObject.getBoolean("ismultipayee");
        String payeeaccount ="";
        if(ismultipayee){
            DynamicObjectCollection plans = dynamicObject.getDynamicObjectCollection("paymentplan");
            for (DynamicObject payPlan : plans) {
                payeeaccount = payPlan.getString("mutilpayeeaccount");
                if(StringUtils.isNotEmpty(payeeaccount)){
                    payPlan.set("mutilpayeeaccount",CheckUtils.bankNumberCheck(payeeaccount));
                }
            }
        }else{
            payeeaccount = dynamicObject.getString("payeeaccount");
            if(StringUtils.isNotEmpty(payeeaccount)){
                dynamicObject.set("payeeaccount",CheckUtils.bankNumberCheck(payeeaccount));
            }
        }
    }
}
