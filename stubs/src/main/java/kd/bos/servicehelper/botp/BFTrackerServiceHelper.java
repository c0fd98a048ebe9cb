// Stand-in for the host platform's business-flow tracker: answers from link records of entity "botp_link" in the store.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.DataStore;

/** A "botp_link" record {sourceEntity, sourceId, targetEntity, targetId} says the target bill was made from the source bill. */
public class BFTrackerServiceHelper {
    private BFTrackerServiceHelper() {
    }

    /** One node per target bill id, its sources (and theirs, upwards) as sNodes; entryIds are not used here. */
    public static List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, Long[] billIds, Long[] entryIds) {
        List<BFRowLinkUpNode> nodes = new ArrayList<>();
        for (Long id : billIds == null ? new Long[0] : billIds) {
            nodes.add(node(entityNumber, id, new HashSet<>()));
        }
        return nodes;
    }

    private static BFRowLinkUpNode node(String entity, Long id, Set<BFRowId> seen) {
        BFRowLinkUpNode node = new BFRowLinkUpNode(new BFRowId(entity, id));
        if (seen.add(node.getRowId())) {
            QFilter f = new QFilter("targetEntity", "=", entity).and("targetId", "=", id);
            for (DynamicObject link : DataStore.find("botp_link", f.toArray(), "id", -1)) {
                BFRowLinkUpNode src = node(link.getString("sourceEntity"), link.getLong("sourceId"), seen);
                node.getSNodes().put(src.getRowId(), src);
            }
        }
        return node;
    }
}
