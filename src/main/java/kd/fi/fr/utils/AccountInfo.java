/*
 * A payer's or payee's bank account as ReimbursePayerAcctUtils.setAccountInfo assembles it from any
 * of its sources; the fill methods read the account number, the bank and the id.
 */
package kd.fi.fr.utils;

public class AccountInfo {

    private long id;

    private String account;

    private String accountName;

    private boolean isDefault;

    private long accountBankId;

    private Object beBank;

    private Object currency;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setAccountBankId(long accountBankId) {
        this.accountBankId = accountBankId;
    }

    public Object getBeBank() {
        return beBank;
    }

    public void setBeBank(Object beBank) {
        this.beBank = beBank;
    }

    public void setCurrency(Object currency) {
        this.currency = currency;
    }
}
