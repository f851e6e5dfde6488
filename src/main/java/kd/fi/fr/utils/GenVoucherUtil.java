/*
 * Turns manual tally bills into general-ledger voucher objects, saves them in a separate
 * transaction, and records a tracker row linking each saved voucher to its source bill.
 * createFrManualTallyBillVouchers maps each bill header and each tally entry onto a gl_voucher and
 * its entries. It resolves two sets of accounting dimensions per entry through the map builders,
 * buildFlexEntireData and saveNewAssgrpVal, which persist each dimension combination and yield its
 * id. The caller's refMap is filled with voucher id to source bill id and is shared with
 * saveFrManualTallyBillVouchers. That method needs it both to create ai_daptracker rows and to
 * translate save errors back to source bill ids.
 */
package kd.fi.fr.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.flex.FlexService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class GenVoucherUtil {

    private static final Log log = LogFactory.getLog(GenVoucherUtil.class);

    /**
     * Transaction key passed to TX.requiresNew, so the voucher and tracker saves run in their own
     * transaction, apart from any transaction the caller holds.
     */
    private static final String FR_MANUALTALLY_BILL_VOUCHER_SAVE_TX = "fi/GenVoucherUtil/saveFrManualTallyBillVouchers";

    /**
     * The map builders send only these two codes through a data lookup; every other valuetype, not
     * just the text code, takes the text branch and reads the text value field.
     */
    private final static String VALUE_TYPE_BASEDATA = "1";//基础资料
    private final static String VALUE_TYPE_ASSISTANTDATA = "2";//辅助资料
    private final static String VALUE_TYPE_TEXT = "3";//文本



    /**
     * 手工记账单转凭证
     *
     * @param bills 单据集合
     * @return 保存失败的源单id与错误信息
     */
    public static Map<Long, String> createFrManualTallyBillVouchers(DynamicObject[] bills, Map<Long,Long> refMap, Map<String, Object> paramMap) throws KDBizException {
        // All vouchers are collected here and saved in one batch at the end, so nothing is saved
        // for any bill until every bill has been converted.
        List<DynamicObject> vouchers = new ArrayList<>(16);
        for (DynamicObject bill : bills) {
            DynamicObject voucher = BusinessDataServiceHelper.newDynamicObject("gl_voucher");
            // A writeoff value of "2" marks a reversing bill, which later takes the original
            // voucher as its source instead of the bill itself.
            boolean isWriteoffBill =  "2".equals(bill.getString("writeoff"));
            // The id is generated here rather than by the save, so it can key refMap before saving
            // and be matched against the success ids that the save operation returns.
            Long id = DB.genLongId("gl_voucher");
            voucher.set("id", id);
            DynamicObject tallyCompany = bill.getDynamicObject("tallycompany");
            DynamicObject accountBook = bill.getDynamicObject("accountbook");
            //账簿
            DynamicObject book = BusinessDataServiceHelper.newDynamicObject("gl_accountbook");
            // The bill's accountbook holds the book type, so the actual book id is resolved from
            // the tally company plus that type, while the booktype below reuses the accountbook pk
            // directly.
            book.set("id", AccountBookUtil.getAccountBook(tallyCompany.getLong("id"), accountBook.getLong("id")));
            voucher.set("book", book);
            //账簿类型
            DynamicObject booktype = BusinessDataServiceHelper.newDynamicObject("bd_accountbookstype");
            booktype.set("id", accountBook.getPkValue());
            voucher.set("booktype", booktype);
            //记账单位
            DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
            org.set("id", tallyCompany.getPkValue());
            voucher.set("org", org);
            //期间
            DynamicObject period = BusinessDataServiceHelper.newDynamicObject("bd_period");
            period.set("id", bill.getDynamicObject("period").getPkValue());
            voucher.set("period", period);
            //凭证类别
            DynamicObject vouchertype = BusinessDataServiceHelper.newDynamicObject("gl_vouchertype");
            vouchertype.set("id", bill.getDynamicObject("vouchertype").getPkValue());
            voucher.set("vouchertype", vouchertype);
            //本位币
            DynamicObject localcur = BusinessDataServiceHelper.newDynamicObject("bd_currency");
            localcur.set("id", bill.getDynamicObject("currency").getPkValue());
            voucher.set("localcur", localcur);
            //单据状态
            voucher.set("billstatus", "A");
            //备注摘要
            String desc = bill.getString("description");
            // Keeps at most the first 255 characters: a 300-character description is cut to 255,
            // and a 40-character one is kept whole.
            voucher.set("description", desc.substring(0, Math.min(desc.length(), 255)));
            //业务日期
            voucher.set("bizdate", bill.getDate("bizdate"));
            //入账日期
            voucher.set("bookeddate", bill.getDate("bookdate"));
            //创建人和修改人
            DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
            // The same current-user stub serves as both creator and modifier.
            user.set("id", Long.valueOf(RequestContext.get().getUserId()));
            voucher.set("creator", user);
            voucher.set("createtime", new Date());
            voucher.set("modifier", user);
            voucher.set("modifytime", new Date());
            //凭证来源类型
            voucher.set("sourcetype", "4");
            //凭证来源系统
            DynamicObject sourcesys = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
            // The source system id must be supplied by the caller under the "appId" key of
            // paramMap.
            sourcesys.set("id", paramMap.get("appId"));
            voucher.set("sourcesys", sourcesys);
            // 凭证来源单据
            String entityName = bill.getDynamicObjectType().getName();
            voucher.set("sourcebilltype_id", entityName);
            //计算标准总金额
            BigDecimal debitLocAmount = BigDecimal.ZERO;
            BigDecimal creditLocAmount = BigDecimal.ZERO;
            DynamicObjectCollection tallyEntries = bill.getDynamicObjectCollection("tallyentryentity");
            for (DynamicObject tally : tallyEntries) {
                debitLocAmount = debitLocAmount.add(tally.getBigDecimal("standardamount"));
                creditLocAmount = creditLocAmount.add(tally.getBigDecimal("loanstanamount"));
            }
            voucher.set("debitlocamount", debitLocAmount);
            voucher.set("creditlocamount", creditLocAmount);
            //适用说明
            voucher.set("vdescription", ResManager.loadKDString("适用于只需要做账调账，不需要收支业务处理的，且无明确的规则，不能按规则设置凭证模板，手工录入科目的记账报账单据。", "GenVoucherUtil_0",
                    "fi-fr-common",
                    new Object[0]));
            //附件数
            voucher.set("attachment", bill.getInt("appendixnum"));

            // The source bill starts as the bill's own pk; for a write-off bill it is replaced
            // below by the original voucher id, while refMap still maps the new voucher to this
            // bill pk.
            Long sourceBillId = (Long) bill.getPkValue();
            voucher.set("sourcebill", sourceBillId);

            // Reversing flow: find the direct upstream bill through the BOTP link-up nodes, find
            // that bill's voucher through the ai_daptracker rows this class writes, and point
            // sourcebill at it. A missing link, no upstream node or no tracker row throws, which
            // aborts the whole batch before anything is saved.
            if (isWriteoffBill) {

                voucher.set("isreverse", true);
                //凭证对冲类型
                voucher.set("againsttype","1");
                Map<Long, BFRowLinkUpNode> linkUpNodes = BFTrackerServiceHelper.loadBillLinkUpNodes(entityName, new Long[]{sourceBillId}, true);
                BFRowLinkUpNode bfRowLinkUpNode = linkUpNodes.get(sourceBillId);
                if (bfRowLinkUpNode == null) {
                    log.error(String.format(ResManager.loadKDString("%s未找到源单。", "GenVoucherUtil_1",
                            "fi-fr-common",
                            new Object[0]),sourceBillId));
                    throw new KDBizException(ResManager.loadKDString("未找到源单。", "GenVoucherUtil_2",
                            "fi-fr-common",
                            new Object[0]));
                }
                // Several upstream bills only produce a warning; the first entry the iterator
                // yields is used.
                if (bfRowLinkUpNode.getSNodes().size() > 1) {
                    log.warn(String.format(ResManager.loadKDString("%s查到有多个直接上级原单。", "GenVoucherUtil_3",
                            "fi-fr-common",
                            new Object[0]), sourceBillId));
                }
                Iterator<Map.Entry<BFRowId, BFRowLinkUpNode>> iterator = bfRowLinkUpNode.getSNodes().entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<BFRowId, BFRowLinkUpNode> next = iterator.next();
                    Long billId = next.getKey().getBillId();
                    QFilter filter = new QFilter("sourcebillid", "=", billId);
                    // Looks up the tracker row that saveFrManualTallyBillVouchers created when the
                    // upstream bill's own voucher was saved.
                    DynamicObject dapTracker = QueryServiceHelper.queryOne("ai_daptracker", "voucherid", new QFilter[]{filter});
                    if (dapTracker == null) {
                        log.error(String.format(ResManager.loadKDString("%s未找到源单凭证。", "GenVoucherUtil_4",
                                "fi-fr-common",
                                new Object[0]), sourceBillId));
                        throw new KDBizException(ResManager.loadKDString("未找到源单凭证。", "GenVoucherUtil_5",
                                "fi-fr-common",
                                new Object[0]));
                    }
                    voucher.set("sourcebill", dapTracker.getLong("voucherid"));
                } else {
                    log.error(String.format(ResManager.loadKDString("%s未找到源单。", "GenVoucherUtil_1",
                            "fi-fr-common",
                            new Object[0]),sourceBillId));
                    throw new KDBizException(ResManager.loadKDString("未找到源单。", "GenVoucherUtil_2",
                            "fi-fr-common",
                            new Object[0]));
                }
            }

            //entries
            DynamicObjectCollection voucherEntries = voucher.getDynamicObjectCollection("entries");
            // New entry rows are created from the collection's own type so they carry the voucher
            // entry schema.
            DynamicObjectType entryType = voucherEntries.getDynamicObjectType();
            for (DynamicObject entry : tallyEntries) {

                DynamicObject entryDo = (DynamicObject) entryType.createInstance();

                DynamicObject account = BusinessDataServiceHelper.newDynamicObject("bd_accountview");
                account.set("id", entry.get("account.id"));
                entryDo.set("account", account);

                DynamicObjectCollection asstactentry = entry.getDynamicObjectCollection("asstactentry");

                // Each tally entry gets its own dimension combination saved; an empty asstactentry
                // gives an empty map and a FlexEntireData with no flex data, which is still passed
                // to the save.
                Map<String, Object> flexFieldValueMap = buildFlexEntireMap(asstactentry);

                List<FlexEntireData> flexEntireDatas = new ArrayList<>(2);
                FlexEntireData flexEntireData = buildFlexEntireData(flexFieldValueMap);
                flexEntireDatas.add(flexEntireData);
                //根据列表保存核算纬度并设置返回的assgrp_id
                saveNewAssgrpVal(flexEntireDatas);
                // The id is read back from the same object after saveNewAssgrpVal, so the save
                // must come before this line.
                entryDo.set("assgrp_id", flexEntireDatas.get(0).getId());

                // Direction is debit ("1") when standardamount is non-zero, otherwise credit
                // ("-1") when loanstanamount is non-zero, otherwise the empty string. For example,
                // standard 0 and loan 50 give "-1", and both non-zero give "1".
                String entrydc = "";
                BigDecimal standardAmount = entry.getBigDecimal("standardamount");
                BigDecimal loanstanAmount = entry.getBigDecimal("loanstanamount");
                if (standardAmount.compareTo(BigDecimal.ZERO) != 0) {
                    entrydc = "1";
                } else if (loanstanAmount.compareTo(BigDecimal.ZERO) != 0) {
                    entrydc = "-1";
                }
                //借贷方向
                entryDo.set("entrydc", entrydc);

                //摘要
                entryDo.set("edescription", entry.get("tallyabstract"));
                //贷方本位币金额
                entryDo.set("creditlocal", entry.get("loanstanamount"));
                //借方本位币金额
                entryDo.set("debitlocal", entry.get("standardamount"));
                //本位币汇率
                entryDo.set("localrate", entry.get("exrate"));
                //现金流量金额
                entryDo.set("maincfamount", entry.get("maincfamount"));
                //现金流量项目
                entryDo.set("maincfitem_id", entry.get("maincfitem_id"));

                // The cash-flow dimension is built the same way, but from mainasstactentry and its
                // main-prefixed fields.
                DynamicObjectCollection mainAsstactentry = entry.getDynamicObjectCollection("mainasstactentry");
                Map<String, Object> mainFlexFieldValueMap = buildMainFlexEntireMap(mainAsstactentry);

                List<FlexEntireData> mainFlexEntireDatas = new ArrayList<>(2);
                FlexEntireData mainFlexEntireData = buildFlexEntireData(mainFlexFieldValueMap);
                mainFlexEntireDatas.add(mainFlexEntireData);
                //根据列表保存核算纬度并设置返回的assgrp_id
                saveNewAssgrpVal(mainFlexEntireDatas);
                // 现金流量核算维度
                entryDo.set("maincfassgrp_id", mainFlexEntireDatas.get(0).getId());
                //原币贷方
                entryDo.set("creditori", entry.get("loanamount"));

                DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
                currency.set("id", entry.get("cuscurrency.id"));
                //原币
                entryDo.set("currency", currency);
                //原币借方
                entryDo.set("debitori", entry.get("tallyamount"));
                //单价
                boolean isSupportOtherCurr = AccountBookUtil.isSupportOtherCurrency(entry.getLong("account.id"));
                // Accounts that support other currencies take price; all others take baseprice.
                entryDo.set("price",isSupportOtherCurr ? entry.get("price") : entry.get("baseprice"));
                //数量
                entryDo.set("quantity", entry.get("quantities"));
                //序号
                entryDo.set("seq", entry.get("seq"));
                //计量单位
                entryDo.set("measureunit_id", entry.get("unit.id"));
                //到期日
                entryDo.set("expiredate", entry.getDate("expiredate"));
                //是否业务来源
                entryDo.set("isdap", "1");

                voucherEntries.add(entryDo);
            }
            vouchers.add(voucher);
            // Records voucher id to source bill pk, which the save uses both for tracker rows and
            // to report failures by source bill.
            refMap.put(id,sourceBillId);
        }
        // The returned map holds source bill id to error message only for vouchers whose save
        // failed.
        return saveFrManualTallyBillVouchers(vouchers,refMap);
    }

    /**
     * Each map entry becomes one FlexData with a Long or String db type; other value types get no
     * db type set, and null values are dropped. For example, {"f1": 5L, "f2": null} yields a
     * single LONG FlexData for f1.
     */
    public static FlexEntireData buildFlexEntireData(Map<String, Object> flexFieldValueMap) {
        FlexEntireData flexEntireData = new FlexEntireData();
        List<FlexEntireData.FlexData> flexDatas = new ArrayList<>();
        for (Map.Entry<String, Object> entry : flexFieldValueMap.entrySet()) {
            String flexField = entry.getKey();
            Object value = entry.getValue();
            FlexEntireData.FlexData flexData = flexEntireData.new FlexData();
            if (value instanceof Long) {
                flexData.setDbType(FlexEntireData.FlexFieldDataType.LONG);
            } else if (value instanceof String) {
                flexData.setDbType(FlexEntireData.FlexFieldDataType.STRING);
            }
            flexData.setPropId(flexField);
            flexData.setValue(value);
            if(value != null){
                flexDatas.add(flexData);
            }
        }
        flexEntireData.setFlexDatas(flexDatas);
        return flexEntireData;
    }

    /**
     * A transient entity type aliased to the T_GL_ASSIST table and routed to the gl database tells
     * FlexService where to store the combinations; each FlexEntireData in the list gets its id
     * from this save.
     */
    public static void saveNewAssgrpVal(List<FlexEntireData> flexEntireDatas) {
        MainEntityType flexEntityType = new MainEntityType();
        flexEntityType.setAlias("T_GL_ASSIST");
        // 科目核算维度库路由
        flexEntityType.setDBRouteKey("gl");
        FlexService.batchSaveFlexData(flexEntityType, flexEntireDatas);
    }


    /**
     * Saves all vouchers through the standard save operation and writes an ai_daptracker row for
     * each successful one, both inside one new transaction. It then turns the operation's error
     * infos into a source-bill-id to message map. refMap must map every voucher id to its source
     * bill pk.
     */
    public static Map<Long, String> saveFrManualTallyBillVouchers(List<DynamicObject> glVchList,Map<Long,Long> refMap) {
        OperationResult result = null;
        // Built before saving so each successful voucher id can be mapped back to its source
        // entity name.
        Map<Long,String> glVchSrcBillMap = new HashMap<>(glVchList.size());
        for (DynamicObject glVoucher : glVchList) {
            glVchSrcBillMap.put(glVoucher.getLong("id"),glVoucher.getString("sourcebilltype_id"));
        }
        List<Object> successVchIds = new ArrayList<>(16);
        DynamicObject[] glVchArray = glVchList.toArray(new DynamicObject[0]);
        // The vouchers carry referenced objects as bare id stubs; this fills in their referenced
        // data before the save operation runs.
        BusinessDataServiceHelper.loadRefence(glVchList.toArray(), MetadataServiceHelper.getDataEntityType("gl_voucher"));
        try (TXHandle tx = TX.requiresNew(FR_MANUALTALLY_BILL_VOUCHER_SAVE_TX)) {
            // Marking rollback and rethrowing makes the voucher save and the tracker save commit
            // or roll back together.
            try {
                // Vouchers that fail validation do not throw here; they show up in the result's
                // error infos, while only the successful ones get tracker rows.
                result = OperationServiceHelper.executeOperate("save", "gl_voucher", glVchArray, OperateOption.create());
                //建立凭证与原单联系
                successVchIds = result.getSuccessPkIds();
                List<DynamicObject> dapTrackers = new ArrayList<>(16);
                for (Object successVchId : successVchIds) {
                    String srcBillEntityName = glVchSrcBillMap.get(successVchId);
                    DynamicObject dapTracker =  BusinessDataServiceHelper.newDynamicObject("ai_daptracker");
                    Long sourceBillId = refMap.get(successVchId);
                    // The source bill is reloaded to copy its org, book type and period into the
                    // tracker; if it no longer exists, that voucher gets no tracker row, but the
                    // loop goes on.
                    DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(sourceBillId,srcBillEntityName);
                    if(sourceBill == null){
                        log.error("凭证id映射原单数据异常，参数集[" + successVchId + "," + sourceBillId + "]");
                        continue;
                    }
                    dapTracker.set("billtype_id", srcBillEntityName);
                    dapTracker.set("sourcebillid",sourceBillId );
                    dapTracker.set("createdate", new Date());
                    dapTracker.set("voucherid", successVchId);
                    dapTracker.set("org", sourceBill.get("tallycompany"));
                    dapTracker.set("booktype",  sourceBill.get("accountbook"));
                    dapTracker.set("period", sourceBill.get("period"));
                    dapTrackers.add(dapTracker);
                }
                // All tracker rows are saved in one call, inside the same transaction as the
                // vouchers.
                SaveServiceHelper.save(dapTrackers.toArray(new DynamicObject[0]));
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }
        } catch (Throwable ex) {
            log.error("通用转账记账单保存凭证数据异常", ex);
            if (ex instanceof UndeclaredThrowableException) {
                UndeclaredThrowableException utException = (UndeclaredThrowableException) ex;
                if (utException.getUndeclaredThrowable() instanceof InvocationTargetException) {
                    InvocationTargetException targetException = (InvocationTargetException) utException.getUndeclaredThrowable();
                    throw new KDBizException(targetException.getTargetException().getMessage());
                } else {
                    throw new KDBizException(utException.getUndeclaredThrowable().getMessage());
                }
            } else {
                throw ex;
            }
        }
        //根据操作结果拿到失败的源单id及错误信息
        List<IOperateInfo> opErrInfos = result.getAllErrorOrValidateInfo();
        Map<Long, String> failMap = new HashMap<>(16);
        for (IOperateInfo opErrInfo : opErrInfos) {
            failMap.put(refMap.get(opErrInfo.getPkValue()), opErrInfo.getMessage());
        }
        return failMap;
    }


    /**
     * Builds a flex-field to value map from dimension sub-entries. Base data is loaded by id from
     * the entity named in the field's value source, and assistant data is looked up in
     * bos_assistantdata_detail. The master id is used when present and non-zero, otherwise the raw
     * id; text fields use txtval. Null or empty input gives an empty map, and a repeated flex
     * field keeps the later value.
     */
    public static Map<String, Object> buildFlexEntireMap(DynamicObjectCollection subEntries) {

        Map<String, Object> map = new HashMap<>();
        if (subEntries == null || subEntries.isEmpty()) {
            return map;
        }
        List<String> propertyNames = new ArrayList<>();
        for (DynamicObject subEntry : subEntries) {
            String valueType = subEntry.getString("fieldname.valuetype");
            String flexfield = subEntry.getString("fieldname.flexfield");
            Long id = subEntry.getLong("value_id");
            if (VALUE_TYPE_BASEDATA.equals(valueType) || VALUE_TYPE_ASSISTANTDATA.equals(valueType)) {
                //基础资料或辅助资料
                String baseFieldType = subEntry.getDynamicObject("fieldname").getDynamicObject("valuesource").getString("number");
                DynamicObject dyo = null;
                if (VALUE_TYPE_BASEDATA.equals(valueType)) {
                    // A null or zero id skips the load, so the dimension is dropped with the error
                    // log below.
                    if (id != null && id != 0) {
                        dyo = BusinessDataServiceHelper.loadSingle(id, baseFieldType);
                    }
                } else if (VALUE_TYPE_ASSISTANTDATA.equals(valueType)) {
                    //辅助资料
                    dyo = QueryServiceHelper.queryOne("bos_assistantdata_detail", "masterid",
                            new QFilter[]{new QFilter("id", "=", id)});
                }
                if (dyo != null) {
                    Long masterId = 0L;
                    // Only entity types that declare masterid are read for it; the collected names
                    // are cleared after each row so checks do not carry over.
                    DataEntityPropertyCollection properties = dyo.getDataEntityType().getProperties();
                    for (IDataEntityProperty prop : properties) {
                        propertyNames.add(prop.getName());
                    }
                    if (propertyNames.contains("masterid")) {
                        masterId = dyo.getLong("masterid");
                    }
                    // A master id of 700 is stored as 700; a master id of 0, or one that is
                    // absent, stores the sub-entry's own id instead.
                    if (masterId != 0) {
                        map.put(flexfield, masterId);
                    } else {
                        log.info(ResManager.loadKDString(String.format("在核算维度类型为“%1$s”时，成员ID值为%2$s的数据masterid为0，需直接传对应的主键。",
                                baseFieldType, id), "GenVoucherUtil_6",
                                "fi-fr-common",
                                new Object[0]));
                        map.put(flexfield, id);
                    }
                } else {
                    log.error(ResManager.loadKDString(String.format("在核算维度类型为“%1$s”时，成员ID值为%2$s的数据已不存在，生成凭证时将去掉该核算维度值。",
                            baseFieldType, id), "GenVoucherUtil_7",
                            "fi-fr-common",
                            new Object[0]));
                }
            } else {
                //文本
                map.put(flexfield, subEntry.getString("txtval"));
            }
            propertyNames.clear();
        }
        return map;
    }

    /**
     * Mirrors buildFlexEntireMap for the cash-flow dimensions, reading mainfieldname, mainvalue_id
     * and maintxtval instead, with the same lookup, fallback and drop rules.
     */
    public static Map<String, Object> buildMainFlexEntireMap(DynamicObjectCollection subEntries) {

        Map<String, Object> map = new HashMap<>();
        if (subEntries == null || subEntries.isEmpty()) {
            return map;
        }
        List<String> propertyNames = new ArrayList<>();
        for (DynamicObject subEntry : subEntries) {
            String valueType = subEntry.getString("mainfieldname.valuetype");
            String flexfield = subEntry.getString("mainfieldname.flexfield");
            Long id = subEntry.getLong("mainvalue_id");
            if (VALUE_TYPE_BASEDATA.equals(valueType) || VALUE_TYPE_ASSISTANTDATA.equals(valueType)) {
                //基础资料或辅助资料
                String baseFieldType = subEntry.getDynamicObject("mainfieldname").getDynamicObject("valuesource").getString("number");
                DynamicObject dyo = null;
                if (VALUE_TYPE_BASEDATA.equals(valueType)) {
                    if (id != null && id != 0) {
                        dyo = BusinessDataServiceHelper.loadSingle(id, baseFieldType);
                    }
                } else if (VALUE_TYPE_ASSISTANTDATA.equals(valueType)) {
                    //辅助资料
                    dyo = QueryServiceHelper.queryOne("bos_assistantdata_detail", "masterid",
                            new QFilter[]{new QFilter("id", "=", id)});
                }
                if (dyo != null) {
                    Long masterId = 0L;
                    DataEntityPropertyCollection properties = dyo.getDataEntityType().getProperties();
                    for (IDataEntityProperty prop : properties) {
                        propertyNames.add(prop.getName());
                    }
                    if (propertyNames.contains("masterid")) {
                        masterId = dyo.getLong("masterid");
                    }
                    if (masterId != 0) {
                        map.put(flexfield, masterId);
                    } else {
                        log.info(ResManager.loadKDString(String.format("在核算维度类型为“%1$s”时，成员ID值为%2$s的数据masterid为0，需直接传对应的主键。",
                                baseFieldType, id), "GenVoucherUtil_6",
                                "fi-fr-common",
                                new Object[0]));
                        // With no usable master id, the raw member id is stored as the dimension
                        // value.
                        map.put(flexfield, id);
                    }
                } else {
                    log.error(ResManager.loadKDString(String.format("在核算维度类型为“%1$s”时，成员ID值为%2$s的数据已不存在，生成凭证时将去掉该核算维度值。",
                            baseFieldType, id), "GenVoucherUtil_7",
                            "fi-fr-common",
                            new Object[0]));
                }
            } else {
                //文本
                map.put(flexfield, subEntry.getString("maintxtval"));
            }
            // Cleared per row so the masterid check only sees the current row's entity properties.
            propertyNames.clear();
        }
        return map;
    }



    /**
     * Returns the bos_devportal_bizapp id for the given app number as a string, or null when no
     * app has that number.
     */
    public static String getCurrentAppId(String appNumber) {
        QFilter numberFilter = new QFilter("number", "=", appNumber);
        DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id", new QFilter[]{numberFilter});
        return app == null ? null : app.getString("id");
    }
}
