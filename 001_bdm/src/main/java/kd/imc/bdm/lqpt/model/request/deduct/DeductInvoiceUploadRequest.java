package kd.imc.bdm.lqpt.model.request.deduct;

import java.util.List;
import java.util.Map;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 批量上传抵扣勾选发票
 */
@LqAbilityAnnotation(ability = "203065", service = "PLFPDKGX")
public class DeductInvoiceUploadRequest extends LqptRequest {

    /** 购方识别号 */
    private String gfsbh;

    /** 勾选类型代码 */
    private String gxlxDm;

    /** 发票明细：kprq、fpdm、fphm、fplx */
    private List<Map<String, Object>> fpmx;

    public String getGfsbh() {
        return gfsbh;
    }

    public void setGfsbh(String gfsbh) {
        this.gfsbh = gfsbh;
    }

    public String getGxlxDm() {
        return gxlxDm;
    }

    public void setGxlxDm(String gxlxDm) {
        this.gxlxDm = gxlxDm;
    }

    public List<Map<String, Object>> getFpmx() {
        return fpmx;
    }

    public void setFpmx(List<Map<String, Object>> fpmx) {
        this.fpmx = fpmx;
    }
}
