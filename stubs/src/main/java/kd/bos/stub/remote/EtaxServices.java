// Stand-in for the tax-control cloud's e-tax services (<url>=/ismc): account login check, web login, default account (refused: no tenant is activated), company lookup, and the activation-code (licence) service, which always refuses.
package kd.bos.stub.remote;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class EtaxServices {
    static final String PREFIX = "/ismc/kapi/app/etax";
    /** logged-in accounts "taxNo|account" */
    static final Set<String> LOGINS = ConcurrentHashMap.newKeySet();
    /** authenticated accounts "taxNo|account" */
    static final Set<String> AUTHS = ConcurrentHashMap.newKeySet();
    /** open web-login links -> {key, auth} */
    static final Map<String, JSONObject> LINKS = new ConcurrentHashMap<>();
    static final AtomicInteger LINK_SEQ = new AtomicInteger();

    private EtaxServices() {
    }

    /** Adds the routes; a (re)started server starts with no logins or links. */
    public static void register() {
        LOGINS.clear();
        AUTHS.clear();
        LINKS.clear();
        LINK_SEQ.set(0);
        RemoteServer.route(PREFIX + "/login/check", EtaxServices::loginCheck);
        RemoteServer.route(PREFIX + "/login/web", EtaxServices::webLogin);
        RemoteServer.route(PREFIX + "/account/default", EtaxServices::setDefault);
        RemoteServer.route(PREFIX + "/company/query", EtaxServices::queryCompany);
        RemoteServer.route(PREFIX + "/active", EtaxServices::active);
    }

    static JSONObject result(boolean success, String description, Object data) {
        JSONObject r = new JSONObject();
        r.put("success", success);
        r.put("description", description);
        r.put("data", data);
        return r;
    }

    static JSONObject findAccount(String taxNo, String account) {
        for (Object o : RemoteServer.registry("etax").getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("taxNo").equals(taxNo) && a.getString("account").equals(account)) {
                return a;
            }
        }
        return null;
    }

    /** Login state of an account; a request with operationType logs an auto-login account in, else hands out a web-login link. */
    static RemoteServer.Reply loginCheck(RemoteServer.Request req) {
        JSONObject p = req.json();
        String taxNo = p.getString("taxNo");
        JSONObject acc = findAccount(String.valueOf(taxNo), String.valueOf(p.getString("account")));
        if (acc == null) {
            return RemoteServer.Reply.json(result(false, "税号" + taxNo + "下不存在电子税局账号" + p.getString("account"), null));
        }
        String key = taxNo + "|" + acc.getString("account");
        boolean checkAuth = p.getBooleanValue("checkAuth");
        boolean autoLogin = "1".equals(acc.getString("loginType"));
        JSONObject data = new JSONObject();
        if (p.getString("operationType") != null) {
            if (autoLogin) {
                LOGINS.add(key);
            }
            if (checkAuth || !autoLogin) {
                String link = "link" + LINK_SEQ.incrementAndGet();
                JSONObject l = new JSONObject();
                l.put("key", key);
                l.put("auth", checkAuth);
                LINKS.put(link, l);
                data.put("longLinkName", link);
                data.put("loginWebUrl", RemoteServer.baseUrl() + PREFIX + "/login/web?link=" + link);
            }
        }
        data.put("loginType", acc.getString("loginType"));
        data.put("etaxAccountType", LOGINS.contains(key) ? acc.getInteger("accountType") : -1);
        data.put("needAuth", checkAuth && acc.getBooleanValue("needAuth") && !AUTHS.contains(key));
        return RemoteServer.Reply.json(result(true, "成功", data));
    }

    /** The user completes the login (and authentication when asked) on the web page of a link. */
    static RemoteServer.Reply webLogin(RemoteServer.Request req) {
        String link = req.param("link");
        JSONObject l = link == null ? null : LINKS.remove(link);
        if (l == null) {
            return new RemoteServer.Reply(404, "登录链接已失效");
        }
        LOGINS.add(l.getString("key"));
        if (l.getBooleanValue("auth")) {
            AUTHS.add(l.getString("key"));
        }
        RemoteServer.Reply reply = new RemoteServer.Reply(200, "<html><body>登录成功</body></html>");
        reply.contentType = "text/html;charset=UTF-8";
        return reply;
    }

    /** Default account of a company: only an activation hands out tenants, and none was granted, so every tenant is refused. */
    static RemoteServer.Reply setDefault(RemoteServer.Request req) {
        return RemoteServer.Reply.json(result(false, "租户" + req.json().getString("tenantId") + "未激活电子税局服务，请先导入激活码", null));
    }

    /** Companies of the registry whose name contains the text (at most 10). */
    static RemoteServer.Reply queryCompany(RemoteServer.Request req) {
        String name = req.json().getString("name");
        JSONArray found = new JSONArray();
        for (Object o : RemoteServer.registry("etax").getJSONArray("companies")) {
            if (name != null && !name.isEmpty() && ((JSONObject) o).getString("name").contains(name) && found.size() < 10) {
                found.add(o);
            }
        }
        return RemoteServer.Reply.json(result(true, "成功", found));
    }

    /** The licence service: it never grants an activation code. */
    static RemoteServer.Reply active(RemoteServer.Request req) {
        JSONObject p = req.json();
        String code = p.getString("activeCode");
        String reason = code == null || code.trim().isEmpty() ? "激活码不能为空"
                : "激活码" + code + "未授权给租户" + p.getString("tenantName") + "，激活服务拒绝授权";
        return RemoteServer.Reply.json(result(false, reason, null));
    }
}
