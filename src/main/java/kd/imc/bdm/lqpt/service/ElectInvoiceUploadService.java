/*
 * Submits electronic invoices and then polls for their upload result, keeping a tax quota and a
 * reserved invoice number in step with the outcome. uploadInvoiceData first deducts the invoice
 * amount from the quota through SxedService and sends the request only if that deduction succeeds.
 * uploadResult sends a result query for one flow number and reads only the first result item. For
 * a success status it deletes the reserved invoice number through InvoiceNoService and settles the
 * quota; for a failure status it returns the quota. It then maps the status to a response. The
 * nested enum supplies the ability and service ids for special business types.
 */
package kd.imc.bdm.lqpt.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.lqpt.constant.LqptErrorCode;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadResultRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.electinvoiceupload.ElectInvoiceUploadResultResponse;
import kd.imc.bdm.lqpt.model.response.base.electinvoiceupload.ElectInvoiceUploadResultResponseItem;

/**
 * 电子发票上传服务
 */
public class ElectInvoiceUploadService {

    /**
     * A null request is rejected with a business exception before any quota is touched. A request
     * with too little quota gets SXED_LESS and is never sent to the platform.
     */
    public LqptResponse uploadInvoiceData(ElectInvoiceUploadRequest electInvoiceUploadRequest){
        if(electInvoiceUploadRequest == null){
            throw new KDBizException(LqptErrorCode.PARAM_EMPTY);
        }
        //判断发票总额是否超过税额额度
        SxedService sxedService = new SxedService();
        // The amount hjje is deducted against the taxpayer and invoice number. A false result
        // means the deduction did not happen, so nothing needs to be restored on that path.
        boolean flag = sxedService.subtract(electInvoiceUploadRequest.getNsrsbh(),electInvoiceUploadRequest.getFphm(),electInvoiceUploadRequest.getHjje());
        if(!flag){
            return new LqptResponse(LqptErrorCode.SXED_LESS, false);
        }
        //调用服务生产请求数据后发送
        LqptService lqptService = new LqptService();
        return lqptService.send(electInvoiceUploadRequest);
    }

    /**
     * Every outcome the method does not recognise ends in code "01" (still processing). That
     * covers a failed send, null data and an empty result list, so callers can keep polling. Only
     * code "00" is turned into "0000".
     */
    public LqptResponse uploadResult(String nsrsbh,String sllsh,String specialType) {
        ElectInvoiceUploadResultRequest electInvoiceUploadResultRequest = new ElectInvoiceUploadResultRequest();
        electInvoiceUploadResultRequest.setNsrsbh(nsrsbh);
        electInvoiceUploadResultRequest.setSllsh(sllsh);
        setAbilityAndServiceId(electInvoiceUploadResultRequest, specialType);
        LqptService lqptService = new LqptService();
        LqptResponse response = lqptService.send(electInvoiceUploadResultRequest);
        if(response.success()){
            ElectInvoiceUploadResultResponse electInvoiceUploadResultResponse =
                    (ElectInvoiceUploadResultResponse)response.getData();
            if(electInvoiceUploadResultResponse != null){
                List<ElectInvoiceUploadResultResponseItem> resultResponseItemList = electInvoiceUploadResultResponse.getResultList();
                if(resultResponseItemList != null && !resultResponseItemList.isEmpty()){
                    // Only the first item of the result list is examined; any further items are
                    // ignored.
                    ElectInvoiceUploadResultResponseItem item = resultResponseItemList.get(0);
                    // 查询接口状态，03电票生成中，判定当发票上传成功处理
                    SxedService sxedService = new SxedService();
                    // Statuses "00" and "03" both count as uploaded. The number row is deleted and
                    // the quota is settled with true. A "03" item still returns "03" with its
                    // message below, not "0000". Status "02" restores the quota with false. Any
                    // other status leaves the quota untouched.
                    if (isUploadSuccess(item.getStatus())){
                        InvoiceNoService invoiceNoService = new InvoiceNoService();
                        invoiceNoService.invoiceSuccess(nsrsbh, item.getFphm());
                        //将接口返回成功则释放额度
                        sxedService.updateSxed(nsrsbh,item.getFphm(),true);
                    } else if ("02".equals(item.getStatus())){
                        //如果是上传失败的将失败的额度加回来
                        sxedService.updateSxed(nsrsbh,item.getFphm(),false);
                    }
                    //接口返回成功
                    if("00".equals(item.getStatus())){
                        return new LqptResponse("0000",ResManager.loadKDString("成功","ElectInvoiceUploadService_0","imc-bdm-lqpt"));
                    }
                    return new LqptResponse(item.getStatus(),item.getMessage());
                }
            }
        }
        // Reached whenever the send failed or the result carried no usable item.
        return new LqptResponse("01",ResManager.loadKDString("发票上传处理中","ElectInvoiceUploadService_1","imc-bdm-lqpt"));
    }

