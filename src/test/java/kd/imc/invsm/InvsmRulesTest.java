/*
 * Tests two entry points through their refusals. The first is the initConfig business service,
 * called by name. It rejects a missing bean, or any blank required field, with a KDBizException
 * and then stores no callback config. The second is the new app-access dialog, whose save button
 * checks the AES key when the encryption type is "0" and checks the form of each callback URL. A
 * refused save leaves the dialog open, while a valid one closes it and stores a row with is_valid
 * "1". Every test starts from an empty store and a context with user 1001 and the "new"
 * permission.
 */
package kd.imc.invsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.stub.form.StubView;
import kd.bos.stub.store.DataStore;
import kd.imc.invsm.formplugin.config.APPAccessConfigNewPagePlugin;

/** Rules of job 29 (each refused field of initConfig) and job 33 (AES key, URLs of the dialog); the scripts test the rest. */
class InvsmRulesTest {

    @BeforeEach
    void reset() {
        DataStore.clear();
        RequestContext ctx = RequestContext.reset();
        ctx.setUserId("1001");
        ctx.setPermissions(List.of("new"));
    }

    private static Object initConfig(Object arg) {
        // The service is reached by app, module, service name and method, as a caller outside this
        // module would reach it.
        return DispatchServiceHelper.invokeBizService("imc", "invsm", "EasCallBackConfigInitService", "initConfig", arg);
    }

    /**
     * Each row starts from a valid bean and blanks one field. url gets a single space, so a
     * whitespace-only value also counts as missing.
     */
    @ParameterizedTest
    @CsvSource(value = {"businessSystemCode|''|业务系统编码不合法", "url|' '|接口前缀未传值", "loginUrl|''|登录接口路径未传值",
            "businessUrl|''|业务接口路径未传值", "user|''|用户名未传值"}, delimiter = '|')
    void initConfigRefusesEachInvalidField(String field, String value, String message) {
        JSONObject vo = JSONObject.parseObject("{'businessSystemCode':'ERP_A','url':'http://127.0.0.1:18097',"
                + "'loginUrl':'/login','businessUrl':'/cb','user':'imc','tenantId':'t1'}");
        vo.put(field, value);
        assertEquals(message, assertThrows(KDBizException.class, () -> initConfig(vo)).getMessage());
        // A refused call writes nothing to invsm_callback_config.
        assertEquals(0, DataStore.find("invsm_callback_config", null, "id", -1).size());
    }

    @Test
    void initConfigRefusesMissingBean() {
        assertEquals("传入回调鉴权初始化参数不合法", assertThrows(KDBizException.class, () -> initConfig(null)).getMessage());
    }

    private static StubView dialog(String type, String key, String url1, String url2, String url3) {
        StubView v = StubView.open("invsm_app_acc_config_new", false, List.of(new APPAccessConfigNewPagePlugin()), null, null, null);
        // The fields are set in this order as a user would set them, with code fixed to ERP_A.
        // Empty CSV cells arrive as null and are set too.
        String[] keys = {"encryption_type", "aes_pwds", "callback_url", "callback_url_two", "callback_url_thr", "code"};
        String[] values = {type, key, url1, url2, url3, "ERP_A"};
        for (int i = 0; i < keys.length; i++) {
            v.getStubModel().setValueAsUser(null, keys[i], values[i], -1);
        }
        return v;
    }

    /**
     * The first row is type "0" with an empty key. The second is type "1" with a second URL that
     * lacks the colon. The third is type "1" with a third URL that has no scheme and an empty
     * first URL.
     */
    @ParameterizedTest
    @CsvSource(value = {"0|''||||数据加密策略为AES+BASE64,请输入AES加密秘钥",
            "1||https://erp.example.com|http//erp.example.com||请输入正确的回调地址2:http(s)://***",
            "1|||http://127.0.0.1:8080/cb|www.example.com/cb|请输入正确的回调地址3:http(s)://***"}, delimiter = '|')
    void dialogChecksKeyAndUrls(String type, String key, String url1, String url2, String url3, String message) {
        StubView v = dialog(type, key, url1, url2, url3);
        assertEquals(message, assertThrows(KDBizException.class, () -> v.click("btn_save", null)).getMessage());
        assertTrue(!v.isClosed());
    }

    @Test
    void dialogSavesValidEntryWithIpUrlAndDropsKeyOfOtherType() {
        // Type "1" does not keep the key it was given, so the stored aes_pwds is empty. An IP
        // address with a port is accepted as a callback URL.
        StubView v = dialog("1", "ignored", "http://127.0.0.1:8080/cb", "https://erp.example.com/cb2", null);
        v.click("btn_save", null);
        assertTrue(v.isClosed());
        JSONObject saved = JSONObject.parseObject(DataStore.find("invsm_app_access_config", null, "id", -1).get(0).toJSONString());
        assertEquals("ERP_A", saved.getString("code"));
        assertEquals("", saved.getString("aes_pwds"));
        assertEquals("1", saved.getString("is_valid"));
    }
}
