/*
 * Drives a form-side test harness that sends encrypted requests to a remote tax-invoice interface
 * and writes a readable trace to the form's result field. itemClick routes toolbar clicks to four
 * paths: a reflective call of LqptService.send with a JSON message bound to a class named on the
 * form, a single hand-entered request through send2, a clean-up that deletes a taxpayer's stored
 * records and one cache entry, and batchRun. batchRun copies the credentials, per-ability URLs,
 * ylbm codes and tax period into fields, and the test methods and send read those fields, so they
 * only work after batchRun has loaded them. Within each ability group, values returned by earlier
 * calls (fpqshm, pclsh, lsh, sllsh, uuid) feed later calls. A null from a failed call makes the
 * steps that depend on it skip their request.
 */
package kd.imc.bdm.formplugin.lqpt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;

/**
 * @description：乐企平台测试
 */
public class LqptTestPlugin extends AbstractFormPlugin {

    /**
     * Taxpayer id loaded by batchRun; depending on the interface it is sent as nsrsbh, seller id,
     * buyer id, withholder id or gfsbh, and it overrides the matching ids in the invoice
     * templates.
     */
    private String nsrsbh;
    /**
     * Platform id loaded by batchRun; send puts it in both the jrdwptbh and sydwptbh headers, and
     * the test bodies reuse it as ptbh.
     */
    private String leqiid;
    /**
     * Key handed to SM4Util in send, both to encrypt the serialized request body and to decrypt
     * the Data field of the response, so one wrong value fails both directions.
     */
    private String leqisecret;
    /**
     * Base URLs, one per ability group; batchRun runs a group only when its URL is non-empty, and
     * send appends the interface code directly to the URL the group passes in.
     */
    private String collect_url, deduct_url, sim_url, bdcyj_url, hwys_url, bdcxs_url, jzfw_url, ncpsg_url, cpy_url, check_url, tsgx_url, ruzhang_url, dsccs_url;
    /**
     * Values sent as the ylbm header, one per ability group; each group passes the ylbm field that
     * pairs with its own URL field.
     */
    private String collect_ylbm, deduct_ylbm, sim_ylbm, bdcyj_ylbm, hwys_ylbm, bdcxs_ylbm, jzfw_ylbm, ncpsg_ylbm, cpy_ylbm, check_ylbm, tsgx_ylbm, ruzhang_ylbm, dsccs_ylbm;
    /**
     * Tax period text as typed on the form; sent unchanged as sxedsq, hyphen-stripped as skssq in
     * the ruzhang calls, and written twice with a space into the dsccs upload.
     */
    private String taxperiod;
    /**
     * Trace buffer shared by batchRun and send; batchRun replaces it at the start of each run,
     * while runOne builds its own local buffer and leaves this one untouched.
     */
    private StringBuilder sysOut = new StringBuilder();
    /**
     * Set by batchRun with the pattern yyyyMMdd and sent as gjrq by the incremental collection
     * queries.
     */
    private String today;//今天
    /**
     * Set by batchRun with the pattern yyyy-MM-dd HH:mm:ss and written over kprq in each uploaded
     * invoice, replacing the fixed value in the templates.
     */
    private String kprq;//开票日期

    /**
     * Subscribes to item clicks on the toolbarap toolbar, which is what lets itemClick receive the
     * four button keys it handles.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");
    }

    /**
     * Dispatches on the item key: baritemap sends a typed request reflectively, baritemap1 runs
     * batchRun, baritemap2 runs runOne and clearsxcs deletes stored records; any other key falls
     * through and does nothing.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("baritemap".equals(evt.getItemKey())) {
            // type must hold a fully qualified class name and message the JSON to bind onto that
            // class.
            String className = (String) this.getModel().getValue("type");
            String message = (String) this.getModel().getValue("message");
            // An empty field falls back to the value cached by the previous click, and a filled
            // one refreshes the cache, so a repeat click still works after the field is cleared;
            // if both are empty, className stays null and Class.forName throws, which the catch
            // below wraps.
            if (StringUtils.isEmpty(className)) {
                className = getPageCache().get("type");
            } else {
                getPageCache().put("type", className);
            }
            // Same fallback-and-cache rule as for the class name, applied to the message JSON.
            if (StringUtils.isEmpty(message)) {
                message = getPageCache().get("message");
            } else {
                getPageCache().put("message", message);
            }
            try {
                // Both the request base type and the service are loaded by name, so this path only
                // needs those classes to be present at run time.
                Class<?> requestClass = Class.forName("kd.imc.bdm.lqpt.model.request.LqptRequest");
                // initialize is false, so loading the named class does not run its static
                // initializers before the subtype check has accepted it.
                Class<?> typeClass = Class.forName(className, false, LqptTestPlugin.class.getClassLoader());
                // Rejects any class that is neither LqptRequest nor a subtype of it, since the
                // send method is looked up with LqptRequest as its parameter type and the bound
                // object is passed to it.
                if (!requestClass.isAssignableFrom(typeClass)) {
                    throw new IllegalArgumentException("type is not a subclass of " + requestClass.getName() + ": " + className);
                }
                // Parses the message as a JSON object and binds it onto the chosen class with
                // fastjson; a message that does not parse ends in the catch below.
                Object request = JSONObject.toJavaObject(JSONObject.parseObject(message), typeClass);

                Class<?> serviceClass = Class.forName("kd.imc.bdm.lqpt.service.LqptService");

                // getMethod finds only a public send whose declared parameter type is exactly
                // LqptRequest; the subtype instance is passed through that base-typed parameter.
                Method method = serviceClass.getMethod("send", requestClass);
                // Class.newInstance needs an accessible no-argument constructor on the service.
                Object service = serviceClass.newInstance();
                // Whatever send returns is serialized to JSON and shown in a message box; nothing
                // is written to the result field on this path.
                this.getView().showMessage(JSONObject.toJSONString(method.invoke(service, request)));
            } catch (Exception e) {
                // Every checked or unchecked failure in this branch, from class loading to the
                // invoked call, is rethrown unchecked and leaves itemClick.
                throw new RuntimeException(e);
            }
        } else if ("baritemap1".equals(evt.getItemKey())) {
            batchRun();
        } else if ("baritemap2".equals(evt.getItemKey())) {
            runOne();
        } else if ("clearsxcs".equals(evt.getItemKey())) {


            // clearsxcs branch: looks up the configuration for the taxpayer id typed on the form
            // through LqptService.getLqEpConfig.
            LqptService lqptService = new LqptService();
            String nsrsbh1 = (String) this.getModel().getValue("nsrsbh");
            LqEpConfig config = lqptService.getLqEpConfig(nsrsbh1);
            // Returns silently, deleting nothing, unless the configuration has a sydwptbh and its
            // sxcsbz flag is exactly "1".
            if (config.getSydwptbh() == null || !"1".equals(config.getSxcsbz())) {

                return;
            }
            // One filter on the configuration's nsrsbh, not the raw form value, is reused for all
            // four deletes, so only that taxpayer's rows in each entity are removed.
            QFilter filter = new QFilter("nsrsbh", "=", config.getNsrsbh());
            DeleteServiceHelper.delete("bdm_lqpt_invoiceno", filter.toArray());
            DeleteServiceHelper.delete("bdm_lqpt_yfm", filter.toArray());
            DeleteServiceHelper.delete("bdm_lqpt_sxed", filter.toArray());
            DeleteServiceHelper.delete("bdm_lqpt_sxed_log", filter.toArray());

            // The cache key is the taxpayer id, a hyphen and the current year as two digits
            // (pattern yy); only an entry stored under exactly that key is removed.
            SimpleDateFormat sdf = new SimpleDateFormat("yy");

            CacheHelper.remove(config.getNsrsbh() + '-' + sdf.format(new Date()));


        }
    }

    /**
     * Sends one request built entirely from form fields through send2 with a local trace buffer,
     * so it reads and writes none of the plugin's fields and does not depend on batchRun having
     * run.
     */
    private void runOne() {
        StringBuilder sysOut = new StringBuilder();
        // result is cleared first and then set once, after send2 returns, with the whole trace for
        // this single call.
        this.getModel().setValue("result", "");
        String nsrsbh = (String) this.getModel().getValue("nsrsbh");
        String leqiid = (String) this.getModel().getValue("leqiid");
        String leqisecret = (String) this.getModel().getValue("leqisecret");

        String http_url = (String) this.getModel().getValue("http_url");
        String api_code = (String) this.getModel().getValue("api_code");
        String api_name = (String) this.getModel().getValue("api_name");
        String ylbm = (String) this.getModel().getValue("ylbm");
        String param = (String) this.getModel().getValue("param");
        // param may hold a JSON object or a JSON array: it is parsed as an object first and, when
        // that throws, as an array; if the array parse also throws, the exception leaves runOne
        // uncaught.
        JSON body;
        try {
            body = JSONObject.parseObject(param);
        } catch (Exception ignore) {
            body = JSONArray.parseArray(param);
        }

        // Credentials travel to send2 in this object; send2 reads only leqiid and leqisecret from
        // it, the nsrsbh entry is not used there.
        JSONObject p = new JSONObject();
        p.put("nsrsbh", nsrsbh);
        p.put("leqiid", leqiid);
        p.put("leqisecret", leqisecret);

        // api_code is appended to http_url to form the address, api_name labels the trace, and
        // ylbm goes into the ylbm header.
        send2(api_code, api_name, body, http_url, ylbm, p, sysOut);
        this.getModel().setValue("result", sysOut.toString());

    }

