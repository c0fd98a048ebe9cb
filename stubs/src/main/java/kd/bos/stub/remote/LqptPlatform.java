// Stand-in for the tax platform (乐企) ability services under /lqpt/{ability}/{service}: SM4 bodies per unit, taxpayers, tax codes and rates from remote/lqpt.json; number ranges, monthly credit quotas and uploaded invoices kept in memory.
package kd.bos.stub.remote;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

public final class LqptPlatform {
    static final String PREFIX = "/lqpt/";
    private static final String[] SERIALS = {"lsh", "pclsh", "sllsh", "uuid", "hzfpxxqrdbh", "spbm"};

    /** next number sequence per year + region */
    private static final Map<String, Long> NEXT_NO = new HashMap<>();
    /** number ranges handed out per taxpayer: [start, end] */
    private static final Map<String, List<BigInteger[]>> RANGES = new HashMap<>();
    private static final Set<String> USED_NO = new HashSet<>();
    /** quota per taxpayer + month */
    private static final Map<String, Quota> QUOTAS = new HashMap<>();
    /** upload results per acceptance serial (sllsh) */
    private static final Map<String, JSONArray> UPLOADS = new HashMap<>();
    private static final AtomicLong SEQ = new AtomicLong();

    private LqptPlatform() {
    }

    public static void register() {
        RemoteServer.route(PREFIX, LqptPlatform::handle);
    }

    /** Forgets handed-out numbers, quotas and uploads (a fresh platform). */
    public static synchronized void reset() {
        NEXT_NO.clear();
        RANGES.clear();
        USED_NO.clear();
        QUOTAS.clear();
        UPLOADS.clear();
    }

    /** Sandbox control hook: adds ed to the current month's total quota of a registry taxpayer; returns the new total. */
    static synchronized BigDecimal addQuota(JSONObject tp, BigDecimal ed) {
        Quota q = quota(tp);
        q.zsxed = q.zsxed.add(ed);
        return q.zsxed;
    }

    static final class Quota {
        BigDecimal zsxed;
        BigDecimal downloaded = BigDecimal.ZERO;
        BigDecimal used = BigDecimal.ZERO;
        LocalDate syqjq;
        LocalDate syqjz;

        BigDecimal kysyed() {
            return zsxed.subtract(downloaded);
        }

        BigDecimal yxzwsyed() {
            return downloaded.subtract(used);
        }

        boolean inUse() {
            LocalDate today = LocalDate.now();
            return !today.isBefore(syqjq) && !today.isAfter(syqjz);
        }
    }

    static synchronized RemoteServer.Reply handle(RemoteServer.Request req) {
        String[] parts = req.path.substring(PREFIX.length()).split("/");
        JSONObject registry = RemoteServer.registry("lqpt");
        JSONArray offered = parts.length == 2 ? registry.getJSONObject("services").getJSONArray(parts[0]) : null;
        if (offered == null || !offered.contains(parts[1])) {
            return envelope(404, "no service " + req.path);
        }
        String service = parts[1];
        JSONObject jr = accessUnit(registry, req);
        if (jr == null) {
            return unauthorized(req);
        }
        String secret = jr.getString("secret");
        Object parsed;
        String plain;
        try {
            plain = decrypt(secret, req.body);
            parsed = JSON.parse(plain);
        } catch (RuntimeException e) {
            return error("DECRYPT_FAILED", "报文解密失败");
        }
        JSONArray list = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
        JSONObject body = parsed instanceof JSONObject ? (JSONObject) parsed : list.isEmpty() ? new JSONObject() : list.getJSONObject(0);
        if (parsed instanceof JSONObject) {
            list.add(body);
        }
        String nsrsbh = body.getString("nsrsbh") != null ? body.getString("nsrsbh") : body.getString("xsfnsrsbh");
        JSONObject tp = null;
        if (nsrsbh != null) {
            tp = taxpayer(registry, nsrsbh);
            JSONObject refusal = refusal(tp, nsrsbh, req);
            if (refusal != null) {
                return reply(secret, refusal);
            }
        } else if (service.startsWith("CXNSR") || service.contains("SXED") || "QDFPPLFM".equals(service)) {
            return reply(secret, fail("纳税人识别号为空"));
        }
        return reply(secret, answer(registry, service, tp, body, list, plain));
    }

