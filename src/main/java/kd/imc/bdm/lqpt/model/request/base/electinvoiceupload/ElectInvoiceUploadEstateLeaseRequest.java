/*
 * Request for uploading an electronic invoice for real-estate leasing. Its annotation binds it to
 * `ABILITY_KAIPIAO_ESTATE_LEASE`, service `BDCJYZLFPSC` and the handler class
 * `ElectInvoiceUploadAbilityService`. It adds the lease address and lease period to the inherited
 * upload fields.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;

@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_KAIPIAO_ESTATE_LEASE, service = "BDCJYZLFPSC",
        className = "kd.imc.bdm.lqpt.service.ability.ElectInvoiceUploadAbilityService")
public class ElectInvoiceUploadEstateLeaseRequest extends ElectInvoiceUploadRequest{
    /**
     * 不动产租赁地址
     */
    private String bdczldz;
    /**
     * 租赁起期止
     */
    private String zlqqz;

    public String getBdczldz() {
        return bdczldz;
    }

    public void setBdczldz(String bdczldz) {
        this.bdczldz = bdczldz;
    }

    public String getZlqqz() {
        return zlqqz;
    }

    public void setZlqqz(String zlqqz) {
        this.zlqqz = zlqqz;
    }
}
