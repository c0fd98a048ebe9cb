package kd.imc.bdm.common.util;

import java.nio.charset.Charset;

/**
 * GBK 编码工具(税局按 GBK 字节数限制字段长度)
 */
public class GBKUtils {

    private static final Charset GBK = Charset.forName("GBK");

    private GBKUtils() {
    }

    /** 文本按 GBK 编码的字节数，汉字计 2，空值计 0 */
    public static Integer getGBKLength(String text) {
        return text == null ? 0 : text.getBytes(GBK).length;
    }
}
