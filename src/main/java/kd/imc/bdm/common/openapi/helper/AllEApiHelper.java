/*
 * Converts an invoice dynamic object into the all-electronic request DTO by annotated-field
 * mapping, then numbers its detail rows in list order.
 */
package kd.imc.bdm.common.openapi.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.openapi.InvoiceDetailVo;
import kd.imc.bdm.common.openapi.alle.AllEInvoiceRequestDTO;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 全电发票开放接口报文转换
 */
public class AllEApiHelper {

    /**
     * 发票(含明细 items，行号 1..n)转为全电报文格式
     */
    public AllEInvoiceRequestDTO transferAllEInvoiceVO(DynamicObject invoice) {
        AllEInvoiceRequestDTO invoiceVo = DynamicObjectUtil.dynamicObject2Bean(AllEInvoiceRequestDTO.class, invoice);
        // Numbering runs after the mapping, so the order of the mapped list decides the numbers:
        // three items get 1, 2 and 3.
        numberDetailRows(invoiceVo.getItems());
        return invoiceVo;
    }

    /**
     * 明细按顺序编行号 1..n(明细为 null 时不处理)
     */
    public static void numberDetailRows(List<InvoiceDetailVo> details) {
        for (int i = 0; details != null && i < details.size(); i++) {
            details.get(i).setDetailRowNo(i + 1);
        }
    }
}
