// Stand-in for the host platform's API: formats values by a user's format settings.
package kd.bos.entity.format;

import java.math.BigDecimal;
import java.text.Format;

public interface IFormat {

    Format getFormat(FormatObject formatObject);

    /**
     * The formatted text of value shown by the currency format: zero without a sign, a negative
     * amount in the currency format's shape.
     */
    String formatZeroPos(String text, BigDecimal value, String currencyFormat);
}
