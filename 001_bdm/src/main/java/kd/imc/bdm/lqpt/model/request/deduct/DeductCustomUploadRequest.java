package kd.imc.bdm.lqpt.model.request.deduct;

import java.util.List;
import java.util.Map;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 批量上传海关缴款书抵扣勾选
 */
@LqAbilityAnnotation(ability = "203065", service = "PLHGJKSDKGX")
public class DeductCustomUploadRequest extends LqptRequest {

    /** 购方识别号 */
    private String gfsbh;

    /** 勾选类型代码 */
    private String gxlxDm;

    /** 缴款书明细：jkshm、tfrq */
    private List<Map<String, Object>> hgjksmx;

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

    public List<Map<String, Object>> getHgjksmx() {
        return hgjksmx;
    }

    public void setHgjksmx(List<Map<String, Object>> hgjksmx) {
        this.hgjksmx = hgjksmx;
    }
}
