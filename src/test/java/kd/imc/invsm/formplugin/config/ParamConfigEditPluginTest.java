/*
 * Tests ParamConfigEditPlugin on the invsm_param_config form against the remote server's /ismc and
 * /imac endpoints. Each test has a fresh store and a new tenant id from System.nanoTime(), so the
 * remote side has never seen that tenant in an earlier test; the user is an admin with imc_init.
 * Init stores the cloud config and a permission row, after which the form opens as initialised and
 * refuses a second init. Un-init needs admin rights, an initialised tenant and two confirms; when
 * the cloud cannot be reached it asks once more and can force removal. The deploy type fills or
 * clears url and accountid. Mobile cloud init checks the phone number and stores a public key.
 */
package kd.imc.invsm.formplugin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.MessageBoxResult;
import kd.bos.stub.form.StubView;
import kd.bos.stub.remote.RemoteServer;
import kd.bos.stub.runner.ScriptRun;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.common.util.ImcConfigUtil;

/** Job 31: ParamConfigEditPlugin + ParamConfigHelper against the tax-control / mobile cloud stand-in. */
class ParamConfigEditPluginTest {

    private static final String CFG = "invsm_param_configuration";

    @BeforeAll
    static void startRemote() throws Exception {
        // Port 0 lets the OS choose a free port.
        RemoteServer.start(0);
    }

    @BeforeEach
    void reset() throws Exception {
        ScriptRun.fresh();
        RequestContext ctx = RequestContext.reset();
        ctx.setTenantId("t_" + System.nanoTime());
        ctx.setUserId("1001");
        ctx.setAdmin(true);
        ctx.setPermissions(List.of("imc_init"));
    }

    private static StubView open() {
        return StubView.open("invsm_param_config", false, List.of(new ParamConfigEditPlugin()), null, null, null);
    }

    private static void set(StubView v, String key, Object value) {
        v.getStubModel().setValueAsUser(null, key, value, -1);
    }

    /**
     * Fills in the URL with a trailing slash and the data centre, then clicks init. The first test
     * checks that the stored URL has lost the slash.
     */
    private static StubView initialised() {
        StubView v = open();
        set(v, "url", RemoteServer.baseUrl() + "/ismc/");
        set(v, "accountid", "ismc_dc01");
        v.click("btn_init", null);
        return v;
    }

    /**
     * Writes the rows an earlier init would leave: URL, account id, and a permission row with
     * validstatus "0" for the current tenant. The tenant itself is never registered with the
     * remote side.
     */
    private static void storeConfig(String url) {
        DataStore.put(CFG, Map.of("config_type", "bdm_ismc_config", "config_key", "bdm_ismc_config_url", "config_value", url));
        DataStore.put(CFG, Map.of("config_type", "bdm_ismc_config", "config_key", "bdm_ismc_config_accountid", "config_value", "ismc_dc01"));
        DataStore.put("bdm_premission_info", Map.of("validstatus", "0", "imcappid", RequestContext.get().getTenantId()));
    }

    /**
     * The two Yes answers cover the two confirms un-init asks for. A test may answer a third one
     * when the cloud cannot be reached.
     */
    private static void confirmUnInit(StubView v) {
        v.click("btn_un_init", null);
        v.answerConfirm(MessageBoxResult.Yes);
        v.answerConfirm(MessageBoxResult.Yes);
    }

    @Test
    void initRegistersWithTheCloudAndTheFormShowsItInitialised() {
        StubView v = initialised();
        assertEquals(List.of("操作成功"), v.shown("success"));
        Map<String, String> config = ImcConfigUtil.getValue("bdm_ismc_config");
        assertEquals(RemoteServer.baseUrl() + "/ismc", config.get("bdm_ismc_config_url"));
        // The appid written to the config equals the permission row's imscappid.
        assertEquals(config.get("bdm_ismc_config_appid"),
                DataStore.find("bdm_premission_info", null, null, -1).get(0).getString("imscappid"));

        // A second form opened after init reads the state back and shows it as initialised.
        StubView again = open();
        assertEquals("0", again.getModel().getValue("ismcneedauth"));
        assertEquals(RequestContext.get().getTenantId(), again.getModel().getValue("imcappid"));
        again.click("btn_init", null);
        assertEquals(List.of("税控系统云已初始化,请勿重复初始化"), again.shown("tip"));
    }

    @Test
    void initRefusesEmptyUrlAndShowsTheCloudsRefusal() {
        StubView v = open();
        set(v, "accountid", "ismc_dc01");
        // The first click has no url and gets the required-field error. The second names an
        // unknown data centre and shows the cloud's refusal text. Neither stores any config.
        v.click("btn_init", null);
        set(v, "url", RemoteServer.baseUrl() + "/ismc");
        set(v, "accountid", "nowhere");
        v.click("btn_init", null);
        assertEquals(List.of("税控系统云地址必填", "初始化失败：数据中心不存在：nowhere"), v.shown("error"));
        assertTrue(ImcConfigUtil.getValue("bdm_ismc_config").isEmpty());
    }

