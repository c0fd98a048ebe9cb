// Stand-in for the host platform's permission service: answers from the RequestContext (admin flag, granted permissions).
package kd.bos.servicehelper.permission;

import java.util.Set;

import kd.bos.context.RequestContext;

public class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    /**
     * 1 when the current user holds the permission, else 0. An entry of the context's permissions grants it when it is
     * "*", the permItemId, or "entityNumber:permItemId".
     */
    public static int checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        RequestContext ctx = RequestContext.get();
        Set<String> granted = ctx.getPermissions();
        boolean ok = String.valueOf(userId).equals(ctx.getUserId())
                && (granted.contains("*") || granted.contains(permItemId) || granted.contains(entityNumber + ":" + permItemId));
        return ok ? 1 : 0;
    }

    /** The context's admin flag, for the current user only. */
    public static boolean isAdminUser(long userId) {
        return String.valueOf(userId).equals(RequestContext.get().getUserId()) && RequestContext.get().isAdmin();
    }

    /** Admin, or granted "superuser", for the current user only. */
    public static boolean isSuperUser(long userId) {
        return isAdminUser(userId) || (String.valueOf(userId).equals(RequestContext.get().getUserId())
                && RequestContext.get().getPermissions().contains("superuser"));
    }
}
