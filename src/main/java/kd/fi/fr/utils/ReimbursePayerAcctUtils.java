/*
 * Fills and clears payer, payee and receipter bank-account fields on a form model, either on
 * header fields (row index -1) or on a given entry row. Lookups choose their source by payer type:
 * the CASORG type queries am_accountbank, the PAYER type queries er_payeer, and any other type is
 * used as an entity name whose entry_bank rows are scanned. setAccountInfo turns whichever record
 * was found into an AccountInfo, or null if none was, and the fill methods copy its account, bank
 * and id into the model. The clear and setPayeeProperty methods write inside beginInit/endInit and
 * then refresh the view.
 */
package kd.fi.fr.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fr.enums.PayerTypeEnum;

public class ReimbursePayerAcctUtils {

	/**
	 * Entity queried for CASORG accounts; its columns are aliased to the names below so
	 * setAccountInfo can read every source through the same keys.
	 */
	private static String CASACCOUNTENTITY = "am_accountbank";
	/**
	 * Entity queried for PAYER accounts, with payeraccount, payer.name and payerbank.id aliased to
	 * the shared key names.
	 */
	private static String PAYERACCOUNTENTITY = "er_payeer";
	private static String ID = "id";
	private static String ACCOUNTBANKID = "accountBankId";
	private static String BANKACCOUNT = "bankaccount"; // 账号
	private static String ACCOUNTNAME = "accountname"; // 户名
	private static String BANK = "bank"; // 开户行
	private static String CURRENCY = "currency"; // 币种
	/**
	 * Serves both as the alias for the default flag in queries (mapped from isdefaultrec or
	 * isdefaultpay, depending on the method) and as the field name read on entry_bank rows.
	 */
	private static String ISDEFAULT = "isdefault_bank"; // 默认账户
	private static String ENTRY_BANK = "entry_bank"; // 银行账户分录
	
	/* 收款人方案控制参数 */
	private static final String PAYEETYPE = "payeetype";
	/**
	 * Header-level payee fields, written by the overloads that take no row index.
	 */
	private static final String PAYEE = "payee";
	private static final String PAYEE_ID = "payeeid";
	private static final String PAYEEACCOUNT = "payeeaccount";
	private static final String PAYEEBANK = "payeebank";
	private static final String PAYEEACCBANK = "payeeaccbank";
	/* 多收款方 */
	private static final String MUTIL_PAYEETYPE = "mutilpayeetype";
	private static final String MUTIL_PAYEE = "mutilpayee";
	private static final String MUTIL_PAYEE_ID = "mutilpayeeid";
	private static final String MUTIL_PAYEEACCOUNT = "mutilpayeeaccount";
	private static final String MUTIL_PAYEEBANK = "mutilpayeebank";
	private static final String MUTIL_PAYEEACCBANK = "mutilpayeeaccbank";

	/**
	 * Optional links (supplier, customer, casorg) are cleared only when getProperty finds them on
	 * this model. For payerType "other", the typed name, account and bank are kept and only the
	 * link fields are cleared. rowIndex follows the setValueDIY rule, so -1 targets header fields.
	 */
	public static void clearOldPayer(IFormView view, Integer rowIndex, String payerType) {
		IDataModel model = view.getModel();
		model.beginInit();

		IDataEntityProperty property = model.getProperty("supplier");
		if (property != null) {
			ReimbursePayerAcctUtils.setValueDIY(model, "supplier", null, rowIndex);
		}

		property = model.getProperty("customer");
		if (property != null) {
			ReimbursePayerAcctUtils.setValueDIY(model, "customer", null, rowIndex);
		}

		property = model.getProperty("casorg");
		if (property != null) {
			ReimbursePayerAcctUtils.setValueDIY(model, "casorg", null, rowIndex);
		}

		ReimbursePayerAcctUtils.setValueDIY(model, "payer", null, rowIndex);

		ReimbursePayerAcctUtils.setValueDIY(model, "payeraccountid", null, rowIndex);
		if (!"other".equals(payerType)) {
			ReimbursePayerAcctUtils.setValueDIY(model, "payername", null, rowIndex);
			ReimbursePayerAcctUtils.setValueDIY(model, "payeraccount", null, rowIndex);
			ReimbursePayerAcctUtils.setValueDIY(model, "payerbank", null, rowIndex);
		}

		// The whole view is refreshed while still inside the init block, then endInit closes the
		// block opened above.
		view.updateView();
		model.endInit();
	}

