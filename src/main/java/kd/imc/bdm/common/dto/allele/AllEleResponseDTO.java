/*
 * Wraps every e-tax reply. AllEleServiceHelper.post fills it from the JSON fields success,
 * description and data, and fail builds a failure that has no data.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 全电服务的统一返回：是否成功、描述和数据
 */
public class AllEleResponseDTO<T> {
    private Boolean success;
    private String description;
    private T data;

    /**
     * Leaves data null. In AllEleAuthHelper, callers check getSuccess first, and activation also
     * checks for null data, before reading it.
     */
    public static <T> AllEleResponseDTO<T> fail(String description) {
        AllEleResponseDTO<T> response = new AllEleResponseDTO<>();
        response.setSuccess(Boolean.FALSE);
        response.setDescription(description);
        return response;
    }

    /** 未返回成功标志时按失败处理 */
    public Boolean getSuccess() {
        return Boolean.TRUE.equals(success);
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
