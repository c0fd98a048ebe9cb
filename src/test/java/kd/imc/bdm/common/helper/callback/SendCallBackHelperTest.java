/*
 * Drives SendCallBackHelper against the in-memory store and the local RemoteServer, checking both
 * the callback-log rows it writes and the requests the receiver records. Each test starts from
 * seedSystems, which empties store and caches and registers one AES-keyed business system, then
 * seeds invoices, bill relations or logs with the builders here. The builders are public static so
 * CallbackHelperUtilTest can reuse them. lastReceived reads the newest recorded request, whose
 * body and plain fields the assertions inspect.
 */
package kd.imc.bdm.common.helper.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.remote.CallbackReceiver;
import kd.bos.stub.remote.RemoteServer;
import kd.bos.stub.runner.ScriptRun;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceAllCallbackServiceImpl;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.util.AES128;
import kd.imc.bdm.common.util.DynamicObjectUtil;

public class SendCallBackHelperTest {

    /**
     * Sixteen characters, the length AES128Test shows the ECB encryptor needs; it is the seeded
     * system's aes_pwds and the key the payload check encrypts with.
     */
    static final String KEY = "abcd1234EFGH5678";

    public static String url(String path) {
        return RemoteServer.baseUrl() + "/callback/" + path;
    }

    /** Store with the AES business system 3std1demo, remote stand-in running, caches dropped. */
    public static void seedSystems() throws Exception {
        // The server starts first so url() has a base; port 0 lets it take a free port.
        RemoteServer.start(0);
        ScriptRun.fresh();
        RequestContext.reset().setUserId("1001");
        // encryption_type 0 with aes_pwds gives this system AES payloads, which the
        // sendCallBackHttpRequest test confirms by matching AES128.aesEncrypt output.
        DataStore.put("invsm_app_access_config", Map.of("code", "3std1demo", "encryption_type", "0", "aes_pwds", KEY));
    }

    public static Map<String, Object> invoice(long id, Object... kv) {
        // Map.of is immutable, so the defaults are copied into a HashMap before the kv overrides
        // go in; invoice numbers default to 000 plus the id, so 101 gives 000101.
        Map<String, Object> m = new HashMap<>(Map.of("id", id, "billno", "INV-" + id, "invoicetype", "026", "issuetype", "0",
                "systemsource", "3std1demo", "orgid", 1, "issuestatus", "0", "invoiceno", "000" + id));
        m.putAll(ScriptRun.map(kv));
        DataStore.put("sim_vatinvoice", m);
        return m;
    }

    /** Invoice tbillid issued from the original bill sbillid, whose number is BILL-sbillid. */
    public static void relation(int sbillid, int tbillid, Object... kv) {
        // The bill number is BILL- plus the id, so 9 gives BILL-9, which later assertions expect
        // as callbackbillno.
        Map<String, Object> m = ScriptRun.map("sbillid", sbillid, "sbillno", "BILL-" + sbillid, "tbillid", tbillid);
        m.putAll(ScriptRun.map(kv));
        DataStore.put("sim_bill_inv_relation", m);
    }

    /** A callback log of an INVOICE.OPEN push of business object fid to system at url(system + "/n"); kv adds or overrides fields. */
    public static DynamicObject callbackLog(long id, String type, Object fid, String system, Object... kv) {
        // callback_url defaults to the server path for the system, so 3std1demo gives
        // /callback/3std1demo/n; kv can override it to steer the push elsewhere.
        Map<String, Object> m = ScriptRun.map("id", id, "callbacktype", type, "business_fid", fid, "business_type", "INVOICE.OPEN",
                "business_system_code", system, "callback_url", url(system + "/n"));
        m.putAll(ScriptRun.map(kv));
        return DataStore.put("invsm_callback_log", m);
    }