    /**
     * 根据特定业务类型设置请求参数中的abilityId和serviceId
     * @param electInvoiceUploadResultRequest 电子发票上传结果请求
     * @param specialType 特定业务类型
     */
    private void setAbilityAndServiceId(ElectInvoiceUploadResultRequest electInvoiceUploadResultRequest, String specialType){
        // 特定业务类型为空或为00时无需设置
        if(StringUtils.isBlank(specialType) || "00".equals(specialType)){
            return;
        }
        // The request keeps its default ability and service ids when the type is blank or "00", or
        // when the type matches no enum constant.
        ElectInvoiceUploadResultRequestEnum enumBySpecialType = ElectInvoiceUploadResultRequestEnum.getEnumBySpecialType(specialType);
        if(enumBySpecialType == null){
            return;
        }
        electInvoiceUploadResultRequest.setAbilityId(enumBySpecialType.getAbilityId());
        electInvoiceUploadResultRequest.setServiceId(enumBySpecialType.getServiceId());
    }
    /**
     * Maps a special business type code to the ability constant and service id used for the result
     * query. E01 alone uses a different service id from the others.
     */
    public enum ElectInvoiceUploadResultRequestEnum {
        BUILD("E03", LqptInterfaceConstant.ABILITY_KAIPIAO_BUILD, "CXQDFPSCJG"),// 建筑服务
        ESTATE_LEASE("E06", LqptInterfaceConstant.ABILITY_KAIPIAO_ESTATE_LEASE, "CXQDFPSCJG"),// 不动产租赁
        ESTATE_SALE("E05", LqptInterfaceConstant.ABILITY_KAIPIAO_ESTATE_SALE, "CXQDFPSCJG"),// 不动产销售
        FREIGHT("E04", LqptInterfaceConstant.ABILITY_KAIPIAO_FREIGHT, "CXQDFPSCJG"),// 货物运输
        ALL_ELE_OIL("E01",LqptInterfaceConstant.ABILITY_KAIPIAO_OIL,"CXQDFPSCJG_CPY"),//成品油
        ALL_ELE_TOBACCO("E18",LqptInterfaceConstant.ABILITY_KAIPIAO_TOBACCO,"CXQDFPSCJG");//卷烟

        private String specialType;
        private String abilityId;
        private String serviceId;

        /**
         * 构造函数
         * @param specialType 特定业务类型
         * @param abilityId 上传结果查询ability
         * @param serviceId 上传结果查询服务
         */
        ElectInvoiceUploadResultRequestEnum(String specialType, String abilityId, String serviceId) {
            this.specialType = specialType;
            this.abilityId = abilityId;
            this.serviceId = serviceId;
        }

        public String getSpecialType() {
            return specialType;
        }
        public String getAbilityId() {
            return abilityId;
        }

        public String getServiceId() {
            return serviceId;
        }

        /**
         * Linear scan using an exact, case-sensitive match. It returns null for an unknown code
         * and also for null input, because equals(null) is false.
         */
        public static ElectInvoiceUploadResultRequestEnum getEnumBySpecialType(String specialType) {
            for (ElectInvoiceUploadResultRequestEnum item : ElectInvoiceUploadResultRequestEnum.values()) {
                if (item.getSpecialType().equals(specialType)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * 判断是否上传成功
     * @param status 查询状态
     * @return true:上传成功 false:上传失败
     */
    private boolean isUploadSuccess(String status) {
        // Null and any status other than these two give false.
        return "00".equals(status) || "03".equals(status);
    }
}
