// Stand-in for the tax-control cloud (<url>=/ismc: login token, tenant register / un-register), the private tax-control app's TenantRegister micro-service (ismc/dim/TenantRegister) and the mobile cloud's tenant registration (/imac).
package kd.bos.stub.remote;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;

public final class TaxControlCloud {
    /** issued access tokens -> app id */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** registered tenants of the tax-control cloud -> {appid, appsecuret, ...request} */
    static final Map<String, JSONObject> TENANTS = new ConcurrentHashMap<>();

    private TaxControlCloud() {
    }

    public static void register() {
        RemoteServer.route("/ismc/api/login.do", TaxControlCloud::login);
        RemoteServer.route("/ismc/kapi/app/dim/register", TaxControlCloud::registerRoute);
        RemoteServer.route("/imac/api/tenant/register", TaxControlCloud::mobileRegister);
        RemoteServer.service("ismc/dim/TenantRegister", TaxControlCloud::tenantRegisterService);
    }

    static RemoteServer.Reply login(RemoteServer.Request req) {
        JSONObject body = req.json();
        JSONObject registry = RemoteServer.registry("taxcontrol");
        String accountId = body.getString("accountId");
        if (accountId == null || !registry.getJSONArray("dataCenters").contains(accountId)) {
            return RemoteServer.Reply.json(result("1001", "数据中心不存在：" + accountId, null));
        }
        String appId = body.getString("appId");
        String secret = body.getString("appSecret");
        boolean known = appId != null && secret != null && secret.equals(registry.getJSONObject("apps").getString(appId));
        for (JSONObject t : TENANTS.values()) {
            known |= appId != null && appId.equals(t.getString("appid")) && t.getString("appsecuret").equals(secret);
        }
        if (!known) {
            return RemoteServer.Reply.json(result("1002", "应用认证失败：" + appId, null));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, appId);
        JSONObject data = new JSONObject();
        data.put("access_token", token);
        return RemoteServer.Reply.json(result("0000", "成功", data));
    }

    static RemoteServer.Reply registerRoute(RemoteServer.Request req) throws Exception {
        String token = req.param("access_token");
        if (token == null || !"register".equals(TOKENS.get(token))) {
            return RemoteServer.Reply.json(result("1003", "access_token无效", null));
        }
        return RemoteServer.Reply.json(registerOrUnInit(req.json()));
    }

    /** The private app's TenantRegister: tenantRegister(params) as the cloud's register, checkDeploy from the registry. */
    static Object tenantRegisterService(String method, List<Object> args) throws Exception {
        if ("checkDeploy".equals(method)) {
            boolean deployed = RemoteServer.registry("taxcontrol").getBooleanValue("privateDeployed");
            return JSON.toJSONString(deployed ? result("0000", "已部署", null) : result("1005", "税控系统云未部署", null));
        }
        if ("tenantRegister".equals(method) && !args.isEmpty()) {
            return JSON.toJSONString(registerOrUnInit((JSONObject) JSON.toJSON(args.get(0))));
        }
        throw new IllegalArgumentException("unknown method " + method);
    }

    static JSONObject registerOrUnInit(JSONObject p) throws Exception {
        String tenantId = p.getString("tenantId");
        if ("unInit".equals(p.getString("oprType"))) {
            if (!signed(p)) {
                return result("1006", "签名错误", null);
            }
            return tenantId != null && TENANTS.remove(tenantId) != null ? result("0000", "反初始化成功", null)
                    : result("1004", "租户未注册：" + tenantId, null);
        }
        String missing = firstBlank(p, "tenantId", "tenantName", "accountId", "sign", "msgId", "imcappid", "imcsecret", "requesturl");
        if (missing != null) {
            return result("1001", "缺少参数：" + missing, null);
        }
        if (!signed(p)) {
            return result("1006", "签名错误", null);
        }
        JSONObject app = new JSONObject();
        app.put("appid", "ismc" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        app.put("appsecuret", UUID.randomUUID().toString().replace("-", ""));
        JSONObject tenant = new JSONObject(p);
        tenant.putAll(app);
        TENANTS.put(tenantId, tenant);
        return result("0000", "注册成功", encrypt(app.toJSONString(), p.getString("sign").substring(0, 16)));
    }

    /** sign = SHA-256 hex of tenantId + today (yyyy-MM-dd) + "md5Hex" + msgId from its 17th character. */
    private static boolean signed(JSONObject p) {
        String msgId = p.getString("msgId");
        return msgId != null && msgId.length() > 16
                && DigestUtils.sha256Hex(p.getString("tenantId") + LocalDate.now() + "md5Hex" + msgId.substring(16)).equals(p.getString("sign"));
    }

    static RemoteServer.Reply mobileRegister(RemoteServer.Request req) throws Exception {
        JSONObject p = req.json();
        String missing = firstBlank(p, "tenantId", "accountId", "appId", "appSecret", "tenantName", "open3app", "open3appPwd", "mobile");
        if (missing != null) {
            return RemoteServer.Reply.json(result("1001", "移动云注册缺少参数：" + missing, null));
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        String publicKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPublic().getEncoded());
        JSONObject data = new JSONObject();
        data.put("publicKey", publicKey);
        return RemoteServer.Reply.json(result("0000", "注册成功", data));
    }

    /** The first of the fields that is missing or blank in p, or null when all are given. */
    private static String firstBlank(JSONObject p, String... fields) {
        for (String f : fields) {
            if (p.getString(f) == null || p.getString(f).trim().isEmpty()) {
                return f;
            }
        }
        return null;
    }

    /** AES-GCM, Base64 of IV(12) + ciphertext + tag(16). */
    static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(128, iv));
        byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[12 + enc.length];
        System.arraycopy(iv, 0, out, 0, 12);
        System.arraycopy(enc, 0, out, 12, enc.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static JSONObject result(String code, String message, Object data) {
        JSONObject r = new JSONObject();
        r.put("errorCode", code);
        r.put("message", message);
        r.put("data", data);
        return r;
    }
}