    private static JSONObject answer(JSONObject registry, String service, JSONObject tp, JSONObject body, JSONArray list, String plain) {
        switch (service) {
            case "QDFPPLFM":
                return allocate(tp, body.getIntValue("lysl"));
            case "CXNSRJBXX":
                return ok().fluentPutAll(tp.getJSONObject("jbxx"));
            case "CXNSRFXXX":
                return ok().fluentPutAll(tp.getJSONObject("fxxx"));
            case "CXSSFLBM":
                return ok().fluentPut("ssbmList", registry.getJSONArray("taxCodes"));
            case "CXKYSL":
                JSONArray rates = new JSONArray();
                for (Object r : registry.getJSONArray("rates")) {
                    String scope = ((JSONObject) r).getString("syfw");
                    if ("*".equals(scope) || scope.equals(tp.getString("nsrlx"))) {
                        rates.add(r);
                    }
                }
                return ok().fluentPut("slzslList", rates);
            case "CXSXED":
                return quotaJson(quota(tp));
            case "XZTHSXED":
                return downloadOrReturn(quota(tp), body.getString("sqlx"), body.getBigDecimal("sqed"));
            case "TZSXEDYXQ":
                return adjustValidity(quota(tp), body.getString("sxedsq"));
            case "CXQDFPSCJG":
            case "CXQDFPSCJG_CPY":
                JSONArray results = UPLOADS.get(body.getString("sllsh"));
                return results == null ? fail("受理流水号[" + body.getString("sllsh") + "]不存在")
                        : ok().fluentPut("sllsh", body.getString("sllsh")).fluentPut("fpxxList", results);
            default:
                return service.contains("FPSC") ? upload(registry, list) : serials(service, body, plain);
        }
    }

    /** The next free range of the year for the taxpayer's region: yy + region(2) + 16-digit sequence. */
    private static JSONObject allocate(JSONObject tp, int lysl) {
        if (lysl < 1 || lysl > 5000) {
            return fail("领用数量应为1-5000");
        }
        String prefix = LocalDate.now().format(DateTimeFormatter.ofPattern("yy")) + tp.getString("dqdm");
        long start = NEXT_NO.getOrDefault(prefix, 1L);
        NEXT_NO.put(prefix, start + lysl);
        String fpqshm = prefix + String.format("%016d", start);
        String fpzzhm = prefix + String.format("%016d", start + lysl - 1);
        RANGES.computeIfAbsent(tp.getString("nsrsbh"), k -> new ArrayList<>()).add(new BigInteger[]{new BigInteger(fpqshm), new BigInteger(fpzzhm)});
        return ok().fluentPut("fpqshm", fpqshm).fluentPut("fpzzhm", fpzzhm).fluentPut("lysl", lysl);
    }

    private static Quota quota(JSONObject tp) {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        return QUOTAS.computeIfAbsent(tp.getString("nsrsbh") + '|' + first, k -> {
            Quota q = new Quota();
            q.zsxed = tp.getBigDecimal("sxed") == null ? BigDecimal.ZERO : tp.getBigDecimal("sxed");
            q.syqjq = first;
            // yxqts: the days from the 1st the quota can be used (0: none until adjusted); without it the whole month
            int days = tp.containsKey("yxqts") ? tp.getIntValue("yxqts") : first.lengthOfMonth();
            q.syqjz = first.plusDays(Math.min(days, first.lengthOfMonth()) - 1L);
            return q;
        });
    }

    private static JSONObject quotaJson(Quota q) {
        return ok().fluentPut("sxedsq", q.syqjq.format(DateTimeFormatter.ofPattern("yyyyMM"))).fluentPut("zsxed", q.zsxed)
                .fluentPut("kysyed", q.kysyed()).fluentPut("yxzwsyed", q.yxzwsyed())
                .fluentPut("syqjq", q.syqjq.toString()).fluentPut("syqjz", q.syqjz.toString());
    }

