/*
 * Validates a callback configuration object, then creates or overwrites the single
 * invsm_callback_config record kept for its business system code, and makes sure a valid
 * invsm_app_access_config entry exists for that code. initConfig checks its fields in order and
 * throws KDBizException at the first bad one, so nothing is written when validation fails. Only
 * after the callback record is saved does addBusinessSystemConfig create the access entry or
 * reactivate an inactive one.
 */
package kd.imc.invsm.mservice;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.EasCallBackConfigVo;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.PropertieUtil;

public class EasCallBackConfigInitService {

    public void initConfig(EasCallBackConfigVo config) {
        //校验
        if (null == config) {
            throw new KDBizException("传入回调鉴权初始化参数不合法");
        }
        // The code must be non-blank and at most 50 characters long, so a 51-character code is
        // rejected here.
        if (StringUtils.isBlank(config.getBusinessSystemCode()) || config.getBusinessSystemCode().length() > 50) {
            throw new KDBizException("业务系统编码不合法");
        }
        if (StringUtils.isBlank(config.getUrl())) {
            throw new KDBizException("接口前缀未传值");
        }
        if (StringUtils.isBlank(config.getLoginUrl())) {
            throw new KDBizException("登录接口路径未传值");
        }
        if (StringUtils.isBlank(config.getBusinessUrl())) {
            throw new KDBizException("业务接口路径未传值");
        }
        if (StringUtils.isBlank(config.getUser())) {
            throw new KDBizException("用户名未传值");
        }
        if (StringUtils.isBlank(config.getTenantId())) {
            throw new KDBizException("租户ID未传值");
        }
        //处理数据
        //判断数据是否重复，每个业务系统一套回调配置
        QFilter systemSourceFilter = new QFilter("business_system_code", "=", config.getBusinessSystemCode());
        // Loading every property of the stored record means the later bean copy overwrites a fully
        // populated record rather than a partial one.
        DynamicObject callBackConfig = BusinessDataServiceHelper.loadSingle("invsm_callback_config", PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_config"), systemSourceFilter.toArray());
        // An existing record with the cover flag at 0 is refused; any other cover value lets the
        // incoming data overwrite the stored record.
        if (null != callBackConfig && 0 == config.getCover()) {
            throw new KDBizException(String.format("已存在业务编码[%s]对应的初始化参数，未强制覆盖", config.getBusinessSystemCode()));
        }
        if (null == callBackConfig) {
            callBackConfig = BusinessDataServiceHelper.newDynamicObject("invsm_callback_config");
        }
        // The creator is set on the value object before copying so it reaches the record; on an
        // overwrite it is replaced with the current user.
        config.setCreator(RequestContext.get().getCurrUserId());
        DynamicObjectUtil.bean2DynamicObject(config, callBackConfig);
        SaveServiceHelper.save(new DynamicObject[]{callBackConfig});
        //同时往业务系统配置表同步业务系统
        addBusinessSystemConfig(config);
    }

    /**
     * 往业务系统配置表同步业务系统
     */
    private void addBusinessSystemConfig(EasCallBackConfigVo config) {
        // An existing entry is only reactivated, never overwritten, so its name and encryption
        // type are kept.
        DynamicObject businessSystemByCode = CallbackHelperUtil.getBusinessSystemByCode(config.getBusinessSystemCode());
        if (null == businessSystemByCode) {
            // A new entry uses the system code as both code and name, and is created with
            // encryption type "1" and is_valid "1".
            businessSystemByCode = BusinessDataServiceHelper.newDynamicObject("invsm_app_access_config");
            businessSystemByCode.set("code", config.getBusinessSystemCode());
            businessSystemByCode.set("name", config.getBusinessSystemCode());
            businessSystemByCode.set("encryption_type", "1");
            businessSystemByCode.set("is_valid", "1");
            businessSystemByCode.set("creater", RequestContext.get().getCurrUserId());
            businessSystemByCode.set("create_time", new Date());
            businessSystemByCode.set("remark", "通过接口初始化");
            SaveServiceHelper.save(new DynamicObject[]{businessSystemByCode});
        } else {
            String isValid = businessSystemByCode.getString("is_valid");
            // Only an entry whose is_valid is not "1" is updated, so an already valid entry keeps
            // its modifier and modify time.
            if (!"1".equals(isValid)) {
                businessSystemByCode.set("is_valid", "1");
                businessSystemByCode.set("modifier", RequestContext.get().getCurrUserId());
                businessSystemByCode.set("modify_time", new Date());
                businessSystemByCode.set("remark", "通过接口初始化");
                SaveServiceHelper.update(businessSystemByCode);
            }
        }
    }
}
