/*
 * Prepares an electronic-invoice upload before it is sent, and changes the request object itself.
 * A blank platform number is filled from the config's user-unit number, and a blank seller tax
 * number from the request's tax number. The standard JSON body is then wrapped in square brackets,
 * so the platform receives an array holding this one invoice. A body passed directly to doBusiness
 * skips all of this.
 */
package kd.imc.bdm.lqpt.service.ability;

import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 电子发票上传：平台编号默认取使用单位，报文为发票数组
 */
public class ElectInvoiceUploadAbilityService extends LqptAbilityService {

    public ElectInvoiceUploadAbilityService(LqptRequest request, LqEpConfig config) {
        super(request, config);
    }

    @Override
    protected String buildBody() {
        ElectInvoiceUploadRequest invoice = (ElectInvoiceUploadRequest) request;
        if (StringUtils.isBlank(invoice.getPtbh())) {
            invoice.setPtbh(config.getSydwptbh());
        }
        if (StringUtils.isBlank(invoice.getXsfnsrsbh())) {
            invoice.setXsfnsrsbh(invoice.getNsrsbh());
        }
        return '[' + super.buildBody() + ']';
    }
}
