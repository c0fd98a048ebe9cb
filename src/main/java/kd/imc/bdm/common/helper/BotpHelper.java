/*
 * Looks up a business system's auto-push callback settings and wraps them in AutoBotpConfigVo.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;

import kd.imc.bdm.common.dto.AutoBotpConfigVo;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 自动下推(BOTP)系统配置：参数配置类型 botp_auto_callback_config，键为业务系统编码，
 * 值为回调微服务 JSON {cloudid, appid, servicename, methodname}
 */
public class BotpHelper {

    private BotpHelper() {
    }

    public static AutoBotpConfigVo getSystemConfigVo(String businessSystemCode) {
        // A blank system code skips the lookup. A blank code or a blank stored value both give a
        // wrapper whose isAutoBotpSystem is false.
        String config = StringUtils.isBlank(businessSystemCode) ? null
                : ImcConfigUtil.getValue("botp_auto_callback_config", businessSystemCode);
        return new AutoBotpConfigVo(StringUtils.isBlank(config) ? null : JSON.parseObject(config));
    }
}
