// Stand-in for the host platform's multi-language resource lookup: returns the given text, formatted with args if any.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    private ResManager() {
    }

    /** Without args the text comes back unchanged (callers may String.format it later); {0} texts use MessageFormat, others String.format. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return text.contains("{0") ? MessageFormat.format(text, args) : String.format(text, args);
    }
}
