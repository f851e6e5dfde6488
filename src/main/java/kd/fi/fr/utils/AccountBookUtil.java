/*
 * Account book lookups for voucher generation: the id of an org's gl_accountbook of a book type,
 * and whether a bd_accountview account is kept in currencies other than the local one.
 */
package kd.fi.fr.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountBookUtil {

    /**
     * Account currency setting of an account kept in the local currency only.
     */
    private static final String NO_CURRENCY = "nocurrency";

    /**
     * 获取组织指定账簿类型的账簿，不存在时返回0
     */
    public static Long getAccountBook(long orgId, long bookTypeId) {
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter typeFilter = new QFilter("bookstype", "=", bookTypeId);
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "id", new QFilter[]{orgFilter, typeFilter});
        return book == null ? 0L : book.getLong("id");
    }

    /**
     * 科目是否核算外币
     */
    public static boolean isSupportOtherCurrency(long accountId) {
        DynamicObject account = QueryServiceHelper.queryOne("bd_accountview", "acctcurrency",
                new QFilter[]{new QFilter("id", "=", accountId)});
        return account != null && !NO_CURRENCY.equals(account.getString("acctcurrency"));
    }
}
