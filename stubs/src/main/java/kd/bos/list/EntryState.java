// Stand-in for the host platform's API: the paging state of a list control.
package kd.bos.list;

public class EntryState {

    private boolean keepPageData;

    public boolean isKeepPageData() {
        return keepPageData;
    }

    public void setKeepPageData(boolean keepPageData) {
        this.keepPageData = keepPageData;
    }
}
