/*
 * Refreshes the list after a successful "sync_taxcode" operation. Before the refresh, it asks
 * SpbmAndSlvService to pull tax classification codes from the platform for each matching
 * enterprise. querySpmbOrSlv can pull rates instead when passed false.
 */
package kd.imc.bdm.lqpt.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.lqpt.service.SpbmAndSlvService;

public class LqptTaxCodeListPlugin extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("sync_taxcode".equals(afterDoOperationEventArgs.getOperateKey())
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // Passing true requests classification codes rather than rates. The refresh comes
            // after the calls so that the list shows the newly synced data.
            querySpmbOrSlv(true);
            this.getView().invokeOperation("refresh");
        }

    }

    /**
     * 从乐企同步税收分类编码或税率
     */
    public void querySpmbOrSlv(boolean queryTaxCode) {
        // Only enterprises with issuechannel "2" and enterpriserole "1" are synced, and only their
        // number field is read.
        QFilter qFilter = new QFilter("issuechannel", "=", "2").and("enterpriserole", "=", "1");
        DynamicObjectCollection baseInfos = QueryServiceHelper.query("bdm_enterprise_baseinfo",
                "number", qFilter.toArray());

        // If no enterprise matches, no service is created or called. Otherwise a single service
        // instance handles the enterprises one at a time.
        if (baseInfos.size() != 0) {
            SpbmAndSlvService spbmAndSlvService = new SpbmAndSlvService();
            for (DynamicObject baseInfo : baseInfos) {
                if (queryTaxCode) {
                    spbmAndSlvService.querySpbmFromLq(baseInfo.getString("number"));
                } else {
                    spbmAndSlvService.queryLvFromLq(baseInfo.getString("number"));
                }

            }
        }
    }
}
