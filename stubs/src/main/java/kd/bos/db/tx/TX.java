// Stand-in for the host platform's API: opens transactions over the stand-in's store.
package kd.bos.db.tx;

import kd.bos.servicehelper.DataStore;

public final class TX {

    private TX() {
    }

    /** A new transaction named by key; the stand-in keeps the store's state to roll back to. */
    public static TXHandle requiresNew(String key) {
        return new TXHandle(DataStore.snapshot());
    }
}
