// Stand-in for the business systems that receive invoice callbacks (POST /callback/<system>/...) and for the other apps' micro-services the callback code dispatches to (BOTP write-back of the AR app, sim's original-bill write-back).
package kd.bos.stub.remote;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.DataStore;

public final class CallbackReceiver {
    /** BOTP callback service of the receivables app that auto-BOTP business systems name in their config. */
    public static final String BOTP_SERVICE = "fi/ar/ArInvoiceBotpCallBackService";
    public static final String WRITE_BACK_SERVICE = "imc/sim/InvoiceWriteBack2OriginalBillServiceImpl";

    /** every callback and micro-service call received, oldest first */
    private static final List<JSONObject> RECEIVED = new ArrayList<>();

    private CallbackReceiver() {
    }

    public static void register() {
        RemoteServer.route("/callback/", CallbackReceiver::receive);
        RemoteServer.service(BOTP_SERVICE, CallbackReceiver::botp);
        RemoteServer.service(WRITE_BACK_SERVICE, (method, args) -> {
            keep(new JSONObject().fluentPut("service", WRITE_BACK_SERVICE).fluentPut("method", method).fluentPut("args", args));
            Object logId = args.isEmpty() ? null : args.get(0);
            return new JSONObject().fluentPut("success", logId != null && DataStore.get("invsm_callback_log", logId) != null).fluentPut("logId", logId);
        });
    }

    public static synchronized List<JSONObject> received() {
        return new ArrayList<>(RECEIVED);
    }

    private static synchronized void keep(JSONObject o) {
        RECEIVED.add(o);
    }

    /**
     * A system not in the registry answers failure; /callback/<system>/login answers a token for the user; any other path
     * keeps the callback and answers success when its data decodes with the system's key and it names returnCode and
     * interfaceCode, else failure.
     */
    static RemoteServer.Reply receive(RemoteServer.Request req) {
        JSONObject body = req.json();
        String system = req.path.substring("/callback/".length()).split("/")[0];
        String key = RemoteServer.registry("callbackreceiver").getJSONObject("keys").getString(system);
        if (key == null) {
            return failure("业务系统不存在：" + system);
        }
        if (req.path.endsWith("/login")) {
            String user = body.getString("user");
            return RemoteServer.Reply.json(user == null || user.isEmpty() ? new JSONObject().fluentPut("success", false).fluentPut("message", "user is required")
                    : new JSONObject().fluentPut("success", true).fluentPut("token", "tk-" + user + "-" + body.getString("tenantid")));
        }
        JSONObject kept = new JSONObject().fluentPut("path", req.path).fluentPut("token", req.headers.get("access_token")).fluentPut("body", body);
        Object plain = decode(key, body.getString("data"));
        kept.put("plain", plain);
        keep(kept);
        if (plain == null) {
            return failure("回调数据无法用业务系统" + system + "的密钥解密");
        }
        if (body.getString("returnCode") == null || body.getString("interfaceCode") == null) {
            return failure("回调报文缺少returnCode或interfaceCode");
        }
        return RemoteServer.Reply.json(new JSONObject().fluentPut("success", true).fluentPut("errorCode", "0").fluentPut("message", "ok"));
    }

    private static RemoteServer.Reply failure(String message) {
        return RemoteServer.Reply.json(new JSONObject().fluentPut("success", false).fluentPut("errorCode", "9999").fluentPut("message", message));
    }

    /** AES/ECB with the system's key (empty key: Base64 only), read as JSON; null when it does not decode. */
    private static Object decode(String key, String data) {
        try {
            byte[] raw = Base64.getDecoder().decode(data);
            if (!key.isEmpty()) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                raw = cipher.doFinal(raw);
            }
            return JSON.parse(new String(raw, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** Write-back of an invoice to the AR bills it was issued for: needs the invoice and at least one related bill. */
    static Object botp(String method, List<Object> args) {
        JSONObject param = args.isEmpty() ? new JSONObject() : (JSONObject) JSON.toJSON(args.get(0));
        keep(new JSONObject().fluentPut("service", BOTP_SERVICE).fluentPut("method", method).fluentPut("args", param));
        JSONObject invoice = param.getJSONObject("invoice");
        JSONArray relation = param.getJSONArray("relation");
        if (invoice == null || relation == null || relation.isEmpty()) {
            return new JSONObject().fluentPut("errorCode", "9999").fluentPut("errorMessage", "发票没有关联的应收单据");
        }
        String what = "9999".equals(param.getString("errorcode")) ? "开票失败" : "开票结果";
        return new JSONObject().fluentPut("errorCode", "0000").fluentPut("errorMessage",
                String.format("已回写%s到%d张单据", what, relation.size()));
    }
}
