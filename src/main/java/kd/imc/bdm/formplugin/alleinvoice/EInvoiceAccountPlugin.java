/*
 * Keeps the tax-bureau accounts of one record as entry rows, and shows and drives the login and
 * authorization state of each row. After binding, and on "refreshstatus", each enabled row is
 * checked against the service and the row's status fields and operation buttons are updated.
 * Toolbar items enable or disable selected rows on the stored record, or validate default-account
 * rules before pushing each default to the service and saving. The login and auth row operations
 * either finish directly or open the "bdm_tax_login" dialog. closedCallBack then writes the
 * dialog's result back to the row that is still selected.
 */
package kd.imc.bdm.formplugin.alleinvoice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.constant.allele.AllEleLonType;
import kd.imc.bdm.common.dto.allele.AllEleLoginRequestDTO;
import kd.imc.bdm.common.dto.allele.AllEleLoginResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleTaxPlatformResponseDTO;
import kd.imc.bdm.common.dto.allele.TenantAuthDTO;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;

/**
 * @Description: 增加账号授权配置界面-电子税局账号插件
 */
public class EInvoiceAccountPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        refreshLoginAndAuthStatus();
    }

    /**
     * Makes one remote login check per enabled row whose account type is not "4". A single request
     * object is reused, and the account and checkAuth flag are overwritten for each row. The
     * status changes are display only: the dirty flag is reset at the end so the user is not asked
     * to save them.
     */
    private void refreshLoginAndAuthStatus() {
        IDataModel model = getModel();
        DynamicObjectCollection items = model.getEntryEntity("entryentity");
        String taxNo = (String) model.getValue("taxno");
        AllEleLoginRequestDTO loginRequest=new AllEleLoginRequestDTO();
        loginRequest.setRequest_path(AllEleInterfaceTypeEnum.LOGIN_CHECK.getRequestPath());
        if (null ==items) {
            return;
        }
        for (int i=0;i<items.size();i++) {
            DynamicObject item = items.get(i);
            // Disabled rows and type "4" rows get no check and lose both the login and auth
            // buttons.
            if(!"1".equals(item.getString("isenable"))||"4".equals(item.getString("accounttype"))){
                hideOperates(i,"login","auth");
                continue;
            }
            boolean isOnlyReceive="2".equals(item.getString("accounttype"));
            String account=item.getString("account");
            loginRequest.setAccount(account);
            if (isOnlyReceive) {
                // Type "2" rows are checked without authorization, because their auth status is
                // cleared below anyway.
                loginRequest.setCheckAuth(Boolean.FALSE);
            }else{
                loginRequest.setCheckAuth(Boolean.TRUE);
            }
            AllEleResponseDTO<AllEleLoginResponseDTO> response = AllEleServiceHelper.eleLogin(taxNo,loginRequest);
            if(response.getSuccess()){
                AllEleLoginResponseDTO data=response.getData();
                // When the response fails, both statuses keep their bound values and only the
                // defaults below are applied.
                if(data.getNeedAuth()){
                    model.setValue("authstatus","0",i);
                }else{
                    model.setValue("authstatus","1",i);
                }
                // A non-null account type other than -1 counts as logged in and hides the login
                // button. Otherwise the row is marked not logged in, and its auth status is
                // cleared because it cannot be trusted without a login.
                if(data.getEtaxAccountType()!=null&& data.getEtaxAccountType()!= -1){
                    hideOperates(i,"login");
                    model.setValue("loginstatus","1",i);
                }else{
                    model.setValue("loginstatus","0",i);
                    model.setValue("authstatus","",i);
                }
            }
            if (StringUtils.isBlank(item.getString("logintype"))) {
                model.setValue("logintype", "1", i);
            }
            if (isOnlyReceive) {
                hideOperates(i,"auth");
                model.setValue("authstatus","",i);
            }

        }
        this.getModel().setDataChanged(false);
    }

    /**
     * Hides the named items in the "operationcolumnap" operation column for one row index only,
     * leaving the other rows unchanged.
     */
    private void hideOperates(int index,String...operates){
        EntryGrid entryGrid = getControl("entryentity");
        List<String> opeIds = new ArrayList<>(Arrays .asList(operates));
        entryGrid.hideOperateItems("operationcolumnap",index,opeIds);
    }
    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("advcontoolbarap", "tbmain");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "enabled":
                setEnable(Boolean.TRUE);
                break;
            case "disabled":
                setEnable(Boolean.FALSE);
                break;
            case "save":
                setDefault();
                break;
            default:
                break;
        }
    }

    /**
     * Checks every row first and throws on the first broken rule, so no default is pushed to the
     * service unless all rows pass. Each default row whose business and type are both non-blank is
     * then sent with the record's tenant credentials, and then the record is saved and refreshed.
     */
    private void setDefault() {
        DynamicObjectCollection items = this.getModel().getEntryEntity("entryentity");
        int issueDefaultNum = 0;
        int inputDefaultNum = 0;
        //检查是否可以设置默认
        for (DynamicObject item : items) {
            String defaultBusiness = item.getString("defaultbusiness");
            String accountType = item.getString("accounttype");
            // Each business value needs matching account types: "1" rejects types "2" and "4", "2"
            // rejects types "1" and "4", and "3" accepts only type "3".
            if ("1".equals(defaultBusiness) && ("2".equals(accountType) || "4".equals(accountType))) {
                throw new KDBizException(String.format(ResManager.loadKDString("电子税局账号%s在税局无开票权限，默认业务不能设置为开票管理。","EInvoiceAccountPlugin_0",
                        "imc-bdm-formplugin",new Object[0]), item.getString("account")));
            }
            if ("2".equals(defaultBusiness) && ("1".equals(accountType) || "4".equals(accountType))) {
                throw new KDBizException(String.format(ResManager.loadKDString("电子税局账号%s在税局无收票权限，默认业务不能设置为收票管理。","EInvoiceAccountPlugin_1",
                        "imc-bdm-formplugin",new Object[0]), item.getString("account")));
            }
            if ("3".equals(defaultBusiness) && !"3".equals(accountType)) {
                throw new KDBizException(String.format(ResManager.loadKDString("电子税局账号%s在税局无开票+收票权限，默认业务不能设置为开票管理+收票管理。","EInvoiceAccountPlugin_2",
                        "imc-bdm-formplugin",new Object[0]), item.getString("account")));
            }
            if ("1".equals(item.get("isdefault"))) {
                String isEnable = item.getString("isenable");
                if (!"1".equals(isEnable)) {
                    //默认账号必须启用
                    throw new KDBizException(String.format(ResManager.loadKDString("默认账号:%s必须启用","EInvoiceAccountPlugin_3",
                            "imc-bdm-formplugin",new Object[0]), item.getString("account")));
                }
                // One default row can count toward both totals if the helper treats its business
                // as both output and input.
                if (AllEleAuthHelper.isOutputBusiness(defaultBusiness)) {
                    issueDefaultNum++;
                }
                if (AllEleAuthHelper.isInputBusiness(defaultBusiness)) {
                    inputDefaultNum++;
                }
            }
        }
        if (items.size() > 0) {
            // For example, two enabled default rows whose business both count as output give
            // issueDefaultNum 2, and saving is refused.
            if (issueDefaultNum > 1) {
                throw new KDBizException(ResManager.loadKDString("默认业务包含开票管理的默认账号只能有1个","EInvoiceAccountPlugin_4",
                        "imc-bdm-formplugin",new Object[0]));
            }
            if (inputDefaultNum > 1) {
                throw new KDBizException(ResManager.loadKDString("默认业务包含收票管理的默认账号只能有1个","EInvoiceAccountPlugin_5",
                        "imc-bdm-formplugin",new Object[0]));
            }
        }

        DynamicObject entity = getModel().getDataEntity();
        for (DynamicObject item : items) {
            if ("1".equals(item.get("isdefault"))
                    && StringUtils.isNotBlank(item.getString("defaultbusiness")) && StringUtils.isNotBlank(item.getString("accounttype"))
            ) {
                String defaultBusiness = item.getString("defaultbusiness");
                String account = item.getString("account");
                TenantAuthDTO tenantInfo = new TenantAuthDTO();
                String companyOuNo = entity.getString("companyouno");
                tenantInfo.setClientId(entity.getString("clientid"));
                tenantInfo.setClientSecret(entity.getString("clientsecret"));
                tenantInfo.setEncKey(entity.getString("encryptkey"));
                tenantInfo.setTenantNo(entity.getString("tenantno"));
                AllEleAuthHelper.setDefault(tenantInfo,account,companyOuNo,defaultBusiness);
            }
        }
        getView().invokeOperation("save");
        this.getView().invokeOperation("refresh");
    }

    /**
     * Works on the record loaded from the database rather than on the form, using grid selection
     * indexes as positions in the stored entry list. This relies on the grid order matching the
     * stored order. Trying to disable a default row throws before the save, so none of the
     * selected rows change. If no stored record is found, only the refresh runs.
     */
    private void setEnable(Boolean enable) {
        EntryGrid grid = this.getControl("entryentity");
        int[] selectRows = grid.getSelectRows();
        DynamicObject entity = this.getModel().getDataEntity();
        DynamicObject[] array = BusinessDataServiceHelper.load("bdm_einvoice_account", PropertieUtil.getAllPropertiesSplitByComma("bdm_einvoice_account",true), (new QFilter("id", "=", entity.getPkValue())).toArray());
        if (array.length > 0) {
            DynamicObjectCollection items = array[0].getDynamicObjectCollection("entryentity");
            for (int selectRow : selectRows) {
                String isDefault = items.get(selectRow).getString("isdefault");
                if ("1".equals(isDefault) && !enable) {
                    throw new KDBizException(ResManager.loadKDString("默认账号不能被禁用","EInvoiceAccountPlugin_6",
                            "imc-bdm-formplugin",new Object[0]));
                }
                items.get(selectRow).set("isenable", enable ? "1" : "0");
            }
            SaveServiceHelper.save(new DynamicObject[]{array[0]});
        }
        this.getView().invokeOperation("refresh");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // A missing or failed operation result skips all follow-up work, so a failed login or auth
        // operation never reaches the service call.
        if (null == afterDoOperationEventArgs.getOperationResult() || !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        EntryGrid grid = this.getControl("entryentity");
        int[] selectRows = grid.getSelectRows();
        switch (operateKey) {
            case "login":
            case "auth":
                // Only the first selected row is used, even when several rows are selected.
                loginOrAuth(selectRows[0], operateKey);
                break;
            case "refreshstatus":
                refreshLoginAndAuthStatus();
                break;
            default: break;
        }
    }

    /**
     * The auth operation asks the service to check authorization, and login does not. Rows of type
     * "2" are sent with operation type "2", and all other rows with "1".
     */
    private void loginOrAuth(int selectRow,String operateKey) {
        IDataModel model = getModel();
        String taxNo = (String) model.getValue("taxno");
        AllEleLoginRequestDTO loginRequest=new AllEleLoginRequestDTO();
        loginRequest.setRequest_path(AllEleInterfaceTypeEnum.LOGIN_CHECK.getRequestPath());
        boolean isAuth="auth".equals(operateKey);
        if (isAuth) {
            loginRequest.setCheckAuth(Boolean.TRUE);
        }else{
            loginRequest.setCheckAuth(Boolean.FALSE);
        }
        String account= (String) model.getValue("account",selectRow);
        loginRequest.setOperationType("2".equals(model.getValue("accounttype", selectRow)) ? "2" : "1");
        loginRequest.setAccount(account);
        AllEleResponseDTO<AllEleLoginResponseDTO> loginInfo = AllEleServiceHelper.eleLogin(taxNo,loginRequest);
        if (!loginInfo.getSuccess()) {
            String description = loginInfo.getDescription();
            getView().showErrorNotification(org.apache.commons.lang.StringUtils.isBlank(description) ? ResManager.loadKDString("登录失败", "EInvoiceAccountPlugin_7", "imc-bdm-formplugin",new Object[0]) : description);
            return;
        }
        AllEleLoginResponseDTO data = loginInfo.getData();
        // A plain login finishes without a dialog when the service reports automatic login or a
        // valid account type. Auth always goes on to the dialog.
        if (!isAuth && (AllEleLonType.AUTO_LOGIN.equals(data.getLoginType())
                || (data.getEtaxAccountType() != null && data.getEtaxAccountType() != -1))) {
            model.setValue("loginstatus", "1", selectRow);
            return;
        }
        Map<String, Object> map = new HashMap(4);
        map.put("taxNo", taxNo);
        map.put("account", account);
        map.put("longLinkName", loginInfo.getData().getLongLinkName());
        map.put("loginWebUrls", loginInfo.getData().getLoginWebUrl());
        map.put("loginType", model.getValue("logintype", selectRow));
        // The checkAuth flag travels through the dialog and comes back in the response's custom
        // params, where closedCallBack reads it.
        map.put("checkAuth", isAuth ? "1" : "0");
        ViewUtil.openDialog(this, map, "bdm_tax_login", "bdm_tax_login");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only a non-null return from the login dialog counts as success. Closing the dialog
        // without data leaves the row's statuses as they were.
        if ("bdm_tax_login".equals(closedCallBackEvent.getActionId()) && closedCallBackEvent.getReturnData() != null) {
            AllEleTaxPlatformResponseDTO response = (AllEleTaxPlatformResponseDTO) closedCallBackEvent.getReturnData();
            boolean checkAuth = "1".equals(response.getCustomParams().get("checkAuth"));
            EntryGrid grid = this.getControl("entryentity");
            // The row is taken from the current selection rather than from the dialog's data, so
            // it depends on the selection not having changed while the dialog was open.
            int selectRow = grid.getSelectRows()[0];
            IDataModel model = getModel();
            model.setValue("loginstatus","1",selectRow);
            if (checkAuth) {
                model.setValue("authstatus","1",selectRow);
            }
            hideOperates(selectRow, "login");
        }
    }
}