    /** sqlx 0 downloads from the remaining quota within its use period, 1 returns downloaded unused quota. */
    private static JSONObject downloadOrReturn(Quota q, String sqlx, BigDecimal sqed) {
        if (sqed == null || sqed.signum() <= 0) {
            return fail("申请额度应大于0");
        }
        if ("0".equals(sqlx)) {
            if (!q.inUse()) {
                return fail("当前日期不在授信额度使用期间(" + q.syqjq + "至" + q.syqjz + ")内，不能下载");
            }
            if (sqed.compareTo(q.kysyed()) > 0) {
                return fail("可下载额度不足，剩余可下载额度为" + q.kysyed());
            }
            q.downloaded = q.downloaded.add(sqed);
        } else if ("1".equals(sqlx)) {
            if (sqed.compareTo(q.yxzwsyed()) > 0) {
                return fail("可退回额度不足，已下载未使用额度为" + q.yxzwsyed());
            }
            q.downloaded = q.downloaded.subtract(sqed);
        } else {
            return fail("申请类型错误：" + sqlx);
        }
        return quotaJson(q).fluentPut("sqed", sqed);
    }

    /** Only the current month's quota can be adjusted: its use period becomes the whole month. */
    private static JSONObject adjustValidity(Quota q, String sxedsq) {
        String month = q.syqjq.format(DateTimeFormatter.ofPattern("yyyyMM"));
        if (sxedsq == null || !month.equals(sxedsq.replace("-", ""))) {
            return fail("只能调整当月(" + month + ")授信额度有效期");
        }
        q.syqjz = q.syqjq.withDayOfMonth(q.syqjq.lengthOfMonth());
        return ok().fluentPut("sxedsq", month).fluentPut("syqjq", q.syqjq.toString()).fluentPut("syqjz", q.syqjz.toString());
    }

    /** Keeps each invoice with its result: number handed to the seller and unused, quota in its use period and enough for a blue amount. */
    private static JSONObject upload(JSONObject registry, JSONArray invoices) {
        JSONArray results = new JSONArray();
        for (Object o : invoices) {
            JSONObject inv = (JSONObject) o;
            String seller = inv.getString("xsfnsrsbh") != null ? inv.getString("xsfnsrsbh") : inv.getString("nsrsbh");
            String fphm = inv.getString("fphm");
            BigDecimal hjje = inv.getBigDecimal("hjje") == null ? BigDecimal.ZERO : inv.getBigDecimal("hjje");
            JSONObject tp = seller == null ? null : taxpayer(registry, seller);
            String status = "02";
            String message;
            if (tp == null) {
                message = "销售方纳税人识别号未登记";
            } else if (!allocated(seller, fphm)) {
                message = "发票号码[" + fphm + "]未赋码给该纳税人";
            } else if (USED_NO.contains(fphm)) {
                message = "发票号码[" + fphm + "]已使用";
            } else if (hjje.signum() > 0 && !quota(tp).inUse()) {
                message = "当前日期不在授信额度使用期间内";
            } else if (hjje.signum() > 0 && quota(tp).yxzwsyed().compareTo(hjje) < 0) {
                message = "授信额度不足";
            } else {
                USED_NO.add(fphm);
                if (hjje.signum() > 0) {
                    quota(tp).used = quota(tp).used.add(hjje);
                }
                status = "00";
                message = "成功";
            }
            results.add(new JSONObject().fluentPut("fphm", fphm).fluentPut("status", status).fluentPut("message", message));
        }
        String sllsh = "SL" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%06d", SEQ.incrementAndGet());
        UPLOADS.put(sllsh, results);
        return ok().fluentPut("sllsh", sllsh);
    }

    private static boolean allocated(String nsrsbh, String fphm) {
        if (fphm == null || !fphm.matches("\\d+")) {
            return false;
        }
        BigInteger no = new BigInteger(fphm);
        for (BigInteger[] r : RANGES.getOrDefault(nsrsbh, new ArrayList<>())) {
            if (no.compareTo(r[0]) >= 0 && no.compareTo(r[1]) <= 0) {
                return true;
            }
        }
        return false;
    }

    /** Any other offered service: success with the serial numbers later calls read, taken from the request or derived from it. */
    private static JSONObject serials(String service, JSONObject body, String plain) {
        JSONObject data = ok();
        String digest = DigestUtils.sha256Hex(service + plain);
        for (String key : SERIALS) {
            String given = "hzfpxxqrdbh".equals(key) && body.getString("hzqrdbh") != null ? body.getString("hzqrdbh") : body.getString(key);
            String derived = "hzfpxxqrdbh".equals(key) || "spbm".equals(key)
                    ? String.format("%020d", new BigInteger(digest.substring(0, 24), 16).mod(BigInteger.TEN.pow(20))).substring("spbm".equals(key) ? 1 : 0)
                    : key.toUpperCase() + digest.substring(0, 24).toUpperCase();
            data.put(key, given != null ? given : derived);
        }
        return data;
    }

