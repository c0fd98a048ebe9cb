package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.message.exception.MsgException;

/**
 * 按业务系统(invsm_app_access_config)的数据加密策略处理报文
 */
public class AesUtil {

    /** 加密策略：AES+BASE64 */
    public static final String ENCRYPTION_AES = "0";
    /** 处理方式：加密(发出的报文) */
    public static final int ENCRYPT = 0;

    private AesUtil() {
    }

    /**
     * 加密发给业务系统的报文：encryption_type 为 "0" 时用 aes_pwds 做 AES 加密，否则只做 Base64 编码
     *
     * @param businessSystem 业务系统配置，为空表示业务系统编码未配置
     * @param type 处理方式，仅支持 {@link #ENCRYPT}
     * @param data 报文
     */
    public static String getData(DynamicObject businessSystem, int type, String data) {
        if (businessSystem == null) {
            throw new MsgException("业务系统未配置，无法加密回调报文");
        }
        if (type != ENCRYPT) {
            throw new MsgException("不支持的报文处理方式:" + type);
        }
        if (ENCRYPTION_AES.equals(businessSystem.getString("encryption_type"))) {
            return AES128.aesEncrypt(data, businessSystem.getString("aes_pwds"));
        }
        return Base64Util.encode(data, "UTF-8");
    }
}
