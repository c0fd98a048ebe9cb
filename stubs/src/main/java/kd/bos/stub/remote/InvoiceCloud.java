// Stand-in for the invoice cloud's token service (POST <url>/base/oauth/token): knows the clients of its registry, checks sign = md5(client_id + client_secret + timestamp) and the timestamp, answers a token or a refusal.
package kd.bos.stub.remote;

import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public final class InvoiceCloud {
    private InvoiceCloud() {
    }

    public static void register() {
        RemoteServer.route("/base/oauth/token", InvoiceCloud::token);
    }

    static RemoteServer.Reply token(RemoteServer.Request req) throws Exception {
        if (!"POST".equalsIgnoreCase(req.method)) {
            return refuse(405, "1001", "只支持POST请求");
        }
        JSONObject body = req.json();
        String clientId = body.getString("client_id");
        String sign = body.getString("sign");
        String timestamp = body.getString("timestamp");
        if (StringUtils.isAnyBlank(clientId, sign, timestamp)) {
            return refuse(400, "1002", "client_id、sign、timestamp不能为空");
        }
        JSONObject registry = RemoteServer.registry("invoicecloud");
        JSONObject client = null;
        for (Object o : registry.getJSONArray("clients")) {
            if (clientId.equals(((JSONObject) o).getString("client_id"))) {
                client = (JSONObject) o;
            }
        }
        if (client == null) {
            return refuse(401, "1003", "未知的client_id:" + clientId);
        }
        if (client.getBooleanValue("disabled")) {
            return refuse(401, "1004", "client_id已停用:" + clientId);
        }
        long ts;
        try {
            ts = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return refuse(400, "1005", "timestamp不是毫秒数");
        }
        if (Math.abs(System.currentTimeMillis() - ts) > registry.getLongValue("timestampSkewSeconds") * 1000L) {
            return refuse(401, "1006", "timestamp已过期");
        }
        if (!DigestUtils.md5Hex(clientId + client.getString("client_secret") + timestamp).equalsIgnoreCase(sign)) {
            return refuse(401, "1007", "签名错误");
        }
        JSONObject data = new JSONObject(true);
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("expires_in", registry.getIntValue("tokenValidSeconds"));
        data.put("name", client.getString("name"));
        JSONObject ok = new JSONObject(true);
        ok.put("errcode", "0000");
        ok.put("description", "获取token成功");
        ok.put("data", data);
        return RemoteServer.Reply.json(ok);
    }

    private static RemoteServer.Reply refuse(int status, String code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("errcode", code);
        o.put("description", message);
        return new RemoteServer.Reply(status, o.toJSONString());
    }
}
