/*
 * Checks that ApiLogService saves its record on the API-log pool and purges rows older than the
 * configured save_day, at most once a day.
 */
package kd.imc.bdm.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.runner.ScriptRun;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.util.DateUtils;

class ApiLogServiceTest {

    private static void oldLog(long id, int daysAgo) {
        DataStore.put("bdm_api_log", Map.of("id", id, "createdate", DateUtils.addDay(new Date(), -daysAgo)));
    }

    private static List<Object> logIds() {
        return Arrays.stream(BusinessDataServiceHelper.load("bdm_api_log", "id", null)).map(DynamicObject::getPkValue).toList();
    }

    @Test
    void callIsLoggedOnThePoolAndOldLogsArePurgedOnceADay() throws Exception {
        ScriptRun.fresh();
        DataStore.put("invsm_param_configuration", Map.of("config_type", "api_log", "config_key", "save_day", "config_value", "7"));
        oldLog(1, 10);
        oldLog(2, 3);
        // The access_token parameter is dropped from the stored URL while k=1 stays.
        new ApiLogService("sys:INVOICE.OPEN", "http://127.0.0.1:1/cb?access_token=ab12&k=1", "{\"a\":1}").saveLog("{\"success\":true}");
        // Waiting on an empty task submitted after the save lets the asynchronous save finish
        // before the store is read.
        ThreadPoolsHelper.addApiLogThreadPool.submit(() -> { }).get();
        List<Object> ids = logIds();
        assertEquals(2, ids.size());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(ids.get(1), "bdm_api_log");
        assertEquals("http://127.0.0.1:1/cb?k=1", saved.getString("requesturl"));
        assertEquals("{\"success\":true}", saved.getString("response_tag"));
        assertNotNull(saved.get("taketime"));

        // A second save on the same day skips the purge, so the 40-day log survives and four rows
        // remain.
        oldLog(3, 40);
        new ApiLogService("sys", "http://127.0.0.1:1/cb", "{}").saveLog("ok");
        ThreadPoolsHelper.addApiLogThreadPool.submit(() -> { }).get();
        assertEquals(4, logIds().size());
    }
}
