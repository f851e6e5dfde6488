/*
 * A cash account found by GLReimBillHelper.queryPayerAccountByOrg: its id and its number.
 */
package kd.fi.fr.dto;

public class CasAccountDTO {

    private Long id;

    private String casAccountNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCasAccountNumber() {
        return casAccountNumber;
    }

    public void setCasAccountNumber(String casAccountNumber) {
        this.casAccountNumber = casAccountNumber;
    }
}
