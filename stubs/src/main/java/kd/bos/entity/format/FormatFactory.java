// Stand-in for the host platform's API: gives the formatter of a kind of value.
package kd.bos.entity.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;

public class FormatFactory {

    /** The formatter of the type; the stand-in knows numbers only. */
    public static IFormat get(FormatTypes type) {
        return new NumberFormat();
    }

    /** Two decimals, grouped by thousands, with the user's decimal and group symbols. */
    private static class NumberFormat implements IFormat {

        @Override
        public Format getFormat(FormatObject formatObject) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
            symbols.setDecimalSeparator(formatObject.getDecimalSymbol().charAt(0));
            symbols.setGroupingSeparator(formatObject.getGroupSymbol().charAt(0));
            DecimalFormat format = new DecimalFormat("#,##0.00", symbols);
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format;
        }

        @Override
        public String formatZeroPos(String text, BigDecimal value, String currencyFormat) {
            if (value == null || value.signum() >= 0 || !text.startsWith("-")) {
                return text;
            }
            String digits = text.substring(1);
            if (digits.matches("[^1-9]*")) {
                return digits;
            }
            return currencyFormat != null && currencyFormat.contains("#") ? currencyFormat.replace("#", digits) : text;
        }
    }
}
