/*
 * Runs the lqpt test console, the tax code sync and the scheduled tasks through scripts, and
 * drives the console's vehicle tax group directly against RemoteServer. Checks come from the
 * transcripts, the console result field and the data store. The taxpayer constants and the one
 * helper are inherited.
 */
package kd.imc.bdm.lqpt;

import static kd.bos.stub.runner.ScriptRun.has;
import static kd.bos.stub.runner.ScriptRun.map;
import static kd.bos.stub.runner.ScriptRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

import kd.bos.stub.form.StubView;
import kd.bos.stub.remote.RemoteServer;
import kd.bos.stub.store.DataStore;
import kd.bos.stub.store.Values;
import kd.imc.bdm.formplugin.lqpt.LqptTestPlugin;

/** The test console, the tax code list and the tasks as the runner opens and runs them (the example scripts). */
class LqptJobsTest extends LqptTestSupport {

    @Test
    void testConsoleItems() throws Exception {
        String out = run("lqpt-testconsole.json");
        has(out, "message: {\"data\":{\"fxnasrbz\":\"N\",\"fxnsrlx\":\"03\",\"nsrxydj\":\"B\",\"nsryjjb\":\"03\"},\"description\":\"成功\",\"errcode\":\"0000\"",
                "乐企接口响应解密结果 :{\"returncode\":\"00\",\"returnmsg\":\"成功\",\"sxedsq\"", "\"httpStatusCode\":404", "出错：",
                "--------查验能力--------", "接口编码：CXHGJKSTSGXQRCLJG", "deleted bdm_lqpt_sxed id=", "deleted bdm_lqpt_yfm id=");
        // The console output must not include the collection group.
        assertFalse(out.contains("归集能力"), out);
        // The transcript shows the credit quota and pre-assigned range rows deleted, and no
        // invoice number rows are left.
        assertTrue(DataStore.find("bdm_lqpt_invoiceno", null, "id", -1).isEmpty());
    }

    @Test
    void vehicleTaxGroupCallsOnlyItsOwnUrl() {
        StubView v = StubView.open("bdm_lqpt_test", false, List.of(new LqptTestPlugin()), null, null, null);
        // Points the service URL at RemoteServer's 202052 path so that every call can be counted
        // below.
        map("nsrsbh", A, "leqiid", "LQ330100000001", "leqisecret", SECRET_A, "dsccs_url", RemoteServer.baseUrl() + "/lqpt/202052/")
                .forEach((k, val) -> v.getModel().setValue(k, val));
        v.click("baritemap1", null);
        String result = (String) v.getModel().getValue("result");
        // The group makes 17 requests, all to that one URL, and none of them fail.
        assertEquals(17, StringUtils.countMatches(result, "请求乐企接口地址：" + RemoteServer.baseUrl() + "/lqpt/202052/"), result);
        assertFalse(result.contains("出错"), result);
    }

    @Test
    void syncTaxCodeReplacesTheCodes() throws Exception {
        String out = run("lqpt-taxcode.json");
        has(out, "deleted bdm_lqpt_spbm id=500", "operation refresh ok");
        // After stored code 500 is deleted, four codes are left.
        assertEquals(4, DataStore.find("bdm_lqpt_spbm", null, "id", -1).size());
    }

    @Test
    void tasks() throws Exception {
        run("lqpt-tasks.json");
        assertEquals("杭州示例贸易有限公司", DataStore.get("bdm_enterprise_info", 12L).getString("nsrmc"));
        assertEquals(3, DataStore.find("bdm_lqpt_sxed", null, "id", -1).size(), "none for the unknown tax number");
        assertEquals(4, DataStore.find("bdm_lqpt_sl", null, "id", -1).size());
        // The last day of the current month, for example the 30th in a 30-day month.
        LocalDate end = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth());
        assertEquals(Values.toDate(end), one("bdm_lqpt_sxed", "nsrsbh", C).getDate("syqjz"));
    }
}
