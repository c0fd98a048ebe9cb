/*
 * Drives the dialog for downloading or returning credit quota. It reads the custom parameters "pk"
 * and "operateKey" and loads that bdm_lqpt_sxed record. It uses kysyed when operateKey is "down",
 * and otherwise yxzwsyed, both as the default amount and as the maximum. The maximum is kept in
 * the page cache as a two-decimal string. When btnok is clicked, the entered amount is checked
 * against that maximum. If the check passes, the original custom parameters plus applyquota and
 * isDown go back to the parent form and the dialog closes.
 */
package kd.imc.bdm.lqpt.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class LqptSxedDownAndBackPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 判断下载还是退回
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object pk = customParams.get("pk");
        // 计算最大值
        DynamicObject sxedObject = BusinessDataServiceHelper.loadSingle(pk, "bdm_lqpt_sxed");
        // Any operateKey other than "down", including a missing one, is treated as a return.
        boolean isDown = "down".equals(customParams.get("operateKey"));
        BigDecimal applyquota;
        if (isDown) {
            applyquota = sxedObject.getBigDecimal("kysyed");
        } else {
            applyquota = sxedObject.getBigDecimal("yxzwsyed");
        }
        // 保留两位小数
        this.getPageCache().put("applyquota", applyquota.setScale(2, RoundingMode.HALF_UP).toPlainString());
        this.getModel().setValue("applyquota", applyquota);
        // 设置标题
        this.getView().setFormTitle(new LocaleString(String.format(
                ResManager.loadKDString("授信额度%1$s", "LqptSxedDownAndBackPlugin_6", "imc-bdm-lqpt",
                        new Object[]{}), isDown ?
                        ResManager.loadKDString("下载", "LqptSxedDownAndBackPlugin_1", "imc-bdm-lqpt", new Object[]{}) :
                        ResManager.loadKDString("退回", "LqptSxedDownAndBackPlugin_2", "imc-bdm-lqpt", new Object[]{}))));

    }

    @Override
    public void click(EventObject evt) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        boolean isDown = "down".equals(customParams.get("operateKey"));
        BigDecimal applyQuota = (BigDecimal) this.getModel().getValue("applyquota");
        BigDecimal canApplyQuota = new BigDecimal(this.getPageCache().get("applyquota"));
        // An amount equal to the maximum is allowed. With a cached "100.00", an entry of 100.01
        // compares greater, so the error is shown and the dialog stays open.
        if (applyQuota.compareTo(canApplyQuota) > 0) {
            String title = isDown ? ResManager.loadKDString("下载", "LqptSxedDownAndBackPlugin_1", "imc-bdm-lqpt", new Object[]{}) :
                    ResManager.loadKDString("退回", "LqptSxedDownAndBackPlugin_2", "imc-bdm-lqpt", new Object[]{});
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("超过可%1$s额度，剩余可%2$s额度为：%3$s", "LqptSxedDownAndBackPlugin_7", "imc-bdm-lqpt",
                    new Object[]{}), title, title, canApplyQuota.setScale(2, RoundingMode.HALF_UP)));
            return;
        }
        // The caller's own custom-parameter map is extended and returned, so the parent gets back
        // pk and operateKey as well as the new keys.
        customParams.put("applyquota", this.getModel().getValue("applyquota"));
        customParams.put("isDown", isDown);
        this.getView().returnDataToParent(customParams);
        this.getView().close();
    }
}
