/*
 * Builds list-display parameters for picking a bank account of a supplier, a customer, an internal
 * company or a payer. Each public builder first picks its display fields. It then calls
 * createDynamicListShowParameter, which creates a list form for an entity or one of its entries,
 * replaces all form plugins with one dynamic-list plugin, turns off row merging through
 * setMergeRow and sets the app id. Finally the builder attaches conditions on the record or org,
 * enabled flag, account status, currency and usage type, and sets a localized caption. The V1
 * variants get their currency, usage and optional virtual-account conditions from
 * getAccountBankFilter, using the given settlement type.
 */
package kd.fi.fr.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 动态获取列表构造工具类
 */
public class ListConstructorHelper {
	

    /**
     * App id set on every list parameter built here, inside createDynamicListShowParameter.
     */
    private  final static String appId="fr";
    
    /**
     * Throws so that no instance can be made, even through reflection; every member is static.
     */
    private ListConstructorHelper() {
        throw new AssertionError("this class can't be instanced! please use static method.");
    }
    
    /**
     * 创建动态列表展示参数
     * 
     * @param entity 对象编码
     * @param entry  分录编码
     * @param showFields 动态列表字段
     * @return 动态列表展示参数
     */
    @SdkDeprecated
    public static ListShowParameter createDynamicListShowParameter(String entity, String entry, List<String> showFields) {
		// The entity, entry and field list travel as custom params on the parameter; entry is null
		// in the bd_accountbanks builders, which list header rows rather than entry rows.
		ListShowParameter lsp = ShowFormHelper.createShowListForm(entity, false, 2);
		lsp.setCustomParam("entity", entity);
		lsp.setCustomParam("entry", entry);
		lsp.setCustomParam("isEntryMain", Boolean.TRUE);
		lsp.setCustomParam("showFields", showFields);
		// Falls back to the generic bos_list form when no form id was set, so the form config
		// lookup below always has an id to use.
		if (lsp.getFormId() == null)
			lsp.setFormId("bos_list");
		// The form config is fetched from the metadata cache only when the parameter carries none;
		// both the plugin list below and setMergeRow need a non-null config.
		FormConfig formConfig = lsp.getFormConfig();
		if (formConfig == null) {
			formConfig = FormMetadataCache.getFormConfig(lsp.getFormId());
			lsp.setFormConfig(formConfig);
		} 
		// Every plugin on the config is removed and exactly one, of type 1 and named by the class
		// string below, is added, so that plugin alone drives the list.
		List<Plugin> plugins = formConfig.getPlugins();
		plugins.clear();
        Plugin p = new Plugin();
        p.setClassName("kd.fi.fr.utils.DynamicobjShowList");
        p.setType(1);
        plugins.add(p);
        // Must run after the form config is in place, because setMergeRow reads that config's list
        // user option.
        setMergeRow(lsp, false);
        lsp.setAppId(appId);
		return lsp;
    }
    
	/**
	 * 获取供应商银行信息展示参数
	 * 
	 * @return 动态列表展示参数
	 */
	public static ListShowParameter getSupplierBankInfoShowParameter(Object pk, Long currencyId) {
		// Five columns: bank name, account, account name, currency name and the default flag.
		List<String> showFields = new ArrayList<>(4);
		showFields.add("bank.name");
		showFields.add("bankaccount");
		showFields.add("accountname");
		showFields.add("currency.name");
		showFields.add("isdefault_bank");
		// Lists the entry_bank rows of bd_supplier rather than supplier headers.
		ListShowParameter lsp = ListConstructorHelper.createDynamicListShowParameter("bd_supplier", "entry_bank", showFields);
		ListFilterParameter lfp = new ListFilterParameter();
	    // Keeps only the supplier whose id is pk, entries that have a bank account, and entries
	    // whose currency id equals currencyId.
	    lfp.setFilter(new QFilter("id","=", pk));
	    lfp.setFilter(new QFilter("entry_bank.bankaccount","!=", null));
	    lfp.setFilter(new QFilter("entry_bank.currency.id","=", currencyId));
	    lsp.setListFilterParameter(lfp);
	    lsp.setCaption(ResManager.loadKDString("供应商-银行信息", "ListConstructorHelper_0", "fi-fr-common", new Object[0]));
	    return lsp;
	}
	
