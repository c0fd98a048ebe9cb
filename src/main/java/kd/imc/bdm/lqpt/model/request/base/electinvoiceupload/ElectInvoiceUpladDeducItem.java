package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 差额扣除凭证（cekcList）
 */
public class ElectInvoiceUpladDeducItem {
}
