package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 未勾选数据初始化清单下载申请反馈
 */
@LqAbilityAnnotation(ability = "203065", service = "WGXSJCSHQDXZSQFKDKGX")
public class UnDeductInitFeedBackRequest extends LqptRequest {

    /** 批次流水号 */
    private String pclsh;

    /** 包序号 */
    private String packageno;

    public String getPclsh() {
        return pclsh;
    }

    public void setPclsh(String pclsh) {
        this.pclsh = pclsh;
    }

    public String getPackageno() {
        return packageno;
    }

    public void setPackageno(String packageno) {
        this.packageno = packageno;
    }
}