    /**
     * Loads every setting into fields, runs the enabled ability groups in a fixed order, and
     * writes the trace to result once at the end.
     */
    private void batchRun() {

        // A fresh buffer per run; send appends to this field, so replacing it here is what starts
        // each run's trace empty.
        sysOut = new StringBuilder();
        this.getModel().setValue("result", "");
        // Credentials, URLs and service codes are read once here and then shared by every test
        // method through the fields; nothing re-reads the form during the run.
        nsrsbh = (String) this.getModel().getValue("nsrsbh");
        leqiid = (String) this.getModel().getValue("leqiid");
        leqisecret = (String) this.getModel().getValue("leqisecret");

        collect_url = (String) this.getModel().getValue("collect_url");
        deduct_url = (String) this.getModel().getValue("deduct_url");
        sim_url = (String) this.getModel().getValue("sim_url");
        bdcyj_url = (String) this.getModel().getValue("bdcyj_url");
        hwys_url = (String) this.getModel().getValue("hwys_url");
        bdcxs_url = (String) this.getModel().getValue("bdcxs_url");
        jzfw_url = (String) this.getModel().getValue("jzfw_url");
        ncpsg_url = (String) this.getModel().getValue("ncpsg_url");
        cpy_url = (String) this.getModel().getValue("cpy_url");
        check_url = (String) this.getModel().getValue("check_url");
        tsgx_url = (String) this.getModel().getValue("tsgx_url");
        ruzhang_url = (String) this.getModel().getValue("ruzhang_url");
        dsccs_url = (String) this.getModel().getValue("dsccs_url");

        collect_ylbm = (String) this.getModel().getValue("collect_ylbm");
        deduct_ylbm = (String) this.getModel().getValue("deduct_ylbm");
        sim_ylbm = (String) this.getModel().getValue("sim_ylbm");
        bdcyj_ylbm = (String) this.getModel().getValue("bdcyj_ylbm");
        hwys_ylbm = (String) this.getModel().getValue("hwys_ylbm");
        bdcxs_ylbm = (String) this.getModel().getValue("bdcxs_ylbm");
        jzfw_ylbm = (String) this.getModel().getValue("jzfw_ylbm");
        ncpsg_ylbm = (String) this.getModel().getValue("ncpsg_ylbm");
        cpy_ylbm = (String) this.getModel().getValue("cpy_ylbm");
        check_ylbm = (String) this.getModel().getValue("check_ylbm");
        tsgx_ylbm = (String) this.getModel().getValue("tsgx_ylbm");
        ruzhang_ylbm = (String) this.getModel().getValue("ruzhang_ylbm");

        dsccs_ylbm = (String) this.getModel().getValue("dsccs_ylbm");

        // Precondition for the ruzhang group: taxperiod must be non-null, because ruzhang1,
        // ruzhang3 and ruzhang5 call replace on it before send, outside any catch, and an
        // exception there would end batchRun before result is written.
        taxperiod = (String) this.getModel().getValue("taxperiod");



        // Both timestamps are taken once per run, so every request in the batch shares the same
        // today and kprq even when the run takes a while.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        today = dayFormat.format(new Date());
        kprq = timeFormat.format(new Date());

        // Each enabled group prints the same banner before and after its calls so the trace can be
        // split by ability; a group whose URL is empty is skipped without any banner.
        if (StringUtils.isNotEmpty(collect_url)) {
            sysOut.append("--------归集能力--------").append("\n");
            testCollectAbility();
            sysOut.append("--------归集能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(deduct_url)) {
            sysOut.append("--------增值税勾选能力--------").append("\n");
            testDeductAbility();
            sysOut.append("--------增值税勾选能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(check_url)) {
            sysOut.append("--------查验能力--------").append("\n");
            testCheckAbility();
            sysOut.append("--------查验能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(tsgx_url)) {
            sysOut.append("--------退税勾选能力--------").append("\n");
            testTsgxAbility();
            sysOut.append("--------退税勾选能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(ruzhang_url)) {
            sysOut.append("--------发票入账能力--------").append("\n");
            testRuzhangAbility();
            sysOut.append("--------发票入账能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(sim_url)) {
            sysOut.append("--------开票基础版能力--------").append("\n");
            testBaseAbility();
            sysOut.append("--------开票基础版能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(bdcyj_url)) {
            sysOut.append("--------开票不动产租赁经营能力--------").append("\n");
            testBdcjyAbility();
            sysOut.append("--------开票不动产租赁经营能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(hwys_url)) {
            sysOut.append("--------开票货物运输能力--------").append("\n");
            testHwysAbility();
            sysOut.append("--------开票货物运输能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(bdcxs_url)) {
            sysOut.append("--------开票不动产销售能力--------").append("\n");
            testBdcxsAbility();
            sysOut.append("--------开票不动产销售能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(jzfw_url)) {
            sysOut.append("--------建筑服务能力--------").append("\n");
            testJzfwAbility();
            sysOut.append("--------建筑服务能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(ncpsg_url)) {
            sysOut.append("--------农产品收购能力--------").append("\n");
            testNcpsgAbility();
            sysOut.append("--------农产品收购能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(cpy_url)) {
            sysOut.append("--------成品油能力--------").append("\n");
            testCpyAbility();
            sysOut.append("--------成品油能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(dsccs_url)) {
            sysOut.append("--------代收车船税--------").append("\n");
            testDsccsAbility();
            sysOut.append("--------代收车船税--------").append("\n");
        }
        // The trace reaches the form only after every enabled group has finished, so a partial run
        // shows nothing.
        this.getModel().setValue("result", sysOut.toString());
    }

    /**
     * dsccs1's response supplies fpqshm to the upload dsccs9 and the red-letter application
     * dsccs11; dsccs10 queries the upload by its sllsh, and dsccs12 and dsccs14 confirm and query
     * the application by its uuid. The remaining calls do not use earlier responses.
     */
    private void testDsccsAbility() {
        JSONObject a = dsccs1();
        dsccs2();
        dsccs3();
        dsccs4();
        dsccs5();
        dsccs6();
        dsccs7();
        dsccs8();
        JSONObject b = dsccs9(a);
        dsccs10(b);
        JSONObject c = dsccs11(a);
        dsccs12(c);
        dsccs13();
        dsccs14(c);
        dsccs15();
        dsccs16();
        dsccs17();

    }

    /**
     * Single-field query on the taxpayer id; the response is only logged, as with every void step
     * in this group.
     */
    private void dsccs17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXCEZSBM", "查询差额征税编码", body, dsccs_url, dsccs_ylbm);
    }

    /**
     * Queries the summary confirmation for a fixed month and a fixed seller tax-office code, with
     * the platform id as ptbh.
     */
    private void dsccs16() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, dsccs_url, dsccs_ylbm);
    }

    /**
     * Uploads the summary confirmation with ywlx "1"; the bdcjy group sends "0" for this field.
     */
    private void dsccs15() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, dsccs_url, dsccs_ylbm);
    }

    /**
     * Skipped when dsccs11 returned null; otherwise looks up the confirmation form's detail by the
     * uuid from that response.
     */
    private void dsccs14(JSONObject c) {
        if (c != null) {
            JSONObject body = new JSONObject();
            body.put("uuid", c.getString("uuid"));
            body.put("xsfnsrsbh", nsrsbh);

            send("CXQDHZQRDMX", "查询成品油红字确认单明细信息", body, dsccs_url, dsccs_ylbm);

        }
    }

    /**
     * Lists confirmation forms for this seller with a fixed seller name and yhjslx "0"; it does
     * not depend on any earlier response.
     */
    private void dsccs13() {
        JSONObject body = new JSONObject();
        body.put("yhjslx", "0");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿达");

        send("CXQDHZQRDLB", "查询成品油确认单列表信息", body, dsccs_url, dsccs_ylbm);
    }

    /**
     * Confirms with qrlx "Y" the form created by dsccs11, passing that response's uuid and its
     * hzfpxxqrdbh as hzqrdbh; skipped when dsccs11 returned null.
     */
    private void dsccs12(JSONObject c) {
        if (c != null) {
            JSONObject body = new JSONObject();
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", c.getString("uuid"));
            body.put("hzqrdbh", c.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "数字化电子红字确认单确认", body, dsccs_url, dsccs_ylbm);
        }

    }

    /**
     * Builds a red-letter confirmation application from a fixed template; lzfphm is dsccs1's
     * fpqshm, or the literal default when dsccs1 returned null.
     */
    private JSONObject dsccs11(JSONObject a) {
        String fphm = "25302145212365421252";
        if (a != null) {
            fphm = a.getString("fpqshm");
        }
        // Only top-level fields are replaced below (seller id and name, buyer id and name,
        // lzfphm); the amounts, detail line and lzkprq keep the template values.
        JSONObject body = JSONObject.parseObject("{\"lzfpTdyslxDm\":\"16\",\"xsfnsrsbh\":\"914100001699542485\",\"lzkprq\":\"2023-09-09 13:11:11\",\"hzcxse\":-1.2,\"gmfmc\":\"asd\",\"hzqrdmxList\":[{\"xh\":\"1\",\"spfwjc\":\"简称\",\"se\":-1.2,\"sphfwssflhbbm\":\"1234532134534234123\",\"xmmc\":\"项目明\",\"hwhyslwfwmc\":\"123\",\"sl1\":0.01,\"je\":-12,\"lzmxxh\":1}],\"sfzzfpbz\":\"Y\",\"chyyDm\":\"01\",\"gmfnsrsbh\":\"914100001699542485\",\"lzfphm\":\"23446000000000000000\",\"lzfppzDm\":\"01\",\"xsfmc\":\"阿萨德\",\"lzhjse\":1.2,\"lzfpdm\":\"\",\"lrfsf\":\"1\",\"lzhjje\":12,\"hzcxje\":-12}");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfnsrsbh", nsrsbh);
        body.put("gmfmc", "asd");
        body.put("lzfphm", fphm);

        // The response is returned so dsccs12 and dsccs14 can read uuid and hzfpxxqrdbh from it.
        return send("QDHZQRDSQ", "数字化电子红字确认单申请", body, dsccs_url, dsccs_ylbm);
    }

    /**
     * Queries the upload outcome by the acceptance serial sllsh from dsccs9's response; skipped
     * when that upload returned null.
     */
    private void dsccs10(JSONObject b) {
        if (b != null) {
            JSONObject body = new JSONObject();
            body.put("sllsh", b.getString("sllsh"));

            send("CXQDFPSCJG", "查询数字化电子发票上传结果", body, dsccs_url, dsccs_ylbm);
        }
    }

    /**
     * Uploads the invoices in a fixed array template; the loop overrides seller id, invoice
     * number, platform id and kprq on every element, so added template elements get the same
     * values.
     */
    private JSONObject dsccs9(JSONObject object) {
        String fpqshm = "123";
        if (object != null) {
            // When dsccs1 succeeded, its fpqshm replaces the default; if the response lacks that
            // key, getString yields null and fphm is put as null.
            fpqshm = object.getString("fpqshm");
        }
        JSONArray array = JSONArray.parseArray("[{\"lzfpbz\":\"0\",\"tdys\":\"07\",\"xsfnsrsbh\":\"91440300665859389F\",\"dsccstdys\":{" +
                "\"dsccsje\":10.62,\"znj\":1,\"jehj\":11.62,\"cjh\":\"111\",\"skssq\":\"2024-03\",\"bxdh\":\"123\",\"cphcbdjh\":\"123\"},\"fpmxList\":[{" +
                "\"spfwjc\":\"大类\",\"fphxz\":\"00\",\"se\":1.38,\"nsrsbh\":\"91440300665859389F\",\"xmmc\":\"项目名称\",\"sphfwssflhbbm\":\"1232123212321232123\",\"hsje\":12.0,\"mxxh\":1,\"hwhyslwfwmc\":\"*大类*项目名称\",\"je\":10.62,\"slv\":0.13}],\"fppz\":\"02\",\"qyDm\":\"2110102\",\"hjse\":1.38,\"ip\":\"127.0.0.1\",\"gmfmc\":\"医药2222\",\"macdz\":\"00:40:96\",\"kpr\":\"tester\",\"hjje\":10.62,\"gmfnsrsbh\":\"915000002028293351\",\"xsfmc\":\"润阳\",\"kprq\":\"2023-03-02 13:11:11\",\"jshj\":12.0,\"ptbh\":\"YOUR_PTBH\",\"fphm\":\"23446000000000001000\"}]");
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            obj.put("xsfnsrsbh", nsrsbh);
            obj.put("fphm", fpqshm);
            obj.put("ptbh", leqiid);
            obj.put("kprq", kprq);
            JSONObject dsccstdys = obj.getJSONObject("dsccstdys");
            // skssq becomes the tax period twice separated by one space: a period T gives "T T".
            dsccstdys.put("skssq", taxperiod+" "+taxperiod);
        }

        // The array itself is the request body, where most calls in this class send a single
        // object.
        return send("QDFPSC_DSCCS", "代收车船税发票上传", array, dsccs_url, dsccs_ylbm);
    }

    private void dsccs8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        // Tax classification code query on the taxpayer id alone; in the other groups this call
        // also carries a fixed sjswjgdm.
        send("CXSSFLBM", "查询税收分类编码信息", body, dsccs_url, dsccs_ylbm);
    }

    private void dsccs7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        // Available tax rate query; the response is logged only.
        send("CXKYSL", "查询可用税率信息", body, dsccs_url, dsccs_ylbm);
    }

    private void dsccs6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        // Basic taxpayer information query on the taxpayer id.
        send("CXNSRJBXX", "查询纳税人基本信息", body, dsccs_url, dsccs_ylbm);
    }

    private void dsccs5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        // Taxpayer risk information query on the taxpayer id.
        send("CXNSRFXXX", "查询纳税人风险信息", body, dsccs_url, dsccs_ylbm);
    }

    private void dsccs4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("sxedsq", taxperiod);

        // sxedsq is taxperiod exactly as typed, without the hyphen removal applied in the ruzhang
        // group.
        send("TZSXEDYXQ", "调整授信额度有效期", body, dsccs_url, dsccs_ylbm);
    }

    private void dsccs3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("ptbh", leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        // Requests sqed 100 with sqlx "0"; every group's XZTHSXED call sends these same two
        // values.
        send("XZTHSXED", "下载/退回授信额度", body, dsccs_url, dsccs_ylbm);
    }

    private void dsccs2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        // Credit limit query on the taxpayer id; the response is not reused.
        send("CXSXED", "查询授信额度", body, dsccs_url, dsccs_ylbm);
    }

    /**
     * Requests 1000 pre-assigned codes; the response is returned because its fpqshm feeds dsccs9
     * and dsccs11.
     */
    private JSONObject dsccs1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("lysl", 1000);
        // ywlsh joins the platform id twice, one full random id and the first 12 characters of a
        // second random id; this group alone sends ywlsh on this call.
        body.put("ywlsh", leqiid + leqiid + UUID.randomUUID() + UUID.randomUUID().substring(0, 12));

