/*
 * Scheduled task that asks SxedService to adjust the credit-limit time for each taxpayer. It reads
 * number and enterpriserole from bdm_enterprise_baseinfo where issuechannel is "2", stops early
 * when that query returns nothing, and then calls updateSxedTime once for each non-blank tax
 * number.
 */
package kd.imc.bdm.lqpt.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.lqpt.service.SxedService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SxedValidTimeAdjustTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(SxedValidTimeAdjustTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("授信额度调整定时任务开始...");
        //查询渠道对接清单查询所有纳税人
        DynamicObjectCollection epInfoList = QueryServiceHelper.query("bdm_enterprise_baseinfo", String.join(","
                , "number", "enterpriserole"), new QFilter("issuechannel", "=", "2").toArray());
        if (CollectionUtils.isEmpty(epInfoList)) {
            logger.info("授信额度调整，未找到税号");
            return;
        }
        for (DynamicObject epInfo : epInfoList) {
            String taxNo = epInfo.getString("number");
            // Rows with a blank number are skipped without a log line.
            if (StringUtils.isBlank(taxNo)) {
                continue;
            }
            logger.info("授信额度调整{}开始", taxNo);

            // The try sits inside the loop, so a failure for one tax number is logged and the loop
            // goes on to the next one.
            try {
                SxedService sxedService = new SxedService();
                sxedService.updateSxedTime(taxNo);
            } catch (Exception e) {
                logger.error("授信额度调整失败" + taxNo, e);
            }
            logger.info("授信额度调整{}结束", taxNo);
        }
    }
}
