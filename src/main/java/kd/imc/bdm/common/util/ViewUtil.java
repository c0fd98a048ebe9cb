/*
 * Wraps common form-plugin view actions. It opens a form modally with custom parameters and an
 * optional close callback. It shows a yes/no confirm that reports back to the plugin, and it
 * pushes a data map into a custom control.
 */
package kd.imc.bdm.common.util;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.CustomControl;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 页面工具
 */
public class ViewUtil {

    private ViewUtil() {
    }

    /**
     * 以模态方式打开页面，关闭时回调插件的 closedCallBack(actionId 为空时不回调)
     */
    public static void openDialog(AbstractFormPlugin plugin, Map<String, Object> customParams, String formId, String actionId) {
        // Passes a null caption, so the opened form keeps its own title.
        openDialog(plugin, null, customParams, formId, actionId);
    }

    /**
     * 以模态方式打开页面，caption 为空时用页面自己的标题
     */
    public static void openDialog(AbstractFormPlugin plugin, String caption, Map<String, Object> customParams, String formId, String actionId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        if (caption != null) {
            showParameter.setCaption(caption);
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (customParams != null) {
            // Each map entry becomes a custom parameter of the opened form.
            customParams.forEach(showParameter::setCustomParam);
        }
        if (actionId != null) {
            // actionId identifies this dialog when the plugin's closedCallBack runs; with a null
            // actionId no callback is set.
            showParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        plugin.getView().showForm(showParameter);
    }

    /**
     * 打开"是/否"确认框，用户回答后回调插件的 confirmCallBack(callBackId)
     */
    public static void openNormalConfirm(AbstractFormPlugin plugin, String message, String callBackId) {
        // The title argument is empty; callBackId comes back through the listener so one plugin
        // can tell several confirms apart.
        plugin.getView().showConfirm(message, "", MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(callBackId, plugin));
    }

    /**
     * 把数据推送给页面上的自定义(HTML)控件
     */
    public static void bindDataToHtml(AbstractFormPlugin plugin, Map<String, Object> data, String controlKey) {
        // controlKey must name a custom control on the current view.
        CustomControl control = plugin.getView().getControl(controlKey);
        control.setData(data);
    }
}