        return send("QDFPPLFM", "获取批量预赋码信息", body, dsccs_url, dsccs_ylbm);
    }

    /**
     * Three upload-then-query pairs: each upload returns a batch serial pclsh that the next call
     * uses to fetch the booking result, and a null upload response skips only its own query.
     */
    private void testRuzhangAbility() {
        JSONObject obj = ruzhang1();
        ruzhang2(obj);
        JSONObject obj1 = ruzhang3();
        ruzhang4(obj1);
        JSONObject obj2 = ruzhang5();
        ruzhang6(obj2);

    }

    /**
     * Skipped when ruzhang5 returned null; otherwise asks for the customs record booking result by
     * pclsh.
     */
    private void ruzhang6(JSONObject obj2) {
        if (obj2 != null) {
            String pclsh = obj2.getString("pclsh");
            JSONObject o = new JSONObject();
            o.put("pclsh", pclsh);

            send("CXHGJKSRZCLJG", "查询海关缴款书入账处理结果", o, ruzhang_url, ruzhang_ylbm);
        }
    }

    /**
     * Uploads one customs payment record for booking under jkdwrnsrsbh; skssq is taxperiod with
     * hyphens removed, so text shaped YYYY-MM becomes YYYYMM.
     */
    private JSONObject ruzhang5() {
        JSONObject obj = new JSONObject();
        obj.put("jkdwrnsrsbh", nsrsbh);
        JSONArray hgjksmx = new JSONArray();
        JSONObject o1 = new JSONObject();
        o1.put("tfrq", "20180606");
        o1.put("hgjkshm", "425020211008888520-L02");
        o1.put("skssq", taxperiod.replace("-", ""));
        o1.put("sqgxlx", "02");
        hgjksmx.add(o1);
        obj.put("hgjksmx", hgjksmx);

        // Returned so ruzhang6 can read pclsh.
        return send("PLSCRZHGJKS", "批量上传入账海关缴款书", obj, ruzhang_url, ruzhang_ylbm);
    }

    /**
     * Skipped when ruzhang3 returned null; otherwise asks for the withheld voucher booking result
     * by pclsh.
     */
    private void ruzhang4(JSONObject obj1) {
        if (obj1 != null) {
            String pclsh = obj1.getString("pclsh");
            JSONObject o = new JSONObject();
            o.put("pclsh", pclsh);

            send("CXDKDJWSPZRZCLJG", "查询增值税代扣代缴完税凭证入账处理结果", o, ruzhang_url, ruzhang_ylbm);
        }
    }

    /**
     * Uploads one withheld-tax voucher for booking; the taxpayer id is sent as both kjywrsbh and
     * bkjnsrsbh, and skssq gets the same hyphen removal as ruzhang5.
     */
    private JSONObject ruzhang3() {
        JSONObject obj = new JSONObject();
        obj.put("kjywrsbh", nsrsbh);
        JSONArray dkdjmx = new JSONArray();
        JSONObject o1 = new JSONObject();
        o1.put("tfrq", "20180606");
        o1.put("dkdjwspzh", "12343212");
        o1.put("bkjnsrsbh", nsrsbh);
        o1.put("skssq", taxperiod.replace("-", ""));
        o1.put("sqgxlx", "02");
        dkdjmx.add(o1);
        obj.put("dkdjmx", dkdjmx);

        return send("PLSCRZDKDJWSPZ", "批量上传增值税入账代扣代缴完税凭证", obj, ruzhang_url, ruzhang_ylbm);
    }

    /**
     * Skipped when ruzhang1 returned null; otherwise asks for the invoice booking result by pclsh.
     */
    private void ruzhang2(JSONObject obj) {
        if (obj != null) {
            String pclsh = obj.getString("pclsh");
            JSONObject o = new JSONObject();
            o.put("pclsh", pclsh);

            send("CXFPRZCLJG", "查询发票入账处理结果", o, ruzhang_url, ruzhang_ylbm);
        }
    }

    /**
     * Uploads one invoice for booking under gfsbh with fixed code, number and date; skssq is the
     * hyphen-stripped tax period.
     */
    private JSONObject ruzhang1() {
        JSONObject obj = new JSONObject();
        obj.put("gfsbh", nsrsbh);
        JSONArray fpmx = new JSONArray();
        JSONObject o1 = new JSONObject();
        o1.put("kprq", "20180606");
        o1.put("fpdm", "3300181130");
        o1.put("fphm", "08249265");
        o1.put("skssq", taxperiod.replace("-", ""));
        o1.put("fplx", "01");
        o1.put("sqgxlx", "02");
        fpmx.add(o1);
        obj.put("fpmx", fpmx);

        // Returned so ruzhang2 can read pclsh.
        return send("PLSCRZFP", "批量上传入账发票", obj, ruzhang_url, ruzhang_ylbm);
    }

    /**
     * Same upload-then-query pattern as the ruzhang group, ending with a list download request
     * whose pclsh is passed to the download feedback call.
     */
    private void testTsgxAbility() {
        JSONObject obj = tsgx1();
        tsgx2(obj);
        JSONObject obj1 = tsgx3();
        tsgx4(obj1);
        JSONObject obj2 = tsgx5();
        tsgx6(obj2);
    }

    /**
     * Fetches packageno "1" of the list whose request tsgx5 accepted; skipped when tsgx5 returned
     * null.
     */
    private void tsgx6(JSONObject obj2) {
        if (obj2 != null) {
            String pclsh = obj2.getString("pclsh");
            JSONObject o = new JSONObject();
            o.put("pclsh", pclsh);
            o.put("packageno", "1");

            send("WGXSJCSHQDXZSQFKTSGX", "未勾选数据初始化清单下载申请反馈（退税勾选）", o, tsgx_url, tsgx_ylbm);
        }
    }

    /**
     * List download request with ywlx "03" and pzzl "01"; the deduct group's counterpart deduct15
     * sends ywlx "01".
     */
    private JSONObject tsgx5() {
        JSONObject obj = new JSONObject();
        obj.put("gfsbh", nsrsbh);
        obj.put("ywlx", "03");
        obj.put("pzzl", "01");

        return send("WGXSJCSHQDXZSQTSGX", "未勾选数据初始化清单下载申请（退税勾选）", obj, tsgx_url, tsgx_ylbm);
    }

    /**
     * Skipped when tsgx3 returned null; otherwise queries the customs record processing result by
     * pclsh.
     */
    private void tsgx4(JSONObject obj1) {
        if (obj1 != null) {
            String pclsh = obj1.getString("pclsh");
            JSONObject o = new JSONObject();
            o.put("pclsh", pclsh);

            send("CXHGJKSTSGXQRCLJG", "查询海关缴款书退税勾选处理结果", o, tsgx_url, tsgx_ylbm);
        }
    }

    /**
     * Uploads one customs payment record for refund selection; unlike ruzhang5 it carries no skssq
     * or sqgxlx.
     */
    private JSONObject tsgx3() {
        JSONObject obj = new JSONObject();
        obj.put("gfsbh", nsrsbh);
        JSONArray array = new JSONArray();
        JSONObject o1 = new JSONObject();
        o1.put("tfrq", "20230401");
        o1.put("jkshm", "425020211008888520-L02");
        array.add(o1);
        obj.put("jksmx", array);

        return send("PLHGJKSTSGXQR", "批量上传退税海关缴款书", obj, tsgx_url, tsgx_ylbm);
    }

    /**
     * Skipped when tsgx1 returned null; otherwise queries the invoice processing result by pclsh.
     */
    private void tsgx2(JSONObject obj) {
        if (obj != null) {
            String pclsh = obj.getString("pclsh");
            JSONObject o = new JSONObject();
            o.put("pclsh", pclsh);

            send("CXFPTSGXQRCLJG", "查询发票退税勾选处理结果", o, tsgx_url, tsgx_ylbm);
        }
    }

    /**
     * Uploads the same fixed invoice as ruzhang1, without skssq or sqgxlx.
     */
    private JSONObject tsgx1() {
        JSONObject obj = new JSONObject();
        obj.put("gfsbh", nsrsbh);
        JSONArray fpmx = new JSONArray();
        JSONObject o1 = new JSONObject();
        o1.put("kprq", "20180606");
        o1.put("fpdm", "3300181130");
        o1.put("fphm", "08249265");
        o1.put("fplx", "01");
        fpmx.add(o1);
        obj.put("fpmx", fpmx);


        return send("PLFPTSGXQR", "批量上传退税发票", obj, tsgx_url, tsgx_ylbm);
    }

    /**
     * A single verification call with fixed invoice type, code, number, date and amount; the
     * response is logged but not used.
     */
    private void testCheckAbility() {
        JSONObject obj = new JSONObject();
        obj.put("nsrsbh", nsrsbh);
        obj.put("fplx", "01");
        obj.put("fpdm", "3300181130");
        obj.put("fphm", "08249265");
        obj.put("kprq", "20180606");
        obj.put("kpje", "7547.17");

        send("FPCY_NEW", "发票查验", obj, check_url, check_ylbm);
    }

    /**
     * cpy1's fpqshm feeds the upload cpy16 and the red-letter application cpy19; cpy11's stock
     * response feeds cpy12's spbm; cpy18 queries the upload by sllsh, and cpy15 and cpy20 query
     * and confirm the application by uuid.
     */
    private void testCpyAbility() {
        JSONObject a = cpy1();
        cpy2();
        cpy3();
        cpy4();
        cpy5();
        cpy6();
        cpy7();
        cpy8();
        cpy9();
        JSONObject b = cpy11();
        cpy12(b);

        JSONObject d = cpy16(a);
        cpy17();
        cpy18(d);
        JSONObject c = cpy19(a);
        cpy15(c);
        cpy20(c);
        cpy21();

    }

    /**
     * Differential taxation code query on the taxpayer id; logged only.
     */
    private void cpy21() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXCEZSBM", "查询差额征税编码", body, cpy_url, cpy_ylbm);
    }

    /**
     * Confirms with qrlx "Y" the form from cpy19, using its uuid and hzfpxxqrdbh; skipped when
     * cpy19 returned null.
     */
    private void cpy20(JSONObject c) {
        if (c != null) {
            JSONObject body = new JSONObject();
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", c.getString("uuid"));
            body.put("hzqrdbh", c.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");
            send("QDHZQRDQR", "成品油红字确认单确认", body, cpy_url, cpy_ylbm);
        }

    }

    /**
     * Red-letter application from a fixed template; lzfphm is cpy1's fpqshm or the literal
     * default, and the buyer id is replaced with the taxpayer id.
     */
    private JSONObject cpy19(JSONObject a) {
        String fphm = "25302145212365421252";
        if (a != null) {
            fphm = a.getString("fpqshm");
        }
        JSONObject body = JSONObject.parseObject("{\"lzfpTdyslxDm\":\"16\",\"xsfnsrsbh\":\"914100001699542485\",\"lzkprq\":\"2023-09-09 13:11:11\",\"hzcxse\":-1.2,\"gmfmc\":\"asd\",\"hzqrdmxList\":[{\"xh\":\"1\",\"spfwjc\":\"简称\",\"se\":-1.2,\"sphfwssflhbbm\":\"1234532134534234123\",\"xmmc\":\"项目明\",\"hwhyslwfwmc\":\"123\",\"sl1\":0.01,\"je\":-12,\"lzmxxh\":1}],\"sfzzfpbz\":\"Y\",\"chyyDm\":\"01\",\"gmfnsrsbh\":\"914100001699542485\",\"lzfphm\":\"23446000000000000000\",\"lzfppzDm\":\"01\",\"xsfmc\":\"阿萨德\",\"lzhjse\":1.2,\"lzfpdm\":\"\",\"lrfsf\":\"1\",\"lzhjje\":12,\"hzcxje\":-12}");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfnsrsbh", nsrsbh);
        body.put("gmfmc", "asd");
        body.put("lzfphm", fphm);

        return send("QDHZQRDSQ", "成品油红字确认单申请", body, cpy_url, cpy_ylbm);
    }

    /**
     * Queries the upload result with the _CPY variant of the result code, using sllsh from cpy16;
     * skipped when cpy16 returned null.
     */
    private void cpy18(JSONObject d) {
        if (d != null) {
            JSONObject body = new JSONObject();
            body.put("sllsh", d.getString("sllsh"));

            send("CXQDFPSCJG_CPY", "查询成品油上传结果", body, cpy_url, cpy_ylbm);

        }
    }

    /**
     * Lists confirmation forms for this seller with yhjslx "0" and a fixed seller name.
     */
    private void cpy17() {
        JSONObject body = new JSONObject();
        body.put("yhjslx", "0");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿达");

        send("CXQDHZQRDLB", "查询成品油确认单列表信息", body, cpy_url, cpy_ylbm);
    }

    /**
     * Uploads one invoice from a fixed template; the loop sets nsrsbh and xsfnsrsbh to the
     * taxpayer id and replaces fphm, kprq and ptbh on every element.
     */
    private JSONObject cpy16(JSONObject a) {
        String fphm = "25302145212365421252";
        if (a != null) {
            fphm = a.getString("fpqshm");
        }
        JSONArray array = JSONArray.parseArray("[{\"lzfpbz\":\"0\",\"xsfnsrsbh\":\"914100001699542485\",\"fpmxList\":[{\"dj\":\"100\",\"mxxh\":\"1\",\"jzxmmc\":\"建筑项目名称\",\"jzfwfsd\":\"长沙市\",\"spfwjc\":\"简称\",\"fphxz\":\"00\",\"se\":10,\"xmmc\":\"项目名\",\"sphfwssflhbbm\":\"1254654578541254784\",\"dw\":\"吨\",\"hsje\":110,\"sl\":\"1\",\"hwhyslwfwmc\":\"*简称*项目名\",\"je\":100,\"slv\":0.1}],\"fppz\":\"02\",\"qyDm\":\"123\",\"hjse\":10,\"sgfplxDm\":\"\",\"ip\":\"123\",\"gmfmc\":\"阿道夫\",\"macdz\":\"123\",\"kpr\":\"aall\",\"hjje\":100,\"gmfnsrsbh\":\"914100001699542485\",\"cpyqylb\":\"01\",\"xsfmc\":\"阿萨德\",\"lprq\":\"2023-09-20 11:11:11\",\"kprq\":\"2023-05-02 12:12:12\",\"jshj\":110,\"tdys\":\"01\",\"ptbh\":\"YOUR_PTBH\",\"fphm\":\"23446000000000006000\"}]");
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            obj.put("nsrsbh", nsrsbh);
            obj.put("xsfnsrsbh", nsrsbh);
            obj.put("fphm", fphm);
            obj.put("kprq", kprq);
            obj.put("ptbh", leqiid);
        }

        // Returned so cpy18 can read sllsh.
        return send("QDFPSC_CPY", "成品油发票上传", array, cpy_url, cpy_ylbm);
    }

    /**
     * Skipped when cpy19 returned null; otherwise queries the form detail by uuid.
     */
    private void cpy15(JSONObject c) {
        if (c != null) {
            JSONObject body = new JSONObject();
            body.put("uuid", c.getString("uuid"));
            body.put("xsfnsrsbh", nsrsbh);

            send("CXQDHZQRDMX", "查询成品油红字确认单明细信息", body, cpy_url, cpy_ylbm);

        }
    }

    /**
     * Sends sqlx "0", sl 1 and a fixed sllsh "0"; spbm is copied from cpy11's response only when
     * that call succeeded, otherwise the key is omitted.
     */
    private void cpy12(JSONObject b) {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sqlx", "0");

        body.put("sllsh", "0");
        if (b != null) {
            body.put("spbm", b.getString("spbm"));
        }

        body.put("sl", 1);

        send("XZTHCPYKC", "下载/退回成品油库存", body, cpy_url, cpy_ylbm);
    }

    /**
     * Returned so cpy12 can take spbm from it.
     */
    private JSONObject cpy11() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        return send("CXCPYKC", "查询成品油库存", body, cpy_url, cpy_ylbm);
    }

    /**
     * Queries classification codes with a fixed sjswjgdm literal; cpy8 sends the same body to a
     * different code.
     */
    private void cpy9() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjswjgdm", "12345678910");

        send("CXCPYKYSSFLBM", "查询成品油税收分类编码信息", body, cpy_url, cpy_ylbm);
    }

    /**
     * General classification code query with the same fixed sjswjgdm as cpy9.
     */
    private void cpy8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjswjgdm", "12345678910");

        send("CXSSFLBM", "查询税收分类编码信息", body, cpy_url, cpy_ylbm);
    }

    /**
     * Available tax rate query on the taxpayer id.
     */
    private void cpy7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, cpy_url, cpy_ylbm);
    }

    /**
     * Basic taxpayer information query.
     */
    private void cpy6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, cpy_url, cpy_ylbm);
    }

    /**
     * Taxpayer risk information query.
     */
    private void cpy5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, cpy_url, cpy_ylbm);
    }

    /**
     * Adjusts the credit validity period with sxedsq set to taxperiod as typed.
     */
    private void cpy4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("sxedsq", taxperiod);

        send("TZSXEDYXQ", "调整授信额度有效期", body, cpy_url, cpy_ylbm);
    }

    /**
     * Download of credit with sqed 100 and sqlx "0".
     */
    private void cpy3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("ptbh", leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, cpy_url, cpy_ylbm);
    }

    /**
     * Credit limit query; runs before cpy3 changes it, so the trace shows the prior value first.
     */
    private void cpy2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXSXED", "查询授信额度", body, cpy_url, cpy_ylbm);
    }

    /**
     * Requests 1000 pre-assigned codes; the response is returned for cpy16 and cpy19.
     */
    private JSONObject cpy1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, cpy_url, cpy_ylbm);
    }

    /**
     * ncpsg1's fpqshm feeds the upload ncpsg12 and the application ncpsg15; ncpsg14 queries the
     * upload by sllsh, ncpsg11 and ncpsg16 query and confirm the application by uuid, and the last
     * three calls use no earlier response.
     */
    private void testNcpsgAbility() {
        JSONObject a = ncpsg1();
        ncpsg2();
        ncpsg3();
        ncpsg4();
        ncpsg5();
        ncpsg6();
        ncpsg7();
        ncpsg8();

        JSONObject c = ncpsg12(a);
        ncpsg13();
        ncpsg14(c);
        JSONObject b = ncpsg15(a);
        ncpsg11(b);
        ncpsg16(b);
        ncpsg17();
        ncpsg18();
        ncpsg19();

    }

    /**
     * Differential taxation code query; logged only.
     */
    private void ncpsg19() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXCEZSBM", "查询差额征税编码", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Queries the summary confirmation for a fixed month and tax-office code.
     */
    private void ncpsg18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Uploads the summary confirmation with ywlx "1".
     */
    private void ncpsg17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Confirms with qrlx "Y" the form from ncpsg15, using its uuid and hzfpxxqrdbh; skipped when
     * ncpsg15 returned null.
     */
    private void ncpsg16(JSONObject b) {
        if (b != null) {
            JSONObject body = new JSONObject();
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", b.getString("uuid"));
            body.put("hzqrdbh", b.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");
            send("QDHZQRDQR", "农产品收购红字确认单确认", body, ncpsg_url, ncpsg_ylbm);
        }

    }

    /**
     * Red-letter application from a fixed template; lzfphm is ncpsg1's fpqshm or the literal
     * default, and gmfnsrsbh keeps the template value because only seller fields, buyer name and
     * lzfphm are replaced.
     */
    private JSONObject ncpsg15(JSONObject a) {
        String fphm = "25302145212365421252";
        if (a != null) {
            fphm = a.getString("fpqshm");
        }
        JSONObject body = JSONObject.parseObject("{\"lzfpTdyslxDm\":\"16\",\"xsfnsrsbh\":\"914100001699542485\",\"lzkprq\":\"2023-09-09 13:11:11\",\"hzcxse\":-1.2,\"gmfmc\":\"asd\",\"hzqrdmxList\":[{\"xh\":\"1\",\"spfwjc\":\"简称\",\"se\":-1.2,\"sphfwssflhbbm\":\"1234532134534234123\",\"xmmc\":\"项目明\",\"hwhyslwfwmc\":\"123\",\"sl1\":0.01,\"je\":-12,\"lzmxxh\":1}],\"sfzzfpbz\":\"Y\",\"chyyDm\":\"01\",\"gmfnsrsbh\":\"914100001699542485\",\"lzfphm\":\"23446000000000000000\",\"lzfppzDm\":\"01\",\"xsfmc\":\"阿萨德\",\"lzhjse\":1.2,\"lzfpdm\":\"\",\"lrfsf\":\"1\",\"lzhjje\":12,\"hzcxje\":-12}");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfmc", "asd");
        body.put("lzfphm", fphm);

        return send("QDHZQRDSQ", "农产品收购红字确认单申请", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Skipped when ncpsg12 returned null; otherwise queries the upload result by sllsh.
     */
    private void ncpsg14(JSONObject c) {
        if (c != null) {
            JSONObject body = new JSONObject();
            body.put("sllsh", c.getString("sllsh"));

            send("CXQDFPSCJG", "查询农产品收购发票上传结果", body, ncpsg_url, ncpsg_ylbm);
        }
    }

    /**
     * Lists confirmation forms with yhjslx "0" and a fixed seller name.
     */
    private void ncpsg13() {
        JSONObject body = new JSONObject();
        body.put("yhjslx", "0");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿达");

        send("CXQDHZQRDLB", "查询建筑服务红字确认单列表信息", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Uploads one purchase invoice from a template with sgfplxDm "01" and tdys "16"; the loop
     * replaces both tax ids, fphm, kprq and ptbh on each element.
     */
    private JSONObject ncpsg12(JSONObject a) {
        String fphm = "25302145212365421252";
        if (a != null) {
            fphm = a.getString("fpqshm");
        }
        JSONArray array = JSONArray.parseArray("[{\"lzfpbz\":\"0\",\"xsfnsrsbh\":\"914100001699542485\",\"fpmxList\":[{\"spfwjc\":\"简称\",\"fphxz\":\"00\",\"se\":10,\"xmmc\":\"项目名\",\"sphfwssflhbbm\":\"1452145214578945678\",\"hsje\":110,\"mxxh\":\"1\",\"hwhyslwfwmc\":\"*简称*项目名\",\"jzxmmc\":\"建筑项目名称\",\"je\":100,\"slv\":0.1,\"jzfwfsd\":\"长沙市\"}],\"fppz\":\"02\",\"qyDm\":\"123\",\"hjse\":10,\"sgfplxDm\":\"01\",\"ip\":\"123\",\"gmfmc\":\"阿道夫\",\"macdz\":\"123\",\"kpr\":\"aall\",\"hjje\":100,\"jzfwtdys\":{\"kdsbz\":\"Y\",\"tdzzsxmbh\":\"123\"},\"gmfnsrsbh\":\"914100001699542485\",\"xsfmc\":\"阿萨德\",\"lprq\":\"2023-09-20 11:11:11\",\"kprq\":\"2023-05-01 12:12:12\",\"jshj\":110,\"tdys\":\"16\",\"ptbh\":\"YOUR_PTBH\",\"fphm\":\"23446000000000005000\"}]");
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            obj.put("nsrsbh", nsrsbh);
            obj.put("xsfnsrsbh", nsrsbh);
            obj.put("fphm", fphm);
            obj.put("kprq", kprq);
            obj.put("ptbh", leqiid);
        }

        return send("NCPSGFPSC", "农产品收购发票上传", array, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Skipped when ncpsg15 returned null; otherwise queries the form detail by uuid.
     */
    private void ncpsg11(JSONObject b) {
        if (b != null) {
            JSONObject body = new JSONObject();
            body.put("uuid", b.getString("uuid"));
            body.put("xsfnsrsbh", nsrsbh);

            send("CXQDHZQRDMX", "查询农产品收购红字确认单明细信息", body, ncpsg_url, ncpsg_ylbm);

        }
    }

    /**
     * Classification code query with a fixed sjswjgdm literal.
     */
    private void ncpsg8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjswjgdm", "12345678910");

        send("CXSSFLBM", "查询税收分类编码信息", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Available tax rate query.
     */
    private void ncpsg7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Basic taxpayer information query.
     */
    private void ncpsg6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Taxpayer risk information query.
     */
    private void ncpsg5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Adjusts the credit validity period with sxedsq set to taxperiod as typed.
     */
    private void ncpsg4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("sxedsq", taxperiod);

        send("TZSXEDYXQ", "调整授信额度有效期", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Download of credit with sqed 100 and sqlx "0".
     */
    private void ncpsg3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("ptbh", leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Credit limit query on the taxpayer id.
     */
    private void ncpsg2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXSXED", "查询授信额度", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * Requests 1000 pre-assigned codes; the response is returned for ncpsg12 and ncpsg15.
     */
    private JSONObject ncpsg1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, ncpsg_url, ncpsg_ylbm);
    }

    /**
     * jzfw1's fpqshm feeds the upload jzfw12 and the application jzfw15; jzfw14 queries the upload
     * by sllsh, and the application's response feeds jzfw16's confirmation before jzfw11's detail
     * query.
     */
    private void testJzfwAbility() {
        JSONObject a = jzfw1();
        jzfw2();
        jzfw3();
        jzfw4();
        jzfw5();
        jzfw6();
        jzfw7();
        jzfw8();

        JSONObject c = jzfw12(a);
        jzfw13();
        jzfw14(c);
        JSONObject d = jzfw15(a);
        jzfw16(d);
        jzfw11(d);

        jzfw17();
        jzfw18();
        jzfw19();
        jzfw20();

    }

    /**
     * Differential taxation code query; logged only.
     */
    private void jzfw20() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXCEZSBM", "查询差额征税编码", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Queries the summary confirmation for a fixed month and tax-office code.
     */
    private void jzfw19() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Uploads the summary confirmation with ywlx "1".
     */
    private void jzfw18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Queries project information with xmbh "123", the same literal that jzfw12's template carries
     * as tdzzsxmbh.
     */
    private void jzfw17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjswjgdm", "12345678910");
        body.put("xmbh", "123");

        send("CXJZFWXX", "查询建筑服务信息", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Confirms with qrlx "Y" the form from jzfw15, using its uuid and hzfpxxqrdbh; skipped when
     * jzfw15 returned null.
     */
    private void jzfw16(JSONObject d) {
        if (d != null) {
            JSONObject body = new JSONObject();
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", d.getString("uuid"));
            body.put("hzqrdbh", d.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");
            send("QDHZQRDQR", "建筑服务红字确认单确认", body, jzfw_url, jzfw_ylbm);
        }

    }

    /**
     * Red-letter application from a fixed template; lzfphm is jzfw1's fpqshm or the literal
     * default, and gmfnsrsbh keeps the template value.
     */
    private JSONObject jzfw15(JSONObject a) {
        String fphm = "25302145212365421252";
        if (a != null) {
            fphm = a.getString("fpqshm");
        }
        JSONObject body = JSONObject.parseObject("{\"lzfpTdyslxDm\":\"16\",\"xsfnsrsbh\":\"91310000132206713C\",\"lzkprq\":\"2023-09-09 13:11:11\",\"hzcxse\":-1.2,\"gmfmc\":\"asd\",\"hzqrdmxList\":[{\"xh\":\"1\",\"spfwjc\":\"简称\",\"se\":-1.2,\"sphfwssflhbbm\":\"1234532134534234123\",\"xmmc\":\"项目明\",\"hwhyslwfwmc\":\"123\",\"sl1\":0.01,\"je\":-12,\"lzmxxh\":1}],\"sfzzfpbz\":\"Y\",\"chyyDm\":\"01\",\"gmfnsrsbh\":\"91310000132206713C\",\"lzfphm\":\"23446000000000003000\",\"lzfppzDm\":\"01\",\"xsfmc\":\"阿萨德\",\"lzhjse\":1.2,\"lzfpdm\":\"\",\"lrfsf\":\"1\",\"lzhjje\":12,\"hzcxje\":-12}");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfmc", "asd");
        body.put("lzfphm", fphm);

        return send("QDHZQRDSQ", "建筑服务红字确认单申请", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Skipped when jzfw12 returned null; otherwise queries the upload result by sllsh.
     */
    private void jzfw14(JSONObject c) {
        if (c != null) {
            JSONObject body = new JSONObject();
            body.put("sllsh", c.getString("sllsh"));

            send("CXQDFPSCJG", "查询建筑服务发票上传结果", body, jzfw_url, jzfw_ylbm);
        }
    }

    /**
     * Lists confirmation forms with yhjslx "0" and a fixed seller name.
     */
    private void jzfw13() {
        JSONObject body = new JSONObject();
        body.put("yhjslx", "0");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿达");

        send("CXQDHZQRDLB", "查询建筑服务红字确认单列表信息", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Uploads one construction service invoice from a template carrying jzfwtdys and tdys "03";
     * the loop replaces both tax ids, fphm, kprq and ptbh on each element.
     */
    private JSONObject jzfw12(JSONObject a) {
        String fphm = "25302145212365421252";
        if (a != null) {
            fphm = a.getString("fpqshm");
        }
        JSONArray list = JSONArray.parseArray("[{\"lzfpbz\":\"0\",\"xsfnsrsbh\":\"91310000132206713C\",\"fpmxList\":[{\"spfwjc\":\"简称\",\"fphxz\":\"00\",\"se\":10,\"xmmc\":\"项目名\",\"sphfwssflhbbm\":\"1254512545125457896\",\"hsje\":110,\"mxxh\":\"1\",\"hwhyslwfwmc\":\"*简称*项目名\",\"jzxmmc\":\"建筑项目名称\",\"je\":100,\"slv\":0.1,\"jzfwfsd\":\"长沙市\"}],\"fppz\":\"01\",\"qyDm\":\"123\",\"hjse\":10,\"ip\":\"123\",\"gmfmc\":\"阿道夫\",\"macdz\":\"123\",\"kpr\":\"aall\",\"hjje\":100,\"jzfwtdys\":{\"kdsbz\":\"Y\",\"tdzzsxmbh\":\"123\"},\"gmfnsrsbh\":\"91310000132206713C\",\"xsfmc\":\"阿萨德\",\"lprq\":\"2023-09-20 11:11:11\",\"kprq\":\"2023-05-05 12:12:12\",\"jshj\":110,\"tdys\":\"03\",\"ptbh\":\"YOUR_PTBH\",\"fphm\":\"23446000000000003000\"}]");
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = list.getJSONObject(i);
            obj.put("nsrsbh", nsrsbh);
            obj.put("xsfnsrsbh", nsrsbh);
            obj.put("fphm", fphm);
            obj.put("kprq", kprq);
            obj.put("ptbh", leqiid);
        }

        return send("QDFPSC_JZFW", "建筑服务发票上传", list, jzfw_url, jzfw_ylbm);
    }

    /**
     * Skipped when jzfw15 returned null; otherwise queries the form detail by uuid.
     */
    private void jzfw11(JSONObject b) {
        if (b != null) {
            JSONObject body = new JSONObject();
            body.put("uuid", b.getString("uuid"));
            body.put("xsfnsrsbh", nsrsbh);

            send("CXQDHZQRDMX", "查询建筑服务红字确认单明细信息", body, jzfw_url, jzfw_ylbm);
        }
    }

    /**
     * Classification code query with a fixed sjswjgdm literal.
     */
    private void jzfw8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjswjgdm", "12345678910");

        send("CXSSFLBM", "查询税收分类编码信息", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Available tax rate query.
     */
    private void jzfw7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Basic taxpayer information query.
     */
    private void jzfw6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Taxpayer risk information query.
     */
    private void jzfw5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Adjusts the credit validity period with sxedsq set to taxperiod as typed.
     */
    private void jzfw4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("sxedsq", taxperiod);

        send("TZSXEDYXQ", "调整授信额度有效期", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Download of credit with sqed 100 and sqlx "0".
     */
    private void jzfw3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("ptbh", leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Credit limit query on the taxpayer id.
     */
    private void jzfw2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXSXED", "查询授信额度", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * Requests 1000 pre-assigned codes; the response is returned for jzfw12 and jzfw15.
     */
    private JSONObject jzfw1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, jzfw_url, jzfw_ylbm);
    }

    /**
     * bdcxs1's fpqshm feeds the upload bdcxs12 and the application bdcxs15; bdcxs14 queries the
     * upload by sllsh and bdcxs16 confirms the application by uuid; this group sends no detail
     * query for the form.
     */
    private void testBdcxsAbility() {
        JSONObject a = bdcxs1();
        bdcxs2();
        bdcxs3();
        bdcxs4();
        bdcxs5();
        bdcxs6();
        bdcxs7();
        bdcxs8();

        JSONObject b = bdcxs12(a);
        bdcxs13();
        bdcxs14(b);
        JSONObject c = bdcxs15(a);
        bdcxs16(c);
        bdcxs17();

        bdcxs18();
        bdcxs19();
        bdcxs20();

    }

    /**
     * Differential taxation code query; logged only.
     */
    private void bdcxs20() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXCEZSBM", "查询差额征税编码", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Queries the summary confirmation for a fixed month and tax-office code.
     */
    private void bdcxs19() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Uploads the summary confirmation with ywlx "1".
     */
    private void bdcxs18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Queries property listing information with fixed djxh, sjswjgdm and fdckfxmbh; the body
     * carries no taxpayer id.
     */
    private void bdcxs17() {
        JSONObject body = new JSONObject();
        body.put("djxh", "001");
        body.put("sjswjgdm", "12345678910");
        body.put("fdckfxmbh", "001");

        send("CXFYXX", "查询房源信息", body, bdcxs_url, bdcxs_ylbm);
    }


    /**
     * Skipped when bdcxs15 returned null; otherwise confirms with qrlx "Y" using the returned uuid
     * and hzfpxxqrdbh.
     */
    private void bdcxs16(JSONObject c) {
        if (c != null) {
            String uuid = c.getString("uuid");
            String hzqrdbh = c.getString("hzfpxxqrdbh");
            JSONObject body = new JSONObject();
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", uuid);
            body.put("hzqrdbh", hzqrdbh);
            body.put("qrlx", "Y");
            send("QDHZQRDQR", "不动产销售红字确认单确认", body, bdcxs_url, bdcxs_ylbm);
        }
    }

    /**
     * The default fphm is an empty string here, where most other groups fall back to a numeric
     * literal; lzfphm is set to it when bdcxs1 failed.
     */
    private JSONObject bdcxs15(JSONObject a) {
        String fphm = "";
        if (a != null) {
            fphm = a.getString("fpqshm");
        }
        // Template carries lzfpTdyslxDm "05" and a detail line with unit, unit price and quantity;
        // gmfnsrsbh keeps its template value.
        JSONObject body = JSONObject.parseObject("{\"lzfpTdyslxDm\":\"05\",\"xsfnsrsbh\":\"91310000132206713C\",\"lzkprq\":\"2023-09-09 13:11:11\",\"hzcxse\":-1.2,\"gmfmc\":\"asd\",\"hzqrdmxList\":[{\"xh\":\"1\",\"spfwjc\":\"简称\",\"se\":-1.2,\"sphfwssflhbbm\":\"1234532134534234123\",\"xmmc\":\"项目明\",\"dw\":\"平方米\",\"fpspdj\":\"1\",\"hwhyslwfwmc\":\"123\",\"sl1\":0.01,\"je\":-12,\"lzmxxh\":1,\"fpspsl\":\"0\"}],\"sfzzfpbz\":\"Y\",\"chyyDm\":\"01\",\"gmfnsrsbh\":\"91310000132206713C\",\"lzfphm\":\"23446000000000000000\",\"lzfppzDm\":\"01\",\"xsfmc\":\"阿萨德\",\"lzhjse\":1.2,\"lzfpdm\":\"\",\"lrfsf\":\"0\",\"lzhjje\":12,\"hzcxje\":-12}");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfmc", "asd");
        body.put("lzfphm", fphm);

        return send("QDHZQRDSQ", "不动产销售红字确认单申请", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Skipped when bdcxs12 returned null; otherwise queries the upload result by sllsh.
     */
    private void bdcxs14(JSONObject b) {
        if (b != null) {
            String sllsh = b.getString("sllsh");
            JSONObject body = new JSONObject();
            body.put("sllsh", sllsh);
            send("CXQDFPSCJG", "查询不动产销售发票上传结果", body, bdcxs_url, bdcxs_ylbm);
        }

    }

    /**
     * Lists confirmation forms with yhjslx "0", a fixed seller name and a fixed lrrq.
     */
    private void bdcxs13() {
        JSONObject body = new JSONObject();
        body.put("yhjslx", "0");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("lrrq", "2023-09-20 13:13:13");

        send("CXQDHZQRDLB", "查询不动产销售红字确认单列表信息", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Uploads one property sale invoice from a template with tdys "05" and a bdcxstdys block; the
     * loop replaces both tax ids, fphm, kprq and ptbh on each element.
     */
    private JSONObject bdcxs12(JSONObject a) {
        String fphm = "";
        if (a != null) {
            fphm = a.getString("fpqshm");
        }
        JSONArray p = JSONArray.parseArray("[{\"kdsbz\":\"Y\",\"lzfpbz\":\"0\",\"zlqqz\":\"2023-01-01 2023-09-20\",\"xsfnsrsbh\":\"91310000132206713C\",\"fpmxList\":[{\"dj\":\"10.62\",\"mxxh\":1,\"cqzsbh\":\"123456789\",\"spfwjc\":\"大类\",\"fphxz\":\"00\",\"se\":1.38,\"nsrsbh\":\"91310000132206713C\",\"xmmc\":\"项目名称\",\"sphfwssflhbbm\":\"1232123212321232123\",\"dw\":\"平方米\",\"hsje\":12,\"sl\":\"1\",\"hwhyslwfwmc\":\"*大类*项目名称\",\"je\":10.62,\"slv\":0.13}],\"fppz\":\"01\",\"qyDm\":\"2110102\",\"hjse\":1.38,\"bdcxstdys\":{\"kdsbz\":\"Y\",\"bdcdwdm\":\"2312546\",\"sjcjhsje\":10,\"hdjsjg\":10,\"bdczldz\":\"爱国街\"},\"ip\":\"127.0.0.1\",\"gmfmc\":\"医药2222\",\"macdz\":\"00:40:96\",\"kpr\":\"tester\",\"hjje\":10.62,\"gmfnsrsbh\":\"914100001699542485\",\"xsfmc\":\"示例商贸\",\"kprq\":\"2023-03-02 13:11:11\",\"bdczldz\":\"解放路\",\"jshj\":12,\"tdys\":\"05\",\"ptbh\":\"YOUR_PTBH\",\"fphm\":\"23446000000000003000\"}]");
        for (int i = 0; i < p.size(); i++) {
            JSONObject obj = p.getJSONObject(i);
            obj.put("nsrsbh", nsrsbh);
            obj.put("xsfnsrsbh", nsrsbh);
            obj.put("fphm", fphm);
            obj.put("kprq", kprq);
            obj.put("ptbh", leqiid);
        }

        return send("QDFPSC_BDCXS", "不动产销售发票上传", p, bdcxs_url, bdcxs_ylbm);

    }

    /**
     * Classification code query with a fixed sjswjgdm literal.
     */
    private void bdcxs8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjswjgdm", "12345678910");

        send("CXSSFLBM", "查询税收分类编码信息", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Available tax rate query.
     */
    private void bdcxs7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Basic taxpayer information query.
     */
    private void bdcxs6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Taxpayer risk information query.
     */
    private void bdcxs5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Adjusts the credit validity period with sxedsq set to taxperiod as typed.
     */
    private void bdcxs4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("sxedsq", taxperiod);

        send("TZSXEDYXQ", "调整授信额度有效期", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Download of credit with sqed 100 and sqlx "0".
     */
    private void bdcxs3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("ptbh", leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Credit limit query on the taxpayer id.
     */
    private void bdcxs2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXSXED", "查询授信额度", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * Requests 1000 pre-assigned codes; the response is returned for bdcxs12 and bdcxs15.
     */
    private JSONObject bdcxs1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, bdcxs_url, bdcxs_ylbm);
    }

    /**
     * hwys1's response feeds the upload hwys12 and the application hwys15; hwys14 queries the
     * upload, and the application's response feeds hwys11's detail query and, after the unrelated
     * list query hwys13, hwys16's confirmation.
     */
    private void testHwysAbility() {
        JSONObject obj = hwys1();
        hwys2();
        hwys3();
        hwys4();
        hwys5();
        hwys6();
        hwys7();
        hwys8();
        JSONObject b = hwys12(obj);
        hwys14(b);
        JSONObject a = hwys15(obj);
        hwys11(a);

        hwys13();
        hwys16(a);
        hwys17();
        hwys18();
        hwys19();

    }

    /**
     * Differential taxation code query; logged only.
     */
    private void hwys19() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXCEZSBM", "查询差额征税编码", body, hwys_url, hwys_ylbm);
    }

    /**
     * Queries the summary confirmation for a fixed month and tax-office code.
     */
    private void hwys18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, hwys_url, hwys_ylbm);
    }

    /**
     * Uploads the summary confirmation with ywlx "1".
     */
    private void hwys17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, hwys_url, hwys_ylbm);
    }

    /**
     * Skipped when hwys15 returned null; otherwise confirms with qrlx "Y" using its uuid and
     * hzfpxxqrdbh.
     */
    private void hwys16(JSONObject a) {
        if (a != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", a.getString("uuid"));
            body.put("hzqrdbh", a.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "货物运输服务红字确认单确认", body, hwys_url, hwys_ylbm);
        }

    }


    /**
     * When the upload response has no sllsh (null or empty), a random id is sent instead, so the
     * query still goes out; skipped entirely only when the upload returned null.
     */
    private void hwys14(JSONObject b) {
        if (b != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            String lsh = b.getString("sllsh");
            if (StringUtils.isEmpty(lsh)) {
                lsh = UUID.randomUUID();
            }
            body.put("sllsh", lsh);
            send("CXQDFPSCJG", "查询货物运输服务发票上传结果", body, hwys_url, hwys_ylbm);
        }
    }

    /**
     * Lists confirmation forms with yhjslx "0" and a fixed seller name.
     */
    private void hwys13() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("yhjslx", "0");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "test111");

        send("CXQDHZQRDLB", "查询货物运输服务红字确认单列表信息", body, hwys_url, hwys_ylbm);
    }

    /**
     * Uploads one transport invoice from a template with tdys "04" and a ysmxList of transport
     * details; the loop replaces both tax ids, fphm, kprq and ptbh on each element.
     */
    private JSONObject hwys12(JSONObject object) {
        String fpqshm = "123";
        if (object != null) {
            fpqshm = object.getString("fpqshm");
        }
        JSONArray array = JSONArray.parseArray("[{\"kdsbz\":\"Y\",\"lzfpbz\":\"0\",\"zlqqz\":\"2023-01-01 2023-09-20\",\"xsfnsrsbh\":\"91440300665859389F\",\"fpmxList\":[{\"dj\":\"10.62\",\"mxxh\":1,\"cqzsbh\":\"123456789\",\"spfwjc\":\"大类\",\"fphxz\":\"00\",\"se\":1.38,\"nsrsbh\":\"91440300665859389F\",\"xmmc\":\"项目名称\",\"sphfwssflhbbm\":\"1232123212321232123\",\"dw\":\"平方米\",\"hsje\":12,\"sl\":\"1\",\"hwhyslwfwmc\":\"*大类*项目名称\",\"je\":10.62,\"slv\":0.13}],\"fppz\":\"01\",\"qyDm\":\"2110102\",\"hjse\":1.38,\"ip\":\"127.0.0.1\",\"gmfmc\":\"医药2222\",\"macdz\":\"00:40:96\",\"kpr\":\"tester\",\"hjje\":10.62,\"gmfnsrsbh\":\"914100001699542485\",\"xsfmc\":\"示例商贸\",\"kprq\":\"2023-03-02 13:11:11\",\"ysmxList\":[{\"ysgjzl\":\"铁路运输\",\"ddd\":\"给房东\",\"ysmxxh\":\"1\",\"ysgjph\":\"2\",\"qyd\":\"阿萨德\",\"yshwmc\":\"双打\"}],\"bdczldz\":\"解放路\",\"jshj\":12,\"tdys\":\"04\",\"ptbh\":\"YOUR_PTBH\",\"fphm\":\"23446000000000003000\"}]");
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            obj.put("nsrsbh", nsrsbh);
            obj.put("xsfnsrsbh", nsrsbh);
            obj.put("fphm", fpqshm);
            obj.put("kprq", kprq);
            obj.put("ptbh", leqiid);
        }

        return send("HWYSFPSC", "货物运输服务发票上传", array, hwys_url, hwys_ylbm);
    }

    /**
     * Skipped when hwys15 returned null; otherwise queries the form detail by uuid.
     */
    private void hwys11(JSONObject a) {
        if (a != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", a.getString("uuid"));

            send("CXQDHZQRDMX", "查询货物运输服务红字确认单明细信息", body, hwys_url, hwys_ylbm);
        }

    }

    /**
     * Red-letter application from a fixed template; the default number is "123", and nsrsbh,
     * seller id and both names are replaced while gmfnsrsbh is not set.
     */
    private JSONObject hwys15(JSONObject object) {
        String fpqshm = "123";
        if (object != null) {
            fpqshm = object.getString("fpqshm");
        }
        JSONObject body = JSONObject.parseObject("{\"ggxh\":\"1\",\"xsfnsrsbh\":\"91440300665859389F\",\"lzkprq\":\"2023-09-20 12:33:10\",\"hzcxse\":-10,\"gmfmc\":\"示例商贸2\",\"hzqrdmxList\":[{\"xh\":1,\"spfwjc\":\"会哦\",\"se\":-10,\"nsrsbh\":\"91440300665859389F\",\"sphfwssflhbbm\":\"123456\",\"xmmc\":\"测试1\",\"hwhyslwfwmc\":\"会哦是否\",\"sl1\":3,\"je\":-10,\"lzmxxh\":1}],\"sfzzfpbz\":\"N\",\"chyyDm\":\"02\",\"lzfphm\":\"23446000000000003000\",\"lzfppzDm\":\"01\",\"lzhjse\":60,\"xsfmc\":\"示例商贸有限公司\",\"lrfsf\":\"0\",\"lzhjje\":60,\"hzcxje\":-10}");
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "TEST");
        body.put("gmfmc", "TEST1");
        body.put("lzfphm", fpqshm);

        return send("QDHZQRDSQ", "货物运输服务红字确认单申请", body, hwys_url, hwys_ylbm);
    }

    /**
     * Classification code query with a fixed sjswjgdm literal.
     */
    private void hwys8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjswjgdm", "12345678910");

        send("CXSSFLBM", "查询税收分类编码信息", body, hwys_url, hwys_ylbm);
    }

    /**
     * Available tax rate query.
     */
    private void hwys7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, hwys_url, hwys_ylbm);
    }

    /**
     * Basic taxpayer information query.
     */
    private void hwys6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, hwys_url, hwys_ylbm);
    }

    /**
     * Taxpayer risk information query.
     */
    private void hwys5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, hwys_url, hwys_ylbm);
    }

    /**
     * Adjusts the credit validity period with sxedsq set to taxperiod as typed.
     */
    private void hwys4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("sxedsq", taxperiod);

        send("TZSXEDYXQ", "调整授信额度有效期", body, hwys_url, hwys_ylbm);
    }

    /**
     * Download of credit with sqed 100 and sqlx "0".
     */
    private void hwys3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("ptbh", leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, hwys_url, hwys_ylbm);
    }

    /**
     * Credit limit query on the taxpayer id.
     */
    private void hwys2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXSXED", "查询授信额度", body, hwys_url, hwys_ylbm);
    }

    /**
     * Requests 1000 pre-assigned codes; the response is returned for hwys12 and hwys15.
     */
    private JSONObject hwys1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, hwys_url, hwys_ylbm);
    }

    /**
     * Same order and data flow as testHwysAbility: bdcjy1 feeds the upload and the application,
     * bdcjy14 queries the upload, and bdcjy11 and bdcjy16 query and confirm the application.
     */
    private void testBdcjyAbility() {
        JSONObject obj = bdcjy1();
        bdcjy2();
        bdcjy3();
        bdcjy4();
        bdcjy5();
        bdcjy6();
        bdcjy7();
        bdcjy8();
        JSONObject b = bdcjy12(obj);
        bdcjy14(b);
        JSONObject a = bdcjy15(obj);
        bdcjy11(a);

        bdcjy13();
        bdcjy16(a);
        bdcjy17();
        bdcjy18();
        bdcjy19();

    }

    /**
     * Differential taxation code query; logged only.
     */
    private void bdcjy19() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXCEZSBM", "查询差额征税编码", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Queries the summary confirmation for a fixed month and tax-office code.
     */
    private void bdcjy18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Uploads the summary confirmation with ywlx "0", where the other groups send "1".
     */
    private void bdcjy17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "0");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Skipped when bdcjy15 returned null; otherwise confirms with qrlx "Y" using its uuid and
     * hzfpxxqrdbh.
     */
    private void bdcjy16(JSONObject a) {
        if (a != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", a.getString("uuid"));
            body.put("hzqrdbh", a.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "不动产经营租赁红字确认单确认", body, bdcyj_url, bdcyj_ylbm);
        }
    }

    /**
     * A missing or empty sllsh is replaced by a random id so the query is still sent; skipped only
     * when bdcjy12 returned null.
     */
    private void bdcjy14(JSONObject b) {
        if (b != null) {
            String lsh = b.getString("sllsh");
            if (StringUtils.isEmpty(lsh)) {
                lsh = UUID.randomUUID();
            }
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("sllsh", lsh);
            send("CXQDFPSCJG", "查询不动产经营租赁发票上传结果", body, bdcyj_url, bdcyj_ylbm);
        }
    }

    /**
     * Lists confirmation forms with yhjslx "0" and a fixed seller name.
     */
    private void bdcjy13() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("yhjslx", "0");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "test111");

        send("CXQDHZQRDLB", "查询不动产经营租赁红字确认单列表信息", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Uploads one lease invoice from a template with tdys "06" and kdsbz "N"; the loop replaces
     * both tax ids, fphm, kprq and ptbh on each element.
     */
    private JSONObject bdcjy12(JSONObject object) {
        String fpqshm = "123";
        if (object != null) {
            fpqshm = object.getString("fpqshm");
        }
        JSONArray array = JSONArray.parseArray("[{\"kdsbz\":\"N\",\"lzfpbz\":\"0\",\"xsfnsrsbh\":\"91440300665859389F\",\"zlqqz\":\"2023-01-01 2023-05-05\",\"fpmxList\":[{\"dj\":10.62,\"mxxh\":\"1\",\"cqzsbh\":\"无\",\"spfwjc\":\"简称\",\"fphxz\":\"00\",\"se\":1.38,\"xmmc\":\"项目名\",\"sphfwssflhbbm\":\"1233212342392837261\",\"dw\":\"平方米\",\"hsje\":12,\"hwhyslwfwmc\":\"*简称*项目名\",\"sl\":\"1\",\"je\":10.62,\"slv\":0.13}],\"fppz\":\"01\",\"qyDm\":\"123\",\"hjse\":1.38,\"ip\":\"123\",\"gmfmc\":\"test1\",\"macdz\":\"123\",\"kpr\":\"a\",\"hjje\":10.62,\"gmfnsrsbh\":\"914401137250193883\",\"xsfmc\":\"test\",\"kprq\":\"2023-03-04 15:12:12\",\"jshj\":\"12\",\"bdczldz\":\"解放路\",\"tdys\":\"06\",\"ptbh\":\"YOUR_PTBH\",\"fphm\":\"23446000000000002000\"}]");
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            obj.put("nsrsbh", nsrsbh);
            obj.put("xsfnsrsbh", nsrsbh);
            obj.put("fphm", fpqshm);
            obj.put("kprq", kprq);
            obj.put("ptbh", leqiid);
        }

        return send("BDCJYZLFPSC", "不动产经营租赁发票上传", array, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Red-letter application from a template with lzfpTdyslxDm "06"; unlike hwys15 it also
     * replaces gmfnsrsbh with the taxpayer id, making buyer and seller the same.
     */
    private JSONObject bdcjy15(JSONObject object) {
        String fpqshm = "123";
        if (object != null) {
            fpqshm = object.getString("fpqshm");
        }
        JSONObject body = JSONObject.parseObject("{\"lzfpTdyslxDm\":\"06\",\"xsfnsrsbh\":\"91440300665859389F\",\"lzkprq\":\"2023-03-04 13:12:33\",\"hzcxse\":-1.2,\"gmfmc\":\"test2\",\"hzqrdmxList\":[{\"xh\":1,\"spfwjc\":\"简称\",\"se\":-1.2,\"sphfwssflhbbm\":\"1234532134534234123\",\"xmmc\":\"项目明\",\"dw\":\"平方米\",\"fpspdj\":\"1\",\"hwhyslwfwmc\":\"123\",\"sl1\":0.01,\"je\":-12,\"lzmxxh\":1,\"fpspsl\":\"0\"}],\"sfzzfpbz\":\"Y\",\"chyyDm\":\"01\",\"gmfnsrsbh\":\"914401137250197883\",\"lzfphm\":\"23446000000000002000\",\"lzfppzDm\":\"01\",\"xsfmc\":\"test\",\"lzhjse\":1.2,\"lrfsf\":\"0\",\"lzhjje\":12,\"hzcxje\":-12}");
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "TEST");
        body.put("gmfnsrsbh", nsrsbh);
        body.put("gmfmc", "TEST33");
        body.put("lzfphm", fpqshm);

        return send("QDHZQRDSQ", "不动产经营租赁红字确认单申请", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Skipped when bdcjy15 returned null; otherwise queries the form detail by uuid.
     */
    private void bdcjy11(JSONObject a) {
        if (a != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", a.getString("uuid"));

            send("CXQDHZQRDMX", "查询不动产经营租赁红字确认单明细信息", body, bdcyj_url, bdcyj_ylbm);
        }

    }

    /**
     * Classification code query with a fixed sjswjgdm literal.
     */
    private void bdcjy8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjswjgdm", "12345678910");

        send("CXSSFLBM", "查询税收分类编码信息", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Available tax rate query.
     */
    private void bdcjy7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Basic taxpayer information query.
     */
    private void bdcjy6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Taxpayer risk information query.
     */
    private void bdcjy5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Adjusts the credit validity period with sxedsq set to taxperiod as typed.
     */
    private void bdcjy4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("sxedsq", taxperiod);

        send("TZSXEDYXQ", "调整授信额度有效期", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Download of credit with sqed 100 and sqlx "0".
     */
    private void bdcjy3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("ptbh", leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Credit limit query on the taxpayer id.
     */
    private void bdcjy2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXSXED", "查询授信额度", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * Requests 1000 pre-assigned codes; the response is returned for bdcjy12 and bdcjy15.
     */
    private JSONObject bdcjy1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, bdcyj_url, bdcyj_ylbm);
    }

    /**
     * base1's response feeds the upload base10 and the application base14; base12 queries the
     * upload by sllsh, base13 confirms the application and base9 then queries its detail, both by
     * uuid.
     */
    private void testBaseAbility() {
        JSONObject obj = base1();
        base2();
        base3();
        base4();
        base5();
        base6();
        base7();
        base8();
        JSONObject a = base10(obj);
        base11();
        base12(a);

        JSONObject b = base14(obj);
        base13(b);
        base9(b);
        base15();
        base16();
        base17();
    }

    /**
     * Differential taxation code query; logged only.
     */
    private void base17() {

        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXCEZSBM", "查询差额征税编码", body, sim_url, sim_ylbm);
    }

    /**
     * Queries the summary confirmation for a fixed month and tax-office code.
     */
    private void base16() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, sim_url, sim_ylbm);
    }

    /**
     * Uploads the summary confirmation with ywlx "1".
     */
    private void base15() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, sim_url, sim_ylbm);
    }

    /**
     * Red-letter application from a fixed template with default number "123"; seller id, both
     * names and lzfphm are replaced and gmfnsrsbh is not set.
     */
    private JSONObject base14(JSONObject object) {
        String fpqshm = "123";
        if (object != null) {
            fpqshm = object.getString("fpqshm");
        }
        JSONObject body = JSONObject.parseObject("{\"ggxh\":\"1\",\"xsfnsrsbh\":\"91440300665859389F\",\"lzkprq\":\"2023-09-20 12:33:10\",\"hzcxse\":-10,\"gmfmc\":\"润asd2\",\"hzqrdmxList\":[{\"xh\":1,\"spfwjc\":\"会哦\",\"se\":-10,\"nsrsbh\":\"91440300665859389F\",\"sphfwssflhbbm\":\"123456\",\"xmmc\":\"测试1\",\"hwhyslwfwmc\":\"会哦是否\",\"sl1\":3,\"je\":-10,\"lzmxxh\":1}],\"sfzzfpbz\":\"N\",\"chyyDm\":\"02\",\"lzfphm\":\"23446000000000001000\",\"lzfppzDm\":\"01\",\"lzhjse\":60,\"xsfmc\":\"润ddf\",\"lrfsf\":\"0\",\"lzhjje\":60,\"hzcxje\":-10}");
        body.put("nsrsbh", nsrsbh);
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "TEST有限公司");
        body.put("gmfmc", "TEST2");
        body.put("lzfphm", fpqshm);

        return send("QDHZQRDSQ", "数字化电子发票红字确认单申请", body, sim_url, sim_ylbm);
    }

    /**
     * Skipped when base14 returned null; otherwise confirms with qrlx "Y" using its uuid and
     * hzfpxxqrdbh.
     */
    private void base13(JSONObject b) {
        if (b != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", b.getString("uuid"));
            body.put("hzqrdbh", b.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "数字化电子发票红字确认单确认", body, sim_url, sim_ylbm);
        }
    }

    /**
     * A missing or empty sllsh is replaced by a random id so the query is still sent; skipped only
     * when base10 returned null.
     */
    private void base12(JSONObject a) {
        if (a != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            String lsh = a.getString("sllsh");
            if (StringUtils.isEmpty(lsh)) {
                lsh = UUID.randomUUID();
            }
            body.put("sllsh", lsh);
            send("CXQDFPSCJG", "查询数字化电子发票上传结果", body, sim_url, sim_ylbm);
        }
    }

    /**
     * Lists confirmation forms with yhjslx "0" and a fixed seller name.
     */
    private void base11() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("yhjslx", "0");
        body.put("xsfnsrsbh", nsrsbh);
        body.put("xsfmc", "TEST有限公司");

        send("CXQDHZQRDLB", "查询数字化电子发票红字确认单列表查询", body, sim_url, sim_ylbm);
    }

    /**
     * Uploads one invoice from a template; the loop replaces only xsfnsrsbh, fphm, ptbh and kprq,
     * adds no top-level nsrsbh, and the nsrsbh inside fpmxList keeps its template value.
     */
    private JSONObject base10(JSONObject object) {
        String fpqshm = "123";
        if (object != null) {
            fpqshm = object.getString("fpqshm");
        }
        JSONArray array = JSONArray.parseArray("[{\"lzfpbz\":\"0\",\"xsfnsrsbh\":\"91440300665859389F\",\"fpmxList\":[{\"spfwjc\":\"大类\",\"fphxz\":\"00\",\"se\":1.38,\"nsrsbh\":\"91440300665859389F\",\"xmmc\":\"项目名称\",\"sphfwssflhbbm\":\"1232123212321232123\",\"hsje\":12.0,\"mxxh\":1,\"hwhyslwfwmc\":\"*大类*项目名称\",\"je\":10.62,\"slv\":0.13}],\"fppz\":\"01\",\"qyDm\":\"2110102\",\"hjse\":1.38,\"ip\":\"127.0.0.1\",\"gmfmc\":\"医药2222\",\"macdz\":\"00:40:96\",\"kpr\":\"tester\",\"hjje\":10.62,\"gmfnsrsbh\":\"915000002028293351\",\"xsfmc\":\"润阳\",\"kprq\":\"2023-03-02 13:11:11\",\"jshj\":12.0,\"ptbh\":\"YOUR_PTBH\",\"fphm\":\"23446000000000001000\"}]");
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            obj.put("xsfnsrsbh", nsrsbh);
            obj.put("fphm", fpqshm);
            obj.put("ptbh", leqiid);
            obj.put("kprq", kprq);
        }

        return send("QDFPSC", "数字化电子发票上传", array, sim_url, sim_ylbm);
    }

    /**
     * Skipped when base14 returned null; otherwise queries the form detail by uuid.
     */
    private void base9(JSONObject b) {
        if (b != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("xsfnsrsbh", nsrsbh);
            body.put("uuid", b.getString("uuid"));

            send("CXQDHZQRDMX", "查询数字化电子发票红字确认单明细查询", body, sim_url, sim_ylbm);
        }
    }

    /**
     * Classification code query on the taxpayer id alone, without the sjswjgdm sent by most other
     * groups.
     */
    private void base8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXSSFLBM", "查询税收分类编码信息", body, sim_url, sim_ylbm);
    }

    /**
     * Available tax rate query.
     */
    private void base7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, sim_url, sim_ylbm);
    }

    /**
     * Basic taxpayer information query.
     */
    private void base6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, sim_url, sim_ylbm);
    }

    /**
     * Taxpayer risk information query.
     */
    private void base5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, sim_url, sim_ylbm);
    }

    /**
     * Sends xsfnsrsbh and sxedsq only; the other groups' TZSXEDYXQ bodies also carry nsrsbh.
     */
    private void base4() {
        JSONObject body = new JSONObject();
        body.put("xsfnsrsbh", nsrsbh);
        body.put("sxedsq", taxperiod);

        send("TZSXEDYXQ", "调整授信额度有效期", body, sim_url, sim_ylbm);
    }

    /**
     * Download of credit with sqed 100 and sqlx "0".
     */
    private void base3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("ptbh", leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载或退回授信额度", body, sim_url, sim_ylbm);
    }

    /**
     * Credit limit query on the taxpayer id.
     */
    private void base2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);

        send("CXSXED", "查询授信额度", body, sim_url, sim_ylbm);
    }

    /**
     * Requests 1000 pre-assigned codes; the response is returned for base10 and base14.
     */
    private JSONObject base1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取数字化电子发票批量预赋码信息", body, sim_url, sim_ylbm);
    }

    /**
     * Starts with the tax-period status call, then runs upload-then-query pairs linked by pclsh;
     * deduct17 and deduct18 both upload before their queries, and deduct19 reads deduct18's batch
     * while deduct20 reads deduct17's.
     */
    private void testDeductAbility() {
        getTaxPeriod();
        JSONObject budi = batchUploadDeductInvoice();
        batchUploadDeductInvoiceResult(budi);
        JSONObject a = batchUploadDeductHg();
        deduct5(a);
        JSONObject b = deduct6();
        deduct7(b);
        JSONObject c = deduct8();
        deduct9(c);
        deduct10();

        deduct11();
        JSONObject d = deduct12();
        deduct13(d);
        deduct14();
        JSONObject e = deduct15();
        deduct16(e);
        JSONObject f = deduct17();
        JSONObject g = deduct18();
        deduct19(g);
        deduct20(f);
        deduct21();
        deduct22();
        deduct23();
        deduct24();
        deduct25();

    }

    /**
     * Summary selection confirmation with the taxpayer id as nsrsbh and gfsbh.
     */
    private void deduct25() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);

        send("ZFJGHZGXQR", "总分机构汇总勾选确认", body, deduct_url, deduct_ylbm);
    }


    /**
     * Lists agricultural product codes for the buyer.
     */
    private void deduct24() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);

        send("CXFPNCPSPBMLB", "查询发票农产品商品编码列表", body, deduct_url, deduct_ylbm);
    }

    /**
     * Lists organizations of a consolidated taxpayer.
     */
    private void deduct23() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);

        send("HZNSRJGLBCX", "汇总纳税人机构列表查询", body, deduct_url, deduct_ylbm);
    }

    /**
     * Requests a change of tax period with a fixed bgsq value.
     */
    private void deduct22() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);
        body.put("bgsq", "202308");

        send("SQSKSSQBG", "申请税款所属期变更", body, deduct_url, deduct_ylbm);
    }

    /**
     * Requests cancellation of selection with sqbz "1".
     */
    private void deduct21() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);
        body.put("sqbz", "1");

        send("SQZXGX", "申请注销勾选", body, deduct_url, deduct_ylbm);
    }

    /**
     * Skipped when deduct17 returned null; otherwise queries that batch's result by pclsh.
     */
    private void deduct20(JSONObject f) {
        if (f != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", f.getString("pclsh"));

            send("CXPLSCSWJGDKNCPFPBLXXCLJG", "查询批量上传待处理农产品发票确认清单处理结果", body, deduct_url, deduct_ylbm);

        }
    }

    /**
     * Skipped when deduct18 returned null; otherwise queries that batch's result by pclsh.
     */
    private void deduct19(JSONObject g) {
        if (g != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", g.getString("pclsh"));

            send("CXPLSCDCLNCPFPQRQDCLJG", "查询批量上传待处理农产品发票确认清单处理结果", body, deduct_url, deduct_ylbm);

        }
    }

    /**
     * Uploads one invoice with ncplx "1", gxlxDm "13" and fplx "10"; returned so deduct19 can read
     * pclsh.
     */
    private JSONObject deduct18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);
        body.put("ncplx", "1");
        body.put("gxlxDm", "13");
        JSONArray fpmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("kprq", "20230901");
        obj.put("fpdm", "");
        obj.put("fphm", "22157000000001227523");
        obj.put("fplx", "10");
        fpmx.add(obj);
        body.put("fpmx", fpmx);

        return send("PLSCDCLNCPFPQRQD", "批量上传待处理农产品发票确认清单", body, deduct_url, deduct_ylbm);
    }

    /**
     * Uploads one invoice with numeric yxdkse 10, ncpbfje 5 and ncpbfse 5; returned so deduct20
     * can read pclsh.
     */
    private JSONObject deduct17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);
        JSONArray fpmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("kprq", "20230901");
        obj.put("fpdm", "");
        obj.put("fphm", "22157000000001227523");
        obj.put("fplx", "01");
        obj.put("yxdkse", 10);
        obj.put("ncpbfje", 5);
        obj.put("ncpbfse", 5);
        fpmx.add(obj);
        body.put("fpmx", fpmx);

        return send("PLSCSWJGDKNCPFPBLXX", "批量上传税务机关代开农产品补录信息", body, deduct_url, deduct_ylbm);
    }

    /**
     * Fetches packageno "1" of the list requested by deduct15; skipped when deduct15 returned
     * null.
     */
    private void deduct16(JSONObject e) {
        if (e != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", e.getString("pclsh"));
            body.put("packageno", "1");

            send("WGXSJCSHQDXZSQFKDKGX", "未勾选数据初始化清单下载申请反馈", body, deduct_url, deduct_ylbm);
        }

    }

    /**
     * List download request with ywlx "01" and pzzl "01"; its pclsh feeds deduct16.
     */
    private JSONObject deduct15() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);
        body.put("ywlx", "01");
        body.put("pzzl", "01");

        return send("WGXSJCSHQDXZSQDKGX", "未勾选数据初始化清单下载申请", body, deduct_url, deduct_ylbm);
    }

    /**
     * Gets the current period's withheld voucher selection result keyed by kjywrsbh; uses no
     * earlier response.
     */
    private void deduct14() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("kjywrsbh", nsrsbh);

        send("HQDQSKSSQDKDJWSPZDKGXCLJG", "获取当前税款所属期代扣代缴完税凭证抵扣勾选处理结果", body, deduct_url, deduct_ylbm);
    }

    /**
     * Skipped when deduct12 returned null; otherwise queries the voucher selection result by
     * pclsh.
     */
    private void deduct13(JSONObject d) {
        if (d != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", d.getString("pclsh"));

            send("CXZZSDKDJWSPZDKGXCLJG", "查询增值税代扣代缴完税凭证抵扣勾选处理结果", body, deduct_url, deduct_ylbm);

        }
    }

    /**
     * Uploads one withheld voucher for selection with gxlxDm "01", the taxpayer id as both
     * kjywrsbh and bkjnsrsbh; returned for deduct13.
     */
    private JSONObject deduct12() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("kjywrsbh", nsrsbh);
        body.put("gxlxDm", "01");
        JSONArray dkdjmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("dkdjwspzh", "353015220400121173");
        obj.put("tfrq", "20230922");
        obj.put("bkjnsrsbh", nsrsbh);
        dkdjmx.add(obj);
        body.put("dkdjmx", dkdjmx);

        return send("PLSCZZSDKDJWSPZDKGX", "批量上传增值税代扣代缴完税凭证抵扣勾选", body, deduct_url, deduct_ylbm);

    }

    /**
     * Gets the current period's customs record selection result for the buyer.
     */
    private void deduct11() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);

        send("HQDQSKSSQHGJKSDKGXCLJG", "获取当前税款所属期海关缴款书抵扣勾选处理结果", body, deduct_url, deduct_ylbm);
    }

    /**
     * Gets the current period's invoice selection result for the buyer.
     */
    private void deduct10() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);

        send("HQDQSKSSQFPDKGXCLJG", "获取当前税款所属期发票抵扣勾选处理结果", body, deduct_url, deduct_ylbm);
    }

    /**
     * Skipped when deduct8 returned null; otherwise queries the confirmation statistics result by
     * pclsh.
     */
    private void deduct9(JSONObject c) {
        if (c != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", c.getString("pclsh"));

            send("CXQRTJCLJG", "查询确认抵扣统计处理结果", body, deduct_url, deduct_ylbm);
        }
    }

    /**
     * Same body as deduct6 (sqbz "1") but sent as SQQRDKTJ; its pclsh is queried by deduct9 with
     * CXQRTJCLJG.
     */
    private JSONObject deduct8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);
        body.put("sqbz", "1");

        return send("SQQRDKTJ", "申请确认抵扣统计", body, deduct_url, deduct_ylbm);
    }

    /**
     * Skipped when deduct6 returned null; otherwise queries the statistics result by pclsh with
     * CXTJCLJG.
     */
    private void deduct7(JSONObject b) {
        if (b != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", b.getString("pclsh"));

            send("CXTJCLJG", "申请抵扣统计查询处理结果", body, deduct_url, deduct_ylbm);
        }
    }

    /**
     * Statistics request with sqbz "1"; its pclsh feeds deduct7.
     */
    private JSONObject deduct6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);
        body.put("sqbz", "1");

        return send("SQCXDKTJ", "申请抵扣统计", body, deduct_url, deduct_ylbm);
    }

    /**
     * Skipped when batchUploadDeductHg returned null; otherwise queries the customs record
     * selection result by pclsh.
     */
    private void deduct5(JSONObject a) {
        if (a != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", a.getString("pclsh"));

            send("CXHGJKSDKGXCLJG", "查询海关缴款书抵扣勾选处理结果", body, deduct_url, deduct_ylbm);
        }
    }

    /**
     * Uploads one customs payment record for selection with gxlxDm "01"; returned so deduct5 can
     * read pclsh.
     */
    private JSONObject batchUploadDeductHg() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);
        body.put("gxlxDm", "01");
        JSONArray hgjksmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("jkshm", "020220231000137685-L01");
        obj.put("tfrq", "20230703");
        hgjksmx.add(obj);
        body.put("hgjksmx", hgjksmx);

        return send("PLHGJKSDKGX", "批量上传海关缴款书抵扣勾选", body, deduct_url, deduct_ylbm);
    }

    /**
     * Skipped when batchUploadDeductInvoice returned null; otherwise queries the invoice selection
     * result by pclsh.
     */
    private void batchUploadDeductInvoiceResult(JSONObject budi) {
        if (budi != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", budi.getString("pclsh"));

            send("CXFPDKGXCLJG", "查询发票抵扣勾选处理结果", body, deduct_url, deduct_ylbm);
        }
    }

    /**
     * Uploads for selection the same invoice code, number and date that queryStatusInvoice looks
     * up in the collection group; returned for batchUploadDeductInvoiceResult.
     */
    private JSONObject batchUploadDeductInvoice() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);
        body.put("gxlxDm", "01");
        JSONArray fpmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("kprq", "20230914");
        obj.put("fpdm", "4403231130");
        obj.put("fphm", "03847350");
        obj.put("fplx", "01");
        fpmx.add(obj);
        body.put("fpmx", fpmx);

        return send("PLFPDKGX", "批量上传抵扣发票", body, deduct_url, deduct_ylbm);
    }

    /**
     * First call of the deduct group; its response is logged but not read by later steps.
     */
    private void getTaxPeriod() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gfsbh", nsrsbh);

        send("HQDQSKSSQYDQSKSSQTJZT", "获取当前收款所属期与当期税款所属期统计状态", body, deduct_url, deduct_ylbm);
    }

    //归集能力测试
    private void testCollectAbility() {
        // The invoice download request returns lsh for its feedback, while the withheld voucher
        // and customs requests return pclsh for theirs; each apply-and-feedback pair is followed
        // by an incremental query keyed by today, and the middle queries use no earlier response.
        JSONObject bdia = batchDownloadInvoiceApply();

        batchDownloadInvoiceFeedback(bdia);
        queryIncrementInvoice();
        queryRiskInvoice();
        queryStatusInvoice();
        batchCkznxQuery();
        batchCkznxHgQuery();

        JSONObject bvda = batchVatDkdjWsDownloadApply();
        batchVatDkdjWsDownloadFeedback(bvda);
        queryIncrementVatDkdj();

        JSONObject bxda = batchXfsDkdjDownloadApply();
        batchXfsDkdjDownloadFeedback(bxda);
        queryIncrementXfsDkdj();

        JSONObject bhda = batchHgDownloadApply();
        batchHgDownloadFeedback(bhda);
        queryIncrementHg();
    }

    /**
     * Incremental customs record query with gjrq set to the run's date.
     */
    private void queryIncrementHg() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gjrq", today);

        send("CXZLXZHGJKSXX", "查询增量下载海关缴款书信息", body, collect_url, collect_ylbm);
    }

    /**
     * Skipped when batchHgDownloadApply returned null; otherwise fetches packageno "1" by its
     * pclsh.
     */
    private void batchHgDownloadFeedback(JSONObject bhda) {
        if (bhda != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", bhda.getString("pclsh"));
            body.put("packageno", "1");

            send("PLHGJKSXZSQFK", "批量海关缴款书下载申请反馈", body, collect_url, collect_ylbm);
        }

    }

    /**
     * Customs record download request over a fixed tfrqq to tfrqz range; returned for the feedback
     * call.
     */
    private JSONObject batchHgDownloadApply() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("tfrqq", "20230101");
        body.put("tfrqz", "20230131");

        return send("PLHGJKSXZSQ", "批量海关缴款书下载申请", body, collect_url, collect_ylbm);
    }

    /**
     * Incremental consumption-tax voucher query with gjrq from today and the taxpayer id as
     * bkjnsrsbh.
     */
    private void queryIncrementXfsDkdj() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gjrq", today);
        body.put("bkjnsrsbh", nsrsbh);

        send("CXZLXZXFSDKDJWSPZXX", "查询增量下载消费税代扣代缴完税凭证信息", body, collect_url, collect_ylbm);
    }

    /**
     * Skipped when the consumption-tax download request returned null; otherwise fetches packageno
     * "1" by pclsh.
     */
    private void batchXfsDkdjDownloadFeedback(JSONObject result) {
        if (result != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", result.getString("pclsh"));
            body.put("packageno", "1");

            send("PLXFSDKDJWSPZXZSQFK", "批量消费税代扣代缴完税凭证下载申请反馈", body, collect_url, collect_ylbm);
        }

    }

    /**
     * Consumption-tax voucher download request over a fixed range with the taxpayer id as
     * bkjnsrsbh.
     */
    private JSONObject batchXfsDkdjDownloadApply() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("tfrqq", "20230101");
        body.put("tfrqz", "20230131");
        body.put("bkjnsrsbh", nsrsbh);

        return send("PLXFSDKDJWSPZXZSQ", "批量消费税代扣代缴完税凭证下载申请", body, collect_url, collect_ylbm);
    }

    /**
     * Incremental VAT voucher query; like queryIncrementInvoice it also sends packageno "1".
     */
    private void queryIncrementVatDkdj() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gjrq", today);
        body.put("kjywrsbh", nsrsbh);
        body.put("packageno", "1");

        send("CXZLXZZZSDKDJWSPZXX", "查询增量下载增值税代扣代缴完税凭证信息", body, collect_url, collect_ylbm);
    }

    /**
     * Skipped when the VAT voucher download request returned null; otherwise fetches packageno "1"
     * by pclsh.
     */
    private void batchVatDkdjWsDownloadFeedback(JSONObject result) {
        if (result != null) {
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("pclsh", result.getString("pclsh"));
            body.put("packageno", "1");

            send("PLZZSDKDJWSPZXZSQFK", "批量增值税代扣代缴完税凭证下载申请反馈", body, collect_url, collect_ylbm);
        }

    }

    /**
     * Identifies the taxpayer only as kjywrsbh and sends no nsrsbh, unlike the other download
     * requests in this group.
     */
    private JSONObject batchVatDkdjWsDownloadApply() {
        JSONObject body = new JSONObject();
        body.put("kjywrsbh", nsrsbh);
        body.put("tfrqq", "20230101");
        body.put("tfrqz", "20230131");

        return send("PLZZSDKDJWSPZXZSQ", "批量增值税代扣代缴完税凭证下载申请", body, collect_url, collect_ylbm);
    }

    /**
     * Export-to-domestic customs record query over a fixed sjgjrqq to sjgjrqz range.
     */
    private void batchCkznxHgQuery() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjgjrqq", "20230101");
        body.put("sjgjrqz", "20230131");

        send("PLCKZNXHGJKSXXCX", "批量出口转内销海关缴款书信息查询", body, collect_url, collect_ylbm);
    }

    /**
     * Export-to-domestic invoice query over the same fixed range with fplx "01".
     */
    private void batchCkznxQuery() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("sjgjrqq", "20230101");
        body.put("sjgjrqz", "20230131");
        body.put("fplx", "01");

        send("PLCKZNXFPXXCX", "批量出口转内销发票信息查询", body, collect_url, collect_ylbm);
    }

    /**
     * Reads lsh from the file request response and substitutes a random id when it is null or
     * empty; skipped only when that response is null.
     */
    private void batchDownloadXmlFeedback(JSONObject bdxa) {
        if (bdxa != null) {
            String lsh = bdxa.getString("lsh");
            if (StringUtils.isEmpty(lsh)) {
                lsh = UUID.randomUUID();
            }
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("lsh", lsh);
            body.put("packageno", "1");

            send("FPWJSQJGFK", "取得批量数字化电子发票文件申请结果反馈", body, collect_url, collect_ylbm);
        }
    }

    /**
     * Wraps a single request object in an array and sends the array as the body, with the taxpayer
     * id as seller, buyer and applicant.
     */
    private JSONObject batchDownloadXmlApply() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("fpdm", "");
        body.put("fphm", "22157000000001227523");
        body.put("kprq", "2023-09-07 13:11:11");
        body.put("xsfsbh", nsrsbh);
        body.put("gmfsbh", nsrsbh);
        body.put("sqrsbh", nsrsbh);
        JSONArray array = new JSONArray();
        array.add(body);

        return send("FPWJSQXZ", "取得批量数字化电子发票(xml)文件申请下载", array, collect_url, collect_ylbm);
    }

    /**
     * Status query for one fixed invoice; the same invoice is uploaded for selection by
     * batchUploadDeductInvoice.
     */
    private void queryStatusInvoice() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("fplx", "01");
        body.put("fpdm", "4403231130");
        body.put("fphm", "03847350");
        body.put("kprq", "20230914");

        send("FPZTXXCX", "发票用途信息查询", body, collect_url, collect_ylbm);
    }

    /**
     * Risk information query over a fixed range, with pagesize sent as the string "50".
     */
    private void queryRiskInvoice() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("fplx", "01");
        body.put("qsrq", "20230101");
        body.put("zzrq", "20230131");
        body.put("pagesize", "50");

        send("FPTSTXXXCX", "发票风险信息查询", body, collect_url, collect_ylbm);
    }

    /**
     * gjrq comes from the run's date while kprqz stays a fixed literal; packageno is "1".
     */
    private void queryIncrementInvoice() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("gjrq", today);
        body.put("kprqz", "20230131");
        body.put("fplx", "01");
        body.put("sjlx", "1");
        body.put("packageno", "1");

        send("CXZLXZFPXX", "查询增量下载发票信息", body, collect_url, collect_ylbm);
    }

    /**
     * Reads lsh, not pclsh, from the download request's response; skipped when that response is
     * null.
     */
    private void batchDownloadInvoiceFeedback(JSONObject result) {
        if (result != null) {
            String lsh = result.getString("lsh");
            JSONObject body = new JSONObject();
            body.put("nsrsbh", nsrsbh);
            body.put("packageno", "1");
            body.put("lsh", lsh);

            send("PLFPXZSQFK", "批量发票下载申请反馈", body, collect_url, collect_ylbm);
        }
    }

    /**
     * Invoice download request over a fixed kprqq to kprqz range with fplx "01" and sjlx "1";
     * returned for the feedback call.
     */
    private JSONObject batchDownloadInvoiceApply() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", nsrsbh);
        body.put("kprqq", "20230101");
        body.put("kprqz", "20230131");
        body.put("fplx", "01");
        body.put("sjlx", "1");

        return send("PLFPXZSQ", "批量发票下载申请", body, collect_url, collect_ylbm);
    }

    //加密发送请求并解密解析响应
    private JSONObject send(String type, String typeName, JSON body, String url, String ylbm) {
        // Each call is labelled in the trace before any work, so even a failure leaves a named
        // entry.
        sysOut.append("开始测试... 接口名称：").append(typeName).append(",接口编码：").append(type).append("\n");

        // The outer try covers encryption and the HTTP call and the inner one covers response
        // parsing and decryption; both only log the message and fall through to return null, so
        // callers get null rather than an exception.
        try {

            // The whole serialized body is encrypted with leqisecret and the ciphertext becomes
            // the request entity.
            String content = SM4Util.encryptEcb(leqisecret, body.toJSONString());
            StringEntity httpEntity = new StringEntity(content, "UTF-8");
            //请求乐企接口，获取返回数据
            Map<String, String> headers = new HashMap<>();
            // Content-Type declares plain text because the posted body is ciphertext, not JSON.
            headers.put("Content-Type", "text/plain; charset=utf-8");
            // Both platform-id headers receive the same leqiid.
            headers.put("jrdwptbh", leqiid);
            headers.put("sydwptbh", leqiid);
            headers.put("ylbm", ylbm);
            headers.put("sxcxbz", "1");
            // The interface code is appended with no separator, so the base URL must already end
            // with whatever the server expects before the code; the trace logs only the base URL.
            String reqUrl = url + type;
            sysOut.append("请求乐企接口地址：").append(url).append('\n');
            // The trace records the plaintext body before encryption and the ciphertext after, so
            // the result field shows both.
            sysOut.append("请求乐企接口原始参数：").append(body.toString()).append('\n');
            sysOut.append("请求乐企接口加密参数：").append(content).append('\n');
            String result = HttpUtil.doPost(reqUrl, null, headers, httpEntity, 15000, 15000);
            //收到结果：
            sysOut.append("乐企接口响应原始结果 :").append(result).append('\n');
            // Expects a top-level body object holding Response, whose Data string is the encrypted
            // payload; a missing level yields null and the next lookup throws, which the catch
            // below logs.
            try {
                JSONObject resultJson = JSONObject.parseObject(result);
                JSONObject responseBody = resultJson.getJSONObject("body");
                JSONObject response = responseBody.getJSONObject("Response");

                //解密内容：
                String data = response.getString("Data");
                // Data is decrypted with the same key used for the request.
                String decodeResult = SM4Util.decryptEcb(leqisecret, data);
                sysOut.append("乐企接口响应解密结果 :").append(decodeResult).append("\n");
                sysOut.append("结束测试...").append("\n");
                // The decrypted text must be a JSON object; anything else throws here and the
                // method returns null.
                return JSONObject.parseObject(decodeResult);
            } catch (Exception e) {
                sysOut.append("出错：").append(e.getMessage()).append("\n");
            }
        } catch (Exception e) {
            sysOut.append("出错：").append(e.getMessage()).append("\n");
        }
        // Reached on every failure path, which is what lets dependent steps test their input for
        // null.
        return null;
    }

    /**
     * Same request and response handling as send, but key and platform id come from p and the
     * trace goes to the caller's buffer, so it neither reads nor writes the plugin's fields.
     */
    private JSONObject send2(String type, String typeName, JSON body, String url, String ylbm, JSONObject p, StringBuilder sb) {
        sb.append("开始测试... 接口名称：").append(typeName).append(",接口编码：").append(type).append("\n");

        try {
            // The key is read from p here and read again for decryption below; both reads must
            // give the same value.
            String content = SM4Util.encryptEcb(p.getString("leqisecret"), body.toJSONString());
            StringEntity httpEntity = new StringEntity(content, "UTF-8");
            //请求乐企接口，获取返回数据
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "text/plain; charset=utf-8");
            headers.put("jrdwptbh", p.getString("leqiid"));
            headers.put("sydwptbh", p.getString("leqiid"));
            headers.put("ylbm", ylbm);
            headers.put("sxcxbz", "1");
            String reqUrl = url + type;
            sb.append("请求乐企接口地址：").append(url).append("\n");
            sb.append("请求乐企接口原始参数：").append(body.toString()).append("\n");
            sb.append("请求乐企接口加密参数：").append(content).append("\n");
            // Blocking POST with the same headers and entity layout as send; the trace gets the
            // raw response before any parsing.
            String result = HttpUtil.doPost(reqUrl, null, headers, httpEntity, 15000, 15000);
            //收到结果：
            sb.append("乐企接口响应原始结果 :").append(result).append("\n");
            // Same response shape as send: body, then Response, then the encrypted Data string.
            try {
                JSONObject resultJson = JSONObject.parseObject(result);
                JSONObject responseBody = resultJson.getJSONObject("body");
                JSONObject response = responseBody.getJSONObject("Response");

                //解密内容：
                String data = response.getString("Data");
                String decodeResult = SM4Util.decryptEcb(p.getString("leqisecret"), data);
                sb.append("乐企接口响应解密结果 :").append(decodeResult).append("\n");
                sb.append("结束测试...").append("\n");
                return JSONObject.parseObject(decodeResult);
            } catch (Exception e) {
                sb.append("出错：").append(e.getMessage()).append('\n');
            }
        } catch (Exception e) {
            sb.append("出错：").append(e.getMessage()).append('\n');
        }
        // Returned when any step fails; runOne ignores the return value and shows only the trace.
        return null;
    }

}
