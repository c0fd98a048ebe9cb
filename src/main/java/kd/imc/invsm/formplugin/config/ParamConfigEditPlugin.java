/*
 * Drives a settings page that registers and unregisters the tenant with two remote services.
 * Settings for the tax-control cloud are stored under config type bdm_ismc_config, and settings
 * for the mobile cloud under bdm_ismc_config_move, both as key/value rows of
 * invsm_param_configuration. Toolbar clicks reach itemClick, which starts registerIsmc,
 * registerImac or the two-step de-initialization that finishes in confirmCallBack. loadData copies
 * stored rows into same-named controls and sets the ismcneedauth and move_cloud_ismcneedauth
 * flags, which the register methods read to refuse a second initialization. A change to the deploy
 * field fills url and accountid either from stored rows for that deploy type or from the current
 * request context.
 */
package kd.imc.invsm.formplugin.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.message.send.SendMsg2Imac;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.RegexUtil;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.invsm.common.helper.ParamConfigHelper;

/**
 * <p>
 * 功能描述：涉税公共参数配置插件
 * </p>
 */
public class ParamConfigEditPlugin extends AbstractFormPlugin{

    private static final Log log = LogFactory.getLog(ParamConfigEditPlugin.class);
    /**
     * Flag value meaning a url and account id are already stored, so the register methods stop
     * with a tip instead of registering again.
     */
    private static final String ISMC_NOT_NEED_AUTH = "0";

    /**
     * Flag value meaning registration is still needed; loadData sets it when either the url or the
     * account id is missing or empty.
     */
    private static final String ISMC_NEED_AUTH = "1";
    /**
     * Used as the config type for the mobile cloud's stored rows and as its cache key; its keys
     * share the bdm_ismc_config_ prefix, which loadData relies on.
     */
    private static final String CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE = "bdm_ismc_config_move";


    @Override
    public void registerListener(EventObject e) {
        // Only items of the toolbarap toolbar are routed to itemClick.
        this.addItemClickListeners("toolbarap");

    }



    /**
     * Fills the new form from stored configuration, so the flags and locked fields show the
     * current state as soon as the page opens.
     */
    public void afterCreateNewData(EventObject e) {
        loadData();
    }


