/*
 * Supplies the user-facing messages for this module's outcome codes, with one static method per
 * message. Every method passes a Chinese default text, a resource key and the resource group
 * "imc-bdm-lqpt" to ResManager.loadKDString. Because these are methods and not constants, the text
 * is looked up on each call rather than fixed once when the class loads. Resource keys run from
 * LqptErrorCodeLanguage_0 to _21, and each is used once except _7, which two methods share. The
 * empty Object array passed each time means no placeholder values are filled into the text.
 */
package kd.imc.bdm.lqpt.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * @ClassName LqptErrorCodeLanguage
 */
public class LqptErrorCodeLanguage {
    public static final String SUCCESS() {
        return ResManager.loadKDString("成功","LqptErrorCodeLanguage_0","imc-bdm-lqpt",new Object[0]);
    }

    public static final String PARAM_EMPTY() {
        return ResManager.loadKDString("参数为空","LqptErrorCodeLanguage_1","imc-bdm-lqpt",new Object[0]);
    }

    public static final String SERVICE_ERROR() {
        return ResManager.loadKDString("接口类型错误","LqptErrorCodeLanguage_2","imc-bdm-lqpt",new Object[0]);
    }

    public static final String SOCKET_TIMEOUT() {
        return ResManager.loadKDString("接口处理超时","LqptErrorCodeLanguage_3","imc-bdm-lqpt",new Object[0]);
    }

    public static final String CONNECT_TIMEOUT() {
        return ResManager.loadKDString("接口连接超时","LqptErrorCodeLanguage_4","imc-bdm-lqpt",new Object[0]);
    }

    public static final String PROTOCOL_ERROR() {
        return ResManager.loadKDString("接口协议错误","LqptErrorCodeLanguage_5","imc-bdm-lqpt",new Object[0]);
    }

    public static final String CONNECT_NSRSBH_EMPTY() {
        return ResManager.loadKDString("纳税人识别号为空","LqptErrorCodeLanguage_6","imc-bdm-lqpt",new Object[0]);
    }

    public static final String CONNECT_ABILITY_EMPTY() {
        return ResManager.loadKDString("接口参数错误","LqptErrorCodeLanguage_7","imc-bdm-lqpt",new Object[0]);
    }

    /**
     * Uses the same key (_7) and default text as CONNECT_ABILITY_EMPTY, so a translation edited
     * under that key changes both messages at once. Giving either method its own wording needs a
     * new key.
     */
    public static final String CONNECT_SERVICE_EMPTY() {
        return ResManager.loadKDString("接口参数错误","LqptErrorCodeLanguage_7","imc-bdm-lqpt",new Object[0]);
    }

    public static final String CONNECT_JRQY_EMPTY() {
        return ResManager.loadKDString("接入企业为空","LqptErrorCodeLanguage_8","imc-bdm-lqpt",new Object[0]);
    }

    public static final String CONNECT_SYQY_EMPTY() {
        return ResManager.loadKDString("使用企业为空","LqptErrorCodeLanguage_9","imc-bdm-lqpt",new Object[0]);
    }

    public static final String CONNECT_SECRET_EMPTY() {
        return ResManager.loadKDString("秘钥错误","LqptErrorCodeLanguage_10","imc-bdm-lqpt",new Object[0]);
    }

    public static final String CONNECT_LQCONFIG_EMPTY() {
        return ResManager.loadKDString( "接入配置错误","LqptErrorCodeLanguage_11","imc-bdm-lqpt",new Object[0]);
    }

    public static final String SEND_ERROR() {
        return ResManager.loadKDString("接口处理错误","LqptErrorCodeLanguage_12","imc-bdm-lqpt",new Object[0]);
    }

    /**
     * The three credit-line messages (_13 to _15) cover different states, each with its own key:
     * not downloaded, paused, and not enough. They are therefore not interchangeable.
     */
    public static final String SXED_EMPTY() {
        return ResManager.loadKDString("授信额度未下载","LqptErrorCodeLanguage_13","imc-bdm-lqpt",new Object[0]);
    }

    public static final String SXED_STATUS_ERROR() {
        return ResManager.loadKDString("授信额度暂停","LqptErrorCodeLanguage_14","imc-bdm-lqpt",new Object[0]);
    }

    public static final String SXED_LESS() {
        return ResManager.loadKDString("授信额度不够","LqptErrorCodeLanguage_15","imc-bdm-lqpt",new Object[0]);
    }

    public static final String RISK_EMPTY() {
        return ResManager.loadKDString("本地无纳税人风险信息","LqptErrorCodeLanguage_16","imc-bdm-lqpt",new Object[0]);
    }

    public static final String BASE_EMPTY() {
        return ResManager.loadKDString("本地无纳税人基本信息","LqptErrorCodeLanguage_17","imc-bdm-lqpt",new Object[0]);
    }


    /**
     * The four risk-taxpayer messages (_18 to _21) each state a different reason for the risk
     * flag. These are credit category I, a red warning level, a general risk-taxpayer mark, and a
     * status that is neither normal nor inspection-reported.
     */
    public static final String RISK_TAXPAYER_I() {
        return ResManager.loadKDString("风险纳税人-授信类别为I类","LqptErrorCodeLanguage_18","imc-bdm-lqpt",new Object[0]);
    }


    public static final String RISK_TAXPAYER_REDLEVEL() {
        return ResManager.loadKDString("风险纳税人-纳税人预警级别为红色预警","LqptErrorCodeLanguage_19","imc-bdm-lqpt",new Object[0]);
    }


    public static final String RISK_TAXPAYER_Y() {
        return ResManager.loadKDString("该纳税人为风险纳税人","LqptErrorCodeLanguage_20","imc-bdm-lqpt",new Object[0]);
    }


    /**
     * _21 is the highest key in use. A message added after this one would take _22 so that it does
     * not overwrite the text of an existing key.
     */
    public static final String RISK_TAXPAYER_UNNORMAL() {
        return ResManager.loadKDString("风险纳税人-纳税人状态非正常与非报验","LqptErrorCodeLanguage_21","imc-bdm-lqpt",new Object[0]);
    }




}