	/**
	 * Header version: clears the optional payee links that this model defines. For payeeType
	 * "other" only payeeaccbank is cleared, so the manually entered name, id, account and bank
	 * stay.
	 */
	public static void clearOldPayee(IFormView view, String payeeType) {
		IDataModel model = view.getModel();
		model.beginInit();

		IDataEntityProperty property = model.getProperty("payee_supplier");
		if (property != null) {
			model.setValue("payee_supplier", null);
		}

		property = model.getProperty("payee_customer");
		if (property != null) {
			model.setValue("payee_customer", null);
		}

		property = model.getProperty("payee_org");
		if (property != null) {
			model.setValue("payee_org", null);
		}

		property = model.getProperty("payee_user");
		if (property != null) {
			model.setValue("payee_user", null);
		}

		if (!"other".equals(payeeType)) {
			model.setValue(PAYEE, null);
			model.setValue(PAYEE_ID, null);
			model.setValue(PAYEEACCOUNT, null);
			model.setValue(PAYEEBANK, null);
			model.setValue(PAYEEACCBANK, null);
		}

		else {
			model.setValue(PAYEEACCBANK, null);
		}

		view.updateView();
		model.endInit();
	}

	/**
	 * 切换收款人方案，清除所有收款人相关值
	 * 
	 * @param view
	 * @param payeeType
	 * @param rowIndex
	 */
	public static void clearOldPayee(IFormView view, String payeeType, int rowIndex) {

		IDataModel model = view.getModel();
		model.beginInit();

		// Same steps as the header version, but each write targets the mutilpayee* fields of
		// rowIndex.
		IDataEntityProperty property = model.getProperty("mutilpayee_supplier");
		if (property != null) {
			model.setValue("mutilpayee_supplier", null, rowIndex);
		}

		property = model.getProperty("mutilpayee_customer");
		if (property != null) {
			model.setValue("mutilpayee_customer", null, rowIndex);
		}

		property = model.getProperty("mutilpayee_org");
		if (property != null) {
			model.setValue("mutilpayee_org", null, rowIndex);
		}

		property = model.getProperty("mutilpayee_user");
		if (property != null) {
			model.setValue("mutilpayee_user", null, rowIndex);
		}

		if (!"other".equals(payeeType)) {
			model.setValue(MUTIL_PAYEE, null, rowIndex);
			model.setValue(MUTIL_PAYEE_ID, null, rowIndex);
			model.setValue(MUTIL_PAYEEACCOUNT, null, rowIndex);
			model.setValue(MUTIL_PAYEEBANK, null, rowIndex);
			model.setValue(MUTIL_PAYEEACCBANK, null, rowIndex);
		} else {
			model.setValue(MUTIL_PAYEEACCBANK, null, rowIndex);
		}

		view.updateView();
		model.endInit();
	}

	/**
	 * rowIndex -1 means a header field; any other value addresses that row. Example: ("payer",
	 * null, -1) calls setValue("payer", null), and ("payer", null, 3) calls setValue("payer",
	 * null, 3).
	 */
	public static void setValueDIY(IDataModel model, String fieldName, Object value, int rowIndex) {

		if (rowIndex == -1) {
			model.setValue(fieldName, value);
		} else {
			model.setValue(fieldName, value, rowIndex);
		}
	}

	/**
	 * Reads by the same -1 header rule as setValueDIY.
	 */
	public static Object getValueDIY(IDataModel model, String fieldName, int rowIndex) {

		return rowIndex == -1 ? model.getValue(fieldName) : model.getValue(fieldName, rowIndex);
	}

	/**
	 * Refreshes one field using the same -1 header rule.
	 */
	public static void updateViewDIY(IFormView view, String fieldName, int rowIndex) {

		if (rowIndex == -1) {
			view.updateView(fieldName);
		} else {
			view.updateView(fieldName, rowIndex);
		}
	}

	/**
	 * Writes straight to the model, with no init block and no view refresh; the view parameter is
	 * not read.
	 */
	public static void fillBankInfo(IDataModel model, IFormView view, AccountInfo accountInfo, String payerType,
									Integer rowIndex) {

		// 为空表示不存在银行账户
		if (accountInfo == null) {
			ReimbursePayerAcctUtils.setValueDIY(model, "payeraccount", null, rowIndex);
			ReimbursePayerAcctUtils.setValueDIY(model, "payerbank", null, rowIndex);
			ReimbursePayerAcctUtils.setValueDIY(model, "payeraccountid", null, rowIndex);
			return;
		}

		// Account number and bank are copied for every payer type.
		ReimbursePayerAcctUtils.setValueDIY(model, "payeraccount", accountInfo.getAccount(), rowIndex);
		ReimbursePayerAcctUtils.setValueDIY(model, "payerbank", accountInfo.getBeBank(), rowIndex);

		// payeraccountid takes the account record id only for CASORG. For other types it is set to
		// null even when an account was found.
		if (PayerTypeEnum.CASORG.getType().equals(payerType)) {
			ReimbursePayerAcctUtils.setValueDIY(model, "payeraccountid", accountInfo.getId(), rowIndex);
		} else {
			ReimbursePayerAcctUtils.setValueDIY(model, "payeraccountid", null, rowIndex);
		}
	}

