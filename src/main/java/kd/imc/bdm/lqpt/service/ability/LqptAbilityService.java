/*
 * Runs one platform call from a request object. It resolves the ability and service ids, validates
 * the config, builds and encrypts the body, posts it, then unwraps, decrypts and binds the reply.
 * doBusiness is the entry point and stores the URL and body text that saveLog reads later, so
 * saveLog is only complete after doBusiness has run. newInstance picks the subclass named on the
 * request's annotation, and subclasses override buildBody, check or parseReply. Transport and
 * format failures become KDBizException, while a business refusal comes back as an unsuccessful
 * LqptResponse.
 */
package kd.imc.bdm.lqpt.service.ability;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptErrorCode;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;

/**
 * 乐企能力服务：校验配置，SM4 加密请求报文，POST {baseurl}/{能力编码}/{服务编码}，校验并解密返回，
 * 绑定为与请求类对应的返回类（包名 .request. 换为 .response.，类名 Request 换为 Response）。
 * 请求类注解的 className 指定处理该请求的子类。
 */
public class LqptAbilityService {

    private static final Log log = LogFactory.getLog(LqptAbilityService.class);

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected final LqptRequest request;
    protected final LqEpConfig config;
    private final String abilityId;
    private final String serviceId;
    /**
     * Set by doBusiness; null until then.
     */
    private String url;
    /**
     * The body actually sent, before encryption; null until doBusiness runs.
     */
    private String requestText;

    public LqptAbilityService(LqptRequest request, LqEpConfig config) {
        this.request = request;
        this.config = config;
        LqAbilityAnnotation an = request.getClass().getAnnotation(LqAbilityAnnotation.class);
        // Ids set on the request win over the annotation. With neither, the id is null and check
        // rejects it before anything is sent.
        this.abilityId = StringUtils.isNotBlank(request.getAbilityId()) ? request.getAbilityId() : an == null ? null : an.ability();
        this.serviceId = StringUtils.isNotBlank(request.getServiceId()) ? request.getServiceId() : an == null ? null : an.service();
    }

    /**
     * 按请求类注解的 className 创建能力服务，未指定时为本类
     */
    public static LqptAbilityService newInstance(LqptRequest request, LqEpConfig config) {
        // A null request or config fails at once with a parameter error.
        if (request == null || config == null) {
            throw new KDBizException(LqptErrorCode.PARAM_EMPTY);
        }
        LqAbilityAnnotation an = request.getClass().getAnnotation(LqAbilityAnnotation.class);
        if (an == null || StringUtils.isBlank(an.className())) {
            return new LqptAbilityService(request, config);
        }
        try {
            Class<?> clazz = Class.forName(an.className());
            // A named class that does not extend this one is refused instead of being cast.
            if (!LqptAbilityService.class.isAssignableFrom(clazz)) {
                throw new KDBizException(LqptErrorCode.SERVICE_ERROR);
            }
            // Needs a public constructor taking (LqptRequest, LqEpConfig). Any reflective failure,
            // such as a missing class or constructor, is logged and rethrown as a service error.
            return (LqptAbilityService) clazz.getConstructor(LqptRequest.class, LqEpConfig.class).newInstance(request, config);
        } catch (ReflectiveOperationException e) {
            log.error("乐企能力服务类创建失败" + an.className(), e);
            throw new KDBizException(LqptErrorCode.SERVICE_ERROR);
        }
    }

