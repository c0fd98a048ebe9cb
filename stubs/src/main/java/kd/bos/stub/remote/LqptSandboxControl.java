// Stand-in for the tax platform's (乐企) sandbox control services under /lqsx/{serviceid}: taxpayer set-up, virtual unit, added credit quota (kept by LqptPlatform, so CXSXED reports it) and invoice entry/deduction status changes, from state.
package kd.bos.stub.remote;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class LqptSandboxControl {
    static final String PREFIX = "/lqsx/";
    /** 发票入账状态：01 未入账、02 已入账（企业所得税提前扣除）、03 已入账（企业所得税不扣除）、06 入账撤销 */
    private static final List<String> RZZT = Arrays.asList("01", "02", "03", "06");
    /** 发票抵扣状态：01 未抵扣、02 已抵扣、03 不抵扣 */
    private static final List<String> DKZT = Arrays.asList("01", "02", "03");

    /** taxpayers set up in the sandbox: nsrsbh -> ssjswjgDm */
    private static final Map<String, String> SETUP = new HashMap<>();
    /** invoice statuses: fphm -> {xsfnsrsbh, gmfnsrsbh, fprzztDm, fpdkztDm, bgsj} */
    private static final Map<String, JSONObject> STATUS = new HashMap<>();

    private LqptSandboxControl() {
    }

    public static void register() {
        RemoteServer.route(PREFIX, LqptSandboxControl::handle);
    }

    /** Forgets set-ups and invoice statuses. */
    public static synchronized void reset() {
        SETUP.clear();
        STATUS.clear();
    }

    static synchronized RemoteServer.Reply handle(RemoteServer.Request req) {
        String service = req.path.substring(PREFIX.length());
        JSONObject registry = RemoteServer.registry("lqpt");
        JSONObject jr = LqptPlatform.accessUnit(registry, req);
        if (jr == null) {
            return LqptPlatform.unauthorized(req);
        }
        if (!"1".equals(req.headers.get("sxcxbz"))) {
            return LqptPlatform.error("NOT_SANDBOX", "控制服务仅在沙箱环境可用");
        }
        String secret = jr.getString("secret");
        JSONObject body;
        try {
            body = JSON.parseObject(LqptPlatform.decrypt(secret, req.body));
        } catch (RuntimeException e) {
            return LqptPlatform.error("DECRYPT_FAILED", "报文解密失败");
        }
        // 设置类服务针对使用单位的纳税人；状态变更由购方（使用单位）发起
        boolean statusChange = "LQSX_SWZJ_GT4_FPRZDKZTBG".equals(service);
        String nsrsbh = body.getString(statusChange ? "gmfnsrsbh" : "nsrsbh");
        JSONObject tp = LqptPlatform.taxpayer(registry, nsrsbh);
        JSONObject refusal = LqptPlatform.refusal(tp, nsrsbh, req);
        return LqptPlatform.reply(secret, refusal != null ? refusal : answer(service, tp, body));
    }

    private static JSONObject answer(String service, JSONObject tp, JSONObject body) {
        String nsrsbh = tp.getString("nsrsbh");
        if ("LQSX_SWZJ_GT4_QYXXCSH".equals(service)) {
            String swjg = body.getString("ssjswjgDm");
            // 省市级税务机关代码：11 位，"1" + 纳税人地区代码开头
            if (swjg == null || !swjg.matches("\\d{11}") || !swjg.startsWith("1" + tp.getString("dqdm"))) {
                return LqptPlatform.fail("省市级税务机关代码[" + swjg + "]与纳税人所在地区不符");
            }
            SETUP.put(nsrsbh, swjg);
            STATUS.values().removeIf(s -> nsrsbh.equals(s.getString("gmfnsrsbh")) || nsrsbh.equals(s.getString("xsfnsrsbh")));
            return LqptPlatform.ok().fluentPut("nsrsbh", nsrsbh).fluentPut("ssjswjgDm", swjg);
        }
        String seller = "LQSX_SWZJ_GT4_FPRZDKZTBG".equals(service) ? body.getString("xsfnsrsbh") : nsrsbh;
        if (!SETUP.containsKey(seller)) {
            return LqptPlatform.fail("纳税人[" + seller + "]未进行沙箱企业信息初始化");
        }
        switch (service) {
            case "LQSX_SWZJ_GT4_CXXNQYXX":
                JSONObject unit = new JSONObject(true).fluentPut("xndwNsrsbh", "XN" + nsrsbh.substring(2))
                        .fluentPut("xndwNsrmc", "沙箱虚拟单位（" + tp.getJSONObject("jbxx").getJSONObject("jcxx").getString("nsrmc") + "）")
                        .fluentPut("ssjswjgDm", SETUP.get(nsrsbh));
                return LqptPlatform.ok().fluentPut("lqxndwxx", new JSONArray().fluentAdd(unit));
            case "LQSX_SWZJ_GT4_ZJNSRSXED":
                BigDecimal ed = body.getBigDecimal("ed");
                if (ed == null || ed.signum() <= 0) {
                    return LqptPlatform.fail("增加的授信额度应大于0");
                }
                return LqptPlatform.ok().fluentPut("nsrsbh", nsrsbh).fluentPut("zsxed", LqptPlatform.addQuota(tp, ed));
            case "LQSX_SWZJ_GT4_FPRZDKZTBG":
                return changeStatus(body);
            default:
                return LqptPlatform.fail("不支持的控制服务：" + service);
        }
    }

    /** The buyer changes an invoice's entry/deduction status; an invoice keeps its seller and buyer once seen. */
    private static JSONObject changeStatus(JSONObject body) {
        String fphm = body.getString("fphm");
        String rz = body.getString("fprzztDm");
        String dk = body.getString("fpdkztDm");
        if (fphm == null || !fphm.matches("\\d{8,20}")) {
            return LqptPlatform.fail("发票号码[" + fphm + "]格式错误");
        }
        if (!RZZT.contains(rz) || !DKZT.contains(dk)) {
            return LqptPlatform.fail("发票入账状态[" + rz + "]或抵扣状态[" + dk + "]代码错误");
        }
        JSONObject old = STATUS.get(fphm);
        if (old != null && !(old.getString("xsfnsrsbh").equals(body.getString("xsfnsrsbh"))
                && old.getString("gmfnsrsbh").equals(body.getString("gmfnsrsbh")))) {
            return LqptPlatform.fail("发票[" + fphm + "]的销售方或购买方不符");
        }
        String oldRz = old == null ? "01" : old.getString("fprzztDm");
        if ("06".equals(rz) && !("02".equals(oldRz) || "03".equals(oldRz))) {
            return LqptPlatform.fail("发票[" + fphm + "]未入账，不能撤销入账");
        }
        if (old != null && rz.equals(oldRz) && dk.equals(old.getString("fpdkztDm"))) {
            return LqptPlatform.fail("发票[" + fphm + "]状态未变化");
        }
        JSONObject now = new JSONObject(true).fluentPut("fphm", fphm).fluentPut("xsfnsrsbh", body.getString("xsfnsrsbh"))
                .fluentPut("gmfnsrsbh", body.getString("gmfnsrsbh")).fluentPut("fprzztDm", rz).fluentPut("fpdkztDm", dk)
                .fluentPut("bgsj", LocalDateTime.now().withNano(0).toString());
        STATUS.put(fphm, now);
        return LqptPlatform.ok().fluentPutAll(now);
    }
}
