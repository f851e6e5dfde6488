/*
 * Looks up the account a payer pays from on a corporate reimbursement bill. queryPayerAccount
 * picks a company's default paying bank account for a currency, queryPayerAccountByOrg picks an
 * organization's default paying cash account, and queryBankPK finds the bank of a given bank
 * account. Each method builds its filters, reads one row with queryOne and copies only the fields
 * it needs into its result, with no state shared between calls.
 */
package kd.fi.fr.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fr.dto.BankAccountDTO;
import kd.fi.fr.dto.CasAccountDTO;

/**
 * @description: 对公报账单查询工具类
 */
public class GLReimBillHelper {

    private static final String BD_ACCOUNTBANKS = "bd_accountbanks";
    private static final String CAS_ACCOUNTCASH = "cas_accountcash";

    /**
     * 查询付款人付款账户
     * @param payerId  公司企业PK
     * @return BankAccountDTO 银行账号实体
     */
    public static BankAccountDTO queryPayerAccount(Long payerId,Long currencyId,String settlementtype) {
        // All filters must hold together, so an account qualifies only when it belongs to the
        // company, is the default paying account, has normal status, carries the given currency
        // and has type in_out or out.
        QFilter[] qFilArr = new QFilter[6];
        qFilArr[0] = new QFilter("company", "=", payerId);
        qFilArr[1] = new QFilter("isdefaultpay", "=", '1');
        qFilArr[2] = new QFilter("acctstatus","=","normal");
        qFilArr[3] = new QFilter("currency.fbasedataid","=",currencyId);
        //企业银行账号账户类型in_out:收付,out:付款 过滤
        qFilArr[4] = new QFilter("accttype","in",new String[]{"in_out", "out"});
        // A settlement type of "14" restricts the search to virtual accounts, and any other
        // non-empty type restricts it to non-virtual ones; an empty type leaves the sixth slot
        // unset.
        if(StringUtils.isNotEmpty(settlementtype)){
            qFilArr[5] = new QFilter("isvirtual", "=", StringUtils.equals("14",settlementtype));
        }

        DynamicObject dynObj = QueryServiceHelper.queryOne(BD_ACCOUNTBANKS, "id,bankaccountnumber,bank", qFilArr);
        // When no account matches, the method returns null instead of an empty DTO, so callers
        // must check the result before reading the bank or the number.
        if(dynObj != null){
            BankAccountDTO bankAccount = new BankAccountDTO();
            bankAccount.setId(dynObj.getLong("id"));
            bankAccount.setBank(dynObj.getLong("bank"));
            bankAccount.setAccountNumber(dynObj.getString("bankaccountnumber"));
            return bankAccount;
        }
        return null;
    }

    /**
     * 查询付款人付款账户,根据对公报账单组织过滤现金账户
     * 默认账户：是
     * 启用
     * 币别：币别
     */
    public static CasAccountDTO queryPayerAccountByOrg(Long payerId,Long currencyId) {
        // The organization is matched on the org field of the cash account; the account must also
        // be the default payer, have close status "0", be enabled and carry the given currency,
        // otherwise the result is null.
        QFilter[] qFilArr = new QFilter[5];
        qFilArr[0] = new QFilter("org", "=", payerId);
        qFilArr[1] = new QFilter("isdefaultpayer", "=", '1');
        qFilArr[2] = new QFilter("closestatus","=","0");
        qFilArr[3] = new QFilter("enable","=","1");
        qFilArr[4] = new QFilter("currency.fbasedataid","=",currencyId);
        DynamicObject dynObj = QueryServiceHelper.queryOne(CAS_ACCOUNTCASH, "id,number", qFilArr);
        if(dynObj != null){
            CasAccountDTO  casAccountDTO = new CasAccountDTO();
            casAccountDTO.setId(dynObj.getLong("id"));
            casAccountDTO.setCasAccountNumber(dynObj.getString("number"));
            return casAccountDTO;
        }
        return null;
    }

    /**
     * 查询银行账号对应的开户行主键
     */
    public static Long queryBankPK(Long bankAccountId) {
        QFilter[] qFilArr = new QFilter[1];
        qFilArr[0] = new QFilter("id", "=", bankAccountId);

        DynamicObject dynObj = QueryServiceHelper.queryOne(BD_ACCOUNTBANKS, "id,bank", qFilArr);
        if(dynObj != null){
            return dynObj.getLong("bank");
        }
        // A missing bank account yields 0L rather than null, so callers test for zero to detect
        // it.
        return 0L;
    }
}
