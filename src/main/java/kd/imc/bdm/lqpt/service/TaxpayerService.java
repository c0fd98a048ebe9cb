/*
 * Fetches taxpayer base and risk data through LqptService, writes it onto the bdm_enterprise_info
 * and bdm_enterprise_baseinfo records found by tax number, and reads those records back to reject
 * taxpayers. The init method runs the base query first and the risk query only if the base query
 * succeeded; it then always runs the SxedService download. The isRiskTaxPayer method reads the
 * stored risk record and fetches it remotely when it is missing. It checks the risk flags before
 * the stored base status.
 */
package kd.imc.bdm.lqpt.service;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.constant.LqptErrorCode;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.base.TaxpayerBaseRequest;
import kd.imc.bdm.lqpt.model.request.base.TaxpayerRiskRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.TaxpayerBaseResponse;
import kd.imc.bdm.lqpt.model.response.base.TaxpayerBaseResponseJcxx;
import kd.imc.bdm.lqpt.model.response.base.TaxpayerBaseResponseQyhyxz;
import kd.imc.bdm.lqpt.model.response.base.TaxpayerBaseResponseXfsnsrlx;
import kd.imc.bdm.lqpt.model.response.base.TaxpayerRiskResponse;
import kd.imc.bdm.lqpt.utils.CommonUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @description 纳税人服务
 */
public class TaxpayerService {

    /**
     * One logger shared by all instances.
     */
    private static Log LOGGER = LogFactory.getLog(TaxpayerService.class);

    /**
     * Builds its own LqEpConfig and passes it to the three-argument send, unlike the query
     * methods, which use the one-argument send. It saves nothing: it returns normally on success
     * and throws KDException carrying the response's errcode and description otherwise.
     */
    public void requestTest(String currentTaxNo, Long epInfo, String lqid,String leqisecret) {
        LqEpConfig lqEpConfig = new LqEpConfig();
        lqEpConfig.setLqSecret(leqisecret);
        // For a positive enterprise id, that record's leqiid and leqisecret replace the arguments.
        // If no record matches, jrdwptbh stays unset and the secret keeps the argument value; for
        // a null or non-positive id, jrdwptbh takes lqid.
        if (epInfo != null && epInfo > 0) {
            DynamicObject ep = QueryServiceHelper.queryOne("bdm_enterprise_baseinfo", String.join(",","leqiid","leqisecret"),
                    new QFilter("id", "=", epInfo).toArray());
            if (ep != null) {
                lqEpConfig.setJrdwptbh(ep.getString("leqiid"));
                lqEpConfig.setLqSecret(ep.getString("leqisecret"));
            }
        } else {
            lqEpConfig.setJrdwptbh(lqid);
        }
        // Set after the branch, so sydwptbh is lqid in every case.
        lqEpConfig.setSydwptbh(lqid);
        Map<String, String> map = ImcConfigUtil.getValue("bdm_lqpt");
        lqEpConfig.setBaseUrl(map.get("baseurl"));
        lqEpConfig.setProxy(map.get("proxy"));
        // Timeouts are applied only when the configured text is non-blank; non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        if (StringUtils.isNotBlank(map.get("connect_timeout"))) {
            lqEpConfig.setConnectTimeout(Integer.parseInt(map.get("connect_timeout")));
        }
        if (StringUtils.isNotBlank(map.get("socket_timeout"))) {
            lqEpConfig.setSocketTimeout(Integer.parseInt(map.get("socket_timeout")));
        }
        if (StringUtils.isNotBlank(map.get("sxcsbz"))) {
            lqEpConfig.setSxcsbz(map.get("sxcsbz"));
        }

