/*
 * Covers the lqpt sandbox: the control form's init, virtual init, quota and status change items,
 * the sandbox test case form, the quota sync and validity adjustment operations, and the quota
 * download and return dialog. Most tests run example scripts and check transcript fragments. Two
 * drive the control form directly, and one runs the adjust operation on built records. The sandbox
 * control is reset before each test so its state does not cross between tests.
 */
package kd.imc.bdm.lqpt;

import static kd.bos.stub.runner.ScriptRun.has;
import static kd.bos.stub.runner.ScriptRun.map;
import static kd.bos.stub.runner.ScriptRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.form.StubView;
import kd.bos.stub.op.OperationRunner;
import kd.bos.stub.remote.LqptSandboxControl;
import kd.bos.stub.remote.RemoteServer;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.lqpt.formplugin.LqptSandboxControlPlugin;

/** Jobs 3-7: sandbox control, sandbox test cases, quota sync, validity adjustment and the download/return dialog. */
class LqptSandboxTest extends LqptTestSupport {

    @BeforeEach
    void fresh() {
        LqptSandboxControl.reset();
    }

    @Test
    void controlJob() throws Exception {
        String out = run("sandbox-control.json");
        // The fragments follow the script: a missing tax authority code, an init that saves the
        // parameter and sets the virtual unit, a virtual init that saves enterprise, org and
        // permission, a quota increase and a status change.
        has(out, "notification(tip): 省市级税务机关代码不能为空。", "notification(success): 初始化成功",
                "saved invsm_param_configuration", "set xndwnsrsbh = XN3301067046000022",
                "set xndwnsrmc = 沙箱虚拟单位（杭州示例贸易有限公司）", "saved bdm_enterprise_info",
                "saved bdm_org id=200", "saved bdm_input_permission", "notification(success): 增加授信额度成功",
                "saved bdm_lqpt_sxed id=7 {\"zsxed\":55000", "notification(success): 发票入账抵扣状态变更成功");
        DynamicObject own = DataStore.get("bdm_enterprise_baseinfo", 2);
        assertEquals("LQ330100000002", own.getString("leqiid"), "virtualinit keeps the using unit");
        assertEquals("2", own.getString("enterpriserole"));
        // The control URL is stored as the config_value of the control_url parameter.
        assertEquals(RemoteServer.baseUrl() + "/lqsx", one("invsm_param_configuration", "config_key", "control_url").getString("config_value"));
    }

    @Test
    void virtualInitOfAnAccessUnitKeepsItsOwnLeqiid() {
        // Sets the sandbox flag that the control items require.
        config("sxcsbz", "1");
        DataStore.put("bdm_org", map("id", 200L, "number", "XNORG"));
        StubView v = StubView.open("bdm_lqpt_sandbox_control", false, List.of(new LqptSandboxControlPlugin()), null, null, null);
        map("control_url", RemoteServer.baseUrl() + "/lqsx", "leqiid", "LQ330100000001", "leqisecret", SECRET_A,
            "enterpriserole", "1", "nsrsbh", 1L, "ssjswjgdm", "13300000000", "virtualorg", 200L).forEach((k, val) -> v.getModel().setValue(k, val));
        v.click("init", null);
        // virtualinit runs after init, and enterprise 1 must keep the access unit's own leqiid.
        v.click("virtualinit", null);
        assertEquals("LQ330100000001", DataStore.get("bdm_enterprise_baseinfo", 1).getString("leqiid"));
    }

    @Test
    void controlItemsNeedSandboxFlagAndEachField() {
        StubView v = StubView.open("bdm_lqpt_sandbox_control", false, List.of(new LqptSandboxControlPlugin()), null, null, null);
        // This first click comes before the flag is set, so it gives the first tip in the list
        // below.
        v.click("init", null);
        config("sxcsbz", "1");
        // Dropping the cached bdm_lqpt entry makes the next click see the new flag instead of the
        // earlier missing one.
        CacheHelper.remove("bdm_lqpt");
        // Each step lists field and value pairs and ends with the key to click; each click adds
        // exactly one tip, so the 14 steps plus the first click give the 15 tips expected.
        Object[][] steps = {
            {"init"}, {"control_url", RemoteServer.baseUrl() + "/lqsx", "init"}, {"leqiid", "LQ330100000001", "enterpriserole", "2", "init"},
            {"useleqiid", "LQ330100000002", "init"}, {"leqisecret", SECRET_A, "init"},
            {"nsrsbh", 2L, "ssjswjgdm", "13300000000", "virtualinit"}, {"virtualorg", 102L, "virtualinit"}, {"addsxed"},
            {"ssjswjgdm", "13400000000", "init"}, {"changestatus"}, {"gmfnsrsbh", C, "changestatus"},
            {"fphm", "24332000000000000001", "changestatus"}, {"fprzztdm", "02", "changestatus"},
            {"fpdkztdm", "02", "gmfnsrsbh", X, "changestatus"}};
        for (Object[] s : steps) {
            // The bound i + 1 < length stops before the last element, which is the click key.
            for (int i = 0; i + 1 < s.length; i += 2) {
                v.getModel().setValue((String) s[i], s[i + 1]);
            }
            v.click((String) s[s.length - 1], null);
        }
        // Each tip names the field that the next step fills, so filling fields one at a time walks
        // past each check in turn.
        assertEquals(List.of("未配置沙箱测试标识，请配置后再进行调用控制服务", "控制服务地址不能为空。", "接入单位乐企id不能为空。",
                "使用单位乐企id不能为空。", "接入单位乐企密钥不能为空。", "接入/使用纳税人识别号不能为空。", "虚拟企业组织不能为空。",
                "纳税人[913301067046000022]未进行沙箱企业信息初始化", "授信额度不能为空且应该大于0。", "省市级税务机关代码[13400000000]与纳税人所在地区不符", "购方税号不能为空。", "蓝字发票发票号码不能为空。",
                "发票入账状态不能为空。", "发票抵扣状态不能为空。", "购方税号在系统中不存在或未配置乐企。"), v.shown("tip"));
    }

