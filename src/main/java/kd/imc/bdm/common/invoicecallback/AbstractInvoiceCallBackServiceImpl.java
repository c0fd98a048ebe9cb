/*
 * Base class for callback strategies: support decides whether an implementation handles a given
 * callback log, and callBack performs the callback. Every subclass shares one logger.
 */
package kd.imc.bdm.common.invoicecallback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.openapi.CallbackResponseVo;

/**
 * 回调策略：support 判断能否处理该回调日志，callBack 完成回调并返回结果(返回 null 表示暂不回调)
 */
public abstract class AbstractInvoiceCallBackServiceImpl {

    /**
     * The logger is created for the base class, so log lines from every subclass appear under this
     * class name.
     */
    protected static final Log LOGGER = LogFactory.getLog(AbstractInvoiceCallBackServiceImpl.class);

    public abstract boolean support(CallbackLogVo callbackLogVo);

    /**
     * @param callbackLogVo 回调日志
     * @param billOrInvoice 整单回调为原始单据，其他为发票
     */
    public abstract CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject billOrInvoice);
}
