// Stand-in for the host platform's API: database utilities; here only the generation of unique long ids.
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {

    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    /**
     * A new id, unique across all entities.
     */
    public static long genLongId(String tableName) {
        return NEXT_ID.incrementAndGet();
    }
}