	/**
	 * 单供应商收款人账户信息，设置账号和开户行
	 * 
	 * @param view
	 * @param accountInfo
	 * @param payerType
	 */
	public static void fillBankInfoV1(IDataModel model, IFormView view, AccountInfo accountInfo, String payerType) {

		// 为空表示不存在银行账户
		if (accountInfo == null) {
			// With no account, all three header payee bank fields are nulled; -1 selects header
			// fields.
			ReimbursePayerAcctUtils.setValueDIY(model, "payeeaccount", null, -1);
			ReimbursePayerAcctUtils.setValueDIY(model, "payeebank", null, -1);
			ReimbursePayerAcctUtils.setValueDIY(model, "payeeaccbank", null, -1);
			return;
		}

		ReimbursePayerAcctUtils.setValueDIY(model, "payeeaccount", accountInfo.getAccount(), -1);
		ReimbursePayerAcctUtils.setValueDIY(model, "payeebank", accountInfo.getBeBank(), -1);

		// As in fillBankInfo, payeeaccbank holds the id only for CASORG.
		if (PayerTypeEnum.CASORG.getType().equals(payerType)) {
			ReimbursePayerAcctUtils.setValueDIY(model, "payeeaccbank", accountInfo.getId(), -1);
		} else {
			ReimbursePayerAcctUtils.setValueDIY(model, "payeeaccbank", null, -1);
		}
	}

	/**
	 * 
	 * 多供应商逻辑
	 * 
	 * @param view
	 * @param accountInfo
	 * @param payerType
	 * @param rowIndex 分录行号
	 */
	public static void fillBankInfoV1(IDataModel model, IFormView view, AccountInfo accountInfo, String payerType, int rowIndex) {

		// 为空表示不存在银行账户
		if (accountInfo == null) {
			// Row variant: the same rules applied to the mutilpayee* fields of rowIndex.
			ReimbursePayerAcctUtils.setValueDIY(model, "mutilpayeeaccount", null, rowIndex);
			ReimbursePayerAcctUtils.setValueDIY(model, "mutilpayeebank", null, rowIndex);
			ReimbursePayerAcctUtils.setValueDIY(model, "mutilpayeeaccbank", null, rowIndex);
			return;
		}

		ReimbursePayerAcctUtils.setValueDIY(model, "mutilpayeeaccount", accountInfo.getAccount(), rowIndex);
		ReimbursePayerAcctUtils.setValueDIY(model, "mutilpayeebank", accountInfo.getBeBank(), rowIndex);

		if (PayerTypeEnum.CASORG.getType().equals(payerType)) {
			ReimbursePayerAcctUtils.setValueDIY(model, "mutilpayeeaccbank", accountInfo.getId(), rowIndex);
		} else {
			ReimbursePayerAcctUtils.setValueDIY(model, "mutilpayeeaccbank", null, rowIndex);
		}
	}

	/**
	 * receipteraccountid takes the account id whatever the account's source. On both paths endInit
	 * runs before the three fields are refreshed one by one.
	 */
	public static void fillReceipterBankInfo(IDataModel model, IFormView view, AccountInfo accountInfo) {

		model.beginInit();

		// 为空表示不存在银行账户
		if (accountInfo == null) {
			model.setValue("receipteraccount", null);
			model.setValue("receipterbank", null);
			model.setValue("receipteraccountid", null);

			model.endInit();
			view.updateView("receipteraccount");
			view.updateView("receipterbank");
			view.updateView("receipteraccountid");
			return;
		}

		model.setValue("receipteraccount", accountInfo.getAccount());
		model.setValue("receipterbank", accountInfo.getBeBank());
		model.setValue("receipteraccountid", accountInfo.getId());

		model.endInit();
		view.updateView("receipteraccount");
		view.updateView("receipterbank");
		view.updateView("receipteraccountid");
	}

