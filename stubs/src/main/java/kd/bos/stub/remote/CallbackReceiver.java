// Stand-in for the business systems that receive invoice callbacks (POST /callback/<system>/...) and for the other apps' micro-services the callback code dispatches to (BOTP write-back of the AR app, sim's original-bill write-back).
package kd.bos.stub.remote;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
            return new JSONObject().fluentPut("success", !args.isEmpty() && args.get(0) != null).fluentPut("logId", args.isEmpty() ? null : args.get(0));
        });
    }

    public static synchronized List<JSONObject> received() {
        return new ArrayList<>(RECEIVED);
    }

    private static synchronized void keep(JSONObject o) {
        RECEIVED.add(o);
    }

    /** /callback/<system>/login answers a token for the user; any other path keeps the callback and answers success, or failure for "/fail". */
    static RemoteServer.Reply receive(RemoteServer.Request req) {
        JSONObject body = req.json();
        if (req.path.endsWith("/login")) {
            String user = body.getString("user");
            return RemoteServer.Reply.json(user == null || user.isEmpty() ? new JSONObject().fluentPut("success", false).fluentPut("message", "user is required")
                    : new JSONObject().fluentPut("success", true).fluentPut("token", "tk-" + user + "-" + body.getString("tenantid")));
        }
        String system = req.path.substring("/callback/".length()).split("/")[0];
        JSONObject kept = new JSONObject().fluentPut("path", req.path).fluentPut("token", req.headers.get("access_token")).fluentPut("body", body);
        String data = body.getString("data");
        if (data != null) {
            kept.put("plain", decode(system, data));
        }
        keep(kept);
        if (req.path.contains("/fail")) {
            return RemoteServer.Reply.json(new JSONObject().fluentPut("success", false).fluentPut("errorCode", "9999").fluentPut("message", "业务系统处理回调失败"));
        }
        return RemoteServer.Reply.json(new JSONObject().fluentPut("success", true).fluentPut("errorCode", "0").fluentPut("message", "ok"));
    }

    /** AES/ECB with the system's key from the registry; with no key only a Base64 text that decodes to JSON is read; else null. */
    private static Object decode(String system, String data) {
        try {
            byte[] raw = Base64.getDecoder().decode(data);
            String key = RemoteServer.registry("callbackreceiver").getJSONObject("keys").getString(system);
            if (key != null) {
                raw = RemoteServer.aesDecrypt(raw, key);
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
