/*
 * Checks and tidies the deviation and time-range fields on the original-invoice matching settings
 * form as the user edits them. A deviation entered under the percent type is rounded to two
 * decimals and written back, unless it exceeds 100. Changing the deviation type clears the
 * deviation, and changing the time range clears both start and end time.
 */
package kd.imc.bdm.formplugin.matchoriinvsetting;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 设置
 **/
public class MatchOriInvSettingFormPlugin extends AbstractFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Dispatch is on the changed field's name, so edits to any other field fall through to the
        // default and do nothing.
        switch (e.getProperty().getName()) {
            case "deviation":
                // With no deviation type chosen there is nothing to check the value against, so
                // any deviation is accepted as entered.
                if (StringUtils.isBlank(getModel().getValue("deviationtype"))) {
                    break;
                }
                if ("percent".equals(getModel().getValue("deviationtype")) && StringUtils.isNotBlank(getModel().getValue("deviation"))) {
                    // Rounds half up to two places, e.g. 12.345 becomes 12.35, and the check below
                    // runs on the rounded value, so 100.004 passes as 100.00 while 100.005 becomes
                    // 100.01 and is rejected.
                    BigDecimal number = new BigDecimal(getModel().getValue("deviation").toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    if (number.compareTo(new BigDecimal("100")) > 0) {
                        getView().showErrorNotification(ResManager.loadKDString("百分百不能大于100%", "MatchOriInvSettingFormPlugin_0", "imc-bdm-formplugin"));
                        // On rejection the rounded value is not written back; the field keeps what
                        // the user typed.
                        break;
                    }
                    getModel().setValue("deviation", number.toPlainString());

                }
                break;
            case "deviationtype":
                // Clearing forces the user to re-enter the deviation, so a value entered under the
                // old type is not kept under the new one.
                getModel().setValue("deviation", null);
                break;
            case "timerange":
                // Both bounds are cleared together because their meaning depends on the chosen
                // range unit.
                getModel().setValue("starttime", null);
                getModel().setValue("endtime", null);
                break;
            default:
                break;
        }
    }
}