    @Test
    void testCaseJob() throws Exception {
        String out = run("sandbox-testcase.json");
        has(out, "notification(tip): 请先保存", "operation test cancelled", "notification(error): 请先点击测试",
                "notification(success): 调用成功，请查看测试结果", "url: tempfile/", "notification(tip): 下载结果成功");
        DynamicObjectCollection items = one("bdm_lqpt_sandbox", "leqiid", "LQ330100000001").getDynamicObjectCollection("items");
        List<String> results = new ArrayList<>();
        items.forEach(i -> results.add(i.getString("caseresult")));
        // There is one result per case item, in order: success, failure and empty params.
        assertEquals(List.of("成功", "失败", "empty params"), results);
        String trace = items.get(0).getString("caseresult_tag");
        has(trace, "\"fphm\":\"" + YY + "33", "\"xsfmc\":\"杭州示例科技有限公司\"", "\"sllsh\":\"SL");
        // The trace of the first case must not carry bz or removeKey.
        assertTrue(!trace.contains("\"bz\"") && !trace.contains("removeKey"), trace);
        has(items.get(1).getString("caseresult_tag"), "乐企接口响应http状态码为404");
    }

    @Test
    void syncJobOncePerHour() throws Exception {
        // Puts a creditQuota entry for B before the script runs; the entry is gone afterwards.
        CacheHelper.put("creditQuota_" + B, "1", 60);
        String out = run("sxed-sync.json");
        has(out, "operation syncsxed ok", "saved bdm_lqpt_sxed id=7 {\"zsxed\":50000,\"kysyed\":50000",
                "operation syncsxed failed: 税号913301067046000022在一小时内已同步过授信额度");
        assertNull(CacheHelper.get("creditQuota_" + B));
    }

    @Test
    void validTimeJob() throws Exception {
        String out = run("sxed-validtime.json");
        LocalDate now = LocalDate.now();
        // syqjz is expected to be set to the last day of the current month at midnight.
        has(out, "saved bdm_lqpt_sxed id=8", "\"syqjz\":\"" + now.withDayOfMonth(now.lengthOfMonth()) + " 00:00:00\"",
                "failed: 税号913301067046000022当前日期在授信额度有效期范围内，无需调整。",
                "failed: 税号913301067046000011当前日期不在属期范围内，不能进行调整。", "failed: 接入企业为空");
    }

    /**
     * Builds one bdm_lqpt_sxed record for X with period sq and validity from from to to, runs
     * adjust with the validity adjustment op and returns the result message.
     */
    private static String adjust(String sq, LocalDate from, LocalDate to) {
        DynamicObject sxed = DataStore.toObject("bdm_lqpt_sxed", map("nsrsbh", X, "sq", sq, "syqjq", from, "syqjz", to));
        return OperationRunner.run("bdm_lqpt_sxed", "adjust", new DynamicObject[]{sxed},
                List.of("kd.imc.bdm.lqpt.formplugin.op.LqptSxedValidTimeAdjustOp"), null, null).getMessage();
    }

    @Test
    void validTimeValidatorBranches() {
        LocalDate today = LocalDate.now();
        String month = today.format(DateTimeFormatter.ofPattern("yyyyMM"));
        String inside = "税号" + X + "当前日期在授信额度有效期范围内，无需调整。";
        // A validity from today to today still contains today.
        assertEquals(inside, adjust(month, today, today), "both ends inclusive");
        // The period also passes as yyyy-MM, and a start 40 days back still counts as inside.
        assertEquals(inside, adjust(today.format(DateTimeFormatter.ofPattern("yyyy-MM")), today.minusDays(40), today));
        // a passing row reaches the platform call; the enterprise is unknown, so its message becomes the error
        assertEquals("接入企业为空", adjust(month, today.plusDays(1), today.plusDays(9)), "not yet started");
    }

    @Test
    void downAndBackDialogJob() throws Exception {
        String out = run("sxed-downback.json");
        // The download fragments show a 40000 cap, its refusal and a return of 30000; the return
        // dialog returns isDown false.
        has(out, "title: 授信额度下载", "set applyquota = 40000", "notification(error): 超过可下载额度，剩余可下载额度为：40000.00",
                "returnData: {\"pk\":8,\"operateKey\":\"down\",\"applyquota\":30000,\"isDown\":true}", "close bdm_lqpt_sxed_downback",
                "title: 授信额度退回", "set applyquota = 1234.567", "\"applyquota\":1000,\"isDown\":false}");
    }
}