    @Override
    public void itemClick(ItemClickEvent evt) {

        // Both init buttons check the IMC_INIT permission item first; de-initialization instead
        // uses the super-user or admin check inside unInit.
        switch (evt.getItemKey()) {
            case "btn_init":
                PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_INIT);
                registerIsmc();
                break;
            case "btn_un_init":
                unInit();
                break;
            case "btn_init_move":
                PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_INIT);
                registerImac();
                break;
            default:
                break;
        }

    }

    /**
     * First stage of de-initialization: it checks the user and the existing setup, then only opens
     * a warning confirm. The real removal happens later through the callback ids handled in
     * confirmCallBack.
     */
    private void unInit() {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        if(! PermissionServiceHelper.isSuperUser(userId) && ! PermissionServiceHelper.isAdminUser(userId)){
            getView().showTipNotification("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员");
            return;
        }

        // An empty map for bdm_ismc_config means registerIsmc never stored anything, so there is
        // nothing to undo.
        Map<String,String> ismcParams = ImcConfigUtil.getValue("bdm_ismc_config");
        if (CollectionUtils.isEmpty(ismcParams)) {
            getView().showTipNotification("未初始化，不能进行反初始化操作");
            return;
        }
        // This id must match the btn_un_inittip case in confirmCallBack, which opens the second
        // confirm.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("btn_un_inittip");
        Map<Integer,String> btnNameMaps = new HashMap<>();
        // Custom captions keyed by MessageBoxResult values; confirmCallBack acts only on a Yes
        // result.
        btnNameMaps.put( MessageBoxResult.Cancel.getValue(),"取消");
        btnNameMaps.put( MessageBoxResult.Yes.getValue(),"继续操作");
        getView().showConfirm("反初始化操作后将回到出厂设置，未初始化之前则无法继续任何开票操作。请谨慎使用！", "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks,btnNameMaps);

    }

    /**
     * Reacts only to the deploy field, in three cases: blank clears and enables url and accountid;
     * imc_deploy_private locks them and fills them from the request context; any other type loads
     * that type's stored values.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        if ("deploy".equals(e.getProperty().getName())) {
            // The first change-set entry holds the new deploy value; it is cast to String, so the
            // field must hold text.
            String deployType = (String) e.getChangeSet()[0].getNewValue();
            if(StringUtils.isBlank(deployType)){
                getModel().setValue("url", "");
                getModel().setValue("accountid","");
                getView().setEnable(Boolean.TRUE, new String[]{"url", "accountid"});
            } else if(!"imc_deploy_private".equals(deployType)){
                setDeployValue(deployType);
            }else {
                // 私有化
                try{
                    getView().setEnable(Boolean.FALSE,"url","accountid");
                    getModel().setValue("url",RequestContext.get().getClientFullContextPath());
                    getModel().setValue("accountid",RequestContext.get().getAccountId());
                    // Asks the remote checkDeploy service whether the tax-control cloud runs here.
                    // An errorCode other than "0000", or any exception (including one raised while
                    // parsing the response), leads to openNoDeploy.
                    String responseStr = (String) DispatchServiceHelper.invokeBizService("ismc", "dim", "TenantRegister", "checkDeploy", new Object[]{""});
                    if (log.isInfoEnabled()) {
                        log.info(responseStr);
                    }
                    JSONObject jsonData = JSONObject.parseObject(responseStr);
                    if (!"0000".equals(jsonData.getString("errorCode"))) {
                       openNoDeploy();
                    }
                } catch (Exception ex){
                    log.error(ex.getMessage(), ex);
                    openNoDeploy();
                }
            }
        }
    }

    /**
     * Clears url and accountid and tells the user to deploy first or pick another type. Its
     * callback id deploy matches no case in confirmCallBack, so closing the dialog does nothing
     * more.
     */
    private void openNoDeploy(){
        getModel().setValue("url", "");
        getModel().setValue("accountid", "");

        ViewUtil.openNormalConfirm(this, "检测到当前环境未部署税控系统云，请先部署税控系统云再进行初始化，或选择其他部署方式。",
                "deploy");

    }

    /**
     * Looks up rows whose config_type equals the deploy type, with keys built as type plus _url or
     * _accountid. For type T, the row T_url fills url and T_accountid fills accountid; if no row
     * matches, the fields keep their current values.
     */
    private void setDeployValue(String deployType){
        getView().setEnable(Boolean.TRUE, new String[]{"url", "accountid"});
        QFilter filter = new QFilter("config_type", "=", deployType);
        DynamicObjectCollection collection = QueryServiceHelper.query("invsm_param_configuration", String.join(",", "config_key", "config_value"), filter.toArray());
        for(DynamicObject paramConfig : collection){
            if((deployType+"_url").equals(paramConfig.getString("config_key"))){
                getModel().setValue("url", paramConfig.getString("config_value"));
            }
            if((deployType+"_accountid").equals(paramConfig.getString("config_key"))){
                getModel().setValue("accountid", paramConfig.getString("config_value"));
            }
        }
    }
    /**
     * Any result other than Yes ends here. The chain is: btn_un_inittip opens a second confirm
     * with id btn_un_init, and that one calls unInitIsmc. forceUninit is not raised anywhere in
     * this class.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {

        if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
            return;
        }
        switch (messageBoxClosedEvent.getCallBackId()) {
            case "btn_un_inittip":
                ViewUtil.openNormalConfirm(this, "确认反初始化操作？", "btn_un_init");
                break;
            case "btn_un_init":
                unInitIsmc();
                break;
            case "forceUninit":
                // The privilege check is repeated because this callback stands apart from unInit's
                // check; only super or admin users may remove the setup.
                long userId = Long.parseLong(RequestContext.get().getUserId());
                if(! PermissionServiceHelper.isSuperUser(userId) && ! PermissionServiceHelper.isAdminUser(userId)){
                    getView().showTipNotification("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员");
                    return;
                }
                // Removes the setup through the helper without a result check, then reports
                // success and refreshes.
                ParamConfigHelper.removeIsmcSetup();
                getView().showSuccessNotification("反初始化成功");
                getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }



    /**
     * Repeats the super-user or admin check, then lets the helper undo the setup. A false result
     * shows nothing here. A MsgException shows its own error text; any other exception shows its
     * message.
     */
    private void unInitIsmc() {
        try {
            long userId = Long.parseLong(RequestContext.get().getUserId());
            if(! PermissionServiceHelper.isSuperUser(userId) && ! PermissionServiceHelper.isAdminUser(userId)){
                getView().showTipNotification("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员");
                return;
            }

            boolean success = ParamConfigHelper.unInit(this);
            if (success) {
                getView().showSuccessNotification("反初始化成功");
                getView().invokeOperation("refresh");
            }
        } catch (Exception e) {
            if (e instanceof MsgException) {
                MsgException msgException = (MsgException) e;
                getView().showErrorNotification(msgException.getErrorMsg());

            } else {
                getView().showErrorNotification(e.getMessage());
            }
        }


    }



    /**
     * Checks run in order and stop at the first failure: already initialized, then url blank, then
     * accountid blank. The already-initialized path still drops the cached bdm_ismc_config values
     * before warning.
     */
    private void registerIsmc() {
        //判断是否需要授权
        Object ismcneedauth = getModel().getValue("ismcneedauth");
        if (ISMC_NOT_NEED_AUTH.equals(ismcneedauth)) {
            ImcConfigUtil.removeCache("bdm_ismc_config");
            getView().showTipNotification("税控系统云已初始化,请勿重复初始化");
            return;
        }
        //判断地址是否填写
        String ismcUrl = (String) getModel().getValue("url");
        if(StringUtils.isBlank(ismcUrl)){
            getView().showErrorNotification("税控系统云地址必填");
            return;
        }
        //判断必填是否填写
        Object accountid = getModel().getValue("accountid");
        if (StringUtils.isBlank(accountid)) {
            getView().showErrorNotification("税控系统云数据中心必填");
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        // Strips every trailing slash; for example "a/b//" becomes "a/b", so stored urls never end
        // with a slash.
        while (ismcUrl.endsWith("/")) {
            ismcUrl = ismcUrl.substring(0, ismcUrl.length() - 1);
        }
        // Each key is bdm_ismc_config_ plus a control name, so loadData can map deploy, url and
        // accountid back to their controls.
        params.put("bdm_ismc_config_deploy", (String) getModel().getValue("deploy"));
        params.put("bdm_ismc_config_url", ismcUrl);
        params.put("bdm_ismc_config_accountid", String.valueOf(accountid));
        if (log.isInfoEnabled()) {
            log.info(String.format("初始化参数：%s", JSONObject.toJSONString(params)));
        }
        try {
            // A MsgException is logged with its error code and any other exception with its
            // message; both show the message and skip the reload.
            ParamConfigHelper.initIsmcAuthInfo(params);
        } catch (MsgException e) {
            log.error("初始化失败" + e.getErrorCode(), e);
            getView().showErrorNotification("初始化失败：" + e.getMessage());
            return;
        } catch (Exception e) {
            log.error("初始化失败" + e.getMessage(), e);
            getView().showErrorNotification("初始化失败：" + e.getMessage());
            return;
        }
        // loadData rereads the stored rows first; the flag is then forced to "0" after it,
        // whatever loadData found.
        loadData();
        getView().showSuccessNotification("操作成功", 2000);
        getModel().setValue("ismcneedauth", ISMC_NOT_NEED_AUTH);
    }

    /**
     * Seven fields are checked in order, stopping at the first blank one, and the phone number
     * must also pass RegexUtil.isMobile. After that the cache is cleared, the remote registration
     * runs, and the stored rows are replaced.
     */
    private void registerImac() {
        //判断是否需要授权
        Object ismcneedauth = getModel().getValue("move_cloud_ismcneedauth");
        if(ISMC_NOT_NEED_AUTH.equals(ismcneedauth)){
            getView().showTipNotification("移动云已初始化,请勿重复初始化");
            return;
        }
        //判断地址是否填写
        String moveCloudUrl = (String) getModel().getValue("move_cloud_url");
        if(StringUtils.isBlank(moveCloudUrl)){
            getView().showErrorNotification("移动云地址必填");
            return;
        }
        //判断数据中心是否填写
        Object moveCloudAccountid = getModel().getValue("move_cloud_accountid");
        if (StringUtils.isBlank(moveCloudAccountid)) {
            getView().showErrorNotification("移动云数据中心必填");
            return;
        }

        //判断租户名称是否填写
        String moveCloudTenantName = (String) getModel().getValue("move_cloud_tenantname");
        if (StringUtils.isBlank(moveCloudTenantName)) {
            getView().showErrorNotification("租户名称必填");
            return;
        }

        //判断第三方应用是否填写
        String moveOpen3app = (String) getModel().getValue("move_cloud_open3app");
        if (StringUtils.isBlank(moveOpen3app)) {
            getView().showErrorNotification("第三方应用必填");
            return;
        }

        //判断第三方应用密码是否填写
        String moveOpen3appPwd = (String) getModel().getValue("move_cloud_open3app_pwd");
        if (StringUtils.isBlank(moveOpen3appPwd)) {
            getView().showErrorNotification("第三方应用密码必填");
            return;
        }

        //判断登录手机号是否填写
        String moveUser = (String) getModel().getValue("move_cloud_open3app_user");
        if (StringUtils.isBlank(moveUser)) {
            getView().showErrorNotification("登录手机号必填");
            return;
        }
        //判断登录手机号是否正确
        if (!RegexUtil.isMobile(moveUser)) {
            getView().showErrorNotification("手机号格式不正确");
            return;
        }

        //清除移动云配置缓存信息
        ImcConfigUtil.removeCache(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
        // Same trailing-slash trimming as registerIsmc.
        while(moveCloudUrl.endsWith("/")){
            moveCloudUrl = moveCloudUrl.substring(0, moveCloudUrl.length() - 1);
        }

        Map<String,String> paramMap = new HashMap<>( 5);
        paramMap.put("bdm_ismc_config_move_cloud_url", moveCloudUrl);
        paramMap.put("bdm_ismc_config_move_cloud_accountid", String.valueOf(moveCloudAccountid));
        paramMap.put("bdm_ismc_config_move_cloud_appid", "<APP_ID>");
        paramMap.put("bdm_ismc_config_move_cloud_appsecuret", "<APP_SECRET>");
        paramMap.put("bdm_ismc_config_move_cloud_user", "imac");
        paramMap.put("bdm_ismc_config_move_cloud_tenantname", moveCloudTenantName);
        paramMap.put("bdm_ismc_config_move_cloud_open3app",moveOpen3app );
        paramMap.put("bdm_ismc_config_move_cloud_open3app_pwd",moveOpen3appPwd );
        paramMap.put("bdm_ismc_config_move_cloud_open3app_user",moveUser);
        //先往缓存中添加数据
        CacheHelper.put(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE, SerializationUtils.toJsonString(paramMap), 3600);

        //移动云注册接口调用
        MsgResponse resp = SendMsg2Imac.registerImc(paramMap);
        // On a non-"0000" code the pending cache is removed, ImcConfigUtil.putCache is called for
        // the same type, and the remote error text is shown; no rows are written.
        if (!"0000".equals(resp.getErrorCode())) {
            ImcConfigUtil.removeCache(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
            ImcConfigUtil.putCache(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
            getView().showTipNotification(resp.getErrorMsg());
            return;
        }
        // The response data must be JSON; its publicKey becomes the tenth entry, and the cache is
        // rewritten with it.
        JSONObject jsonObject = JSON.parseObject(resp.getRespData());
        paramMap.put("bdm_ismc_config_move_cloud_public_key",jsonObject.getString("publicKey") );

        //更新缓存
        CacheHelper.put(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE, SerializationUtils.toJsonString(paramMap), 3600);

        //更新数据库
        QFilter filter = new QFilter("config_type", "=", CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
        // All old rows of this type are deleted before saving, so afterwards the table holds
        // exactly the map's ten keys for it.
        DeleteServiceHelper.delete("invsm_param_configuration", new QFilter[]{filter});
        List<DynamicObject> list = new ArrayList<>(paramMap.size());
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
            object.set("config_type", CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
            object.set("config_key", entry.getKey());
            object.set("config_value", entry.getValue());
            list.add(object);
        }
        ImcSaveServiceHelper.save(list);
        // Logs a copy of the map without the password and secret entries; paramMap itself still
        // holds them.
        if (log.isInfoEnabled()) {
            // 日志中不输出密码和密钥
            Map<String, String> logParams = new HashMap<>(paramMap);
            logParams.remove("bdm_ismc_config_move_cloud_open3app_pwd");
            logParams.remove("bdm_ismc_config_move_cloud_appsecuret");
            log.info("配置修改：" + SerializationUtils.toJsonString(logParams));
        }

        // 刷新页面
        loadData();
        getView().showSuccessNotification("操作成功", 2000);
        getModel().setValue("move_cloud_ismcneedauth", ISMC_NOT_NEED_AUTH);
    }

    /**
     * Sets imcappid to the tenant id, then reads rows of both config types. Each key's control
     * name is the key after the bdm_ismc_config_ prefix. Rows with no matching control are
     * skipped, but their url and account id values still count toward the flags.
     */
    private void loadData() {
        List<String> configList = new LinkedList<>();
        configList.add("bdm_ismc_config");
        configList.add(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);

        getModel().setValue("imcappid", RequestContext.get().getTenantId());
        QFilter filter = new QFilter("config_type", "in", configList);

        DynamicObjectCollection list = QueryServiceHelper.query("invsm_param_configuration", "config_key,config_value", new QFilter[]{filter});
        // "bdm_ismc_config" has 15 characters, so length is 16. "bdm_ismc_config_url" yields "url"
        // and "bdm_ismc_config_move_cloud_url" yields "move_cloud_url".
        int length = configList.get(0).length() + 1;
        boolean bdmIsmcConfigUrlExist = false;
        boolean bdmIsmcConfigAccountIdExist = false;
        boolean moveCloudConfigUrlExist = false;
        boolean moveCloudConfigAccountIdExist = false;
        for (DynamicObject object : list) {
            String configKey = object.getString("config_key");
            String value = object.getString("config_value");
            if ("bdm_ismc_config_url".equals(configKey)&&StringUtils.isNotEmpty(value)) {
                bdmIsmcConfigUrlExist = true;
            }
            if ("bdm_ismc_config_accountid".equals(configKey)&&StringUtils.isNotEmpty(value)) {
                bdmIsmcConfigAccountIdExist = true;
            }
            if ("bdm_ismc_config_move_cloud_url".equals(configKey)&&StringUtils.isNotEmpty(value)) {
                moveCloudConfigUrlExist = true;
            }
            if ("bdm_ismc_config_move_cloud_accountid".equals(configKey)&&StringUtils.isNotEmpty(value)) {
                moveCloudConfigAccountIdExist = true;
            }
            // A stored key of these types must be at least 16 characters long, or substring
            // throws.
            String controlKey = configKey.substring(length);
            Control control = this.getView().getControl(controlKey);
            if (control != null) {
                getModel().setValue(controlKey, value);
            }
        }

        // Both values must be non-empty to lock url and accountid and mark them as initialized;
        // otherwise the fields are unlocked and the flag becomes "1".
        if (bdmIsmcConfigAccountIdExist && bdmIsmcConfigUrlExist) {
            getView().setEnable(Boolean.FALSE,"url","accountid"); //设置地址及数据中心不可编辑
            getModel().setValue("ismcneedauth", ISMC_NOT_NEED_AUTH);
        }else {
            getView().setEnable(Boolean.TRUE,"url","accountid");
            getModel().setValue("ismcneedauth", ISMC_NEED_AUTH);
        }

        // Only this branch changes the mobile fields' enabled state; the else branch sets the flag
        // to "1" and leaves the fields as they are.
        if (moveCloudConfigAccountIdExist && moveCloudConfigUrlExist) {
            getView().setEnable(Boolean.FALSE, "move_cloud_url","move_cloud_accountid"); //设置地址及数据中心不可编辑
            getModel().setValue("move_cloud_ismcneedauth", ISMC_NOT_NEED_AUTH);

        }else {
            getModel().setValue("move_cloud_ismcneedauth", ISMC_NEED_AUTH);
        }


    }

}