	/**
	 * Unlike fillReceipterBankInfo, the bank goes to receipterfinbank, and there is no init block
	 * and no view refresh.
	 */
	public static void fillReceipterFinBankInfo(IDataModel model, IFormView view, AccountInfo accountInfo) {

		// 为空表示不存在银行账户
		if (accountInfo == null) {
			model.setValue("receipteraccount", null);
			model.setValue("receipterfinbank", null);
			model.setValue("receipteraccountid", null);
			return;
		}

		model.setValue("receipteraccount", accountInfo.getAccount());
		model.setValue("receipterfinbank", accountInfo.getBeBank());
		model.setValue("receipteraccountid", accountInfo.getId());
	}

	/**
	 * Header only; payeraccountid is left untouched on both paths.
	 */
	public static void fillPayerBankInfo(IDataModel model, AccountInfo accountInfo) {
		// 为空表示不存在银行账户
		if (accountInfo == null) {
			model.setValue("payeraccount", null);
			model.setValue("payerbank", null);
		} else {
			model.setValue("payeraccount", accountInfo.getAccount());
			model.setValue("payerbank", accountInfo.getBeBank());
		}
	}

	/**
	 * 获取付款人币别、银行账户等信息
	 * 
	 * @param payerType
	 * @param payerId
	 * @param currencyId
	 * @return
	 */
	public static AccountInfo getPayerDefaultInfo(String payerType, Long payerId, Long currencyId) {
		DynamicObject accountBank = null;
		// CASORG: takes one am_accountbank row of company payerId with isdefaultrec set, the
		// currency matched through currency.fbasedataid, status normal or freeze, and type in_out
		// or in. bank.bebank is aliased to bank.
		if (PayerTypeEnum.CASORG.getType().equals(payerType)) {

			String selectFields = "id,bankaccountnumber as " + BANKACCOUNT + "," + "company.name as " + ACCOUNTNAME
					+ "," + "bank.bebank as " + BANK + ",currency,isdefaultrec as " + ISDEFAULT;
			QFilter companyFilter = new QFilter("company", QCP.equals, payerId);
			QFilter defaultFilter = new QFilter("isdefaultrec", QCP.equals, "1");
			QFilter currencyFilter = new QFilter("currency.fbasedataid", QCP.equals, currencyId);
			QFilter acctstatusFilter = new QFilter("acctstatus", QCP.in, new String[] { "normal", "freeze" });
			QFilter accttypeFilter = new QFilter("accttype", QCP.in, new String[] { "in_out", "in" });
			QFilter[] qFilters = new QFilter[] { companyFilter, defaultFilter, currencyFilter, acctstatusFilter,
					accttypeFilter };

			accountBank = QueryServiceHelper.queryOne(CASACCOUNTENTITY, selectFields, qFilters);

		} else {

			// Any other type except PAYER: payerType is the entity to load by payerId, and its
			// entry_bank rows are scanned. The first row that is default and has a currency whose
			// id equals currencyId wins. Example: rows [default, currency 5] and [default,
			// currency 7] with currencyId 7 select the second row.
			if (!PayerTypeEnum.PAYER.getType().equals(payerType)) {
				DynamicObject supplierOrCustomer = BusinessDataServiceHelper.loadSingle(payerType,
						ID + "," + BANKACCOUNT + "," + ACCOUNTNAME + "," + BANK + "," + CURRENCY + "," + ISDEFAULT,
						new QFilter[] { new QFilter("id", QCP.equals, payerId) });

				// An unknown payerId returns null straight away. If the record exists but no row
				// matches, accountBank stays null and setAccountInfo also returns null.
				if (supplierOrCustomer == null) {
					return null;
				}

				DynamicObjectCollection entryBanks = supplierOrCustomer.getDynamicObjectCollection(ENTRY_BANK);

				for (DynamicObject entry : entryBanks) {
					boolean isdefault = entry.getBoolean(ISDEFAULT);
					DynamicObject currency = entry.getDynamicObject(CURRENCY);
					if (isdefault && currency != null && currency.getLong("id") == currencyId) {
						accountBank = entry;
						break;
					}
				}
			} else {
				// PAYER: the er_payeer record is matched by id alone; currency and default flag
				// are selected but not filtered.
				accountBank = QueryServiceHelper.queryOne(PAYERACCOUNTENTITY,
						ID + "," + "payeraccount as " + BANKACCOUNT + "," + "payer.name as " + ACCOUNTNAME + "," + "payerbank.id as " + BANK
								+ "," + "currency" + "," + "isdefault as " + ISDEFAULT,
						new QFilter[] { new QFilter("id", QCP.equals, payerId) });

			}
		}

		// Returns null when no source produced a row.
		return setAccountInfo(payerType, accountBank);
	}

