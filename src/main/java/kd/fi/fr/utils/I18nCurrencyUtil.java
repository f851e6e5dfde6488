/*
 * Formats an amount with the current user's number format and prefixes the given currency sign.
 */
package kd.fi.fr.utils;

import java.math.BigDecimal;

import kd.bos.context.RequestContext;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.servicehelper.inte.InteServiceHelper;

public class I18nCurrencyUtil {
    /**
     * 获取国际化币别格式名称
     */
    public static String getI18nCurrencyDisplayName(String sign, BigDecimal decimal) {
        IFormat format = FormatFactory.get(FormatTypes.Number);
        // The number format and the currency format both come from the current request user's
        // settings. formatZeroPos then adjusts the formatted text using the currency format, and
        // sign is prepended unchanged.
        FormatObject fo = InteServiceHelper.getUserFormat(RequestContext.get().getCurrUserId());
        String s = format.getFormat(fo).format(decimal);
        String result = format.formatZeroPos(s, decimal, fo.getCurrencyFormat());
        return sign.concat(result);
    }
}
