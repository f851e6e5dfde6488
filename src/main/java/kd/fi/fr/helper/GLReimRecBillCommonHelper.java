/*
 * Holds helpers for the corporate receipt bill fr_glreim_recbill and its push to a payment bill.
 * removePayerAccountSpace normalizes the payer account on each settlement row. pushPay decides
 * from organization parameters whether a receipt should create a payment in the same organization.
 * validateRecPushPay collects every reason a receipt cannot create its counterpart bill: it checks
 * whether the receipter is the internal company of an enabled supplier or customer, gathers the
 * internal organizations behind customer and supplier payers, and checks their duties and main
 * account books. All messages are returned under one key instead of stopping at the first failure.
 */
package kd.fi.fr.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.fr.utils.BaseDataHelper;
import kd.fi.fr.utils.CheckUtils;

/**
 * 对公业务单据-对公收款单 公共类
 */
public class GLReimRecBillCommonHelper {

    private static final Log log = LogFactory.getLog(GLReimRecBillCommonHelper.class);

    /**
     * 去掉银行账号的空格
     */
    public static void removePayerAccountSpace(DynamicObject dynamicObject) {
        DynamicObjectCollection plans = dynamicObject.getDynamicObjectCollection("settleentry");
        for (DynamicObject payPlan : plans) {
            String payeraccount = payPlan.getString("payeraccount");
            if(StringUtils.isNotEmpty(payeraccount)){
                Object seq = payPlan.get("seq");
                // Lengths before and after CheckUtils.bankNumberCheck are compared, so a warning
                // naming the row seq is logged only when the value changed length, for example a
                // 10-character account returned with 9 characters; the value is written back in
                // either case.
                int oldLength = payeraccount.length();
                payeraccount = CheckUtils.bankNumberCheck(payeraccount);
                int newLength = payeraccount.length();
                if(oldLength != newLength){
                    log.warn("结算信息分录行号"+seq+"：银行账号"+payeraccount
                            +"不允许存在空格，已为您自动修正，规范数据。");
                }
                payPlan.set("payeraccount",payeraccount);
            }
        }
    }