    /**
     * The access unit (header jrdwptbh) of a request when it may act for the using unit (sydwptbh), else null: a unit is
     * its own access unit only when the registry lists no access unit for it.
     */
    static JSONObject accessUnit(JSONObject registry, RemoteServer.Request req) {
        JSONObject jr = unit(registry, req.headers.get("jrdwptbh"));
        JSONObject sy = unit(registry, req.headers.get("sydwptbh"));
        if (jr == null || sy == null || !(sy == jr ? sy.getString("accessUnit") == null : jr.getString("ptbh").equals(sy.getString("accessUnit")))) {
            return null;
        }
        return jr;
    }

    /** The refusal of a request without an access unit (see accessUnit). */
    static RemoteServer.Reply unauthorized(RemoteServer.Request req) {
        return error("AUTH_FAILED", "接入单位或使用单位未授权：" + req.headers.get("jrdwptbh") + "/" + req.headers.get("sydwptbh"));
    }

    /** The plain text of a request body: Base64 of SM4 with the access unit's secret; throws when it does not decrypt. */
    static String decrypt(String secret, String body) {
        return new String(sm4(false, secret, Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
    }

    /** The failure answered for a taxpayer (tp: its registry entry) not in the registry or not of the request's using unit, else null. */
    static JSONObject refusal(JSONObject tp, String nsrsbh, RemoteServer.Request req) {
        String sydwptbh = req.headers.get("sydwptbh");
        if (tp == null) {
            return fail("纳税人识别号[" + nsrsbh + "]未在乐企登记");
        }
        if (!sydwptbh.equals(tp.getString("ptbh"))) {
            return fail("纳税人识别号[" + nsrsbh + "]不属于使用单位" + sydwptbh);
        }
        return null;
    }

    static JSONObject unit(JSONObject registry, String ptbh) {
        for (Object u : registry.getJSONArray("units")) {
            if (((JSONObject) u).getString("ptbh").equals(ptbh)) {
                return (JSONObject) u;
            }
        }
        return null;
    }

    static JSONObject taxpayer(JSONObject registry, String nsrsbh) {
        for (Object t : registry.getJSONArray("taxpayers")) {
            if (((JSONObject) t).getString("nsrsbh").equals(nsrsbh)) {
                return (JSONObject) t;
            }
        }
        return null;
    }

    static JSONObject ok() {
        return new JSONObject(true).fluentPut("returncode", "00").fluentPut("returnmsg", "成功");
    }

    static JSONObject fail(String message) {
        return new JSONObject(true).fluentPut("returncode", "01").fluentPut("returnmsg", message);
    }

    static RemoteServer.Reply reply(String secret, JSONObject data) {
        byte[] cipher = sm4(true, secret, JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8));
        JSONObject response = new JSONObject(true).fluentPut("RequestId", "R" + SEQ.incrementAndGet())
                .fluentPut("Data", Base64.getEncoder().encodeToString(cipher));
        return RemoteServer.Reply.json(new JSONObject(true).fluentPut("httpStatusCode", 200)
                .fluentPut("body", new JSONObject().fluentPut("Response", response)));
    }

    static RemoteServer.Reply error(String code, String message) {
        JSONObject response = new JSONObject(true).fluentPut("RequestId", "R" + SEQ.incrementAndGet())
                .fluentPut("Error", new JSONObject(true).fluentPut("Code", code).fluentPut("Message", message));
        return RemoteServer.Reply.json(new JSONObject(true).fluentPut("httpStatusCode", 200)
                .fluentPut("body", new JSONObject().fluentPut("Response", response)));
    }

    private static RemoteServer.Reply envelope(int status, String body) {
        return RemoteServer.Reply.json(new JSONObject(true).fluentPut("httpStatusCode", status).fluentPut("body", body));
    }

    /** SM4/ECB/PKCS7; the secret is 32 hex digits (else its 16 UTF-8 bytes). */
    static byte[] sm4(boolean encrypt, String secret, byte[] in) {
        byte[] key = secret.matches("[0-9a-fA-F]{32}") ? Hex.decode(secret) : secret.getBytes(StandardCharsets.UTF_8);
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        try {
            len += cipher.doFinal(out, len);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad cipher", e);
        }
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
