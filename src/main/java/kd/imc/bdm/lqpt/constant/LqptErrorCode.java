/*
 * A fixed set of Leqi error codes, each pairing a code string with a supplier from
 * LqptErrorCodeLanguage. getMessage calls the supplier on each use, so the text follows the
 * language active at that moment rather than the one active at class load. The constructor is
 * private, so these constants are the only instances. 0000 marks success, and 1001–1013, 2003 and
 * 3001–3006 mark failures.
 */
package kd.imc.bdm.lqpt.constant;

import java.util.function.Supplier;

import kd.bos.exception.ErrorCode;

/**
 * 乐企错误码。提示文字每次取用时从 LqptErrorCodeLanguage 按当前语言读取。
 */
public class LqptErrorCode extends ErrorCode {

    private static final long serialVersionUID = 1L;

    public static final LqptErrorCode SUCCESS = new LqptErrorCode("0000", LqptErrorCodeLanguage::SUCCESS);
    public static final LqptErrorCode PARAM_EMPTY = new LqptErrorCode("1001", LqptErrorCodeLanguage::PARAM_EMPTY);
    public static final LqptErrorCode SERVICE_ERROR = new LqptErrorCode("1002", LqptErrorCodeLanguage::SERVICE_ERROR);
    public static final LqptErrorCode SOCKET_TIMEOUT = new LqptErrorCode("1003", LqptErrorCodeLanguage::SOCKET_TIMEOUT);
    public static final LqptErrorCode CONNECT_TIMEOUT = new LqptErrorCode("1004", LqptErrorCodeLanguage::CONNECT_TIMEOUT);
    public static final LqptErrorCode PROTOCOL_ERROR = new LqptErrorCode("1005", LqptErrorCodeLanguage::PROTOCOL_ERROR);
    public static final LqptErrorCode CONNECT_NSRSBH_EMPTY = new LqptErrorCode("1006", LqptErrorCodeLanguage::CONNECT_NSRSBH_EMPTY);
    public static final LqptErrorCode CONNECT_ABILITY_EMPTY = new LqptErrorCode("1007", LqptErrorCodeLanguage::CONNECT_ABILITY_EMPTY);
    public static final LqptErrorCode CONNECT_SERVICE_EMPTY = new LqptErrorCode("1008", LqptErrorCodeLanguage::CONNECT_SERVICE_EMPTY);
    public static final LqptErrorCode CONNECT_JRQY_EMPTY = new LqptErrorCode("1009", LqptErrorCodeLanguage::CONNECT_JRQY_EMPTY);
    public static final LqptErrorCode CONNECT_SYQY_EMPTY = new LqptErrorCode("1010", LqptErrorCodeLanguage::CONNECT_SYQY_EMPTY);
    public static final LqptErrorCode CONNECT_SECRET_EMPTY = new LqptErrorCode("1011", LqptErrorCodeLanguage::CONNECT_SECRET_EMPTY);
    public static final LqptErrorCode CONNECT_LQCONFIG_EMPTY = new LqptErrorCode("1012", LqptErrorCodeLanguage::CONNECT_LQCONFIG_EMPTY);
    public static final LqptErrorCode SEND_ERROR = new LqptErrorCode("1013", LqptErrorCodeLanguage::SEND_ERROR);
    public static final LqptErrorCode SXED_LESS = new LqptErrorCode("2003", LqptErrorCodeLanguage::SXED_LESS);
    public static final LqptErrorCode RISK_EMPTY = new LqptErrorCode("3001", LqptErrorCodeLanguage::RISK_EMPTY);
    public static final LqptErrorCode BASE_EMPTY = new LqptErrorCode("3002", LqptErrorCodeLanguage::BASE_EMPTY);
    public static final LqptErrorCode RISK_TAXPAYER_I = new LqptErrorCode("3003", LqptErrorCodeLanguage::RISK_TAXPAYER_I);
    public static final LqptErrorCode RISK_TAXPAYER_REDLEVEL = new LqptErrorCode("3004", LqptErrorCodeLanguage::RISK_TAXPAYER_REDLEVEL);
    public static final LqptErrorCode RISK_TAXPAYER_Y = new LqptErrorCode("3005", LqptErrorCodeLanguage::RISK_TAXPAYER_Y);
    public static final LqptErrorCode RISK_TAXPAYER_UNNORMAL = new LqptErrorCode("3006", LqptErrorCodeLanguage::RISK_TAXPAYER_UNNORMAL);

    /**
     * Not serialized; only the code strings held by the parent are.
     */
    private final transient Supplier<String> text;

    private LqptErrorCode(String code, Supplier<String> text) {
        // The parent's code and message are both set to the code string, for example "1003"; the
        // readable text comes only from getMessage.
        super(code, code);
        this.text = text;
    }

    @Override
    public String getMessage() {
        // Evaluated on every call, with no caching.
        return text.get();
    }
}