    /**
     * 是否生成付款
     */
    public static boolean pushPay(Long billId,Long orgId) {
        //同组织新生成付款 true; 不走协同;
        boolean pushPay = false;
        //查询同组织新生成付款参数
        boolean orgPrereceive = (boolean)BaseDataHelper.getFrParam("org_prereceive",orgId);
        log.info("pushPay收款协同生成付款 = " + orgPrereceive);
        // Unlike pushRec for payment bills, no status is checked here: only the org_prereceive
        // switch and the optional prereceive_conditionvalue condition decide.
        if(orgPrereceive){
            //查询同组织新生成付款协同条件
            String conditionvalue = (String)BaseDataHelper.getFrParam("prereceive_conditionvalue",orgId);
            // An empty condition, or one that builds to no filter, lets every receipt of the
            // organization pass once the switch is on.
            if(StringUtils.isNotEmpty(conditionvalue)){
                CRCondition condition = SerializationUtils
                        .fromJsonString(conditionvalue, CRCondition.class);
                FilterCondition filterCondition = condition.getFilterCondition();
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("fr_glreim_recbill");
                FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, filterCondition, true);
                filterBuilder.buildFilter(false);
                QFilter builderQFilter = filterBuilder.getQFilter();
                if(builderQFilter == null) {
                    log.info("pushPay协同条件值 = null");
                    pushPay = true;
                }else{
                    log.info("pushPay协同条件值 = " +builderQFilter.toString());
                    QFilter idFilter = new QFilter("id", "=",billId);
                    // The condition combined with the id filter tests only this receipt against
                    // its stored row: a match gives true and no match gives false.
                    boolean exists = QueryServiceHelper.exists("fr_glreim_recbill", new QFilter[]{builderQFilter, idFilter});
                    if(exists){
                        pushPay = true;
                    }else{
                        pushPay = false;
                    }
                }
            }else{
                pushPay = true;
            }
        }else{
            pushPay = false;
        }
        return pushPay;
    }

    /**
     * 对公收款单下推对公付款单时，校验需要对手方单据的财务组织
     * @param primaryKey  对公收款pk
     */
    public static Map<String,Object>  validateRecPushPay(Object primaryKey){
        List<String> errorMsgs = new ArrayList<>(10);
        // The whole receipt is loaded by primary key. The receipter must be set, because its id is
        // read directly for the supplier and customer checks below.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(primaryKey, "fr_glreim_recbill");
        String receipterMsg = "";
        DynamicObject receipter = dynamicObject.getDynamicObject("receipter");
        receipter.getString("name");
        QFilter enableFilter = new QFilter("enable", "=","1");
        //判断收款人是否是供应商内部组织
        QFilter supplierFilter = new QFilter("internal_company","=",receipter.getLong("id"));
        // Both checks run once per bill, against enabled suppliers and enabled customers whose
        // internal company is the receipter, and their results apply to every settlement row.
        boolean chkisinternalcompany_sup = QueryServiceHelper.exists("bd_supplier", new QFilter[]{enableFilter, supplierFilter});
        //判断收款人是否是客户内部组织
        QFilter customerFilter = new QFilter("internal_company","=",receipter.getLong("id"));
        boolean chkisinternalcompany_cus = QueryServiceHelper.exists("bd_customer", new QFilter[]{enableFilter, customerFilter});
        DynamicObjectCollection settleentrys = dynamicObject.getDynamicObjectCollection("settleentry");
        //内部组织与行号 map
        Map<Long,List<String>> orgSeqMap = new HashMap<>(settleentrys.size());
        //行号与付款方map
        Map<String,String> seqPayNameMap = new HashMap<>(settleentrys.size());
        for (DynamicObject entry : settleentrys) {
            String payertype = entry.getString("payertype");
            String seq = entry.getString("seq");
            String payername = entry.getString("payername");
            seqPayNameMap.put(seq,payername);
            // A customer payer needs the receipter to be an internal supplier, and a supplier
            // payer needs it to be an internal customer. For example, rows 1 and 2 with customer
            // payers and no matching supplier produce two messages, one for each seq. Payer types
            // other than these two are not checked at all.
            if(StringUtils.equals(payertype,"bd_customer")){
                DynamicObject customer = entry.getDynamicObject("customer");
                // Only payers marked as internal companies add their organization to the duty and
                // account book check below.
                boolean chkisinternalcompany = customer.getBoolean("chkisinternalcompany");
                if(chkisinternalcompany){
                    DynamicObject internalOrg = customer.getDynamicObject("internal_company");
                    orgSeqMap.computeIfAbsent(internalOrg.getLong("id"), k -> new ArrayList<>()).add(seq);
                 }
                //收款方是否能转换为付款方“供应商”的内部供应商；
                if(!chkisinternalcompany_sup){
                    receipterMsg = String.format(ResManager.loadKDString("结算信息行号%1$s：收款方无法转换为付款方“%2$s”对应的内部供应商，无法协同生成下游单据。",
                            "GLReimRecBillCommonHelper_0", "fi-fr-common"), seq,payername);
                    errorMsgs.add(receipterMsg);
                }
            }else if(StringUtils.equals(payertype,"bd_supplier")){
                DynamicObject supplier = entry.getDynamicObject("supplier");
                boolean chkisinternalcompany = supplier.getBoolean("chkisinternalcompany");
                if(chkisinternalcompany){
                    DynamicObject internalOrg = supplier.getDynamicObject("internal_company");
                    orgSeqMap.computeIfAbsent(internalOrg.getLong("id"), k -> new ArrayList<>()).add(seq);
                }
                //收款方是否能转换为付款方“客户”的内部客户；
                if(!chkisinternalcompany_cus){
                    receipterMsg = String.format(ResManager.loadKDString("结算信息行号%1$s：收款方无法转换为付款方“%2$s”对应的内部客户，无法协同生成下游单据。",
                            "GLReimRecBillCommonHelper_1", "fi-fr-common"),seq,payername);
                    errorMsgs.add(receipterMsg);
                }
            }
        }
        //看下该内部组织在职能和账簿是否设置：
        if(!orgSeqMap.isEmpty()){
            Set<Long> orgIds = orgSeqMap.keySet();
            List<Long> ids = new ArrayList<>(orgSeqMap.size());
            ids.addAll(orgIds);
            // Duties "10" and "08" are each filtered separately. An organization passes only when
            // it appears in both filtered lists and also owns an enabled main account book;
            // failing any one of these marks its row.
            List<Long> duty10OrgIds = OrgUnitServiceHelper.filterOrgDuty(ids, "10");
            List<Long> duty08OrgIds = OrgUnitServiceHelper.filterOrgDuty(ids, "08");
            List<Long> accBookOrgIds = new ArrayList<>(ids.size());
            //账簿对应的组织
            QFilter accOrgFilter  = new QFilter("org","in",ids);
            //主账簿
            QFilter accTypeFilter  = new QFilter("bookstype.accounttype","=","1");

            // The same enable filter applies to the account books. Each book found contributes its
            // org id to accBookOrgIds.
            DynamicObjectCollection accountbooks = QueryServiceHelper.query("gl_accountbook", "org.id", new QFilter[]{accOrgFilter, accTypeFilter,enableFilter});
            for (DynamicObject accountBook : accountbooks) {
                accBookOrgIds.add(accountBook.getLong("org.id"));
            }
            // The set keeps each failing row number once, so one message is added per failing row
            // with the payer name taken from seqPayNameMap.
            Set<String> seqSet = new HashSet<>(ids.size());
            for (Long id : ids) {
                if(!duty10OrgIds.contains(id) || !duty08OrgIds.contains(id) ||!accBookOrgIds.contains(id)){
                    seqSet.addAll(orgSeqMap.get(id));
                }
            }
            if(!seqSet.isEmpty()){
                for (String errorSeq : seqSet) {
                    String msg = String.format(ResManager.loadKDString("结算信息行号%1$s：付款方“%2$s”对应的内部业务单元未设置核算组织/资金组织职能或会计账簿未设置主账簿，无法协同生成下游单据。",
                            "GLReimRecBillCommonHelper_2", "fi-fr-common"), errorSeq, seqPayNameMap.get(errorSeq));
                    errorMsgs.add(msg);
                }
            }
        }
        // The result map holds a single key, errorMsgs; an empty list means none of the checks
        // failed.
        Map<String,Object> map = new HashMap<>(1);
        map.put("errorMsgs",errorMsgs);
        return map;
    }

}
