// Stand-in for the host platform's API: an open transaction over the stand-in's store.
package kd.bos.db.tx;

import kd.bos.servicehelper.DataStore;

public class TXHandle implements AutoCloseable {

    private final Object snapshot;
    private boolean rollback;

    TXHandle(Object snapshot) {
        this.snapshot = snapshot;
    }

    public void markRollback() {
        rollback = true;
    }

    /** Commits, or, after markRollback, puts the store back as it was when the handle opened. */
    @Override
    public void close() {
        if (rollback) {
            DataStore.restore(snapshot);
        }
    }
}
