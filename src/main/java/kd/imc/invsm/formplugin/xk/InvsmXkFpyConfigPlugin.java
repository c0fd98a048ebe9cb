/*
 * Configures access for the invoice cloud service from a single form. afterCreateNewData fills the
 * form from the fpyiv_conifg settings and the current request context, and on save itemClick runs
 * checkInput and then saveConfig. saveConfig registers the chosen user for the openApi
 * authorization, adds two API entries and the user to the chosen third-party app, and saves the
 * app. It then calls saveImcConfig and saveFpyConfig, each in a new transaction, to rewrite the
 * stored settings and the fpy_http_config record. The app is stored by its number and the user by
 * phone, email or user name, and afterCreateNewData looks them up the same way.
 */
package kd.imc.invsm.formplugin.xk;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.constant.OperationConstant;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.lang3.StringUtils;

public class InvsmXkFpyConfigPlugin extends AbstractFormPlugin {

    private static final String NUMBER = "number";

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        String configType = "fpyiv_conifg";

        // The map keys are the type name plus a suffix, such as fpyiv_conifg_baseUrl, matching the
        // keys that createConfig writes.
        Map<String, String> fpyConfig = ImcConfigUtil.getValue(configType);
        if (fpyConfig != null && fpyConfig.size() > 0) {
            model.setValue("fpy_url", fpyConfig.get(configType + "_baseUrl"));

            String appIdStr = fpyConfig.get(configType + "_appId");
            if (StringUtils.isNotBlank(appIdStr)) {
                // The stored app id is the number of an open_3rdapps record, the same value
                // saveImcConfig writes.
                DynamicObject appId = BusinessDataServiceHelper.loadSingle("open_3rdapps", "",
                        new QFilter(NUMBER, "=", appIdStr).toArray());
                model.setValue("fpy_appid", appId);
            }

            model.setValue("fpy_appsecret", fpyConfig.get(configType + "_appSecret"));

            String userType = fpyConfig.get(configType + "_userType");
            model.setValue("fpy_usertype", userType);

            model.setValue("fpy_accountid", fpyConfig.get(configType + "_accountId"));

            String userStr = fpyConfig.get(configType + "_user");
            if (StringUtils.isNotBlank(userStr)) {
                String queryKey = "username";
                // The user is looked up by phone for Mobile, by email for Email and by username
                // for any other type, matching the attribute saveImcConfig stores for each type.
                switch (userType) {
                    case "Mobile":
                        queryKey = "phone";
                        break;
                    case "Email":
                        queryKey = "email";
                        break;
                    default:
                }
                DynamicObject user = BusinessDataServiceHelper.loadSingle("bos_user", "",
                        new QFilter(queryKey, "=", userStr).toArray());

                model.setValue("fpy_user", user);
            }
        }

        // A blank url or account id falls back to the client's full context path or the current
        // account. This applies both when no settings exist and when the stored values are blank.
        String baseUrl = (String) model.getValue("fpy_url");
        String accountId = (String) model.getValue("fpy_accountid");
        RequestContext context = RequestContext.get();
        if (StringUtils.isBlank(baseUrl)) {
            model.setValue("fpy_url", context.getClientFullContextPath());
        }
        if (StringUtils.isBlank(accountId)) {
            model.setValue("fpy_accountid", context.getAccountId());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        if ("save".equals(evt.getItemKey())) {
            // Validation errors are shown and stop the save. Exceptions from saveConfig are not
            // caught here, so they leave the method without the success notice.
            try {
                checkInput();
            } catch (KDBizException e) {
                this.getView().showErrorNotification(e.getMessage());
                return;
            }
            saveConfig();
            this.getView().showSuccessNotification("保存成功。");
        }
    }

    /**
     * Every property of the form entity must be non-null, and string properties must not be blank.
     * The first failure throws with that property's display name, which itemClick shows.
     */
    private void checkInput() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();

        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            Object val = dataEntity.get(name);
            if (val == null) {
                throw new KDBizException(property.getDisplayName().getLocaleValue() + "不能为空。");
            }

