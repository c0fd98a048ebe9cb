/*
 * Rebuilds the bdm_equipment_relate_org rows for given device numbers from each organization's
 * devlist_tag list of device ids. The public entry hands the work to one daemon background thread,
 * so refreshes run one at a time in submission order without blocking the caller. For each
 * matching device, the existing relation rows are deleted and then recreated, and each row records
 * whether the device is that organization's default.
 */
package kd.imc.bdm.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 税控设备(bdm_equipment)与组织的关系：组织的 devlist_tag 记录授权的设备ID，中间表 bdm_equipment_relate_org 由此刷新
 */
public class EquipmentHelper {

    private static final Log LOGGER = LogFactory.getLog(EquipmentHelper.class);
    private static final String RELATE_ORG = "bdm_equipment_relate_org";
    /**
     * Only one thread runs, so refresh tasks execute one after another in submission order; as a
     * daemon thread it does not keep the JVM running.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "equipment-relate-org");
        thread.setDaemon(true);
        return thread;
    });

    private EquipmentHelper() {
    }

    /**
     * 异步按设备编号刷新设备与组织的中间表
     */
    public static void asyncRefreshEuipmentRelateOrg(Object[] devNos) {
        // Returns at once; the future is not kept, so the caller receives no result or error.
        CompletableFuture.runAsync(() -> {
            try {
                refreshEquipmentRelateOrg(devNos);
            } catch (RuntimeException e) {
                LOGGER.error("刷新设备组织关系失败" + Arrays.toString(devNos), e);
                // Rethrowing makes the future complete exceptionally after the error is logged.
                throw e;
            }
        }, EXECUTOR);
    }

    private static void refreshEquipmentRelateOrg(Object[] devNos) {
        // Device numbers not found in bdm_equipment are skipped without error.
        for (DynamicObject equipment : QueryServiceHelper.query("bdm_equipment", "id,devno", new QFilter("devno", "in", Arrays.asList(devNos)).toArray())) {
            String equipmentId = equipment.getString("id");
            String devNo = equipment.getString("devno");
            // Old rows for the device are deleted first, so an organization that no longer lists
            // the device loses its relation.
            DeleteServiceHelper.delete(RELATE_ORG, new QFilter("equipment", "=", equipment.getLong("id")).toArray());
            List<DynamicObject> relations = new ArrayList<>();
            // Example: id 12 matches a tag of 112,5 through like, but the split list 112 and 5
            // lacks 12, so that organization is skipped.
            for (DynamicObject org : QueryServiceHelper.query("bdm_org", "id,devlist_tag,defaultdev",
                    new QFilter("devlist_tag", "like", "%" + equipmentId + "%").toArray())) {
                // like 只做粗筛，逐个比对设备ID
                if (!Arrays.asList(org.getString("devlist_tag").split(",")).contains(equipmentId)) {
                    continue;
                }
                DynamicObject relation = BusinessDataServiceHelper.newDynamicObject(RELATE_ORG);
                relation.set("equipment", equipment.getLong("id"));
                relation.set("org", org.getLong("id"));
                // Compares the device number, not the id, with the organization's defaultdev: 1 on
                // a match, otherwise 0.
                relation.set("isdefault", devNo.equals(org.getString("defaultdev")) ? "1" : "0");
                relations.add(relation);
            }
            // An empty list saves nothing; this runs once per device, after that device's delete.
            ImcSaveServiceHelper.save(relations);
        }
    }
}