	/**
	 * 查询默认付款银行账户（根据结算方式）
	 * <ul>
	 * <li>结算类型为“0”时：不按虚拟账户过滤</li>
	 * <li>结算类型为“14”时：只查询虚拟账户，其他类型只查询非虚拟账户</li>
	 * </ul>
	 * 
	 * @param payerType 付款对象类型
	 * @param settleType 结算方式
	 * @param payerId 付款对象ID
	 * @param currencyId 币种ID
	 * @return
	 */
	public static AccountInfo getPayerDefaultInfoV1(String payerType, DynamicObject settleType, Long payerId, Long currencyId) {

		DynamicObject accountBank = null;
		// CASORG filters here differ from getPayerDefaultInfo: the account must be enabled and
		// marked isdefaultpay, not isdefaultrec.
		if (PayerTypeEnum.CASORG.getType().equals(payerType)) {

			QFilter qFilter = new QFilter("enable", QCP.equals, "1");
			List<String> acctstatus = new ArrayList<>(4);
			acctstatus.add("normal");
			acctstatus.add("freeze");
			qFilter.and(new QFilter("acctstatus", QCP.in, acctstatus));
			qFilter.and(new QFilter("currency.fbasedataid", QCP.equals, currencyId));
			qFilter.and(new QFilter("accttype", QCP.in, new String[] { "in_out", "out" }));
			qFilter.and(new QFilter("company", QCP.equals, payerId));
			qFilter.and(new QFilter("isdefaultpay", QCP.equals, "1"));
			// A null settleType adds no isvirtual filter, just like settlement type "0". For any
			// other type, the boolean result of comparing with "14" becomes the filter value: "14"
			// gives true, and for example "1" gives false.
			if (settleType != null && !StringUtils.equals(settleType.getString("settlementtype"), "0")) {
				qFilter.and(new QFilter("isvirtual", QCP.equals, StringUtils.equals(settleType.getString("settlementtype"), "14")));
			}

			String selectFields = "id,bankaccountnumber as " + BANKACCOUNT + "," + "company.name as " + ACCOUNTNAME + "," + "bank.bebank as " + BANK
					+ ",currency,isdefaultpay as " + ISDEFAULT;
			accountBank = QueryServiceHelper.queryOne(CASACCOUNTENTITY, selectFields, new QFilter[] { qFilter });

		} else {

			if (!PayerTypeEnum.PAYER.getType().equals(payerType)) {
				String selectFields = ID + "," + BANKACCOUNT + "," + ACCOUNTNAME + "," + BANK + "," + CURRENCY + "," + ISDEFAULT;
				QFilter idFilter = new QFilter("id", QCP.equals, payerId);
				DynamicObject supplierOrCustomer = BusinessDataServiceHelper.loadSingle(payerType, selectFields, new QFilter[] { idFilter });

				if (supplierOrCustomer == null) {
					return null;
				}

				DynamicObjectCollection entryBanks = supplierOrCustomer.getDynamicObjectCollection(ENTRY_BANK);

				// Same scan as getPayerDefaultInfo: the first entry_bank row that is default and
				// has the matching currency id.
				for (DynamicObject entry : entryBanks) {
					boolean isdefault = entry.getBoolean(ISDEFAULT);
					DynamicObject currency = entry.getDynamicObject(CURRENCY);
					if (isdefault && currency != null && currency.getLong("id") == currencyId) {
						accountBank = entry;
						break;
					}
				}
			} else {
				String selectFields = ID + "," + "payeraccount as " + BANKACCOUNT + "," + "payer.name as " + ACCOUNTNAME + "," + "payerbank.id as " + BANK
						+ "," + "currency" + "," + "isdefault as " + ISDEFAULT;
				// PAYER records match when their currency equals currencyId or equals 0L. Both
				// filters in the array must hold, together with the id filter.
				QFilter currencyFilter = new QFilter("currency", QCP.equals, currencyId).or(new QFilter("currency", QCP.equals, 0L));
				accountBank = QueryServiceHelper.queryOne(PAYERACCOUNTENTITY, selectFields,
						new QFilter[] { new QFilter("id", QCP.equals, payerId), currencyFilter });

			}
		}

		return setAccountInfo(payerType, accountBank);
	}

