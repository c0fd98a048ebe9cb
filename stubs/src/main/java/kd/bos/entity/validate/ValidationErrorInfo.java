// Stand-in for the host platform's validation/operation error entry.
package kd.bos.entity.validate;

/**
 * Unlike the platform's class, keeps only message and level.
 */
public class ValidationErrorInfo {
    private final String message;
    private final ErrorLevel level;

    public ValidationErrorInfo(String errorKey, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        this.message = message;
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
