/*
 * Runs JSON scripts through ScriptRun and checks the printed trace. has requires each listed
 * fragment to appear in the output, and some tests also count listing lines or match their order.
 * The scripts cover callback init config, callback addresses per revenue number, the app-access
 * list and dialog, the API limits, the invoice cloud token test, and setting up a third app for an
 * outside ERP. Only the last two call fresh() before running.
 */
package kd.imc.invsm;

import static kd.bos.stub.runner.ScriptRun.fresh;
import static kd.bos.stub.runner.ScriptRun.has;
import static kd.bos.stub.runner.ScriptRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

import kd.bos.stub.remote.RemoteServer;

/** Jobs 29, 30, 33-36: the invsm example scripts run through the host runner. */
class InvsmScriptsTest {

    @Test
    void initConfigSavesCoversAndEnablesBusinessSystem() throws Exception {
        String out = run("invsm-callbackconfig.json");
        has(out, "exception: KDBizException: 租户ID未传值",
                "{\"business_system_code\":\"ERP_A\",\"url\":\"http://127.0.0.1:18097\",\"login_url\":\"/login\"",
                "\"code\":\"ERP_A\",\"name\":\"ERP_A\",\"encryption_type\":\"1\",\"is_valid\":\"1\",\"creater\":1001",
                "exception: KDBizException: 已存在业务编码[ERP_A]对应的初始化参数，未强制覆盖",
                "{\"business_system_code\":\"ERP_A\",\"url\":\"http://127.0.0.1:18097\",\"login_url\":\"/login2\"",
                "updated invsm_app_access_config id=7 {\"is_valid\":\"1\",\"modifier\":1001",
                "exception: RuntimeException: NoSuchService对应的服务实现未找到");
        // The output must list exactly two invsm_callback_config rows. The duplicate ERP_A refused
        // without force adds none of its own.
        assertEquals(2, StringUtils.countMatches(out, "  invsm_callback_config id="), out);
    }

    @Test
    void callbackAddressesReplacedPerRevenueNumber() throws Exception {
        String out = run("invsm-callbackaddr.json");
        // The returned value is itself a JSON string printed in quotes, so each backslash-quote
        // pair in these literals matches an escaped quote in the output.
        has(out, "returned: \"{\\\"errorCode\\\":\\\"1001\\\",\\\"message\\\":\\\"参数为空\\\",\\\"status\\\":false}\"",
                "\\\"errorCode\\\":\\\"9999\\\"", "deleted invsm_callback_addr id=3",
                "{\"callbackurl\":\"http://127.0.0.1:18097/ar\",\"appid\":\"ar01\",\"clientid\":\"c_new\",\"revenuenumber\":\"91330100MA2XXXXX01\"}",
                "\"clientid\":\"c_two\",\"revenuenumber\":\"91330100MA2XXXXX02\"}", "\\\"errorCode\\\":\\\"0000\\\"",
                "SycnCallBackAddrServic对应的服务实现未找到");
    }

    @Test
    void appAccessListAddsAndEditsThroughDialog() throws Exception {
        String out = run("invsm-appaccess.json");
        has(out, "notification(tip): 请选择1行记录修改", "form: invsm_app_acc_config_new {} Modal",
                "AES秘钥只能是16位数字、字母的组合", "请输入正确的回调地址1:http(s)://***", "业务系统编码:【ERP_B】已存在,请勿重复添加", "不支持的系统编码",
                "\"is_valid\":\"1\",\"code\":\"ERP_D\",\"name\":\"ERP D\",\"encryption_type\":\"0\",\"aes_pwds\":\"abcd1234EFGH5678\"",
                "form: invsm_app_acc_config_new {\"pkId\":7}",
                "enable false: code\n  set code = ERP_B\n  set name = ERP B",
                "saved invsm_app_access_config id=7 {\"code\":\"ERP_B\",\"name\":\"ERP B2\"");
        // (?s) lets .* span newlines. The dialog must close before the listing, whose rows are 7,
        // 8 and one more id of any value.
        assertTrue(out.matches("(?s).*close invsm_app_acc_config_new.*list invsm_app_access_config rows \\[7, 8, \\d+\\].*"), out);
    }

    @Test
    void apiLimitsSavedWithDefaults() throws Exception {
        String out = run("invsm-apilimits.json");
        // A value that is not a number raises NumberFormatException, and the save still ends with
        // a success notice.
        has(out, "set disposelimit = 300", "NumberFormatException", "notification(success): 保存成功",
                "saved invsm_apiconfig_setting id=1 {\"disposelimit\":800,\"detaillimit\":50000}");
    }

    @Test
    void invoiceCloudTokenTestMaskingAndSave() throws Exception {
        fresh();
        String out = run("invsm-invoicecloud.json");
        // The token endpoint URL followed by "] statusCode". Both fragments below therefore pin
        // the exact endpoint together with its 401 or 200 status.
        String token = RemoteServer.baseUrl() + "/base/oauth/token] statusCode";
        // The masked secret shows four characters at each end with asterisks between, while the
        // stored config_value holds the full secret.
        has(out, "set clientsecret = Wron****0000", "visible true: clientid,clientsecret,encryptkey",
                "连接失败[" + token + "[401]{\"errcode\":\"1007\"", "连接成功[" + token + "[200]{\"errcode\":\"0000\"",
                "notification(error): Client id不能为空", "notification(success): 操作成功",
                "\"config_key\":\"dim_imc_config_fpy_clientsecret\",\"config_value\":\"Secret0000DemoKey\"");
    }

    @Test
    void outsideErpSetupGrantsAppAndRewritesConfig() throws Exception {
        fresh();
        String out = run("invsm-xkfpy.json");
        has(out, "notification(error): 应用密钥不能为空。", "{\"api_number\":\"openApi\"}",
                "insert into t_open_apiusers(fid,FBASEDATAID,FPKID) values (?,?,?) [", "1001] -> 0 row(s)", "1001] -> 1 row(s)",
                "{\"apiservice\":{\"id\":61,", "{\"apiservice\":{\"id\":62,", "\"agencyuser\":[{\"fbasedataid\":{\"id\":1001",
                "\"config_key\":\"fpyiv_conifg_user\",\"config_value\":\"13800000000\"",
                "{\"fpy_url\":\"http://127.0.0.1:8080/app/\",\"fpy_appid\":50", "deleted fpy_http_config id=", "set fpy_appid = open_3rdapps#50");
        // Cuts out the single output line of the third_app id=50 row. That line must have two
        // apiservice entries and one fbasedataid.
        String app = out.substring(out.indexOf("  third_app id=50"));
        app = app.substring(0, app.indexOf('\n'));
        assertEquals(2, StringUtils.countMatches(app, "apiservice"), app);
        assertEquals(1, StringUtils.countMatches(app, "fbasedataid"), app);
        // Only one fpy_http_config row is left in the listing after the old one is deleted.
        assertEquals(1, StringUtils.countMatches(out, "  fpy_http_config id="), out);
    }
}
