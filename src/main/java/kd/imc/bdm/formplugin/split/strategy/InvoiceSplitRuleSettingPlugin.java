/*
 * Form plugin for the invoice split rule settings form. New data is filled with a default item
 * split key and name. The number field is editable only while it is blank. Clicking a control
 * whose key contains "tips" opens a modal help form. Clicking fieldsetting opens a field
 * configuration dialog, and the closed callback writes the keys and names it returns back to the
 * model. Changing the detail split rule can force the quantity split rule.
 */
package kd.imc.bdm.formplugin.split.strategy;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.constant.InvoiceSplitRuleElement;
import kd.imc.bdm.common.util.ViewUtil;

public class InvoiceSplitRuleSettingPlugin extends AbstractFormPlugin {
    public void afterCreateNewData(EventObject e) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The default key list is goodscode,goodsname, and this name is its matching label. Values
        // that are already present are written back unchanged.
        this.getModel().setValue("itemsplitname", StringUtils.isBlank(dataEntity.get("itemsplitname")) ? ResManager.loadKDString("商品名称_税收分类编码", "InvoiceSplitRuleSettingPlugin_0", "imc-bdm-formplugin", new Object[0]) : dataEntity.get("itemsplitname"));
        this.getModel()
                .setValue("itemsplitkey",
                        StringUtils.isBlank(dataEntity.get("itemsplitkey")) ? "goodscode,goodsname" : dataEntity.get("itemsplitkey"));
        // Clears the dirty flag so the defaults set above do not count as unsaved user changes.
        this.getModel().setDataChanged(false);
    }


    @Override
    public void afterBindData(EventObject e) {
        // Once a number exists it is locked, so a saved rule's number cannot be edited here.
        this.getView().setEnable(StringUtils.isBlank(this.getModel().getValue("number")), "number");
    }


    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("negativetips", "mergetips", "taxamttips", "fieldsetting");
    }


    @Override
    public void click(EventObject evt) {
        Control btn = (Control) evt.getSource();
        IFormView view = this.getView();
        String key = btn.getKey();
        // negativetips, mergetips and taxamttips all take this branch. TIPS_NAME_MAP supplies the
        // caption, and the "type" parameter passes the clicked key to bdm_split_list_tips.
        if (key.contains("tips")) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setCaption(InvoiceSplitRuleElement.TIPS_NAME_MAP.get(btn.getKey()));
            showParameter.setFormId("bdm_split_list_tips");
            // Only the tax amount tip gets a fixed inline height of 320.
            if ("taxamttips".equals(btn.getKey())) {
                StyleCss styleCss = new StyleCss();
                styleCss.setHeight("320");
                showParameter.getOpenStyle().setInlineStyleCss(styleCss);
            }
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("type", btn.getKey());
            view.showForm(showParameter);
        } else if ("fieldsetting".equals(key)) {
            Map<String, Object> customParam = Maps.newHashMap();
            customParam.put("isBill", Boolean.FALSE);
            // Passes the current comma-separated key list (for example goodscode,goodsname) under
            // selectFields, with isSplit true and isBill false.
            customParam.put("selectFields", this.getModel().getValue("itemsplitkey"));
            customParam.put("isSplit", Boolean.TRUE);
            // The action id bdm_split_rule_config is what closedCallBack matches to apply the
            // dialog's result.
            ViewUtil.openDialog(this, "拆分字段配置", customParam, "bdm_merge_field_config", "bdm_split_rule_config");
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("bdm_split_rule_config")) {
            Map<String, Object> returnData = (Map) closedCallBackEvent.getReturnData();
            // When the dialog returns no data, both split fields keep their current values.
            if (returnData == null) {
                return;
            }
            // Keys and names are set together so that the stored key list and its displayed label
            // stay paired.
            this.getModel().setValue("itemsplitkey", returnData.get("selectKeys"));
            this.getModel().setValue("itemsplitname", returnData.get("selectNames"));
        }
    }


    public void propertyChanged(PropertyChangedArgs e) {
        if ("detailsplitrule".equals(e.getProperty().getName())) {
            String detailsplitrule = (String) this.getModel().getValue("detailsplitrule");
            // Choosing detail split rule "1" forces the quantity split rule to "2"; any other
            // value leaves it untouched.
            if ("1".equals(detailsplitrule)) {
                this.getModel().setValue("detailquantitysplitrule", "2");
            }
        }
    }
}
