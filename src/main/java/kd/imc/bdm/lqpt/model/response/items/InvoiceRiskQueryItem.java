package kd.imc.bdm.lqpt.model.response.items;

/**
 * 可疑异常发票明细
 */
public class InvoiceRiskQueryItem {
}
