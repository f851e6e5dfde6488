// Stand-in for the host platform's API: reads the bill-link (BOTP) records between bills.
package kd.bos.servicehelper.botp;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BFTrackerServiceHelper {

    /**
     * For each given bill of the entity that has botp_billtracker rows naming it as target, a node
     * whose source nodes are its direct upstream bills; bills without such rows get no node. The
     * stand-in reads direct links only, whatever onlyDirect says.
     */
    public static Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityName, Long[] billIds,
                                                                boolean onlyDirect) {
        Map<Long, BFRowLinkUpNode> nodes = new LinkedHashMap<>();
        QFilter[] filters = {new QFilter("tbillentity", "=", entityName), new QFilter("tbillid", "in", billIds)};
        for (DynamicObject row : QueryServiceHelper.query("botp_billtracker", "sbillid,tbillid", filters)) {
            Long targetId = row.getLong("tbillid");
            BFRowLinkUpNode node = nodes.get(targetId);
            if (node == null) {
                node = new BFRowLinkUpNode();
                nodes.put(targetId, node);
            }
            node.getSNodes().put(new BFRowId(row.getLong("sbillid")), new BFRowLinkUpNode());
        }
        return nodes;
    }
}
