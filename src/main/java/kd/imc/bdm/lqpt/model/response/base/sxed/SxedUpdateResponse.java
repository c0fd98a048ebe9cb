/*
 * Holds the credit-limit interface reply: the string sxedsq and the two Date values syqjq and
 * syqjz, exposed through plain getters and setters with no check on how the two dates relate.
 */
package kd.imc.bdm.lqpt.model.response.base.sxed;

import java.util.Date;

/**
 * 授信额度接口返回类
 */

public class SxedUpdateResponse {

    private String sxedsq;

    private Date syqjq;

    private Date syqjz;

    public String getSxedsq() {
        return sxedsq;
    }

    public void setSxedsq(String sxedsq) {
        this.sxedsq = sxedsq;
    }

    public Date getSyqjq() {
        return syqjq;
    }

    public void setSyqjq(Date syqjq) {
        this.syqjq = syqjq;
    }

    public Date getSyqjz() {
        return syqjz;
    }

    public void setSyqjz(Date syqjz) {
        this.syqjz = syqjz;
    }
}
