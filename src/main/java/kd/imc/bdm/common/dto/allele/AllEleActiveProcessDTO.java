/*
 * Reports an activation-code import. saveAuthAndEpInfo sets totalQueryNum to the number of
 * enterprises returned and successNum to the number saved, so successNum never exceeds
 * totalQueryNum.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 激活码导入结果：授权可导入的企业数和本次导入成功数
 */
public class AllEleActiveProcessDTO {
    private Integer totalQueryNum;
    private Integer successNum;

    public Integer getTotalQueryNum() {
        return totalQueryNum;
    }

    public void setTotalQueryNum(Integer totalQueryNum) {
        this.totalQueryNum = totalQueryNum;
    }

    public Integer getSuccessNum() {
        return successNum;
    }

    public void setSuccessNum(Integer successNum) {
        this.successNum = successNum;
    }
}
