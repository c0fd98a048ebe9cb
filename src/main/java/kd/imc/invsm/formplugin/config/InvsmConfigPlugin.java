/*
 * Edits the two API limits, disposelimit and detaillimit. They are stored in the single
 * invsm_apiconfig_setting row with id 1. Opening the form copies the stored limits into the model.
 * The apisave toolbar item saves them inside a transaction and then pushes them into ApiConfig's
 * in-memory values.
 */
package kd.imc.invsm.formplugin.config;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.ApiConfig;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.PropertieUtil;

public class InvsmConfigPlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        //API
        loadApiConfig();
    }


    private void loadApiConfig() {
        QFilter filter = new QFilter("id", "=", 1);
        DynamicObject apiConfig = QueryServiceHelper.queryOne("invsm_apiconfig_setting",
                PropertieUtil.getAllPropertiesSplitByComma("invsm_apiconfig_setting"), filter.toArray());
        // If no row with id 1 exists yet, the fields keep their defaults.
        if (null != apiConfig) {
            this.getModel().setValue("disposelimit", apiConfig.get("disposelimit"));
            this.getModel().setValue("detaillimit", apiConfig.get("detaillimit"));
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("apisave".equals(key)) {
            PermissionHelper.checkPermission(this, ImcPermItemEnum.ITEM_SAVE);
            apiConfigSave();
        }
    }

    /**
     * The synchronized keyword only serialises saves that run through the same plugin instance.
     */
    private synchronized void apiConfigSave() {
        String disposelimit = this.getModel().getValue("disposelimit") + "";
        String detaillimit = this.getModel().getValue("detaillimit") + "";
        //为空时赋默认值
        int disposeLimit = StringUtils.isBlank(disposelimit) ? 500 : Integer.parseInt(disposelimit);
        int detailLimit = StringUtils.isBlank(detaillimit) ? 50000 : Integer.parseInt(detaillimit);

        QFilter filter = new QFilter("id", "=", 1);
        DynamicObject apiConfig = QueryServiceHelper.queryOne("invsm_apiconfig_setting","id", filter.toArray());
        // With no stored row, a new one is created with the fixed id 1; otherwise the full row is
        // loaded so that saving updates it.
        if (null == apiConfig) {
            apiConfig = BusinessDataServiceHelper.newDynamicObject("invsm_apiconfig_setting");
            apiConfig.set("id",1);
        } else {
            apiConfig = BusinessDataServiceHelper.loadSingle(apiConfig.get("id"),"invsm_apiconfig_setting");
        }
        // Any failure marks the transaction for rollback and shows an error without rethrowing.
        // ApiConfig is updated only after a successful save, so a failed save leaves the in-memory
        // limits unchanged.
        try (TXHandle tx = TX.required()) {
            try {
                apiConfig.set("disposelimit", disposeLimit);
                apiConfig.set("detaillimit", detailLimit);
                ImcSaveServiceHelper.save(apiConfig);

                //更新全局变量
                ApiConfig.setApiConfigLimit(disposeLimit, detailLimit);
                getView().showSuccessNotification("保存成功",2000);
            } catch (Throwable throwable) {
                tx.markRollback();
                this.getView().showErrorNotification("保存失败,系统异常,请重试！");
            }
        }
    }


    @Override
    public void registerListener(EventObject e) {
        // Listening on the apiconfigtool toolbar is what lets itemClick receive the apisave key.
        this.addItemClickListeners("apiconfigtool");
    }
}