            if (val instanceof String) {
                if (StringUtils.isBlank(val.toString())) {
                    throw new KDBizException(property.getDisplayName().getLocaleValue() + "不能为空。");
                }
            }
        }
    }

    private void saveConfig() {
        //1、配置openApi
        // 查询是否存在
        DynamicObject apiAuth = BusinessDataServiceHelper.loadSingleFromCache("open_apiauthorize",
                new QFilter("api_number", "=", "openApi").toArray());
        // The openApi authorization record is created on first use, so the user link below has a
        // parent id.
        if (apiAuth == null) {
            apiAuth = BusinessDataServiceHelper.newDynamicObject("open_apiauthorize");
            apiAuth.set("api_number", "openApi");
            ImcSaveServiceHelper.save(apiAuth);
        }

        // 更新授权用户
        DynamicObject fpyUser = (DynamicObject) this.getModel().getValue("fpy_user");
        // The user is reloaded with phone, email and username, which saveImcConfig reads to build
        // the stored user value.
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(fpyUser.getPkValue(),
                fpyUser.getDynamicObjectType().getName(), String.join(",", "phone", "email", "username"));

        // Deleting the link first keeps a single row for this authorization and user, however many
        // times the form is saved.
        DB.execute(DBRoute.basedata, "delete from t_open_apiusers where fid=? and FBASEDATAID=?",
                new Object[]{apiAuth.getPkValue(), user.getPkValue()});

        DB.execute(DBRoute.basedata, "insert into t_open_apiusers(fid,FBASEDATAID,FPKID) values (?,?,?)",
                new Object[]{apiAuth.getPkValue(), user.getPkValue(), DB.genLongId("t_open_apiusers")});

        // 2、更新第三方应用
        DynamicObject api = BusinessDataServiceHelper.loadSingleFromCache("openapi_apilist", "", new QFilter(NUMBER, "=",
                "fpyiv/imccallback/doBusiness").toArray());
        // If either API record is missing, the method returns here. The app and both config steps
        // are skipped, but the authorization changes above remain.
        if (api == null) {
            return;
        }
        DynamicObject imcApi = BusinessDataServiceHelper.loadSingleFromCache("openapi_apilist", "",
                new QFilter(NUMBER, "=", "openApi").toArray());
        if (imcApi == null) {
            return;
        }

        DynamicObject thirdApp = (DynamicObject) this.getModel().getValue("fpy_appid");
        // The app is reloaded as a third_app entity to get its API entry rows and agency users.
        thirdApp = BusinessDataServiceHelper.loadSingleFromCache(thirdApp.getPkValue(), "third_app");
        DynamicObjectCollection items = thirdApp.getDynamicObjectCollection("entryentity");

        // 为应用回调api
        Optional<DynamicObject> any = items.stream()
                .filter(item -> DynamicObjectUtil.getDynamicObjectLongValue(api.getPkValue()) == DynamicObjectUtil
                        .getDynamicObjectLongValue(item.get("apiservice"))).findAny();
        // API entries are compared by primary key as long values. Each API is added only when no
        // row references it yet, so repeated saves add no duplicates.
        if (!any.isPresent()) {
            DynamicObject item = items.addNew();
            item.set("apiservice", api);
        }

        // 为应用openApi
        any = items.stream()
                .filter(item -> DynamicObjectUtil.getDynamicObjectLongValue(imcApi.getPkValue()) == DynamicObjectUtil
                        .getDynamicObjectLongValue(item.get("apiservice"))).findAny();
        if (!any.isPresent()) {
            DynamicObject item = items.addNew();
            item.set("apiservice", imcApi);
        }

        // 更新授权用户
        DynamicObjectCollection agencyUsers = thirdApp.getDynamicObjectCollection("agencyuser");
        // The user is added as an agency user only if no row already holds its primary key.
        any = agencyUsers.stream().filter(agencyUser -> DynamicObjectUtil.getDynamicObjectLongValue(user.getPkValue()) == DynamicObjectUtil
                .getDynamicObjectLongValue(agencyUser.get("fbasedataid"))).findAny();
        if (!any.isPresent()) {
            DynamicObject agencyUser = new DynamicObject(agencyUsers.getDynamicObjectType());
            agencyUser.set("fbasedataid", user);
            agencyUsers.add(agencyUser);
        }

        // Saved through the save operation; a failed save stops here with its messages.
        OperationResult result = OperationServiceHelper.executeOperate("save", thirdApp.getDynamicObjectType().getName(),
                new DynamicObject[]{thirdApp}, null);
        if (!result.isSuccess()) {
            throw new KDBizException(OperationConstant.getErrorMsg(result));
        }

        // 3、保存回调配置
        saveImcConfig(user);

        // 4、发票云配置
        saveFpyConfig();
    }

    /**
     * Rewrites the fpyiv_conifg rows from the form. The app is stored by its number, and the user
     * by the attribute its user type names.
     */
    private void saveImcConfig(DynamicObject user) {
        // Runs in its own transaction. A failure rolls back the delete and the new rows together
        // and is rethrown, so itemClick reports no success.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                DeleteServiceHelper.delete("invsm_param_configuration",
                        new QFilter("config_type", "=", "fpyiv_conifg").toArray());

                // The cached settings are cleared after the delete, so later reads load the rows
                // saved here.
                ImcConfigUtil.removeCache("fpyiv_conifg");

                List<DynamicObject> list = new ArrayList<>();
                list.add(createConfig("baseUrl", this.getModel().getValue("fpy_url")));
                list.add(createConfig("appId", ((DynamicObject) this.getModel().getValue("fpy_appid")).getString(NUMBER)));
                list.add(createConfig("appSecret", this.getModel().getValue("fpy_appsecret")));
                String userType = (String) this.getModel().getValue("fpy_usertype");
                list.add(createConfig("userType", userType));
                list.add(createConfig("accountId", this.getModel().getValue("fpy_accountid")));
                // Mobile stores the phone, Email the email and UserName the username; any other
                // type stores an empty string.
                String val = "";
                switch (userType) {
                    case "Mobile":
                        val = user.getString("phone");
                        break;
                    case "Email":
                        val = user.getString("email");
                        break;
                    case "UserName":
                        val = user.getString("username");
                        break;
                    default:
                        break;
                }
                list.add(createConfig("user", val));
                ImcSaveServiceHelper.save(list);
            } catch (Exception e1) {
                tx.markRollback();
                throw e1;
            }
        }
    }

    /**
     * Each row's key is fpyiv_conifg_ plus the short key; for example, appId becomes
     * fpyiv_conifg_appId, the key afterCreateNewData reads back.
     */
    private DynamicObject createConfig(String key, Object val) {
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
        config.set("config_type", "fpyiv_conifg");
        config.set("config_key", "fpyiv_conifg_" + key);
        config.set("config_value", val);
        config.set("configdescription", "回调星空旗舰版配置");
        return config;
    }

    /**
     * Replaces every fpy_http_config record with one that holds the form values, the primary keys
     * of the app and user, and status 1.
     */
    private void saveFpyConfig() {
        try (TXHandle tx = TX.requiresNew()) {
            try {
                // A null filter deletes all records, leaving only the one saved below.
                DeleteServiceHelper.delete("fpy_http_config", null);
                IDataModel model = this.getModel();

                DynamicObject httpConfig = BusinessDataServiceHelper.newDynamicObject("fpy_http_config");
                httpConfig.set("fpy_url", model.getValue("fpy_url"));
                httpConfig.set("fpy_appid", ((DynamicObject) model.getValue("fpy_appid")).getPkValue());
                httpConfig.set("fpy_appsecret", model.getValue("fpy_appsecret"));
                httpConfig.set("fpy_usertype", model.getValue("fpy_usertype"));
                httpConfig.set("fpy_accountid", model.getValue("fpy_accountid"));
                httpConfig.set("fpy_user", ((DynamicObject) model.getValue("fpy_user")).getPkValue());
                httpConfig.set("fpy_status", "1");

                ImcSaveServiceHelper.save(httpConfig);

                // 主动清除token
                DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("fpy");
                // The cache key is the tenant id, account id and imctoken joined by underscores;
                // for example, tenant t1 and account a1 give t1_a1_imctoken.
                cache.remove(RequestContext.get().getTenantId() + '_' + RequestContext.get().getAccountId() + "_imctoken");
            } catch (Exception e) {
                // Errors roll back this transaction and reach the user.
                tx.markRollback();
                throw e;
            }
        }
    }

}
