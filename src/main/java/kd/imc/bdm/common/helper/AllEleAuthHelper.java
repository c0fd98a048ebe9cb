/*
 * Calls the e-tax service for tenant activation and for default account setup. saveAuthAndEpInfo
 * sends an activation code and receives tenant credentials with a list of enterprises. It writes
 * those credentials onto the bdm_einvoice_account row of each returned enterprise whose tax number
 * already exists as an enterprise here. setDefault uses such credentials to sign and encrypt a
 * request that marks an account as a company's default. Both go through AllEleServiceHelper.post
 * and turn a failed reply into a KDBizException that carries the service's description.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.dto.allele.AllEleActiveProcessDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.dto.allele.TenantAuthDTO;
import kd.imc.bdm.common.util.AES128;
import kd.imc.bdm.common.util.EncrypteUtil;

/**
 * 全电授权：激活码导入租户授权和企业的电子税局账号信息，设置默认账号
 */
public class AllEleAuthHelper {

    /**
     * Entity that stores one e-tax account per tax number; rows are looked up and created by
     * taxno.
     */
    private static final String ENTITY_ACCOUNT = "bdm_einvoice_account";

    private AllEleAuthHelper() {
    }

    /** 默认业务 1 开票管理、3 开票管理+收票管理 包含开票 */
    public static boolean isOutputBusiness(String defaultBusiness) {
        // Codes 1 and 3 count; 2, null or any other value returns false.
        return "1".equals(defaultBusiness) || "3".equals(defaultBusiness);
    }

    /** 默认业务 2 收票管理、3 开票管理+收票管理 包含收票 */
    public static boolean isInputBusiness(String defaultBusiness) {
        // Codes 2 and 3 count; for example, 3 makes both this and isOutputBusiness true.
        return "2".equals(defaultBusiness) || "3".equals(defaultBusiness);
    }

    /**
     * 用激活码向激活服务换取租户授权和授权企业，已在本系统绑定的企业保存其电子税局账号授权信息。
     * 激活服务拒绝时抛出带服务原因的 KDBizException。
     */
    public static AllEleActiveProcessDTO saveAuthAndEpInfo(String code) {
        JSONObject body = new JSONObject();
        body.put("activeCode", code);
        // The current tenant's name is sent with the code.
        body.put("tenantName", RequestContext.get().getTenantInfo().getName());
        AllEleResponseDTO<JSONObject> response = AllEleServiceHelper.post(AllEleInterfaceTypeEnum.ACTIVE_CODE.getRequestPath(), body, JSONObject.class);
        // A missing data object also counts as failure, so the code below reads data without a
        // null check; the exception message is the service's description.
        if (!response.getSuccess() || response.getData() == null) {
            throw new KDBizException(response.getDescription());
        }
        JSONObject data = response.getData();
        // One set of tenant credentials applies to every enterprise in this reply.
        TenantAuthDTO tenant = data.getObject("tenant", TenantAuthDTO.class);
        JSONArray enterprises = data.getJSONArray("enterprises");
        AllEleActiveProcessDTO result = new AllEleActiveProcessDTO();
        // The total counts every returned enterprise, including ones skipped below; a missing list
        // gives 0.
        result.setTotalQueryNum(enterprises == null ? 0 : enterprises.size());
        int success = 0;
        // The null check sits in the loop condition, so a missing enterprises array runs no
        // iteration.
        for (int i = 0; enterprises != null && i < enterprises.size(); i++) {
            JSONObject ep = enterprises.getJSONObject(i);
            String taxNo = ep.getString("taxNo");
            // 只导入已在本系统绑定组织的企业
            if (!QueryServiceHelper.exists("bdm_enterprise_baseinfo", new QFilter("number", "=", taxNo).toArray())) {
                continue;
            }
            // Reuses the existing account for this tax number and loads only the fields written
            // here, so a repeat import updates the row rather than adding another.
            DynamicObject account = BusinessDataServiceHelper.loadSingle(ENTITY_ACCOUNT, "taxno,companyouno,clientid,clientsecret,encryptkey,tenantno",
                    new QFilter("taxno", "=", taxNo).toArray());
            // A first import creates the row, and only then is taxno set, since a loaded row
            // already matches it.
            if (account == null) {
                account = BusinessDataServiceHelper.newDynamicObject(ENTITY_ACCOUNT);
                account.set("taxno", taxNo);
            }
            account.set("companyouno", ep.getString("companyOuNo"));
            account.set("clientid", tenant.getClientId());
            account.set("clientsecret", tenant.getClientSecret());
            account.set("encryptkey", tenant.getEncKey());
            account.set("tenantno", tenant.getTenantNo());
            // Each account is saved on its own, so an exception partway through leaves earlier
            // enterprises saved and returns no result.
            ImcSaveServiceHelper.save(account);
            // Counts only enterprises that reached the save; for example, 5 returned with 3 known
            // tax numbers gives total 5 and success 3.
            success++;
        }
        result.setSuccessNum(success);
        return result;
    }

    /** 导入结果的说明 */
    public static String getDescription() {
        // Explains the gap between total and success and points users to binding the tax number
        // first.
        return ResManager.loadKDString("未导入的企业需先在组织上绑定税号，绑定后可重新导入激活码。", "AllEleAuthHelper_0", "imc-bdm-common");
    }

    /**
     * 在全电服务上把账号设为公司的默认账号；租户凭证签名，业务数据用租户密钥加密。失败时抛出服务原因。
     */
    public static void setDefault(TenantAuthDTO tenantInfo, String account, String companyOuNo, String defaultBusiness) {
        JSONObject data = new JSONObject();
        data.put("account", account);
        data.put("companyOuNo", companyOuNo);
        data.put("defaultBusiness", defaultBusiness);
        // Millisecond timestamp; the same string goes into the body and into the signature input.
        String timestamp = String.valueOf(System.currentTimeMillis());
        JSONObject body = new JSONObject();
        body.put("clientId", tenantInfo.getClientId());
        body.put("tenantNo", tenantInfo.getTenantNo());
        body.put("timestamp", timestamp);
        // The signature input is clientId, tenantNo, timestamp and clientSecret joined with no
        // separator; the secret itself is not in the body.
        body.put("sign", EncrypteUtil.enc2Hex(tenantInfo.getClientId() + tenantInfo.getTenantNo() + timestamp + tenantInfo.getClientSecret()));
        // Only the business fields are encrypted with the tenant key; the credentials and the
        // signature travel as plain JSON fields.
        body.put("data", AES128.aesEncrypt(data.toJSONString(), String.valueOf(tenantInfo.getEncKey())));
        AllEleResponseDTO<Object> response = AllEleServiceHelper.post(AllEleInterfaceTypeEnum.SET_DEFAULT_ACCOUNT.getRequestPath(), body, Object.class);
        // Any unsuccessful reply, including one with no success flag, throws with the account and
        // the service's description.
        if (!response.getSuccess()) {
            throw new KDBizException(String.format(ResManager.loadKDString("设置默认账号%1$s失败:%2$s", "AllEleAuthHelper_1", "imc-bdm-common"),
                    account, response.getDescription()));
        }
    }
}
