/*
 * Records one API call as a bdm_api_log entity. The constructor fills in the request data and
 * starts the clock. saveLog then adds the response and elapsed time and saves the entity on a
 * thread pool. The same pooled task purges entries older than the configured retention.
 */
package kd.imc.bdm.common.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * api接口日志记录服务
 */
public class ApiLogService {

	private static Log LOGGER = LogFactory.getLog(ApiLogService.class);
	
	private DynamicObject apiLog;
	
	private long startTime;

	public ApiLogService(String request, String requestUrl, String requestStr) {
		try {
			startTime = System.currentTimeMillis();
			apiLog = BusinessDataServiceHelper.newDynamicObject("bdm_api_log");
			apiLog.set("createdate", new Date());
			// The "response" column holds the trace id; the real response goes into response_tag
			// in saveLog.
			apiLog.set("response", RequestContext.get().getTraceId());
			apiLog.set("request", request);
			apiLog.set("request_tag", requestStr);
			// Removes the access_token parameter and its trailing ampersand, so
			// "/api?access_token=ab12&x=1" becomes "/api?x=1".
			apiLog.set("requesturl", requestUrl.replaceAll("access_token=[0-9a-zA-Z]*&?", ""));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	public void saveLog(String response) {
		try {
			ThreadPoolsHelper.addApiLogThreadPool.execute(() -> {
				// Measured inside the task, so the time also covers any wait in the pool queue.
				apiLog.set("taketime", (System.currentTimeMillis() - startTime));
				apiLog.set("response_tag", response);
				ImcSaveServiceHelper.save(this.apiLog);
				// old logs are purged at most once a day
				if (StringUtils.isNotBlank(CacheHelper.get("bdm_api_log_delte"))) {
					return;
				}
				// The day count is negative, so with the default of 30 the entries created more
				// than 30 days ago are deleted.
				DeleteServiceHelper.delete("bdm_api_log", (new QFilter("createdate", "<", DateUtils.addDay(new Date(), getApiLogSaveDay()))).toArray());
				long time = DateUtils.trunc(DateUtils.addDay(new Date(), 1)).getTime();
				long remain = (time - System.currentTimeMillis()) / 1000L;
				if (remain > 0L) {
					// remain is below 86400, so the int cast cannot overflow.
					CacheHelper.put("bdm_api_log_delte", "bdm_api_log_delte", (int) remain);
				}
			});
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}	
	}
	
	private int getApiLogSaveDay(){
		int day=30;
		try {
			day = Integer.parseInt(ImcConfigUtil.getValue("api_log", "save_day"));
		} catch (Exception e) {
			// keep the default of 30 days
		}
		// Negated for DateUtils.addDay, so a save_day of "7" yields -7.
		return 0-day;
	}
}
