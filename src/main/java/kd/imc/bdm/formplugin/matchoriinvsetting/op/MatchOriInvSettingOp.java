/*
 * Adds a save-time validator to the original-invoice matching settings operation. For every entity
 * in the operation it checks that the end time is greater than the start time and, when the range
 * unit is month, that neither bound exceeds 36. Each failed check adds its own error message to
 * that entity.
 */
package kd.imc.bdm.formplugin.matchoriinvsetting.op;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 可匹配原蓝票---设置
 **/
public class MatchOriInvSettingOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The anonymous validator reads the entities the framework places in dataEntities and
        // reports through addErrorMessage rather than throwing.
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject matchSetting = dataEntity.getDataEntity();
                    // Equal bounds also fail, e.g. start 3 and end 3, so a range must span at
                    // least one unit.
                    if (matchSetting.getInt("starttime") >= matchSetting.getInt("endtime")) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("可匹配原蓝票开票时间范围:结束时间不能小于或等于开始时间", "MatchOriInvSettingOp_0", "imc-bdm-formplugin"));
                    }
                    // The 36 limit applies only to the month unit; other units are not capped
                    // here, and this check runs even when the first one failed, so start 40 and
                    // end 10 gets both messages.
                    if ("month".equals(matchSetting.getString("timerange")) && (matchSetting.getInt("starttime") > 36
                            || matchSetting.getInt("endtime") > 36)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("可匹配原蓝票开票时间范围:月份不能大于36个月", "MatchOriInvSettingOp_1", "imc-bdm-formplugin"));
                    }
                }
            }
        });
    }
}