	/**
	 * 收款人默认银行信息
	 * 
	 * @param payerType
	 * @param payerId
	 * @return
	 */
	public static AccountInfo getPayeeDefaultInfo(String payerType, Long payerId) {
		DynamicObject accountBank = null;
		// Only CASORG is looked up. For any other type accountBank stays null and the result is
		// null. BANK is selected without alias here, so setAccountInfo reads the bank record id
		// rather than bank.bebank. Only company and isdefaultrec are filtered.
		if (PayerTypeEnum.CASORG.getType().equals(payerType)) {

			String queryField = "id,bankaccountnumber as " + BANKACCOUNT + "," + "company.name as " + ACCOUNTNAME + "," + BANK + ",currency,isdefaultrec as "
					+ ISDEFAULT;
			QFilter companyFilter = new QFilter("company", QCP.equals, payerId);
			QFilter defaultFilter = new QFilter("isdefaultrec", QCP.equals, "1");
			accountBank = QueryServiceHelper.queryOne(CASACCOUNTENTITY, queryField, new QFilter[] { companyFilter, defaultFilter });

		}

		return setAccountInfo(payerType, accountBank);
	}

	/**
	 * 收款人默认银行信息，根据币别
	 * 
	 * @param payerType
	 * @param payerId
	 * @param currencyId
	 * @return
	 */
	public static AccountInfo getPayeeDefaultInfo(String payerType, Long payerId, Long currencyId) {
		DynamicObject accountBank = null;
		// Adds the currency, status and type filters of getPayerDefaultInfo's CASORG branch, but
		// still selects bank unaliased.
		if (PayerTypeEnum.CASORG.getType().equals(payerType)) {

			String queryField = "id,bankaccountnumber as " + BANKACCOUNT + "," + "company.name as " + ACCOUNTNAME + "," + BANK + ",currency,isdefaultrec as "
					+ ISDEFAULT;
			QFilter companyFilter = new QFilter("company", QCP.equals, payerId);
			QFilter defaultFilter = new QFilter("isdefaultrec", QCP.equals, "1");
			QFilter currencyFilter = new QFilter("currency.fbasedataid", QCP.equals, currencyId);
			QFilter acctstatusFilter = new QFilter("acctstatus", QCP.in, new String[] { "normal", "freeze" });
			QFilter accttypeFilter = new QFilter("accttype", QCP.in, new String[] { "in_out", "in" });
			QFilter[] qFilters = new QFilter[] { companyFilter, defaultFilter, currencyFilter, acctstatusFilter,
					accttypeFilter };

			accountBank = QueryServiceHelper.queryOne(CASACCOUNTENTITY, queryField, qFilters);
		}
		return setAccountInfo(payerType, accountBank);
	}

	/**
	 * Maps a record to AccountInfo through the shared alias keys. CASORG and PAYER rows come from
	 * queries as flat columns, so bank and currency are read with getLong. CASORG also copies the
	 * record id into accountBankId.
	 */
	private static AccountInfo setAccountInfo(String accType, DynamicObject bankInfo) {

		if (bankInfo == null) {
			return null;
		}

		// 组装账户信息
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setId(bankInfo.getLong(ID));
		accountInfo.setAccount(bankInfo.getString(BANKACCOUNT));
		accountInfo.setAccountName(bankInfo.getString(ACCOUNTNAME));
		accountInfo.setDefault(bankInfo.getBoolean(ISDEFAULT));

		Object bankId = null;
		Object currencyId = null;
		if (PayerTypeEnum.CASORG.getType().equals(accType)) {
			bankId = bankInfo.getLong(BANK);
			currencyId = bankInfo.getLong(CURRENCY);
			accountInfo.setAccountBankId(bankInfo.getLong(ID));
		} else if (PayerTypeEnum.PAYER.getType().equals(accType)) {
			bankId = bankInfo.getLong(BANK);
			currencyId = bankInfo.getLong(CURRENCY);
		} else {
			// For loaded entity rows, bank and currency are reference objects: their primary key
			// is taken, or 0L when the reference is empty.
			bankId = bankInfo.getDynamicObject(BANK) == null ? 0L : bankInfo.getDynamicObject(BANK).getPkValue();
			currencyId = bankInfo.getDynamicObject(CURRENCY) == null ? 0L
					: bankInfo.getDynamicObject(CURRENCY).getPkValue();
		}

		accountInfo.setBeBank(bankId);
		accountInfo.setCurrency(currencyId);

		return accountInfo;
	}

