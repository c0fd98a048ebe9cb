/*
 * Scheduled task that syncs data for every taxpayer whose issuechannel is "2" in
 * bdm_enterprise_baseinfo. For each non-blank tax number it fetches and saves base and risk
 * information through TaxpayerService. It then downloads the credit limit through SxedService when
 * none is stored yet. After that pass it runs SpbmAndSlvService.querySpbmAndSlv for the rows whose
 * enterpriserole is "1".
 */
package kd.imc.bdm.lqpt.schedule;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.lqpt.service.SpbmAndSlvService;
import kd.imc.bdm.lqpt.service.SxedService;
import kd.imc.bdm.lqpt.service.TaxpayerService;

import org.apache.commons.collections.CollectionUtils;

/**
 * 查询定时任务
 *
 */
public class TaxpayerQueryTask extends AbstractTask {


    private static final Log logger = LogFactory.getLog(TaxpayerQueryTask.class);

    /**
     * Returns null, so this task supplies no message handler.
     */
    @Override
    public MessageHandler getMessageHandle() {
        return null;
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("纳税人风险/基本信息查询保存定时任务开始...");
        //查询渠道对接清单查询所有纳税人
        DynamicObjectCollection epInfoList = getAllTaxNo();
        if (CollectionUtils.isEmpty(epInfoList)) {
            logger.info("纳税人风险/基本信息查询保存，未找到税号");
            return;
        }
        // Exceptions for one tax number are caught inside queryBaseInfo and downLoadSxed, so the
        // loop goes on to the next number.
        for (DynamicObject epInfo : epInfoList) {
            String taxNo = epInfo.getString("number");
            if (StringUtils.isBlank(taxNo)) {
                continue;
            }
            logger.info("同步基本信息{}开始", taxNo);
            queryBaseInfo(taxNo);
            //下载授信额度
            downLoadSxed(taxNo);
            logger.info("同步基本信息{}结束", taxNo);
        }

        // This second pass runs only after every number has been synced. It checks for no blank
        // numbers and has no try, so an exception from querySpbmAndSlv leaves execute and skips
        // the remaining rows.
        List<DynamicObject> accessEpInfos = epInfoList.stream()
                .filter(epInfo -> "1".equals(epInfo.getString("enterpriserole")))
                .collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(accessEpInfos)) {
            SpbmAndSlvService spbmAndSlvService = new SpbmAndSlvService();
            for (DynamicObject accessEpInfo : accessEpInfos) {
                spbmAndSlvService.querySpbmAndSlv(accessEpInfo.getString("number"));
            }
        }
    }

    private void queryBaseInfo(String taxNo) {
        TaxpayerService taxpayerService = new TaxpayerService();
        try {
            taxpayerService.queryAndSaveBaseInfo(taxNo);
        } catch (Exception e) {
            logger.error("同步基本信息失败" + taxNo, e);
        }
        // Risk info is fetched in its own try, so it still runs when the base-info step throws.
        try {
            taxpayerService.queryAndSaveRiskInfo(taxNo);
        } catch (Exception e) {
            logger.error("同步风险信息失败" + taxNo, e);
        }
    }

    private void downLoadSxed(String taxNo) {
        try {
            SxedService sxedService = new SxedService();
            DynamicObject sxedObject = sxedService.getDynamicObject(taxNo);
            // A download happens only when getDynamicObject finds no stored record, so an existing
            // credit limit is left as it is.
            if (sxedObject == null) {
                sxedService.downLoadSxedFromLqpt(taxNo);
            }
        } catch (Exception e) {
            logger.error("同步授信额度失败" + taxNo, e);
        }
    }


    private DynamicObjectCollection getAllTaxNo() {
        QFilter qFilter = new QFilter("issuechannel", "=", "2");
        return QueryServiceHelper.query("bdm_enterprise_baseinfo", String.join(","
                , "number", "enterpriserole"), qFilter.toArray());
    }
}
