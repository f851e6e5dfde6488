// Stand-in for the host platform's API: identifies a bill in a bill-link (BOTP) tree.
package kd.bos.entity.botp.runtime;

public class BFRowId {

    private final Long billId;

    public BFRowId(Long billId) {
        this.billId = billId;
    }

    public Long getBillId() {
        return billId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BFRowId && billId.equals(((BFRowId) o).billId);
    }

    @Override
    public int hashCode() {
        return billId.hashCode();
    }
}
