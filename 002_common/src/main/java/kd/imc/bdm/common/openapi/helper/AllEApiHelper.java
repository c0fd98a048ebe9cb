package kd.imc.bdm.common.openapi.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.openapi.alle.AllEInvoiceRequestDTO;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 全电发票开放接口报文转换
 */
public class AllEApiHelper {

    /**
     * 发票(含明细 items)转为全电报文格式
     */
    public AllEInvoiceRequestDTO transferAllEInvoiceVO(DynamicObject invoice) {
        return DynamicObjectUtil.dynamicObject2Bean(AllEInvoiceRequestDTO.class, invoice);
    }
}
