/*
 * Request for uploading an electronic invoice for real-estate sales. Its annotation routes it to
 * `ABILITY_KAIPIAO_ESTATE_SALE`, service `QDFPSC_BDCXS` and `ElectInvoiceUploadAbilityService`.
 * The sale-specific data sits in one nested object rather than in flat fields.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSale;

@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_KAIPIAO_ESTATE_SALE, service = "QDFPSC_BDCXS",
        className = "kd.imc.bdm.lqpt.service.ability.ElectInvoiceUploadAbilityService")
public class ElectInvoiceUploadEstateSaleRequest extends ElectInvoiceUploadRequest {
    private ElecInvoiceUploadEstateSale bdcxstdys;

    public ElecInvoiceUploadEstateSale getBdcxstdys() {
        return bdcxstdys;
    }

    public void setBdcxstdys(ElecInvoiceUploadEstateSale bdcxstdys) {
        this.bdcxstdys = bdcxstdys;
    }
}
