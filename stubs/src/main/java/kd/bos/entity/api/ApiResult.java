// Stand-in for the host platform's API result bean (status, errorCode, message, data).
package kd.bos.entity.api;

public class ApiResult {
    private boolean status = true;
    private String errorCode;
    private String message;

    public static ApiResult fail(String message, String errorCode) {
        ApiResult r = new ApiResult();
        r.setStatus(false);
        r.setMessage(message);
        r.setErrorCode(errorCode);
        return r;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
