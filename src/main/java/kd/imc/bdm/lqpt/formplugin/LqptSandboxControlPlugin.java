/*
 * Drives a sandbox control form whose toolbar buttons each call one remote sandbox service.
 * beforeItemClick cancels every click unless config sxcsbz is "1"; itemClick then runs init,
 * virtualEnterpriseInit, addSxed or changeInvoiceStatus and shows any exception as a tip. Each
 * action validates fields through checkParams, builds a JSON request and sends it through
 * requestSandbox, which encrypts it with the form's secret, posts it and returns decrypted data
 * only after three success checks. init saves the URL, id and secret into the config group
 * bdm_lqpt_sandbox_control, which afterCreateNewData loads back when the form next opens.
 */
package kd.imc.bdm.lqpt.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InputPermissionUtils;
import kd.imc.bdm.lqpt.service.SxedService;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;

public class LqptSandboxControlPlugin extends AbstractFormPlugin {


    private  static  final  Log logger = LogFactory.getLog(LqptSandboxControlPlugin.class);





    /**
     * Blank or absent stored values leave the field as the new form set it, so only keys that init
     * has saved take effect.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, String> sandBoxMap = ImcConfigUtil.getValue("bdm_lqpt_sandbox_control");
        String baseurl = sandBoxMap.get("control_url");
        if(StringUtils.isNotBlank(baseurl)){
            this.getModel().setValue("control_url",baseurl);
        }
        String leqiid = sandBoxMap.get("leqiid");
        if(StringUtils.isNotBlank(leqiid)){
            this.getModel().setValue("leqiid",leqiid);
        }
        String leqisecret = sandBoxMap.get("leqisecret");
        if(StringUtils.isNotBlank(leqisecret)){
            this.getModel().setValue("leqisecret",leqisecret);
        }

    }

    /**
     * Without these registrations beforeItemClick and itemClick would not fire for the buttons on
     * these toolbars.
     */
    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("advcontoolbarap3","advcontoolbarap","","advcontoolbarap1","advcontoolbarap2");
    }

    /**
     * Runs before itemClick, and a cancelled event never reaches it. A missing flag comes back
     * null and fails the equals check, so it cancels as well.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String  sxcsbz = ImcConfigUtil.getValue("bdm_lqpt","sxcsbz");
        if(! "1".equals(sxcsbz)){
            this.getView().showTipNotification("未配置沙箱测试标识，请配置后再进行调用控制服务");
            evt.setCancel(true);
        }
    }

    /**
     * Keys other than the four below do nothing. Any exception from the actions, including
     * validation and sandbox errors, ends here as a tip notification instead of reaching the
     * framework.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        try {
            switch (evt.getItemKey()) {
                case "init":
                    init();
                    break;
                case "virtualinit":
                    this.virtualEnterpriseInit();
                    break;
                case "addsxed":
                    this.addSxed();
                    break;
                case  "changestatus":
                    this.changeInvoiceStatus();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            this.getView().showTipNotification(e.getMessage());
        }
    }

    /**
     * The settings are stored only after the sandbox call returns, because requestSandbox throws
     * on any failure; a failed call leaves the saved configuration as it was.
     */
    private void init(){
        this.checkParams(true);
        this.requestSandbox(this.createRequestJson(),"LQSX_SWZJ_GT4_QYXXCSH");
        // 保存参数
        List<DynamicObject> list = new ArrayList<>(8);
        this.createParamConfigObj(list,"control_url");
        this.createParamConfigObj(list,"leqiid");
        this.createParamConfigObj(list,"leqisecret");
        // The whole group is replaced: its cache entry is dropped, every stored row of the type is
        // deleted, then the new rows are saved.
        ImcConfigUtil.removeCache("bdm_lqpt_sandbox_control");
        DeleteServiceHelper.delete("invsm_param_configuration", new QFilter("config_type", "=", "bdm_lqpt_sandbox_control").toArray());
        ImcSaveServiceHelper.save(list);

        this.getView().showSuccessNotification("初始化成功");
    }

    /**
     * Builds an unsaved configuration row for one form field and appends it to the caller's list;
     * a blank field adds nothing, so after the delete in init that key would be left unstored.
     */
    private void createParamConfigObj(List<DynamicObject> list,String configKey){
           String value = (String) this.getModel().getValue(configKey);
           if(StringUtils.isBlank(value)){
               return;
           }
           DynamicObject object = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
           object.set("config_type","bdm_lqpt_sandbox_control");
           object.set("config_key",configKey);
           object.set("config_value",value);
           list.add(object);
    }

    /**
     * Relies on checkParams having run first, which ensures nsrsbh is set; the request carries the
     * number of that referenced record, not the record itself.
     */
    private JSONObject createRequestJson(){
        JSONObject json = new JSONObject();
        DynamicObject nsrsbhObj =(DynamicObject) this.getModel().getValue("nsrsbh");
        json.put("nsrsbh",nsrsbhObj.getString("number"));
        json.put("ssjswjgDm",this.getModel().getValue("ssjswjgdm"));
        return json;
    }

    /**
     * Checks run in this order and the first failure throws, so the user sees one message at a
     * time. useleqiid is required only when enterpriserole is "2", the same case in which
     * requestSandbox and virtualEnterpriseInit use it instead of leqiid. changeInvoiceStatus
     * passes false because its request carries no ssjswjgDm.
     */
    private void checkParams(boolean checkSsjswjgdm){
        String controlUrl = (String) this.getModel().getValue("control_url");
        if(StringUtils.isBlank(controlUrl)){
            throw new KDBizException("控制服务地址不能为空。");
        }
        String  leqiid= (String) this.getModel().getValue("leqiid");
        if(StringUtils.isBlank(leqiid)){
            throw new KDBizException("接入单位乐企id不能为空。");
        }
        if("2".equals(this.getModel().getValue("enterpriserole"))){
            String useleqiid = (String) this.getModel().getValue("useleqiid");
            if(StringUtils.isBlank(useleqiid)){
                throw new KDBizException("使用单位乐企id不能为空。");
            }
        }
        String  leqisecret= (String) this.getModel().getValue("leqisecret");
        if(StringUtils.isBlank(leqisecret)){
            throw new KDBizException("接入单位乐企密钥不能为空。");
        }

        DynamicObject nsrsbhObj =(DynamicObject) this.getModel().getValue("nsrsbh");
        if(nsrsbhObj ==null){
            throw new KDBizException("接入/使用纳税人识别号不能为空。");
        }
       if(checkSsjswjgdm){
           String ssjswJgdm = (String) this.getModel().getValue("ssjswjgdm");
           if(StringUtils.isBlank(ssjswJgdm)){
               throw new KDBizException("省市级税务机关代码不能为空。");
           }
       }

    }

    /**
     * Asks the sandbox for the virtual enterprise of the current tax number and shows it on the
     * form. It then writes three records: the real enterprise's role, id and secret, the virtual
     * enterprise linked to the chosen org, and the org pointing back at it. Nothing is saved
     * before the sandbox reply is read, so a failed call, or an empty lqxndwxx array whose get(0)
     * throws, leaves the data untouched.
     */
    private void virtualEnterpriseInit(){
        this.checkParams(true);
        DynamicObject virtualorg = (DynamicObject) this.getModel().getValue("virtualorg");
        if(virtualorg ==null){
            throw new KDBizException("虚拟企业组织不能为空。");
        }
        JSONObject resJson = this.requestSandbox(this.createRequestJson(),"LQSX_SWZJ_GT4_CXXNQYXX");
        JSONArray lqxndwxxArr = resJson.getJSONArray("lqxndwxx");
        JSONObject lqxndwxx = lqxndwxxArr.getJSONObject(0);
        String  xndwNsrmc=lqxndwxx.getString("xndwNsrmc");
        String xndwNsrsbh =lqxndwxx.getString("xndwNsrsbh");
        this.getModel().setValue("xndwnsrsbh",xndwNsrsbh);
        this.getModel().setValue("xndwnsrmc",xndwNsrmc);
        DynamicObject nsrsbhObj=(DynamicObject) this.getModel().getValue("nsrsbh");
        // The first query selects only id and serves to find the key; the record is then loaded
        // again by that key with all fields before it is changed and saved.
        DynamicObject epBaseInfo = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", "id", new QFilter("number", "=", nsrsbhObj.getString("number")).toArray());
        if(epBaseInfo==null){
            throw new KDBizException("未查询到企业信息");
        }

        epBaseInfo = BusinessDataServiceHelper.loadSingle(epBaseInfo.getPkValue(), "bdm_enterprise_baseinfo");
        epBaseInfo.set("enterpriserole", this.getModel().getValue("enterpriserole"));
        // Stores useleqiid when the role is "2" and leqiid otherwise, matching the sydwptbh choice
        // in requestSandbox.
        epBaseInfo.set("leqiid", this.getModel().getValue("2".equals(this.getModel().getValue("enterpriserole")) ? "useleqiid" : "leqiid"));
        epBaseInfo.set("leqisecret", this.getModel().getValue("leqisecret"));
        ImcSaveServiceHelper.save(epBaseInfo);

        DynamicObject org = BusinessDataServiceHelper.loadSingle(DynamicObjectUtil.getDynamicObjectLongValue(this.getModel().getValue("virtualorg")), "bdm_org");
        // Looked up by the returned tax number, so running this again updates the same virtual
        // enterprise instead of adding a second one; a new record is created only when none exists
        // yet.
        DynamicObject virtualEnterPrise = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", "id", new QFilter("number", "=", xndwNsrsbh).toArray());
        if(virtualEnterPrise ==null){
            virtualEnterPrise=BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_baseinfo");
        }else{
            virtualEnterPrise = BusinessDataServiceHelper.loadSingle(virtualEnterPrise.getPkValue(), "bdm_enterprise_baseinfo");
        }
        virtualEnterPrise.set("name",xndwNsrmc);
        virtualEnterPrise.set("number",xndwNsrsbh);
        virtualEnterPrise.set("org",org);
        Date now = new Date();
        virtualEnterPrise.set("createtime",now);
        virtualEnterPrise.set("modifytime",now);
        virtualEnterPrise.set("authtype","5");
        virtualEnterPrise.set("isvoucher","2");
        ImcSaveServiceHelper.save(virtualEnterPrise);
        DynamicObject epInfo = BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_info");
        // The enterprise record is saved above before its key is copied here and into the org.
        epInfo.set("epinfo",virtualEnterPrise.getPkValue());
        ImcSaveServiceHelper.save(epInfo);

        org.set("epinfo",virtualEnterPrise.getPkValue());
        org.set("enterprisemainorg","1"); // 是主账套
        ImcSaveServiceHelper.save(org);

        // 分配权限
        InputPermissionUtils.savePermission(DynamicObjectUtil.getDynamicObjectLongValue(org.getPkValue()));

    }

    /**
     * The amount must be positive: 0 or -100 is rejected before any call, while 5000 is sent as
     * ed. The local record is refreshed only after the remote call succeeds, and only when one
     * already exists for the tax number; querySxed runs before afterQuerySxed.
     */
    private void addSxed(){
        this.checkParams(true);
        JSONObject requestJson = this.createRequestJson();
        BigDecimal ed = (BigDecimal) this.getModel().getValue("ed");
        if(ed==null || ed.compareTo(BigDecimal.ZERO) <= 0){
            throw new KDBizException("授信额度不能为空且应该大于0。");
        }
        requestJson.put("ed",ed);
         this.requestSandbox(requestJson,"LQSX_SWZJ_GT4_ZJNSRSXED");
        this.getView().showSuccessNotification("增加授信额度成功");
        // 更新授信额度本地
        SxedService sxedService = new SxedService();
        DynamicObject nsrsbhObj=(DynamicObject) this.getModel().getValue("nsrsbh");
        String taxNo = nsrsbhObj.getString("number");
        DynamicObject sxed = sxedService.getDynamicObject(taxNo);
        if (sxed != null) {
            sxedService.querySxed(taxNo, sxed);
            sxedService.afterQuerySxed(taxNo, sxed);
        }

    }

    /**
     * Needs no ssjswjgdm, hence checkParams(false). The seller is the form's tax number and the
     * buyer is gmfnsrsbh, which must match an enterprise with issuechannel "2". That record's
     * leqiid is passed on so the sydwptbh header names the buyer; if it is blank, requestSandbox
     * falls back to the form's role rule.
     */
    private void changeInvoiceStatus(){
        this.checkParams(false);
        JSONObject json = new JSONObject();
        DynamicObject nsrsbhObj=(DynamicObject) this.getModel().getValue("nsrsbh");
        json.put("xsfnsrsbh",nsrsbhObj.getString("number"));
        String gmfnsrsbh = (String) this.getModel().getValue("gmfnsrsbh");
        if(StringUtils.isBlank(gmfnsrsbh)){
            throw new KDBizException("购方税号不能为空。");
        }
        json.put("gmfnsrsbh",gmfnsrsbh);
        String fphm = (String) this.getModel().getValue("fphm");
        if(StringUtils.isBlank(fphm)){
            throw new KDBizException("蓝字发票发票号码不能为空。");
        }
        json.put("fphm",fphm);
        String fprzztDm = (String) this.getModel().getValue("fprzztdm");
        if(StringUtils.isBlank(fprzztDm)){
            throw new KDBizException("发票入账状态不能为空。");
        }
        json.put("fprzztDm",fprzztDm);
        String fpdkztdm = (String) this.getModel().getValue("fpdkztdm");
        if(StringUtils.isBlank(fpdkztdm)){
            throw new KDBizException("发票抵扣状态不能为空。");
        }
        json.put("fpdkztDm", fpdkztdm);
        DynamicObject ep = BusinessDataServiceHelper.loadSingleFromCache("bdm_enterprise_baseinfo", String.join(",","enterpriserole" ,"leqiid","leqisecret","accessepinfo"), new QFilter("issuechannel", "=", "2").and("number", "=", gmfnsrsbh).toArray());
        if(ep ==null){
            throw new KDBizException("购方税号在系统中不存在或未配置乐企。");
        }
        this.requestSandbox(json,"LQSX_SWZJ_GT4_FPRZDKZTBG",ep.getString("leqiid"));
        this.getView().showSuccessNotification("发票入账抵扣状态变更成功");
    }

    /**
     * An empty buyer id makes requestSandbox pick sydwptbh from the form's role.
     */
    private JSONObject  requestSandbox(JSONObject requestJson,String serviceid){
        return this.requestSandbox(requestJson,serviceid,"");
    }

    /**
     * Posts the SM4 ECB encrypted JSON to control_url + '/' + serviceid, so a base of X and the id
     * LQSX_SWZJ_GT4_ZJNSRSXED give X/LQSX_SWZJ_GT4_ZJNSRSXED. jrdwptbh is always the form's
     * leqiid, and sydwptbh is the buyer id if non-blank, else useleqiid for role "2", else leqiid
     * again. The reply must pass three checks in order, each throwing with the server's text:
     * httpStatusCode "200", an empty Response.Error, and a decrypted Data whose returncode is
     * "00".
     */
    private JSONObject requestSandbox(JSONObject requestJson,String serviceid,String buyerLeqiId){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        String leqiId = (String) this.getModel().getValue("leqiid");
        String leqiSecret = (String) this.getModel().getValue("leqisecret");
        headers.put("jrdwptbh", leqiId);
        if(StringUtils.isNotBlank(buyerLeqiId)){
            headers.put("sydwptbh", buyerLeqiId);
        }else {
            if("2".equals(this.getModel().getValue("enterpriserole"))){
                headers.put("sydwptbh", (String) this.getModel().getValue("useleqiid"));
            }else {
                headers.put("sydwptbh", leqiId);
            }

        }
        headers.put("sxcxbz","1");
        try {
            String requestStr = requestJson.toJSONString();
            String content = SM4Util.encryptEcb(leqiSecret, requestStr);
            StringEntity httpEntity = new StringEntity(content, "UTF-8");
            String reqUrl = (String) this.getModel().getValue("control_url") + '/' + serviceid;
            logger.info("请求乐企接口原始参数：" + requestStr);
            logger.info("请求乐企接口加密参数：" + content);
            String result = HttpUtil.doPost(reqUrl, null, headers, httpEntity, 15000, 15000);
            logger.info("乐企接口响应原始结果 :" + result);
            JSONObject resultJson = JSONObject.parseObject(result);
            String httpStatusCode = resultJson.getString("httpStatusCode");
            // On a non-200 status the body field itself becomes the message.
            if(!"200".equals(httpStatusCode)){
                throw new KDBizException(resultJson.getString("body"));
            }

            JSONObject responseBody = resultJson.getJSONObject("body");
            JSONObject response = responseBody.getJSONObject("Response");
            JSONObject error = response.getJSONObject("Error");
            if(!(error ==null || error.isEmpty())){
                throw new KDBizException(error.getString("Message"));
            }

            String data = response.getString("Data");
            // Data is decrypted with the same form secret that encrypted the request.
            String decodeResult = SM4Util.decryptEcb(leqiSecret, data);
            JSONObject dataJsonObject = JSONObject.parseObject(decodeResult);
            String  returncode = dataJsonObject.getString("returncode");
            logger.info("乐企接口响应解密结果 :" + decodeResult);
            if(!"00".equals(returncode)){
                throw new KDBizException(dataJsonObject.getString("returnmsg"));
            }
            return dataJsonObject;
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

}