        TaxpayerBaseRequest request = new TaxpayerBaseRequest();
        request.setNsrsbh(currentTaxNo);
        LqptService service = new LqptService();
        LqptResponse response = service.send(request, lqEpConfig, null);
        if (!response.success()) {
            throw new KDException(new ErrorCode(response.getErrcode(), response.getDescription()));
        }
    }

    /**
     * 初始化
     *
     */
    public void init(String taxNo, String enterpriseRole) {
        //查询并保存纳税人基本信息
        boolean result = queryAndSaveBaseInfo(taxNo);
        //查询保存纳税人风险信息
        if (result) {
            // The risk query is skipped when the base query failed, but the quota download below
            // runs whichever way either query went.
            result = queryAndSaveRiskInfo(taxNo);
        }
        SxedService service = new SxedService();
        service.downLoadSxed(taxNo, null);
        // The rate query runs only for role "1"; a null role also skips it.
        if("1".equals(enterpriseRole)) {
            //税率
            SpbmAndSlvService spbmAndSlvService = new SpbmAndSlvService();
            spbmAndSlvService.querySpbmAndSlv(taxNo);
        }

    }

    /**
     * 查询并保存风险纳税人信息
     *
     * @param taxNo 纳税人识别号
     */
    public boolean queryAndSaveRiskInfo(String taxNo) {
        // StringUtils.isEmpty rejects null and "", but a whitespace-only tax number is still sent.
        if (StringUtils.isEmpty(taxNo)) {
            throw new KDBizException(LqptErrorCode.PARAM_EMPTY);
        }
        TaxpayerRiskRequest request = new TaxpayerRiskRequest();
        request.setNsrsbh(taxNo);
        LqptService service = new LqptService();
        LqptResponse response = service.send(request);
        if (response.success()) {
            TaxpayerRiskResponse trr = (TaxpayerRiskResponse) response.getData();
            LOGGER.info("税号：{} 纳税人风险信息结果：{}", taxNo, trr.toString());
            // Returns true even when saveRiskResult finds no local record and saves nothing.
            saveRiskResult(taxNo, trr);
            return true;
        }
        return false;
    }

    /**
     * 查询并保存纳税人基本信息
     *
     * @param taxNo 纳税人识别号
     */
    public boolean queryAndSaveBaseInfo(String taxNo) {
        if (StringUtils.isEmpty(taxNo)) {
            throw new KDBizException(LqptErrorCode.PARAM_EMPTY);
        }
        TaxpayerBaseRequest request = new TaxpayerBaseRequest();
        request.setNsrsbh(taxNo);
        LqptService service = new LqptService();
        LqptResponse response = service.send(request);
        if (response.success()) {
            TaxpayerBaseResponse tbr = (TaxpayerBaseResponse) response.getData();
            LOGGER.info("税号：{} 纳税人基本信息结果：{}", taxNo, tbr.toString());
            saveBaseResult(taxNo, tbr);
            return true;
        }
        return false;
    }

    /**
     * For every declared field of jcxx, it calls the getter named "get" plus the capitalised field
     * name and writes the value to the entity property of the same name. For example, a field
     * nsrztdm would be read with getNsrztdm and set as "nsrztdm". Field names must therefore match
     * property names; a failure on one field is logged and the remaining fields are still copied.
     */
    private void saveBaseResult(String taxNo, TaxpayerBaseResponse response) {

        DynamicObject baseObject = getDynamicObject(taxNo, "bdm_enterprise_info");
        // A missing enterprise record means nothing is written, although queryAndSaveBaseInfo
        // still reports success.
        if (baseObject == null) {
            return;
        }
        TaxpayerBaseResponseJcxx jcxx = response.getJcxx();
        if (jcxx != null) {
            Field[] fields = jcxx.getClass().getDeclaredFields();
            for (Field field : fields) {
                try {
                    Method m = jcxx.getClass().getMethod("get" + CommonUtil.toUpperFirstOne(field.getName()));
                    baseObject.set(field.getName(), m.invoke(jcxx));
                } catch (Exception e) {
                    LOGGER.info("保存纳税人基本信息出错", e);
                }
            }
        }

        List<TaxpayerBaseResponseQyhyxz> qyhyxzGrid= response.getQyhyxzGrid();
        if(CollectionUtils.isNotEmpty(qyhyxzGrid)){
            // Codes are joined with commas, so grid codes "A" and "B" are stored as "A,B"; a null
            // or empty grid leaves the existing value unchanged.
            baseObject.set("qyhyxzdm",qyhyxzGrid.stream().map(TaxpayerBaseResponseQyhyxz::getQyhyxzdm).collect(Collectors.joining(",")));
        }
        List<TaxpayerBaseResponseXfsnsrlx> xfsnsrlxGrid= response.getXfsnsrlxGrid();
        if(CollectionUtils.isNotEmpty(xfsnsrlxGrid)){
            baseObject.set("xfsnsrlxdm",xfsnsrlxGrid.stream().map(TaxpayerBaseResponseXfsnsrlx::getXfsnsrlxdm).collect(Collectors.joining(",")));
        }

        SaveServiceHelper.save(new DynamicObject[]{baseObject});
    }

    /**
     * Copies the four risk fields onto the bdm_enterprise_baseinfo record with the matching
     * number; these are the same fields that isRiskTaxPayer reads back.
     */
    private void saveRiskResult(String taxNo, TaxpayerRiskResponse response) {

        DynamicObject riskObject = getDynamicObject(taxNo, "bdm_enterprise_baseinfo");
        if (riskObject == null) {
            return;
        }
        riskObject.set("fxnsrlx", response.getFxnsrlx());
        riskObject.set("nsrxydj", response.getNsrxydj());
        riskObject.set("nsryjjb", response.getNsryjjb());
        riskObject.set("fxnasrbz", response.getFxnasrbz());

        SaveServiceHelper.save(new DynamicObject[]{riskObject});
    }

    /**
     * bdm_enterprise_baseinfo is matched on its own number, while any other entity is matched
     * through its epinfo reference's number.
     */
    private DynamicObject getDynamicObject(String taxNo, String entity) {
        DynamicObject object;
        if("bdm_enterprise_baseinfo".equals(entity)){
            object = BusinessDataServiceHelper.loadSingle(entity,
                    new QFilter[]{new QFilter("number", "=", taxNo)});
        }else{
            object = BusinessDataServiceHelper.loadSingle(entity,
                    new QFilter[]{new QFilter("epinfo.number", "=", taxNo)});
        }
        return object;
    }

    /**
     * Returns normally only when every check passes; each failure throws a KDBizException with its
     * own error code.
     */
    public void isRiskTaxPayer(String taxNo) {
        if (StringUtils.isEmpty(taxNo)) {
            throw new KDBizException(LqptErrorCode.PARAM_EMPTY);
        }
        DynamicObject taxPayerRiskObject = getRiskInfo(taxNo);
        // On a local miss it queries remotely, saves, and reads again; a failed query throws
        // RISK_EMPTY at once.
        if (taxPayerRiskObject == null) {
            boolean isSuccess = queryAndSaveRiskInfo(taxNo);
            if(!isSuccess){
                throw new KDBizException(LqptErrorCode.RISK_EMPTY);
            }
            taxPayerRiskObject = getRiskInfo(taxNo);
        }
        if (taxPayerRiskObject != null) {
            String fxnsrlx = taxPayerRiskObject.getString("fxnsrlx");
            String nsryjjb = taxPayerRiskObject.getString("nsryjjb");
            String fxnasrbz = taxPayerRiskObject.getString("fxnasrbz");
            // The flags are tested in order fxnsrlx "01", nsryjjb "01", fxnasrbz "Y", so the first
            // match decides the error code.
            if ("01".equals(fxnsrlx)) {
                throw new KDBizException(LqptErrorCode.RISK_TAXPAYER_I);
            }
            if ("01".equals(nsryjjb)) {
                throw new KDBizException(LqptErrorCode.RISK_TAXPAYER_REDLEVEL);
            }
            if ("Y".equals(fxnasrbz)) {
                throw new KDBizException(LqptErrorCode.RISK_TAXPAYER_Y);
            }
            // 再判断纳税人状态
            Object id = taxPayerRiskObject.get("id");
            // The base record is found through its epinfo reference to the risk record's id, not
            // by tax number.
            DynamicObject taxPayerBaseObject = getBaseInfo(id);
            if (taxPayerBaseObject == null) {
                boolean isSuccess = queryAndSaveBaseInfo(taxNo);
                if(!isSuccess){
                    throw new KDBizException(LqptErrorCode.BASE_EMPTY);
                }
                taxPayerBaseObject = getBaseInfo(id);
                // This second check covers a remote query that succeeded but had no local record
                // to save into.
                if (taxPayerBaseObject == null){
                    throw new KDBizException(LqptErrorCode.BASE_EMPTY);
                }
            }
            String nsrztdm = taxPayerBaseObject.getString("nsrztdm");
            // Only status "03" or "09" passes; a null or missing status also throws.
            if (!"03".equals(nsrztdm) && !"09".equals(nsrztdm)) {
                throw new KDBizException(LqptErrorCode.RISK_TAXPAYER_UNNORMAL);
            }
        } else {
            throw new KDBizException(LqptErrorCode.RISK_EMPTY);
        }
    }

    /**
     * An empty id returns null without querying; only nsrztdm is selected, which is the only field
     * isRiskTaxPayer reads.
     */
    private DynamicObject getBaseInfo(Object id) {
        if (ObjectUtils.isEmpty(id)) {
            return null;
        }
        return QueryServiceHelper.queryOne("bdm_enterprise_info", "nsrztdm",
                new QFilter[]{new QFilter("epinfo", "=", id)});
    }

    /**
     * Loads only id and the three risk flags used by isRiskTaxPayer, matched on number.
     */
    private DynamicObject getRiskInfo(String taxNo) {
        return BusinessDataServiceHelper.loadSingleFromCache(
                "bdm_enterprise_baseinfo",
                "id, fxnsrlx, nsryjjb, fxnasrbz",
                new QFilter[]{new QFilter("number", "=", taxNo)});
    }
}
