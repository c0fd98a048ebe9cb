/*
 * Flattens an operation result into one error text.
 */
package kd.imc.bdm.common.constant;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 操作结果相关常量与工具
 */
public class OperationConstant {

    private OperationConstant() {
    }

    /**
     * 操作结果的错误信息：各校验/错误信息去重后换行拼接，没有时取结果的 message
     */
    public static String getErrorMsg(OperationResult result) {
        // A null result gives an empty string rather than throwing.
        if (result == null) {
            return "";
        }
        // LinkedHashSet drops repeated messages and keeps first-seen order: messages A, B, A yield
        // A, a line break, then B.
        Set<String> messages = new LinkedHashSet<>();
        for (ValidationErrorInfo info : result.getAllErrorOrValidateInfo()) {
            if (StringUtils.isNotBlank(info.getMessage())) {
                messages.add(info.getMessage());
            }
        }
        // When no non-blank detail message remains, this falls back to the result's own message
        // and turns null into an empty string.
        return messages.isEmpty() ? StringUtils.defaultString(result.getMessage()) : String.join("\n", messages);
    }
}
