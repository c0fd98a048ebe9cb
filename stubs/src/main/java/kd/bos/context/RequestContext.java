// Stand-in for the host platform's request context: tenant, account, user, admin flag and granted permissions (set by the runner).
package kd.bos.context;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class RequestContext {
    private static volatile RequestContext current = new RequestContext();

    private String tenantId = "t1";
    private String tenantName = "tenant";
    private String accountId = "a1";
    private String userId = "1";
    private String clientFullContextPath = "http://127.0.0.1:8080/app/";
    private String traceId = UUID.randomUUID().toString().replace("-", "");
    private boolean admin;
    private final Set<String> permissions = new LinkedHashSet<>();

    /** The context every caller sees (one per process: the runner plays one user at a time). */
    public static RequestContext get() {
        return current;
    }

    /** Back to a fresh default context and returns it for further setting. */
    public static RequestContext reset() {
        current = new RequestContext();
        return current;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public TenantInfo getTenantInfo() {
        return new TenantInfo(tenantName);
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }

    public String getTraceId() {
        return traceId;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /** Granted permission items, e.g. "invsm_app_access_config/new" or any key the permission check uses. */
    public Set<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(Collection<String> items) {
        permissions.clear();
        if (items != null) {
            permissions.addAll(items);
        }
    }

    /** The tenant of the context. */
    public static class TenantInfo {
        private final String name;

        public TenantInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
