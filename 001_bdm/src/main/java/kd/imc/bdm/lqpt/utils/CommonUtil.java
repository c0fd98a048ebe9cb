package kd.imc.bdm.lqpt.utils;

/**
 * 乐企通用工具
 */
public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 首字母大写，如 nsrmc 得 Nsrmc；空串原样返回
     */
    public static String toUpperFirstOne(String name) {
        if (name == null || name.isEmpty() || Character.isUpperCase(name.charAt(0))) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
