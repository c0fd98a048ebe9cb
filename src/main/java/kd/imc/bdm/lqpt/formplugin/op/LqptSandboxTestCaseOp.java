/*
 * Runs sandbox test cases for the selected records. Each entry row runs, unless the "selectRows"
 * option variable lists row indexes, in which case only those rows run. For each row it loads the
 * request templates stored under the row's abilityid and fills them with the record's tax number,
 * name and platform id. It also fills in the current date and fields saved from earlier responses.
 * Each request then goes to executeRequest, which encrypts, posts, validates and decrypts. The log
 * goes into caseresult_tag and the verdict into caseresult, and every record is saved when the
 * transaction begins.
 */
package kd.imc.bdm.lqpt.formplugin.op;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.commons.collections.CollectionUtils;
import org.apache.http.entity.StringEntity;

/**
 * @description: 乐企测试插件
 */
public class LqptSandboxTestCaseOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Makes these fields available on the entities that beginOperationTransaction receives;
        // executeTestCase and executeRequest read them.
        e.getFieldKeys().add("accessepinfo");
        e.getFieldKeys().add("leqiid");
        e.getFieldKeys().add("leqisecret");
        e.getFieldKeys().add("items.abilityid");
        e.getFieldKeys().add("items.caseid");
        e.getFieldKeys().add("items.caseresult");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // 选中的模拟实例，可能有多个
        DynamicObject[] testCaseArr = e.getDataEntities();
        for (DynamicObject testCase : testCaseArr) {
            // 每个模拟实例可能有多个用例测试
            executeTestCase(testCase);
        }
        // 保存测试结果
        ImcSaveServiceHelper.save(testCaseArr);
    }

    private void executeTestCase(DynamicObject testCase) {
        // One timestamp per record, so every dateFormat field in that record's requests gets the
        // same instant.
        Date today = new Date();
        Map<String, String> variables = this.getOption().getVariables();
        String selectRows = variables.getOrDefault("selectRows", "");
        // "0,2" becomes {"0","2"}, while an empty or missing variable gives an empty set. Row
        // index i is compared to these as a string.
        Set<String> selectSet = Arrays.stream(selectRows.split(",")).filter(s -> !s.trim().isEmpty())
                .collect(Collectors.toSet());
        String taxNo = testCase.getDynamicObject("accessepinfo").getString("number");
        DynamicObjectCollection testItems = testCase.getDynamicObjectCollection("items");
        for (int i = 0; i < testItems.size(); i++) {
            // 测试结果标识
            boolean testFlag = true;
            // 存储用例请求变量/结果信息
            JSONObject cacheResponse = new JSONObject();
            DynamicObject testItem = testItems.get(i);
            // 如果选中了测试项，则只测试选中项
            if (!CollectionUtils.isNotEmpty(selectSet) || selectSet.contains(String.valueOf(i))) {
                String abilityId = testItem.getString("abilityid");
                // 获取请求参数
                DynamicObject sandBoxReq = BusinessDataServiceHelper.loadSingle("bdm_lqpt_sandbox_req", "request_tag", new QFilter("abilityid", "=", abilityId).toArray());
                if (sandBoxReq == null) {
                    // Without a request template for the ability, only caseresult is set, and any
                    // old caseresult_tag log stays in place.
                    testItem.set("caseresult", "empty params");
                } else {
                    // 存储用例请求响应结果信息
                    StringBuilder sb = new StringBuilder();
                    // 每个接口可能有多个请求
                    JSONArray requestArr = JSONArray.parseArray(sandBoxReq.getString("request_tag"));
                    for (Object request : requestArr) {
                        JSONObject requestJson;
                        if (request instanceof JSONArray) {
                            requestJson = ((JSONArray) request).getJSONObject(0);
                        } else {
                            requestJson = (JSONObject) request;
                        }
                        // 睡眠时间
                        Long sleep = requestJson.getLong("sleep");
                        if (sleep != null) {
                            try {
                                Thread.sleep(sleep);
                            } catch (Exception ignored) {
                            }
                        }
                        // 只替换存在的部分
                        replaceVal(requestJson, "nsrsbh", taxNo);
                        replaceVal(requestJson, "xsfnsrsbh", taxNo);
                        replaceVal(requestJson, "ptbh", testCase.getString("leqiid"));
                        // 替换销售方名称
                        replaceVal(requestJson, "xsfmc", testCase.getDynamicObject("accessepinfo").getString("name"));
                        // 获取之前缓存的响应结果，用于后续使用
                        String getPreResponse = requestJson.getString("getPreResponse");
                        if (StringUtils.isNotBlank(getPreResponse)) {
                            String preResponse = cacheResponse.getString(getPreResponse);
                            if (StringUtils.isNotBlank(preResponse)) {
                                requestJson.putAll(JSONObject.parseObject(preResponse));
                            }
                        }
                        // 格式化时间格式
                        String dateFormatStr = requestJson.getString("dateFormat");
                        if (StringUtils.isNotBlank(dateFormatStr)) {
                            JSONObject dateFormatJson = JSONObject.parseObject(dateFormatStr);
                            Set<Map.Entry<String, Object>> entries = dateFormatJson.entrySet();
                            for (Map.Entry<String, Object> entry : entries) {
                                requestJson.put(entry.getKey(), new SimpleDateFormat(((String) entry.getValue())).format(today));
                            }
                        }
                        requestJson.remove("dateFormat");

                        // 移除一些特殊字段的数据
                        String serviceId = requestJson.getString("serviceid");
                        // These control values are read before they are stripped. serviceid
                        // becomes the last segment of the URL, and saveResponse says which
                        // response fields to keep.
                        JSONObject saveResponse = requestJson.getJSONObject("saveResponse");
                        requestJson.remove("serviceid");
                        requestJson.remove("desc");
                        requestJson.remove("sleep");
                        requestJson.remove("getPreResponse");
                        requestJson.remove("saveResponse");
                        // removeKey lists further keys, separated by commas, to drop from the
                        // request before it is sent.
                        String removeKey = requestJson.getString("removeKey");
                        if (StringUtils.isNotBlank(removeKey)) {
                            String[] split = removeKey.split(",");
                            for (String s : split) {
                                requestJson.remove(s);
                            }
                            requestJson.remove("removeKey");
                        }
                        // 执行请求
                        JSONObject responseJson = executeRequest(sb, testCase, testItem, SerializationUtils.toJsonString(request), serviceId);
                        if (responseJson != null) {
                            // 存储缓存的响应结果，用于后续使用
                            if (saveResponse != null) {
                                Set<Map.Entry<String, Object>> entries = saveResponse.entrySet();
                                JSONObject paramJson = new JSONObject();
                                for (Map.Entry<String, Object> entry : entries) {
                                    // For a saveResponse of {"a":"b"}, the response field b is
                                    // stored as a, and the resulting object is cached as a string
                                    // under this request's serviceid.
                                    paramJson.put(entry.getKey(), responseJson.getString((String) entry.getValue()));
                                }
                                cacheResponse.put(serviceId, paramJson.toString());
                            }
                        } else {
                            // 存在一个request没有获取结果或者对方报错，则整体失败
                            testFlag = false;
                        }
                    }
                    testItem.set("caseresult_tag", sb.toString());
                    // Success needs every request to return data and a non-empty log. A template
                    // with no requests leaves the log empty, so the row is marked failed.
                    testItem.set("caseresult", testFlag && sb.length() > 1 ? "成功" : "失败");
                }
            }
        }
    }

    private void replaceVal(JSONObject requestJson, String key, String val) {
        if (requestJson.containsKey(key)) {
            requestJson.put(key, val);
        }
    }

    /**
     * Sends one request and appends its full trace to sb. Returns the decrypted data object only
     * when the response has httpStatusCode "200", no Error, and a returncode of "00"; every other
     * outcome returns null.
     */
    private JSONObject executeRequest(StringBuilder sb, DynamicObject testCase, DynamicObject testItem, String requestStr, String serviceid) {
        String leqiId = testCase.getString("leqiid");
        String leqisecret = testCase.getString("leqisecret");
        String abilityName = testItem.getString("abilityname");
        String caseId = testItem.getString("caseid");
        // 发起请求
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        // 接入单位与使用单位平台编号均为乐企id
        headers.put("jrdwptbh", leqiId);
        headers.put("sydwptbh", leqiId);
        headers.put("sxcxbz", "1");
        sb.append("开始测试... ").append("接口名称：").append(abilityName).append(",接口编码：").append(testItem.getString("abilityid")).append("\n");
        try {
            // The case id travels in the ylbm header, which ties the request to this test case.
            headers.put("ylbm", caseId);
            Map<String, String> map = ImcConfigUtil.getValue("bdm_lqpt");
            String leqiUrl = map.get("baseurl");
            // The body is SM4 ECB ciphertext made with the record's leqisecret, and the response
            // Data is decrypted with the same secret.
            String content = SM4Util.encryptEcb(leqisecret, requestStr);
            StringEntity httpEntity = new StringEntity(content, "UTF-8");
            // The URL is the configured baseurl followed by /abilityid/serviceid.
            String reqUrl = leqiUrl + '/' + testItem.getString("abilityid") + '/' + serviceid;
            sb.append("请求乐企接口地址：").append(leqiUrl).append("\n");
            sb.append("请求乐企接口原始参数：").append(requestStr).append("\n");
            sb.append("请求乐企接口加密参数：").append(content).append("\n");
            String result = HttpUtil.doPost(reqUrl, null, headers, httpEntity, 15000, 15000);
            sb.append("乐企接口响应原始结果 :").append(result).append("\n");
            JSONObject resultJson = JSONObject.parseObject(result);
            String httpStatusCode = resultJson.getString("httpStatusCode");
            if (!"200".equals(httpStatusCode)) {
                sb.append("乐企接口响应http状态码为").append(httpStatusCode).append("\n");
                sb.append("结束测试...").append("\n");
                return null;
            }
            // Error is read from body.Response. A non-empty Error object marks the call as failed
            // even when the HTTP status was "200".
            JSONObject responseBody = resultJson.getJSONObject("body");
            JSONObject response = responseBody.getJSONObject("Response");
            JSONObject error = response.getJSONObject("Error");
            // 接口请求异常
            if (error != null && !error.isEmpty()) {
                sb.append("乐企接口响应状态码为").append(error.getString("Code")).append("响应信息为").append(error.getString("Message")).append("\n");
                sb.append("结束测试...").append("\n");
                return null;
            }
            String data = response.getString("Data");
            String decodeResult = SM4Util.decryptEcb(leqisecret, data);
            JSONObject dataJsonObject = JSONObject.parseObject(decodeResult);
            String returncode = dataJsonObject.getString("returncode");
            if (!"00".equals(returncode)) {
                sb.append("乐企接口响应状态码为").append(returncode).append("\n");
                sb.append("结束测试...").append("\n");
                return null;
            }
            sb.append("乐企接口响应解密结果 :").append(decodeResult).append("\n");
            sb.append("结束测试...").append("\n");
            return dataJsonObject;
        } catch (Exception e) {
            sb.append("乐企接口请求异常：").append(e.getMessage()).append("\n");
            sb.append("结束测试...").append("\n");
        }
        return null;
    }

}
