/*
 * Bean with name and tax properties and no logic; both fields stay null until they are set.
 */
package kd.imc.bdm.common.model;

/**
 * 企业名称查询结果：名称和税号(企业名称控件选中后以 name/tax 回传)
 */
public class CompanyInfo {
    private String name;
    private String tax;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }
}