    @Test
    void unInitNeedsAdminAnInitialisedTenantAndTwoConfirms() {
        // Without admin the click gives a permission tip. With admin on an uninitialised tenant it
        // gives a second tip, and both appear as tips, not errors.
        RequestContext.get().setAdmin(false);
        StubView v = open();
        v.click("btn_un_init", null);
        RequestContext.get().setAdmin(true);
        v.click("btn_un_init", null);
        assertEquals(List.of("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员", "未初始化，不能进行反初始化操作"), v.shown("tip"));

        StubView done = initialised();
        confirmUnInit(done);
        assertTrue(done.shown("success").contains("反初始化成功"));
        assertTrue(DataStore.find(CFG, null, null, -1).isEmpty());
        assertTrue(DataStore.find("bdm_premission_info", null, null, -1).isEmpty());
    }

    @Test
    void unInitShowsTheCloudsRefusalOfAnUnknownTenant() {
        // The local config exists but the remote side does not know the tenant, so it refuses and
        // the local rows stay.
        storeConfig(RemoteServer.baseUrl() + "/ismc");
        StubView v = open();
        confirmUnInit(v);
        assertEquals(List.of("租户未注册：" + RequestContext.get().getTenantId()), v.shown("error"));
        assertFalse(DataStore.find(CFG, null, null, -1).isEmpty());
    }

    @Test
    void unreachableCloudAsksToForceAndForcingRemovesTheSetup() {
        // Nothing listens on port 1, so after the two confirms a third asks whether to force. Yes
        // removes the local config and permission rows anyway.
        storeConfig("http://127.0.0.1:1/ismc");
        StubView v = open();
        confirmUnInit(v);
        assertTrue(v.shown("confirm").stream().anyMatch(t -> t.contains("是否强制初始化")));
        v.answerConfirm(MessageBoxResult.Yes);
        assertTrue(v.shown("success").contains("反初始化成功"));
        assertTrue(DataStore.find(CFG, null, null, -1).isEmpty());
        assertTrue(DataStore.find("bdm_premission_info", null, null, -1).isEmpty());
    }

    @Test
    void deployChangeFillsOrClearsTheFields() {
        // Choosing deploy "imc_deploy_cloud" loads this stored URL into url. An empty deploy
        // clears url, and "imc_deploy_private" takes url and accountid from the request context;
        // none of these asks for a confirm.
        DataStore.put(CFG, Map.of("config_type", "imc_deploy_cloud", "config_key", "imc_deploy_cloud_url", "config_value", "http://127.0.0.1:9/x"));
        StubView v = open();
        set(v, "deploy", "imc_deploy_cloud");
        assertEquals("http://127.0.0.1:9/x", v.getModel().getValue("url"));
        set(v, "deploy", "");
        assertEquals("", v.getModel().getValue("url"));
        set(v, "deploy", "imc_deploy_private");
        assertEquals(RequestContext.get().getClientFullContextPath(), v.getModel().getValue("url"));
        assertEquals(RequestContext.get().getAccountId(), v.getModel().getValue("accountid"));
        assertTrue(v.shown("confirm").isEmpty());
    }

    @Test
    void mobileCloudInitChecksTheMobileAndStoresThePublicKey() {
        StubView v = open();
        // Map.of has no fixed iteration order, so these fields are set in no fixed order.
        Map.of("move_cloud_url", RemoteServer.baseUrl() + "/imac", "move_cloud_accountid", "dc", "move_cloud_tenantname", "租户",
                "move_cloud_open3app", "app", "move_cloud_open3app_pwd", "pwd", "move_cloud_open3app_user", "1234567890")
                .forEach((k, val) -> set(v, k, val));
        // A ten-digit number is refused by the phone check, and the 11-digit number set next
        // passes it.
        v.click("btn_init_move", null);
        assertEquals(List.of("手机号格式不正确"), v.shown("error"));
        set(v, "move_cloud_open3app_user", "13812345678");
        v.click("btn_init_move", null);
        // Success shows as move_cloud_ismcneedauth "0" and a non-empty public key stored under
        // bdm_ismc_config_move.
        assertEquals("0", v.getModel().getValue("move_cloud_ismcneedauth"));
        assertFalse(ImcConfigUtil.getValue("bdm_ismc_config_move").getOrDefault("bdm_ismc_config_move_cloud_public_key", "").isEmpty());
    }
}
