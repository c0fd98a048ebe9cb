/*
 * Base request shared by the `lqpt` interface calls. It carries the taxpayer identification number
 * plus the ability and sub-service identifiers. Subclasses add their own payload fields, and their
 * `LqAbilityAnnotation` declares which ability and service they target.
 */
package kd.imc.bdm.lqpt.model.request;

public class LqptRequest {
    /**
     * 纳税人识别号
     */
    private String nsrsbh;
    /**
     * 公共请求参数定义
     * abilityId 能力标识
     */
    private String abilityId;

    /**
     * serviceId 子服务标识
     */
    private String serviceId;


    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(String abilityId) {
        this.abilityId = abilityId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
