/*
 * Checks risk control configuration records before they are saved. For each entity, checkNumber
 * first makes a new record's number unique. While a stored bdm_risk_control_config row already has
 * that number, it replaces it with a random "FK"-prefixed one. For the antiReplay type, validate
 * then requires the comparison range start to be below its end, and adds an error message to the
 * entity otherwise.
 */
package kd.imc.bdm.formplugin.riskcontrolconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.NumberGenerateUtil;

/**
 * 风控逻辑设置保存校验服务
 */
public class RiskControlConfigSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            // 校验编码是否相同
            checkNumber(dynamicObject);
            String type = dynamicObject.getString("type");
            // 查重对比数据范围的起始值要小于结束值
            if ("antiReplay".equals(type)) {
                int startValue = dynamicObject.getInt("scopestartvalue");
                int endValue = dynamicObject.getInt("scopeendvalue");
                // Equal bounds also fail: start 5 and end 5 is rejected, while start 5 and end 6
                // passes.
                if (startValue >= endValue) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("对比数据范围的起始值必须小于结束值", "RiskControlConfigSaveValidator_0", "imc-bdm-formplugin", new Object[0]));
                }
            }
        }
    }

    private void checkNumber(DynamicObject dynamicObject) {
        // Only new records are checked (null primary key or id 0); saved records keep their number
        // even if it duplicates another.
        if (!(dynamicObject.getPkValue() == null || dynamicObject.getLong("id") == 0L)) return;
        String number = dynamicObject.getString("number");
        QFilter qFilter = new QFilter("number", "=", number);
        DynamicObject data = BusinessDataServiceHelper.loadSingle("bdm_risk_control_config", "id", qFilter.toArray());
        if (data != null) {
            number = NumberGenerateUtil.generateByPrefixWithRandom("FK", 3);
            dynamicObject.set("number", number);
            // Recurses because the generated number could itself collide; it stops once loadSingle
            // finds no row with the current number.
            checkNumber(dynamicObject);
        }
    }
}
