/*
 * Builds a BillShowParameter for opening one record of a given form with a chosen show type and
 * operation status; it only prepares the parameter and opens nothing itself.
 */
package kd.fi.fr.utils;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;

/**
 * 打开单据工具类
 *
 */
public class OpenFormUtils {

    /**
     * 打开单据——新页面
     *
     * @param formId
     *            单据标识
     * @param pkId
     *            数据ID
     * @param showType
     *            打开样式
     * @param operationStatus
     *            操作状态
     * @return 单据编辑参数
     */
    public static BillShowParameter openBillNewPage(String formId, Long pkId,
                                                    ShowType showType, OperationStatus operationStatus) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(formId);
        billShowParameter.setPkId(pkId);
        // The open style already held by the new parameter is edited in place rather than
        // replaced.
        billShowParameter.getOpenStyle().setShowType(showType);
        billShowParameter.setStatus(operationStatus);
        return billShowParameter;
    }
}
