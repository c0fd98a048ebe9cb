/*
 * Runs the enterprise example scripts through the host runner and checks the printed transcript of
 * each. has checks fragments that must all appear, and regular expressions are used where the
 * order across steps matters. The scripts cover activation code entry, the tax bureau account
 * rows, enterprise binding with attachment upload and taxpayer checks, and device grants to
 * organisations. State is reset around every test, and the device test also reads the data store
 * directly after its script.
 */
package kd.imc.bdm.formplugin;

import static kd.bos.stub.runner.ScriptRun.has;
import static kd.bos.stub.runner.ScriptRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.remote.RemoteServer;
import kd.bos.stub.runner.ScriptRun;
import kd.bos.stub.store.DataStore;

/** Jobs 21, 22, 23, 27: the enterprise example scripts run through the host runner. */
class EnterpriseScriptsTest {

    /**
     * Running fresh both before and after each test keeps a script from seeing, or leaving behind,
     * stores and caches from another test.
     */
    @BeforeEach
    @AfterEach
    void fresh() throws Exception {
        ScriptRun.fresh();
    }

    @Test
    void activationCodeIsRefusedByTheLicenceService() throws Exception {
        String out = run("enterprise-activecode.json");
        // under JUnit the plug-in imports at the click (UnitTestHelper), so the refusal is thrown before the confirm box
        has(out, "notification(tip): 请先输入激活码。",
                "[step 4] {\"click\":\"btnok\"}\n  exception: KDBizException: 激活码ACT-2024-000123未授权给租户示例租户，激活服务拒绝授权");
        // The licence refusal must stop the flow before the account is saved.
        assertFalse(out.contains("saved bdm_einvoice_account"), out);
    }

    @Test
    void eTaxAccountsLoginAuthEnableAndDefaultsRefusedWithoutActivation() throws Exception {
        String out = run("enterprise-einvoiceaccount.json");
        // The fragments cover login, the tax login form URL built on RemoteServer's base URL,
        // authorisation and the refusals raised on save.
        has(out, "row 2 hides operationcolumnap [login, auth]", "[step 3] {\"operate\":\"login\"}\n  operation login ok\n  set entryentity.loginstatus#0 = 1",
                "form: bdm_tax_login {\"loginWebUrls\":\"" + RemoteServer.baseUrl() + "/ismc/kapi/app/etax/login/web?link=link1\"",
                "set entryentity.authstatus#0 = 1", "exception: KDBizException: 默认账号不能被禁用",
                "exception: KDBizException: 电子税局账号13900000002在税局无开票权限，默认业务不能设置为开票管理。",
                "[step 14] {\"click\":\"save\"}\n  exception: KDBizException: 设置默认账号13900000001失败:租户t1未激活电子税局服务，请先导入激活码\n[step 15]");
        // (?s) lets . cross line breaks, so this proves the login button of row 0 is hidden
        // somewhere between step 7 and step 8.
        assertTrue(out.matches("(?s).*\\[step 7].*row 0 hides operationcolumnap \\[login].*\\[step 8].*"), out);
        // The id is matched as any run of digits because it is assigned at save time.
        assertTrue(out.matches("(?s).*\\[step 10].*\"account\":\"13900000003\",\"accounttype\":\"1\",\"defaultbusiness\":\"1\",\"logintype\":\"2\",\"id\":\\d+}].*"), out);
    }

    @Test
    void enterpriseBindingLooksUpUploadsChecksAndSaves() throws Exception {
        String out = run("enterprise-bind.json");
        has(out, "set orgname = 杭州示例贸易", "\"companyInfos\":[{\"name\":\"杭州示例科技有限公司\",\"tax\":\"913301067046000011\"}",
                "uploaded attachment/license.pdf (2048 bytes)", "set filename = license.pdf2.00kb",
                "set filepath = null\n  set filename = null\n  deleted file attachment/license.pdf", "set filepath = attachment/yyzz.pdf",
                "[step 8] {\"click\":\"btn_save\"}\n  notification(error): 该税号已被其他企业绑定，请重新输入", "close bdm_enterprise_bind",
                "updated bdm_org id=2 {\"enterprisemainorg\":\"1\",\"epinfo\":", "saved bdm_input_permission",
                "saved bdm_lqpt_sxed", "\"ischeck\":\"1\"", "\"leqiid\":\"LQ330100000002\"",
                "\"nsrmc\":\"杭州示例贸易有限公司\",\"nsrztdm\":\"09\"", "\"nsrmc\":\"杭州非正常测试有限公司\",\"nsrztdm\":\"05\"",
                "\"args\":[\"913301067046000022\"]}\n[step 15]",
                "\"args\":[\"913301067046000044\"]}\n  exception: KDBizException: 风险纳税人-纳税人状态非正常与非报验");
    }

    @Test
    void deviceGrantedToCheckedSubOrgsAndRevoked() throws Exception {
        String out = run("enterprise-equipmenttree.json");
        has(out, "nodes [1, 2, 3], checked [2]", "notification(error): 请至少选中一个组织进行授权",
                "nodes [1, 2, 3], checked [2, 3]", "returnData: \"success\"", "notification(success): 授权成功",
                "\"defaultdev\":\"D0001\",\"defaultterminal\":\"T01\"", "notification(success): 撤销授权成功",
                "\"enterprisemainorg\":\"0\",\"devlist_tag\":\"\",\"defaultdev\":\"\"}");
        // Organisation 5 must not appear anywhere in the transcript.
        assertFalse(out.contains("\"org\":5"), out);
        List<Object> related = new ArrayList<>();
        // Collects the org of every stored relation row; the expected list pins both the
        // survivors, orgs 1 and 3, and their order.
        DataStore.find("bdm_equipment_relate_org", null, "id", -1).forEach(r -> related.add(r.get("org")));
        assertEquals(List.of(1L, 3L), related);
    }
}