    public String getAbilityId() {
        return abilityId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * 发送请求；body 非空时作为报文原文，否则由请求对象生成
     */
    public LqptResponse doBusiness(String body) {
        // Validation runs first, so a blank setting fails without any network call.
        check();
        // A body supplied by the caller is sent verbatim, which skips buildBody and any subclass
        // changes such as the upload array wrapping.
        requestText = StringUtils.isNotBlank(body) ? body : buildBody();
        String content;
        try {
            // An IllegalArgumentException from the cipher is reported as a missing secret.
            content = SM4Util.encryptEcb(config.getLqSecret(), requestText);
        } catch (IllegalArgumentException e) {
            throw new KDBizException(LqptErrorCode.CONNECT_SECRET_EMPTY);
        }
        Map<String, String> headers = new HashMap<>(8);
        headers.put("Content-Type", "text/plain; charset=utf-8");
        headers.put("jrdwptbh", config.getJrdwptbh());
        headers.put("sydwptbh", config.getSydwptbh());
        // The sxcxbz header is added only when the config flag sxcsbz is exactly "1".
        if ("1".equals(config.getSxcsbz())) {
            headers.put("sxcxbz", "1");
        }
        // Spaces and one trailing slash are removed, so the path has single slashes; for example,
        // a base ending in /api/ with ability A and service S becomes .../api/A/S.
        url = StringUtils.removeEnd(config.getBaseUrl().trim(), "/") + '/' + abilityId + '/' + serviceId;
        String reply;
        try {
            // The specific catches must stay above IOException, which they all extend, or the code
            // would not compile. Only the generic IOException case is logged with the URL.
            reply = HttpUtil.doPost(url, config.getProxy(), headers, new StringEntity(content, StandardCharsets.UTF_8),
                    config.getConnectTimeout(), config.getSocketTimeout());
        } catch (ConnectTimeoutException | ConnectException e) {
            throw new KDBizException(LqptErrorCode.CONNECT_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new KDBizException(LqptErrorCode.SOCKET_TIMEOUT);
        } catch (ClientProtocolException e) {
            throw new KDBizException(LqptErrorCode.PROTOCOL_ERROR);
        } catch (IOException e) {
            log.error("请求乐企失败" + url, e);
            throw new KDBizException(LqptErrorCode.SEND_ERROR);
        }
        return parseReply(reply);
    }

    /**
     * 发送前校验：税号、能力、服务、接入单位、使用单位、秘钥、地址
     */
    protected void check() {
        // The request's tax number is preferred, with the config's as fallback; only its presence
        // is checked.
        String nsrsbh = StringUtils.isNotBlank(request.getNsrsbh()) ? request.getNsrsbh() : config.getNsrsbh();
        refuseBlank(nsrsbh, LqptErrorCode.CONNECT_NSRSBH_EMPTY);
        refuseBlank(abilityId, LqptErrorCode.CONNECT_ABILITY_EMPTY);
        refuseBlank(serviceId, LqptErrorCode.CONNECT_SERVICE_EMPTY);
        refuseBlank(config.getJrdwptbh(), LqptErrorCode.CONNECT_JRQY_EMPTY);
        refuseBlank(config.getSydwptbh(), LqptErrorCode.CONNECT_SYQY_EMPTY);
        refuseBlank(config.getLqSecret(), LqptErrorCode.CONNECT_SECRET_EMPTY);
        // Checks run in order and stop at the first blank value, so only that one is reported.
        refuseBlank(config.getBaseUrl(), LqptErrorCode.CONNECT_LQCONFIG_EMPTY);
    }

    /**
     * Blank means null, empty or whitespace only, as StringUtils.isBlank defines it.
     */
    protected static void refuseBlank(String value, ErrorCode errorCode) {
        if (StringUtils.isBlank(value)) {
            throw new KDBizException(errorCode);
        }
    }

    /**
     * 请求对象转报文（不含能力、服务编码，空值不输出）
     */
    protected String buildBody() {
        // The two id properties travel only in the URL. Dates are written with DATE_FORMAT, and
        // any serializers registered on the global SerializeConfig also apply.
        SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getExcludes().add("abilityId");
        filter.getExcludes().add("serviceId");
        return JSON.toJSONString(request, SerializeConfig.globalInstance, new SerializeFilter[]{filter}, DATE_FORMAT,
                JSON.DEFAULT_GENERATE_FEATURE, SerializerFeature.WriteDateUseDateFormat);
    }

    /**
     * 返回格式 {httpStatusCode, body:{Response:{Error:{Code,Message}, Data}}}，Data 为加密的业务报文，returncode 00 为成功
     */
    protected LqptResponse parseReply(String reply) {
        JSONObject payload;
        try {
            JSONObject result = JSON.parseObject(reply);
            // A null parse result, for example from an empty reply, is a protocol error.
            if (result == null) {
                throw new KDBizException(LqptErrorCode.PROTOCOL_ERROR);
            }
            String status = result.getString("httpStatusCode");
            // Any status other than the string 200, a missing one included, fails with the status
            // and the raw body appended to the send-error message.
            if (!"200".equals(status)) {
                throw new KDBizException(new ErrorCode(LqptErrorCode.SEND_ERROR.getCode(),
                        LqptErrorCode.SEND_ERROR.getMessage() + ':' + status + ' ' + result.getString("body")));
            }
            // A missing body or Response is a protocol error.
            JSONObject response = result.getJSONObject("body") == null ? null : result.getJSONObject("body").getJSONObject("Response");
            if (response == null) {
                throw new KDBizException(LqptErrorCode.PROTOCOL_ERROR);
            }
            JSONObject error = response.getJSONObject("Error");
            // A present, non-empty Error object takes priority over Data and becomes the
            // exception's code and message; an empty Error object is ignored.
            if (error != null && !error.isEmpty()) {
                throw new KDBizException(new ErrorCode(error.getString("Code"), error.getString("Message")));
            }
            String data = response.getString("Data");
            // Data is required even on success; blank data is a protocol error.
            if (StringUtils.isBlank(data)) {
                throw new KDBizException(LqptErrorCode.PROTOCOL_ERROR);
            }
            String text;
            try {
                text = SM4Util.decryptEcb(config.getLqSecret(), data);
            } catch (IllegalArgumentException e) {
                throw new KDBizException(LqptErrorCode.CONNECT_SECRET_EMPTY);
            }
            payload = JSON.parseObject(text);
        } catch (JSONException | ClassCastException e) {
            throw new KDBizException(LqptErrorCode.PROTOCOL_ERROR);
        }
        // A returncode other than "00" is not an exception. The code and returnmsg come back in an
        // unsuccessful LqptResponse, and no binding is attempted.
        if (!"00".equals(payload.getString("returncode"))) {
            return new LqptResponse(payload.getString("returncode"), payload.getString("returnmsg"));
        }
        return LqptResponse.ok(bind(payload));
    }

    /**
     * 业务报文绑定为返回类；无对应返回类时返回报文 JSON 本身
     */
    protected Object bind(JSONObject payload) {
        // The reply class is found by naming convention; for example, a request class in
        // x.request.base.sxed named SxedQueryRequest maps to
        // x.response.base.sxed.SxedQueryResponse.
        Class<?> responseClass = responseClassOf(request.getClass());
        if (responseClass == null) {
            return payload;
        }
        LqAbilityAnnotation an = responseClass.getAnnotation(LqAbilityAnnotation.class);
        // When the reply class names a dataField, the payload value under that key is copied under
        // the name of the first List field found, so binding fills that field; fpxxList goes to
        // resultList. The original key stays in the payload.
        if (an != null && StringUtils.isNotBlank(an.dataField())) {
            for (Field f : responseClass.getDeclaredFields()) {
                if (List.class.isAssignableFrom(f.getType())) {
                    payload.put(f.getName(), payload.get(an.dataField()));
                    break;
                }
            }
        }
        // fastjson maps keys to properties by name and ignores keys that match no property.
        return payload.toJavaObject(responseClass);
    }

    /**
     * 请求类对应的返回类；找不到时及 LqptRequest 本身为 null
     */
    static Class<?> responseClassOf(Class<?> requestClass) {
        // The base request class never maps to a reply class.
        if (requestClass == LqptRequest.class) {
            return null;
        }
        String name = requestClass.getName().replace(".request.", ".response.");
        // Every .request. segment is swapped. A trailing Request becomes Response; otherwise
        // Response is appended, so FooRequest becomes FooResponse and Foo becomes FooResponse.
        name = name.endsWith("Request") ? name.substring(0, name.length() - "Request".length()) + "Response" : name + "Response";
        try {
            // Loads and initialises the class through the request's class loader; when the class
            // is not found, bind returns the raw JSON.
            return Class.forName(name, true, requestClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * 记录调用日志（请求地址、报文、返回、耗时）到 bdm_api_log
     */
    public void saveLog(LqptResponse response, long time) {
        // Any exception while saving is logged and not rethrown, so a logging failure does not
        // reach the caller.
        try {
            DynamicObject apiLog = BusinessDataServiceHelper.newDynamicObject("bdm_api_log");
            apiLog.set("createdate", new Date());
            apiLog.set("request", abilityId + '/' + serviceId);
            // Null when saveLog runs before doBusiness.
            apiLog.set("requesturl", url);
            apiLog.set("request_tag", requestText);
            // The response is stored as fastjson text, bound data included.
            apiLog.set("response_tag", JSON.toJSONString(response));
            apiLog.set("taketime", time);
            ImcSaveServiceHelper.save(apiLog);
        } catch (Exception e) {
            log.error("保存乐企调用日志失败", e);
        }
    }
}
