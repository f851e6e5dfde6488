// Stand-in for the host platform's API: a list control of bills; refreshes are counted.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    private int refreshCount;
    private final EntryState entryState = new EntryState();

    public BillList(String key) {
        super(key);
    }

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public EntryState getEntryState() {
        return entryState;
    }
}
