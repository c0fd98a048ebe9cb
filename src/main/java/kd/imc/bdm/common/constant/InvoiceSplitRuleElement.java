/*
 * Holds a read-only lookup from the tips buttons on the split rule settings to their explanation
 * page titles; ImmutableMap rejects changes at runtime and keeps the three entries in declaration
 * order.
 */
package kd.imc.bdm.common.constant;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * 发票拆分规则设置的元素
 */
public class InvoiceSplitRuleElement {

    /** 说明按钮 -> 说明页面标题 */
    public static final Map<String, String> TIPS_NAME_MAP = ImmutableMap.of(
            "negativetips", "负数行处理说明",
            "mergetips", "明细合并说明",
            "taxamttips", "税额尾差处理说明");

    private InvoiceSplitRuleElement() {
    }
}
