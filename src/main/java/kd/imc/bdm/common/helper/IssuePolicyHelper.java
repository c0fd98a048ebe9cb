/*
 * Reads the invoice's bizcontrol field, which holds JSON text, and parses it with fastjson into a
 * BizControlVo.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.openapi.BizControlVo;

import org.apache.commons.lang3.StringUtils;

/**
 * 开票策略：发票上记录的业务管控信息(bizcontrol，开票请求带来的 JSON)
 */
public class IssuePolicyHelper {

    private IssuePolicyHelper() {
    }

    /**
     * 发票没有业务管控信息时返回 null，回调报文不带 bizControl
     */
    public static BizControlVo getBizControlVo(DynamicObject invoice) {
        // Blank covers null, empty and whitespace-only text, so none of these reach the parser and
        // all of them give null.
        String bizControl = invoice.getString("bizcontrol");
        return StringUtils.isBlank(bizControl) ? null : JSON.parseObject(bizControl, BizControlVo.class);
    }
}
