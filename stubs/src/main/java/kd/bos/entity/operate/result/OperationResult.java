// Stand-in for the host platform's operation result: success flag, message, error entries and the ids done.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {
    private String message;
    private final List<ValidationErrorInfo> errors = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    /** False when an Error entry was added. */
    public boolean isSuccess() {
        for (ValidationErrorInfo e : errors) {
            if (e.getLevel() != ErrorLevel.Warning) {
                return false;
            }
        }
        return true;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void addErrorInfo(ValidationErrorInfo info) {
        errors.add(info);
    }

    public List<ValidationErrorInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
