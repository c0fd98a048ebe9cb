/*
 * Loads the connection settings for one taxpayer and sends a request through an ability service.
 * Along the way it logs the request and response and records how long the call took. The two short
 * send overloads look up the config from the request's nsrsbh and pass it to the full send. The
 * full send creates the LqptAbilityService, runs doBusiness with the optional body and then calls
 * saveLog. getLqEpConfig reads the enterprise record, may read a second linked enterprise record,
 * and then reads the bdm_lqpt settings map.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.service.ability.LqptAbilityService;

/**
 * @apiNote 乐企平台能力服务类
 */
public class LqptService {
    static Log log = LogFactory.getLog(LqptService.class);

    /**
     * 接口调用
     */
    public LqptResponse send(LqptRequest request, LqEpConfig config, String body) {
        try{
            LqptAbilityService service = LqptAbilityService.newInstance(request, config);
            // The timer starts after newInstance, so the measured time covers the logging and
            // doBusiness but not the creation of the service.
            long start = System.currentTimeMillis();
            // The isInfoEnabled checks avoid turning the request and response into JSON when info
            // logging is off.
            if(log.isInfoEnabled()){
                log.info(String.format("请求乐企能力编码:[%s], 接口编码:[%s], 参数:[%s]",service.getAbilityId(),service.getServiceId(), JSONObject.toJSONString(request)));
            }
            LqptResponse response = service.doBusiness(body);
            if(log.isInfoEnabled()) {
                log.info(String.format("请求乐企能力编码:[%s], 接口编码:[%s], 返回:[%s]",service.getAbilityId(),service.getServiceId(), JSONObject.toJSONString(response)));
            }
            // saveLog gets the elapsed milliseconds, so a start of 1000 and a current time of 1350
            // give 350. It runs only when doBusiness returns without throwing.
            service.saveLog(response, System.currentTimeMillis()-start);
            return response;
        }catch (KDBizException k){
            // Only a KDBizException becomes an error response carrying its error code. Any other
            // exception reaches the caller, and saveLog is skipped.
            log.error("请求乐企失败{},{}", k.getErrorCode(), k.getMessage());
            return new LqptResponse(k.getErrorCode());
        }
    }

    public LqptResponse send(LqptRequest request){
        LqEpConfig config = getLqEpConfig(request.getNsrsbh());
        // With no body the full send passes null to doBusiness.
        return this.send(request, config, null);
    }

    public LqptResponse send(LqptRequest request, String body){
        LqEpConfig config = getLqEpConfig(request.getNsrsbh());
        return this.send(request, config, body);
    }

    public LqEpConfig getLqEpConfig(String nsrsbh){
        LqEpConfig lqEpConfig = new LqEpConfig();
        DynamicObject ep = BusinessDataServiceHelper.loadSingleFromCache("bdm_enterprise_baseinfo", String.join(",", "enterpriserole", "leqiid", "leqisecret", "accessepinfo"),
                new QFilter("issuechannel", "=", "2").and("number", "=", nsrsbh).toArray());
        // With no matching enterprise the returned config is blank, with no nsrsbh, credentials,
        // base URL or timeouts set.
        if(ep == null){
            return lqEpConfig;
        }
        lqEpConfig.setNsrsbh(nsrsbh);
        lqEpConfig.setSydwptbh(ep.getString("leqiid"));
        lqEpConfig.setLqSecret(ep.getString("leqisecret"));

        //企业角色为1时用自己的应用包，否则用接入方的应用包
        String enterpriserole = ep.getString("enterpriserole");
        if("1".equals(enterpriserole)){
            lqEpConfig.setJrdwptbh(lqEpConfig.getSydwptbh());
        }else {
            // Otherwise the record referenced by accessepinfo supplies jrdwptbh and replaces the
            // secret. If that record is missing, jrdwptbh stays unset and the enterprise's own
            // secret remains.
            DynamicObject ep2 = BusinessDataServiceHelper.loadSingleFromCache("bdm_enterprise_baseinfo", String.join(",", "enterpriserole", "leqiid", "leqisecret"),
                    new QFilter("id", "=", DynamicObjectUtil.getDynamicObjectLongValue(ep.get("accessepinfo"))).toArray());
            if(ep2 != null){
                lqEpConfig.setJrdwptbh(ep2.getString("leqiid"));
                lqEpConfig.setLqSecret(ep2.getString("leqisecret"));
            }
        }

        Map<String, String> map = ImcConfigUtil.getValue("bdm_lqpt");
        lqEpConfig.setBaseUrl(map.get("baseurl"));
        lqEpConfig.setProxy(map.get("proxy"));
        // A timeout is overridden only when it is configured. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException, which is not caught here.
        if(!StringUtils.isBlank(map.get("connect_timeout"))) {
            lqEpConfig.setConnectTimeout(Integer.parseInt(map.get("connect_timeout")));
        }
        if(!StringUtils.isBlank(map.get("socket_timeout"))) {
            lqEpConfig.setSocketTimeout(Integer.parseInt(map.get("socket_timeout")));
        }
        // When sxcsbz is blank, the config keeps whatever default value LqEpConfig holds.
        if(!StringUtils.isBlank(map.get("sxcsbz"))) {
            lqEpConfig.setSxcsbz(map.get("sxcsbz"));
        }
        return lqEpConfig;
    }
}