	/**
	 * 查询银行账户明细
	 * 
	 * @param payerType
	 * @param entryKey
	 * @return
	 */
	public static AccountInfo getBankInfo(String payerType, long entryKey) {
		DynamicObject bankInfo = null;
		// entryKey is read as the am_accountbank id for CASORG, the er_payeer id for PAYER, and an
		// entry_bank row id for any other type.
		if (PayerTypeEnum.CASORG.getType().equals(payerType)) {
			bankInfo = QueryServiceHelper.queryOne(CASACCOUNTENTITY,
					"id,bankaccountnumber as " + BANKACCOUNT + "," + "company.name as " + ACCOUNTNAME + "," + "bank.bebank as " + BANK
							+ ",currency,isdefaultrec as " + ISDEFAULT,
					new QFilter[] { new QFilter("id", QCP.equals, entryKey) });
		} else if (PayerTypeEnum.PAYER.getType().equals(payerType)) {
			bankInfo = QueryServiceHelper.queryOne(PAYERACCOUNTENTITY,
					ID + "," + "payeraccount as " + BANKACCOUNT + "," + "payer.name as " + ACCOUNTNAME + "," + "payerbank.id as " + BANK + "," + CURRENCY
							+ "," + "isdefault as " + ISDEFAULT,
					new QFilter[] { new QFilter("id", QCP.equals, entryKey) });
		} else {
			// Loads the owning record whose entry_bank contains the row, then finds that row among
			// its entries.
			DynamicObject accountBank = BusinessDataServiceHelper.loadSingle(payerType,
					ID + "," + BANKACCOUNT + "," + ACCOUNTNAME + "," + BANK + "," + CURRENCY + "," + ISDEFAULT,
					new QFilter[] { new QFilter("entry_bank.id", QCP.equals, entryKey) });

			if (accountBank == null) {
				return null;
			}

			DynamicObjectCollection entryBanks = accountBank.getDynamicObjectCollection(ENTRY_BANK);
			if (entryBanks.size() < 0) {
				return null;
			}

			// The loop has no break, so bankInfo ends as the last row whose primary key equals
			// entryKey. If no row matches it stays null and the result is null.
			for (DynamicObject entryBank : entryBanks) {
				if (entryBank.getPkValue().equals(entryKey)) {
					bankInfo = entryBank;
				}
			}
		}
		return setAccountInfo(payerType, bankInfo);
	}

	/**
	 * 查询银行帐号信息
	 * 
	 * @param payeeType 账号类型
	 * @param entryKey 银行账户ID
	 * @return
	 */
	public static AccountInfo getBankInfoV1(String payeeType, long entryKey) {
		DynamicObject bankInfo = null;
		if (PayerTypeEnum.CASORG.getType().equals(payeeType)) {
			// Same lookup as getBankInfo, except that the CASORG default flag comes from
			// isdefaultpay.
			bankInfo = QueryServiceHelper.queryOne(CASACCOUNTENTITY,
					"id,bankaccountnumber as " + BANKACCOUNT + "," + "company.name as " + ACCOUNTNAME + "," + "bank.bebank as " + BANK
							+ ",currency,isdefaultpay as " + ISDEFAULT,
					new QFilter[] { new QFilter("id", QCP.equals, entryKey) });
		} else if (PayerTypeEnum.PAYER.getType().equals(payeeType)) {
			bankInfo = QueryServiceHelper.queryOne(PAYERACCOUNTENTITY,
					ID + "," + "payeraccount as " + BANKACCOUNT + "," + "payer.name as " + ACCOUNTNAME + "," + "payerbank.id as " + BANK + "," + CURRENCY
							+ "," + "isdefault as " + ISDEFAULT,
					new QFilter[] { new QFilter("id", QCP.equals, entryKey) });
		} else {
			DynamicObject accountBank = BusinessDataServiceHelper.loadSingle(payeeType,
					ID + "," + BANKACCOUNT + "," + ACCOUNTNAME + "," + BANK + "," + CURRENCY + "," + ISDEFAULT,
					new QFilter[] { new QFilter("entry_bank.id", QCP.equals, entryKey) });

			if (accountBank == null) {
				return null;
			}

			DynamicObjectCollection entryBanks = accountBank.getDynamicObjectCollection(ENTRY_BANK);
			if (entryBanks.size() < 0) {
				return null;
			}

			// Same row search as getBankInfo: the last matching entry_bank row is kept.
			for (DynamicObject entryBank : entryBanks) {
				if (entryBank.getPkValue().equals(entryKey)) {
					bankInfo = entryBank;
				}
			}
		}
		return setAccountInfo(payeeType, bankInfo);
	}