	/**
	 * 获取供应商银行信息展示参数 （银行账户基础资料）【内部交易供应商】
	 * 
	 * @return 动态列表展示参数
	 */
	public static ListShowParameter getInternalSupplierBankInfoShowParameter(Object pk, Long currencyId) {
		// The default column shown is isdefaultrec, the receiving default; the V1 variant shows
		// isdefaultpay instead.
		List<String> showFields = new ArrayList<>(8);
		showFields.add("company.name");
		showFields.add("name");
		showFields.add("bank.name");
		showFields.add("bankaccountnumber");
		showFields.add("isdefaultrec");
		
		// Lists bd_accountbanks header rows, so entry is passed as null.
		ListShowParameter lsp = ListConstructorHelper.createDynamicListShowParameter("bd_accountbanks", null, showFields);
		ListFilterParameter lfp = new ListFilterParameter();
		// pk is cast to Long, so it must be a Long or null; any other type throws
		// ClassCastException before the list is built.
		lfp.setFilter(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", (Long) pk));
	    lfp.setFilter(new QFilter("enable","=", "1"));

	    List<String> acctstatus = new ArrayList<>(4);
	    acctstatus.add("normal");
	    acctstatus.add("freeze");
	    // Only enabled accounts (enable "1") whose status is normal or freeze remain.
	    lfp.setFilter(new QFilter("acctstatus","in", acctstatus));
	    // Currency is matched through currency.fbasedataid, unlike the entry_bank builders, which
	    // use currency.id; the accttype condition then keeps in and in_out accounts only.
	    lfp.setFilter(new QFilter("currency.fbasedataid","=", currencyId));
	    // 账户用途类型：收款、收付
	    lfp.setFilter(new QFilter("accttype","in",new String[]{"in_out","in"}));
	    
	    lsp.setListFilterParameter(lfp);
	    lsp.setCaption(ResManager.loadKDString("供应商-银行信息（银行账户基础资料）", "ListConstructorHelper_4", "fi-fr-common", new Object[0]));
	    return lsp;
	}
	
	/**
     * 获取供应商银行信息展示参数 （银行账户基础资料）【内部交易供应商】
     * V1
     * 结算方式关联银企账户类型处理
     * @return 动态列表展示参数
     */
    public static ListShowParameter getInternalSupplierBankInfoShowParameterV1(Object pk,
           DynamicObject settleType, Long currencyId) {
        // Same as getInternalSupplierBankInfoShowParameter except that the default column is
        // isdefaultpay and the currency and accttype conditions come from getAccountBankFilter,
        // which may also add an isvirtual condition from settleType.
        List<String> showFields = new ArrayList<>(8);
        showFields.add("company.name");
        showFields.add("name");
        showFields.add("bank.name");
        showFields.add("bankaccountnumber");
        showFields.add("isdefaultpay");

        ListShowParameter lsp =
                ListConstructorHelper.createDynamicListShowParameter("bd_accountbanks", null, showFields);
        ListFilterParameter lfp = new ListFilterParameter();
        // Same rule as the non-V1 builder: pk must be a Long or null.
        lfp.setFilter(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", (Long) pk));
        lfp.setFilter(new QFilter("enable", "=", "1"));

        List<String> acctstatus = new ArrayList<>(4);
        acctstatus.add("normal");
        acctstatus.add("freeze");
        // The status condition is followed by getAccountBankFilter's combined condition, which
        // replaces the fixed currency and accttype filters of the non-V1 builder.
        lfp.setFilter(new QFilter("acctstatus", "in", acctstatus));
        // 结算方式关联银企账户类型处理
        lfp.setFilter(getAccountBankFilter(settleType, currencyId));

        lsp.setListFilterParameter(lfp);
        lsp.setCaption(ResManager.loadKDString("供应商-银行信息（银行账户基础资料）", "ListConstructorHelper_4",
                "fi-fr-common", new Object[0]));
        return lsp;
    }
	
	
	/**
	 * 获取内部公司银行信息展示参数 （银行账户基础资料）
	 * 
	 * @return 动态列表展示参数
	 */
	public static ListShowParameter getCasOrgBankInfoShowParameter(Object pk) {
		// No currency or usage condition here: every enabled normal or frozen account reached
		// through pk is listed, whatever its currency.
		List<String> showFields = new ArrayList<>(8);
		showFields.add("company.name");
		showFields.add("name");
		showFields.add("bank.name");
		showFields.add("bankaccountnumber");
		showFields.add("isdefaultrec");
		
		ListShowParameter lsp = ListConstructorHelper.createDynamicListShowParameter("bd_accountbanks", null, showFields);
		ListFilterParameter lfp = new ListFilterParameter();
		// pk must be a Long or null, as the cast throws otherwise.
		lfp.setFilter(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", (Long) pk));
	    lfp.setFilter(new QFilter("enable","=", "1"));

	    List<String> acctstatus = new ArrayList<>(4);
	    acctstatus.add("normal");
	    acctstatus.add("freeze");
	    lfp.setFilter(new QFilter("acctstatus","in", acctstatus));
	    
	    lsp.setListFilterParameter(lfp);
	    lsp.setCaption(ResManager.loadKDString("内部公司-银行信息", "ListConstructorHelper_1", "fi-fr-common", new Object[0]));
	    return lsp;
	}
	
	/**
     * 获取内部公司银行信息展示参数
     * 
     * @param pk          内部公司ID
     * @param currencyId  币别ID
     * @return 动态列表展示参数
     */
    public static ListShowParameter getCasOrgBankInfoShowParameter(Object pk, Long currencyId) {
        // Overload that adds the currency and in/in_out usage conditions to the single-argument
        // version; caption and fields are unchanged.
        List<String> showFields = new ArrayList<>(8);
        showFields.add("company.name");
        showFields.add("name");
        showFields.add("bank.name");
        showFields.add("bankaccountnumber");
        showFields.add("isdefaultrec");

        ListShowParameter lsp =
                ListConstructorHelper.createDynamicListShowParameter("bd_accountbanks", null, showFields);
        ListFilterParameter lfp = new ListFilterParameter();
        lfp.setFilter(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", (Long) pk));
        lfp.setFilter(new QFilter("enable", "=", "1"));

        List<String> acctstatus = new ArrayList<>(4);
        acctstatus.add("normal");
        acctstatus.add("freeze");
        lfp.setFilter(new QFilter("acctstatus", "in", acctstatus));
        // Currency is matched on currency.fbasedataid against currencyId.
        lfp.setFilter(new QFilter("currency.fbasedataid", "=", currencyId));
        // 账户用途类型：收款、收付
        lfp.setFilter(new QFilter("accttype", "in", new String[] {"in_out", "in"}));

        lsp.setListFilterParameter(lfp);
        lsp.setCaption(ResManager.loadKDString("内部公司-银行信息", "ListConstructorHelper_1",
                "fi-fr-common", new Object[0]));
        return lsp;
    }
    
    /**
     * 获取内部公司银行信息展示参数，根据结算方式关联银企账户类型，切换Filter
     * V1
     * @return 动态列表展示参数
     */
    public static ListShowParameter getCasOrgBankInfoShowParameterV1(Object pk,
            DynamicObject settleType, Long currencyId) {
        // V1 of the internal-company builder: shows isdefaultpay and takes currency, usage and
        // virtual-account conditions from settleType through getAccountBankFilter.
        List<String> showFields = new ArrayList<>(8);
        showFields.add("company.name");
        showFields.add("name");
        showFields.add("bank.name");
        showFields.add("bankaccountnumber");
        showFields.add("isdefaultpay");

        ListShowParameter lsp =
                ListConstructorHelper.createDynamicListShowParameter("bd_accountbanks", null, showFields);
        ListFilterParameter lfp = new ListFilterParameter();
        lfp.setFilter(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", (Long) pk));
        lfp.setFilter(new QFilter("enable", "=", "1"));

        List<String> acctstatus = new ArrayList<>(4);
        acctstatus.add("normal");
        acctstatus.add("freeze");
        lfp.setFilter(new QFilter("acctstatus", "in", acctstatus));
        // 根据结算方式关联银企账户类型，切换Filter
        lfp.setFilter(getAccountBankFilter(settleType, currencyId));
        lsp.setListFilterParameter(lfp);
        lsp.setCaption(ResManager.loadKDString("内部公司-银行信息", "ListConstructorHelper_1",
                "fi-fr-common", new Object[0]));
        return lsp;
    }
	
	
	/**
	 * 获取客户银行信息展示参数
	 * 
	 * @return 动态列表展示参数
	 */
	public static ListShowParameter getCustomerBankInfoShowParameter(Object pk, Long currencyId) {
		// Mirrors getSupplierBankInfoShowParameter on bd_customer's entry_bank rows; only the
		// entity and the caption key differ.
		List<String> showFields = new ArrayList<>(4);
		showFields.add("bank.name");
		showFields.add("bankaccount");
		showFields.add("accountname");
		showFields.add("currency.name");
		showFields.add("isdefault_bank");
		ListShowParameter lsp = ListConstructorHelper.createDynamicListShowParameter("bd_customer", "entry_bank", showFields);
		ListFilterParameter lfp = new ListFilterParameter();
	    // Keeps the customer whose id is pk, entries that have an account, and entries in currency
	    // currencyId.
	    lfp.setFilter(new QFilter("id","=", pk));
	    lfp.setFilter(new QFilter("entry_bank.bankaccount","!=", null));
	    lfp.setFilter(new QFilter("entry_bank.currency.id","=", currencyId));
	    lsp.setListFilterParameter(lfp);
	    lsp.setCaption(ResManager.loadKDString("客户-银行信息", "ListConstructorHelper_2", "fi-fr-common", new Object[0]));
	    return lsp;
	}
	
	/**
	 * 获取客户银行信息展示参数（银行账户基础资料）【内部交易客户】
	 * 
	 * @return 动态列表展示参数
	 */
	public static ListShowParameter getInternalCustomerBankInfoShowParameter(Object pk, Long currencyId) {
		// Mirrors getInternalSupplierBankInfoShowParameter; only the caption key differs.
		List<String> showFields = new ArrayList<>(8);
		showFields.add("company.name");
		showFields.add("name");
		showFields.add("bank.name");
		showFields.add("bankaccountnumber");
		showFields.add("isdefaultrec");
		
		ListShowParameter lsp = ListConstructorHelper.createDynamicListShowParameter("bd_accountbanks", null, showFields);
		ListFilterParameter lfp = new ListFilterParameter();
		// pk must be a Long or null, as the cast throws otherwise.
		lfp.setFilter(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", (Long) pk));
	    lfp.setFilter(new QFilter("enable","=", "1"));

	    List<String> acctstatus = new ArrayList<>(4);
	    acctstatus.add("normal");
	    acctstatus.add("freeze");
	    lfp.setFilter(new QFilter("acctstatus","in", acctstatus));
	    lfp.setFilter(new QFilter("currency.fbasedataid","=", currencyId));
	    // 账户用途类型：收款、收付
	    lfp.setFilter(new QFilter("accttype","in",new String[]{"in_out","in"}));
	    
	    lsp.setListFilterParameter(lfp);
	    lsp.setCaption(ResManager.loadKDString("客户-银行信息（银行账户基础资料）", "ListConstructorHelper_5", "fi-fr-common", new Object[0]));
	    return lsp;
	}
	
	/**
	 * 获取客户银行信息展示参数（银行账户基础资料）【内部交易客户】
	 * V1 
	 * 结算方式进行关联
	 * @return 动态列表展示参数
	 */
	public static ListShowParameter getInternalCustomerBankInfoShowParameterV1(Object pk,
			DynamicObject settleType, Long currencyId) {
		// V1 customer builder: shows isdefaultpay and uses getAccountBankFilter with settleType
		// for the currency, usage and virtual-account conditions.
		List<String> showFields = new ArrayList<>(8);
		showFields.add("company.name");
		showFields.add("name");
		showFields.add("bank.name");
		showFields.add("bankaccountnumber");
		showFields.add("isdefaultpay");

		ListShowParameter lsp = ListConstructorHelper.createDynamicListShowParameter("bd_accountbanks", null, showFields);
		ListFilterParameter lfp = new ListFilterParameter();
		lfp.setFilter(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", (Long) pk));
		lfp.setFilter(new QFilter("enable", "=", "1"));

		List<String> acctstatus = new ArrayList<>(4);
		acctstatus.add("normal");
		acctstatus.add("freeze");
		lfp.setFilter(new QFilter("acctstatus", "in", acctstatus));
		lfp.setFilter(getAccountBankFilter(settleType, currencyId));

		lsp.setListFilterParameter(lfp);
		lsp.setCaption(ResManager.loadKDString("客户-银行信息（银行账户基础资料）", "ListConstructorHelper_5", "fi-fr-common", new Object[0]));
		return lsp;
	}
	
	/**
	 * 获取付款人银行信息展示参数
	 * 
	 * @return 动态列表展示参数
	 */
	public static ListShowParameter getPayerBankInfoShowParameter(Object pk, Long currencyId) {
		// Lists er_payeer header rows with payer bank, account, payer name and default flag.
		List<String> showFields = new ArrayList<>(4);
		showFields.add("payerbank.name");
		showFields.add("payeraccount");
		showFields.add("payer.name");
		showFields.add("isdefault");
		ListShowParameter lsp = ListConstructorHelper.createDynamicListShowParameter("er_payeer", null, showFields);
		ListFilterParameter lfp = new ListFilterParameter();
	    lfp.setFilter(new QFilter("id","=", pk));
	    lsp.setListFilterParameter(lfp);
	    // Rows pass when their currency equals currencyId or is 0; e.g. currencyId 7 keeps rows
	    // with currency 7 and rows with currency 0.
	    QFilter hasCurFilter = new QFilter("currency", "=", currencyId);
	    QFilter noCurFilter = new QFilter("currency", "=", 0L);
	    // The OR condition is appended straight to lfp's QFilter list after lfp has been set on
	    // lsp.
	    lfp.getQFilters().add(hasCurFilter.or(noCurFilter));
	    lsp.setCaption(ResManager.loadKDString("职员-银行信息", "ListConstructorHelper_3", "fi-fr-common", new Object[0]));
	    return lsp;
	}
	
	/**
	 * 设置列表是否合并行显示
	 * 
	 * @param lsp       动态列表展示参数
	 * @param mergeRow  是否合并行
	 */
    private static void setMergeRow(ListShowParameter lsp, final boolean mergeRow) {
        // Loads the current user's saved list options for the list's bill form, starting from the
        // form config's list user option; the user id string is parsed as a long, so a non-numeric
        // id throws NumberFormatException.
        Map<String, Object> listUserOptions = ParameterHelper.getListOptions(
                Long.parseLong(RequestContext.get().getUserId()), lsp.getBillFormId(),
                lsp.getFormConfig().getListUserOption(), null);
        ListUserOption listUserOption = new ListUserOption(listUserOptions);
        // Only the merge-row flag is overridden on options built from the loaded map.
        listUserOption.setMergeRow(mergeRow);
        lsp.setListUserOption(listUserOption);
    }

    /**
     * 根据结算方式关联银企账户类型，切换Filter
     * 
     * @param settleType 结算方式
     * @param currencyId 币别ID
     * @return 账户过滤条件
     */
    private static QFilter getAccountBankFilter(DynamicObject settleType, Long currencyId) {
        // 账户用途类型：收款、收付
        QFilter qFilter = new QFilter("currency.fbasedataid", "=", currencyId);
        // The value returned by and() is ignored, so the code relies on and() adding the usage
        // condition to qFilter itself; the base condition is currency plus accttype in or in_out.
        qFilter.and(new QFilter("accttype", "in", new String[] {"in_out", "in"}));
        // 结算方式不为空且结算类型不为0时，按结算类型是否为14过滤虚拟账户
        if (settleType != null && !StringUtils.equals(settleType.getString("settlementtype"), "0")) {
            // A null settleType or settlementtype "0" adds no virtual-account condition. Any other
            // value adds isvirtual equal to whether settlementtype is "14": "14" keeps only
            // virtual accounts and, e.g., "5" keeps only non-virtual ones.
            qFilter.and(new QFilter("isvirtual", "=",
                    StringUtils.equals(settleType.getString("settlementtype"), "14")));
        }
        return qFilter;
    }
}
