// Stand-in for the host platform's API: a user's number format settings.
package kd.bos.entity.format;

public class FormatObject {

    private final String decimalSymbol;
    private final String groupSymbol;
    private final String currencyFormat;

    /**
     * currencyFormat shows a negative amount, "#" standing for its digits: "-#", "(#)", "#-".
     */
    public FormatObject(String decimalSymbol, String groupSymbol, String currencyFormat) {
        this.decimalSymbol = decimalSymbol;
        this.groupSymbol = groupSymbol;
        this.currencyFormat = currencyFormat;
    }

    public String getDecimalSymbol() {
        return decimalSymbol;
    }

    public String getGroupSymbol() {
        return groupSymbol;
    }

    public String getCurrencyFormat() {
        return currencyFormat;
    }
}
