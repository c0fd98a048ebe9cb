/*
 * Checks a function permission item for the current request user against an app and an entity. It
 * throws KDBizException with the item's name when the check fails. The plugin overload takes the
 * app id and entity id from the plugin's form view and delegates to the string overload.
 */
package kd.imc.bdm.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

/**
 * 功能权限校验：当前用户没有权限项时抛出业务异常，中断后续操作
 */
public class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * 按插件所在表单（列表）的应用和实体校验权限
     */
    public static void checkPermission(AbstractFormPlugin plugin, ImcPermItemEnum permItem) {
        IFormView view = plugin.getView();
        checkPermission(view.getFormShowParameter().getAppId(), view.getEntityId(), permItem);
    }

    public static void checkPermission(String appId, String entityNumber, ImcPermItemEnum permItem) {
        // The user id comes from the request context as text and is parsed to long, so a
        // non-numeric id raises NumberFormatException.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // Only a result of exactly 1 passes, and any other value is treated as no permission.
        if (PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItem.getPermItemId()) != 1) {
            throw new KDBizException(String.format("无“%s”权限，请联系管理员。", permItem.getName()));
        }
    }
}