	/**
	 * Only CASORG is looked up, by account id, with bank unaliased; every other type returns null.
	 */
	public static AccountInfo getPayeeBankInfo(String payerType, long entryKey) {
		DynamicObject bankInfo = null;
		if (PayerTypeEnum.CASORG.getType().equals(payerType)) {
			bankInfo = QueryServiceHelper.queryOne(CASACCOUNTENTITY, "id,bankaccountnumber as " + BANKACCOUNT + ","
					+ "company.name as " + ACCOUNTNAME + "," + BANK + ",currency,isdefaultrec as " + ISDEFAULT,
					new QFilter[] { new QFilter("id", QCP.equals, entryKey) });
		}
		return setAccountInfo(payerType, bankInfo);
	}

	/**
	 * Dispatches on the changed property. A change to the payee text turns payeeaccount editing on
	 * or off, depending on whether the text is non-empty. A payee type change clears the old
	 * payee. Any other property is read as a DynamicObject whose name and id are copied into the
	 * payee fields.
	 */
	public static void setPayeeProperty(IFormView view, IDataModel model, String propName, String payeeType) {
		if (PAYEE.equals(propName)) {
			String payeeVal = (String) model.getValue(PAYEE);
			if (kd.bos.util.StringUtils.isNotEmpty(payeeVal)) {
				view.setEnable(Boolean.TRUE, new String[] { PAYEEACCOUNT });
			} else {
				view.setEnable(Boolean.FALSE, new String[] { PAYEEACCOUNT });
			}
		} else {
			if (PAYEETYPE.equals(propName)) {
				clearOldPayee(view, payeeType);
			} else {
				DynamicObject payee = (DynamicObject) model.getValue(propName);
				if (payee != null) {
					// The trimmed localized name is written before beginInit. The id is written
					// inside the init block, where the bank fields are also nulled, and each field
					// is refreshed once endInit has run.
					model.setValue(PAYEE, payee.getLocaleString("name").toString().trim());
					model.beginInit();
					model.setValue(PAYEE_ID, payee.getString(ID));
					model.setValue(PAYEEACCOUNT, null);
					model.setValue(PAYEEBANK, null);
					model.setValue(PAYEEACCBANK, null);
					model.endInit();
					view.updateView(PAYEE);
					view.updateView(PAYEE_ID);
					view.updateView(PAYEEACCOUNT);
					view.updateView(PAYEEBANK);
					view.updateView(PAYEEACCBANK);
				}
			}
		}
	}

	/**
	 * Row variant: the same dispatch, applied to the mutilpayee* fields of rowIndex.
	 */
	public static void setPayeeProperty(IFormView view, IDataModel model, String propName, String payeeType,
										int rowIndex) {

		if (MUTIL_PAYEE.equals(propName)) {
			String payeeVal = (String) model.getValue(MUTIL_PAYEE, rowIndex);
			if (kd.bos.util.StringUtils.isNotEmpty(payeeVal)) {
				view.setEnable(Boolean.TRUE, rowIndex, new String[] { MUTIL_PAYEEACCOUNT });
			} else {
				view.setEnable(Boolean.FALSE, rowIndex, new String[] { MUTIL_PAYEEACCOUNT });
			}
		} else {
			if (MUTIL_PAYEETYPE.equals(propName)) {
				clearOldPayee(view, payeeType, rowIndex);
			} else {
				DynamicObject payee = (DynamicObject) model.getValue(propName, rowIndex);
				if (payee != null) {
					// As in the header version, the name is written outside the init block and the
					// remaining fields inside it, and each is then refreshed on rowIndex.
					model.setValue(MUTIL_PAYEE, payee.getLocaleString("name").toString().trim(), rowIndex);
					model.beginInit();
					model.setValue(MUTIL_PAYEE_ID, payee.getString(ID), rowIndex);
					model.setValue(MUTIL_PAYEEACCOUNT, null, rowIndex);
					model.setValue(MUTIL_PAYEEBANK, null, rowIndex);
					model.setValue(MUTIL_PAYEEACCBANK, null, rowIndex);
					model.endInit();
					view.updateView(MUTIL_PAYEE, rowIndex);
					view.updateView(MUTIL_PAYEE_ID, rowIndex);
					view.updateView(MUTIL_PAYEEACCOUNT, rowIndex);
					view.updateView(MUTIL_PAYEEBANK, rowIndex);
					view.updateView(MUTIL_PAYEEACCBANK, rowIndex);
				}
			}
		}
	}
}