    public static DynamicObject load(String entity, Object id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    static DynamicObject[] logs(String type) {
        return BusinessDataServiceHelper.load("invsm_callback_log", "", new QFilter("callbacktype", "=", type).toArray());
    }

    public static JSONObject lastReceived() {
        // Throws when nothing was received yet, since the index is then -1.
        List<JSONObject> all = CallbackReceiver.received();
        return all.get(all.size() - 1);
    }

    @BeforeEach
    void setUp() throws Exception {
        seedSystems();
    }

    @Test
    void errorWithoutRelationIsLoggedAndPostedAtOnce() {
        invoice(101, "items", List.of(Map.of("goodsname", "服务费", "spbm", "304", "goodscode", "SP1", "num", 2, "unitprice", "50.00", "amount", 100)));
        SendCallBackHelper.invoiceAllEndCallback(load("sim_vatinvoice", 101), "INVOICE.OPEN", url("3std1demo/n"), "设备离线");
        DynamicObject log = logs("invoiceError")[0];
        assertEquals("0", log.getString("callback_status"));
        JSONObject body = lastReceived().getJSONObject("body");
        assertEquals("9999", body.getString("returnCode"));
        assertEquals("INV-101", body.getString("billNo"));
        JSONObject plain = lastReceived().getJSONObject("plain");
        assertEquals("INV-101", plain.getString("billNo"));
        // the invoice lines go out as InvoiceDetailVo: numbered, price trimmed, goodsCode (spbm) not serialized
        assertEquals(JSONObject.parseObject("{\"amount\":100,\"detailRowNo\":1,\"goodsName\":\"服务费\",\"price\":\"50\",\"quantity\":\"2\",\"revenueCode\":\"SP1\"}"),
                plain.getJSONArray("invoiceDetail").getJSONObject(0).fluentRemove("detailId").fluentRemove("lineProperty")
                        .fluentRemove("privilegeFlag").fluentRemove("seq"));
    }

    @Test
    void allEPayloadNumbersItsLines() {
        invoice(108, "datahash", "ALLE.INVOICE.OPEN", "items", List.of(Map.of("goodsname", "A"), Map.of("goodsname", "B")));
        SendCallBackHelper.invoiceAllEndCallback(load("sim_vatinvoice", 108), "INVOICE.OPEN", url("3std1demo/n"), "设备离线");
        assertEquals(2, lastReceived().getJSONObject("plain").getJSONArray("items").getJSONObject(1).getIntValue("detailRowNo"));
    }

    @Test
    void buyerType4ReportsTheOriginalBillAsBillError() {
        invoice(102, "buyertype", "4");
        relation(9, 102);
        SendCallBackHelper.normalExecuteErrorCallBack("失败", load("sim_vatinvoice", 102), "INVOICE.OPEN", "3std1demo", url("3std1demo/n"));
        assertEquals("BILL-9", logs("billError")[0].getString("callbackbillno"));
    }

    @Test
    void plainInvoiceIsLoggedAndPublished() {
        invoice(103);
        DataStore.journal();
        // A null message makes this a success push: one invoice log plus a publish on
        // imc.sim.api_queue tagged callbackType invoice.
        SendCallBackHelper.invoiceAllEndCallback(load("sim_vatinvoice", 103), "INVOICE.OPEN", url("3std1demo/n"), null);
        assertEquals(1, logs("invoice").length);
        assertTrue(DataStore.journal().stream().anyMatch(l -> l.startsWith("published imc/imc.sim.api_queue") && l.contains("\"callbackType\":\"invoice\"")));
    }

    @Test
    void billInvoicesShareOneAllCallbackLog() {
        invoice(104);
        invoice(105);
        relation(7, 104);
        relation(7, 105);
        SendCallBackHelper.invoiceAllEndCallback(load("sim_vatinvoice", 104), "INVOICE.OPEN", url("3std1demo/n"), null);
        SendCallBackHelper.invoiceAllEndCallback(load("sim_vatinvoice", 105), "INVOICE.OPEN", url("3std1demo/n"), null);
        DynamicObject[] all = logs("allCallback");
        assertEquals(1, all.length);
        assertEquals("BILL-7", all[0].getString("callbackbillno"));
        assertEquals("000105", all[0].getString("invoiceno"));
    }

    /**
     * An invoiceError log for invoice 101 with the given retry count; path picks the server
     * endpoint, and an unserved one such as NOSUCH/n gets a failure reply.
     */
    private DynamicObject log(long id, String system, String path, int retries) {
        return callbackLog(id, "invoiceError", 101, system, "callbackbillno", "INV-101", "callback_url", url(path),
                "callback_message", "开票失败", "retry_times", retries);
    }

    @Test
    void xkqjGetsBase64AndOtherSystemsTheirAesPayload() {
        SendCallBackHelper.sendCallBackHttpRequest(null, log(1, "XKQJ", "XKQJ/n", 0), "{\"a\":1}", null);
        assertEquals(Base64.getEncoder().encodeToString("{\"a\":1}".getBytes(StandardCharsets.UTF_8)), lastReceived().getJSONObject("body").getString("data"));
        SendCallBackHelper.sendCallBackHttpRequest(null, log(2, "3std1demo", "3std1demo/n", 0), "{\"a\":1}", null);
        assertEquals(AES128.aesEncrypt("{\"a\":1}", KEY), lastReceived().getJSONObject("body").getString("data"));
        assertEquals("0", load("invsm_callback_log", 2).getString("callback_status"));
    }

    @Test
    void failureReplyOrUnknownSystemLeavesTheLogFailed() {
        // A failure reply sets status 1 with a prefixed message; an unknown system makes the
        // boolean overload return failure with code 9999.
        SendCallBackHelper.sendCallBackHttpRequest("开票失败", log(3, "3std1demo", "NOSUCH/n", 0), "{}", null);
        assertEquals("1", load("invsm_callback_log", 3).getString("callback_status"));
        assertTrue(load("invsm_callback_log", 3).getString("callback_message").startsWith("回调方返回失败:"));
        CallbackResponseVo vo = SendCallBackHelper.sendCallBackHttpRequest("开票失败", log(4, "NOSUCH", "NOSUCH/n", 0), "{}", false, null);
        assertFalse(vo.isSuccess());
        assertEquals("9999", vo.getErrorCode());
    }

    @Test
    void errorCallbackIsRetriedWhileUnderThreeTimes() {
        invoice(101);
        int before = CallbackReceiver.received().size();
        SendCallBackHelper.handlerErrorCallBackTask(log(5, "3std1demo", "3std1demo/n", 3));
        assertEquals(before, CallbackReceiver.received().size());
        SendCallBackHelper.handlerErrorCallBackTask(log(6, "3std1demo", "3std1demo/n", 2));
        assertEquals(before + 1, CallbackReceiver.received().size());
        assertEquals(3, load("invsm_callback_log", 6).getInt("retry_times"));
    }

    @Test
    void allCallbackWaitsUntilEveryInvoiceOfTheBillIsFinal() {
        DataStore.put("sim_original_bill", Map.of("id", 8, "billno", "BILL-8"));
        invoice(106);
        invoice(107, "issuestatus", "2", "invoiceno", "");
        relation(8, 106);
        relation(8, 107);
        DynamicObject log = callbackLog(9, "allCallback", 8, "3std1demo", "callback_message", "部分失败", "retry_times", 0);
        SendCallBackHelper.handlerAllCallBackTask(log, false);
        assertNull(load("invsm_callback_log", 9).get("callback_status"));
        invoice(107, "issuestatus", "1", "invoiceno", "");
        SendCallBackHelper.handlerAllCallBackTask(load("invsm_callback_log", 9), false);
        assertEquals("0", load("invsm_callback_log", 9).getString("callback_status"));
        JSONObject last = lastReceived();
        assertEquals(2, last.getJSONArray("plain").size());
        assertEquals("部分失败", last.getJSONObject("body").getString("returnMsg"));
    }

    @Test
    void allCallbackOfARedSpecialInvoiceWorksOnSeededIntegerIds() {
        DataStore.put("sim_original_bill", Map.of("id", 9, "billno", "BILL-9"));
        DataStore.put("sim_red_info", Map.of("id", 811, "invoicecode", "C9", "invoiceno", "R9", "status", "4"));
        relation(9, 811);
        DataStore.put("sim_vatinvoice", Map.of("id", 410, "invoicecode", "C9", "invoiceno", "R9", "invoicetype", "028", "issuetype", "1", "issuestatus", "0"));
        SendCallBackHelper.handlerAllCallBackTask(callbackLog(10, "allCallback", 9, "3std1demo", "invoicetype", "028", "issuetype", "1"), false);
        assertEquals("R9", lastReceived().getJSONArray("plain").getJSONObject(0).getString("invoiceNum"));
        DataStore.put("sim_red_confirm_bill", Map.of("id", 812, "invoiceno", "R10", "issuestatus", "1"));
        relation(10, 812);
        // A red confirm bill at issuestatus 1 under type 082 counts as not yet issued, so callBack
        // returns null.
        DynamicObject unissued = callbackLog(11, "allCallback", 10, "3std1demo", "invoicetype", "082", "issuetype", "1");
        assertNull(new InvoiceAllCallbackServiceImpl().callBack(DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, unissued),
                DataStore.put("sim_original_bill", Map.of("id", 10, "billno", "BILL-10"))));
    }
}
