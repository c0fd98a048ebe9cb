/*
 * Handles an open-interface JSON request holding a "clientinfo" array and, for each element,
 * replaces any invsm_callback_addr records with the same revenuenumber by a new one. Keys are
 * lowercased first, so "ClientInfo" and "clientinfo" both match. Every new record is filled from
 * the top-level request fields, then gets clientid and revenuenumber from its element. The reply
 * is a serialized ApiResult: an empty-parameter failure, success, or a generic failure when a
 * RuntimeException occurs.
 */
package kd.imc.invsm.mservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.interfaceservice.IOpenInterfaceService;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.invsm.helper.JsonKeyToLowerOrUpper;

public class SycnCallBackAddrService implements IOpenInterfaceService {
    private static final Log LOGGER = LogFactory.getLog(SycnCallBackAddrService.class);

    private static final String INVSM_CALLBACK_ADDR = "invsm_callback_addr";
    private static final String ACCESSTOKEN_CACHE_KEY = "accesstoken_cache_key";

    @Override
    public String doBusiness(String requestData) {
        // The cached access token is cleared on every call, before the input is checked, so even a
        // blank request clears it.
        CacheHelper.remove(ACCESSTOKEN_CACHE_KEY);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("应收同步至发票云请求参数：" + requestData);
        }
        if (StringUtils.isBlank(requestData)) {
            return SerializationUtils.toJsonString(ApiResult.fail(ErrorType.EMPTY_PARAM.getName(), ErrorType.EMPTY_PARAM.getCode()));
        }
        ApiResult response = new ApiResult();
        try {
            JSONObject reqData = JsonKeyToLowerOrUpper.keyTransToLowerObject(requestData);
            // A request without "clientinfo" yields null here; the loop then throws
            // NullPointerException, which is caught below and reported as FAIL.
            JSONArray clientInfo = reqData.getJSONArray("clientinfo");
            for (Object obj : clientInfo) {
                JSONObject clientObj = JsonKeyToLowerOrUpper.keyTransToLowerObject(obj.toString());
                DynamicObject callbackAddr = BusinessDataServiceHelper.newDynamicObject(INVSM_CALLBACK_ADDR);
                // Fields are copied from the whole request rather than from the element, so all
                // clients in one request share them except the two that doData sets.
                DynamicObjectUtil.json2DynamicObjectContainItems(reqData, callbackAddr);
                doData(callbackAddr, clientObj);
            }
            response.setErrorCode(ErrorType.SUCCESS.getCode());
            response.setMessage(ErrorType.SUCCESS.getName());
        } catch (RuntimeException e) {
            LOGGER.error("回调配置同步至发票云失败：", e);
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setMessage(ErrorType.FAIL.getName());
        }
        return SerializationUtils.toJsonString(response);
    }

    /**
     * 构造，保存数据
     */
    private void doData(DynamicObject callbackAddr, JSONObject clientObj) {
        String clientid = clientObj.getString("clientid");
        String revenuenumber = clientObj.getString("revenuenumber");
        callbackAddr.set("clientid", clientid);
        callbackAddr.set("revenuenumber", revenuenumber);
        // Deleting before saving keeps one record per revenuenumber from this path; if two
        // elements both carry "A", the second deletes the first's record, so the last one stays.
        DeleteServiceHelper.delete(INVSM_CALLBACK_ADDR, new QFilter("revenuenumber", "=", revenuenumber).toArray());
        ImcSaveServiceHelper.save(callbackAddr);
    }

}
