// Stand-in for the host platform's API: a bill and the upstream (source) bills it was made from.
package kd.bos.entity.botp.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class BFRowLinkUpNode {

    private final Map<BFRowId, BFRowLinkUpNode> sNodes = new LinkedHashMap<>();

    /** The source nodes, keyed by their row ids. */
    public Map<BFRowId, BFRowLinkUpNode> getSNodes() {
        return sNodes;
    }
}
